package dk.dortenix.autoapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DataManager.CacheManager;
import dk.dortenix.autoapps.DataManager.InitialData.InitialDataManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
        firstRequest = server.requests.size();
    }

    private int firstRequest;

    /** How often this test has sent the request ("METHOD /path") so far. */
    protected int requestCount(String request) {
        synchronized (server.requests) {
            return (int) server.requests.subList(firstRequest, server.requests.size()).stream().filter(request::equals).count();
        }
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
        return visibleTexts(activity.getWindow().getDecorView());
    }

    protected static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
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

    private final List<SurfaceView> createdSurfaces = new ArrayList<>();

    /** As a device does: creates the surface of each SurfaceView now shown, destroys that of each one gone. */
    protected void updateSurfaces() {
        List<SurfaceView> shown = new ArrayList<>();
        collectSurfaces(activity.getWindow().getDecorView(), shown);
        for (SurfaceView view : new ArrayList<>(createdSurfaces)) {
            if (!shown.contains(view)) {
                createdSurfaces.remove(view);
                for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceDestroyed(view.getHolder());
                }
            }
        }
        for (SurfaceView view : shown) {
            if (!createdSurfaces.contains(view)) {
                createdSurfaces.add(view);
                for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(view.getHolder());
                }
            }
        }
        settle();
    }

    private static void collectSurfaces(View view, List<SurfaceView> surfaces) {
        if (view instanceof SurfaceView && view.getVisibility() == View.VISIBLE) {
            surfaces.add((SurfaceView) view);
        }
        for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE && i < ((ViewGroup) view).getChildCount(); i++) {
            collectSurfaces(((ViewGroup) view).getChildAt(i), surfaces);
        }
    }

    /** Holds a QR code with the text up to each camera previewing for a created surface's owner: it hands on one NV21 preview frame. */
    protected void showQrCode(String text) throws Exception {
        for (SurfaceView view : createdSurfaces) {
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                for (Field field : callback.getClass().getDeclaredFields()) {
                    field.setAccessible(true);
                    Camera camera = field.getType() == Camera.class ? (Camera) field.get(callback) : null;
                    if (camera != null && shadowOf(camera).isPreviewing()) {
                        Camera.Size size = camera.getParameters().getPreviewSize();
                        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
                        byte[] frame = new byte[size.width * size.height * 3 / 2];
                        Arrays.fill(frame, (byte) 128);
                        for (int i = 0; i < size.width * size.height; i++) {
                            int x = i % size.width, y = i / size.width;
                            frame[i] = (byte) (x < code.getWidth() && code.get(x, y) ? 16 : 235);
                        }
                        shadowOf(camera).invokePreviewCallback(frame);
                    }
                }
            }
        }
        settle();
    }

    /** A finger flung dx pixels (negative: to the left) across the middle of the screen. */
    protected void swipe(int dx) {
        View root = activity.getWindow().getDecorView();
        float x = (root.getWidth() - dx) / 2f, y = root.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        for (int step = 0; step <= 4; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, action, x + dx * step / 4f, y, 0));
        }
        settle();
    }

    /** Answers the app's last permission request as the user would in the system's dialog. */
    protected void answerPermissions(boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
        settle();
    }

    /** Installs an app of that package that opens links of that scheme (e.g. maps for "geo"). */
    protected void installViewer(String packageName, String scheme) {
        android.content.ComponentName viewer = new android.content.ComponentName(packageName, packageName + ".Viewer");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Touches the screen on the shown text and moves dx pixels (0: a tap, negative: a fling to the left), through the window as on a device. */
    protected void press(String text, int dx) {
        waitForText(text, 5000);
        View view = findViewWithText(activity.getWindow().getDecorView(), text);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        for (int step = 0; step <= 2; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, action, x + dx * step / 2f, y, 0));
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
