/*
 * Edits the signed-in user's signature, capped at 30 characters. onCreate binds the input and a
 * counter, attaches the TextWatcher, adds a finish button to the title bar and creates the
 * presenter, then pre-fills the input with the current signature and puts the cursor at its end.
 * While the user types, the watcher updates the "n/30" counter and cuts off text past 30
 * characters. Tapping the title bar's right button sends the user id and the text to the
 * presenter, whose success callback closes the screen.
 */
package com.dorbetor.ui.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.presenter.ModifyUserInfoPresenter;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.tool.TitleBuilder;
import com.dorbetor.ui.base.BaseActivity;
import com.dorbetor.ui.uiinterface.IModifyUserInfoView;

public class ModifySignatrueActivity extends BaseActivity implements IModifyUserInfoView {

    private ModifyUserInfoPresenter modifyUserInfoPresenter;
    private EditText signatureEdit;
    private TextView wordCountText;

    /**
     * This watcher is attached in onCreate before the pre-fill, so the existing signature also
     * passes through the counter and the limit.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field's current text rather than s and counts the trimmed text, so spaces
            // at either end do not count toward 30.
            Editable editable = signatureEdit.getText();
            String str = editable.toString().trim();
            int selEndIndex = Selection.getSelectionEnd(editable);
            int total = 0;
            // Each character counts one, and the counter is rewritten on every pass, so it ends at
            // the trimmed length. If the trimmed text is empty, the loop does not run and the
            // counter keeps its last value.
            for (int i = 0; i < str.length(); i++) {
                total++;
                wordCountText.setText(String.valueOf(total) + "/30");
                // The 31st character (i = 30) trips the limit, and substring(0, 30) keeps the
                // first 30 trimmed characters. setText runs this watcher again with the shorter
                // text, which then passes.
                if (total > 30) {
                    String truncated = str.substring(0, i);
                    signatureEdit.setText(truncated);
                    editable = signatureEdit.getText();
                    int newLen = editable.length();
                    // The cursor position saved before the cut is clamped to the new length (an
                    // end of 35 becomes 30), so setSelection stays in range.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                    break;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // s is not trimmed, so spaces at either end can push it past 30 and show the notice
            // even when the counted text fits.
            if (s.length() > 30) {
                SystemNotification.getInstance().showAtOffset("最大长度为30字！", 0);
            }


        }
    };


    @Override
    public void showModifyError(int tag) {
        // Every failure shows the same message, whatever the tag.
        SystemNotification.getInstance().show("修改个性签名失败");
    }

    @Override
    public void onSubmitSuccess() {
        // The screen finishes first, then the success message is shown.
        this.finish();
        SystemNotification.getInstance().show("修改个性签名成功");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_modify_signatrue);
        this.signatureEdit = (EditText) this.findViewById(R.id.et_signature);
        this.signatureEdit.addTextChangedListener(this.textWatcher);
        this.wordCountText = (TextView) this.findViewById(R.id.tv_num);
        this.wordCountText.setText("0/30");
        new TitleBuilder(this)
                .setTitle("set_signature")
                .setBarColor("#f4f4f4")
                .setRightButton(R.drawable.fabu_btn_bg,
                        DensityUtil.dp2px(44f),
                        DensityUtil.dp2px(29f),
                        MyUtil.getUpperCaseText("setting_finish"),
                        "#ffffff")
                .setRightClickListener(this)
                .setBackClickListener(this);

        this.modifyUserInfoPresenter = new ModifyUserInfoPresenter(this);
        // Both the user and the signature are checked for null; setSelection puts the cursor after
        // the pre-filled text.
        if (MyApplication.currentUser != null && MyApplication.currentUser.signature != null) {
            signatureEdit.setText(MyApplication.currentUser.signature);
            signatureEdit.setSelection(MyApplication.currentUser.signature.length());
        }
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
            // btn_main_right is the title bar's right button, routed here by
            // setRightClickListener. The text is sent untrimmed and may be empty, and currentUser
            // is read without a null check.
            case R.id.btn_main_right:
                String signature = this.signatureEdit.getText().toString();
                this.modifyUserInfoPresenter.modifySignature(MyApplication.currentUser.id, signature);
                break;
            default:
                break;
        }
    }

}
