/*
 * Robolectric tests for the My page rows: each tap is checked through the intent it starts, and
 * the started screen is then built from that intent to check its web page, feedback sending or
 * back button. The recommend row is checked to be hidden while its own screen still opens and
 * closes, and the standalone My activity is checked for its row text, a row tap and its back
 * button.
 */
package com.telvilor.telescope;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.telvilor.telescope.ui.AppRecommend;
import com.telvilor.telescope.ui.FeedbackActivity;
import com.telvilor.telescope.ui.MainActivity;
import com.telvilor.telescope.ui.MyActivity;
import com.telvilor.telescope.ui.SimpleWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    /** Taps a row of the home screen's My page and returns the screen it starts. */
    private Intent tapRow(int row) {
        // Each call uses a new home activity, switches to the My page, then taps the given row.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.item_my).performClick();
        main.findViewById(row).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Clearing the queue keeps this intent the only one read from this activity.
        shadowOf(main).clearNextStartedActivities();
        return started;
    }

    @Test
    public void agreementAndPrivacyRowsOpenTheirPages() {
        // The web screen is built from the very intent the row started, so it gets the same
        // extras, including the address it loads.
        Intent intent = tapRow(R.id.protoco_layout);
        assertEquals(SimpleWebView.class.getName(), intent.getComponent().getClassName());
        SimpleWebView web = Robolectric.buildActivity(SimpleWebView.class, intent).setup().get();
        assertEquals(View.VISIBLE, web.findViewById(R.id.top_return).getVisibility());
        assertEquals("http://docs.example/ql/telescope_user.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // The privacy row is checked only through the address it puts in the url extra.
        assertEquals("http://docs.example/ql/telescope_secret.html", tapRow(R.id.secret_layout).getStringExtra("url"));
    }

    @Test
    public void feedbackIsSentOnlyWithText() {
        Intent intent = tapRow(R.id.feedback_layout);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // With empty text the tap shows the empty-feedback toast and starts nothing.
        feedback.findViewById(R.id.send_btn).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("Sharper zoom, please");
        feedback.findViewById(R.id.send_btn).performClick();
        // The started intent wraps the send intent under EXTRA_INTENT, as a chooser does; the
        // inner intent must carry the typed text.
        Intent send = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Sharper zoom, please", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recommendRowIsHiddenKeepingItsSpaceAndItsScreenStillOpens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // INVISIBLE rather than GONE keeps the row and its two dividers taking up space.
        for (int id : new int[] {R.id.recommend_layout, R.id.line7, R.id.line8}) {
            assertEquals(View.INVISIBLE, main.findViewById(id).getVisibility());
        }
        AppRecommend recommend = Robolectric.setupActivity(AppRecommend.class);
        assertEquals(recommend.getString(R.string.str_recommend),
                ((TextView) recommend.findViewById(R.id.top_title)).getText().toString());
        // The title bar's back button finishes the screen.
        recommend.findViewById(R.id.top_return).performClick();
        assertTrue(recommend.isFinishing());
    }

    @Test
    public void myActivityShowsTheRowsAndBackFinishesIt() {
        Activity my = Robolectric.setupActivity(MyActivity.class);
        // The feedback row's text child shows the feedback string.
        assertEquals(my.getString(R.string.str_feedback), ((TextView) my.findViewById(R.id.feedback_layout)
                .findViewById(R.id.text)).getText().toString());
        // On this screen the agreement row also passes its page address in the url extra.
        my.findViewById(R.id.protoco_layout).performClick();
        assertEquals("http://app.example/ql/telescope_user.html", shadowOf(my).getNextStartedActivity().getStringExtra("url"));
        assertEquals(View.VISIBLE, my.findViewById(R.id.top_return).getVisibility());
        my.findViewById(R.id.top_return).performClick();
        assertTrue(my.isFinishing());
    }
}
