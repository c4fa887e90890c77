package com.obviren.travelioapp;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.obviren.travelioapp.Module.FirebasePerfLogger.FirebasePerfLoggerPackage;

import java.util.Arrays;
import java.util.List;

import compressor.CompressorPackage;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.asList(new FirebasePerfLoggerPackage(), new CompressorPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
