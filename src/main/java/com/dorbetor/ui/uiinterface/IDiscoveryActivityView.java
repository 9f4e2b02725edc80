/*
 * A discovery screen receives its title, an error string, or the loaded DiscoveryInfo.
 */
package com.dorbetor.ui.uiinterface;

import com.dorbetor.bean.DiscoveryInfo;

public interface IDiscoveryActivityView {
	void showTitle(String title);

	void showError(String err);

	void showDiscoveryInfo(DiscoveryInfo result);
}
