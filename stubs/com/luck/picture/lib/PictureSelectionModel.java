/*
 * Stand-in for PictureSelector (not served by any registry): the picker's settings. Only the
 * media kind and the number of files decide what the system picker is asked for; the display,
 * camera, crop and compress settings belong to the engine this stand-in does not rebuild.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class PictureSelectionModel {

    private final Activity activity;
    private final int mimeType;
    private int maxSelectNum = 9;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    /**
     * This setter, like every other one here that only returns this, ignores its argument, where
     * the library applies each to its own picker screen.
     */
    public PictureSelectionModel theme(int themeStyleId) { return this; }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) { return this; }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) { return this; }

    public PictureSelectionModel selectionMode(int selectionMode) {
        if (selectionMode == PictureConfig.SINGLE) {
            maxSelectNum = 1;
        }
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) { return this; }

    public PictureSelectionModel isCamera(boolean enable) { return this; }

    public PictureSelectionModel isZoomAnim(boolean enable) { return this; }

    public PictureSelectionModel enableCrop(boolean enable) { return this; }

    public PictureSelectionModel compress(boolean enable) { return this; }

    public PictureSelectionModel glideOverride(int width, int height) { return this; }

    public PictureSelectionModel withAspectRatio(int x, int y) { return this; }

    public PictureSelectionModel isGif(boolean enable) { return this; }

    public PictureSelectionModel freeStyleCropEnabled(boolean enable) { return this; }

    public PictureSelectionModel showCropFrame(boolean enable) { return this; }

    public PictureSelectionModel showCropGrid(boolean enable) { return this; }

    public PictureSelectionModel openClickSound(boolean enable) { return this; }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) { return this; }

    public PictureSelectionModel cropCompressQuality(int quality) { return this; }

    public PictureSelectionModel minimumCompressSize(int kb) { return this; }

    public PictureSelectionModel scaleEnabled(boolean enable) { return this; }

    /** The picker's own language (Chinese or not); the system picker follows the device's. */
    public PictureSelectionModel setLanguage(boolean chinese) { return this; }

    /**
     * Opens the system's document picker instead of the library's picker screen. maxSelectNum only
     * switches multiple choice on or off, so the number picked is not capped, and TYPE_ALL asks
     * for any type.
     */
    public void forResult(int requestCode) {
        String type = mimeType == PictureConfig.TYPE_VIDEO ? "video/*"
                : mimeType == PictureConfig.TYPE_AUDIO ? "audio/*"
                : mimeType == PictureConfig.TYPE_IMAGE ? "image/*" : "*/*";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
