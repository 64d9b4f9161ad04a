/*
 * Shows a screen for swapping diamonds for gold: a header with the gold and diamond balances sits
 * above a list of exchange offers, all filled from one server request. When the view is created,
 * the views are bound, the list gets its header, and the exchange info is loaded. Tapping an
 * offer's button opens a confirm dialog. Confirming sends the exchange with that offer's id behind
 * a progress indicator, and success reloads the screen's data. Each network subscription is
 * registered through addObserver.
 */
package com.melnotia.maimai.wallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseFragment;
import com.melnotia.maimai.base.HttpResponseObserver;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.dialog.PTPowerDialog;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.events.GoldExchangedEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.pay.ExchangeGoldItem;
import com.melnotia.maimai.net.model.pay.ExchangeProduct;
import com.melnotia.maimai.net.model.pay.WalletData;
import com.melnotia.maimai.wallet.R;

/**
 * 兑换金币界面
 */
public class MyExchangeGoldsFragment extends BaseFragment {
	private RecyclerView recyclerView;
	private TextView goldsText;
	private TextView diamondsText;
	private View headerView;
	private ExchangeProductAdapter adapter;
	WalletData walletData;

	/**
	 * Stores the wallet data under the key onCreate reads back, so the fragment should be built
	 * through this method rather than a bare constructor.
	 */
	public static MyExchangeGoldsFragment newInstance(WalletData walletData) {
		MyExchangeGoldsFragment fragment = new MyExchangeGoldsFragment();
		Bundle args = new Bundle();
		args.putSerializable("walletData",walletData);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_myincome;
	}

	@Override
	public boolean useImmersionMode() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		walletData =(WalletData) getArguments().getSerializable("walletData");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initRecyclerView();
		loadExchangeInfo();
	}

	private void initView(View rootView){
		recyclerView = (RecyclerView) findViewById(R.id.income_recycler_view);
		// The header is inflated with no parent and stays detached until initRecyclerView adds it
		// to the adapter, so initView must run first.
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_exchange_gold_header,null);
		goldsText = headerView.findViewById(R.id.golds_text);
		diamondsText = headerView.findViewById(R.id.diamonds_text);
		// Both counts show 0 until the first successful response replaces them.
		setGoldsAndDiamonds(0,0);
	}

	private void setGoldsAndDiamonds(long golds,long diamonds){
		// Appending "" turns the long into text, for example 1500 becomes "1500"; passing a number
		// to setText would be read as a string resource id.
		goldsText.setText(golds+"");
		diamondsText.setText(diamonds+"");
	}

	private void initRecyclerView(){
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new ExchangeProductAdapter(R.layout.fragment_exchange_gold_item);
		recyclerView.setAdapter(adapter);
		// With no item animator, the full refresh after each load redraws rows without change
		// animations.
		recyclerView.setItemAnimator(null);
		adapter.removeAllHeaderView();
		adapter.addHeaderView(headerView);
	}

	private void loadExchangeInfo(){
		addObserver(MaiMaiAgent.walletExchangeExchangeInfo().subscribeWith(new HttpResponseObserver() {

			@Override
			public void onSuccess(Object response) {
				handleResponse((HttpResponse) response);
			}

			@Override
			public void onFailure(BaseException error) {
				Logger.tag("BillingManager").debug(error, "http response walletExchangeExchangeInfo error");
				error.showServerMsg();
			}

			// Only a successful response touches the screen; otherwise the header and list keep
			// their earlier values.
			public void handleResponse(HttpResponse<ExchangeGoldItem> response) {
				Logger.tag("BillingManager").debug("http response walletExchangeExchangeInfo=%s", response);

				if (response.success) {
					// mcoin feeds the gold count and amethyst feeds the diamond count.
					setGoldsAndDiamonds(response.data.mcoin,response.data.amethyst);
					// The adapter's list is refilled in place and then fully redrawn; the header
					// is not part of this list, so it survives the refresh.
					adapter.getData().clear();
					adapter.getData().addAll(response.data.exchangeProducts);
					adapter.notifyDataSetChanged();
				}
			}
		}));
	}



	class ExchangeProductAdapter extends BaseQuickAdapter<ExchangeProduct,BaseViewHolder> {

		public ExchangeProductAdapter(int layoutResId) {
			super(layoutResId);
		}

		@Override
		protected void convert(BaseViewHolder holder, ExchangeProduct item) {
			// Each row shows the gold the offer gives (to) beside the diamonds it costs (from).
			holder.setText(R.id.ex_gold,item.to+"");
			holder.setText(R.id.ex_dia,item.from+"");

			// The listener is set again on every bind, so a recycled row always acts on the item
			// it currently shows.
			holder.getView(R.id.ex_ex).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PTPowerDialog.Companion.builder(getActivity())
							.content(ResourceUtils.getString(R.string.confirm_ex,item.from+"",item.to+""))
							.cancel(R.string.cancel)
							.sure(R.string.exchange, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showPregress();
									addObserver(MaiMaiAgent.walletExchangeExchange(item.exchangeProductId+"").subscribeWith(new HttpResponseObserver() {
										@Override
										public void onSuccess(Object response) {
											handleResponse((HttpResponse) response);
										}

										@Override
										public void onFailure(BaseException error) {
											// When the error carries no server message to show, a
											// generic failure toast is shown instead; the progress
											// indicator is hidden either way.
											if(!error.showServerMsg()){
												ToastUtils.showShort(BaseApplication.getStringRes(R.string.failed));
											}
											dismissPregress();
										}

										public void handleResponse(HttpResponse<String> response) {
											// Hiding the progress first covers both the success
											// and the rejected branch.
											dismissPregress();
											if (response.success) {
												ToastUtils.showShort(BaseApplication.getStringRes(R.string.succeed));
												// Reloads the balances and products, then posts a
												// GoldExchangedEvent so other subscribers can refresh
												// their counts.
												loadExchangeInfo();
												EventBusHelper.postMessage(new GoldExchangedEvent());
											}else {
												// Concatenating "" means a null message is shown as
												// the text "null" rather than being passed as null.
												ToastUtils.showShort(response.message+"");
											}
										}
									}));
								}
							}).show();

				}
			});
		}
	}
}
