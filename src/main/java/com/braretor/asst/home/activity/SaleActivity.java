/*
 * Shows one promotion: extras give promotionId and promotionName, a detail request fills the title
 * and banner image, and two buttons switch main_contrainer between the promotion's detail and its
 * order list. changeTab recolours both buttons and then calls showFragment, which builds a new
 * fragment each time. The static IS_SELECT_SELLER_END flag is set true by SellerActivity after a
 * successful order submit. onResume reads that flag, clears it, and opens the order tab. Activity
 * results go to OrderInvoiceUtils before the base class sees them.
 */
package com.braretor.asst.home.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.common.activity.BaseTopActivity;
import com.braretor.asst.common.enums.OrderTabCode;
import com.braretor.asst.common.model.PromotionDtlEntity;
import com.braretor.asst.common.model.SimpleImageAsstExt;
import com.braretor.asst.home.data.HomeService;
import com.braretor.asst.home.fragment.SaleDetailFragment;
import com.braretor.asst.order.data.OrderInvoiceUtils;
import com.braretor.asst.order.fragment.OrderListFragment;
import com.braretor.asst.ui.LoginEvent;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.util.ImageUtils;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.Response;

import java.util.List;

/**
 * 促销活动
 *
 */
public class SaleActivity extends BaseTopActivity {

	/**
	 * Tab keys; changeTab and showFragment treat any value other than TYPE_ATTEND as the order
	 * tab.
	 */
	public static String TYPE_ATTEND = "attend";
	public static String TYPE_ORDER = "order";

	/**
	 * promotionId is passed in the detail request and in the arguments of both tab fragments.
	 */
	private String promotionId, promotionName;

	/**
	 * Static and shared between activities: SellerActivity sets it after an order is submitted,
	 * and onResume here resets it and opens the order tab.
	 */
	public static Boolean IS_SELECT_SELLER_END = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sale_frame_layout);
		Intent intent = this.getIntent();
		if (intent != null) {
			// Both values come from the extras under keys "promotionId" and "promotionName".
			promotionId = intent.getExtras().getString("promotionId");
			promotionName = intent.getExtras().getString("promotionName");
		}
		// Runs after the extras are read, because initView calls changeTab, which creates a
		// fragment carrying promotionId.
		initView();
		bindEvent();

		loadData();

	}

	private ImageView img;
	private TextView btn_order,btn_attend;

	public void initView() {
		super.setTopBar(getResources().getString(R.string.acty_title),true);
		img = (ImageView) findViewById(R.id.img);
		btn_attend = (TextView) findViewById(R.id.btn_attend);
		btn_order = (TextView) findViewById(R.id.btn_order);
		// The attend tab is the default, so its fragment is shown before the detail request
		// returns.
		changeTab(TYPE_ATTEND);
	}

	public void bindEvent() {
		btn_attend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				changeTab(TYPE_ATTEND);
			}
		});

		// The order tab goes through LoginEvent with needLogin returning true, and its switch runs
		// in eventClick.
		btn_order.setOnClickListener(new LoginEvent() {

			@Override
			public void eventClick(View view) {
				changeTab(TYPE_ORDER);
			}

			@Override
			public boolean needLogin() {
				return true;
			}
		});
	}

	/**
	 * 加载促销内容
	 */
	private void loadData() {
		// Paired with hideLoading in both callbacks, so the indicator is cleared on success and on
		// failure.
		showLoading();
		HomeService homeService = new HomeService(getApplicationContext());
		homeService.promotionDtl(promotionId, new HttpListener<ReturnData>() {
			@Override
			public void onSucceed(int what, Response<ReturnData> response) {
				hideLoading();
				ReturnData returnData = response.get();
				if (StringUtils.checkReturnData(returnData)) {
					PromotionDtlEntity promotionDtlEntity = returnData.
							getBean(PromotionDtlEntity.class);
					if (promotionDtlEntity != null) {
						// The title is the commodity name with "促销" appended, passed through
						// Tools.getTopShortTitle.
						top_title.setText(Tools.getTopShortTitle(promotionDtlEntity.getCommodityName() + "促销"));
						String imageUrl = "";
						List<SimpleImageAsstExt> imgList = promotionDtlEntity.getImageDetail();
						// Only the first image detail is used; a missing list or a blank URL
						// leaves imageUrl empty.
						if (imgList != null && promotionDtlEntity.getImageDetail().size() > 0) {
							imageUrl = imgList.get(0).getImageUrl();
							if (StringUtils.isBlank(imageUrl)) {
								imageUrl = "";
							}
						}
						// home_banner1 is passed as the drawable that goes with the URL.
						ImageUtils.displayImage(
								getApplicationContext(),
								img, imageUrl,R.drawable.home_banner1);
					}
				}
			}

			@Override
			public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode,
								 long networkMillis) {
				hideLoading();
			}
		});
	}

	/**
	 * Builds a new fragment on each call and replaces main_contrainer without adding to the back
	 * stack, so switching tabs creates no back entries.
	 */
	public void showFragment(String type) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if(TYPE_ATTEND.equals(type)) {
			SaleDetailFragment tab1 = new SaleDetailFragment(this);
			Bundle bundle = new Bundle();
			bundle.putString("promotionId", promotionId);
			tab1.setArguments(bundle);
			ft.replace(R.id.main_contrainer, tab1);
		}else {

			OrderListFragment tab2 = new OrderListFragment(this);
			Bundle bundle = new Bundle();
			bundle.putString("promotionId", promotionId);
			bundle.putString("status", OrderTabCode.STATUS_ALL.getCode());
			tab2.setArguments(bundle);
			// The order-list fragment is tagged "orderTab" plus the STATUS_ALL code, and its
			// arguments carry that same status.
			ft.replace(R.id.main_contrainer, tab2, "orderTab"
					+ OrderTabCode.STATUS_ALL.getCode());
		}
		ft.commit();
	}

	/**
	 * Changes the button colours and backgrounds first, then shows the matching fragment.
	 */
	public void changeTab(String type) {
		if(TYPE_ATTEND.equals(type)){
			btn_attend.setTextColor( getResources().getColor(R.color.blue));
			btn_attend.setBackgroundResource(R.drawable.tab_short_bg2);

			btn_order.setTextColor( getResources().getColor(R.color.ligth_gray));
			btn_order.setBackgroundResource(R.drawable.tab_short_bg1);
		}else{
			btn_attend.setTextColor( getResources().getColor(R.color.ligth_gray));
			btn_attend.setBackgroundResource(R.drawable.tab_short_bg1);

			btn_order.setTextColor(getResources().getColor(R.color.blue));
			btn_order.setBackgroundResource(R.drawable.tab_short_bg2);
		}

		showFragment(type);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// OrderInvoiceUtils gets the result first, and only then does the base class handle it.
		OrderInvoiceUtils.onActivityResult(requestCode, resultCode, data, this,
				getApplicationContext());

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is reset before the switch, so the order tab is opened only once per submit.
		if (IS_SELECT_SELLER_END) {
			IS_SELECT_SELLER_END = false;
			changeTab(TYPE_ORDER);
		}
	}
}
