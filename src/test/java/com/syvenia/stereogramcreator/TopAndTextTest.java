/*
 * Robolectric tests that drive the top screen and the text-mode screen through real activity
 * lifecycles, permission results and dialogs, using the helpers imported from Screens. The tests
 * share app-level state held by AppMain: the launch count, which each onCreate raises; the granted
 * permissions; and the text kept between screens. Permissions are granted before a screen is
 * opened, because the screen checks them when it starts. After each dialog button click, settle()
 * runs before anything is checked. Two pixel scanners judge drawn output: labelPixels counts
 * accent-coloured pixels on a button, and drawn finds the box around all non-transparent pixels.
 */
package com.syvenia.stereogramcreator;

import static com.syvenia.stereogramcreator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.syvenia.mdlExtension.BitmapUtils;
import com.syvenia.mdlExtension.ThemeColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start, permissions, review request, text mode. */
@RunWith(RobolectricTestRunner.class)
public class TopAndTextTest {

    @Test
    public void startsOnTopScreenWithLabelledModeButtonsAndBanner() {
        AppMain app = app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityTop top = Robolectric.buildActivity(ActivityTop.class, launch).setup().get();

        assertEquals(ActivityTop.class.getName(), launch.getComponent().getClassName());
        // Robolectric creates the application once per test, so a count of 1 means a single
        // onCreate has run.
        assertEquals(1, app.getLaunchCount());
        for (int id : new int[] {R.id.btn_top_mode1, R.id.btn_top_mode2}) {
            // A nonzero count shows that each mode button draws its label.
            assertTrue(labelPixels(top.findViewById(id)) > 0);
        }
        // Exactly one view sits in the banner frame, so adding the banner twice would fail here.
        assertEquals(1, ((FrameLayout) top.findViewById(R.id.flyt_top_addmob)).getChildCount());
    }

    /** Opaque pixels of the accent colour: only the label is drawn without transparency. */
    private static int labelPixels(View button) {
        // The button must already be laid out by setup(), since createBitmap throws on a zero
        // width or height.
        Bitmap face = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(face));
        int count = 0;
        for (int x = 0; x < face.getWidth(); x++) {
            for (int y = 0; y < face.getHeight(); y++) {
                // Only exact matches are counted, so anti-aliased edge pixels, which blend with
                // the background, are left out.
                count += face.getPixel(x, y) == ThemeColors.accentColor ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void deniedPermissionAlertLeavesTheScreenAndAGrantRestartsTopForTheNext() throws Exception {
        ActivityTop top = open(ActivityTop.class);
        // With nothing granted, the camera is the first permission requested.
        assertEquals(Manifest.permission.CAMERA, shadowOf(top).getLastRequestedPermission().requestedPermissions[0]);

        // Clearing earlier starts lets the check below prove that the denial itself starts
        // nothing.
        shadowOf(top).clearNextStartedActivities();
        top.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog alert = dialog();
        // The exact message text is compared, so any change to the alert's wording breaks this
        // test.
        assertEquals("カメラの権限を有効にしてから再度起動してください。", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(top.isFinishing());
        assertNull(shadowOf(top).getNextStartedActivity());

        ActivityTop again = open(ActivityTop.class);
        // The grant must be in place before the result arrives, so that the restarted screen sees
        // the camera granted and goes on to ask for storage.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        again.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        ActivityTop restarted = (ActivityTop) follow(again);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(restarted).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void reviewRequestOnlyFromTheThirdLaunchWithBothPermissions() throws Exception {
        AppMain app = app();
        app.onCreate();
        // These two extra calls raise the launch count from 1 to 3.
        app.onCreate();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open(ActivityTop.class);
        // No dialog of any kind appears when only the camera is granted, even on the third launch.
        assertNull(ShadowAlertDialog.getLatestDialog());

        grantAll();
        ActivityTop third = open(ActivityTop.class);
        AlertDialog review = dialog();
        assertNotNull(review);
        review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent store = shadowOf(third).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the suffix is checked, so the store link may use any base as long as it ends with
        // the package id.
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
    }

    @Test
    public void textModeShowsTypedTextOrNoImageAndBackClearsTheText() throws Exception {
        grantAll();
        ActivityTop top = open(ActivityTop.class);
        top.findViewById(R.id.btn_top_mode1).performClick();
        ActivityText text = (ActivityText) follow(top);
        Bitmap blank = shown(text, R.id.imgvew_text_stereogram);

        text.findViewById(R.id.btn_text_edit).performClick();
        AlertDialog input = dialog();
        EditText field = (EditText) shadowOf(input).getView();
        field.setText("ABCD");
        // The field keeps only three characters, so a fourth typed character is dropped.
        assertEquals("ABC", field.getText().toString());
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Bitmap typed = shown(text, R.id.imgvew_text_stereogram);
        assertFalse(typed.sameAs(blank));

        // Cancel keeps the image once one exists; on a fresh screen it shows NO IMAGE.
        text.findViewById(R.id.btn_text_edit).performClick();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(shown(text, R.id.imgvew_text_stereogram).sameAs(typed));
        // A fresh text screen opens the input dialog at once, with no click on edit.
        ActivityText fresh = open(ActivityText.class);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        Bitmap noImage = shown(fresh, R.id.imgvew_text_stereogram);
        // The NO IMAGE picture differs both from the blank start and from the typed text.
        assertFalse(noImage.sameAs(blank) || noImage.sameAs(typed));

        // Text kept for a return from the stereogram is cleared by the back button and key.
        app().setText("AB");
        ActivityText kept = open(ActivityText.class);
        kept.findViewById(R.id.btn_text_back).performClick();
        assertTrue(follow(kept) instanceof ActivityTop);
        assertEquals("", app().getText());
        app().setText("AB");
        ActivityText keyed = open(ActivityText.class);
        keyed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(follow(keyed) instanceof ActivityTop);
        assertEquals("", app().getText());
    }

    @Test
    public void textImageKeepsTheTextWholeAndShrinksItOnlyToFit() {
        Rect three = drawn(BitmapUtils.createTextBitmap(160, 160, "ABC", 960, Color.WHITE, 5, Color.RED));
        Rect one = drawn(BitmapUtils.createTextBitmap(160, 160, "A", 960, Color.WHITE, 5, Color.RED));
        // Staying strictly inside 0 to 159 on every side shows the text was neither clipped nor
        // drawn to the edge.
        assertTrue(three.left > 0 && three.top > 0 && three.right < 159 && three.bottom < 159);
        assertTrue(one.left > 0 && one.top > 0 && one.right < 159 && one.bottom < 159);
        // The single letter shrinks less than three letters given the same arguments, so it is
        // drawn taller.
        assertTrue(one.height() > three.height());
        // An empty string draws nothing, so the box keeps its inverted start and isEmpty() is
        // true.
        assertTrue(drawn(BitmapUtils.createTextBitmap(160, 160, "", 960, Color.WHITE, 5, Color.RED)).isEmpty());
    }

    /** Bounds of the pixels that are not transparent. */
    private static Rect drawn(Bitmap image) {
        // The box starts inverted (left at width, right at -1), so the first opaque pixel sets all
        // four sides. Right and bottom hold inclusive pixel coordinates.
        Rect bounds = new Rect(image.getWidth(), image.getHeight(), -1, -1);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (Color.alpha(image.getPixel(x, y)) != 0) {
                    bounds.set(Math.min(bounds.left, x), Math.min(bounds.top, y),
                            Math.max(bounds.right, x), Math.max(bounds.bottom, y));
                }
            }
        }
        return bounds;
    }
}
