/*
 * Shows one promotion's detail and lets the user choose a purchase quantity and an expected
 * receive date before moving on to seller selection. onCreateView reads the promotion id from the
 * arguments, and onViewCreated looks up the views and attaches listeners. Each onResume reloads
 * the detail, which resets the quantity to the minimum and the date to three days ahead. The plus
 * and minus buttons keep NUM between the minimum and 9999, while submit validates the typed text
 * through checkData and sends the purchase data as JSON to SellerActivity. doSubmitOrder posts an
 * order through OrderService and, on success, switches the host SaleActivity to its order tab.
 */
package com.braretor.asst.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braretor.asst.R;
import com.braretor.asst.common.model.PromotionDtlEntity;
import com.braretor.asst.common.model.PurchaseSubmitEntity;
import com.braretor.asst.home.activity.SaleActivity;
import com.braretor.asst.home.activity.SellerActivity;
import com.braretor.asst.home.data.HomeService;
import com.braretor.asst.order.data.OrderService;
import com.braretor.asst.ui.LoginEvent;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.base.fragment.BaseFragment;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.util.DateUtils;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.Response;

import java.util.Calendar;
import java.util.Date;

public class SaleDetailFragment extends BaseFragment{	
	
	//标题
	private TextView title;
	//时间
	private TextView period;	
	//名称
	private TextView med_name;
	// 规格
	private TextView spec;	
	//内容
	private TextView content;	
	//限量
	private TextView amount_require;
	//减
	private TextView dec_count;
	//加
	private TextView add_count;
	//数量
	private EditText count;
	//收货时间
	private TextView receive_time;
	
	private ImageView receive_time_icon;
	//提交
	private RelativeLayout btn_submit;
	
	/***最小购买数量**/
	private int REQUIRE_AMOUNT=1;
	/***当前购买数量**/
	private int NUM=1;
	/*** 最大购买数量限制 **/
	private int NUM_LIMIT_MAX = 9999;
	
	/**
	 * Comes from the "promotionId" argument and serves both as the detail query key and as part of
	 * the submitted data.
	 */
	private String promotionId;
	/**
	 * Filled from the loaded detail and passed to SellerActivity alongside the JSON.
	 */
	private String medId;

	public Activity mActivity;

	private Context mContext;

	public SaleDetailFragment(){
	};

