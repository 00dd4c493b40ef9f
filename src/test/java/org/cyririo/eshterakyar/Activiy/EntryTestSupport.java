package org.cyririo.eshterakyar.Activiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.cyririo.eshterakyar.Master;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the start, licence, login and main menu tests. */
final class EntryTestSupport {

    private EntryTestSupport() {
    }

    /** The server stand-in on 127.0.0.1, with the "api" setting pointed at it. */
    static AppServer startServer() throws Exception {
        AppServer server = AppServer.start(0);
        Master.API_HOST_NAME = server.url();
        Master.PREFERENCES.edit().putString("api", server.url()).commit();
        return server;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the splash as the launcher does and answers the screen it opens after its delay. */
    static String launch() {
        return route(Robolectric.setupActivity(SplashActivity.class));
    }

    static String route(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        return started(splash);
    }

    /** The class name of the screen the activity started last, or null. */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }
}
