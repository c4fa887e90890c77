package com.obviren.travelioapp;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

  // Name of the main React Native component, registered through AppRegistry.registerComponent.
  @Override
  protected String j() {
    return "travelioapp";
  }
}
