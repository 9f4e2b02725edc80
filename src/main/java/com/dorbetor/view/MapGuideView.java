/*
 * Panel with a small overview map, a route drawn on it, walk and bus time buttons and a hide
 * button that slides the panel down. Map size, viewport, mark position and path are forwarded to
 * ScaleMapView when it is present. updatePath and setStatus choose the selected mode, and
 * setPathTime fills in the time labels. Picking a mode posts an EventPathChangeMsg on RxBus (true
 * for walk, false for bus), and selectedId stops a repeated tap on the active mode from posting
 * again.
 */
package com.dorbetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.luck.picture.lib.rxbus2.RxBus;
import com.luck.picture.lib.tools.ScreenUtils;
import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.bean.LineSegment;
import com.dorbetor.eventmodle.EventPathChangeMsg;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyAnimationUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.view.widget.MyTypeFaceTextView;
import com.dorbetor.view.widget.ScaleMapView;

import java.util.List;

public class MapGuideView extends RelativeLayout implements View.OnClickListener {

    private MyTypeFaceTextView busTimeText;
    private MyTypeFaceTextView walkTimeText;
    private ScaleMapView scaleMapView;
    private RelativeLayout reelLayout;
    private ImageView leftReel;
    private ImageView rightReel;
    private ImageView mapBg;
    /**
     * View id of the last clicked button, or 0 after reset.
     */
    private int selectedId;
    private boolean isDorbetor;
    private MyTypeFaceTextView hideBtn;
    /**
     * Captured after the first layout; until then reelHeight is 0 and a hide tap moves the panel
     * by nothing.
     */
    private float reelY;
    private int reelHeight;
    private View rootView;
    private boolean hasBusRoute = false;
    private boolean hidden = false;

    public MapGuideView(Context context) {
        this(context, null);
    }

