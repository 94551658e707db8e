/*
 * Robolectric tests that open the Live menu row and then drive the main activity's footer tabs.
 * Each tab must put its screen on top and color only its own label with the selected color. The
 * Press rows and the Social pager must load the expected addresses. The static helper
 * assertTabMarked does the label check that the tab test repeats after every tap.
 */
package com.pritatix;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.activities.TamilActivity;
import com.pritatix.fragment.PressFragment;
import com.pritatix.fragment.SocialMediaFragment;
import com.pritatix.fragment.WebFragment;
import com.pritatix.utils.Constants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The footer tabs Live, Press, Social and Contact, press rows.
 */
public class FooterTest extends AppTest {

    /**
     * Walks all four footer labels and requires the selected color on exactly the given one: with
     * tab = txtTabLive, the Live label must match selectedColor and Press, Contact and Social must
     * not, so a label left marked by an earlier tab fails the check.
     */
    static void assertTabMarked(TamilActivity main, int tab) {
        // The color is resolved to an int so it can be compared directly with each label's current
        // text color.
        int selected = ContextCompat.getColor(main, R.color.selectedColor);
        for (int id : new int[]{R.id.txtTabPress, R.id.txtTabContact, R.id.txtTabSocial, R.id.txtTabLive})
            assertEquals(id == tab, ((TextView) main.findViewById(id)).getCurrentTextColor() == selected);
    }

    @Test
    public void eachTabOpensItsScreenWithItsTabMarked() {
        TamilActivity main = launch();
        // Live is reached through the side menu rather than a tab, and its web page must load
        // LIVE_DETAILS_URL.
        tapMenuRow(main, "Live");
        assertTrue(top(main) instanceof WebFragment);
        assertEquals(Constants.LIVE_DETAILS_URL, page(main).getLastLoadedUrl());
        assertTabMarked(main, R.id.txtTabLive);

        tap(main.findViewById(R.id.ll_tabPress));
        assertTrue(top(main) instanceof PressFragment);
        assertTabMarked(main, R.id.txtTabPress);
        ListView rows = main.findViewById(R.id.listPress);
        // Two press rows are expected; row 0's view is built straight from the adapter with
        // getView so its title can be read without waiting for a layout pass.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Summit opens with record attendance",
                ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtPressTitle)).getText().toString());

        tap(main.findViewById(R.id.ll_tabContact));
        // Contact is checked only by the web page's last loaded address, not by fragment type.
        assertEquals("https://www.events.example/contact.html", page(main).getLastLoadedUrl());
        assertTabMarked(main, R.id.txtTabContact);

        tap(main.findViewById(R.id.ll_tabSocial));
        assertTrue(top(main) instanceof SocialMediaFragment);
        assertTabMarked(main, R.id.txtTabSocial);
        // A tab replaces the screens opened before it.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void pressRowsOpenTheirPagesAndPdfsThroughTheViewer() {
        TamilActivity main = launch();
        tapMenuRow(main, "Live");
        tap(main.findViewById(R.id.ll_tabPress));
        ListView rows = main.findViewById(R.id.listPress);
        // Row 0 is an HTML page and loads unchanged; row 1 below is a PDF and must be wrapped in
        // the Google Docs viewer address.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        waitUntil(() -> top(main) instanceof WebFragment);
        assertEquals("https://www.events.example/press/summit-opens.html", page(main).getLastLoadedUrl());

        main.onBackPressed();
        waitUntil(() -> top(main) instanceof PressFragment);
        // The press list is fetched again from the activity after going back instead of reusing
        // the earlier rows reference.
        ListView again = main.findViewById(R.id.listPress);
        again.performItemClick(again.getChildAt(1), 1, 0);
        waitUntil(() -> top(main) instanceof WebFragment);
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://www.events.example/press/investment-guide.pdf",
                page(main).getLastLoadedUrl());
    }

    @Test
    public void socialShowsFacebookAndTwitterInThePager() {
        TamilActivity main = launch();
        tapMenuRow(main, "Live");
        tap(main.findViewById(R.id.ll_tabSocial));
        assertEquals("Facebook", ((TextView) main.findViewById(R.id.txt_facebook)).getText().toString());
        assertEquals("Twitter", ((TextView) main.findViewById(R.id.txt_twitter)).getText().toString());
        ViewPager pager = main.findViewById(R.id.viewpagers);
        // The Facebook page is read from the pager's last child.
        assertEquals("https://www.facebook.example/eventsummit",
                shadowOf((WebView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.webViewPager)).getLastLoadedUrl());

        // Tapping the Twitter label must move the pager to page 1; every child is then searched
        // for the Twitter address because the child order is not used as the page index.
        tap(main.findViewById(R.id.lay_twitter));
        assertEquals(1, pager.getCurrentItem());
        boolean twitterLoaded = false;
        for (int i = 0; i < pager.getChildCount(); i++)
            twitterLoaded |= "https://www.twitter.example/eventsummit".equals(
                    shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.webViewPager)).getLastLoadedUrl());
        assertTrue(twitterLoaded);
    }
}
