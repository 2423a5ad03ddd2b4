package com.pelravik.realsketch;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen whose click listener opens the art-supplies link (ClickListener's default branch).
 */
public class WatercolorActivity extends AppCompatActivity {
}
