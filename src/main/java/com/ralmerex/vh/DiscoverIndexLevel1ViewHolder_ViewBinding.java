package com.ralmerex.vh;

import android.support.annotation.as;
import android.support.annotation.i;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.e_2;

import com.example.online.R;

/**
 * Fills the holder's rlRoot and tvName fields. a() releases them.
 */
public class DiscoverIndexLevel1ViewHolder_ViewBinding implements Unbinder {
    private DiscoverIndexLevel1ViewHolder target;

    @as
    public DiscoverIndexLevel1ViewHolder_ViewBinding(DiscoverIndexLevel1ViewHolder target, View source) {
        this.target = target;

        target.mRlRoot = e_2.b(source, R.id.rlRoot, "field 'mRlRoot'", RelativeLayout.class);
        target.mTvName = e_2.b(source, R.id.tvName, "field 'mTvName'", TextView.class);
    }

    @i
    @Override
    public void a() {
        DiscoverIndexLevel1ViewHolder target = this.target;
        // a() works only once. A second call throws, because target was nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the holder's references to the views.
        target.mRlRoot = null;
        target.mTvName = null;
    }
}
