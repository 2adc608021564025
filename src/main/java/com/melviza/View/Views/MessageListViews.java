/*
 * Callback contract for a message-list screen: loading state, the loaded messages, or an error
 * message.
 */
package com.melviza.View.Views;

import com.melviza.Modal.Pojo.MessageListPojo;

import java.util.ArrayList;

public interface MessageListViews {
    void showLoading();
    void hideLoading();
    void getMessagesResponse(ArrayList<MessageListPojo> messageList);
    void showError(String message);
}
