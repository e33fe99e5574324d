/*
 * Fetches the brand's list of taxi services from its server and passes the parsed entries to a
 * listener. The constructor builds the request URL, adds coordinates when given, and starts the
 * query straight away. The inherited query class then calls either onParse with the response text
 * or onError. onError sets a flag that makes any later onParse report a timeout instead of
 * parsing. After reporting the error, onError also calls onCacheRead.
 */
package org.ta.easy.queries.api;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.BuildConfig;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

@SuppressWarnings({"unused", "WeakerAccess"})
public class TaxiServices extends OkAsyncQuery {
    private static final String TAG = "TaxiServices";
    // May be null; every callback site checks it first, so with no listener the results are simply
    // dropped.
    private final OnTaxiServiceTaskListener mListener;
    // Set only by onError and never cleared, so after one failure any later onParse on this
    // instance reports HTTP_TIMEOUT.
    private boolean mTimeOut = false;

    public interface OnTaxiServiceTaskListener {
        void onSuccess(List<TaxiService> list);
        void onCacheRead();
        void onError(ServerFails error);
    }

    public TaxiServices(LatLng coords, OnTaxiServiceTaskListener listener) {
        mListener = listener;

        // encodedPath replaces any path on the domain, so the request goes to /taxi_list/<BRAND>
        // with get_taxi_list=1 and json_view=1. For coordinates 51.5, -0.1 the query then ends in
        // &lat=51.5&lng=-0.1.
        Uri.Builder builder = Uri.parse(BuildConfig.BRAND_DOMAIN)
                .buildUpon()
                .encodedPath(String.format("/taxi_list/%s", BuildConfig.BRAND))
                .appendQueryParameter("get_taxi_list", "1")
                .appendQueryParameter("json_view", "1");
        if (coords != null) {
                builder.appendQueryParameter("lat", String.valueOf(coords.latitude))
                .appendQueryParameter("lng", String.valueOf(coords.longitude));
        }
        Uri uri = builder.build();

        Log.e(TAG, uri.toString());
        // mListener is assigned before this call because the callbacks read it once the query
        // completes.
        getQuery(uri.toString());
    }

    @Override
    protected void onParse(ResponseBody response, String string, String location, int code) {
        // A null body is treated like an earlier failure and reported as HTTP_TIMEOUT.
        if (!mTimeOut && string != null) {
            List<TaxiService> result = new ArrayList<>();
            try {
                // The body must be an object holding a taxi_list array. Malformed JSON, a missing
                // key or a non-array value throws JSONException, which is reported as
                // SERVER_ERROR.
                JSONArray jsonArray = new JSONObject(string).getJSONArray("taxi_list");
                if (jsonArray == null) {
                    if (mListener != null) {
                        mListener.onError(ServerFails.SERVER_ERROR);
                    }
                    return;
                }
                    JSONObject jsonObject;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        result.add(new TaxiService(jsonObject));
                    }

                    // An empty taxi_list triggers no callback at all, neither success nor error.
                    if (mListener != null && !result.isEmpty()) {
                        mListener.onSuccess(result);
                    }

            } catch (JSONException e) {
                if (mListener != null) {
                    mListener.onError(ServerFails.SERVER_ERROR);
                }
            }
        } else {
            if (mListener != null) {
                mListener.onError(ServerFails.HTTP_TIMEOUT);
            }
        }
    }

    @Override
    public void onError(IOException e, int code) {
        mTimeOut = true;
        if (mListener != null) {
            // Codes 200 to 300 inclusive map to SERVER_ERROR, and any other code, such as 404,
            // maps to HTTP_OTHER. onCacheRead follows in both cases, but only when a listener is
            // set.
            if (code >= 200 && code <= 300) {
                mListener.onError(ServerFails.SERVER_ERROR);
            } else {
                mListener.onError(ServerFails.HTTP_OTHER);
            }
            mListener.onCacheRead();
        }
    }
}
