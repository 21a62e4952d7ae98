/*
 * Binds chat conversations into list rows: avatar, title, and the latest message's content and
 * formatted send time.
 */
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
public class ConversationAdapter extends com.syrerix.adapter.ItemClickAdapter<Conversation> {
    private Context context;
    public ConversationAdapter(Context context, List<Conversation> data, boolean openLoadMore) {
        super(context, data, openLoadMore);
        this.context=context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_message;
    }

    @Override
    protected void convert(com.syrerix.BaseViewHolder holder, Conversation itemData, int position) {
        // Avatar and title are set before the null check, so they are filled even for
        // conversations that have no messages.
        com.bumptech.glide.Glide.with(context).load(itemData.getAvatarFile()).into((ImageView) holder.findView(R.id.ivAvatar));
        holder.setText(R.id.tvTitle,itemData.getTitle()+"");
        Message message = itemData.getLatestMessage();
        // With no latest message, both text fields are cleared, because a recycled row could still
        // hold another conversation's text.
        if (message == null) {
            holder.setText(R.id.tvContent, "");
            holder.setText(R.id.tvLastDate, "");
            return;
        }
        holder.setText(R.id.tvContent,message.getContent()+"");
        holder.setText(R.id.tvLastDate, new jiguang.chat.utils.TimeFormat(context,message.getCreateTime()).getTime() + "");
    }
}
