/*
 * Binds one SettingItem to a SettingItemView: the theme is refreshed on every bind, then the
 * divider line, title and front and back images are set from the item, so itemView must be a
 * SettingItemView.
 */
package com.dorbetor.adapter;

import android.view.View;

import com.dorbetor.bean.SettingItem;
import com.dorbetor.ui.base.BaseSettingViewHolder;
import com.dorbetor.view.SettingItemView;

public class SettingItemViewHolder extends BaseSettingViewHolder {
    public SettingItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(SettingItem item) {
        SettingItemView itemView = (SettingItemView) this.itemView;
        itemView.updateTheme();
        itemView.setLineStatus(item.showLine);
        itemView.setmItemName(item.title);
        itemView.setImages(item.frontImg, item.backImg);
    }
}
