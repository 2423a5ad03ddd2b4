/*
 * Runs the app's home screen. On start it reads a purchase token, launch counters and flags from
 * the "Settings" preferences, then decides which overlay panels to show: the permission
 * explanation, intro, review request or coffee prompt. Tool buttons go through DoClick, which
 * opens either a tips screen or the tool's own activity. The static firstTime flag limits counting
 * and the coffee prompt to the first onCreate in a process, while later recreations only rebuild
 * views. isMenuEnabled links the overlays to the options menu: each change is followed by
 * invalidateOptionsMenu so onPrepareOptionsMenu applies it to every item.
 */
package com.pelravik.realsketch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

public class MainActivity extends AppCompatActivity {

    /**
     * An empty token marks the lite version: lock overlays and the upgrade panel show, and the
     * title gets " (lite)". A non-empty token also counts review launches and hides the upgrade
     * menu item. This class only reads it from preferences.
     */
    public String purchaseToken = "";
    /**
     * Persisted launch counter, raised once per process in onCreate; the coffee prompt fires when
     * it is a multiple of 5.
     */
    public int playCount = 0;
    /**
     * Raised only when purchaseToken is non-empty, so it counts launches by upgraded users; the
     * review panel needs it to equal exactly 10.
     */
    public int playCountReview = 0;
    public boolean reviewRequested = false;
    public boolean introShown = false;
    /**
     * True once the user has tapped buttonPermission; later launches with missing permissions then
     * ask the system directly instead of showing the panel.
     */
    public boolean permissionsDescribed = false;
    /**
     * Also set to false while the permission panel is shown; onPrepareOptionsMenu copies this
     * value to every menu item.
     */
    public boolean isMenuEnabled = true; // Set to false if we haven't done the intro yet.
    /**
     * Filled in onCreate according to SDK level and used both to check and to request permissions.
     */
    public String[] PERMISSIONS;

    /**
     * Static, so it outlives recreation of the activity, for example on rotation, and stays false
     * for the rest of the process once onCreate has finished.
     */
    public static Boolean firstTime = true;
    public ImageButton buttonClinometer;
    public ImageButton buttonTracing;
    public ImageButton buttonProtractor;
    public ImageButton buttonGreyscale;
    public ImageButton buttonColor;
    public ImageButton buttonText;
    public ImageButton buttonGrid;
    public ImageButton buttonMixer;
    public ImageView imageDisable1;
    public ImageView imageDisable2;
    public ImageView imageDisable3;
    public ImageView imageDisable4;
    public ImageView imageDisable5;
    public ConstraintLayout layoutUpgrade;
    public ConstraintLayout layoutPromo;

    public ConstraintLayout layoutBeg;
    public TextView textBeg;
    public Button buttonCoffee;
    public Button buttonNotNow;

    public ConstraintLayout layoutReview;
    public TextView textReview;
    public Button buttonReview;
    public Button buttonNoThanks;

    public ConstraintLayout layoutIntro;
    public ImageView imageBeg;
    public TextView textIntro1;
    public TextView textIntro2;
    public Button buttonStart;

    public ConstraintLayout layoutPermission;
    public Button buttonPermission;

    public BillingClient billingClient;

