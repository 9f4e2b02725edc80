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

    /** The media kind of a MIME type such as "video/mp4": image 1 (also the default), video 2, audio 3. */
    public static int isPictureType(String pictureType) {
        if (pictureType.startsWith("video")) {
            return PictureConfig.TYPE_VIDEO;
        }
        if (pictureType.startsWith("audio")) {
            return PictureConfig.TYPE_AUDIO;
        }
        return PictureConfig.TYPE_IMAGE;
    }

    /** As isPictureType, but a missing type counts as an image. */
    public static int pictureToVideo(String pictureType) {
        return pictureType == null ? PictureConfig.TYPE_IMAGE : isPictureType(pictureType);
    }
}
