/*
 * Drives the article screen's share popup through Robolectric against the test server, checking
 * collect, praise, the four share targets, the login and activation gates, the per-tab flags and
 * the my-collection screens. Results are read in three ways: the buttons' clickable state, the
 * static flags in ArticleId, and the server's own records fetched over HTTP. Share targets are
 * checked by the newest log line under each service's tag. points() is static so ShopTest can
 * reuse it.
 */
package com.dortalix.dunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.dortalix.dunk.collection.CollectionHeadlines;
import com.dortalix.dunk.collection.CollectionOthers;
import com.dortalix.dunk.content.Frame;
import com.dortalix.dunk.enter.Information;
import com.dortalix.dunk.info.Collection;
import com.dortalix.dunk.json.InformationCodeJson;
import com.dortalix.dunk.operation.ArticleId;
import com.dortalix.dunk.operation.HttpGetReturn;
import com.dortalix.dunk.operation.ReturnIp;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The share popup, collect, praise, the four shares and my collection. */
public class ShareTest extends AppTest {

	static View popup(Frame frame) {
		return frame.findViewById(R.id.frame_up_layout);
	}

	/**
	 * Fails the test at once if the share button does not show the popup, so later steps never act
	 * on a hidden popup.
	 */
	static void openPopup(Frame frame) {
		click(frame, R.id.share);
		assertEquals(View.VISIBLE, popup(frame).getVisibility());
	}

	/**
	 * Reads user 1's Integral straight from the server, so the check covers what the server
	 * recorded and not what a screen shows.
	 */
	static int points() {
		HttpGetReturn info = new HttpGetReturn(new ReturnIp().getIp() + "/User/Information?userId=1");
		return (Integer) new InformationCodeJson(new String(info.returnB())).parseJson().get("Integral");
	}

	/**
	 * Waits until the tag has at least one entry, then returns the newest one, so successive
	 * shares under the same tag are each read in turn.
	 */
	static String logged(String tag) {
		waitFor(() -> !ShadowLog.getLogsForTag(tag).isEmpty());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void thePopupOpensOnceLoadedShowsTheStateAndCloses() {
		Frame frame = loadedFrame();
		click(frame, R.id.superior);
		// Before the headline has loaded, the share button only shows a "please wait" toast and
		// the popup stays hidden.
		clickForToast(frame, R.id.share, "请等待加载。。。");
		assertEquals(View.GONE, popup(frame).getVisibility());
		click(frame, R.id.headlines);
		waitFor(() -> headlineShown(frame));
		openPopup(frame);
		assertTrue(frame.findViewById(R.id.collect).isClickable());
		assertTrue(frame.findViewById(R.id.good).isClickable());
		// The popup closes in three ways: the cancel button, a tap on the popup's own root layout,
		// and the back key.
		click(frame, R.id.cancel);
		waitFor(() -> popup(frame).getVisibility() == View.GONE);
		openPopup(frame);
		click(frame, R.id.frame_up_layout);
		waitFor(() -> popup(frame).getVisibility() == View.GONE);
		openPopup(frame);
		frame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> popup(frame).getVisibility() == View.GONE);
		// The back key only closes the popup; the activity keeps running.
		assertFalse(frame.isFinishing());
	}

	@Test
	public void collectTurnsTheButtonActive() {
		logIn("demo", "demo123");
		Frame frame = loadedFrame();
		openPopup(frame);
		click(frame, R.id.collect);
		// Once the collect succeeds, its button stops being clickable; the server's list for user
		// 1 then holds article 1.
		waitFor(() -> !frame.findViewById(R.id.collect).isClickable());
		assertTrue(ArticleId.getHeadLinesC());
		assertTrue(new String(new HttpGetReturn(new ReturnIp().getIp() + "/User/GetCollectList?userId=1").returnB())
				.contains("\"Id\":1,"));
	}

