/*
 * Collects a new profile (nickname, password, sex and avatar) and submits all of it at once.
 * onCreate binds the views, adds watchers that cap the nickname at 16 width units and the password
 * at 12, resets both sex options to the unselected look, and asks for storage and camera
 * permission. Tapping the avatar opens a single-image picker with square cropping and compression;
 * onActivityResult stores the chosen file's path in headerPath and displays it. Tapping a sex
 * option sets selectedSex and swaps icons and colours. Submit validates the nickname and password,
 * then hands a parameter map and headerPath to the presenter's uploadFiles.
 */
package com.dorbetor.ui.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.presenter.ModifyUserInfoPresenter;
import com.dorbetor.tool.GlobalConfig;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.PermissionUtils;
import com.dorbetor.tool.PwdCheckUtil;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.tool.TitleBuilder;
import com.dorbetor.ui.base.BaseActivity;
import com.dorbetor.ui.uiinterface.IModifyUserInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description 修改用户信息
 */
public class ModifyUserInfoActivity extends BaseActivity implements IModifyUserInfoView {
    /**
     * Nickname and password inputs; each has a watcher that trims and cuts the text as the user
     * types.
     */
    private EditText nameEdit, passwordEdit;
    /**
     * The male and female layouts are the tap targets; the icon and text views inside them show
     * which sex is selected.
     */
    private LinearLayout maleLayout;
    private LinearLayout femaleLayout;
    private ImageView maleIcon;
    private ImageView femaleIcon;
    private TextView maleText;
    private TextView femaleText;
    private Button submitButton;
    /**
     * Bound to this activity as its view; it reports through showModifyError and onSubmitSuccess
     * and is detached in onDestroy.
     */
    private ModifyUserInfoPresenter modifyUserInfoPresenter;
    /**
     * 全局Context，用于需要使用Context的场合
     **/
    private Context appContext;
    /**
     * 性别
     **/
    private int selectedSex = -1;
    /**
     * Avatar view; it shows the default icon until the picker returns, and tapping it opens the
     * picker.
     */
    private ImageView headerImage;
    /**
     * Local path of the chosen avatar. It stays empty until the picker returns and is passed to
     * uploadFiles as it is.
     */
    private String headerPath = "";
    /**
     * 有定位权限
     */
    private boolean gpsPermissionGranted;
    /**
     * 有存储权限
     */
    private boolean sdcardPermissionGranted;
    /**
     * 权限列表
     **/
    private List<String> permissionList = new ArrayList<>();
    /**
     * 头像选中后的媒体数组
     **/
    private List<LocalMedia> selectedMedia = new ArrayList<>();

    /**
     * 显示权限缺失对话框
     *
     * @param permissionText
     */
    private void showPermissionDialog(String permissionText) {
        // The dialog's button opens the system app-details settings page for this package, where a
        // refused permission can be granted by hand.
        PermissionUtils.showAlertDialog(this, permissionText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
    }

    /***
     * 权限申请
     */
    private void requestStorageAndCameraPermissions() {
        // Runtime permission requests exist only from API 23 (M); on earlier versions nothing is
        // asked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A request is made only when write-storage or camera is not yet held. The two collect
            // calls fill permissionList, which is sent as one request if it is non-empty.
            if (!PermissionUtils.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"})) {
                PermissionUtils.collectDeniedPermissions(this, this.permissionList, GlobalConfig.PERMISSION_STORAGE);
                PermissionUtils.collectDeniedPermissions(this, this.permissionList, GlobalConfig.PERMISSION_CAMERA);
                if (this.permissionList.size() > 0) {
                    // permissionList is a field and is not cleared here; this method runs once per
                    // creation, from onCreate.
                    String[] permissions = this.permissionList.toArray(new String[this.permissionList.size()]);
                    // Code 3: onRequestPermissionsResult explains a refusal with sdcard_tips.
                    requestPermissions(permissions, 3);
                }
            }
        }
    }

    @Override
    public void showModifyError(int tag) {
        // Every failure shows the same message, whatever the tag.
        SystemNotification.getInstance().show("修改失败");
    }

