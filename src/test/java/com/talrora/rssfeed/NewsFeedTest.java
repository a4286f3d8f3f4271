/*
 * Drives the news feed end to end against the in-JVM backend: sign in, open the feed from the host
 * menu, refresh it, open an item's detail, follow its link and open its image. Two further tests
 * skip the list and start the detail screen directly, through openDetail, with a hand-built
 * RSSItem. This checks how the pubDate becomes the "N hours ago" text, and how an item without a
 * pubDate is shown. Each test waits on the fragment shown in the host container, because the app
 * loads and switches screens on its own threads.
 */
package com.talrora.rssfeed;

import static com.talrora.settings.SettingsTest.MAYA;
import static com.talrora.settings.SettingsTest.MAYA_PASSWORD;
import static com.talrora.settings.SettingsTest.loadedUrl;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.talrora.activity.HomeContainer;
import com.talrora.activity.R;
import com.talrora.test.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import stub.backend.Backend;

public class NewsFeedTest extends AppTestCase {

	@Before
	public void seed() {
		Backend.seedUsers();
	}

	private static RecyclerView list(HomeContainer home) {
		return (RecyclerView) home.findViewById(R.id.recycler_view);
	}

	@Test
	public void feedListsRefreshesAndOpensDetailLinkAndImage() throws Exception {
		HomeContainer home = signIn(MAYA, MAYA_PASSWORD);
		home.findViewById(R.id.host_menu_news).performClick();
		// The adapter is only set once the feed has loaded, so a non-null adapter marks the rows
		// as ready; the seeded feed has four items.
		waitUntil("feed rows", () -> shownFragment(home) instanceof NewsFeed && list(home).getAdapter() != null);
		assertEquals(4, list(home).getAdapter().getItemCount());
		RecyclerView.Adapter<?> first = list(home).getAdapter();

		SwipeRefreshLayout pull = (SwipeRefreshLayout) home.findViewById(R.id.pull_to_refresh);
		// setRefreshing(true) shows the spinner but does not call the listener, so the test reads
		// the layout's private listener field and calls onRefresh itself, as a pull would.
		pull.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
		// A refresh installs a new adapter, so comparing it with the first one by identity tells
		// that the reload finished; the spinner must also have been turned off.
		waitUntil("refreshed", () -> list(home).getAdapter() != first && !pull.isRefreshing());
		assertEquals(4, list(home).getAdapter().getItemCount());

		list(home).getChildAt(0).findViewById(R.id.feed_detail).performClick();
		waitUntil("detail", () -> shownFragment(home) instanceof NewsFeedDetail);
		assertEquals("Finding your people after a diagnosis", text(home, R.id.feed_title));
		assertEquals("3 hours ago", text(home, R.id.feed_time));

		TextView description = (TextView) home.findViewById(R.id.feed_description);
		// The description is rendered as Spanned text; exactly one URLSpan is expected, and
		// clicking it must open the in-app web view rather than a browser.
		URLSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), URLSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(description);
		waitUntil("web page", () -> shownFragment(home) instanceof DefaultWebView);
		assertEquals("http://feed-source.example/news/1", loadedUrl(home, R.id.terms_policies_webview));
		// Popping the back stack must return to the same detail screen, so that its image can be
		// tapped next.
		home.getFragmentManager().popBackStack();
		waitUntil("detail again", () -> shownFragment(home) instanceof NewsFeedDetail);

		home.findViewById(R.id.feed_image).performClick();
		waitUntil("zoomed image", () -> shownFragment(home) instanceof ZoomImage);
		// The zoom screen puts the image's URL in the view's content description, which is what
		// lets the test tell which image it shows.
		assertEquals("http://feed-source.example/rss/images/1.png",
				home.findViewById(R.id.popup_image).getContentDescription().toString());
	}

	/** The RSS pubDate is on a 24-hour clock: an item from 12:30 GMT is not 12 hours older. */
	@Test
	public void detailTimeOfAnItemFromTheHourAfterNoon() throws Exception {
		HomeContainer home = signIn(MAYA, MAYA_PASSWORD);
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
		long now = System.currentTimeMillis();
		long hour = 3600000L;
		// Whole days since the epoch, times a day: the start of the current GMT day.
		long today = now / (24 * hour) * (24 * hour);
		long at = now - hour;
		// Moves the item into the 12:00–12:59 GMT hour, where a 12-hour reading would turn 12 into
		// 0. If now is 15:20, the item is at 12:59 today and hours is 2. If now is 09:00, the item
		// is at 12:59 yesterday and hours is 20. Between 13:00 and 14:00, now minus an hour is
		// kept, giving 1 hour.
		if (at >= today + 13 * hour) {
			at = today + 13 * hour - 60000;
		} else if (at < today + 12 * hour) {
			at = today - 11 * hour - 60000;
		}
		// Integer division drops the minutes, as the app's text is expected to: 2 h 21 min gives
		// 2.
		long hours = (now - at) / hour;
		RSSItem item = new RSSItem();
		item.setTitle("Noon news");
		item.setDate(rfc822.format(new Date(at)));
		openDetail(home, item);
		assertEquals(hours + (hours == 1 ? " hour ago" : " hours ago"), text(home, R.id.feed_time));
	}

	/** Opens an item's detail screen as the feed list does. */
	private static void openDetail(HomeContainer home, RSSItem item) {
		Bundle args = new Bundle();
		// The detail screen reads its item from this serializable bundle entry, the same way it
		// does when opened from the list.
		args.putSerializable(NewsFeedConstants.BUNDLE_DETAILS_KEY, item);
		NewsFeedDetail detail = new NewsFeedDetail();
		detail.setArguments(args);
		home.startFragmentWithoutAnimation(detail, NewsFeedConstants.TAG_NEWS_FEED, true);
		waitUntil("detail", () -> shownFragment(home) instanceof NewsFeedDetail);
	}

	/** An item without a pubDate (RSS leaves it optional) opens with no time. */
	@Test
	public void detailOfAnItemWithoutADate() throws Exception {
		HomeContainer home = signIn(MAYA, MAYA_PASSWORD);
		RSSItem item = new RSSItem();
		item.setTitle("Undated news");
		openDetail(home, item);
		assertEquals("Undated news", text(home, R.id.feed_title));
		// No pubDate yields an empty time text, not an error.
		assertEquals("", text(home, R.id.feed_time));
	}
}
