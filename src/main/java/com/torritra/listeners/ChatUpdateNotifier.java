/*
 * Single callback reporting a chat change: action, position, chat id, message and status flags.
 */
package com.torritra.listeners;

public interface ChatUpdateNotifier {
    void updateChat(String action, int position, String chatId, com.torritra.reponsemodels.List message, String blockedStatus, String isCleared);
}
