/*
 * Stand-in for the ad SDK's HttpRequest, the report and ad requests of the vendored files (which
 * name its method enum both HttpMethod and Method). Ads are not rebuilt: nothing is sent; a caller
 * that waits on a Handler gets the connection-error message (what 1).
 */
package com.rentanix.adlib.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

public class HttpRequest {

    public enum HttpMethod { GET, POST }

    public enum Method { GET, POST }

    private final Handler handler;

    public HttpRequest() {
        this(null);
    }

    public HttpRequest(Handler handler) {
        this.handler = handler;
    }

    public void send(String url, Uri.Builder params, HttpMethod method) {
        notSent(url);
    }

    public void request(String url, Uri.Builder params, HttpMethod method) {
        notSent(url);
    }

    public void request(String url, Uri.Builder params, Method method) {
        notSent(url);
    }

    private void notSent(String url) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 1, "not sent: " + url));
        }
    }
}