	/**
	 * Only this constructor sets mActivity; the no-argument one leaves it null.
	 */
	public  SaleDetailFragment(Activity activity) {
		this.mActivity = activity;
		this.mContext=this.getContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sale_detail_layout, null);
		// The host must set arguments containing "promotionId" before the view is created, because
		// getArguments() is dereferenced directly.
		promotionId =this.getArguments().getString("promotionId");
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initUI must run before bindEvent, which attaches listeners to the views that initUI
		// looks up.
		this.initUI(view);		
		this.bindEvent();
	}

	public void initUI(View view) {
		title=(TextView) view.findViewById(R.id.title);
		period=(TextView) view.findViewById(R.id.period);
		med_name=(TextView) view.findViewById(R.id.med_name);
		spec=(TextView) view.findViewById(R.id.spec);
		content=(TextView) view.findViewById(R.id.content);
		amount_require=(TextView) view.findViewById(R.id.amount_require);
		dec_count=(TextView) view.findViewById(R.id.dec_count);
		add_count=(TextView) view.findViewById(R.id.add_count);
		count=(EditText) view.findViewById(R.id.count);
		receive_time=(TextView) view.findViewById(R.id.receive_time);
		receive_time_icon=(ImageView) view.findViewById(R.id.receive_time_icon);
		btn_submit=(RelativeLayout) view.findViewById(R.id.btn_submit);
	};
	
	/**
	 * Fetches the detail for promotionId. On a valid response it fills the labels and resets NUM,
	 * the count field, the receive date and medId. onFailed leaves the screen as it was.
	 */
	public void loadData() {	
		new HomeService(this.getContext()).promotionDtl(promotionId, new HttpListener<ReturnData>() {
			@Override
			public void onSucceed(int what, Response<ReturnData> response) {
				hideLoading();
				ReturnData data=response.get();
				if(StringUtils.checkReturnData(data)) {
					PromotionDtlEntity promotionDtlEntity= data.getBean(PromotionDtlEntity.class);
					if (null !=promotionDtlEntity) {						
						title.setText(promotionDtlEntity.getTitle());
						period.setText(promotionDtlEntity.getStartDateStr()+"~"+promotionDtlEntity.getEndDateStr());
						med_name.setText(promotionDtlEntity.getCommodityName());
						spec.setText(promotionDtlEntity.getSpec());
						content.setText(promotionDtlEntity.getContent());
						// Only a non-null positive amountRequire replaces the minimum. For
						// example, 5 sets the label, NUM and the field to 5, while null or 0 keeps
						// the earlier minimum.
						if(null!=promotionDtlEntity.getAmountRequire()&&promotionDtlEntity.getAmountRequire()>0){
							REQUIRE_AMOUNT=promotionDtlEntity.getAmountRequire();
						}
						amount_require.setText(""+REQUIRE_AMOUNT);
						NUM=REQUIRE_AMOUNT;
						count.setText(String.valueOf(NUM));
 
						Calendar c = Calendar.getInstance();   //默认收货时间为当前时间加3天
			            c.add(Calendar.DAY_OF_MONTH, 3);
			            receive_time.setText(DateUtils.getDateString(new Date(c.getTimeInMillis())));
			            medId=promotionDtlEntity.getMedId();
					}
				}else {
					// A failed response with a blank message shows no tip.
					if(!StringUtils.isBlank(data.getMsg())) {						
						tips(data.getMsg());
					}
				}
			}
			@Override
			public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode,
					long networkMillis) {
			}
		});
	}
	public void bindEvent(){
		dec_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addAmount(false);
			}
		});
		add_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addAmount(true);
			}
		});

		receive_time.setOnClickListener(dateListener);
		receive_time_icon.setOnClickListener(dateListener);


		btn_submit.setOnClickListener(new LoginEvent() {
			@Override
			public boolean needLogin(){
				return true;
			}
			@Override
			public void eventClick(View v) {
				if (checkData()) {

					User user = GlobalEnvironment.getEnv().getLoginUser();
					PurchaseSubmitEntity data=new PurchaseSubmitEntity();
					data.setPromotionId(promotionId);//促销id
					data.setExpectDate(receive_time.getText().toString());
					// The count text, not NUM, is submitted, so the typed value that passed
					// checkData is what SellerActivity receives.
					data.setPurchaseNum(StringUtils.getInteger(SaleDetailFragment.this.count.getText().toString()));//购买数量
					data.setSellerOrgId("");
					data.setUserName(user.getMobile());//手机号

					Gson  gson=new Gson();
					Intent intent =new Intent(getContext(), SellerActivity.class);
					intent.putExtra(SellerActivity.DATA_PARAM_DATA,gson.toJson(data));//提交数据以json传给卖家选择页
					intent.putExtra(SellerActivity.DATA_PARAM_MED_ID,medId);
					startActivity(intent);

				}
			}
		});

	}
	/**
	 * Each tap moves NUM by one and rewrites the field. With a minimum of 5, minus at 5 and plus
	 * at 9999 do nothing.
	 */
	private void addAmount(Boolean isAdd){

		if (isAdd){
			if (NUM<NUM_LIMIT_MAX){
				NUM++;
				count.setText(String.valueOf(NUM));
			}
		}else {
			if (NUM>REQUIRE_AMOUNT){
				NUM--;
				count.setText(String.valueOf(NUM));
			}
		}

	}
	/** 日期点击事件*/
	private View.OnClickListener dateListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The date text and its icon share this listener, so either one opens the picker,
			// which writes the chosen date into receive_time.
			Tools.datePicker(getActivity(), receive_time);// 日期
		}
	};

	/**
	 * 数据校验
	 * */
	private Boolean checkData() {
		// Checks run in order, and the first failure shows its tip and returns false: blank
		// quantity, below the minimum, outside 1..9999, blank date, then a date before now. For
		// example, with a minimum of 5, the input "3" fails the second check with {0} replaced by
		// 5.
		String orderNum = count.getText().toString();
		String time = receive_time.getText().toString();
		if (StringUtils.isBlank(orderNum)) {
			tips(getString(R.string.acty_alert_amount));
			return false;
		} else if(StringUtils.getInteger(orderNum) < REQUIRE_AMOUNT){
			tips(getString(R.string.acty_alert_amount_limit).replace("{0}", REQUIRE_AMOUNT+""));
			return false;
		} else if(StringUtils.getInteger(orderNum) < 1 || StringUtils.getInteger(orderNum) > NUM_LIMIT_MAX ) {
			tips(getString(R.string.acty_alert_amount_limit_max).replace("{0}", NUM_LIMIT_MAX+""));
			return false;
		} else if (StringUtils.isBlank(time)) {
			tips(getString(R.string.acty_alert_time));
			return false;
		} else if (java.sql.Date.valueOf(time).before(new Date(System.currentTimeMillis()))) {
			tips(getString(R.string.acty_alert_time_limit));
			return false;
		}
		return true;
	}

	/**
	 * The button is disabled and loading is shown while the request is pending. Both failure
	 * paths, an error response and a network failure, re-enable the button.
	 */
	private void doSubmitOrder(PurchaseSubmitEntity data) {
		if (data != null) {
			Tools.setButtonEnable(btn_submit, false);
			showLoading();

			new OrderService(getContext()).submitOrder(data, new HttpListener<ReturnData>() {
				@Override
				public void onSucceed(int what, Response<ReturnData> response) {
					hideLoading();

					ReturnData data = response.get();
					if(StringUtils.checkReturnData(data)) {
						tips(getString(R.string.acty_alert_order_success));
						showLoading();
						// The cast requires the host activity to be SaleActivity. After a success,
						// changeTab moves it to the order tab and the button stays disabled.
						SaleActivity parentActivity= (SaleActivity)getActivity();
						parentActivity.changeTab(SaleActivity.TYPE_ORDER);
					} else {
						if(!StringUtils.isBlank(data.getMsg())) {
							tips(data.getMsg());
							Tools.setButtonEnable(btn_submit, true);
						} else {
							tips(getString(R.string.submit_data_fail));
							Tools.setButtonEnable(btn_submit, true);
						}
					}
				}

				@Override
				public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode, long networkMillis) {
					hideLoading();
					tips(getString(R.string.submit_data_fail));
					Tools.setButtonEnable(btn_submit, true);
				}
			});
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume means the inputs restart from the server's minimum and the
		// default date whenever the fragment returns to the front.
		this.loadData();
	}
}
