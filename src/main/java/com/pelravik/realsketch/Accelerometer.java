package com.pelravik.realsketch;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

// SKELETON: members only, to be written for real.
public class Accelerometer {
    public int numReadings = 10;
    public int sensorDelay = SensorManager.SENSOR_DELAY_UI;
    public float tilt, z;
    public float tiltOffset, tiltOffsetPortrait, zOffset, zOffsetPortrait;

    public Accelerometer(Context context) { }

    public void LoadReading(SensorEvent event) { }
}
