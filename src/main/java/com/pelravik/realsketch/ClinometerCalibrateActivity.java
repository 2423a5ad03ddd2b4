package com.pelravik.realsketch;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written for real.
public class ClinometerCalibrateActivity extends AppCompatActivity {
}
