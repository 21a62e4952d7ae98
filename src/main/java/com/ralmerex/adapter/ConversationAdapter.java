package com.ralmerex.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.example.online.R;

import java.util.List;

/**
 * 会话列表适配器
 */
public class ConversationAdapter extends com.d.a.a.b_2<Conversation> {
    private Context context;
    public ConversationAdapter(Context context, List<Conversation> data, boolean openLoadMore) {
        super(context, data, openLoadMore);
        this.context=context;
    }

    @Override
    protected int b() {
        return R.layout.item_message;
    }

    /**
     * Appending "" passes the text "null" instead of null when a title or content is missing.
     * Content and date both come from the conversation's latest message.
     */
    @Override
    protected void a(com.d.a.d_2 holder, Conversation itemData, int position) {
        com.a.a.d_2.c(d).b(itemData.getAvatarFile()).a((ImageView) holder.c(R.id.ivAvatar));
        holder.a(R.id.tvTitle,itemData.getTitle()+"");
        holder.a(R.id.tvContent,itemData.getLatestMessage().getContent()+"");
        Message message = itemData.getLatestMessage();
        holder.a(R.id.tvLastDate, new jiguang.chat.utils.r(d,message.getCreateTime()) + "");
    }
}
