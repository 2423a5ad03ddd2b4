/*
 * Shows a promotion screen for a companion camera app. onCreate sets the title and an
 * HTML-formatted description. The screen's only button opens either the installed app or its store
 * listing through an ACTION_VIEW intent. The action bar's up arrow closes the screen through
 * onOptionsItemSelected.
 */
package com.pelravik.realsketch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class DreamlapseActivity extends AppCompatActivity {

    public TextView textDescription;
    public Button buttonAction;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dreamlapse);
        // requireNonNull makes onCreate throw if the theme provides no action bar. With one
        // present, the up arrow is shown and is handled in onOptionsItemSelected below.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        textDescription = findViewById(R.id.textDescription);
        buttonAction = findViewById(R.id.buttonAction);

        SharedPreferences sharedPreferences = getSharedPreferences("Settings", 0);
        String purchaseToken = sharedPreferences.getString("purchaseToken", "");
        String toolName = "Dreamlapse Camera";
        this.setTitle(toolName);

        // Define tool-specific instructions and description, with a line jump for readability (\n -> <br /> for Html)
        String textInstructions = "Record your artwork with <b>Stop Motion</b>, <b>Flow Motion</b>, and <b>Timelapse</b> animation!" +
                "\n\n" +
                "Dreamlapse revolutionizes the way you <b>create and share</b> your visual stories. It's designed to help content creators who produce reels and shorts for <b>Instagram, YouTube and TikTok</b>." +
                "\n\n" +
                "\u2713 Automatic shooting" +
                "\n" +
                "\u2713 Sync to music" +
                "\n" +
                "\u2713 Up to 4K rendering" +
                "\n" +
                "\u2713 Easy and fun" +
                "\n" +
                "\u2713 Free with NO ADVERTISING" +
                "\n\n" +
                "<b>It's made by us!</b> (the developers of Real Sketch), and is perfect for artists who want to share their work on social media." +
                "\n\n" +
                "<b>Click below to try it now.</b>";
        // Html.fromHtml collapses plain newlines into spaces, so each "\n" is turned into "<br />"
        // before rendering; without it the checklist would run together on one line.
        // Convert line breaks for Html
        textInstructions = textInstructions.replace("\n", "<br />\n");
        textDescription.setText(Html.fromHtml(textInstructions));
        // LinkMovementMethod makes any links in the rendered HTML respond to taps. The current
        // text holds only bold tags and line breaks, so it has nothing to activate.
        textDescription.setMovementMethod(LinkMovementMethod.getInstance());

        buttonAction.setOnClickListener(view -> {
                    // The target is chosen when the button is tapped, not in onCreate, so
                    // installing or removing the companion package while this screen is open
                    // affects the next tap. This starting URL is kept only below API 15, where the
                    // package check is skipped.
                    String url = "https://promo.example/";
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        try {
                            // getPackageInfo throws when the package is not installed. Success
                            // switches to the app's own URI scheme. Failure, or any other
                            // exception, switches to the store listing for the same package id.
                            getPackageManager().getPackageInfo("com.dreamlapse", PackageManager.GET_ACTIVITIES);
                            url = "app://com.dreamlapse";
                        } catch (Exception ignored) {
                            url = "https://play.google.com/store/apps/details?id=com.dreamlapse";
                        }
                    }
                    // Whichever URI was chosen is opened with ACTION_VIEW, so the system picks the
                    // app that handles it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
        );
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is consumed here. Every other item falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
