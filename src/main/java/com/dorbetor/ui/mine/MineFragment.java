/*
 * Builds the profile and settings screen: a header with the user's avatar, name and signature,
 * three shortcut tiles (tickets, hotels, messages with an unread badge) and a list of setting
 * toggles. refreshTheme is the single redraw path: it recolours every view from
 * MyApplication.darkMode, reapplies labels and user data, and rebuilds the settings list. Toggles
 * write to the "setting" preferences and, after their flip animation ends, post RxBus events that
 * this fragment also receives, so the change comes back through refreshTheme. One shared tips
 * dialog serves three actions, with dialogType recording which one is open. Cache size is measured
 * on a background thread when the view is created and shown in the clear-cache dialog.
 */
package com.dorbetor.ui.mine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.rxbus2.RxBus;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.adapter.SettingAdapter;
import com.dorbetor.bean.SettingItem;
import com.dorbetor.eventmodle.EventChangeMap;
import com.dorbetor.eventmodle.EventLanguage;
import com.dorbetor.eventmodle.NewNotifycationMsg;
import com.dorbetor.okhttp3.OkHttpManager;
import com.dorbetor.tool.CommboUtil;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.FileUtils;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyAnimationUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.ui.WelcomePageActivity;
import com.dorbetor.ui.base.BaseFragment;
import com.dorbetor.ui.dialog.DorbetorClearCacheDialog;
import com.dorbetor.ui.dialog.DorbetorTipsDialog;
import com.dorbetor.view.SettingItemView;
import com.dorbetor.view.widget.MyTypeFaceTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the settings list's item listener and as the confirm/cancel listener for every tips
 * dialog it opens; the header and tile views also register this fragment as their click listener,
 * and onChildClick switches on their ids.
 */
public class MineFragment extends BaseFragment implements SettingAdapter.OnSettingItemClickListener, DorbetorTipsDialog.DialogClickListener {

    private ImageView bgImage;
    private LinearLayout topItemLayout;
    private View oneDivideLine, twoDivideLine;
    private RelativeLayout rootView;
    private ImageView headImage;
    private MyTypeFaceTextView nameText, signText, ticketNameText, hotelNameText, tipsNameText;
    private ImageView ticketImage, hotelImage, tipsImage;
    private View ticketLayout, hotelLayout, orderLayout;
    private MyTypeFaceTextView redDotView;
    private RecyclerView settingRecyclerView;
    private SettingAdapter settingAdapter;
    private ArrayList<SettingItem> settingItems = new ArrayList<>();
    private SharedPreferences preferences;
    /**
     * Needed because onSure is shared by all three dialogs and has no other way to tell which one
     * was confirmed.
     */
    public enum DialogType {ORDER_TICKET, ORDER_HOTEL, CLEAN_CACHE};
    /**
     * Written just before each dialog is shown and read only in onSure, so it always reflects the
     * most recently opened dialog.
     */
    private DialogType dialogType;
    /**
     * Written by the background measuring task and again after a successful clear; it keeps its
     * previous text if a measurement fails.
     */
    private String cacheSizeText="";
    /**
     * Assigned inside the background task in onCreateView and reused by the clear-cache step in
     * onSure.
     */
    private File filesDir,dataCacheFile,glideCacheDir;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The same "setting" file holds the language, music, dark-map and unread-message-count
        // values used throughout this class.
        preferences = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        bgImage = (ImageView) view.findViewById(R.id.mine_bg);
        // The header image is sized to the screen width with a fixed aspect ratio.
        CollapsingToolbarLayout.LayoutParams params1 = (CollapsingToolbarLayout.LayoutParams) bgImage.getLayoutParams();
        params1.width = DensityUtil.getDisplayMetrics(getActivity()).widthPixels;
        // Height is width times 0.6613333, truncated by the int cast; for example 1080 px wide
        // gives 714.24, stored as 714 px.
        params1.height = (int) (DensityUtil.getDisplayMetrics(getActivity()).widthPixels * 0.6613333F);
        bgImage.setLayoutParams(params1);
        topItemLayout = (LinearLayout) view.findViewById(R.id.top_item_view);
        oneDivideLine = view.findViewById(R.id.one_divide_line);
        twoDivideLine = view.findViewById(R.id.two_divide_line);
        rootView = (RelativeLayout) view.findViewById(R.id.root_view);
        headImage = (ImageView) view.findViewById(R.id.mine_head);
        nameText = (MyTypeFaceTextView) view.findViewById(R.id.mine_name);
        signText = (MyTypeFaceTextView) view.findViewById(R.id.mine_sign);
        ticketNameText = (MyTypeFaceTextView) view.findViewById(R.id.ticket_name);
        hotelNameText = (MyTypeFaceTextView) view.findViewById(R.id.hotel_name);
        tipsNameText = (MyTypeFaceTextView) view.findViewById(R.id.tips_name);
        ticketImage = (ImageView) view.findViewById(R.id.ticket_img);
        hotelImage = (ImageView) view.findViewById(R.id.hotel_img);
        tipsImage = (ImageView) view.findViewById(R.id.tips_img);
        ticketLayout = view.findViewById(R.id.ticket_layout);
        hotelLayout = view.findViewById(R.id.hotel_layout);
        orderLayout = view.findViewById(R.id.order_layout);
        redDotView = (MyTypeFaceTextView) view.findViewById(R.id.mine_red_dot_view);
        // All of these views route to onChildClick, which tells them apart by id.
        headImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        signText.setOnClickListener(this);
        ticketLayout.setOnClickListener(this);
        hotelLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        settingRecyclerView = (RecyclerView) view.findViewById(R.id.setting_recyclerview);
        // The adapter starts empty; refreshTheme fills it once the activity is created.
        settingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        settingAdapter = new SettingAdapter(getActivity());
        settingAdapter.setOnItemClickListener(this);
        settingRecyclerView.setAdapter(settingAdapter);

