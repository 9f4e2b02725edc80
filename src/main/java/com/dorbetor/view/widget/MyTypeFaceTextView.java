package com.dorbetor.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorbetor.tool.MyUtil;

/**
 * 按语言表显示文字的 TextView
 */
public class MyTypeFaceTextView extends TextView {

    public MyTypeFaceTextView(Context context) {
        super(context);
    }

    public MyTypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTypeFaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 显示语言表中 key 对应的文字；表中没有时显示 key 本身
     */
    public void setTextContain(String key) {
        String text = MyUtil.getText(key);
        setText(text.isEmpty() ? key : text);
    }
}
