/*
 * Copies the EXTRA_TEXT of the launching intent to the system clipboard and finishes at once,
 * without setting a layout. Below Honeycomb it uses the older text ClipboardManager; otherwise it
 * uses a plain-text ClipData with no label.
 */
package com.weldelin.jakpat;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;

public class MockClipboardActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CharSequence text = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			cm.setText(text);
		} else {
			android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(null, text);
			cm.setPrimaryClip(clip);
		}
		finish();
	}
}
