/*
 * Single-method callback taking the int index of a photo to open.
 */
package com.mivorio.dev614544.app601320;

public interface PhotoClickListener {
    void openPhotoDetail(int index);
}
