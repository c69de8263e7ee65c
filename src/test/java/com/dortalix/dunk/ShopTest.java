/*
 * Walks through the points shop as the demo user and as a newly registered one: the paged award
 * list and its scrolling, an award's page, the exchange form and my exchanges. shop() and award()
 * open a screen and wait until its data and picture have arrived, so each test starts from a
 * loaded page. Points are checked three ways: on screen, in saved() data and on the server through
 * ShareTest.points().
 */
package com.dortalix.dunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dortalix.dunk.enter.Information;
import com.dortalix.dunk.info.Shop;
import com.dortalix.dunk.shop.Exchange;
import com.dortalix.dunk.shop.ExchangeShop;
import com.dortalix.dunk.shop.MyExchange;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The points shop: the award list, an award, the exchange and my exchanges. */
public class ShopTest extends AppTest {

	/**
	 * Logs in, opens the shop from the Information screen, and waits for the first page of ten
	 * awards and for the loading dialog to close.
	 */
	static Shop shop(String name, String password) {
		Information info = logIn(name, password);
		click(info, R.id.shop_layout);
		Shop shop = follow(info, Shop.class);
		ListView list = shop.findViewById(R.id.listView);
		// The page counts as shown once its pictures are in and the dialog has gone.
		waitFor(() -> list.getAdapter().getCount() == 10 && !ShadowDialog.getLatestDialog().isShowing());
		return shop;
	}

	static ExchangeShop award(Shop shop, int row) {
		// Opens the award at the given row, then waits for its picture so the page's data has
		// surely arrived.
		shadowOf((ListView) shop.findViewById(R.id.listView)).performItemClick(row);
		ExchangeShop award = follow(shop, ExchangeShop.class);
		waitFor(() -> ((ImageView) award.findViewById(R.id.image_view)).getDrawable() != null);
		return award;
	}

