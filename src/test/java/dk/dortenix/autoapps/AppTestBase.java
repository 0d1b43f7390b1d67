package dk.dortenix.autoapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.CacheManager;
import dk.dortenix.autoapps.DataManager.InitialData.InitialDataManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/**
 * Runs the app under Robolectric against the stub server on this machine, as a device would:
 * InitActivity first, then the activity it starts, idling the main looper until each screen is
 * there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected static StubServer server;
    protected Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(8377);
        }
    }

    /** The app's static state (memory cache, token, config flags) outlives one test's application. */
    @Before
    public void resetAppState() throws Exception {
        ((Map<?, ?>) staticField(CacheManager.class, "memoryCache")).clear();
        Object requestManager = staticField(Class.forName("dk.dortenix.autoapps.DataManager.BaseDataManager"), "requestManager");
        requestManager.getClass().getField("accessToken").set(requestManager, null);
        Field reminders = InitialDataManager.class.getDeclaredField("activeReminders");
        reminders.setAccessible(true);
        reminders.set(null, true);
    }

    protected static Object staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Idles the main looper in short steps until the condition holds; false after the timeout. */
    protected static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    protected static void settle() {
        waitFor(() -> false, 600);
    }

    /** Starts InitActivity with the given intent (or the launcher's); a first start shows the push question. */
    protected Activity startInit(Intent intent) {
        ActivityController<InitActivity> init = intent == null
                ? Robolectric.buildActivity(InitActivity.class).setup()
                : Robolectric.buildActivity(InitActivity.class, intent).setup();
        activity = init.get();
        settle();
        return activity;
    }

    /** Starts the app, answers a push question with yes, and follows the activity InitActivity starts. */
    protected Activity launch(Intent intent) {
        startInit(intent);
        if (activity.findViewById(R.id.notification_message).getVisibility() == View.VISIBLE) {
            tap(activity.getString(android.R.string.yes));
        }
        return followStartedActivity(8000);
    }

    protected Activity launch() {
        return launch(null);
    }

    /** Waits for the current activity to start another, builds that one as the device would. */
    protected Activity followStartedActivity(long timeoutMillis) {
        final Intent[] next = new Intent[1];
        Activity current = activity;
        waitFor(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null, timeoutMillis);
        if (next[0] != null && next[0].getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
                activity = Robolectric.buildActivity(type, next[0]).setup().get();
                settle();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return activity;
    }

    /** The texts of the shown TextViews (buttons included), in layout order. */
    protected List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Waits until a shown view holds the text. */
    protected boolean waitForText(String text, long timeoutMillis) {
        return waitFor(() -> findViewWithText(activity.getWindow().getDecorView(), text) != null, timeoutMillis);
    }

    /** Clicks the shown view with that text (or its nearest clickable parent) and lets the app settle. */
    protected void tap(String text) {
        View view = findViewWithText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No view shows \"" + text + "\" in " + visibleTexts());
        }
        while (!view.isClickable() && view.getParent() instanceof View
                && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        click(view);
    }

    protected void click(View view) {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        if (!view.isClickable() && parent instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    protected static View findViewWithText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findViewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
