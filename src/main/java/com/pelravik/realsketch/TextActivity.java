/*
 * Runs a camera screen where the user lays editable, rotatable, resizable text over the live
 * preview of a CameraFragment and can record video at a chosen speed factor. Most control handlers
 * first call TracingControlsOpaque and then TracingControlsFade. Together these show the controls
 * and restart a ten-second ControlsTimer, which later fades them and raises a click catcher that
 * brings them back. Recording state lives in RecTime: -1 means idle, and 0 or more means a
 * once-a-second TimeKeeper is updating the elapsed label. With no stored purchase token, recording
 * is refused and a second timer shows a blocker after one minute.
 */
package com.pelravik.realsketch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.slider.Slider;

public class TextActivity extends AppCompatActivity implements CameraFragment.MyFragmentInterfacer {

    public ConstraintLayout layoutBlocker;
    public Button buttonBlocker1;
    public Button buttonBlocker2;
    public CameraFragment cameraFragment;
    public ConstraintLayout layoutAdjustment;
    public LinearLayout layoutButtons;
    public LinearLayout layoutRecording;
    public ConstraintLayout layoutElapsed;
    public ImageView divider1;
    public ImageView divider2;
    public ConstraintLayout layoutClickCatcher;
    public ImageView buttonRotate;
    public ImageView buttonAF;
    public ImageView buttonAE;
    public ImageView buttonExposure;
    public ImageView buttonLight;
    public ImageView buttonHelp;
    public ImageView buttonRecord;
    public ImageView buttonStop;
    public ImageView buttonPause;
    public ImageView buttonOrient;
    public ConstraintLayout layoutSpeed;
    public TextView textSpeed;
    public TextView textElapsed;
    public Slider sliderAdjust;
    public TextView textAdjust;
    public ImageView buttonFont;
    /**
     * Doubles as the recording flag: -1 when idle, otherwise the number of one-second ticks
     * counted while recording runs unpaused. Every check of RecTime >= 0 in this class means a
     * recording is in progress.
     */
    public Integer RecTime = -1;
    public EditText myText;
    public Handler timerHandler;
    /**
     * Text size as EditText.setTextSize(float) takes it, in scaled pixels. It is also the slider's
     * starting value and lies inside the slider's 5 to 200 range.
     */
    public float textSize = 50f;
    /**
     * Read from the Settings preferences in onCreate, defaulting to empty. An empty value blocks
     * recording and starts the one-minute blocker timer.
     */
    public String purchaseToken = "";
    /**
     * Copied to CameraFragment when recording starts, and divides the tick count for the elapsed
     * label. Taps on layoutSpeed cycle it through 15, 30, 60, 1, 4 and 8.
     */
    public int speedFactor = 15;


    /**
     * Degrees handed to CameraFragment at record time. RotateRecording(false) steps it by 90 and
     * wraps at 360, while RotateRecording(true) derives it from textOrientation.
     */
    public int recordingOrientation = 180;
    /**
     * Rotation of myText in degrees. Each tap of buttonRotate steps it down by 45, wrapping from
     * -45 to 315.
     */
    public int textOrientation = 0;

    private long Delay = 10000; // for controls fade-out
    /**
     * Created once in onCreate with kind 0. TracingControlsFade dereferences it, so it must exist
     * before the first fade.
     */
    public CountDownTimer mHidingTimer = null;

    /**
     * One shared kind-1 instance, so that removeCallbacks can find and cancel the exact Runnable
     * that was posted.
     */
    public final TimeKeeper mTimeKeeper = new TimeKeeper(this, 1);

    /**
     * kind 0 restores the record controls after a stop; any other kind ticks the
     * elapsed-time display once a second.
     */
    private class TimeKeeper implements Runnable {

        final int kind;
        final TextActivity activity;

        TimeKeeper(TextActivity textActivity, int kind) {
            activity = textActivity;
            this.kind = kind;
        }

