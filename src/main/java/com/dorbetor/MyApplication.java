/*
 * Sets up process-wide state when the app starts and keeps it in public static fields that other
 * code reads: the app context, the data directory, the density scale, the dark mode flag, the
 * current user and the active string table. onCreate first starts the push SDK, the global config,
 * Weibo auth and crash reporting. Then, outside the leak analyzer process, it preloads sounds,
 * computes the density scale, writes first-run defaults to the "setting" preferences, applies a
 * saved language, starts string loading and resolves the storage path. The string loader reports
 * back through this class's listener callbacks: the Chinese and English maps are cached, and on
 * finish updateStrings points strings at one of them.
 */
package com.dorbetor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;
import com.dorbetor.bean.GBUserDetialInfo;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.GlobalConfig;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyActivityManager;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.ReadChineseAndEnglishSet;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.tool.ui.UIExecuter;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own string-load listener, so the loader hands its results straight to the static
 * caches below.
 */
public class MyApplication extends MultiDexApplication implements ReadChineseAndEnglishSet.ReadCompleteListener {

    /**
     * Assigned from getApplicationContext() early in onCreate; applyLocale and getInternalDirPath
     * read it, so it must be set before they run.
     */
    public static Context appContext;

    /**
     * Stays 0 until onCreate computes it, and is never computed in the leak analyzer process.
     */
    public static float densityScale = 0;

    //显示模式风格（true为暗黑模式；false为正常模式）
    public static boolean darkMode = false;

    public static boolean useChineseSetting = false;

    /**
     * Points at chineseStrings or englishStrings itself, not a copy, and stays null until the
     * loader calls onLoadFinished.
     */
    public static Map<String, String> strings;      //用来存放英文或中文词条

    /**
     * Caches filled by the loader callbacks; updateStrings switches between them without loading
     * again.
     */
    private static Map<String, String> chineseStrings;
    private static Map<String, String> englishStrings;

    public static GBUserDetialInfo currentUser = null;    //用来保存当前登陆的用户信息

    public static boolean initialized = false;         //应用是否初始化

    /**
     * Only the path string is built here; nothing in this class creates that directory.
     */
    public static String dataDir;


    @Override
    public void onCreate() {
        super.onCreate();

        //极光推送测试状态
         JPushInterface.setDebugMode(true);
         JPushInterface.init(this);

        //设置数据保存路径
        dataDir = getFilesDir().getAbsolutePath() + "/zjart";

        //设置全局Context
        appContext = getApplicationContext();

        //全局配置初始化
        GlobalConfig.init();

        //微博配置信息初始化
        WbSdk.install(this,new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));


