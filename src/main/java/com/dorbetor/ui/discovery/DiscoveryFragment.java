/*
 * Shows the discovery page: a looping card carousel of top events whose selected card drives the
 * page title and subtitle, a horizontal list of past events, a pager of recommendations and a
 * scrollable town introduction. Views are bound and the RxBus subscription made in onCreateView,
 * which then starts the presenter fetches; the presenter is handed this fragment as its view, and
 * showDiscoveryInfo later fills the adapters. The carousel position is shared between
 * onPageSelected, which records currentPage, and onPageScrollStateChanged, which wraps edge pages
 * and picks currentEvent. Theme and language events from the bus re-style or re-title the page in
 * place.
 */
package com.dorbetor.ui.discovery;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.luck.picture.lib.rxbus2.RxBus;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.adapter.CardPagerAdapter;
import com.dorbetor.adapter.HotelPagerAdapter;
import com.dorbetor.adapter.OldEventAdapter;
import com.dorbetor.adapter.ShadowTransformer;
import com.dorbetor.bean.DiscoveryInfo;
import com.dorbetor.bean.GzEvent;
import com.dorbetor.bean.GzOldEvent;
import com.dorbetor.bean.Recommend;
import com.dorbetor.eventmodle.EventChangeMap;
import com.dorbetor.eventmodle.EventLanguage;
import com.dorbetor.presenter.DiscoveryPresenter;
import com.dorbetor.tool.GlobalConfig;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.ui.base.BaseDialogFragment;
import com.dorbetor.ui.base.BaseFragment;
import com.dorbetor.ui.dialog.WzWebviewDialogFragment;
import com.dorbetor.ui.uiinterface.IDiscoveryActivityView;
import com.dorbetor.view.widget.MyTypeFaceTextView;

import java.util.ArrayList;

/**
 * function：发现页面fragment
 */
public class DiscoveryFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnTouchListener, CardPagerAdapter.ItemViewTouchListener, BaseDialogFragment.OnDialogClosedListener, IDiscoveryActivityView {

    /**
     * eventPager carries the top events as cards; hotelPager carries recommendation lists.
     */
    private ViewPager eventPager, hotelPager;
    private MyTypeFaceTextView townIntroduce, pastEventTitle, discoveryTitle, townTipsName, subTitle;
    /**
     * Replaced wholesale by the lists in the DiscoveryInfo passed to showDiscoveryInfo.
     */
    private ArrayList<GzEvent> topEvents = new ArrayList<>();
    private ArrayList<GzOldEvent> oldEvents = new ArrayList<>();
    private ArrayList<ArrayList<Recommend>> recommendLists = new ArrayList<>();
    private DiscoveryPresenter presenter;
    private Activity activity;
    private RecyclerView oldEventRecyclerView;
    private OldEventAdapter oldEventAdapter;
    private CoordinatorLayout rootView;
    /**
     * currentPage is the raw ViewPager index, including the two edge copies; pageCount is the
     * number of real cards, which is zero until top events arrive.
     */
    private int currentPage, pageCount;
    /**
     * Event whose title and subtitle are shown; null until the first non-empty top list arrives.
     */
    private GzEvent currentEvent;
    private LinearLayout reviewLayout;
    private String scenicName;
    private ScrollView rootScrollView ;    //根ScrollView

    /**
     * Views must already be bound here, because the presenter is given this fragment as its view.
     */
    private void initPresenter() {
        presenter = new DiscoveryPresenter(this);
        presenter.fetchRecommend(scenicName, this);
        presenter.fetchNotice(scenicName);
    }

    /**
     * Called on creation and again on every EventChangeMap event, so both branches must set every
     * view they touch or the old theme would remain.
     */
    private void applyTheme() {
        if (MyApplication.darkMode) {
            rootView.setBackgroundColor(getResources().getColor(R.color.dark_shen_lv_bg));
            discoveryTitle.setTextColor(getResources().getColor(R.color.dark_light_yellow));
            subTitle.setTextColor(getResources().getColor(R.color.dark_discovery_yellow));
            oldEventRecyclerView.setBackgroundResource(R.drawable.town_introduce_bg_dark);
            reviewLayout.setBackgroundResource(R.drawable.discovery_item_shadow_bg_dark);
        } else {
            rootView.setBackgroundColor(getResources().getColor(R.color.day_discovery_bg_white));
            discoveryTitle.setTextColor(getResources().getColor(R.color.day_discovery_title_color));
            subTitle.setTextColor(getResources().getColor(R.color.day_discovery_sub_title_color));
            oldEventRecyclerView.setBackgroundResource(R.drawable.town_introduce_bg);
            reviewLayout.setBackgroundResource(R.drawable.discovery_item_shadow_bg);
        }
    }

