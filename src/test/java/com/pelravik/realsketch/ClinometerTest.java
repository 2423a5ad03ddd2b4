/*
 * Tests the protractor, clinometer and calibration screens by sending accelerometer events through
 * Robolectric's sensor manager, which gets an accelerometer before each test. hold turns a tilt
 * and a lean into a gravity vector and repeats it until the screens' averages settle. The tests
 * then read rotations, the stored tilt and lean, the band's colour, blocker visibility and the
 * intents started. calibrate opens the calibration screen from the protractor's intent and
 * finishes it with a chosen hold, so that later holds can be compared against it.
 */
package com.pelravik.realsketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** The slope gauge, perspective and calibration jobs, fed through the host's accelerometer. */
@RunWith(RobolectricTestRunner.class)
public class ClinometerTest {

    Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void addAccelerometer() {
        shadowOf(manager()).addSensor(sensor);
    }

    static SensorManager manager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Gravity as the accelerometer reads it with the phone turned tilt degrees and leaning lean. */
    void hold(double tilt, double lean) {
        // flat is the share of 9.81 in the screen's plane, sized so the three values always have
        // magnitude 9.81. For tilt 45 and lean 1/3: flat = 9.81 × sqrt(8/9) ≈ 9.25, giving x ≈
        // -6.54, y ≈ 6.54 and z ≈ 3.27.
        double t = Math.toRadians(tilt), flat = 9.81 * Math.sqrt(1 - lean * lean);
        // Tilt 0 puts all in-plane gravity on -x, and tilt 90 puts it on +y.
        float[] values = {(float) (-Math.cos(t) * flat), (float) (Math.sin(t) * flat), (float) (9.81 * lean)};
        for (int i = 0; i < 30; i++) {  // fills the longest average
            // Events go straight to the registered listeners, so the screen has its new readings
            // when hold returns.
            shadowOf(manager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
        }
    }

    static int bandGreen(HorizonView band) {
        // The colour is read after a draw, which is when the band picks it for the current tilt;
        // only the green channel is returned.
        band.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        return Color.green(band.paintGravity.getColor());
    }

    /** Opens the calibration from the protractor and calibrates with the phone held so. */
    void calibrate(ProtractorActivity protractor, double tilt, double lean) {
        protractor.buttonCalibrate.performClick();
        // The calibration is only recorded as started, not run. Building it from that intent
        // passes its extras on.
        Intent intent = shadowOf(protractor).getNextStartedActivity();
        assertEquals(ClinometerCalibrateActivity.class.getName(), intent.getComponent().getClassName());
        ClinometerCalibrateActivity calibration = Robolectric.buildActivity(ClinometerCalibrateActivity.class, intent).setup().get();
        hold(tilt, lean);
        calibration.buttonCalibrate.performClick();
        // A successful calibration closes the screen.
        assertTrue(calibration.isFinishing());
    }

    @Test
    public void slopeGauge() throws Exception {
        ProtractorActivity protractor = Robolectric.buildActivity(ProtractorActivity.class).setup().get();
        // Fixed to the landscape that tilt 0 means: the phone's top to the right
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, protractor.getPackageManager().getActivityInfo(protractor.getComponentName(), 0).screenOrientation);
        hold(45, 1 / 3.0);
        assertEquals(45, protractor.imageProtractor.getRotation(), 0.01);
        // Tilt is reported in degrees and lean as z over 9.81, so the 1/3 given to hold comes back
        // unchanged.
        assertEquals(45, protractor.viewProtractor.sensorTilt, 0.01);
        assertEquals(1 / 3.0, protractor.viewProtractor.zSensor, 0.001);

        protractor.buttonCalibrate.performClick();
        Intent intent = shadowOf(protractor).getNextStartedActivity();
        assertEquals(ClinometerCalibrateActivity.class.getName(), intent.getComponent().getClassName());
        // The extra names the tool that opened the calibration.
        assertEquals("protractor", intent.getStringExtra("tool"));

        // While unpaid, the blocker is still hidden 4 seconds after opening and is shown by 5
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, protractor.layoutBlocker.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, protractor.layoutBlocker.getVisibility());
    }

    @Test
    public void paidProtractorIsNeverBlocked() {
        // Any non-empty token counts as paid; 10 seconds, twice the unpaid delay, pass with the
        // blocker still hidden.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit().putString("purchaseToken", "token").commit();
        ProtractorActivity protractor = Robolectric.buildActivity(ProtractorActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, protractor.layoutBlocker.getVisibility());
    }

    @Test
    public void perspective() throws Exception {
        ClinometerActivity clinometer = Robolectric.buildActivity(ClinometerActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, clinometer.getPackageManager().getActivityInfo(clinometer.getComponentName(), 0).screenOrientation);
        hold(30, 0);
        // The shutter on the clinometer's camera fragment stores the current tilt, 30, as the
        // target and shows the horizon band.
        CameraToolsTest.shutter(clinometer.cameraFragment).performClick();
        assertEquals(View.VISIBLE, clinometer.viewHorizon.getVisibility());
        assertEquals(30, clinometer.viewHorizon.targetTilt, 0.01);

        hold(5, 0);
        // 25 degrees from the target gives green 100, while half a degree off gives more than 220,
        // so the band turns greener as the tilt nears the target.
        assertEquals(100, bandGreen(clinometer.viewHorizon));
        hold(30.5, 0);
        assertTrue(bandGreen(clinometer.viewHorizon) > 220);

        // Back first hides the band instead of closing the screen.
        clinometer.onBackPressed();
        assertEquals(View.GONE, clinometer.viewHorizon.getVisibility());
        assertFalse(clinometer.isFinishing());

        // Help opens the tips with clinometer as the tool extra.
        clinometer.buttonHelp.performClick();
        Intent tips = shadowOf(clinometer).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        assertEquals("clinometer", tips.getStringExtra("tool"));
        clinometer.buttonCalibrate.performClick();
        assertEquals(ClinometerCalibrateActivity.class.getName(), shadowOf(clinometer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bandIsGreenAcrossTheTurnAtLandscapeReversed() {
        ClinometerActivity clinometer = Robolectric.buildActivity(ClinometerActivity.class).setup().get();
        hold(179.5, 0);
        CameraToolsTest.shutter(clinometer.cameraFragment).performClick();
        // 179.5 and -179.5 are one degree apart across the wrap at 180. The band stays nearly full
        // green, so the gap is taken round the circle, not as 359 degrees.
        hold(-179.5, 0);
        assertTrue(bandGreen(clinometer.viewHorizon) > 200);
    }

    @Test
    public void calibration() {
        ActivityController<ProtractorActivity> controller = Robolectric.buildActivity(ProtractorActivity.class).setup();
        ProtractorActivity protractor = controller.get();
        hold(8, 0.1);
        assertEquals(8, protractor.imageProtractor.getRotation(), 0.01);

        // The protractor is paused as while the calibration screen covers it, then resumed so it
        // listens again before the next hold.
        controller.pause();
        calibrate(protractor, 8, 0.1);
        controller.resume();
        hold(8, 0.1);
        // exactly level, with the portrait offset's share at 8 degrees taken into account
        assertEquals(0, protractor.imageProtractor.getRotation(), 0.01);
        assertEquals(0, protractor.viewProtractor.zSensor, 0.001);
    }

    @Test
    public void calibrationLevelsEachWayOfHoldingThePhone() {
        // landscape reversed, portrait upright and upside down: offsets stored in the signs the
        // protractor applies them with
        double[][] cases = {{172, 180}, {97, 90}, {-83, -90}};
        ProtractorActivity protractor = Robolectric.buildActivity(ProtractorActivity.class).setup().get();
        // Each pair is the tilt held while calibrating and the tilt expected for the same hold
        // afterwards: 172 levels to 180, 97 to 90 and -83 to -90, each with lean -0.1 read as 0.
        for (double[] c : cases) {
            // Each case calibrates again on the same open protractor.
            calibrate(protractor, c[0], -0.1);
            hold(c[0], -0.1);
            assertEquals(c[1], protractor.viewProtractor.sensorTilt, 0.01);
            assertEquals(0, protractor.viewProtractor.zSensor, 0.001);
        }
    }
}