        /**
         * The kind 0 branch runs once after a stop. The other branch reposts itself on
         * timerHandler, so the tick chain lasts until StopRecording or a pause removes it.
         */
        public void run() {
            if (kind == 0) {
                activity.layoutRecording.setVisibility(View.VISIBLE);
                activity.buttonRecord.setVisibility(View.VISIBLE);
                activity.buttonOrient.setVisibility(View.VISIBLE);
                activity.layoutSpeed.setVisibility(View.VISIBLE);
            } else {
                activity.RecTime += 1;
                // Integer division: at speedFactor 15, ticks 0 to 14 show "0 sec" and tick 15
                // shows "1 sec". The label therefore shows wall-clock seconds divided by
                // speedFactor.
                String msgTime = activity.RecTime/activity.speedFactor + " sec";
                activity.textElapsed.setText(msgTime);
                activity.timerHandler.postDelayed(activity.mTimeKeeper, 1000);
            }
        }
    }

    /**
     * kind 0 fades the controls once the idle delay runs out; any other kind shows the trial
     * blocker when it finishes.
     */
    private class ControlsTimer extends CountDownTimer {

        final int kind;
        final TextActivity activity;

        ControlsTimer(TextActivity textActivity, long Delay, int kind) {

            // Counts down over Delay milliseconds with a one-second tick interval; only onFinish
            // does any work.
            super(Delay, 1000);
            this.kind = kind;
            activity = textActivity;
        }

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {

            if (kind == 0) {
                // Controls fade to alpha 0 over one second. The cursor is hidden, and
                // layoutClickCatcher is shown so that a tap on the screen calls
                // TracingControlsOpaque.
                activity.layoutAdjustment.animate().alpha(0f).setDuration(1000);
                activity.layoutButtons.animate().alpha(0f).setDuration(1000);
                activity.layoutRecording.animate().alpha(0f).setDuration(1000);
                activity.buttonRecord.animate().alpha(0f).setDuration(1000);
                activity.buttonOrient.animate().alpha(0f).setDuration(1000);
                activity.layoutSpeed.animate().alpha(0f).setDuration(1000);
                myText.setCursorVisible(false);
                layoutClickCatcher.setVisibility(View.VISIBLE);

            } else {
                // This timer is separate from mHidingTimer, so TracingControlsOpaque does not
                // cancel it. Once it finishes, the blocker covers the screen.
                activity.layoutBlocker.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cancels any pending fade, brings each control back to full alpha in 100 ms and removes the
     * click catcher. Callers pair it with TracingControlsFade to restart the idle countdown.
     */
    public final void TracingControlsOpaque() {

        if (mHidingTimer != null) mHidingTimer.cancel();

        layoutAdjustment.animate().alpha(1f).setDuration(100);
        layoutButtons.animate().alpha(1f).setDuration(100);
        layoutRecording.animate().alpha(1f).setDuration(100);
        buttonRecord.animate().alpha(1f).setDuration(100);
        buttonOrient.animate().alpha(1f).setDuration(100);
        layoutSpeed.animate().alpha(1f).setDuration(100);
        layoutClickCatcher.setVisibility(View.GONE);

    }

    public final void TracingControlsFade() {

        // CountDownTimer.start begins the full Delay again, so each interaction pushes the fade
        // back to ten seconds.
        mHidingTimer.start();

    }

    /**
     * With true, the recording orientation follows the text: 0 and 180 are swapped and other
     * angles are copied, so text at 0 records at 180. With false, it adds 90 and wraps at 360,
     * e.g. 270 becomes 0.
     */
    public final void RotateRecording(boolean setInitialOrientation) {

        TracingControlsOpaque();
        TracingControlsFade();

        if (setInitialOrientation) {
            recordingOrientation = textOrientation;
            if (recordingOrientation == 0) {
                recordingOrientation = 180;
            } else if (recordingOrientation == 180) {
                recordingOrientation = 0;
            }
        } else {
            recordingOrientation += 90;
            if (recordingOrientation >= 360) {
                recordingOrientation = 0;
            }
        }

        // Only the four right angles have an icon; for a 45-degree step the previous icon stays in
        // place.
        if (recordingOrientation == 180) {
            buttonOrient.setImageResource(R.drawable.button_orient_1);
        } else if (recordingOrientation == 90) {
            buttonOrient.setImageResource(R.drawable.button_orient_2);
        } else if (recordingOrientation == 0) {
            buttonOrient.setImageResource(R.drawable.button_orient_3);
        } else if (recordingOrientation == 270) {
            buttonOrient.setImageResource(R.drawable.button_orient_4);
        }

    }

    public final void StopRecording() {

        // Stops are dropped while CameraFragment is still starting a recording, so a stop cannot
        // run in the middle of that start.
        if (cameraFragment.recordingIsStarting) {
            Log.d("Text", "Click ignored because recording is starting");
            return;
        }

        cameraFragment.stopRecordingVideo();

        // The RecTime guard means removeCallbacks runs only after a record tap has created
        // timerHandler.
        if (RecTime >= 0) {
            timerHandler.removeCallbacks(mTimeKeeper);
            RecTime = -1;
        }
        // The recording bar is hidden at once. The kind 0 TimeKeeper posted below brings back the
        // record, orientation and speed controls 1.5 seconds later.
        layoutRecording.setVisibility(View.GONE);
        layoutElapsed.setVisibility(View.GONE);
        buttonStop.setVisibility(View.GONE);
        buttonPause.setVisibility(View.GONE);
        buttonPause.clearAnimation();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new TimeKeeper(this, 0), 1500);

    }

    /**
     * Flips the fragment's auto-exposure flag and applies it. The lock toast appears only on
     * moving into the locked state.
     */
    public final void ToggleAE() {
        TracingControlsOpaque();
        TracingControlsFade();
        cameraFragment.aeOn = !cameraFragment.aeOn;
        cameraFragment.SetAE();

        if (cameraFragment.aeOn) {
            buttonAE.setImageResource(R.drawable.button_ae);
        } else {
            buttonAE.setImageResource(R.drawable.button_ae_lock);
            Toast toast = Toast.makeText(this, "Exposure locked.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Same pattern as ToggleAE, applied to autofocus.
     */
    public final void ToggleAF() {
        TracingControlsOpaque();
        TracingControlsFade();
        cameraFragment.afOn = !cameraFragment.afOn;
        cameraFragment.SetAF();

        if (cameraFragment.afOn) {
            buttonAF.setImageResource(R.drawable.button_af);
        } else {
            buttonAF.setImageResource(R.drawable.button_af_lock);
            Toast toast = Toast.makeText(this, "Focus locked.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Switches between the fragment's two exposure settings, with no toast in either direction.
     */
    public final void ToggleExposure() {
        TracingControlsOpaque();
        TracingControlsFade();
        cameraFragment.exposureBright = !cameraFragment.exposureBright;
        cameraFragment.SetExposure();

        if (cameraFragment.exposureBright) {
            buttonExposure.setImageResource(R.drawable.button_exposure_on);
        } else {
            buttonExposure.setImageResource(R.drawable.button_exposure);
        }
    }

    @Override
    public final void onShutterClick(Bitmap bitmap) {
        //not needed for this screen
    }

    /**
     * Looks the name up as a font resource of this package. getIdentifier returns 0 for an unknown
     * name, which falls back to Typeface.DEFAULT. Called from onCreate and from
     * FontChoiceListener.
     */
    public final void changeFont(EditText textView, String fontName) {
        int id = this.getResources().getIdentifier(fontName, "font", this.getPackageName());
        Typeface typeface;
        if (id != 0) {
            typeface = ResourcesCompat.getFont(this, id);
        } else {
            typeface = Typeface.DEFAULT;
        }
        textView.setTypeface(typeface);

        TracingControlsOpaque();
        TracingControlsFade();
    }

    /**
     * While recording, back stops the recording and keeps the screen open; only when idle does it
     * leave. Presses during a recording start are dropped.
     */
    @Override
    public final void onBackPressed() {

        if (cameraFragment.recordingIsStarting) {
            Log.d("Tracing", "Click ignored because recording is starting");
            return;
        }

        if (RecTime >= 0) {
            TracingControlsOpaque();
            TracingControlsFade();
            StopRecording();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stops any recording, then toggles AF, AE and exposure back to their on states so the next
     * session starts unlocked. Toggling toward on shows no toast.
     */
    @Override
    public final void onPause() {
        if (RecTime >= 0) {
            StopRecording();
        }

        if (!cameraFragment.afOn) {
            ToggleAF();
        }
        if (!cameraFragment.aeOn) {
            ToggleAE();
        }
        if (!cameraFragment.exposureBright) {
            ToggleExposure();
        }
        super.onPause();
    }

    /**
     * Stops an active recording before the activity is torn down.
     */
    @Override
    public final void onDestroy() {
        if (RecTime >= 0) {
            StopRecording();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ScreenHelpers.GoImmersive(this);

        // detach and re-attach the camera fragment
        getSupportFragmentManager().beginTransaction().detach(cameraFragment).commitNow();
        // The detach above is committed with commitNow, so it completes before this attach is
        // queued. The attach uses commitAllowingStateLoss so it does not throw if state was
        // already saved.
        getSupportFragmentManager().beginTransaction().attach(cameraFragment).commitAllowingStateLoss();

        // Hides CameraFragment's own buttons on this screen.
        cameraFragment.setButtonVisibility(View.GONE);

        TracingControlsOpaque();
        TracingControlsFade();

    }

    /**
     * Binds the views, sets the starting visibility of each control, loads the purchase token and
     * wires all listeners. Step order matters where noted below.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentCamera);


        layoutBlocker = findViewById(R.id.layoutBlocker);
        buttonBlocker1 = findViewById(R.id.buttonBlocker1);
        buttonBlocker2 = findViewById(R.id.buttonBlocker2);

        layoutAdjustment = findViewById(R.id.layoutAdjustment);
        layoutButtons = findViewById(R.id.layoutButtons);
        layoutRecording = findViewById(R.id.layoutRecording);
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);
        layoutClickCatcher = findViewById(R.id.layoutClickCatcher);
        buttonRotate = findViewById(R.id.buttonRotate);
        buttonAF = findViewById(R.id.buttonAF);
        buttonAE = findViewById(R.id.buttonAE);
        buttonExposure = findViewById(R.id.buttonExposure);
        buttonLight = findViewById(R.id.buttonLight);
        buttonHelp = findViewById(R.id.buttonHelp);
        buttonRecord = findViewById(R.id.buttonRecord);
        buttonStop = findViewById(R.id.buttonStop);
        buttonPause = findViewById(R.id.buttonPause);
        buttonOrient = findViewById(R.id.buttonOrient);
        layoutSpeed = findViewById(R.id.layoutSpeed);
        textSpeed = findViewById(R.id.textSpeed);
        layoutElapsed = findViewById(R.id.layoutElapsed);
        textElapsed = findViewById(R.id.textElapsed);
        sliderAdjust = findViewById(R.id.sliderAdjust);
        textAdjust = findViewById(R.id.textAdjust);
        buttonFont = findViewById(R.id.buttonFont);
        myText = findViewById(R.id.myText);


        // Blocker, click catcher and elapsed label start hidden; stop and pause appear only while
        // recording.
        layoutBlocker.setVisibility(View.GONE);
        layoutClickCatcher.setVisibility(View.GONE);
        layoutElapsed.setVisibility(View.GONE);

        layoutAdjustment.setVisibility(View.VISIBLE);
        divider1.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);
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

        // The range is set before the value, so 50 lies within 5 to 200.
        sliderAdjust.setValueFrom(5f);
        sliderAdjust.setValueTo(200f);
        sliderAdjust.setValue(textSize);

        // The label shows the rounded size, e.g. 50f gives "Size 50".
        String msgAdjust = "Size " + Math.round(textSize);
        textAdjust.setText(msgAdjust);

        String msgSpeed = speedFactor + "x";
        textSpeed.setText(msgSpeed);

        SharedPreferences sharedPref;
        sharedPref = getSharedPreferences("Settings", MODE_PRIVATE);
        purchaseToken = sharedPref.getString("purchaseToken", "");

        // Must come before changeFont below, which calls TracingControlsFade and would otherwise
        // start a null timer.
        mHidingTimer = new ControlsTimer(this, Delay, 0);

        changeFont(myText, "calligraffitti");

        TracingControlsOpaque();
        TracingControlsFade();

        // 1 minute trial period.
        if (purchaseToken.equals("")) {
            // Not kept in a field, so nothing in this class cancels it; after 60 seconds it shows
            // layoutBlocker.
            new ControlsTimer(this, 60000, 1).start();
        }

        // Any key press restores the controls and the cursor. Returning false lets the EditText
        // still handle the key.
        myText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                TracingControlsOpaque();
                TracingControlsFade();
                myText.setCursorVisible(true);
                return false;
            }
        });

        buttonFont.setOnClickListener(view -> {

            TracingControlsOpaque();
            TracingControlsFade();

            // Each name is looked up as a font resource by changeFont; a name with no match falls
            // back to the default typeface.
            String[] fontNames = new String[]{"alfiti", "calligraffitti", "chalkduster", "chalkboard", "cooper", "marker", "noteworthy", "rochester"};

            FontAdapter fontAdapter = new FontAdapter(this, android.R.layout.select_dialog_item, fontNames);

            // The listener maps the tapped row index back to a name through this same adapter.
            FontChoiceListener fontChoiceListener = new FontChoiceListener(this, fontAdapter, myText);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Choose a font:");
            builder.setAdapter(fontAdapter, fontChoiceListener);

            AlertDialog dialog = builder.create();
            dialog.show();

        });

        // Both blocker choices finish this activity. One opens UpgradeActivity; the other returns
        // to MainActivity and clears any activities above it in the task.
        buttonBlocker1.setOnClickListener(view -> {
            startActivity(new Intent(getBaseContext(), UpgradeActivity.class));
            finish();
        });

        buttonBlocker2.setOnClickListener(view -> {
            Intent i = new Intent(getBaseContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        });

        // Also fires for changes made in code, since fromUser is not checked. The listener is
        // added after setValue in onCreate, so that first value does not trigger it.
        sliderAdjust.addOnChangeListener((slider, value, fromUser) -> {

            TracingControlsOpaque();
            TracingControlsFade();

            textSize = value;

            myText.setTextSize(textSize);

            String msg = "Size " + Math.round(textSize);
            textAdjust.setText(msg);

        });

        // catcher to reveal screen controls if hidden
        layoutClickCatcher.setOnClickListener(view -> {
            TracingControlsOpaque();
            TracingControlsFade();
        });

        buttonHelp.setOnClickListener(view -> {
            TracingControlsOpaque();
            TracingControlsFade();
            if (cameraFragment.recordingIsStarting) {
                Log.d("Text", "Click ignored because recording is starting");
                return;
            }

            // An active recording is stopped before TipsActivity opens with "text" as the tool.
            if (RecTime >= 0) {
                StopRecording();
            }

            Intent nextActivity = new Intent(TextActivity.this, TipsActivity.class);
            nextActivity.putExtra("tool", "text");
            startActivity(nextActivity);
        });

        buttonRotate.setOnClickListener(view -> {
            TracingControlsOpaque();
            TracingControlsFade();

            // Setting the rotation to a smaller angle turns the text counter-clockwise: 0 goes to
            // -45, which wraps to 315, then 270, and so on down to 0.
            textOrientation = (textOrientation - 45);
            if (textOrientation < 0) {
                textOrientation = 315;
            }

            myText.setRotation(textOrientation);

            ViewGroup viewGroup = (ViewGroup) myText.getParent();

            // The parent's size sets the text box. At 0 and 180 it spans the parent width with
            // wrapped height. At 90 and 270 width and height swap so the turned box fits. Diagonal
            // angles get a square of the parent width.
            int width = viewGroup.getWidth();
            int height = viewGroup.getHeight();

            ViewGroup.LayoutParams params = myText.getLayoutParams();

            if (textOrientation == 0 || textOrientation == 180) {
                params.width = width;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else if (textOrientation == 90 || textOrientation == 270) {
                params.width = height;
                params.height = width;
            } else {
                params.width = width;
                params.height = width;
            }

            myText.setLayoutParams(params);

            // Keeps the recording orientation in step with the text, e.g. text at 0 records at
            // 180.
            RotateRecording(true);
        });

        // Camera toggles are ignored until the fragment reports its camera running.
        buttonAF.setOnClickListener(view -> {
            if (cameraFragment.cameraIsRunning) {
                ToggleAF();
            }
        });

        buttonAE.setOnClickListener(view -> {
            if (cameraFragment.cameraIsRunning) {
                ToggleAE();
            }
        });

        buttonExposure.setOnClickListener(view -> {
            if (cameraFragment.cameraIsRunning) {
                ToggleExposure();
            }
        });

        buttonLight.setOnClickListener(view -> {
            if (cameraFragment.cameraIsRunning) {
                TracingControlsOpaque();
                TracingControlsFade();
                // The light flag is flipped on the fragment and applied, and the icon is matched
                // to the new state.
                cameraFragment.lightOn = !cameraFragment.lightOn;
                cameraFragment.SetLight();

                if (cameraFragment.lightOn) {
                    buttonLight.setImageResource(R.drawable.button_light_on);
                } else {
                    buttonLight.setImageResource(R.drawable.button_light);
                }
            }
        });

        buttonRecord.setOnClickListener(view -> {
            if (cameraFragment.cameraIsRunning) {

                // Without a purchase token, recording is refused and the controls are not
                // refreshed.
                if (purchaseToken.equals("")) {
                    Toast toast = Toast.makeText(this, "Please upgrade to the full version to enable recording.", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    TracingControlsOpaque();
                    TracingControlsFade();

                    if (cameraFragment.recordingIsStarting) {
                        Log.d("Text", "Click ignored because recording is starting");
                        return;
                    }

                    // Orientation and speed are copied to the fragment before startRecordingVideo
                    // is called.
                    cameraFragment.recordingOrientation = recordingOrientation;
                    cameraFragment.speedFactor = speedFactor;

                    if (cameraFragment.startRecordingVideo()) {
                        // On success, the record, orientation and speed controls give way to stop,
                        // pause and the elapsed label.
                        buttonRecord.setVisibility(View.GONE);
                        buttonStop.setVisibility(View.VISIBLE);
                        buttonPause.setVisibility(View.VISIBLE);
                        buttonPause.clearAnimation();
                        buttonOrient.setVisibility(View.GONE);
                        layoutSpeed.setVisibility(View.GONE);

                        layoutElapsed.setVisibility(View.VISIBLE);

                        // A new Handler for each recording; mTimeKeeper.run below posts the next
                        // tick to it.
                        timerHandler = new Handler(Looper.getMainLooper());

                        RecTime = -1;  // counts as a 0 second delay
                        mTimeKeeper.run();
                    } else {
                        Toast toast = Toast.makeText(this, "Unable to start recording. :-(", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        });

        buttonStop.setOnClickListener(view -> {
            TracingControlsOpaque();
            TracingControlsFade();
            StopRecording();
        });

        buttonPause.setOnClickListener(view -> {
            TracingControlsOpaque();
            TracingControlsFade();
            if (cameraFragment.recordingIsStarting) {
                Log.d("Text", "Click ignored because recording is starting");
                return;
            } else {

                // MediaRecorder is paused or resumed only while the fragment is recording, and
                // recordingPaused records which state it is in.
                if (cameraFragment.isRecording) {
                    if (!cameraFragment.recordingPaused) {
                        cameraFragment.mMediaRecorder.pause();
                        cameraFragment.recordingPaused = true;
                    } else {
                        cameraFragment.mMediaRecorder.resume();
                        cameraFragment.recordingPaused = false;
                    }
                }

                // When paused, the pending tick is removed and the pause button blinks, fading
                // from alpha 1 to 0 over a second and reversing forever.
                if (cameraFragment.recordingPaused) {
                    if (RecTime >= 0) {
                        timerHandler.removeCallbacks(mTimeKeeper);
                    }
                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(1000); //You can manage the blinking time with this parameter
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.REVERSE);
                    buttonPause.startAnimation(anim);
                } else {
                    // On resume, run() is called at once, which adds one tick and shows it before
                    // posting the next one a second later.
                    timerHandler = new Handler(Looper.getMainLooper());
                    mTimeKeeper.run();
                    buttonPause.clearAnimation();
                }
            }
        });

        buttonOrient.setOnClickListener(view -> {
            RotateRecording(false);
        });

        layoutSpeed.setOnClickListener(view -> {
            TracingControlsOpaque();
            TracingControlsFade();

            // Doubling with fix-ups gives 15, 30, 60; then 120 exceeds 100 and becomes 1; then 2
            // becomes 4; then 8; then 16 becomes 15, closing the cycle.
            speedFactor = speedFactor * 2;
            if (speedFactor == 2) {
                speedFactor = 4;
            } else if (speedFactor == 16) {
                speedFactor = 15;
            }
            if (speedFactor > 100) {
                speedFactor = 1;
            }

            String msg = speedFactor + "x";
            textSpeed.setText(msg);

        });

    }

}
