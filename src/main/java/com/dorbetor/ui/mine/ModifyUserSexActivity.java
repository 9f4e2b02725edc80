/*
 * Lets the logged-in user choose male or female and submits that choice through
 * ModifyUserInfoPresenter. onCreate preselects a row from the stored user's sex. Each row click
 * updates the sex field and swaps which check icon is visible. A click with id btn_main_right
 * sends the current value. The presenter answers through showModifyError or onSubmitSuccess, and
 * onDestroy detaches it.
 */
package com.dorbetor.ui.mine;

import android.os.Bundle;
import android.view.View;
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
import com.dorbetor.view.widget.MyTypeFaceTextView;

public class ModifyUserSexActivity extends BaseActivity implements IModifyUserInfoView {


    private ModifyUserInfoPresenter presenter;
    private RelativeLayout maleLayout, femaleLayout;
    private MyTypeFaceTextView maleText, femaleText;
    private ImageView maleIcon, femaleIcon;
    /**
     * Starts at -1, meaning no choice yet. onCreate replaces it when a user is logged in, and the
     * row clicks in onViewClick overwrite it.
     */
    private int sex = -1;//0表示女，1表示男

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_sex);
        femaleIcon = (ImageView) findViewById(R.id.iv_icon_female);
        maleIcon = (ImageView) findViewById(R.id.iv_icon_male);
        // Both icons get the same selection drawable, so only their visibility tells the user
        // which row is chosen.
        femaleIcon.setBackgroundResource(R.drawable.icon_select_sex);
        maleIcon.setBackgroundResource(R.drawable.icon_select_sex);
        maleText = (MyTypeFaceTextView) findViewById(R.id.tv_sex_male);
        femaleText = (MyTypeFaceTextView) findViewById(R.id.tv_female);
        maleText.setTextContain("account_male");
        femaleText.setTextContain("account_female");
        maleLayout = (RelativeLayout) findViewById(R.id.rl_modify_sex_male);
        femaleLayout = (RelativeLayout) findViewById(R.id.rl_modify_sex_female);
        // Clicks on either row are handled in onViewClick below.
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        // With no user, neither icon's visibility is set here, so both keep their layout state and
        // sex stays -1.
        if (MyApplication.currentUser != null){
            // Only 0 selects female; any other stored value selects male. For example, a stored 2
            // shows male and would submit 1 unless the user changes it.
            if (MyApplication.currentUser.sex == 0){
                sex= 0;
                femaleIcon.setVisibility(View.VISIBLE);
                maleIcon.setVisibility(View.GONE);
            }else {
                sex = 1;
                femaleIcon.setVisibility(View.GONE);
                maleIcon.setVisibility(View.VISIBLE);
            }
        }
        new TitleBuilder(this)
                .setTitle("account_gender_title").setBarColor("#f4f4f4")
                .setRightButton(R.drawable.fabu_btn_bg,
                        DensityUtil.dip2px(44.0F), DensityUtil.dip2px(29.0F),
                        MyUtil.getText("setting_finish")
                        , "#ffffff")
                .setRightClickListener(this)
                .setBackClickListener(this);
        // The presenter reports the result of the request back through showModifyError or
        // onSubmitSuccess.
        presenter = new ModifyUserInfoPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy nulls the presenter after detaching it, so this check keeps a repeated call
        // harmless.
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
    }


    @Override
    public void showModifyError(int errorCode) {
        SystemNotification.getInstance().show("修改性别失败");
    }

    /**
     * The presenter calls this once the change is accepted; the page closes and a success notice
     * is shown.
     */
    @Override
    public void onSubmitSuccess() {
        finish();
        SystemNotification.getInstance().show("修改性别成功");
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.rl_modify_sex_male:
                sex = 1;
                femaleIcon.setVisibility(View.GONE);
                maleIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_modify_sex_female:
                sex = 0;
                femaleIcon.setVisibility(View.VISIBLE);
                maleIcon.setVisibility(View.GONE);
                break;
            case R.id.btn_main_right:
                // Sends whatever value the icons currently show; with no user logged in there is
                // no one to send it for.
                if (MyApplication.currentUser != null) {
                    presenter.modifySex(MyApplication.currentUser.id, sex);
                }
                break;
            default:
                break;
        }
    }
}
