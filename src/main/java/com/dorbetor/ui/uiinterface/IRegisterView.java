/*
 * Registration screen callbacks, matching login: error id, coded message, success, code sent.
 */
package com.dorbetor.ui.uiinterface;

public interface IRegisterView {
	void showRegisterError(int errorId);
	void showRegisterMessage(int resultCode, String msg);
	void onSubmitSuccess();
	void onCodeSent();
}
