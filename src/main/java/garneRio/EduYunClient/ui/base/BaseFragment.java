/*
 * Fragment base that takes the host interface on attach. It passes every Loading.LoadUtil call on
 * to its activity when that activity implements LoadUtil. Otherwise the loading calls do nothing
 * and answer -1 or false.
 */
package garneRio.EduYunClient.ui.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.util.HostInterfaceImpl;

/**
 * Base of the app's fragments: the host's services, messages, and the loading dialog of the
 * activity it sits in (when that activity shows loading dialogs).
 */
public class BaseFragment extends Fragment implements Loading.LoadUtil {
    protected HostInterfaceImpl mHostInterface;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mHostInterface stays null until the fragment is attached; subclasses may use it only
        // after that.
        mHostInterface = HostImpl.getHostInterface(context);
    }

    private Loading.LoadUtil loadUtil() {
        // Looked up on every call, because getActivity() is null while the fragment is detached.
        return getActivity() instanceof Loading.LoadUtil ? (Loading.LoadUtil) getActivity() : null;
    }

    public void showMessage(String message) {
        Context context = getContext();
        // After detach there is no context, and the message is dropped.
        if (context != null)
            EduYunClientApp.getInstance(context).showMessage(message);
    }

    @Override
    public int showLoad() {
        // The task-less form uses task id 0.
        return showLoad(0);
    }

    @Override
    public int showLoad(int taskId) {
        Loading.LoadUtil util = loadUtil();
        // -1 when no activity is there to show a loading dialog.
        return util != null ? util.showLoad(taskId) : -1;
    }

    @Override
    public void dismissLoad() {
        Loading.LoadUtil util = loadUtil();
        if (util != null)
            util.dismissLoad();
    }

    @Override
    public void dismissLoad(int taskId) {
        Loading.LoadUtil util = loadUtil();
        if (util != null)
            util.dismissLoad(taskId);
    }

    @Override
    public boolean isloading() {
        Loading.LoadUtil util = loadUtil();
        return util != null && util.isloading();
    }

    @Override
    public boolean isloading(int taskId) {
        Loading.LoadUtil util = loadUtil();
        return util != null && util.isloading(taskId);
    }

    @Override
    public int getloadingTaskId() {
        Loading.LoadUtil util = loadUtil();
        return util != null ? util.getloadingTaskId() : -1;
    }
}
