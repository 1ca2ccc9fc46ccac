/*
 * Stand-in for the store's in-app billing service (version 3), which the store app provides on a
 * device and which no registry serves. It answers UNPAID: billing is supported, the store lists
 * the details of the items in stubs/data/products.json, the user owns nothing, a buy request ends
 * as cancelled by the user (no buy intent), and there is nothing to consume. A binder that carries its own local
 * IInAppBillingService is used as it is.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj != null) {
                IInterface local = obj.queryLocalInterface(DESCRIPTOR);
                if (local instanceof IInAppBillingService) {
                    return (IInAppBillingService) local;
                }
            }
            // Where AIDL-generated code returns null for a null binder and a forwarding proxy for
            // a remote one, this stub returns the Unpaid store in both cases.
            return new Unpaid();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The store of a user who has paid for nothing. */
    class Unpaid implements IInAppBillingService {

        private static final int OK = 0;
        private static final int USER_CANCELED = 1;
        private static final int ERROR = 6;
        private static final int ITEM_NOT_OWNED = 8;

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<>();
            try {
                // Details come from products.json under the standin.data directory (default
                // stubs/data) rather than the store; an entry matches on its type and produto id,
                // and any read or parse failure gives response 6.
                JSONArray products = new JSONArray(new String(Files.readAllBytes(
                        Paths.get(System.getProperty("standin.data", "stubs/data"), "products.json")), StandardCharsets.UTF_8));
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);
                    if (type.equals(product.getString("type")) && skus != null && skus.contains(product.getString("produto"))) {
                        details.add(new JSONObject().put("productId", product.getString("produto")).put("type", type)
                                .put("price", product.getString("price")).put("price_currency_code", product.getString("price_currency_code"))
                                .put("title", product.getString("title")).put("description", product.getString("description")).toString());
                    }
                }
            } catch (Exception e) {
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", ERROR);
                return bundle;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", OK);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            // The store answers a buy request with a BUY_INTENT; this stub never does.
            bundle.putInt("RESPONSE_CODE", USER_CANCELED);
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return ITEM_NOT_OWNED;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
