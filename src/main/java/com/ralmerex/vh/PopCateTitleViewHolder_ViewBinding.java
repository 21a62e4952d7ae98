package com.ralmerex.vh;

import android.support.annotation.as;
import android.support.annotation.i;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.e_2;

import com.example.online.R;

/**
 * Uses the same tvCateName id as the child row, bound here to the title holder's mTvTitle.
 */
public class PopCateTitleViewHolder_ViewBinding implements Unbinder {
    private PopCateTitleViewHolder target;

    @as
    public PopCateTitleViewHolder_ViewBinding(PopCateTitleViewHolder target, View source) {
        this.target = target;

        target.mTvTitle = e_2.b(source, R.id.tvCateName, "field 'mTvTitle'", TextView.class);
    }

    @i
    @Override
    public void a() {
        PopCateTitleViewHolder target = this.target;
        // Single-use release: a null target means a() already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
    }
}
