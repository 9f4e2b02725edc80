/*
 * Static helpers that build Android animators for view height, rotation, vertical translation,
 * scroll position and scale, plus a two-step flip between a loading image and a normal image.
 * animateHeight, flipViews and scrollSmooth start their animation themselves. The others return it
 * configured and leave starting it to the caller.
 */
package com.dorbetor.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class MyAnimationUtil {
	public static ValueAnimator animateHeight(View view, int from, int to, int duration) {
		ValueAnimator heightAnimator = ValueAnimator.ofInt(from, to);
		// Writes each animated int into layoutParams.height and requests layout, so the view needs
		// layout params already. For example, 0 to 200 over 300 ms grows it to 200 px.
		heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				view.getLayoutParams().height = value.intValue();
				view.requestLayout();
			}
		});
		heightAnimator.setDuration(duration);
		heightAnimator.start();
		return heightAnimator;
	}

	public static ValueAnimator spin(View view, Long time) {
		// One full turn per time milliseconds at even speed, repeating forever.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
		animator.setDuration(time);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(ValueAnimator.INFINITE);
		return animator;
	}

	public static ObjectAnimator translateYAnimator(View view, int time, float... floats) {
		ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(view, "translationY", floats);
		translateAnimator.setDuration(time);
		return translateAnimator;
	}

	public static AnimatorSet flipViews(final View mask, final ImageView loadingView, final ImageView normalView) {

		mask.setClickable(false);
		// A zero-length animator that sets loadingView's rotationY back to 0 once it is hidden, so
		// it is flat the next time it is shown.
		final ObjectAnimator resetAnimator = ObjectAnimator.ofFloat(loadingView, "rotationY", 0, 0);
		resetAnimator.setDuration(0);
		ObjectAnimator animator1;
		ObjectAnimator animator2;
		// The visible image turns edge-on to 90 degrees, the visibilities swap, then the other
		// image turns from -90 to 0.
		if (loadingView.getVisibility() == View.VISIBLE) {
			animator1 = ObjectAnimator.ofFloat(loadingView, "rotationY", 0, 90);
			animator2 = ObjectAnimator.ofFloat(normalView, "rotationY", -90, 0);
			animator1.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					loadingView.setVisibility(View.GONE);
					normalView.setVisibility(View.VISIBLE);
					resetAnimator.start();
				}
			});
		} else {
			animator1 = ObjectAnimator.ofFloat(normalView, "rotationY", 0, 90);
			animator2 = ObjectAnimator.ofFloat(loadingView, "rotationY", -90, 0);
			animator1.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					normalView.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
				}
			});
		}

		animator2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mask.setClickable(true);
			}
		});

		final AnimatorSet set = new AnimatorSet();
		// Overrides both halves, so each takes 300 ms. The mask ignores clicks until the second
		// half ends.
		set.setDuration(300);
		set.play(animator1).before(animator2);
		set.start();
		return set;
	}

	public static void scrollSmooth(View view, int x, int y, int duration) {
		// With one value, each animator runs from the view's current scroll to the target, and
		// both axes move together.
		ObjectAnimator animatorX = ObjectAnimator.ofInt(view, "scrollX", x);
		ObjectAnimator animatorY = ObjectAnimator.ofInt(view, "scrollY", y);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(duration);
		animatorSet.playTogether(animatorX, animatorY);
		animatorSet.start();
	}

	public static Animator scaleAnimator(View view, long time, float... floats) {
		ValueAnimator scaleAnimator = ValueAnimator.ofFloat(floats);
		scaleAnimator.setDuration(time);
		scaleAnimator.setInterpolator(new LinearInterpolator());
		// Sets X and Y scale to the same animated float. For example, 1f, 1.2f, 1f gives a linear
		// pulse.
		scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				view.setScaleX(value);
				view.setScaleY(value);
			}
		});
		return scaleAnimator;
	}

	public static ValueAnimator createIntAnimator(int current, int max, long time) {
		// Unstarted and without an update listener, so the caller attaches one.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(current, max);
		valueAnimator.setDuration(time);
		return valueAnimator;
	}
}
