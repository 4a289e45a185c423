/*
 * Shows three order tabs (waiting, uploaded and all) and swaps a fresh OrderListFragment into
 * main_contrainer for the chosen one. status holds the selected tab's OrderTabCode. It drives the
 * tab styling and the isFromTab argument given to the list. A receiver for the tab-host refresh
 * broadcast, registered in onCreateView and removed in onDestroyView, moves the user from the
 * waiting tab to the uploaded tab after an upload from that tab succeeds.
 */
package com.braretor.asst.order.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.common.enums.OrderTabCode;
import com.braretor.asst.common.fragment.BaseTopFragment;
import com.braretor.asst.order.data.OrderInvoiceUtils;
import com.braretor.framework.util.Tools;
import com.braretor.asst.utils.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFragment extends BaseTopFragment {

    private View view;
    public static final String TAB_PREFIX = "orderTab";
    private TextView tab_upload, tab_wait, tab_all;
    /**
     * Starts on the waiting tab, matching what loadData loads first.
     */
    private String status = OrderTabCode.STATUS_25.getCode();
    /**
     * Filled lazily by initTabView, because the TextViews exist only after initUI has run.
     */
    private Map<String, TextView> TAB_VIEWS = null;
    private ReceiveBroadCastRefreshTabHost receiveBroadCastRefreshTabHost;
    private Context mContext;
    public Activity mActivity;

    public OrderFragment(Activity activity){
        mActivity = activity;
        mContext = getContext();
    }

    public OrderFragment(){
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The refresh receiver is registered after the first child list loads.
        view = inflater.inflate(R.layout.order_layout, null);
        initUI(view);
        loadData();
        receiveBroadCastRefreshTabHost = new ReceiveBroadCastRefreshTabHost();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(OrderInvoiceUtils.FLAG_BROADCAST_REFRESH_TABHOST);
        // The attached activity, whichever constructor built this fragment; onDestroyView
        // unregisters, so a tab left on the back stack takes no refresh without its view.
        getActivity().registerReceiver(receiveBroadCastRefreshTabHost, intentFilter);
        return view;
    }

    private void initUI(View view) {
        super.initUI(view, true, getStringById(R.string.order_title_my));
        tab_wait = (TextView) view.findViewById(R.id.tab_wait);
        tab_upload = (TextView) view.findViewById(R.id.tab_upload);
        tab_all = (TextView) view.findViewById(R.id.tab_all);

        tab_wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status must change before loadChildFragment, which reads it for the styling and
                // for isFromTab.
                status = OrderTabCode.STATUS_25.getCode();
                loadChildFragment(Constants.ASST_SEARCH_ORDER_HAS_INVOICE_FALSE);
            }
        });
        tab_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = OrderTabCode.STATUS_40.getCode();
                loadChildFragment(Constants.ASST_SEARCH_ORDER_HAS_INVOICE_TRUE);

            }
        });
        tab_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = OrderTabCode.STATUS_ALL.getCode();
                // An empty filter is left out of the request by OrderService, so every order is
                // listed.
                loadChildFragment("");

            }
        });
    }

    private void loadData() {
        loadChildFragment(Constants.ASST_SEARCH_ORDER_HAS_INVOICE_FALSE);
    }

    /**
     * Each call makes a new list fragment, so page number and loaded rows start over on every tab
     * switch.
     */
    private void loadChildFragment(String hasInvoice) {
        setCurrentTabStyle(status);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        OrderListFragment f1 = new OrderListFragment(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("status", hasInvoice);
        // True only on the waiting tab. Uploads from there send the tab-host broadcast, and
        // uploads from other tabs send the list broadcast with the order id.
        bundle.putBoolean("isFromTab", OrderTabCode.STATUS_25.getCode().equals(status));
        f1.setArguments(bundle);

        // Tagged with the filter, e.g. "orderTab" alone for the all tab, whose filter is empty.
        ft.replace(R.id.main_contrainer, f1, TAB_PREFIX + hasInvoice);
        // The refresh broadcast can arrive after the activity saved its state, e.g. stopped while
        // an upload ran.
        ft.commitAllowingStateLoss();
    }

    private void setCurrentTabStyle(String statusCode) {
        // Must come after initUI, or the map would hold null views and never be rebuilt.
        initTabView(); // 初始化TextView
        List<String> codeList = OrderTabCode.getCodeList();
        Tools.setCurrentTabStyle(getResources(), TAB_VIEWS, codeList, statusCode);
    }

    private void initTabView() {
        if (TAB_VIEWS == null) {
            TAB_VIEWS = new HashMap<String, TextView>();
            TAB_VIEWS.put(OrderTabCode.STATUS_25.getCode(), tab_wait);
            TAB_VIEWS.put(OrderTabCode.STATUS_40.getCode(), tab_upload);
            TAB_VIEWS.put(OrderTabCode.STATUS_ALL.getCode(), tab_all);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(receiveBroadCastRefreshTabHost);
    }

    public class ReceiveBroadCastRefreshTabHost extends BroadcastReceiver {

        //必须要重载的方法，用来监听是否有广播发送
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only while the waiting tab is selected. After switching to STATUS_40, later
            // broadcasts are ignored until the user goes back to the waiting tab.
            if(OrderTabCode.STATUS_25.getCode().equals(status)){
                status = OrderTabCode.STATUS_40.getCode();
                loadChildFragment(Constants.ASST_SEARCH_ORDER_HAS_INVOICE_TRUE);
            }
        }
    }
}
