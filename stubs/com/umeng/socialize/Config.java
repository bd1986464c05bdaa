// Stand-in for the Umeng share SDK's Config: the global switches the app sets.
package com.umeng.socialize;

public class Config {
    public static boolean isJumptoAppStore = false;
}
