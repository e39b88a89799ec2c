/*
 * Lets JavaScript in a WebView read the token from an ApiService built on the given Context.
 */
package com.raldanor.ui.devices;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.raldanor.dapi.ApiService;

public class WebViewInterface {

	ApiService apiService;
	Context context;

	WebViewInterface(Context context) {
		this.context = context;
		this.apiService = new ApiService(context);
	}

	/**
	 * Page script can call only annotated methods, and those calls run on a WebView background
	 * thread.
	 */
	@JavascriptInterface
	public String getRAToken() {
		return this.apiService.getRAToken();
	}
}
