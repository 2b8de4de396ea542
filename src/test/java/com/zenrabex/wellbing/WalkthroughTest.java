/*
 * Steps through WalkthroughActivity under Robolectric by clicking its next and previous views. It
 * checks the ViewPager's current page, the labels on those views and whether the activity is
 * finishing. Each test builds the activity with setup(), so it is created, started and resumed
 * before the first click.
 */
package com.zenrabex.wellbing;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WalkthroughTest extends AppTestCase {

    private static String text(WalkthroughActivity w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesStepForwardAndBackThenGetStartedFinishes() {
        WalkthroughActivity w = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        ViewPager pager = (ViewPager) w.findViewById(R.id.view_pager);
        // Four next clicks move the pager from page 0 to page 4, and the loop index is the page
        // each click should land on.
        for (int page = 1; page <= 4; page++) {
            w.findViewById(R.id.next_new).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("Get started", text(w, R.id.next_new));
        w.findViewById(R.id.prev_new).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Skip", text(w, R.id.prev_new));
        w.findViewById(R.id.next_new).performClick();
        // After stepping back to page 3, this next click only returns to page 4, so the activity
        // must not finish yet. The second click, on the Get started label, does finish it.
        assertFalse(w.isFinishing());
        w.findViewById(R.id.next_new).performClick();
        assertTrue(w.isFinishing());
    }

    @Test
    public void skipOnTheFirstPageFinishes() {
        WalkthroughActivity w = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        assertEquals("Skip", text(w, R.id.prev_new));
        w.findViewById(R.id.prev_new).performClick();
        assertTrue(w.isFinishing());
    }
}
