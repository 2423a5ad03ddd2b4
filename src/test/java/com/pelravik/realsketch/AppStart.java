package com.pelravik.realsketch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the launcher activity of the package, with the camera
 * permission granted. Prints its title and writes a picture of its window to target/home.png.
 * Run with the README's start command; the test suite does not include it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the launcher finds the permission already held
        // when it starts its camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is taken from the manifest. A package with no launcher activity gives a
        // null intent here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work the screen posted during start-up, so the picture shows it settled.
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + launcher.getSimpleName() + ": " + activity.getTitle());

        View window = activity.getWindow().getDecorView();
        // The window must have been laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // Relative to the working directory. The target directory must already exist or the stream
        // cannot be opened.
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to " + file.getAbsolutePath());
    }
}
