/*
 * Covers the article side of the app against the test server: the splash and network check in
 * Loading, then the four article tabs of Frame. shownPage finds the pager's visible child. Since a
 * page view may be reused, nextShown waits for either a different view or different web content
 * before a test reads the new article.
 */
package com.dortalix.dunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dortalix.dunk.content.Frame;
import com.dortalix.dunk.load.Loading;
import com.dortalix.dunk.operation.ArticleId;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, the four article tabs and paging through articles. */
public class ArticleTest extends AppTest {

	static String webContent(View page) {
		// Reads the HTML the page's WebView was last given through loadDataWithBaseURL.
		return shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
	}

	/** Waits until the tab shows an article other than the one it showed before. */
	static View nextShown(Frame frame, View before, String beforeContent) {
		// The pager may keep the same view and only reload it, so a change of content counts as a
		// new article too.
		waitFor(() -> shownPage(frame) != null && (shownPage(frame) != before || !webContent(shownPage(frame)).equals(beforeContent)));
		return shownPage(frame);
	}

	@Test
	public void launchShowsTheSplashThenTheFirstHeadline() {
		Loading loading = open(Loading.class, null);
		View splash = loading.findViewById(R.id.load_image);
		// The default image is 24 px square, the server's pictures 16 px.
		waitFor(() -> ((BitmapDrawable) splash.getBackground()).getBitmap().getWidth() == 16);
		System.out.println("splash: the default image, then the ad picture /images/ad.png");
		waitFor(loading::isFinishing);
		Frame frame = follow(loading, Frame.class);
		waitFor(() -> headlineShown(frame));
		View page = shownPage(frame);
		// The newest headline is dated the day before the run. The day is padded to two digits,
		// and the year field puts the English month name and the year on two lines.
		LocalDate yesterday = LocalDate.now().minusDays(1);
		System.out.println("headline: " + text(page, R.id.date) + " " + text(page, R.id.year).replace('\n', ' '));
		System.out.println("summary:  " + text(page, R.id.right_pao));
		System.out.println("content:  " + webContent(page));
		assertEquals(String.format("%02d", yesterday.getDayOfMonth()), text(page, R.id.date));
		assertEquals(yesterday.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + "\n" + yesterday.getYear(),
				text(page, R.id.year));
		assertEquals("摘要：揭幕战前瞻：新赛季谁主沉浮", text(page, R.id.right_pao));
	}

