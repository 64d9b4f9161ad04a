/*
 * A bottom dialog that sells recharge products through Google Play billing. When its view is
 * created, it resubmits Google orders saved in the local database on an IO thread, builds a
 * three-column product grid, and loads the product list from the server. The store IDs of those
 * products are queried through BillingManager to fill skuDetails, and item clicks match against
 * that list to launch a purchase. Each completed purchase is stored through WalletDao before being
 * submitted as a PayOrder, and the server's status decides when the purchase is consumed. After
 * consumption, the stored row is deleted, a ResetEvent is sent and the dialog closes.
 */
package com.melnotia.maimai.wallet.fragment;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.melnotia.log.Logger;
import com.melnotia.maimai.UserSession;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.db.wallet.WalletBean;
import com.melnotia.maimai.db.wallet.WalletDao;
import com.melnotia.maimai.db.wallet.WalletDatabase;
import com.melnotia.maimai.events.ResetEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.pay.GoogleProdInfo;
import com.melnotia.maimai.net.model.pay.PayOrder;
import com.melnotia.maimai.net.model.pay.PayResult;
import com.melnotia.maimai.net.model.pay.RechargeProductsItem;
import com.melnotia.maimai.net.model.pay.WalletData;
import com.melnotia.maimai.utils.GsonUtils;
import com.melnotia.maimai.wallet.R;
import com.melnotia.maimai.wallet.BillingManager;
import com.melnotia.maimai.wallet.adapter.WalletAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值钱包dialog，Google支付
 */
public class WalletDialogFragment extends BaseDialogFragment {
    private static final String TAG = "WalletDialogFragment";
    private static final String PAY_TYPE_KEY = "pay_type";

    RecyclerView recyclerView;
    WalletAdapter adapter;
    /**
     * Created anew in startBilling after each successful product load, and used by item clicks and
     * by submitOrder to launch purchases and schedule consumption.
     */
    BillingManager billingManager;
    /**
     * Set from the product response before billing starts; onPurchasesLoaded reads it to map
     * purchased SKUs back to products.
     */
    WalletData walletData;
    /**
     * Holds the store details from the latest successful query. It stays empty until then, so
     * clicks made earlier fall through to the retry toast.
     */
    List<SkuDetails> skuDetails = new ArrayList<>();
    /**
     * Created in onViewCreated on the thread that runs it. It carries the delayed order-status
     * re-query and is cleared in onDestroy.
     */
    Handler handler;
    WalletDao walletDao;

    /**
     * Shows the dialog with showAllowingStateLoss under the TAG name.
     */
    public static void show(FragmentManager fragmentManager) {
        WalletDialogFragment dialogFragment = new WalletDialogFragment();
        dialogFragment.showAllowingStateLoss(fragmentManager, TAG);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_wallet, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Handler binds to the current thread's looper, so the delayed re-query posted by
        // submitOrder runs on this same thread.
        handler = new Handler();

        recyclerView = findViewById(R.id.rcv_wallet);
        walletDao = WalletDatabase.getInstance(getContext()).getWalletDao();
        // Replays saved orders in the background. Rows are deleted only after a consume finishes,
        // so each opening of the dialog resubmits every remaining row for the current uid. Each
        // row is rebuilt into a PayOrder, with its item JSON parsed back into a
        // RechargeProductsItem, plus a GoogleProdInfo.
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                List<WalletBean> beans = walletDao.findByUid(UserSession.getUid());
                // A null result stops the replay, while an empty list simply runs the loop zero
                // times.
                if (null == beans) return null;
                Logger.tag(TAG).debugAll("查询本地数据库未消费成功的订单，Uid：" + UserSession.getUid() + ",数量：" + beans.size());
                for (WalletBean bean : beans) {
                    Logger.debug(bean.orderId + ",uid:" + bean.uid);
                    PayOrder order = new PayOrder();
                    order.uid = UserSession.getUid();
                    order.amount = bean.amount;
                    order.unit = bean.unit;
                    order.payMethod = bean.payMethod;
                    order.chId = bean.chId;
                    order.prodId = bean.prodId;
                    order.item = GsonUtils.fromJson(bean.item, RechargeProductsItem.class);
                    order.sku = bean.sku;
                    order.orderId = bean.orderId;
                    GoogleProdInfo prodInfo = new GoogleProdInfo();
                    prodInfo.purchaseData = bean.purchaseData;
                    prodInfo.signature = bean.signature;
                    // Only rows whose chId is "google" are resubmitted; other rows are logged and
                    // then skipped.
                    if ("google".equals(bean.chId)) {
                        Logger.tag(TAG).debugAll("谷歌支付本地数据补单，Uid：" + UserSession.getUid() + ",orderId：" + bean.orderId);
                        submitOrder(order, prodInfo, bean.purchaseToken);
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(Object result) {

            }
        });

        // The grid and adapter are set up before the product request, because the response handler
        // writes into this adapter.
        setupRecyclerView();
        loadRechargeProducts();
    }


