/*
 * Shows a swipeable run of tip slides, each an image with a caption, chosen by the "tool" string
 * passed in the launching Intent. onCreate fills a TipsAdaptor through addRecord, attaches it to
 * the ViewPager and links a TabLayout to it as page indicators. The button reads NEXT on every
 * page but the last and GOT IT on the last; it is set once at creation and again on each page
 * selection. For some tools a trial notice slide is added when no purchase token is stored. Button
 * clicks go to a ClickListener built with 0 and this activity.
 */
package com.pelravik.realsketch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Objects;

public class TipsActivity extends AppCompatActivity {

    /**
     * Stays "" when the Intent has no extras, and becomes "?" when extras exist without a "tool"
     * key; neither value matches a switch case, so the pager ends up with no slides.
     */
    public String tool=""; //which activity are we coming from (used to return to activity at end of tips)
    /**
     * An empty value is taken to mean trial mode, and every trial notice slide below depends on
     * that test.
     */
    public String purchaseToken=""; //are we in trial mode?

    public Button buttonNext;
    public ViewPager mViewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        // Applied here and again in onResume, so the immersive mode is restored each time the
        // activity comes back to the foreground.
        ScreenHelpers.GoImmersive(this);

        //find views
        buttonNext = findViewById(R.id.buttonNext);
        mViewPager = findViewById(R.id.photos_viewpager);

        //calling tool / activity
        Bundle extras=getIntent().getExtras();
        if(extras!=null) tool = extras.getString("tool", "?");

        //check if still in trial mode
        SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
        // Falls back to "" when the key was never saved, so a device with no stored token counts
        // as trial.
        purchaseToken=prefs.getString("purchaseToken", "");

        TipsAdaptor viewPagerAdapter = new TipsAdaptor();
        // The adapter's lists and fields are set directly and must exist before the first
        // addRecord call appends to them.
        viewPagerAdapter.images = new ArrayList<>();
        viewPagerAdapter.tips = new ArrayList<>();
        viewPagerAdapter.context=this;
        viewPagerAdapter.mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewPager.setAdapter(viewPagerAdapter);  //link in adapter

        //add photos and titles for slides
       switch (tool) {
            // Cases compare strings by equality, and there is no default branch, so an unknown
            // tool adds nothing.
            case "protractor":
                viewPagerAdapter.addRecord("Slope Gauge... Use this AR tool to estimate angles and see the position of the horizon / your eye level.",R.drawable.tip_protractor1);
                // The trial slide is added after the tool's own slides, so it is always the final
                // page; getTitle supplies the activity's title for the message.
                if(purchaseToken.equals("")) viewPagerAdapter.addRecord("Note, this is a time-limited demo. To unlock, please upgrade to the full " + getTitle() + ".", R.drawable.tip_timer);
                break;
            case "grid":
                viewPagerAdapter.addRecord("Scaling Grid... Use a grid to scale and transfer your image to a matching grid on your paper.",R.drawable.tip_grid1);
                if(purchaseToken.equals("")) viewPagerAdapter.addRecord("Note, this is a time-limited demo. To unlock, please upgrade to the full " + getTitle() + ".", R.drawable.tip_timer);
                break;
            // The tracing, mixer and clinometer cases never add the trial slide, whatever the
            // token holds.
            case "tracing":
                viewPagerAdapter.addRecord("AR Tracing... Outline your scene using augmented reality. First take a photo, or choose one from your photo gallery.",R.drawable.tip_tracing1);
                viewPagerAdapter.addRecord("Then position your phone directly above your paper (on a stack of books for example), and trace the scene through the lens.",R.drawable.tip_tracing2);
                viewPagerAdapter.addRecord("You can adjust the image transparency, clarity and orientation; sketching focus and brightness; and make a recording.",R.drawable.tip_tracing3);
                break;
            case "color":
                viewPagerAdapter.addRecord("Color Harmonies... Use this tool to help you choose a color palette.",R.drawable.tip_colors1);
                viewPagerAdapter.addRecord("Pick a base color from your photo to see a range of harmonious colors.",R.drawable.tip_colors2);
                if(purchaseToken.equals("")) viewPagerAdapter.addRecord("Note, this is a time-limited demo. To unlock, please upgrade to the full " + getTitle() + ".", R.drawable.tip_timer);
                break;
            case "text":
                viewPagerAdapter.addRecord("AR Calligraphy... Use this tracing tool to help guide your hand in calligraphy style writing.",R.drawable.tip_text1a);
                viewPagerAdapter.addRecord("You can choose from a number of pre-loaded fonts, and rotate the text.",R.drawable.tip_text2a);
                if(purchaseToken.equals("")) viewPagerAdapter.addRecord("Note, this is a time-limited demo. To unlock, please upgrade to the full " + getTitle() + ".", R.drawable.tip_timer);
                break;
            case "mixer":
                viewPagerAdapter.addRecord("Color Mixer... Use this painter's color wheel to help you mix colors.",R.drawable.tip_mixer);
                break;
            case "clinometer":
                viewPagerAdapter.addRecord("Perspective... Use this tool to accurately draw perspective and other angles.",R.drawable.tip_clinometer1);
                viewPagerAdapter.addRecord("First tilt your phone to line up with an edge and take photo.",R.drawable.tip_clinometer2);
                viewPagerAdapter.addRecord("Then position on your paper with the arrows pointing vertically, and draw along the edge of your phone.",R.drawable.tip_clinometer3);
                break;
            case "greyscale":
                viewPagerAdapter.addRecord("Tonal values... Use this tool to visually compare color tones against a value scale.",R.drawable.tip_greyscale1);
                viewPagerAdapter.addRecord("You can also compare the tones in your artwork to those in the scene.",R.drawable.tip_greyscale2);
                if(purchaseToken.equals("")) viewPagerAdapter.addRecord("Note, this is a time-limited demo. To unlock, please upgrade to the full " + getTitle() + ".", R.drawable.tip_timer);
                break;
        }

        //If only one image hide tablayout
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Passing false for autoRefresh means the tabs are not rebuilt if the adapter changes
        // later, so the slides must already be added, as they are by this point.
        tabLayout.setupWithViewPager(mViewPager, false);
        // Alpha 0 hides the indicators but keeps their space in the layout. For example, "mixer"
        // adds one slide, so 1 < 2 and the dots are hidden; an empty pager hides them too.
        if(((TipsAdaptor)Objects.requireNonNull(mViewPager.getAdapter())).images.size()<2){
            tabLayout.setAlpha(0);
        }

        //Change button text
        if(mViewPager.getCurrentItem()<((TipsAdaptor)Objects.requireNonNull(mViewPager.getAdapter())).images.size()-1) buttonNext.setText("NEXT");
        else buttonNext.setText("GOT IT");

        //change button text as we move through pages
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Worked example: tracing has 3 slides, so positions 0 and 1 are below 2 and show
                // NEXT, while position 2 shows GOT IT. With zero slides the limit is -1, so the
                // button reads GOT IT.
                if(position<((TipsAdaptor)mViewPager.getAdapter()).images.size()-1) buttonNext.setText("NEXT");
                else buttonNext.setText("GOT IT");
            }
            // The scroll callbacks are left empty; only page selection changes the button.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        //next/got it button handler
        buttonNext.setOnClickListener(new ClickListener(0, this));
    }

    @Override
    public final void onResume() {
        // The superclass call comes first, as lifecycle overrides require, and the immersive flags
        // are applied after it.
        super.onResume();
        ScreenHelpers.GoImmersive(this);
    }
}
