/*
 * Drives the browser under Robolectric and checks what the user sees: the address field, the
 * balance earned per page and its daily limit, the hiding top bar, interstitials, the tab list and
 * the withdraw flow with its mail. Each test creates MainActivity through start(). Screens opened
 * by intents are followed with next(), which checks the started class and builds that activity
 * from the intent. The main looper is advanced by hand with idleFor, so posted work runs only when
 * a test lets it.
 */
package com.drarivel.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * This is the preferences file the app keeps balance, date and earnedToday in, so tests can
     * seed or read those values directly.
     */
    private final SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("BITCOIN", 0);
    private MainActivity main;

    private MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fires the WebView client's callbacks for a successful load, so the app's page-finished
        // handling runs once for the start page.
        shadowOf(main.webView).performSuccessfulPageLoadClientCallbacks();
        return main;
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Each call takes the next intent the activity started, so a second call does not see the
        // same one again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new activity is built from the original intent, so extras such as the tab "index"
        // reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void idleFor(int seconds) {
        // Runs main-looper tasks that fall due within the given seconds of simulated time.
        // idleFor(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void enter(MainActivity activity, String address) {
        activity.linkEditText.setText(address);
        // Only the Enter key-down event is sent, so the app must load the address on key-down
        // alone.
        activity.linkEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idleFor(0);
    }

    private void finishPage(String url, String balanceLine) {
        main.webView.loadUrl(url);
        idleFor(0);
        assertEquals(balanceLine, text(main.balanceTextView));
    }

    @Test
    public void startShowsHomepageAsFirstTabWithEmptyBalanceAndBanner() {
        start();
        assertEquals("https://www.google.com", main.webView.getUrl());
        assertEquals("www.google.com", text(main.linkEditText));
        assertEquals("1", text(main.findViewById(R.id.button4)));
        assertEquals("BALANCE 0.00000000 BTC", text(main.balanceTextView));
        assertEquals("Ad", text(main.adView));
    }

    @Test
    public void enterLoadsTheTypedAddressAndTheFieldShowsIt() {
        enter(start(), "example.com/news");
        assertEquals("https://example.com/news", main.webView.getUrl());
        assertEquals("example.com/news", text(main.linkEditText));
        // One newly loaded address earns 0.00000002, and the field shows host and path without the
        // scheme.
        finishPage("http://example.org", "BALANCE 0.00000002 BTC");
        assertEquals("example.org", text(main.linkEditText));
    }

    @Test
    public void newAddressEarnsUntilTheDaysLimitWhichStartsAgainOnANewDay() {
        // The German locale writes decimals with a comma, so the dotted strings checked below
        // confirm the balance text and the stored value stay locale-independent.
        Locale.setDefault(Locale.GERMANY);
        start();
        finishPage("https://example.com/a", "BALANCE 0.00000002 BTC");
        assertEquals("0.00000002", preferences.getString("balance", null));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), preferences.getString("date", null));
        // Reloading the same address earns nothing, so the balance stays at 0.00000002.
        finishPage("https://example.com/a", "BALANCE 0.00000002 BTC");
        // With earnedToday seeded to 0.001, the new address b earns nothing.
        preferences.edit().putString("earnedToday", "0.001").commit();
        finishPage("https://example.com/b", "BALANCE 0.00000002 BTC");
        // Moving the stored date to a past day starts a new day, so address c earns again:
        // 0.00000002 + 0.00000002 = 0.00000004.
        preferences.edit().putString("date", "01/01/2020").commit();
        finishPage("https://example.com/c", "BALANCE 0.00000004 BTC");
    }

    @Test
    public void backKeyGoesBackInPageHistory() {
        // Two history entries are pushed so there is a page to go back to, and Back returns to the
        // first.
        shadowOf(start().webView).pushEntryToHistory("https://www.google.com");
        shadowOf(main.webView).pushEntryToHistory("https://example.com");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("https://www.google.com", main.webView.getUrl());
    }

    @Test
    public void scrollingDownHidesTheTopBarAndScrollingUpBringsItBack() {
        start().webView.scrollTo(0, 200);
        idleFor(1);
        // After a 200-pixel scroll and one second of animation, the bar sits its own full height
        // above its resting place.
        assertEquals(-main.relativeLayout.getHeight(), main.relativeLayout.getTranslationY(), 0);
        main.webView.scrollTo(0, 0);
        idleFor(1);
        assertEquals(0, main.relativeLayout.getTranslationY(), 0);
    }

    @Test
    public void interstitialIsShownEverySixMinutes() {
        start();
        // 360 seconds is six minutes. Each shown interstitial logs once under the InterstitialAd
        // tag, so counts of 1 and then 2 mean one per interval.
        idleFor(360);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        idleFor(360);
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    private TabsActivity pressTabButton(MainActivity activity) {
        activity.findViewById(R.id.button4).performClick();
        return next(activity, TabsActivity.class);
    }

    private View row(TabsActivity tabs, int position) {
        // Idling lets the ListView lay out its rows first. getChildAt only covers rows currently
        // on screen.
        idleFor(0);
        return tabs.listView.getChildAt(position);
    }

    private void assertListed(TabsActivity tabs, String... titles) {
        // The count is checked first, so passing no titles asserts an empty list.
        assertEquals(titles.length, tabs.listView.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(tabs, i).findViewById(R.id.titleTextView)));
        }
    }

    private MainActivity addPage(TabsActivity tabs) {
        tabs.findViewById(R.id.addButton).performClick();
        return next(tabs, MainActivity.class);
    }

    private TabsActivity openTwoTabs() {
        TabsActivity tabs = pressTabButton(start());
        assertListed(tabs, "https://www.google.com");
        MainActivity blank = addPage(tabs);
        // The tab button shows the number of open tabs.
        assertEquals("2", text(blank.findViewById(R.id.button4)));
        enter(blank, "example.com");
        tabs = pressTabButton(blank);
        assertListed(tabs, "https://www.google.com", "https://example.com");
        return tabs;
    }

    @Test
    public void tabButtonListsTheTabsAndAddButtonOpensABlankOne() {
        // A third tab added from the list shows as "New Tab" until a page loads in it.
        TabsActivity tabs = pressTabButton(addPage(openTwoTabs()));
        assertListed(tabs, "https://www.google.com", "https://example.com", "New Tab");
    }

    @Test
    public void tappingAListedTabOpensItsAddress() {
        TabsActivity tabs = openTwoTabs();
        // Row 1 is example.com, and its click passes index 1, so the opened MainActivity shows
        // that tab and a count of 2.
        row(tabs, 1).performClick();
        MainActivity tab = next(tabs, MainActivity.class);
        assertEquals("https://example.com", tab.webView.getUrl());
        assertEquals("2", text(tab.findViewById(R.id.button4)));
    }

    @Test
    public void closingTabsRemovesThemAndClosingAllStartsAfresh() {
        TabsActivity tabs = openTwoTabs();
        row(tabs, 0).findViewById(R.id.closeButton).performClick();
        assertListed(tabs, "https://example.com");
        // Closing row 0 also drops the first entry of MainActivity.urls, so example.com moves to
        // index 0.
        assertEquals("https://example.com", MainActivity.urls.get(0));
        row(tabs, 0).findViewById(R.id.closeButton).performClick();
        assertListed(tabs);
        MainActivity fresh = addPage(tabs);
        // With every tab closed, adding a page starts again at the home page with a count of 1.
        assertEquals("https://www.google.com", fresh.webView.getUrl());
        assertEquals("1", text(fresh.findViewById(R.id.button4)));
    }

    private MainActivity pressWithdraw(String balance) {
        // The balance is seeded before start() so MainActivity reads it when it is created.
        preferences.edit().putString("balance", balance).commit();
        start().findViewById(R.id.withdrawButton).performClick();
        return main;
    }

    @Test
    public void underTheMinimumADialogShowsAndAtItTheWithdrawScreenOpens() {
        // 0.00099998 is just under 0.001, so only a "Withdraw!" dialog appears and no activity
        // starts. At exactly 0.00100000, WithdrawActivity opens.
        pressWithdraw("0.00099998");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Withdraw!", text(dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)));
        assertNull(shadowOf(main).getNextStartedActivity());
        next(pressWithdraw("0.00100000"), WithdrawActivity.class);
    }

    private void withdrawNow(String toast) throws InterruptedException {
        Locale.setDefault(Locale.GERMANY);
        WithdrawActivity withdraw = next(pressWithdraw("0.00123456"), WithdrawActivity.class);
        withdraw.emailEditText.setText("user@mail.example");
        withdraw.bitcoinEditText.setText("1BtcAddress");
        withdraw.findViewById(R.id.withdrawNowButton).performClick();
        // The mail is sent on a background thread. This loop sleeps in 50 ms steps and idles the
        // looper to deliver onPostExecute, giving up after 200 tries, about ten seconds.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idleFor(0);
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Withdrawing returns to MainActivity with the balance emptied, whether or not the mail
        // went out.
        assertEquals("BALANCE 0.00000000 BTC", text(next(withdraw, MainActivity.class).balanceTextView));
    }

    @Test
    public void withdrawNowMailsTheRequestAndEmptiesTheBalance() throws Exception {
        GreenMail mailServer = new GreenMail(ServerSetupTest.SMTP);
        // The server user matches Config's credentials, so the app's authenticated login succeeds
        // against this local SMTP server.
        mailServer.setUser(Config.EMAIL, Config.PASSWORD);
        mailServer.start();
        try {
            withdrawNow("Withdraw request sent");
            MimeMessage[] mails = mailServer.getReceivedMessages();
            assertEquals(1, mails.length);
            // The request goes to Config.EMAIL_TO with Config.SUBJECT, and its body must carry the
            // balance, the user's address and the bitcoin address.
            assertEquals(Config.EMAIL_TO, mails[0].getAllRecipients()[0].toString());
            assertEquals(Config.SUBJECT, mails[0].getSubject());
            String body = GreenMailUtil.getBody(mails[0]);
            assertTrue(body, body.contains("0.00123456 BTC") && body.contains("user@mail.example")
                    && body.contains("1BtcAddress"));
        } finally {
            // Stopping in finally means a failed assertion does not leave the port bound for later
            // tests.
            mailServer.stop();
        }
    }

    @Test
    public void withNoMailServerTheToastSaysTheRequestFailed() throws Exception {
        // With no server listening, the send fails and the toast says so, but the balance is still
        // emptied.
        withdrawNow("Withdraw request failed");
    }
}
