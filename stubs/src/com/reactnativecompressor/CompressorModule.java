// Stand-in for react-native-compressor's native module (an npm Android library, not served as a
// Maven artifact), with the members that the project calls.
package com.reactnativecompressor;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class CompressorModule extends ReactContextBaseJavaModule {
  public CompressorModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "Compressor";
  }
}
