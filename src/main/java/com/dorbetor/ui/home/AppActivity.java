/*
 * Hosts a Cocos2d-x scene chosen by the launching Intent, and offers calls for load progress,
 * vibration, sharing and closing. onCreate maps the "sceneType" extra to a SceneType ordinal and
 * passes it to JniHelperUtil with the "layerType" extra and the saved music setting. A null name
 * ends the activity at once. A loading dialog and the inherited progress view cover the scene
 * until removeProgress clears them. Every exit path goes through the overridden finish, which
 * kills the whole process. The static weak reference is how the static getter and shareScene reach
 * the current instance.
 */
package com.dorbetor.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.tool.JniHelperUtil;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyActivityManager;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.ShareUtils;
import com.dorbetor.ui.dialog.LoadingDialog;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHandler;

public class AppActivity extends Cocos2dxActivity{
	private static WeakReference<AppActivity> weakReference;
	private float progress;
	private LoadingDialog loadingDialog;

	/**
	 * Only the ordinals leave this class, so the constant order is the numbering the scene
	 * receives; inserting or reordering constants shifts every later number.
	 */
	enum SceneType {
		CaoMuSe_,
		WUJIANGJUN_,
		WZYIDASIHAO_,
		XIQINGTANG_,
		XUCHANGMING_,
		YIDASIHAO_,
		YOUJU_,
		YUSHENGCANTING_,
		ZHAOMINGSHUYUAN_,
		ZHIQINGCANTING_,

		WANGJINLI_,
		YIYUAN_,

		ZhenHeZiZhu_,
		DaLiTang_,
		DanCaFan_,
		MinGuoCanting_,
		MaiTianCanTing_,

		CT_LiangFu_,
		CT_JinAnSiFangCai_,
		CT_HengYiTang_,
		CT_KongLingJing_JiNianTang_,
		JinTangXingGuan_,
		ZhenShuiDuJiaJiuDian_,
		CT_QiangWei_,
		CT_ShuiGe_,
		MS_SanCunJinLian_,
		CT_TingShangTing_,
		CT_WangHuiWu_,
		CT_SiShuiNianHua_,

		JD_ShengTingXingGuan_,
		JD_ShuiShiKeShe_,
		JD_ShuiXiangYi_,
		JD_TongAn_,
		JD_ShuShe_,

		CT_XuChangJiangYuan_,
	}

	// Returns -1 for a null name and 0 for an unknown one
	private int getSceneTypeByStr(String type){
		// Unknown names keep this 0, the ordinal of CaoMuSe_, so they open that scene instead of
		// finishing; for example "danchafan" gives DanCaFan_.ordinal(), which is 14.
		int sceneType = 0;
		if ( type == null ) {
			sceneType = -1;
		}else{
			switch (type){
				case "caomubenseranfang":
					sceneType = SceneType.CaoMuSe_.ordinal();
					break;
				case "wujiangjunmiao":
					sceneType = SceneType.WUJIANGJUN_.ordinal();
					break;
				case "wuzhenyidasihao":
					sceneType = SceneType.WZYIDASIHAO_.ordinal();
					break;
				case "xiqingtang":
					sceneType = SceneType.XIQINGTANG_.ordinal();
					break;
				case "xuchangminghuayuan":
					sceneType = SceneType.XUCHANGMING_.ordinal();
					break;
				case "yidasihao":
					sceneType = SceneType.YIDASIHAO_.ordinal();
					break;
				case "wuzhenyouju":
					sceneType = SceneType.YOUJU_.ordinal();
					break;
				case "yushengcanguan":
					sceneType = SceneType.YUSHENGCANTING_.ordinal();
					break;
				case "zhaomingshuyuan":
					sceneType = SceneType.ZHAOMINGSHUYUAN_.ordinal();
					break;
				case "zhiqingcanting":
					sceneType = SceneType.ZHIQINGCANTING_.ordinal();
					break;
				case "wangjinlijingpinjiudian":
					sceneType = SceneType.WANGJINLI_.ordinal();
					break;
                case "yiyuanjingpinjiudian":
                    sceneType = SceneType.YIYUAN_.ordinal();
					break;
				case "zhenhezizhucanting":
					sceneType = SceneType.ZhenHeZiZhu_.ordinal();
					break;
				case "dalitanghuiyishi":
					sceneType = SceneType.DaLiTang_.ordinal();
					break;
				case "danchafan":
					sceneType = SceneType.DanCaFan_.ordinal();
					break;
				case "minguoshidaitesezhuticanting":
					sceneType = SceneType.MinGuoCanting_.ordinal();
					break;
				case "maitiancanting":
					sceneType = SceneType.MaiTianCanTing_.ordinal();
					break;
				case "liangfukezhan":
					sceneType = SceneType.CT_LiangFu_.ordinal();
					break;
				case "jinansifangcai":
					sceneType = SceneType.CT_JinAnSiFangCai_.ordinal();
					break;
				case "hengyitangyangshengxingguan":
					sceneType = SceneType.CT_HengYiTang_.ordinal();
					break;
				case "konglingjingjinianguan":
					sceneType = SceneType.CT_KongLingJing_JiNianTang_.ordinal();
					break;
                case "jintangxingguan":
                    sceneType = SceneType.JinTangXingGuan_.ordinal();
                    break;
                case "zhenshuidujiajiudian":
                    sceneType = SceneType.ZhenShuiDuJiaJiuDian_.ordinal();
                    break;
                case "qiangweicanting":
					sceneType = SceneType.CT_QiangWei_.ordinal();
					break;
				case "shuigecanting":
					sceneType = SceneType.CT_ShuiGe_.ordinal();
					break;
				case "sancunjinlianguan":
					sceneType = SceneType.MS_SanCunJinLian_.ordinal();
					break;
				case "tingshangting":
					sceneType = SceneType.CT_TingShangTing_.ordinal();
					break;
				case "wanghuiwujinianguan":
					sceneType = SceneType.CT_WangHuiWu_.ordinal();
					break;
				case "shishuinianhuahongjiufang":
					sceneType = SceneType.CT_SiShuiNianHua_.ordinal();
					break;
				case "shengtingxingguan":
					sceneType = SceneType.JD_ShengTingXingGuan_.ordinal();
					break;
				case "shuishikeshe":
					sceneType = SceneType.JD_ShuiShiKeShe_.ordinal();
					break;
				case "shuixiangyijiudian":
					sceneType = SceneType.JD_ShuiXiangYi_.ordinal();
					break;
				case "tongankezhan":
					sceneType = SceneType.JD_TongAn_.ordinal();
					break;
				case "zhaomingshushe":
					sceneType = SceneType.JD_ShuShe_.ordinal();
					break;

				case "xuchangjiangyuan":
					sceneType = SceneType.CT_XuChangJiangYuan_.ordinal();
					break;

				default:
					break;
			}
		}

		return sceneType;
	}

