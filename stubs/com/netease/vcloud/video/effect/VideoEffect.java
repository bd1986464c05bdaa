// Stand-in for NetEase vcloud's VideoEffect: the camera filter types.
package com.netease.vcloud.video.effect;

public class VideoEffect {
    public enum FilterType {
        none, clean, nature, calm, fairytale, healthy, tender, whiten
    }
}
