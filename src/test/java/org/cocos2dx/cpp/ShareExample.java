/*
 * Sets up a fake device for ShareAlertDialog and walks through its three calls, printing what
 * happens instead of asserting. install registers an app's share activity with Robolectric's
 * package manager, and awaitDialog waits for the dialog that show builds off the test thread. run
 * chains setAppInfo, show, a row click and two shareWithPackageName calls. Each started intent is
 * taken off the activity's queue right after the call that caused it, so every printout belongs to
 * that call.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The README's example: the game's part and the device's part around ShareAlertDialog's three calls. */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {

    /** The device's part: an installed app whose activity takes an image/* share. */
    static void install(Activity activity, String pkg, String label) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        // Naming the activity pkg.ShareActivity gives the component that
        // ShareAlertDialogTest.assertShared expects.
        info.name = pkg + ".ShareActivity";
        // The label becomes the row text, such as Twitter.
        info.nonLocalizedLabel = label;
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, info.name),
                IntentFilter.create(Intent.ACTION_SEND, "image/*"));
    }

    /** show builds the dialog from a new thread through runOnUiThread: idles the main looper until it is there. */
    static AlertDialog awaitDialog() throws InterruptedException {
        // Gives up after 500 tries of about 10 ms each, roughly five seconds, and then returns
        // null.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            // Idling runs the task that show posted to the main thread; the sleep gives its
            // background thread time to post it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        install(activity, "com.twitter.android", "Twitter");
        install(activity, "com.instagram.android", "Instagram");
        install(activity, "com.example.gallery", "Gallery");
        Uri uri = Uri.parse("content://org.cocos2dx.cpp.files/screenshot.png");

        ShareAlertDialog.setAppInfo(activity);
        ShareAlertDialog.show(activity, "Share your score", uri, "I scored 120! ");
        AlertDialog dialog = awaitDialog();
        System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        ListAdapter rows = dialog.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            ShareAlertDialog.AppInfo app = (ShareAlertDialog.AppInfo) rows.getItem(i);
            System.out.println("  row " + i + ": " + app.label + " (" + app.pkg + "/" + app.name + ")");
        }
        // Row 0 is the first AppInfo in the adapter, and the click starts that app's share.
        shadowOf(dialog).clickOnItem(0);
        print("Clicked row 0, started", shadowOf(activity).getNextStartedActivity());

        ShareAlertDialog.shareWithPackageName(activity, "com.twitter", uri, "Beat me! ");
        print("shareWithPackageName(com.twitter) started", shadowOf(activity).getNextStartedActivity());
        // No com.whatsapp app is installed, so this line prints nothing.
        ShareAlertDialog.shareWithPackageName(activity, "com.whatsapp", uri, "Beat me! ");
        print("shareWithPackageName(com.whatsapp) started", shadowOf(activity).getNextStartedActivity());
    }

    private static void print(String what, Intent intent) {
        // intent is null when no activity was started, as after the com.whatsapp call.
        System.out.println(what + ": " + (intent == null ? "nothing"
                : intent.getComponent().flattenToShortString() + " " + intent.getType()
                + " stream=" + intent.getParcelableExtra(Intent.EXTRA_STREAM)
                + " text=" + intent.getStringExtra(Intent.EXTRA_TEXT)));
    }
}
