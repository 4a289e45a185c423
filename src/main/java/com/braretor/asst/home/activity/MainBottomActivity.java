/*
 * Runs a screen with a four-tab bottom bar (home, product, order, personal) that swaps the
 * fragment shown in content_fragment. initView looks up every tab's layout, icon and label and
 * must run before bindEvent or changeIcon, since both use those fields. Each tab tap marks its tab
 * with changeIcon, then replaces the content with a new fragment whose tag and back-stack name are
 * the fragment class's simple name. A back-stack listener maps that name back to a tab key, so the
 * highlight follows pops as well as taps.
 */
package com.braretor.asst.home.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.home.fragment.HomeFragment;
import com.braretor.asst.order.fragment.OrderFragment;
import com.braretor.asst.personal.fragment.PersonalFragment;
import com.braretor.asst.product.fragment.ProductFragment;
import com.braretor.asst.ui.LoginEvent;
import com.braretor.framework.base.activity.BaseActivity;

/**
 * 主页
 */
public class MainBottomActivity extends BaseActivity {

	/**
	 * Tap targets for the four tabs; assigned in initView and given listeners in bindEvent, so
	 * they are null until initView runs.
	 */
	public RelativeLayout home_lay, product_lay, order_lay, personal_lay;

	/**
	 * Icon and label pairs that changeIcon recolours; each tab owns one pair.
	 */
	public ImageView home_icon;
	public TextView home_txt;
	public ImageView product_icon;
	public TextView product_txt;
	public ImageView order_icon;
	public TextView order_txt;
	public ImageView personal_icon;
	public TextView personal_txt;

	/**
	 * Tab keys used as case labels in changeIcon and paired by index with fragment names in the
	 * back-stack listener; being final and set from literals makes them constants, which the
	 * switch requires.
	 */
	public final String MENU_HOME = "home";
	public final String MENU_PRODUCT = "product";
	public final String MENU_ORDER = "order";
	public final String MENU_PERSONAL = "personal";

	/**
	 * Last key passed to changeIcon; it becomes null after initView(null).
	 */
	public String currentTab = MENU_HOME;

	public void active(View contentView) {

	}

	public void inactive(View contentView) {

	}

	public void loadData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public boolean auth() {
		return false;
	}

	/**
	 * Passing null leaves all four tabs grey, because changeIcon skips its switch on null.
	 */
	public void initView() {
		initView(null);
	}

	/**
	 * Must run after the layout is set, since each lookup goes through findViewById; defaultMenu
	 * picks the tab highlighted first.
	 */
	public void initView(String defaultMenu) {
		home_lay = (RelativeLayout) findViewById(R.id.home_lay);
		home_icon = (ImageView) findViewById(R.id.home_icon);
		home_txt = (TextView) findViewById(R.id.home_text);

		product_lay = (RelativeLayout) findViewById(R.id.product_lay);
		product_icon = (ImageView) findViewById(R.id.product_icon);
		product_txt = (TextView) findViewById(R.id.product_text);
		order_lay = (RelativeLayout) findViewById(R.id.order_lay);
		order_icon = (ImageView) findViewById(R.id.order_icon);
		order_txt = (TextView) findViewById(R.id.order_text);
		personal_lay = (RelativeLayout) findViewById(R.id.personal_lay);
		personal_icon = (ImageView) findViewById(R.id.personal_icon);
		personal_txt = (TextView) findViewById(R.id.personal_text);
		changeIcon(defaultMenu);
	}

	/**
	 * Paints every tab grey with its plain drawable, then gives only the chosen tab its active
	 * drawable and colour, so at most one tab is highlighted.
	 */
	private void changeIcon(String menu) {
		currentTab = menu;
		// actColor is the highlight colour; color is the grey used for every tab that is not
		// selected.
		int actColor = Color.rgb(0, 121, 201);
		int color = Color.rgb(149, 149, 149);
		Resources resources = this.getApplicationContext().getResources();

		// reset all tabs to inactive before highlighting the selected one
		home_icon.setImageDrawable(resources.getDrawable(R.drawable.tab_home));
		home_txt.setTextColor(color);
		product_icon.setImageDrawable(resources
				.getDrawable(R.drawable.tab_product));
		product_txt.setTextColor(color);
		order_icon.setImageDrawable(resources
				.getDrawable(R.drawable.tab_order));
		order_txt.setTextColor(color);
		personal_icon.setImageDrawable(resources
				.getDrawable(R.drawable.tab_personal));
		personal_txt.setTextColor(color);
		// A switch on a null String throws NullPointerException, so this guard lets null mean no
		// tab is highlighted.
		if (menu != null) {

			switch(menu){
				case MENU_HOME:
					home_icon.setImageDrawable(resources
							.getDrawable(R.drawable.tab_home_active));
					home_txt.setTextColor(actColor);
					break;
				case MENU_PRODUCT:
					product_icon.setImageDrawable(resources
							.getDrawable(R.drawable.tab_product_active));
					product_txt.setTextColor(actColor);
					break;
				case MENU_ORDER:
					order_icon.setImageDrawable(resources
							.getDrawable(R.drawable.tab_order_active));
					order_txt.setTextColor(actColor);
					break;
				case MENU_PERSONAL:
					personal_icon.setImageDrawable(resources
							.getDrawable(R.drawable.tab_personal_active));
					personal_txt.setTextColor(actColor);
					break;
				// An unknown key leaves all tabs grey, but it is still stored in currentTab.
				default:
					break;
			}
		}
	}

