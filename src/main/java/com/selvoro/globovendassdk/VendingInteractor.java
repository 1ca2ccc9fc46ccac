/*
 * Bridges an app's store billing helper and a remote backend so callers get every result on the
 * main thread. requestProducts asks the backend for product ids, queries the helper's inventory
 * for them, and turns the matches into Product objects plus a fresh receipt list. buyProduct
 * starts an in-app or subscription purchase and then sends the completed purchase to the backend
 * through sendPurchaseDataAPI. The remaining request methods each run one backend call on a new
 * worker thread and post the callback through mUiHandler. mReceiptList is shared state:
 * requestProducts rebuilds it, a successful purchase appends to it, and getAppReceiptData hands it
 * out.
 */
package com.selvoro.globovendassdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class executes the SDK operations asynchronously and delivers the results on the main thread.
 * <p>
 * This class handles all the operations with {@link Api}.
 * </p>
 */
class VendingInteractor {
    /**
     * Created once in the constructor and used by every billing call; the guarded methods throw
     * IllegalStateException until its mSetupDone flag is set.
     */
    private final IabHelper mIabHelper;

    /**
     * Holds receipts for owned products. requestProducts clears and refills it,
     * sendPurchaseDataAPI appends on a 202 reply, and both do so from background threads.
     */
    private final List<Receipt> mReceiptList = new ArrayList<>();

    /**
     * Bound to the main looper, so each Runnable posted here runs on the UI thread; nearly every
     * callback below is delivered this way.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared backend client, taken from Api.getInstance() when the interactor is built.
     */
    private final Api api = Api.getInstance();

