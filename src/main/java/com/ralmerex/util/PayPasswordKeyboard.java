/*
 * Drives a six-digit payment PIN keypad. init inflates the layout, and bindViews wires every key
 * view to onClick. onClick maps the clicked view to a PayKey, and handleKey acts on that key's
 * KeyAction. Entered digits are kept as strings in a list capped at six and mirrored into six
 * display boxes by refreshPinDisplay. When the sixth digit arrives, refreshPinDisplay calls onSure
 * itself, and the confirm key also submits whenever six digits are present. The host shows
 * getView() and receives cancel, submit and forget events through KeyboardCallback.
 */
package com.ralmerex.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.util.PayKey.KeyAction;
import com.example.online.R;

import java.util.ArrayList;

public class PayPasswordKeyboard implements View.OnClickListener {

	private TextView zeroButton, nineButton, eightButton, sevenButton, sixButton, fiveButton, fourButton, threeButton,
			twoButton, oneButton;
	private ImageView deleteButton, cancelButton;
	private TextView sureButton, forgetLink;

	/**
	 * The six boxes show the entered digits in order, and unused boxes are blank.
	 */
	private TextView pinBox1, pinBox2, pinBox3, pinBox4, pinBox5, pinBox6;
	private View rootView;
	private KeyboardCallback callback;
	// 输入框的资料
	private ArrayList<String> pinDigits = new ArrayList<String>();
	private Context context;

	/**
	 * onSure receives the digits joined in entry order, onCancel and onForget carry no data.
	 */
	public interface KeyboardCallback {
		void onCancel();

		void onSure(String pass);

		void onForget();
	}

	/**
	 * The constructor only delegates to init, which sets callback, context and views.
	 */
	public PayPasswordKeyboard(Context context, KeyboardCallback callback) {
		init(context, callback);
	}

	public static PayPasswordKeyboard create(Context context, KeyboardCallback callback) {
		return new PayPasswordKeyboard(context, callback);
	}

	/**
	 * Calling init again inflates a new root view and rebinds the keys, but keeps any digits
	 * already in pinDigits.
	 */
	public void init(Context context, KeyboardCallback callback) {
		this.callback = callback;
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the caller must attach getView() to a container.
		rootView = inflater.inflate(R.layout.item_paypassword, null);
		bindViews();
	}

	/**
	 * Needs rootView to be inflated first. All fourteen key views, digits, delete, cancel, confirm
	 * and the forget link, are registered with this same listener.
	 */
	private void bindViews() {
		deleteButton = (ImageView) rootView.findViewById(R.id.pay_keyboard_del);
		zeroButton = (TextView) rootView.findViewById(R.id.pay_keyboard_zero);
		oneButton = (TextView) rootView.findViewById(R.id.pay_keyboard_one);
		twoButton = (TextView) rootView.findViewById(R.id.pay_keyboard_two);
		threeButton = (TextView) rootView.findViewById(R.id.pay_keyboard_three);
		fourButton = (TextView) rootView.findViewById(R.id.pay_keyboard_four);
		fiveButton = (TextView) rootView.findViewById(R.id.pay_keyboard_five);
		sixButton = (TextView) rootView.findViewById(R.id.pay_keyboard_sex);
		sevenButton = (TextView) rootView.findViewById(R.id.pay_keyboard_seven);
		eightButton = (TextView) rootView.findViewById(R.id.pay_keyboard_eight);
		nineButton = (TextView) rootView.findViewById(R.id.pay_keyboard_nine);

		cancelButton = (ImageView) rootView.findViewById(R.id.pay_cancel);
		sureButton = (TextView) rootView.findViewById(R.id.pay_sure);

		pinBox1 = (TextView) rootView.findViewById(R.id.pay_box1);
		pinBox2 = (TextView) rootView.findViewById(R.id.pay_box2);
		pinBox3 = (TextView) rootView.findViewById(R.id.pay_box3);
		pinBox4 = (TextView) rootView.findViewById(R.id.pay_box4);
		pinBox5 = (TextView) rootView.findViewById(R.id.pay_box5);
		pinBox6 = (TextView) rootView.findViewById(R.id.pay_box6);
		forgetLink = (TextView) rootView.findViewById(R.id.tvForget);

		deleteButton.setOnClickListener(this);
		zeroButton.setOnClickListener(this);
		oneButton.setOnClickListener(this);
		twoButton.setOnClickListener(this);
		threeButton.setOnClickListener(this);
		fourButton.setOnClickListener(this);
		fiveButton.setOnClickListener(this);
		sixButton.setOnClickListener(this);
		sevenButton.setOnClickListener(this);
		eightButton.setOnClickListener(this);
		nineButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		forgetLink.setOnClickListener(this);
	}