    /**
     * On the first call currentEvent is still null, so only the fixed titles are set;
     * showDiscoveryInfo calls updateTitle itself once a card is chosen.
     */
    private void initTitles() {
        townTipsName.setTextContain("town_tips_name");
        pastEventTitle.setTextContain("past_event");
        if (currentEvent != null) {
            updateTitle();
        }
    }

    private void updateTitle() {
        if (MyUtil.isChineseLanguage()) {
            discoveryTitle.setText(currentEvent.title_ch);
            subTitle.setText(currentEvent.subtitle_ch);
        } else {
            discoveryTitle.setText(currentEvent.title_en);
            subTitle.setText(currentEvent.subtitle_en);
        }
    }

    /**
     * Maps a carousel index, which has an extra page at each end, to an index into topEvents. With
     * pageCount 3: position 1 gives 0, position 3 gives 2, position 4 gives 3 % 3 = 0, and
     * position 0 gives -1, lifted to 2 by the correction below.
     */
    public int toRealPosition(int position) {
        int realPosition = (position - 1) % pageCount;
        if (realPosition < 0)
            realPosition += pageCount;
        return realPosition;
    }

    @Override
    public void onChildClick(View v) {

    }

    /**
     * The extra keys are the ones EventDetailActivity reads; the touched card is passed as the
     * shared element under its own transition name so its bounds animate into the detail screen.
     */
    @Override
    public void onItemTouch(View v, GzEvent event) {
        Intent intent = new Intent(activity, EventDetailActivity.class);
        intent.putExtra("discovery_img", event.image_uri);
        intent.putExtra("web_url", event.web_url);
        intent.putExtra("type", event.type);
        intent.putExtra("type_url", event.type_url);
        Pair<View, String> transitionTitle = new Pair<>(v, ViewCompat.getTransitionName(v));
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, transitionTitle);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    public void showDiscoveryInfo(DiscoveryInfo discoveryInfo) {
        // Runs before currentEvent is set, so on the first delivery this only fills the fixed
        // titles.
        initTitles();
        oldEvents = discoveryInfo.activities;
        // Posted so the adapter is built after layout, when getWidth returns the real width
        // instead of 0.
        oldEventRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int width = oldEventRecyclerView.getWidth();
                oldEventAdapter = new OldEventAdapter(activity, oldEvents, width, itemClickListener);
                oldEventRecyclerView.setAdapter(oldEventAdapter);
            }
        });
        recommendLists = discoveryInfo.recommends;
        hotelPager.setAdapter(new HotelPagerAdapter(activity, recommendLists));
        topEvents = discoveryInfo.tops;
        // With no top events the carousel stays empty; the rest of the page is shown.
        if (topEvents.isEmpty()) {
            return;
        }
        // pageCount below assumes this adapter reports two more pages than there are events, one
        // copy at each end for looping.
        CardPagerAdapter pagerAdapter = new CardPagerAdapter(activity, topEvents);
        pagerAdapter.itemTouchListener = this;
        ShadowTransformer transformer = new ShadowTransformer(eventPager, pagerAdapter);
        transformer.setScaling(false);
        eventPager.setAdapter(pagerAdapter);
        eventPager.setPageTransformer(false, transformer);
        currentEvent = topEvents.get(0);
        // Starts on index 1, the first real card, because index 0 is the copy of the last card.
        currentPage = 1;
        eventPager.setCurrentItem(1);
        pageCount = pagerAdapter.getCount() - 2;
        updateTitle();
    }

    @Override
    public void showTitle(String message) {
        townIntroduce.setText(message);
    }

    @Override
    public void showError(String exception) {
        SystemNotification.getInstance().show("服务器故障，原因：" + exception);
    }

    /**
     * Called when one of the web dialogs opened from the past events list closes.
     */
    @Override
    public void onDialogClosed() {
        MusicPlayerUtils.getInstance().updatePlayback(getActivity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discovery;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventChangeMap eventChangeMap) {
        // Guards against theme events delivered while the fragment is not attached, when
        // getResources would fail.
        if (isAdded()) {
            applyTheme();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventLanguage eventLanguage) {
        initTitles();
        // Before the discovery data has come the past events have no adapter yet.
        if (oldEventAdapter != null) {
            oldEventAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        scenicName = GlobalConfig.ScenicType.WU_ZHEN.getScenic();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Checked first because onCreateView can run again for the same fragment, while
        // unregistering only happens in onDestroy.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        reviewLayout = (LinearLayout) rootView.findViewById(R.id.review_layout);
        this.rootView = (CoordinatorLayout) rootView.findViewById(R.id.root_view);
        eventPager = (ViewPager) rootView.findViewById(R.id.event_viewPager);
        discoveryTitle = (MyTypeFaceTextView) rootView.findViewById(R.id.discovery_title);
        subTitle = (MyTypeFaceTextView) rootView.findViewById(R.id.sub_title);
        rootScrollView = (ScrollView) rootView.findViewById(R.id.root_scroll_view);
        rootScrollView.setOnTouchListener(this);

        townIntroduce = (MyTypeFaceTextView) rootView.findViewById(R.id.town_introduce);
        // The introduction text scrolls inside itself; onTouch keeps the outer ScrollView from
        // stealing those drags.
        townIntroduce.setMovementMethod(ScrollingMovementMethod.getInstance());
        townIntroduce.setOnTouchListener(this);

        oldEventRecyclerView = (RecyclerView) rootView.findViewById(R.id.old_event_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        oldEventRecyclerView.setLayoutManager(manager);

        hotelPager = (ViewPager) rootView.findViewById(R.id.hotel_viewPager);
        townTipsName = (MyTypeFaceTextView) rootView.findViewById(R.id.town_tips_name);
        pastEventTitle = (MyTypeFaceTextView) rootView.findViewById(R.id.past_event);

        // Keeps three pages on each side alive so the shadow transformer has neighbours to draw
        // while swiping.
        eventPager.setOffscreenPageLimit(3);
        eventPager.addOnPageChangeListener(this);
        hotelPager.setOffscreenPageLimit(3);
        initPresenter();
        applyTheme();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
    }

    /**
     * Makes the carousel loop. Dragging from an edge copy jumps silently to the matching real card
     * so the swipe continues there; when scrolling stops, an edge copy is likewise swapped for its
     * real card, and currentEvent and the title follow the settled page. With pageCount 3,
     * settling on index 4 moves to index 1 and event 0; settling on index 0 moves to index 3 and
     * event 2.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                if (currentPage == pageCount + 1) {
                    eventPager.setCurrentItem(1, false);
                } else if (currentPage == 0) {
                    eventPager.setCurrentItem(pageCount, false);
                }
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                if (currentPage == 0) {
                    eventPager.setCurrentItem(pageCount, false);
                    currentEvent = topEvents.get(pageCount - 1);
                } else if (currentPage == pageCount + 1) {
                    eventPager.setCurrentItem(1, false);
                    currentEvent = topEvents.get(0);
                } else {
                    currentEvent = topEvents.get(toRealPosition(currentPage));
                }
                updateTitle();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Only records the index; the title changes once the scroll goes idle.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    /**
     * Touching the introduction stops its parent from intercepting, so the text scrolls; touching
     * the outer ScrollView releases that lock again. Returning false leaves normal touch handling
     * in place for both views.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()){
            case R.id.root_scroll_view:         //根ScrollView
                townIntroduce.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case R.id.town_introduce:              //古镇简介的文本显示
                townIntroduce.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * The item's tag is read as an int: tags 0, 1 and 2 each open a web dialog on a different
     * page, and any other tag does nothing. Each dialog reports its closing back to this fragment,
     * which resumes playback.
     */
    private OldEventAdapter.OnItemClickListener itemClickListener = new OldEventAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v) {
            switch ((int) v.getTag()) {
                case 0:
                    WzWebviewDialogFragment webViewDialog = new WzWebviewDialogFragment();
                    webViewDialog.setUrl("http://api.festival.example/web/ReviewPage/");
                    webViewDialog.setOnDialogClosedListener(DiscoveryFragment.this);
                    webViewDialog.show(activity.getFragmentManager(), "WebViewDialog");
                    break;
                case 1:
                    WzWebviewDialogFragment webViewDialog2 = new WzWebviewDialogFragment();
                    webViewDialog2.setUrl("http://api.festival.example/web/InternetView/");
                    webViewDialog2.setOnDialogClosedListener(DiscoveryFragment.this);
                    webViewDialog2.show(activity.getFragmentManager(), "WebViewDialog");
                    break;
                case 2:
                    WzWebviewDialogFragment webViewDialog3 = new WzWebviewDialogFragment();
                    webViewDialog3.setUrl("http://api.festival.example/web/ArtFestival/");
                    webViewDialog3.setOnDialogClosedListener(DiscoveryFragment.this);
                    webViewDialog3.show(activity.getFragmentManager(), "WebViewDialog");
                    break;
            }
        }
    };
}