    @Override
    public void onSubmitSuccess() {
        // The message is shown before finish, the reverse of the order used on the password,
        // signature and nickname screens.
        SystemNotification.getInstance().show("修改成功");
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker result is ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // selectedMedia is replaced by the picker's result and is handed back through
                    // selectionMedia the next time the picker opens.
                    case PictureConfig.CHOOSE_REQUEST:
                        selectedMedia = PictureSelector.obtainMultipleResult(data);
                        // only the first selected item is used
                        Iterator<LocalMedia> iterator = selectedMedia.iterator();
                        if (iterator.hasNext()) {
                            LocalMedia media = iterator.next();
                            // Path priority: the compressed file first, then the cropped file,
                            // then the original.
                            if (media.isCompressed() || (media.isCompressed() && media.isCut())) {
                                headerPath = media.getCompressPath();
                            } else if (media.isCut()) {
                                headerPath = media.getCutPath();
                            } else {
                                headerPath = media.getPath();
                            }
                        }
                        // This runs even when the result list is empty, in which case headerPath
                        // keeps its previous value and that image is reloaded. Glide uses the
                        // application context stored in onCreate.
                        Glide.with(appContext).load(headerPath).into(this.headerImage);
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for the Glide call in onActivityResult.
        this.appContext = this.getApplicationContext();
        this.setContentView(R.layout.activity_modify_user_info);
        this.nameEdit = (EditText) this.findViewById(R.id.et_name);
        this.passwordEdit = (EditText) this.findViewById(R.id.et_password);
        this.submitButton = (Button) this.findViewById(R.id.modify_submit);
        this.headerImage = (ImageView) this.findViewById(R.id.iv_header_view);
        // The default avatar is shown until a picture is chosen.
        Glide.with(this)
                .load(R.drawable.header_normal_icon)
                .into(this.headerImage);
        this.headerImage.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        this.submitButton.setText("完成");
        this.modifyUserInfoPresenter = new ModifyUserInfoPresenter(this);
        this.femaleLayout = (LinearLayout) this.findViewById(R.id.ll_female);
        this.maleLayout = (LinearLayout) this.findViewById(R.id.ll_male);
        this.maleIcon = (ImageView) this.findViewById(R.id.iv_male);
        this.femaleIcon = (ImageView) this.findViewById(R.id.iv_female);
        this.maleText = (TextView) this.findViewById(R.id.tv_male);
        this.femaleText = (TextView) this.findViewById(R.id.tv_female);
        this.femaleLayout.setOnClickListener(this);
        this.maleLayout.setOnClickListener(this);
        // The hint states the limit that the watcher below enforces.
        this.nameEdit.setHint("昵称不超过8个汉字");
        this.nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = nameEdit.getText();
                // Counts the trimmed text. Characters 32–122 (space through 'z') count 1 and all
                // others count 2, with a limit of 16. For example, 8 Chinese characters give 16
                // and fit; "ab" plus 7 Chinese characters gives 2 + 14 = 16 and also fits. '{',
                // '|', '}' and '~' count 2.
                String str = editable.toString().trim();
                int selEndIndex = Selection.getSelectionEnd(editable);
                int total = 0;
                for (int i = 0; i < str.length(); i++) {
                    char temp = str.charAt(i);
                    if (temp >= 32 && temp <= 122) {
                        total += 1;
                    } else {
                        total += 2;
                    }
                    // A ninth Chinese character (i = 8) brings the total to 18, and substring(0,
                    // 8) keeps the first 8. Cutting drops the character that crossed the limit and
                    // everything after it; setText runs this watcher again with text that now
                    // fits.
                    if (total > 16) {
                        String truncated = str.substring(0, i);
                        nameEdit.setText(truncated);
                        editable = nameEdit.getText();
                        int newLen = editable.length();
                        // The cursor position saved before the cut is clamped to the new length so
                        // setSelection stays in range.
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        Selection.setSelection(editable, selEndIndex);
                        SystemNotification.getInstance().showAtOffset("最大长度为16个字符或8个汉字！", 0);
                        break;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        this.passwordEdit.setHint("输入6位以上密码，不超过12位");
        this.passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = passwordEdit.getText();
                // Uses the same width scheme with a limit of 12; 0x0020–0x007a are the same bounds
                // as 32–122. Twelve ASCII characters fit, and two-unit characters fill the limit
                // at 6.
                String str = editable.toString().trim();
                int selEndIndex = Selection.getSelectionEnd(editable);
                int total = 0;
                for (int i = 0; i < str.length(); i++) {
                    char temp = str.charAt(i);
                    if (temp >= 0x0020 && temp <= 0x007a) {
                        total += 1;
                    } else {
                        total += 2;
                    }
                    // A 13th ASCII character (i = 12) brings the total to 13, and substring(0, 12)
                    // keeps the first 12. Trimmed leading and trailing spaces are also lost when
                    // the text is cut.
                    if (total > 12) {
                        String truncated = str.substring(0, i);
                        passwordEdit.setText(truncated);
                        editable = passwordEdit.getText();
                        int newLen = editable.length();
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        Selection.setSelection(editable, selEndIndex);
                        SystemNotification.getInstance().showAtOffset("最大长度为12位！", 0);
                        break;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Both options start unselected, matching the starting selectedSex of -1.
        this.maleIcon.setBackgroundResource(R.drawable.male_normal_icon);
        this.femaleIcon.setBackgroundResource(R.drawable.female_normal_icon);
        this.maleText.setTextColor(Color.parseColor("#666666"));
        this.femaleText.setTextColor(Color.parseColor("#666666"));

        new TitleBuilder(this)
                .setTitle("基本资料")
                .hideBottomLine()
                .setBackClickListener(this);
        // Permission is asked each time the screen is created, before the user opens the picker.
        this.requestStorageAndCameraPermissions();
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached and the field cleared; the null check skips this when it is
        // already cleared.
        super.onDestroy();
        MyUtil.fixInputMethodLeak(this);
        if (this.modifyUserInfoPresenter != null) {
            this.modifyUserInfoPresenter.detach();
            this.modifyUserInfoPresenter = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 3 matches the request made in requestStorageAndCameraPermissions, and code 2 sets
        // gpsPermissionGranted. In both cases allGranted decides from grantResults, and a refusal
        // opens the settings dialog with the tip text for that kind of permission.
        switch (requestCode) {
            case 2:
                gpsPermissionGranted = PermissionUtils.allGranted(grantResults);
                if (!gpsPermissionGranted) {
                    this.showPermissionDialog(MyUtil.getText("gps_tips"));
                }
                break;
            case 3:
                sdcardPermissionGranted = PermissionUtils.allGranted(grantResults);
                if (!sdcardPermissionGranted) {
                    this.showPermissionDialog(MyUtil.getText("sdcard_tips"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_header_view:
                // Opens a single-image gallery with a camera button, a fixed 1:1 crop and
                // compression. The result returns to onActivityResult under
                // PictureConfig.CHOOSE_REQUEST, the code that method checks.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(1)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(3)// 每行显示个数
                        .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                        .previewImage(true)// 是否可预览图片
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .enableCrop(true)// 是否裁剪
                        .compress(true)// 是否压缩
                        .glideOverride(100, 100)
                        .withAspectRatio(1, 1)// 裁剪比例
                        .isGif(false)// 是否显示gif图片
                        .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                        .showCropFrame(true)// 是否显示裁剪矩形边框
                        .showCropGrid(false)// 是否显示裁剪矩形网格
                        .openClickSound(false)// 是否开启点击声音
                        .selectionMedia(this.selectedMedia)// 是否传入已选图片
                        .cropCompressQuality(10)// 裁剪压缩质量
                        .minimumCompressSize(50)// 小于50kb的图片不压缩
                        .scaleEnabled(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.ll_female:
                // Acts only when female is not already selected, so repeated taps do not show the
                // notice again. Female is 0; the selected colour is #a16f28 and the unselected one
                // #666666.
                if (this.selectedSex != 0) {
                    this.femaleIcon.setBackgroundResource(R.drawable.female_selected_icon);
                    this.maleIcon.setBackgroundResource(R.drawable.male_normal_icon);
                    this.maleText.setTextColor(Color.parseColor("#666666"));
                    this.femaleText.setTextColor(Color.parseColor("#a16f28"));
                    selectedSex = 0;
                    SystemNotification.getInstance().show("女");
                }
                break;
            case R.id.ll_male:
                // Male is 1. This branch sets the field before changing the visuals; the end state
                // matches the female branch in reverse.
                if (this.selectedSex != 1) {
                    this.selectedSex = 1;
                    SystemNotification.getInstance().show("男");
                    this.maleIcon.setBackgroundResource(R.drawable.male_selected_icon);
                    this.femaleIcon.setBackgroundResource(R.drawable.female_normal_icon);
                    this.maleText.setTextColor(Color.parseColor("#a16f28"));
                    this.femaleText.setTextColor(Color.parseColor("#666666"));
                }
                break;
            case R.id.modify_submit:
                String name = this.nameEdit.getText().toString();
                String password = this.passwordEdit.getText().toString();
                // The nickname must be non-empty; its length is already capped by the watcher.
                if (name == null || name.length() < 1) {
                    SystemNotification.getInstance().show("昵称不能为空");
                    return;
                }
                // Requires at least 6 characters. Because the watcher caps the password at 12
                // units, an accepted password is 6–12 single-unit characters. PwdCheckUtil then
                // applies its own rule, which the user sees as "digits plus letters".
                if (password == null || password.length() < 6) {
                    SystemNotification.getInstance().show("密码不能小于6位");
                    return;
                }
                if (!PwdCheckUtil.isValidPassword(password)) {
                    SystemNotification.getInstance().show("密码由数字+字母组成");
                    return;
                }
                // user_id goes in as a string, while sex goes in as an Integer: -1 if no option
                // was tapped, 0 for female, 1 for male.
                Map<String, Object> param = new HashMap<>();
                param.put("user_id", String.valueOf(MyApplication.currentUser.id));
                param.put("name", name);
                param.put("password", password);
                param.put("sex", this.selectedSex);
                // headerPath is passed separately and is empty when no picture was chosen.
                this.modifyUserInfoPresenter.uploadFiles(param, headerPath);
                break;
            default:
                break;
        }
    }

}
