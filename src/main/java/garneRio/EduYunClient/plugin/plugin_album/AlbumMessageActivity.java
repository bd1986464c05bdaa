/*
 * Fetches the album messages with request 23/163 and shows each one as a plain text row of name
 * and content joined by a space. Right after that call, and without waiting for its reply, it
 * sends 23/19 with the same JSON body and ignores the answer. Both requests start in onCreate, so
 * each visit to the screen sends them again.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_editalbum;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The class album's messages (likes, comments, uploads) for the user (23,163 {uid, class_id,
 * album_type}); opening them marks them read (23,19).
 */
public class AlbumMessageActivity extends BaseTitleActivity {
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra may be missing; the defaults below then send class_id 0 and album_type 1.
        IntentData_album_editalbum data = (IntentData_album_editalbum) getIntent().getSerializableExtra("IntentData");
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        setContentView(listView);
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            // The class_id key is filled from the intent data's album_id field.
            json.put("class_id", data == null ? 0 : data.album_id);
            json.put("album_type", data == null ? 1 : data.album_type);
            showLoad();
            mHostInterface.startTcp(this, 23, 163, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        // The reply content must be a JSON array; a missing name or content field
                        // becomes an empty string through optString. If parsing fails partway, the
                        // rows added so far stay and a generic error is shown.
                        JSONArray array = new JSONArray(result.getContent());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            adapter.add(o.optString("name") + " " + o.optString("content"));
                        }
                    } catch (Exception e) {
                        showMessage("数据异常");
                    }
                }
            });
            // Uses the same body string as the 23/163 request, and the empty callback drops the
            // reply.
            mHostInterface.startTcp(this, 23, 19, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("相册消息");
    }

    @Override
    public void onClickLeft() {
        finish();
    }
}
