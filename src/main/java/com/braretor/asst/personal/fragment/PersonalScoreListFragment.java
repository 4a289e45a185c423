package com.braretor.asst.personal.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.braretor.asst.R;
import com.braretor.asst.common.model.BasUserPointEntity;
import com.braretor.asst.personal.adapter.PersonalScoreItemAdapter;
import com.braretor.asst.personal.data.PersonalService;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.base.fragment.BaseFragment;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.util.StringUtils;
import com.yolanda.nohttp.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of point records, filtered by the "status" argument. Pages are appended to dataList,
 * which a new view clears to load again from the first page.
 */
public class PersonalScoreListFragment extends BaseFragment{

	private PullToRefreshListView score_list;
	
	private List<BasUserPointEntity> dataList = new ArrayList<BasUserPointEntity>();
		
	private PersonalScoreItemAdapter adapter;
	
	/**
	 * Starts at 1 and grows with each pull. A failed request steps it back, so the next pull asks
	 * for the same page again.
	 */
	private int page = 1;
	
	private String status;
	
	private int lastPosition = 0;
	
	private Boolean firstLoad = false;
	
	private Context mContext = null;
	
	public Activity mActivity;
	
	public PersonalScoreListFragment(){
		this.mContext = getContext();
	}
	
	public PersonalScoreListFragment(Activity activity){
		this.mActivity = activity;
		this.mContext = getContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_score_list_layout, null);
		// Requires arguments carrying "status". Without a Bundle this throws.
		status = getArguments().getString("status");
		Log.i("status","status="+status);
		firstLoad = true;
		dataList.clear();
		page = 1;
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	    initUI(view);		
		this.bindEvent();
	}
	
	private void initUI(View view){
		this.score_list = (PullToRefreshListView)view.findViewById(R.id.score_list);
	}

	public void bindEvent(){
	   		
	}

	public void loadData(){
		User user = GlobalEnvironment.getEnv().getLoginUser();
		if(user != null){
			showLoading();
			PersonalService personalService = new PersonalService(getContext());
			personalService.pointList(user.getMobile(), status, page, new HttpListener<ReturnData>() {
				@Override
				public void onSucceed(int what, Response<ReturnData> response) {
					hideLoading();
					ReturnData res = response.get();
					if(StringUtils.checkReturnData(res)){
						// This local list shadows the field. Only the field accumulates records
						// across pages.
						List<BasUserPointEntity> dataList = res.getBeanList(BasUserPointEntity.class);
						renderView(dataList);
					}else if(!StringUtils.isBlank(res.getMsg())){
						tips(res.getMsg());
						score_list.onRefreshComplete();
					}
				}
				@Override
				public void onFailed(int what, String url, Object tag,CharSequence message, int responseCode, long networkMillis) {
					hideLoading();
					score_list.onRefreshComplete();
					if(page > 1){
						page--;
					}
				}
			});
		}
	}
	
	/**
	 * 加载数据并显示
	 * @param dataStrList
	 */
    private void renderView(final List<BasUserPointEntity> dataStrList){
    	// The size before appending becomes the scroll target, so the first new row lands at the
    	// top. For example, with 20 rows held and 10 received, the list shows 30 rows and selects
    	// position 20.
    	lastPosition = dataList.size();
    	if(dataStrList != null && dataStrList.size()>0){
    		dataList.addAll(dataStrList);
    	}else{
    		if(page == 1){
    			tips(getContext().getString(R.string.not_find_data));
    		}else{
    			tips(getContext().getString(R.string.not_find_more_data));
    		}
    	}
    	firstLoad = false;
		
		// A new adapter is built over the whole accumulated list on each page. The reset scroll
		// position is why the selection has to be restored below.
		this.adapter  = new PersonalScoreItemAdapter(getContext(),dataList);
		score_list.setAdapter(adapter);
			
		score_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		
		// The pull gesture loads the next page rather than reloading the current one. The listener
		// is re-attached on every render.
		score_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page = page + 1;
				loadData();
			}
		});
	
		// Ends the refresh indicator even when the page came back empty.
		score_list.onRefreshComplete();
		ListView gdView = score_list.getRefreshableView();
		gdView.setSelection(lastPosition);
    }

	/**
	 * 首次显示时加载数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		// firstLoad is set only in onCreateView, so data loads once per created view, not on every
		// resume.
		if(firstLoad){
			loadData();
			firstLoad = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
