/*
 * Drives third-party sign-in through QQ, WeChat and Weibo from one lazily created singleton. Each
 * finished QQ or Weibo sign-in is reported to the one registered IOnNotifyLoginScc as a flat
 * string map, with keys such as open_id, platform, name, sex and avator. For QQ, loginQq creates
 * the Tencent client and mQqListener stores the returned token through saveQqToken.
 * queryQqUserInfo then fetches the profile, and handleQqUserInfo builds the map. For Weibo,
 * SelfWbAuthListener saves the token on the UI executor and requests the profile over HTTP before
 * notifying, while loginWechat only sends an authorization request and nothing here handles the
 * reply.
 */
package com.dorbetor.tool;

import android.app.Activity;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.MD5;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorbetor.MyApplication;
import com.dorbetor.okhttp3.CallBackUTF8;
import com.dorbetor.okhttp3.OkHttpManager;
import com.dorbetor.tool.ui.UIExecuter;
import com.dorbetor.ui.uiinterface.IOnNotifyLoginScc;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginUtils {

	/**
	 * When true, the next loginQq logs out an otherwise valid QQ session and shows the login
	 * again. Each branch that starts a QQ login resets it to false, and so does a cancelled one.
	 */
	private static boolean forceRelogin = false;

	private static LoginUtils sInstance = null;

	/**
	 * Null until loginQq first runs, and replaced with a new client on every loginQq call.
	 */
	private Tencent mTencent;
	private IWXAPI mWxApi;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;

	private UserInfo mUserInfo;

	/**
	 * The only receiver of profile maps. While it is null, finished logins are not reported to
	 * anyone.
	 */
	private IOnNotifyLoginScc mLoginListener;

	private LoginUtils() {
	}

	public static LoginUtils getInstance() {
		if (sInstance == null) {
			sInstance = new LoginUtils();
		}
		return sInstance;
	}

	/**
	 * 保存QQ登录返回的 token 和 openid
	 * 
	 * @param values
	 */
	public static void saveQqToken(JSONObject values) {
		try {
			// getString throws JSONException for a missing key, so the token is left unset. The
			// empty checks only reject keys that are present but empty, and any exception,
			// including a null client before loginQq, is swallowed below.
			String token = values.getString("access_token");
			String expires = values.getString("expires_in");
			String openId = values.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				getInstance().getTencent().setAccessToken(token, expires);
				getInstance().getTencent().setOpenId(openId);
			}
		} catch (Exception e) {

		}
	}

	public void loginQq(Activity mActivity) {
		// Overwrites any previous client, so getTencent and queryQqUserInfo use this one from now
		// on.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", MyApplication.appContext);

		// There are three cases. With no valid session, an interactive login starts. A valid
		// session with forceRelogin set is logged out and logged in again. Otherwise the session
		// is reused and the profile is fetched at once, without any login UI.
		if (!mTencent.isSessionValid()) {
			mTencent.login(new WeakReference<Activity>(mActivity).get(), "all", mQqListener);
			forceRelogin = false;
		} else {
			if (forceRelogin) {
				mTencent.logout(MyApplication.appContext);
				mTencent.login(new WeakReference<Activity>(mActivity).get(), "all", mQqListener);
				forceRelogin = false;
			} else {
				// The session is still valid, so the profile is queried with it.
				queryQqUserInfo();
			}
		}
	}

	public void loginWechat() {
		SystemNotification.getInstance().show("initWXApi  end");
		// The app is registered on the new client before any request is sent with it.
		mWxApi = WXAPIFactory.createWXAPI(MyApplication.appContext, "YOUR_WX_APP_ID");
		mWxApi.registerApp("YOUR_WX_APP_ID");
		// Without WeChat installed, no request is sent and the user only sees a notice.
		if (mWxApi != null && mWxApi.isWXAppInstalled()) {
			// 微信登录
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = generateWxState();
			mWxApi.sendReq(req);
		} else {
			SystemNotification.getInstance().show("请检查是否安装微信");
		}
	}

	/**
	 * 使用微博登录
	 */
	public void loginWeibo(Activity mActivity) {
		// Kept in mSsoHandler so getSsoHandler can return it. The result arrives in
		// SelfWbAuthListener.
		this.mSsoHandler = new SsoHandler(new WeakReference<Activity>(mActivity).get());
		// 利用SSO授权
		mSsoHandler.authorize(new SelfWbAuthListener());
	}

	// 生成微信授权请求的随机 state
	private String generateWxState() {
		// MD5 hex digest of the app id, a random number from 0 to 9999 and the current millisecond
		// time, so each request gets its own state value.
		return MD5.hexdigest(("YOUR_WX_APP_ID" + new SecureRandom().nextInt(10000) + System.currentTimeMillis()).getBytes());
	}

	public void clearLoginListener() {
		this.mLoginListener = null;
	}

	/**
	 * qq登陆之后执行的方法
	 */
	class BaseUiListener implements IUiListener {
		/**
		 * Cancelling clears forceRelogin, so the next loginQq does not force another logout.
		 */
		@Override
		public void onCancel() {
			SystemNotification.getInstance().show("onCancel: ");
			if (forceRelogin) {
				forceRelogin = false;
			}
		}

		@Override
		public void onComplete(Object response) {
			// A null response or an empty JSON object ends here without notifying. So
			// onJsonComplete only sees objects that have at least one key.
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			onJsonComplete(jsonResponse);

		}

		/**
		 * Hook for subclasses. It does nothing by default.
		 */
		protected void onJsonComplete(JSONObject response) {

		}

		@Override
		public void onError(UiError e) {
			SystemNotification.getInstance().show("onError: " + e.errorDetail);
		}
	}

	/**
	 * Handles interactive QQ login results. It stores the token and openid, then fetches the
	 * profile, which runs only if that left a valid session.
	 */
	IUiListener mQqListener = new BaseUiListener() {
		@Override
		protected void onJsonComplete(JSONObject response) {
			LoginUtils.saveQqToken(response);
			queryQqUserInfo();
		}
	};

	/**
	 * 获取QQ用户资料
	 */
	final void queryQqUserInfo() {
		// Returns quietly when there is no client or no valid session. Profile errors and cancels
		// are ignored, so only successes reach handleQqUserInfo.
		if (getInstance().getTencent() != null && getInstance().getTencent().isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onComplete(final Object response) {
					handleQqUserInfo((JSONObject) response);
				}

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onCancel() {
				}
			};
			mTencent.getOpenId();
			// Built from the client's current token, which saveQqToken set or which was already
			// valid.
			mUserInfo = new UserInfo(MyApplication.appContext, mTencent.getQQToken());
			mUserInfo.getUserInfo(listener);
		}
	}

	/**
	 * 使用JSON解析QQ用户资料
	 * 
	 * @param response
	 */
	private void handleQqUserInfo(JSONObject response) {
		Map<String, String> map = new HashMap<String, String>();
		// open_id comes from the client, not from the profile response.
		map.put("open_id", mTencent.getOpenId());
		map.put("platform", "qq");
		if (response.has("nickname")) {
			map.put("name", response.optString("nickname"));
		}
		// 男 maps to 1 and 女 to 0. Any other value, or a missing key, leaves sex out of the map.
		// For example, nickname a with gender 女 gives name=a, sex=0, platform=qq.
		if (response.has("gender")) {
			String gender = response.optString("gender");
			if (gender != null) {
				if (gender.equals("男")) {
					map.put("sex", String.valueOf(1));
				} else if (gender.equals("女")) {
					map.put("sex", String.valueOf(0));
				}
			}
		}
		if (response.has("figureurl_qq_2")) {
			map.put("avator", response.optString("figureurl_qq_2"));
		}

		if (mLoginListener != null) {
			mLoginListener.onLoginNotify(map);
		}
	}

	/**
	 * Receives Weibo SSO results. Only a valid token leads to a profile request and a
	 * notification.
	 */
	private class SelfWbAuthListener implements WbAuthListener {
		@Override
		public void onSuccess(final Oauth2AccessToken token) {
			// Runs on the UI executor, so mAccessToken is written there and later read by the HTTP
			// callback.
			UIExecuter.getInstance().post(new Runnable() {
				@Override
				public void run() {
					mAccessToken = token;
					// An invalid token is dropped with no message and no notification.
					if (mAccessToken.isSessionValid()) {
						// 记录 Token 信息
						updateTokenView(false);
						// 保存 Token
						AccessTokenKeeper.writeAccessToken(MyApplication.appContext, mAccessToken);

						Map<String, String> map = new HashMap<String, String>();
						map.put("access_token", mAccessToken.getToken());
						map.put("uid", mAccessToken.getUid());
						CallBackUTF8 callback = new CallBackUTF8(null) {
							@Override
							public void onSuccess(Response response, String t) {
								// Only HTTP 200 bodies are parsed. Other codes and transport
								// errors (onError is empty) end without notifying the listener.
								if (response.code() == 200) {
									LogUtil.log("SelfWbAuthListener utf8 =" + t);
									JSONTokener jsonParser = new JSONTokener(t);
									JSONObject jobj = null;
									try {
										jobj = (JSONObject) jsonParser.nextValue();
										Map<String, String> map = new HashMap<String, String>();
										map.put("open_id", mAccessToken.getUid());
										map.put("platform", "sina");
										map.put("name", jobj.optString("name"));
										map.put("signature", jobj.optString("description"));
										map.put("avator", jobj.optString("profile_image_url"));
										// sex is set only for m (1) or f (0). Any other gender
										// leaves it out, as in the QQ map.
										String sex = jobj.optString("gender");
										if (sex != null) {
											if (sex.equals("m")) {
												map.put("sex", String.valueOf(1));
											} else if (sex.equals("f")) {
												map.put("sex", String.valueOf(0));
											}
										}
										if (mLoginListener != null) {
											mLoginListener.onLoginNotify(map);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							}

							@Override
							public void onError(Call call, IOException e) {
							}
						};
						OkHttpManager.getInstance().getWithCallback("https://api.weibo.com/2/users/show.json", map, callback, null);
						// Shown whether or not the profile request succeeds.
						SystemNotification.getInstance().show("授权成功");
					}
				}
			});
		}

		@Override
		public void cancel() {
			SystemNotification.getInstance().show("取消授权");
		}

		@Override
		public void onFailure(WbConnectErrorMessage errorMessage) {
			SystemNotification.getInstance().show(errorMessage.getErrorMessage());
		}
	}

	/**
	 * 在日志中输出当前 Token 信息。
	 *
	 * @param hasExisted
	 *            配置文件中是否已存在 token 信息并且合法
	 */
	private void updateTokenView(boolean hasExisted) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// getExpiresTime is in milliseconds and is shown as yyyy/MM/dd HH:mm:ss. Both log lines
		// mask the token with asterisks.
		String date = sdf.format(new Date(mAccessToken.getExpiresTime()));
		LogUtil.log("updateTokenView  mAccessToken.getToken()= " + String.format("Token：%1$s \\n有效期：%2$s", "******", date));
		String message = String.format("Token：%1$s \\n有效期：%2$s", mAccessToken.getToken(), date);

		if (hasExisted) {
			String existedMessage = "Token 仍在有效期内，无需再次登录。\n" + message;
		}
		LogUtil.log("updateTokenView  message= " + String.format("Token：%1$s \\n有效期：%2$s", "******", date));

	}

	public IUiListener getQqListener() {
		// The same listener instance that loginQq passes to the SDK.
		return mQqListener;
	}

	public void setLoginListener(IOnNotifyLoginScc loginListener) {
		this.mLoginListener = loginListener;
	}

	public Tencent getTencent() {
		return mTencent;
	}

	public SsoHandler getSsoHandler() {
		return mSsoHandler;
	}

}
