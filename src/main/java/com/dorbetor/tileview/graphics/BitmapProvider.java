/*
 * Contract for producing the bitmap of one tile; TileCanvasViewGroup calls it on its worker pool
 * and stores a null return as no image.
 */
package com.dorbetor.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorbetor.tileview.tiles.Tile;

/**
 * 给出一块瓦片的图片；在后台线程调用。
 */
public interface BitmapProvider {
    Bitmap getBitmap(Tile tile, Context context);
}
