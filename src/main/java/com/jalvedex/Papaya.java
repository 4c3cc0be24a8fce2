/*
 * Holds the process-wide client state (the POTP worker thread, session, web game bridge and badge
 * values) and offers resource lookups that return placeholders instead of null. initialize()
 * builds these pieces in a fixed order: utilities, POTP objects, caches, services, third-party
 * SDKs, and finally postInitialize, which starts the thread. quit() clears the initialized flag at
 * once and posts a teardown that later releases the same pieces. The static teardown field ties
 * the two together: a new initialize() runs a pending teardown first, and a stale posted runnable
 * then returns on its identity check.
 */
package com.jalvedex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.jalvedex.ads.EverbadgeWrapper;
import com.jalvedex.ads.TapjoyWrapper;
import com.jalvedex.analytics.DurationTracker;
import com.jalvedex.analytics.ExceptionWrapper;
import com.jalvedex.analytics.FlurryWrapper;
import com.jalvedex.analytics.GATrackWrapper;
import com.jalvedex.analytics.PPYEventHandler;
import com.jalvedex.analytics.PPYReferralReceiver;
import com.jalvedex.base.PapayaConfig;
import com.jalvedex.base.PapayaThread;
import com.jalvedex.base.PotpConnectionDelegate;
import com.jalvedex.base.RR;
import com.jalvedex.base.Session;
import com.jalvedex.base.TabBadgeValues;
import com.jalvedex.billing.PPYBillingManager;
import com.jalvedex.db.WebDatabaseManager;
import com.jalvedex.db.WebPageManager;
import com.jalvedex.facebook.FacebookWrapper;
import com.jalvedex.payment.PaypalWrapper;
import com.jalvedex.service.AppManager;
import com.jalvedex.service.NotifyingService;
import com.jalvedex.utils.AppUrlInfo;
import com.jalvedex.utils.BitmapCache;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.SoundRecord;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.ViewUtils;
import com.jalvedex.utils.WebUtils;
import com.jalvedex.view.TakePhotoBridge;
import com.jalvedex.web.PotpPhotoUploadHelper;
import com.jalvedex.web.PotpWebGameBridge;
import com.jalvedex.web.WebViewManager;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.List;

/** Entry point for POTP access
 */
public class Papaya {
	/**
	 * Set true only as the last step of initialize(), and reset first thing in quit(), before the
	 * teardown has run.
	 */
	private static boolean initialized = false;
	/**
	 * Null until initializePOTP() runs and again after teardown; send() and the teardown check it
	 * before use.
	 */
	public static PapayaThread papaya = null;
	/**
	 * Set by initialize(); until then getApplicationContext() falls back to PPYApplication, while
	 * the resource getters return placeholders.
	 */
	private static Application applicationContext;
	public static final AppUrlInfo appUrlInfo = new AppUrlInfo();

	/**
	 * Returned by getDrawable on any failure; callers detect it by identity, not by colour.
	 */
	private final static ColorDrawable NOT_FOUND_DRAWABLE = new ColorDrawable(Color.RED);
	/**
	 * Shared 1x1 placeholder for failed decodes; getBitmapDrawable compares against it by
	 * identity.
	 */
	private final static Bitmap NOT_FOUND_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
	/**
	 * Keyed by resource name; it also stores the placeholder, so a missing name is decoded only
	 * once.
	 */
	private final static BitmapCache resourceBitmapCache = new BitmapCache();

	public static int load_page = 0;

	private static Session session;
	private static PotpWebGameBridge web_game_bridge;
	private static TabBadgeValues tab_badge_values;
	/** The teardown that quit() posted and that has not run yet. */
	private static Runnable teardown = null;

	public static boolean isInitialized(){
		return initialized;
	}

	@NonNull
	public static Application getApplicationContext(){
		// Lets callers get a context before initialize() has run.
		return applicationContext == null ? PPYApplication.getInstance() : applicationContext;
	}

