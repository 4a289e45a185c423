/*
 * Shows one medicine's details, fetched by the id passed in the launching intent. onCreate reads
 * the id and name, binds views and starts the request. On success, loadData fills the promotion
 * list, image pager and header text. setColumnData then builds the columns map, and loadWebView
 * uses that map to fill two HTML asset templates that are shown as two tabs. The tab buttons get
 * their click handlers only after a successful load, so before that they do nothing.
 */
package com.braretor.asst.product.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.common.activity.BaseTopActivity;
import com.braretor.asst.common.model.MedMedicineEntityAsstEntity;
import com.braretor.asst.common.model.SimpleImageAsstExt;
import com.braretor.asst.product.adapter.ProductDetailImageAdapter;
import com.braretor.asst.product.adapter.ProductDetailPromotionAdapter;
import com.braretor.asst.product.data.ProductService;
import com.braretor.asst.ui.ExpandableHeightListView;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.ui.CirclePageIndicator;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.Response;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class ProductDetailActivity extends BaseTopActivity{
	private String medId;
	private String medName;
	private MedMedicineEntityAsstEntity bean;
	
	private CirclePageIndicator indicator;
	private ViewPager viewpage;
	private TextView med_name, common_name, spec, manufacturer;
	private LinearLayout sale_list_lay;
	private ExpandableHeightListView sale_list;
	private ProductDetailPromotionAdapter adapter;

	private TextView btn_1, btn_2;
	private WebView detail_info1, detail_info2;

	private Map<String, String> columns;
	/**
	 * Each value is both a tab key for changeTab and the middle of an asset file name, so
	 * TYPE_SPEC opens product_spec.html.
	 */
	private static String TYPE_DETAIL = "detail", TYPE_SPEC = "spec";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail_layout);
        
        Intent intent = getIntent();
		if (intent != null) {
			// Both values must be read before initView, because the title bar is built from
			// medName.
			medId = intent.getExtras().getString("medId");
			medName = intent.getExtras().getString("medName");
		}
        
		initView();  
		loadData();
	}
        
	public void initView() {
		// The title is built from the intent's name, not the fetched one, so it is already set
		// while the request runs.
		super.setTopBar(Tools.getTopShortTitle(medName), true);
		
		viewpage = (ViewPager) findViewById(R.id.page);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		
		med_name = (TextView)findViewById(R.id.med_name);
		common_name = (TextView)findViewById(R.id.common_name);
		spec = (TextView)findViewById(R.id.spec);
		manufacturer = (TextView)findViewById(R.id.manufacturer);
		sale_list_lay = (LinearLayout)findViewById(R.id.sale_list_lay);
		sale_list = (ExpandableHeightListView)findViewById(R.id.sale_list);
		btn_1 = (TextView)findViewById(R.id.btn_1);
		btn_2 = (TextView)findViewById(R.id.btn_2);
		detail_info1 = (WebView)findViewById(R.id.detail_info1);
		detail_info2 = (WebView)findViewById(R.id.detail_info2);
	}

	/**
	 * Called from loadWebView, so the tabs respond only once data has loaded.
	 */
	private void bindEvent(){
		btn_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(TYPE_DETAIL);
			}
		});
		
		btn_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(TYPE_SPEC);
			}
		});
	}
	
	public void loadData() {
		showLoading();
		new ProductService(getApplicationContext())
				.productDetail(this.medId, new HttpListener<ReturnData>() {
					@Override
					public void onSucceed(int what, Response<ReturnData> response) {
						// Each path, whether success, error message or null bean, hides the
						// loading indicator first.
						hideLoading();
						ReturnData rd = response.get();
						if (StringUtils.checkReturnData(rd)) {
							bean = rd.getBean(MedMedicineEntityAsstEntity.class);
							if (bean != null) { 
								List<Map<String, String>> promotions = bean.getSimplePromotionInfo();
								// An empty or null promotion list hides the whole section instead
								// of showing an empty list.
								if(promotions != null && promotions.size() > 0){
									sale_list_lay.setVisibility(View.VISIBLE);
									renderSaleView(promotions);
								}else{
									sale_list_lay.setVisibility(View.GONE);
								}
								
								List<SimpleImageAsstExt> images = bean.getImages();
								// With no images the pager keeps no adapter and the indicator is
								// never bound.
								if (images != null && images.size() > 0) {
									viewpage.setAdapter(new ProductDetailImageAdapter(ProductDetailActivity.this, images));
									indicator.setViewPager(viewpage);
									indicator.setFillColor(getResources().getColor(R.color.blue));
								}
								
								med_name.setText(bean.getMedName());
								common_name.setText(bean.getCommonName());
								spec.setText(bean.getSpec());
								manufacturer.setText(bean.getManufacturer());
								
								// This must run before loadWebView, because getFormatString reads
								// the columns map that is built here.
								setColumnData(bean);
								
								loadWebView();
							}
						} else {
							// A failed result shows the server message only when it is not blank;
							// otherwise the screen stays empty without notice.
							if (!StringUtils.isBlank(rd.getMsg())) {
								tips(rd.getMsg());
							}
						}
					}

					@Override
					public void onFailed(int what, String url, Object tag,
							CharSequence message, int responseCode, long networkMillis){
						// A network failure only hides the loading indicator; no message is shown.
						hideLoading();
					}
				});
	}
	
	@SuppressWarnings("serial")
	private void setColumnData(MedMedicineEntityAsstEntity bean){
		// The keys must match the placeholder names in the asset templates, such as
		// {{data.indication}} and {{display.indication}}. Null getter results are stored as null
		// values.
		columns = new HashMap<String, String>(){
			{
				put("commonName", bean.getCommonName());
				put("englishName", bean.getEnglishName());
				put("pinyinName", bean.getPinyinName());
				put("medName", bean.getMedName());
				put("spec", bean.getSpec());
				put("basis", bean.getBasis());
				put("characters", bean.getCharacters());
				put("functionCategory", bean.getFunctionCategory());
				put("indication", bean.getIndication());
				put("functionIndication", bean.getFunctionIndication());
				put("directions", bean.getDirections());
				put("untowardEffect", bean.getUntowardEffect());
				put("contraindication", bean.getContraindication());
				put("attention", bean.getAttention());
				put("pregnancyLactationDirections", bean.getPregnancyLactationDirections());
				put("childrenDirections", bean.getChildrenDirections());
				put("elderlyPatientDirections", bean.getElderlyPatientDirections());
				put("drugInteraction", bean.getDrugInteraction());
				put("overdosage", bean.getOverdosage());
				put("clinicalTest", bean.getClinicalTest());
				put("pharmacologyToxicology", bean.getPharmacologyToxicology());
				put("phamacokinetics", bean.getPhamacokinetics());
				put("storage", bean.getStorage());
				put("packages", bean.getPackages());
				put("standard", bean.getStandard());
				put("qualityPeriod", bean.getQualityPeriod());
				put("licenseNumber", bean.getLicenseNumber());
				put("manufacturer", bean.getManufacturer());
				put("productionAddress", bean.getProductionAddress());
				put("brand", bean.getBrand());
				put("drugForm", bean.getDrugForm());
				put("storageCondition", bean.getStorageCondition());
			}
		};
	}
	
	private void renderSaleView(List<Map<String, String>> promotions){
		// The caller already checks the list, so this check only guards other callers.
		if(promotions != null && promotions.size() > 0){
			adapter = new ProductDetailPromotionAdapter(getApplicationContext(), promotions);
			sale_list.setAdapter(adapter);
		}
	}

	private void loadWebView() {
		// The detail tab is selected before content loads, so the first web view is the visible
		// one.
		changeTab(TYPE_DETAIL);
        
		detail_info1.getSettings().setDefaultTextEncodingName("UTF-8");
		detail_info1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Both pages are built from the same columns map and differ only in template.
		detail_info1.loadData(getFormatString(TYPE_DETAIL), "text/html; charset=UTF-8", null);  

		detail_info2.getSettings().setDefaultTextEncodingName("UTF-8");
		detail_info2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		detail_info2.loadData(getFormatString(TYPE_SPEC), "text/html; charset=UTF-8", null);
		
		bindEvent();
	}
	
	// Fills the {{data.x}} placeholders of the asset template and hides blank fields via {{display.x}}
	private String getFormatString(String type){
		String s = getFromAssets(type);
		if(!columns.isEmpty()){
			for (String key:columns.keySet()) {
				// The template is skipped unless the key appears somewhere in it, which avoids
				// replacements for fields the template does not use.
				if(s.contains(key)){
					String value = columns.get(key);
					// Values are HTML-escaped so that text such as "<" cannot break the markup,
					// and a null value becomes an empty string.
					s = s.replace("{{data." + key + "}}", value != null ? TextUtils.htmlEncode(value) : "");
					// A value with text gives "", which leaves the element visible, while a null
					// or blank value gives "none"; so a blank "overdosage" turns
					// {{display.overdosage}} into "none" and hides that block.
					s = s.replace("{{display." + key + "}}", !StringUtils.isBlank(columns.get(key)) ? "" : "none");
				}
			}
		}
		return s;
	}
	
	/**
	 * Returns "" when the asset cannot be opened or read, so the web view then shows an empty
	 * page.
	 */
	private String getFromAssets(String type) {
		String result = "";
		try {
			InputStream in;
			AssetManager assetManager = this.getResources().getAssets();
			in = assetManager.open("product_" + type + ".html");
			// The buffer is sized from available() and filled with a single read.
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void changeTab(String type){
		// Any type other than TYPE_DETAIL selects the spec tab; the active button gets blue text
		// and the bg2 background.
		if(TYPE_DETAIL.equals(type)){
			btn_1.setTextColor(getResources().getColor(R.color.blue));
			btn_1.setBackgroundResource(R.drawable.tab_short_bg2);
			btn_2.setTextColor(getResources().getColor(R.color.ligth_gray));
			btn_2.setBackgroundResource(R.drawable.tab_short_bg1);
			detail_info1.setVisibility(View.VISIBLE);
			detail_info2.setVisibility(View.GONE);
		}else{
			btn_1.setTextColor(getResources().getColor(R.color.ligth_gray));
			btn_1.setBackgroundResource(R.drawable.tab_short_bg1);
			btn_2.setTextColor(getResources().getColor(R.color.blue));
			btn_2.setBackgroundResource(R.drawable.tab_short_bg2);
			detail_info1.setVisibility(View.GONE);
			detail_info2.setVisibility(View.VISIBLE);
		}
	}
}
