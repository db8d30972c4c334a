package ads.placement;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;

/**
 * The policy request sent while AdConfig.secureRate is 0 (the default). It posts as PolicyRequest
 * does; an https policy URL is secured by the queue's HurlStack (HttpConfig's socket factory).
 */
public class SecurePolicyRequest extends PolicyRequest {

    public SecurePolicyRequest(String url, String body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }
}
