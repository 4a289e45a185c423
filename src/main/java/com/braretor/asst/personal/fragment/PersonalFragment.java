package com.braretor.asst.personal.fragment;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretor.asst.MainActivity;
import com.braretor.asst.R;
import com.braretor.asst.common.model.PersonalProfileEntity;
import com.braretor.asst.common.model.SignInfoEntity;
import com.braretor.asst.order.activity.OrderActivity;
import com.braretor.asst.personal.activity.InstallActivity;
import com.braretor.asst.personal.activity.NewsListActivity;
import com.braretor.asst.personal.activity.PersonalCompleteInfoActivity;
import com.braretor.asst.personal.activity.PersonalScoreActivity;
import com.braretor.asst.personal.activity.PersonalSignActivity;
import com.braretor.asst.personal.activity.PersonalStaffActivity;
import com.braretor.asst.personal.activity.PersonalWeixinActivity;
import com.braretor.asst.personal.data.PersonalService;
import com.braretor.asst.sales.activity.SalesHistoryActivity;
import com.braretor.asst.sales.activity.SalesReportActivity;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.base.fragment.BaseFragment;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.util.ImageUtils;
import com.braretor.framework.util.StringUtils;
import com.yolanda.nohttp.Response;

/**
 * Profile tab showing the user's name, store, role, avatar, points, sign-in state and unread
 * message badge. Data is reloaded on every resume, so values reflect server state each time the
 * tab comes back.
 */
public class PersonalFragment extends BaseFragment{

	private boolean firstLoad = false;
	
	private View view = null;
	
	private ImageView 	user_image;
	private TextView 	display_name,store_name,role;
	private TextView	msg_num;
	private TextView 	score_num;
	private TextView 	menu_sign;
	
	private RelativeLayout top_right_lay,personal_set,sign_lay;
	private RelativeLayout order_lay,score_lay,msg_lay,staff_lay;
	private RelativeLayout change_lay,sales_lay,history_lay,weixin_lay;
	
	private PopupWindow popWindow;
	
	private Bitmap user_img;

	private String userName;
	
