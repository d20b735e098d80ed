/*
 * Registers AssetsLoadModule with React Native as this package's only native module and
 * contributes no view managers.
 */
package com.mivenia.module.assestsload;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AssetsLoadPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

        // A fresh module is built for each React application context passed in.
        return Arrays.<NativeModule>asList(
                new AssetsLoadModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
