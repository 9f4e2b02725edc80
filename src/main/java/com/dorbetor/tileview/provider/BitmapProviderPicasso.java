/*
 * Formats the level's data string with the tile's column and row, passes the result through
 * OkHttpManager.localUrl, and loads it with Picasso's blocking get() in RGB_565, which is why it
 * runs on a worker thread. Data that is not a String, or an IOException, gives null.
 */
package com.dorbetor.tileview.provider;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorbetor.okhttp3.OkHttpManager;
import com.dorbetor.tileview.graphics.BitmapProvider;
import com.dorbetor.tileview.tiles.Tile;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Locale;

/**
 * 用 Picasso 按层级的地址模板（列、行）下载瓦片。
 */
public class BitmapProviderPicasso implements BitmapProvider {

    @Override
    public Bitmap getBitmap(Tile tile, Context context) {
        Object data = tile.getData();
        if (data instanceof String) {
            // Locale.US keeps the digits ASCII on any device locale; the column is the first
            // format argument and the row the second.
            String url = OkHttpManager.localUrl(String.format(Locale.US, (String) data, tile.getColumn(), tile.getRow()));
            try {
                return Picasso.with(context).load(url).config(Bitmap.Config.RGB_565).get();
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
