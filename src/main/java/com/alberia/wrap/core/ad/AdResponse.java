/*
 * Parses the ad server's JSON reply into a status, a message and a list of ads. Ads are read only
 * when the status is zero, and ads without an image URL are dropped. adList therefore stays null
 * when the array is missing or empty, and is empty when every item lacks an image.
 */
package com.alberia.wrap.core.ad;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdResponse {

    public int status;
    public String message;
    public List<AdItem> adList;

    public static AdResponse parse(String resp) {

        // Empty input returns null, the same as malformed JSON, and AdLoadCallback reports either
        // as a data error.
        if (TextUtils.isEmpty(resp)) {
            return null;
        }

        try {
            AdResponse adResponse = new AdResponse();
            JSONObject jsonObject = new JSONObject(resp);
            adResponse.status = jsonObject.optInt("status");
            adResponse.message = jsonObject.optString("msg");
            if (adResponse.status == 0) {
                JSONArray items = jsonObject.optJSONArray("ad_list");
                if (items != null && items.length() > 0) {

                    adResponse.adList = new ArrayList<>();

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject adJson = items.optJSONObject(i);
                        AdItem ad = new AdItem(adJson);
                        if (!TextUtils.isEmpty(ad.imgUrl)) {
                            adResponse.adList.add(ad);
                        }
                    }
                }
            }
            return adResponse;
        } catch (JSONException e) {
            return null;
        }
    }
}
