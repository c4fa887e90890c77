// Stand-in for Huawei's OpenIDs service (a device service): transaction 1 answers the OAID, 2
// whether ad tracking is limited, from what a test or run gives it.
package standin;

import android.os.Binder;
import android.os.Parcel;

public class OpenIdsService extends Binder {
  private final String descriptor;
  private final String oaid;
  private final boolean limitTracking;

  public OpenIdsService(String oaid, boolean limitTracking) {
    this("com.uodis.opendevice.aidl.OpenDeviceIdentifierService", oaid, limitTracking);
  }

  /** A service that answers the same two transactions under another interface. */
  protected OpenIdsService(String descriptor, String oaid, boolean limitTracking) {
    this.descriptor = descriptor;
    this.oaid = oaid;
    this.limitTracking = limitTracking;
  }

  /** The id answered to the calling app. */
  protected String id() {
    return oaid;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
    data.enforceInterface(descriptor);
    reply.writeNoException();
    if (code == 1) {
      reply.writeString(id());
    } else if (code == 2) {
      reply.writeInt(limitTracking ? 1 : 0);
    } else {
      return false;
    }
    return true;
  }
}
