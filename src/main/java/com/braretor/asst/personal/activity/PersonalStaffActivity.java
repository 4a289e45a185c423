/*
 * Lists the logged-in user's clerks in a pull-to-refresh list, with a top-right icon that opens
 * PersonalStaffAddActivity. onResume clears the list and calls loadData each time the screen comes
 * to the front, so a clerk just added appears on return. loadData fetches by the user's mobile and
 * renderView stores the result and rebuilds the adapter. showEmptyPic then swaps the list for an
 * empty-state picture when dataList has no rows. A pull-to-refresh calls loadData again.
 */
package com.braretor.asst.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.braretor.asst.R;
import com.braretor.asst.common.activity.BaseTopActivity;
import com.braretor.asst.common.model.SalesclerkEntity;
import com.braretor.asst.personal.adapter.PersonalStaffItemAdapter;
import com.braretor.asst.personal.data.PersonalService;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.Response;

import java.util.ArrayList;
import java.util.List;

public class PersonalStaffActivity extends BaseTopActivity {
	
	private Context context;
	/**
	 * The window's decor view, handed to Tools.showEmptyImg as the root for the empty-state
	 * picture.
	 */
	private View mView;
	
	//内容区
	private PullToRefreshListView staff_list;

	/**
	 * renderView replaces this list, onResume clears it, and showEmptyPic reads it.
	 */
	private List<SalesclerkEntity> dataList = new ArrayList<SalesclerkEntity>();
	private PersonalStaffItemAdapter adapter;
	/**
	 * Picks which no-data tip renderView shows: not_find_data on the first render,
	 * not_find_more_data after.
	 */
	private Boolean firstLoad = false; //是否第一次加载
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = this.getWindow().getDecorView();
		this.setContentView(R.layout.personal_staff_layout);
		
		firstLoad = true; //第一次加载
		context = this;
		
		//初始化视图
		this.initUI();
	}
	
	private void initUI() {
		super.setTopBar(this.getString(R.string.staff_title), true);
		
		super.setTopRightIcon(R.drawable.staff_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//添加店员信息界面
				Intent intent = new Intent(context, PersonalStaffAddActivity.class);
				startActivity(intent);
			}
		});
		
		//内容区
		staff_list = (PullToRefreshListView)findViewById(R.id.staff_list);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		User user = GlobalEnvironment.getEnv().getLoginUser();
		if(user != null){
			this.showLoading();
			
			PersonalService personalService = new PersonalService(getApplicationContext());
			personalService.salesclerkList(user.getMobile(), new HttpListener<ReturnData>() {
				@Override
				public void onSucceed(int paramInt, Response<ReturnData> response) {
					hideLoading();
					
					ReturnData data = response.get();
					
					if(StringUtils.checkReturnData(data)){
						List<SalesclerkEntity> list = data.getBeanList(SalesclerkEntity.class);
						
						renderView(list);
					}else{
						if(!StringUtils.isBlank(data.getMsg())){
							tips(data.getMsg());
						}
						staff_list.onRefreshComplete();
					}
					
					// Runs after a success or an error reply, but not after onFailed.
					showEmptyPic();
				}
				
				@Override
				public void onFailed(int paramInt, String url, Object tag, CharSequence exception, int statusCode, long time){
					hideLoading();
					staff_list.onRefreshComplete();
				}
			});
		}
	}
	
	//无数据的时候，显示图片
	public void showEmptyPic(){
		Boolean isEmpty = (dataList.size() == 0);
		staff_list.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		Tools.showEmptyImg(getApplicationContext(), mView, isEmpty, R.drawable.man8, getString(R.string.staff_label_empty));
	}
	
	private void renderView(List<SalesclerkEntity> list){
		//如果有查获到数据
		if(list != null && list.size() > 0){
			// Only a non-empty reply replaces dataList, so an empty reply keeps the old rows.
			// After onResume has cleared the list, a reply with zero clerks leaves size 0, and the
			// empty picture is shown.
			dataList = list;
		}else{
			if(firstLoad){
				tips(this.getString(R.string.not_find_data));
			}else{
				tips(this.getString(R.string.not_find_more_data));
			}
		}
		
		firstLoad = false;
		
		// The adapter and both listeners are set up again on every render.
		adapter = new PersonalStaffItemAdapter(this, context, dataList);
		staff_list.setAdapter(adapter);
		staff_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		
		staff_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		
		// Ends the pull-to-refresh indicator after each render; an error reply or a failure ends it
		// in loadData.
		staff_list.onRefreshComplete();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Clearing before the reload keeps rows from a previous visit off the screen. The adapter
		// is null until the first render, hence the check.
		dataList.clear();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		this.loadData();
	}
}
