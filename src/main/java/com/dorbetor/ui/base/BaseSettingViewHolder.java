/*
 * Base RecyclerView holder for settings rows; each subclass fills its view from one SettingItem in
 * bind.
 */
package com.dorbetor.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorbetor.bean.SettingItem;

public abstract class BaseSettingViewHolder extends RecyclerView.ViewHolder {

  public BaseSettingViewHolder(View itemView) {
    super(itemView);
  }

  public abstract void bind(SettingItem info);

}
