/*
 * Routes image and web page shares to WeChat chat or moments, Weibo or QQ through one process-wide
 * instance. Callers get it with getInstance from an Activity, then call shareImage or
 * shareWebpage. These lazily create the SDK client for the chosen platform and hand off to a
 * platform-specific sender. Images are first re-encoded into a share folder on external storage,
 * and only that copy's path is sent. The weakly held Activity is shared by every call, and the
 * Weibo and QQ senders read it. QQ results come back through getQqListener, and the Weibo handler
 * is exposed through getShareHandler.
 */
package com.dorbetor.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorbetor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 分享类
 */

public class ShareUtils {

    /**
     * WEICHAT sends to a WeChat chat session and WEICHAT_GROUP to the moments timeline; WEIBO and
     * QQ go to their own SDKs.
     */
    public enum ShareType {
        WEICHAT,
        WEICHAT_GROUP,
        WEIBO,
        QQ
    }

    /**
     * Application context taken from the first caller, so the singleton itself holds no Activity.
     */
    private Context appContext;
    /**
     * SDK clients are each null until the first share on that platform, and null again after
     * release.
     */
    private WbShareHandler weiboHandler;
    private IWXAPI wxApi;
    private Tencent tencent;
    /**
     * Folder for cached share images; cacheImage creates it on demand.
     */
    private String shareDir;
    /**
     * Shared QQ result callback: success and error each show a toast, and cancel does nothing.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            SystemNotification.getInstance().show("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            SystemNotification.getInstance().show("分享出错 " + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
        }
    };
    /**
     * Weak so the singleton does not keep a finished screen alive; every getInstance call replaces
     * it and release clears it.
     */
    private static WeakReference<Activity> activityRef;
    private static volatile ShareUtils instance = null;

    private ShareUtils(Context context) {
        appContext = context.getApplicationContext();
        shareDir = Environment.getExternalStorageDirectory().getPath() + "/dorbetor_share";
    }

