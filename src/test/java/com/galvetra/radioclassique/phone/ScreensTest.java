/*
 * Walks MainActivity through the notifications, privacy-policy and share screens and checks what
 * the app leaves behind. That covers subscribed titles and topics in Preferences and
 * FirebaseMessaging, the URL loaded in the web view, and the intents started by each share route.
 * It also covers the values set on the crash-reporting and analytics classes at launch. Screens
 * are opened by menu index through NavigationTest, so indices 1, 6, 7 and 8 must follow the
 * drawer's order.
 */
package com.galvetra.radioclassique.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.crittercism.app.Crittercism;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.galvetra.radioclassique.phone.acivities.MainActivity;
import com.galvetra.radioclassique.phone.constant.Constants;
import com.galvetra.radioclassique.phone.utils.Preferences;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Notifications, privacy policy, sharing, analytics and crash reporting. */
public class ScreensTest extends AppTest {

    @Test
    public void notificationsListSubscribedTitlesDeleteOneAndSetTheSwitches() {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds two subscribed titles and one topic before launch, so the notifications screen
        // opens with both titles listed.
        Preferences.Companion.addSubscribeList(app, Set.of("Boléro", "La Truite"));
        FirebaseMessaging.getInstance().subscribeToTopic("Bol%C3%A9ro");
        MainActivity main = launchMain(new Intent()).get();
        NavigationTest.openMenuItem(main, 6);
        RecyclerView list = main.findViewById(R.id.subscribed);
        // Measures and lays out the RecyclerView by hand so that it creates child views; without a
        // layout pass getChildCount() is 0 and the loop finds no delete button.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        // Clicks the delete button on the row titled Boléro. The title must then be gone from
        // Preferences, the topic subscribed above must be dropped and one item must remain in the
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((android.widget.TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString().equals("Boléro")) {
                list.getChildAt(i).findViewById(R.id.delete).performClick();
            }
        }
        assertEquals(Set.of("La Truite"), Preferences.Companion.getSubscribeList(app));
        assertFalse(FirebaseMessaging.getInstance().topics.contains("Bol%C3%A9ro"));
        assertEquals(1, list.getAdapter().getItemCount());

        // The all-notifications switch must start checked. Clicking it and then the
        // show-notifications switch must store false for both preferences.
        CompoundButton all = main.findViewById(R.id.all_notifications);
        assertTrue(all.isChecked());
        all.performClick();
        assertFalse(Preferences.Companion.checkNotification(app));
        ((CompoundButton) main.findViewById(R.id.show_notifications)).performClick();
        assertFalse(Preferences.Companion.checkShowNotification(app));
    }

    @Test
    public void privacyPolicyPageOpensInAWebView() {
        MainActivity main = launchMain(new Intent()).get();
        NavigationTest.openMenuItem(main, 7);
        WebView web = main.findViewById(R.id.webView);
        // The last URL loaded must be the privacy-policy constant. The parent's background must be
        // plain white, which also requires that background to be a ColorDrawable.
        assertEquals(Constants.PRIVACY_POLICY_URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) ((android.view.View) web.getParent()).getBackground()).getColor());
    }

    @Test
    public void radioIsSharedByFacebookMailTwitterAndFromHome() {
        MainActivity main = launchMain(new Intent()).get();
        // Every share route must carry the share_url string: inside the chooser's EXTRA_INTENT
        // from the home button, as the content URL of the last ShareDialog, as the text of the
        // mail intent, and appended to the tweet URL.
        String url = main.getString(R.string.share_url);
        main.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        NavigationTest.openMenuItem(main, 8);
        main.findViewById(R.id.share_facebook).performClick();
        assertEquals(Uri.parse(url), ShareDialog.lastShown.getContentUrl());

        // Registers a mail activity for a mailto: ACTION_SENDTO intent in Robolectric's package
        // manager so that such an intent resolves. The email button must then start a SENDTO
        // intent whose text is the URL.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        main.findViewById(R.id.share_email).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals(url, sent.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.share_twitter).performClick();
        // The expected tweet address is the share URL appended unencoded to the tweet endpoint, so
        // only plain concatenation is compared.
        assertEquals("https://twitter.com/intent/tweet?text=" + url, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void startAndPageViewsAreReportedToTheAnalyticsStandIns() {
        // Page views are counted from before launch; launching and opening menu item 1 must add at
        // least three, and the lower bound tolerates any extra views logged.
        int before = FlurryAgent.pageViews;
        MainActivity main = launchMain(new Intent()).get();
        assertEquals(main.getString(R.string.crittercism_app_id), Crittercism.appId);
        // The cast requires the running application to be an AnalyticsApplication. Its tracker's
        // latest hit must be a screen view, named Image~ followed by the main-screen string.
        Tracker tracker = ((AnalyticsApplication) main.getApplication()).getDefaultTracker();
        assertEquals("UA-00000000-1", tracker.trackingId);
        assertEquals("Image~" + main.getString(R.string.analytics_main_screen), tracker.screenName);
        assertEquals("screenview", tracker.hits.get(tracker.hits.size() - 1).get("type"));
        NavigationTest.openMenuItem(main, 1);
        assertTrue(FlurryAgent.pageViews >= before + 3);
    }
}
