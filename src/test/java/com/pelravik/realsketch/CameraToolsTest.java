/*
 * Drives the camera screens through Robolectric, with a back or front camera registered per test
 * and the camera permission granted before each test. open builds a screen, runs the main looper,
 * then plays the host's part of handing the preview a surface. settle must follow any action that
 * posts work to the camera fragment's background thread, because that looper and the main one run
 * only when idled. Pictures come from the shutter, through the CameraFrame shadow where a test
 * installs it, or from pick, which answers the screen's gallery request with a generated PNG.
 * Checks read visibility, text, matrices, colour filters and drawn pixels.
 */
package com.pelravik.realsketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Range;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

/**
 * The camera tools driven as a user would, over a camera that the host (Robolectric) adds; the
 * graphics are native, so pictures are really drawn and their pixels can be checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraToolsTest {

    /**
     * The application Robolectric creates for each test; the permissions, cameras and settings set
     * on it are what the screens see.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void host() {
        // Granted before every test, so a test that needs the camera refused must deny it itself,
        // as the permission test does.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    // The host's camera facing that way
    static void addCamera(int facing) {
        // The id is camera plus the facing constant, so a back and a front camera added in one
        // test get different ids.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(manager).addCamera("camera" + facing, characteristics);
    }

    // The screen as launched, with its preview's surface there
    static <T extends FragmentActivity> T open(Class<T> screen) {
        // setup runs create, start, resume and visible; idling without advancing time then runs
        // whatever the screen posted before the surface arrives.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle(0);
        preview(activity);
        return activity;
    }

    // What the host does once the preview's surface exists: gives it to the TextureView and says so
    static CameraFragment preview(FragmentActivity activity) {
        CameraFragment fragment = (CameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentCamera);
        // Tracing and text detach and attach the fragment on resume: it must have its view back
        assertNotNull("The camera fragment has no view", fragment.getView());
        TextureView view = fragment.mTexturePreview;
        // A SurfaceTexture over texture name 0 is enough here, since the listener call below, with
        // the view's laid-out size, is what tells the fragment the surface exists.
        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        // Opening the camera continues on the fragment's background thread, so the fragment is
        // returned only after that work and its replies on the main thread have run.
        settle(fragment);
        return fragment;
    }

    // Lets the camera's thread, then the screen, catch up
    static void settle(CameraFragment fragment) {
        // The thread is null while the camera is stopped, as after a pause, and then there is
        // nothing to idle.
        if (fragment.mBackgroundThread != null) {
            shadowOf(fragment.mBackgroundThread.getLooper()).idle();
        }
        idle(0);
    }

    static void touch(View view, int action) {
        // One event at the view's centre, with zero down and event times and no modifier keys; a
        // tap takes a down followed by an up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    static float hue(View view) {
        float[] hsv = new float[3];
        // The cast needs a ColorDrawable background and throws on any other. Pure red gives a hue
        // of 0 degrees.
        Color.colorToHSV(((ColorDrawable) view.getBackground()).getColor(), hsv);
        return hsv[0];
    }

    static Bitmap shown(ImageView view) {
        // The bitmap as set on the view, before any colour filter or matrix the ImageView applies
        // when drawing; drawn gives the result after them.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    // The centre pixel of the view as drawn
    static int drawn(View view) {
        // Drawing the whole view picks up its colour filter. A red picture greyed by a filter
        // therefore shows equal channels here, while shown still holds red.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    static View shutter(CameraFragment camera) {
        // Found in the fragment's own view; requireView throws when the fragment has none.
        return camera.requireView().findViewById(R.id.buttonShutter);
    }

    // Robolectric answers MediaStore's getBitmap with a blank picture; this reads the Uri as Android does
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // decodeStream returns null rather than throwing for bytes that are not an image; the
            // stream comes from the supplier pick registers for the Uri.
            return BitmapFactory.decodeStream(resolver.openInputStream(uri));
        }
    }

    // The host's camera sends no frames: this one, red on its left half and blue on its right, is
    // the preview's picture as the shutter reads it
    @Implements(TextureView.class)
    public static class CameraFrame extends ShadowTextureView {
        @Implementation
        protected Bitmap getBitmap(int width, int height) {
            // The frame is sized as asked, so it always matches what the shutter requests. The red
            // rectangle spans x from 0 to width / 2, so on a 100 px frame pixels 0 to 49 are red
            // and 50 to 99 blue.
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLUE);
            Paint red = new Paint();
            red.setColor(Color.RED);
            new Canvas(frame).drawRect(0, 0, width / 2f, height, red);
            return frame;
        }
    }

    static void idle(int seconds) {
        // idleFor advances the main looper's clock by that many seconds and runs each task due by
        // then; 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // The gallery hands back a 200 x 100 picture of one colour
    static void pick(Activity activity, int color) {
        pick(activity, color, 200, 100);
    }

    static void pick(Activity activity, int color, int width, int height) {
        // The screen's file button must have started an activity for result first; otherwise there
        // is no intent to answer and this line fails.
        Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The path ends in the colour's hex, so Color.RED gives a path ending ffff0000 and
        // pictures of different colours get different Uris.
        Uri uri = Uri.parse("content://gallery/picture/" + Integer.toHexString(color));
        // The supplier makes a new stream on every call, so the same bytes can be opened more than
        // once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Answers the launched request as a gallery would, with RESULT_OK and the Uri as data; the
        // idle lets the screen load it.
        shadowOf(activity).receiveResult(launched, Activity.RESULT_OK, new Intent().setData(uri));
        idle(0);
    }

    @Test
    public void tracingShutterStillContrastRotateAndRecording() {
        addCamera(CameraCharacteristics.LENS_FACING_BACK);
        TracingActivity tracing = open(TracingActivity.class);
        CameraFragment camera = tracing.cameraFragment;
        assertTrue(camera.cameraIsRunning);

        // Here the shutter freezes the preview into imageStill, hides itself and starts the still
        // at alpha 0.5.
        shutter(camera).performClick();
        assertEquals(View.VISIBLE, tracing.imageStill.getVisibility());
        assertNotNull(tracing.imageStill.getDrawable());
        assertEquals(View.GONE, shutter(camera).getVisibility());
        assertEquals(0.5f, tracing.imageStill.getAlpha(), 0.01f);
        // The slider sets the alpha directly and the label shows it as a percentage, so 0.8 reads
        // Image 80%.
        tracing.sliderAdjust.setValue(0.8f);
        assertEquals(0.8f, tracing.imageStill.getAlpha(), 0.01f);
        assertEquals("Image 80%", tracing.textAdjust.getText().toString());

        tracing.buttonContrast.performClick();
        assertNotNull(tracing.imageStill.getColorFilter());
        // MSKEW_Y holds the sine of the still's turn, so -1 means a turn of 270 degrees, which the
        // recording orientation follows.
        tracing.buttonRotate.performClick();
        Matrix matrix = new Matrix();
        tracing.imageStill.getSuppMatrix(matrix);
        float[] values = new float[9];
        matrix.getValues(values);
        assertEquals(-1f, values[Matrix.MSKEW_Y], 0.001f);
        assertEquals(270, tracing.recordingOrientation);

        tracing.buttonRecord.performClick();
        // Recording starts on the camera thread, so settle must run before the recorder's state is
        // read.
        settle(camera);
        ShadowMediaRecorder recorder = Shadow.extract(camera.mMediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The video file goes into the app's external Movies directory.
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), new File(recorder.getOutputPath()).getParentFile());
        assertEquals("0 sec", tracing.textElapsed.getText().toString());
        idle(32);
        assertEquals("2 sec", tracing.textElapsed.getText().toString());
        tracing.buttonPause.performClick();
        assertTrue(camera.recordingPaused);
        idle(30);
        assertEquals("2 sec", tracing.textElapsed.getText().toString());
        // Stopping releases the recorder and hides the elapsed bar, but the preview keeps running.
        tracing.buttonStop.performClick();
        settle(camera);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(View.GONE, tracing.layoutElapsed.getVisibility());
        assertFalse(camera.isRecording);
        assertTrue(camera.cameraIsRunning);
    }

    @Test
    @Config(shadows = CameraFrame.class)
    public void previewTurnedAgainstTheDisplayAndTheStillWithIt() {
        addCamera(CameraCharacteristics.LENS_FACING_BACK);
        // Where the frame's top-left corner shows at display rotations 0, 90, 180 and 270, in view
        // widths and heights: the frames turn a quarter anticlockwise at 90, clockwise at 270
        int[][] corners = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        TracingActivity tracing = null;
        for (int rotation = 0; rotation < 4; rotation++) {
            // Each pass reopens the screen with the display turned, so the fragment builds its
            // transform for that rotation.
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
            tracing = open(TracingActivity.class);
            TextureView view = tracing.cameraFragment.mTexturePreview;
            int width = view.getWidth(), height = view.getHeight();
            // The transform maps frame points to view points, so the mapped (0, 0) is where the
            // frame's top-left shows. At rotation 1 it lands at (0, height), the bottom-left
            // corner.
            Matrix transform = view.getTransform(null);
            float[] corner = {0, 0};
            transform.mapPoints(corner);
            assertEquals("rotation " + rotation, corners[rotation][0] * width, corner[0], 0.5f);
            assertEquals("rotation " + rotation, corners[rotation][1] * height, corner[1], 0.5f);
            // Mapping the whole view rectangle must keep its width and height, so the turned frame
            // covers the view exactly, without stretching or gaps.
            RectF covered = new RectF(0, 0, width, height);
            transform.mapRect(covered);
            assertEquals(width, covered.width(), 0.5f);
            assertEquals(height, covered.height(), 0.5f);
        }
        // In the landscape display at 270 the frame's left half, red, comes on top
        shutter(tracing.cameraFragment).performClick();
        Bitmap still = shown(tracing.imageStill);
        // Sampling at a quarter and three quarters of the height keeps clear of the edge between
        // the two halves.
        assertEquals(Color.RED, still.getPixel(still.getWidth() / 2, still.getHeight() / 4));
        assertEquals(Color.BLUE, still.getPixel(still.getWidth() / 2, still.getHeight() * 3 / 4));
    }

    @Test
    public void tracingBlockerOnLaunchFiveAndFromTenUntilPaid() {
        addCamera(CameraCharacteristics.LENS_FACING_BACK);
        SharedPreferences settings = app.getSharedPreferences("Settings", 0);
        for (int launch : new int[]{4, 5, 6, 10}) {
            // Each launch is set up as the one after a stored count of launch - 1. Creating the
            // screen adds one, which the second check confirms.
            settings.edit().putInt("playCountTracing", launch - 1).commit();
            TracingActivity tracing = Robolectric.buildActivity(TracingActivity.class).setup().get();
            // Of launches 4, 5, 6 and 10, only 5 and 10 show the blocker.
            assertEquals("launch " + launch, launch == 5 || launch == 10 ? View.VISIBLE : View.GONE, tracing.layoutBlocker.getVisibility());
            assertEquals(launch, settings.getInt("playCountTracing", 0));
        }
        // Any non-empty token hides the blocker. The stored count is 10 before this, so this is
        // the eleventh launch.
        settings.edit().putString("purchaseToken", "bought").commit();
        assertEquals(View.GONE, Robolectric.buildActivity(TracingActivity.class).setup().get().layoutBlocker.getVisibility());
    }

    @Test
    public void greyscalePhotoDesaturatedWithContrastThenArtworkBesideIt() {
        addCamera(CameraCharacteristics.LENS_FACING_BACK);
        GreyscaleActivity greyscale = open(GreyscaleActivity.class);
        greyscale.buttonFile.performClick();
        // Once a gallery picture is loaded, the live preview is hidden.
        pick(greyscale, Color.RED);
        assertEquals(View.GONE, greyscale.cameraFragment.mTexturePreview.getVisibility());
        // The grey comes from a filter applied when drawing, hence drawn rather than the bitmap.
        // Equal channels above zero show that red was desaturated, not blacked out.
        int grey = drawn(greyscale.imageStill);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.red(grey), Color.blue(grey));
        assertTrue(Color.red(grey) > 0);
        // A slider value of 2 changes the contrast and must change the drawn colour.
        greyscale.sliderAdjust.setValue(2f);
        assertNotEquals(grey, drawn(greyscale.imageStill));

        // Add artwork brings the preview back. The shutter then shows the compare layout, where
        // the first thumbnail shares the photo's very bitmap and the second carries a filter of
        // its own.
        greyscale.buttonAddArtwork.performClick();
        assertEquals(View.VISIBLE, greyscale.cameraFragment.mTexturePreview.getVisibility());
        shutter(greyscale.cameraFragment).performClick();
        assertEquals(View.VISIBLE, greyscale.layoutCompare.getVisibility());
        assertSame(shown(greyscale.imageStill), shown(greyscale.imageThumb1));
        assertNotNull(greyscale.imageThumb2.getDrawable());
        assertNotNull(greyscale.imageThumb2.getColorFilter());
    }

    @Test
    @Config(shadows = GalleryBitmap.class)
    public void colourPickedFromPictureGivesComplementAndHarmoniesThatTheAngleMoves() {
        addCamera(CameraCharacteristics.LENS_FACING_BACK);
        ColorActivity color = open(ColorActivity.class);
        // The GalleryBitmap shadow is installed for this test, so the picked PNG is really decoded
        // instead of blank.
        color.buttonFile.performClick();
        pick(color, Color.RED);
        // A tap at the picker's centre samples the picture there, which is all red.
        touch(color.colorPickerView, MotionEvent.ACTION_DOWN);
        touch(color.colorPickerView, MotionEvent.ACTION_UP);
        idle(0);
        assertEquals(Color.RED, ((ColorDrawable) color.layoutMainColor.getBackground()).getColor());
        // Red on the artist's wheel: green opposite, triad at 120 and 240 degrees round it
        assertEquals(158f, hue(color.layoutCompColor), 0.5f);
        assertEquals(56f, hue(color.layoutTriad1Color), 0.5f);
        assertEquals(208f, hue(color.layoutTriad2Color), 0.5f);
        assertEquals("Triad", color.textTriad1.getText().toString());

        // An angle of 35 moves the first harmony from 56 to about 75 degrees and relabels the
        // second.
        color.sliderAdjust.setValue(35f);
        assertEquals(75.2f, hue(color.layoutTriad1Color), 0.5f);
        assertEquals("Split complimentary", color.textTriad2.getText().toString());
    }

    @Test
    public void textSizeFontRotateAndRecordingRefusedUnpaid() {
        addCamera(CameraCharacteristics.LENS_FACING_BACK);
        TextActivity text = open(TextActivity.class);
        // The text screen has no shutter.
        assertEquals(View.GONE, shutter(text.cameraFragment).getVisibility());
        text.sliderAdjust.setValue(100f);
        // getTextSize is in pixels and equals the slider value of 100.
        assertEquals(100f, text.myText.getTextSize(), 0.5f);
        assertEquals("Size 100", text.textAdjust.getText().toString());

        text.buttonFont.performClick();
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third font in the list; position and id are both 2, and no view is needed.
        fonts.getListView().performItemClick(null, 2, 2);
        assertSame(ResourcesCompat.getFont(text, R.font.chalkduster), text.myText.getTypeface());

        text.buttonRotate.performClick();
        // One press of rotate gives 315 degrees, that is -45.
        assertEquals(315f, text.myText.getRotation(), 0.01f);

        // While unpaid, recording is refused: a toast asks for the upgrade and the fragment has no
        // MediaRecorder.
        text.buttonRecord.performClick();
        assertEquals("Please upgrade to the full version to enable recording.", ShadowToast.getTextOfLatestToast());
        assertNull(text.cameraFragment.mMediaRecorder);
    }

    @Test
    public void gridLinesFollowSliderAndTurnBlack() {
        addCamera(CameraCharacteristics.LENS_FACING_BACK);
        GridActivity grid = open(GridActivity.class);
        grid.buttonFile.performClick();
        pick(grid, Color.RED);
        // 10 squares on the 100 px side: lines every 10 px
        assertEquals("Grid 10", grid.textAdjust.getText().toString());
        // At Grid 10 the column x = 10 is a white line and x = 15, inside a square, keeps the
        // picture's red. y = 55 avoids the horizontal lines at 50 and 60.
        assertEquals(Color.WHITE, shown(grid.imageStill).getPixel(10, 55));
        assertEquals(Color.RED, shown(grid.imageStill).getPixel(15, 55));
        // Slider 27 gives 5 squares on the 100 px side, 20 px each. x = 10 is then inside a square
        // and x = 20 on a line, while y = 55 still avoids the lines at 40 and 60.
        grid.sliderAdjust.setValue(27f);
        assertEquals("Grid 5", grid.textAdjust.getText().toString());
        assertEquals(Color.RED, shown(grid.imageStill).getPixel(10, 55));
        assertEquals(Color.WHITE, shown(grid.imageStill).getPixel(20, 55));
        // The black and white button turns the lines black.
        grid.buttonBW.performClick();
        assertEquals(Color.BLACK, shown(grid.imageStill).getPixel(20, 55));

        // A picture narrower than the 5 squares still opens, with a line on every pixel
        grid.buttonFile.performClick();
        pick(grid, Color.RED, 8, 4);
        assertEquals(Color.BLACK, shown(grid.imageStill).getPixel(2, 2));
    }

    @Test
    public void cameraRunsOnlyWithPermissionAndBackCamera() {
        // With the permission denied and only a front camera, the camera must not run and the
        // shutter must not make a still.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        addCamera(CameraCharacteristics.LENS_FACING_FRONT);
        ActivityController<GreyscaleActivity> controller = Robolectric.buildActivity(GreyscaleActivity.class).setup();
        CameraFragment camera = preview(controller.get());
        assertFalse(camera.cameraIsRunning);
        shutter(camera).performClick();
        assertEquals(View.GONE, controller.get().imageStill.getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission alone is not enough: with only a front camera, the camera stays closed
        // after a resume.
        controller.pause().resume();
        settle(camera);
        assertFalse(camera.cameraIsRunning);

        addCamera(CameraCharacteristics.LENS_FACING_BACK);
        // A pause stops the background thread, and the resume after a back camera is added opens
        // the camera.
        controller.pause();
        assertNull(camera.mBackgroundThread);
        controller.resume();
        settle(camera);
        assertTrue(camera.cameraIsRunning);
    }

    @Test
    public void pausedCameraStaysClosedOnResumeUntilUnpause() {
        addCamera(CameraCharacteristics.LENS_FACING_BACK);
        ActivityController<GridActivity> controller = Robolectric.buildActivity(GridActivity.class).setup();
        CameraFragment camera = preview(controller.get());
        // On the grid screen the shutter sets cameraPaused and closes the camera.
        shutter(camera).performClick();
        assertTrue(camera.cameraPaused);
        assertFalse(camera.cameraIsRunning);

        // A pause and resume must not reopen a paused camera, so no background thread is started.
        controller.pause().resume();
        settle(camera);
        assertNull(camera.mBackgroundThread);
        assertFalse(camera.cameraIsRunning);

        // Reset clears the pause, reopens the camera and shows the preview again.
        controller.get().buttonReset.performClick();
        settle(camera);
        assertTrue(camera.cameraIsRunning);
        assertEquals(View.VISIBLE, camera.mTexturePreview.getVisibility());
    }
}
