/*
 * Service that accepts no binding: onBind returns null and no other lifecycle method is
 * overridden.
 */
package com.braretor.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 由GlobalEnvironment.startService启动；版本检查实际由UpDataTools完成
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
