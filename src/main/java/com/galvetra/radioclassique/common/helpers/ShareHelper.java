/*
 * Shares plain text through an installed app. The constructor lists every activity that accepts
 * ACTION_SEND with text/plain; post adds a subject for mail and the text, then launches the first
 * listed activity whose class name contains the app key, or opens a Play Store search for that key
 * when none matches. One Intent is reused and changed by each post, so extras and the component
 * set by earlier posts stay on it. A separate static method reads a stream into a string.
 */
package com.galvetra.radioclassique.common.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.galvetra.radioclassique.common.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ShareHelper {


	private Context context;
	private Intent shareIntent;
	public static final String FACEBOOK =  "facebook";
	public static final String TWITTER =  "twitter";
	public static final String MAIL =  "mail";
	private PackageManager packageManager;
	private List<ResolveInfo> activityList;
	
	public ShareHelper(Context context) {
		
		this.context = context;
		this.shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		this.shareIntent.setType("text/plain");
		this.packageManager = context.getPackageManager();
		// Queried once at construction, so apps installed afterwards are not found.
		this.activityList = this.packageManager.queryIntentActivities(this.shareIntent, 0);
	}
	
	public void post(View v, String sharedApp, String sharedText) {

		// Reference comparison: it matches when the caller passes ShareHelper.MAIL or the same
		// string literal, which Java interns.
		if (sharedApp == ShareHelper.MAIL)
			shareIntent.putExtra(
					android.content.Intent.EXTRA_SUBJECT,
					v.getContext().getResources().
							getString(R.string.mail_template_subject));

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);

		if (!checkApplication(sharedApp))
			startMarket(sharedApp);

	}
	
	private boolean checkApplication(String app) {
		for(final ResolveInfo activityInfo : this.activityList)
        {
		    // A case-sensitive substring match on the activity class name; the first match in the
		    // list wins.
		    if(activityInfo.activityInfo.name.contains(app))
		    {
		    	this.startPostActivity(activityInfo.activityInfo, this.shareIntent);
		        return true;
		    }

        }
		return false;
	}
	
	private void startPostActivity(ActivityInfo activity, Intent intent) {
    	
    	ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
    	intent.addCategory(Intent.CATEGORY_LAUNCHER);
    	// NEW_TASK is required when the context is not an Activity.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    	intent.setComponent(name);
    	this.context.startActivity(intent);
    	
    }

    /**
     * Appends "\n" after every line, so the result ends with a newline even when the input does
     * not; it uses the default charset, closes the stream, and on a read error returns the text
     * read so far.
     */
    public static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
	
	/**
	 * Searches the store for the app key; when no activity can handle the market URI, the failure
	 * is only logged.
	 */
	private void startMarket(String app) {

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q="+app));
			this.context.startActivity(intent);
		} catch(Exception e) {
			Log.e(ShareHelper.class.getName(), "Can't launch market");
		}
		
	}


}
