/*
 * Server-side Binder base that registers itself under a descriptor and routes incoming calls to
 * handleCustomTransact, which subclasses override; the default returns false, so unhandled codes
 * report failure.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceStub extends Binder implements IInterface {
  protected InterfaceStub(final String descriptor) {
    // attachInterface lets queryLocalInterface return this same object when asked for this
    // descriptor within the process.
    this.attachInterface(this, descriptor);
  }

  public IBinder asBinder() {
    return this;
  }

  protected boolean handleCustomTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
    return false;
  }

  public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
    boolean handled = false;
    // codes above the user range go to the framework; the rest are checked against the descriptor
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      handled = super.onTransact(code, parcel, reply, flags);
    } else {
      // enforceInterface throws SecurityException if the caller's token differs from this
      // descriptor, so a user-range call with a wrong token never reaches handleCustomTransact.
      parcel.enforceInterface(getInterfaceDescriptor());
    }
    return handled ? handled : handleCustomTransact(code, parcel, reply, flags);
  }
}
