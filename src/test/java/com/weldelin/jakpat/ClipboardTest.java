package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {

    @Test
    public void sharedTextLandsOnTheClipboardAndTheScreenClosesAtOnce() {
        Context app = RuntimeEnvironment.getApplication();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "JakPat link");
        boolean listed = false;
        for (ResolveInfo target : app.getPackageManager().queryIntentActivities(share, 0))
            listed |= MockClipboardActivity.class.getName().equals(target.activityInfo.name);
        assertTrue(listed);

        MockClipboardActivity copy = launch(MockClipboardActivity.class, share.setClass(app, MockClipboardActivity.class));
        assertTrue(copy.isFinishing());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("JakPat link", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
