/*
 * Per-chat file cache: the chat id picks the file name, while every instance shares one directory
 * name.
 */
package app.cache;

public final class ChatMessageCache extends SerializableFileCache {
    public final long chatId;

    public ChatMessageCache(long chatId) {
        this.chatId = chatId;
    }

    @Override
    public final String getKey() {
        // chatId 255 gives "chatff"; a negative id gives sixteen hex digits.
        return new StringBuilder().append("chat")
                .append(Long.toHexString(chatId))
                .toString();
    }

    @Override
    public final String getName() {
        return "chatMessagesCache";
    }
}
