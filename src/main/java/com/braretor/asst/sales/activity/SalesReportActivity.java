/*
 * Lets the user file a sales report for one medicine spec. On creation it fetches recommended SKUs
 * into a name dropdown; picking a name fetches that medicine's specs into a second dropdown;
 * picking a spec fetches the last stock and start date for that commodity. The chosen commodity id
 * and medicine name are held in two fields that drive change detection, the submitted report and
 * the reload after a successful submit. Submitting builds a report from the current view texts,
 * validates it locally and posts it with the submit button disabled until a response arrives. Each
 * network call shows the loading indicator and hides it on success and on failure.
 */
package com.braretor.asst.sales.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braretor.asst.R;
import com.braretor.asst.common.activity.BaseTopActivity;
import com.braretor.asst.common.model.CommoditySpecEntity;
import com.braretor.asst.common.model.RecommendSkuEntity;
import com.braretor.asst.common.model.SalesReportEntity;
import com.braretor.asst.product.data.ProductService;
import com.braretor.asst.sales.data.SalesService;
import com.braretor.asst.ui.LoginEvent;
import com.braretor.asst.ui.SpinerPopWindow;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.common.model.adapter.AbstractSpinerAdapter;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.ui.CustomDialog;
import com.braretor.framework.util.DateUtils;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SalesReportActivity extends BaseTopActivity {
    /**
     * Commodity id of the spec last picked; sent with the report and reused to reload stock after
     * a successful submit.
     */
    private String LAST_CMD_ID = "";
    /**
     * Medicine name last picked, compared against each new pick to decide whether dependent fields
     * must be cleared.
     */
    private String LAST_MED_NAME = "";

    private TextView                  med_name;
    private TextView                  spec;
    private EditText                  last_stock;
    private TextView                  start_date;
    private ImageView                 start_date_icon;
    private TextView                  end_date;
    private ImageView                 end_date_icon;
    private EditText                  amount;

    private RelativeLayout                  med_name_lay;
    private RelativeLayout                  spec_lay;
    private RelativeLayout                  btn_submit;

    /**
     * Parallel to the name popup's rows: a popup position is used directly as an index into this
     * list.
     */
    private List<RecommendSkuEntity> medicineList;
    /**
     * Parallel to the spec popup's rows, replaced each time renderSpecAdapter runs.
     */
    private List<CommoditySpecEntity> specList;
    private SpinerPopWindow mNameWindow;
    private SpinerPopWindow mSpecWindow;

    private Activity mActivity;
    private Context  context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_report_layout);
        mActivity = this;
        context = this;

        // initUI must run first, since it creates the popups and lists that the loadData callback
        // fills through renderMedAdapter.
        initUI();
        loadData();
        bindEvent();
    }

    private void initUI() {
        super.setTopBar(getString(R.string.sales_title), true);

        med_name = (TextView) findViewById(R.id.med_name);
        spec = (TextView) findViewById(R.id.spec);
        last_stock = (EditText) findViewById(R.id.last_stock);
        start_date = (TextView) findViewById(R.id.start_date);
        start_date_icon = (ImageView) findViewById(R.id.start_date_icon);
        end_date = (TextView) findViewById(R.id.end_date);
        end_date_icon = (ImageView) findViewById(R.id.end_date_icon);
        amount = (EditText) findViewById(R.id.amount);
        med_name_lay = (RelativeLayout) findViewById(R.id.med_name_lay);
        spec_lay = (RelativeLayout) findViewById(R.id.spec_lay);
        btn_submit = (RelativeLayout) findViewById(R.id.btn_submit);

        medicineList = new ArrayList<>();
        specList = new ArrayList<>();
        mNameWindow = new SpinerPopWindow(mActivity);
        mSpecWindow = new SpinerPopWindow(mActivity);
    }

    /**
     * Fetches the recommended SKUs that populate the medicine name dropdown. A failed request only
     * hides the loading indicator and shows nothing to the user.
     */
    private void loadData() {
        showLoading();
        new ProductService(getApplicationContext()).recommendSku(new HttpListener<ReturnData>() {

            @Override
            public void onSucceed(int what, Response<ReturnData> response) {
                hideLoading();
                ReturnData returnData = response.get();
                if (StringUtils.checkReturnData(returnData)) {
                    List<RecommendSkuEntity> beanList = returnData.getBeanList(RecommendSkuEntity.class);
                    // A null or empty result leaves the name popup without rows, so the name field
                    // cannot be filled.
                    if (beanList != null && beanList.size() > 0) {
                        renderMedAdapter(beanList);
                    }
                } else {
                    // Only a non-blank server message is shown; otherwise a rejected response is
                    // silent apart from the loading indicator closing.
                    if (!StringUtils.isBlank(returnData.getMsg())) {
                        tips(returnData.getMsg());
                    }
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, CharSequence error, int resCode, long ms) {
                hideLoading();
            }

        });

    }

    private void bindEvent() {
        med_name_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SalesReportActivity.this.showNameWindow(med_name);
            }

        });

        spec_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SalesReportActivity.this.showSpecWindow(spec);
            }

        });

        // The date text and its icon share one listener, so tapping either opens the same picker
        // for that field.
        start_date.setOnClickListener(startDateListener);
        start_date_icon.setOnClickListener(startDateListener);
        end_date.setOnClickListener(endDateListener);
        end_date_icon.setOnClickListener(endDateListener);

        // Submit goes through LoginEvent with needLogin returning true, and submitData is called
        // from eventClick.
        btn_submit.setOnClickListener(new LoginEvent() {

            @Override
            public boolean needLogin() {
                return true;
            }

            @Override
            public void eventClick(View v) {
                SalesReportActivity.this.submitData();
            }
        });

    }

    /**
     * Stores the SKUs and maps them to display names in the same order, so a popup position picks
     * the matching entity. Each call installs a new item listener on the name popup.
     */
    private void renderMedAdapter(List<RecommendSkuEntity> beanList) {
        this.medicineList = beanList;
        List<String> meds = new ArrayList<>();
        for (RecommendSkuEntity entity : beanList) {
            meds.add(entity.getName());
        }
        mNameWindow.refreshData(meds, 0);
        mNameWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {

            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= medicineList.size()) {
                    // The entity is read from medicineList at click time, so it reflects the last
                    // list passed to renderMedAdapter.
                    RecommendSkuEntity med = medicineList.get(pos);
                    String name = med.getName();
                    med_name.setText(name);
                    // Spec, the spec list and stock are cleared only when the name actually changes.
                    // Choosing the same medicine again keeps them but still reloads the spec list.
                    if (!LAST_MED_NAME.equals(name)) {
                        LAST_MED_NAME = name;
                        //清除相关联信息
                        spec.setText("");
                        // Passing an empty list empties the spec popup and its backing list, so no
                        // spec from the previous medicine can be picked.
                        renderSpecAdapter(new ArrayList<CommoditySpecEntity>());
                        last_stock.setText("");
                    }
                    loadSpecByMedName(name);
                }
            }

        });
    }

    /**
     * Requests the specs of a medicine by name and fills the spec popup on a non-empty result.
     */
    private void loadSpecByMedName(String medName) {
        showLoading();
        new SalesService(getApplicationContext()).getMedicineSpec(medName, new HttpListener<ReturnData>() {

            @Override
            public void onSucceed(int what, Response<ReturnData> response) {
                hideLoading();
                ReturnData returnData = response.get();
                if (StringUtils.checkReturnData(returnData)) {
                    List<CommoditySpecEntity> beanList = returnData.getBeanList(CommoditySpecEntity.class);
                    // An empty spec list leaves the popup empty, as the medicine change left it.
                    if (beanList != null && beanList.size() > 0) {
                        renderSpecAdapter(beanList);
                    }
                } else {
                    if (!StringUtils.isBlank(returnData.getMsg())) {
                        tips(returnData.getMsg());
                    }
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, CharSequence error, int resCode, long ms) {
                hideLoading();
            }
        });
    }

    /**
     * Fetches the last reported stock and start date for a commodity and writes them into the
     * form. Called after a spec pick and again after a successful submit.
     */
    private void loadStockByCmdId(String cmdId) {
        showLoading();
        new SalesService(getApplicationContext()).lastSalesData(cmdId, new HttpListener<ReturnData>() {

            @Override
            public void onSucceed(int what, Response<ReturnData> response) {
                hideLoading();
                ReturnData returnData = response.get();
                if (StringUtils.checkReturnData(returnData)) {
                    Gson gson = new Gson();
                    // The response data is parsed as a JSON object; only the lastStock and
                    // startDate keys are read.
                    Map<String, String> map = gson.fromJson(returnData.getData(), Map.class);
                    String lastStock = StringUtils.getString(map.get("lastStock"));
                    String startDate = StringUtils.getString(map.get("startDate"));
                    // A last stock of "0" is not written, so the field keeps whatever it held,
                    // such as the blank left by a medicine change.
                    if(!"0".equals(lastStock)){
                        last_stock.setText(lastStock);
                    }
                    // The start date is always overwritten with the server value when the response
                    // is accepted.
                    start_date.setText(startDate);
                } else {
                    if (!StringUtils.isBlank(returnData.getMsg())) {
                        tips(returnData.getMsg());
                    }
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, CharSequence error, int resCode, long ms) {
                hideLoading();
            }
        });
    }

    /**
     * Stores the specs and maps them to display rows in the same order; also called with an empty
     * list to clear the popup.
     */
    private void renderSpecAdapter(List<CommoditySpecEntity> beanList) {
        this.specList = beanList;
        List<String> specs = new ArrayList<>();
        for (CommoditySpecEntity specEntity : beanList) {
            specs.add(specEntity.getSpec());
        }
        mSpecWindow.refreshData(specs, 0);
        mSpecWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {

            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= specList.size()) {
                    CommoditySpecEntity cmd = specList.get(pos);
                    spec.setText(cmd.getSpec());
                    // The commodity id is recorded before the stock request so submit and the
                    // post-submit reload use this spec.
                    LAST_CMD_ID = cmd.getCommodityId();
                    loadStockByCmdId(cmd.getCommodityId());
                }
            }

        });
    }

    private View.OnClickListener startDateListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Tools.datePicker(mActivity, start_date);
        }
    };

    private View.OnClickListener endDateListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Tools.datePicker(mActivity, end_date);
        }
    };

    /**
     * Checks fields in a fixed order and shows the tip for the first failing one, returning false;
     * only when all pass does it compare the dates. Example: a blank name and a blank spec show
     * only the name tip.
     */
    private Boolean checkInput(final SalesReportEntity data) {
        Boolean b = false;
        if (StringUtils.isBlank(data.getMedName())) {
            tips(getString(R.string.sales_hint_name));
        } else if (StringUtils.isBlank(data.getSpec()) || StringUtils.isBlank(data.getCmdId())) {
            tips(getString(R.string.sales_hint_spec));
        } else if (data.getLastStock() == null) {
            tips(getString(R.string.sales_hint_stock));
        } else if (StringUtils.isBlank(data.getStartDate())) {
            tips(getString(R.string.sales_hint_start));
        } else if (StringUtils.isBlank(data.getEndDate())) {
            tips(getString(R.string.sales_hint_end));
        } else if (data.getAmount() <= 0) {
            tips(getString(R.string.sales_hint_amount));
        } else {
            try {
                Date sd = DateUtils.getDate(data.getStartDate());
                Date ed = DateUtils.getDate(data.getEndDate());
                // A start date after the end date is rejected; if either date parses to null the
                // order check is skipped and the report passes.
                if (sd != null && ed != null && sd.after(ed)) {
                    tips(getString(R.string.sales_alert_timecompare));
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            b = true;
        }
        return b;
    }

    /**
     * Collects every field from the views and LAST_CMD_ID into a report, validates it with
     * checkInput, then posts it.
     */
    private void submitData() {
        final SalesReportEntity data = new SalesReportEntity();
        data.setCmdId(LAST_CMD_ID);
        data.setMedName(med_name.getText().toString());
        data.setSpec(spec.getText().toString());
        data.setLastStock(StringUtils.getInteger(last_stock.getText().toString()));
        data.setStartDate(start_date.getText().toString());
        data.setEndDate(end_date.getText().toString());
        data.setAmount(StringUtils.getInteger(amount.getText().toString()));
        if (checkInput(data)) {
            showLoading();
            // The button stays disabled until the request returns, so repeated taps cannot send
            // the same report twice; every callback path re-enables it.
            Tools.setButtonEnable(btn_submit, false);
            new SalesService(getApplicationContext()).saveSalesReport(data, new HttpListener<ReturnData>() {

                @Override
                public void onSucceed(int what, Response<ReturnData> response) {
                    hideLoading();
                    ReturnData returnData = response.get();
                    if (StringUtils.checkReturnData(returnData)) {
                        Tools.setButtonEnable(btn_submit, true);
                        // On success the confirmation dialog decides whether to leave the screen
                        // or enter another report.
                        confirmOperation();
                    } else {
                        Tools.setButtonEnable(btn_submit, true);
                        if (!StringUtils.isBlank(returnData.getMsg())) {
                            tips(returnData.getMsg());
                        }
                    }
                }

                @Override
                public void onFailed(int what, String url, Object tag, CharSequence error, int resCode, long ms) {
                    hideLoading();
                    Tools.setButtonEnable(btn_submit, true);
                }
            });
        }
    }

    /**
     * Asks whether to continue after a successful submit. Cancel closes the activity; confirm
     * clears dates and amount but keeps the medicine and spec, then reloads stock and start date
     * for the same commodity so another period can be reported.
     */
    private void confirmOperation() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
        builder.setMessage(mActivity.getResources().getString(R.string.sales_hint_confirm));
        builder.setNegativeButton(mActivity.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setPositiveButton(mActivity.getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                start_date.setText("");
                end_date.setText("");
                amount.setText("");
                // Reloading refreshes last stock and refills the start date that was just cleared.
                loadStockByCmdId(LAST_CMD_ID);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // 显示spinner窗体
    private void showNameWindow(View mTView) {
        // Width is set before showing so the dropdown lines up with the row it is anchored to.
        mNameWindow.setWidth(mTView.getWidth());
        mNameWindow.showAsDropDown(mTView);
    }

    // 显示spinner窗体
    private void showSpecWindow(View mTView) {
        // Width is set before showing so the dropdown lines up with the row it is anchored to.
        mSpecWindow.setWidth(mTView.getWidth());
        mSpecWindow.showAsDropDown(mTView);
    }

}
