/*
 * Walks up to ten screens in a row: each pass builds the activity named by the current intent,
 * runs the main looper until that screen starts another activity, then records the screen. The
 * intent variable carries the next screen between passes, and a screen that starts nothing within
 * the wait leaves it null, which ends the walk.
 */
package com.nortedor.mmps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): runs the manifest's launcher activity under Robolectric against
 * the server that -Dmmps.server names, follows each screen the app opens, prints its activity and
 * visible texts, and saves a PNG of it in target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the permissions the app asks for at start, allowed as a user would
        TestSupport.grantPermissions();
        // The folder is relative to the working directory, and mkdirs leaves an existing one as it
        // is.
        File screens = new File("target/screens");
        screens.mkdirs();
        // Null when the package has no launcher activity, and then the loop does not run at all.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            // The class is loaded by name from the intent, so any activity the app starts can be
            // built.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // up to 5 s for the screen's own delays and server replies to lead somewhere else
            for (int i = 0; i < 50 && (intent = shadowOf(app).getNextStartedActivity()) == null; i++) {
                // Each pass advances the looper's clock by 100 ms, so 50 passes cover 5 s of
                // scheduled delays; the 20 ms real sleep lets replies from other threads arrive
                // between passes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // The screen is saved after the wait, so it shows the state it reached before leading
            // on; names follow visit order, the pass number then the activity's simple name.
            show(activity, new File(screens, screen + "-" + type.getSimpleName() + ".png"));
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":" + texts);
        // Both sides are raised to at least 1 because a bitmap cannot be created with a zero side,
        // as an un-laid-out decor view would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // The class's native graphics mode makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png.getPath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view's whole subtree is skipped, so only texts a user could see are printed.
        if (!view.isShown()) {
            return;
        }
        // TextViews with no text, buttons included since they are TextViews, are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
