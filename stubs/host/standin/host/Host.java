/*
 * The Unity host stand-in: it plays the game's part (the engine is not rebuilt). It launches
 * TDSGActivity under Robolectric as Android would, then runs the game's calls one a line, as
 * Unity's AndroidJavaObject.Call / AndroidJavaClass.CallStatic do, and prints what happened:
 * each UnitySendMessage (printed by the UnityPlayer stand-in), each new Toast, each started
 * activity. It starts the stand-in server itself. Used by UnityHost (the start) and the tests.
 */
package standin.host;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.jallatec.oversea.TDSGActivity;
import com.zenlelix.RODevelop.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    public final ActivityController<TDSGActivity> controller;
    public final TDSGActivity activity;
    private final Application app;
    private ShadowActivity.IntentForResult lastForResult;
    private int toastsSeen;
    private String notes = "";
    private float angle;

    private Host() {
        StandInServer.start();
        // android.util.Log lines are printed too, to whatever System.out is at the time.
        org.robolectric.shadows.ShadowLog.stream = new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                System.out.write(b);
            }
        }, true);
        app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setName("Accelerometer");
        shadowOf(sensors).addSensor(accelerometer);
        // A device has shared storage, and its services answer bindService with their binder.
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Its volumes report the figures of the disk this runs on.
        File disk = new File(System.getProperty("java.io.tmpdir"));
        for (File dir : new File[]{Environment.getDataDirectory(), Environment.getRootDirectory(), Environment.getExternalStorageDirectory()}) {
            ShadowStatFs.registerStats(dir, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        }
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(new Intent(app, DownloadService.class)));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(TDSGActivity.class, launch).setup();
        activity = controller.get();
    }

    /** Launches the activity; prints what the launch did. */
    public static Host launch() {
        Host[] host = new Host[1];
        capture(() -> {
            host[0] = new Host();
            host[0].settle(5000);
        });
        return host[0];
    }

    /** Runs the lines of a script; returns all that was printed. */
    public String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(exec(line));
        }
        return out.toString();
    }

    /** Runs one line of the game's calls; prints and returns what happened. */
    public String exec(String line) {
        return capture(() -> {
            System.out.println("> " + line);
            try {
                dispatch(line.trim());
            } catch (Throwable e) {
                // In Unity a failing AndroidJavaObject.Call raises an exception in the calling C#
                // code, but here the failure is only printed as an Exception line and the script
                // goes on.
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("Exception " + cause);
            }
            settle(5000);
        });
    }

    private static String capture(Runnable body) {
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream tee = new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                buffer.write(b);
                old.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                buffer.write(b, off, len);
                old.write(b, off, len);
            }
        }, true);
        System.setOut(tee);
        try {
            body.run();
        } finally {
            tee.flush();
            System.setOut(old);
        }
        return buffer.toString();
    }

    private void dispatch(String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        List<String> words = split(line);
        String cmd = words.get(0);
        List<String> args = words.subList(1, words.size());
        switch (cmd) {
            case "click":
                click(String.join(" ", args));
                return;
            case "screen":
                screen(frontWindow(), "");
                return;
            case "screenshot":
                screenshot(args.get(0));
                return;
            case "result":
                result(args);
                return;
            case "broadcast":
                Intent intent = new Intent(args.get(0));
                extras(intent, args.subList(1, args.size()));
                app.sendBroadcast(intent);
                return;
            case "permissions":
                permissions(args.get(0).equals("GRANTED"));
                return;
            case "back":
                View root = frontWindow();
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            case "pause":
                controller.pause();
                return;
            case "resume":
                controller.resume();
                return;
            case "rotate":
                rotate(Integer.parseInt(args.get(0)));
                return;
            case "wait":
                long ms = Long.parseLong(args.get(0));
                long end = System.currentTimeMillis() + ms;
                long until = SystemClock.uptimeMillis() + ms;
                // the Android clock too passes that time (a tap after it is no quick double tap)
                while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < until) {
                    step();
                }
                return;
            default:
                call(cmd, args);
        }
    }

    /** Splits on spaces; "double quotes" keep spaces in one argument. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any) {
                    words.add(word.toString());
                }
                word.setLength(0);
                any = false;
            } else {
                word.append(c);
                any = true;
            }
        }
        if (any) {
            words.add(word.toString());
        }
        return words;
    }

    private void call(String cmd, List<String> args) throws Exception {
        Class<?> type = activity.getClass();
        Object target = activity;
        String name = cmd;
        int dot = cmd.lastIndexOf('.');
        if (dot > 0) {
            type = Class.forName(cmd.substring(0, dot));
            name = cmd.substring(dot + 1);
            if (isTestCode(type)) {
                System.out.println("Refused " + type.getName() + ": test code is not the game's to call");
                return;
            }
            target = null;
        }
        Method method = find(type, name, args.size());
        method.setAccessible(true);
        if (target == null && !Modifier.isStatic(method.getModifiers())) {
            // AndroidJavaClass.CallStatic calls only static methods, but here a class-qualified
            // name that finds an instance method is run on a new instance made with the
            // no-argument constructor.
            java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            target = ctor.newInstance();
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(args.get(i), types[i]);
        }
        Object result = method.invoke(target, values);
        if (method.getReturnType() != void.class) {
            System.out.println("=> " + show(result));
        }
    }

    /** Compiled from src/test: beside this host's own class file, outside standin.* */
    private static boolean isTestCode(Class<?> type) {
        String file = type.getName().replace('.', '/') + ".class";
        java.net.URL url = Host.class.getClassLoader().getResource(file);
        String root = Host.class.getClassLoader().getResource("standin/host/Host.class").toString()
                .replace("standin/host/Host.class", "");
        return url != null && url.toString().startsWith(root) && !type.getName().startsWith("standin.");
    }

    private static Method find(Class<?> type, String name, int count) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Methods are matched only by name and argument count, taking the first found from
                // the class upward, whereas Unity picks the method by a signature built from the
                // argument types.
                if (m.getName().equals(name) && m.getParameterCount() == count) {
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + count + " arguments");
    }

    private static Object convert(String value, Class<?> type) {
        if (value.equals("proxy") && type.isInterface()) {
            // Unity's AndroidJavaProxy passes interface calls on to C# methods, but this proxy
            // only prints each call and answers false for boolean methods and null for the rest.
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
                if (m.getDeclaringClass() == Object.class) {
                    return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? 0 : "proxy";
                }
                System.out.println("proxy " + type.getSimpleName() + "." + m.getName()
                        + "(" + (a == null ? "" : show(a).replace(",", ", ")) + ")");
                return m.getReturnType() == boolean.class ? false : null;
            });
        }
        if (value.equals("null")) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(value);
        }
        if (type == long.class || type == Long.class) {
            return Long.parseLong(value);
        }
        if (type == float.class || type == Float.class) {
            return Float.parseFloat(value);
        }
        if (type == double.class || type == Double.class) {
            return Double.parseDouble(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(value);
        }
        return value;
    }

    private static String show(Object value) {
        if (value == null) {
            return "";
        }
        if (value.getClass().isArray()) {
            List<String> parts = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                parts.add(show(Array.get(value, i)));
            }
            return String.join(",", parts);
        }
        return String.valueOf(value);
    }

    private static void extras(Intent intent, List<String> pairs) {
        for (String pair : pairs) {
            int i = pair.indexOf('=');
            String key = pair.substring(0, i);
            String value = pair.substring(i + 1);
            if (key.equals("bitmap")) {
                intent.putExtra("data", BitmapFactory.decodeFile(value));
            } else if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    /** Returns a result to the newest startActivityForResult. */
    private void result(List<String> args) {
        collectStarted();
        if (lastForResult == null) {
            System.out.println("no activity was started for a result");
            return;
        }
        int code = args.get(0).equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        List<String> rest = new ArrayList<>(args.subList(1, args.size()));
        Intent data = null;
        if (!rest.isEmpty()) {
            data = new Intent();
            if (!rest.get(0).contains("=") || rest.get(0).contains("://")) {
                data.setData(Uri.parse(rest.remove(0)));
            }
            extras(data, rest);
        }
        ShadowActivity.IntentForResult request = lastForResult;
        lastForResult = null;
        shadowOf(activity).receiveResult(request.intent, code, data);
    }

    /** Grants or denies the newest permission request and answers it as the system does. */
    private void permissions(boolean granted) {
        collectStarted();
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (granted) {
            shadowOf(app).grantPermissions(names);
        } else {
            shadowOf(app).denyPermissions(names);
        }
        int[] codes = new int[names.length];
        Arrays.fill(codes, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent request = app.getPackageManager().buildRequestPermissionsIntent(names);
        if (lastForResult != null && lastForResult.intent.filterEquals(request)) {
            lastForResult = null;
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, codes));
    }

    private void rotate(int rotation) {
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A new tilt each time, so the orientation listener sees a change.
        angle += 0.7f;
        float x = (float) (-9.8 * Math.sin(angle));
        float y = (float) (9.8 * Math.cos(angle));
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, 0f}).build());
    }

    /** The root view of the front window: the newest shown dialog, else the activity. */
    public View frontWindow() {
        List<View> views = new ArrayList<>();
        try {
            Field field = WindowManagerGlobal.class.getDeclaredField("mViews");
            field.setAccessible(true);
            views.addAll((List<View>) field.get(WindowManagerGlobal.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i);
            if (view.isAttachedToWindow() && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        return activity.getWindow().getDecorView();
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() < 0x7f000000) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void views(View view, List<View> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        into.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                views(group.getChildAt(i), into);
            }
        }
    }

    private void screen(View root, String indent) {
        List<View> all = new ArrayList<>();
        views(root, all);
        for (View view : all) {
            String id = idName(view);
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            if (id == null && text.isEmpty()) {
                continue;
            }
            String url = view instanceof android.webkit.WebView ? " " + ((android.webkit.WebView) view).getUrl() : "";
            System.out.println("  " + view.getClass().getSimpleName() + (id == null ? "" : " #" + id)
                    + (text.isEmpty() ? "" : " \"" + text + "\"") + url);
        }
    }

    /** Taps the shown view whose text (or id name) is that; the front window first. */
    public void click(String label) {
        List<View> all = new ArrayList<>();
        views(frontWindow(), all);
        for (View view : all) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
            if (label.equals(text) || label.equals(idName(view))) {
                view.performClick();
                return;
            }
        }
        System.out.println("nothing shown to click: " + label);
    }

    private void screenshot(String file) throws Exception {
        View root = frontWindow();
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file + " " + w + "x" + h);
    }

    /** Idles the main looper until background work settles, bounded by max milliseconds. */
    public void settle(long max) {
        long end = System.currentTimeMillis() + max;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = step();
            if (busy || workersBusy()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 150) {
                break;
            }
        }
        report();
    }

    /** One turn: runs what the main looper holds; true when it held anything. */
    private boolean step() {
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        report();
        return busy;
    }

    private static final List<String> IDLE_THREADS = Arrays.asList("HTTP-Dispatcher", "Signal Dispatcher",
            "Reference Handler", "Common-Cleaner", "Attach Listener", "process reaper", "Notification Thread", "RenderThread");

    /** True while a worker thread (not the main one, not an idle server loop) is running. */
    private static boolean workersBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t == Thread.currentThread() || t.getState() != Thread.State.RUNNABLE || IDLE_THREADS.contains(t.getName())
                    || t.getName().startsWith("surefire") || t.getName().startsWith("ping")) {
                continue;
            }
            StackTraceElement[] stack = t.getStackTrace();
            // JVM threads (no Java frames) and the server's selector loop never settle.
            if (stack.length == 0 || stack[0].getClassName().startsWith("sun.nio.ch") && t.getName().contains("Dispatcher")) {
                continue;
            }
            return true;
        }
        return false;
    }

    /** Prints the toasts, notification changes and started activities that are new since the last report. */
    private void report() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("Toast " + toastText(toasts.get(toastsSeen)));
        }
        StringBuilder shown = new StringBuilder();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            shown.append("Notification ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(text == null ? "" : " " + text).append('\n');
        }
        if (!shown.toString().equals(notes)) {
            System.out.print(shown.length() == 0 ? "Notification none\n" : shown);
            notes = shown.toString();
        }
        collectStarted();
    }

    private void collectStarted() {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            System.out.println("Intent " + intent.getAction() + " " + intent.getDataString() + " " + intent.getPackage());
            if (next.requestCode >= 0) {
                lastForResult = next;
            }
        }
    }

    private static String toastText(Toast toast) {
        Object shadow = Shadow.extract(toast);
        try {
            Field text = shadow.getClass().getDeclaredField("text");
            text.setAccessible(true);
            return String.valueOf(text.get(shadow));
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
