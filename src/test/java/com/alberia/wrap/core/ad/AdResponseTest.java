/*
 * Checks AdResponse.parse on its own. Ads without an image are dropped, img_url is trimmed and a
 * missing final_url reads as empty. Empty or broken JSON gives null, and a nonzero status keeps
 * status and msg but no ad list, even when one was sent.
 */
package com.alberia.wrap.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdResponseTest {

    @Test
    public void parsesStatusMessageAndAdsWithAnImage() {
        AdResponse response = AdResponse.parse("{\"status\":0,\"msg\":\"ok\",\"ad_list\":[{\"img_url\":\"\"},"
                + "{\"img_url\":\" http://ad/img.png \",\"landing_type\":4,\"count_down\":5,\"click_url\":\"app://open\"}]}");
        assertEquals("ok", response.message);
        // Two ads were sent; only the one with an image is kept.
        assertEquals(1, response.adList.size());
        AdItem ad = response.adList.get(0);
        assertEquals("http://ad/img.png", ad.imgUrl);
        assertEquals(AdItem.DEEPLINK_JUMP, ad.landingType);
        assertEquals(5, ad.countDown);
        assertEquals("app://open", ad.clickUrl);
        assertEquals("", ad.finalUrl);
    }

    @Test
    public void errorsCarryNoAds() {
        assertNull(AdResponse.parse(""));
        assertNull(AdResponse.parse("{\"status\":"));
        AdResponse refused = AdResponse.parse("{\"status\":2,\"msg\":\"no fill\",\"ad_list\":[{\"img_url\":\"x\"}]}");
        assertEquals(2, refused.status);
        assertEquals("no fill", refused.message);
        assertNull(refused.adList);
    }
}
