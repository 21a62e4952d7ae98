package com.ralmerex.vh;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.online.R;

/**
 * Fills the holder's rlRoot and tvName fields. unbind() releases them.
 */
public class DiscoverIndexLevel1ViewHolder_ViewBinding implements Unbinder {
    private DiscoverIndexLevel1ViewHolder target;

    @UiThread
    public DiscoverIndexLevel1ViewHolder_ViewBinding(DiscoverIndexLevel1ViewHolder target, View source) {
        this.target = target;

        target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rlRoot, "field 'mRlRoot'", RelativeLayout.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'mTvName'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        DiscoverIndexLevel1ViewHolder target = this.target;
        // unbind() works only once. A second call throws, because target was nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the holder's references to the views.
        target.mRlRoot = null;
        target.mTvName = null;
    }
}
