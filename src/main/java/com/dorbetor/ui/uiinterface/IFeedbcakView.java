/*
 * Reports the outcome of a submission through one of two callbacks: success or fail.
 */
package com.dorbetor.ui.uiinterface;

public interface IFeedbcakView {
	void onSubmitSuccess();
	void onSubmitFail();
}
