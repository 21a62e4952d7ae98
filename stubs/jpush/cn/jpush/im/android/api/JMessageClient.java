// Stand-in for the JMessage SDK's cn.jpush.im.android.api.JMessageClient (not served by any
// registry). There is no chat server: the signed-in user's info is kept in memory, and the
// callbacks are answered at once with their result codes (0 for success).
package cn.jpush.im.android.api;

import android.text.TextUtils;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.io.File;

public class JMessageClient {
    private static final int ERROR_NOT_LOGGED_IN = 1;
    private static final int ERROR_INVALID_PARAMETER = 2;

    private static UserInfo myInfo;

    /** With no account server, any non-empty user name and password sign in. */
    public static void login(String userName, String password, BasicCallback callback) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            callback.gotResult(ERROR_INVALID_PARAMETER, "user name or password is empty");
            return;
        }
        myInfo = new UserInfo(userName);
        callback.gotResult(0, "Success");
    }

    public static void logout() {
        myInfo = null;
    }

    public static UserInfo getMyInfo() {
        return myInfo;
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        if (myInfo == null) {
            callback.gotResult(ERROR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        myInfo.setNickname(info.getNickname());
        callback.gotResult(0, "Success");
    }

    public static void updateUserAvatar(File avatar, BasicCallback callback) {
        if (myInfo == null) {
            callback.gotResult(ERROR_NOT_LOGGED_IN, "not logged in");
        } else if (!avatar.isFile()) {
            callback.gotResult(ERROR_INVALID_PARAMETER, "avatar file not found: " + avatar);
        } else {
            myInfo.setAvatarFile(avatar);
            callback.gotResult(0, "Success");
        }
    }
}
