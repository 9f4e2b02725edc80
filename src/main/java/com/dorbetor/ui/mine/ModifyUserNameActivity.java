/*
 * Edits the signed-in user's nickname. onCreate binds the input and a clear button, pre-fills the
 * current name with the cursor at its end, adds a finish button to the title bar and creates the
 * presenter. The clear button empties the field. The finish button checks that the field is not
 * empty and passes the user id and name to the presenter; its success callback closes the screen
 * and its error callback shows a failure notice.
 */
package com.dorbetor.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.presenter.ModifyUserInfoPresenter;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.tool.TitleBuilder;
import com.dorbetor.ui.base.BaseActivity;
import com.dorbetor.ui.uiinterface.IModifyUserInfoView;

public class ModifyUserNameActivity extends BaseActivity implements IModifyUserInfoView {
    /**
     * 昵称输入框
     **/
    private EditText nameEdit;
    /**
     * 清除按钮布局
     **/
    private RelativeLayout clearLayout;
    /**
     * The icon sits inside clearLayout, and taps are taken on the layout, not the icon.
     */
    private ImageView clearIcon;

    private ModifyUserInfoPresenter modifyUserInfoPresenter;

    @Override
    public void showModifyError(int tag) {
        // Every failure shows the same message, whatever the tag.
        SystemNotification.getInstance().show("修改昵称失败");
    }

    @Override
    public void onSubmitSuccess() {
        // The screen finishes first, then the success message is shown.
        this.finish();
        SystemNotification.getInstance().show("修改昵称成功");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_midify_user_name);
        this.nameEdit = (EditText) this.findViewById(R.id.input_name_comment);


        this.clearLayout = (RelativeLayout) this.findViewById(R.id.rl_iv_delete);
        this.clearIcon = (ImageView) this.findViewById(R.id.iv_delete);
        this.clearIcon.setBackgroundResource(R.drawable.icon_delete);
        this.clearLayout.setOnClickListener(this);

        // Only currentUser is null-checked; its name is read for its length, so it must not be
        // null.
        if (MyApplication.currentUser != null) {
            nameEdit.setText(MyApplication.currentUser.name);
            nameEdit.setSelection(MyApplication.currentUser.name.length());
        }

        new TitleBuilder(this)
                .setTitle("setting_nickname")
                .setBarColor("#f4f4f4")
                .setRightButton(R.drawable.fabu_btn_bg,
                        DensityUtil.dp2px(44f),
                        DensityUtil.dp2px(29f),
                        MyUtil.getUpperCaseText("setting_finish"),
                        "#ffffff")
                .setRightClickListener(this)
                .setBackClickListener(this);
        // Bound to this activity as its view; it is detached in onDestroy.
        this.modifyUserInfoPresenter = new ModifyUserInfoPresenter(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyUtil.fixInputMethodLeak(this);
        // The presenter is detached and the field cleared; the null check skips this when it is
        // already cleared.
        if (this.modifyUserInfoPresenter != null) {
            this.modifyUserInfoPresenter.detach();
            this.modifyUserInfoPresenter = null;
        }
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()){
            // Clearing only empties the field; nothing is sent.
            case R.id.rl_iv_delete:
                nameEdit.setText("");
                break;
            // btn_main_right is the title bar's right button, routed here by
            // setRightClickListener.
            case R.id.btn_main_right:
                String name = this.nameEdit.getText().toString();
                // There is no length limit or trimming on this screen, so a name made only of
                // spaces passes this check.
                if(name==null||name.length()<1){
                    SystemNotification.getInstance().show("昵称不能为空");
                    return;
                }
                // currentUser is read here without a null check, and its id is passed as it is.
                modifyUserInfoPresenter.modifyName(MyApplication.currentUser.id,name);
                break;
            default:
                break;
        }
    }
}
