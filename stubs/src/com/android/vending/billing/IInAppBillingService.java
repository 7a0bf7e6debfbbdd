// Stand-in for the Google Play billing service interface (AIDL, In-app Billing v3), which is not
// served by any registry: only the member the app calls. Nothing here binds the service.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;
}
