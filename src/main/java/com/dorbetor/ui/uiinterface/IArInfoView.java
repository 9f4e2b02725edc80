/*
 * A view receives its text content as a string list through showArInfo.
 */
package com.dorbetor.ui.uiinterface;

import java.util.ArrayList;

public interface IArInfoView {
	void showArInfo(ArrayList<String> textContent);
}
