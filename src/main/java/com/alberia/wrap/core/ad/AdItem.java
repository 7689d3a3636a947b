/*
 * Holds one ad parsed from a JSON object: its landing type, click and fallback URLs, image URL,
 * countdown and tracking URLs.
 */
package com.alberia.wrap.core.ad;

import java.io.Serializable;

import org.json.JSONObject;

public final class AdItem implements Serializable {

    /**
     * AdClickListener acts only on these three landing types and ignores any other value.
     */
    public static final int APP_MARKET_LINK_JUMP = 1;
    public static final int WEBPAGE_LINK_JUMP = 2;
    public static final int DEEPLINK_JUMP = 4;

    public int landingType;
    public String clickUrl;
    public String finalUrl;
    public String imgUrl;

    private int expireTime;
    public int countDown;
    public String impTrack;
    public String clkTrack;

    /**
     * optInt and optString give 0 and an empty string for missing keys, so absent fields never
     * throw, and every string is trimmed.
     */
    public AdItem(JSONObject adJson) {
        landingType = adJson.optInt("landing_type");
        expireTime = adJson.optInt("ad_expire_time");
        countDown = adJson.optInt("count_down");
        clickUrl = adJson.optString("click_url").trim();
        finalUrl = adJson.optString("final_url").trim();
        imgUrl = adJson.optString("img_url").trim();
        impTrack = adJson.optString("imp_track").trim();
        clkTrack = adJson.optString("clk_track").trim();
    }
}
