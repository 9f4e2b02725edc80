/*
 * Draws the tiles of one detail level, scaled to the current zoom. requestRender debounces
 * requests on the main thread; renderTiles then builds the set of visible cells, drops held tiles
 * that left the view, and submits each new cell to a two-thread pool that calls the
 * BitmapProvider. Each result is posted back to the main thread, so the tile set, the counters and
 * the listener callbacks are only changed there. onDraw maps each tile's rectangle from level
 * pixels into current-scale pixels and fades newly arrived tiles in over 200 ms.
 */
package com.dorbetor.tileview.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.dorbetor.tileview.detail.DetailLevel;
import com.dorbetor.tileview.graphics.BitmapProvider;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 瓦片层：在后台线程通过 BitmapProvider 取当前层级可见的瓦片，按缩放比例绘制。
 * TileRenderListener 在主线程收到通知。
 */
public class TileCanvasViewGroup extends ViewGroup {

    private static final int FADE_DURATION = 200;

    private float scale = 1;
    private DetailLevel detailLevel;
    private BitmapProvider bitmapProvider;
    private TileRenderListener tileRenderListener;
    /**
     * Delay in milliseconds between the last requestRender and the actual render.
     */
    private int renderBuffer = 15;
    private boolean renderSuppressed;
    private boolean shouldRecycleBitmaps = true;
    private boolean transitionsEnabled = true;
    /**
     * True from a render's start until its pending count reaches zero; a new render that starts
     * while it is true reports the previous one as cancelled.
     */
    private boolean rendering;
    /**
     * Decodes still outstanding for the latest render, decremented on the main thread as results
     * arrive.
     */
    private int pendingTiles;

    /**
     * Tiles currently held, loaded or not; a tile is added here before its decode finishes so the
     * next render does not submit it again.
     */
    private HashSet<Tile> tiles = new HashSet<>();
    private Rect computedViewport = new Rect();
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    private Handler handler = new Handler(Looper.getMainLooper());
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Runnable renderRunnable = new Runnable() {
        @Override
        public void run() {
            renderTiles();
        }
    };

    public TileCanvasViewGroup(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; this flag enables it.
        setWillNotDraw(false);
    }

    /**
     * Has no children to place; all output is drawn in onDraw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void setScale(float scale) {
        this.scale = scale;
        // Only redraws at the new scale and does not request a render, so the tile range stays as
        // last computed until requestRender is called.
        invalidate();
    }

    public float getScale() {
        return scale;
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
    }

    public void setTileRenderListener(TileRenderListener tileRenderListener) {
        this.tileRenderListener = tileRenderListener;
    }

    public void setRenderBuffer(int renderBuffer) {
        this.renderBuffer = renderBuffer;
    }

    public void setShouldRecycleBitmaps(boolean shouldRecycleBitmaps) {
        this.shouldRecycleBitmaps = shouldRecycleBitmaps;
    }

    public void setTransitionsEnabled(boolean transitionsEnabled) {
        this.transitionsEnabled = transitionsEnabled;
    }

    public void suppressRender() {
        renderSuppressed = true;
    }

    public void resumeRender() {
        renderSuppressed = false;
    }

    /**
     * 稍后（renderBuffer 毫秒）渲染；连续请求只渲染最后一次
     */
    public void requestRender() {
        if (renderSuppressed || detailLevel == null || bitmapProvider == null) {
            return;
        }
        // Removing the pending runnable first collapses a burst of calls into one render, run
        // renderBuffer ms after the last call.
        handler.removeCallbacks(renderRunnable);
        handler.postDelayed(renderRunnable, renderBuffer);
    }

    /**
     * 换到另一个层级，旧层级的瓦片全部丢弃
     */
    public void updateTileSet(DetailLevel detailLevel) {
        // Passing the current level again is a no-op, so held tiles survive repeated calls.
        if (detailLevel == null || detailLevel.equals(this.detailLevel)) {
            return;
        }
        this.detailLevel = detailLevel;
        clearTiles();
        requestRender();
    }

    /**
     * 上次渲染的可视区域（滚动像素）
     */
    public Rect getComputedViewport() {
        return computedViewport;
    }

    /**
     * 上次渲染的可视区域换算成地图像素
     */
    public Rect getScaledViewport() {
        // Divides by the current zoom, which can differ from the one in effect when
        // computedViewport was set; left 500 at scale 2 gives 250.
        return new Rect((int) (computedViewport.left / scale), (int) (computedViewport.top / scale),
                (int) (computedViewport.right / scale), (int) (computedViewport.bottom / scale));
    }

    public void destroy() {
        handler.removeCallbacks(renderRunnable);
        // shutdownNow interrupts running decodes and the executor is not recreated, so renderTiles
        // returns early from then on.
        executor.shutdownNow();
        rendering = false;
        clearTiles();
    }

