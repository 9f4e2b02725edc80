/*
 * Interface with no methods; implementers need define nothing at all.
 */
package com.dorbetor.ui.uiinterface;

public interface OnRecyclerViewItemLongClick {
}
