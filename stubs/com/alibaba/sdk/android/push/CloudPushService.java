// Stand-in for the Aliyun push SDK's CloudPushService: the push-channel calls the app makes.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    void removeAlias(String alias, CommonCallback callback);
}
