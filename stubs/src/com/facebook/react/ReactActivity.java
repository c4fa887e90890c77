// Stand-in for React Native's ReactActivity: the JS engine can't run here, so the activity asks
// the application's host to create the native modules and start the component that
// getMainComponentName() names.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

  /** The name of the JS component this activity renders. */
  protected String getMainComponentName() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((ReactApplication) getApplication()).getReactNativeHost().startComponent(getMainComponentName());
  }
}
