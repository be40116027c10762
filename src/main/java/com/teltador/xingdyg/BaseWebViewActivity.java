/*
 * Base for screens that show a page in a ProgressWebView; a subclass sets a layout containing
 * R.id.web_content and then calls ShowWebView with the address.
 */
package com.teltador.xingdyg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;

import com.teltador.xingdyg.view.ProgressWebView;

public abstract class BaseWebViewActivity extends Activity {
	protected Boolean isExit = false;
	protected ProgressWebView web_content;
	@SuppressLint("SetJavaScriptEnabled")
	public void ShowWebView(String Url) {
		web_content = (ProgressWebView) findViewById(R.id.web_content);
		web_content.setBackgroundColor(getResources().getColor(
				R.color.white));
		// JavaScript, script-opened windows and plugins are enabled before loadUrl so the first
		// page gets these settings.
		WebSettings webSettings = web_content.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		web_content.loadUrl(Url);

	}

	/**
	 * Must follow ShowWebView, since web_content is null until then; after destroy the view cannot
	 * load again.
	 */
	public void StopWebView() {
		web_content.stopLoading();
		web_content.destroy();
	}
}
