/*
 * The message list view receives all its messages as one ArrayList through showMessages.
 */
package com.dorbetor.ui.uiinterface;

import com.dorbetor.bean.Message;

import java.util.ArrayList;

public interface IMessageListView {
	void showMessages(ArrayList<Message> messages);
}
