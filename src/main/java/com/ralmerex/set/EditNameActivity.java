/*
 * Lets the user edit a member's real name. initData wires the views, and loadMember prefills the
 * field from the Member parcelable in the "member" intent extra. onClick writes the edited text
 * back into that same object and hands it to MemberImageHelper.saveMember, so the activity expects
 * to be launched with that extra.
 */
package com.ralmerex.set;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.MemberImageHelper;
import com.ralmerex.model.Member;
import com.ralmerex.myview.ClearEditText;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

public class EditNameActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private Button nextStepButton; 
	private ClearEditText nikeNameEdit;   
	private Member member;
	
	@Override
	protected void initViews() {
		setContentView(R.layout.aty_edit_name);
	}

	@Override
	protected void initData() {
		backButton.setVisibility(View.VISIBLE);
		nextStepButton = (Button) findViewById(R.id.btnNextStep);
		nextStepButton.setOnClickListener(this);
		nikeNameEdit = (ClearEditText) findViewById(R.id.etNikeName);
		loadMember();
		
	}
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleView.setText("修改姓名");
	}
	
	private void loadMember(){
		
		// getExtras() is dereferenced directly, so launching without any extras fails here.
		member = getIntent().getExtras().getParcelable("member");
		if (member != null && !TextUtils.isEmpty(member.getRealName())) {
			nikeNameEdit.setText(member.getRealName());
		}
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.btnNextStep) {
			// Only a completely empty field is rejected; whitespace-only text passes and is saved
			// as typed.
			if (TextUtils.isEmpty(nikeNameEdit.getText().toString())) {
				AppUtils.showToast("请输入昵称");
				return;
			}else{
				member.setRealName(nikeNameEdit.getText().toString());
				new MemberImageHelper(context).saveMember(member);
			}
		}
	}

}
