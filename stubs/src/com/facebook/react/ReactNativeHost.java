// Stand-in for React Native's host. No JS engine runs here: the host creates the packages'
// native modules once, starts components by name, and invokes a module's @ReactMethod by name,
// as the bridge does for a JS call.
package com.facebook.react;

import android.app.Application;
import android.util.Log;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ReactNativeHost {
  private final Application application;
  private final List<String> startedComponents = new ArrayList<>();
  private Map<String, NativeModule> nativeModules;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  protected abstract List<ReactPackage> getPackages();

  public synchronized Map<String, NativeModule> getNativeModules() {
    if (nativeModules == null) {
      ReactApplicationContext context = new ReactApplicationContext(application);
      nativeModules = new LinkedHashMap<>();
      for (ReactPackage reactPackage : getPackages()) {
        for (NativeModule module : reactPackage.createNativeModules(context)) {
          // Modules are kept by name, so a later module whose name is already used silently
          // replaces the earlier one; React Native throws instead unless the module allows
          // overriding.
          nativeModules.put(module.getName(), module);
        }
      }
    }
    return nativeModules;
  }

  public synchronized void startComponent(String componentName) {
    getNativeModules();
    startedComponents.add(componentName);
    Log.i("ReactNative", "Running \"" + componentName + "\"");
  }

  public synchronized List<String> getStartedComponents() {
    return new ArrayList<>(startedComponents);
  }

  public Object invoke(String moduleName, String methodName, Object... args) throws Exception {
    NativeModule module = getNativeModules().get(moduleName);
    if (module == null) {
      throw new IllegalArgumentException("No native module " + moduleName);
    }
    for (Method method : module.getClass().getMethods()) {
      if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
          && method.getParameterCount() == args.length) {
        return method.invoke(module, args);
      }
    }
    throw new NoSuchMethodException(moduleName + "." + methodName);
  }
}
