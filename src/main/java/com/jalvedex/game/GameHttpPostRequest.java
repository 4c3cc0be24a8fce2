package com.jalvedex.game;

import com.jalvedex.utils.LangUtils;

import java.net.URL;

/**
 * A game's HTTP POST of its param, URI-encoded; the param is handed back to func with the reply.
 */
public class GameHttpPostRequest extends GameHttpUrlRequest {
    public GameHttpPostRequest(int id, URL url, boolean freeScript, ObjNative func, Object param, int timeOutId,
            Object timeOutParam) {
        super(id, url, freeScript, func, timeOutId, timeOutParam);
        this.param = param;
    }

    @Override
    protected byte[] getPostData() {
        String body = GameHttpRequestManager.uri_encode(param);
        return LangUtils.utf8_encode(body == null ? "" : body);
    }
}
