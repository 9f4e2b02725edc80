package com.dorbetor.ui.uiinterface;

import com.dorbetor.bean.AnnotationTemplate;

/**
 * Callbacks from the attraction detail view for closing, going back and picking a phone number or
 * annotation.
 */
public interface DetailOfAttractionsViewListener {
	public void onClose();
	public void onBack();
	public void onPhoneSelected(String phoneNumber);
	public void onAnnotationSelected(AnnotationTemplate annotation);
}