	@Test
	public void aFirstPraiseEarnsAPoint() {
		logIn("demo", "demo123");
		Frame frame = loadedFrame();
		openPopup(frame);
		clickForToast(frame, R.id.good, "+1积分！");
		assertFalse(frame.findViewById(R.id.good).isClickable());
		assertTrue(ArticleId.getHeadLinesP());
		// 121 is one more than the 120 the shop shows for the demo account: the point earned by
		// this first praise.
		assertEquals(121, points());
	}

	@Test
	public void anEarlierCollectOrPraiseIsShownAsDone() {
		logIn("demo", "demo123");
		Frame frame = loadedFrame();
		// Both actions are recorded on the server before the popup opens, so the app must learn
		// them from the server.
		post("/User/CollectArticle", "articleId", "1", "userId", "1");
		post("/User/PraiseArticle", "articleId", "1", "userId", "1");
		openPopup(frame);
		click(frame, R.id.collect);
		waitFor(() -> !frame.findViewById(R.id.collect).isClickable());
		assertTrue(ArticleId.getHeadLinesC());
		// The praise button now only reports that the article was already praised, and points stay
		// at 121, the point from the direct praise post, so the app adds none.
		clickForToast(frame, R.id.good, "已经点过赞了！");
		assertTrue(ArticleId.getHeadLinesP());
		assertEquals(121, points());
	}

	@Test
	public void sharesHandTheArticleToEachService() {
		logIn("demo", "demo123");
		Frame frame = loadedFrame();
		String link = new ReturnIp().getIp() + "/detail/1.html";
		// All four shares send this same title, description and link; only the scene differs.
		String article = "title=揭幕战前瞻：新赛季谁主沉浮 description=摘要：揭幕战前瞻：新赛季谁主沉浮 link=" + link;
		openPopup(frame);
		click(frame, R.id.weixin);
		assertEquals(article + " scene=session", logged("WeChat"));
		click(frame, R.id.pengyouquan);
		assertEquals(article + " scene=timeline", logged("WeChat"));
		click(frame, R.id.kongjian);
		assertEquals(article + " scene=qzone", logged("QQ"));
		click(frame, R.id.xinlang);
		assertEquals(article + " scene=weibo", logged("Weibo"));
		// The oldest 高手 article has no summary: the default text goes instead.
		click(frame, R.id.superior);
		waitFor(() -> shownPage(frame) != null && frame.findViewById(R.id.head_title) != null);
		ViewPager pager = frame.findViewById(R.id.vPager);
		// The pager is moved twice, each time waiting until the superior article id reads 5 and
		// then 6, so the share acts on article 6.
		for (String id : new String[] { "5", "6" }) {
			pager.setCurrentItem(2);
			waitFor(() -> id.equals(ArticleId.getSuperior()) && shownPage(frame) != null);
		}
		click(frame, R.id.share);
		click(frame, R.id.weixin);
		// Article 6 has no summary, so the default sentence replaces the description, and the link
		// points to article 6.
		assertTrue(logged("WeChat").contains("description=这是来自于灌篮APP的分享。。。 link=" + new ReturnIp().getIp()
				+ "/detail/6.html"));
	}

	@Test
	public void gatesAskForLoginThenActivation() {
		Frame frame = loadedFrame();
		openPopup(frame);
		// With no login, every one of the six buttons refuses with the same toast.
		for (int button : new int[] { R.id.collect, R.id.good, R.id.weixin, R.id.pengyouquan, R.id.kongjian,
				R.id.xinlang }) {
			clickForToast(frame, button, "请先登录！");
		}
		post("/user/regist", "username", "lanqiu", "email", "lanqiu@dunk.test", "password", "secret1");
		logIn("lanqiu", "secret1");
		// The new account is logged in but not yet activated, so collect and share both give the
		// activation toast.
		clickForToast(frame, R.id.collect, "请先登录邮箱激活账号！");
		clickForToast(frame, R.id.weixin, "请先登录邮箱激活账号！");
		// A refused share never reaches the WeChat log.
		assertTrue(ShadowLog.getLogsForTag("WeChat").isEmpty());
		// The activation link is read from the first mail, from "http" to the end; fetching it
		// activates the account, after which collect and share go through.
		String mail = server.mails.get(0);
		new HttpGetReturn(mail.substring(mail.indexOf("http")));
		click(frame, R.id.collect);
		waitFor(() -> !frame.findViewById(R.id.collect).isClickable());
		click(frame, R.id.weixin);
		assertTrue(logged("WeChat").startsWith("title=揭幕战前瞻"));
	}

