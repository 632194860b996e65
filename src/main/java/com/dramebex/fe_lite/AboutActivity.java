/*
 * Shows the about page bundled in the app's assets in a WebView and closes when the close button
 * is clicked; the page is reloaded on every resume.
 */
package com.dramebex.fe_lite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class AboutActivity extends Activity implements View.OnClickListener {

	Button closeButton;
	WebView webView1;

	private static final String mAboutFile = "file://" + "/android_asset/about.html";
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        closeButton = this.findViewById(R.id.close_button);
        webView1 = this.findViewById(R.id.webView1);

        setListeners();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here instead of in onCreate reloads the page each time the activity comes back
		// to the foreground.
		webView1.loadUrl(mAboutFile);
	}
	protected void setListeners() {
		closeButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The id check keeps any other view that shares this listener from closing the screen.
		if (v.getId() == R.id.close_button) {
			finish();
		}

	}

}
