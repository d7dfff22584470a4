package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side base for a Binder interface; every request parcel starts with the interface token so
 * the stub can verify it.
 */
public class InterfaceProxy implements IInterface {
  private final IBinder remote;
  private final String descriptor;

  protected InterfaceProxy(final IBinder iBinder, final String descriptor) {
    this.remote = iBinder;
    this.descriptor = descriptor;
  }

  public IBinder asBinder() {
    return this.remote;
  }

  protected final Parcel newRequestParcel() {
    Parcel parcelObtain = Parcel.obtain();
    parcelObtain.writeInterfaceToken(this.descriptor);
    return parcelObtain;
  }

  protected final Parcel transactAndRead(int code, Parcel parcel) throws RemoteException {
    Parcel parcelObtain = Parcel.obtain();
    try {
      // Flags 0 makes this a blocking two-way call, so the reply is filled before readException
      // runs.
      this.remote.transact(code, parcel, parcelObtain, 0);
      parcelObtain.readException();
      return parcelObtain;
    } catch (RuntimeException e) {
      // The caller owns and recycles the reply only on success; on failure it is recycled here.
      parcelObtain.recycle();
      throw e;
    } finally {
      parcel.recycle();
    }
  }
}
