/*
 * Shows a list of the user's orders that grows page by page, filtered by the hasInvoice value
 * passed in the "status" argument. onCreateView sets firstLoad, and onResume then clears the rows
 * and calls loadData for page 1. renderView appends each page, rebuilds the adapter and makes
 * pull-to-refresh fetch the next page. A receiver for the list refresh broadcast refetches one
 * order's invoices and then updates or removes that row.
 */
package com.braretor.asst.order.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.braretor.asst.R;
import com.braretor.asst.common.model.InvoiceEntity;
import com.braretor.asst.common.model.PurchaseListEntity;
import com.braretor.asst.order.adapter.OrderItemAdapter;
import com.braretor.asst.order.data.OrderInvoiceUtils;
import com.braretor.asst.order.data.OrderService;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.base.fragment.BaseFragment;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.braretor.asst.utils.Constants;
import com.yolanda.nohttp.Response;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment {

    private View mView;
    private PullToRefreshListView order_list;
    private OrderItemAdapter adapter;
    private List<PurchaseListEntity> dataList = new ArrayList<PurchaseListEntity>();

    /**
     * Read from the arguments and null when they lack it; blank values are not sent.
     */
    private String promotionId;
    /**
     * This list's own hasInvoice filter, from its arguments.
     */
    public String status;
    /**
     * Starts at 1 and rises before each pull. It is stepped back when a pull fails or returns
     * nothing, so the next pull asks for the same page again.
     */
    private int page = 1;
    /**
     * Row count before a page is appended; the list scrolls there so the first new row shows.
     */
    private int lastPosition = 0;
    /**
     * True from onCreateView until the first render. It makes onResume reload and picks which
     * empty-result message is shown.
     */
    private Boolean firstLoad = false;
    /**
     * Passed to the adapter; OrderFragment sets it only on the waiting tab.
     */
    private Boolean isFromTab = false;
    private ReceiveBroadCast receiveBroadCast;
    public Activity mActivity;
    private Context mContext;

    public OrderListFragment(Activity activity) {
        mActivity = activity;
        mContext = getContext();
    }

    public OrderListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.order_list_layout, null);
        // getArguments() must be non-null here; OrderFragment always sets the bundle.
        status = getArguments().getString("status");
        promotionId = getArguments().getString("promotionId");
        isFromTab = getArguments().getBoolean("isFromTab");
        firstLoad = true; // 设置为第一次加载
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        bindEvent();
        registerBroadCast();
    }

    private void initUI(View view) {
        order_list = (PullToRefreshListView) view.findViewById(R.id.order_list);
    }

    public void bindEvent() {

    }

    public void loadData() {
        User user = GlobalEnvironment.getEnv().getLoginUser();
        if (user != null) {
            showLoading();
            // Sends the user's mobile number as userName, together with the current page and
            // filters.
            new OrderService(getContext()).orderList(user.getMobile(), promotionId, status, page, new HttpListener<ReturnData>() {
                @Override
                public void onSucceed(int what, Response<ReturnData> response) {
                    hideLoading();
                    ReturnData returnData = response.get();
                    if (StringUtils.checkReturnData(returnData)) {
                        List<PurchaseListEntity> beanList = returnData.getBeanList(PurchaseListEntity.class);
                        renderView(beanList);
                    } else {
                        if (!StringUtils.isBlank(returnData.getMsg())) {
                            tips(returnData.getMsg());
                        }
                    }
                    // Runs after any reply, even a rejected one, but not after a network failure.
                    showEmptyPic();
                }

                @Override
                public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode, long networkMillis) {
                    hideLoading();
                    // A failed pull gives its page back and ends the refresh, as an empty page does.
                    if (page > 1) {
                        page--;
                    }
                    order_list.onRefreshComplete();
                }
            });
        } else {
            tips(getString(R.string.login_alert_firstlogin));
        }
    }

    private void showEmptyPic() {
        // The empty picture is used only when the filter is blank or "-1"; other filters never
        // hide the list.
        if (StringUtils.isBlank(status) || "-1".equals(status)) {
            Boolean isEmpty = dataList.size() == 0;
            order_list.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            Tools.showEmptyImg(getContext(), mView, isEmpty, R.drawable.man4, null);
        }
    }

    private void renderView(List<PurchaseListEntity> list) {
        // E.g. with 10 rows shown and 10 more arriving, lastPosition is 10, so the list scrolls to
        // the 11th row, the first one of the new page.
        lastPosition = dataList.size(); // 获取列表最后下标
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        } else {
            // The first load says no data. Later pulls say no more data and step page back, e.g.
            // an empty page 3 sets page to 2, so the next pull asks for 3 again.
            if (firstLoad) {
                tips(getContext().getString(R.string.not_find_data));
            } else {
                tips(getContext().getString(R.string.not_find_more_data));
                if (page > 1) {
                    page--;
                }
            }
        }

        firstLoad = false;
        // A new adapter is built and set on every render, over the whole dataList.
        adapter = new OrderItemAdapter(getActivity(), getContext(), dataList, isFromTab);
        adapter.notifyDataSetChanged(); // 更新
        order_list.setAdapter(adapter);

        // Pulling appends the next page instead of reloading from the top.
        order_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadData();
            }
        });
        // Ends the pull indicator on success; onFailed does the same on failure.
        order_list.onRefreshComplete();
        ListView gdView = order_list.getRefreshableView();
        gdView.setSelection(lastPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after a new view loads; later resumes keep the rows. Clearing
        // first drops rows that dataList kept from an earlier view of the same fragment, so they
        // are not shown twice.
        if (firstLoad) {
            dataList.clear();
            loadData();
        }
    }

    private void registerBroadCast() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(OrderInvoiceUtils.FLAG_BROADCAST_REFRESH_LIST);
        // On the attached activity, whichever constructor built this fragment; undone in onDestroy.
        getActivity().registerReceiver(receiveBroadCast, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadCast from onViewCreated. The receiver keeps listening while the
        // view is gone but the fragment lives.
        getActivity().unregisterReceiver(receiveBroadCast);
    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        //必须要重载的方法，用来监听是否有广播发送
        @Override
        public void onReceive(Context context, Intent intent) {
            // Order id that OrderInvoiceUtils puts on the list broadcast after an upload.
            final String orderId = intent.getStringExtra("orderId");
            new OrderService(getContext()).invoiceList(orderId, new HttpListener<ReturnData>() {
                @Override
                public void onSucceed(int what, Response<ReturnData> response) {
                    ReturnData returnData = response.get();
                    if (StringUtils.checkReturnData(returnData)) {
                        List<InvoiceEntity> invoices = new ArrayList<InvoiceEntity>();
                        List<PurchaseListEntity> beanList = returnData.getBeanList(PurchaseListEntity.class);
                        // With no order returned, invoices stays an empty list, which counts as
                        // "no invoices" below.
                        if (beanList != null && beanList.size() > 0) {
                            invoices = beanList.get(0).getInvoices();
                        }
                        // break stops at the first order with this id. It also ends the loop right
                        // after remove, since continuing a for-each after removing would throw
                        // ConcurrentModificationException.
                        for (PurchaseListEntity purchaseListEntity : dataList) {
                            if (purchaseListEntity.getId().equals(orderId)) {
                                // On the has-invoice filter an order left without invoices leaves
                                // the list; elsewhere its invoices are replaced.
                                if (invoices.size() == 0 && Constants.ASST_SEARCH_ORDER_HAS_INVOICE_TRUE.equals(status)) {
                                    dataList.remove(purchaseListEntity);
                                } else {
                                    purchaseListEntity.setInvoices(invoices);
                                }
                                break;
                            }
                        }
                        // Redraws the rows in place without refetching any page.
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode, long networkMillis) {
                }
            });
        }
    }
}
