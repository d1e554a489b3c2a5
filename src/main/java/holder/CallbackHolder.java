/*
 * Serves two roles through two constructors: wrapping a binder as a Messenger, or pairing a host
 * with an item. Each constructor leaves the other role's fields null. So messenger is null in the
 * host form, and host and item are null in the binder form.
 */
package holder;

import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Carries what a callback needs: either the Messenger wrapped around a service binder, or the host
 * that waits for a result together with the item it is about.
 */
public class CallbackHolder implements analytics.EventInterceptor {
    public final Messenger messenger;
    public final Object host;
    public final Object item;

    /** Only a binder that speaks the Messenger interface can be wrapped. */
    public CallbackHolder(IBinder binder) throws RemoteException {
        // This queries the binder and can throw RemoteException, which passes straight to the
        // caller.
        String descriptor = binder.getInterfaceDescriptor();
        if (!"android.os.IMessenger".equals(descriptor)) {
            throw new RemoteException("Invalid interface descriptor: " + descriptor);
        }
        this.messenger = new Messenger(binder);
        this.host = null;
        this.item = null;
    }

    public CallbackHolder(Object host, Object item) {
        this.messenger = null;
        this.host = host;
        this.item = item;
    }

    /** The item is finished: a trigger URI is recorded as handled by its recorder. */
    public void markDone() {
        ((analytics.EventRecorder) host).markTriggerDone((analytics.TriggerUri) item);
    }

    @Override
    public String toString() {
        // The binder form prints host=null, item=null.
        return "CallbackHolder{host=" + host + ", item=" + item + "}";
    }
}
