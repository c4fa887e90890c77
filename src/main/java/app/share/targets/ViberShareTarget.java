/*
 * Describes one share destination by package id and store link, with no URL template or activity
 * override. Its share calls the base share with the options, then opens the intent chooser.
 */
package app.share.targets;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

public class ViberShareTarget extends ShareTargetBase{

    public ViberShareTarget(ReactApplicationContext reactContext){
        super(reactContext);
    }

    @Override
    protected String getShareUrlTemplate() {
        return null;
    }

    @Override
    protected String getPackageName() {
        return "com.viber.voip";
    }

    @Override
    protected String getMarketUrl() {
        // The store link carries the same package id that getPackageName returns, so the two must
        // be kept in step.
        return "market://details?id=com.viber.voip";
    }

    @Override
    public void share(ReadableMap options) {
        super.share(options);
        openIntentChooser();
    }
}
