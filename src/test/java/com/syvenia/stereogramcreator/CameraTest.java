/*
 * Robolectric tests of the photo path: the top screen's photo button opens the camera screen,
 * whose preview, facing setting, shutter and back button are checked, then the photo screen's
 * threshold bar. JpegCamera replaces Camera.takePicture so that the shutter delivers a JPEG the
 * test prepared. cameras() registers a back and a front camera before each test. openCamera drives
 * the surface callbacks by hand, and the tests read kept images back from the application between
 * screens.
 */
package com.syvenia.stereogramcreator;

import static com.syvenia.stereogramcreator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvenia.mdlExtension.ThemeColors;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** Camera preview, camera settings, shutter, threshold on the photo screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.JpegCamera.class)
public class CameraTest {

    /** The framework's camera stand-in, taking the test's JPEG as its picture. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static so that a test sets it before pressing the shutter; the screen receives it
         * through the jpeg callback.
         */
        static byte[] picture;
        @RealObject Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Calls shutter, then jpeg, synchronously; the raw callback is never called, and a
            // null shutter would throw.
            shutter.onShutter();
            jpeg.onPictureTaken(picture, real);
        }
    }

    @Before
    public void cameras() {
        // Granting first keeps the camera screen from stopping at a permission request.
        grantAll();
        // Ids 0 and 1 get facing 0 and 1, the platform's back and front values, so each id matches
        // its facing.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** Top, photo button, camera screen, whose surface then comes up 480 x 720 in portrait. */
    private static ActivityCamera openCamera() throws Exception {
        ActivityTop top = open(ActivityTop.class);
        top.findViewById(R.id.btn_top_mode2).performClick();
        ActivityCamera camera = (ActivityCamera) follow(top);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) camera.findViewById(R.id.sfcvew_camera_main)).getFakeSurfaceHolder();
        // surfaceCreated goes to every callback before the size change, the order the platform
        // uses.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 720);
        return camera;
    }

    @Test
    public void cameraScreenOpensTheSavedCameraAndSizesThePreviewToFit() throws Exception {
        ActivityCamera camera = openCamera();
        // Id 1 is the front camera registered above, the facing the config dialog in the next test
        // also shows as checked.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        View preview = camera.findViewById(R.id.sfcvew_camera_main);
        // The preview fits 480 wide and 640 tall inside the 480 x 720 surface, a 3:4 shape, rather
        // than being stretched to 720.
        assertEquals(480, preview.getLayoutParams().width);
        assertEquals(640, preview.getLayoutParams().height);

        app().setPhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        app().setStereogram(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Going back to the top must drop both kept images; the getters then throw rather than
        // return null.
        camera.findViewById(R.id.btn_camera_back).performClick();
        assertTrue(follow(camera) instanceof ActivityTop);
        assertThrows(NullPointerException.class, () -> app().getPhoto());
        assertThrows(NullPointerException.class, () -> app().getStereogram());
    }

    @Test
    public void configDialogShowsTheSavedFacingAndOkReopensOnTheOther() throws Exception {
        ActivityCamera camera = openCamera();
        camera.findViewById(R.id.btn_camera_config).performClick();
        View facing = shadowOf(dialog()).getView();
        assertTrue(((RadioButton) facing.findViewById(R.id.rdo_facing_front)).isChecked());
        ((RadioButton) facing.findViewById(R.id.rdo_facing_back)).setChecked(true);
        // OK saves the other facing and restarts the camera screen itself.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, camera.getCameraFacing());
        assertTrue(follow(camera) instanceof ActivityCamera);
        // A fresh visit from the top now opens id 0, which shows the choice was saved.
        openCamera();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void shutterKeepsTheUprightMirroredPhotoAndItsBlackAndWhiteCopyForThePhotoScreen() throws Exception {
        // An 80 x 60 landscape black frame whose top-left 40 x 30 quarter is white.
        Bitmap taken = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.BLACK);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                taken.setPixel(x, y, Color.WHITE);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG is lossy even at quality 100, so the photo checks below use ranges rather than
        // exact values.
        taken.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        JpegCamera.picture = jpeg.toByteArray();

        ActivityCamera camera = openCamera();
        camera.findViewById(R.id.btn_camera_shutter).performClick();
        ActivityPhoto photo = (ActivityPhoto) follow(camera);

        // The front camera's top left quarter, turned upright and mirrored, lies bottom right.
        Bitmap kept = app().getPhoto();
        // Width 60, because the 80 x 60 shot is kept turned to 60 x 80. The point (45, 60) lies in
        // the right and lower half, and (15, 60) in the left and lower half.
        assertEquals(60, kept.getWidth());
        assertTrue(Color.red(kept.getPixel(45, 60)) > 200);
        assertTrue(Color.red(kept.getPixel(15, 60)) < 50);
        Bitmap source = app().getStereogram();
        // The black-and-white copy holds exact opaque values, so it can be compared exactly.
        assertEquals(0xFFFFFFFF, source.getPixel(45, 60));
        assertEquals(0xFF000000, source.getPixel(15, 60));
        // The photo screen shows that same copy.
        assertTrue(shown(photo, R.id.imgvew_preview_main).sameAs(source));

        // A phone with only the back camera: its photo is turned upright, not mirrored.
        ShadowCamera.clearCameraInfo();
        // A single camera 0 with a default CameraInfo, whose facing field is 0, the back camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        camera.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        openCamera().findViewById(R.id.btn_camera_shutter).performClick();
        kept = app().getPhoto();
        // Without mirroring the white quarter ends up top right: (45, 20) is white and (15, 20) is
        // black.
        assertTrue(Color.red(kept.getPixel(45, 20)) > 200);
        assertTrue(Color.red(kept.getPixel(15, 20)) < 50);
    }

    @Test
    public void releasingTheSeekBarBinarizesTheKeptPhotoAgainInTheThemeColours() throws Exception {
        Bitmap grey = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // Greys of 150 and 220; a grey's weighted brightness equals its value, so threshold 200
        // makes the first dark and the second light.
        grey.setPixel(0, 0, Color.rgb(150, 150, 150));
        grey.setPixel(1, 0, Color.rgb(220, 220, 220));
        app().setPhoto(grey);
        app().setStereogram(grey);
        ActivityPhoto photo = open(ActivityPhoto.class);

        SeekBar bar = photo.findViewById(R.id.sbr_preview_threshold);
        bar.setProgress(200);
        // The label follows the bar while it is dragged; the work starts only on release.
        assertEquals("200", ((TextView) photo.findViewById(R.id.txt_preview_threshold)).getText().toString());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // A progress dialog covers the work and is gone once settle has let the work finish.
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        settle();
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        Bitmap shown = shown(photo, R.id.imgvew_preview_main);
        assertEquals(ThemeColors.MAIN_COLOR, shown.getPixel(0, 0));
        assertEquals(ThemeColors.SUB_COLOR, shown.getPixel(1, 0));
        // The result also replaces the kept stereogram source.
        assertTrue(app().getStereogram().sameAs(shown));

        // Back from the photo screen returns to the camera screen.
        photo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(follow(photo) instanceof ActivityCamera);
    }
}
