package com.dorbetor.view.interfaceview;

/**
 * Callback that reports an elapsed time value to the listener.
 */
public interface OnNotifyTakeTime {
	/**通知用时
	 * @param time 用时
	 */
	public abstract void onTakeTime(double time);
}
