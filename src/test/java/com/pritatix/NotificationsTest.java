/*
 * Checks the notification bell on the main screen: each test launches the app through the shared
 * AppTest helpers, taps the bell and reads the fragment that opens. The second test removes the
 * config's Notification entry from the API data before launching, so that edit must come before
 * launch() to take effect.
 */
package com.pritatix;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.activities.TamilActivity;
import com.pritatix.fragment.NotificationFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The bell opens the notifications.
 */
public class NotificationsTest extends AppTest {

    @Test
    public void theBellListsTheNotificationsWithTheirDates() {
        TamilActivity main = launch();
        tap(main.mImgNotificaiton);
        assertTrue(top(main) instanceof NotificationFragment);
        ListView rows = main.findViewById(R.id.listNotification);
        assertEquals(2, rows.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so the first row's message and
        // date can be read without the ListView having laid it out.
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Hall B opens at 10:00", ((TextView) first.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals("23/01/2019 09:30 AM", ((TextView) first.findViewById(R.id.txtDate)).getText().toString());
    }

    @Test
    public void withoutNotificationsTheBellShowsTheNoNotificationText() throws Exception {
        // Done before launch so the config the app receives at start has no Notification key and
        // the list falls back to the no-record view.
        api.data.getJSONObject("config").remove("Notification");
        TamilActivity main = launch();
        tap(main.mImgNotificaiton);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_NoRecord).getVisibility());
        assertEquals("No notifications yet.", ((TextView) main.findViewById(R.id.txt_NORecord)).getText().toString());
    }
}
