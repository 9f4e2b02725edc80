/*
 * Stand-in for PictureSelector (a gallery, camera and crop engine that no registry serves; not
 * rebuilt). create(...).openGallery(...).forResult(code) opens the system's document picker for
 * that media kind; obtainMultipleResult copies each picked document into the app's cache folder,
 * so callers get real file paths (named with the document type's extension). Cropping and compression are not done. externalPicturePreview
 * shows one picked image full screen.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {

    static Context appContext;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /**
     * Shows the picked image at position full screen over the activity; a tap closes it. (The
     * library's own previewer pages through the list; this stand-in shows the one image.)
     */
    public void externalPicturePreview(int position, List<LocalMedia> media) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(BitmapFactory.decodeFile(media.get(position).getPath()));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(image);
        dialog.show();
    }

    /**
     * The library reads its selection list back from the result intent, while this stub copies
     * each returned document into the cache folder and leaves out any that fail to copy.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null || appContext == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            String type = appContext.getContentResolver().getType(uri);
            String pictureType = type != null ? type : "image/jpeg";
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(pictureType);
            File file = new File(appContext.getCacheDir(), "picture_" + System.currentTimeMillis() + "_" + result.size()
                    + (extension != null ? "." + extension : ""));
            try (InputStream in = appContext.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                result.add(new LocalMedia(file.getAbsolutePath(), pictureType));
            } catch (IOException | NullPointerException e) {
                file.delete();
            }
        }
        return result;
    }
}
