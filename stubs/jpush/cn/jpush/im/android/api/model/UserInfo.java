// Stand-in for the JMessage SDK's cn.jpush.im.android.api.model.UserInfo (not served by any
// registry): the signed-in user's name, nickname and avatar.
package cn.jpush.im.android.api.model;

import java.io.File;

public class UserInfo {
    public enum Field {
        all
    }

    private final String userName;
    private String nickname;
    private File avatarFile;

    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public File getAvatarFile() {
        return avatarFile;
    }

    public void setAvatarFile(File avatarFile) {
        this.avatarFile = avatarFile;
    }
}
