/*
 * Robolectric tests of the stereogram screen reached from the text and photo screens: building
 * from the kept image, the relief and depth settings, saving, and back navigation. Most tests keep
 * a square map in the application and measure the shown preview. assertRelief finds the
 * background's repeat period on a row above the square. It then checks that a row through the
 * square repeats at that period outside the square and at period plus shift inside it.
 */
package com.syvenia.stereogramcreator;

import static com.syvenia.stereogramcreator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** From the text or photo screen to the stereogram, its settings, saving, back. */
@RunWith(RobolectricTestRunner.class)
public class StereogramTest {

    @Before
    public void permit() {
        grantAll();
    }

    /** A 160 x 160 map: transparent, with a light square from 60 to 100. */
    private static Bitmap squareMap() {
        // Pixels start transparent, so only the 40 x 40 square, with x and y from 60 to 99, is
        // light.
        Bitmap map = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        for (int x = 60; x < 100; x++) {
            for (int y = 60; y < 100; y++) {
                map.setPixel(x, y, Color.WHITE);
            }
        }
        return map;
    }

    private static ActivityStereogram openOnSquare() throws InterruptedException {
        app().setStereogram(squareMap());
        ActivityStereogram screen = open(ActivityStereogram.class);
        // Settle lets the build finish before the test reads the preview.
        settle();
        return screen;
    }

    /** The stereogram as shown: the preview is the stereogram scaled by two. */
    private static int dot(Bitmap shown, int x, int y) {
        return shown.getPixel(x * 2, y * 2);
    }

    /** Background rows repeat at a period P; the square repeats at P plus the given shift. */
    private static void assertRelief(Bitmap shown, int shift) {
        // Row 20 lies above the square, so the whole row is background; the smallest step at which
        // it repeats from x = period to the end is the period.
        int period = 1;
        while (!repeats(shown, 20, period, period, 160)) {
            period++;
        }
        // Below 60, so row 80 has background between the first random band and the square to
        // check.
        assertTrue(period < 60);
        assertTrue(repeats(shown, 80, period, period, 60));
        // For example, a background period of 20 with the default sunken relief means the square
        // repeats every 24.
        assertTrue(repeats(shown, 80, period + shift, 60, 100));
        // Guards against a square that happens to repeat at the background period too.
        assertFalse(repeats(shown, 80, period, 60, 100));
    }

    private static boolean repeats(Bitmap shown, int y, int step, int from, int to) {
        for (int x = from; x < to; x++) {
            // Compares each dot with the one step to the left.
            if (dot(shown, x, y) != dot(shown, x - step, y)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void checkOpensTheStereogramOfTheKeptTextAndComingBackRebuildsIt() throws Exception {
        // The text screen opens with an input dialog whose view is the text field.
        ActivityText text = open(ActivityText.class);
        ((EditText) shadowOf(dialog()).getView()).setText("AB");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The typed text's image, kept for comparison after coming back.
        Bitmap typed = shown(text, R.id.imgvew_text_stereogram);

        text.findViewById(R.id.btn_text_stereogram).performClick();
        ActivityStereogram stereogram = (ActivityStereogram) follow(text);
        assertEquals("AB", app().getText());
        Bitmap made = shown(stereogram, R.id.imgvew_text_stereogram);
        assertEquals(typed.getWidth(), made.getWidth());
        // Opaque at the corner, so the dots cover the whole image.
        assertEquals(255, Color.alpha(made.getPixel(0, 0)));

        stereogram.findViewById(R.id.btn_stereogram_back).performClick();
        ActivityText back = (ActivityText) follow(stereogram);
        // Coming back rebuilds an identical text image from the kept text.
        assertTrue(shown(back, R.id.imgvew_text_stereogram).sameAs(typed));
    }

    @Test
    public void buildsTheKeptImageSunkenAtDepthFourByDefault() throws Exception {
        ActivityStereogram screen = openOnSquare();
        // A toast reports the conversion while the build runs.
        assertEquals(screen.getString(R.string.report_converting), ShadowToast.getTextOfLatestToast());
        assertRelief(shown(screen, R.id.imgvew_text_stereogram), 4);
    }

    @Test
    public void settingsDialogShowsTheSavedChoiceAndOkSavesAndBuildsAgain() throws Exception {
        ActivityStereogram screen = openOnSquare();

        screen.findViewById(R.id.btn_stereogram_set).performClick();
        View settings = shadowOf(dialog()).getView();
        // The defaults are sunken and medium, which the previous test shows as depth 4.
        assertTrue(((RadioButton) settings.findViewById(R.id.rdo_depression)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.rdo_medium)).isChecked());
        ((RadioButton) settings.findViewById(R.id.rdo_convex)).setChecked(true);
        ((RadioButton) settings.findViewById(R.id.rdo_large)).setChecked(true);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Convex reads as 1 and large as depth 6, so the square repeats 6 dots sooner than the
        // background.
        assertEquals(1, screen.getUnevenness());
        assertEquals(6, screen.getDepth());
        assertRelief(shown(screen, R.id.imgvew_text_stereogram), -6);

        screen.findViewById(R.id.btn_stereogram_set).performClick();
        settings = shadowOf(dialog()).getView();
        assertTrue(((RadioButton) settings.findViewById(R.id.rdo_convex)).isChecked());
        ((RadioButton) settings.findViewById(R.id.rdo_small)).setChecked(true);
        // Cancel keeps the saved settings, so the small choice is dropped and the depth stays 6.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(6, screen.getDepth());
    }

    @Test
    public void saveWritesTheStereogramIntoTheAppsPictureFolderAndTellsTheUser() throws Exception {
        ActivityStereogram screen = openOnSquare();
        screen.findViewById(R.id.btn_stereogram_save).performClick();

        // The folder is named after the app under the public pictures directory, and exactly one
        // file is expected there.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                screen.getString(R.string.app_name));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        String name = saved[0].getName().replace(".png", "");
        // The file name is a timestamp made of digit groups of 4, 2, 2, 2, 2 and 2, separated by
        // underscores.
        assertTrue(name.matches("\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}"));
        byte[] png = Files.readAllBytes(saved[0].toPath());
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Saved at the stereogram's own 160-pixel width, not at the doubled preview size.
        assertEquals(160, image.getWidth());
        // The saved pixel has the same colour as the preview at the matching dot.
        assertEquals(dot(shown(screen, R.id.imgvew_text_stereogram), 30, 30), image.getPixel(30, 30));
        // The gallery scan gets the exact saved path, and the toast names the file.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(name));
    }

    @Test
    public void backKeyReturnsToThePhotoScreenThatOpenedIt() throws Exception {
        app().setPhoto(squareMap());
        app().setStereogram(squareMap());
        ActivityPhoto photo = open(ActivityPhoto.class);
        // The photo screen's button starts the stereogram screen and records the photo screen as
        // its caller.
        photo.findViewById(R.id.btn_photo_stereogram).performClick();
        ActivityStereogram stereogram = (ActivityStereogram) follow(photo);

        // Back returns to that recorded caller.
        stereogram.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(follow(stereogram) instanceof ActivityPhoto);
    }
}
