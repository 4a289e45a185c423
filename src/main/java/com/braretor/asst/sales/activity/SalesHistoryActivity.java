/*
 * Shows a grid of recommended SKU tabs and, below it, a sales history list fragment for the
 * selected tab. onCreate sets up the grid and requests the tabs through
 * ProductService.recommendSku. A non-empty reply gets a blank-SKU entry named 全部 appended. The
 * first blank-SKU entry becomes the default selection, and renderMedicineView binds the grid and
 * loads that tab's fragment. Tapping a tab marks it in the adapter and swaps in a new
 * SalesHistoryListFragment whose arguments carry the tab's name.
 */
package com.braretor.asst.sales.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.braretor.asst.R;
import com.braretor.asst.common.activity.BaseTopActivity;
import com.braretor.asst.common.model.RecommendSkuEntity;
import com.braretor.asst.home.adapter.HomeMedicineAdapter;
import com.braretor.asst.product.data.ProductService;
import com.braretor.asst.sales.fragment.SalesHistoryListFragment;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.util.StringUtils;
import com.yolanda.nohttp.Response;

import java.util.ArrayList;
import java.util.List;

public class SalesHistoryActivity extends BaseTopActivity {

    private GridView medicine_list;
    private List<RecommendSkuEntity> dataList;
    private HomeMedicineAdapter medicineAdapter;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sales_history_layout);
        mActivity = this;
        this.initUI();
        this.loadData();
    }

    private void initUI() {

        super.setTopBar(getString(R.string.history_title), true);
        medicine_list = (GridView) findViewById(R.id.medicine_list);
        dataList = new ArrayList<>();
    }

    /**
     * Builds the catch-all tab. Its blank SKU lets the default-tab search find it, and
     * loadFragment strips its name to an empty string before passing it on.
     */
    private RecommendSkuEntity getAllItem() {

        RecommendSkuEntity data = new RecommendSkuEntity();
        data.setSku("");
        data.setName("全部");

        return data;
    }

    private void loadData() {

        this.showLoading();
        new ProductService(getApplicationContext()).recommendSku(new HttpListener<ReturnData>() {
            @Override
            public void onSucceed(int what, Response<ReturnData> response) {

                hideLoading();
                ReturnData returnData = response.get();
                if (StringUtils.checkReturnData(returnData)) {
                    List<RecommendSkuEntity> list = returnData.getBeanList(RecommendSkuEntity.class);
                    // An empty or missing list leaves the grid without an adapter and loads no
                    // fragment.
                    if (null != list && list.size() > 0) {
                        // Appended last, so the loop below picks it only when no server entry has
                        // a blank SKU. For example, with three server entries whose second SKU is
                        // blank, the default tab is index 1 and the appended entry sits at index
                        // 3.
                        list.add(getAllItem());
                        // Default tab is the first entry without a SKU
                        for (int i = 0; i < list.size(); i++) {
                            if (StringUtils.isBlank(list.get(i).getSku())) {
                                RECOMMEND_DEFAULT_TAB = i;
                                break;
                            }
                        }
                        renderMedicineView(list);
                    }
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode, long networkMillis) {

                hideLoading();
            }
        });
    }

    /**
     * Index of the tab selected at start. The initial 1 is replaced whenever a non-empty reply is
     * rendered, because the appended blank-SKU entry guarantees the loop finds a match.
     */
    private int RECOMMEND_DEFAULT_TAB = 1;

    private void renderMedicineView(List<RecommendSkuEntity> list) {

        // Replaces the list so that click indices point at the same entries the adapter shows.
        dataList = list;
        medicineAdapter = new HomeMedicineAdapter(getApplicationContext(), dataList);
        medicine_list.setAdapter(medicineAdapter);

        medicine_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int index, long id) {

                // The index is used on dataList as it comes, because this grid has no header row
                // shifting positions.
                medicineAdapter.setItemClick(index);
                RecommendSkuEntity data = dataList.get(index);
                loadFragment(data.getName());
            }
        });

        medicineAdapter.setItemClick(RECOMMEND_DEFAULT_TAB);
        RecommendSkuEntity data = dataList.get(RECOMMEND_DEFAULT_TAB);
        loadFragment(data.getName());
    }

    private void loadFragment(String name) {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // A new fragment is created on every selection, even when the tapped tab is the one
        // already shown.
        SalesHistoryListFragment listFragment = new SalesHistoryListFragment(this);
        Bundle bundle = new Bundle();
        bundle.putString("status", "");
        // Any occurrence of 全部 is removed from the name, so the catch-all tab passes an empty
        // name. Status is always sent as empty.
        bundle.putString("name", name.replace("全部", ""));
        listFragment.setArguments(bundle);

        // Replacing in the container drops the previous tab's fragment. The tag is built from the
        // raw name, before 全部 is stripped.
        ft.replace(R.id.frame_contrainer, listFragment, ("tab_" + name));

        // A reply may arrive after the state is saved; onCreate loads the tabs again on restore.
        ft.commitAllowingStateLoss();
    }
}
