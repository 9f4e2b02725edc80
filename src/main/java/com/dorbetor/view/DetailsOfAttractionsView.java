/*
 * Builds and drives a popup card that shows details for one map point: a title, a description,
 * optional price, time and phone rows, a navigate button, a reserve button and an optional
 * enter-scene button. show() stores the detail and sizes the container by type. It then binds the
 * text through updateTemplate and bindDetailInfo, styles the buttons by template.activity and runs
 * a 300 ms scale-and-fade-in. Clicks all pass through onClick, which is guarded by
 * CommboUtil.isRepeatedAction, and reach the caller through DetailOfAttractionsViewListener and
 * OnEnterSceneLabel. dismiss notifies the listener, removes tracked labels and clears the card
 * background.
 */
package com.dorbetor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorbetor.R;
import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.MarkDetailInfo;
import com.dorbetor.tool.CommboUtil;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.TouchDelegateUtils;
import com.dorbetor.tool.ui.UIExecuter;
import com.dorbetor.ui.uiinterface.DetailOfAttractionsViewListener;
import com.dorbetor.view.interfaceview.OnEnterSceneLabel;
import com.dorbetor.view.widget.MyTypeFaceTextView;

import java.util.ArrayList;
import java.util.List;

public class DetailsOfAttractionsView implements View.OnClickListener {

    private RelativeLayout rootParent;
    private Context context;
    private View rootView;
    private RelativeLayout viewContainer;
    private ScrollView scrollView;
    private RelativeLayout gotoThereContent;
    private ImageView phoneIcon;
    private RelativeLayout phoneContainer;

    private TextView titleEnText;
    private TextView contentEnText;
    private TextView timeText;
    private TextView priceText;
    private TextView phoneText;
    private TextView phoneIntoText;
    private TextView gotoText;
    private TextView reserveText;
    private TextView sceneButton;
    private View lineEn;
    /**
     * Pixel size chosen by resolveBackground and applied by updateContainerSize; both stay 0 until
     * show receives a non-null detail.
     */
    private int viewWidth;
    private int viewHeight;
    private DetailOfAttractionsViewListener listener;
    private OnEnterSceneLabel sceneLabelListener;
    private AnnotationTemplate template;
    private MarkDetailInfo detailInfo;
    private LinearLayout scrollContainer;
    /**
     * Labels placed in scrollContainer; dismiss removes each one from it and then empties the
     * list, so the two stay in step.
     */
    private List<MyTypeFaceTextView> addedLabels = new ArrayList<>();


    /**
     * Views are inflated here, so getRootView works before the first show; listener and
     * sceneLabelListener may be null because every use checks them first.
     */
    public DetailsOfAttractionsView(Context context, DetailOfAttractionsViewListener listener, OnEnterSceneLabel sceneLabelListener) {
        this.context = context;
        this.listener = listener;
        this.sceneLabelListener = sceneLabelListener;
        initViews();
    }

    // Sets the container size for the given detail type and returns its background drawable
    private int resolveBackground(int type) {
        // Type 3 gives a 241 x 340 dp card and any other type gives 267 x 353 dp; the drawable
        // returned is the same in both cases.
        if (type == 3) {
            viewWidth = DensityUtil.dpToPx(241);
            viewHeight = DensityUtil.dpToPx(340);
        } else {
            viewWidth = DensityUtil.dpToPx(267);
            viewHeight = DensityUtil.dpToPx(353);
        }
        return R.drawable.action_show_small;
    }

    /**
     * Returns "" for a null info, otherwise its url field, which may itself be null.
     */
    private String getImageUrl(MarkDetailInfo.ImageInfo imageInfo) {
        if (imageInfo == null)
            return "";
        return imageInfo.url;
    }