    /**
     * Constructor responsible for initializing {@link IabHelper} and starting its setup.
     *
     * @param context Activity used to retrieve resources.
     * @param pubKey  The public key from your Play Console API settings.
     */
    VendingInteractor(Context context, String pubKey) throws RemoteException, JSONException {
        // Setup is started here, but its outcome arrives later through the listener, so the
        // interactor can exist before billing is usable.
        this.mIabHelper = new IabHelper(context, pubKey);
        this.mIabHelper.enableDebugLogging(true);
        // A failed setup is only logged and never reported to a caller. Later guarded calls then
        // throw IllegalStateException because mSetupDone stays unset.
        this.mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    Log.d("IABHELPER", "result: " + result.getMessage());
                }
            }
        });
    }

    /**
     * Requests all the products that are to be sold directly from Google Play Store.
     *
     * @param applicationContext Activity used to retrieve Globo Backend resources.
     * @param userId             User identifier name.
     * @param appID              Application identifier name.
     * @param callback           Notified with the products or the failure.
     * @throws IllegalStateException In-app billing service is not setup. Is the sdk initialized?
     */
    void requestProducts(final Context applicationContext, final String userId, final String appID, final RequestProductsCallback callback) throws IllegalArgumentException {
        // Fails fast when billing is not ready. Nothing is queued, so the caller must retry once
        // setup has finished.
        if (mIabHelper == null || !mIabHelper.mSetupDone) throw new IllegalStateException("In-app Billing service is not setup. Is the sdk initialized?");
        // Each request gets its own named worker thread. start is called before prepareHandler and
        // postTask, the same order every worker use in this class follows.
        final WorkerThread mWorkerThread = new WorkerThread("REQUEST-PRODUCT");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();

        mWorkerThread.postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is a blocking backend call made on the worker thread. It returns the
                    // product ids to look up, and it also receives the UI handler and callback,
                    // which it can use for its own reporting.
                    List<String> additionalSkuList = api.requestProductsFromBackendInternal(mUiHandler, applicationContext, userId, appID, callback);
                    // The first argument asks the helper to include product details, which the
                    // loop below needs for price, title and description.
                    mIabHelper.queryInventoryAsync(true, additionalSkuList, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(final IabResult result, Inventory inventory) {

                            if (result.isFailure()) {
                                // handle error
                                mIabHelper.logWarn(result.getMessage());
                                mUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A -1003 response is only logged, so the caller gets no
                                        // callback for it. Any other failure reaches
                                        // didFailRequestProducts with code -999 and the result
                                        // text.
                                        if (result.getResponse() == -1003) {
                                            mIabHelper.logWarn(result.getMessage());
                                        } else
                                            callback.didFailRequestProducts(new VendingError(-999, "Problem requesting inventory: " + result));

                                    }
                                });
                                // Stops here so a failed query never also delivers a product list.
                                return;
                            }

                            final List<Product> productList = new ArrayList<>();
                            // A null id list gives size 0, so the caller receives an empty product
                            // list instead of an exception.
                            int size = additionalSkuList == null ? 0 : additionalSkuList.size();

                            // Cleared before the loop so the receipts reflect only this query. A
                            // receipt added by an earlier purchase is dropped unless that product
                            // is still owned.
                            mReceiptList.clear();

                            SkuDetails skuDetailsSku;
                            for (int i = 0; i < size; i++) {
                                skuDetailsSku = inventory.getSkuDetails(additionalSkuList.get(i));

                                // Ids with no details in the inventory are skipped. The result can
                                // therefore be shorter than the id list, and it keeps the
                                // backend's order.
                                if (skuDetailsSku != null) {
                                    boolean hasPurchase = inventory.hasPurchase(skuDetailsSku.getSku());

                                    Purchase purchase = null;

                                    // An owned product adds a receipt built from its purchase, so
                                    // mReceiptList ends up holding exactly the owned products from
                                    // this list.
                                    if (hasPurchase){
                                        purchase = inventory.getPurchase(skuDetailsSku.getSku());
                                        Receipt mReceipt = new Receipt(purchase.getOrderId(), purchase.getSku(), purchase.getDeveloperPayload(), purchase.getToken());
                                        mReceiptList.add(mReceipt);
                                    }

                                    // Both stay null for products that are not owned. The Product
                                    // then carries a false purchased flag and no token or order
                                    // id.
                                    String purchaseToken = null, orderId = null;

                                    if (purchase != null) {
                                        purchaseToken = purchase.getToken();
                                        orderId = purchase.getOrderId();
                                    }

                                    // The pattern lazily removes each parenthesised part and one
                                    // space after it. For example, "Monthly Plan (Sample App)"
                                    // becomes "Monthly Plan " and "A (x) B (y)" becomes "A B ".
                                    // Only the title is altered.
                                    Product product = new Product(skuDetailsSku.getSku(), skuDetailsSku.getType(), skuDetailsSku.getPrice(), skuDetailsSku.getTitle().replaceAll("\\(.*?\\) ?", ""), skuDetailsSku.getDescription(), purchaseToken, orderId, hasPurchase);
                                    productList.add(product);

                                }
                            }

                            // Posted only after the whole loop, so the callback receives the
                            // complete list in a single call.
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.didRequestProducts(productList);
                                }
                            });
                        }
                    });
                } catch (IOException | JSONException e) {
                    // Network errors are mapped to codes: an unknown host gives -2 and a socket
                    // timeout gives -3. Any other IOException, and every JSONException, gives -999
                    // with the exception's localized message.
                    if (e instanceof UnknownHostException) {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.didFailRequestProducts(new VendingError(-2, "Slow or no internet found."));
                            }
                        });
                    } else if (e instanceof SocketTimeoutException) {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.didFailRequestProducts(new VendingError(-3, "Waiting timeout exceeded."));
                            }
                        });
                    } else {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A multi-catch parameter is implicitly final, which lets the
                                // anonymous Runnable read e.
                                callback.didFailRequestProducts(new VendingError(-999, e.getLocalizedMessage()));
                            }
                        });
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Purchase a product.
     *
     * @param idProductStore {@link Product#idProductStore}.
     * @param userId         User identifier name.
     * @param type           'inapp' or 'subs'.
     * @param glbId          User identifier name.
     * @param person         Global person object for user globo creation.
     * @param activity       Activity parent.
     * @throws IllegalArgumentException when the type is neither 'inapp' nor 'subs'.
     */
    void buyProduct(final String idProductStore, final String userId, final String type, final String glbId, Person person, Activity activity, BuyProductTransactionCallback listener) {
        // The type is compared with "inapp".equals and "subs".equals, so a null type falls through
        // to the IllegalArgumentException rather than a NullPointerException.
        if (mIabHelper == null || !mIabHelper.mSetupDone) throw new IllegalStateException("In-app Billing service is not setup. Is the sdk initialized?");

        if ("inapp".equals(type)) {
            launchInAppPurchaseFlow(idProductStore, userId, glbId, person, activity, listener);
        } else if ("subs".equals(type)) {
            launchSubsPurchaseFlow(idProductStore, userId, glbId, person, activity, listener);
        } else {
            throw new IllegalArgumentException("Item type " + type + " is not valid. Should be either 'inapp' or 'subs'");
        }
    }

    private void launchInAppPurchaseFlow(final String idProductStore, final String userId, final String glbId, final Person person, final Activity activity, final BuyProductTransactionCallback listener) {
        // Both purchase flows pass the same 19999 value and the same "tv" string to the helper.
        // The outcome arrives in the listener below.
        mIabHelper.launchPurchaseFlow(
                activity,
                idProductStore,
                19999,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(final IabResult result, Purchase purchase) {
                        if (result.isFailure()) {
                            // A -1005 response is reported as transactionCancelled. Every other
                            // failure reaches transactionFailed with code -999 and includes the
                            // product id.
                            if (result.getResponse() == -1005) {
                                mUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.transactionCancelled();
                                    }
                                });
                            } else {
                                mUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.transactionFailed(new VendingError(-999, "Problem purchasing product id " + idProductStore + ": " + result));
                                    }
                                });
                            }
                        } else {
                            // A successful purchase is not reported directly. It goes to the
                            // backend first, and the listener hears the outcome from
                            // sendPurchaseDataAPI.
                            sendPurchaseDataAPI(purchase, person, glbId, listener, activity);
                        }
                    }
                },
                "tv");
    }

    /**
     * Works like the in-app flow except for the failure path. A non-cancel failure still ends in
     * backend provisioning when an inventory check finds the purchase.
     */
    private void launchSubsPurchaseFlow(final String idProductStore, final String userId, final String glbId, final Person person, final Activity activity, final BuyProductTransactionCallback listener) {
        mIabHelper.launchSubscriptionPurchaseFlow(
                activity,
                idProductStore,
                19999,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
                        if (result.isFailure()) {
                            if (result.getResponse() == -1005) {
                                mUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.transactionCancelled();
                                    }
                                });
                            } else {
                                mUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The purchase may still have gone through; check the inventory before failing
                                        Inventory inventory = inventoryStore(idProductStore);
                                        // This check runs inside a Runnable posted to mUiHandler,
                                        // so inventoryStore performs its synchronous query on the
                                        // main thread. A null inventory, or one without the
                                        // purchase, leads to transactionFailed.
                                        if (inventory != null && inventory.getPurchase(idProductStore) != null) {
                                            Purchase purchaseInventory = inventory.getPurchase(idProductStore);
                                            sendPurchaseDataAPI(purchaseInventory, person, glbId, listener, activity);
                                        } else {
                                            listener.transactionFailed(new VendingError(-999, "Problem purchasing product id " + idProductStore + ": " + result));
                                        }
                                    }
                                });
                            }
                        } else {
                            sendPurchaseDataAPI(purchase, person, glbId, listener, activity);
                        }
                    }
                },
                "tv");
    }

    /**
     * Registers a completed purchase with the backend. The receipt and request are built on the
     * calling thread, and the network call runs on a new worker thread.
     */
    private void sendPurchaseDataAPI(Purchase purchase, Person person, final String glbId, final BuyProductTransactionCallback listener, final Activity activity) {
        final Receipt receipt = new Receipt(purchase.getOrderId(), purchase.getSku(), purchase.getDeveloperPayload(), purchase.getToken());
        // The glbId is passed as factory's userId argument, so it becomes the Payment's user id.
        final RegistrationObjRequest objRequest = factory(person, purchase, glbId);
        // The request is handed to the listener before any network work. Only a 202 or 409 reply
        // removes it again, so every other outcome, including an exception, leaves it stored with
        // the listener.
        listener.saveTransactionLocal(objRequest);

        WorkerThread mWorkerThread = new WorkerThread("BUY-PRODUCT-SUBS");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();

        mWorkerThread.postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posted before the network call, so the UI can show progress while
                    // provisionPurchase blocks the worker.
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadPurchase();
                        }
                    });

                    // The reply code picks the outcome: 202 is success; 401, 403, 409 and 500 map
                    // to errors -1, -6, -5 and -7; any other code gives -4.
                    int result = provisionPurchase(activity, objRequest);
                    switch (result) {
                        case 202:
                            // Only a 202 reply appends to mReceiptList, so a purchase the backend
                            // rejected does not show up in getAppReceiptData.
                            mReceiptList.add(receipt);
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.transactionPurchased(receipt);
                                    // The local copy is deleted only after transactionPurchased
                                    // has run, within the same posted Runnable.
                                    listener.deleteTransactionLocal(objRequest);
                                }
                            });
                            break;
                        case 401:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.transactionFailed(new VendingError(-1, "The supplied glbid is invalid."));
                                }
                            });
                            break;
                        case 403:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.transactionFailed(new VendingError(-6, "Invalid purchase token."));
                                }
                            });
                            break;
                        case 409:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On 409 the local copy is dropped before the failure is
                                    // reported, so this request is not kept with the listener.
                                    listener.deleteTransactionLocal(objRequest);
                                    listener.transactionFailed(new VendingError(-5, "Duplicated purchase token."));
                                }
                            });
                            break;
                        case 500:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.transactionFailed(new VendingError(-7, "Internal server errror."));
                                }
                            });
                            break;
                        default:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.transactionFailed(new VendingError(-4, "Unexpected result whilst confirming purchase."));
                                }
                            });
                            break;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // IO and JSON errors give code -999 with the same message as the default
                    // branch. The locally saved request is kept.
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.transactionFailed(new VendingError(-999, "Unexpected result whilst confirming purchase."));
                        }
                    });
                }
            }
        });
    }

    /**
     * Performs a blocking inventory query for one product id, with details. It returns null when
     * the helper throws IabException, and callers must check for that.
     */
    public Inventory inventoryStore(String idProductStore) {
        Inventory inventory = null;
        try {
            inventory = mIabHelper.queryInventory(true, Collections.singletonList(idProductStore));
        } catch (IabException e) {
            e.printStackTrace();
        }
        return inventory;
    }

    /**
     * Returns the status code of the backend reply. IO and JSON errors pass through to the caller,
     * which sendPurchaseDataAPI maps to -999.
     */
    int provisionPurchase(Context context, RegistrationObjRequest registrationObjRequest) throws IOException, JSONException {
        GloboResponse response = api.provisionPurchase(context, registrationObjRequest);
        return response.getCode();
    }

    /**
     * Same as the overload above, but the backend call is built from separate fields instead of a
     * RegistrationObjRequest.
     */
    int provisionPurchase(Context context, String glbId, String productSKU, String purchaseToken, String orderId) throws IOException, JSONException {
        GloboResponse response = api.provisionPurchase(context, glbId, productSKU, purchaseToken, orderId);
        return response.getCode();
    }

    /**
     * Returns the live list, not a copy. Callers see later clears and appends, and changes they
     * make affect this interactor.
     */
    List<Receipt> getAppReceiptData() {
        return mReceiptList;
    }

    /**
     * Consumes purchased products.
     *
     * @throws IllegalStateException when {@link IabHelper} has not done setup.
     **/
    void consumeAllPurchases(final ConsumeCallback callback) {
        if (mIabHelper == null || !mIabHelper.mSetupDone) {
            throw new IllegalStateException("In-app Billing service is not set up. Is the sdk initialized?");
        }

        // This call passes no id list, so consumption covers whatever the helper's query reports
        // as owned.
        mIabHelper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(final IabResult result, Inventory inventory) {
                if (result.isSuccess()) {
                    // With no owned products the loop is skipped and didConsumingAll is posted at
                    // once.
                    for (String id : inventory.getAllOwnedSkus()) {
                        try {
                            final Purchase purchase = inventory.getPurchase(id);
                            // Only "inapp" purchases are consumed. Subscriptions are left as they
                            // are but do not make the call fail.
                            if ("inapp".equals(purchase.getItemType())) {
                                mIabHelper.consume(purchase);
                            }
                        } catch (IabException e) {
                            e.printStackTrace();
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.didFailedConsuming();
                                }
                            });
                            // The first IabException ends the whole call with didFailedConsuming.
                            // Purchases consumed before it stay consumed, and later ones are not
                            // tried.
                            return;
                        }
                    }
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.didConsumingAll();
                        }
                    });
                } else {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.didFailedConsuming();
                        }
                    });
                }
            }
        });
    }

    /**
     * Releases the helper. The guarded methods check mSetupDone, not disposal, before using it
     * again.
     */
    void dispose() {
        if (mIabHelper != null) {
            mIabHelper.dispose();
        }
    }

    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mIabHelper == null || !mIabHelper.mSetupDone) throw new IllegalStateException("In-app Billing service is not setup. Is the sdk initialized?");
        // Forwards an activity result to the helper and returns its answer. The purchase listeners
        // above depend on these results reaching the helper.
        return mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    void requestProductData(final String skuArray, final RequestProductDataCallback callback) {
        // Queries a single id. skuArray names one product, wrapped with Collections.singletonList.
        mIabHelper.queryInventoryAsync(true, Collections.singletonList(skuArray), new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isSuccess()) {
                    // Both callbacks are called directly from the inventory listener, not posted
                    // through mUiHandler, so they run on whichever thread that listener runs on.
                    callback.onRequestProductDataSuccess(inventory.getSkuDetails(skuArray));
                } else {
                    callback.onError(result.getMessage(), result.getResponse());
                }
            }
        });
    }

    void validateUserEmail(final Context context, final String email, final ValidateUserEmailCallback listener) throws IOException, JSONException {
        // Uses a plain Thread, not a WorkerThread, for the one blocking backend call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GloboResponse response = api.validateUserLogin(context, email);
                    int code = response.getCode();

                    // Only 200, 409 and 500 reach the listener. Any other code, like an IO or JSON
                    // error, ends without a callback.
                    switch (code) {
                        case 200:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.whenUserDoesntExist();
                                }
                            });
                            break;
                        case 409:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.whenUserAlreadyExist();
                                }
                            });
                            break;
                        case 500:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.whenServiceIsUnavailable();
                                }
                            });
                            break;
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    void requestContract(final Context context, final String key, final RequestContractCallback listener) {
        WorkerThread mWorkerThread = new WorkerThread("REQUEST-CONTRACT");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();

        // Replies other than 200 all give requestError. An IO or JSON error, including a missing
        // "html" key, is only printed, and the listener gets no callback.
        mWorkerThread.postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    GloboResponse response = api.requestContract(context, key);
                    int code = response.getCode();

                    switch (code) {
                        case 200:
                            // The body must be a JSON object with a string "html" field, and that
                            // string is passed unchanged to requestSuccess.
                            JSONObject jsonObject = new JSONObject(response.getBody());
                            final String html = jsonObject.getString("html");
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.requestSuccess(html);
                                }
                            });
                            break;
                        case 500:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.requestError();
                                }
                            });
                            break;
                        default:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.requestError();
                                }
                            });
                            break;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void requestFormField(final Context context, final String key, final RequestFormFieldCallback listener) {
        WorkerThread mWorkerThread = new WorkerThread("REQUEST-FORM-FIELD");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();

        mWorkerThread.postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    GloboResponse response = api.requestFormFields(context, key);
                    int code = response.getCode();

                    switch (code) {
                        case 200:
                            JSONObject jsonObject = new JSONObject(response.getBody());
                            // The 200 body is parsed as a JSON object and wrapped in FormFields on
                            // the worker thread, so a parse failure never reaches the listener.
                            final FormFields formFields = new FormFields(jsonObject);
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.requestSuccess(formFields);
                                }
                            });
                            break;
                        case 500:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.requestError();
                                }
                            });
                            break;
                        default:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.requestError();
                                }
                            });
                            break;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void requestAddressInfo(final Context context, final String cep, final RequestAddressInfoCallback listener) {
        WorkerThread mWorkerThread = new WorkerThread("REQUEST-ADDRESS-INFO");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();

        mWorkerThread.postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cep is sent unchanged. Parsing into AddressInfoResponse happens on the
                    // worker thread before the result is posted.
                    GloboResponse response = api.requestAddressInfo(context, cep);
                    int code = response.getCode();

                    switch (code) {
                        case 200:
                            JSONObject jsonObject = new JSONObject(response.getBody());
                            final AddressInfoResponse addressInfoResponse = new AddressInfoResponse(jsonObject);
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.requestSuccess(addressInfoResponse);
                                }
                            });
                            break;
                        case 500:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.requestError();
                                }
                            });
                            break;
                        default:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.requestError();
                                }
                            });
                            break;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void requestStatesFromBrazil(final Context context, final RequestStatesFromBrazilCallback listener) {
        WorkerThread mWorkerThread = new WorkerThread("REQUEST-STATES-FROM-BRAZIL");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();

        mWorkerThread.postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    GloboResponse response = api.requestStatesFromBrazil(context);
                    int code = response.getCode();

                    switch (code) {
                        case 200:
                            // This reply body is a JSON array, not an object. Its state entries
                            // are pulled out before posting, so the listener receives a ready
                            // list.
                            JSONArray jsonArray = new JSONArray(response.getBody());
                            StatesFromBrazilResponse statesFromBrazilResponse = new StatesFromBrazilResponse(jsonArray);

                            final List<BaseStateInfo> stateList = statesFromBrazilResponse.getStateInfo();
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.requestSuccess(stateList);
                                }
                            });
                            break;
                        case 500:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.requestError();
                                }
                            });
                            break;
                        default:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.requestError();
                                }
                            });
                            break;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void requestCityByState(final Context context, final int idState, final RequestCityByStateCallback listener) {
        WorkerThread mWorkerThread = new WorkerThread("REQUEST-CITY-BY-STATE");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();

        mWorkerThread.postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    GloboResponse response = api.requestCityByState(context, idState);
                    int code = response.getCode();

                    switch (code) {
                        case 200:
                            // Same pattern as the states request, with the state id from the
                            // caller and a JSON array body that becomes a list of cities.
                            JSONArray jsonArray = new JSONArray(response.getBody());
                            CityByStateResponse cityByStateResponse = new CityByStateResponse(jsonArray);

                            final List<BaseCityInfo> cityLis = cityByStateResponse.getCityInfo();
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.requestSuccess(cityLis);

                                }
                            });
                            break;
                        case 500:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.requestError();
                                }
                            });
                            break;
                        default:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.requestError();
                                }
                            });
                            break;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void requestUserData(final Context context, final String glbId, final RequestUserDataCallback listener) {
        WorkerThread mWorkerThread = new WorkerThread("REQUEST-USER-DATA");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();

        mWorkerThread.postTask(new Runnable() {
            @Override
            public void run() {
                try {

                    // This call returns an okhttp Response directly, so the code and body are read
                    // from it and not from GloboResponse.
                    Response response = api.requestUserData(context, glbId);
                    int code = response.code();

                    switch (code) {
                        case 200:
                            // The body is read once, as a string, and parsed into a Person. A
                            // malformed body is only printed, and the listener gets no callback.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            final Person person = new Person(jsonObject);

                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccessRequestUserData(person);
                                }
                            });

                            break;
                        case 500:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError();
                                }
                            });
                            break;
                        // A 404 reply is reported separately as userNotFound. The 500 reply and
                        // all other codes go to onError.
                        case 404:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.userNotFound();
                                }
                            });
                            break;
                        default:
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError();
                                }
                            });
                            break;
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Request a product in Globo Server.
     *
     * @param idProductStore the google play id of the product.
     * @param userId         user identifier name.
     * @param sAppID         Google application identifier.
     * @param listener       contains a method to notify when the request is completed;
     **/
    public void validProductInGlobo(final String idProductStore, final String userId, final String sAppID, final Context context, final RequestValidProductCallback listener) {
        WorkerThread mWorkerThread = new WorkerThread("VALID-PRODUCT-GLOBO");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();
        mWorkerThread.postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The handler and listener are passed into the api call, so any other outcome
                    // can be reported from there. Here, only a true return posts onValidProduct.
                    boolean valid = api.validProductInGlobo(mUiHandler, idProductStore, userId, sAppID, context, listener);

                    if (valid) {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onValidProduct();
                            }
                        });
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Factory that create RegistrationObj to user creation in Globo server.
     **/
    public RegistrationObjRequest factory(final Person person, final Purchase purchase, String userId) {
        // Payment stays null when there is no purchase, so the request can carry the person alone.
        Payment payment = null;

        if (purchase != null) {
            // The userId argument becomes the Payment's user id, and the purchase supplies the
            // product id, package, token, order id, time and state. The "tv" value matches the one
            // given to both purchase flows.
            payment = new Payment(userId, purchase.getSku(), purchase.getPackageName(), purchase.getToken(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getPurchaseState(), "tv");
        }

        return new RegistrationObjRequest(person, payment);
    }
}
