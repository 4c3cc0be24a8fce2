/*
 * Starts the PPYOffers SDK with settings read from PapayaConfig and opens its offer screen for the
 * current session's user. Both steps catch exceptions and log them instead of throwing.
 */
package com.jalvedex.ads;

import android.content.Context;

import com.jalvedex.Papaya;
import com.jalvedex.base.PapayaConfig;
import com.jalvedex.offer.PPYOffers;
import com.jalvedex.utils.LogUtils;

/** Wrapper for {@link PPYOffers}
 */
public class OfferSDKWrapper {
	private OfferSDKWrapper(){}

	// ----------PPYOffers init----------
	public static void initialize(Context applicationContext) {
		try {
			PPYOffers.initWithConfig(applicationContext, new PPYOffers.Config() {
				@Override
				public String getApiKey() {
					return PapayaConfig.OFFER_KEY;
				}

				@Override
				public boolean enableReferral() {
					return false;
				}

				@Override
				public String getPreferredLanguage() {
					// An exact match on the simplified-Chinese constant passes it through; any
					// other language becomes "en".
					if (PapayaConfig.LANG_ZHCN.equals(PapayaConfig.LANG))
						return PapayaConfig.LANG_ZHCN;
					else
						return "en";
				}

				@Override
				public String getSRIdentifier() {
					return PapayaConfig.SR_KEY;
				}
			});
		} catch (Exception e) {
			LogUtils.w("Failed to init PPYOffers: " + e);
		}
	}

	// ----------show PPYOffers----------

	public static void show(Context ctx) {
		if (ctx != null) {
			try {
				// Needs initialize() to have run; a null session throws, and the catch only logs
				// it.
				PPYOffers.show(ctx, String.valueOf(Papaya.getSession().getUserID()));
			} catch (Exception e) {
				LogUtils.e("Failed to show PPYOffers");
			}
		}
	}
}