	public static Session getSession(){
		return session;
	}

	public static PotpWebGameBridge getWebGameBridge(){
		return web_game_bridge;
	}

	public static TabBadgeValues getTabBadgeValues(){
		return tab_badge_values;
	}

	public static void initialize(){
		initialize(PPYApplication.getInstance());
	}

	/** Initialize all Papaya features ( including start POTP thread)
	 * @param ctx context
	 */
	public static void initialize(@NonNull final Context ctx){
		// The cast below requires this to be an Application, otherwise it throws
		// ClassCastException.
		final Context applicationContext = ctx.getApplicationContext();
		// Repeated calls do nothing until quit() clears the flag.
		if (!initialized){
			// A quit() whose teardown has not run yet is finished first, so it cannot undo this run.
			if (teardown != null) teardown.run();
			DurationTracker.trackAppStart();

			// TRACK_INITIAL spans the setup steps; TRACK_LOGIN is started after them and is not
			// ended in this file.
			DurationTracker.getInstance().startTrack(DurationTracker.TRACK_INITIAL);

			final long start = System.currentTimeMillis();
			// Stored before the helpers run because each of them reads this field.
			Papaya.applicationContext = (Application) applicationContext;
			PapayaConfig.setup(applicationContext);

			initializeUtils();
			// Must come before postInitialize(), which registers a delegate on and starts the
			// thread created here.
			initializePOTP();
			initializeCaches();
			initializeServices();
			initialize3rd();
			DurationTracker.getInstance().endTrack(DurationTracker.TRACK_INITIAL);

			DurationTracker.getInstance().startTrack(DurationTracker.TRACK_LOGIN);
			postInitialize();

			LogUtils.i("initialization time: %dms", System.currentTimeMillis() - start);
			LogUtils.i("version: %d, source %s, lang %s", PapayaConfig.VERSION, PapayaConfig.SOURCE, PapayaConfig.LANG);
			// Set last, so if initializePOTP() throws, the flag stays false and the next call
			// retries the whole sequence.
			initialized = true;
		}
	}

	public static void quit(){
		// Cleared immediately so initialize() can run again even while the teardown is still
		// pending.
		initialized = false;
		DurationTracker.trackAppEnd();
		SoundRecord.releaseSound();
		if(PapayaConfig.ENABLE_NOTIFICATION) {
			LogUtils.i("start notifying service after quit");
			applicationContext.startService(new Intent(applicationContext, NotifyingService.class));
		}
		PPYActivityManager.hideAllOverlayDialogs();
		// Teardown runs later via ViewUtils.post, or at the start of the next initialize(), not
		// inside this call.
		ViewUtils.post(teardown = new Runnable() {
			@Override
			public void run() {
				// If initialize() already ran this runnable (teardown is then null) or a later
				// quit() replaced it, this copy returns. For example, with two quits only the
				// second runnable does the work.
				if (teardown != this) return;
				teardown = null;
				DurationTracker.clear();
				PPYActivityManager.finishAllActivities();
				if (papaya != null)
					papaya.needquit = true;
				try {
					// A failure here is logged and the teardown continues, so the remaining
					// resources are still released.
					session.quit();
				} catch (Exception e) {
					LogUtils.e(e, "Failed to saverms");
				}
				try {
					// A fresh Session replaces the quit one, so getSession() never returns the old
					// instance.
					session = new Session();
					if (papaya != null && papaya.con != null) {
						papaya.con.close();
						papaya.con = null;
					}
				} catch (Exception e) {
					LogUtils.e(e, "Failed to close the connection");
				}

				CacheManager.destroy();
				WebViewManager.getInstance().clear();
				WebDatabaseManager.getInstance().clear();
				WebPageManager.getInstance().clear();
				WebUtils.clear();
				LangUtils.clear();
				PotpPhotoUploadHelper.clear();
				TakePhotoBridge.clear();
				web_game_bridge.clear();
				PPYActivityManager.clear();
				PPYBillingManager.destroy();
				TapjoyWrapper.destroy();
				ViewUtils.destroy();
				ViewUtils.forceClearBitmap();

				// Cleared last; from now on send() is a no-op until the next initialize().
				papaya = null;
			}
		});
	}

