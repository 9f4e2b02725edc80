/*
 * Zoomable, pannable map view built on ZoomPanLayout that stacks a background image, tile canvas,
 * path views, an overlay layer, a path container, markers and callouts, in the order they are
 * added. Each zoom change pushes the new scale to the detail-level manager, hot-spot manager and
 * every layer. Tile rendering runs at once or is throttled through RenderThrottleHandler. After a
 * scroll on the "dorbetor" map, it picks an ambient sound by how much of each sound area is
 * visible and plays it on the shared MusicPlayerUtils.backgroundPlayer. That lookup is posted to
 * the main looper through MyHandler, which reaches the view via the static instanceRef. release()
 * tears down rendering, bitmaps, the sound thread and the handler.
 */
package com.dorbetor.tileview;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.dorbetor.MyApplication;
import com.dorbetor.bean.HotPointArea;
import com.dorbetor.bean.SoundData;
import com.dorbetor.tileview.detail.DetailLevel;
import com.dorbetor.tileview.detail.DetailLevelManager;
import com.dorbetor.tileview.geom.CoordinateTranslater;
import com.dorbetor.tileview.graphics.BitmapProvider;
import com.dorbetor.tileview.hotspots.HotSpotManager;
import com.dorbetor.tileview.markers.CalloutLayout;
import com.dorbetor.tileview.markers.MarkerLayout;
import com.dorbetor.tileview.paths.CompositePathView;
import com.dorbetor.tileview.paths.PathContainorLayout;
import com.dorbetor.tileview.paths.PathLineView;
import com.dorbetor.tileview.tiles.TileCanvasViewGroup;
import com.dorbetor.tileview.widgets.ScalingLayout;
import com.dorbetor.tileview.widgets.ZoomPanLayout;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.ui.ImageUtils;
import com.dorbetor.ui.base.BaseMapFragment;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TileView extends ZoomPanLayout implements DetailLevelManager.DetailLevelChangeListener, ZoomPanLayout.ZoomPanListener {

	/**
	 * Points at the most recently constructed TileView; the static MyHandler reaches the view only
	 * through it, so building a second TileView repoints it.
	 */
	private static WeakReference<TileView> instanceRef;
	private DetailLevelManager detailLevelManager = new DetailLevelManager();
	private CoordinateTranslater coordinateTranslater = new CoordinateTranslater();
	private HotSpotManager hotSpotManager = new HotSpotManager();
	/**
	 * When false, onScrollChanged schedules a throttled render instead of rendering at once.
	 * setShouldRenderWhilePanning also uses it to choose a render buffer of 15 or 250.
	 */
	private boolean renderWhilePanning = false;
	private boolean updateDetailWhileZooming;
	private OnSingleTapClickListener singleTapListener;
	private CompositePathView compositePathView;
	private CalloutLayout calloutLayout;
	private ImageView backgroundView;
	private ScalingLayout scalingLayout;
	private PathContainorLayout pathContainorLayout;
	private PathLineView pathLineView;
	public OnTileViewScrollListener scrollListener;
	private MarkerLayout markerLayout;
	private TileCanvasViewGroup tileCanvasViewGroup;
	/**
	 * While true, dispatchTouchEvent drops every touch event before any child or gesture code sees
	 * it.
	 */
	private boolean touchBlocked = false;
	private Scroller scroller;
	private Bitmap backgroundBitmap;
	/**
	 * The sound last loaded into the player; it is compared by reference so the same clip is not
	 * restarted while it is playing.
	 */
	private SoundData currentSound;
	private SoftReference<Bitmap> backgroundBitmapRef;
	private MyHandler handler;
	private List<SoundData> soundDataList;
	/**
	 * One-shot thread whose only job is creating the handler. It stays non-null afterwards so it
	 * is not recreated; stopSoundThread resets it.
	 */
	private Thread soundThread = null;
	private String tag = TileView.class.getSimpleName();
	private RenderThrottleHandler renderThrottleHandler;
	private String scenicType;

	public TileView(Context context) {
		this(context, null);
	}

	public TileView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Set before any child is built so MyHandler can find this view.
		instanceRef = new WeakReference<TileView>(this);
		// Children are drawn in the order they are added, so the background goes first and
		// callouts last, on top of everything.
		RelativeLayout backImgLayout = new RelativeLayout(MyApplication.appContext);
		backgroundView = new ImageView(MyApplication.appContext);
		//添加背景图
		RelativeLayout.LayoutParams backImgRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
		backImgLayout.addView(backgroundView,backImgRelativeLayout);
		addView(backImgLayout);

		tileCanvasViewGroup = new TileCanvasViewGroup(context);
		addView(tileCanvasViewGroup);
		//路径绘制容器
		compositePathView = new CompositePathView(context);
		addView(compositePathView);

		pathLineView = new PathLineView(context);
		addView(pathLineView);
		//覆盖层
		scalingLayout = new ScalingLayout(context);
		addView(scalingLayout);
		//路径容器layout
		pathContainorLayout = new PathContainorLayout(context, coordinateTranslater, this);
		addView(pathContainorLayout);
		//marker渲染层
		markerLayout = new MarkerLayout(context);
		addView(markerLayout);
		//callout渲染层
		calloutLayout = new CalloutLayout(context);
		addView(calloutLayout);

		// Registers this view for detail-level changes and for its own zoom and pan callbacks,
		// which fan the scale out to every layer.
		detailLevelManager.setDetailLevelChangeListener(this);
		addZoomPanListener(this);
		renderThrottleHandler = new RenderThrottleHandler(this);
		refreshTiles();
		// Kept so smoothScrollTo can start animations on the same Scroller the pan layout uses.
		scroller = getScroller();
	}

	/**
	 * 中断并清除后台线程
	 */
	private void stopSoundThread() {
		try {
			if (soundThread != null) {
				soundThread.interrupt();
				soundThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even if interrupt throws, so the field is always cleared.
			soundThread = null;
		}
	}

	/**
	 * 添加marker
	 * @return 添加的marker
	 */
	public View addMarker(View view,double x, double y, Float relX, Float relY) {
		// Coordinates are translated without the current scale; the layout receives the scale
		// separately through setScale in onZoomChanged.
		return markerLayout.addMarker(view,
		coordinateTranslater.translateX(x),
		coordinateTranslater.translateY(y),relX,relY);
	}

	public void refreshTiles() {
		tileCanvasViewGroup.requestRender();
	}

	public void moveToCoordinate(double x, double y) {
		// Uses translateAndScale because scroll positions are in scaled pixels.
		scrollToCenter(coordinateTranslater.translateAndScaleX(x, getScale()), coordinateTranslater.translateAndScaleY(y, getScale()));
	}

	public void setCoordinateBounds(double minX, double minY, double maxX, double maxY) {
		coordinateTranslater.setBounds(minX, minY, maxX, maxY);
	}

	@Override
	public void onZoomChanged(float scale, float previous) {
		// Every zoom and scroll callback here turns clickable off.
		setClickable(false);
		super.onZoomChanged(scale, previous);
		detailLevelManager.setScale(scale);
		hotSpotManager.setScale(scale);
		tileCanvasViewGroup.setScale(scale);

		scalingLayout.setScale(scale);
		compositePathView.setScale(scale);
		pathLineView.setScale(scale);
		markerLayout.setScale(scale);
		pathContainorLayout.setScale(scale);
		calloutLayout.setScale(scale);
	}

	public void smoothScrollTo(float x, float y,int duration) {
		int scrollX = getScrollX();
		int scrollY = getScrollY();

		// Target in scaled pixels, minus the current scroll, gives the delta that would put the
		// target at the top-left corner.
		int dx = coordinateTranslater.translateAndScaleX(x, getScale()) - scrollX;
		int dy = coordinateTranslater.translateAndScaleY(y, getScale()) - scrollY;

		// 使目标点位于屏幕中心
		int dxc = DensityUtil.screenWidth/2;
		int dyc = DensityUtil.screenHeight/2;
		// Subtracting half the screen size centers the target instead. Example: target 1200,800,
		// scroll 100,50, screen 1080x1920 gives dx = 1200-100-540 = 560 and dy = 800-50-960 =
		// -210.
		dx -= dxc;
		dy -= dyc;

		scroller.startScroll(scrollX, scrollY, dx, dy,duration);
		// invalidate starts the draw cycle that advances the Scroller.
		invalidate();
	}

	@Override
	public void onZoomStarted(float scale, ZoomPanListener.Origination origin) {
		setClickable(false);

		// A null origin means a programmatic zoom. Rendering is suppressed until onZoomFinished
		// resumes it under the same null check.
		if (origin == null) {
			tileCanvasViewGroup.suppressRender();
		}

		detailLevelManager.setScale(scale);
	}

	public void addTile(float detailLevel, Object tilePattern) {
		// Tiles default to 256 by 256 pixels.
		addTile(detailLevel, tilePattern, 256, 256);
	}

	/**
	 * 添加tile
	 */
	public void addTile(float detailLevel, Object tilePattern, int tileWidth, int tileHeight) {
		detailLevelManager.addDetailLevel(detailLevel, tilePattern, tileWidth, tileHeight);
	}

	/**
	 * 设置背景图
	 *
	 * @param resid 图片id
	 */
	public void setBackgroundImage(int resid) {
		if (resid <= 0) {
			// A resource id of zero or below clears the view's own background drawable, not the
			// image in backgroundView.
			setBackgroundDrawable(null);
		} else {
			if(this.backgroundView==null){
				RelativeLayout backImgLayout = new RelativeLayout(MyApplication.appContext);
				backgroundView = new ImageView(MyApplication.appContext);
				//添加背景图
				RelativeLayout.LayoutParams backImgRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
				// RGB_565 stores two bytes per pixel and drops alpha.
				backgroundBitmap = ImageUtils.decodeSampledBitmap(MyApplication.appContext, resid, Bitmap.Config.RGB_565, 2);
				backgroundBitmapRef=new SoftReference<>(backgroundBitmap);
				backgroundView.setImageBitmap(backgroundBitmapRef.get());
				backImgLayout.addView(backgroundView,backImgRelativeLayout);
				// An index of -1 appends the new layout after the existing children.
				addView(backImgLayout,-1);
				return;
			}
			/*回收旧图片*/
			if(backgroundBitmapRef!=null)
				backgroundBitmapRef.clear();
			if(backgroundBitmap!=null){
				backgroundBitmap.recycle();
				backgroundBitmap=null;
			}
			backgroundBitmap = ImageUtils.decodeSampledBitmap(MyApplication.appContext, resid, Bitmap.Config.RGB_565, 2);
			backgroundBitmapRef=new SoftReference<>(backgroundBitmap);
			backgroundView.setImageBitmap(backgroundBitmap);
		}
	}

	@Override
	public void onViewportSizeChanged(int width, int height) {
		super.onViewportSizeChanged(width, height);
		// Viewport size feeds both the detail-level selection and the coordinate-to-pixel
		// translation.
		detailLevelManager.setSize(width, height);
		coordinateTranslater.setSize(width, height);
	}

	@Override
	public void onScrollStarted(int currentX, int currentY, Origination origin) {
		setClickable(false);
	}

	public void addOverlay(ViewGroup view) {
		scalingLayout.addView(view);
	}

	@Override
	public void onDetailLevelChanged(DetailLevel detailLevel) {
		// The render is requested before the tile set for the new level is set.
		refreshTiles();
		tileCanvasViewGroup.updateTileSet(detailLevel);
	}

	public void setMarkerOffset(Float x,Float y) {
		markerLayout.setAnchor(x,y);
	}

	public void setMusicState(String state){
		if(state.equals("close")){
			// autoResume is read by MyHandler: when false, every sound message stops the player
			// instead of choosing a sound.
			MusicPlayerUtils.autoResume=false;
			if(MusicPlayerUtils.backgroundPlayer!=null){
				MusicPlayerUtils.backgroundPlayer.pause();
			}
			MusicPlayerUtils.getInstance().stopBackground();
		}else if(state.equals("open")){
			MusicPlayerUtils.autoResume=true;
			if(MusicPlayerUtils.backgroundPlayer!=null){
				MusicPlayerUtils.backgroundPlayer.start();
			}
		}
	}

	public void setHotPoints(ArrayList<HotPointArea> pointList, HotSpotManager.HotSpotTapListener action) {
		hotSpotManager.setHotPointAreas(pointList);
		hotSpotManager.setTapListener(action);
	}

	public void scheduleRender() {
		// Cancels any pending render and posts another 100 ms later, so a burst of calls yields
		// one render 100 ms after the last call.
		renderThrottleHandler.scheduleRender();
	}

	@Override
	public void onZoomEnded(float scale, Origination origin) {
		setClickable(false);
	}

	@Override
	public void onScrollEnded(int scrolledX, int scrolledY, Origination origin) {
		setClickable(false);
	}

	protected void updateRender() {
		// While a fling is still running, the render is pushed back again so tiles draw only once
		// it stops.
		if (isFlinging()) {
			scheduleRender();
		} else {
			refreshTiles();
		}
	}

	@Override
	public void onZoomFinished(float scale, Origination origin) {
		if (origin == null) {
			// Matches the suppressRender in onZoomStarted for programmatic zooms.
			tileCanvasViewGroup.resumeRender();
		}
		detailLevelManager.setScale(scale);
		// Enforces a floor of twice baseScale by animating back up. Example: baseScale 0.5 and a
		// finished scale of 0.8 animates to 1.0, yet the listener below is still told 0.8.
		if(scale<baseScale*2)
			getAnimator().animateZoom(baseScale*2);
		if (scrollListener != null) {
			scrollListener.onZoomEnd(scale, origin);
		}
		refreshTiles();
	}

	@Override
	public void onScrollFinished(int scrolledX, int scrolledY, Origination origin) {
		refreshTiles();
		// Viewport sounds are looked up after a scroll only on the "dorbetor" map.
		if(markerLayout.getmMapTag().equals("dorbetor"))
			updateViewportSound();
		if (scrollListener != null) {
			scrollListener.onPanEnd(scrolledX, scrolledY, origin);
		}
	}

	public void stopRendering() {
		// Pending throttled renders are dropped first so none runs after detail updates stop.
		renderThrottleHandler.cancelPending();
		detailLevelManager.stopUpdating();
		// resumeRendering undoes this with setWillNotDraw(false).
		setWillNotDraw(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (touchBlocked) {
			return false;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

	/**
	 * force stop rendering update and release all bitmaps
	 */
	public void release() {
		stopRendering();
		// Rendering is stopped before the tile group is destroyed, so no queued render reaches it.
		tileCanvasViewGroup.destroy();
		this.removeAllViews();

		if (backgroundBitmap!=null) {
			backgroundBitmap.recycle();
		}
		backgroundBitmap = null;
		// backgroundView was detached by removeAllViews but still held the bitmap recycled above,
		// so its image is cleared.
		backgroundView.setImageBitmap(null);
		stopSoundThread();
		if (soundDataList != null) {
			soundDataList.clear();
		}
		if (handler != null) {
			// A null token removes every pending callback and message, so no queued sound lookup
			// runs after release.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		pathLineView.clearPaths();
	}

	public void resumeRendering() {
		setWillNotDraw(false);
		// The viewport is refreshed first so the detail manager works from the current scroll and
		// size before the tile set is rebuilt.
		updateViewport();
		tileCanvasViewGroup.updateTileSet(detailLevelManager.getCurrentDetailLevel());
		refreshTiles();
		requestLayout();
	}

	protected void updateViewport() {
		int left = getScrollX();
		int top = getScrollY();
		int right = left + getWidth();
		int bottom = top + getHeight();
		// Viewport in scaled pixels. Example: scroll 300,200 and size 1080x1700 give 300,200 to
		// 1380,1900.
		detailLevelManager.setViewport(left, top, right, bottom);
	}

	public CalloutLayout getCalloutLayout() {
		return calloutLayout;
	}

	public CompositePathView getCompositePathView() {
		return compositePathView;
	}

	public CoordinateTranslater getCoordinateTranslater() {
		return coordinateTranslater;
	}

	public Paint getDefaultPathPaint() {
		return compositePathView.getDefaultPaint();
	}

	public DetailLevelManager getDetailLevelManager() {
		return detailLevelManager;
	}

	public HotSpotManager getHotSpotManager() {
		return hotSpotManager;
	}

	public MarkerLayout getMarkerLayout() {
		return markerLayout;
	}

	public PathContainorLayout getPathContainorLayout() {
		return pathContainorLayout;
	}

	public PathLineView getPathLineView() {
		return pathLineView;
	}

	public ScalingLayout getScalingLayout() {
		return scalingLayout;
	}

	public TileCanvasViewGroup getTileCanvasViewGroup() {
		return tileCanvasViewGroup;
	}

	public void updateViewportSound() {
		// 当前可视区域
		int left = getScrollX();
		int top = getScrollY();
		int right = left + getWidth();
		int bottom = top + getHeight();
		// Sounds play only when the scale reaches zoomFactor squared times 2 times baseScale, less
		// a 0.001 tolerance. Example: zoomFactor 2 and baseScale 1 give a threshold of 8, so a
		// scale of 7.9995 passes.
		if(getScale()-Math.pow(zoomFactor,2)*2*baseScale>-0.001){
			Rect viewPortRect = new Rect(left, top, right, bottom);
			if (soundThread == null) {
				// The thread only creates a handler bound to the main looper, so messages are
				// handled on the main thread.
				soundThread = new Thread(new Runnable() {
					@Override
					public void run() {
						if (handler == null) {
							handler = new MyHandler(getContext().getMainLooper());
						}
					}
				});
				soundThread.start();
			}
			// A message goes out only if the thread has already created the handler. Otherwise
			// this call sends nothing and a later scroll will.
			if (handler != null && soundThread != null) {
				handler.obtainMessage(1, viewPortRect).sendToTarget();
			}
		}else {
			if(MusicPlayerUtils.backgroundPlayer!=null)
				MusicPlayerUtils.backgroundPlayer.stop();
		}
	}


	/**
	 * 根据当前可视区域与各景区音效区域的相交面积比例判断播放的音效
	 */
	private void playSoundForViewport(Rect viewRect) {
		if (soundDataList != null && soundDataList.size() > 0) {
			SoundData wantedSoundData = null;
			float maxRatio = 0;
			// Each sound area is stored in map pixels. It is divided by the map size to get
			// fractions, then translated and scaled to view pixels so it matches viewRect.
			for (int i = 0; i < soundDataList.size(); i++) {
				// Rect.intersect overwrites the rect it is called on, so each area works on a
				// fresh copy of the viewport.
				Rect viewRectCopy = new Rect(viewRect);
				SoundData soundData = soundDataList.get(i);
				int left = coordinateTranslater.translateAndScaleX(soundData.left_up_x / (float) BaseMapFragment.mapWidth, getScale());
				int top = coordinateTranslater.translateAndScaleY(soundData.left_up_y / (float) BaseMapFragment.mapHeight, getScale());
				int right = coordinateTranslater.translateAndScaleX(soundData.right_down_x / (float) BaseMapFragment.mapWidth, getScale());
				int bottom = coordinateTranslater.translateAndScaleY(soundData.right_down_y / (float) BaseMapFragment.mapHeight, getScale());
				Rect soundRect = new Rect(left, top, right, bottom);
				if (viewRectCopy.intersect(soundRect)) {
					float soundDataWH = (right - left) * (bottom - top);
					float intersectWH = (viewRectCopy.right - viewRectCopy.left) * (viewRectCopy.bottom - viewRectCopy.top);
					// The ratio is the visible share of the sound area, not of the screen.
					// Example: area 400x300 = 120000 and overlap 200x300 = 60000 give 0.5. Widths
					// are multiplied as ints before conversion to float.
					float ratio = intersectWH / soundDataWH;
					// The comparison is strict, so on equal ratios the earlier entry in the list
					// wins.
					if (ratio > maxRatio) {
						maxRatio = ratio;
						wantedSoundData = soundData;
					}
				}
			}
			if (wantedSoundData != null) {
				AssetManager am = MyApplication.appContext.getAssets();
				AssetFileDescriptor afd;
				try {
					if (MusicPlayerUtils.backgroundPlayer == null) {
						MusicPlayerUtils.backgroundPlayer = new MediaPlayer();
					}
					// A player that is not playing is always reloaded, even when the wanted sound
					// is the current one.
					if (MusicPlayerUtils.backgroundPlayer.isPlaying()) {
						// 和 当前景区一致则不进行操作，不一致先停止播放 再 初始化播放对象进行播放操作
						if (currentSound == wantedSoundData) {
							return;
						} else {
							MusicPlayerUtils.backgroundPlayer.stop();
						}
					}
					afd = am.openFd("dorbetor_sound/" + wantedSoundData.sound_name);
					currentSound=wantedSoundData;
					MusicPlayerUtils.backgroundPlayer.reset();
					// setDataSource(AssetFileDescriptor) exists only from API 24; older versions
					// pass the descriptor, offset and length separately.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						MusicPlayerUtils.backgroundPlayer.setDataSource(afd);
					} else {
						MusicPlayerUtils.backgroundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					}
					// Listeners are attached before the synchronous prepare so they are in place
					// when preparation completes.
					MusicPlayerUtils.getInstance().bindPreparedListener();
					MusicPlayerUtils.getInstance().bindCompletionListener();
					MusicPlayerUtils.backgroundPlayer.prepare();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (MusicPlayerUtils.backgroundPlayer != null) {
					// When no sound area overlaps the viewport, background sound stops.
					MusicPlayerUtils.getInstance().stopBackground();
				}
			}
		}

	}

	/**
	 * playSoundForViewport--with handler
	 */
	private static class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The weak reference is empty once the view has been collected; then the message is
			// ignored.
			if(instanceRef.get()!=null){
				// Any message other than what 1, or one arriving while music is disabled or
				// autoResume is false, stops the player.
				if (msg.what == 1 && MusicPlayerUtils.isMusicEnabled()&&MusicPlayerUtils.autoResume) {
					instanceRef.get().playSoundForViewport((Rect) msg.obj);
				}else {
					if (MusicPlayerUtils.backgroundPlayer!=null){
						MusicPlayerUtils.backgroundPlayer.stop();
					}
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// After each layout the viewport is recomputed from the new size and the tiles are
		// re-rendered.
		updateViewport();
		refreshTiles();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		final SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// Scale is restored at once. Centering is posted so it runs after layout, when the view
		// size is known.
		setScale(ss.scale);
		post(new Runnable() {
			@Override
			public void run() {
				// The saved values are the visible center, so scrollToCenter brings the same point
				// back to the middle.
				scrollToCenter(ss.scrollX, ss.scrollY);
			}
		});
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.scale = getScale();
		// Saves the center, not the corner. Example: scroll 300 with half-width 540 stores 840.
		ss.scrollX = getScrollX() + getHalfWidth();
		ss.scrollY = getScrollY() + getHalfHeight();
		return ss;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		return super.onScale(detector);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float targetX, float targetY) {
		return super.onScroll(e1, e2, targetX, targetY);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		setClickable(false);

		// The listener is notified first, then the viewport is updated and tiles render at once or
		// through the 100 ms throttle.
		super.onScrollChanged(l, t, oldl, oldt);

		if (scrollListener != null) {
			scrollListener.onScrollChanged(l, t, oldl, oldt);
		}
		updateViewport();
		if (renderWhilePanning) {
			refreshTiles();
		} else {
			scheduleRender();
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {

		// Converts the touch point to content pixels: scroll plus touch position minus the layout
		// offset.
		int x = getScrollX() + (int) event.getX() - getOffsetX();
		int y = getScrollY() + (int) event.getY() - getOffsetY();

		// At zoom level 1 or above, taps go through handleTap; below it, only notifyTap is called.
		if (compositePathView.getZoomLevel(getScale()) >= 1) {
			hotSpotManager.handleTap(x, y);
		} else {
			hotSpotManager.notifyTap(x, y);
		}

		if (singleTapListener != null) {
			singleTapListener.onSingleTap(x, y);
		}

		markerLayout.notifyMarkerTap(x, y);

		return super.onSingleTapConfirmed(event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch removes every open callout before gesture handling.
		calloutLayout.removeAllViews();
		return super.onTouchEvent(event);
	}

	public void setBitmapProvider(BitmapProvider bitmapProvider) {
		tileCanvasViewGroup.setBitmapProvider(bitmapProvider);
	}

	public void setDetailLevelManager(DetailLevelManager detailLevelManager) {
		this.detailLevelManager = detailLevelManager;
		// The replaced manager is left with its listener still set to this view.
		this.detailLevelManager.setDetailLevelChangeListener(this);
	}

	public void setMarkerTapListener(MarkerLayout.MarkerTapListener markerTapListener) {
		markerLayout.setMarkerTapListener(markerTapListener);
	}


	public void setOnSingleTapClickListener(OnSingleTapClickListener singleTapListener) {
		this.singleTapListener = singleTapListener;
	}

	@Override
	public void setScale(float scale) {
		super.setScale(scale);
	}
	public void setScenicType(String type){
		this.scenicType=type;
	}

	public void setShouldRecycleBitmaps(boolean shouldRecycleBitmaps) {
		tileCanvasViewGroup.setShouldRecycleBitmaps(shouldRecycleBitmaps);
	}

	public void setShouldRenderWhilePanning(boolean shouldRenderWhilePanning) {
		this.renderWhilePanning = shouldRenderWhilePanning;

		// Rendering while panning uses a short buffer of 15; otherwise 250.
		int renderBuffer = (shouldRenderWhilePanning) ? 15 : 250;
		tileCanvasViewGroup.setRenderBuffer(renderBuffer);
	}

	public void setShouldUpdateDetailLevelWhileZooming(boolean shouldUpdate) {
		this.updateDetailWhileZooming = shouldUpdate;
	}

	/**
	 * 音效数据
	 */
	public void setSoundDataList(List<SoundData> soundList) {
		this.soundDataList = soundList;
	}

	public void setTransitionsEnabled(boolean enableTransitions) {
		tileCanvasViewGroup.setTransitionsEnabled(enableTransitions);
	}

	public void setViewportPadding(int padding) {
		detailLevelManager.setViewportPadding(padding);
	}

	private static class SavedState extends BaseSavedState {

		float scale;
		int scrollX;
		int scrollY;

		/**
		 * Fields must be read in the order writeToParcel writes them: scale, scrollX, scrollY.
		 */
		private SavedState(Parcel in) {
			super(in);

			scale = in.readFloat();
			scrollX = in.readInt();
			scrollY = in.readInt();
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeFloat(scale);
			dest.writeInt(scrollX);
			dest.writeInt(scrollY);
		}

		@SuppressWarnings("UnusedDeclaration")
		public static final Parcelable.Creator<SavedState> CREATOR
			= new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
	private static class RenderThrottleHandler extends Handler {

		/**
		 * Delay in milliseconds before a throttled render runs.
		 */
		private final static int RENDER_DELAY = 100;
		/**
		 * A weak reference keeps a delayed message from holding the view in memory.
		 */
		private final WeakReference<TileView> viewRef;

		public RenderThrottleHandler(TileView view) {
			// With no argument, the handler binds to the looper of the thread that builds the
			// view.
			super();
			this.viewRef = new WeakReference<TileView>(view);
		}

		public void cancelPending() {
			if (hasMessages(0)) {
				removeMessages(0);
			}
		}

		public void scheduleRender() {
			cancelPending();
			sendEmptyMessageDelayed(0, RENDER_DELAY);
		}

		@Override
		public void handleMessage(Message msg) {
			final TileView view = viewRef.get();
			if (view != null) {
				// Goes through updateRender, so an ongoing fling pushes the render back again.
				view.updateRender();
			}
		}
	}

	public static interface OnSingleTapClickListener {

		void onSingleTap(int tapX, int tapY);
	}

	public static interface OnTileViewScrollListener {

		void onPanEnd(int scrollX, int scrollY, Origination origin);

		void onScrollChanged(int x, int y, int oldx, int oldy);

		void onZoomEnd(float zoomLevel, Origination origin);
	}
}
