/*
 * Text views, built in code or from XML, whose content can be given as a key; setTextContain
 * resolves it through MyUtil.getText once per call, and the text is not refreshed afterwards by
 * this class.
 */
package com.dorbetor.view.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dorbetor.tool.MyUtil;

/**
 * 按语言表的键显示文字的 TextView：setTextContain 显示键在当前语言下的文字。
 */
public class MyTypeFaceTextView extends AppCompatTextView {

    public MyTypeFaceTextView(Context context) {
        super(context);
    }

    public MyTypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextContain(String key) {
        setText(MyUtil.getText(key));
    }
}
