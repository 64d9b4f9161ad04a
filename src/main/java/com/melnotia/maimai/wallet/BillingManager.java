/*
 * Wraps a Play Billing client: the constructor builds it with pending purchases enabled and itself
 * as the purchase listener, then connects, and on a successful setup notifies the listener and
 * loads owned purchases. Each public request goes through executeServiceRequest, which runs the
 * request at once while the connected flag is set, or otherwise starts a new connection and runs
 * it from that setup callback. Queried and newly reported purchases must pass a signature check
 * against PUBLIC_KEY before they enter the shared purchases list handed to the listener. Consumes
 * are deduplicated by token, and destroy drops the listener so later callbacks reach nobody.
 */
package com.melnotia.maimai.wallet;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melnotia.log.Logger;
import com.melnotia.maimai.net.model.pay.PayOrder;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.utils.AesUtils;
import com.melnotia.maimai.utils.DeviceUtils;
import com.melnotia.maimai.utils.HashUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to it
 * through BillingClient and caches temporary states/data if needed.
 */
public class BillingManager implements PurchasesUpdatedListener {
    public static final String TAG = "BillingManager";

    /**
     * Base64 public key used by verifyPurchaseSignature; which of the two strings is used depends
     * on DeviceUtils.isKitolite() at class initialization, so it is fixed for the life of the
     * process.
     */
    private static final String PUBLIC_KEY =
            DeviceUtils.isKitolite() ?
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAh1YWGr6bt3N7ICkiiNrWRJ3Oh9pasUQqPS23NjuU4wKkYkIyqY0yWQGRiqyRJxheHqb1ObSRd8TrltgwmE/TxlIBxek32/hhasC8YkNSJiQoQ2Gwllrs0kbULb7QWeyZmSZMLyMCxMF3aJDKQZW784mZulXG3hdbN0DOrI85u5UnNYi+oqVVtg8LjPlWUgo1YxhFSh97JPObsEdD84RjyP41rBHT2nqjUpHzPP8U5ruWWi5VbXyca8be6n0tEfa8g9Lkh6/DPehP0hUdKrQPdzIZcJxE7YZtYtePGNh9TlcRoHCeC9j3DHuRg+OUNizwXZVBcgU+FXfyhPOMH4OX2QIDAQAB"
                    :
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApRZaJ8qSA6rwWhwSgKMay8Bcq6sUp/HW2I783/D/HCf4ldKtWUXGyycvynLHxBTQZcYlw4tBQUvTIbgKB+UngSfany9phbjd12ZHE1OrM89PYXr/UOQUM/GGvZZdo4LzlMszwIOVpKIyO8o2hSAW/aeYluVvT+6O1DaXDxRHMewf+xnpZd5HVgdnjF5aGsQGw60pQWJuq2f8nkIjhw1XugeMIEMLmgr1nK8K/AXy1WUjKWnZ69+j2M/b4jKis4c5f44Kdmvn7LrAjvTf9nAgBIaPhxnCoS6O9LNbs209PIoWavfw/e/nHHfk4l53pypXoOGdJAMBOUgPTr5YFGzLdwIDAQAB";

    public static final int NO_RESPONSE = -1;

    /**
     * Set to null by destroy only when the client was ready; querySkuDetails, startConnection and
     * the purchase query check for null before using it.
     */
    private BillingClient billingClient;

    private final Activity activity;
    /**
     * Cleared by destroy; every callback path checks it for null, so results that arrive after
     * destroy are dropped.
     */
    private BillingListener listener;

    // Response code of the last billing setup
    private int setupResultCode;

    // Purchases whose signature was verified
    private final List<Purchase> purchases = new ArrayList<>();

    // Whether the billing client is currently connected
    private boolean connected;

    /**
     * Tokens already passed to scheduleConsume; created on the first call and not pruned here, so
     * each token is sent for consumption at most once per manager instance.
     */
    private Set<String> pendingConsumeTokens;

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */

    public interface BillingListener{
        // Callback when the billing client setup finished successfully
        void onSetupFinished();

        /**
         * Receives the manager's own verified list, not the raw list from the billing library, so
         * it holds only purchases whose signature passed.
         */
        void onPurchasesLoaded(List<Purchase> purchases);

