/*
 * The user info edit screen is told either an error id or a successful submit.
 */
package com.dorbetor.ui.uiinterface;

public  interface IModifyUserInfoView {
	void showModifyError(int errorId);
	void onSubmitSuccess();
}
