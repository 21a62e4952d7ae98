/*
 * Lets the user change the phone number on a Member passed in the intent extras. initData fills
 * the field from that member. The next-step button checks the length, writes the new number onto
 * the same object and hands it to MemberImageHelper.saveMember.
 */
package com.ralmerex.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.ralmerex.model.Member;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.MemberImageHelper;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 修改手机号码
 */
public class EditMobileActity extends BaseFragmentActivity implements OnClickListener {

	private ClearEditText mobileInput;
	private Button nextButton;
	private Member member;
	private String mobile;

	@Override
	protected void initViews() {
		setContentView(R.layout.aty_edit_mobile);
	}

	@Override
	protected void initData() {
		backButton.setVisibility(View.VISIBLE);
		// These views come from the layout set in initViews, so initViews must already have run.
		nextButton = (Button) findViewById(R.id.btnNextStep);
		nextButton.setOnClickListener(this);
		mobileInput = (ClearEditText) findViewById(R.id.etMobile);
		fillMobile();
	}
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleView.setText("修改手机号");
	}

	private void fillMobile() {
		Bundle bundle = getIntent().getExtras();
		member = bundle.getParcelable("member");
		// With no member, or no stored number, the field stays blank.
		if (member == null || TextUtils.isEmpty(member.getMobile()))
			return;
		mobileInput.setText(member.getMobile());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNextStep:
			// Only the length is checked: exactly 11 characters passes, while 10 or 12 are
			// rejected with a toast.
			if (mobileInput.getText().toString().length() != 11) {
				AppUtils.showToast("请输入正确的手机号码");
				return;
			}
			member.setMobile(mobileInput.getText().toString());
			new MemberImageHelper(context).saveMember(member);
			break;
		}
	}
}
