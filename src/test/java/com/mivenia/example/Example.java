package com.mivenia.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The README's example: does React Native's part under Robolectric, calling the app's native
 * modules as the JavaScript would and printing what comes back. Run it with
 * {@code mvn -q test-compile exec:exec@example}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsSide js = new JsSide(activity);

        System.out.println("modules: " + js.modules.keySet());

        File bundle = new File(Files.createTempDirectory("bundle").toFile(), "index.android.bundle");
        new File(bundle.getParentFile(), "drawable-mdpi").mkdirs();
        new File(bundle.getParentFile(), "drawable-mdpi/logo.png").createNewFile();
        bundle.createNewFile();
        js.call("AssetsLoad", "isFileExist", "file://" + bundle.getPath());
        js.call("AssetsLoad", "searchDrawableFile", bundle.getPath(), js.callback());
        js.answer(1);

        js.call("NetworkDiagnosisModule", "diagnosis", "127.0.0.1", js.callback());
        js.answer(20);

        js.call("OneKeyLogin", "onOneKeyLoginPage", js.callback());
        js.call("OneKeyLogin", "onUmAccelerateLogin");
        js.call("OneKeyLogin", "quitLoginPage");
    }

    /** Saves what the activity shows to target/<name>.png. */
    public static void saveScreenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot target/" + name + ".png of " + activity.getClass().getName());
    }
}
