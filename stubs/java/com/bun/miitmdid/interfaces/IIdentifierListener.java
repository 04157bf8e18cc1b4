// Stand-in for the OAID SDK com.bun.miitmdid: the callback that receives the id supplier.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean supported, IdSupplier idSupplier);
}
