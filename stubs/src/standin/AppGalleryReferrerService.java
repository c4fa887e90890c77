// Stand-in for AppGallery's install-referrer service (a device service): transaction 1, with the
// asking app's package name, answers the referrer bundle that a test or run gives it for that
// package.
package standin;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import java.util.Map;

public class AppGalleryReferrerService extends Binder {
  private static final String DESCRIPTOR = "com.huawei.appmarket.referrer.IInstallReferrerService";
  private final Map<String, Bundle> referrers;

  public AppGalleryReferrerService(Map<String, Bundle> referrers) {
    this.referrers = referrers;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
    if (code != 1) {
      return false;
    }
    data.enforceInterface(DESCRIPTOR);
    Bundle referrer = referrers.get(data.readString());
    reply.writeNoException();
    reply.writeBundle(referrer == null ? new Bundle() : referrer);
    return true;
  }
}
