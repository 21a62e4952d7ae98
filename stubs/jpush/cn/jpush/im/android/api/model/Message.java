// Stand-in for the JMessage SDK's cn.jpush.im.android.api.model.Message (not served by any
// registry): a chat message's content and the time it was made.
package cn.jpush.im.android.api.model;

public class Message {
    private final String content;
    private final long createTime;

    public Message(String content, long createTime) {
        this.content = content;
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }
}
