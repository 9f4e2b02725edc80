/*
 * Copies each animated Integer into the width of the view field and relayouts it. view must be set
 * before the animation runs.
 */
package com.dorbetor.tool;

import android.animation.ValueAnimator;
import android.view.View;

// 动画更新时设置 view 的宽度
final class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	View view;

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		Integer value = (Integer) animation.getAnimatedValue();
		view.getLayoutParams().width = value.intValue();
		view.requestLayout();
	}
}
