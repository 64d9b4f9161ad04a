/*
 * Drives in-app purchases through Huawei IAP and reports every asynchronous result through one
 * Callback keyed by the CODE_ constants. loadProducts fetches product info for a fixed consumable
 * id. gotoPay first queries owned consumables: it either re-reports an owned, signature-checked
 * purchase or creates a purchase intent whose payment screen returns through handleActivityResult,
 * where a verified success is sent as CODE_PURCHASED. consumePurchase extracts the token from
 * purchase data JSON and reports CODE_CONSUMED, or CODE_CONSUME_FAILED when the product was
 * already consumed. Most other failures surface only as toasts and logs.
 */
package com.melnotia.maimai.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.melnotia.log.Logger;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.wallet.keys.PublicKeyHolder;
import com.melnotia.maimai.wallet.huawei.SignatureVerifier;

import java.util.ArrayList;

import org.json.JSONException;

public class HuaweiBillingManager {
    public static final String TAG = "HWBillingManager";

    /**
     * Request code given to startResolutionForResult; handleActivityResult acts only on this code,
     * so the activity result must be forwarded with the same value.
     */
    public static final int REQUEST_CODE_RESOLUTION =  4002;
    /**
     * Callback payloads: CODE_PRODUCTS_LOADED carries the product info list, CODE_PURCHASED a
     * PurchaseResultInfo, CODE_CONSUMED a ConsumeOwnedPurchaseResult and CODE_CONSUME_FAILED the
     * extra string given to consumePurchase.
     */
    public static final int CODE_PRODUCTS_LOADED = 1000;
    public static final int CODE_PURCHASED = 1001;
    public static final int CODE_CONSUMED = 1002;
    public static final int CODE_CONSUME_FAILED = 1003;

    public static String getBrand(){
        return Build.BRAND;
    }
    /**
     * Compares Build.BRAND lower-cased against both brand names, so "HUAWEI" and "Honor" both
     * match.
     */
    public static boolean isHuaweiDevice(){
        return getBrand().toLowerCase().equals("honor")||getBrand().toLowerCase().equals("huawei");
    }

    /**
     * Single receiver for every asynchronous result; replaced by setCallback, and each result is
     * dropped while it is null.
     */
    private Callback<Integer, Object> callback;

    /**
     * Set only by a successful load with a non-empty list and not reset here, so a later failed
     * load leaves it true.
     */
    private boolean productsLoaded = false;

    public void setCallback(Callback<Integer, Object> callback) {
        this.callback = callback;
    }

    public void loadProducts(final Activity activity){
        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(buildProductInfoReq());
        task.addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                handleProducts((ProductInfoResult)o);
            }

