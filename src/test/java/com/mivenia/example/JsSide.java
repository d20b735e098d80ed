package com.mivenia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.mivenia.module.MiveniaPackage;
import com.mivenia.module.assestsload.AssetsLoadPackage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * React Native's part: the app's packages create their modules on a ReactApplicationContext of the
 * app with an activity current, and JavaScript calls them by module and method name. Callback
 * values, resolved promises and emitted events land in queues (and are printed).
 */
public class JsSide {
    public final ReactApplicationContext context;
    public final Map<String, NativeModule> modules = new HashMap<>();
    public final BlockingQueue<List<Object>> answers = new LinkedBlockingQueue<>();
    public final BlockingQueue<List<Object>> events = new LinkedBlockingQueue<>();
    private final Map<String, JavaModuleWrapper> wrappers = new HashMap<>();

    public JsSide(Activity activity) {
        context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        context.setJavaScriptHandler((module, method, args) -> {
            System.out.println("JS event " + module + "." + method + " " + Arrays.toString(args));
            events.add(Arrays.asList(args));
        });
        for (ReactPackage reactPackage : new ReactPackage[]{new AssetsLoadPackage(), new MiveniaPackage()}) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                if (modules.put(module.getName(), module) != null) {
                    throw new IllegalStateException("module registered twice: " + module.getName());
                }
                wrappers.put(module.getName(), new JavaModuleWrapper(module));
            }
        }
    }

    /** NativeModules.module.method(args) */
    public Object call(String module, String method, Object... args) {
        Object result = wrappers.get(module).invoke(method, args);
        System.out.println("JS " + module + "." + method + Arrays.toString(args) + " -> " + result);
        return result;
    }

    public Callback callback() {
        return values -> {
            System.out.println("JS callback " + Arrays.toString(values));
            answers.add(Arrays.asList(values));
        };
    }

    public Promise promise() {
        return value -> {
            System.out.println("JS promise resolved " + value);
            answers.add(Arrays.asList(value));
        };
    }

    /** The next callback or promise value, waiting up to the given seconds (null if none came). */
    public List<Object> answer(int seconds) throws InterruptedException {
        return answers.poll(seconds, TimeUnit.SECONDS);
    }

    public List<Object> event(int seconds) throws InterruptedException {
        return events.poll(seconds, TimeUnit.SECONDS);
    }

    /** Runs the main looper (where answers from the network land) until the condition holds, up to the given seconds. */
    public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
