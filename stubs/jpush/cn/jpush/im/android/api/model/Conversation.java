// Stand-in for the JMessage SDK's cn.jpush.im.android.api.model.Conversation (not served by any
// registry): a chat with its title, avatar and latest message.
package cn.jpush.im.android.api.model;

import java.io.File;

public class Conversation {
    private final String title;
    private final File avatarFile;
    private final Message latestMessage;

    public Conversation(String title, File avatarFile, Message latestMessage) {
        this.title = title;
        this.avatarFile = avatarFile;
        this.latestMessage = latestMessage;
    }

    public String getTitle() {
        return title;
    }

    public File getAvatarFile() {
        return avatarFile;
    }

    public Message getLatestMessage() {
        return latestMessage;
    }
}
