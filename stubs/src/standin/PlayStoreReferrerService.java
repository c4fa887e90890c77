// Stand-in for the Play Store's install-referrer service (a device service), as the Play Install
// Referrer library binds it. It answers with the referrer bundle that a test or run gives it.
package standin;

import android.os.Bundle;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class PlayStoreReferrerService extends IGetInstallReferrerService.Stub {
  private final Bundle referrer;

  public PlayStoreReferrerService(Bundle referrer) {
    this.referrer = referrer;
  }

  @Override
  public Bundle c(Bundle request) {
    return new Bundle(referrer);
  }
}
