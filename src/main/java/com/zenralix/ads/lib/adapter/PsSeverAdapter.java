/*
 * Posts a request for one page's ads to the app's ad server through the shared Volley queue and
 * returns a future at once. The ads array of the JSON reply is turned into source-7 ads carrying
 * title, package name, icon and main image. A network or HTTP error fails the future instead.
 * Because these ads implement NativeAdMarker, the loader preloads their images.
 */
package com.zenralix.ads.lib.adapter;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.ads.lib.utils.AdException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.placement.AdFuture;
import ads.placement.AdSourceRequest;
import ads.placement.ApiUrlProvider;
import ads.placement.ImageQueue;
import ads.placement.NativeAdMarker;
import ads.placement.RequestInfo;

/**
 * Ad source 7: the app's own ad server. Posts the page, count, client and device info and takes
 * up to count ads of the answer {"ads": [{"title", "packageName", "iconUrl", "imageUrl"}]}.
 */
public final class PsSeverAdapter {

    public AdFuture<AbsNativeAd> loadAd(Context context, Bundle bundle, AdSourceRequest<? extends AbsNativeAd> sourceRequest) {
        final AdFuture<AbsNativeAd> future = new AdFuture<>();
        final int count = bundle.getInt("key_expected_count");
        // The body holds pageId, count, and the client and device info objects from RequestInfo.
        Map<String, Object> body = new HashMap<>();
        body.put("pageId", bundle.getInt("key_page_id"));
        body.put("count", count);
        body.put("clientInfo", RequestInfo.getClientInfo(context));
        body.put("deviceInfo", RequestInfo.getDeviceInfo(context));
        ImageQueue.getRequestQueue().add(new JsonObjectRequest(Request.Method.POST, ApiUrlProvider.getUrl(context, "ads"),
                new JSONObject(body), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<AbsNativeAd> ads = new ArrayList<>();
                JSONArray array = response.optJSONArray("ads");
                // The loop stops at the end of the array or once count ads are taken; for example,
                // count 2 and 5 entries give 2 ads. A reply without an ads array gives an empty
                // list.
                for (int i = 0; array != null && i < array.length() && ads.size() < count; i++) {
                    ServerAd ad = new ServerAd(array.optJSONObject(i));
                    // As with the other adapters, the page id goes into the extras rather than the
                    // pageId field.
                    ad.getExtras().putInt("pageId", bundle.getInt("key_page_id"));
                    ads.add(ad);
                }
                future.complete(ads);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The text of the Volley error goes into the message of the AdException.
                future.completeExceptionally(new AdException("ad server error " + error));
            }
        }));
        return future;
    }

    static final class ServerAd extends AbsNativeAd implements NativeAdMarker {
        ServerAd(JSONObject ad) {
            // optString gives an empty string for a missing field, so a missing title, package or
            // URL becomes empty rather than null. Max sizes of 0 let the images load at any size.
            super(7, ad.optString("title"), ad.optString("packageName"),
                    new Image(ad.optString("iconUrl"), 0, 0), new Image(ad.optString("imageUrl"), 0, 0));
        }
    }
}
