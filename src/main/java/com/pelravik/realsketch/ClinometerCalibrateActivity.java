package com.pelravik.realsketch;

import static java.lang.Math.abs;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Shows the live accelerometer readings. The button stores the offsets that bring the current
 * reading to level for the way the phone is held (landscape or portrait), in the signs
 * ProtractorActivity applies them with, then returns to the calling tool.
 */
public class ClinometerCalibrateActivity extends AppCompatActivity implements SensorEventListener {

    public TextView textReadings;
    public Button buttonCalibrate;

    public SensorManager sensorManager;
    public Sensor sensorAccelerometer;
    public Accelerometer accelerometer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinometer_calibrate);

        textReadings = findViewById(R.id.textReadings);
        buttonCalibrate = findViewById(R.id.buttonCalibrate);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Its offsets are read again with every reading, so the button always combines with the
        // other position's stored offset.
        accelerometer = new Accelerometer(this);

        buttonCalibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float tilt = accelerometer.tilt;
                // Tilt left over from the nearest level: 0, 90, 180 or -90
                float error = tilt - Math.round(tilt / 90) * 90;
                SharedPreferences.Editor editor = getSharedPreferences("Settings", 0).edit();
                // ProtractorActivity weights the landscape offset by this share and the portrait
                // offset by the rest, negating the former past horizontal and the latter upside down
                float share = abs(90 - abs(tilt)) / 90;
                float signLandscape = abs(tilt) > 90 ? -1 : 1;
                float signPortrait = tilt < 0 ? -1 : 1;
                // Within 45 degrees of 0 or 180 is landscape. The offset stored is the one that,
                // with the other position's offset as stored, brings this reading exactly to level.
                if (abs(90 - abs(tilt)) > 45) {
                    // Solves share*signLandscape*tiltOffset +
                    // (1-share)*signPortrait*tiltOffsetPortrait = -error for tiltOffset. For
                    // example, tilt 2 with no portrait offset gives share 88/90 and an offset of
                    // about -2.05; weighted back, that is -2.
                    editor.putFloat("tiltOffset", (-error - (1 - share) * signPortrait * accelerometer.tiltOffsetPortrait) / share * signLandscape);
                    // The same for z, where level means a lean of 0.
                    editor.putFloat("zOffset", (-accelerometer.z - (1 - share) * signPortrait * accelerometer.zOffsetPortrait) / share * signLandscape);
                } else {
                    editor.putFloat("tiltOffsetPortrait", (-error - share * signLandscape * accelerometer.tiltOffset) / (1 - share) * signPortrait);
                    editor.putFloat("zOffsetPortrait", (-accelerometer.z - share * signLandscape * accelerometer.zOffset) / (1 - share) * signPortrait);
                }
                editor.apply();
                // apply() writes to disk in the background but updates the in-memory values at
                // once, so the tool's next reading already sees them.
                finish();
            }
        });
    }

    @Override
    public final void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ScreenHelpers.GoImmersive(this);
        sensorManager.registerListener(this, sensorAccelerometer, accelerometer.sensorDelay);
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        accelerometer.LoadReading(event);
        // Locale.US keeps a decimal point whatever the device's language.
        textReadings.setText(String.format(Locale.US, "Tilt %.1f°   Lean %.2f", accelerometer.tilt, accelerometer.z));
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