        // Callback when the consumption of a purchase is finished (with success or failure)
        void onConsumeFinished(PayOrder order, String token, int result);
    }

    public interface ServiceConnectedListener{

        void onServiceConnected(int resultCode) ;
    }


    /**
     * The activity serves both as the builder context and as the host for launchBillingFlow; setup
     * is asynchronous, so the client is not yet connected when the constructor returns.
     */
    public BillingManager(Activity activity, BillingListener listener) {
        Logger.tag(TAG).debugAll("Creating Billing client.");
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        Logger.tag(TAG).debugAll("Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                if(BillingManager.this.listener !=null)BillingManager.this.listener.onSetupFinished();
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Logger.tag(TAG).debugAll("Setup successful. Querying inventory.");
                // Owned purchases go through the same verification path as newly reported ones.
                queryPurchases2();
            }
        });
    }


    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    @Override
    public void onPurchasesUpdated(BillingResult br, List<Purchase> purchases) {
        int response = br.getResponseCode();
        // Only an OK response with a non-null list is processed; an OK response with a null list
        // falls to the last branch and is logged as an unknown code.
        if (response == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Purchases are appended to the existing list; only handleInventoryResult clears it
            // first, so live updates accumulate on top of the last query.
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }

            if(listener !=null){
                // Passes the whole accumulated list, including purchases reported earlier, not
                // only the ones in this update.
                listener.onPurchasesLoaded(this.purchases);
            }

        } else if (response == BillingClient.BillingResponseCode.USER_CANCELED) {
            Logger.tag(TAG).debugAll("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Logger.tag(TAG).debugAll("onPurchasesUpdated() got unknown resultCode: " + response);
        }
    }

    /**
     * Start a purchase flow
     */
    public void launchPurchaseFlow(final SkuDetails params) {
        // Runs immediately when connected, otherwise after a reconnect succeeds; if the reconnect
        // fails the flow is never launched and nothing is reported.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Logger.tag(TAG).debugAll("Launching in-app purchase flow");
                BillingFlowParams purchaseParams;
                purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(params)
                        .ʻ(HashUtils.hash(AesUtils.encrypt("" + UserSession.getUid())))
                        .build();
                // This result only says whether the flow could start; the purchase outcome arrives
                // later in onPurchasesUpdated.
                BillingResult billingResult = billingClient.launchBillingFlow(activity, purchaseParams);
                Logger.tag(TAG).debugAll("launchBillingFlow result code=%s message=%s",
                        billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        });
    }

    public Context getContext() {
        return activity;
    }

    public void destroy(){
        Logger.tag(TAG).debugAll("Destroying the manager.");
        listener = null;
        try{
            // endConnection is only called when the client reports ready; a client that is not
            // ready keeps its reference, and any exception during shutdown is printed and
            // swallowed.
            if (billingClient != null && billingClient.isReady()) {
                billingClient.endConnection();
                billingClient = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Does nothing once destroy has cleared the client; the caller's listener is invoked from the
     * library's callback, possibly after a reconnect.
     */
    public void querySkuDetails(final String itemType,final List<String> skuList, final SkuDetailsResponseListener listener){

        if(this.billingClient==null){
            return;
        }

        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if(listener!=null){
                            listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                        }
                    }
                });
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * The duplicate check happens before the request is queued, so a second call with the same
     * token is skipped even while the first is still waiting for a connection.
     */
    public void scheduleConsume(final PayOrder order, final String purchaseToken) {
        if(pendingConsumeTokens==null){
            pendingConsumeTokens = new HashSet<>();
        }else if(pendingConsumeTokens.contains(purchaseToken)){
            Logger.tag(TAG).debugAll("Token was already scheduled to be consumed - skipping...");
            return;
        }
        pendingConsumeTokens.add(purchaseToken);

        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {

                // The order is carried through the closure so the listener can match the result to
                // the order that started it; the result is the raw billing response code.
                if(listener !=null){
                    listener.onConsumeFinished(order, outToken, billingResult.getResponseCode());
                }
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                ConsumeParams consumeParams = ConsumeParams.newBuilder().ʻ(purchaseToken).build();
                billingClient.consumeAsync(consumeParams, consumeListener);
            }
        });

    }

    /**
     * Holds the code of the most recent setup callback, including reconnects started by
     * executeServiceRequest; before any callback it is the int default 0.
     */
    public int getSetupResultCode() {
        return setupResultCode;
    }

    private void handlePurchase(Purchase purchase) {
        // A purchase that fails verification is only logged; it stays out of the list and never
        // reaches the listener.
        if (!verifyPurchaseSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Logger.tag(TAG).debugAll("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        Logger.tag(TAG).debugAll("Got a verified purchase: " + purchase);
        purchases.add(purchase);
    }


    private void handleInventoryResult(Purchase.PurchasesResult result) {
        // Also returns after destroy or on a failed query, leaving the previous purchase list
        // untouched.
        if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.tag(TAG).warn("Billing client was null or result code ("
                    + result.getResponseCode()
                    + ") was bad - quitting");

            return;
        }

        Logger.tag(TAG).debugAll("Query inventory was successful.");
        // Update the UI and purchases inventory with new list of purchases
        purchases.clear();

        // Re-enters the same handling as live updates, so the cleared list is rebuilt only from
        // verified purchases.
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    /**
     * Synchronous feature check that needs a non-null billingClient, which queryPurchases2 checks
     * before calling it.
     */
    public boolean areSubscriptionsSupported2() {
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.tag(TAG).warn("areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }

        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }


    // ========================= REFRESH and QUERY FUNCTIONS

    /**
     * Request and handle a query of in-app purchases and subscriptions
     */
    public void queryPurchases2() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Start time for the elapsed-time logs below.
                long time = System.currentTimeMillis();
                if(billingClient==null)return;

                // Synchronous query of in-app items; subscription purchases are merged into this
                // result's list so handleInventoryResult sees both.
                Purchase.PurchasesResult purchasesResult2 = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                Logger.tag(TAG).debugAll("Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported2()) {
                    Purchase.PurchasesResult subscriptionResult
                            = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    List<Purchase> subscriptionsList = subscriptionResult.getPurchasesList();
                    Logger.tag(TAG).debugAll("Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - time) + "ms");
                    Logger.tag(TAG).debugAll("Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode()
                            + " res: " + (subscriptionsList ==null?0: subscriptionsList.size()));

                    // Subscriptions are appended only when the subscription query was OK and both
                    // lists exist; otherwise the in-app result goes on alone and an error is
                    // logged.
                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && subscriptionsList != null && purchasesResult2 .getPurchasesList() != null)
                        purchasesResult2 .getPurchasesList().addAll(subscriptionsList);
                    else {
                        Logger.tag(TAG).error("Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult2 .getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger.tag(TAG).debugAll("Skipped subscription purchases query since they are not supported");
                } else {
                    Logger.tag(TAG).warn("queryPurchases() got an error response code: " + purchasesResult2 .getResponseCode());
                }

                // Called in every branch, so a failed in-app response code ends there without
                // clearing the current list.
                handleInventoryResult(purchasesResult2 );

            }
        });
    }

    /**
     * Each call registers a new state listener; onConnected2 runs only on OK, so after a failed
     * setup the pending request is dropped while its code is still recorded.
     */
    public void startConnection(final Runnable onConnected2){
        if(billingClient==null)return;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                Logger.tag(TAG).debugAll("Setup finished. Google play connect and response code: " + billingResult.getResponseCode());

                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                    connected = true;
                    if(onConnected2!=null) onConnected2.run();
                }
                // Recorded after onConnected2 runs, so code inside that Runnable still sees the
                // previous setup code.
                setupResultCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next executeServiceRequest sees it and reconnects.
                connected = false;
            }
        });
    }


    /**
     * There is no queue: each request made while disconnected starts its own connection attempt
     * and runs once inside that attempt's setup callback.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifyPurchaseSignature(String signedData, String signature) {
        // Throws instead of returning false when the key contains the marker text
        // "CONSTRUCT_YOUR", so that case surfaces as an exception rather than as a rejected
        // purchase.
        if(PUBLIC_KEY.contains("CONSTRUCT_YOUR")) throw new RuntimeException("Please update your app's public key at: "
                + "BASE_64_ENCODED_PUBLIC_KEY");
        try {
            // An IOException from PurchaseVerifier counts as a failed verification.
            return PurchaseVerifier.verifyPurchase(PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            Logger.tag(TAG).error("Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }



}
