package app.share.targets;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Shares a message and url to one app: an ACTION_SEND intent to its package when it is installed,
 * else its web share url, else its store listing.
 */
public abstract class ShareTargetBase {
    protected final ReactApplicationContext reactContext;
    protected Intent intent;

    public ShareTargetBase(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected abstract String getPackageName();

    protected abstract String getShareUrlTemplate();

    protected abstract String getMarketUrl();

    protected String getActivityName() {
        return null;
    }

    public void share(ReadableMap options) {
        String message = option(options, "message");
        String url = option(options, "url");
        if (isPackageInstalled(getPackageName())) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url.isEmpty() ? message : (message + " " + url).trim());
            if (getActivityName() != null) {
                intent.setComponent(new ComponentName(getPackageName(), getActivityName()));
            } else {
                intent.setPackage(getPackageName());
            }
        } else if (getShareUrlTemplate() != null) {
            String webUrl = getShareUrlTemplate()
                    .replace("{message}", URLEncoder.encode(message, StandardCharsets.UTF_8))
                    .replace("{url}", URLEncoder.encode(url, StandardCharsets.UTF_8));
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUrl()));
        }
    }

    protected void openIntentChooser() {
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(chooser);
    }

    private boolean isPackageInstalled(String packageName) {
        try {
            reactContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String option(ReadableMap options, String key) {
        return options.hasKey(key) && options.getString(key) != null ? options.getString(key) : "";
    }
}
