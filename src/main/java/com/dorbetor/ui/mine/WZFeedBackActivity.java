/*
 * Collects a feedback report made of a required description, a required contact, up to four
 * pictures and a category list, and hands the text and picture paths to FeedBackPresenter.
 * Pictures come from PictureSelector: onActivityResult turns each picked LocalMedia into one file
 * path in selectedPaths, which is what gets submitted, while selectedMedia feeds the grid and
 * preselects the picker. When the grid adapter reports an item range change, MyAdapterObserver
 * drops the matching path and refreshes the "n/4" counter. Storage permission is requested at
 * startup and again when adding a picture without it; a denial leads to a settings dialog. The
 * category list opens and closes by height animation, but its choice never reaches the form.
 */
package com.dorbetor.ui.mine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.adapter.GridImageAdapter;
import com.dorbetor.presenter.FeedBackPresenter;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.FullyGridLayoutManager;
import com.dorbetor.tool.GlobalConfig;
import com.dorbetor.tool.MyAnimationUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.PermissionUtils;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.tool.TitleBuilder;
import com.dorbetor.ui.base.BaseActivity;
import com.dorbetor.ui.uiinterface.IFeedbcakView;
import com.dorbetor.view.refreshview.recyclerview.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈
 */
public class WZFeedBackActivity extends BaseActivity implements IFeedbcakView {

    /**
     * Category labels shared by every instance, filled once when the class loads; MyAdapter reads
     * it for row count, row text and the chosen label shown in tipsFour.
     */
    private static ArrayList<String> feedbackTypes = new ArrayList<>();

    static {
        feedbackTypes.add(MyUtil.getText("feedback_type_one"));
        feedbackTypes.add(MyUtil.getText("feedback_type_two"));
        feedbackTypes.add(MyUtil.getText("feedback_type_three"));
        feedbackTypes.add(MyUtil.getText("feedback_type_four"));
    }

    private TitleBuilder titleBuilder;

    private LinearLayout rootLayout;

    private RelativeLayout pictureLayout;

    private EditText descriptionInput;

    private EditText contactInput;

    private RecyclerView recyclerView;

    private GridImageAdapter imageAdapter;

    private MyAdapterObserver adapterObserver;

    private TextView tipsOne;

    private TextView tipsTwo;

    private TextView tipsThree;

    private TextView tipsFour;

    private TextView tipsFive;

    private TextView submitButton;

    private ImageView arrowView;

    private ListView typeListView;

    private MyAdapter typeAdapter;

    /**
     * Full height of the category list, read after the first layout pass in onCreate; it stays 0
     * until then, so an early toggle animates between 0 and 0.
     */
    private int listHeight; // listView高度

    private RelativeLayout typeListLayout;

    private FeedBackPresenter presenter;

    /**
     * Set only from the result of request code 3; nothing else in this class reads it.
     */
    private boolean permissionGranted;
    /**
     * Filled by PermissionUtils.collectDeniedPermissions and turned into the array sent with
     * request code 3.
     */
    private List<String> permissionList = new ArrayList<>(); // 待授权的权限集合

    /**
     * One path per entry of selectedMedia, in the same order; it is rebuilt on each picker result
     * and shrunk by MyAdapterObserver, and submit sends it as the attachments.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Replaced with a new list on each picker result; it is passed back to the picker so earlier
     * picks come up already selected.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();

    /**
     * Limits the gallery to images, which is also why item clicks only preview images.
     */
    private int mimeType = PictureMimeType.ofImage();

    /**
     * Grid "add" cell handler: the picker opens only when every permission in
     * GlobalConfig.permissions is held; otherwise a permission request is made and the user has to
     * tap again after granting.
     */
    private GridImageAdapter.onAddPicClickListener addPicClickListener = new GridImageAdapter.onAddPicClickListener() {

        @Override
        public void onAddPicClick() {
            if (PermissionUtils.hasPermissions(MyApplication.appContext, GlobalConfig.permissions)) {
                openPicturePicker();
            } else {
                requestStoragePermission();
            }
        }
    };

