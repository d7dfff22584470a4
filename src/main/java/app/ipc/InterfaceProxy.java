/*
 * Client-side helper for calling a remote Binder object: subclasses get a request Parcel already
 * tagged with the interface descriptor, fill it, and pass it to transactAndRead, which sends it
 * and returns the reply after rethrowing any exception written by the remote side.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceProxy implements IInterface {
  private final IBinder remote;
  private final String descriptor;

  protected InterfaceProxy(final IBinder remote, final String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  public IBinder asBinder() {
    return this.remote;
  }

  protected final Parcel newRequestParcel() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(this.descriptor);
    return data;
  }

  /**
   * The request parcel is recycled in every case; the returned reply belongs to the caller, who
   * must recycle it.
   */
  protected final Parcel transactAndRead(int code, Parcel parcel) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      this.remote.transact(code, parcel, reply, 0);
      reply.readException();
      return reply;
    } catch (RuntimeException e) {
      reply.recycle();
      throw e;
    } finally {
      parcel.recycle();
    }
  }
}