	/** Get localized string defined in your resources by its name
	 * @param stringID name of the string
	 * @return localized string
	 */
	@NonNull
	public static String getString(String stringID) {
		// RR.stringID turns the name into a resource id; an empty result is logged but still
		// returned.
		final String ret = getString(RR.stringID(stringID));
		if (LangUtils.isEmpty(ret)) LogUtils.e("Failed to get string: " + stringID);
		return ret;
	}

	/** Get localized string defined in your resources by its resource id
	 * @param id integer defined in resource R.java
	 * @return localized string, or an empty string if not found
	 */
	@NonNull
	public static String getString(int id) {
		String string;
		try{
			// A missing id or a null context ends in the catch, which yields "".
			string = applicationContext.getResources().getString(id);
		}catch (Exception e){
			LogUtils.e(e, "Failed to find string " + id);
			string = "";
		}
		return string;
	}

	/** Get drawable defined in your resources by its name
	 * @param id name of the drawable
	 * @return drawable
	 */
	@NonNull
	public static Drawable getDrawable(String id){
		final Drawable ret = getDrawable(RR.drawableID(id));
		// Identity check against the placeholder tells a failed lookup from a real drawable.
		if (ret == NOT_FOUND_DRAWABLE) LogUtils.e("Failed to get drawable: " + id);
		return ret;
	}

	/** Get drawable defined in your resources by its resource id
	 * @param id integer defined in resource R.java
	 * @return drawable
	 */
	@NonNull
	public static Drawable getDrawable(int id){
		try{
			return applicationContext != null ? applicationContext.getResources().getDrawable(id) : NOT_FOUND_DRAWABLE;
		}catch (Exception e){
			LogUtils.e(e, "Failed to get drawable " + id);
			return NOT_FOUND_DRAWABLE;
		}
	}

	@NonNull
	public static BitmapDrawable getBitmapDrawable(@NonNull final String id){
		// On a miss, the result (real or placeholder) is cached. Each call wraps the shared bitmap
		// in a new BitmapDrawable.
		Bitmap bm = resourceBitmapCache.get(id);
		if (bm == null){
			bm = getBitmap(RR.drawableID(id));
			resourceBitmapCache.put(id, bm);
		}
		if (bm == NOT_FOUND_BITMAP) LogUtils.e("Can't decode bitmap from resource: " + id);
		return new BitmapDrawable(bm);
	}

	@NonNull
	private static Bitmap getBitmap(final int id){
		try{
			// decodeResource gives null, not an exception, for an unknown id.
			final Bitmap bm = applicationContext != null ? BitmapFactory.decodeResource(applicationContext.getResources(), id) : null;
			return bm != null ? bm : NOT_FOUND_BITMAP;
		}catch (Exception e){
			LogUtils.e(e, "Failde to getBitmap: " + id);
			return NOT_FOUND_BITMAP;
		}
	}

	/** Send out a POTP formatted packet
	 * @param cmd command to be sent
	 * @param args arguments of the command
	 */
	public static void send(int cmd, Object... args){
		// Packets are dropped silently when no thread exists, for example before initialize() or
		// after teardown.
		if (papaya != null)
			papaya.send(cmd, args);
	}

	/** Send out a POTP formatted packet
	 * @param data POTP data
	 */
	public static void send(List data){
		if (papaya != null)
			papaya.send(data);
	}

	private static void initializeUtils(){
		SysUtils.initialize(applicationContext);
		ViewUtils.initialize();
	}

