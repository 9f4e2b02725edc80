/*
 * Describes one tile set by its scale, an opaque data object and its tile size, and computes which
 * tile columns and rows the manager's padded viewport covers at that scale. Equality and hashing
 * use only scale and data, so duplicate levels can be rejected and tiles of equal levels compare
 * equal; ordering uses scale alone.
 */
package com.dorbetor.tileview.detail;

import android.graphics.Rect;

/**
 * 一个细节层级：比例、瓦片地址模板（两个 %d：列、行）和瓦片尺寸。
 */
public class DetailLevel implements Comparable<DetailLevel> {

    private float scale;
    /**
     * Opaque to this class; it is only handed back through getData and used in equals and
     * hashCode.
     */
    private Object data;
    private int tileWidth;
    private int tileHeight;
    private DetailLevelManager detailLevelManager;
    private Rect lastVisibleTiles;

    public DetailLevel(DetailLevelManager detailLevelManager, float scale, Object data, int tileWidth, int tileHeight) {
        this.detailLevelManager = detailLevelManager;
        this.scale = scale;
        this.data = data;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    public float getScale() {
        return scale;
    }

    public Object getData() {
        return data;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    /**
     * 当前可视区域内的瓦片列、行范围（left/top 含，right/bottom 不含）
     */
    public Rect getVisibleTiles() {
        Rect viewport = detailLevelManager.getComputedViewport();
        // 可视区域从当前比例换算到本层级的比例
        float relativeScale = scale / detailLevelManager.getScale();
        int levelWidth = (int) Math.ceil(detailLevelManager.getBaseWidth() * scale);
        int levelHeight = (int) Math.ceil(detailLevelManager.getBaseHeight() * scale);
        int columns = (int) Math.ceil(levelWidth / (double) tileWidth);
        int rows = (int) Math.ceil(levelHeight / (double) tileHeight);
        // Example: level scale 0.5, current scale 1.0, padded viewport left 600 and tile width 256
        // give left = floor(600 × 0.5 / 256) = 1.
        int left = (int) Math.floor(viewport.left * relativeScale / tileWidth);
        int top = (int) Math.floor(viewport.top * relativeScale / tileHeight);
        int right = (int) Math.ceil(viewport.right * relativeScale / tileWidth);
        int bottom = (int) Math.ceil(viewport.bottom * relativeScale / tileHeight);
        // Clamped to the grid so padding or a viewport past the map edge never yields negative or
        // out-of-range indices; left and top are inclusive, right and bottom exclusive, matching
        // the loops in TileCanvasViewGroup.
        lastVisibleTiles = new Rect(Math.max(0, left), Math.max(0, top), Math.min(columns, right), Math.min(rows, bottom));
        return lastVisibleTiles;
    }

    /**
     * 计算瓦片范围时用的可视区域（滚动像素）
     */
    public Rect getViewport() {
        // Returns a copy, so changing it does not touch the manager's rectangle.
        return new Rect(detailLevelManager.getComputedViewport());
    }

    public void invalidate() {
        lastVisibleTiles = null;
    }

    @Override
    public int compareTo(DetailLevel detailLevel) {
        // Ascending by scale; DetailLevelManager sorts with this, so its lookup meets the smallest
        // sufficient level first.
        return Float.compare(scale, detailLevel.scale);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof DetailLevel) {
            DetailLevel other = (DetailLevel) object;
            // Scales are compared with ==, so two levels match only when their floats are exactly
            // equal.
            return scale == other.scale && (data == null ? other.data == null : data.equals(other.data));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(scale) * 31 + (data == null ? 0 : data.hashCode());
    }
}
