// Stand-in for the Baidu street-view SDK's MKGeneralListener: told whether the key was accepted.
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int state);
}
