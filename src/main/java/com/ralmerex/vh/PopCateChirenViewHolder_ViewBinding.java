package com.ralmerex.vh;

import android.support.annotation.as;
import android.support.annotation.i;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.e_2;

import com.example.online.R;

/**
 * Binds the tvCateName view into mTvTitle. The field name differs from the view id.
 */
public class PopCateChirenViewHolder_ViewBinding implements Unbinder {
    private PopCateChirenViewHolder target;

    @as
    public PopCateChirenViewHolder_ViewBinding(PopCateChirenViewHolder target, View source) {
        this.target = target;

        target.mTvTitle = e_2.b(source, R.id.tvCateName, "field 'mTvTitle'", TextView.class);
    }

    @i
    @Override
    public void a() {
        PopCateChirenViewHolder target = this.target;
        // Throws on a second a(), because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
    }
}