        // Walking the folders can be slow, so it runs on its own single-thread executor instead of
        // blocking view creation.
        ScheduledExecutorService singleThreadScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        singleThreadScheduledExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The folders are measured here, off the main thread.
                filesDir = MyApplication.appContext.getFilesDir();
                glideCacheDir = Glide.getPhotoCacheDir(MyApplication.appContext);

                try {
                    // dataCacheFile is assigned before the size calls, so the clear step later
                    // receives this same File object.
                    dataCacheFile = new File(MyApplication.dataDir);
                    // When the data folder is missing, only its parent chain is created; the
                    // folder itself is left absent.
                    if (!dataCacheFile.exists()) {
                        dataCacheFile.getParentFile().mkdirs();
                    }

                    // The app files folder and the data folder are measured together, then Glide's
                    // photo cache separately, and the two byte counts are summed.
                    long folderSize1 = FileUtils.getFolderSize(filesDir, dataCacheFile);
                    long folderSize2 = FileUtils.getFolderSize(glideCacheDir, null);
                    // The formatted total is kept for display in the clear-cache dialog.
                    cacheSizeText = FileUtils.formatFileSize(folderSize1 + folderSize2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // onCreateView can run again for the same fragment instance when its view is recreated, so
        // the check avoids a second registration; unregistering happens only in onDestroy.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        SharedPreferences settingPreference = MyApplication.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);

        return view;
    }

    @Override
    public int getLayoutId() {
        // Layout resource handed to the base fragment.
        return R.layout.fragment_mine;
    }

    /**
     * Posted after a dark-map toggle, including by this fragment itself in toggleDarkMap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventChangeMap eventChangeMap) {
        // refreshTheme calls getResources, which needs the fragment to be attached, so the redraw
        // is skipped when it is not.
        if (isAdded()) {
            refreshTheme();
        }
    }

    /**
     * Posted when toggleLanguage's animation finishes; the whole screen is redrawn so every label
     * and list entry is reapplied.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventLanguage eventLanguage) {
        refreshTheme();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(NewNotifycationMsg newNotifycationMsg) {
        // A "new message" event always shows at least 1: with a stored count of 0 the badge reads
        // 1, with 5 it reads 5; an event without new messages hides the badge.
        updateRedDot(newNotifycationMsg.hasNewMessage ? Math.max(1, preferences.getInt("new_message_count", 0)) : 0);
    }

    /**
     * 从登录、资料页面回来时刷新用户信息
     */
    @Override
    public void onResume() {
        // nameText stands in for all bound views; refreshTheme would fail if it ran before
        // onCreateView had looked them up.
        super.onResume();
        if (nameText != null) {
            refreshTheme();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First full paint, followed by the badge taken from the stored message count.
        refreshTheme();
        updateRedDot(preferences.getInt("new_message_count", 0));
    }

    /**
     * Safe to call repeatedly: every colour, label, image and list entry is set from scratch from
     * the current mode, preferences and user.
     */
    private void refreshTheme() {
        if (MyApplication.darkMode) {
            bgImage.setBackgroundResource(R.drawable.mine_setting_bg_dark);
            topItemLayout.setBackgroundColor(getResources().getColor(R.color.dark_shen_lv_bg));
            oneDivideLine.setBackgroundColor(getResources().getColor(R.color.dark_setting_line));
            twoDivideLine.setBackgroundColor(getResources().getColor(R.color.dark_setting_line));
            rootView.setBackgroundColor(getResources().getColor(R.color.dark_shen_lv));
            headImage.setImageResource(R.drawable.mine_defalut_head_dark_bg);
            nameText.setTextColor(getResources().getColor(R.color.dark_light_yellow));
            signText.setTextColor(getResources().getColor(R.color.dark_light_yellow));
            ticketNameText.setTextColor(getResources().getColor(R.color.dark_light_yellow));
            hotelNameText.setTextColor(getResources().getColor(R.color.dark_light_yellow));
            tipsNameText.setTextColor(getResources().getColor(R.color.dark_light_yellow));
            ticketImage.setImageResource(R.drawable.mine_setting_ticket_dark);
            hotelImage.setImageResource(R.drawable.mine_setting_hotel_dark);
            tipsImage.setImageResource(R.drawable.mine_setting_order_dark);
        } else {
            bgImage.setBackgroundResource(R.drawable.mine_setting_bg);
            topItemLayout.setBackgroundColor(getResources().getColor(R.color.white));
            oneDivideLine.setBackgroundColor(getResources().getColor(R.color.day_setting_line));
            twoDivideLine.setBackgroundColor(getResources().getColor(R.color.day_setting_line));
            rootView.setBackgroundColor(getResources().getColor(R.color.day_light_white));
            headImage.setImageResource(R.drawable.mine_defalut_head_bg);
            nameText.setTextColor(getResources().getColor(R.color.white));
            signText.setTextColor(getResources().getColor(R.color.white));
            ticketNameText.setTextColor(getResources().getColor(R.color.black));
            hotelNameText.setTextColor(getResources().getColor(R.color.black));
            tipsNameText.setTextColor(getResources().getColor(R.color.black));
            ticketImage.setImageResource(R.drawable.mine_setting_ticket);
            hotelImage.setImageResource(R.drawable.mine_setting_hotel);
            tipsImage.setImageResource(R.drawable.mine_setting_order);
        }
        // Labels are reapplied on every refresh, after the colour branch, for both modes.
        nameText.setTextContain("wuzhneapp");
        signText.setTextContain("wuzhneappintro");
        //已登录时显示用户的头像、名字和签名
        if (MyApplication.currentUser != null) {
            nameText.setText(MyApplication.currentUser.name);
            signText.setText(MyApplication.currentUser.signature);
            if (MyApplication.currentUser.avator != null && MyApplication.currentUser.avator.length() > 0) {
                Glide.with(this).load(OkHttpManager.localUrl(MyApplication.currentUser.avator)).into(headImage);
            }
        }
        ticketNameText.setTextContain("menpiaogoumai");
        hotelNameText.setTextContain("jiudianyuding");
        tipsNameText.setTextContain("guanfanggougao");
        //settingItems
        if (settingItems.size() > 0) {
            settingItems.clear();
        }
        // Defaults are "CN" and "open" when nothing has been stored yet.
        String language = preferences.getString("language_setting", "CN");
        String musicSetting = preferences.getString("music_setting", "open");
        if (MyApplication.darkMode) {
            // The first drawable shows the current state and the second the opposite one, so the
            // flip animation reveals what the setting becomes after a click.
            settingItems.add(new SettingItem("yijianfankui", R.drawable.dorbetor_feedback_btn_bg_dark, R.drawable.dorbetor_feedback_btn_bg_dark));
            settingItems.add(new SettingItem("xinshouyindao", R.drawable.dorbetor_newbie_guide_btn_bg_dark, R.drawable.dorbetor_newbie_guide_btn_bg_dark));
            settingItems.add(new SettingItem("fenxiang", R.drawable.dorbetor_share_btn_bg_dark, R.drawable.dorbetor_share_btn_bg_dark, false));
            // Any stored value other than "CN" is treated as English.
            if (language.equals("CN")) {
                settingItems.add(new SettingItem("setting_language", R.drawable.dorbetor_language_btn_cn_dark, R.drawable.dorbetor_language_btn_en_dark));

            } else {
                settingItems.add(new SettingItem("setting_language", R.drawable.dorbetor_language_btn_en_dark, R.drawable.dorbetor_language_btn_cn_dark));
            }
            if (musicSetting.equals("open")) {
                settingItems.add(new SettingItem("setting_music", R.drawable.dorbetor_music_btn_open_dark, R.drawable.dorbetor_music_btn_close_dark));
            } else {
                settingItems.add(new SettingItem("setting_music", R.drawable.dorbetor_music_btn_close_dark, R.drawable.dorbetor_music_btn_open_dark));
            }
            // In dark mode the night icon faces front and the day icon is behind; the light branch
            // reverses them.
            settingItems.add(new SettingItem("setting_change_map", R.drawable.dorbetor_night_btn_dark, R.drawable.dorbetor_day_btn));
            settingItems.add(new SettingItem("setting_clear", R.drawable.dorbetor_clear_btn_bg_dark, R.drawable.dorbetor_clear_btn_bg_dark, false));
        } else {
            settingItems.add(new SettingItem("yijianfankui", R.drawable.dorbetor_feedback_btn_bg, R.drawable.dorbetor_feedback_btn_bg));
            settingItems.add(new SettingItem("xinshouyindao", R.drawable.dorbetor_newbie_guide_btn_bg, R.drawable.dorbetor_newbie_guide_btn_bg));
            settingItems.add(new SettingItem("fenxiang", R.drawable.dorbetor_share_btn_bg, R.drawable.dorbetor_share_btn_bg, false));
            if (language.equals("CN")) {
                settingItems.add(new SettingItem("setting_language", R.drawable.dorbetor_language_btn_cn, R.drawable.dorbetor_language_btn_en));
            } else {
                settingItems.add(new SettingItem("setting_language", R.drawable.dorbetor_language_btn_en, R.drawable.dorbetor_language_btn_cn));
            }
            if (musicSetting.equals("open")) {
                settingItems.add(new SettingItem("setting_music", R.drawable.dorbetor_music_btn_open, R.drawable.dorbetor_music_btn_close));
            } else {
                settingItems.add(new SettingItem("setting_music", R.drawable.dorbetor_music_btn_close, R.drawable.dorbetor_music_btn_open));
            }
            settingItems.add(new SettingItem("setting_change_map", R.drawable.dorbetor_day_btn, R.drawable.dorbetor_night_btn_dark));
            settingItems.add(new SettingItem("setting_clear", R.drawable.dorbetor_clear_btn_bg, R.drawable.dorbetor_clear_btn_bg, false));
        }
        //分隔条目
        settingItems.add(0, new SettingItem(0));
        settingItems.add(4, new SettingItem(0));
        settingItems.add(settingItems.size(), new SettingItem(2));
        // Existing child views are removed before the rebuilt list is handed to the adapter and
        // the whole data set is refreshed.
        settingRecyclerView.removeAllViews();
        settingAdapter.setItems(settingItems);
        settingAdapter.notifyDataSetChanged();

    }

    @Override
    public void onChildClick(View v) {
        switch (v.getId()) {
            // Header, name and signature clicks open the matching edit screen when a user is
            // logged in, and the login screen otherwise.
            case R.id.mine_head://头像
                if (MyApplication.currentUser != null) {//用户已登录
                    startActivity(new Intent(getActivity(), ModifyUserInfoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.mine_name://名字
                if (MyApplication.currentUser != null) {//用户已登录
                    startActivity(new Intent(getActivity(), ModifyUserNameActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.mine_sign://签名
                if (MyApplication.currentUser != null) {//用户已登录
                    startActivity(new Intent(getActivity(), ModifySignatrueActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            // The ticket and hotel tiles share one dialog tag and texts; only dialogType tells
            // onSure which page to open.
            case R.id.ticket_layout://门票购买
                MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound1);
                // Must be set before the dialog can be confirmed, because onSure reads it.
                dialogType = DialogType.ORDER_TICKET;
                DorbetorTipsDialog ticketDialog = new DorbetorTipsDialog();
                ticketDialog.show(getFragmentManager(), "order_dialog");
                ticketDialog.listener = this;
                ticketDialog.setTexts(MyUtil.getText("jumptoweb"), "quxiao", "queren");
                break;
            case R.id.hotel_layout://酒店预订
                MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound1);
                dialogType = DialogType.ORDER_HOTEL;
                DorbetorTipsDialog hotelDialog = new DorbetorTipsDialog();
                hotelDialog.show(getFragmentManager(), "order_dialog");
                hotelDialog.listener = this;
                hotelDialog.setTexts(MyUtil.getText("jumptoweb"), "quxiao", "queren");

                break;
            // Opening the message list counts as reading everything.
            case R.id.order_layout://消息列表
                MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound1);
                startActivity(new Intent(getActivity(), MessageListActivity.class));

                // Zeroes the stored count and hides the badge, then posts a "no new messages"
                // event so every subscriber clears its badge; this fragment receives it too and
                // calls updateRedDot(0) again.
                preferences.edit().putInt("new_message_count", 0).apply();
                updateRedDot(0);
                NewNotifycationMsg notifycationMsg = new NewNotifycationMsg();
                notifycationMsg.hasNewMessage = false;
                RxBus.getDefault().post(notifycationMsg);

                break;
        }
    }


    @Override
    public void onItemClick(View v, int position) {
        // The click sound plays for every position, including the divider and footer rows, which
        // match no case below.
        MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound1);
        // Positions follow the layout built in refreshTheme: 1 feedback, 2 guide, 3 share, 5
        // language, 6 music, 7 dark map, 8 clear cache; 0, 4 and 9 are spacer rows.
        switch (position) {
            case 1:
                startActivity(new Intent(getActivity(), WZFeedBackActivity.class));
                break;
            case 2:
                Intent intent = new Intent(getActivity(), WelcomePageActivity.class);
                // Marks the welcome screen as opened from settings rather than at launch.
                intent.putExtra("from", "setting");
                startActivity(intent);
                break;
            case 3:
                startActivity(new Intent(getActivity(), ShareActivity.class));
                break;
            case 5:
                toggleLanguage((SettingItemView) v);
                break;
            case 6:
                toggleMusic((SettingItemView) v);
                break;
            case 7:
                toggleDarkMap((SettingItemView) v);
                break;
            case 8:
                // Clearing waits for confirmation; onSure carries out the CLEAN_CACHE branch.
                dialogType = DialogType.CLEAN_CACHE;
                DorbetorTipsDialog dialog = new DorbetorTipsDialog();
                dialog.show(getFragmentManager(), "clear_dialog");
                dialog.listener = MineFragment.this;
                dialog.setTexts(MyUtil.getText("qinglihuancuntishi"), "quxiao", "queren");

                break;
        }
    }

    /**
     * Any stored value other than "open" counts as closed, so a click switches it to "open".
     */
    private void toggleMusic(SettingItemView v) {
        String musicSetting = preferences.getString("music_setting", "open");
        SharedPreferences.Editor edit = preferences.edit();
        if (musicSetting.equals("open")) {
            edit.putString("music_setting", "close");
        } else {
            edit.putString("music_setting", "open");
        }
        edit.apply();
        // Runs after the preference has been written. No event is posted, so the list is not
        // rebuilt and the flip animation alone updates the icon.
        MusicPlayerUtils.getInstance().updatePlayback(MyApplication.appContext);
        MyAnimationUtil.flipViews(v, v.getItemImgFront(), v.getItemImgBack());
    }

    private void toggleDarkMap(final SettingItemView v) {
        // The global flag flips first, so anything redrawn afterwards reads the new mode.
        MyApplication.darkMode = !MyApplication.darkMode;
        long changeMapTime = Calendar.getInstance().getTimeInMillis();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("is_dark_map", MyApplication.darkMode);
        // The switch time is stored next to the new mode.
        edit.putLong("change_map_time", changeMapTime);
        edit.apply();
        Animator valueAnimator = MyAnimationUtil.flipViews(v, v.getItemImgFront(), v.getItemImgBack());
        // The event is posted only when the flip finishes; refreshTheme rebuilds the whole list,
        // and running it earlier would replace the view while it is still animating.
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                RxBus.getDefault().post(new EventChangeMap());
            }
        });
    }

    /**
     * Works like toggleDarkMap: write the preference, flip the icon, then announce the change once
     * the animation ends; any value other than "CN" switches to "CN".
     */
    private void toggleLanguage(final SettingItemView v) {
        String language = preferences.getString("language_setting", "CN");
        SharedPreferences.Editor edit = preferences.edit();
        if (language.equals("CN")) {
            edit.putString("language_setting", "EN");
        } else {
            edit.putString("language_setting", "CN");
        }
        edit.apply();
        MyApplication.updateStrings();
        Animator valueAnimator = MyAnimationUtil.flipViews(v, v.getItemImgFront(), v.getItemImgBack());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                RxBus.getDefault().post(new EventLanguage());
            }
        });
    }

    @Override
    public void onSure() {
        // Reacts according to the dialog most recently opened by this fragment.
        switch (dialogType) {
            case ORDER_TICKET://门票购买
                Intent intent = new Intent();
                // Hands the fixed web page to whatever app handles VIEW intents for it.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://m.scenic-area.example/ticket/index.htm");
                intent.setData(content_url);
                startActivity(intent);
                break;
            case ORDER_HOTEL://酒店预订
                Intent hotelIntent = new Intent();
                hotelIntent.setAction("android.intent.action.VIEW");
                Uri hotelUrl = Uri.parse("http://m.scenic-area.example/hotel/index.htm");
                hotelIntent.setData(hotelUrl);
                startActivity(hotelIntent);
                break;
            case CLEAN_CACHE://清理缓存
                final DorbetorClearCacheDialog cleardialog = new DorbetorClearCacheDialog();
                cleardialog.show(getFragmentManager(), "clear_cache_dialog");
                // The dialog opens in its loading state and shows the last measured size.
                cleardialog.setContent(R.drawable.dorbetor_clear_loading, "dorbetor_clear_loading", cacheSizeText);

                // The start time lets the loading state stay visible for at least two seconds in
                // total.
                final long startTime = System.currentTimeMillis();
                ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Files and Glide's disk cache are cleared on a worker thread; Glide
                        // requires clearDiskCache to run off the main thread.
                        final boolean cleared = FileUtils.clearDirectory(filesDir, dataCacheFile);
                        Glide.get(MyApplication.appContext).clearDiskCache();
                        // The outcome is handled on the UI thread because it updates the dialog.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                long endTime = System.currentTimeMillis();
                                if (cleared) {
                                    // Worked example: clearing that took 500 ms schedules the
                                    // finish step after 1500 ms; clearing that took 3000 ms
                                    // schedules it at once.
                                    if ((endTime - startTime) > 2000) {
                                        if (cleardialog != null) {
                                            scheduleCacheDialogDismiss(cleardialog, Long.valueOf(0));
                                        }
                                    } else {
                                        scheduleCacheDialogDismiss(cleardialog, Long.valueOf(2000 - (endTime - startTime)));
                                    }
                                    try {
                                        // The size is measured again after clearing, so the next
                                        // clear dialog shows what is left.
                                        long folderSize2 = FileUtils.getFolderSize(glideCacheDir, null);
                                        long folderSize1 = FileUtils.getFolderSize(filesDir, dataCacheFile);
                                        cacheSizeText = FileUtils.formatFileSize(folderSize1 + folderSize2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // On failure the dialog is closed straight away, without a
                                    // result state or re-measurement.
                                    cleardialog.dismiss();
                                }

                            }
                        });

                    }

                });
                break;
        }
    }

    /**
     * Each call creates a new single-thread executor that runs once after delayMillis, then
     * switches to the UI thread to touch the dialog.
     */
    private void scheduleCacheDialogDismiss(final DorbetorClearCacheDialog dialog, Long delayMillis) {

        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            // While dialog.showing is true, it shows the finished image and text
                            // and schedules itself again 2000 ms later; once showing is false, it
                            // dismisses the dialog.
                            if (dialog.showing) {
                                dialog.showResult(R.drawable.dorbetor_clear_finish, "dorbetor_clear_finish");
                                scheduleCacheDialogDismiss(dialog, Long.valueOf(2000));
                            } else {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }
        }, delayMillis.longValue(), TimeUnit.MILLISECONDS);
    }

    /**
     * Cancelling any of the three dialogs needs no action; dialogType is overwritten when the next
     * dialog opens.
     */
    @Override
    public void onCancel() {
    }

    /**
     * Counts above 99 show an ellipsis, 1 to 99 show the number, and 0 or less hide the badge; for
     * example 150 shows "···" and 7 shows "7".
     */
    public void updateRedDot(int count) {
        if (count > 0) {
            if (count > 99) {
                redDotView.setText("···");
            } else {
                redDotView.setText(count + "");
            }
            redDotView.setVisibility(View.VISIBLE);
        } else {
            redDotView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; it is tied to the fragment's destruction,
        // not to its view, so recreated views keep one subscription.
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);//反注册RxBus
        }
    }
}