	/**
	 * Returns the instance stored by the most recent onCreate; being weak, the reference does not
	 * keep a destroyed activity in memory.
	 */
	public static Object getActivityInstance() {
		return weakReference.get();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// downloadProgressView comes from the base activity; the flag from
		// MyUtil.isChineseLanguage() chooses the language of its cancel text.
		if ( downloadProgressView != null ) {
			downloadProgressView.setDownloadCancelText(MyUtil.isChineseLanguage());
		}

		// The dialog stays over the GL view until removeProgress dismisses it and clears this
		// field.
		if ( loadingDialog == null ){
			loadingDialog = new LoadingDialog();
			loadingDialog.setDefaultLayout(false);
			loadingDialog.show(getFragmentManager(), "loadingDialog");
		}

		MyActivityManager.getInstance().addActivity(this);
		// Slide-in animation; finish applies the matching right-side pair when leaving.
		this.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);

		weakReference = new WeakReference<AppActivity>(this);

		Intent intent = this.getIntent();
		String sceneType = intent.getStringExtra("sceneType");
		int layer = intent.getIntExtra("layerType", 0);

		int sceneTypeInt = getSceneTypeByStr(sceneType);

		boolean isOpen = false;
        // Music is on only when "music_setting" in the private "setting" preferences equals
        // exactly "open".
        SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        String musicOpen = sp.getString("music_setting", null);
        if ( musicOpen.equals("open") ) {
			isOpen = true;
		}

		// A null extra gives -1 and ends here, and the overridden finish also kills the process;
		// the scene setup below then never runs.
		if ( sceneTypeInt < 0 ){
			this.finish();
		} else {
			JniHelperUtil.setSceneType(sceneTypeInt, layer, isOpen, true, MyApplication.initialized);
			// Registers mHandler so SHOW_DIALOG messages arrive on this activity's handler.
			JniHelperUtil.init(mHandler);
			JniHelperUtil.setPackageName(getPackageName());
			MusicPlayerUtils.getInstance().pauseAll();
		}
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// Asks for RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	public static final int SHOW_DIALOG = 1;

