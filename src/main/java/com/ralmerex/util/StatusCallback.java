package com.ralmerex.util;

public interface  StatusCallback {
	
	 void showMessage(String messge);
	 void dismissDialog();
}
