/*
 * Shows a paged list of sales reports filtered by a status and a name read from the fragment
 * arguments. onCreateView sets firstLoad, and the next onResume clears the list, resets page to 1
 * and loads. Each response is appended to dataList, and a pull on the list raises page and calls
 * loadData again; a failed request steps page back. After each page the adapter is rebuilt over
 * the same dataList and the list scrolls to the first new row. For a blank or "-1" status an empty
 * list is replaced by an empty-record image.
 */
package com.braretor.asst.sales.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.braretor.asst.R;
import com.braretor.asst.common.model.SalesReportEntity;
import com.braretor.asst.sales.adapter.SalesHistoryItemAdapter;
import com.braretor.asst.sales.data.SalesService;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.base.fragment.BaseFragment;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售上报记录（app端），各种状态的item记录
 */
public class SalesHistoryListFragment extends BaseFragment {

    private Context mContext;
    public Activity mActivity;
    private View mView;

    /**
     * Read from the arguments "status" and "name" and sent unchanged with every page request.
     */
    private String status;
    private String name;
    private PullToRefreshListView sales_list;
    private SalesHistoryItemAdapter adapter;
    private List<SalesReportEntity> dataList = new ArrayList<SalesReportEntity>();
    /**
     * Counts from 1; raised before each pull-to-load and lowered on failure, so a retry asks for
     * the same page.
     */
    private int page = 1;
    /**
     * Size of dataList before the latest page was added, used to scroll to the first new row.
     */
    private int lastPosition = 0;
    private Boolean firstLoad = false;

    public SalesHistoryListFragment (){};

    public SalesHistoryListFragment(Activity act) {
        this.mActivity = act;
        this.mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.sales_history_list_layout, null);
        // The fragment needs arguments set before it is shown; without them getArguments returns
        // null and this line throws.
        status = getArguments().getString("status");
        name = getArguments().getString("name");

        // This flag makes onResume load once; an empty first page shows "no data" rather than "no
        // more data".
        firstLoad = true;

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    private void initUI(View view) {
        sales_list = (PullToRefreshListView) view.findViewById(R.id.sales_list);
    }


    /**
     * With no logged-in user only a login tip is shown and no request is sent.
     */
    public void loadData() {
        User user = GlobalEnvironment.getEnv().getLoginUser();
        if (user != null) {
            showLoading();

            new SalesService(getContext()).salesReportList(this.status,this.name,page,new HttpListener<ReturnData>() {
                @Override
                public void onSucceed(int what, Response<ReturnData> response) {
                    hideLoading();
                    ReturnData returnData = response.get();
                    // Example: if the server rejects page 3, page drops to 2, so the next pull
                    // raises it back to 3 and asks for the same page.
                    if (StringUtils.checkReturnData(returnData)) {
                        List<SalesReportEntity> beanList = returnData.getBeanList(SalesReportEntity .class);
                        renderView(beanList);
                    } else {
                        if (!StringUtils.isBlank(returnData.getMsg())) {
                            tips(returnData.getMsg());
                        }
                        if (page > 1) page--;
                        sales_list.onRefreshComplete();
                    }
                    // This runs after every successful response, even when the server reported an
                    // error. A failed request hides the loading view, ends the pull and steps back the page.
                    showEmptyPic();
                }

                @Override
                public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode, long networkMillis) {
                    hideLoading();
                    if (page > 1) page--;
                    sales_list.onRefreshComplete();
                    return;
                }
            });
        } else {
            tips(getString(R.string.login_alert_firstlogin));
        }
    }

    /**
     * The empty image is used only when status is blank or "-1"; for any other status the list
     * stays as it is even when empty.
     */
    private void showEmptyPic() {
        if (StringUtils.isBlank(this.status) || "-1".equals(this.status)) {
            Boolean isEmpty = dataList.size() == 0;
            sales_list.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            Tools.showEmptyImg(getContext(), mView, isEmpty, R.drawable.man8, getResources().getString(R.string.history_empty_record));
        }
    }

    /**
     * Example: with 20 rows loaded and 10 arriving, lastPosition is 20 and the list scrolls to row
     * 20, the first of the new page. An empty page 1 tips "not found", an empty later page tips
     * "no more".
     */
    private void renderView(List<SalesReportEntity> beanList) {
        lastPosition = dataList.size();
        if (beanList != null && beanList.size() > 0) {
            dataList.addAll(beanList);
        } else {
            if (page == 1) {
                tips(getString(R.string.not_find_data));
            } else {
                tips(getString(R.string.not_find_more_data));
            }
        }
        firstLoad = false;

        // The adapter and the pull listener are set again on each render; both work on the same
        // dataList.
        adapter = new SalesHistoryItemAdapter(getActivity(), getContext(), dataList);
        sales_list.setAdapter(adapter);

        sales_list.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page += 1;
                loadData();
                return ;
            }
        });
        // Ends the pull indicator once the page is shown.
        sales_list.onRefreshComplete();
        ListView listView = sales_list.getRefreshableView();
        listView.setSelection(lastPosition);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (firstLoad) {
            // Clearing first keeps rows of an earlier view from staying; a resume before the first
            // render loads no second time.
            dataList.clear();
            page = 1;
            loadData();
        }
        // Later resumes, such as returning from a product detail screen, keep the rows already
        // loaded instead of reloading from page 1.
        firstLoad = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