    public MapGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_map_guide, this);
        rootView = view.findViewById(R.id.root_view);
        busTimeText = (MyTypeFaceTextView) view.findViewById(R.id.bus_time);
        walkTimeText = (MyTypeFaceTextView) view.findViewById(R.id.walk_time);
        mapBg = view.findViewById(R.id.guide_map_bg);
        reelLayout = view.findViewById(R.id.reel_layout);
        hideBtn = view.findViewById(R.id.hide_btn);
        leftReel = view.findViewById(R.id.left_reel);
        rightReel = view.findViewById(R.id.right_reel);
        hideBtn.setText("隐藏");
        hideBtn.setOnClickListener(this);
        busTimeText.setOnClickListener(this);
        walkTimeText.setOnClickListener(this);
        // Posted so the position and height are read once the reel has been laid out, when
        // getHeight is no longer 0.
        reelLayout.post(new Runnable() {
            @Override
            public void run() {
                reelY = reelLayout.getY();
                reelHeight = reelLayout.getHeight();
            }
        });
        scaleMapView = (ScaleMapView) view.findViewById(R.id.scale_map_view);
    }

    /**
     * A selectedId of 0 matches no button, so the next tap on either mode posts an event.
     */
    public void reset() {
        selectedId = 0;
        busTimeText.setVisibility(GONE);
        walkTimeText.setVisibility(GONE);
        walkTimeText.setText("");
        busTimeText.setText("");
    }

    public void setMarkPosition(float x, float y) {
        if (scaleMapView != null)
            scaleMapView.setMarkPosition(x, y);
    }

    public void setMapSize(int mapWidth, int mapHeight) {
        if (scaleMapView != null)
            scaleMapView.setMapSize(mapWidth, mapHeight);
    }

    public void setViewport(int viewportX, int viewportY, float scale) {
        if (scaleMapView != null)
            scaleMapView.setViewport(viewportX, viewportY, scale);
    }

    /**
     * The Dorbetor map spans the full screen width; the other map uses a fixed 281.76 dp reel. Day
     * and night artwork follows MyApplication.darkMode at call time.
     */
    public void setDorbetorMode(int drawableId, boolean isDorbetor) {
        this.isDorbetor = isDorbetor;
        if (scaleMapView != null)
            scaleMapView.setBackgroundImage(drawableId, isDorbetor);
        // The cast requires reel_layout to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) reelLayout.getLayoutParams();
        leftReel.setBackgroundResource(MyApplication.darkMode ? R.drawable.map_guide_night_left_reel : R.drawable.map_guide_day_left_reel);
        rightReel.setBackgroundResource(MyApplication.darkMode ? R.drawable.map_guide_night_right_reel : R.drawable.map_guide_day_right_reel);
        if (this.isDorbetor) {
            mapBg.setBackgroundResource(MyApplication.darkMode ? R.drawable.map_guide_wz_night_bg : R.drawable.map_guide_wz_day_bg);
            layoutParams.width = ScreenUtils.getScreenWidth(getContext());
        } else {
            mapBg.setBackgroundResource(MyApplication.darkMode ? R.drawable.map_guide_wc_night_bg : R.drawable.map_guide_wc_day_bg);
            layoutParams.width = DensityUtil.dpToPx(281.76f);
        }
        reelLayout.setLayoutParams(layoutParams);
    }

    /**
     * Marks the mode as selected without posting an event; a true willStartFromWufen selects walk,
     * a false one selects bus.
     */
    public void updatePath(List<LineSegment> pathGroup, boolean willStartFromWufen) {
        if (scaleMapView != null) {
            scaleMapView.setPath(pathGroup);
        }
        if (willStartFromWufen) {
            selectedId = R.id.walk_time;
            walkTimeText.setSelected(true);
            busTimeText.setSelected(false);
        } else {
            selectedId = R.id.bus_time;
            walkTimeText.setSelected(false);
            busTimeText.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.walk_time:
                MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound1);
                // The sound always plays, but the event is posted only when this button was not
                // the last one clicked.
                if (selectedId != v.getId()) {
                    walkTimeText.setSelected(true);
                    busTimeText.setSelected(false);
                    hideBtn.setSelected(false);
                    RxBus.getDefault().post(new EventPathChangeMsg(true));
                }
                break;
            case R.id.bus_time:
                MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound1);
                if (selectedId != v.getId()) {
                    walkTimeText.setSelected(false);
                    busTimeText.setSelected(true);
                    hideBtn.setSelected(false);
                    RxBus.getDefault().post(new EventPathChangeMsg(false));
                }
                break;
            case R.id.hide_btn:
                MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound3);
                // Hiding slides rootView from 0 to reelHeight over 250 ms and showing slides it
                // back; the label switches between the "hide" and "show" keys to match.
                if (hidden) {
                    hidden = false;
                    hideBtn.setTextContain("hide");
                    MyAnimationUtil.translateYAnimator(rootView, 250, new float[]{reelHeight, 0.0F}).start();
                } else {
                    hidden = true;
                    hideBtn.setTextContain("show");
                    MyAnimationUtil.translateYAnimator(rootView, 250, new float[]{0.0F, reelHeight}).start();
                }
                break;
        }
        // Runs after every click, hide_btn included, so after a hide tap a tap on the
        // already-active mode posts its event again.
        selectedId = v.getId();
    }

    public void setPathTime(double time) {
        hideBtn.setTextContain(hidden ? "show" : "hide");
        // The time is truncated to an int; the bus label uses (int) time / 2, an integer division
        // after the cast, so 25.7 gives 25 and 12.
        walkTimeText.setText(String.format(MyUtil.getText("buxingshijian"), (int) time));
        walkTimeText.setVisibility(VISIBLE);
        if (hasBusRoute) {
            busTimeText.setText(String.format(MyUtil.getText("dianpingcheshijian"), (int) time / 2));
            busTimeText.setVisibility(VISIBLE);
        } else {
            busTimeText.setVisibility(GONE);
        }
    }

    /**
     * Records whether a bus route exists; only hiding happens here, showing the bus label is left
     * to setPathTime. The simulated walk tap posts EventPathChangeMsg(true) unless walk was
     * already the last click.
     */
    public void setStatus(boolean hasBus) {
        hasBusRoute = hasBus;
        if (!hasBusRoute) {
            busTimeText.setVisibility(GONE);
        }
        walkTimeText.setSelected(true);
        onClick(walkTimeText);
    }
}
