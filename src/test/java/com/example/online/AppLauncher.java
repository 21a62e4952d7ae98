/*
 * Walks the app screen by screen under Robolectric, with a ShopServer from ApiStandIn answering
 * its requests. Each screen is built from the intent that reached it, starting with the package's
 * launch intent. The main looper is then ticked one second at a time while the visible view tree
 * is printed. Whenever a screen starts another activity, that intent becomes the next screen. The
 * walk ends after five screens, or when a screen starts nothing before it finishes or its fifteen
 * ticks run out.
 */
package com.example.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import shopserver.ShopServer;

/**
 * The README's start command (mvn -q test -Dtest=AppLauncher): starts the API stand-in, launches the app
 * from its manifest's launcher activity and prints what each screen it reaches shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        ShopServer server = ApiStandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A null intent ends the walk: either there is no launcher activity, or the last screen
        // started nothing in time. Even a chain that keeps going stops at five screens.
        for (int screens = 0; intent != null && screens < 5; screens++) {
            // The class comes from the intent's component name, so every screen reached must be
            // started with an explicit component; setup() takes it through create, start and
            // resume.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Cleared so the inner loop can tell whether this screen has started a next one.
            intent = null;
            // Screens that count down run on the clock: it moves a second at a time, for 15 s at most.
            for (int second = 0; second < 15 && !activity.isFinishing() && intent == null; second++) {
                ApiStandIn.settle();
                StringBuilder screen = new StringBuilder();
                print(activity.getWindow().getDecorView(), screen);
                System.out.println("== " + activity.getClass().getSimpleName() + "\n" + screen);
                // The real sleep gives other threads wall-clock time, while the looper's clock
                // moves only through idleFor below.
                Thread.sleep(1000);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // Only the next started activity is taken, and finding one ends the ticks for this
                // screen.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " closed" : ""));
        }
        server.stop();
    }

    /**
     * Appends lines depth-first; an invisible or gone view is skipped together with all its
     * children. For example, a ListView prints its item count, a TextView prints its text, and an
     * id-named empty FrameLayout prints just its class and name.
     */
    private static void print(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id gets an empty name, which also keeps it out of the last branch.
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof AdapterView) {
            screen.append("  ").append(view.getClass().getSimpleName()).append(' ').append(name).append(": ")
                    .append(((AdapterView<?>) view).getCount()).append(" items\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("  ").append(view.getClass().getSimpleName()).append(' ').append(name).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        } else if (!name.isEmpty() && !name.startsWith("action_bar") && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)) {
            // Only leaves and empty groups get here, so a container with children is shown only
            // through its children.
            screen.append("  ").append(view.getClass().getSimpleName()).append(' ').append(name).append('\n');
        }
        // Recursion runs after an AdapterView line as well, so its attached item views are printed
        // too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