    private void clearTiles() {
        for (Tile tile : tiles) {
            // Bitmaps are recycled before the tiles are dropped; decodes still running for them
            // find the tile gone in onTileDecoded and are not stored.
            recycle(tile);
        }
        tiles.clear();
        invalidate();
    }

    private void recycle(Tile tile) {
        // With recycling turned off, the bitmap is only dereferenced.
        if (shouldRecycleBitmaps && tile.bitmap != null) {
            tile.bitmap.recycle();
        }
        tile.bitmap = null;
    }

    private void renderTiles() {
        if (renderSuppressed || detailLevel == null || bitmapProvider == null || executor.isShutdown()) {
            return;
        }
        // The level is read once so the whole pass uses the same level.
        final DetailLevel level = detailLevel;
        computedViewport = level.getViewport();
        Rect range = level.getVisibleTiles();
        HashSet<Tile> visible = new HashSet<>();
        // Rows outer, columns inner, over the half-open range; new Tile objects equal to held ones
        // let the contains checks below match them.
        for (int row = range.top; row < range.bottom; row++) {
            for (int column = range.left; column < range.right; column++) {
                visible.add(new Tile(column, row, level));
            }
        }
        // 离开可视区域的瓦片丢弃
        Iterator<Tile> iterator = tiles.iterator();
        while (iterator.hasNext()) {
            Tile tile = iterator.next();
            // Matches on column, row and level, so a tile kept from an earlier pass counts as
            // still visible.
            if (!visible.contains(tile)) {
                recycle(tile);
                iterator.remove();
            }
        }
        // A render still waiting for decodes is reported as cancelled before the new one starts.
        if (rendering && tileRenderListener != null) {
            tileRenderListener.onRenderCancelled();
        }
        rendering = true;
        pendingTiles = 0;
        if (tileRenderListener != null) {
            tileRenderListener.onRenderStart();
        }
        for (final Tile tile : visible) {
            // Tiles already held, loaded or still pending, are kept as they are and not fetched
            // again.
            if (tiles.contains(tile)) {
                continue;
            }
            tiles.add(tile);
            pendingTiles++;
            // The context is read here on the main thread and captured for the worker.
            final Context context = getContext();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = bitmapProvider.getBitmap(tile, context);
                    // The bitmap, possibly null, goes back to the main thread so the tile set and
                    // counters are only changed there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onTileDecoded(tile, bitmap);
                        }
                    });
                }
            });
        }
        // When every visible tile was already held, nothing was submitted and the render completes
        // at once.
        if (pendingTiles == 0) {
            onRenderDone();
        }
    }

    private void onTileDecoded(Tile tile, Bitmap bitmap) {
        // A tile dropped or cleared while decoding is no longer in the set, so its bitmap is not
        // stored, but the pending count still goes down.
        if (tiles.contains(tile)) {
            tile.bitmap = bitmap;
            tile.renderTime = SystemClock.uptimeMillis();
            invalidate();
        }
        pendingTiles--;
        // The rendering check keeps completion from being reported twice.
        if (pendingTiles == 0 && rendering) {
            onRenderDone();
        }
    }

    private void onRenderDone() {
        rendering = false;
        if (tileRenderListener != null) {
            tileRenderListener.onRenderComplete();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (detailLevel == null) {
            return;
        }
        // 层级像素换算到当前缩放比例
        float relativeScale = scale / detailLevel.getScale();
        int tileWidth = detailLevel.getTileWidth();
        int tileHeight = detailLevel.getTileHeight();
        boolean fading = false;
        for (Tile tile : tiles) {
            // Skips tiles that are not decoded yet, that got null, or whose bitmap was recycled.
            if (tile.bitmap == null || tile.bitmap.isRecycled()) {
                continue;
            }
            int alpha = 255;
            if (transitionsEnabled) {
                // Alpha rises linearly with the time since arrival; 50 ms into the 200 ms fade
                // gives 63.
                long elapsed = SystemClock.uptimeMillis() - tile.renderTime;
                if (elapsed < FADE_DURATION) {
                    alpha = (int) (255 * elapsed / FADE_DURATION);
                    fading = true;
                }
            }
            paint.setAlpha(alpha);
            // Left and top truncate while right and bottom round up, so neighbouring tiles overlap
            // by up to a pixel rather than leave a gap.
            Rect destination = new Rect(
                    (int) (tile.getColumn() * tileWidth * relativeScale),
                    (int) (tile.getRow() * tileHeight * relativeScale),
                    (int) Math.ceil((tile.getColumn() + 1) * tileWidth * relativeScale),
                    (int) Math.ceil((tile.getRow() + 1) * tileHeight * relativeScale));
            canvas.drawBitmap(tile.bitmap, null, destination, paint);
        }
        // Keeps redrawing each frame while any tile is still fading.
        if (fading) {
            invalidate();
        }
    }

    /**
     * Render-cycle callbacks, all made on the main thread.
     */
    public interface TileRenderListener {
        void onRenderStart();

        void onRenderCancelled();

        void onRenderComplete();
    }
}