	/**
	 * Created with the field initialisers, so it runs on the thread that built the activity. For
	 * SHOW_DIALOG, msg.obj must be a Cocos2dxHandler.DialogMessage or the cast throws. Ok
	 * dismisses and calls JniHelperUtil.exitApp, the other button only dismisses, and other
	 * message codes are ignored.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_DIALOG:
					Cocos2dxHandler.DialogMessage dialogMessage = (Cocos2dxHandler.DialogMessage) msg.obj;
					new AlertDialog.Builder(AppActivity.this)
							.setTitle(dialogMessage.title).setMessage(dialogMessage.message)
							.setNegativeButton("cancle", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									JniHelperUtil.exitApp();
								}
							})
							.create().show();
					break;
			}
		}
	};


	public void closeScene(){
		// Plays the closing sound, then finishes through the override below.
		MusicPlayerUtils.getInstance().play(AppActivity.this, R.raw.dorbetor_sound1);
		finish();
	}

	@Override
	public void finish(){
		// After the base finish and the exit animation the activity is dropped from
		// MyActivityManager, then the whole process is killed, so nothing after this call runs and
		// any other activity in the process ends with it.
		super.finish();
		this.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
		MyActivityManager.getInstance().removeActivity(this);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ 分享结果回到这里，交给 ShareUtils 的监听显示
		Tencent.onActivityResultData(requestCode, resultCode, data, ShareUtils.getInstance(this).getQqListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Back is handled entirely by finish and never reaches the base class; every other key
		// goes to the base handler.
		if ( keyCode == KeyEvent.KEYCODE_BACK ){
			finish();
		}else{
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	// 进度JAVA调用接口
	public void setLoadingProgress( final float value ){
		// The update is posted to the view's thread, so callers need not be on the UI thread; the
		// second null check covers removeProgress clearing the view before the posted task runs.
		if ( downloadProgressView != null ) {
			downloadProgressView.post(new Runnable() {
				@Override
				public void run() {
					if ( downloadProgressView != null ) {
						downloadProgressView.setProgress(value);
					}
				}
			});
		}
	}

	public void removeProgress() {

		final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();

		// Removal is posted, so the view can still receive a queued setLoadingProgress task before
		// it goes; setting the field to null makes later progress calls do nothing.
		decorView.post(new Runnable() {
			@Override
			public void run() {
				if ( downloadProgressView != null ) {
					decorView.removeView(downloadProgressView);
					downloadProgressView.setVisibility(View.INVISIBLE);
					downloadProgressView = null;
				}
			}
		});

		// Dismissed only while visible; a dialog not yet visible is kept and the field is not
		// cleared.
		if ( loadingDialog != null && loadingDialog.isVisible() == true ) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void vibrate(long time) {
		Vibrator mVibrator = (Vibrator) getApplicationContext()
				.getSystemService(Context.VIBRATOR_SERVICE);

		mVibrator.vibrate(150);
	}

	/**
	 * Android pattern format: alternating off/on durations in milliseconds, beginning with a
	 * delay; repeat is the index to loop from, or -1 to play once. For example {0, 100, 50, 100}
	 * with -1 buzzes 100 ms, pauses 50 ms, buzzes 100 ms.
	 */
	public void vibrateWithPattern(long[] pattern, int repeat ) {

		Vibrator mVibrator = (Vibrator) getApplicationContext()
				.getSystemService(Context.VIBRATOR_SERVICE);

		mVibrator.vibrate(pattern, repeat);
	}

	/**
	 * Stops any current vibration, including a pattern looping from vibrateWithPattern.
	 */
	public void cancelVibrate() {
		Vibrator mVibrator = (Vibrator) getApplicationContext()
				.getSystemService(Context.VIBRATOR_SERVICE);

		mVibrator.cancel();
	}

	/**
	 * Codes 0-3 share the URL stored under "scene_share_url" (empty string if unset) to
	 * WEICHAT_GROUP, WEICHAT, QQ and WEIBO in that order. Codes 10-13 share screenShot.jpg from
	 * the app's files directory to the same four targets. Any other code does nothing.
	 */
	public void shareScene(final int type) {

		// Runs on the UI thread of the instance last stored in weakReference.
		weakReference.get().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String shareUrl = getSharedPreferences("setting",
						Context.MODE_PRIVATE).getString("scene_share_url",
						"");

				switch (type) {
					case 0:
						ShareUtils.getInstance(AppActivity.this).shareImage(shareUrl, ShareUtils.ShareType.WEICHAT_GROUP);
						break;
					case 1:
						ShareUtils.getInstance(AppActivity.this).shareImage(shareUrl, ShareUtils.ShareType.WEICHAT);
						break;
					case 2: // QQ
						ShareUtils.getInstance(AppActivity.this).shareImage(shareUrl, ShareUtils.ShareType.QQ);
						break;
					case 3: // WEIBO
						ShareUtils.getInstance(AppActivity.this).shareImage(shareUrl, ShareUtils.ShareType.WEIBO);
						break;

					// For example, type 12 sends getFilesDir() + "/screenShot.jpg" to QQ; the file
					// must already exist there, as nothing here writes it.
					case 10: { // 分享截屏
						String img = getFilesDir().getAbsolutePath()+"/screenShot.jpg";
						ShareUtils.getInstance(AppActivity.this).shareImage(img, ShareUtils.ShareType.WEICHAT_GROUP);
						break;
					}
					case 11: { // 分享截屏到微信
						String img = getFilesDir().getAbsolutePath()+"/screenShot.jpg";
						ShareUtils.getInstance(AppActivity.this).shareImage(img, ShareUtils.ShareType.WEICHAT);
						break;
					}
					case 12: { // 分享截屏到QQ
						String img = getFilesDir().getAbsolutePath()+"/screenShot.jpg";
						ShareUtils.getInstance(AppActivity.this).shareImage(img, ShareUtils.ShareType.QQ);
						break;
					}
					case 13: { // 分享截屏到微博
						String img = getFilesDir().getAbsolutePath()+"/screenShot.jpg";
						ShareUtils.getInstance(AppActivity.this).shareImage(img, ShareUtils.ShareType.WEIBO);
						break;
					}

					default:
						break;
				}
			}
		});

	}
}