	@Test
	public void eachTabKeepsItsOwnFlags() {
		logIn("demo", "demo123");
		Frame frame = loadedFrame();
		openPopup(frame);
		click(frame, R.id.collect);
		waitFor(ArticleId::getHeadLinesC);
		click(frame, R.id.cancel);
		click(frame, R.id.opinion);
		waitFor(() -> !ArticleId.getOpinion().isEmpty() && shownPage(frame) != null);
		click(frame, R.id.share);
		// The opinion tab's collect is still open, even though the headline was collected.
		assertTrue(frame.findViewById(R.id.collect).isClickable());
		clickForToast(frame, R.id.good, "+1积分！");
		assertTrue(ArticleId.getOpinionP() && !ArticleId.getOpinionC());
		assertFalse(ArticleId.getHeadLinesP());
		click(frame, R.id.cancel);
		click(frame, R.id.headlines);
		waitFor(() -> headlineShown(frame));
		click(frame, R.id.share);
		// Back on headlines, its collect still shows as done and its praise is still open, because
		// the praise was given on the opinion tab.
		assertFalse(frame.findViewById(R.id.collect).isClickable());
		assertTrue(frame.findViewById(R.id.good).isClickable());
	}

	@Test
	public void myCollectionListsOpensAndRemovesArticles() {
		// Two articles are collected on the server before login, so the list must load both.
		post("/User/CollectArticle", "articleId", "1", "userId", "1");
		post("/User/CollectArticle", "articleId", "5", "userId", "1");
		Information info = logIn("demo", "demo123");
		click(info, R.id.have_layout);
		Collection list = follow(info, Collection.class);
		ListView rows = list.findViewById(R.id.listView);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		shadowOf(rows).populateItems();
		assertEquals("揭幕战前瞻：新赛季谁主沉浮", text(rows.getChildAt(0), R.id.title));
		// Row 0 ends with four spaces and its author; row 1 has no author text.
		assertTrue(text(rows.getChildAt(0), R.id.text).endsWith("    灌篮编辑部"));
		assertFalse(text(rows.getChildAt(1), R.id.text).contains("灌篮编辑部"));

		// Row 1 (article 5) opens CollectionOthers titled "高手", while row 0 opens
		// CollectionHeadlines.
		shadowOf(rows).performItemClick(1);
		CollectionOthers other = follow(list, CollectionOthers.class);
		assertEquals("高手", text(other, R.id.title_text));
		waitFor(() -> text(other, R.id.head_title).startsWith("三分球的出手节奏"));

		shadowOf(rows).performItemClick(0);
		CollectionHeadlines headline = follow(list, CollectionHeadlines.class);
		waitFor(() -> text(headline, R.id.right_pao).equals("摘要：揭幕战前瞻：新赛季谁主沉浮"));
		waitFor(() -> headline.findViewById(R.id.head_image).getBackground() != null);
		click(headline, R.id.share);
		// Removing the article shows the success toast, finishes both the list and the article
		// screen, and starts a new list that holds only the remaining article.
		click(headline, R.id.take);
		waitForToast("删除成功！");
		assertTrue(list.isFinishing() && headline.isFinishing());
		Collection reopened = follow(headline, Collection.class);
		ListView left = reopened.findViewById(R.id.listView);
		waitFor(() -> left.getAdapter().getCount() == 1);
		shadowOf(left).populateItems();
		assertEquals("三分球的出手节奏", text(left.getChildAt(0), R.id.title));
	}
}
