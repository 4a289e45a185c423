/*
 * Hosts a single OrderFragment in the shared fragment container layout, created in onCreate.
 * Activity results go first to OrderInvoiceUtils, which receives the codes, the data, this
 * activity and the application context, and only then to the base class.
 */
package com.braretor.asst.order.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.braretor.asst.R;
import com.braretor.asst.order.data.OrderInvoiceUtils;
import com.braretor.asst.order.fragment.OrderFragment;
import com.braretor.framework.base.activity.BaseActivity;

public class OrderActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.common_fragment_layout);
		this.showFragment();
	}

	public void showFragment() {
		// 得到fragment 管理者对象
		FragmentManager fm = this.getFragmentManager();
		// 开启事务
		FragmentTransaction ft = fm.beginTransaction();
		// 创建fragment
		OrderFragment tab = new OrderFragment(this);
		// 设置参数
		Bundle bundle = new Bundle();
		// The bundle is empty, but attaching it means the fragment's getArguments() returns a
		// bundle rather than null.
		tab.setArguments(bundle);
		// 将fragment显示出来
		ft.replace(R.id.frame_contrainer, tab, "orderTab0");
		// replace removes whatever already sits in frame_contrainer, so an onCreate after
		// recreation still leaves one fragment tagged "orderTab0".
		ft.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Invoice handling runs before super, so it sees every result first.
		OrderInvoiceUtils.onActivityResult(requestCode, resultCode, data, this,
				this.getApplicationContext());

		super.onActivityResult(requestCode, resultCode, data);
	}
}
