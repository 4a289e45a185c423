/*
 * Lets the user pick a seller for a pending purchase and then submits the order. The intent
 * carries the order as JSON under submitData and an id under medId. loadData fetches sellers for
 * that id, filtered by the search text, and renderView shows them in a list. Tapping a row records
 * that seller and asks for confirmation. Confirming stamps the seller onto the order, submits it,
 * and on success sets SaleActivity.IS_SELECT_SELLER_END and finishes. Without parsed order data,
 * neither the load nor the submit does anything.
 */
package com.braretor.asst.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.braretor.asst.R;
import com.braretor.asst.common.model.PurchaseSubmitEntity;
import com.braretor.asst.common.model.SellerMedAreaEntity;
import com.braretor.asst.home.adapter.SellerItemAdapter;
import com.braretor.asst.home.data.HomeService;
import com.braretor.asst.order.data.OrderService;
import com.braretor.framework.base.activity.BaseActivity;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.ui.CustomDialog;
import com.braretor.framework.util.StringUtils;
import com.yolanda.nohttp.Response;

import java.util.List;

/**
 * 选择配送商
 *
 */
public class SellerActivity extends BaseActivity {

    /**
     * Extra key for the order, stored as a JSON PurchaseSubmitEntity.
     */
    public static final String DATA_PARAM_DATA = "submitData";//订单的传值
    /**
     * Extra key for the id sent with the seller list request.
     */
    public static final String DATA_PARAM_MED_ID = "medId";//ID用于配送商

    private RelativeLayout back;
    private PullToRefreshListView seller_list;
    private TextView search_edit;
    /**
     * Null when the submitData extra is blank; loadData and doSubmitOrder both do nothing in that
     * case.
     */
    private PurchaseSubmitEntity purchaseSubmitEntity;
    private String medId = "";
    /**
     * Latest loaded list, kept so that a tapped position can be mapped back to its seller; each
     * successful load replaces it.
     */
    private List<SellerMedAreaEntity> sellerMedAreaEntities;

    /**
     * Seller last tapped; both fields stay empty until a row is chosen, and doSubmitOrder refuses
     * a blank id.
     */
    private String LAST_SELECT_SELLER_ID = "";
    private String LAST_SELECT_SELLER_NAME = "";

    private SellerItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sale_seller_layout);

        Intent intent = this.getIntent();
        if (intent != null) {
            Gson gson = new Gson();
            medId = intent.getExtras().getString(DATA_PARAM_MED_ID);
            String data = intent.getExtras().getString(DATA_PARAM_DATA);
            if (!StringUtils.isBlank(data)) {
                // Gson builds the order object from the JSON text in the extra.
                purchaseSubmitEntity = gson.fromJson(data, PurchaseSubmitEntity.class);
            }
        }
        // initUI must come before loadData, because loadData reads search_edit.
        initUI();
        loadData();
        bindEvent();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        back = (RelativeLayout) findViewById(R.id.back);
        seller_list = (PullToRefreshListView) findViewById(R.id.seller_list);
        search_edit = (TextView) findViewById(R.id.search_edit);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        if (purchaseSubmitEntity != null) {
            showLoading();
            // The search text is sent as the organisation name filter; on the first load the field
            // holds whatever the layout gives it.
            String orgName = search_edit.getText().toString();
            HomeService homeService = new HomeService(getApplicationContext());

            homeService.medSellerList(medId, orgName, new HttpListener<ReturnData>() {
                @Override
                public void onSucceed(int what, Response<ReturnData> response) {
                    hideLoading();
                    ReturnData returnData = response.get();
                    if (StringUtils.checkReturnData(returnData)) {
                        List<SellerMedAreaEntity> sellerMedAreaEntities =
                                returnData.getBeanList(SellerMedAreaEntity.class);
                        // Stored on the field, which the local variable shadows, so that
                        // showContent indexes the same list the adapter shows.
                        SellerActivity.this.sellerMedAreaEntities = sellerMedAreaEntities;
                        renderView(sellerMedAreaEntities);
                    }
                }

                @Override
                public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode,
                                     long networkMillis) {
                    hideLoading();
                }
            });
        }
    }

    /**
     * 绑定点击事件
     */
    private void bindEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SellerActivity.this.finish();
            }
        });

        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Reloads when the keyboard's search action fires or Enter is pressed; it returns
                // true only then, so other actions keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    loadData();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * 选择配送商
     */
    private void selectSeller() {
        String str = getString(R.string.acty_confirm_seller);
        // The confirmation text fills the "{0}" placeholder in the string resource with the chosen
        // seller's name.
        str = str.replace("{0}", LAST_SELECT_SELLER_NAME);

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(str);
        builder.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.btn_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed right after the request starts, without waiting
                        // for its result.
                        doSubmitOrder();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void doSubmitOrder() {
        if (purchaseSubmitEntity == null) {
            return;
        }
        // A tap must set a seller first; otherwise a prompt is shown and nothing is sent.
        if (StringUtils.isBlank(LAST_SELECT_SELLER_ID)) {
            tips(getString(R.string.acty_title_seller));
            return;
        }

        showLoading();

        // This changes the order object itself, so a later confirm for another seller overwrites
        // the earlier id.
        purchaseSubmitEntity.setSellerOrgId(LAST_SELECT_SELLER_ID);

        OrderService orderService = new OrderService(getApplicationContext());
        orderService.submitOrder(purchaseSubmitEntity, new HttpListener<ReturnData>() {
            @Override
            public void onSucceed(int what, Response<ReturnData> response) {
                hideLoading();
                ReturnData returnData = response.get();
                if (StringUtils.checkReturnData(returnData)) {
                    tips(getString(R.string.acty_alert_order_success));
                    // Set before finish, so SaleActivity opens its order tab when it resumes.
                    SaleActivity.IS_SELECT_SELLER_END = true;
                    SellerActivity.this.finish();
                    return;
                } else {
                    // The server's own message is preferred; the generic failure text is used only
                    // when that message is blank.
                    if (!StringUtils.isBlank(returnData.getMsg())) {
                        tips(returnData.getMsg());
                    } else {
                        tips(getString(R.string.submit_data_fail));
                    }
                    return;
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode,
                                 long networkMillis) {
                hideLoading();
                tips(getString(R.string.submit_data_fail));
            }
        });
    }

    /**
     * 绑定列表
     */
    private void renderView(List<SellerMedAreaEntity> sellers) {
        // A new adapter is built on every load, and it wraps the same list that is stored in
        // sellerMedAreaEntities.
        adapter = new SellerItemAdapter(getApplicationContext(), sellers);

        seller_list.setAdapter(adapter);

        seller_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list's header row shifts positions by one
                adapter.setItemClick(position - 1);

                // The same shifted index picks the seller: the first seller row arrives as
                // position 1 and reads element 0.
                showContent(position - 1);
            }
        });
    }

    /**
     * 显示内容
     */
    private void showContent(int position) {
        SellerMedAreaEntity entity = sellerMedAreaEntities.get(position);

        // Both values are remembered for the dialog text and for the submit.
        LAST_SELECT_SELLER_ID = entity.getSellerOrgId();
        LAST_SELECT_SELLER_NAME = entity.getSellerOrgName();
        selectSeller();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the screen without submitting, and the key event still goes on to the
            // base class.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
