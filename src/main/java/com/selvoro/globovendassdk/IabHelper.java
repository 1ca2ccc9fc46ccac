/*
 * Wraps the store's in-app billing service, version 3, reached by binding with an explicit intent.
 * startSetup binds and checks support; it must succeed first, since checkSetupDone guards the
 * other operations, and dispose unbinds. A purchase takes two steps. launchPurchaseFlow gets a buy
 * intent and remembers the request code, listener and item type. handleActivityResult later
 * matches the result against them and verifies the signature. queryInventory and consume block on
 * the service, and queryInventoryAsync moves the query to a new thread.
 */
package com.selvoro.globovendassdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing (version 3) over the store's billing service: setup, inventory, purchase flows
 * and consumption. Every purchase the store reports must carry a signature that verifies against
 * the app's public key; one that does not is refused.
 */
class IabHelper {

    /**
     * Store response codes the helper tests for; any other store code is passed through unchanged
     * in IabResult.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Codes the helper creates itself for failures on its own side of the service. They are
     * reported in IabResult or IabException alongside the store's codes.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    /**
     * Item type strings sent to the service and stored on each Purchase and SkuDetails.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Billing API version passed on every service call.
     */
    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    /**
     * Bundle keys the service uses in its requests and replies.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /** Set once the billing service answered that it supports in-app items. */
    volatile boolean mSetupDone;

    /**
     * Application context, so a bound service never holds an activity.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    private boolean mDebugLog;
    /**
     * Filled in by setup. When false, subscription purchases are refused and queryInventory skips
     * subscriptions.
     */
    private boolean mSubscriptionsSupported;
    /**
     * Null until the connection arrives, and again after a disconnect or dispose.
     */
    private IInAppBillingService mService;
    /**
     * Kept so dispose can unbind; null when binding failed.
     */
    private ServiceConnection mServiceConn;

    /**
     * State of the single purchase flow in progress, set by launchPurchaseFlow and read by
     * handleActivityResult. A non-null listener means a flow is pending, and a new flow overwrites
     * the previous one.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * @param base64PublicKey the app's public key (base64, X.509) that signs the store's purchases.
     */
    IabHelper(Context context, String base64PublicKey) {
        // Only the application context is kept, so the helper can outlive the caller's activity.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to the store's billing service and checks that it supports in-app items (and
     * subscriptions). The listener gets the outcome on the main thread.
     */
    void startSetup(final OnIabSetupFinishedListener listener) {
        // ServiceConnection callbacks arrive on the main thread, so the setup listener runs there.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = mContext.getPackageName();
                try {
                    // In-app support is required; any non-OK code ends setup with that code and
                    // leaves mSetupDone false.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is only recorded: a non-OK answer still lets setup
                    // succeed.
                    mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    // Set only after both checks, so no guarded operation runs against a
                    // half-checked service.
                    mSetupDone = true;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                logDebug("Setup successful, subscriptions " + (mSubscriptionsSupported ? "supported" : "not supported"));
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        // An explicit package is needed, because Android 5.0 and later refuse to bind a service
        // from an implicit intent.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When binding fails, the connection is dropped so dispose does not unbind it. The
        // listener hears BILLING_UNAVAILABLE at once, on the calling thread.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    void dispose() {
        // Cleared first, so every later guarded operation fails in checkSetupDone.
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // Dropping the listener ends any pending purchase flow; a result arriving afterwards makes
        // handleActivityResult return false.
        mPurchaseListener = null;
    }

    void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // In-app purchase; the subscription variant below differs only in the item type.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Asks the store for the buy screen and starts it for result. The result must be handed to
     * {@link #handleActivityResult}, which ends the flow.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Throws IllegalStateException before setup has succeeded.
        checkSetupDone("launchPurchaseFlow");
        // Refused without contacting the service when setup found no subscription support.
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }

        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            // A missing response code counts as OK.
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logWarn("Unable to buy item, response " + response);
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before the buy screen starts, so handleActivityResult can match the result to
            // this flow and tag the Purchase with its type.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            // The answer arrives in the activity's onActivityResult, which has to pass it to
            // handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so a stray result for this request code is ignored.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Ends the purchase flow started with this request code. A purchase reaches the listener only
     * when its signature verifies.
     *
     * @return false when the result does not belong to a flow of this helper.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Not ours when the request code differs or no flow is pending. Otherwise the listener is
        // taken and cleared, so each flow ends at most once and a repeated result returns false.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        // Null data still belongs to our flow, so true is returned after reporting BAD_RESPONSE.
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result."), null);
            return true;
        }

