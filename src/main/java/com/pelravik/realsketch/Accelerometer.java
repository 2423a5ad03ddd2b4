package com.pelravik.realsketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * Smooths the accelerometer's gravity readings into the phone's tilt and lean. The calibration
 * offsets are read from the "Settings" preferences on every reading, so a screen picks up a new
 * calibration when it comes back from ClinometerCalibrateActivity; applying them is left to the
 * screens.
 */
public class Accelerometer {
    /**
     * A change takes effect on the next reading, which trims the window to the new count. A larger
     * count smooths more but lags more.
     */
    public int numReadings = 10;  // Number of readings averaged
    public int sensorDelay = SensorManager.SENSOR_DELAY_UI;  // Delay the screens register with

    /**
     * tilt is the phone's anticlockwise turn in the screen's plane, in degrees from -180 to 180:
     * 0 held landscape with its top to the right, 180 the other way round, 90 portrait upright and
     * -90 upside down. z is the share of gravity along the screen's normal, from -1 (screen facing
     * the floor) to 1 (screen facing the sky); 0 when the screen is upright.
     */
    public float tilt, z;
    public float tiltOffset, tiltOffsetPortrait, zOffset, zOffsetPortrait;

    private final SharedPreferences settings;
    private final ArrayList<float[]> readings = new ArrayList<>();  // Last readings, oldest first

    public Accelerometer(Context context) {
        settings = context.getSharedPreferences("Settings", 0);
    }

    public void LoadReading(SensorEvent event) {
        // The system reuses the event's array, so keep a copy.
        readings.add(event.values.clone());
        // Until numReadings have arrived, the average covers only the readings there are.
        while (readings.size() > numReadings) {
            readings.remove(0);
        }

        // Summing the vectors rather than the angles keeps a tilt near 180 from averaging to 0.
        float x = 0, y = 0, sumZ = 0;
        for (float[] reading : readings) {
            x += reading[0];
            y += reading[1];
            sumZ += reading[2];
        }
        // Negating x puts 0 at landscape with the top to the right. For example, a sum of (-9.8,
        // 0) gives tilt 0, and (0, 9.8) gives 90.
        tilt = (float) Math.toDegrees(Math.atan2(y, -x));
        // Dividing by the summed vector's length keeps z in -1..1 whatever the count. For example,
        // a sum of (0, 0, 98) gives z = 1.
        z = sumZ / (float) Math.sqrt(x * x + y * y + sumZ * sumZ);

        // Each offset reads 0 until ClinometerCalibrateActivity stores one.
        tiltOffset = settings.getFloat("tiltOffset", 0);
        tiltOffsetPortrait = settings.getFloat("tiltOffsetPortrait", 0);
        zOffset = settings.getFloat("zOffset", 0);
        zOffsetPortrait = settings.getFloat("zOffsetPortrait", 0);
    }
}
