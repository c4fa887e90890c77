/*
 * Registers a FirebasePerfLogger native module with React Native for the supplied application
 * context, and contributes no view managers.
 */
package com.obviren.travelioapp.Module.FirebasePerfLogger;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FirebasePerfLoggerPackage implements ReactPackage{

    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext) {
        // Builds a fixed-size list holding one new module instance per call, bound to the given
        // context.
        List<NativeModule> modules = Arrays.asList(new NativeModule[]{new FirebasePerfLogger(reactContext)});

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
