/*
 * Describes one share destination by package id and store link, with no URL template and no
 * activity override. Its share delegates to the base with the options, then opens the intent
 * chooser.
 */
package app.share.targets;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

public class TelegramShareTarget extends ShareTargetBase{

    public TelegramShareTarget(ReactApplicationContext reactContext){
        super(reactContext);
    }

    @Override
    protected String getShareUrlTemplate() {
        return null;
    }

    @Override
    protected String getPackageName() {
        return "org.telegram.messenger";
    }

    @Override
    protected String getMarketUrl() {
        // The store link embeds the same package id returned by getPackageName, so both must
        // change together.
        return "market://details?id=org.telegram.messenger";
    }

    @Override
    public void share(ReadableMap options) {
        super.share(options);
        openIntentChooser();
    }
}
