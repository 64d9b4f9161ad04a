/*
 * Shows the user's wallet (avatar, name, id, coin balance, recharge products and extra links) and
 * runs in-app recharge through Google Play Billing when payType is 1 or Huawei IAP when payType is
 * 2. Each store purchase is first saved as a WalletBean in the local wallet database and then
 * submitted to the server with walletPayOrderV2. A final CODE_SUCCESS or CODE_FAIL status leads to
 * consuming the purchase in the store, and the store's consume callback deletes the local record.
 * Records still in the database are resubmitted each time the view is created, and failed
 * submissions go into pendingOrders, which a Handler loop retries once per second until each order
 * reaches its retry limit.
 */
package com.melnotia.maimai.wallet.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.melnotia.log.Logger;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.storage.config.ConfigStorage;
import com.melnotia.maimai.common.util.ClipboardUtils;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.db.wallet.WalletBean;
import com.melnotia.maimai.db.wallet.WalletDao;
import com.melnotia.maimai.db.wallet.WalletDatabase;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.events.GoldExchangedEvent;
import com.melnotia.maimai.events.ResetEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.pay.GoogleProdInfo;
import com.melnotia.maimai.net.model.pay.PayOrder;
import com.melnotia.maimai.net.model.pay.PayResult;
import com.melnotia.maimai.net.model.pay.RechargeProductsItem;
import com.melnotia.maimai.net.model.pay.WalletData;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.ui.glide.GlideUtils;
import com.melnotia.maimai.utils.DeviceUtils;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.GsonUtils;
import com.melnotia.maimai.utils.PreferenceUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.huawei.HuaweiPayUtils;
import com.melnotia.maimai.wallet.DistributionAgreeDialog;
import com.melnotia.maimai.wallet.R;
import com.melnotia.maimai.wallet.RechargeActivity;
import com.melnotia.maimai.wallet.WalletUtils;
import com.melnotia.maimai.wallet.BillingManager;
import com.melnotia.maimai.wallet.adapter.MyWalletAdapter;
import com.melnotia.maimai.wallet.adapter.WalletExtraAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Expects to be hosted in RechargeActivity, whose onRoomLeft() object supplies the Huawei IAP
 * calls. payType, walletData, skuDetailsList and pendingOrders are shared between UI callbacks,
 * IO-thread tasks started with ThreadUtils and the main-thread Handler that runs the retry loop
 * and the delayed status checks.
 */
public class MyWalletFragment extends BaseFragment {

    /**
     * Shared log tag; loadProperties logs under the same literal "BillingManager", so all billing
     * traces of this screen appear under one tag.
     */
    private static final String TAG = "BillingManager";
    /**
     * Preference key that keeps the chosen payType across sessions; onViewCreated reads it with a
     * default of 1.
     */
    private static final String PAY_TYPE_KEY = "pay_type";

    View rechargeLayout;
    View rechargePayTypeLayout;
    LinearLayout googlePayTypeLayout;
    LinearLayout huaweiPayTypeLayout;

    RecyclerView productRecycler;
    MyWalletAdapter walletAdapter;

    BillingManager billingManager;
    WalletData walletData;
    WalletDao walletDao;
    Handler handler;

    /**
     * 1 selects the Google billing path and 2 the Huawei path: loadProperties sends channel "" or
     * "huawei", setupBillingClient returns early for 2 and initHuaweiIap returns early for 1.
     */
    int payType = 1;
    RechargeProductsItem selectedProduct;
    /**
     * Set only once, to the first SKU of the first successful SKU query; its ˈ() value is sent
     * with every property request and compared again in queryPurchases on resume.
     */
    SkuDetails selectedSkuDetails;

    /**
     * Cache of the last successful SKU query, replaced as a whole in setupBillingClient and
     * searched linearly by startPurchase, skuPrice and skuTitle.
     */
    List<SkuDetails>  skuDetailsList = new ArrayList<>();
    /**
     * Orders whose server submission failed, keyed by orderId. Entries are removed on a final
     * CODE_SUCCESS or CODE_FAIL status, or by the retry loop once retryCount reaches 3.
     */
    ConcurrentHashMap<String, RetryOrder> pendingOrders = new ConcurrentHashMap();
    private RecyclerView extraRecycler;
    private WalletExtraAdapter extraAdapter;
    private ImageView avatarView;
    private TextView usernameView;
    private TextView mmidView;
    private TextView moneyView;
    ImageView googlePayCheck;
    ImageView huaweiPayCheck;
    /**
     * Becomes true after the first SKU query with response code 0 and gates the Google branch of
     * startPurchase; the code here never sets it back to false.
     */
    private boolean billingReady = false;
    /**
     * Guards the one extra loadProperties(true) that follows the first SKU query, so the reload
     * chain ends after its second round.
     */
    boolean firstLoad = true;

