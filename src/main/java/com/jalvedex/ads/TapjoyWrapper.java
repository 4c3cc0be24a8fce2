/*
 * Keeps a single TapjoyConnect instance, created by initialize() or lazily on the first get.
 */
package com.jalvedex.ads;

import android.app.Application;

import com.jalvedex.PPYApplication;
import com.jalvedex.base.PapayaConfig;
import com.jalvedex.utils.LogUtils;
import com.tapjoy.TapjoyConnect;

public class TapjoyWrapper {

    private static TapjoyConnect tapjoyConnectInstance;
    
    public static TapjoyConnect getTapjoyConnectInstance(){
    	// If initialization failed, each later call retries it and may still return null.
    	if(tapjoyConnectInstance == null) {
    		initialize(PPYApplication.getInstance());
    	}
		return tapjoyConnectInstance;
    }
    
	private TapjoyWrapper(){}

	public static void initialize(Application applicationContext) {
		try {
			// An exception is logged and the instance keeps its previous value, which starts out
			// as null.
			TapjoyConnect.requestTapjoyConnect(applicationContext, PapayaConfig.TAPJOY_KEY, PapayaConfig.TAPJOY_SECRET);
			tapjoyConnectInstance = TapjoyConnect.getTapjoyConnectInstance();
		} catch (Exception e) {
			LogUtils.w("Failed to initialize tapjoy sdk:" + e);
		}
	}

	public static void destroy(){
	}
}