        //初始化腾讯Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // LeakCanary runs its heap analysis in a separate process of the same app; skipping this
        // block there keeps that process from loading sounds, language and storage setup.
        if (!LeakCanary.isInAnalyzerProcess(this)) {

            //预加载音乐播放器
            MusicPlayerUtils.getInstance().preload(getApplicationContext(), R.raw.dorbetor_sound1);
            MusicPlayerUtils.getInstance().preload(getApplicationContext(), R.raw.dorbetor_sound2);
            MusicPlayerUtils.getInstance().preload(getApplicationContext(), R.raw.dorbetor_sound3);


            //应用内存检测
            LeakCanary.install(MyApplication.this);

            //屏幕宽度获取
            DensityUtil.initScreenSize(appContext);
            // Screen width in pixels over a 750-unit design width; for example, a 1080 px wide
            // screen gives 1080 / 750 = 1.44.
            densityScale = DensityUtil.screenWidth / 750f;        //计算当前屏幕分辨率与标准相比的倍率

            Resources resources = getResources();//获得res资源对象
            Configuration config = resources.getConfiguration();//获得设置对象
            Locale locale = config.locale;//获得系统的默认语言设置

            // Both settings are stored as strings in the "setting" file; null means the key was
            // never written, which is the first-launch case.
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", MODE_PRIVATE);
            String languageSetting = sharedPreferences.getString("language_setting", null);
            String musicSetting = sharedPreferences.getString("music_setting", null);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            //首次安装应用设置音乐默认打开
            if (musicSetting == null) {
                editor.putString("music_setting", "open");
            }
            // On first launch the choice is only derived from the system locale and stored, and
            // applyLocale runs only when a value was already stored. For example, a zh_TW device
            // stores "CN" and a zh_HK device stores "EN".
            if (languageSetting == null) {
                if (isChinese()) {
                    editor.putString("language_setting", "CN"); //首次安装应用若屏幕语言设置成了中文，设置中文为默认
                } else {
                    editor.putString("language_setting", "EN");    //否则设置英文为默认
                }

            } else {

                //设置自定义语言
                applyLocale(languageSetting);
            }
            // apply() writes to disk asynchronously but updates the in-memory preferences at once,
            // so later reads in this process already see the defaults.
            editor.apply();

            //将语言文件加载到Map<String,String>中（语言设置已写入，加载完成时按它选取词条）
            ReadChineseAndEnglishSet readChineseAndEnglishSet = new ReadChineseAndEnglishSet(appContext, this);

            SharedPreferences newbieSp = appContext.getSharedPreferences("newbie_guide", MODE_PRIVATE);
            boolean isFirstInApp = newbieSp.getBoolean("is_first_in_app", true);
            SharedPreferences.Editor newbieEditor = newbieSp.edit();

            if (isFirstInApp) {
                newbieEditor.putBoolean("is_first_in_app", true).apply();
            }

            //初始化存储路径
            initStoragePath();

            //更新用户信息
            MyUtil.getUserInfo();

        }

    }

    //初始化存储路径
    private void initStoragePath() {
        // getStoragePath may create directories on external storage; its result becomes the
        // app-wide GlobalConfig.storagePath.
        GlobalConfig.storagePath = getStoragePath();
        if (getFilesDir() == null) {
            Toast.makeText(getApplicationContext(), "手机空间不足", Toast.LENGTH_LONG).show();
        }
    }

    //设置自定义语言
    private void applyLocale(String lang) {
        Resources resources = this.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Only "CN" and "EN" change the locale; any other stored value keeps the current locale,
        // though the configuration is still pushed.
        if (lang.equals("CN")) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (lang.equals("EN")) {
            configuration.locale = Locale.ENGLISH;
        }
        // updateConfiguration changes the Resources obtained through appContext in place, so
        // strings resolved from them afterwards follow the chosen locale.
        appContext.getResources().updateConfiguration(configuration, dm);
    }

    /**
     * 获取语言标签
     */
    private String getLocaleTag() {
        // A combined tag is built only for zh-CN, zh-TW, pt-BR and pt-PT; every other locale
        // returns the bare language code, for example "zh" for zh_HK and "en" for en_US.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                language = "zh-CN"; // 简体中文
            } else if ("tw".equals(country)) {
                language = "zh-TW"; // 繁体中文
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                language = "pt-BR"; // 巴西葡萄牙语
            } else if ("pt".equals(country)) {
                language = "pt-PT"; // 欧洲葡萄牙语
            }
        }
        return language;
    }

    /**
     * Builds external storage / rootDirName / appDirName and creates the whole chain with mkdirs
     * if it is missing, then returns the path.
     */
    public String getStoragePath() {
        String filePath;
        String sdPath = Environment.getExternalStorageDirectory().getPath() + "/" + GlobalConfig.rootDirName;
        if (sdPath == null || sdPath.isEmpty()) {
            filePath = getInternalDirPath();
        } else {
            filePath = sdPath + "/" + GlobalConfig.appDirName;
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return filePath;
    }

    //获取多语言词条
    @Override
    public void onChineseLoaded(Map<String, String> map) {
        // Only stores the map; the active table is picked in onLoadFinished.
        chineseStrings = map;
    }

    @Override
    public void onEnglishLoaded(Map<String, String> map) {
        englishStrings = map;
    }

    @Override
    public void onLoadFinished() {
        updateStrings();
    }

    /**
     * Chooses by MyUtil.isChineseLanguage() rather than by the locale; if the chosen map has not
     * arrived yet, strings becomes null.
     */
    public static void updateStrings() {
        if (MyUtil.isChineseLanguage()) {
            strings = chineseStrings;
        } else {
            strings = englishStrings;
        }
    }

    public boolean isChinese() {
        // 语言标签
        String languageTag = getLocaleTag();
        // Both zh-CN and zh-TW count as Chinese; zh with any other country falls through as "zh"
        // and does not.
        return languageTag != null && (languageTag.trim().equals("zh-CN") || languageTag.trim().equals("zh-TW"));
    }

    /**
     * Returns the internal files path with a trailing separator. When getFilesDir() is null it
     * returns null instead, shows a notice and finishes all activities 4000 ms later, so callers
     * must handle null.
     */
    public String getInternalDirPath() {
        String strInternalPath = null;
        File filesDir = appContext.getFilesDir();

        // 手机没有空间
        if (filesDir == null) {
            SystemNotification.getInstance().showWide("程序出现异常" + appContext.getResources().getString(R.string.app_name) + "!", false);
            // 关闭当前应用
            UIExecuter.getInstance().postDelayed(4000, new Runnable() {
                @Override
                public void run() {
                    MyActivityManager.getInstance().finishAll();
                }
            });
        } else {
            strInternalPath = filesDir.getAbsolutePath() + File.separator;
        }

        return strInternalPath;
    }


    /* 文件按修改时间排序规则类 */
    class SortFileTimeGreater implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // Raw Comparator: any element that is not a File throws ClassCastException at this
            // cast.
            return compareModified((File) o1, (File) o2);
        }

        /**
         * Sorts newest first, because a larger lastModified comes earlier. For example, m1 = 200
         * and m2 = 100 return -1, so file1 comes first; equal times return 0.
         */
        public int compareModified(File file1, File file2) {
            long m1, m2;
            m1 = file1.lastModified();
            m2 = file2.lastModified();
            if (m1 == m2) {
                return 0;
            } else {
                return m1 > m2 ? -1 : 1;
            }
        }
    }

}
