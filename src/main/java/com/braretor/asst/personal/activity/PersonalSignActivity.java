/*
 * Shows the daily sign-in screen: today's and total points, a button to sign in, and a month grid
 * of sign-in days under a weekday header. onCreate reads the signRepeat extra, initUI binds the
 * views and sets the year and month cursor to the current month, and loadData wires the sign-in
 * button and starts the score, header and month loads, but only when a user is logged in.
 * THIS_YEAR and THIS_MONTH are the shared cursor: the prev and next buttons and horizontal swipes
 * on the grid all move it through doResult, which then reloads that month. Each request shows the
 * loading indicator, and the reply handlers hide it.
 */
package com.braretor.asst.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.common.activity.BaseTopActivity;
import com.braretor.asst.common.model.SignInfoEntity;
import com.braretor.asst.personal.adapter.PersonalSignHeaderAdapter;
import com.braretor.asst.personal.adapter.PersonalSignItemAdapter;
import com.braretor.asst.personal.data.PersonalService;
import com.braretor.asst.ui.ExpandableHeightGridView;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.common.model.DayInfo;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.ui.SlideGestureListener;
import com.braretor.framework.util.DateUtils;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.Response;

import java.util.Calendar;
import java.util.List;

/**
 * 每日签到
 */
public class PersonalSignActivity extends BaseTopActivity {

	private Context context;
	/**
	 * THIS_YEAR and THIS_MONTH hold the year and the 1-based month on display. Each month request
	 * and the title are built from them.
	 */
	private int THIS_YEAR = 0;
	private int THIS_MONTH = 0;
	private Boolean firstLoad = false; //第一次加载
	/**
	 * When true, initUI shows sign_repeat_lay in place of the today prefix text.
	 */
	private Boolean signRepeat = false; //标识是否重复签到

	/**
	 * The logged-in user's mobile, filled in loadData and sent with both the sign-in and the month
	 * requests. It stays empty when no user is logged in.
	 */
	private String mobile = "";
	
	//内容区
	private TextView today_sign_prefix;
	private TextView today_score;
	private TextView total_score;
	private TextView year_month;
	private LinearLayout today_score_lay;
	private LinearLayout sign_repeat_lay;
	private RelativeLayout total_score_lay;
	private RelativeLayout notsign_lay;
	private RelativeLayout notsign_btn;
	private RelativeLayout btn_prev;
	private RelativeLayout btn_next;
	private GridView week_list;
	private ExpandableHeightGridView sign_list;

