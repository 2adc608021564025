/*
 * Callback contract for a chat-list screen: loading state, the loaded chats, or an error message.
 */
package com.melviza.View.Views;

import com.melviza.Modal.Pojo.ChatListPojo;

import java.util.ArrayList;

public interface ChatViews {
    void showLoading();
    void hideLoading();
    void getMyChats(ArrayList<ChatListPojo> chatList);
    void showError(String message);
}