    /**
     * Double-checked locking builds the instance once from the first context, and later contexts
     * only replace the Activity reference. The cast requires the context to be an Activity and
     * throws ClassCastException otherwise.
     */
    public static ShareUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (ShareUtils.class) {
                if (instance == null) {
                    instance = new ShareUtils(context);
                }
            }
        }
        activityRef = new WeakReference<Activity>((Activity)context);
        return instance;
    }

    /**
     * 注销分享
     */
    public void release() {
        // Clearing the clients makes the next share recreate them. Clearing activityRef means
        // getInstance must run again before a Weibo or QQ share, because those read
        // activityRef.get().
        if (activityRef != null) {
            activityRef = null;
        }
        weiboHandler = null;
        wxApi = null;
        tencent = null;
    }

    /**
     * 微信注册
     */
    private void initWeChat() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(appContext, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    /**
     * QQ 注册
     */
    private void initQq() {
        if (tencent == null) {
            //qq注册
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", appContext);
        }
    }

    /**
     *  weibo 注册
     */
    private void initWeibo() {
        if (weiboHandler == null) {
            // The handler is bound to whichever Activity is current when it is first created, and
            // it keeps that Activity until release.
            weiboHandler = new WbShareHandler(activityRef.get());
            weiboHandler.registerApp();
            weiboHandler.setProgressColor(0xff33b5e5);
        }
    }

    /**
     *分享图片到微信或者微信朋友圈
     * @param resUrl 图片的本地地址
     * @param shareType 分享类型
     */
    private void shareImageToWeChat(String resUrl, ShareType shareType) {
        // wxApi is null until initWeChat runs, so shareImage calls that first.
        boolean wxInstalled = wxApi.isWXAppInstalled();

        if (wxInstalled) {
            //初始化一个WXImageObject对象
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(resUrl);

            // 用WXImageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            //设置缩略图
            Bitmap bmp = BitmapFactory.decodeFile(resUrl);
            int scale = 80;
            // The thumbnail is forced to 80x80 pixels whatever the source shape; the full image
            // goes to WeChat by path instead.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, scale, scale, true);
            bmp.recycle();
            msg.thumbData = MyUtil.bitmapToPngBytes(thumbBmp, true);

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is "img" followed by the current millisecond time.
            req.transaction = buildTransaction("img");
            req.message = msg;

            // WEICHAT goes to a chat session; any other value, which from shareImage can only be
            // WEICHAT_GROUP, goes to the timeline.
            if (shareType == ShareType.WEICHAT) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            wxApi.sendReq(req);
        } else {
            SystemNotification.getInstance().show("请查看是否安装微信！");
        }
    }

    /**
     * 根据图片Url,构建ImageObject
     *
     * @param imagePath   本地图片地址
     */
    private ImageObject createImageObject(String imagePath) {
        ImageObject imageObject = new ImageObject();
        int thumbSize = 80;
        int imageSize = 500;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only width and height into options without allocating pixels; the
        // second decode reuses the same options with bounds mode turned off.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        // 设置缩略图
        // Example: a 1000x750 source gives a ratio of 0.75, so the image becomes 500x375.
        float scaleWeightHeight = (float) (options.outHeight * 1.0) / options.outWidth;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath,options);
        // The thumbnail is an 80x80 square, while the main image keeps the source aspect ratio at
        // a width of 500.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, true);
        Bitmap imageBmp = Bitmap.createScaledBitmap(bitmap, imageSize, (int)(imageSize * scaleWeightHeight), true);
        // The source is recycled only after both scaled copies have been made from it.
        bitmap.recycle();
        // Each call gets a fresh GUID as the object's identity.
        imageObject.identify = Utility.generateGUID();
        imageObject.setThumbImage(thumbBmp);
        imageObject.setImageObject(imageBmp);
        return imageObject;
    }

    /**
     * 分享图片到新浪微博
     *@param imagePath 图片路径
     */
    private void shareImageToWeibo(String imagePath) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = createImageObject(imagePath);
        //添加上微博分享文字
        TextObject textObject = new TextObject();
        textObject.text = "乌镇旅游";
        weiboMessage.textObject = textObject;

        // If the Activity has been collected, the share is dropped silently with no toast.
        if (activityRef.get() !=  null) {
            weiboHandler.shareMessage(weiboMessage, false);
        }
    }

    /**
     * 分享图片到QQ
     * @param imageUrl 图片路径
     * @param listener  分享结果状态监听器
     */
    private void shareImageToQq(String imageUrl, IUiListener listener) {
        if (isQqInstalled(appContext)) {
            Bundle params = new Bundle();
            putImageArgs(params, imageUrl);
            // As with Weibo, the share is dropped silently when the Activity is gone.
            if (activityRef.get() != null) {
                tencent.shareToQQ(activityRef.get(), params, listener);
            }
        } else {
            SystemNotification.getInstance().show("请检查是否安装最新版QQ！");
        }
    }

    /**
     * 存放QQ图片参数集合
     *@param params Bundle对象
     * @param imagePath 图片路径
     */
    private void putImageArgs(Bundle params, String imagePath) {
        //必填参数
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        //图片本地路径， SDK支持这个参数
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);
    }

    /**
     * 分享网页或者gif到QQ
     * @param shareUrl 分享的url
     * @param listener  结果回调
     */
    private void shareWebpageToQq(String shareUrl, IUiListener listener) {
        if (isQqInstalled(appContext)) {
            Bundle params = new Bundle();
            // Default type with a target URL, title, summary and app name; the preview image is a
            // fixed icon path under shareDir, not anything from the shared URL.
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, "玩转乌镇，你只需要一个APP");
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "找寻乌镇未曾褪色的梦");
            // Rebuilds shareDir with the same value the constructor set, so the icon path always
            // points at share_icon_1.png in that folder.
            shareDir = Environment.getExternalStorageDirectory().getPath() + "/dorbetor_share";
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, shareDir + "/share_icon_1.png");
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "乌镇旅游");

            if (activityRef.get() != null) {
                tencent.shareToQQ(activityRef.get(), params, listener);
            }
        } else {
            SystemNotification.getInstance().show("请检查是否安装最新版QQ！");
        }
    }

    /**
     * 分享网页或者gif到微信
     * @param shareUrl 分享的url
     * @param shareType  微信类型
     */
    private void shareWebpageToWeChat(String shareUrl, ShareType shareType) {
        boolean wxInstalled = wxApi.isWXAppInstalled();

        if (wxInstalled) {
            // 初始化一个WXWebpageObject对象
            WXWebpageObject object = new WXWebpageObject();
            object.webpageUrl = shareUrl;
            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(object);
            msg.title = "玩转乌镇，你只需要一个APP";
            msg.description = "找寻乌镇未曾褪色的梦";
            //图片参数
            Bitmap thumb = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_launcher);
            msg.thumbData = MyUtil.bitmapToPngBytes(thumb, true);

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The prefix already holds a timestamp and buildTransaction appends another, giving
            // digits, then "webUrl", then digits.
            req.transaction = buildTransaction(System.currentTimeMillis() + "webUrl");
            req.message = msg;

            if (shareType == ShareType.WEICHAT) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            wxApi.sendReq(req);
        } else {
            SystemNotification.getInstance().show("请查看是否安装微信！");
        }
    }

    /**
     * 构造对象
     */
    private WebpageObject createWebpageObject(String url) {
        WebpageObject mediaObject = new WebpageObject();
        // Each call gets a fresh GUID; the thumbnail comes from a fixed drawable, and actionUrl
        // carries the shared address.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "玩转乌镇，你只需要一个APP";
        mediaObject.description = "找寻乌镇未曾褪色的梦";

        // 设置缩略图
        Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.share_title_icon);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "乌镇旅游";
        return mediaObject;
    }

    /**
     * 分享网页或者gif到微博
     * @param shareUrl 网页地址
     */
    private void shareWebpageToWeibo(String shareUrl) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = createWebpageObject(shareUrl);

        //添加上微博分享文字
        TextObject textObject = new TextObject();
        textObject.text = "玩转乌镇，你只需要一个APP";
        weiboMessage.textObject = textObject;

        if (activityRef.get() != null) {
            weiboHandler.shareMessage(weiboMessage, false);
        }
    }


    /**
     * 构建一个用于唯一标识一个请求的 transaction 字符串。
     *
     * @param type 分享的消息类型，文本、图片、网页、音乐、视频
     * @return transaction字符串
     */
    private String buildTransaction(final String type) {
        // A null type gives just the millisecond timestamp; otherwise the result is type then
        // timestamp, e.g. "img" at 1234 ms gives "img1234". Two calls in the same millisecond with
        // the same type produce equal strings.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * 查找qq客户端，结果总是返回true
     */
    private boolean isQqInstalled(Context context){

        PackageManager manager = context.getPackageManager();
        // Scans every installed package for the QQ package name.
        List<PackageInfo> pInfo = manager.getInstalledPackages(0);
        if(pInfo != null){
            for(int i=0;i<pInfo.size();i++){
                String pn = pInfo.get(i).packageName;
                if(pn.equals("com.tencent.mobileqq")){
                    return true;
                }
            }
        }

        return true;
    }


    /**
     * 缓存需要分享的图片
     */
    public String cacheImage(String origin){
        // Keeps the text after the last slash, so "/sdcard/pics/a.png" gives "a.png". A path
        // without a slash is used whole, because lastIndexOf returns -1 and the substring starts
        // at 0.
        String fileName = origin.substring(origin.lastIndexOf("/")+1,origin.length());
        FileOutputStream out = null;
        try {
            File file = new File(shareDir);
            if (!file.exists()) {
                // mkdir creates only the last folder, so the external storage root must already
                // exist.
                file.mkdir();
            }
            // A file with the same name is overwritten, so repeated shares of one image reuse one
            // cache file.
            out = new FileOutputStream(shareDir + "/" + fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(origin,options);
            // Always re-encodes as JPEG at quality 100, whatever the file extension. An
            // undecodable file gives a null bitmap, and the resulting exception is caught below.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure on the way returns an empty string instead of a path.
            return "";
        }
        // An empty path tells the caller the copy failed.
        return shareDir + "/" + fileName;
    }

    /**
     * 分享图片
     */
    public void shareImage(String imgPath, ShareType shareType) {
        // Every platform is sent the cached copy, never the original path. An empty path, or one
        // that could not be copied, only shows a toast. A null path throws here.
        imgPath = cacheImage(imgPath);
        // Every platform is sent the cached copy, never the original path. An empty path or a
        // failed copy only shows a toast, and a null path throws inside cacheImage.
        if (imgPath.length() > 0) {
            switch (shareType) {
                case QQ:
                    initQq();
                    shareImageToQq(imgPath, qqListener);
                    break;
                case WEICHAT:
                case WEICHAT_GROUP:
                    initWeChat();
                    shareImageToWeChat(imgPath, shareType);
                    break;
                case WEIBO:
                    initWeibo();
                    shareImageToWeibo(imgPath);
                    break;
                default:
                    break;
            }
        } else {
            SystemNotification.getInstance().show("没有要分享的图片");
        }
    }

    /**
     * 分享网页
     *
     * @param shareUrl 网页地址
     */
    public void shareWebpage(String shareUrl, ShareType shareType) {
        // A null URL throws here; an empty one shows the same no-image toast as shareImage.
        if (shareUrl.length() > 0) {
            switch (shareType) {
                case QQ:
                    initQq();
                    shareWebpageToQq(shareUrl, qqListener);
                    break;
                case WEICHAT:
                case WEICHAT_GROUP:
                    initWeChat();
                    shareWebpageToWeChat(shareUrl, shareType);
                    break;
                case WEIBO:
                    initWeibo();
                    shareWebpageToWeibo(shareUrl);
                    break;
                default:
                    break;
            }
        } else {
            SystemNotification.getInstance().show("没有要分享的图片");
        }
    }

    /**
     * Null until a Weibo share has run initWeibo, and null again after release.
     */
    public WbShareHandler getShareHandler() {
        return weiboHandler;
    }

    /**
     * QQ hands its share result to the sharing screen's onActivityResult, which passes it on to
     * this listener.
     */
    public IUiListener getQqListener() {
        return qqListener;
    }
}
