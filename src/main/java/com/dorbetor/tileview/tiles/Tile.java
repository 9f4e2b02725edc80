/*
 * Identifies one tile by column, row and level, and carries the bitmap and arrival time that
 * TileCanvasViewGroup writes through package access. Equality and hashing ignore the bitmap, so a
 * newly built tile for the same cell finds the one already held in a set.
 */
package com.dorbetor.tileview.tiles;

import android.graphics.Bitmap;

import com.dorbetor.tileview.detail.DetailLevel;

/**
 * 一块瓦片：所在层级、列、行和下载到的图片。
 */
public class Tile {

    private int column;
    private int row;
    private DetailLevel detailLevel;
    /**
     * Package-private so the canvas group can set and recycle it directly; null until a decode
     * arrives.
     */
    Bitmap bitmap;
    /**
     * Uptime in milliseconds when the bitmap arrived; onDraw uses it for the fade-in.
     */
    long renderTime;

    public Tile(int column, int row, DetailLevel detailLevel) {
        this.column = column;
        this.row = row;
        this.detailLevel = detailLevel;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public Object getData() {
        return detailLevel.getData();
    }

    public DetailLevel getDetailLevel() {
        return detailLevel;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Tile) {
            Tile other = (Tile) object;
            return column == other.column && row == other.row && detailLevel.equals(other.detailLevel);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (column * 31 + row) * 31 + detailLevel.hashCode();
    }
}
