package com.dorbetor.ui.uiinterface;

import com.dorbetor.bean.AnnotationTemplate;

/**
 * Callbacks from the attraction detail view for closing, going back and picking a name or
 * annotation.
 */
public interface DetailOfAttractionsViewListener {
	public void onClose();
	public void onBack();
	public void onNameSelected(String name);
	public void onAnnotationSelected(AnnotationTemplate annotation);
}
