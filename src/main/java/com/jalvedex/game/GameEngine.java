package com.jalvedex.game;

/**
 * Runs the game's script functions and owns its HTTP requests and notifications.
 */
public class GameEngine {
    private final GameHttpRequestManager httpRequestManager = new GameHttpRequestManager(this);

    public GameHttpRequestManager getHttpRequestManager() {
        return httpRequestManager;
    }

    public Object callfunc(ObjNative func, Object[] args) {
        return func.call(args);
    }

    public void touchobj(Object o) {
        // Script objects are held by plain references here, so nothing needs marking.
    }

    public NotificationCallback popNotification(int id) {
        return httpRequestManager.popNotitification(id);
    }
}