    /**
     * Makes the dialog a transparent, undimmed, full-width bottom panel 370 dp high that uses the
     * DialogBottomShow animation. It is called from onActivityCreated, where getDialog() already
     * has a window.
     */
    private void setupWindow() {
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.windowAnimations = R.style.DialogBottomShow;
        lp.dimAmount = 0.0f;           //屏幕不变暗
        lp.gravity = Gravity.BOTTOM;                  //设置窗口的显示位置
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;//设置窗口的大小
        // Converts the fixed 370 dp height to pixels for the current screen.
        lp.height = ResourceUtils.dpToPx(mActivity, 370);
        dialogWindow.setAttributes(lp);
    }

    private void setupRecyclerView() {
        // Lays products out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new WalletAdapter();
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Adds 5 dp on every side of each item, so neighbouring items end up 10 dp apart.
            int offset = ResourceUtils.dpToPx(mActivity, 5);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = offset;
                outRect.right = offset;
                outRect.top = offset;
                outRect.bottom = offset;
            }
        });
        this.recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        // On a click, linearly searches skuDetails for the entry whose SKU equals the clicked
        // product's store ID. A match launches the purchase flow; otherwise a retry toast is
        // shown. That happens when the store query has not finished, failed, or did not return
        // that ID.
        this.adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RechargeProductsItem rechargeProductsItem = WalletDialogFragment.this.adapter.getItem(position);
                Logger.tag(TAG).info("购买 rechargeProductsItem=%s", rechargeProductsItem);
                SkuDetails skuDetailsItem = null;
                for (SkuDetails i : skuDetails) {
                    if (i.getSku().equals(rechargeProductsItem.getStoreProductId())) {
                        skuDetailsItem = i;
                        break;
                    }
                }
                if (skuDetailsItem != null) {
                    WalletDialogFragment.this.billingManager.launchPurchaseFlow(skuDetailsItem);
                } else {
                    ToastUtils.showLong(R.string.please_try_again);
                }
            }
        });
    }

    private void loadRechargeProducts() {
        // Loads the recharge products, passing empty strings for both arguments. The progress
        // indicator is dismissed in onFinish, and failures are only logged.
        addObserver(MaiMaiAgent.walletRechargePropertyInfoV2("", "")
                .subscribeWith(
                        new HttpResponseObserver<HttpResponse<WalletData>>() {
                            @Override
                            public void onFailure(BaseException error) {
                                Logger.tag(TAG).info(error, "/wallet/recharge/propertyInfo/v2 walletDataHttpResponse error");
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                dismissProgress();
                            }

                            @Override
                            public void onSuccess(HttpResponse<WalletData> walletDataHttpResponse) {
                                handleWalletData(walletDataHttpResponse);
                            }

                            public void handleWalletData(HttpResponse<WalletData> walletDataHttpResponse) {
                                Logger.tag(TAG).info("/wallet/recharge/propertyInfo/v2 walletDataHttpResponse= %s ", walletDataHttpResponse);
                                // An unsuccessful response is only logged, so the grid stays empty
                                // and billing is not started.
                                if (walletDataHttpResponse.success) {
                                    // walletData is stored before the activity check, and the
                                    // activity check stops the work once the fragment is detached,
                                    // before the adapter or billing is touched.
                                    walletData = walletDataHttpResponse.data;
                                    if (getActivity() == null)
                                        return;
                                    WalletDialogFragment.this.adapter.setNewInstance(walletData.getRechargeProducts());
                                    List<String> skuIds = new ArrayList<>();
                                    // Collects store product IDs in list order; for example,
                                    // products A and B become ["A", "B"] for the store query.
                                    for (RechargeProductsItem item : walletData.getRechargeProducts()) {
                                        skuIds.add(item.getStoreProductId());
                                    }
                                    startBilling(skuIds);
                                }
                            }
                        }
                )
        );
    }

    /*启动内购*/
    private void startBilling(List<String> skuIds) {
        // Without an attached activity, no BillingManager is created.
        if (getActivity() == null)
            return;
        // The listener is the path back from billing. Setup triggers the product query, completed
        // purchases are saved and submitted, and finished consumption cleans up and closes the
        // dialog.
        billingManager = new BillingManager(getActivity(), new BillingManager.BillingListener() {
            @Override
            public void onSetupFinished() {
                Logger.tag(TAG).info("连接Google BillingClient成功");
                SkuDetailsParams.newBuilder().setSkusList(skuIds).setType(BillingClient.SkuType.INAPP);
                // Queries the in-app product details for the server's IDs. An OK response replaces
                // skuDetails wholesale; any other code keeps the previous list, which is empty the
                // first time.
                billingManager.querySkuDetails(BillingClient.SkuType.INAPP, skuIds, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // The progress indicator is dismissed whatever the response code is.
                        dismissProgress();
                        Logger.tag(TAG).info("Google 商店查询应用内商品 code=%s message=%s skuDetailsList=%s", billingResult.getResponseCode(), billingResult.getDebugMessage(), skuDetailsList);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            skuDetails.clear();
                            skuDetails.addAll(skuDetailsList);
                        }
                    }
                });
            }

            @Override
            public void onConsumeFinished(PayOrder order, String token, int result) {
                Logger.tag(TAG).debugAll("Google 商店消费成功token=%s result=%s", token, result);
                //消费成功后要删除数据库,需要异步执行任务
                ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
                    @Override
                    public Object doInBackground() throws Throwable {
                        walletDao.deleteByUidAndOrderId(UserSession.getUid(), order.orderId);
                        return null;
                    }

                    @Override
                    public void onSuccess(Object result) {

                    }
                });
                sendMessage(new ResetEvent());
                dismissAllowingStateLoss();
            }

            @Override
            public void onPurchasesLoaded(List<Purchase> purchases) {
                Logger.tag(TAG).debugAll("Google 商店购买成功 purchases=%s", purchases);
                for (Purchase p : purchases) {
                    RechargeProductsItem rechargeProductsItem = null;
                    for (RechargeProductsItem item : walletData.getRechargeProducts()) {
                        if (p.getSku().equals(item.getStoreProductId())) {
                            rechargeProductsItem = item;
                            break;
                        }
                    }
                    if (rechargeProductsItem != null) {
                        final PayOrder order = new PayOrder();
                        order.uid = UserSession.getUid();
                        order.amount = rechargeProductsItem.getCost();
                        order.unit = "USD";
                        order.payMethod = "app";
                        order.chId = "google";
                        order.prodId = rechargeProductsItem.getProductId();
                        order.item = rechargeProductsItem;
                        order.sku = p.getSku();
                        order.orderId = p.getOrderId();

                        final GoogleProdInfo prodInfo = new GoogleProdInfo();
                        prodInfo.purchaseData = p.getOriginalJson();
                        prodInfo.signature = p.getSignature();
                        //异步线程

                        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
                            @Override
                            public Object doInBackground() throws Throwable {
                                WalletBean bean = new WalletBean(
                                        order.uid,
                                        order.amount,
                                        order.unit,
                                        order.payMethod,
                                        order.chId,
                                        order.prodId,
                                        GsonUtils.toJson2(order.item),
                                        order.sku,
                                        order.orderId,
                                        prodInfo.purchaseData,
                                        prodInfo.signature,
                                        p.getPurchaseToken()
                                );
                                walletDao.insert(bean);
                                Logger.tag(TAG).debugAll("下单: id: " + p.getOrderId());
                                submitOrder(order, prodInfo, p.getPurchaseToken());
                                return null;
                            }

                            @Override
                            public void onSuccess(Object result) {

                            }
                        });
                    } else {
                        Logger.tag(TAG).debugAll("没有找到app服务列表对应的商品 p=" + p);
                    }
                }
            }
        });
    }

    /**
     * Posts the order together with its purchase data and signature. A successful response with
     * status CODE_SUCCESS or CODE_FAIL schedules consumption of the purchase token. CODE_PENDING
     * triggers one status re-query after 5000 ms. Other statuses, unsuccessful responses and
     * failures consume nothing, so the stored row remains.
     */
    void submitOrder(final PayOrder order, final GoogleProdInfo prodInfo, final String purchaseToken) {
        addObserver(MaiMaiAgent.walletPayOrderV2(order, prodInfo, "", "").subscribeWith(new HttpResponseObserver<HttpResponse<PayResult>>() {
            @Override
            public void onFailure(BaseException error) {
                Logger.tag(TAG).info(error, "下单失败 error");
            }

            @Override
            public void onSuccess(final HttpResponse<PayResult> payResultHttpResponse) {
                handlePayResult(payResultHttpResponse);
            }

            public void handlePayResult(final HttpResponse<PayResult> payResultHttpResponse) {
                Logger.tag(TAG).info("App下单成功 payResultHttpResponse=%s", payResultHttpResponse);
                if (payResultHttpResponse.success) {
                    // There is only one re-query, keyed by appOrderId. If the order is still
                    // pending then, nothing more happens in this dialog, and the saved row is
                    // replayed on the next opening.
                    if ("CODE_PENDING".equals(payResultHttpResponse.data.statusCode)) {
                        // 订单处理中，5秒后再查询一次订单状态
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addObserver(MaiMaiAgent.walletPayAcquire(payResultHttpResponse.data.appOrderId).subscribeWith(new HttpResponseObserver<HttpResponse<PayResult>>() {
                                    @Override
                                    public void onFailure(BaseException error) {
                                        Logger.tag(TAG).info(error, "轮询订单状态 walletPayAcquire");
                                    }

                                    @Override
                                    public void onSuccess(HttpResponse<PayResult> payResultHttpResponse) {
                                        handleAcquireResult(payResultHttpResponse);
                                    }

                                    public void handleAcquireResult(HttpResponse<PayResult> payResultHttpResponse) {
                                        Logger.tag(TAG).info("轮询订单状态 walletPayAcquire=%s", payResultHttpResponse);
                                        if (payResultHttpResponse.success) {
                                            // Both the CODE_SUCCESS and CODE_FAIL outcomes of the
                                            // re-query lead to consumption.
                                            if ("CODE_SUCCESS".equals(payResultHttpResponse.data.statusCode)) {
                                                //可以消费
                                                billingManager.scheduleConsume(order, purchaseToken);
                                            } else if ("CODE_FAIL".equals(payResultHttpResponse.data.statusCode)) {
                                                //可以消费
                                                billingManager.scheduleConsume(order, purchaseToken);
                                            }
                                        }
                                    }
                                }));
                            }
                        }, 5000);
                    } else if ("CODE_SUCCESS".equals(payResultHttpResponse.data.statusCode)) {
                        // An immediate success consumes the purchase without polling.
                        billingManager.scheduleConsume(order, purchaseToken);
                    } else if ("CODE_FAIL".equals(payResultHttpResponse.data.statusCode)) {
                        //可以消费
                        billingManager.scheduleConsume(order, purchaseToken);
                    }
                }
            }
        }));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window is configured here rather than in onViewCreated, once the dialog's window is
        // available.
        setupWindow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending 5-second re-query so it cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }


}
