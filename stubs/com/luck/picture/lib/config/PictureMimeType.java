/*
 * Stand-in for PictureSelector (not served by any registry): the media kinds a picker opens.
 */
package com.luck.picture.lib.config;

public class PictureMimeType {

    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    public static int ofVideo() {
        return PictureConfig.TYPE_VIDEO;
    }

    public static int ofAudio() {
        return PictureConfig.TYPE_AUDIO;
    }
}