        int responseCode = getResponseCode(data.getExtras());
        // RESULT_OK with store code OK goes on to verification. RESULT_OK with a store code such
        // as 5 reports 5 unchanged. RESULT_CANCELED reports USER_CANCELLED, and any other result
        // code reports UNKNOWN_PURCHASE_RESPONSE.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            // The raw string is checked before it is parsed, so unverified data never becomes a
            // Purchase.
            if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                logWarn("Purchase signature verification FAILED.");
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
                return true;
            }
            try {
                // The item type comes from launchPurchaseFlow; malformed JSON reports BAD_RESPONSE
                // instead of a purchase.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), new Purchase(mPurchasingItemType, purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Owned purchases and, if asked, the details of the owned items and of moreSkus, for in-app
     * items and (when supported) subscriptions. Blocks on the billing service.
     */
    Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        checkSetupDone("queryInventory");
        try {
            // A fresh inventory on each call; a failure in either query throws, and what was
            // collected is discarded.
            Inventory inventory = new Inventory();
            queryItems(inventory, ITEM_TYPE_INAPP, querySkuDetails, moreSkus);
            if (mSubscriptionsSupported) {
                queryItems(inventory, ITEM_TYPE_SUBS, querySkuDetails, moreSkus);
            }
            return inventory;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    /**
     * Runs {@link #queryInventory} on a new thread; the listener runs on the calling thread's
     * looper (the main looper when the caller has none).
     */
    void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        // Setup is checked before the thread starts, so the IllegalStateException reaches the
        // caller and not the worker.
        checkSetupDone("queryInventory");
        // The handler is made here, on the caller's thread, because Looper.myLooper on the new
        // worker thread would find no looper.
        final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success; an IabException replaces it with the exception's result and
                // leaves the inventory null.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                // Final copies so the posted Runnable can capture them.
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes an owned in-app item so that it can be bought again. Blocks on the billing service.
     */
    void consume(Purchase purchase) throws IabException {
        checkSetupDone("consume");
        // Subscriptions and purchases without a token are rejected before any service call.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType()) || TextUtils.isEmpty(purchase.getToken())) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' or without token can't be consumed.");
        }
        try {
            // Any non-OK reply becomes an IabException carrying the store's code.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
            logDebug("Successfully consumed sku " + purchase.getSku());
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku(), e);
        }
    }

    void logWarn(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Debug lines are written only after enableDebugLogging(true); warnings are always written.
     */
    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Guards the operations that need the bound service.
     */
    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void queryItems(Inventory inventory, String itemType, boolean querySkuDetails, List<String> moreSkus) throws IabException, RemoteException, JSONException {
        // Owned items are queried first, because the details query below starts from the owned
        // skus in the inventory.
        int response = queryPurchases(inventory, itemType);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error refreshing inventory (querying owned items).");
        }
        // Details are queried only on request; a non-OK code from either step becomes an
        // IabException.
        if (querySkuDetails) {
            response = querySkuDetails(inventory, itemType, moreSkus);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying prices of items).");
            }
        }
    }

    /**
     * Adds the owned purchases of this type whose signature verifies. Any that does not makes the
     * query fail with IABHELPER_VERIFICATION_FAILED.
     */
    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        // Records a failed signature while the remaining purchases and pages are still read.
        boolean verificationFailed = false;
        // Null asks for the first page; each reply may carry a token for the next one.
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // A success reply missing either list is a bad response.
            if (purchaseDataList == null || signatureList == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            // The two lists are parallel: signature i belongs to purchase data i.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                if (verifyPurchase(mSignatureBase64, purchaseData, signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(itemType, purchaseData));
                } else {
                    logWarn("Purchase signature verification FAILED, purchase not added.");
                    // A bad signature skips just that purchase and the loop goes on. The query
                    // then ends with VERIFICATION_FAILED, which makes queryItems throw and
                    // queryInventory drop the whole inventory.
                    verificationFailed = true;
                }
            }
            // Paging stops when the token is null or empty.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inventory, String itemType, List<String> moreSkus) throws RemoteException, JSONException {
        ArrayList<String> skuList = new ArrayList<>();
        // Owned skus of this type come first, then any moreSkus not yet listed; moreSkus are sent
        // for both item types. Owned [a] with moreSkus [a, b] asks for [a, b].
        for (String sku : inventory.getAllOwnedSkus()) {
            if (itemType.equals(inventory.getPurchase(sku).getItemType())) {
                skuList.add(sku);
            }
        }
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // Nothing to ask about, so this returns success without calling the service.
        if (skuList.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, querySkus);
        ArrayList<String> detailsList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        // Without a details list, the reply's code is returned; a code that says OK with no list
        // becomes BAD_RESPONSE.
        if (detailsList == null) {
            int response = getResponseCode(skuDetails);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : detailsList) {
            // Each JSON string becomes one SkuDetails of this item type.
            inventory.addSkuDetails(new SkuDetails(itemType, json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** The store leaves RESPONSE_CODE out on success. */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle or absent key means OK. Integer and Long both pass through Number, so 0L
        // gives 0, and any other type gives BAD_RESPONSE.
        Object code = bundle != null ? bundle.get(RESPONSE_CODE) : null;
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the public
     * key; an empty key, data or signature never verifies.
     */
    private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is the base64 of an X.509 encoded public key, and the signature must cover
            // the data's UTF-8 bytes.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature verification error: " + e.getMessage());
            return false;
        }
    }
}