	/**
	 * Needs initView to have run first, because every click listener is attached to a *_lay field.
	 */
	public void bindEvent() {
		// The top bar's back arrow pops back to an earlier tab; the highlight follows the entry now
		// on top, named with the shown fragment's tag.
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				FragmentManager fm = getFragmentManager();
				int count = fm.getBackStackEntryCount();
				// An empty back stack gives a null tag, and equals(null) is false, so the
				// highlight is left as it was.
				String tag = count > 0 ? fm.getBackStackEntryAt(count - 1).getName() : null;
				String[] tags = { HomeFragment.class.getSimpleName(), ProductFragment.class.getSimpleName(),
						OrderFragment.class.getSimpleName(), PersonalFragment.class.getSimpleName() };
				String[] menus = { MENU_HOME, MENU_PRODUCT, MENU_ORDER, MENU_PERSONAL };
				// tags and menus line up by index: a top entry named "OrderFragment" matches index
				// 2 and selects MENU_ORDER.
				for (int i = 0; i < tags.length; i++) {
					if (tags[i].equals(tag)) {
						changeIcon(menus[i]);
					}
				}
			}
		});
		// The home tab shares loadHome, so a tap there and a direct call behave the same.
		home_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				loadHome();
			}
		});

		product_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The highlight changes before the transaction; the back-stack listener fires
				// again after commit and selects the same tab.
				changeIcon(MENU_PRODUCT);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Fragment fragment = new ProductFragment();
				Bundle bundle = new Bundle();
				fragment.setArguments(bundle);
				String tag = ProductFragment.class.getSimpleName();
				// The back-stack name must equal the class's simple name, because the listener
				// matches on it; tapping the same tab twice pushes two entries.
				ft.replace(R.id.content_fragment, fragment, tag).addToBackStack(tag);
				ft.commit();
			}
		});
		// The order tab uses LoginEvent with needLogin returning true, and its work goes in
		// eventClick instead of onClick.
		order_lay.setOnClickListener(new LoginEvent() {

			@Override
			public boolean needLogin() {
				return true;
			}

			@Override
			public void eventClick(View view) {
				changeIcon(MENU_ORDER);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// OrderFragment takes this activity in its constructor, unlike the other three tab
				// fragments.
				Fragment fragment = new OrderFragment(MainBottomActivity.this);
				Bundle bundle = new Bundle();
				fragment.setArguments(bundle);
				String tag = OrderFragment.class.getSimpleName();
				ft.replace(R.id.content_fragment, fragment, tag).addToBackStack(tag);
				ft.commit();
			}
		});
		// The personal tab has the same LoginEvent setup as the order tab.
		personal_lay.setOnClickListener(new LoginEvent() {

			@Override
			public boolean needLogin() {
				return true;
			}

			@Override
			public void eventClick(View view) {
				changeIcon(MENU_PERSONAL);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Fragment fragment = new PersonalFragment();
				Bundle bundle = new Bundle();
				fragment.setArguments(bundle);
				String tag = PersonalFragment.class.getSimpleName();
				ft.replace(R.id.content_fragment, fragment, tag).addToBackStack(tag);
				ft.commit();
			}
		});
	}

	/**
	 * Public entry that selects the home tab; it follows the same mark, replace and push sequence
	 * as the other tabs.
	 */
	public void loadHome(){
		changeIcon(MENU_HOME);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = new HomeFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		String tag = HomeFragment.class.getSimpleName();
		ft.replace(R.id.content_fragment, fragment, tag).addToBackStack(tag);
		ft.commit();
	}
}
