/*
 * Single no-argument callback signalling that the selected path has changed.
 */
package com.dorbetor.ui.uiinterface;

public interface OnPathSelectChanged {
    public void onPathChanged();
}
