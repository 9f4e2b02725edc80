/*
 * Runs the app against a locally started StandInServer: the server's URL goes into the
 * "dorbetor.server" system property, and the main looper is spun until MyApplication.strings is
 * loaded. The manifest's launcher activity is then resolved and opened. Each next screen is opened
 * from the intent the previous one started; when a screen starts nothing, act() does what a user
 * would and the queue is read again. Once MainActivity is reached, show() prints its visible texts
 * and writes the screenshot. The finally block clears the property and stops the server even when
 * a step throws.
 */
package com.dorbetor.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.server.StandInServer;
import com.dorbetor.view.MyVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stand-in server on this machine, points the app at
 * it, starts the launcher activity the manifest names, walks the launch chain as a user would
 * (the guide's last page, the intro video's end) to the main screen, prints that screen and writes
 * target/start-screen.png. Not one of the tests: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; url() reports the one chosen.
        StandInServer server = StandInServer.start(0, new File("target/stand-in-server.json"));
        System.setProperty("dorbetor.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // MainActivity's map tab binds the music service, which needs the same binder setup as the
        // tests.
        ShellTest.connectMusicService(app);
        say("stand-in server: " + server.url() + " (data in target/stand-in-server.json)");
        try {
            // There is no timeout: if the language table never loads, this loop spins forever.
            while (MyApplication.strings == null) {
                idle(10);
            }
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(app, launcher.activityInfo.name);
            Activity screen = open(intent);
            // If a screen starts nothing even after act(), next stays null and open() throws
            // NullPointerException on getComponent, which ends the run.
            while (!(screen instanceof MainActivity)) {
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next == null) {
                    act(screen);
                    next = shadowOf(screen).getNextStartedActivity();
                }
                screen = open(next);
            }
            // About two seconds (100 × 20 ms) of idling so that network answers can reach the main
            // screen before it is drawn.
            for (int i = 0; i < 100; i++) {
                idle(20);
            }
            show(screen);
        } finally {
            System.clearProperty("dorbetor.server");
            server.stop();
        }
    }

    private static Activity open(Intent intent) throws Exception {
        say("-> " + intent.getComponent().getClassName());
        // asSubclass throws ClassCastException if the started component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** What the user does on a screen that waits: the guide's enter button, the video's end. */
    private static void act(Activity screen) {
        if (screen instanceof WelcomePageActivity) {
            ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
            // The last page is the adapter count minus one; idle(0) lets the pager attach that
            // page so its enter button becomes visible.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            idle(0);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View enter = pager.getChildAt(i).findViewById(R.id.tiyan_btn);
                if (enter.getVisibility() == View.VISIBLE) {
                    say("   (guide: last page, enter)");
                    enter.performClick();
                }
            }
        } else if (screen instanceof SplashVideoActivity) {
            say("   (intro video: played to its end)");
            shadowOf((MyVideoView) screen.findViewById(R.id.my_video_view)).getOnCompletionListener().onCompletion(null);
        }
    }

    private static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        say("screen reached: " + screen.getClass().getName());
        say("visible texts: " + texts);
        // Drawing real pixels needs the NATIVE graphics mode set on the class; the bitmap takes
        // the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("screenshot: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not shown hides its whole subtree, so the walk returns before reaching
        // its children; texts come out in depth-first tree order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void idle(long sleep) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of throwing; the caller goes on with the next
            // idle.
            Thread.currentThread().interrupt();
        }
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
