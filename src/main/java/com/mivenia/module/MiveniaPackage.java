/*
 * React Native asks this package for its native modules and view managers, passing its
 * ReactApplicationContext. createNativeModules answers with one new instance of each of ten
 * modules, all built on that same context.
 */
package com.mivenia.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.mivenia.module.ad.AdModule;
import com.mivenia.module.badge.BadgeModule;
import com.mivenia.module.calendar.CalendarModule;
import com.mivenia.module.diagnosis.NetworkDiagnosisModule;
import com.mivenia.module.file.FileModule;
import com.mivenia.module.logan.LoganClassModule;
import com.mivenia.module.onekeylogin.OneKeyLoginModule;
import com.mivenia.module.permission.PermissionModule;
import com.mivenia.module.ralvario.RalvaRioModule;
import com.mivenia.module.update.UpdateModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native modules other than AssetsLoad (AssetsLoadPackage registers that one).
 * It provides no view managers.
 */
public class MiveniaPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

        // The explicit <NativeModule> type argument makes the list's element type NativeModule
        // rather than a common supertype inferred from the arguments. Arrays.asList gives a
        // fixed-size list, so entries can be replaced but not added or removed. Each call builds
        // fresh module instances.
        return Arrays.<NativeModule>asList(
                new NetworkDiagnosisModule(reactContext),
                new OneKeyLoginModule(reactContext),
                new AdModule(reactContext),
                new BadgeModule(reactContext),
                new CalendarModule(reactContext),
                new FileModule(reactContext),
                new LoganClassModule(reactContext),
                new PermissionModule(reactContext),
                new UpdateModule(reactContext),
                new RalvaRioModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Collections.emptyList is immutable and shared, so nothing may add to the returned list.
        return Collections.emptyList();
    }
}
