/*
 * Stand-in for PictureSelector (not served by any registry): one picked file. This stand-in
 * neither crops nor compresses, so only the original path is set.
 */
package com.luck.picture.lib.entity;

import android.media.MediaMetadataRetriever;

import com.luck.picture.lib.config.PictureMimeType;

import java.io.Serializable;

public class LocalMedia implements Serializable {

    private final String path;
    private final String pictureType;

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public String getPictureType() {
        return pictureType;
    }

    public String getCompressPath() {
        return null;
    }

    public String getCutPath() {
        return null;
    }

    public boolean isCut() {
        return false;
    }

    public boolean isCompressed() {
        return false;
    }

    /** The media kind, from the MIME type: image 1, video 2, audio 3. */
    public int getMimeType() {
        return PictureMimeType.isPictureType(pictureType);
    }

    /** The playing time in milliseconds of a video or sound; 0 for an image. */
    public long getDuration() {
        if (getMimeType() == PictureMimeType.ofImage()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException | RuntimeException e) {
                // nothing to free
            }
        }
    }
}