	private View vPopWindow;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_layout, null);
		firstLoad = true;
		initUI(view);
		this.bindEvent();
		return view;
	}
	
	private void initUI(View view){
		this.user_image 	= (ImageView)view.findViewById(R.id.user_image);
		this.display_name 	= (TextView)view.findViewById(R.id.display_name);
		this.store_name 	= (TextView)view.findViewById(R.id.store_name);
		this.role 			= (TextView)view.findViewById(R.id.role);
		this.top_right_lay	= (RelativeLayout)view.findViewById(R.id.top_right_lay);
		this.personal_set	= (RelativeLayout)view.findViewById(R.id.personal_set);
		this.menu_sign 		= (TextView)view.findViewById(R.id.menu_sign); 
		this.sign_lay		= (RelativeLayout)view.findViewById(R.id.sign_lay);
		this.order_lay		= (RelativeLayout)view.findViewById(R.id.order_lay);
		this.score_lay		= (RelativeLayout)view.findViewById(R.id.score_lay);
		this.msg_lay		= (RelativeLayout)view.findViewById(R.id.msg_lay);
		this.staff_lay		= (RelativeLayout)view.findViewById(R.id.staff_lay);
		this.change_lay		= (RelativeLayout)view.findViewById(R.id.change_lay);
		this.sales_lay		= (RelativeLayout)view.findViewById(R.id.sales_lay);
		this.history_lay	= (RelativeLayout)view.findViewById(R.id.history_lay);
		this.weixin_lay		= (RelativeLayout)view.findViewById(R.id.weixin_lay);
		this.score_num		= (TextView)view.findViewById(R.id.score_num);
		this.msg_num		= (TextView)view.findViewById(R.id.msg_num);
	}

	public void bindEvent(){
    	top_right_lay.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
				Intent intent = new Intent(getActivity().getBaseContext(),InstallActivity.class);
				startActivity(intent);
    		}
    	});
		
    	personal_set.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
				Intent intent = new Intent(getActivity().getBaseContext(), PersonalCompleteInfoActivity.class);
				startActivity(intent);
			}
		});
    	
    	sign_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				User user = GlobalEnvironment.getEnv().getLoginUser();
				if(user != null){
					PersonalService personalService = new PersonalService(getContext());
					personalService.userSign(user.getMobile(), new HttpListener<ReturnData>() {
						@Override
						public void onSucceed(int what, Response<ReturnData> response) {
							// Left before the answer: no screen is left to tip or open from.
							if(getActivity() == null){
								return;
							}
							Boolean signRepeat = false;
							ReturnData res = response.get();
							if(StringUtils.checkReturnData(res)){
								tips(getString(R.string.home_alert_sign_success));
								hideLoading();
							}else if(!StringUtils.isBlank(res.getMsg())){
								// An already-signed reply is recognised only by this text in the
								// server message. Any other failure message leaves signRepeat
								// false.
								signRepeat = res.getMsg().contains("重复");
								hideLoading();
							}else{
								hideLoading();
							}
							
							// The sign page opens after every HTTP success, whether or not the
							// sign-in itself succeeded. Only a network failure in onFailed keeps
							// the user on this screen.
							Intent intent = new Intent(getActivity().getBaseContext(),PersonalSignActivity.class);
							intent.putExtra("signRepeat", signRepeat);
							startActivity(intent);
						}

						@Override
						public void onFailed(int what, String url, Object tag,CharSequence message, int responseCode, long networkMillis) {
							hideLoading();
							tips(getContext().getString(R.string.home_alert_sign_fail));
						}
					});
				}
			}
		});
    	
    	order_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity().getBaseContext(),OrderActivity.class);
				startActivity(intent);
			}
		});
    	
    	score_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity().getBaseContext(),PersonalScoreActivity.class);
				startActivity(intent);
			}
		});
    	
    	msg_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),NewsListActivity.class);
				startActivity(intent);
			}
		});
    	
    	staff_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity().getBaseContext(),PersonalStaffActivity.class);
				startActivity(intent);
			}
		});
   	
    	sales_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity().getBaseContext(),SalesReportActivity.class);
				startActivity(intent);
			}
		});
    	
    	history_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity().getBaseContext(),SalesHistoryActivity.class);
				startActivity(intent);
			}
		});
    	
    	weixin_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity().getBaseContext(),PersonalWeixinActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Does nothing when no user is stored. Runs on every resume, so the profile request and the
	 * unread-count request run in parallel each time and finish in either order.
	 */
	public void loadData(){
		final User user = GlobalEnvironment.getEnv().getLoginUser();
		if(user != null){
			showLoading();
			// Role code "1" shows the staff entry. Nothing here hides it again, so it stays
			// visible for the life of this view.
			if(("1").equals(user.getRoleCode())){  //判断是否为店长
				staff_lay.setVisibility(View.VISIBLE);
			}
			PersonalService personalService = new PersonalService(getContext());
			personalService.userInfo(user.getMobile(), new HttpListener<ReturnData>() {
				@Override
				public void onSucceed(int what, Response<ReturnData> response) {
					hideLoading();
					ReturnData res = response.get();
					if(StringUtils.checkReturnData(res)){
						PersonalProfileEntity bean = res.getBean(PersonalProfileEntity.class);
						display_name.setText(bean.getRealName());
						store_name.setText(bean.getOrgName());
						// Identity "1" shows the store-manager label. Any other value, including
						// null passed through getString, shows the staff label.
						role.setText(("1").equals(StringUtils.getString(bean.getIdentity())) ? "店长" : "店员");
						// The profile is written back to the global user before point data is
						// requested, so the later point refresh works on updated user data.
						PersonalService.refreshUserData("", bean);
						
						//设置用户头像
						ImageUtils.displayImage(getContext(),user_image,user.getThumbnailPath(),R.drawable.person);
						
						//加载个人积分，是否签到信息
						loadUserPointData();
					}else if(!StringUtils.isBlank(res.getMsg())){
	        			tips(res.getMsg());
	        		}
				}
				@Override
				public void onFailed(int what, String url, Object tag,CharSequence message, int responseCode, long networkMillis) {
					hideLoading();
				}
			});
			
			// A failure here leaves the badge as it was.
			PersonalService personalService_msg = new PersonalService(getContext());
			personalService_msg.unReadCount(user.getMobile(), new HttpListener<ReturnData>() {
				@Override
				public void onSucceed(int what, Response<ReturnData> response) {
					ReturnData res = response.get();
					if(StringUtils.checkReturnData(res)){
						String unReadCount = res.getData();
						// Blank or exactly "0" hides the badge. Any other string is shown as is,
						// with no numeric parsing, so "00" would still show.
						if(!StringUtils.isBlank(unReadCount) && !"0".equals(unReadCount)){
							msg_num.setVisibility(View.VISIBLE);
							msg_num.setText(unReadCount);
						}else{
							msg_num.setText("0");
							msg_num.setVisibility(View.GONE);
						}
					}
				}
				@Override
				public void onFailed(int what, String url, Object tag,CharSequence message, int responseCode, long networkMillis) {
				}
			});
		}
	}
	
	/**
	 * Chained after a successful profile load only, so points and sign state never update if the
	 * profile request fails. Uses the user id, while the other calls use the mobile number.
	 */
	private void loadUserPointData(){
		final User user = GlobalEnvironment.getEnv().getLoginUser();
		if(user != null){
			PersonalService personalService = new PersonalService(getContext());
			personalService.signInfo(user.getId(), new HttpListener<ReturnData>() {
				@Override
				public void onSucceed(int what, Response<ReturnData> response) {
					hideLoading();
					ReturnData res = response.get();
					if(StringUtils.checkReturnData(res)){
						SignInfoEntity bean = res.getBean(SignInfoEntity.class);
						if(bean != null){
							PersonalService.refreshPointData(user,bean);
							// The global user is read again after refreshPointData, and the score
							// is taken from it rather than from the captured user.
							User u= GlobalEnvironment.getEnv().getLoginUser();
							score_num.setText(u.getAvailabelPoint());
							score_num.setVisibility(View.VISIBLE);
							// A null sign flag counts as not signed. The label is only ever
							// switched to the signed text, never back.
							if(bean.getSignFlag() != null && bean.getSignFlag()){
								menu_sign.setText(getContext().getString(R.string.personal_menu_sign));
							}
						}
					}else if(!StringUtils.isBlank(res.getMsg())){
	        			tips(res.getMsg());
	        		}
				}

				@Override
				public void onFailed(int what, String url, Object tag,CharSequence message, int responseCode, long networkMillis) {
				}
			});
		}
	}
	
	/**
	 * 重写方法判断不同的页面的刷新（安装页返回首页的时候刷新导航栏，其他页面刷新当前页面）
	 */
	@Override
	public void onResume() {
		super.onResume();
		ActivityManager am = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the most recent task and takes the class name of its top activity, which is
        // the host while this tab resumes; any other top reloads through the else branch.
        ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
        ComponentName c = info.topActivity;
        String name = c.getClassName();
        
		// Returning with no user left (signed out in InstallActivity) means the session is gone, so
		// the host is sent back to its home setup instead of loading. The cast requires the host
		// activity to be MainActivity.
		if(name.equals(MainActivity.class.getName())){
			User user = GlobalEnvironment.getEnv().getLoginUser();
			if(user != null) {
				loadData();
			}else{
				MainActivity main = (MainActivity)getActivity();
				main.initLoadHome();
			}
		}else{
			loadData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