	private static void initializePOTP(){
		try{
			// Any failure is rethrown unchecked, which aborts initialize() before initialized is
			// set.
			papaya = new PapayaThread();
			session = new Session();
			session.initialize();
			web_game_bridge = new PotpWebGameBridge();
			tab_badge_values = new TabBadgeValues();
		}catch (Exception e){
			LogUtils.e("Failed to start POTP thread: " + e);
			throw new RuntimeException(e);
		}
	}

	private static void initializeCaches(){
		CacheManager.initialize(applicationContext);
		WebPageManager.getInstance().initialize(applicationContext);
		WebDatabaseManager.getInstance().initialize(applicationContext);
	}

	private static void initializeServices(){
		try{
			// A failure to start the service is only logged, so the rest of service setup still
			// runs.
			if (PapayaConfig.ENABLE_NOTIFICATION){
				LogUtils.i("initializing notifying service");
				applicationContext.startService(new Intent(applicationContext, NotifyingService.class));
			}
		}catch (Exception e){
			LogUtils.w(e, "Failed to start NotifyingService");
		}
		SoundManager.initialize(applicationContext);
		PPYReferralReceiver.sendReferrerReport(applicationContext);
		AppManager.initialize(applicationContext);
		PPYEventHandler.initialize(applicationContext);
	}

	private static void initialize3rd(){
		PPYBillingManager.initialize(applicationContext);
		FlurryWrapper.initialize(applicationContext);
		GATrackWrapper.initialize(applicationContext);
		PaypalWrapper.initialize(applicationContext);
		TapjoyWrapper.initialize(applicationContext);

		FacebookWrapper.initialize(applicationContext);
		EverbadgeWrapper.initialize(applicationContext);
		ExceptionWrapper.register();

	}

	private static void postInitialize(){
	    // Only lost connections are reported, as a GA event with value -1; establishment is
	    // ignored.
	    papaya.addConnectionDelegate(new PotpConnectionDelegate() {
			@Override
			public void onConnectionEstablished() {

			}

			@Override
			public void onConnectionLost() {
				GATrackWrapper.trackEvent(DurationTracker.GA_CATEGORY, "potp_connect_fail",null, -1);
			}
		});
		// The thread starts only after every earlier setup step has finished.
		papaya.start();
		WebPageManager.getInstance().sendUpdateRequest();

		SysUtils.checkFreeSpace(applicationContext);
	}

	public static void shareToFriend(final Context activity, final String title, final String subject, final String content){
		// No chooser is shown before initialize() or when the title is null or empty; subject and
		// content may be null.
		if (applicationContext != null && title != null && !title.equals("")){
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// NEW_TASK allows the activity argument to be a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			activity.startActivity(Intent.createChooser(intent, title));
		}
	}

    public static long start_time;
    public static long loaded_time = -1;
	/*Completes the Tapjoy action configured as PPA_REGISTER.*/
	public static void ppaRegister(){
		// Runs only when PPA_REGISTER is configured and non-empty and the Tapjoy SDK is up.
		if (PapayaConfig.PPA_REGISTER != null && !"".equals(PapayaConfig.PPA_REGISTER) && TapjoyWrapper.getTapjoyConnectInstance() != null) {
			TapjoyWrapper.getTapjoyConnectInstance().actionComplete(PapayaConfig.PPA_REGISTER);
		}
	}

	public static void tapjoyPPA(final String actionID) {
		// Uses session, so this needs initialize() to have run. The Tapjoy getter may itself
		// trigger SDK initialization.
		if (actionID != null && TapjoyWrapper.getTapjoyConnectInstance() != null) {
			LogUtils.i("action id: %s", actionID);
			// The user id is set before the action completes, so the completion is tied to the
			// current user.
			TapjoyWrapper.getTapjoyConnectInstance().setUserID(String.valueOf(session.getUserID()));
			TapjoyWrapper.getTapjoyConnectInstance().actionComplete(actionID);
		}
	}
}
