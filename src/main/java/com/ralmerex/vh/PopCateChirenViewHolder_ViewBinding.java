/*
 * Assigns the holder's title field from the source view tree. unbind clears it again, so the
 * holder no longer references that view.
 */
package com.ralmerex.vh;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.online.R;

public class PopCateChirenViewHolder_ViewBinding implements Unbinder {
    private PopCateChirenViewHolder target;

    @UiThread
    public PopCateChirenViewHolder_ViewBinding(PopCateChirenViewHolder target, View source) {
        this.target = target;

        // The view with id tvCateName must exist and be a TextView, or findRequiredViewAsType
        // throws with mTvTitle named in its message.
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvCateName, "field 'mTvTitle'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PopCateChirenViewHolder target = this.target;
        // Throws on a second unbind(), because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
    }
}
