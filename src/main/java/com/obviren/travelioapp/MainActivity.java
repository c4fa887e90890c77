package com.obviren.travelioapp;

import android.content.Intent;
import com.facebook.react.ReactActivity;
import com.moengage.core.MoEAppStateHelper;

public class MainActivity extends ReactActivity {

  // Name of the main React Native component, registered through AppRegistry.registerComponent.
  @Override
  protected String getMainComponentName() {
    return "travelioapp";
  }

  // singleTask: a link opened while the app runs arrives here rather than in a new activity.
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    MoEAppStateHelper.onNewIntent(intent);
  }
}
