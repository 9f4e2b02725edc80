/*
 * Login screen callbacks for an error id, a coded message, success, and a sent code.
 */
package com.dorbetor.ui.uiinterface;

public interface ILoginView {
	void showLoginError(int errorId);
	void showLoginMessage(int resultCode, String msg);
	void onSubmitSuccess();
	void onCodeSent();
}
