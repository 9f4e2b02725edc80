/*
 * Registers a new account with a phone number and an SMS code. The send-code link checks the phone
 * format, asks the presenter for a code and disables itself. When the presenter calls onCodeSent,
 * a java.util.Timer counts down 60 seconds on the UI thread before the link is re-enabled. Submit
 * checks the phone and code, then hands them to the presenter in a map. On success the presenter's
 * callback opens ModifyUserInfoActivity and closes this page. An error text shown by
 * showRegisterMessage is hidden again by any edit in either field.
 */
package com.dorbetor.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbetor.R;
import com.dorbetor.presenter.RegisterPresenter;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.tool.TitleBuilder;
import com.dorbetor.ui.base.BaseActivity;
import com.dorbetor.ui.uiinterface.IRegisterView;
import com.dorbetor.view.widget.MyTypeFaceTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements IRegisterView {

    private EditText phoneInput, codeInput;
    private ImageView logoImage, weixinIcon, qqIcon, weiboIcon, agreementIcon;
    private TextView messageText;
    private MyTypeFaceTextView sendCodeText, orText, leftText, middleTextStyled;
    private TextView middleTextPlain;
    private Button submitButton;
    private RegisterPresenter presenter;

    /**
     * Created eagerly, but stopCountdown nulls it, so startCountdown must recreate it before
     * scheduling again.
     */
    private Timer timer = new Timer();
    /**
     * Decremented before each display, so the first tick shows 59. The 60th tick reaches 0, which
     * ends the countdown, and stopCountdown resets the value to 60.
     */
    private int countdownSeconds = 60;
    /**
     * A TimerTask can be scheduled only once, so stopCountdown cancels and nulls it.
     * startCountdown must therefore not run again while a countdown is active, or Timer rejects
     * the reused task.
     */
    TimerTask countdownTask;

    /**
     * Shared by both input fields, so typing in either one hides any error message from the
     * presenter.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            messageText.setVisibility(View.INVISIBLE);
            messageText.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void showRegisterMessage(int errorCode, String message) {
        // Re-enables the send-code link that onViewClick disabled when it asked for a code. The
        // message stays visible until the next edit.
        sendCodeText.setClickable(true);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(message);
    }

    @Override
    public void showRegisterError(int errorCode) {
        SystemNotification.getInstance().show("注册失败");
    }

    @Override
    public void onSubmitSuccess() {
        SystemNotification.getInstance().show("注册成功");
        Intent intent = new Intent(this, ModifyUserInfoActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCodeSent() {
        startCountdown();
    }

    /**
     * Recreates the timer and task when a previous stopCountdown nulled them. The first tick comes
     * after one second, then one tick each second.
     */
    private void startCountdown() {
        if (timer == null) {
            timer = new Timer();
        }
        if (countdownTask == null) {
            countdownTask = createCountdownTask();
        }
        timer.schedule(countdownTask, 1000, 1000);
    }

    private TimerTask createCountdownTask() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Timer ticks arrive on a background thread, so the view updates and the
                // countdownSeconds change are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        sendCodeText.setText(countdownSeconds + MyUtil.getText("chongxinhuoqu"));
                        sendCodeText.setTextColor(Color.parseColor("#999999"));
                        // Kept disabled on every tick, so an earlier re-enable cannot let a second
                        // request through mid-countdown.
                        sendCodeText.setClickable(false);
                        // The check is < 1 rather than == 0, so it also stops if the count ever
                        // goes below zero.
                        if (countdownSeconds < 1) {
                            // Cancelling from inside a running task is allowed; it stops further
                            // ticks and resets the count to 60 for the next request.
                            stopCountdown();
                            sendCodeText.setClickable(true);
                            sendCodeText.setTextColor(Color.parseColor("#944c00"));
                            sendCodeText.setTextContain("get_verification_code");
                        }
                    }
                });
            }
        };
        return task;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("#FFFFFF");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        phoneInput = (EditText) findViewById(R.id.edit_phone);
        codeInput = (EditText) findViewById(R.id.edit_yanzhenma);
        phoneInput.addTextChangedListener(textWatcher);
        codeInput.addTextChangedListener(textWatcher);
        sendCodeText = (MyTypeFaceTextView) findViewById(R.id.tv_yanzhen_ma);
        sendCodeText.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.submit);
        logoImage = (ImageView) findViewById(R.id.iv_log);
        logoImage.setBackgroundResource(R.drawable.icon_logo);
        orText = (MyTypeFaceTextView) findViewById(R.id.tv_OR);
        leftText = (MyTypeFaceTextView) findViewById(R.id.tv_left_text);
        middleTextStyled = (MyTypeFaceTextView) findViewById(R.id.tv_middle_text);
        weixinIcon = (ImageView) findViewById(R.id.iv_weixin_login);
        qqIcon = (ImageView) findViewById(R.id.iv_qq_login);
        weiboIcon = (ImageView) findViewById(R.id.iv_weibo_login);
        agreementIcon = (ImageView) findViewById(R.id.iv_xieyi_icon);
        messageText = (TextView) findViewById(R.id.tv_message);
        weixinIcon.setBackgroundResource(R.drawable.login_weixin_icon);
        qqIcon.setBackgroundResource(R.drawable.login_qq_icon);
        weiboIcon.setBackgroundResource(R.drawable.login_weibo_icon);
        agreementIcon.setBackgroundResource(R.drawable.icon_xieyi_normal);
        // This looks up the same tv_middle_text view as middleTextStyled, so both fields refer to
        // one view, and this line gives it its click listener.
        middleTextPlain = (TextView) findViewById(R.id.tv_middle_text);
        middleTextPlain.setOnClickListener(this);
        weixinIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        agreementIcon.setOnClickListener(this);
        sendCodeText.setTextContain("get_verification_code");
        phoneInput.setHint(MyUtil.getText("login_enter_phone"));
        codeInput.setHint(MyUtil.getText("yanzhengma"));
        submitButton.setText(MyUtil.getText("xiayibu"));
        submitButton.setOnClickListener(this);
        orText.setTextContain("tv_or");
        leftText.setTextContain("create_account_tips");
        middleTextStyled.setTextContain("user_agreement");
        presenter = new RegisterPresenter(this);
        // The title's right text leads to login; its click is handled in onViewClick.
        new TitleBuilder(this)
                .setTitle("zhuce").setBarColor("#ffffff")
                .showBackIcon().setBackClickListener(this)
                .setRightText(14.4F, "#1f1f1f", MyUtil.getText("denglu"))
                .setRightTextClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyUtil.fixInputMethodLeak(this);
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
        // Cancels the timer so no further ticks are scheduled after the page is gone.
        stopCountdown();
    }


    /**
     * Does nothing harmful when no countdown is running: each part is checked for null, and the
     * count is always reset to 60.
     */
    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        countdownSeconds = 60;
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            // Switches to LoginActivity and closes this page, so back does not return to
            // registration.
            case R.id.main_right_text:
                Intent intent1 = new Intent(this, LoginActivity.class);
                startActivity(intent1);
                finish();
                break;
            case R.id.tv_yanzhen_ma:
                String phone = phoneInput.getText().toString().trim();
                if (!MyUtil.isValidPhoneNumber(phone)) {
                    SystemNotification.getInstance().show("手机号格式不正确");
                    return;
                }
                presenter.sendVerificationCode(phone);
                // The link stays disabled until the countdown from onCodeSent ends or
                // showRegisterMessage re-enables it.
                sendCodeText.setClickable(false);
                break;
            case R.id.submit:
                // The phone is trimmed before checking, so " 13800000000 " is checked and sent
                // without the spaces.
                String phoneValue = phoneInput.getText().toString().trim();
                if (!MyUtil.isValidPhoneNumber(phoneValue)) {
                    SystemNotification.getInstance().show("手机号格式不正确");
                    return;
                }
                // The code is not trimmed, so a code of only spaces passes the empty check below
                // and is sent as typed.
                String codeValue = codeInput.getText().toString();
                // After a successful isValidPhoneNumber check above, this empty check can only matter
                // if that check accepts empty input.
                if (phoneValue == null || phoneValue.isEmpty()) {
                    SystemNotification.getInstance().show("手机号不能为空");
                    return;
                }
                if (codeValue == null || codeValue.isEmpty()) {
                    SystemNotification.getInstance().show("验证码不能为空");
                    return;
                }
                // The presenter receives the values under the keys "phone" and "code".
                Map<String, String> param = new HashMap<>();
                param.put("phone", phoneValue);
                param.put("code", codeValue);
                presenter.verifyIdentifyCode(param);
                break;
            default:
                break;
        }
    }
}
