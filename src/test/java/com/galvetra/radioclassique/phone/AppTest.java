/*
 * Shared base for the app's Robolectric tests. A class-level setup starts the backend once in a
 * separate JVM and waits until its port accepts connections. Helpers then register StreamService
 * so that MainActivity's bindService receives the real binder, launch the main screen, and drain
 * the main looper. The static `service` field is written by launchMain and read by subclasses, so
 * it always refers to the service of the latest launch. The waiting helpers alternate looper
 * idling with real sleeps, because downloads run on real threads while their UI callbacks queue on
 * the paused main looper.
 */
package com.galvetra.radioclassique.phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.galvetra.radioclassique.phone.acivities.MainActivity;
import com.galvetra.radioclassique.phone.utils.StreamService;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Base of the app's tests: starts stubs/backend on the port the string resources name, and runs
 * the app the way Android would (the service the main screen binds is created and bound).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The backend is started on this port and probed here; it must equal the port the app's string
     * resources point to, or every download fails to connect.
     */
    public static final int PORT = 8766;
    /**
     * Held statically so that later test classes in the same JVM find the process already started
     * and skip relaunching it.
     */
    private static Process backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Skips the launch when this JVM already started the backend or something is already
        // listening on the port, for example a backend started by hand.
        if (backend != null || reachable()) {
            return;
        }
        // Runs the backend source file directly with the same JDK that runs the tests, merging
        // stderr into a log under target so startup failures can be read there.
        backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/backend/Backend.java", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        // Nothing else stops the child process, so the hook kills it when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        // Polls every 200 ms for up to 30 s; once the deadline passes without the port opening,
        // the assertion fails the whole class.
        long end = System.currentTimeMillis() + 30000;
        while (!reachable()) {
            assertTrue("backend did not start", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    /**
     * A successful TCP connect is the only readiness signal; any exception, including connection
     * refused, counts as not up yet.
     */
    private static boolean reachable() {
        try (Socket ignored = new Socket("localhost", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Creates StreamService and hands its binder to whoever binds it, as Android would. */
    static ServiceController<StreamService> bindableService() {
        // create() runs onCreate before onBind is called, so the binder handed out belongs to an
        // initialized service.
        ServiceController<StreamService> service = Robolectric.buildService(StreamService.class).create();
        // Without this registration Robolectric delivers no binder to the activity's bindService
        // call, and MainActivity would never see its service connected.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), StreamService.class), service.get().onBind(null));
        return service;
    }

    /** The service bound by the last main screen launched. */
    static ServiceController<StreamService> service;

    /**
     * The service is registered before the activity is built because the activity binds during
     * setup(); the final idle runs work posted during creation.
     */
    static ActivityController<MainActivity> launchMain(Intent intent) {
        service = bindableService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main;
    }

    public static void idle() {
        // Robolectric's paused looper runs posted tasks only when idled; this runs everything that
        // is due now without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a presenter's photo to decode into the view; Picasso's batches wait on the looper's clock. */
    public static void waitForPhoto(ImageView photo) throws InterruptedException {
        waitFor("the presenter's photo", () -> {
            // Each poll advances the looper clock by 100 ms so that delayed tasks also run; plain
            // idle() would leave them queued forever.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return photo.getDrawable() instanceof BitmapDrawable;
        });
    }

    /** Runs the main looper until the condition holds, as background downloads complete. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s of real time. The condition is checked right after each idle, so a
        // condition that already holds returns without sleeping.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // The sleep gives background threads time to finish before the next idle delivers
            // their results.
            Thread.sleep(50);
        }
    }
}
