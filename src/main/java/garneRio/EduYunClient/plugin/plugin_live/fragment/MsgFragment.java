/*
 * Replays the chat messages of a recorded live stream in step with playback. When the host seeks,
 * getSeekMsg fetches every message from 0 up to the new position over TCP, shows it and asks the
 * listener for the next ten-second window. upData2 takes a window's messages and uses the
 * main-thread handler to delay each one until its video time. The window's last message, or a
 * timer for an empty window, then asks for the following window, which forms a chain. The adapter
 * exists only after onCreateView, so list updates made before then are skipped.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.LiveMsgAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.LiveRecordMsgEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.util.RecyclerUtil;

public class MsgFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * This final list is shared with LiveMsgAdapter, which is built over it; every change goes
     * through this list followed by an adapter notification.
     */
    private final List<LiveRecordMsgEntity> msgList = new ArrayList<>();
    private LiveMsgAdapter adapter;
    /**
     * Callback that asks the host for messages between two times in seconds; each request made
     * here covers the ten seconds after a given end time.
     */
    public interface GetMoreRecordMsg {
        void getMore(long startTime, long endTime);
    }

    private GetMoreRecordMsg listener;

    public void setOnGetMoreRecordMsg(GetMoreRecordMsg listener) {
        this.listener = listener;
    }

    /**
     * Passes null data for msgList to RecyclerUtil.updateRecycler, and does nothing before the
     * adapter exists.
     */
    public void clearModel() {
        if (adapter != null) {
            RecyclerUtil.updateRecycler(adapter, msgList, null);
        }
    }

    private void notifyRefresh(int n) {
        // n is -1 when the list is empty, so no scroll happens.
        if (recyclerView != null && n > -1){
            recyclerView.smoothScrollToPosition(n);
        }
    }

    /**
     * Playback length in milliseconds, compared against enTime*1000 in the handler.
     */
    private long totalTime;

    public void setTotalTime(long time) {
        totalTime = time;
    }

    public void setSeekTime(long progress , int liveId) {
        handSeekMsg(progress , liveId);
    }

    private void handSeekMsg(long progress , int liveId){
        // Pending item (0) and end (1) messages belong to the old position, so they are dropped;
        // otherwise messages scheduled before the seek would still be appended and would keep the
        // old chain running.
        messageHandler.removeMessages(0);
        messageHandler.removeMessages(1);
        // progress is in milliseconds, so for example progress 65000 requests messages from 0 to
        // 65 seconds.
        getSeekMsg(0 , progress/1000 , liveId);
    }

    public void getSeekMsg(long startTime, long endTime , int liveId) {
        final FragmentActivity activity = getActivity();
        // Without an attached activity the TCP call cannot start, so the request is ignored.
        if(activity == null){
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("start_time" , startTime);
            object.put("live_id" , liveId);
            object.put("end_time" , endTime);

            HostImpl.getHostInterface(activity).startTcp(activity, 25,
                    22, object.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            // A failed request changes nothing and does not continue the chain.
                            if (!result.isSuccessed()) {
                                return;
                            }
                            try {
                                JSONObject jobj = new JSONObject(result.getContent());
                                JSONArray msgArray = jobj.optJSONArray("list");
                                final List<LiveRecordMsgEntity> list = new ArrayList<>();
                                for (int i = 0; i < msgArray.length() ; i++ ){
                                    JSONObject obj = msgArray.getJSONObject(i);
                                    LiveRecordMsgEntity entity = new LiveRecordMsgEntity(obj);
                                    list.add(entity);
                                }
                                if(adapter != null){
                                    // The fetched messages go into msgList through RecyclerUtil,
                                    // and the view then scrolls to the last item.
                                    RecyclerUtil.updateRecycler(adapter, msgList, list);
                                    notifyRefresh(msgList.size()-1);
                                }
                                if (listener != null) {
                                    // Starts the chained loading from the seek point, for example
                                    // endTime 65 asks for 65 to 75.
                                    listener.getMore(endTime, endTime+10);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * what code for an empty window's timer; code 0 carries a single message.
     */
    private static final int END = 1;

    /**
     * Bound to the main looper so that delayed messages touch the adapter on the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    if (msg.obj instanceof LiveRecordMsgEntity && adapter != null) {
                        // The old count is the insert position, because the entity is appended to
                        // the end of msgList.
                        int n = adapter.getItemCount();
                        LiveRecordMsgEntity msgEntity = (LiveRecordMsgEntity) msg.obj;
                        msgList.add(msgEntity);
                        adapter.notifyItemInserted(n);
                        // arg1 1 marks a window's last message, and arg2 holds that window's end
                        // time, so displaying it requests the next window.
                        if (msg.arg1 == 1) {
                            long enTime = msg.arg2;
                            if (listener != null) {
                                listener.getMore(enTime, enTime + 10);
                            }
                        }
                        notifyRefresh(n);
                    }
                }
                break;

                case 1: {
                    long enTime = (long) msg.obj;
                    // enTime is in seconds and totalTime in milliseconds; with totalTime 120000
                    // the chain stops once enTime reaches 120.
                    if (listener != null && totalTime > enTime * 1000) {
                        listener.getMore(enTime, enTime + 10);
                    }
                }
                break;
            }
        }
    };

    public void upData() {
        if (adapter != null) {
            int n = adapter.getItemCount();
            if (n > 0) {
                // Rebinds every row without changing the data.
                adapter.notifyItemRangeChanged(0, n);
            }
        }
    }

    public void upData(final List<LiveRecordMsgEntity> data) {
        if (adapter != null) {
            RecyclerUtil.updateRecycler(adapter, msgList, data);
            notifyRefresh(adapter.getItemCount()-1);
        }
    }

    public void upData2(List<LiveRecordMsgEntity> data, long enTime, long top) {
        // An empty window must still advance the chain, so one END message is scheduled for the
        // moment playback reaches enTime.
        if (data == null || data.isEmpty()) {
            Message message = Message.obtain();
            message.what = END;
            message.obj = enTime;
            messageHandler.sendMessageDelayed(message, (enTime - top) * 1000);
        } else {
            for (int i = 0; i < data.size(); i++) {
                LiveRecordMsgEntity msg = data.get(i);
                // videotime and top are in seconds; for example top 100 and videotime 103 show the
                // message 3000 ms later.
                long df = msg.videotime - top;
                Message message = Message.obtain();
                message.obj = msg;
                message.what = 0;
                if (i == data.size() - 1) {
                    message.arg1 = 1;
                    // arg2 is an int, so enTime is narrowed here.
                    message.arg2 = (int) enTime;
                }
                messageHandler.sendMessageDelayed(message, df * 1000);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.msg_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new LiveMsgAdapter(view.getContext(), msgList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        // Removes every pending delayed message so that none runs after the fragment is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
