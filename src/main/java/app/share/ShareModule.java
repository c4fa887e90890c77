package app.share;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import app.share.targets.ShareTargetBase;
import app.share.targets.SnapchatShareTarget;
import app.share.targets.TelegramShareTarget;
import app.share.targets.TwitterShareTarget;
import app.share.targets.ViberShareTarget;

/**
 * Native module that shares to the one app that the options' "social" field names.
 */
public class ShareModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;

    public ShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNShare";
    }

    @ReactMethod
    public void shareSingle(ReadableMap options) {
        String social = options.hasKey("social") ? options.getString("social") : null;
        ShareTargetBase target;
        if ("snapchat".equals(social)) {
            target = new SnapchatShareTarget(reactContext);
        } else if ("telegram".equals(social)) {
            target = new TelegramShareTarget(reactContext);
        } else if ("twitter".equals(social)) {
            target = new TwitterShareTarget(reactContext);
        } else if ("viber".equals(social)) {
            target = new ViberShareTarget(reactContext);
        } else {
            throw new IllegalArgumentException("Unknown social: " + social);
        }
        target.share(options);
    }
}
