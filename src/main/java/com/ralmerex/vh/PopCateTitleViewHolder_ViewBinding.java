/*
 * Fills the title holder's text field from the tvCateName view in source and releases it in
 * unbind.
 */
package com.ralmerex.vh;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.online.R;

public class PopCateTitleViewHolder_ViewBinding implements Unbinder {
    private PopCateTitleViewHolder target;

    @UiThread
    public PopCateTitleViewHolder_ViewBinding(PopCateTitleViewHolder target, View source) {
        this.target = target;

        // The lookup uses the same id as the child binding, so each layout needs only its own
        // tvCateName TextView.
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvCateName, "field 'mTvTitle'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PopCateTitleViewHolder target = this.target;
        // Single-use release: a null target means unbind() already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is nulled before the fields, so any later unbind call hits the guard above.
        this.target = null;

        target.mTvTitle = null;
    }
}