    private void initViews() {
        // Inflated with no parent, so the XML root's layout_ attributes are not applied and
        // nothing here attaches the view.
        rootView = LayoutInflater.from(context).inflate(R.layout.introfragmentdialog, null, false);
        viewContainer = rootView.findViewById(R.id.rl_view_containor);
        rootParent = rootView.findViewById(R.id.rl_root_parent);
        // A tap on the outer backdrop reaches onClick as rl_root_parent and dismisses the card.
        rootParent.setOnClickListener(this);
        scrollView = rootView.findViewById(R.id.scrollview);
        scrollContainer = rootView.findViewById(R.id.rl_scrollview_containor);
        gotoThereContent = rootView.findViewById(R.id.rl_mark_detail_goto_there_content);
        titleEnText = rootView.findViewById(R.id.tv_title_en);
        contentEnText = rootView.findViewById(R.id.tv_content_en);
        lineEn = rootView.findViewById(R.id.line_en);
        timeText = rootView.findViewById(R.id.tv_time);
        priceText = rootView.findViewById(R.id.tv_price);
        phoneText = rootView.findViewById(R.id.tv_phone);
        gotoText = rootView.findViewById(R.id.tv_goto);
        phoneContainer = rootView.findViewById(R.id.rl_phone_containor);
        phoneIntoText = rootView.findViewById(R.id.tv_phone_into);
        phoneIcon = rootView.findViewById(R.id.iv_phone_icon);
        // Only gotoText and reserveText get listeners here; phoneText and sceneButton get theirs
        // in bindDetailInfo, and only when the detail has a phone number or scene.
        gotoText.setOnClickListener(this);
        reserveText = rootView.findViewById(R.id.tv_yuding_text);
        reserveText.setOnClickListener(this);
    }

    private void updateContainerSize() {
        if (viewContainer != null) {
            // The cast requires rl_view_containor to sit inside a RelativeLayout; any other parent
            // would throw ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewContainer.getLayoutParams();
            layoutParams.width = viewWidth;
            layoutParams.height = viewHeight;
            viewContainer.setLayoutParams(layoutParams);
        }
    }

