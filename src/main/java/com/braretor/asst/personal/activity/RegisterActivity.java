/*
 * Hosts the registration, forgot-password and set-password flows in one container, picking the
 * first fragment from the PARAM_TAG intent extra. onCreate reads an optional mobile extra before
 * setDefaultFragment runs, because the set-password fragment is built with it.
 */
package com.braretor.asst.personal.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.braretor.asst.R;
import com.braretor.asst.personal.fragment.RegisterFirstFragment;
import com.braretor.asst.personal.fragment.RegisterForget1Fragment;
import com.braretor.asst.personal.fragment.RegisterForget2Fragment;
import com.braretor.framework.base.activity.BaseActivity;

public class RegisterActivity extends BaseActivity {
	
	/**
	 * Intent extra key. Its value picks the fragment: USEFOR_FORGET_PASSWORD, USEFOR_SET_PASSWORD,
	 * or anything else for registration.
	 */
	public static final String PARAM_TAG = "register_tag";
	public static final String USEFOR_REGISTER = "register";
	public static final String USEFOR_FORGET_PASSWORD = "forget_password";
	public static final String USEFOR_SET_PASSWORD = "set_password";
	public static final String PERSON_RESIGER = "person_register";

	/**
	 * Mobile from the "mobile" extra. It stays empty when the intent has no extras and is null
	 * when the bundle lacks the key.
	 */
	public String mobile = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes null instead of savedInstanceState, so saved state is not handed to the
		// superclass. setDefaultFragment then installs a new fragment on every creation.
		super.onCreate(null);
		
		this.setContentView(R.layout.register_layout);
		
		Intent theIntent = this.getIntent();
		if(null != theIntent && null != theIntent.getExtras()){
			Bundle mBundle = theIntent.getExtras();
			mobile = mBundle.getString("mobile");	
		}
		
		this.setDefaultFragment();
	}
	
	private void setDefaultFragment(){
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		String tag = this.getIntent().getStringExtra(PARAM_TAG);
		
		// The constants are the receivers of equals, so a missing tag (null) fails both tests and
		// falls through to registration.
		if(USEFOR_FORGET_PASSWORD.equals(tag)){//忘记密码
			RegisterForget1Fragment fragment = new RegisterForget1Fragment(this);
			ft.replace(R.id.register_content, fragment);
		}else if(USEFOR_SET_PASSWORD.equals(tag)){//设置密码
			RegisterForget2Fragment fragment = new RegisterForget2Fragment(this,mobile);
			ft.replace(R.id.register_content, fragment);
		}else{//注册

			RegisterFirstFragment fragment = new RegisterFirstFragment(this);
			// Only the registration fragment is added under the tag "first", so it can be looked
			// up by that tag.
			ft.replace(R.id.register_content, fragment,"first");
		}
		
		// The replace takes effect when the transaction is committed. commit schedules it rather
		// than running it at once.
		ft.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