    // Purchase updates need no handling here.
    public final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
    };

    /**
     * Request code 1 matches both requestPermissions calls in this class. The loop leaves the flag
     * true only if there is at least one result and all are granted, so an empty result array, as
     * from a cancelled request, counts as not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            boolean permissionsGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = false;
                    break;
                }
            }
        }
    }

    /**
     * Returns false at the first permission not granted and logs it. A null context, a null array
     * or an empty array all give true, because the loop never runs.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permissions", "Permission not granted: " + permission);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks the camera permission first. Without it, the user sees an explanation dialog and
     * nothing starts. With it, the tool key picks the screen, so each key passed here must match a
     * case below and the key used in the "TipsShown" preferences.
     */
    public void DoClick(String tool){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // Show an alert telling the user what they need to do next.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Unable to start camera");
            builder.setMessage("Real Sketch needs to use your device's camera.\n\n" +
                    "You can allow this by re-starting Real Sketch, or by going to your Android Settings > Apps > Manage.\n\n" +
                    "Alternatively you can re-install Real Sketch.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
            return;

        }else {
            Intent i;
            // Keyed by tool name: a true entry means that tool's tips have been seen, so the tool
            // opens directly. A missing entry reads as false.
            SharedPreferences tipsShown = getSharedPreferences("TipsShown", Context.MODE_PRIVATE);

            if (tipsShown.getBoolean(tool, false)) {
                switch(tool) {
                    case "clinometer": i = new Intent(this, ClinometerActivity.class); break;
                    case "protractor": i = new Intent(this, ProtractorActivity.class); break;
                    case "greyscale": i = new Intent(this, GreyscaleActivity.class); break;
                    case "color": i = new Intent(this, ColorActivity.class); break;
                    case "grid": i = new Intent(this, GridActivity.class); break;
                    case "mixer": i = new Intent(this, MixerActivity.class); break;
                    case "text": i = new Intent(this, TextActivity.class); break;
                    // Covers "tracing" as well as any key with no case above.
                    default: i = new Intent(this, TracingActivity.class); break;
                }
            }else{
                // The tips screen gets the tool key as an extra.
                i = new Intent(this, TipsActivity.class);
                i.putExtra("tool",tool);
            }
            startActivity(i);
        }
    }

    // Open the app's Google Play page
    public void GoStore(){
        // startActivity throws if no app can handle the view intent; the catch turns that into a
        // toast rather than a crash.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Oops, unable to connect, please try again...", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        buttonClinometer = findViewById(R.id.buttonClinometer);
        buttonTracing = findViewById(R.id.buttonTracing);
        buttonProtractor = findViewById(R.id.buttonProtractor);
        buttonGreyscale = findViewById(R.id.buttonGreyscale);
        buttonColor = findViewById(R.id.buttonColor);
        buttonText = findViewById(R.id.buttonText);
        buttonGrid = findViewById(R.id.buttonGrid);
        buttonMixer = findViewById(R.id.buttonMixer);

        imageDisable1 = findViewById(R.id.imageDisable1);
        imageDisable2 = findViewById(R.id.imageDisable2);
        imageDisable3 = findViewById(R.id.imageDisable3);
        imageDisable4 = findViewById(R.id.imageDisable4);
        imageDisable5 = findViewById(R.id.imageDisable5);
        layoutUpgrade = findViewById(R.id.layoutUpgrade);
        layoutPromo = findViewById(R.id.layoutPromo);

        layoutBeg = findViewById(R.id.layoutBeg);
        textBeg = findViewById(R.id.textBeg);
        buttonCoffee = findViewById(R.id.buttonCoffee);
        buttonNotNow = findViewById(R.id.buttonNotNow);

        layoutReview = findViewById(R.id.layoutReview);
        textReview = findViewById(R.id.textReview);
        buttonReview = findViewById(R.id.buttonReview);
        buttonNoThanks = findViewById(R.id.buttonNoThanks);
        imageBeg = findViewById(R.id.imageBeg);

        layoutIntro = findViewById(R.id.layoutIntro);
        textIntro1 = findViewById(R.id.textIntro1);
        textIntro2 = findViewById(R.id.textIntro2);
        buttonStart = findViewById(R.id.buttonStart);

        layoutPermission = findViewById(R.id.layoutPermission);
        buttonPermission = findViewById(R.id.buttonPermission);

        // Make popups hidden initially. We'll make them visible (if needed) after the auto-checks have completed.
        layoutBeg.setVisibility(View.GONE);
        layoutReview.setVisibility(View.GONE);
        layoutIntro.setVisibility(View.GONE);
        layoutPermission.setVisibility(View.GONE);

        // First, we check which permissions we need. Android 10 has less.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PERMISSIONS = new String[]{Manifest.permission.CAMERA};
        }else {
            PERMISSIONS = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        // Get all of the app's settings and preferences, and help ourself to an editor too.
        SharedPreferences sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Defaults apply on a fresh install: empty token, zero counters and all flags false.
        purchaseToken = sharedPref.getString("purchaseToken","");
        playCount = sharedPref.getInt("playCount",0);
        playCountReview = sharedPref.getInt("playCountReview",0);
        reviewRequested = sharedPref.getBoolean("reviewRequested",false);
        introShown = sharedPref.getBoolean("introShown",false);
        permissionsDescribed = sharedPref.getBoolean("permissionsDescribed",false);
        // This one editor is also used by the click listeners below. Each apply there writes that
        // listener's put along with anything else still pending on it.
        SharedPreferences.Editor editor = sharedPref.edit();

        // Are we missing any vital permissions?
        if (!hasPermission(this, PERMISSIONS)) {
            // First time with missing permissions: show the explanation panel and lock the menu
            // until buttonPermission is tapped, instead of asking at once.
            if (!permissionsDescribed) {
                layoutPermission.setVisibility(View.VISIBLE);
                isMenuEnabled = false;
                invalidateOptionsMenu();
            }else{
                // Already explained, so ask the system on every onCreate while permissions are
                // still missing.
                if (!hasPermission(this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                }
            }
        }

        // Record the play count once per launch, not on orientation changes.
        // The review count only goes up for users who have upgraded.
        if (firstTime) {
            // For example, a stored count of 4 becomes 5 here, which then triggers the coffee
            // prompt below.
            playCount++;
            if (!purchaseToken.equals("")) playCountReview++;
            editor.putInt("playCount", playCount);
            editor.putInt("playCountReview", playCountReview);
            // Written as true on every first onCreate, overwriting any stored value.
            editor.putBoolean("useMediaRecorder", true);
            editor.apply(); // this applies changes asynchronously on a background thread
        }

        // Update the button highlights.
        if (purchaseToken.equals("")) {
            // Lite mode: the lock overlays and upgrade panel are shown.
            setTitle(getTitle() + " (lite)");
            imageDisable1.setVisibility(View.VISIBLE);
            imageDisable2.setVisibility(View.VISIBLE);
            imageDisable3.setVisibility(View.VISIBLE);
            imageDisable4.setVisibility(View.VISIBLE);
            imageDisable5.setVisibility(View.VISIBLE);
            layoutUpgrade.setVisibility(View.VISIBLE);
        } else {
            imageDisable1.setVisibility(View.GONE);
            imageDisable2.setVisibility(View.GONE);
            imageDisable3.setVisibility(View.GONE);
            imageDisable4.setVisibility(View.GONE);
            imageDisable5.setVisibility(View.GONE);
            layoutUpgrade.setVisibility(View.GONE);
        }


        // View the introductory slide if we haven't seen it before.
        if (!introShown) {
            isMenuEnabled = false;
            invalidateOptionsMenu();
            String html = "<strong>Real Sketch</strong> helps you draw and paint on paper. Turn your phone into an art multi-tool with this app!";
            // HTML rendering collapses raw newlines, so each one becomes <br /> to keep the line
            // breaks; the review and coffee texts do the same.
            html = html.replace("\n", "<br />\n");
            textIntro1.setText(Html.fromHtml(html));

            html = "✓ Multiple tools\n\n✓ Intuitive, easy to use\n\n✓ All ability levels\n\n✓ No advertising\n\n✓ Free & pro versions\n\n✓ Made by artists for artists";
            html = html.replace("\n", "<br />\n");
            textIntro2.setText(Html.fromHtml(html));

            layoutIntro.setVisibility(View.VISIBLE);
        }

        // Is it time to request a review? Ask the user to rate the app.
        if (!reviewRequested && playCountReview == 10){
            String quote = "<strong>How do you like Real Sketch?</strong>\n\n Spread the love!\n\nIf you find Real Sketch useful, please consider giving a review. Your rating and comments will help other people to find this app.\n\nThanks so much... we appreciate your support! :-)";
            quote = quote.replace("\n", "<br />\n");
            textReview.setText(Html.fromHtml(quote));
            layoutReview.setVisibility(View.VISIBLE);
        }

        // Is it time for a beg? Ask the user to buy us a coffee.
        // this can only happen if the user is not purchased yet.
        if (firstTime) {
            if (purchaseToken.equals("")) {
                // The count has already been raised above, so the prompt shows on launches 5, 10,
                // 15 and so on, never on the first launch.
                if (playCount % 5 == 0) {
                    String quote;
                    // Portrait shows the image and the full text; landscape hides the image and
                    // uses a shorter message.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        imageBeg.setVisibility(View.VISIBLE);
                        quote = "<strong>Are you finding Real Sketch useful?</strong>\n\n For the price of a coffee, you can support Real Sketch!\n\nThis app was made by real people, and your contribution helps us to keep improving it.\n\nGo on... buy us a coffee... we appreciate your support! :-)";
                    } else {
                        imageBeg.setVisibility(View.GONE);
                        quote = "<strong>Are you finding Real Sketch useful?</strong>\n\n For the price of a coffee, you can support Real Sketch!";
                    }
                    quote = quote.replace("\n", "<br />\n");
                    textBeg.setText(Html.fromHtml(quote));
                    layoutBeg.setVisibility(View.VISIBLE);
                }
            }
            // Run a delayed startup task two seconds after launch.
            new Handler(Looper.getMainLooper()).postDelayed(new LiveData$1(19, this), 2000L);
        }

        // Each tool button passes its key string to DoClick, which applies the camera check and
        // the tips routing.
        buttonClinometer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {DoClick("clinometer");}
        });

        buttonTracing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {DoClick("tracing");}
        });

        buttonProtractor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {DoClick("protractor");}
        });

        buttonGreyscale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {DoClick("greyscale");}
        });

        buttonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {DoClick("color");}
        });

        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {DoClick("text");}
        });

        buttonGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {DoClick("grid");}
        });

        buttonMixer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {DoClick("mixer");}
        });

        // The upgrade panel and the coffee button both open UpgradeActivity.
        layoutUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, UpgradeActivity.class));
            }
        });

        buttonCoffee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, UpgradeActivity.class));
            }
        });

        layoutPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, DreamlapseActivity.class));
            }
        });

        buttonPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlocks the menu, requests any still-missing permissions, hides the panel and
                // stores permissionsDescribed so the panel is not shown on later launches.
                isMenuEnabled = true;
                invalidateOptionsMenu();
                if (!hasPermission(MainActivity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, 1);
                }
                layoutPermission.setVisibility(View.GONE);
                editor.putBoolean("permissionsDescribed", true);
                editor.apply(); // this applies changes asynchronously on a background thread
            }
        });

        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutIntro.setVisibility(View.GONE);
                editor.putBoolean("introShown", true);
                editor.apply(); // this applies changes asynchronously on a background thread
                // The menu is unlocked only if the permission panel is already gone, so it stays
                // locked while that panel is still waiting.
                if(layoutPermission.getVisibility() == View.GONE){
                    isMenuEnabled = true;
                    invalidateOptionsMenu();
                }
            }
        });

        buttonNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutBeg.setVisibility(View.GONE);
            }
        });

        buttonReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutReview.setVisibility(View.GONE);
                // reviewRequested is stored before the store opens, so the panel does not return
                // even if opening the store fails. "No thanks" below only hides the panel and
                // stores nothing.
                editor.putBoolean("reviewRequested", true);
                editor.apply(); // this applies changes asynchronously on a background thread
                GoStore();
            }
        });
        buttonNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutReview.setVisibility(View.GONE);
            }
        });

        // We have run our startup app code, the 1st time.
        firstTime = false;
    }




    // This populates the three-dot menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.my_menu, menu);
        return true;
    }

    // This handles the selecting of menu items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        Uri webpage;
        // Each item handled here returns true; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.dreamlapse:
                startActivity(new Intent(this, DreamlapseActivity.class));
                return true;
            case R.id.ig:
                webpage = Uri.parse("https://www.instagram.com/example.drawing.tool/");
                i = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(i);
                return true;
            case R.id.review:
                GoStore();
                return true;
            case R.id.upgrade:
                startActivity(new Intent(this, UpgradeActivity.class));
                return true;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.itten:
                startActivity(new Intent(this, IttenActivity.class));
                return true;
            case R.id.lightbox:
                startActivity(new Intent(this, LightboxActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Method to hide the upgrade button, after the user has upgraded
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // After upgrading, the upgrade entry is hidden; this assumes the inflated menu contains
        // that id.
        if (!purchaseToken.equals(""))
            {menu.findItem(R.id.upgrade).setVisible(false);}

        // Are we disabling menu items? This happens if we haven't completed our checks yet, eg: If the Introduction to Real Sketch hasn't been seen yet.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(isMenuEnabled);
        }

        return true;
    }
}
