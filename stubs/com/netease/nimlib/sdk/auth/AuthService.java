// Stand-in for the NetEase NIM SDK's AuthService: the login service NIMClient.getService hands out.
package com.netease.nimlib.sdk.auth;

public interface AuthService {
    void logout();
}
