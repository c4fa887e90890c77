// Stand-in for Play services' advertising-id service on the device (a device service), as the
// served play-services-ads-identifier library binds it: like Huawei's OpenIDs service, transaction
// 1 answers the id and 2 whether ad tracking is limited, from what a test or run gives it. Genuine
// Play services are signed with Google's certificate, which the library checks; the device's copy
// of it is SIGNATURE.
package standin;

import android.content.pm.Signature;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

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
}
