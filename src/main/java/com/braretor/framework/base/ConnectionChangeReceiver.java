/*
 * Handles each connectivity broadcast by classifying the active network as WIFI, MOBILE or
 * DISCONNECT. It shows that type's tip as a toast only when the type differs from the one stored
 * in GlobalEnvironment, then stores the new type.
 */
package com.braretor.framework.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectionChangeReceiver extends BroadcastReceiver{

	private GlobalEnvironment env;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Reads the Application set in GlobalEnvironment.onCreate, which registers this receiver.
		env = (GlobalEnvironment)GlobalEnvironment.getAppContext();
		//当前可用的连接
		GlobalEnvironment.NetworkType curType = GlobalEnvironment.NetworkType.DISCONNECT;
		
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		if(activeNetwork != null){
			int type = activeNetwork.getType();
			if(type == ConnectivityManager.TYPE_WIFI){
				curType = GlobalEnvironment.NetworkType.WIFI;
			}else{
				curType = GlobalEnvironment.NetworkType.MOBILE;
			}
		}
		// The stored type is null until the first broadcast, so the first broadcast always shows a
		// toast.
		if(curType != env.getNetworkType()){
			Toast.makeText(context, curType.getTips(), Toast.LENGTH_LONG).show();
		}
		
		env.setNetworkType(curType);	
		
	}

}