            public void handleProducts(ProductInfoResult result){
                // A null result or an empty product list leaves productsLoaded unchanged and sends
                // no callback.
                if(result==null) return;
                if(result.getProductInfoList().isEmpty()) return;
                // Set before the callback check, so the flag flips even when no callback is
                // registered.
                productsLoaded = true;
                if(HuaweiBillingManager.this.callback!=null){
                    HuaweiBillingManager.this.callback.onCallback(CODE_PRODUCTS_LOADED, result.getProductInfoList());
                    Logger.tag(TAG).debugAll("LOAD_SUCCESS");
                }
            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, e.getMessage());
                if (e instanceof IapApiException) {
                    int returnCode = ((IapApiException)e).getStatusCode();
                    // A not-signed-in status gets its own toast; other IAP errors show the library
                    // message, and any other exception shows a generic text.
                    if (returnCode == OrderStatusCode.ORDER_HWID_NOT_LOGIN){
                        Toast.makeText(activity, "Please sign in to the app with a HUAWEI ID.", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private ProductInfoReq buildProductInfoReq(){
        ProductInfoReq req = new ProductInfoReq();
        // PriceType: 0: consumable; 1: non-consumable; 2: subscription
        req.setPriceType(0);
        ArrayList<String> productIds = new ArrayList<>();
        // The only product id requested here, so loadProducts reports at most this product.
        productIds.add("kito.android.99to100");
        req.setProductIds(productIds);
        return req;
    }

    /**
     * priceType goes into the purchase intent, but the owned-purchases check always queries
     * consumables, type 0, whatever priceType is.
     */
    public void gotoPay(final Activity activity, final String productId, final int priceType){
        Logger.tag(TAG).debugAll("gotoPay:"+productId);
        final IapClient iapClient = Iap.getIapClient(activity);
        iapClient.obtainOwnedPurchases(buildOwnedPurchasesReq()).addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                handleOwnedPurchases((OwnedPurchasesResult)o);
            }

            public void handleOwnedPurchases(OwnedPurchasesResult ownedPurchasesResult){
                // If the product is already owned, the stored purchase is re-reported instead of
                // starting a new payment.
                if (ownedPurchasesResult.getItemList().contains(productId)) {
                    Logger.tag(TAG).debugAll("ownedPurchasesResult.getItemList().contains:"+productId);
                    // The item, signature and purchase data lists are parallel, so one index picks
                    // matching entries; for productId at index 2, the third signature and third
                    // data string are used.
                    int index = ownedPurchasesResult.getItemList().indexOf(productId);
                    // Already own the product, report it as purchased
                    String ownedSignature = ownedPurchasesResult.getInAppSignature().get(index);
                    String ownedData = ownedPurchasesResult.getInAppPurchaseDataList().get(index);
                    // A failed signature check shows a toast and stops; nothing reaches the
                    // callback.
                    if(!SignatureVerifier.verify(ownedData, ownedSignature, PublicKeyHolder.getPublicKey())){
                        Logger.tag(TAG).debugAll("owned purchase signature check failed:"+productId);
                        Toast.makeText(activity, "Pay successful,sign failed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Builds a PurchaseResultInfo so this path hands the callback the same type as
                    // a fresh purchase in handleActivityResult.
                    PurchaseResultInfo info = new PurchaseResultInfo();
                    info.setInAppDataSignature(ownedSignature);
                    info.setInAppPurchaseData(ownedData);
                    if(callback!=null) callback.onCallback(CODE_PURCHASED, info);
                } else {
                    // Not owned: a purchase intent is created and the payment screen is launched
                    // from its status.
                    Task<PurchaseIntentResult> task =iapClient.createPurchaseIntent(buildPurchaseIntentReq(priceType, productId));
                    task.addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            handlePurchaseIntent((PurchaseIntentResult)o);
                        }

                        public void handlePurchaseIntent(PurchaseIntentResult result){
                            Log.i(TAG, "createPurchaseIntent, onSuccess");
                            Logger.tag(TAG).debugAll("createPurchaseIntent, onSuccess:"+productId);
                            // Get payment intent result
                            if (result == null) {
                                Logger.tag(TAG).debugAll("result is null");
                                return;
                            }
                            Status status = result.getStatus();
                            if (status == null){
                                Logger.tag(TAG).debugAll("status is null");
                                return;
                            }
                            // The payment screen starts through the status resolution; its result
                            // returns to the activity with REQUEST_CODE_RESOLUTION and must be
                            // passed to handleActivityResult.
                            if (status.hasResolution()) {
                                try {
                                    status.startResolutionForResult(activity, REQUEST_CODE_RESOLUTION);
                                } catch (IntentSender.SendIntentException exp) {
                                    Logger.tag(TAG).debugAll(exp.getMessage());
                                }
                            } else{Logger.tag(TAG).debugAll("intent is null");return;}
                        }
                    });
                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, e.getMessage());
                            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                            // Failures here are only toasted and logged; the callback is not
                            // called.
                            if(e instanceof IapApiException){
                                int returnCode = ((IapApiException)e).getStatusCode();
                                Logger.tag(TAG).debugAll("createPurchaseIntent, returnCode: " + returnCode);
                            }
                        }
                    });
                }
            }


        });
    }

    private PurchaseIntentReq buildPurchaseIntentReq(int priceType, String productId){
        Logger.tag(TAG).debugAll("createPurchaseIntentReq:"+productId);

        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        req.setDeveloperPayload("test");
        return req;
    }

    private OwnedPurchasesReq buildOwnedPurchasesReq(){
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        //PriceType: 0: consumable; 1: non-consumable; 2: auto-renewing subscription; 3: non-auto-renewing subscription
        req.setPriceType(0);
        return req;
    }

    /**
     * Ignores every other request code; with no Intent data it only shows a toast, otherwise the
     * parsed return code decides the outcome.
     */
    protected void handleActivityResult(Activity activity,int requestCode, int resultCode, Intent data){
        switch (requestCode) {
            case REQUEST_CODE_RESOLUTION:
                if(data==null)Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                else{
                    IapClient iapClient = Iap.getIapClient(activity);
                    PurchaseResultInfo purchaseResultInfo = iapClient.parsePurchaseResultInfoFromIntent(data);
                    Logger.tag(TAG).debugAll("OrderStatusCode code:"+purchaseResultInfo.getReturnCode());
                    switch(purchaseResultInfo.getReturnCode()){
                        case OrderStatusCode.ORDER_STATE_CANCEL:
                            Toast.makeText(activity, "user cancel", Toast.LENGTH_SHORT).show();
                            break;

                        case OrderStatusCode.ORDER_PRODUCT_OWNED:
                            Toast.makeText(activity, "you have owned the product", Toast.LENGTH_SHORT).show();
                            break;

                        // Success still needs a valid signature over the purchase data before
                        // CODE_PURCHASED is sent; a bad signature shows a toast and sends nothing.
                        case OrderStatusCode.ORDER_STATE_SUCCESS:
                            String inAppPurchaseDataStr = purchaseResultInfo.getInAppPurchaseData();
                            String inAppPurchaseDataSignature = purchaseResultInfo.getInAppDataSignature();
                            if(!SignatureVerifier.verify(inAppPurchaseDataStr, inAppPurchaseDataSignature, PublicKeyHolder.getPublicKey())){
                                Toast.makeText(activity, "Pay successful,sign failed", Toast.LENGTH_SHORT).show();
                            }else{
                                if(callback!=null) callback.onCallback(CODE_PURCHASED, purchaseResultInfo);
                            }
                            break;

                        // Any other return code is reported only as a failure toast.
                        default:
                            Toast.makeText(activity, "Pay failed", Toast.LENGTH_SHORT).show();
                            break;
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * purchaseData must be the in-app purchase data JSON, since buildConsumeReq parses the token
     * out of it; extra is passed back unchanged only in the already-consumed case.
     */
    public void consumePurchase(final Context context, String purchaseData, final String extra){
        Logger.tag(TAG).debugAll("consumeOwnedPurchase:"+purchaseData);

        Log.i(TAG, "call consumeOwnedPurchase");
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(context).consumeOwnedPurchase(buildConsumeReq(purchaseData));
        task.addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                handleConsumeResult((ConsumeOwnedPurchaseResult)o);
            }

            public void handleConsumeResult(ConsumeOwnedPurchaseResult result){
                Log.i(TAG, "consumeOwnedPurchase success");
                if(callback!=null) callback.onCallback(CODE_CONSUMED, result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, e.getMessage());
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                if (e instanceof IapApiException) {
                    IapApiException apiException = ((IapApiException)e);
                    apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    // Only the already-consumed status reaches the callback, as
                    // CODE_CONSUME_FAILED with extra; every other failure is only toasted and
                    // logged.
                    if (returnCode == OrderStatusCode.ORDER_PRODUCT_CONSUMED){
                        if(callback!=null) callback.onCallback(CODE_CONSUME_FAILED, extra);
                    }
                    //Obtain the specific error, which can be transferred from |status|.
                    Log.e(TAG, "consumeOwnedPurchase fail,returnCode: " + returnCode);
                }
            }
        });

    }

    public boolean isProductsLoaded() {
        return productsLoaded;
    }

    /**
     * On malformed JSON the exception is logged and the request is returned with no purchase token
     * set.
     */
    private ConsumeOwnedPurchaseReq buildConsumeReq(String purchaseData){
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        try {
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseData);
            req.setPurchaseToken(inAppPurchaseData.getPurchaseToken());
        } catch (JSONException e) {
            Log.e(TAG, "createConsumeOwnedPurchaseReq JSONExeption");
        }
        return req;
    }
}
