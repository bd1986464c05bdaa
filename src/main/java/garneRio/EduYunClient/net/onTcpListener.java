/*
 * Callback that receives a finished TCP request's result together with a context.
 */
package garneRio.EduYunClient.net;

import android.content.Context;

public interface onTcpListener {
    void onResult(Context context, TcpResult result);
}
