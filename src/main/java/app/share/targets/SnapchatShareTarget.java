/*
 * Describes one share destination by its package id, a fixed activity class name and a store link,
 * and supplies no URL template. Its share runs the base share with the caller's options and then
 * opens the intent chooser.
 */
package app.share.targets;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

public class SnapchatShareTarget extends ShareTargetBase{

    public SnapchatShareTarget(ReactApplicationContext reactContext){
        super(reactContext);
    }

    @Override
    protected String getActivityName() {
        return "com.snap.mushroom.MainActivity";
    }

    @Override
    protected String getShareUrlTemplate() {
        return null;
    }

    @Override
    protected String getPackageName() {
        return "com.snapchat.android";
    }

    @Override
    protected String getMarketUrl() {
        return "market://details?id=com.snapchat.android";
    }

    @Override
    public void share(ReadableMap options) {
        // The base share runs first with the same options, so anything it prepares is in place
        // before openIntentChooser is called.
        super.share(options);
        openIntentChooser();
    }
}
