/*
 * An EditText whose hint can be given as a key, resolved through MyUtil.getText at the moment
 * setHintContain is called.
 */
package com.dorbetor.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dorbetor.tool.MyUtil;

/**
 * 按语言表显示提示文字的 EditText
 */
public class MyTypeFaceEditText extends EditText {

    public MyTypeFaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 提示文字取语言表中 key 对应的文字
     */
    public void setHintContain(String key) {
        setHint(MyUtil.getText(key));
    }
}
