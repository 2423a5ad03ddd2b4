/*
 * Shows the app's name and installed version on a page whose Up arrow closes it. The version is
 * read from the package manager.
 */
package com.pelravik.realsketch;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

/**
 * About page: the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    public TextView textDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itten);
        // Throws if the theme gives this screen no action bar. Otherwise it shows the Up arrow
        // handled below.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        this.setTitle("About");
        textDescription = findViewById(R.id.textDescription);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Only reached if the package manager cannot find this app's own package.
            version = "?";
        }
        textDescription.setText(getString(R.string.app_name) + "\nVersion " + version);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up just finishes, returning to whichever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
