/*
 * Drives the home screen, MainActivity, under Robolectric and checks what it shows and starts.
 * Each test seeds the "Settings" and "TipsShown" preferences and the camera grant, launches the
 * screen fully with launch(), then clicks views or menu items. It then reads back visibility,
 * stored preferences, requested permissions and the intents the shadow recorded. setUp resets the
 * static firstTime flag so that the first launch in each test counts as a fresh process start.
 * menu() is called again after each state change, since it captures item states only at the moment
 * it runs.
 */
package com.pelravik.realsketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home screen and what its buttons and menu open.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The first launch in a process bumps playCount and clears this static flag. Setting it
        // here makes every test's first launch count, whatever value an earlier test left behind.
        MainActivity.firstTime = true;
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible, so layouts and
        // click listeners are ready when it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Menu menu(MainActivity activity) {
        // PopupMenu only supplies an empty Menu for the activity to fill; the anchor button plays
        // no part in the checks.
        Menu menu = new PopupMenu(activity, activity.buttonTracing).getMenu();
        activity.onCreateOptionsMenu(menu);
        // onPrepareOptionsMenu sets enabled and visible states from the screen's current state, so
        // a menu built before a click keeps the old states.
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static boolean shown(View view) {
        // Both INVISIBLE and GONE count as not shown.
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstLaunchOfUnpaidUserShowsLiteHomeAndIntroUntilStart() {
        // Granting the camera up front keeps the permission panel out, leaving only the intro and
        // the lite state in play.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = launch();

        assertTrue(activity.getTitle().toString().endsWith(" (lite)"));
        for (View view : new View[]{activity.imageDisable1, activity.imageDisable2, activity.imageDisable3,
                activity.imageDisable4, activity.imageDisable5, activity.layoutUpgrade}) {
            assertTrue(shown(view));
        }
        assertFalse(shown(activity.layoutPermission));
        // playCount goes from 0 to 1 on this launch, not a fifth launch, so no beg panel.
        assertFalse(shown(activity.layoutBeg));
        assertTrue(shown(activity.layoutIntro));
        // About stays disabled while the intro covers the screen.
        assertFalse(menu(activity).findItem(R.id.about).isEnabled());

        activity.buttonStart.performClick();
        assertFalse(shown(activity.layoutIntro));
        assertTrue(prefs("Settings").getBoolean("introShown", false));
        assertTrue(menu(activity).findItem(R.id.about).isEnabled());
        // Exactly one launch was counted, although the start click came after it.
        assertEquals(1, prefs("Settings").getInt("playCount", 0));
    }

    @Test
    public void withoutCameraPermissionFirstLaunchExplainsAndLaterLaunchesAsk() {
        // The intro is marked seen so that only the permission flow shows; the camera is left
        // ungranted, Robolectric's default.
        prefs("Settings").edit().putBoolean("introShown", true).commit();
        MainActivity activity = launch();
        assertTrue(shown(activity.layoutPermission));
        // On this first launch the screen explains before it asks, so no request has been made
        // yet.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(menu(activity).findItem(R.id.about).isEnabled());

        activity.buttonPermission.performClick();
        assertFalse(shown(activity.layoutPermission));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(menu(activity).findItem(R.id.about).isEnabled());
        // This stored flag is what makes the next launch skip the explanation.
        assertTrue(prefs("Settings").getBoolean("permissionsDescribed", false));

        // With the permission still not granted, a second launch asks at once instead of showing
        // the panel.
        MainActivity again = launch();
        assertFalse(shown(again.layoutPermission));
        assertNotNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void begPanelComesOnEveryFifthLaunchOfUnpaidUser() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Seeded at 4, so this launch makes it 5, a fifth launch, which brings the beg panel to an
        // unpaid user.
        prefs("Settings").edit().putInt("playCount", 4).commit();
        MainActivity activity = launch();
        assertTrue(shown(activity.layoutBeg));
        assertTrue(activity.textBeg.getText().toString().contains("buy us a coffee"));
        activity.buttonNotNow.performClick();
        assertFalse(shown(activity.layoutBeg));

        // The count goes up once per process, so a recreated screen neither counts nor begs.
        MainActivity recreated = launch();
        assertFalse(shown(recreated.layoutBeg));
        // As if the process restarted: the count goes from 5 to 6, not a fifth launch, so no
        // panel.
        MainActivity.firstTime = true;
        assertFalse(shown(launch().layoutBeg));
        // 6 shows the recreated launch added nothing: 4, then 5, then 6.
        assertEquals(6, prefs("Settings").getInt("playCount", 0));
    }

    @Test
    public void reviewPanelComesAtTheTenthPaidLaunchAndOpensTheStore() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The token makes the user paid. playCount 4 becomes 5, yet the beg panel stays hidden,
        // and playCountReview 9 becomes 10, which brings the review panel.
        prefs("Settings").edit().putString("purchaseToken", "test-token").putInt("playCount", 4)
                .putInt("playCountReview", 9).commit();
        MainActivity activity = launch();
        assertTrue(shown(activity.layoutReview));
        assertFalse(shown(activity.layoutBeg));
        assertFalse(menu(activity).findItem(R.id.upgrade).isVisible());

        activity.buttonReview.performClick();
        assertFalse(shown(activity.layoutReview));
        assertTrue(prefs("Settings").getBoolean("reviewRequested", false));
        // The stored flag comes first; the store page opened is this app's own package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.pelravik.realsketch", store.getDataString());
    }

    @Test
    public void bannerCoffeeAndPromoOpenTheirScreens() {
        // No camera grant is needed: these three open their screens directly.
        MainActivity activity = launch();
        activity.layoutUpgrade.performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each check sees only
        // the click just before it.
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.buttonCoffee.performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.layoutPromo.performClick();
        assertEquals(DreamlapseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toolButtonNeedsTheCameraThenShowsTipsOnceThenTheTool() {
        MainActivity activity = launch();
        // Without the grant the tool button shows an error dialog and starts nothing.
        activity.buttonColor.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to start camera", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The grant is checked at click time, so the same screen now goes ahead without a
        // relaunch.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.buttonColor.performClick();
        Intent tips = shadowOf(activity).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        // TipsShown has no "color" key yet, so the tips page opens first and is told which tool
        // follows.
        assertEquals("color", tips.getStringExtra("tool"));

        prefs("TipsShown").edit().putBoolean("color", true).commit();
        activity.buttonColor.performClick();
        // With the key true, the button skips the tips and opens the tool.
        assertEquals(ColorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachToolButtonOpensItsOwnTool() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Marking every one of these keys true in TipsShown sends each button straight to its
        // tool.
        String[] tools = {"clinometer", "tracing", "protractor", "greyscale", "color", "text", "grid", "mixer"};
        for (String tool : tools) {
            prefs("TipsShown").edit().putBoolean(tool, true).commit();
        }
        MainActivity activity = launch();
        View[] buttons = {activity.buttonClinometer, activity.buttonTracing, activity.buttonProtractor, activity.buttonGreyscale,
                activity.buttonColor, activity.buttonText, activity.buttonGrid, activity.buttonMixer};
        Class<?>[] screens = {ClinometerActivity.class, TracingActivity.class, ProtractorActivity.class, GreyscaleActivity.class,
                ColorActivity.class, TextActivity.class, GridActivity.class, MixerActivity.class};
        // buttons and screens pair by index, so the two arrays must keep the same order.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void menuItemsOpenTheirScreensAndLinks() {
        MainActivity activity = launch();
        int[] items = {R.id.dreamlapse, R.id.upgrade, R.id.about, R.id.itten, R.id.lightbox};
        Class<?>[] screens = {DreamlapseActivity.class, UpgradeActivity.class, AboutActivity.class, IttenActivity.class, LightboxActivity.class};
        Menu menu = menu(activity);
        for (int i = 0; i < items.length; i++) {
            // Called directly, so it runs even for an item the built menu has disabled, such as
            // About while the intro shows.
            assertTrue(activity.onOptionsItemSelected(menu.findItem(items[i])));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The two external links are view intents with web addresses, not screens of the app.
        activity.onOptionsItemSelected(menu.findItem(R.id.ig));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://www.instagram.com/"));
        activity.onOptionsItemSelected(menu.findItem(R.id.review));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }
}
