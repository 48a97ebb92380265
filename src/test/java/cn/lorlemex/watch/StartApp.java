/*
 * Walks the app under Robolectric from its splash screen through each screen it opens by itself,
 * printing the visible text of each, until one starts no further screen. start builds an activity,
 * runs the main looper for five simulated seconds, prints the screen through print and collect,
 * then builds whatever activity was started last. After ten screens the loop ends quietly, without
 * the waiting message.
 */
package cn.lorlemex.watch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorlemex.watch.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user would (README: mvn -B test -Dtest=StartApp): the watch-service
 * stand-in, then the manifest's Application and launcher, following each screen the app opens and
 * printing it until the app waits for the user.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The cap of ten keeps two screens that start each other from looping forever.
        for (int screens = 0; screens < 10; screens++) {
            // Simulated time lets the screen's delayed posts run before the test looks for a
            // started activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            print(activity);
            // This takes the intent off the queue, so the same start is never followed twice.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (null == next) {
                System.out.println("[app] stops at " + activity.getClass().getSimpleName() + ", waiting for the user");
                return;
            }
            // The intent is passed on so the next screen gets its extras; setup takes it through
            // create, start and resume.
            activity = Robolectric.buildActivity(shadowOf(next).getIntentClass().asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    static void print(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[app] screen " + activity.getClass().getSimpleName() + ": " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view skips its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An EditText with no text falls back to its hint, so an empty field hinted "Phone"
            // prints "Phone".
            CharSequence text = textView.getText().length() > 0 || !(view instanceof EditText)
                    ? textView.getText() : textView.getHint();
            if (null != text && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