	/**
	 * Matches the clicked view by identity against the bound fields, and a view that matches none
	 * is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v == zeroButton) {
			handleKey(PayKey.zero);
		} else if (v == oneButton) {
			handleKey(PayKey.one);
		} else if (v == twoButton) {
			handleKey(PayKey.two);
		} else if (v == threeButton) {
			handleKey(PayKey.three);
		} else if (v == fourButton) {
			handleKey(PayKey.four);
		} else if (v == fiveButton) {
			handleKey(PayKey.five);
		} else if (v == sixButton) {
			handleKey(PayKey.sex);
		} else if (v == sevenButton) {
			handleKey(PayKey.seven);
		} else if (v == eightButton) {
			handleKey(PayKey.eight);
		} else if (v == nineButton) {
			handleKey(PayKey.nine);
		} else if (v == cancelButton) {
			handleKey(PayKey.cancel);
		} else if (v == sureButton) {
			handleKey(PayKey.sure);
		} else if (v == deleteButton) {
			handleKey(PayKey.del);
		} else if (v == forgetLink) {
			handleKey(PayKey.forget);
		}

	}

	/**
	 * Digit keys are ignored once six are stored, and delete is ignored when the list is empty.
	 * Confirm with fewer than six digits only shows a toast, and longClick clears every digit at
	 * once. Cancel and forget go straight to the callback without touching the digits.
	 */
	private void handleKey(PayKey key) {
		if (key.getAction() == KeyAction.add) {
			if (pinDigits.size() < 6) {
				pinDigits.add(key.getValue());
				refreshPinDisplay();
			}
		} else if (key.getAction() == KeyAction.delete) {
			if (pinDigits.size() > 0) {
				pinDigits.remove(pinDigits.size() - 1);
				refreshPinDisplay();
			}
		} else if (key.getAction() == KeyAction.cancel) {
			callback.onCancel();
		} else if (key.getAction() == KeyAction.sure) {
			if (pinDigits.size() < 6) {
				AppUtils.showToast("支付密码必须是6位");
			} else {
				// For example, digits "1","2","3","4","5","6" join to "123456".
				String pass = "";
				for (int i = 0; i < pinDigits.size(); i++) {
					pass += pinDigits.get(i);
				}
				callback.onSure(pass);
			}
		} else if (key.getAction() == KeyAction.longClick) {
			pinDigits.clear();
			refreshPinDisplay();
		}else if(key.getAction()==KeyAction.forget){
			callback.onForget();
		}
	}

	/**
	 * For n stored digits, fills the first n boxes and blanks the rest; with 3 digits, boxes 1 to
	 * 3 show them and boxes 4 to 6 are cleared. At exactly six digits it also joins them and calls
	 * onSure, so typing the last digit submits without the confirm key.
	 */
	private void refreshPinDisplay() {
		if (pinDigits.size() == 0) {
			pinBox1.setText("");
			pinBox2.setText("");
			pinBox3.setText("");
			pinBox4.setText("");
			pinBox5.setText("");
			pinBox6.setText("");
		} else if (pinDigits.size() == 1) {
			pinBox1.setText(pinDigits.get(0));
			pinBox2.setText("");
			pinBox3.setText("");
			pinBox4.setText("");
			pinBox5.setText("");
			pinBox6.setText("");
		} else if (pinDigits.size() == 2) {
			pinBox1.setText(pinDigits.get(0));
			pinBox2.setText(pinDigits.get(1));
			pinBox3.setText("");
			pinBox4.setText("");
			pinBox5.setText("");
			pinBox6.setText("");
		} else if (pinDigits.size() == 3) {
			pinBox1.setText(pinDigits.get(0));
			pinBox2.setText(pinDigits.get(1));
			pinBox3.setText(pinDigits.get(2));
			pinBox4.setText("");
			pinBox5.setText("");
			pinBox6.setText("");
		} else if (pinDigits.size() == 4) {
			pinBox1.setText(pinDigits.get(0));
			pinBox2.setText(pinDigits.get(1));
			pinBox3.setText(pinDigits.get(2));
			pinBox4.setText(pinDigits.get(3));
			pinBox5.setText("");
			pinBox6.setText("");
		} else if (pinDigits.size() == 5) {
			pinBox1.setText(pinDigits.get(0));
			pinBox2.setText(pinDigits.get(1));
			pinBox3.setText(pinDigits.get(2));
			pinBox4.setText(pinDigits.get(3));
			pinBox5.setText(pinDigits.get(4));
			pinBox6.setText("");
		} else if (pinDigits.size() == 6) {
			pinBox1.setText(pinDigits.get(0));
			pinBox2.setText(pinDigits.get(1));
			pinBox3.setText(pinDigits.get(2));
			pinBox4.setText(pinDigits.get(3));
			pinBox5.setText(pinDigits.get(4));
			pinBox6.setText(pinDigits.get(5));
			String pass = "";
			for (int i = 0; i < pinDigits.size(); i++) {
				pass += pinDigits.get(i);
			}
			callback.onSure(pass);
		}
	}

	/**
	 * Returns the view inflated by the latest init call.
	 */
	public View getView() {
		return rootView;
	}

}
