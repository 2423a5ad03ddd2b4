/*
 * Runs the tracing screen. A live camera view from CameraFragment sits under a semi-transparent
 * still image in a zoomable PhotoView; the image comes from the shutter callback or a picked file.
 * The screen also has controls for focus, exposure, light, contrast, rotation and sped-up video
 * recording. onCreate looks up the views, hides them to their start state and wires listeners that
 * call the Toggle, Reset, RotateRecording and StopRecording methods, which flip flags on
 * cameraFragment and ask it to apply them. Most actions call TracingControlsOpaque then
 * TracingControlsFade, so controls show at full alpha and fade after ten idle seconds. RecTime
 * doubles as the recording flag (-1 means idle), and weAreTracing marks that an image is overlaid.
 */
package com.pelravik.realsketch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.slider.Slider;

import java.util.Objects;

/**
 * Implements CameraFragment's callback interface, so captured frames arrive in onShutterClick.
 */
public class TracingActivity extends AppCompatActivity implements CameraFragment.MyFragmentInterfacer {

    private static final String TAG = "Tracing";

    public CameraFragment cameraFragment;

    public ConstraintLayout layoutBlocker;
    public Button buttonUpgrade;
    public Button buttonLater;

    public ConstraintLayout layoutInterrupt;

    public ConstraintLayout layoutAdjustment;
    public LinearLayout layoutButtons;
    public LinearLayout layoutRecording;

    public ImageView divider1;
    public ImageView divider2;

    public ConstraintLayout layoutClickCatcher;

    public ImageView buttonReset;
    public ImageView buttonTrace;
    public ImageView buttonContrast;
    public ImageView buttonRotate;
    public ImageView buttonAF;
    public ImageView buttonAE;
    public ImageView buttonExposure;
    public ImageView buttonLight;
    public ImageView buttonFile;
    public ImageView buttonHelp;

    public ImageView buttonRecord;
    public ImageView buttonStop;
    public ImageView buttonPause;
    public ImageView buttonOrient;
    public ConstraintLayout layoutSpeed;
    public TextView textSpeed;
    public ConstraintLayout layoutElapsed;
    public TextView textElapsed;

    public PhotoView imageStill;
    public Slider sliderAdjust;
    public TextView textAdjust;

    /**
     * Seconds counted by mTimeKeeper during the current recording; -1 means no recording is
     * running, and many methods test RecTime >= 0 to decide whether to stop one.
     */
    public Integer RecTime = -1;
    /**
     * Alpha of the overlaid image, 0 to 1, shared by the slider, the shutter callback and the
     * picker result; starts at half.
     */
    public float transparency = 0.5f;

    public String purchaseToken = "";
    public int playCountTracing = 0;

    // this affects the duration of recordings!
    public int speedFactor = 15;

    /**
     * Orientation handed to cameraFragment when recording starts; only 0, 90, 180 and 270 are
     * produced, each with its own orient icon.
     */
    public int recordingOrientation = 180; //0,90,180,270
    /**
     * Rotation of the overlaid image in degrees, stepped down by 90 in the rotate button handler.
     */
    public int imageOrientation = 0; //0,90,180,270

    /**
     * Ten-second idle timer built in onCreate; when it finishes it fades the controls out.
     */
    public CountDownTimer mHidingTimer = null;
    /**
     * True while an image is overlaid; set by the picker result and onShutterClick, cleared by
     * Reset.
     */
    public boolean weAreTracing = false;
    public boolean contrastBoosted = false;
    /**
     * Overlay zoom and pan saved in onPause and put back in onResume.
     */
    public Matrix stillMatrix = null;
    /**
     * Overlay matrix captured once in onCreate, before any image is shown, and restored by Reset.
     */
    public Matrix stillMatrixStart = null;

