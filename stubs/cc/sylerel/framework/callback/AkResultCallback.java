// Stand-in for the channel SDK's result callback (sign-in and billing SDK); not the real library.
package cc.sylerel.framework.callback;

import org.json.JSONObject;

/** Receives every answer of the stand-in SDK, always on the main thread. */
public interface AkResultCallback {
    void onResult(int code, JSONObject content);
}
