/*
 * Checks the secondary screens under Robolectric: the tips pager and where its last button leads,
 * the colour mixer's wheel and add buttons, the text pages, the launcher screen for another app
 * and the self-closing lightbox. Each test builds its activity fully with setup(), sometimes with
 * an intent. It then clicks, touches or advances the main looper clock and reads views, stored
 * preferences and the intents the shadow recorded. Preferences start empty in each test, so a test
 * that needs a paid user writes purchaseToken before building the screen.
 */
package com.pelravik.realsketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

/**
 * Tips, the colour mixer and the plain pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static TipsActivity tips(Intent intent) {
        return Robolectric.buildActivity(TipsActivity.class, intent).setup().get();
    }

    private static int color(View view) {
        // Only works for views whose background is a plain ColorDrawable; any other drawable
        // throws ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void tipsPageOnThenGotItStoresTheToolAndOpensIt() {
        TipsActivity activity = tips(new Intent().putExtra("tool", "color"));
        // Two colour tips and the demo notice for an unpaid user.
        assertEquals(3, activity.mViewPager.getAdapter().getCount());
        assertEquals("NEXT", activity.buttonNext.getText().toString());
        activity.buttonNext.performClick();
        activity.buttonNext.performClick();
        // Two clicks on a three-page pager land on index 2, the last page, where the button label
        // changes.
        assertEquals(2, activity.mViewPager.getCurrentItem());
        assertEquals("GOT IT", activity.buttonNext.getText().toString());
        // The key is written only by the final click, not by reaching the last page.
        assertFalse(prefs("TipsShown").getBoolean("color", false));

        activity.buttonNext.performClick();
        assertTrue(prefs("TipsShown").getBoolean("color", false));
        Intent tool = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorActivity.class.getName(), tool.getComponent().getClassName());
        // CLEAR_TOP is set on the tool's intent and the tips screen finishes itself, so it does
        // not stay behind the tool.
        assertTrue((tool.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tipsLeaveOutTheDemoNoticeWhenPaidAndGoHomeWithoutATool() {
        prefs("Settings").edit().putString("purchaseToken", "test-token").commit();
        // The same tool with a token yields one page fewer, since the demo notice is left out.
        assertEquals(2, tips(new Intent().putExtra("tool", "color")).mViewPager.getAdapter().getCount());

        TipsActivity none = tips(new Intent());
        // With no tool extra the button reads GOT IT at once, and its click returns to
        // MainActivity.
        assertEquals("GOT IT", none.buttonNext.getText().toString());
        none.buttonNext.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void tipsShowTheirTextInLandscape() {
        // The qualifiers give a 640 by 360 dp landscape screen; the tip text must get a height and
        // end within its parent, so it is not cut off.
        TipsActivity activity = tips(new Intent().putExtra("tool", "tracing"));
        View text = activity.mViewPager.findViewById(R.id.textTip);
        assertTrue(text.getHeight() > 0);
        assertTrue(text.getBottom() <= ((View) text.getParent()).getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mixerWheelAndAddButtonsSetStartNameAndResultFromTheTable() {
        // NATIVE graphics mode makes draw() put real pixels into the Bitmap, which the scan below
        // needs.
        MixerActivity activity = Robolectric.buildActivity(MixerActivity.class).setup().get();
        // At start: red, with yellow added, makes orange.
        assertEquals("Red", activity.textStartWith.getText().toString());
        assertEquals(activity.orange, color(activity.layoutResult));

        // A touch at the top of the wheel picks the segment at 180 degrees, and the mark turns there.
        View wheel = activity.imageWheel;
        long now = SystemClock.uptimeMillis();
        // x at half the width and y of 1 pixel touches the top edge of the wheel.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, 1, 0));
        // One second of looper time lets the selector's turn finish before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View selector = activity.imageWheelOuterSelector;
        Bitmap drawn = Bitmap.createBitmap(selector.getWidth(), selector.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        // Concatenating the view's matrix applies the rotation, scale and translation set on the
        // view, so the mark is drawn as the screen shows it.
        canvas.concat(selector.getMatrix());
        selector.draw(canvas);
        int above = 0, below = 0;
        // Scans the centre column: every non-transparent pixel must lie in the top half, so the
        // mark points up.
        for (int y = 0; y < drawn.getHeight(); y++) {
            if (Color.alpha(drawn.getPixel(drawn.getWidth() / 2, y)) > 0) {
                if (y < drawn.getHeight() / 2) above++; else below++;
            }
        }
        assertTrue(above > 0);
        assertEquals(0, below);
        assertEquals("Green", activity.textStartWith.getText().toString());
        assertEquals(activity.green, color(activity.layoutStartWith));
        assertEquals(activity.yellowgreen, color(activity.layoutResult));

        activity.layoutAddRed.performClick();
        // Green with red added is compared against a literal ARGB value.
        assertEquals(0xffa2615b, color(activity.layoutResult));
        activity.layoutAddBlue.performClick();
        assertEquals(activity.bluegreen, color(activity.layoutResult));
    }

    @Test
    public void ittenAndAboutPagesShowTheirTextAndCloseWithTheUpArrow() {
        IttenActivity itten = Robolectric.buildActivity(IttenActivity.class).setup().get();
        assertEquals("Color Wheel", itten.getTitle().toString());
        assertTrue(itten.textDescription.getText().toString().startsWith("Itten's Color Wheel"));
        // android.R.id.home is the up arrow's item id; selecting it finishes the page.
        itten.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(itten.isFinishing());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Real Sketch\nVersion 1.0", about.textDescription.getText().toString());
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    @Test
    public void dreamlapseButtonOpensTheStorePageUnlessTheAppIsThere() {
        DreamlapseActivity activity = Robolectric.buildActivity(DreamlapseActivity.class).setup().get();
        assertEquals("Dreamlapse Camera", activity.getTitle().toString());
        // Without the other app's package installed, the button opens its store page.
        activity.buttonAction.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.dreamlapse",
                shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.dreamlapse";
        // Adding a package of that name to the shadow package manager makes the button open the
        // app instead.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        activity.buttonAction.performClick();
        assertEquals("app://com.dreamlapse", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void lightboxFinishesByItself() {
        Activity activity = Robolectric.buildActivity(LightboxActivity.class).setup().get();
        // The page is still open after two seconds and has finished by four, so its timer falls
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }
}