    /**
     * The Bundle is empty; the fragment reads no arguments.
     */
    public static MyWalletFragment newInstance() {

        Bundle args = new Bundle();
        MyWalletFragment fragment = new MyWalletFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any GoldExchangedEvent refreshes the wallet silently.
     */
    @Subscribe
    public void onGoldEx(GoldExchangedEvent event) {
        loadProperties(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mywallet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The constant is on the left, so a null channel from DeviceUtils gives false instead of
     * throwing; the compare ignores case.
     */
    public boolean isGooglePlay() {
        return "googleplay".equalsIgnoreCase(DeviceUtils.getChannel());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        walletDao = WalletDatabase.getInstance(getContext()).getWalletDao();
        // With no stored value the Google path (1) is used.
        payType = PreferenceUtils.getInt(getContext(), PAY_TYPE_KEY, 1);
        // On the googleplay channel a stored Huawei choice is overwritten with 1 and saved, so
        // that channel never starts on the Huawei path.
        if (isGooglePlay() && payType == 2) {
            payType = 1;
            PreferenceUtils.putInt(getContext(), PAY_TYPE_KEY, payType);
        }
        // 打开钱包页面，检测内购订单是否有遗漏，有的话 补单
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask() {
            @Override
            public Object doInBackground() throws Throwable {
                // Replays every order stored for the current uid on an IO thread. Records are
                // deleted only by the store consume callbacks, so an order whose submission or
                // consumption did not finish is resubmitted each time the view is created; a null
                // list skips the replay.
                final List<WalletBean> list = walletDao.findByUid(UserSession.getUid());
                if (list == null) {
                    return null;
                }
                Logger.tag(TAG).debugAll("查询本地数据库未消费成功的订单，Uid：" + UserSession.getUid() + ",数量：" + list.size());
                for (WalletBean bean : list) {
                    Logger.debug(bean.orderId+",uid:"+bean.uid);
                    PayOrder order = new PayOrder();
                    order.uid = UserSession.getUid();
                    order.amount = bean.amount;
                    order.unit = bean.unit;
                    order.payMethod = bean.payMethod;
                    order.chId = bean.chId;
                    order.prodId = bean.prodId;
                    // item was stored as JSON with GsonUtils.toJson2 and is rebuilt here so the
                    // order carries its product again.
                    order.item = GsonUtils.fromJson(bean.item,RechargeProductsItem.class);
                    order.sku = bean.sku;
                    order.orderId = bean.orderId;

                    final GoogleProdInfo info = new GoogleProdInfo();
                    info.purchaseData = bean.purchaseData;
                    info.signature = bean.signature;

                    // Records whose chId is neither "huawei" nor "google" are left in the database
                    // untouched. Only the Google path uses the stored purchaseToken; Huawei
                    // records are saved with an empty token.
                    if ("huawei".equals(bean.chId)) {
                        Logger.tag(TAG).debugAll("华为支付本地数据补单，Uid：" + UserSession.getUid() + ",orderId：" + bean.orderId);
                        submitHuaweiOrder(order, info);
                    }else if("google".equals(bean.chId)){
                        Logger.tag(TAG).debugAll("谷歌支付本地数据补单，Uid：" + UserSession.getUid()+ ",orderId：" + bean.orderId);
                        submitGoogleOrder(order, info, bean.purchaseToken);
                    }
                }
                return null;
            }
            @Override
            public void onSuccess(Object result) {

            }
        });

        // Created before retryPendingOrders, which posts to it at once; the submit methods also
        // post their delayed status checks to it, including submits started by the replay task
        // above.
        handler = new Handler();
        // With pendingOrders empty, this posted loop runs once after one second, finds nothing and
        // stops; queueOrderRetry starts it again when the first failed order is added.
        retryPendingOrders();
        initViews();
        initViewsAndAdapters();
        // Called last because its response handler fills walletAdapter and extraAdapter, which
        // initViewsAndAdapters creates.
        loadProperties(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks on each resume whether the selected SKU's ˈ() value has changed since it was
        // stored, and reloads the wallet if so.
        queryPurchases();
    }

    /**
     * Fetches wallet data for the current payType and refreshes the header, product grid and extra
     * links. Only calls with showPregress true also (re)create the store client:
     * setupBillingClient for payType 1, initHuaweiIap for payType 2, each returning early for the
     * other type.
     */
    private void loadProperties(boolean showPregress) {
        if (showPregress) {
            showPregress();
        }

        // Example: payType 1 sends channel "", payType 2 sends "huawei", so the server returns the
        // product list for that store.
        String channel = payType == 1 ? "" : "huawei";

        // Until the first SKU query has set selectedSkuDetails the second argument is "".
        addObserver(MaiMaiAgent.walletRechargePropertyInfoV2(channel, selectedSkuDetails != null ? selectedSkuDetails.ˈ(): "").subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handleWalletResponse((HttpResponse) response);
            }

            @Override
            public void onFailure(BaseException error) {
                Logger.tag("BillingManager").debugAll("/wallet/recharge/propertyInfo/v2 walletDataHttpResponse error");

            }

            public void handleWalletResponse(HttpResponse<WalletData> walletDataHttpResponse) {
                Logger.tag("BillingManager").debugAll("/wallet/recharge/propertyInfo/v2 walletDataHttpResponse= %s ", walletDataHttpResponse);
                // A response with success false changes nothing; onFailure only logs, and onFinish
                // dismisses the progress either way.
                if (walletDataHttpResponse.success) {
                    walletData = walletDataHttpResponse.data;
                    // walletData is kept even when the fragment is detached, but views are not
                    // touched then.
                    if (getActivity() == null) return;

                    bindUserInfo();

                    // Clearing then adding replaces the grid contents, so a reload for another pay
                    // type shows only that store's products.
                    walletAdapter.getData().clear();
                    walletAdapter.addData(walletData.getRechargeProducts());

                    // setNewInstance replaces the extra-link list with the one from this response.
                    extraAdapter.setNewInstance(walletDataHttpResponse.data.extraUrls);

                    // SKU ids are taken from getStoreProductId in server order; these are the ids
                    // queried from Google and matched against Huawei purchase data.
                    List<String> skuList = new ArrayList<>();
                    for (RechargeProductsItem item : walletData.getRechargeProducts()) {
                        skuList.add(item.getStoreProductId());
                    }
                    // Chain on the Google path: loadProperties(true) creates the client, the first
                    // successful SKU query sets selectedSkuDetails and calls loadProperties(true)
                    // again, which destroys and recreates the client; firstLoad is false by then,
                    // so the chain stops.
                    if (showPregress) {
                        setupBillingClient(skuList);
                        initHuaweiIap();
                    }



                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissPregress();
            }
        }));

    }

    /**
     * Loads Huawei products and registers a single callback keyed by an int state. 1000 only logs,
     * 1001 handles a new purchase, 1002 handles a finished consumption and 1003 handles an order
     * that was already consumed; other states are ignored.
     */
    private void initHuaweiIap() {
        if (payType == 1) {
            return;
        }
        // When HuaweiPayUtils reports IAP unavailable nothing is loaded, isProductsLoaded stays as
        // it was and startPurchase does nothing for payType 2.
        if (HuaweiPayUtils.isAvailable(getContext())) {
            ((RechargeActivity) getActivity()).onRoomLeft().loadProducts(getActivity());
            ((RechargeActivity) getActivity()).onRoomLeft().setCallback(new Callback() {
                @Override
                public void onCallback(Object state, Object obj) {
                    int state1 = (int) state;
                    // State 1000 is logged and needs no further work.
                    if (state1 == 1000) {
                        Logger.tag(TAG).debugAll("HW 加载成功=%s", obj);
                        return;
                    } else if (state1 == 1001) {
                        Logger.tag(TAG).debugAll("HW 商店购买成功 result=%s", obj);

                        try {

                            PurchaseResultInfo result = (PurchaseResultInfo) obj;
                            JSONObject jsonObject = new JSONObject(result.getInAppPurchaseData());
                            // 解析 原文中的product_id
                            String productId = jsonObject.getString("productId");

                            // 匹配本地商店数据
                            RechargeProductsItem item = null;
                            // Matches on getStoreProductId; a purchase for a product not in the
                            // current walletData list returns here without saving or submitting
                            // anything.
                            for (RechargeProductsItem i : walletData.getRechargeProducts()) {
                                if (productId.equals(i.getStoreProductId())) {
                                    item = i;
                                    break;
                                }
                            }
                            if (item == null) {
                                return;
                            }
                            // Amount comes from the product's cost, unit is fixed to "USD" and
                            // payMethod to "app"; sku and orderId use optString, so a missing
                            // field gives "".
                            final PayOrder order = new PayOrder();
                            order.uid = UserSession.getUid();
                            order.amount = item.getCost();
                            order.unit = "USD";
                            order.payMethod = "app";
                            order.chId = "huawei";
                            order.prodId = item.getProductId();
                            order.item = item;
                            order.sku = jsonObject.optString("productId");
                            order.orderId = jsonObject.optString("orderId");

                            final GoogleProdInfo prodInfo = new GoogleProdInfo();
                            prodInfo.purchaseData = result.getInAppPurchaseData();
                            prodInfo.signature = result.getInAppDataSignature();

                            // The record is inserted before submission so that, if the submission
                            // never completes, the replay in onViewCreated sends it again; the
                            // token column is "" for Huawei.
                            ThreadUtils.executeByIo(new ThreadUtils.SimpleTask() {
                                @Override
                                public Object doInBackground() throws Throwable {
                                    WalletBean bean = new WalletBean(order.uid, order.amount, order.unit, order.payMethod, order.chId, order.prodId, GsonUtils.toJson2(order.item), order.sku, order.orderId, prodInfo.purchaseData, prodInfo.signature,"");
                                    walletDao.insert(bean);
                                    Logger.tag(TAG).debugAll("华为下单: id: " + order.orderId);

                                    submitHuaweiOrder(order, prodInfo);
                                    return null;
                                }
                                @Override
                                public void onSuccess(Object result) {

                                }
                            });

                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else if (state1 == 1002) {
                        // State 1002: obj is a ConsumeOwnedPurchaseResult whose consume data
                        // carries the orderId used to delete the local record on an IO thread;
                        // parse or cast errors are caught there. The wallet then reloads without
                        // progress and a ResetEvent is sent.
                        Logger.tag(TAG).debugAll("HW 商店消费成功 result=%s", obj);
                        // 消费成功，删除本地数据
                        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask() {
                            @Override
                            public Object doInBackground() {
                                try {
                                    ConsumeOwnedPurchaseResult result = (ConsumeOwnedPurchaseResult) obj;
                                    JSONObject jsonObject = new JSONObject(result.getConsumePurchaseData());
                                    String id = jsonObject.optString("orderId");
                                    walletDao.deleteByUidAndOrderId(UserSession.getUid(), id);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                            @Override
                            public void onSuccess(Object result) {

                            }
                        });

                        loadProperties(false);
                        MyWalletFragment.this.sendMessage(new ResetEvent());

                    } else if (state1 == 1003) {
                        // State 1003: obj is the orderId string itself; its local record is
                        // deleted, and a failed cast is caught and printed. No reload follows in
                        // this state.
                        Logger.tag(TAG).debugAll("HW 商店重复消费 result=%s", obj);
                        // 重复消费，删除本地数据
                        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask() {
                            @Override
                            public Object doInBackground() {
                                try {
                                    String id = (String) obj;
                                    walletDao.deleteByUidAndOrderId(UserSession.getUid(), id);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                            @Override
                            public void onSuccess(Object result) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Submits a Huawei purchase to the server. Called from IO tasks, from the state 1001 handler
     * and from the retry loop; synchronized serialises starting the request, while the responses
     * arrive later through the observer.
     */
    private synchronized void submitHuaweiOrder(PayOrder order, GoogleProdInfo info) {
        dismissPregress();

        final GoogleProdInfo prodInfo = info;
        final PayOrder prdOrder = order;
        // Huawei orders send an empty title and price, unlike the Google path, which looks them up
        // from the cached SKU details.
        addObserver(MaiMaiAgent.walletPayOrderV2(order, info, "", "").subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handlePayResponse((HttpResponse) response);
            }

            @Override
            public void onFailure(BaseException error) {
                // A transport failure queues the order for retry; the toast shows only when the
                // error did not already show a server message.
                queueOrderRetry(prdOrder, prodInfo, "");
                Logger.tag(TAG).debugAll("下单失败 error");
                if (!error.showServerMsg()) {
                    com.blankj.utilcode.util.ToastUtils.showLong("Consume owned purchase fail");
                }
            }

            public void handlePayResponse(HttpResponse<PayResult> payResultHttpResponse) {
                Logger.tag(TAG).debugAll("App下单成功 payResultHttpResponse=%s", payResultHttpResponse);
                // success true with CODE_PENDING schedules one status check, CODE_SUCCESS or
                // CODE_FAIL ends the order, and any other status code changes nothing; success
                // false queues the order for retry in the else branch.
                if (payResultHttpResponse.success) {
                    if ("CODE_PENDING".equals(payResultHttpResponse.data.statusCode)) {
                        // One check after 5000 ms through walletPayAcquire. If it still reports
                        // pending or fails, nothing more is scheduled here, and the local record
                        // stays, so the order is replayed the next time the view is created.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addObserver(MaiMaiAgent.walletPayAcquire(payResultHttpResponse.data.appOrderId).subscribeWith(new HttpResponseObserver() {
                                    @Override
                                    public void onSuccess(Object response) {
                                        handleAcquireResponse((HttpResponse) response);
                                    }

                                    @Override
                                    public void onFailure(BaseException error) {
                                        Logger.tag(TAG).debugAll("轮询订单状态 walletPayAcquire");

                                    }

                                    public void handleAcquireResponse(HttpResponse<PayResult> payResultHttpResponse) {
                                        Logger.tag(TAG).debugAll("轮询订单状态 walletPayAcquire=%s", payResultHttpResponse);
                                        // Only a successful answer with a final status acts;
                                        // CODE_PENDING or any other code is ignored.
                                        if (payResultHttpResponse.success && !"CODE_PENDING".equals(payResultHttpResponse.data.statusCode)) {
                                            if ("CODE_SUCCESS".equals(payResultHttpResponse.data.statusCode)) {

                                                // Both final statuses take the same path: drop the
                                                // order from the retry queue and ask the store to
                                                // consume it, whose 1002 callback then removes the
                                                // local record.
                                                removePendingOrder(prdOrder.orderId);
                                                reportPayment(prodInfo.purchaseData, prdOrder.orderId);


                                            } else if ("CODE_FAIL".equals(payResultHttpResponse.data.statusCode)) {
                                                removePendingOrder(prdOrder.orderId);
                                                reportPayment(prodInfo.purchaseData, prdOrder.orderId);
                                            }
                                        }
                                    }
                                }));
                            }
                        }, 5000L);
                    } else if ("CODE_SUCCESS".equals(payResultHttpResponse.data.statusCode)) {

                        // Same handling as the delayed check when the first answer is already
                        // final.
                        removePendingOrder(prdOrder.orderId);
                        reportPayment(prodInfo.purchaseData, prdOrder.orderId);


                    } else if ("CODE_FAIL".equals(payResultHttpResponse.data.statusCode)) {
                        removePendingOrder(prdOrder.orderId);
                        reportPayment(prodInfo.purchaseData, prdOrder.orderId);
                    }
                } else {
                    // 其他错误
                    queueOrderRetry(prdOrder, prodInfo, "");
                }
            }
        }));
    }

    /**
     * Adds an order to pendingOrders with retryCount 1, or increments the count of an entry
     * already keyed by the same orderId. needStartQueue is read before the insert, so the retry
     * loop is started only when the map goes from empty to non-empty; a loop already running picks
     * up the new entry on its next tick.
     */
    private void queueOrderRetry(PayOrder order, GoogleProdInfo info, String token) {
        boolean needStartQueue = pendingOrders.size() <= 0;

        RetryOrder ro;
        if (pendingOrders.containsKey(order.orderId)) {
            ro = pendingOrders.get(order.orderId);
            pendingOrders.get(order.orderId).retryCount++;
        } else {
            ro = new RetryOrder(order, info, token, 1);
            pendingOrders.put(order.orderId, ro);
        }

        if (needStartQueue) {
            retryPendingOrders();
        }
    }

    /**
     * Posts a runnable that reposts itself every 1000 ms while pendingOrders has entries. Trace
     * for one order that keeps failing: queued with count 1; tick 1 resubmits and raises it to 2;
     * tick 2 resubmits and raises it to 3; tick 3 finds 3 not below 3 and removes it. A failed
     * resubmit also calls queueOrderRetry, so the count can climb faster.
     */
    private void retryPendingOrders() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pendingOrders.size() <= 0) {
                        // This return skips the repost below, so the loop ends once the map is
                        // empty; queueOrderRetry restarts it later.
                        return;
                    }
                    // ConcurrentHashMap iterators do not throw when queueOrderRetry or a response
                    // callback changes the map during this pass, and it.remove() is supported on
                    // them.
                    for (Iterator<Map.Entry<String, RetryOrder>> it = pendingOrders.entrySet().iterator(); it.hasNext(); ) {
                        RetryOrder retryOrder = it.next().getValue();
                        Logger.error("下单重试：" + ",orderId:" + retryOrder.order.orderId + ",count" + retryOrder.retryCount);
                        // Resubmits by chId; an order with any other chId is not resubmitted but
                        // still has its count raised by the next line.
                        if (canRetryOrder(retryOrder.order.orderId)) {
                            if ("huawei".equals(retryOrder.order.chId)) {
                                submitHuaweiOrder(retryOrder.order, retryOrder.info);
                            } else if ("google".equals(retryOrder.order.chId)) {
                                submitGoogleOrder(retryOrder.order, retryOrder.info, retryOrder.token);
                            }

                            // Raises retryCount after each resubmission so the entry is removed
                            // after a bounded number of ticks even when every answer stays
                            // pending.
                            queueOrderRetry(retryOrder.order, retryOrder.info, retryOrder.token);
                        } else {
                            it.remove();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached also after a caught exception, so an error in one pass does not stop the
                // loop.
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    private void removePendingOrder(String orderId) {
        pendingOrders.remove(orderId);
    }


    /**
     * True for an orderId not in the map and for counts 1 and 2; example: count 3 gives 3 < 3
     * false, so the retry loop removes the entry.
     */
    private boolean canRetryOrder(String orderId) {
        return !pendingOrders.containsKey(orderId) || pendingOrders.get(orderId).retryCount < 3;
    }

    /**
     * Google counterpart of submitHuaweiOrder. It sends the SKU title and price from the cached
     * query, and instead of reportPayment it calls billingManager.scheduleConsume with the
     * purchase token, whose onConsumeFinished callback deletes the local record.
     */
    private synchronized void submitGoogleOrder(PayOrder order, GoogleProdInfo info, String token) {

        dismissPregress();

        final PayOrder priorder = order;
        final String ptoken = token;
        final GoogleProdInfo prodInfo = info;
        // skuTitle and skuPrice return "" when skuDetailsList has no entry for the sku, for
        // example during the replay that runs before any SKU query.
        addObserver(MaiMaiAgent.walletPayOrderV2(order, info, skuTitle(order.sku), skuPrice(order.sku)).subscribeWith(new HttpResponseObserver() {
            @Override
            public void onSuccess(Object response) {
                handlePayResponse((HttpResponse) response);
            }

            @Override
            public void onFailure(BaseException error) {
                Logger.tag(TAG).debugAll("下单失败 error");
                // The purchase token travels with the retry entry so a later consume can still
                // name the purchase.
                queueOrderRetry(priorder, prodInfo, ptoken);

            }

            public void handlePayResponse(HttpResponse<PayResult> payResultHttpResponse) {
                Logger.tag(TAG).debugAll("App下单成功 payResultHttpResponse=%s", payResultHttpResponse);

                if (payResultHttpResponse.success) {
                    if ("CODE_PENDING".equals(payResultHttpResponse.data.statusCode)) {
                        // One delayed check after 5000 ms, with the same limits as on the Huawei
                        // path: a result that is still pending or fails schedules nothing further
                        // here.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addObserver(MaiMaiAgent.walletPayAcquire(payResultHttpResponse.data.appOrderId).subscribeWith(new HttpResponseObserver() {
                                    @Override
                                    public void onSuccess(Object response) {
                                        handleAcquireResponse((HttpResponse) response);
                                    }

                                    @Override
                                    public void onFailure(BaseException error) {
                                        Logger.tag(TAG).debugAll("轮询订单状态 walletPayAcquire");

                                    }

                                    public void handleAcquireResponse(HttpResponse<PayResult> payResultHttpResponse) {
                                        Logger.tag(TAG).debugAll("轮询订单状态 walletPayAcquire=%s", payResultHttpResponse);
                                        if (payResultHttpResponse.success && !"CODE_PENDING".equals(payResultHttpResponse.data.statusCode)) {
                                            if ("CODE_SUCCESS".equals(payResultHttpResponse.data.statusCode)) {
                                                removePendingOrder(priorder.orderId);
                                                showRechargeSuccess(priorder, payResultHttpResponse.data);

                                                // CODE_SUCCESS both shows the success dialog and
                                                // consumes; CODE_FAIL only consumes, with no message
                                                // to the user.
                                                billingManager.scheduleConsume(priorder, ptoken);

                                            } else if ("CODE_FAIL".equals(payResultHttpResponse.data.statusCode)) {
                                                removePendingOrder(priorder.orderId);
                                                billingManager.scheduleConsume(priorder, ptoken);
                                            }
                                        }
                                    }
                                }));
                            }
                        }, 5000L);
                    } else if ("CODE_SUCCESS".equals(payResultHttpResponse.data.statusCode)) {
                        // When the first answer is already CODE_SUCCESS the consume is scheduled
                        // before the dialog appears.
                        removePendingOrder(priorder.orderId);
                        billingManager.scheduleConsume(priorder, ptoken);
                        showRechargeSuccess(priorder, payResultHttpResponse.data);
                    } else if ("CODE_FAIL".equals(payResultHttpResponse.data.statusCode)) {
                        removePendingOrder(priorder.orderId);
                        billingManager.scheduleConsume(priorder, ptoken);
                    }
                } else {
                    // 其他错误
                    queueOrderRetry(priorder, prodInfo, ptoken);

                }
            }
        }));

    }

    /**
     * Passes purchase data and the order id, in that order, to the host's consumePurchase; the
     * instanceof check makes it do nothing when the host is not RechargeActivity.
     */
    private void reportPayment(String productId, String isSuccess) {
        if (getActivity() instanceof RechargeActivity) {
            ((RechargeActivity) getActivity()).onRoomLeft().consumePurchase(getActivity(), productId, isSuccess);
        }
    }

    /**
     * Looks up all views before any listener or adapter can use them, then sets the pay-type
     * section and check icons from the current payType.
     */
    private void initViews() {
        productRecycler = (RecyclerView) findViewById(R.id.rcv_mywallet);
        extraRecycler = (RecyclerView) findViewById(R.id.rcv_mywallet_extra);
        avatarView = findViewById(R.id.iv_mywallet_avatar);
        usernameView = findViewById(R.id.tv_mywallet_username);
        mmidView = findViewById(R.id.tv_mywallet_mmid);
        moneyView = findViewById(R.id.tv_mywallet_money);
        googlePayTypeLayout = findViewById(R.id.google_pay_type_layout);
        huaweiPayTypeLayout = findViewById(R.id.huawei_pay_type_layout);
        googlePayCheck = findViewById(R.id.google_pay_check_iv);
        huaweiPayCheck = findViewById(R.id.huawei_pay_check_iv);
        rechargePayTypeLayout = findViewById(R.id.recharge_pay_type_layout);
        rechargeLayout = findViewById(R.id.recharge_layout);

        // The pay-type chooser is shown off the googleplay channel, or on it when
        // ClipboardUtils.isRechargeEnabled() is true; otherwise, on googleplay, the whole recharge
        // layout is hidden.
        if( !isGooglePlay() || ClipboardUtils.isRechargeEnabled()) {
            rechargePayTypeLayout.setVisibility(View.VISIBLE);
        }else {
            if (isGooglePlay()){
                rechargeLayout.setVisibility(View.GONE);
            }
        }


        // The chosen pay type gets cb_unselected and the other cb_unselect; the two click handlers
        // below keep the same pairing.
        googlePayCheck.setImageResource(payType == 1 ? R.drawable.cb_unselected : R.drawable.cb_unselect);
        huaweiPayCheck.setImageResource(payType == 2 ? R.drawable.cb_unselected : R.drawable.cb_unselect);

        findViewById(R.id.tv_mywallet_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WalletUtils.openFeedback(view.getContext());
            }
        });

        findViewById(R.id.recharge_go_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPurchase();
            }
        });

        // Acts only when switching from Huawei to Google: saves the choice, swaps the icons and
        // reloads with progress, which creates the Google billing client for the new type.
        googlePayTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payType == 2) {
                    payType = 1;
                    PreferenceUtils.putInt(getContext(), PAY_TYPE_KEY, payType);
                    googlePayCheck.setImageResource(R.drawable.cb_unselected);
                    huaweiPayCheck.setImageResource(R.drawable.cb_unselect);

                    loadProperties(true);
                }
            }
        });

        // Acts only when switching from Google to Huawei, and the reload with progress runs
        // initHuaweiIap instead of setupBillingClient.
        huaweiPayTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payType == 1) {
                    payType = 2;
                    PreferenceUtils.putInt(getContext(), PAY_TYPE_KEY, payType);
                    huaweiPayCheck.setImageResource(R.drawable.cb_unselected);
                    googlePayCheck.setImageResource(R.drawable.cb_unselect);

                    loadProperties(true);
                }
            }
        });
    }

    private void initViewsAndAdapters() {
        bindUserInfo();
        setupRecyclerViews();
    }

    /**
     * Sets up a three-column product grid and the extra-link list with their click handling.
     */
    private void setupRecyclerViews() {
        // rechargeProduct adapter

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        productRecycler.setLayoutManager(layoutManager);
        walletAdapter = new MyWalletAdapter();
        productRecycler.setAdapter(walletAdapter);
        // With no item animator the full notifyDataSetChanged in the click listener redraws the
        // grid without change animations.
        productRecycler.setItemAnimator(null);
        // Example: 5 dp on each side of every cell gives 10 dp between neighbouring cells and 5 dp
        // at the grid edges.
        productRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {

            int offset = ResourceUtils.dpToPx(5);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = offset;
                outRect.right = offset;
                outRect.top = offset;
                outRect.bottom = offset;
            }
        });

        walletAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Keeps exactly one product marked: the previous selection is cleared before the
                // new one is set.
                if (selectedProduct != null) {
                    selectedProduct.setSeleted(false);
                }
                selectedProduct = walletAdapter.getItem(position);
                selectedProduct.setSeleted(true);
                walletAdapter.notifyDataSetChanged();
                // Same condition under which initViews hides the recharge layout, so on that setup
                // a tap on a product starts the purchase directly.
                if (isGooglePlay()&& !ClipboardUtils.isRechargeEnabled()){
                    startPurchase();
                }
            }
        });

        // extra adapter
        extraRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each extra link gets 14 dp above it, converted to pixels on each layout pass.
                outRect.top = ResourceUtils.dpToPx(14);
            }
        });
        extraAdapter = new WalletExtraAdapter();
        extraAdapter.bindToRecyclerView(extraRecycler);
        extraAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final WalletData.ExtraUrl extraUrl = extraAdapter.getItem(position);
                if (extraUrl == null) return;
                // Links with agreement 1 need a stored consent flag; without it the dialog is
                // shown, agreeing stores the flag and opens the link, and disagreeing does
                // nothing.
                if (extraUrl.agreement == 1) {
                    boolean isAgree = (boolean) ConfigStorage.getValue("AppConfig","isAgreeDistribute",false);
                    if (!isAgree) {
                        DistributionAgreeDialog.Companion.show(getFragmentManager(), new DistributionAgreeDialog.OnAgreeListener.AgreeCallback() {
                            @Override
                            public void onAgree(View view) {
                                ConfigStorage.putValue("AppConfig","isAgreeDistribute",true);
                                openExtraUrl(extraUrl);
                            }

                            @Override
                            public void onDisagree(View view) {

                            }

                        });
                        return;
                    }
                }
                openExtraUrl(extraUrl);
            }
        });
    }

    /**
     * Starts a store purchase for selectedProduct on the path matching payType. Nothing happens
     * when no product is selected, when Huawei products are not loaded for payType 2, or when
     * billing is not ready for payType 1.
     */
    private void startPurchase() {
        if (selectedProduct == null) {
            return;
        }

        // Casts the host directly, so this method and initHuaweiIap require RechargeActivity as
        // host, unlike reportPayment, which checks first.
        if (((RechargeActivity) getActivity()).onRoomLeft().isProductsLoaded() && payType == 2) {
            Logger.tag(TAG).debugAll("华为购买 rechargeProductsItem=%s", selectedProduct);
            ((RechargeActivity) getActivity()).onRoomLeft().gotoPay(getActivity(), selectedProduct.getStoreProductId(), 0);

        } else if (billingReady && payType == 1) {
            Logger.tag(TAG).debugAll("购买 rechargeProductsItem=%s", selectedProduct);
            try {
                if(selectedProduct != null){
                    // Cost is divided by 100 for the analytics value, e.g. 499 becomes 4.99; any
                    // error from analytics is swallowed so it cannot block the purchase.
                    AnalyticsTracker.getInstance().logAddToCart(getActivity(),selectedProduct.getProductName(),selectedProduct.getProductId()+"",(float) selectedProduct.getCost()/100f);
                    AnalyticsTracker.getInstance().logEvent2("logAddToCartEvent");
                }
            }catch (Throwable e){
            }
            // Finds the SkuDetails whose sku equals the product's store id; if the SKU query did
            // not return it, a please-try-again toast is shown instead of launching the purchase
            // flow.
            SkuDetails skuDetails = null;
            for (SkuDetails skuDetail : skuDetailsList) {
                if (skuDetail.getSku().equals(selectedProduct.getStoreProductId())) {
                    skuDetails = skuDetail;
                    break;
                }
            }
            if (skuDetails != null) {
                billingManager.launchPurchaseFlow(skuDetails);
            } else {
                dismissPregress();
                com.blankj.utilcode.util.ToastUtils.showLong(R.string.please_try_again);
            }
        }
    }

    /**
     * urlType 1 and 3 open the url through WalletUtils, 2 opens it as an ACTION_VIEW intent, and
     * any other value is ignored.
     */
    private void openExtraUrl(final WalletData.ExtraUrl extraUrl) {
        switch (extraUrl.urlType) {
            case 1:
                // Both sides of the condition pass getActivity().
                WalletUtils.openUrl(getContext() == null ? getActivity() : getActivity(), extraUrl.url, "");
                break;
            case 2: // 跳转app
                // The intent is fired only when a fixed package is installed; a missing package,
                // or no activity handling the url, shows the same not-installed toast.
                if (isPackageInstalled(getActivity(), "com.jollycorp.jollychic")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(extraUrl.url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        ToastUtils.showToast(R.string.NOInsatll);
                    }
                } else {
                    ToastUtils.showToast(R.string.NOInsatll);
                }
                break;
            case 3:
                WalletUtils.openUrlFromActivity(getActivity(), extraUrl.url, "");
                break;
        }
    }

    /**
     * Any failure of getPackageInfo, including a package that is not found, is caught and reported
     * as not installed.
     */
    private boolean isPackageInstalled(Activity act, String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = act.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Does nothing while walletData is null, as on the first call from initViewsAndAdapters before
     * the first response arrives.
     */
    private void bindUserInfo() {
        if (walletData != null) {
            GlideUtils.loadImageWithPlaceholder(mContext, avatarView, walletData.getAvatar(), R.drawable.ic_recharge_avatar);
            usernameView.setText(walletData.getNickname());
            mmidView.setText(getString(R.string.id_s, walletData.getMmId() + ""));
            moneyView.setText(walletData.getMcoin() + "");
        }

    }

    /**
     * Runs only after the first SKU query has set selectedSkuDetails and while a billing client
     * exists; it re-queries that one SKU and reloads the wallet when ˈ() of the fresh result
     * differs from the stored one.
     */
    private void queryPurchases() {
        if (selectedSkuDetails != null && billingManager != null) {
            List<String> skuList = new ArrayList<>();
            skuList.add(selectedSkuDetails.getSku());
            billingManager.querySkuDetails("inapp", skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // Response code 0 is the billing library's OK; an empty result list is
                    // ignored. selectedSkuDetails itself is not replaced here.
                    if (billingResult.getResponseCode() == 0 && skuDetailsList.size() > 0) {
                        if (!skuDetailsList.get(0).ˈ().equals(selectedSkuDetails.ˈ())) {
                            loadProperties(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Linear search of the cached SKU details; returns "" when the SKU is unknown.
     */
    private String skuPrice(String skuId) {
        if (skuDetailsList != null) {
            for (SkuDetails skuDetail : skuDetailsList) {
                if (skuDetail.getSku().equals(skuId)) {
                    return skuDetail.ʿ();
                }
            }
        }

        return "";
    }

    /**
     * Same search as skuPrice but returns ˈ(); "" when the SKU is unknown.
     */
    private String skuTitle(String skuId) {
        if (skuDetailsList != null) {
            for (SkuDetails skuDetail : skuDetailsList) {
                if (skuDetail.getSku().equals(skuId)) {
                    return skuDetail.ˈ();
                }
            }
        }

        return "";
    }

    /**
     * Creates a new BillingManager on the Google path only, destroying any previous one first so a
     * reload does not leave two clients connected. Its listener handles the SKU query after setup,
     * finished consumptions and newly loaded purchases.
     */
    private void setupBillingClient(List<String> skuList) {
        if (getActivity() == null) return;
        if (payType == 2) return;
        if (billingManager != null) {
            billingManager.destroy();
        }
        billingManager = new BillingManager(getActivity(), new BillingManager.BillingListener() {
            @Override
            public void onSetupFinished() {
                Logger.tag(TAG).debugAll("连接Google BillingClient成功");
                SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp");
                billingManager.querySkuDetails("inapp", skuList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Progress is dismissed whatever the response code; only code 0 marks
                        // billing ready and refreshes the cache.
                        dismissPregress();
                        Logger.tag(TAG).debugAll("Google 商店查询应用内商品 code=%s message=%s skuDetailsList=%s", billingResult.getResponseCode(), billingResult.getDebugMessage(), skuDetailsList);
                        if (billingResult.getResponseCode() == 0) {
                            billingReady = true;

                            MyWalletFragment.this.skuDetailsList.clear();
                            MyWalletFragment.this.skuDetailsList.addAll(skuDetailsList);

                            // The first successful query picks its first SKU, when there is one,
                            // as selectedSkuDetails and reloads with progress so the property
                            // request carries that SKU's ˈ() value.
                            if (firstLoad) {
                                firstLoad = false;
                                if (skuDetailsList.size() > 0) {
                                    selectedSkuDetails = skuDetailsList.get(0);
                                }
                                loadProperties(true);
                            }
                        }
                    }
                });

            }

            // Called after a Google purchase is consumed; result is not checked, so every call
            // refreshes the wallet, sends a ResetEvent and deletes the local record for the order.
            @Override
            public void onConsumeFinished(PayOrder order, String token, int result) {
                Logger.tag(TAG).debugAll("Google 商店消费成功token=%s result=%s", token, result);
                loadProperties(false);
                MyWalletFragment.this.sendMessage(new ResetEvent());

                try {
                    // 消费成功，删除本地数据
                    ThreadUtils.executeByIo(new ThreadUtils.SimpleTask() {
                        @Override
                        public Object doInBackground() throws Throwable {
                            walletDao.deleteByUidAndOrderId(UserSession.getUid(), order.orderId);
                            return null;
                        }
                        @Override
                        public void onSuccess(Object result) {

                        }
                    });
                    // Purchase value is cost / 100, as in startPurchase; a null item or any
                    // analytics error is caught and logged.
                    AnalyticsTracker.getInstance().logPurchase2(getActivity(),order.orderId, (float) order.item.getCost()/100f);
                }catch (Throwable e){
                    Logger.debugAll(e,"logPurchase error");
                }

            }

            // Turns each loaded Google purchase into a PayOrder, saves it locally with its
            // purchase token and submits it to the server.
            @Override
            public void onPurchasesLoaded(List<Purchase> purchases) {
                Logger.tag(TAG).debugAll("Google 商店购买成功 purchases=%s", purchases);
                for (final Purchase p : purchases) {
                    // A purchase whose ˆ() is not 1 ends the whole loop, so purchases after it in
                    // the list are not handled in this call.
                    if (p.ˆ() != 1) {
                        return;
                    }
                    // 匹配本地商店数据
                    RechargeProductsItem item = null;
                    for (RechargeProductsItem i : walletData.getRechargeProducts()) {
                        if (p.getSku().equals(i.getStoreProductId())) {
                            item = i;
                            break;
                        }
                    }
                    // Unlike the ˆ() check, an unmatched SKU only skips this purchase.
                    if (item == null) {
                        Logger.tag(TAG).debugAll("没有找到app服务列表对应的商品 p=" + p);
                        continue;
                    }

                    final PayOrder order = new PayOrder();
                    order.uid = UserSession.getUid();
                    order.amount = item.getCost();
                    order.unit = "USD";
                    order.payMethod = "app";
                    order.chId = "google";
                    order.prodId = item.getProductId();
                    order.item = item;
                    order.sku = p.getSku();
                    order.orderId = p.getOrderId();

                    final GoogleProdInfo prodInfo = new GoogleProdInfo();
                    prodInfo.purchaseData = p.getOriginalJson();
                    prodInfo.signature = p.getSignature();

                    ThreadUtils.executeByIo(new ThreadUtils.SimpleTask() {
                        @Override
                        public Object doInBackground() throws Throwable {
                            // Saved with the purchase token before submission, so the replay in
                            // onViewCreated can still submit and later consume it if this run does
                            // not finish.
                            WalletBean bean = new WalletBean(order.uid, order.amount, order.unit, order.payMethod, order.chId, order.prodId, GsonUtils.toJson2(order.item), order.sku, order.orderId, prodInfo.purchaseData, prodInfo.signature,p.getPurchaseToken());
                            walletDao.insert(bean);
                            Logger.tag(TAG).debugAll("下单: id: " + p.getOrderId());

                            submitGoogleOrder(order, prodInfo, p.getPurchaseToken());
                            return null;
                        }
                        @Override
                        public void onSuccess(Object result) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Non-cancelable dialog; pressing OK reloads with progress, which also recreates the store
     * client for the current pay type.
     */
    private void showRechargeSuccess(final PayOrder order, PayResult data) {
        if (getActivity() != null) {
            PTPowerDialog.Companion.builder(getActivity())
                    .content(R.string.Recharge_successful)
                    .cancelable(false)
                    .sure(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadProperties(true);
                        }
                    }).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingManager != null) {
            billingManager.destroy();
        }
        // Removes the retry loop and any pending 5-second status checks, so none of them runs
        // against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    /**
     * One queued resubmission: the order, its purchase data and signature, the store token ("" for
     * Huawei) and how many times it has been queued.
     */
    private class RetryOrder {
        PayOrder order;
        GoogleProdInfo info;
        String token;
        int retryCount;

        public RetryOrder(PayOrder order, GoogleProdInfo info, String token, int retryCount) {
            this.order = order;
            this.info = info;
            this.token = token;
            this.retryCount = retryCount;
        }
    }


}
