// Stand-in for Play services' advertising-id service on the device (a device service), as the
// served play-services-ads-identifier library binds it: like Huawei's OpenIDs service, transaction
// 1 answers the id and 2 whether ad tracking is limited, from what a test or run gives it; as Play
// services does for an app that targets API 33 or higher, a calling app that does not request the
// AD_ID permission gets an id of all zeros. Genuine Play services are signed with Google's
// certificate, which the library checks; the device's copy of it is SIGNATURE.
package standin;

import android.app.ActivityThread;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class AdvertisingIdService extends OpenIdsService {
  /** The first certificate that the served basement library takes as Google's. */
  public static final Signature SIGNATURE;

  static {
    try {
      Field certificates = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
      certificates.setAccessible(true);
      Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
      bytes.setAccessible(true);
      SIGNATURE = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
    } catch (ReflectiveOperationException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public AdvertisingIdService(String id, boolean limitTracking) {
    super("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService", id, limitTracking);
  }

  @Override
  protected String id() {
    // Zeros whatever the caller targets; Play services does so only for apps targeting API 33 or
    // higher.
    PackageManager packageManager = ActivityThread.currentApplication().getPackageManager();
    for (String caller : packageManager.getPackagesForUid(Binder.getCallingUid())) {
      try {
        String[] requested = packageManager.getPackageInfo(caller, PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (requested != null && Arrays.asList(requested).contains("com.google.android.gms.permission.AD_ID")) {
          return super.id();
        }
      } catch (PackageManager.NameNotFoundException e) {
        // Not installed: it requests nothing.
      }
    }
    return "00000000-0000-0000-0000-000000000000";
  }
}