	/**
	 * The day list from the last successful month reply. Each new reply replaces it.
	 */
	private List<DayInfo> dayList;
	private PersonalSignItemAdapter adapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.personal_sign_layout);
		
		firstLoad = true;
		context = this;
		
		Intent intent = this.getIntent();
		if (intent != null) {
			// Expects the launching intent to carry an extras bundle. getBoolean gives false when
			// the key is absent.
			signRepeat = intent.getExtras().getBoolean("signRepeat");
		}
		
		//初始化视图
		this.initUI();
		
		//加载数据
		this.loadData();
	}

	/**
	 * 下一个月，或上一个月
	 * @param flag DateUtils.FLAG_PREV 或 DateUtils.FLAG_NEXT
	 */
	public void doResult(String flag){
		// The helper returns the new year in slot 0 and the month in slot 1. They replace the
		// cursor before the reload, so the request and the title use the same month.
		int[] result = DateUtils.getNextMonth(THIS_YEAR, THIS_MONTH, flag);
		
		THIS_YEAR = result[0];
		THIS_MONTH = result[1];
		
		this.firstLoad = false;
		//在加载月签到信息
		this.loadMonthSignData();
	}

	private void initUI() {
		super.setTopBar(this.getString(R.string.sign_title), true);
		
		//内容区
		today_sign_prefix = (TextView) this.findViewById(R.id.today_sign_prefix);
		today_score = (TextView)findViewById(R.id.today_score);
		total_score = (TextView)findViewById(R.id.total_score);
		year_month = (TextView)findViewById(R.id.year_month);
		today_score_lay = (LinearLayout)findViewById(R.id.today_score_lay);
		sign_repeat_lay = (LinearLayout)findViewById(R.id.sign_repeat_lay);
		total_score_lay = (RelativeLayout)findViewById(R.id.total_score_lay);
		notsign_lay = (RelativeLayout)findViewById(R.id.notsign_lay);
		notsign_btn = (RelativeLayout)findViewById(R.id.notsign_btn);
		btn_prev = (RelativeLayout)findViewById(R.id.btn_prev);
		btn_next = (RelativeLayout)findViewById(R.id.btn_next);
		week_list = (GridView)findViewById(R.id.week_list);
		sign_list = (ExpandableHeightGridView) findViewById(R.id.sign_list);
		
		//获取当前年月
		Calendar ca=Calendar.getInstance();
		THIS_YEAR = ca.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 (January 0 becomes 1). This is
		// the form sent to the server and shown in the title.
		THIS_MONTH = ca.get(Calendar.MONTH)+1;
		
		sign_list.setLongClickable(true);
		// Touches on the grid go to MyGestureListener, which turns left and right swipes into
		// month changes.
		sign_list.setOnTouchListener(new MyGestureListener(this));

		if(signRepeat){
			sign_repeat_lay.setVisibility(View.VISIBLE);
			today_sign_prefix.setVisibility(View.GONE);
		}else{
			sign_repeat_lay.setVisibility(View.GONE);
			today_sign_prefix.setVisibility(View.VISIBLE);
		}

		btn_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doResult(DateUtils.FLAG_PREV);
			}
		});
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doResult(DateUtils.FLAG_NEXT);
			}
		});
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		// Everything below runs only for a logged-in user. Without one, no score, header or month
		// grid is loaded.
		User user = GlobalEnvironment.getEnv().getLoginUser();
		if(user != null){
			mobile = user.getMobile();
			
			//加载得分情况
			this.showLoading();
			
			//立即签到按钮点击事件
			notsign_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PersonalService personalService = new PersonalService(getApplicationContext());
					personalService.userSign(mobile, new HttpListener<ReturnData>() {
						@Override
						public void onSucceed(int paramInt, Response<ReturnData> response) {
							hideLoading();
							
							ReturnData data = response.get();
							
							// After a successful sign-in, showScore queries the sign info again,
							// so the layouts switch from the not-signed view to the signed points.
							// Otherwise the server message is shown if it is not blank.
							if(StringUtils.checkReturnData(data)){
								showScore();
							}else{
								if(!StringUtils.isBlank(data.getMsg())){
									tips(data.getMsg());
								}
							}
						}

						@Override
						public void onFailed(int paramInt, String url, Object tag, CharSequence exception, int statusCode, long time){
							tips(getString(R.string.home_alert_sign_fail));
						}
					});
				}
			});

			// These three loads don't depend on each other. The score and month requests are
			// asynchronous, and each fills its own views when its reply arrives.
			this.showScore();
			
			//加载头部
			this.loadHeaderData();
			//加载月签到信息
			this.loadMonthSignData();
		}
	}

	/**
	 * 显示得分情况
	 */
	private void showScore(){
		User user = GlobalEnvironment.getEnv().getLoginUser();
		if(user != null){
			//显示进度条加载
			this.showLoading();
			PersonalService personalService = new PersonalService(getApplicationContext());
			// Sign info is requested by user id, while the sign-in and month requests use the
			// mobile.
			personalService.signInfo(user.getId(), new HttpListener<ReturnData>() {
				@Override
				public void onSucceed(int paramInt, Response<ReturnData> response) {
					hideLoading();
					
					ReturnData data = response.get();
					
					if(StringUtils.checkReturnData(data)){
						SignInfoEntity signEntity = data.getBean(SignInfoEntity.class);
						
						if(signEntity != null){
							// Signed in: show today's and total points and hide the sign-in area.
							// Not signed: the reverse. Either way the user's stored points are
							// then refreshed from the reply.
							Boolean isSign = signEntity.getSignFlag();
							if(isSign){
								today_score.setText(Tools.getUserPoint(signEntity.getCurrentDatePoint()));
								today_score_lay.setVisibility(View.VISIBLE);
								String total_score_text = getString(R.string.sign_label_totalscore);
								// The sign_label_totalscore text carries a "{0}" placeholder,
								// which is replaced by the formatted total.
								total_score.setText(total_score_text.replace("{0}", Tools.getUserPoint(signEntity.getTotalPoint())));
								total_score_lay.setVisibility(View.VISIBLE);
								notsign_lay.setVisibility(View.GONE);
								notsign_btn.setVisibility(View.GONE);
							}else{
								today_score_lay.setVisibility(View.GONE);
								total_score_lay.setVisibility(View.GONE);
								notsign_lay.setVisibility(View.VISIBLE);
								notsign_btn.setVisibility(View.VISIBLE);
							}
							
							//刷新用户表里积分信息
							PersonalService.refreshPointData(user, signEntity);
						}
					}else{
						if(!StringUtils.isBlank(data.getMsg())){
							tips(data.getMsg());
						}
					}
				}
				@Override
				public void onFailed(int paramInt, String url, Object tag, CharSequence exception, int statusCode, long time){
					hideLoading();
				}
			});
		}
	}
	
	/**
	 * 加载头部星期
	 */
	private void loadHeaderData(){
		// The weekday header comes from DateUtils. It is set once and does not change with the
		// month.
		List<DayInfo> headerList = DateUtils.getWeekList();

		PersonalSignHeaderAdapter adapter = new PersonalSignHeaderAdapter(context, headerList);
		week_list.setAdapter(adapter);
	}
	
	/**
	 * 加载月签到信息
	 */
	private void loadMonthSignData(){
		this.showLoading();
		
		PersonalService personalService = new PersonalService(getApplicationContext());
		// Year and month go out as plain strings, so month 3 is sent as "3", not padded to "03".
		personalService.getMySignInfo(mobile, String.valueOf(THIS_YEAR), String.valueOf(THIS_MONTH), new HttpListener<ReturnData>() {
			@Override
			public void onSucceed(int paramInt, Response<ReturnData> response) {
				hideLoading();
				
				ReturnData data = response.get();
				
				if(StringUtils.checkReturnData(data)){
					dayList = data.getBeanList(DayInfo.class);
					
					// The title changes only on a successful reply, together with the grid.
					year_month.setText(THIS_YEAR + "年" + THIS_MONTH + "月");
					
					renderAdapter(dayList);
				}
			}
			@Override
			public void onFailed(int paramInt, String url, Object tag, CharSequence exception, int statusCode, long time){
				hideLoading();
			}
		});
	}
	
	private void renderAdapter(List<DayInfo> list){
		// A new adapter is built for each month rather than refilling the old one.
		adapter = new PersonalSignItemAdapter(context, list);
		sign_list.setAdapter(adapter);
	}

	/**
	 * 滑动手势切换月份
	 */
	private class MyGestureListener extends SlideGestureListener{
		public MyGestureListener(Context context){
			super(context);
		}
		//手势向左划动
		@Override
		public boolean left() {
			// A left swipe moves to the next month and a right swipe to the previous one, then the
			// base class gives the return value.
			doResult(DateUtils.FLAG_NEXT);
			return super.left();
		}
		//手势向右划动
		@Override
		public boolean right() {
			doResult(DateUtils.FLAG_PREV);
			return super.right();
		}
	}
}
