/*
 * A Volley request that sends its JSON body by POST and turns the reply bytes into a fastjson
 * object. The object goes to the listener on success; a ParseError goes to the error listener on
 * failure.
 */
package ads.placement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

/**
 * Posts the JSON body to the policy server and parses its answer as a JSON object.
 */
public class PolicyRequest extends JsonRequest<JSONObject> {

    public PolicyRequest(String url, String body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, body, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the Content-Type header, and falls back to UTF-8
            // when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(JSON.parseObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any decoding or parsing failure, including malformed JSON, becomes a ParseError
            // instead of escaping the request's network thread.
            return Response.error(new ParseError(e));
        }
    }
}
