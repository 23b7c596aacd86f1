package com.mivorio.dev614544.app601320.ads;

/**
 * Where on the screen a banner is placed.
 */
public enum AdPlacement {
    CONTENT
}
