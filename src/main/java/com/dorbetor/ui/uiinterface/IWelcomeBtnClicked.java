/*
 * Single callback by which the welcome screen asks to enter the app.
 */
package com.dorbetor.ui.uiinterface;

public interface IWelcomeBtnClicked {
    void enterApp();
}
