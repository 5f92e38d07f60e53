/*
 * Reaches the shop on the third tap of the next bubble and checks it: a heading, then eight ad
 * tiles, all different, each showing one of the drawables ad1 to ad10. A tap on any tile must
 * start an activity with a view intent.
 */
package com.solberel.babbly.english;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ShopTest {
    @Test
    public void theShopShowsEightOfTheTenAdsAndATouchOpensTheLink() {
        App app = new App();
        app.next();
        app.next();
        FragmentShopAd shop = (FragmentShopAd) app.next();
        assertEquals("Advertisement", ((TextView) shop.topLayout.getChildAt(0)).getText().toString());
        // The heading plus eight tiles.
        assertEquals(9, shop.topLayout.getChildCount());
        Set<Integer> ads = new HashSet<>();
        for (int i = 1; i < 9; i++) {
            ads.add(App.shows(shop.topLayout.getChildAt(i)));
        }
        assertEquals(8, ads.size());
        for (int n = 1; n <= 10; n++) {
            // Removing all ten ad ids must leave the set empty, so every tile shows one of them.
            ads.remove(app.id("ad" + n, "drawable"));
        }
        assertTrue(ads.isEmpty());

        for (ImageView ad : shop.adImgs) {
            assertTrue(App.tap(ad));
            // getNextStartedActivity takes the intent that this tap started, so each pass of the
            // loop reads its own tile's intent.
            Intent open = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("http://apps.example", open.getDataString());
        }
    }
}
