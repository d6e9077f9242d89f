/*
 * Runs the app's real start path without assertions, leaving text and an image to inspect; native
 * graphics mode makes drawing the window produce actual pixels.
 */
package com.galvetra.radioclassique.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.galvetra.radioclassique.phone.acivities.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric, its host here (README: the start command; not part of the
 * test run): opens the launcher activity, waits out the splash, opens the screen it starts with
 * the service it binds, then prints the main screen and writes it to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        // setPackage limits the launcher query to this app, and its first match is taken.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.galvetra.radioclassique.phone");
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
        // The class name makes the intent explicit, the same intent a launcher would send.
        launcher.setClassName(info.packageName, info.name);
        // The launcher class is loaded by the name the manifest gives, so no activity is named
        // here.
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launcher).setup();
        // peek leaves the splash's next intent in place, and getNextStartedActivity then consumes
        // it for the main screen.
        waitFor("the splash", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        MainActivity main = launchMain(shadowOf(splash.get()).getNextStartedActivity()).get();
        TextView song = main.findViewById(R.id.song_name);
        // The song name fills in once the programme data has arrived.
        waitFor("the programme on air", () -> song.getText().length() > 0);
        idle();
        for (int id : new int[] {R.id.title_page, R.id.show_name, R.id.singer_name, R.id.time, R.id.song_name, R.id.show_info, R.id.show_artist}) {
            System.out.println(main.getResources().getResourceEntryName(id) + ": " + ((TextView) main.findViewById(id)).getText());
        }
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist;
        // PNG ignores the quality of 100 because it is lossless.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/main-screen.png");
    }
}
