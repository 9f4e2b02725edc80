/*
 * Shows a confirm dialog with a title and cancel and confirm buttons, and reports the choice
 * through DialogClickListener. setTexts and listener must be set before the view is created.
 * onCreateView fills in the texts and default colours, and onActivityCreated runs after it and
 * replaces the colours and background according to MyApplication.darkMode. A click on either
 * button calls the listener and then dismisses the dialog.
 */
package com.dorbetor.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.tool.CommboUtil;
import com.dorbetor.ui.base.BaseDialogFragment;
import com.dorbetor.view.widget.MyTypeFaceTextView;

public class DorbetorTipsDialog extends BaseDialogFragment {

    private MyTypeFaceTextView titleView, cancelView, sureView;

    private LinearLayout contentLayout;

    public DialogClickListener listener;

    private String title, cancelText, sureText, titleColor, cancelColor;

    /**
     * These are the default hex colours applied in onCreateView; the theme colours set in
     * onActivityCreated overwrite them.
     */
    public DorbetorTipsDialog() {
        titleColor = "#7c936e";
        cancelColor = "#b0c19f";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_dorbetor_tips_layout;
    }

    @Override
    protected void onChildClick(View v) {
    }

    public void setTexts(String title, String cancelText, String sureText) {
        this.title = title;
        this.cancelText = cancelText;
        this.sureText = sureText;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Picks the background and text colours from resources by the app-wide dark mode flag; in
        // both themes the confirm text uses the same colour as the title.
        if (MyApplication.darkMode) {
            contentLayout.setBackgroundResource(R.drawable.tips_dialog_bg_dark);
            titleView.setTextColor(getActivity().getResources().getColor(R.color.dark_light_yellow));
            cancelView.setTextColor(getActivity().getResources().getColor(R.color.dark_discovery_yellow));
            sureView.setTextColor(getActivity().getResources().getColor(R.color.dark_light_yellow));
        } else {
            contentLayout.setBackgroundResource(R.drawable.tips_dialog_bg);
            titleView.setTextColor(getActivity().getResources().getColor(R.color.day_lv_se));
            cancelView.setTextColor(getActivity().getResources().getColor(R.color.dialog_cancel_color));
            sureView.setTextColor(getActivity().getResources().getColor(R.color.day_lv_se));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks for which CommboUtil.isDoubleClick returns true are ignored.
        if (!CommboUtil.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    // With no listener set, the dialog stays open, because dismiss is only reached
                    // inside the null check.
                    if (listener != null) {
                        listener.onCancel();
                        dismiss();
                    }
                    break;
                case R.id.tv_sure:
                    if (listener != null) {
                        listener.onSure();
                        dismiss();
                    }
                    break;
            }
        }
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        titleView = view.findViewById(R.id.tv_title);
        cancelView = view.findViewById(R.id.tv_cancel);
        sureView = view.findViewById(R.id.tv_sure);
        contentLayout = view.findViewById(R.id.rl_goto_there_content);
        titleView.setText(title);
        cancelView.setTextContain(cancelText);
        sureView.setTextContain(sureText);
        titleView.setTextColor(Color.parseColor(titleColor));
        cancelView.setTextColor(Color.parseColor(cancelColor));
        sureView.setTextColor(Color.parseColor(titleColor));
        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        return view;

    }

    /**
     * Callback for the two buttons; each method is called before the dialog dismisses itself.
     */
    public interface DialogClickListener {
        void onCancel();

        void onSure();

    }

}
