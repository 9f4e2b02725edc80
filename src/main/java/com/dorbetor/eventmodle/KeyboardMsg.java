/*
 * Holds keyboard state built through chained setters that each return this, for example new
 * KeyboardMsg().setShowing(true).setHeight(h). showing starts false, and keyCode and height start
 * at 0.
 */
package com.dorbetor.eventmodle;

public class KeyboardMsg {

    private boolean showing = false;
    private int keyCode;
    private int height;

    public KeyboardMsg setShowing(boolean showing) {
        this.showing = showing;
        return this;
    }

    public KeyboardMsg setHeight(int height) {
        this.height = height;
        return this;
    }

    public KeyboardMsg setKeyCode(int keyCode) {
        this.keyCode = keyCode;
        return this;
    }
}
