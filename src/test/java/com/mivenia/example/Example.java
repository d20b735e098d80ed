package com.mivenia.example;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The README's example: does React Native's part under Robolectric, calling the app's native
 * modules as the JavaScript would and printing what comes back. Run it with
 * {@code mvn -q test-compile exec:exec@example}.
 */
@RunWith(RobolectricTestRunner.class)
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
}
