/*
 * Static helpers the screen tests share, standing in for the platform's own screen switching. A
 * click only records the started intent, so follow builds the next screen from that intent after
 * settle has let background threads and the paused main looper catch up. The other helpers open a
 * screen to its resumed state, grant permissions, and read the application, the latest alert and
 * an ImageView's bitmap.
 */
package com.syvenia.stereogramcreator;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the screens in tests as a user does: opens them, waits for their work, follows them. */
final class Screens {

    static AppMain app() {
        // Assumes the manifest's application class is AppMain.
        return (AppMain) RuntimeEnvironment.getApplication();
    }

    static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static <T extends Activity> T open(Class<T> screen) {
        // setup takes the screen through create, start and resume.
        return Robolectric.buildActivity(screen, new Intent(app(), screen)).setup().get();
    }

    /** Lets worker threads, posted work and fades finish. */
    static void settle() throws InterruptedException {
        // A real sleep lets worker threads post; idling then advances the paused main looper 200
        // ms to run that work and move animations on. Ten rounds, 2 s of looper time, cover chains
        // of thread, post and fade.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** Waits, then opens the app screen that the given one started (a permission request is passed over). */
    static Activity follow(Activity from) throws Exception {
        settle();
        Intent next = null;
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
            // Drains every started intent. Intents without a component, such as a permission
            // request, are skipped, and the last explicit one wins.
            next = started.getComponent() != null ? started : next;
        }
        assertNotNull(next);
        Activity to = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle();
        return to;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static Bitmap shown(Activity screen, int imageId) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(imageId)).getDrawable()).getBitmap();
    }
}
