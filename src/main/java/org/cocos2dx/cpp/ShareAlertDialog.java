/*
 * Builds a share chooser for images. setAppInfo asks the package manager which activities accept
 * an image ACTION_SEND and keeps those whose package name contains an entry of a fixed list. show
 * lists the kept apps in a dialog with icon and label, and a tap sends the image and message to
 * the chosen activity. setAppInfo must run before show, because show reads the static list and
 * intent that setAppInfo fills. shareWithPackageName skips the dialog and sends straight to one
 * app.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ShareAlertDialog {

    /**
     * Shared send intent, created by setAppInfo and reused by every tap in show, so extras put on
     * it stay set from one share to the next.
     */
    private static Intent mIntent;
    private static ArrayList<AppInfo> mAppData;
    private static final String package_facebook = "com.facebook.katana";

    private static final String url_shortened = "https://goo.gl/TC2fwA";

    /**
     * Entries are matched with contains, so an entry also matches any longer package name that
     * includes it.
     */
    private static final String[] packages = new String[]{
            "com.twitter.android",
            "com.facebook",
            "com.google.android.apps.plus",
            "com.instagram.android",
            "com.tencent.mm",
            "jp.naver.line.android",
            "com.sina.weibo",
            "com.tencent.WBlog",
            "com.netease.wb",
            "com.google.android.gm",
            "com.instagram.android",
            "com.tumblr",
            "com.yahoo.mobile.client.android.flickr",
            "com.gtomato.talkbox",
            "com.whatsapp",
            "com.viber.voip",
            "com.skype.raider",
            "com.kakao.talk",
            "kik.android",
            "com.renren.mobile.android",

    };

    /**
     * Rebuilds mAppData from scratch on each call, so the list reflects the apps installed at that
     * moment.
     */
    public static void setAppInfo(Context context) {
        mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("image/*");
        mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> lri = pm.queryIntentActivities(mIntent, 0);
        int lenPackages = packages.length;
        mAppData = new ArrayList<AppInfo>();
        // The inner loop breaks at the first matching entry, so each resolved activity is added at
        // most once even when several entries match it.
        for (ResolveInfo ri : lri) {

            for (int i = 0; i < lenPackages; i++) {
                if (ri.activityInfo.packageName.contains(packages[i])) {
                    AppInfo info = new AppInfo(ri.loadLabel(pm).toString(), ri.activityInfo.packageName, ri.activityInfo.name, ri.loadIcon(pm));
                    mAppData.add(info);
                    break;
                }
            }
        }
    }

    public static void show(Context context, String title, final Uri uri, final String message) {

        // Snapshot taken on the calling thread for the adapter, while the click handler looks up
        // mAppData by the same position, so both must stay in the same order.
        final AppInfo[] items = mAppData.toArray(new AppInfo[mAppData.size()]);

        // The context must be an Activity, since the runnable is posted through its runOnUiThread;
        // any other Context throws ClassCastException inside this thread.
        new Thread() {
            public void run() {
                // The dialog must be built on the UI thread
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        ArrayAdapter<AppInfo> adapter = new ShareListAdapter(context, items);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(title);
                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int item) {
                                mIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                // The text is the message with a fixed suffix appended; a null
                                // message throws here.
                                mIntent.putExtra(Intent.EXTRA_TEXT, message.concat(url_shortened));
                                // Targets the exact activity picked by position, so the system
                                // chooser is not shown.
                                mIntent.setClassName(mAppData.get(item).pkg, mAppData.get(item).name);
                                context.startActivity(mIntent);
                                dialogInterface.dismiss();
                            }
                        });

                        builder.show();
                    }
                });
            }
        }.start();

    }

    /**
     * Sends to the first resolved activity whose package name contains packageName; if none
     * matches, nothing starts and no error is reported.
     */
    public static void shareWithPackageName(Context context, String packageName, Uri uri, String message){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, message.concat(url_shortened));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> lri = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo ri : lri) {
            if (ri.activityInfo.packageName.contains(packageName)) {
                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                context.startActivity(intent);
                break;
            }
        }
    }

    public static class ShareListAdapter extends ArrayAdapter<AppInfo> {

        private Context ctx = null;

        public ShareListAdapter(Context context, AppInfo[] items) {
            // The platform dialog row layout supplies the text1 view that getView decorates.
            super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
            ctx = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppInfo item = getItem(position);

            View v = super.getView(position, convertView, parent);

            TextView tv = v.findViewById(android.R.id.text1);

            // Converts dp to pixels with rounding: at density 2.0, 10 * 2 + 0.5 = 20.5 truncates
            // to 20, and the icon becomes 32 * 2 + 0.5 = 64.5, truncated to 64.
            int widthDrawablePadding = (int) (10 * ctx.getResources().getDisplayMetrics().density + 0.5f);
            int widthIcon = (int) (32 * ctx.getResources().getDisplayMetrics().density + 0.5f);


            // Bounds must be set because setCompoundDrawables draws the drawable at its current
            // bounds; the Drawable belongs to the AppInfo, so this runs on each bind.
            item.icon.setBounds(0, 0, widthIcon, widthIcon);
            tv.setCompoundDrawables(item.icon, null, null, null);
            // Replaces the text the base adapter derives from toString, which AppInfo does not
            // override.
            tv.setText(item.label);
            tv.setCompoundDrawablePadding(widthDrawablePadding);
            return v;
        }
    }

    /**
     * One share target: label and icon are for display, while pkg and name feed setClassName.
     */
    public static class AppInfo {
        public final String label;
        public final String pkg;
        public final String name;
        public final Drawable icon;

        public AppInfo(String label, String pkg, String name, Drawable icon) {
            this.label = label;
            this.pkg = pkg;
            this.name = name;
            this.icon = icon;
        }
    }
}
