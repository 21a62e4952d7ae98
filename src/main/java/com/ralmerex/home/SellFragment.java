/*
 * Supplies a fragment whose view is the fragment_sell layout inflated through AppUtils, with no
 * listeners, arguments or state attached.
 */
package com.ralmerex.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmerex.util.AppUtils;
import com.example.online.R;

public class SellFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = AppUtils.inflateView(R.layout.fragment_sell);

		return view;
	}
}
