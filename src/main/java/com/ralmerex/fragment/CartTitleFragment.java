/*
 * Inflates the cart layout as this fragment's view, keeps a reference to its title bar and sets
 * the title text to the cart label; the container passed in is not used.
 */
package com.ralmerex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.online.R;

public class CartTitleFragment extends Fragment{
	protected RelativeLayout rootLayout,titleBar;
	private TextView titleView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the inflated root's XML layout params are not resolved against any
		// container.
		View view = inflater.inflate(R.layout.aty_cart, null);
        titleBar=(RelativeLayout)view.findViewById(R.id.rlTitle);
        titleView=(TextView)view.findViewById(R.id.tvTitle);
        titleView.setText("购物车");
		return view;
	}
}
