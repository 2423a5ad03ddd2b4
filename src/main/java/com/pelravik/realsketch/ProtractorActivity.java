package com.pelravik.realsketch;

import static java.lang.Math.abs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

public class ProtractorActivity extends AppCompatActivity implements CameraFragment.MyFragmentInterfacer, SensorEventListener {

    /**
     * An empty token means the blocker overlay is shown 5 seconds after onCreate.
     */
    public String purchaseToken = "";  // Empty when not upgraded

    public ProtractorView viewProtractor;  // Custom view that draws the horizon over the camera preview
    public ImageView imageProtractor;
    public CameraFragment cameraFragment;  // Camera fragment - shows the camera preview

    public Button   buttonBlocker1, buttonBlocker2;
    public ConstraintLayout layoutBlocker;

    public ImageView buttonHelp;  // Access Help screen
    public ImageView buttonCalibrate;  // Accelerometer calibration


    /** Sensor Manager and Accelerometer **/
    public SensorManager sensorManager = null;
    public Sensor sensorAccelerometer = null;

    // Accelerometer readings
    public Accelerometer accelerometer;

    // Set once setup is done
    public Boolean         ready = false;

    @Override
    public final void onCreate(Bundle savedInstanceStateInfo) {
        super.onCreate(savedInstanceStateInfo);

        setContentView(R.layout.activity_protractor);
        ScreenHelpers.GoImmersive(ProtractorActivity.this);

        // Assign Adapters
        cameraFragment =  (CameraFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentCamera);
        viewProtractor = findViewById(R.id.viewProtractor);
        imageProtractor = findViewById(R.id.imageProtractor);
        layoutBlocker = findViewById(R.id.layoutBlocker);
        buttonHelp = findViewById(R.id.buttonHelp);
        buttonCalibrate = findViewById(R.id.buttonCalibrate);
        buttonBlocker1 = findViewById(R.id.buttonBlocker1);
        buttonBlocker2 = findViewById(R.id.buttonBlocker2);

        // Hide the blocker overlay
        layoutBlocker.setVisibility(View.GONE);

        // Purchase token, empty if not upgraded
        SharedPreferences settings = getSharedPreferences("Settings", 0);
        purchaseToken = settings.getString("purchaseToken", "");


        /////////////////////////////////////////////
        // Set up Accelerometer stuff
        /////////////////////////////////////////////
        //Sensor
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        //Accelerometer
        sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if (sensorAccelerometer == null) {
            // fail! we don't have a accelerometer!
            Toast.makeText(getBaseContext(), "Error: No Accelerometer.", Toast.LENGTH_LONG).show();
        }

        accelerometer = new Accelerometer(this);
        // Average over 30 readings to smooth the tilt.
        accelerometer.numReadings = 30;  // Number of readings

        // Show the blocker after a delay when not upgraded
        if(purchaseToken.equals("")){
            // Runs whenever a new activity is created, so recreating the activity (for example on
            // rotation) restarts the 5 second delay.
            CountDownTimer uLockTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    layoutBlocker.setVisibility(View.VISIBLE);
                }
            };
            uLockTimer.start();
        }

        // Set after setup so that onSensorChanged ignores events until the views and accelerometer
        // exist.
        ready = true;

        /////////////////////////////////////////////
        // Activate Help Screen Button
        /////////////////////////////////////////////
        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show help screen
                final Intent intent = new Intent(ProtractorActivity.this, TipsActivity.class);
                intent.putExtra("tool", "protractor");
                startActivity(intent);
            }
        });

        /////////////////////////////////////////////
        // Activate Calibrate Button
        /////////////////////////////////////////////
        buttonCalibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call Calibrate screen
                final Intent intent = new Intent(ProtractorActivity.this, ClinometerCalibrateActivity.class);
                intent.putExtra("tool", "protractor");
                startActivity(intent);
            }
        });

        /////////////////////////////////////////////
        // Activation Banner
        /////////////////////////////////////////////
        buttonBlocker1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show upgrade screen
                startActivity(new Intent(getBaseContext(), UpgradeActivity.class));
                finish();
            }
        });

        buttonBlocker2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getBaseContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

    }


    @Override
    public final void onPause() {
        super.onPause();
        // Unregistered on pause and registered again in onResume, so no sensor events arrive while
        // the screen is hidden.
        sensorManager.unregisterListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Set the screen to be sticky
        ScreenHelpers.GoImmersive(ProtractorActivity.this);

        // Completely hide the camera buttons
        cameraFragment.setButtonVisibility(View.GONE);

        // Set Sensor to respond to phone orientation
        sensorManager.registerListener(this, sensorAccelerometer, accelerometer.sensorDelay);

    }

    /***** This is the main accelerometer driver *****/
    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (ready == false) {
            return;
        }

        accelerometer.LoadReading(event);

        float tiltZero = accelerometer.tiltOffset;
        float tiltZero2 = accelerometer.tiltOffsetPortrait;
        float zZero = accelerometer.zOffset;
        float zZero2 = accelerometer.zOffsetPortrait;

        // Negate calibration if past horizontal
        if (abs(accelerometer.tilt) > 90) {
            tiltZero *= -1;
            zZero *= -1;
        }

        // Square up tilt and horizon to screen when phone is inverted
        if (accelerometer.tilt < 0) {
            tiltZero2 *=  -1;  // reverse calibration if phone portrait is upside down
            zZero2 *=  -1;  // reverse calibration if phone portrait is upside down
        }

        // Adjust calibration based on tilt
        float sensorTilt = abs(90 - abs(accelerometer.tilt)) / 90 * tiltZero +
                (90 - abs(90 - abs(accelerometer.tilt))) * tiltZero2 / 90
                + // Phone tilt
                accelerometer.tilt;

        // Adjust calibration based on tilt
        float zSensor = abs(90 - abs(accelerometer.tilt)) / 90 * zZero +
                (90 - abs(90 - abs(accelerometer.tilt))) * zZero2 / 90
                +
                accelerometer.z;

        //////////////////////////////
        // Send values to Protractor view
        //////////////////////////////
        viewProtractor.sensorTilt = sensorTilt;
        viewProtractor.zSensor = zSensor;
        // zoomLevel is passed to the view, where it scales how far the horizon line moves for a
        // given z.
        viewProtractor.zoomLevel = cameraFragment.zoomLevel;
        viewProtractor.invalidate();

        // Rotates about the centre, using the size from the current layout.
        imageProtractor.setPivotX(imageProtractor.getWidth() / 2f);
        imageProtractor.setPivotY(imageProtractor.getHeight() / 2f);
        imageProtractor.setRotation(sensorTilt);
    }


    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onShutterClick(final Bitmap bitmap) {
    }

}
