/*
 * Static helpers: a null-or-empty list check, and a dp-to-pixel conversion that adds 0.5 before
 * truncating, so 56dp at density 1.5 gives 84.
 */
package com.dorbetor.excelpanel;

import android.content.Context;

import java.util.List;

/**
 * ExcelPanel 的小工具
 */
public class UtilsExcelPanel {

    public static <T> boolean isEmpty(List<T> list) {
        return list == null || list.size() == 0;
    }

    public static int dp2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
