// Stand-in for the uni-app host's UniJSCallback, which no registry serves.
package io.dcloud.feature.uniapp.bridge;

/** Carries data back to the page's JavaScript. */
public interface UniJSCallback {

    /** Sends data; the page's callback is then released. */
    void invoke(Object data);

    /** Sends data and keeps the page's callback for further calls. */
    void invokeAndKeepAlive(Object data);
}
