/*
 * A view holder for blank spacer rows; bind does nothing because the row shows no item data.
 */
package com.dorbetor.adapter;

import android.view.View;

import com.dorbetor.bean.SettingItem;
import com.dorbetor.ui.base.BaseSettingViewHolder;

public class SettingItemBlackViewHolder extends BaseSettingViewHolder {
    public SettingItemBlackViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(SettingItem item) {

    }
}
