/*
 * Lets the signed-in user change their password. onCreate binds three input fields and a submit
 * button, sets their texts from MyUtil.getText keys, and creates a ModifyUserInfoPresenter bound
 * to this view. A submit click checks that all three fields are filled and that the two new
 * entries match, then passes the current user's id, the old password and the new password to the
 * presenter. The presenter answers through showModifyError or onSubmitSuccess, and onSuccess
 * closes the screen. onDestroy detaches the presenter.
 */
package com.dorbetor.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.presenter.ModifyUserInfoPresenter;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.tool.TitleBuilder;
import com.dorbetor.ui.base.BaseActivity;
import com.dorbetor.ui.uiinterface.IModifyUserInfoView;

public class ModifyPasswordActivity extends BaseActivity implements IModifyUserInfoView {

    /***
     * 输入框
     ****/
    private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    /**
     * 提交
     **/
    private Button submitButton;
    /**
     * presenter
     **/
    private ModifyUserInfoPresenter modifyUserInfoPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_modify_password);
        this.oldPasswordEdit = (EditText) this.findViewById(R.id.et_old_login_password);
        this.newPasswordEdit = (EditText) this.findViewById(R.id.et_new_login_password);
        this.confirmPasswordEdit = (EditText) this.findViewById(R.id.et_re_new_login_password);
        this.submitButton = (Button) this.findViewById(R.id.btn_submit);
        // The activity itself is the listener; the submit click is handled in onViewClick by the
        // id btn_submit.
        this.submitButton.setOnClickListener(this);

        // Hints and the button label are looked up by key through MyUtil.getText, not taken from
        // the layout.
        oldPasswordEdit.setHint(MyUtil.getText("setting_modify_old_pwd"));
        newPasswordEdit.setHint(MyUtil.getText("setting_modify_new_pwd"));
        confirmPasswordEdit.setHint(MyUtil.getText("setting_modify_confirm_new_pwd"));
        submitButton.setText(MyUtil.getText("setting_modify_confirm_btn"));

        new TitleBuilder(this)
                .setTitle("setting_modify_pwd")
                .setBarColor("#f4f4f4")
                .setBackClickListener(this);
        // The presenter keeps this activity as its view and reports back through showModifyError
        // or onSubmitSuccess.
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
        switch (view.getId()) {
            case R.id.btn_submit:
                String oldPassWord = this.oldPasswordEdit.getText().toString();
                String newPassword = this.newPasswordEdit.getText().toString();
                String confirmPassword = this.confirmPasswordEdit.getText().toString();
                // The checks run in order and stop at the first failure, so only one message shows
                // per click. For example, an empty old password together with mismatched new
                // entries reports only the missing old password.
                if (oldPassWord == null || oldPassWord.length() < 1) {
                    SystemNotification.getInstance().show("请输入原密码");
                    return;
                }

                if (newPassword == null || newPassword.length() < 1) {
                    SystemNotification.getInstance().show("请输入新密码");
                    return;
                }

                if (confirmPassword == null || confirmPassword.length() < 1) {
                    SystemNotification.getInstance().show("请输入确认新密码");
                    return;
                }

                // This is an exact, case-sensitive comparison; no length or character rules are
                // applied on this screen.
                if (!newPassword.equals(confirmPassword)) {
                    SystemNotification.getInstance().show("新密码跟确认密码不一致");
                    return;
                }
                // The id is sent as a string, and MyApplication.currentUser is read without a null
                // check, so it must be set before this screen is used.
                this.modifyUserInfoPresenter.changePassword(String.valueOf(MyApplication.currentUser.id), oldPassWord, newPassword);
                break;
            default:
                break;
        }
    }

    @Override
    public void showModifyError(int tag) {
        // Every failure shows the same message, whatever the tag.
        SystemNotification.getInstance().show("修改密码失败");
    }

    @Override
    public void onSubmitSuccess() {
        // The screen finishes first and the success message is shown after, so it appears as the
        // screen closes.
        this.finish();
        SystemNotification.getInstance().show("修改密码成功");
    }
}
