/*
 * Copies one channel's enable flag from the tag configuration into local preferences. It reads
 * enable_channel_<channel> with a default of true and stores it under that same key.
 */
package app.tagmanager;

import com.fenlerel.android.ui.Debug;

import prefs.PrefsStore;

public final class ChannelTagTask implements Runnable {
    public final String channel;

    public ChannelTagTask(String channel) {
        this.channel = channel;
    }

    @Override
    public final void run() {
        try {
            boolean enable = TagManager.getBoolean("enable_channel_" + channel, true);
            PrefsStore.setBoolean("enable_channel_preference", "enable_channel_" + channel, enable);
        } catch (Throwable e) {
            Debug.assertCause(e);
        }
    }
}
