package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface InvalidationCallback extends IInterface {
   // Binder descriptor of Room's multi-instance invalidation callback
   String INTERFACE_NAME = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');

   void invalidate(String[] tables) throws RemoteException;
}
