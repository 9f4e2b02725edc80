/*
 * Shows a full-screen dialog that pages through the rooms of a Recommend, showing each room's
 * title and cycling through its pictures. setRecommend must be called before the view is created.
 * onCreateView parses each entry of recommend.images into roomInfo as one name and one picture
 * list, in matching order. onViewCreated sizes the square picture frame from the screen width and
 * shows the first room. The previous and next buttons step currentIndex within the room count,
 * with a shrink-and-grow animation on each step. The picture cycle is paused, restarted and
 * released with the fragment's pause, resume and dismiss.
 */
package com.dorbetor.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.tools.ScreenUtils;
import com.dorbetor.R;
import com.dorbetor.bean.Recommend;
import com.dorbetor.bean.RoomInfo;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.ui.ImageUtils;
import com.dorbetor.ui.base.BaseDialogFragment;
import com.dorbetor.view.RoundedRelativeLayout;
import com.dorbetor.view.widget.ImageCycleView;
import com.dorbetor.view.widget.MyTypeFaceTextView;

import java.util.ArrayList;

public class RealSceneDialog extends BaseDialogFragment {

    private ImageCycleView sceneViewPager;

    private RoundedRelativeLayout roundLayout;

    private ImageView shadowBg;

    private ImageView lastPageBtn, nextPageBtn;

    private MyTypeFaceTextView roomName;

    private Recommend recommend;

    private RoomInfo roomInfo;

    private RelativeLayout picParent;


    /**
     * Index into roomInfo.roomnames and roompics of the room on screen; it is reset to 0 whenever
     * the view is rebuilt with a recommend.
     */
    private int currentIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_real_scene;
    }


    @Override
    protected void onChildClick(View v) {
        int pageCount;
        switch (v.getId()) {
            case R.id.last_page_btn:
                if (roomInfo != null && roomInfo.roomnames != null && roomInfo.roomnames.size() > 0) {
                    pageCount = roomInfo.roomnames.size();
                    // On the first room a tap does nothing, which keeps currentIndex at 0 or
                    // above.
                    if (currentIndex > 0) {
                        animateOut();
                        currentIndex--;
                        showRoom(currentIndex);
                    }
                }
                break;
            case R.id.next_page_btn:
                if (roomInfo != null && roomInfo.roomnames != null && roomInfo.roomnames.size() > 0) {
                    pageCount = roomInfo.roomnames.size();
                    // Stops at the last room: with 3 rooms the index reaches 2, and further taps
                    // do nothing.
                    if (currentIndex < pageCount - 1) {
                        animateOut();
                        currentIndex++;
                        showRoom(currentIndex);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelableOnTouchOutside(true);
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.DialogThemeFullscreen);

    }


    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        sceneViewPager = view.findViewById(R.id.scene_viewPager);
        roundLayout = view.findViewById(R.id.round_layout);
        shadowBg = view.findViewById(R.id.shadow_bg);
        lastPageBtn = view.findViewById(R.id.last_page_btn);
        lastPageBtn.setOnClickListener(this);
        nextPageBtn = view.findViewById(R.id.next_page_btn);
        nextPageBtn.setOnClickListener(this);
        roomName = view.findViewById(R.id.room_name);
        picParent = view.findViewById(R.id.rl_pic_parent);

        if (recommend != null) {
            currentIndex = 0;
            // An existing RoomInfo is emptied rather than replaced, so a rebuilt view does not add
            // the rooms a second time.
            if (roomInfo == null) {
                roomInfo = new RoomInfo();
            } else {
                roomInfo.roomnames.clear();
                roomInfo.roompics.clear();
            }
            Gson gson = new Gson();
            JsonParser jsonParser = new JsonParser();
            if (recommend.images != null && recommend.images.size() > 0) {
                int count = recommend.images.size();
                for (int i = 0; i < count; i++) {
                    // Each string is parsed as a JSON object holding a "title" string and an
                    // "images" array of URLs. The picture list and the title are added together,
                    // so index i in both lists is the same room.
                    JsonObject imgDesc = jsonParser.parse(recommend.images.get(i)).getAsJsonObject();
                    JsonArray imgArr = imgDesc.getAsJsonArray("images");
                    ArrayList<String> pictureUrls = new ArrayList<>();
                    for (int j = 0; j < imgArr.size(); j++) {
                        pictureUrls.add(gson.fromJson(imgArr.get(j), String.class));
                    }
                    roomInfo.roompics.add(pictureUrls);
                    roomInfo.roomnames.add(imgDesc.get("title").getAsString());
                }
            }
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        sceneViewPager.releaseImageCycle();
    }

    @Override
    public void onPause() {
        super.onPause();
        sceneViewPager.pauseImageCycle();
    }

    @Override
    public void onResume() {
        super.onResume();
        sceneViewPager.startImageCycle();
    }

    @Override
    public void onViewCreated(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The frame side is the screen width less 42 dp. If dip2px(42) returns 126, a 1080 px
        // screen gives a 954 px square. needsPathUpdate is set before the resize so the rounded
        // clip is rebuilt for the new size.
        int width = ScreenUtils.getScreenWidth(getActivity()) - DensityUtil.dip2px(42);
        roundLayout.needsPathUpdate = true;
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) roundLayout.getLayoutParams();
        param.width = width;
        param.height = width;
        roundLayout.setLayoutParams(param);
        roundLayout.invalidate();

        // The shadow square is the screen width less 40.32 dp, so it is larger than the frame by
        // whatever 1.68 dp converts to.
        int shadowWidth = ScreenUtils.getScreenWidth(getActivity()) - DensityUtil.dip2px(40.32f);
        RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams) shadowBg.getLayoutParams();
        shadowParams.height = shadowParams.width = shadowWidth;
        shadowBg.setLayoutParams(shadowParams);


        // roomInfo stays null when no recommend was set, and the view is then left empty.
        if (roomInfo != null) {
            showRoom(0);
        }

    }

    private void showRoom(int index) {
        // Each list is checked on its own, so a room that has a name but no picture list still
        // updates the title.
        if (roomInfo.roomnames != null && roomInfo.roomnames.size() - 1 >= index) {
            roomName.setText(roomInfo.roomnames.get(index));
        }
        if (roomInfo.roompics != null && roomInfo.roompics.size() - 1 >= index) {
            // Hands the room's URLs to the cycle view along with imageListener, which loads each
            // one through ImageUtils, and then starts auto-cycling.
            sceneViewPager.setImageResources(roomInfo.roompics.get(index), imageListener);
            sceneViewPager.startImageCycle();
            sceneViewPager.setAutoCycle(true);
        }
    }


    ImageCycleView.ImageCycleViewListener imageListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageLoad(String imageURL, ImageView imageView) {
            ImageUtils.loadImage(getActivity(), imageURL, imageView);
        }

        @Override
        public void onPageClick(int position, View image) {
        }
    };


    public void setRecommend(Recommend recommend) {
        this.recommend = recommend;

    }

    private void animateOut() {
        AnimationSet set = new AnimationSet(false);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        // One repeat in REVERSE mode makes the frame shrink to nothing over 500 ms and grow back
        // over another 500 ms; showRoom swaps the content straight after the animation starts.
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        picParent.startAnimation(scaleAnimation);

    }


}