	@Test
	public void launchWithoutNetworkOffersTheSettingsAndGoesOnAfterThem() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, Loading asks first; the negative button ends the launch.
		shadowOf(cm).setActiveNetworkInfo(null);
		Loading cancelled = open(Loading.class, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.isFinishing());
		// A second launch shows the same dialog, whose positive button opens the system settings.
		ActivityController<Loading> controller = Robolectric.buildActivity(Loading.class).setup();
		Loading loading = controller.get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络连接不可用", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(loading).getNextStartedActivity().getAction());
		// The network is turned on in the settings, and the user comes back.
		shadowOf(cm).setActiveNetworkInfo(online);
		// Walking the activity back through restart to resume lets Loading check again and
		// continue to Frame.
		controller.pause().stop().restart().start().resume();
		waitFor(loading::isFinishing);
		follow(loading, Frame.class);
	}

	@Test
	public void headlinesShowTheNewestArticleAndOpenItsFullText() {
		Frame frame = open(Frame.class, null);
		waitFor(() -> headlineShown(frame));
		View page = shownPage(frame);
		assertEquals("灌篮编辑部", text(page, R.id.author_text));
		assertTrue(page.findViewById(R.id.head_image).getBackground() instanceof BitmapDrawable);
		assertTrue(webContent(page).contains("揭幕战前瞻：新赛季谁主沉浮"));
		View web = page.findViewById(R.id.web);
		// The full text stays hidden until bottom_layout is clicked; each click toggles it and the
		// button's label.
		assertEquals(View.GONE, web.getVisibility());
		page.findViewById(R.id.bottom_layout).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("收起", text(page, R.id.bottom_text));
		page.findViewById(R.id.bottom_layout).performClick();
		assertEquals(View.GONE, web.getVisibility());
		assertEquals("阅读全文", text(page, R.id.bottom_text));
	}

	@Test
	public void theOtherTabsShowTheirNewestArticle() {
		Frame frame = open(Frame.class, null);
		waitFor(() -> headlineShown(frame));
		int[] tabs = { R.id.superior, R.id.opinion, R.id.goods };
		String[] titles = { "高手教你练好低位背身", "观点：小球时代还能走多远", "玩货：实战球鞋测评" };
		// The superior, opinion and goods articles are dated two, three and four days back, with a
		// "Mon dd, yyyy" header.
		int[] daysAgo = { 2, 3, 4 };
		for (int i = 0; i < tabs.length; i++) {
			View before = shownPage(frame);
			click(frame, tabs[i]);
			View page = nextShown(frame, before, webContent(before));
			LocalDate day = LocalDate.now().minusDays(daysAgo[i]);
			assertEquals(day.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + " "
					+ String.format("%02d", day.getDayOfMonth()) + ", " + day.getYear(), text(page, R.id.head_text));
			// head_title joins the title and its summary, and the expected summary repeats the
			// title.
			assertEquals(titles[i] + "\n摘要：" + titles[i], text(page, R.id.head_title));
			assertEquals("灌篮编辑部", text(page, R.id.head_date));
			assertTrue(webContent(page).contains("正文：" + titles[i]));
			assertEquals(View.VISIBLE, frame.findViewById(R.id.share).getVisibility());
		}
		// The share button hides on the competition tab and comes back on headlines.
		click(frame, R.id.competition);
		assertEquals(View.GONE, frame.findViewById(R.id.share).getVisibility());
		click(frame, R.id.headlines);
		assertEquals(View.VISIBLE, frame.findViewById(R.id.share).getVisibility());
	}

	@Test
	public void anArticleTheServerNoLongerHasLeavesNoTabWaiting() {
		// The server has no article under these ids; each tab must still show a page and close its
		// dialog rather than wait.
		ArticleId.setHeadLines("99", false, false);
		ArticleId.setSuperior("99", false, false);
		ArticleId.setOpinion("99", false, false);
		ArticleId.setGoods("99", false, false);
		Frame frame = open(Frame.class, null);
		waitFor(() -> shownPage(frame) != null && !ShadowDialog.getLatestDialog().isShowing());
		for (int tab : new int[] { R.id.superior, R.id.opinion, R.id.goods }) {
			View before = shownPage(frame);
			click(frame, tab);
			nextShown(frame, before, webContent(before));
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void pagingLoadsTheOlderAndNewerArticleOnEveryTab() {
		Frame frame = open(Frame.class, null);
		waitFor(() -> headlineShown(frame));
		ViewPager pager = frame.findViewById(R.id.vPager);
		// The headlines run out after the third article, and the author of the second is null.
		View page = shownPage(frame);
		String newest = webContent(page);
		// Item 2 is the older side and item 0 the newer; the pager settles back on item 1 after
		// each load.
		pager.setCurrentItem(2);
		page = nextShown(frame, page, newest);
		assertTrue(webContent(page).contains("季后赛回顾：逆转之夜"));
		// The second headline has no author, so its author line is hidden rather than shown empty.
		assertEquals(View.GONE, page.findViewById(R.id.author_text).getVisibility());
		String second = webContent(page);
		pager.setCurrentItem(2);
		page = nextShown(frame, page, second);
		// A third turn past the oldest article is refused with a toast; the pager returns to the
		// middle and the third article stays.
		pager.setCurrentItem(2);
		waitForToast("已经是最后一页！");
		assertEquals(1, pager.getCurrentItem());
		assertTrue(webContent(shownPage(frame)).contains("休赛期盘点：十大交易"));
		for (int tab : new int[] { R.id.superior, R.id.opinion, R.id.goods }) {
			View before = shownPage(frame);
			click(frame, tab);
			page = nextShown(frame, before, webContent(before));
			ViewPager tabPager = frame.findViewById(R.id.vPager);
			newest = webContent(page);
			tabPager.setCurrentItem(2);
			page = nextShown(frame, page, newest);
			String older = webContent(page);
			// Turning newer from the older article brings back the newest; turning newer again is
			// refused.
			tabPager.setCurrentItem(0);
			page = nextShown(frame, page, older);
			assertEquals(newest, webContent(page));
			// Reset so the previous tab's identical refusal toast cannot satisfy the wait.
			ShadowToast.reset();
			tabPager.setCurrentItem(0);
			waitForToast("已经是最前一页！");
			assertEquals(1, tabPager.getCurrentItem());
		}
	}

	@Test
	public void theHintHidesForGoodAndBackTwiceLeaves() {
		Frame frame = open(Frame.class, null);
		View hint = frame.findViewById(R.id.ts_layout);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// Dismissing the hint is saved, so a new Frame starts with it hidden.
		click(frame, R.id.frame_ts_but);
		assertEquals(View.GONE, hint.getVisibility());
		Frame again = open(Frame.class, null);
		assertEquals(View.GONE, again.findViewById(R.id.ts_layout).getVisibility());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns with a toast; the second one finishes.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		waitForToast("再按一次退出应用！");
		assertFalse(again.isFinishing());
		again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(again.isFinishing());
	}
}