    private void startShowAnimation() {
        // One value runs from 0 to 1 over 300 ms and drives alpha, scaleX and scaleY alike, so the
        // card grows and fades in together; show sets the scale to 0 beforehand so it starts
        // invisible.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(300);
        valueAnimator.setTarget(viewContainer);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                viewContainer.setAlpha(value);
                viewContainer.setScaleX(value);
                viewContainer.setScaleY(value);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the show animation finishes, onBack is sent to the listener, if one was
                // given.
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    /**
     * Requires detailInfo and detailInfo.title to be non-null, since title is dereferenced
     * unconditionally. Price, time and phone rows are hidden first and shown only when this
     * detail has them.
     */
    private void bindDetailInfo() {
        // Rows are reset to hidden on every bind, so a row shown for one detail does not stay
        // visible for the next one, which lacks it.
        priceText.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        phoneContainer.setVisibility(View.GONE);
        // The language check picks the label text; the Chinese branch trims the title, and the
        // other branch upper-cases it and calls expandTouchArea on gotoText with 0 and 80 dp.
        if (MyUtil.isChineseLanguage()) {
            titleEnText.setText(detailInfo.title.trim());
            if (detailInfo.content != null) {
                // Line breaks are deleted, not replaced with spaces: "A\r\nB" becomes "AB".
                contentEnText.setText(detailInfo.content.replaceAll("\r", "").replaceAll("\n", ""));
            }
            // A row appears only when its ImageInfo and its url are both present and the url is
            // non-empty; the url text follows the label on a new line.
            if (detailInfo.price != null && detailInfo.price.url != null && detailInfo.price.url.length() > 0) {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText("价格：\n" + detailInfo.price.url);
            }
            if (detailInfo.time != null && detailInfo.time.url != null && detailInfo.time.url.length() > 0) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText("时间：\n" + detailInfo.time.url);
            }
            if (detailInfo.phone_num != null && detailInfo.phone_num != null && detailInfo.phone_num.length() > 0) {
                phoneIntoText.setText("电话");
                phoneIcon.setBackgroundResource(R.drawable.phone_icon);
                phoneContainer.setVisibility(View.VISIBLE);
                phoneText.setText(detailInfo.phone_num);
                phoneText.setOnClickListener(this);
            }
        } else {
            TouchDelegateUtils.getInstance().expandTouchArea(gotoText, 0, DensityUtil.dpToPx(80));
            titleEnText.setText(detailInfo.title.toUpperCase());
            if (detailInfo.content != null) {
                contentEnText.setText(detailInfo.content.replaceAll("\r", "").replaceAll("\n", ""));
            }
            if (detailInfo.price != null && detailInfo.price.url != null && detailInfo.price.url.length() > 0) {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText("Price：\n" + detailInfo.price.url);
            }
            if (detailInfo.time != null && detailInfo.time.url != null && detailInfo.time.url.length() > 0) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText("Time：\n" + detailInfo.time.url);
            }
            if (detailInfo.phone_num != null && detailInfo.phone_num != null && detailInfo.phone_num.length() > 0) {
                phoneIntoText.setText("Tel");
                phoneIcon.setBackgroundResource(R.drawable.phone_icon);
                phoneContainer.setVisibility(View.VISIBLE);
                phoneText.setText(detailInfo.phone_num);
                phoneText.setOnClickListener(this);
            }
        }
        // The old button is removed before checking the new detail, so a detail without a scene or
        // action ends up with no button.
        if (sceneButton != null) {
            gotoThereContent.removeView(sceneButton);
        }
        // The button appears when action_type has at least one element or scene is nonzero; a null
        // action_type suppresses it even when scene is nonzero.
        if (detailInfo.action_type != null && (detailInfo.action_type.length > 0 || detailInfo.scene != 0)) {
            // A new button is created on every bind; the previous one is removed above.
            sceneButton = new MyTypeFaceTextView(context);
            // Fixed 52 x 19 dp, placed to the right of tv_goto with a 24 dp gap inside
            // gotoThereContent.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(52), DensityUtil.dpToPx(19));
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_goto);
            layoutParams.leftMargin = DensityUtil.dpToPx(24);
            sceneButton.setTextColor(Color.WHITE);
            sceneButton.setGravity(Gravity.CENTER);
            sceneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            // The goto_scene id lets onClick's switch route taps on this runtime-created view.
            sceneButton.setId(R.id.goto_scene);
            sceneButton.setOnClickListener(this);
            gotoThereContent.addView(sceneButton, layoutParams);
            sceneButton.setText(MyUtil.getUpperCaseText("jin_ru"));
            // Uses the same template.activity test that show applies to the goto and reserve
            // buttons, so all three buttons match.
            if (template != null && template.activity > 0) {
                sceneButton.setBackgroundResource(R.drawable.wz_detial_info_btn_bg);
            } else {
                sceneButton.setBackgroundResource(R.drawable.green_actionshow_icon_bottom);
            }
            TouchDelegateUtils.getInstance().expandTouchArea(sceneButton, 10, DensityUtil.dpToPx(80));
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void updateTemplate(AnnotationTemplate template) {
        // Requires detailInfo to be non-null, because bindDetailInfo and the getImageUrl calls
        // dereference it; show only calls this after its own null check.
        gotoText.setText(MyUtil.getText("dao_hang"));
        this.template = template;
        // On first launch the backdrop is fully transparent; otherwise it is black at alpha 0x60
        // (96 of 255, about 38%).
        if (MyUtil.isFirstLaunch(context)) {
            rootParent.setBackgroundColor(Color.parseColor("#00000000"));
        } else {
            rootParent.setBackgroundColor(Color.parseColor("#60000000"));
        }
        bindDetailInfo();
        getImageUrl(detailInfo.price);
        getImageUrl(detailInfo.time);
        getImageUrl(detailInfo.phone);
        getImageUrl(detailInfo.bottom_image);

        // The scroll reset goes through UIExecuter instead of running inline, so it happens after
        // this binding pass rather than during it.
        UIExecuter.getInstance().post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    public void show(MarkDetailInfo detailInfo, AnnotationTemplate template) {
        // Scale is zeroed before anything is bound, so the card cannot appear at full size before
        // the first animation frame.
        viewContainer.setScaleX(0);
        viewContainer.setScaleY(0);
        this.detailInfo = detailInfo;
        // With a null detail the size, background and text are left as they were from the last
        // show, but the buttons are still styled and the animation still runs.
        if (this.detailInfo != null) {
            int bgRes = resolveBackground(this.detailInfo.type);
            viewContainer.setBackgroundResource(bgRes);
            updateContainerSize();
            updateTemplate(template);
        }
        // A null template hides gotoThereContent, which also holds the scene button.
        if (template == null) {
            gotoThereContent.setVisibility(View.GONE);
        } else {
            gotoThereContent.setVisibility(View.VISIBLE);
        }
        // Only a positive activity picks the first drawable; zero, a negative value or a null
        // template falls back to the second.
        if (template != null && template.activity > 0) {
            gotoText.setBackgroundResource(R.drawable.wz_detial_info_btn_bg);
            reserveText.setBackgroundResource(R.drawable.wz_detial_info_btn_bg);
        } else {
            gotoText.setBackgroundResource(R.drawable.green_actionshow_icon_bottom);
            reserveText.setBackgroundResource(R.drawable.green_actionshow_icon_bottom);
        }
        startShowAnimation();
    }

    /**
     * Clears the container background with resource 0; the listener is told first, before the
     * labels are removed.
     */
    public void dismiss() {
        if (listener != null) {
            listener.onClose();
        }
        for (int i = 0; i < addedLabels.size(); i++) {
            TextView textView = addedLabels.get(i);
            scrollContainer.removeView(textView);
        }
        addedLabels.clear();
        viewContainer.setBackgroundResource(0);
    }

    @Override
    public void onClick(View v) {
        // When isRepeatedAction returns true the whole switch is skipped, and the tap does
        // nothing.
        if (!CommboUtil.isRepeatedAction()) {
            switch (v.getId()) {
                case R.id.rl_root_parent:
                    dismiss();
                    break;
                case R.id.tv_goto:
                    MusicPlayerUtils.getInstance().play(context, R.raw.dorbetor_sound1);
                    if (listener != null) {
                        listener.onAnnotationSelected(template);
                    }
                    break;

                case R.id.tv_phone:
                    if (listener != null) {
                        // The phone number is handed to onPhoneSelected; this class places no call
                        // itself.
                        listener.onPhoneSelected(detailInfo.phone_num);
                    }
                    break;
                case R.id.goto_scene:
                    MusicPlayerUtils.getInstance().play(context, R.raw.dorbetor_sound1);
                    // Waits 1000 ms after the sound; onEnterScene fires only for a nonzero scene,
                    // then the card is dismissed in either case, so a button shown for action_type
                    // alone just closes the card.
                    UIExecuter.getInstance().postDelayed(1000, new Runnable() {
                        @Override
                        public void run() {
                            // detailInfo is read when the runnable runs, so a show() inside the 1
                            // s window makes it use the newer detail.
                            if (detailInfo.scene != 0 && sceneLabelListener != null) {
                                sceneLabelListener.onEnterScene(detailInfo.scene);
                            }
                            dismiss();
                        }
                    });
                    break;
                case R.id.tv_yuding_text:
                    Uri uri = Uri.parse("http://www.booking-site.example/");
                    // ACTION_VIEW on a fixed web address hands the page to whatever app handles
                    // it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Glide target that shrinks and shows the loaded bitmap; imageView has to be assigned before
     * Glide delivers the bitmap, because showScaledBitmap writes to it.
     */
    static class ScaledBitmapTarget extends SimpleTarget<Bitmap> {
        ImageView imageView;

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            showScaledBitmap(resource, transition);
        }

        // Shrinks the loaded bitmap before showing it
        public void showScaledBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
            // Each side is multiplied by 0.48 and passed through DensityUtil.dpToPx with filtering
            // on; a 100-pixel-wide bitmap becomes dpToPx(48f) wide.
            bitmap = Bitmap.createScaledBitmap(bitmap, DensityUtil.dpToPx(bitmap.getWidth() * 0.48f), DensityUtil.dpToPx(bitmap.getHeight() * 0.48f), true);
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
