/*
 * Shows a system-message list built from five local MessageXt entries. loadData fills the messages
 * field through loadMessages and returns SUCCESS. createSuccessView inflates the layout, attaches
 * a MessageGoodsAdapter to the ListView and passes it that field, so the adapter receives the list
 * only if loadData has already run.
 */
package com.ralmerex.home.message;

import android.view.View;
import android.widget.ListView;

import com.ralmerex.adapter.MessageGoodsAdapter;
import com.ralmerex.model.MessageXt;
import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseLoadFragment;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表
 */
public class MessageListFragment extends BaseLoadFragment{

    private List<MessageXt> messages;
    private ListView listView;
    private MessageGoodsAdapter adapter;

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateView(R.layout.fragment_message_xtxx);
        
        listView = (ListView) view.findViewById(R.id.listView);

        // The adapter is attached to the ListView first; setMessages then hands it whatever the
        // messages field holds at this moment, which may still be null.
        adapter = new MessageGoodsAdapter(getActivity());
        listView.setAdapter(adapter);

        adapter.setMessages(messages);
        
        return view;
    }

    @Override
    protected LoadPageView.LoadState loadData() {
        loadMessages();
        return LoadPageView.LoadState.SUCCESS;
    }

    private void loadMessages() {

        // A new list is made on every call, so a second load replaces the entries instead of
        // adding to them.
        messages = new ArrayList<MessageXt>();

        // Produces ids 0 to 4, each titled with the same index and given one shared date string.
        for (int i = 0; i < 5; i++) {
            MessageXt xt = new MessageXt(i,"标题"+i, "2015-10-02");

            messages.add(xt);
        }

        
    }    
    
}
