package com.obviren.travelioapp;

import com.facebook.react.ReactActivity;

public class IncomingCallActivity extends ReactActivity {

  // Name of the React Native component this activity renders.
  @Override
  protected String getMainComponentName() {
    // Must equal the name registered through AppRegistry.registerComponent.
    return "IncomingCall";
  }
}
