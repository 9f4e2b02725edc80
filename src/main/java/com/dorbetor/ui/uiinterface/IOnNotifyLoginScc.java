/*
 * Hands login notification data to a listener as a string-to-string map.
 */
package com.dorbetor.ui.uiinterface;

import java.util.Map;

public interface IOnNotifyLoginScc {
	public void onLoginNotify(Map<String,String> data);
}
