/*
 * Static helpers used across the app: they validate phone numbers, decode escapes, measure
 * distances and test coordinate boxes, convert streams and bitmaps, look up drawable ids, and
 * query network state and localized strings from MyApplication.strings. The user-info pair shares
 * state. saveUserInfo writes the raw JSON to the "user_info_save" preferences and copies its
 * fields into MyApplication.currentUser, and getUserInfo later rebuilds that same object from the
 * stored JSON. Both need MyApplication.appContext to be set first. The other methods do not depend
 * on one another.
 */
package com.dorbetor.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorbetor.MyApplication;
import com.dorbetor.bean.GBUserDetialInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyUtil {

    /**
     * Accepts only strings of exactly 11 ASCII digits that start with 1 and whose second digit is
     * 3, 4, 5, 7 or 8; a null or empty string returns false. For example "13812345678" passes,
     * "12812345678" fails the pattern, and "1381234567" fails the length check.
     */
    public static boolean isValidPhoneNumber(String mobiles) {
        boolean res = false;
        if (!TextUtils.isEmpty(mobiles) && mobiles.length() == 11) {
            for (int i = 0; i < 11; i++) {
                // Rejects on the first character that is not 0-9, before the regex is compiled.
                if (!PhoneNumberUtils.isISODigit(mobiles.charAt(i))) {
                    return res;
                }
            }
            String telRegex = "1[34578]([0-9]){9}";
            res = Pattern.compile(telRegex).matcher(mobiles).matches();
        }
        return res;
    }

    public static String decodeUnicodeEscapes(String theString) {
        //拿到字符串中的所有unicode码
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher matcher = pattern.matcher(theString);
        while (matcher.find()) {
            //将unicode码转换成字符
            char letter = (char) Integer.parseInt(matcher.group(2), 16);
            theString = theString.replace(matcher.group(1), letter + "");
        }
        return theString;
    }

    /**
     * Uses reflection to clear the InputMethodManager fields mCurRootView, mServedView and
     * mNextServedView when they hold a View whose Context is the given one, so the manager stops
     * referencing that context. Fields are checked in that order. A null value is skipped, but
     * once a field holds a View from a different Context the loop stops and later fields stay as
     * they are. Any reflection failure, such as a field missing on a given platform version, is
     * printed and the next field is tried.
     */
    public static void fixInputMethodLeak(Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                String[] viewArr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
                Field f;
                Object obj_get;
                for (int i = 0; i < viewArr.length; i++) {
                    String param = viewArr[i];
                    try {
                        f = imm.getClass().getDeclaredField(param);
                        if (f.isAccessible() == false) {
                            f.setAccessible(true);
                        }
                        obj_get = f.get(imm);
                        if (obj_get != null && obj_get instanceof View) {
                            View v_get = (View) obj_get;
                            if (v_get.getContext() == context) {
                                f.set(imm, null);
                            } else {
                                break;
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Haversine distance. a and b are the latitude and longitude differences in radians, and s
     * first holds the central angle between the points. It is then multiplied by the sphere radius
     * 6378137, so the result is in that radius's unit. For each point the arguments take longitude
     * before latitude.
     */
    public static double calculateDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        double lat1 = toRadians(latitude1);
        double lat2 = toRadians(latitude2);
        double a = lat1 - lat2;
        double b = toRadians(longitude1) - toRadians(longitude2);
        double s = 2 * Math.asin(Math.sqrt(
                Math.pow(Math.sin(a / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137;
        // Rounds to four decimal places: 12.345678 becomes 123456.78, rounds to 123457, and is
        // divided back to 12.3457.
        s = Math.round(s * 10000);
        s = s / 10000;

        return s;
    }

    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180;
    }

    /**
     * Reads the whole stream as text in the platform default charset and appends a newline after
     * every line, including the last. So "a\r\nb" comes back as "a\nb\n", and an empty stream
     * gives an empty string. On an IOException the text read so far is returned. The input stream
     * is closed here in every case, so callers get it back closed.
     */
    public static String readStreamToString(InputStream input) {
        //InputStream -> InputStreamReader -> BufferedReader -> StringBuilder
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * A key stored with a null value returns null rather than the empty string.
     */
    public static String getText(String stringName) {
        //直接读取已加载的字串，没有加载到语言库时返回空串
        if (MyApplication.strings.containsKey(stringName)) {
            return MyApplication.strings.get(stringName);
        } else {
            return "";
        }
    }

    /**
     * toUpperCase() uses the device's default locale, so the same stored text can uppercase
     * differently on devices set to different locales.
     */
    public static String getUpperCaseText(String stringName) {
        //直接读取已加载的字串。要注意，这种方式读不到加载失败的语言，即：如果没有加载到语言库，会返回空串
        if (MyApplication.strings.containsKey(stringName)) {
            return MyApplication.strings.get(stringName).toUpperCase();
        } else {
            return "";
        }
    }

    /**
     * 仅读取已加载的语言字串
     */
    public static String getLocalizedText(String stringName) {
        //直接读取已加载的字串。要注意，这种方式读不到加载失败的语言，即：如果没有加载到语言库，会返回空串
        if (MyApplication.strings.containsKey(stringName)) {
            // Same lookup as getText: the stored value, or an empty string for a key that is not
            // loaded.
            return MyApplication.strings.get(stringName);
        } else {
            return "";
        }
    }


    /**
     * True only when the point lies strictly inside the fixed latitude/longitude box. Each bound
     * is tested with >= or <=, so a point exactly on an edge counts as outside.
     */
    public static boolean isInRegionA(double latitude, double localLongitude) {
        return !(latitude >= 30.7537699110243 || latitude <= 30.7451629231771 || localLongitude >= 120.491067599826 || localLongitude <= 120.475905653212);
    }

    /**
     * Same strict-box test as isInRegionA, with its own separate bounds.
     */
    public static boolean isInRegionB(double latitude, double localLongitude) {
        return !(latitude >= 30.764336859809 || latitude <= 30.758176703559 || localLongitude >= 120.491451117622 || localLongitude <= 120.483689670139);
    }

    public static void resetTextView(TextView view) {
    }

    /**
     * Persists the user JSON and mirrors its fields into the shared MyApplication.currentUser,
     * creating the object if it is absent. The raw string is stored first with commit(), which
     * writes synchronously, so getUserInfo can rebuild the user after a restart. A field is copied
     * only when its value is not JSON null; a JSON-null field keeps what the object held before.
     * sex and id must be numeric.
     */
    public static void saveUserInfo(JsonObject jobj) {
        if (MyApplication.currentUser == null) {
            MyApplication.currentUser = new GBUserDetialInfo();
        }

        String jdata = jobj.toString();
        SharedPreferences s = MyApplication.appContext.getSharedPreferences("user_info_save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = s.edit();
        editor.putString("user_info_save", jdata);
        editor.commit();//提交

        // The keys name, avator, signature, sex and id are all read; jobj.get returns Java null
        // for an absent key, so each key must be present, even if its value is JSON null.
        if (!jobj.get("name").isJsonNull()) {
            MyApplication.currentUser.name = jobj.get("name").getAsString();
        }
        LogUtil.log("LoginPresenter onReceiveInfo avator=" + jobj.get("avator"));
        if (!jobj.get("avator").isJsonNull()) {
            MyApplication.currentUser.avator = jobj.get("avator").getAsString();
        }

        if (!jobj.get("signature").isJsonNull()) {
            MyApplication.currentUser.signature = jobj.get("signature").getAsString();
        }

        if (!jobj.get("sex").isJsonNull()) {
            MyApplication.currentUser.sex = jobj.get("sex").getAsInt();
        }

        if (!jobj.get("id").isJsonNull()) {
            MyApplication.currentUser.id = jobj.get("id").getAsInt();
        }
    }

    /**
     * Rebuilds the user from the JSON saved by saveUserInfo. Returns null when nothing has been
     * saved. Otherwise it fills and returns the shared MyApplication.currentUser instance itself,
     * so changes to the result also change that global.
     */
    public static GBUserDetialInfo getUserInfo() {
        SharedPreferences share =
                MyApplication.appContext.getSharedPreferences("user_info_save", Context.MODE_PRIVATE);
        String jobj_string = share.getString("user_info_save", null);
        if (jobj_string == null) {
            return null;
        } else {
            if (MyApplication.currentUser == null) {
                MyApplication.currentUser = new GBUserDetialInfo();
            }
            //   不能这样 gson.fromJson(jobj_string, GBUserDetialInfo.class);
            JsonParser parser = new JsonParser();
            // Fields are copied with the same rules as saveUserInfo into whatever currentUser
            // already holds; a JSON-null field leaves the existing value in place.
            JsonObject jobj = parser.parse(jobj_string).getAsJsonObject();
            if (!jobj.get("name").isJsonNull()) {
                MyApplication.currentUser.name = jobj.get("name").getAsString();
            }
            LogUtil.log("LoginPresenter onReceiveInfo avator=" + jobj.get("avator"));
            if (!jobj.get("avator").isJsonNull()) {
                MyApplication.currentUser.avator = jobj.get("avator").getAsString();
            }

            if (!jobj.get("signature").isJsonNull()) {
                MyApplication.currentUser.signature = jobj.get("signature").getAsString();
            }

            if (!jobj.get("sex").isJsonNull()) {
                MyApplication.currentUser.sex = jobj.get("sex").getAsInt();
            }

            if (!jobj.get("id").isJsonNull()) {
                MyApplication.currentUser.id = jobj.get("id").getAsInt();
            }
            return MyApplication.currentUser;
        }
    }

    /**
     * 是否为第一次启动App（引导页看过之前为true）
     */
    public static boolean isFirstLaunch(Context context) {
        // Defaults to true when is_first_in_app has never been written, so a fresh install counts
        // as a first launch until false is stored.
        SharedPreferences preferences = context.getSharedPreferences("newbie_guide", Context.MODE_PRIVATE);
        return preferences.getBoolean("is_first_in_app", true);
    }

    public static boolean isChineseLanguage() {
        SharedPreferences preferences = MyApplication.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // With no saved setting the default "CN" applies, so the app counts as Chinese until
        // another value is stored; the comparison is case-sensitive.
        String languageStr = preferences.getString("language_setting", "CN");

        if (languageStr.equals("CN")) {
            return true;
        }
        return false;
    }

    /**
     * True if any network reported by the ConnectivityManager is in the CONNECTED state.
     * CONNECTING and other states do not count, and a missing manager or an empty list yields
     * false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.length > 0) {
                for (int i = 0; i < mNetworkInfo.length; i++) {
                    if (mNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks only at the active network. It returns true when that network's type is TYPE_WIFI, and
     * false for any other type or when there is no active network.
     */
    public static boolean isWifiConnected(Context context) {
        boolean isWifi = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            isWifi = false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int type = networkInfo.getType();
                //  0 是指移动网络; 1 是指 WIFI 网络
                isWifi = type == ConnectivityManager.TYPE_WIFI;
            }
        }
        return isWifi;
    }

    /**
     * Encodes the bitmap as PNG in memory; PNG is lossless, so the quality value 100 has no
     * effect. With toRecycle true the bitmap is recycled right after encoding and must not be used
     * again by the caller. The returned bytes stay valid either way.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean toRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //将图片压缩到流中
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (toRecycle) {
            bitmap.recycle();
        }
        //从流中读取二进制数据
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Looks up drawable ids named headIcon plus a 1-based index: "walk" with frameCount 3 looks up
     * walk1, walk2 and walk3. A name with no matching drawable leaves 0 in its slot, and a
     * frameCount of 0 returns an empty array.
     */
    public static int[] getDrawableIds(Context context, String headIcon, int frameCount) {
        //动态获取人物，资源编号从1开始
        int[] idAry = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            String packageName = context.getPackageName();
            int resId = context.getResources().getIdentifier(headIcon + (i + 1), "drawable", packageName);
            idAry[i] = resId;
        }
        return idAry;
    }

    /**
     * Same as getDrawableIds, but numbering starts at 0: "walk" with 3 frames looks up walk0,
     * walk1 and walk2.
     */
    public static int[] getIndexedDrawableIds(Context context, String headIcon, int frameCount) {
        //动态获取人物，资源编号从0开始
        int[] idAry = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            String packageName = context.getPackageName();
            int resId = context.getResources().getIdentifier(headIcon + i, "drawable", packageName);
            idAry[i] = resId;
        }
        return idAry;
    }

    /**
     * Starts the AnimationDrawable held in its field; the field must be assigned before run() is
     * called, or it throws NullPointerException.
     */
    static final class AnimationStarter implements Runnable {
        AnimationDrawable animation;

        @Override
        public void run() {
            animation.start();
        }
    }
}
