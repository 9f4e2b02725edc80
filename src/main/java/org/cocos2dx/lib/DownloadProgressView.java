/*
 * Shows download progress in a full-screen Android overlay, with a type-dependent background and a
 * cancel button, or only a loading image when type is 0. The constructor reads the real display
 * size and derives a scale factor from a 750-pixel design width. init then inflates the layout,
 * picks images by type and, for non-zero types, sizes the children in design units times that
 * factor. setProgress widens the fill image and updates the percent text. dispatchTouchEvent
 * swallows every touch and reports those landing on the cancel button to the listener.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbetor.R;

import java.util.Random;

public class DownloadProgressView extends RelativeLayout {
	private ImageView progressImg;
	private TextView progressText;
	private ImageView download_cancel;
	private View view;
	/**
	 * Overwritten by the constructor before init reads it, so the initial value never reaches the
	 * type checks.
	 */
	private int type=31;
	private ImageView progress_tips;
	private ImageView progress_bg;
	private ImageView loading_bg;
	private ImageView download_bg;
	private ImageView download_mid_bg;
	private RelativeLayout rl_containor_view;
	/**
	 * Static, so each new instance overwrites the size seen by all instances.
	 */
	public static int heightPixels=0;
	public static int widthPixels=0;
	private float mProgress;
	private Rect mChangeImageBackgroundRect = null;
	/**
	 * Pixels per design unit. For example, a 1080-pixel-wide screen gives 1.44, so a 22-unit
	 * margin becomes 31 pixels after the int cast.
	 */
	private float mScaleX;

	/**
	 * getRealSize includes system decoration areas, so the scale is based on the full physical
	 * width rather than the usable app area.
	 */
	public DownloadProgressView(Context context, int type) {
		super(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		display.getRealSize(point);
		heightPixels = point.y;
		widthPixels = point.x;
		mScaleX = widthPixels / 750f;

        this.type=type;
		init(context);
	}

	public interface DownloadCancelListener {
		void cancelDownload();
	}
	/**
	 * May stay null, and dispatchTouchEvent checks it before each call.
	 */
	public DownloadCancelListener downloadCancelListener;
	private void init(Context context) {
		this.view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_download_progress, this);
		rl_containor_view=(RelativeLayout)view.findViewById(R.id.rl_containor_view);
		download_bg =(ImageView)view.findViewById(R.id.download_bg);
		download_mid_bg=(ImageView)view.findViewById(R.id.download_mid_bg);
		download_cancel=(ImageView)view.findViewById(R.id.download_cancel);
		progress_tips=(ImageView)view.findViewById(R.id.progress_tips);
		progress_bg=(ImageView)view.findViewById(R.id.progress_bg);
		loading_bg =(ImageView)view.findViewById(R.id.loading_bg);

		Random random = new Random();
		int rdm = random.nextInt(2) + 1;
		// Any type other than 31, 0, 4 or 1 uses the same images as 32, and only type 0 hides the
		// cancel button.
		if(type==31){
			download_cancel.setVisibility(View.VISIBLE);
			download_mid_bg.setImageBitmap(getConfigBitmap(context,R.drawable.wenhuaguan1));
			rl_containor_view.setBackgroundResource(R.drawable.wenhuaguan_bg);
		}else if(type==32){
			download_cancel.setVisibility(View.VISIBLE);
			download_mid_bg.setImageBitmap(getConfigBitmap(context,R.drawable.mingsu1));
			rl_containor_view.setBackgroundResource(R.drawable.mingsu_bg);
		}else if (type==0){
			download_cancel.setVisibility(View.GONE);
			loading_bg.setImageBitmap(getConfigBitmap(context,R.drawable.download_progress_bg));
		}else if (type==4){
			download_cancel.setVisibility(View.VISIBLE);
			rl_containor_view.setBackgroundResource(R.drawable.jiudian_bg);
			download_mid_bg.setImageBitmap(getConfigBitmap(context,R.drawable.jiudian1));
		}else if (type==1){
			download_cancel.setVisibility(View.VISIBLE);
			rl_containor_view.setBackgroundResource(R.drawable.meishi_bg);
			download_mid_bg.setImageBitmap(getConfigBitmap(context,R.drawable.meishi_mid_view_bg));
		}else{
			download_cancel.setVisibility(View.VISIBLE);
			download_mid_bg.setImageBitmap(getConfigBitmap(context,R.drawable.mingsu1));
			rl_containor_view.setBackgroundResource(R.drawable.mingsu_bg);
		}
		progressImg = (ImageView)view.findViewById(R.id.progress_img);
		progressText = (TextView)view.findViewById(R.id.progress_text);

		// Type 0 skips setViewSize, which matches setProgress doing nothing for that type.
		if (type == 0) {
			rl_containor_view.setVisibility(View.GONE);
			loading_bg.setVisibility(View.VISIBLE);
		} else {
			loading_bg.setVisibility(View.GONE);
			rl_containor_view.setVisibility(View.VISIBLE);
			progressText.setText("0%");
			setViewSize();
		}
	}


	/**
	 * getDrawingRect yields the view's local size. Left and top are then replaced by the screen
	 * position, and right and bottom are shifted by it. For example, a 133×47 view at screen (100,
	 * 1500) with no scroll gives (100, 1500, 233, 1547). The Rect is reused across calls.
	 */
	private boolean isInChangeImageZone(View view, int x, int y) {
		if (mChangeImageBackgroundRect == null) {
			mChangeImageBackgroundRect = new Rect();
		}
		view.getDrawingRect(mChangeImageBackgroundRect);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		mChangeImageBackgroundRect.left = location[0];
		mChangeImageBackgroundRect.top = location[1];
		mChangeImageBackgroundRect.right += location[0];
		mChangeImageBackgroundRect.bottom += location[1];
		return mChangeImageBackgroundRect.contains(x, y);
	}

	/**
	 * All sizes are design units on a 750-wide layout. The tip image sits at the bottom, the bar
	 * sits to its right, and the text sits right of the bar. The fill image is aligned to the
	 * bar's left edge, so setProgress only has to change its width.
	 */
	private void setViewSize() {

		RelativeLayout.LayoutParams layoutParams_pre = (RelativeLayout.LayoutParams) download_mid_bg.getLayoutParams();
		layoutParams_pre.leftMargin=(int)(22*mScaleX);
		layoutParams_pre.rightMargin=(int)(22*mScaleX);
		download_mid_bg.setLayoutParams(layoutParams_pre);

		RelativeLayout.LayoutParams layoutParams_Tip = (RelativeLayout.LayoutParams) progress_tips.getLayoutParams();
		layoutParams_Tip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams_Tip.width=(int)(80*mScaleX);
		layoutParams_Tip.height=(int)(41*mScaleX);
		layoutParams_Tip.bottomMargin=(int)(160*mScaleX);
		layoutParams_Tip.leftMargin=(int)(68*mScaleX);
		progress_tips.setLayoutParams(layoutParams_Tip);

		RelativeLayout.LayoutParams layoutParams_pro = (RelativeLayout.LayoutParams) progress_bg.getLayoutParams();
		layoutParams_pro.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.progress_tips);
		layoutParams_pro.addRule(RelativeLayout.RIGHT_OF,R.id.progress_tips);
		layoutParams_pro.width=(int)(463*mScaleX);
		layoutParams_pro.height=(int)(40*mScaleX);
		layoutParams_pro.leftMargin=(int)(12*mScaleX);
		progress_bg.setLayoutParams(layoutParams_pro);

		RelativeLayout.LayoutParams layoutParams_bottom = (RelativeLayout.LayoutParams) progressText.getLayoutParams();
		layoutParams_bottom.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.progress_tips);
		layoutParams_bottom.addRule(RelativeLayout.RIGHT_OF,R.id.progress_bg);
		layoutParams_bottom.leftMargin=(int)(6*mScaleX);
		layoutParams_bottom.bottomMargin=(int)(2*mScaleX);
		progressText.setLayoutParams(layoutParams_bottom);

		RelativeLayout.LayoutParams layoutParams_progress = (RelativeLayout.LayoutParams) progressImg.getLayoutParams();
		layoutParams_progress.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.progress_tips);
		layoutParams_progress.addRule(RelativeLayout.ALIGN_LEFT,R.id.progress_bg);
		// The fill starts with zero width, so nothing shows until setProgress widens it.
		layoutParams_progress.width=(int)(0*mScaleX);
		layoutParams_progress.height=(int)(39*mScaleX);
		layoutParams_progress.leftMargin=(int)(15*mScaleX);
		progressImg.setLayoutParams(layoutParams_progress);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) download_cancel.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.width=(int)(133*mScaleX);
		layoutParams.height=(int)(47*mScaleX);
		layoutParams.bottomMargin=(int)(85*mScaleX);
		download_cancel.setLayoutParams(layoutParams);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The raw coordinates are on the screen, as the cancel button's rectangle is.
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		// The listener fires for every event inside the button, whatever its action, so one tap
		// there delivers both its down and up events. Because super is never called and true is
		// returned, child views receive no touches.
		if ((download_cancel != null) &&  isInChangeImageZone(download_cancel, x, y) && downloadCancelListener != null) {
			downloadCancelListener.cancelDownload();
		}
		return true;
	}
	/**
	 * Returns null if decoding throws. On one device model, matched by the lowercase suffix of its
	 * name, the image is decoded at a quarter of its width and height in RGB_565 to use less
	 * memory. Other devices get a full-size decode in ARGB_8888.
	 */
	public Bitmap getConfigBitmap(Context context, int id) {
		BitmapFactory.Options opt = null;
		Bitmap bm = null;
		try {
			opt = new BitmapFactory.Options();

			if (Build.MODEL.toLowerCase().endsWith("redmi note 2")) {
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inSampleSize = 4;
			} else {
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opt.inSampleSize = 1;
			}

			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(context.getResources().openRawResource(id), null, opt);
			opt.inJustDecodeBounds = false;
			// inJustDecodeBounds must be reset before this call, or no pixels would be decoded and
			// bm would be null.
			bm = BitmapFactory.decodeStream(context.getResources().openRawResource(id), null, opt);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}
	public float getmProgress() {
		return mProgress;
	}
	/**
	 * Hides the view and clears the image references. The fields still point at the detached
	 * children, so later calls such as setProgress act on views that are no longer shown.
	 */
	public void releaseView(){
		removeAllViews();
		setVisibility(View.GONE);
		progressImg.setBackgroundResource(0);
		download_cancel.setBackgroundResource(0);
		download_bg.setImageBitmap(null);
		download_mid_bg.setImageBitmap(null);
	}
	/**
	 * Swaps the cancel button's image between language variants. It is set as a background, so
	 * releaseView clears it by resetting the background resource.
	 */
	public void setDownloadCancelText(boolean isLocalChinese){
		if(isLocalChinese){
			download_cancel.setBackgroundResource(R.drawable.download_cancel_cn);
		}else{
			download_cancel.setBackgroundResource(R.drawable.download_cancel_en);
		}
	}

	/**
	 * Expects a percentage from 0 to 100. The fill width is (bar width minus twice the fill's left
	 * margin) times progress / 100. For example, at scale 1.44 the bar is 666 px wide and the
	 * margin is 21 px, so 50% gives 624 × 0.5 = 312 px. The bar's width is 0 until it has been
	 * laid out, so early calls leave the fill empty. The text truncates the value, so 99.9 shows
	 * as "99%".
	 */
	public void setProgress(float progress) {
		mProgress = progress;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressImg.getLayoutParams();

		if (type != 0) {
			layoutParams.width = (int) ((progress_bg.getWidth() - layoutParams.leftMargin * 2) * (progress / 100));
			progressImg.setLayoutParams(layoutParams);

			progressText.setText(String.format("%d%%", (int)progress));
		}
	}



}
