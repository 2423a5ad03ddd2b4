package com.pelravik.realsketch;

import static java.lang.Math.abs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Perspective tool: the shutter keeps the phone's tilt, lined up with an edge in the camera
 * preview. The camera then gives way to the level band, which turns green as the phone, laid on
 * the paper, comes back to the kept angle. Back returns to the live camera.
 */
public class ClinometerActivity extends AppCompatActivity implements CameraFragment.MyFragmentInterfacer, SensorEventListener {

    public CameraFragment cameraFragment;  // Camera fragment - shows the camera preview and the level cross
    public HorizonView viewHorizon;  // Level band, shown after the shutter

    public ImageView buttonHelp;  // Access Help screen
    public ImageView buttonCalibrate;  // Accelerometer calibration

    /** Sensor Manager and Accelerometer **/
    public SensorManager sensorManager = null;
    public Sensor sensorAccelerometer = null;

    // Accelerometer readings
    public Accelerometer accelerometer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clinometer);
        ScreenHelpers.GoImmersive(this);

        cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentCamera);
        viewHorizon = findViewById(R.id.viewHorizon);
        buttonHelp = findViewById(R.id.buttonHelp);
        buttonCalibrate = findViewById(R.id.buttonCalibrate);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The screen still opens without an accelerometer, but no readings arrive and the band
        // never moves.
        if (sensorAccelerometer == null) {
            Toast.makeText(getBaseContext(), "Error: No Accelerometer.", Toast.LENGTH_LONG).show();
        }
        accelerometer = new Accelerometer(this);

        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(ClinometerActivity.this, TipsActivity.class);
                intent.putExtra("tool", "clinometer");
                startActivity(intent);
            }
        });

        buttonCalibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(ClinometerActivity.this, ClinometerCalibrateActivity.class);
                intent.putExtra("tool", "clinometer");
                startActivity(intent);
            }
        });
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Readings stop while the screen is away; onResume registers again.
        sensorManager.unregisterListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Immersive mode is set again on every return.
        ScreenHelpers.GoImmersive(this);
        sensorManager.registerListener(this, sensorAccelerometer, accelerometer.sensorDelay);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the live camera while the band is shown; otherwise it leaves
        if (viewHorizon.getVisibility() == View.VISIBLE) {
            viewHorizon.setVisibility(View.GONE);
            cameraFragment.setCameraVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        accelerometer.LoadReading(event);

        // Calibration as in ProtractorActivity
        float tiltZero = accelerometer.tiltOffset;
        float tiltZero2 = accelerometer.tiltOffsetPortrait;
        if (abs(accelerometer.tilt) > 90) {
            // Past horizontal (|tilt| > 90) the landscape offset is negated, and for negative
            // tilts the portrait one.
            tiltZero *= -1;
        }
        if (accelerometer.tilt < 0) {
            tiltZero2 *= -1;
        }
        // Blends the offsets by nearness to landscape. Tilt 0 uses tiltOffset alone, tilt 90 uses
        // tiltOffsetPortrait alone, and tilt 45 or 135 uses half of each.
        float sensorTilt = abs(90 - abs(accelerometer.tilt)) / 90 * tiltZero +
                (90 - abs(90 - abs(accelerometer.tilt))) * tiltZero2 / 90
                + accelerometer.tilt;

        // HorizonView's green takes targetTilt straight off sensorTilt (easelTilt stays 0), so keep
        // the reading within half a turn of the kept angle: 179 and -179 are 2 degrees apart.
        if (sensorTilt - viewHorizon.targetTilt > 180) {
            sensorTilt -= 360;
        } else if (sensorTilt - viewHorizon.targetTilt < -180) {
            sensorTilt += 360;
        }

        viewHorizon.sensorTilt = sensorTilt;
        viewHorizon.invalidate();
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** The camera fragment's shutter; the bitmap is always null here. */
    @Override
    public final void onShutterClick(final Bitmap bitmap) {
        // Keep the angle; the band is greenest when the phone is back at it
        viewHorizon.targetTilt = viewHorizon.sensorTilt;
        // onBackPressed reverses these two calls.
        cameraFragment.setCameraVisibility(View.GONE);
        viewHorizon.setVisibility(View.VISIBLE);
        viewHorizon.invalidate();
    }
}
