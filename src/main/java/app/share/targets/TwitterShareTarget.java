/*
 * Describes one share destination by package id and a web URL template, with no store link. Its
 * share calls the base share with the options, then opens the intent chooser.
 */
package app.share.targets;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

public class TwitterShareTarget extends ShareTargetBase{

    public TwitterShareTarget(ReactApplicationContext reactContext){
        super(reactContext);
    }

    @Override
    protected String getShareUrlTemplate() {
        // The {message} and {url} placeholders are literal text; this method returns the template
        // unfilled.
        return "https://twitter.com/intent/tweet?text={message}&url={url}";
    }

    @Override
    protected String getPackageName() {
        return "com.twitter.android";
    }

    @Override
    protected String getMarketUrl() {
        return null;
    }

    @Override
    public void share(ReadableMap options) {
        super.share(options);
        openIntentChooser();
    }
}
