/*
 * Shows a paged pull-to-refresh list of promotion commodities and opens a detail screen for a
 * tapped row. A newly inflated view makes onResume clear the list and fetch page 1 through
 * ProductService.productList. Each successful reply is appended by renderView, which rebuilds the
 * adapter, rewires the click and pull listeners and scrolls toward the new rows. Each pull raises
 * page before loading. The fields page, dataList and firstLoad are shared by these callbacks and
 * the lifecycle methods.
 */
package com.braretor.asst.product.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.braretor.asst.R;
import com.braretor.asst.common.fragment.BaseTopFragment;
import com.braretor.asst.common.model.BasPromotionCommodity;
import com.braretor.asst.product.activity.ProductDetailActivity;
import com.braretor.asst.product.adapter.ProductItemAdapter;
import com.braretor.asst.product.data.ProductService;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.util.StringUtils;
import com.yolanda.nohttp.Response;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends BaseTopFragment {

    private List<BasPromotionCommodity> dataList = new ArrayList<BasPromotionCommodity>();
    private ProductItemAdapter adapter;
    private PullToRefreshListView product_list;
    /**
     * Page last asked for. It stays at 1 or above because every decrement is guarded by page > 1.
     */
    private int page = 1;
    /**
     * Row count before the latest append. renderView uses it to scroll the list back to where the
     * new rows begin.
     */
    private int lastPosition = 0;
    private Boolean firstLoad = false;
    private View view;
    private Context mContext = getContext();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.product_layout, null);
        // Marks a freshly inflated view so the next onResume clears the list and loads again from
        // page 1. Resumes without a new view skip the reload.
        firstLoad = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        bindEvent();
    }

    private void initUI(View view) {

        super.initUI(view, true, this.getStringById(R.string.product_title));
        product_list = (PullToRefreshListView) view.findViewById(R.id.product_list);
    }

    public void bindEvent() {
    }

    /**
     * Results are appended through renderView. On failure the list keeps its current rows, the pull
     * ends and a pulled page is asked for again by the next pull.
     */
    public void loadData() {

        this.showLoading();
        new ProductService(getContext()).productList(page, new HttpListener<ReturnData>() {
            @Override
            public void onSucceed(int what, Response<ReturnData> response) {

                hideLoading();
                ReturnData returnData = response.get();
                if (StringUtils.checkReturnData(returnData)) {
                    List<BasPromotionCommodity> data = returnData.getBeanList(BasPromotionCommodity.class);
                    renderView(data);
                } else {
                    if (!StringUtils.isBlank(returnData.getMsg())) {
                        tips(returnData.getMsg());
                    }
                    if (page > 1) page--;
                    product_list.onRefreshComplete();
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode, long networkMillis) {
                hideLoading();
                // Worked case: a pull raises page from 2 to 3, the request fails, page returns to
                // 2, and the next pull asks for 3 again.
                if (page > 1) page--;
                product_list.onRefreshComplete();
            }
        });
    }

    private void renderView(List<BasPromotionCommodity> data) {

        // Taken before appending. With 20 rows already shown, setSelection(20) runs after the new
        // rows are added, so the view stays near the old end rather than jumping to the top.
        lastPosition = dataList.size();
        if (null != data && data.size() > 0) {
            dataList.addAll(data);
        } else {
            // An empty reply on page 1 means there is nothing to show, and on later pages it means
            // the end was reached. Page is not lowered here, so the next pull asks for the page
            // after the empty one.
            if (page == 1) {
                tips(getString(R.string.not_find_data));
            } else {
                tips(getString(R.string.not_find_more_data));
            }
        }

        firstLoad = false;

        // Each reply makes a new adapter over the same dataList, so it shows every row appended so
        // far, not only the latest page.
        adapter = new ProductItemAdapter(getContext(), dataList) {
        };

        product_list.setAdapter(adapter);

        // Both listeners are set again on every render; each set replaces the one before, so only
        // one of each is active.
        product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index, long id) {

                // The pull-to-refresh header occupies position 0
                BasPromotionCommodity commodity = dataList.get(index - 1);
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                intent.putExtra("medId", StringUtils.getString(commodity.getMedId()));
                intent.putExtra("medName", StringUtils.getString(commodity.getMedName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // This is the only place the pull listener is set. Until a successful reply has been
        // rendered, pulling the list starts no load.
        product_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadData();
            }
        });

        // Ends any pull still spinning, since this render may be the answer to it.
        product_list.onRefreshComplete();
        ListView gdView = product_list.getRefreshableView();
        gdView.setSelection(lastPosition);
    }

    @Override
    public void onResume() {

        super.onResume();
        if (firstLoad) {
            // Clearing first keeps the reload from appending to rows left over from an earlier
            // view; it starts again at the first page.
            dataList.clear();
            page = 1;
            loadData();
        }
        firstLoad = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
