/*
 * A service that does nothing beyond refusing binds: onBind returns null.
 */
package com.brilalia.cuotibang.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 同步错题信息Service
 * 
 */
public class SyncWrongService extends Service {

	public IBinder onBind(Intent intent) {
		return null;
	}

}
