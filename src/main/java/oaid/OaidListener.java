/*
 * Hands this listener to the identifier SDK in init, and when the SDK reports back through
 * OnSupport, forwards the supplier's OAID to the stored callback.
 */
package oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public final class OaidListener implements IIdentifierListener {

    public interface OaidCallback {
        void onOaidLoaded(String oaid);
    }

    public OaidCallback callback;

    public OaidListener(OaidCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSupport(boolean supported, IdSupplier idSupplier) {
        // With no supplier, the callback is never invoked.
        if (null == idSupplier) {
            return;
        }
        String oaid = idSupplier.getOAID();
        // Reading the public field once keeps the null check and the call on the same object.
        OaidCallback callback = this.callback;
        if(callback != null) callback.onOaidLoaded(oaid);
    }

    public int init(Context context) {
        try {
            return MdidSdkHelper.InitSdk(context, true, this);
        } catch (Exception e) {
            e.printStackTrace();
            // -1 stands for an exception thrown by InitSdk; other values are whatever the SDK
            // returned.
            return -1;
        }
    }
}
