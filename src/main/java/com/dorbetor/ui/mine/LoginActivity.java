/*
 * Drives a phone login screen with two modes, password and SMS code, plus WeChat, QQ and Weibo
 * buttons. loginType picks the mode: a submit sends the phone and the second field to either
 * LoginPresenter.login or verifyCode, and results arrive through the ILoginView callbacks. A code
 * request disables the code view, and onCodeSent starts a one-second Timer countdown that
 * re-enables it. stopCountdown resets the countdown on a mode switch and on destroy. Third-party
 * results come back through onActivityResult to the SDK handlers, and LoginUtils's listener
 * forwards their params to the presenter.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.rxbus2.RxBus;
import com.tencent.tauth.Tencent;
import com.dorbetor.R;
import com.dorbetor.eventmodle.EventLoginStatus;
import com.dorbetor.presenter.LoginPresenter;
import com.dorbetor.tool.LogUtil;
import com.dorbetor.tool.LoginUtils;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.tool.TitleBuilder;
import com.dorbetor.ui.base.BaseActivity;
import com.dorbetor.ui.uiinterface.ILoginView;
import com.dorbetor.ui.uiinterface.IOnNotifyLoginScc;
import com.dorbetor.view.widget.MyTypeFaceTextView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户登录
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ILoginView {


    private MyTypeFaceTextView quickLoginText;
    private ImageView leftArrowIcon;
    private RelativeLayout quickLoginLayout;
    private Button submitButton;
    private EditText phoneInput;
    private EditText passwordInput;
    private ImageView logoImage;
    private Button changeTypeButton;
    /**
     * Built lazily by startCountdown and cancelled and nulled by stopCountdown, because a
     * cancelled TimerTask cannot be scheduled again.
     */
    TimerTask countdownTask;

    private TextView messageText;
    private LoginPresenter presenter;

    /**
     * onCreate sets this to 1 and switchLoginType toggles it between 1 and 0, so -1 exists only
     * before onCreate.
     */
    private int loginType = -1; /*1 密码登录 0 快速登录*/
    private int lastLoginType = -1;

    /**
     * stopCountdown cancels and nulls this, because a cancelled Timer accepts no new tasks;
     * startCountdown builds a new one when it finds null.
     */
    private Timer timer = new Timer();
    /**
     * Decremented before each display, so the first tick shows 59; stopCountdown puts it back to
     * 60.
     */
    private int countdownSeconds = 60;


    private MyTypeFaceTextView forgotCodeText;
    private ImageView weixinIcon;
    private ImageView qqIcon;
    private ImageView weiboIcon;
    private ImageView agreementIcon;
    private TextView middleTextView;
    private TitleBuilder titleBuilder;

    private MyTypeFaceTextView orText;
    private MyTypeFaceTextView orLabel;
    private MyTypeFaceTextView leftText;
    private MyTypeFaceTextView middleText;



    /**
     * Registered with LoginUtils in onCreate and cleared in onDestroy; the null check skips a
     * callback that arrives after onDestroy has nulled the presenter.
     */
    private IOnNotifyLoginScc loginSuccessListener = new IOnNotifyLoginScc() {
        @Override
        public void onLoginNotify(Map<String, String> params) {
            if(presenter!=null){
                presenter.loginThirdParty(params);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor("#FFFFFF");
        setContentView(R.layout.activity_login);
        
        // Password mode is the start state, matching the password-mode labels set below.
        loginType = 1;//密码登录


        phoneInput = (EditText) findViewById(R.id.login_name);
        passwordInput = (EditText) findViewById(R.id.login_password);
        // Both fields share one watcher, so typing in either one hides a shown error message.
        phoneInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);

        submitButton = (Button) findViewById(R.id.login_submit_btn);
        logoImage= (ImageView) findViewById(R.id.iv_log);
        logoImage.setBackgroundResource(R.drawable.icon_logo);



        forgotCodeText = (MyTypeFaceTextView) findViewById(R.id.tv_wangji_ma);
        // In password mode this view shows no text; switchLoginType gives it the code-request
        // label in code mode.
        forgotCodeText.setText("");

        forgotCodeText.setOnClickListener(this);

        orText = (MyTypeFaceTextView) findViewById(R.id.tv_or_text);
        orLabel = (MyTypeFaceTextView) findViewById(R.id.tv_OR);
        leftText = (MyTypeFaceTextView) findViewById(R.id.tv_left_text);
        middleText = (MyTypeFaceTextView) findViewById(R.id.tv_middle_text);


        weixinIcon = (ImageView) findViewById(R.id.iv_weixin_login);
        qqIcon = (ImageView) findViewById(R.id.iv_qq_login);
        weiboIcon = (ImageView) findViewById(R.id.iv_weibo_login);
        agreementIcon = (ImageView) findViewById(R.id.iv_xieyi_icon);



        weixinIcon.setBackgroundResource(R.drawable.login_weixin_icon);
        qqIcon.setBackgroundResource(R.drawable.login_qq_icon);
        weiboIcon.setBackgroundResource(R.drawable.login_weibo_icon);
        agreementIcon.setBackgroundResource(R.drawable.icon_xieyi_normal);

        middleTextView = (TextView) findViewById(R.id.tv_middle_text);
        middleTextView.setOnClickListener(this);
        weixinIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        agreementIcon.setOnClickListener(this);


        quickLoginText = (MyTypeFaceTextView) findViewById(R.id.tv_shouji_kuaijie);
        messageText = (TextView) findViewById(R.id.tv_message);
        leftArrowIcon = (ImageView) findViewById(R.id.iv_left_jiantou_icon);
        quickLoginLayout = (RelativeLayout) findViewById(R.id.rl_shouji_kuaijie);
        changeTypeButton = (Button) findViewById(R.id.change_login_type_btn);


        quickLoginLayout.setOnClickListener(this);
        leftArrowIcon.setBackgroundResource(R.drawable.icon_shouji_kuaijie);

        // These are the password-mode labels; switchLoginType rewrites them on each toggle.
        quickLoginText.setTextContain("login_phone");
        changeTypeButton.setText(MyUtil.getLocalizedText("login_phone"));

        changeTypeButton.setOnClickListener(this);
        presenter = new LoginPresenter(this);

        //本地化
            phoneInput.setHint(MyUtil.getLocalizedText("login_enter_phone"));
            passwordInput.setHint(MyUtil.getLocalizedText("login_pwd"));
            submitButton.setText(MyUtil.getLocalizedText("denglu"));

            orText.setTextContain("or");
            orLabel.setTextContain("tv_or");
            leftText.setTextContain("create_account_tips");
            middleText.setTextContain("user_agreement");


        submitButton.setOnClickListener(this);

        // The back icon and the right-hand registration label both report their clicks to this
        // activity's listener.
        titleBuilder=new TitleBuilder(this).setTitle("denglu")
                .setBarColor("#ffffff")
                .showBackIcon()
                .setBackClickListener(this)
                .setRightText(14.4F,"#1f1f1f",MyUtil.getLocalizedText("zhuce"))
                .setRightTextClickListener(this);

        LoginUtils.getInstance().setLoginListener(loginSuccessListener);
    }





    /**
     * Field initializers run before onCreate, so this watcher already exists when onCreate
     * attaches it; INVISIBLE keeps the message's layout space so the form does not shift.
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
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is nulled after release so a late third-party callback in
        // loginSuccessListener is ignored.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        LoginUtils.getInstance().clearLoginListener();

        // Cancels the timer so no tick can touch the views after the activity is gone.
        stopCountdown();

    }

    @Override
    public void onViewClick(View v) {

        switch (v.getId()) {

            case R.id.tv_wangji_ma:
                // In password mode a tap only keeps the view clickable; only code mode sends a
                // request.
                if(loginType==1){
                    forgotCodeText.setClickable(true);
                }else if(loginType==0){
                    requestVerifyCode();

                }

                break;

            case R.id.login_submit_btn:

                String phone = phoneInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                if (phone == null || phone.isEmpty()) {

                    SystemNotification.getInstance().show("手机号不能为空");
                    return;
                }

                if (password == null || password.isEmpty()) {
                    SystemNotification.getInstance().show("密码不能为空");
                    return;
                }

                // One pair of fields serves both modes: in code mode the password field holds the
                // SMS code, as its hint says. With phone "13800000000" and field "1234", mode 0
                // calls verifyCode with those two strings.
                if (loginType == 1) {
                    presenter.login(phone, password);
                } else if (loginType == 0) {
                    presenter.verifyCode(phone, password);
                }

                break;



            // The quick-login row and the mode button both toggle the mode the same way.
            case R.id.rl_shouji_kuaijie:
            case R.id.change_login_type_btn:
                switchLoginType();

                break;
            case R.id.iv_weixin_login:


                // The result of this and the other two third-party logins reaches the presenter
                // through loginSuccessListener.
                LoginUtils.getInstance().loginWechat();
                break;
            case R.id.iv_qq_login:
                LoginUtils.getInstance().loginQq(this);
                break;

            case R.id.iv_weibo_login:
                LoginUtils.getInstance().loginWeibo(this);
                break;

            // The login screen is finished after the registration screen opens, so back from
            // registration does not return here.
            case R.id.main_right_text:
                Intent registerIntent = new Intent(this,RegisterActivity.class);
                startActivity(registerIntent);
                finish();
                break;

        }

    }




    /**
     * Disables the view once the phone is valid and the request goes out, so a second tap cannot
     * send a second request while this one runs; a failure message enables it again.
     */
    private void requestVerifyCode() {
        // The empty check runs before the format check, so an empty field gets the "cannot be
        // empty" message rather than the format one.
        String phone = phoneInput.getText().toString().trim();
        if (phone == null || phone.isEmpty()) {
            SystemNotification.getInstance().show("手机号不能为空");
        } else if (!MyUtil.isValidPhoneNumber(phone)) {
            SystemNotification.getInstance().show("手机号格式不正确");
        } else {
            forgotCodeText.setClickable(false);
            presenter.sendVerifyCode(phone);
        }
    }



    /**
     * The first tick runs 1000 ms after the call and then every 1000 ms; a timer or task nulled by
     * stopCountdown is rebuilt here first.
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

    /**
     * Flips the mode, then rewrites the labels and hints for the new mode. The title is "denglu"
     * in both branches. The closing stopCountdown drops any running countdown so it does not carry
     * across modes.
     */
    private void switchLoginType() {
        if (loginType == 1) {
            loginType = 0;
        } else {
            loginType = 1;
        }
        if (loginType == 1) { //密码登录
            forgotCodeText.setClickable(true);
            quickLoginText.setTextContain("login_phone");
            changeTypeButton.setText(MyUtil.getLocalizedText("login_phone"));
            forgotCodeText.setText("");
            passwordInput.setHint(MyUtil.getLocalizedText("login_pwd"));

            titleBuilder.setTitle("denglu");

        } else if (loginType == 0) {//快捷登录
            quickLoginText.setTextContain("login_phone");
            changeTypeButton.setText(MyUtil.getLocalizedText("login_title"));
            forgotCodeText.setTextContain("get_verification_code");
            passwordInput.setHint(MyUtil.getLocalizedText("yanzhengma"));
            titleBuilder.setTitle("denglu");
        }
        stopCountdown();
    }




    /**
     * Timer ticks run on the timer's own thread, so each tick posts its view changes to the UI
     * thread. Starting from 60, tick one shows "59" plus the suffix. Tick sixty brings the count
     * to 0, which is below 1, so stopCountdown resets it to 60 and the view is clickable again
     * with its color and label restored.
     */
    private TimerTask createCountdownTask() {
        return new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        forgotCodeText.setText(String.valueOf(countdownSeconds) +MyUtil.getLocalizedText("chongxinhuoqu"));
                        forgotCodeText.setTextColor(Color.parseColor("#999999"));

                        forgotCodeText.setClickable(false);
                        if (countdownSeconds < 1) {
                            stopCountdown();
                            forgotCodeText.setClickable(true);
                            forgotCodeText.setTextColor(Color.parseColor("#944c00"));
                            forgotCodeText.setTextContain("get_verification_code");
                        }
                    }
                });
            }
        };
    }

    /**
     * Can be called when nothing is running, since the null checks skip cancelling; it also runs
     * from inside a tick to end the countdown.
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
    public void showLoginError(int code) {
        // Only code 411 gets the wrong-password text; every other code gets the generic failure
        // text.
        if (code == 411) {
            SystemNotification.getInstance().show("用户密码不对");
        } else {
            SystemNotification.getInstance().show("登录失败");
        }
    }

    @Override
    public void showLoginMessage(int type, String message) {
        // type is not used; every message is shown in the same view, which the text watcher hides
        // again on the next edit.
        forgotCodeText.setClickable(true);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(message);
    }

    @Override
    public void onSubmitSuccess() {
        SystemNotification.getInstance().show("登录成功");
        // Subscribers on the default RxBus receive loggedIn=true before this screen closes.
        EventLoginStatus s = new EventLoginStatus();
        s.loggedIn = true;
        RxBus.getDefault().post(s);
        this.finish();

    }

    @Override
    public void onCodeSent() {
        // Each tick keeps the code view unclickable until the count runs out.
        startCountdown();
    }






    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log("LoginActivity", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // QQ SDK login request codes
        if (requestCode == 11101 || requestCode == 10102) {
            // These two request codes are routed to the Tencent SDK with the QQ listener held by
            // LoginUtils.
            Tencent.onActivityResultData(requestCode, resultCode, data, LoginUtils.getInstance().getQqListener());
        }
        // Every result is also offered to the SSO handler whenever LoginUtils holds one, whatever
        // the request code.
        if (LoginUtils.getInstance().getSsoHandler() != null) {
            LoginUtils.getInstance().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }





}
