/*
 * Robolectric tests for ShareAlertDialog's three static calls against a fake set of installed
 * share apps. setUp registers the apps through ShareExample.install, and showDialog runs
 * setAppInfo then show and waits with ShareExample.awaitDialog. Each test then checks either the
 * dialog's rows or the ACTION_SEND intent the activity received. assertShared takes the next
 * started intent off the queue, so each share must be checked before the next one is made.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ShareAlertDialogTest {

    /**
     * The tests only compare this against the intent's stream extra, never read from it.
     */
    private final Uri uri = Uri.parse("content://org.cocos2dx.cpp.files/shot.png");
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        ShareExample.install(activity, "com.instagram.android", "Instagram");
        ShareExample.install(activity, "com.twitter.android", "Twitter");
        ShareExample.install(activity, "com.example.gallery", "Gallery");
    }

    private AlertDialog showDialog() throws InterruptedException {
        // setAppInfo runs before show, the same order the example uses.
        ShareAlertDialog.setAppInfo(activity);
        ShareAlertDialog.show(activity, "Share", uri, "Hi ");
        return ShareExample.awaitDialog();
    }

    @Test
    public void setAppInfoKeepsEachListedAppOnce() throws Exception {
        ListView list = showDialog().getListView();
        // Three apps are installed but only two rows are expected, so a repeated app or the
        // Gallery app in the list would break this count.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("com.instagram.android", ((ShareAlertDialog.AppInfo) list.getAdapter().getItem(0)).pkg);
        assertEquals("com.twitter.android", ((ShareAlertDialog.AppInfo) list.getAdapter().getItem(1)).pkg);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void showTitlesDialogWithIconLeftOfLabel() throws Exception {
        // The pixel bounds and padding checked below depend on the xhdpi qualifier, so another
        // density would change the expected values.
        AlertDialog dialog = showDialog();
        assertEquals("Share", shadowOf(dialog).getTitle().toString());
        ListView list = dialog.getListView();
        // Row 1 is Twitter because of the row order the first test checks.
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1);
        assertEquals("Twitter", row.getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable, which is what places the icon left
        // of the label.
        assertEquals(new Rect(0, 0, 64, 64), row.getCompoundDrawables()[0].getBounds());
        assertEquals(20, row.getCompoundDrawablePadding());
    }

    @Test
    public void clickSharesToChosenAppAndCloses() throws Exception {
        AlertDialog dialog = showDialog();
        // Row 1 is Twitter, so the started intent must name Twitter's share activity.
        shadowOf(dialog).clickOnItem(1);
        assertShared("com.twitter.android", "Hi ");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareWithPackageNameStartsFirstMatchingAppOrNothing() {
        ShareExample.install(activity, "com.facebook.katana", "Facebook");
        // A prefix is enough: com.facebook matches the installed com.facebook.katana.
        ShareAlertDialog.shareWithPackageName(activity, "com.facebook", uri, "Go ");
        assertShared("com.facebook.katana", "Go ");
        ShareAlertDialog.shareWithPackageName(activity, "com.whatsapp", uri, "Go ");
        // assertShared already took the Facebook intent off the queue, so null here means the
        // com.whatsapp call started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void assertShared(String pkg, String message) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals(uri, intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The link is appended with no separator, so the trailing space in each message is what
        // keeps the two apart.
        assertEquals(message + "https://goo.gl/TC2fwA", intent.getStringExtra(Intent.EXTRA_TEXT));
        // Expects the component that install registers: the package name followed by
        // .ShareActivity.
        assertEquals(pkg + "/" + pkg + ".ShareActivity", intent.getComponent().flattenToString());
    }
}
