package com.ralmerex.util;

/**
 * What the H5 page asks of its host through JsBridge. Each host overrides the calls its pages
 * make; the others do nothing.
 */
public interface FragmentCallback {

	default void onJsText(String result) {
	}

	default void onJsData(String result) {
	}

	default void onJsCode(int result) {
	}

	default void onJsMessage(String result) {
	}

	default void onRequestPermissionsResult(String[] permissions) {
	}

	default void onShareInfo(String jsonData) {
	}

	default void onCallPhone(String phoneNumbers) {
	}

	default void onSaveImages(String[] imageUrls) {
	}

	default void onPopupStateChanged(int isShow) {
	}

	default void onUploadStart(String callbackId) {
	}
}
