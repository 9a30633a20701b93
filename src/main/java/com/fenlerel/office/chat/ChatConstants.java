package com.fenlerel.office.chat;

/**
 * Values shared by the chat and share screens.
 */
public final class ChatConstants {

    /**
     * ChatBundle upload mode of a file sent to a chat (the default).
     */
    public static final int CHAT_UPLOAD_MODE = 0;

    /**
     * ChatBundle upload mode of a file that is uploaded only to get a link to it (share as link);
     * it goes to no chat.
     */
    public static final int SHARE_UPLOAD_MODE = 1;

    private ChatConstants() {
    }
}
