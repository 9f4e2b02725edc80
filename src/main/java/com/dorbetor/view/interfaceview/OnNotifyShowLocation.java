/*
 * Callback contract for being notified that a location should be shown.
 */
package com.dorbetor.view.interfaceview;

public interface OnNotifyShowLocation {
	/**
	 * 通知显示位置
	 */
	public abstract void onShowLocation();
}
