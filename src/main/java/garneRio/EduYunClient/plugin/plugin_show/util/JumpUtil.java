/*
 * Static helpers that start show actions from a ShowDataReference. jumpGift opens a local mall
 * page in WebViewActivity, and shareShow fills a ShareUtil with text, a link and a cover bitmap,
 * then opens it. getShareUtil builds the ShareUtil that shareShow expects, with a finish listener
 * that reports a share through ShowUtil. The jump and share methods return quietly when the
 * reference, its data or its show id is missing.
 */
package garneRio.EduYunClient.plugin.plugin_show.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.impl.NetWorkUtilsImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class JumpUtil {
    //商城
    public static void jumpGift(Activity activity, ShowDataReference reference) {
        if (reference == null) return;
        ShowData data = reference.getShowData();
        // A show id of 0 counts as no show, so nothing opens and no ShowUtil update runs.
        if (data==null||data.show_id == 0)return;
        long uid = BaseData.getInstance(activity).uid;
        ActivityWebIntentData intent = new ActivityWebIntentData();
        // A viewer on their own show gets their gift page with a mall shortcut. Anyone else gets
        // the mall aimed at the show's author, with an order-list shortcut. For example, viewer
        // uid 5 on a show by uid 9 opens productlist with receive_uids=9.
        if (data.uid==uid) {
            intent.url = "file:///android_asset/customer/mygift.html?uid=" + uid+"&from_type=6&original_id="+data.show_id+"&type=0";
            intent.title = "我的礼物";
            RightOper right = new RightOper();
            right.rightTitle = "商城";
            right.nextTitle = "商城";
            right.rightUrl = "/mall/productlist.html?uid=" + uid+"&defaultsel=0&type=0" ;
            right.rightOperType = 1;
            intent.rights.add(right);
        } else {
            // The author's nick name is URI-encoded because it goes into a query string and may
            // hold spaces or non-ASCII text.
            intent.url = "file:///android_asset/mall/productlist.html?uid=" + uid+"&from_type=6&original_id="+data.show_id+"&receive_uids="+data.uid+"&receive_names="+Uri.encode(data.nick_name)+"&type=0";
            intent.title = "商城";
            RightOper right = new RightOper();
            right.rightTitle = "我的订单";
            right.nextTitle = "我的订单";
            right.rightUrl = "/mall/orderlist.html?uid=" + uid + "&type=0";
            right.rightOperType = 1;
            intent.rights.add(right);
        }
        WebViewActivity.webActivity(activity, intent);
        // Runs only after the web page has been launched, so the early returns never touch
        // ShowUtil.
        ShowUtil.updateAddShowId(data.show_id);
    }

    //分享
    public static void shareShow(ShareUtil shareUtil,ShowDataReference reference) {
        if (reference == null) return;
        ShowData data = reference.getShowData();
        if (data==null||data.show_id == 0)return;
        ShareUtil.ShareEntity share = new ShareUtil.ShareEntity();
        share.title = "才艺秀";
        share.content = "分享了" + data.nick_name + "的才艺秀精彩内容";
        // The host's share-show base URL is followed by the current user's uid, then "&show_id="
        // and the show id. For example, uid 42 and show 7 end in "42&show_id=7".
        share.url = NetWorkUtilsImpl.getNetWorkInterface(shareUtil.getContext()).getShareShowUrl() + BaseData.getInstance(shareUtil.getContext()).uid + "&show_id=" + data.show_id;
        shareUtil.setShare(share);

        // Only the first picture gives the cover. Type 0 uses its cached image thumbnail, type 1
        // uses the first-frame URL of its video, and any other type or an empty list leaves the
        // bitmap null.
        List<ShowPic> pics = ShowPic.getList(data.pics);
        Bitmap bitmap = null;
        if (pics!=null&&pics.size()>0) {
            ShowPic pic = pics.get(0);
            switch (data.pic_type) {
                case 0:
                    bitmap = FileCacheForImage.getInstance(shareUtil.getContext()).getBitmap(pic.img_thumbnail);
                    break;
                case 1: {
                    String thumbnailUrl = OSSUtil.getVideoFirstFrameUrl(pic.img);
                    bitmap = FileCacheForImage.getInstance(shareUtil.getContext()).getBitmap(thumbnailUrl);
                }
                break;
            }
        }
        // The bitmap is set even when null, so the share always has a setBitmap call, possibly
        // with no image.
        shareUtil.setBitmap(bitmap);
        // The show id is a long, the type the listener from getShareUtil checks for before it
        // calls requestAddShare.
        shareUtil.setFinishCallBack(data.show_id);
        shareUtil.openShare();
    }


    public static ShareUtil getShareUtil(Activity activity) {
        ShareUtil shareUtil = HostImpl.getHostInterface(activity).getShareUtil(activity);
        shareUtil.setOnFinishListener(new ShareUtil.onFinishListener() {
            @Override
            public void onFinish(Context context, Object object) {
                // The listener ignores any object that is not a Long, so finish callbacks without
                // a show id record no share.
                if (object!=null&&object instanceof Long){
                    ShowUtil.requestAddShare(context,(Long)object);
                }
            }
        });
        return shareUtil;
    }
}
