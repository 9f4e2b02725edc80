/*
 * Contract for card pagers: views by position, their count, and a shared elevation.
 */
package com.dorbetor.adapter;

import android.view.View;

public interface CardAdapter {

    float getElevation();

    View getView(int position);

    int getCount();

}
