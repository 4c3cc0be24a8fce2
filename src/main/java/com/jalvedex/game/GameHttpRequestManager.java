/*
 * Issues HTTP requests for the game engine and reports each result to a script callback, and
 * builds status-bar notifications whose tap leads back to the engine by id. requestCount is one
 * counter shared by requests and notifications, so the ids it hands out do not repeat across the
 * two. Each add method registers its request in requests before starting it. The shared delegate
 * only calls back for requests still in that list, so a cancel or an earlier delivery stops any
 * later callback. Static helpers convert between JSON text and the engine's values: maps, vectors,
 * ints and UTF-8 encoded strings.
 */
package com.jalvedex.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalvedex.Papaya;
import com.jalvedex.base.RR;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.ViewUtils;
import com.jalvedex.utils.WebUtils;
import com.jalvedex.web.UrlConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHttpRequestManager {
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Requests started and not yet delivered, failed or cancelled; only these get callbacks. Read
     * and changed under this manager's lock.
     */
    private ArrayList<GameHttpUrlRequest> requests = new ArrayList<GameHttpUrlRequest>(10);
    /**
     * One delegate serves every request; it recovers the request from the connection.
     */
    private CommonDelegate commonDelegate = new CommonDelegate();
    /**
     * Callbacks for posted notifications, kept until popNotitification removes them by id.
     */
    private ArrayList<NotificationCallback> notifications = new ArrayList<NotificationCallback>(10);

    /**
     * Last id handed out. It is incremented before each request or notification, so the first id
     * is 1, which leaves 0 free as the failure result of addNotification.
     */
    int requestCount = 0;

    GameEngine engine;

    public GameHttpRequestManager(GameEngine engine) {
        this.engine = engine;
    }

    private class CommonDelegate implements UrlConnection.Delegate {

        @Override
        public synchronized void connectionFinished(UrlConnection conn) {
            try {
                GameHttpUrlRequest req = (GameHttpUrlRequest) conn.getRequest();
                synchronized (GameHttpRequestManager.this) {
                    if (requests.contains(req)) {
                        if (req.func != null) {
                            byte[] data = conn.getData();
                            // JSON requests get the body decoded as UTF-8 and converted by
                            // jsonString2java, which yields null for a body that is not JSON
                            // instead of throwing. Other requests get the raw bytes.
                            if (req.json) {
                                Object o = jsonString2java(IOUtils.decodeData(data, "UTF-8"));
                                // Callback arguments are (id, 1 for success, data, param).
                                engine.callfunc(req.func, new Object[] { req.id, 1, o, req.param });
                            } else {
                                engine.callfunc(req.func, new Object[] { req.id, 1, data, req.param });
                            }
                        }
                        // Removal also happens when func is null. If callfunc throws, the catch
                        // below skips this line and the request stays in the list.
                        requests.remove(req);
                    }
                }
            } catch (Exception e) {
                LogUtils.w("Failed to invoke request callback: " + e);
            }
        }

        @Override
        public void connectionFailed(UrlConnection conn, int statusCode) {
            try {
                GameHttpUrlRequest req = (GameHttpUrlRequest) conn.getRequest();
                synchronized (GameHttpRequestManager.this) {
                    if (requests.contains(req)) {
                        if (req.func != null) {
                            // Failure arguments are (id, 0, null, param); the status code is not
                            // passed on.
                            engine.callfunc(req.func, new Object[] { req.id, 0, null, req.param });
                        }
                        requests.remove(req);
                    }
                }
            } catch (Exception e) {
                LogUtils.w("Failed to invoke request failed callback: " + e);
            }
        }

    }

    /**
     * Linear search that removes and returns the first callback with this id. It returns null when
     * none matches, including when the same id was already popped.
     */
    public synchronized NotificationCallback popNotitification(int id) {
        for (int i = 0; i < notifications.size(); ++i) {
            NotificationCallback nc = notifications.get(i);
            if (nc.id == id) {
                return notifications.remove(i);
            }
        }
        return null;
    }

    /**
     * Posts a notification at once and records func and param under its id. Returns that id, or 0
     * when any step throws.
     */
    public synchronized int addNotification(String title, String content, final int defaultType, int iconType,
            final ObjNative func, final Object param) {
        try {
            // The counter advances before anything can fail, so a failed call still uses up an id.
            requestCount++;
            Notification notification = new Notification();
            // iconType 1 and 2 each pick a specific icon; any other value falls back to the third.
            if (iconType == 1) {
                notification.icon = RR.drawableID("ppy_notification_i", false);
            } else if (iconType == 2) {
                notification.icon = RR.drawableID("ppy_notification_e", false);
            } else {
                notification.icon = RR.drawableID("ppy_notification_s", false);
            }
            notification.when = System.currentTimeMillis();
            notification.defaults = defaultType;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Lights are flagged when DEFAULT_LIGHTS is among the defaults. DEFAULT_ALL has every
            // bit set, so it already passes the first test. For example, defaultType 5 (sound plus
            // lights) gives 5 & 4 = 4, so the flag is set, while 1 (sound only) gives 0 and it is
            // not.
            if ((defaultType & Notification.DEFAULT_LIGHTS) > 0 || notification.defaults == Notification.DEFAULT_ALL) {
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }

            NotificationCallback nc = new NotificationCallback();
            nc.id = requestCount;
            nc.func = func;
            nc.param = param;
            this.notifications.add(nc);

            Intent intent = new Intent(Papaya.getApplicationContext(), ResumeGameService.class);
            // The PendingIntents share request code 0, and extras are not compared when intents
            // are matched. This unique data URI keeps FLAG_UPDATE_CURRENT from overwriting the id
            // extra of an earlier notification, even one posted in the same millisecond.
            intent.setData(Uri.parse("test://" + nc.id));
            intent.putExtra(ResumeGameService.EXTRA_NAME, nc.id);

            PendingIntent contentIntent = PendingIntent.getService(Papaya.getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(Papaya.getApplicationContext(), title, content, contentIntent);

            ((NotificationManager) Papaya.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(nc.id, notification);
            return nc.id;
        } catch (Exception e) {
            LogUtils.w(e, "failed in showNotification");
        }
        return 0;
    }

    /**
     * Last notification built by the delayed overload, with its id and its delay in milliseconds.
     * Each call replaces the previous values, so only the latest is kept.
     */
    private Notification gameNotification = null;
    private int gameNotificationId = 0;
    private int gameNotificationDelay = 0;

    public synchronized Notification getNotification() {
        return gameNotification;
    }

    public synchronized int getNotificationId() {
        return gameNotificationId;
    }

    public synchronized int getNotificationDealy() {
        return gameNotificationDelay;
    }

    /**
     * Builds a notification but does not post it; it is stored with its id and delay for later
     * posting. Unlike the other overload, it records no NotificationCallback for the id.
     */
    public synchronized int addNotification(String title, String content, int defaultType, int iconType,
            final int seconds) {
        try {
            LogUtils.i("addNotification: %s , %s , %d , %d , %d", title, content, defaultType, iconType, seconds);
            requestCount++;
            Notification notification = new Notification();
            if (iconType == 1) {
                notification.icon = RR.drawableID("ppy_notification_i", false);
            } else if (iconType == 2) {
                notification.icon = RR.drawableID("ppy_notification_e", false);
            } else {
                notification.icon = RR.drawableID("ppy_notification_s", false);
            }
            notification.when = System.currentTimeMillis();
            notification.defaults = defaultType;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            if ((defaultType & Notification.DEFAULT_LIGHTS) > 0 || notification.defaults == Notification.DEFAULT_ALL) {
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }

            Intent intent = new Intent(Papaya.getApplicationContext(), ResumeGameService.class);
            // Uses the same per-id data URI as the other overload, so pending intents of different
            // ids stay apart.
            intent.setData(Uri.parse("test://" + this.requestCount));
            intent.putExtra(ResumeGameService.EXTRA_NAME, this.requestCount);

            PendingIntent contentIntent = PendingIntent.getService(Papaya.getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(Papaya.getApplicationContext(), title, content, contentIntent);

            // Stored for delayed posting by GameNotificationService
            gameNotification = notification;
            gameNotificationId = this.requestCount;
            // Seconds become milliseconds, e.g. 30 gives 30000. Above 2147483 seconds the int
            // product overflows and wraps.
            gameNotificationDelay = seconds * 1000;
            return this.requestCount;

        } catch (Exception e) {
            LogUtils.w(e, "failed in showNotification");
        }
        return 0;
    }

    /**
     * Same flow as add, but builds a GameHttpPostRequest that also takes param and the timeout id
     * and param.
     */
    public synchronized int addPost(String url, boolean freeScript, final ObjNative func, final Object param,
            int timeOutId, Object timeOutParam) {
        requestCount++;
        final GameHttpUrlRequest ghur = new GameHttpPostRequest(requestCount, WebUtils.createURL(url), freeScript, func,
                param, timeOutId, timeOutParam);
        ghur.setDelegate(commonDelegate);
        // The request is registered before it starts, so the delegate finds it even if the
        // connection ends at once.
        requests.add(ghur);
        // Off the main thread the start is handed to ViewUtils.runInHandlerThread instead of
        // running here, so the id may be returned before the request has started.
        if (ViewUtils.isMainThread()) {
            ghur.start(false);
        } else {
            ViewUtils.runInHandlerThread(new Runnable() {
                public void run() {
                    ghur.start(false);
                }
            });
        }
        return ghur.id;
    }

    /**
     * Same registration and start as addPost, without param or timeout values.
     */
    public synchronized int add(String url, boolean freeScript, final ObjNative func) {
        requestCount++;
        final GameHttpUrlRequest ghur = new GameHttpUrlRequest(requestCount, WebUtils.createURL(url), freeScript, func);
        ghur.setDelegate(commonDelegate);
        requests.add(ghur);
        if (ViewUtils.isMainThread()) {
            ghur.start(false);
        } else {
            ViewUtils.runInHandlerThread(new Runnable() {
                public void run() {
                    ghur.start(false);
                }
            });
        }
        return ghur.id;
    }

    /**
     * As the overload above, but also passes timeOutId and timeOutParam to the request.
     */
    public synchronized int add(String url, boolean freeScript, final ObjNative func, int timeOutId, Object timeOutParam) {
        requestCount++;
        final GameHttpUrlRequest ghur = new GameHttpUrlRequest(requestCount, WebUtils.createURL(url), freeScript, func,
                timeOutId, timeOutParam);
        ghur.setDelegate(commonDelegate);
        requests.add(ghur);
        if (ViewUtils.isMainThread()) {
            ghur.start(false);
        } else {
            ViewUtils.runInHandlerThread(new Runnable() {
                public void run() {
                    ghur.start(false);
                }
            });
        }
        return ghur.id;
    }

    /**
     * Linear search by id. It returns null once the request has been delivered, failed or
     * cancelled, or when the id never existed.
     */
    public synchronized GameHttpUrlRequest find(int id) {
        for (int i = 0; i < requests.size(); ++i) {
            GameHttpUrlRequest ghur = requests.get(i);
            if (ghur.id == id) {
                return ghur;
            }
        }
        return null;
    }

    /**
     * The request is cancelled and removed under the lock, so no callback follows, even when the
     * delegate is already waiting for that lock. Returns false for an unknown id.
     */
    public synchronized boolean cancel(int id) {
        GameHttpUrlRequest req = find(id);
        if (req != null) {
            req.cancel();
            requests.remove(req);
            return true;
        }
        return false;
    }

    /**
     * Hands each pending request's non-null func and param to engine.touchobj. Callbacks held in
     * notifications are not included.
     */
    public synchronized void touchCallbacks() {
        for (int i = 0; i < requests.size(); i++) {
            GameHttpUrlRequest ghur = requests.get(i);
            if (ghur.func != null) {
                engine.touchobj(ghur.func);
            }
            if (ghur.param != null) {
                engine.touchobj(ghur.param);
            }
        }
    }

    /**
     * Any exception, including the one from null input, is logged, and null is returned.
     */
    public static Object jsonString2java(String str) {
        try {
            str = str.trim();
            Object jsonObject = null;
            if (str.startsWith("{")) {
                jsonObject = new JSONObject(str);
            } else if (str.startsWith("[")) {
                jsonObject = new JSONArray(str);
            } else {
                // Wrap a bare value in an array so it can be parsed
                str = "[" + str + "]";
                // For example, 42 becomes [42] and element 0 converts to int 42, and true becomes
                // 1. Empty text becomes [], whose element 0 is null, so null is returned.
                JSONArray ar = new JSONArray(str);
                jsonObject = ar.opt(0);
            }
            return json2java(jsonObject);
        } catch (Exception e) {
            LogUtils.w("Failed to convert json to script object: " + e);
        }
        return null;
    }

    /**
     * Converts engine values to org.json values recursively: lists become arrays, maps become
     * objects with UTF-8 decoded keys, byte arrays become decoded strings, and null becomes
     * JSONObject.NULL. Other values pass through unchanged.
     */
    public static Object java2jsonValue(Object v) {
        if (v instanceof List) {
            JSONArray ar = new JSONArray();
            List<?> list = (List<?>) v;
            for (Object item : list) {
                ar.put(java2jsonValue(item));
            }
            return ar;
        }
        if (v instanceof Map) {
            JSONObject jo = new JSONObject();
            Map<?, ?> smo = (Map<?, ?>) v;
            for (Object key : smo.keySet()) {
                try {
                    // A key whose decoded form is not a String, or whose put throws, is skipped
                    // after its stack trace is printed, and the remaining keys still go in.
                    jo.put((String) LangUtils.utf8_decode(key), java2jsonValue(smo.get(key)));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return jo;
        }
        if (v instanceof byte[]) {
            return LangUtils.utf8_decode(v);
        }
        if (v == null) {
            return JSONObject.NULL;
        }
        return v;
    }

    /**
     * Inverse of java2jsonValue. Objects become HashMaps keyed by utf8_encode of each name, arrays
     * become Vectors, booleans become 1 or 0, JSON null becomes Java null, and strings are
     * encoded. Numbers go through intValue, so 3.9 becomes 3.
     */
    public static Object json2java(Object o) {
        if (o instanceof JSONObject) {
            JSONObject src = (JSONObject) o;
            Map<Object, Object> obj = new HashMap<Object, Object>(src.length());
            // names() is null for an empty object, so {} gives an empty map.
            JSONArray ar = src.names();
            if (ar != null) {
                for (int i = 0; i < ar.length(); ++i) {
                    String key = ar.optString(i);
                    obj.put(LangUtils.utf8_encode(key), json2java(src.opt(key)));
                }
            }
            return obj;
        } else if (o instanceof JSONArray) {
            JSONArray ar = (JSONArray) o;
            Vector<Object> vec = new Vector<Object>(ar.length());
            for (int i = 0; i < ar.length(); ++i) {
                vec.add(json2java(ar.opt(i)));
            }
            return vec;
        } else if (o instanceof Number) {
            return ((Number) o).intValue();
        } else if (o == JSONObject.NULL) {
            return null;
        } else if (o instanceof Boolean) {
            return (Boolean) o ? 1 : 0;
        } else if (o instanceof String) {
            return LangUtils.utf8_encode((String) o);
        }
        return o;
    }

    public static String valueToString(Object value) throws JSONException {
        // The equals(null) test catches JSONObject.NULL, which reports itself equal to null.
        if (value == null || value.equals(null)) {
            return "null";
        }
        if (value instanceof Number) {
            return JSONObject.numberToString((Number) value);
        }
        if (value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof JSONObject) {
            return value.toString();
        }
        if (value instanceof JSONArray) {
            return value.toString();
        }
        // Anything else, a string for instance, is written as a quoted and escaped JSON string.
        return JSONObject.quote(value.toString());
    }

    /**
     * Returns an empty string, not null, when conversion or serialization throws.
     */
    public static String jsonDumps(Object o) {
        try {
            o = java2jsonValue(o);
            return valueToString(o);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * A map becomes key=value pairs, with each side encoded recursively, in the order of the map's
     * key set. A byte array is decoded first, and null gives null. A null map value therefore
     * yields the text null, e.g. {k: null} gives k=null.
     */
    public static String uri_encode(Object param) {
        if (param == null) {
            return null;
        }
        if (param instanceof byte[]) {
            param = LangUtils.utf8_decode(param);
        }
        if (param instanceof Map<?, ?>) {
            StringBuilder sb = new StringBuilder();
            Map<?, ?> so = (Map<?, ?>) param;
            List<Object> ar = new ArrayList<Object>(so.keySet());
            for (int i = 0; i < ar.size(); ++i) {
                Object key = ar.get(i);
                sb.append(uri_encode(key)).append('=').append(uri_encode(so.get(key)));
                // No & follows the last pair; e.g. keys a and b with values 1 and 2 give a=1&b=2
                // when the key set lists a first.
                if (i < so.size() - 1) {
                    sb.append('&');
                }
            }
            return sb.toString();
        } else {
            // Uri.encode escapes all but letters, digits and a few unreserved marks, so a space
            // becomes %20.
            return Uri.encode(param.toString());
        }
    }

    /**
     * A byte array is decoded as UTF-8 first; null returns null.
     */
    public static String uri_decode(Object p) {
        if (p == null) {
            return null;
        }
        if (p instanceof byte[]) {
            p = LangUtils.utf8_decode(p);
        }
        // Uri.decode turns %XX escapes back into characters, e.g. %20 into a space.
        return Uri.decode(p.toString());
    }
}
