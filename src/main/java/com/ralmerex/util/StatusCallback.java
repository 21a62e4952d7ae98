/*
 * Callback pair through which a worker can show a message to the user and close an open dialog.
 */
package com.ralmerex.util;

public interface  StatusCallback {
	
	 void showMessage(String message);
	 void dismissDialog();
}