    /**
     * Selects ACTION_PICK (true) or ACTION_GET_CONTENT (false) for the file button; persisted
     * under Settings.
     */
    public boolean useGalleryPicker = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracing);

        //Control functions
        cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentCamera);

        //Blocker modal
        layoutBlocker = findViewById(R.id.layoutBlocker);
        buttonUpgrade = findViewById(R.id.buttonUpgrade);
        buttonLater = findViewById(R.id.buttonLater);

        //Countdown
        layoutInterrupt = findViewById(R.id.layoutInterrupt);
        TextView textCountdown = findViewById(R.id.textCountdown);

        //Blind UI system
        layoutAdjustment = findViewById(R.id.layoutAdjustment);
        layoutButtons = findViewById(R.id.layoutButtons);
        layoutRecording = findViewById(R.id.layoutRecording);
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);
        layoutClickCatcher = findViewById(R.id.layoutClickCatcher);

        //The full app
        buttonReset = findViewById(R.id.buttonReset);
        buttonTrace = findViewById(R.id.buttonTrace);
        buttonContrast = findViewById(R.id.buttonContrast);
        buttonRotate = findViewById(R.id.buttonRotate);
        buttonAF = findViewById(R.id.buttonAF);
        buttonAE = findViewById(R.id.buttonAE);
        buttonExposure = findViewById(R.id.buttonExposure);
        buttonLight = findViewById(R.id.buttonLight);
        buttonFile = findViewById(R.id.buttonFile);
        buttonHelp = findViewById(R.id.buttonHelp);

        buttonRecord = findViewById(R.id.buttonRecord);
        buttonStop = findViewById(R.id.buttonStop);
        buttonPause = findViewById(R.id.buttonPause);
        buttonOrient = findViewById(R.id.buttonOrient);
        layoutSpeed = findViewById(R.id.layoutSpeed);
        textSpeed = findViewById(R.id.textSpeed);
        layoutElapsed = findViewById(R.id.layoutElapsed);
        textElapsed = findViewById(R.id.textElapsed);

        imageStill = findViewById(R.id.imageStill);
        sliderAdjust = findViewById(R.id.sliderAdjust);
        textAdjust = findViewById(R.id.textAdjust);

        //Initial states
        layoutBlocker.setVisibility(View.GONE);

        // The countdown overlay starts fully transparent rather than gone; Reset also returns it
        // to alpha 0.
        layoutInterrupt.setAlpha(0);
        layoutAdjustment.setVisibility(View.GONE);
        layoutClickCatcher.setVisibility(View.GONE);

        divider1.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);

        buttonReset.setVisibility(View.GONE);
        buttonContrast.setVisibility(View.GONE);
        buttonRotate.setVisibility(View.GONE);
        buttonAF.setVisibility(View.GONE);
        buttonAE.setVisibility(View.GONE);
        buttonExposure.setVisibility(View.GONE);
        buttonLight.setVisibility(View.GONE);

        imageStill.setVisibility(View.GONE);
        buttonTrace.setVisibility(View.GONE);

        buttonRecord.setVisibility(View.GONE);
        buttonStop.setVisibility(View.GONE);
        buttonPause.setVisibility(View.GONE);
        buttonOrient.setVisibility(View.GONE);
        layoutSpeed.setVisibility(View.GONE);

        layoutElapsed.setVisibility(View.GONE);

        // The slider range matches view alpha, so its value can be passed straight to setAlpha.
        sliderAdjust.setValueFrom(0f);
        sliderAdjust.setValueTo(1f);
        sliderAdjust.setValue(transparency);

        //Initial texts
        String sa = "Image " + Math.round(transparency * 100) + "%";
        // Shows the alpha as a rounded percentage, e.g. 0.5 gives Image 50%.
        textAdjust.setText(sa);
        String ss = speedFactor + "x";
        textSpeed.setText(ss);

        //Locking
        SharedPreferences settings = getSharedPreferences("Settings", 0);
        // An empty stored token is treated as not upgraded.
        purchaseToken = settings.getString("purchaseToken", "");
        useGalleryPicker = settings.getBoolean("useGalleryPicker", true);

        playCountTracing = settings.getInt("playCountTracing", 0);
        // The launch count is incremented and written back on every onCreate.
        playCountTracing += 1;

        if (purchaseToken.equals("")) {
            // Without a token the upgrade blocker shows on the fifth launch and on every launch
            // from the tenth on; launches 1 to 4 and 6 to 9 skip it.
            if (playCountTracing == 5 || playCountTracing >= 10) {
                layoutBlocker.setVisibility(View.VISIBLE);
            }
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("playCountTracing", playCountTracing);
        editor.apply();

        //Matrices
        if (stillMatrixStart == null) {
            // Only the first creation captures it; getSuppMatrix fills the new Matrix from
            // PhotoView's current supplementary matrix.
            stillMatrixStart = new Matrix();
            imageStill.getAttacher().getSuppMatrix(stillMatrixStart);
        }

        //UI return timer
        mHidingTimer = new CountDownTimer(10000, 1000) {
            // Ticks are ignored; only the end of the ten seconds matters.
            public void onTick(long millisUntilFinished) {
            }

            // After ten seconds without a restart the control groups fade to alpha 0 over one
            // second, and the click catcher is shown so the next tap anywhere brings them back
            // through its listener.
            public void onFinish() {

                layoutAdjustment.animate().alpha(0f).setDuration(1000);
                layoutButtons.animate().alpha(0f).setDuration(1000);
                layoutRecording.animate().alpha(0f).setDuration(1000);
                buttonRecord.animate().alpha(0f).setDuration(1000);
                buttonOrient.animate().alpha(0f).setDuration(1000);
                layoutSpeed.animate().alpha(0f).setDuration(1000);

                layoutClickCatcher.setVisibility(View.VISIBLE);
            }
        };

        // Result handler for both picker intents from the file button; anything other than
        // RESULT_OK leaves the screen unchanged.
        someActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        // requireNonNull throws if the result carries no Intent; a null Uri inside
                        // it skips the image load but still switches to the tracing controls
                        // below.
                        Uri UserPickedImage = Objects.requireNonNull(data).getData();
                        if(UserPickedImage != null) {
                            // Glide loads the picked image without disk caching, scaled to fit
                            // within 2000 by 2000 pixels, straight into the PhotoView.
                            Glide.with(TracingActivity.this).load(UserPickedImage)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .apply(new RequestOptions().override(2000, 2000))
                                    .into(imageStill);
                            // Lets the user zoom the overlay out to half its fitted size.
                            imageStill.setMinimumScale(0.5f);
                        }

                        //Show UI
                        cameraFragment.setButtonVisibility(View.GONE);
                        // Swaps the camera's own buttons for the tracing controls; onShutterClick
                        // shows the same set.
                        layoutAdjustment.setVisibility(View.VISIBLE);
                        divider1.setVisibility(View.VISIBLE);
                        divider2.setVisibility(View.VISIBLE);
                        buttonReset.setVisibility(View.VISIBLE);
                        buttonContrast.setVisibility(View.VISIBLE);
                        buttonRotate.setVisibility(View.VISIBLE);
                        buttonAF.setVisibility(View.VISIBLE);
                        buttonAE.setVisibility(View.VISIBLE);
                        buttonExposure.setVisibility(View.VISIBLE);
                        buttonLight.setVisibility(View.VISIBLE);
                        buttonFile.setVisibility(View.VISIBLE);

                        buttonRecord.setVisibility(View.VISIBLE);
                        buttonStop.setVisibility(View.GONE);
                        buttonPause.setVisibility(View.GONE);
                        // Stops any leftover pause blink from a previous recording.
                        buttonPause.clearAnimation();

                        buttonOrient.setVisibility(View.VISIBLE);
                        layoutSpeed.setVisibility(View.VISIBLE);

                        imageStill.setVisibility(View.VISIBLE);
                        imageStill.setAlpha(transparency);

                        // Tracing starts with bright exposure on; ToggleExposure is called only
                        // when it is currently off.
                        if (!cameraFragment.exposureBright) {
                            ToggleExposure();
                        }

                        weAreTracing = true;
                        TracingControlsOpaque();
                        TracingControlsFade();
                    }
                });

        //Purchase
        buttonUpgrade.setOnClickListener(v -> {
            // finish() closes this screen after starting the upgrade screen, so back does not
            // return here.
            startActivity(new Intent(getBaseContext(), UpgradeActivity.class));
            finish();
        });
        // Dismisses the blocker for this launch only; the saved count decides the next one.
        buttonLater.setOnClickListener(v -> layoutBlocker.setVisibility(View.GONE));

        //Slider
        sliderAdjust.addOnChangeListener(
                (slider, value, fromUser) -> {

                    // Alpha is applied live as the slider moves and kept in transparency, so later
                    // images open at the same level.
                    imageStill.setAlpha(value);
                    transparency = value;

                    String sv = "Image " + Math.round(value * 100) + "%";
                    textAdjust.setText(sv);

                    TracingControlsOpaque();
                    TracingControlsFade();
                }
        );

        //Click events for fading controls
        layoutClickCatcher.setOnClickListener((v -> {
            // Reached only after the hiding timer made the catcher visible; TracingControlsOpaque
            // hides it again.
            TracingControlsOpaque();
            TracingControlsFade();
        }));

        // Taps and pan or zoom changes on the overlay keep the controls visible, but only while
        // tracing.
        imageStill.setOnClickListener(v -> {
            if (weAreTracing) {
                TracingControlsOpaque();
                TracingControlsFade();
            }
        });

        imageStill.setOnMatrixChangeListener(rect -> {
            if (weAreTracing) {
                TracingControlsOpaque();
                TracingControlsFade();
            }
        });

        //Buttons begin
        buttonFile.setOnClickListener((v -> {

            // Camera zoom goes back to 1x before a file is picked.
            if (cameraFragment.sliderZoom.getValue() != 1f) {
                cameraFragment.sliderZoom.setValue(1f);
            }

            if (!useGalleryPicker) {
                // Path used once the gallery picker has failed.
                Intent attachmentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                attachmentIntent.setType("image/*");
                someActivityResultLauncher.launch(attachmentIntent);
            }
            else {
                try {
                    Intent intentPick = new Intent(Intent.ACTION_PICK);
                    intentPick.setType("image/*");
                    someActivityResultLauncher.launch(intentPick);
                }
                catch(ActivityNotFoundException e) {
                    // No app handles ACTION_PICK: the choice is stored so this and later launches
                    // use ACTION_GET_CONTENT, and the user is asked to tap again.
                    useGalleryPicker = false;
                    SharedPreferences prefs = getSharedPreferences("Settings", 0);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("useGalleryPicker", false);
                    prefsEditor.apply();
                    Toast.makeText(TracingActivity.this, "Unable to open your photo gallery, please try again.", Toast.LENGTH_LONG).show();
                }
            }
        }));

        buttonHelp.setOnClickListener(v -> {
            if (weAreTracing) {
                TracingControlsOpaque();
                TracingControlsFade();
            }

            // While the fragment is starting a recording the tap is dropped; otherwise any running
            // recording is stopped before the tips screen opens.
            if (cameraFragment.recordingIsStarting) {
                Log.d(TAG, "Click ignored because recording is starting");
            }
            else {
                if (RecTime >= 0) {
                    StopRecording();
                }

                Intent tips = new Intent(TracingActivity.this, TipsActivity.class);
                tips.putExtra("tool", "tracing");
                startActivity(tips);
            }
        });

        buttonReset.setOnClickListener(v -> Reset());

        buttonContrast.setOnClickListener(v -> ToggleContrast());

        buttonRotate.setOnClickListener(v -> {
            TracingControlsOpaque();
            TracingControlsFade();

            // Each tap subtracts 90 and wraps below 0, so 0 goes to 270, then 180, 90 and back to
            // 0.
            imageOrientation -= 90;
            if (imageOrientation < 0)
                imageOrientation += 360;

            imageStill.setRotationTo(imageOrientation);

            // The recording orientation is then derived from the new image orientation.
            RotateRecording(true);
        });

        //ToggleAF
        buttonAF.setOnClickListener((v -> {
            // The camera toggles do nothing while the camera is not running.
            if (cameraFragment.cameraIsRunning)
                ToggleAF();
        }));

        //ToggleAE
        buttonAE.setOnClickListener((v -> {
            if (cameraFragment.cameraIsRunning)
                ToggleAE();
        }));

        //Toggle exposure
        buttonExposure.setOnClickListener((v -> {
            if (cameraFragment.cameraIsRunning)
                ToggleExposure();
        }));

        //Toggle light
        buttonLight.setOnClickListener((v -> {
            if (cameraFragment.cameraIsRunning)
                ToggleLight();
        }));

        //Record
        buttonRecord.setOnClickListener((v -> {
            if (cameraFragment.cameraIsRunning) {
                TracingControlsOpaque();
                TracingControlsFade();

                if (cameraFragment.recordingIsStarting) {
                    Log.d(TAG, "Click ignored because recording is starting");
                } else {
                    // Orientation and speed are copied into the fragment before
                    // startRecordingVideo, which reports success as a boolean.
                    cameraFragment.recordingOrientation = recordingOrientation;
                    cameraFragment.speedFactor = speedFactor;

                    if (cameraFragment.startRecordingVideo()) {

                        buttonRecord.setVisibility(View.GONE);
                        buttonStop.setVisibility(View.VISIBLE);
                        buttonPause.setVisibility(View.VISIBLE);
                        buttonPause.clearAnimation();
                        buttonOrient.setVisibility(View.GONE);
                        layoutSpeed.setVisibility(View.GONE);
                        layoutElapsed.setVisibility(View.VISIBLE);

                        // A fresh main-thread Handler drives the elapsed counter; RecTime is set
                        // to -1 so the immediate run() below makes it 0 and shows 0 sec.
                        timerHandler = new Handler(Looper.getMainLooper());
                        RecTime = -1;
                        mTimeKeeper.run();
                    }
                    else {
                        Toast.makeText(TracingActivity.this, "Unable to start recording. :-(", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }));

        //Stop
        buttonStop.setOnClickListener((v -> {

            TracingControlsOpaque();
            TracingControlsFade();

            StopRecording();
        }));

        //Pause
        buttonPause.setOnClickListener((v -> {
            TracingControlsOpaque();
            TracingControlsFade();

            // Pause and resume go straight to the fragment's MediaRecorder and its recordingPaused
            // flag; nothing changes if it is not recording.
            if (cameraFragment.recordingIsStarting) {
                Log.d(TAG, "Click ignored because recording is starting");
            } else {

                if (cameraFragment.isRecording) {
                    if (!cameraFragment.recordingPaused) {
                        cameraFragment.mMediaRecorder.pause();
                        cameraFragment.recordingPaused = true;
                    } else {
                        cameraFragment.mMediaRecorder.resume();
                        cameraFragment.recordingPaused = false;
                    }
                }

                // The UI follows recordingPaused after the toggle: paused stops the counter and
                // blinks the button, resumed restarts the counter with a new Handler.
                if (cameraFragment.recordingPaused) {

                    if (RecTime >= 0)
                        timerHandler.removeCallbacks(mTimeKeeper);

                    // this code animates the icon to be clear when paused
                    final Animation animation = new AlphaAnimation(1, 0);
                    // Alpha runs from 1 to 0 over one second and back, repeating until
                    // clearAnimation.
                    animation.setDuration(1000);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setRepeatMode(Animation.REVERSE);

                    buttonPause.startAnimation(animation);


                } else {
                    timerHandler = new Handler(Looper.getMainLooper());
                    // run() increments RecTime at once, then reschedules itself every second.
                    mTimeKeeper.run();

                    buttonPause.clearAnimation();
                }
            }
        }));

        //Orient
        buttonOrient.setOnClickListener((v -> RotateRecording(false)));

        //Speed
        layoutSpeed.setOnClickListener((v -> {
            TracingControlsOpaque();
            TracingControlsFade();

            // Doubling with two fix-ups gives the cycle 15, 30, 60, 1, 4, 8, 15: 60 doubles to
            // 120, which passes 100 and becomes 1; 1 doubles to 2, replaced by 4; 8 doubles to 16,
            // replaced by 15.
            speedFactor = speedFactor * 2;

            if (speedFactor == 2)
                speedFactor = 4;
            else if (speedFactor == 16)
                speedFactor = 15;

            if (speedFactor > 100)
                speedFactor = 1;

            String sf = speedFactor + "x";
            textSpeed.setText(sf);
        }));

    } // onCreate ends...

    //Counter
    public final Runnable mTimeKeeper = new Runnable() {
        @Override
        public void run() {

            // Counts wall-clock seconds of recording while the runnable stays scheduled.
            RecTime += 1;

            // Integer division by speedFactor: at 15x, ticks 0 to 14 show 0 sec and tick 45 shows
            // 3 sec.
            int i = RecTime / speedFactor;
            String j = i + " sec";

            textElapsed.setText(j);

            // Reschedules itself; removeCallbacks in StopRecording and the pause handler ends the
            // loop.
            timerHandler.postDelayed(mTimeKeeper, 1000);
        }
    };
    /**
     * Replaced with a new main-looper Handler each time counting starts or resumes.
     */
    public Handler timerHandler;

    //Methods

    //----------------------------------------------------------------------------------
    public ActivityResultLauncher<Intent> someActivityResultLauncher;

    //----------------------------------------------------------------------------------

    public void TracingControlsOpaque() {

        // Cancelling first keeps a running countdown from fading the controls right after they are
        // made opaque.
        if (mHidingTimer != null) {
            mHidingTimer.cancel();
        }

        // All groups return to full alpha over 100 ms, and the click catcher is hidden so taps
        // reach the controls again.
        layoutAdjustment.animate().alpha(1f).setDuration(100);
        layoutButtons.animate().alpha(1f).setDuration(100);
        layoutRecording.animate().alpha(1f).setDuration(100);
        buttonRecord.animate().alpha(1f).setDuration(100);
        buttonOrient.animate().alpha(1f).setDuration(100);
        layoutSpeed.animate().alpha(1f).setDuration(100);
        layoutClickCatcher.setVisibility(View.GONE);
    }

    public void TracingControlsFade() {
        // Restarts the ten-second countdown from full length; callers pair it with
        // TracingControlsOpaque.
        mHidingTimer.start();
    }

    public void Reset() {

        // Reset is refused while a recording is starting.
        if (cameraFragment.recordingIsStarting) {
            Log.d(TAG, "Click ignored because recording is starting");
        } else {
            // Cleared before StopRecording so its delayed restore of the record controls does
            // nothing.
            weAreTracing = false;
            if (RecTime >= 0) {
                StopRecording();
            }

            //Hide UI
            imageStill.setVisibility(View.GONE);
            layoutAdjustment.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            cameraFragment.setButtonVisibility(View.VISIBLE);
            buttonReset.setVisibility(View.GONE);
            buttonContrast.setVisibility(View.GONE);
            buttonRotate.setVisibility(View.GONE);
            buttonAF.setVisibility(View.GONE);
            buttonAE.setVisibility(View.GONE);
            buttonExposure.setVisibility(View.GONE);
            buttonLight.setVisibility(View.GONE);
            buttonFile.setVisibility(View.VISIBLE);

            buttonRecord.setVisibility(View.GONE);
            buttonStop.setVisibility(View.GONE);
            buttonPause.setVisibility(View.GONE);
            buttonPause.clearAnimation();
            buttonOrient.setVisibility(View.GONE);
            layoutSpeed.setVisibility(View.GONE);

            layoutInterrupt.setAlpha(0);

            // The toggles below each restart the hiding timer, which is why TracingControlsOpaque
            // is called again at the end.
            if (mHidingTimer != null)
                mHidingTimer.cancel();

            // Settings return to defaults: contrast off, autofocus and auto exposure on, bright
            // exposure and light off; each Toggle runs only when the state differs.
            if (contrastBoosted)
                ToggleContrast();

            if (!cameraFragment.afOn)
                ToggleAF();

            if (!cameraFragment.aeOn)
                ToggleAE();

            if (cameraFragment.exposureBright)
                ToggleExposure();

            if (cameraFragment.lightOn)
                ToggleLight();

            // Orientation 180 pairs with the first orient icon, as in RotateRecording.
            recordingOrientation = 180;
            buttonOrient.setImageResource(R.drawable.button_orient_1);

            imageOrientation = 0;

            // Restores the overlay zoom and pan captured in onCreate.
            imageStill.getAttacher().setDisplayMatrix(stillMatrixStart);

            // Leaves the controls opaque with the hiding timer cancelled.
            TracingControlsOpaque();
        }
    }

    public void StopRecording() {

        if (cameraFragment.recordingIsStarting) {
            Log.d(TAG, "Click ignored because recording is starting");
        } else {

            // The fragment stops the recorder; the elapsed counter is removed only if one was
            // running, and RecTime returns to -1.
            cameraFragment.stopRecordingVideo();

            if (RecTime >= 0) {
                timerHandler.removeCallbacks(mTimeKeeper);
                RecTime = -1;
            }

            // Recording controls are hidden at once and, while tracing, shown again 1500 ms later.
            layoutRecording.setVisibility(View.GONE);
            layoutElapsed.setVisibility(View.GONE);
            buttonStop.setVisibility(View.GONE);
            buttonPause.setVisibility(View.GONE);
            buttonPause.clearAnimation();

            if (weAreTracing)
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the delay ends, since Reset may have cleared tracing
                        // in between.
                        if (weAreTracing) {
                            layoutRecording.setVisibility(View.VISIBLE);
                            buttonRecord.setVisibility(View.VISIBLE);
                            buttonOrient.setVisibility(View.VISIBLE);
                            layoutSpeed.setVisibility(View.VISIBLE);
                        }
                    }
                }, 1500);
        }
    }

    public void ToggleAF() {

        TracingControlsOpaque();
        TracingControlsFade();

        // Flips the fragment flag, then asks the fragment to apply it; the icon and a toast follow
        // the new value.
        cameraFragment.afOn = !cameraFragment.afOn;
        cameraFragment.SetAF();
        if (cameraFragment.afOn) {
            buttonAF.setImageResource(R.drawable.button_af);
        } else {
            buttonAF.setImageResource(R.drawable.button_af_lock);
            Toast.makeText(TracingActivity.this, "Focus locked.", Toast.LENGTH_SHORT).show();
        }
    }

    public void ToggleAE() {

        TracingControlsOpaque();
        TracingControlsFade();

        cameraFragment.aeOn = !cameraFragment.aeOn;
        cameraFragment.SetAE();
        if (cameraFragment.aeOn) {
            buttonAE.setImageResource(R.drawable.button_ae);
        } else {
            buttonAE.setImageResource(R.drawable.button_ae_lock);
            Toast.makeText(TracingActivity.this, "Exposure locked.", Toast.LENGTH_SHORT).show();
        }
    }

    public void ToggleExposure() {

        TracingControlsOpaque();
        TracingControlsFade();

        // Same flag-then-apply pattern as ToggleAF, without a toast.
        cameraFragment.exposureBright = !cameraFragment.exposureBright;
        cameraFragment.SetExposure();
        if (cameraFragment.exposureBright) {
            buttonExposure.setImageResource(R.drawable.button_exposure_on);
        } else {
            buttonExposure.setImageResource(R.drawable.button_exposure);
        }
    }

    public void ToggleLight() {

        TracingControlsOpaque();
        TracingControlsFade();

        cameraFragment.lightOn = !cameraFragment.lightOn;
        cameraFragment.SetLight();
        if (cameraFragment.lightOn) {
            buttonLight.setImageResource(R.drawable.button_light_on);
        } else {
            buttonLight.setImageResource(R.drawable.button_light);
        }
    }

    public void ToggleContrast() {

        TracingControlsOpaque();
        TracingControlsFade();

        // Unlike the camera toggles, this state and its filter belong to the overlay image only.
        contrastBoosted = !contrastBoosted;

        float brightness;
        float contrast;
        float saturation;

        if (contrastBoosted) {
            buttonContrast.setImageResource(R.drawable.button_contrast_on);
            brightness = -80.0f;
            contrast = 1.8f;
            saturation = 0.6f;
        } else {
            buttonContrast.setImageResource(R.drawable.button_contrast);
            brightness = 0.0f;
            contrast = 1.0f;
            saturation = 1.0f;
        }

        // Row-major 4x5 colour matrix: each of R, G and B is multiplied by contrast and has
        // brightness added, with alpha untouched. Boosted, a channel of 100 becomes 1.8*100-80 =
        // 100, 50 becomes 10, and 200 becomes 280, clamped to 255.
        float[] matrix = {
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0
        };

        ColorMatrix newContrast = new ColorMatrix(matrix);
        ColorMatrix sat = new ColorMatrix();
        sat.setSaturation(saturation);
        // postConcat applies the saturation matrix after the contrast step; 0.6 pulls colour
        // partly toward grey, while the off state uses identity values so the image is unchanged.
        newContrast.postConcat(sat);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(newContrast);
        imageStill.setColorFilter(filter);
    }

    @Override
    public void onBackPressed() {
        if (cameraFragment.recordingIsStarting) {
            Log.d(TAG, "Click ignored because recording is starting");
        } else {
            // Back first stops a running recording, then leaves tracing through Reset (detected by
            // the visible reset button), and only then closes the screen.
            if (RecTime >= 0) {
                TracingControlsOpaque();
                TracingControlsFade();
                StopRecording();
            } else {
                if (buttonReset.getVisibility() == View.VISIBLE) {
                    Reset();
                } else
                    super.onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {

        // A running recording is stopped before the activity is torn down.
        if (RecTime >= 0) {
            StopRecording();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {

        // On leaving, recording stops, autofocus and auto exposure are turned back on, and bright
        // exposure is kept on while tracing.
        if (RecTime >= 0) {
            StopRecording();
        }

        if (!cameraFragment.afOn)
            ToggleAF();

        if (!cameraFragment.aeOn)
            ToggleAE();

        if (weAreTracing) {
            if (!cameraFragment.exposureBright)
                ToggleExposure();
        }

        // A new Matrix each pause, filled from PhotoView so onResume can restore the overlay's
        // zoom and pan.
        stillMatrix = new Matrix();
        imageStill.getAttacher().getSuppMatrix(stillMatrix);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        ScreenHelpers.GoImmersive(this);

        //Restart the camera: We want to be able to recover from leaving the app and coming back
        getSupportFragmentManager().beginTransaction().detach(cameraFragment).commitNowAllowingStateLoss();
        // The detach is committed synchronously, so the fragment is fully detached before the
        // attach transaction is queued; together they restart the camera fragment.
        getSupportFragmentManager().beginTransaction().attach(cameraFragment).commitAllowingStateLoss();

        if (weAreTracing) {
            TracingControlsOpaque();
            TracingControlsFade();

            if (stillMatrix != null) {
                // The saved overlay matrix is applied one second later by a timer, after this
                // method and the queued attach have run.
                new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        imageStill.getAttacher().setDisplayMatrix(stillMatrix);
                    }
                }.start();
            }

        }
    }

    /**
     * Callback from CameraFragment with the captured frame; it becomes the overlay, cropped to
     * fill, and the screen switches to tracing as the picker result does.
     */
    @Override
    public void onShutterClick(Bitmap bm) {

        // Frames arriving after the camera stopped are ignored.
        if (!cameraFragment.cameraIsRunning)
            return;

        imageStill.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageStill.setVisibility(View.VISIBLE);
        imageStill.setImageBitmap(bm);
        imageStill.setMinimumScale(0.5f);

        cameraFragment.setButtonVisibility(View.GONE);
        layoutAdjustment.setVisibility(View.VISIBLE);
        divider1.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);
        buttonReset.setVisibility(View.VISIBLE);
        buttonFile.setVisibility(View.VISIBLE);
        buttonContrast.setVisibility(View.VISIBLE);
        buttonRotate.setVisibility(View.VISIBLE);
        buttonAF.setVisibility(View.VISIBLE);
        buttonAE.setVisibility(View.VISIBLE);
        buttonExposure.setVisibility(View.VISIBLE);
        buttonLight.setVisibility(View.VISIBLE);

        buttonRecord.setVisibility(View.VISIBLE);
        buttonStop.setVisibility(View.GONE);
        buttonPause.setVisibility(View.GONE);
        buttonPause.clearAnimation();
        buttonOrient.setVisibility(View.VISIBLE);
        layoutSpeed.setVisibility(View.VISIBLE);

        imageStill.setAlpha(transparency);

        // Camera zoom returns to 1x, as before a file pick.
        if (cameraFragment.sliderZoom.getValue() != 1f) {
            cameraFragment.sliderZoom.setValue(1f);
        }

        weAreTracing = true;

        TracingControlsOpaque();
        TracingControlsFade();

        if (!cameraFragment.exposureBright) {
            ToggleExposure();
        }
    }

    /**
     * With matchImage the recording orientation follows the overlay: 0 and 180 swap, while 90 and
     * 270 carry over. Otherwise each call adds 90 and wraps at 360: 180, 270, 0, 90, 180. Each of
     * the four values then gets its own orient icon.
     */
    public void RotateRecording(boolean matchImage) {
        TracingControlsOpaque();
        TracingControlsFade();

        if (matchImage) {
            recordingOrientation = imageOrientation;
            if (recordingOrientation == 0)
                recordingOrientation = 180;
            else if (recordingOrientation == 180)
                recordingOrientation = 0;

        } else {
            recordingOrientation += 90;
            if (recordingOrientation >= 360) {
                recordingOrientation = 0;
            }
        }

        if (recordingOrientation == 180)
            buttonOrient.setImageResource(R.drawable.button_orient_1);
        else if (recordingOrientation == 90)
            buttonOrient.setImageResource(R.drawable.button_orient_2);
        else if (recordingOrientation == 0)
            buttonOrient.setImageResource(R.drawable.button_orient_3);
        else if (recordingOrientation == 270)
            buttonOrient.setImageResource(R.drawable.button_orient_4);
    }
}