    private int themeStyle = R.style.picture_default_style;

    /**
     * Shown after a denied request; the button opens this app's system details screen so the user
     * can grant storage there by hand.
     */
    private void showPermissionSettingsDialog(String message) {
        PermissionUtils.showAlertDialog(this, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
    }

    /**
     * Applies localized texts, then picks the dark or light palette from MyApplication.darkMode;
     * it dereferences titleBuilder and the views, so it must run after onCreate has built them.
     */
    private void setupViews() {
        titleBuilder.setTitle("yijianfankui");
        descriptionInput.setHint(MyUtil.getText("xiexianindeyijian"));
        tipsOne.setText(MyUtil.getText("Picture Optional"));
        tipsThree.setText(MyUtil.getText("Picture category"));
        tipsFour.setText(MyUtil.getText("qingxuanzeleibie"));
        tipsFive.setText(MyUtil.getText("Picture contact"));
        contactInput.setHint(MyUtil.getText("Picture_contact_tips"));
        submitButton.setText(MyUtil.getText("feedback_type_submit"));

        if (MyApplication.darkMode) {
            titleBuilder.setBarColorRes(getResources().getColor(R.color.dark_shen_lv_bg))
                    .setBackButton(R.drawable.back_title_bar_dark)
                    .setTitleColor(getResources().getColor(R.color.dark_light_yellow))
                    .setBottomLineColor(getResources().getColor(R.color.dark_light_yellow));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.dark_shen_lv_bg));
            descriptionInput.setBackgroundColor(getResources().getColor(R.color.dark_shen_lv));
            descriptionInput.setTextColor(getResources().getColor(R.color.dark_light_yellow));
            descriptionInput.setHintTextColor(getResources().getColor(R.color.dark_discovery_yellow));
            pictureLayout.setBackgroundColor(getResources().getColor(R.color.dark_shen_lv));
            contactInput.setBackgroundColor(getResources().getColor(R.color.dark_shen_lv));
            contactInput.setTextColor(getResources().getColor(R.color.dark_light_yellow));
            contactInput.setHintTextColor(getResources().getColor(R.color.dark_discovery_yellow));
            tipsOne.setTextColor(getResources().getColor(R.color.dark_light_yellow));
            tipsTwo.setTextColor(getResources().getColor(R.color.dark_light_yellow));
            tipsFive.setTextColor(getResources().getColor(R.color.dark_light_yellow));
            submitButton.setBackgroundColor(getResources().getColor(R.color.feed_back_submit_bg));
            submitButton.setTextColor(getResources().getColor(R.color.dark_light_yellow));
        } else {
            // The literal bar color matches the light status bar color set in onCreate, so title
            // bar and status bar read as one strip.
            titleBuilder.setBarColor("#f4f4f4").setBackButton(R.drawable.back_title_bar)
                    .setTitleColor(getResources().getColor(R.color.day_discovery_title_color))
                    .setBottomLineColor(getResources().getColor(R.color.light_white));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.feed_back_bg_color));
            descriptionInput.setBackgroundColor(getResources().getColor(R.color.white));
            descriptionInput.setTextColor(getResources().getColor(R.color.day_discovery_title_color));
            descriptionInput.setHintTextColor(getResources().getColor(R.color.feed_back_hint_color));
            pictureLayout.setBackgroundColor(getResources().getColor(R.color.white));
            contactInput.setBackgroundColor(getResources().getColor(R.color.white));
            contactInput.setTextColor(getResources().getColor(R.color.day_discovery_title_color));
            contactInput.setHintTextColor(getResources().getColor(R.color.feed_back_hint_color));
            tipsOne.setTextColor(getResources().getColor(R.color.feed_back_hint_color));
            tipsTwo.setTextColor(getResources().getColor(R.color.feed_back_hint_color));
            tipsFive.setTextColor(getResources().getColor(R.color.feed_back_hint_color));
            submitButton.setBackgroundColor(getResources().getColor(R.color.day_lv_se));
            submitButton.setTextColor(getResources().getColor(R.color.white));
        }

    }


    /**
     * Checks only the write-storage permission, but when it is missing asks for every permission
     * in GlobalConfig.permissions that is still denied; the 3 here is the code handled in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        // 如果是低于Android 6的系统版本, 直接返回
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // 如果运行时权限没有允许sdcard访问的权限
        if (!PermissionUtils.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            // 收集用户拒绝过的权限
            PermissionUtils.collectDeniedPermissions(this, permissionList, GlobalConfig.permissions);

            // No request is made when nothing is collected, which avoids calling
            // requestPermissions with an empty array.
            if (permissionList.size() > 0) {
                // 请求授权
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), 3);
            }
        }
    }


    /**
     * IFeedbcakView callbacks for the presenter, which is built in onCreate with this activity as
     * its view.
     */
    @Override
    public void onSubmitSuccess() {
        // 反馈成功
        SystemNotification.getInstance().show("反馈成功");
    }

    @Override
    public void onSubmitFail() {
        // 反馈失败
        SystemNotification.getInstance().show("反馈失败");
    }


    /**
     * Opens the gallery for one to four images; the 4 must match maxImageCount in onCreate and the
     * "/4" counters, and the result returns to onActivityResult under
     * PictureConfig.CHOOSE_REQUEST.
     */
    public void openPicturePicker() {
        PictureSelector.create(this)
                .openGallery(mimeType)// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(themeStyle)// 主题样式设置 具体参考 values/styles
                .maxSelectNum(4)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .openClickSound(false)// 是否开启点击声音 true or false
                .selectionMedia(selectedMedia)// 是否传入已选图片 List<LocalMedia> list
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .setLanguage(MyUtil.isChineseLanguage())
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * Cancelled picks and other request codes change nothing, so the old selection and counter
     * stay as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:

                    // The new result holds the full selection, because the previous picks were
                    // preselected, so selectedPaths is cleared and rebuilt instead of appended to.
                    selectedMedia = PictureSelector.obtainMultipleResult(data);

                    selectedPaths.clear();

                    for (LocalMedia localMedia : selectedMedia) {
                        // Picks the final file per item: a cropped and compressed image gives its
                        // compressed path, a cropped only image gives its crop path, and an
                        // untouched one gives its original path.
                        if (localMedia.isCompressed() || (localMedia.isCompressed() && localMedia.isCut())) {
                            selectedPaths.add(localMedia.getCompressPath());
                            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                        } else if (localMedia.isCut()) {
                            selectedPaths.add(localMedia.getCutPath());
                        } else {
                            selectedPaths.add(localMedia.getPath());
                        }
                    }

                    // With three pictures picked this reads "3/4".
                    tipsTwo.setText(selectedPaths.size() + "/4");

                    // The grid is pointed at the new list, since selectedMedia was just replaced.
                    imageAdapter.setMedia(selectedMedia);
                    imageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * The status bar color is set before super.onCreate, with the dark value when dark mode is on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // statusbar white: #f4f4f4, 深色模式: #4b4a38
        setStatusBarColor(MyApplication.darkMode ? "#4b4a38" : "#f4f4f4");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbcak);

        pictureLayout = (RelativeLayout) findViewById(R.id.feed_back_picture);

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);

        arrowView = (ImageView) findViewById(R.id.arrow);
        arrowView.setOnClickListener(this);

        typeListView = (ListView) findViewById(R.id.list_view);
        typeAdapter = new MyAdapter();
        typeListView.setAdapter(typeAdapter);
        typeListView.setDividerHeight(0);//让分割线消失
        // Row count comes from the static feedbackTypes, so the four categories are in place
        // before the first layout.
        typeAdapter.notifyDataSetChanged();

        submitButton = (TextView) findViewById(R.id.local_submit_btn);

        tipsOne = (TextView) findViewById(R.id.tips_one);
        tipsTwo = (TextView) findViewById(R.id.tips_two);
        tipsThree = (TextView) findViewById(R.id.tips_three);
        typeListLayout = (RelativeLayout) findViewById(R.id.rl_type_list);
        tipsFour = (TextView) findViewById(R.id.tips_four);
        tipsFive = (TextView) findViewById(R.id.tips_five);

        submitButton.setOnClickListener(this);

        // 反馈内容
        descriptionInput = (EditText) findViewById(R.id.input_text_description);

        // 联系方式
        contactInput = (EditText) findViewById(R.id.et_connect_info);

        // 反馈图片
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The same 4 sets the grid's column count, the adapter's cap and its max select number.
        int maxImageCount = 4;
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, maxImageCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        imageAdapter = new GridImageAdapter(this, addPicClickListener, maxImageCount);
        imageAdapter.setMedia(selectedMedia);

        imageAdapter.setMaxSelectNum(maxImageCount);

        adapterObserver = new MyAdapterObserver();
        // The observer must be registered for deletions in the grid to reach selectedPaths and the
        // counter.
        imageAdapter.registerAdapterDataObserver(adapterObserver);

        recyclerView.setAdapter(imageAdapter);
        // The 3.8dp gap is converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dp2px(3.8f)));


        imageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {

                // Guards against a click while selectedMedia is empty; position is used as an
                // index into selectedMedia.
                if (selectedMedia.size() > 0) {
                    LocalMedia media = selectedMedia.get(position);
                    int pictureType = PictureMimeType.pictureToVideo(media.getPictureType());
                    switch (pictureType) {
                        // Only images are previewed; other media types are not.
                        case PictureConfig.TYPE_IMAGE:
                            // 预览图片
                            PictureSelector.create(WZFeedBackActivity.this).externalPicturePreview(position, selectedMedia);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // The title bar must exist before setupViews, which styles it, and its back button reports
        // to onViewClick through this activity.
        titleBuilder = new TitleBuilder(this).setBackButtonSize(DensityUtil.dp2px(12.48f), DensityUtil.dp2px(20.64f))
                .setBackClickListener(this);

        setupViews();

        // Asks for storage up front so the first tap on the add cell can usually open the picker
        // directly.
        requestStoragePermission();

        presenter = new FeedBackPresenter(this);

        // Posted so the height is read after layout; calling getHeight here directly would give 0.
        typeListView.post(new Runnable() {
            @Override
            public void run() {
                listHeight = typeListView.getHeight();
            }
        });
        // Hides the category title and list section, so the arrow and list below are normally out
        // of sight.
        tipsThree.setVisibility(View.GONE);
        typeListLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the presenter and clears the reference so the activity can be collected.
        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3:
                permissionGranted = PermissionUtils.allGranted(grantResults);
                // Any refused permission in the answer brings up the settings dialog.
                if (!permissionGranted) {
                    showPermissionSettingsDialog(MyUtil.getText("sdcard_tips"));
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.arrow:
                // Visible list: shrinks from listHeight to 0 around its bottom pivot and only
                // turns INVISIBLE when the animation ends, so the collapse stays on screen.
                if (typeListView.getVisibility() == View.VISIBLE) {
                    typeListView.setPivotX(0.5f);
                    typeListView.setPivotY(1f);
                    ValueAnimator animator = MyAnimationUtil.animateHeight(typeListView, listHeight, 0, 300);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            typeListView.setVisibility(View.INVISIBLE);
                        }
                    });
                } else {
                    // Hidden list: made visible right away and grown from 0 to listHeight from the
                    // top pivot.
                    typeListView.setPivotX(0.5f);
                    typeListView.setPivotY(0);
                    ValueAnimator animator = MyAnimationUtil.animateHeight(typeListView, 0, listHeight, 300);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                    typeListView.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.local_submit_btn:
                String description = descriptionInput.getText().toString();
                // Both fields are required; an empty contact shows the same message as an empty
                // description.
                if (TextUtils.isEmpty(description)) {
                    SystemNotification.getInstance().show("反馈意见不能为空");
                    return;
                }
                String contact = contactInput.getText().toString();
                if (TextUtils.isEmpty(contact)) {
                    SystemNotification.getInstance().show("反馈意见不能为空");
                    return;
                }

                // Every selection, including -1 for none, reaches the default branch, so the form
                // holds only description and contact and the pictures travel as selectedPaths.
                switch (typeAdapter.getSelectedPosition()){
                    default:
                        Map<String, String> form = new HashMap<>();
                        form.put("description", description);
                        form.put("contact", contact);

                        presenter.submitFeedback(form, selectedPaths, this);
                        break;
                }

                break;
            default:
                break;
        }
    }


    /**
     * Adapter for the category list; a selected row turns its button on and its text orange, every
     * other row off and dark, and tipsFour shows the chosen label.
     */
    public class MyAdapter extends BaseAdapter implements View.OnClickListener{
        /**
         * -1 means no category is chosen.
         */
        private int selectedPosition = -1;

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            return feedbackTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return feedbackTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;

            // Standard row recycling: new rows get a ViewHolder in their tag, reused rows read it
            // back.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.view_feedback_group_item, parent,false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.groupNameView.setText(feedbackTypes.get(position));
            // Each row's button stores its position as a tag so onClick can tell which category
            // was tapped.
            viewHolder.selectBtnView.setOnClickListener(this);
            viewHolder.selectBtnView.setTag(position);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Tapping the chosen button again clears the choice: if it was already selected,
            // selectedPosition goes back to -1.
            selectedPosition = (int) v.getTag(); // 选中位置

            if(v.isSelected()) {
                selectedPosition = -1;
            }

            // Goes through the list's child views and compares each child index with
            // selectedPosition; with -1 no index matches, so every row is reset.
            for (int i = 0; i < typeListView.getChildCount(); i++) {
                View childView = typeListView.getChildAt(i);
                ImageView selectBtn = (ImageView) childView.findViewById(R.id.select_btn);
                TextView groupNameView = (TextView) childView.findViewById(R.id.group_name);

                if (i == selectedPosition) {
                    // Flips the chosen row's button; when that is the tapped view, the isSelected
                    // check below reads the new state, for example an unselected row 2 becomes
                    // selected and orange.
                    selectBtn.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        // 选中（由非选中状态变为选中状态）
                        groupNameView.setTextColor(Color.parseColor("#d8830a"));
                    } else {
                        // 未选中（由选中状态变为非选中状态）
                        groupNameView.setTextColor(Color.parseColor("#1f1f1f"));
                    }
                } else {
                    // 重置其他孩子状态为 '未选中'
                    selectBtn.setSelected(false);
                    groupNameView.setTextColor(Color.parseColor("#1f1f1f"));
                }

            }

            // The header shows the chosen label, or the prompt when the choice was cleared.
            tipsFour.setText(selectedPosition == -1 ? "请选择类别" : feedbackTypes.get(selectedPosition));

            typeListView.setPivotX(0.5f);
            typeListView.setPivotY(1f); // 底部
            // After a choice the list folds away from listHeight to 0, waiting 100 ms so the new
            // highlight shows first, and goes INVISIBLE when it ends.
            ValueAnimator animator = MyAnimationUtil.animateHeight(typeListView, listHeight, 0, 300);
            animator.setStartDelay(100);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    typeListView.setVisibility(View.INVISIBLE);
                }
            });

        }

        /**
         * Holds a row's label and button so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView groupNameView;
            public ImageView selectBtnView;

            public ViewHolder(View itemView) {
                groupNameView = (TextView) itemView.findViewById(R.id.group_name);
                selectBtnView = (ImageView) itemView.findViewById(R.id.select_btn);
            }
        }
    }


    /**
     * Keeps selectedPaths matched to the picture grid when its adapter reports changes.
     */
    public class MyAdapterObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);

            // Each change notice is taken as removal of the picture at positionStart: with paths
            // [a, b, c] and positionStart 1 the list becomes [a, c] and the counter reads "2/4".
            selectedPaths.remove(positionStart);

            // The "/4" total matches maxSelectNum(4) in the picker and maxImageCount in
            // onCreate; change all three together.
            tipsTwo.setText(selectedPaths.size() + "/4");

        }
    }

}
