/*
 * Holds the detail levels sorted by scale, together with the current scale, the unscaled map size
 * and a padded viewport. Every change to scale, size or the level list reruns update(), which
 * picks the level for the current scale and notifies the listener only when that pick differs from
 * the previous one. DetailLevel objects read the scale, size and padded viewport back from this
 * manager to compute their visible tiles, so setViewport has to be current before a tile range is
 * computed.
 */
package com.dorbetor.tileview.detail;

import android.graphics.Rect;

import java.util.Collections;
import java.util.LinkedList;

/**
 * 管理各细节层级（每个层级一套瓦片），按当前缩放比例选出要显示的层级。
 */
public class DetailLevelManager {

    /**
     * Kept sorted ascending by scale after every add, which getDetailLevelForScale relies on.
     */
    private LinkedList<DetailLevel> detailLevelLinkedList = new LinkedList<>();
    private DetailLevelChangeListener detailLevelChangeListener;
    private DetailLevel currentDetailLevel;
    private float scale = 1;
    private int baseWidth;
    private int baseHeight;
    private int viewportPadding;
    private Rect viewport = new Rect();
    private Rect computedViewport = new Rect();

    public DetailLevelManager() {
    }

    public void setDetailLevelChangeListener(DetailLevelChangeListener detailLevelChangeListener) {
        this.detailLevelChangeListener = detailLevelChangeListener;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        update();
    }

    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        update();
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    public void addDetailLevel(float scale, Object data, int tileWidth, int tileHeight) {
        DetailLevel detailLevel = new DetailLevel(this, scale, data, tileWidth, tileHeight);
        // Uses DetailLevel.equals, so a second level with the same scale and data is ignored, and
        // nothing is re-sorted or re-notified.
        if (detailLevelLinkedList.contains(detailLevel)) {
            return;
        }
        detailLevelLinkedList.add(detailLevel);
        Collections.sort(detailLevelLinkedList);
        update();
    }

    /**
     * 清除所有层级（切换日/夜或地图时重新添加）
     */
    public void resetDetailLevels() {
        // After clearing, update() sets the current level to null but calls no listener, because
        // the listener is only called with a non-null level.
        detailLevelLinkedList.clear();
        update();
    }

    public DetailLevel getCurrentDetailLevel() {
        return currentDetailLevel;
    }

    /**
     * 层级比例不小于当前比例中最小的一个；都小于时取最大的
     */
    public DetailLevel getDetailLevelForScale() {
        if (detailLevelLinkedList.size() == 0) {
            return null;
        }
        // Example: levels 0.25, 0.5 and 1.0 with scale 0.3 give 0.5; scale 2 matches none and
        // falls back to 1.0.
        for (DetailLevel detailLevel : detailLevelLinkedList) {
            if (detailLevel.getScale() >= scale) {
                return detailLevel;
            }
        }
        return detailLevelLinkedList.getLast();
    }

    private void update() {
        DetailLevel matchingLevel = getDetailLevelForScale();
        // A null match counts as a change only if a level was current before; otherwise equals
        // against the current level decides.
        boolean changed = matchingLevel == null ? currentDetailLevel != null : !matchingLevel.equals(currentDetailLevel);
        currentDetailLevel = matchingLevel;
        if (changed && matchingLevel != null && detailLevelChangeListener != null) {
            detailLevelChangeListener.onDetailLevelChanged(matchingLevel);
        }
    }

    public void setViewport(int left, int top, int right, int bottom) {
        viewport.set(left, top, right, bottom);
        // The padding is added on every side so tiles just outside the screen are included;
        // negative results are clamped later in DetailLevel.
        computedViewport.set(left - viewportPadding, top - viewportPadding, right + viewportPadding, bottom + viewportPadding);
    }

    public void setViewportPadding(int padding) {
        viewportPadding = padding;
        // Reapplies the stored raw viewport so the new padding takes effect without the caller
        // passing the viewport again.
        setViewport(viewport.left, viewport.top, viewport.right, viewport.bottom);
    }

    /**
     * 可视区域加上边距，单位为滚动像素（已缩放）
     */
    public Rect getComputedViewport() {
        return computedViewport;
    }

    /**
     * 丢弃已记下的层级，下次 resumeRendering 时重新选取
     */
    public void stopUpdating() {
        // Only clears each level's cached tile range; the current level and the listener stay as
        // they are.
        for (DetailLevel detailLevel : detailLevelLinkedList) {
            detailLevel.invalidate();
        }
    }

    public interface DetailLevelChangeListener {
        void onDetailLevelChanged(DetailLevel detailLevel);
    }
}
