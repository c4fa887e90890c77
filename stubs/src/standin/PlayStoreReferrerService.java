// Stand-in for the Play Store's install-referrer service (a device service), as the Play Install
// Referrer library binds it. It answers the package named in the request with the referrer bundle
// that a test or run gives it for that package, and an empty bundle for any other.
package standin;

import android.os.Bundle;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import java.util.Map;

public class PlayStoreReferrerService extends IGetInstallReferrerService.Stub {
  private final Map<String, Bundle> referrers;

  public PlayStoreReferrerService(Map<String, Bundle> referrers) {
    this.referrers = referrers;
  }

  @Override
  public Bundle c(Bundle request) {
    Bundle referrer = referrers.get(request.getString("package_name"));
    return referrer == null ? new Bundle() : new Bundle(referrer);
  }
}
