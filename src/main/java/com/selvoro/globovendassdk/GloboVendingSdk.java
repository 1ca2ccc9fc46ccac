/*
 * Static entry point for the vending SDK. sdkInitialize resolves the public key, app id, service
 * id and environment, picks the base url for that environment and builds the one VendingInteractor
 * that most other methods forward to. All state lives in static fields shared by the whole
 * process, so sdkInitialize has to complete before any forwarding call, or those calls hit a null
 * interactor and throw NullPointerException. requestProducts also records the glbId that getGlbId
 * returns and clearGlbId resets. provisionPurchase runs its request on a thread of its own and
 * posts results back to the main thread.
 */
package com.selvoro.globovendassdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public final class GloboVendingSdk {

    public static final int RC_PURCHASE = 19999;

    public static final String PRODUCT_TYPE_IN_APP = "inapp";
    public static final String PRODUCT_TYPE_SUBSCRIPTION = "subs";

    /**
     * Manifest meta-data keys read in sdkInitialize; the environment comes only from the manifest,
     * while key, app id and service id can be overridden by arguments.
     */
    private static final String METADATA_ENVIRONMENT = "com.selvoro.vending.sdk.Environment";
    private static final String METADATA_PUBLIC_KEY = "com.selvoro.vending.sdk.PublicKey";
    private static final String METADATA_APP_ID = "com.selvoro.vending.sdk.AppId";
    private static final String METADATA_SERVICE_ID = "com.selvoro.vending.sdk.ServiceId";

    /**
     * Accepted environment values; prepareEnvironment matches them exactly and case-sensitively,
     * and any other value throws.
     */
    private static final String ENVIRONMENT_DEV = "DEV";
    private static final String ENVIRONMENT_QA01 = "QA01";
    private static final String ENVIRONMENT_QA = "QA";
    private static final String ENVIRONMENT_PROD = "PROD";

    /**
     * Process-wide state written by sdkInitialize and requestProducts; none of it is synchronized,
     * so initialization has to finish before other threads call in.
     */
    private static String sPublicKey;
    private static String sAppID;
    private static String sServiceId;
    private static String sGlbId;
    private static String sEnvironment;
    private static String sBaseUrl;
    private static VendingInteractor sVendingInteractor;
    private static NewTransactionCallback transactionCallback;

    /**
     * Takes everything from the manifest, because null arguments fall through to the meta-data
     * values.
     */
    public static void sdkInitialize(Context context) throws RemoteException, JSONException {
        GloboVendingSdk.sdkInitialize(context, null, null, null);
    }

    /**
     * Reads the public key, app id, service id and environment from the arguments or the manifest
     * metadata, picks the base url and creates the vending interactor.
     */
    public static void sdkInitialize(Context context, String publicKey, String appId, String serviceId) throws RemoteException, JSONException {
        if (context == null) {
            throw new IllegalStateException("Context argument should never be null.");
        }

        // If the package lookup fails, the exception is only printed and sdkInitialize returns
        // normally, leaving the static fields as they were.
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Without a meta-data bundle nothing is assigned and no interactor is created, even
            // when all three arguments were given, and no exception is thrown.
            if (applicationInfo.metaData != null) {
                // An argument wins only when non-empty; null or an empty string falls back to the
                // manifest value.
                if (!TextUtils.isEmpty(publicKey)) {
                    GloboVendingSdk.sPublicKey = publicKey;
                } else {
                    final Object keyMetadata = applicationInfo.metaData.get(METADATA_PUBLIC_KEY);
                    GloboVendingSdk.sPublicKey = keyMetadata != null ? String.valueOf(keyMetadata) : null;
                }

                // Only a missing value is rejected; a key present in the manifest with an empty
                // value passes this check.
                if (GloboVendingSdk.sPublicKey == null) {
                    throw new IllegalStateException("In-app PUBLIC KEY is empty. Check the sdk initialization.");
                }

                if (!TextUtils.isEmpty(appId)) {
                    GloboVendingSdk.sAppID = appId;
                } else {
                    // String.valueOf turns a manifest value stored as a number into text, e.g. an
                    // integer app id 123 becomes "123".
                    final Object metadata = applicationInfo.metaData.get(METADATA_APP_ID);
                    GloboVendingSdk.sAppID = metadata != null ? String.valueOf(metadata) : null;
                }

                if (GloboVendingSdk.sAppID == null) {
                    throw new IllegalStateException("In-app APP ID is empty. Check the sdk initialization.");
                }

                // The service id has no required check, so it may stay null, and getServiceId then
                // returns null.
                if (!TextUtils.isEmpty(serviceId)) {
                    sServiceId = serviceId;
                } else {
                    final Object metadata = applicationInfo.metaData.get(METADATA_SERVICE_ID);
                    sServiceId = metadata != null ? String.valueOf(metadata) : null;
                }

                if (GloboVendingSdk.sAppID == null) {
                    throw new IllegalStateException("In-app APP ID is empty. Check the sdk initialization.");
                }

                // No argument overrides the environment; a missing entry leaves sEnvironment null.
                final Object environmentMetadata = applicationInfo.metaData.get(METADATA_ENVIRONMENT);
                GloboVendingSdk.sEnvironment = environmentMetadata != null ? String.valueOf(environmentMetadata) : null;

                // prepareEnvironment throws before the interactor is created when the environment
                // is not recognised, so a bad environment leaves any earlier interactor in place.
                prepareEnvironment(context);
                GloboVendingSdk.sVendingInteractor = new VendingInteractor(context, sPublicKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the environment to a base url string resource; a value outside the four constants
     * throws IllegalStateException, and a null environment makes the String switch throw
     * NullPointerException.
     */
    private static void prepareEnvironment(Context context) {
        switch (GloboVendingSdk.sEnvironment) {
            case ENVIRONMENT_PROD:
                sBaseUrl = context.getResources().getString(R.string.vending_base_url_prod);
                break;
            case ENVIRONMENT_QA01:
                sBaseUrl = context.getResources().getString(R.string.vending_base_url_qa01);
                break;
            case ENVIRONMENT_DEV:
                sBaseUrl = context.getResources().getString(R.string.vending_base_url_dev);
                break;
            case ENVIRONMENT_QA:
                sBaseUrl = context.getResources().getString(R.string.vending_base_url_qa);
                break;
            default:
                throw new IllegalStateException("Invalid environment: " + GloboVendingSdk.sEnvironment);
        }
    }

    /**
     * Null until sdkInitialize has resolved an environment.
     */
    static String getBaseUrl() {
        return sBaseUrl;
    }

    static String getServiceId() {
        return sServiceId;
    }

    /**
     * Every environment except PROD counts as debug, e.g. QA01 gives true; before sdkInitialize
     * has set sEnvironment this throws NullPointerException.
     */
    static Boolean isDebugEnvironment() {
        return !sEnvironment.equals(ENVIRONMENT_PROD);
    }

    /**
     * Stores the glbId and requests the products of this app.
     */
    public static void requestProducts(String globoId, Context context, RequestProductsCallback callback) {
        // The glbId is stored before the request is made, so getGlbId returns it even if the
        // request then fails.
        GloboVendingSdk.sGlbId = globoId;
        sVendingInteractor.requestProducts(context, globoId, sAppID, callback);
    }

    public static void validProductInGlobo(String productId, String globoId, Context context, RequestValidProductCallback callback) {
        sVendingInteractor.validProductInGlobo(productId, globoId, sAppID, context, callback);
    }

    public static void validateUserEmail(final Context context, final String email, ValidateUserEmailCallback callback) throws IOException, JSONException {
        sVendingInteractor.validateUserEmail(context, email, callback);
    }

    /**
     * At the end of the process to consume all remaining items that were not consumed
     */
    public static void consumeAllPurchases(ConsumeCallback callback) {
        sVendingInteractor.consumeAllPurchases(callback);
    }

    /**
     * Passes an activity result on to the vending interactor.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return sVendingInteractor.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Disposes the interactor but keeps the static reference, so later calls still reach the
     * disposed interactor until sdkInitialize builds a new one.
     */
    public static void dispose() {
        sVendingInteractor.dispose();
    }

    /**
     * Runs the request on a new thread because the interactor call returns the HTTP status
     * synchronously; every callback is posted to the main looper through mainHandler.
     */
    public static void provisionPurchase(final Context context, final String glbId, final String productId, final String purchaseToken, final String orderId, final ProvisionCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IOException or JSONException here is only printed, so the callback then
                    // receives neither onProvisioned nor onFailedProvisioning.
                    int responseCode = sVendingInteractor.provisionPurchase(context, glbId, productId, purchaseToken, orderId);
                    switch (responseCode) {
                        // On 202 the remaining purchases are consumed first, and onProvisioned
                        // fires only when consuming succeeds; a consume failure leaves the
                        // callback silent.
                        case 202: // 202(Accepted)
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    GloboVendingSdk.consumeAllPurchases(new ConsumeCallback() {
                                        @Override
                                        public void didConsumingAll() {
                                            callback.onProvisioned();
                                        }

                                        @Override
                                        public void didFailedConsuming() {

                                        }
                                    });
                                }
                            });
                            break;
                        // Error statuses map to fixed VendingError codes: 401 to -1, 403 to -6,
                        // 409 to -5, 500 to -7 and any other status to -4, e.g. a 404 reply gives
                        // -4 "Unexpected response.".
                        case 401: // 401(Unauthorized)
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailedProvisioning(new VendingError(-1, "The supplied glbid is invalid."));
                                }
                            });
                            break;
                        case 403: // 403(Forbidden)
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailedProvisioning(new VendingError(-6, "Invalid purchase token."));
                                }
                            });

                            // Quits this thread's looper only if one was prepared on it; the
                            // failure callback is already posted to the main handler, so it still
                            // runs.
                            if (Looper.myLooper() != null) {
                                Looper.myLooper().quit();
                            }
                            break;
                        case 409: // 409(Conflict)
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailedProvisioning(new VendingError(-5, "Duplicated purchase token."));
                                }
                            });

                            if (Looper.myLooper() != null) {
                                Looper.myLooper().quit();
                            }
                            break;
                        case 500: // 500(Internal server error)
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailedProvisioning(new VendingError(-7, "Internal server errror."));
                                }
                            });

                            if (Looper.myLooper() != null) {
                                Looper.myLooper().quit();
                            }
                            break;
                        default:
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailedProvisioning(new VendingError(-4, "Unexpected response."));
                                }
                            });
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public static void requestUserData(final Context context, final String glbId, RequestUserDataCallback callback) {
        sVendingInteractor.requestUserData(context, glbId, callback);
    }

    public static String getGlbId() {
        return sGlbId;
    }

    /**
     * Same as the full overload with an empty developer payload.
     */
    public static void registerPayment(String nomeProductId, String productId, Person globoPerson, Activity context, BuyProductTransactionCallback registrationContract) {
        GloboVendingSdk.registerPayment(nomeProductId, productId, "", globoPerson, context, registrationContract);
    }

    /**
     * The buyer's email is read from globoPerson, so globoPerson must not be null; nomeProductId,
     * email, product id, payload and person are passed to buyProduct in that order.
     */
    public static void registerPayment(String nomeProductId, String productId, String developerPayload, Person globoPerson, Activity context, BuyProductTransactionCallback registrationContract) {
        sVendingInteractor.buyProduct(nomeProductId, globoPerson.getEmail(),
                productId, developerPayload, globoPerson, context, registrationContract);
    }

    public static void requestContract(Context context, String productId, RequestContractCallback callback) {
        sVendingInteractor.requestContract(context, productId, callback);
    }

    public static void requestFormField(Context context, String productId, RequestFormFieldCallback callback) {
        sVendingInteractor.requestFormField(context, productId, callback);
    }

    public static void requestAddressInfo(Context context, String zipCode, RequestAddressInfoCallback callback) {
        sVendingInteractor.requestAddressInfo(context, zipCode, callback);
    }

    public static void requestStatesFromBrazil(Context context, RequestStatesFromBrazilCallback callback) {
        sVendingInteractor.requestStatesFromBrazil(context, callback);
    }

    public static void requestCityByState(Context context, int stateId, RequestCityByStateCallback callback) {
        sVendingInteractor.requestCityByState(context, stateId, callback);
    }

    public static void requestProductData(String idInPackage, RequestProductDataCallback callback) {
        sVendingInteractor.requestProductData(idInPackage, callback);
    }

    /**
     * Forwards the cancellation to the stored transactionCallback.
     */
    public static void closeActivity() {
        transactionCallback.transactionCancelled();
    }

    /**
     * Forwards the existing email to the stored transactionCallback.
     */
    public static void emailAlreadyExist(String email) {
        transactionCallback.transactionEmailAlreadyExist(email);
    }

    public static List<Receipt> getAppReceiptData() {
        return sVendingInteractor.getAppReceiptData();
    }

    /**
     * Resets to an empty string, not null, so getGlbId afterwards returns "".
     */
    public static void clearGlbId() {
        GloboVendingSdk.sGlbId = "";
    }
}
