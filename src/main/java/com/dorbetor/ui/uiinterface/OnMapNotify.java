/*
 * Single no-argument callback signalling that the map has changed.
 */
package com.dorbetor.ui.uiinterface;

public interface  OnMapNotify {
    public void onMapChanged();
}