	/** Scrolls the list to its end as a finger would: a touch scroll, then rest on the last row. */
	static void scrollToTheEnd(ListView list) {
		// Calls the list's own scroll listener directly, since Robolectric does not scroll by
		// touch.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		int count = list.getAdapter().getCount();
		// First visible row 0 with the visible count equal to the total means the last row is on
		// screen; with ten rows, 0 + 10 == 10.
		scroll.onScroll(list, 0, count, count);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void theListPagesOnToTheLastAward() {
		Shop shop = shop("demo", "demo123");
		ListView list = shop.findViewById(R.id.listView);
		assertEquals("我的积分 : 120", text(shop, R.id.myCode));
		// Passing null as the reused view makes the adapter build row 0 from its data.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("球星卡", text(first, R.id.name));
		assertEquals("20", text(first, R.id.code));
		assertTrue(first.findViewById(R.id.image).getBackground() instanceof BitmapDrawable);
		scrollToTheEnd(list);
		// The footer row joins the list, and the next page is appended after the ten held.
		waitFor(() -> list.getFooterViewsCount() == 1 && list.getAdapter().getCount() == 13);
		// Rows 10 and 11 are the second page; the adapter also counts the footer, so 12 awards + 1
		// footer = 13.
		assertEquals("门票", text(list.getAdapter().getView(10, null, list), R.id.name));
		assertEquals("耳机", text(list.getAdapter().getView(11, null, list), R.id.name));
		shadowOf(list).performItemClick(11);
		// Row 11 opens the award whose id is "12".
		assertEquals("12", shadowOf(shop).getNextStartedActivity().getStringExtra("awardId"));
		scrollToTheEnd(list);
		waitForToast("已经是最后一页了！");
		// On the last page the footer is removed, so the count drops from 13 to 12.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void aPageWhosePicturesFailedLeavesTheNextPageWorking() {
		String live = System.getProperty("dunk.server");
		// A one-element array lets the lambda count task runs.
		int[] tasks = { 0 };
		// The second page's pictures can't be had: the server is away while they are fetched.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Only the second task run sees the property pointing at port 1, where nothing
			// listens; the property is restored after every run, so later tasks see the live
			// server.
			System.setProperty("dunk.server", ++tasks[0] == 2 ? "http://127.0.0.1:1" : live);
			task.run();
			System.setProperty("dunk.server", live);
		});
		Shop shop = shop("demo", "demo123");
		ListView list = shop.findViewById(R.id.listView);
		scrollToTheEnd(list);
		waitForToast("列表获取失败！");
		waitFor(() -> tasks[0] == 2);
		// Scrolling again runs a third task against the live server, after which row 11 has its
		// picture.
		scrollToTheEnd(list);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(((BitmapDrawable) list.getAdapter().getView(11, null, list).findViewById(R.id.image).getBackground())
				.getBitmap() != null);
		scrollToTheEnd(list);
		waitForToast("已经是最后一页了！");
	}

	@Test
	public void anAwardShowsItselfAndOpensTheExchange() {
		Shop shop = shop("demo", "demo123");
		ExchangeShop award = award(shop, 0);
		assertEquals("球星卡", text(award, R.id.text_title));
		assertEquals("20", text(award, R.id.shop_code));
		assertEquals("120", text(award, R.id.myCode));
		assertTrue(shadowOf((android.webkit.WebView) award.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data
				.contains("球星卡：积分兑换"));
		click(award, R.id.exchange_but);
		follow(award, Exchange.class);
	}

	@Test
	public void anAwardRefusesWhenInactiveSoldOutOrTooDear() {
		Shop shop = shop("demo", "demo123");
		// Row 2 is sold out and row 6 costs more than the 120 points held, so both are refused
		// before the exchange opens.
		clickForToast(award(shop, 2), R.id.exchange_but, "该商品已售完！");
		clickForToast(award(shop, 6), R.id.exchange_but, "积分不足！");
		post("/user/regist", "username", "lanqiu", "email", "lanqiu@dunk.test", "password", "secret1");
		Shop newcomer = shop("lanqiu", "secret1");
		// The new account is not activated yet, so its exchange is refused with the activation
		// toast.
		clickForToast(award(newcomer, 0), R.id.exchange_but, "请先登录邮箱激活帐号！");
		// Activated since: the account is asked again when the picture arrives.
		String mail = server.mails.get(0);
		new com.dortalix.dunk.operation.HttpGetReturn(mail.substring(mail.indexOf("http")));
		ExchangeShop again = award(newcomer, 0);
		// Once activated, the account is checked again when a new award page loads; after the
		// saved Status turns "true", the refusal becomes lack of points.
		waitFor(() -> "true".equals(saved().getData("Status")));
		clickForToast(again, R.id.exchange_but, "积分不足！");
	}

	@Test
	public void anExchangeSpendsThePointsAndOpensMyExchanges() {
		Shop shop = shop("demo", "demo123");
		ExchangeShop award = award(shop, 0);
		click(award, R.id.exchange_but);
		Exchange exchange = follow(award, Exchange.class);
		assertEquals("球星卡", text(exchange, R.id.name_text));
		assertEquals("-20积分", text(exchange, R.id.shop_code));
		assertEquals("120", text(exchange, R.id.myCode));
		waitFor(() -> exchange.findViewById(R.id.image_view).getBackground() instanceof BitmapDrawable);
		type(exchange, R.id.name_edit, "张三");
		type(exchange, R.id.phone_edit, "13800000000");
		// With the address still empty, the exchange asks for every field to be filled in.
		clickForToast(exchange, R.id.exchange_but, "确认全部填写！");
		type(exchange, R.id.address_edit, "北京市");
		clickForToast(exchange, R.id.exchange_but, "兑换成功！");
		follow(exchange, MyExchange.class);
		assertTrue(exchange.isFinishing() && award.isFinishing());
		// Worked example: 120 − 20 = 100, both in the saved data and on the server.
		assertEquals("100", saved().getData("Integral"));
		assertEquals(100, ShareTest.points());
		// A shop opened anew shows the lowered total.
		shop = open(Shop.class, null);
		assertEquals("我的积分 : 100", text(shop, R.id.myCode));
	}

	/**
	 * Opens the exchange directly with the extras an award page passes, building the small picture
	 * path from the award id.
	 */
	static Exchange exchangeFor(String awardId, String integral) {
		return open(Exchange.class, new Intent().putExtra("awardId", awardId).putExtra("integral", integral)
				.putExtra("name", "奖品").putExtra("smallPic", "/images/award/" + awardId + "_small.png"));
	}

	@Test
	public void theServersRefusalsAreShown() {
		logIn("demo", "demo123");
		int[] ids = { 3, 7 };
		String[] toasts = { "该商品已售完！", "兑换积分不足！" };
		for (int i = 0; i < ids.length; i++) {
			// The price is 20 times the id: award 3 asks "60" and award 7 asks "140", and the
			// server refuses each one with its own toast.
			Exchange exchange = exchangeFor(String.valueOf(ids[i]), String.valueOf(20 * ids[i]));
			type(exchange, R.id.name_edit, "张三");
			type(exchange, R.id.phone_edit, "13800000000");
			type(exchange, R.id.address_edit, "北京市");
			clickForToast(exchange, R.id.exchange_but, toasts[i]);
		}
		// Neither refusal changed the saved points.
		assertEquals("120", saved().getData("Integral"));
	}

	@Test
	public void myExchangesOpensFromTheShopAndGoesBack() {
		Shop shop = shop("demo", "demo123");
		click(shop, R.id.myExChange);
		MyExchange mine = follow(shop, MyExchange.class);
		// Both the back button and the back key finish my exchanges.
		click(mine, R.id.back);
		assertTrue(mine.isFinishing());
		MyExchange again = open(MyExchange.class, null);
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}
}
