/*
 * Exercises the competition tab, a match screen and the list of the user's guesses against the
 * test server. Match days sit on pager pages 0 to 6, with page 3 as today. Each page holds a
 * ListView whose adapter class is named after its page and which has a pull-to-refresh header, so
 * rows are read one position down. turnTo waits for the loading dialog to close, and label
 * rebuilds the date text the tab shows.
 */
package com.dortalix.dunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalix.dunk.competition.Competition;
import com.dortalix.dunk.content.Frame;
import com.dortalix.dunk.enter.Information;
import com.dortalix.dunk.info.Guess;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Match days, a match, guessing and my guesses. */
public class MatchTest extends AppTest {

	/** The match list of a page: the one whose rows the page's own adapter (MyAdapterN) makes. */
	static ListView list(Frame frame, int page) {
		// Pager children are all match lists. The adapter is wrapped because of the header, so the
		// wrapped class name picks the page.
		ViewPager pager = frame.findViewById(R.id.vPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView each = (ListView) pager.getChildAt(i);
			if (((HeaderViewListAdapter) each.getAdapter()).getWrappedAdapter().getClass().getSimpleName()
					.equals("MyAdapter" + page)) {
				return each;
			}
		}
		return null;
	}

	static Frame matchDays() {
		// The tab opens only after the headlines have loaded; the wait ends once the date label is
		// set and no dialog is showing.
		Frame frame = loadedFrame();
		click(frame, R.id.competition);
		waitFor(() -> !text(frame, R.id.date).isEmpty()
				&& !ShadowDialog.getLatestDialog().isShowing());
		return frame;
	}

	/** Row i of a match list, below its pull-to-refresh header. */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	static String label(LocalDate day) {
		// Week names use the app's own abbreviations, such as Tues and Thur. The label has no
		// space after the comma, and the day is padded to two digits.
		String week = new String[] { "Mon", "Tues", "Wed", "Thur", "Fri", "Sat", "Sun" }[day.getDayOfWeek().getValue() - 1];
		return day.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + " "
				+ String.format("%02d", day.getDayOfMonth()) + "," + week;
	}

	static void turnTo(Frame frame, int page) {
		((ViewPager) frame.findViewById(R.id.vPager)).setCurrentItem(page);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static String date(Frame frame) {
		return text(frame, R.id.date);
	}

	static int arrowColour(Frame frame, int id) {
		// Pixel (1, 1) of the arrow bitmap tells its two states apart by colour.
		return ((BitmapDrawable) frame.findViewById(id).getBackground()).getBitmap().getPixel(1, 1);
	}

	@Test
	public void matchDaysShowEachDayOnceAndStopAtTheEnds() {
		Frame frame = matchDays();
		ViewPager pager = frame.findViewById(R.id.vPager);
		LocalDate today = LocalDate.now();
		// The tab opens on page 3, today. Page 2 is yesterday and page 1 three days back, so pages
		// follow match days, not every calendar day.
		assertEquals(3, pager.getCurrentItem());
		assertEquals(label(today), date(frame));
		View coming = row(list(frame, 3), 0);
		assertEquals("雄鹿", text(coming, R.id.home_text));
		assertEquals("湖人", text(coming, R.id.away_text));
		assertTrue(text(coming, R.id.time_text).endsWith("开始"));
		// A match not yet played shows its start time and hides the score.
		assertEquals(View.INVISIBLE, coming.findViewById(R.id.score_text).getVisibility());
		assertTrue(coming.findViewById(R.id.home_image).getBackground() instanceof BitmapDrawable);
		assertTrue(coming.findViewById(R.id.away_image).getBackground() instanceof BitmapDrawable);

		turnTo(frame, 2);
		assertEquals(label(today.minusDays(1)), date(frame));
		View finished = row(list(frame, 2), 0);
		// A finished match shows its score and the finished label, with no score image.
		assertEquals("88-91", text(finished, R.id.score_text));
		assertEquals("已结束", text(finished, R.id.time_text));
		assertEquals(View.INVISIBLE, finished.findViewById(R.id.score_image).getVisibility());
		turnTo(frame, 1);
		assertEquals(label(today.minusDays(3)), date(frame));
		ShadowToast.reset();
		// Turning before the first day is refused with a toast; the pager returns to page 1 and
		// the left arrow changes colour.
		turnTo(frame, 0);
		waitForToast("已经是最前一页了！");
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0xFFE10443, arrowColour(frame, R.id.last));

		// A day already loaded is shown again without a request.
		pager.setCurrentItem(2);
		// There is no waitFor here, so a new request's dialog would still be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(label(today.minusDays(1)), date(frame));
		pager.setCurrentItem(3);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Tomorrow is page 4 and three days ahead is page 5; page 6 is refused like page 0.
		turnTo(frame, 4);
		assertEquals(label(today.plusDays(1)), date(frame));
		turnTo(frame, 5);
		assertEquals(label(today.plusDays(3)), date(frame));
		assertEquals("热火", text(row(list(frame, 5), 0), R.id.away_text));
		ShadowToast.reset();
		turnTo(frame, 6);
		waitForToast("已经是最后一页了！");
		assertEquals(5, pager.getCurrentItem());
		assertEquals(0xFFB00335, arrowColour(frame, R.id.next));
	}

	@Test
	public void pullingTheListDownReloadsTheDay() {
		Frame frame = matchDays();
		ListView list = list(frame, 3);
		View bar = list.findViewById(R.id.bar);
		long now = SystemClock.uptimeMillis();
		// A downward drag of half the list's height triggers the reload: during the move the
		// dialog shows and the list hides.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 20, 10 + list.getHeight() / 2f, 0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, list.getVisibility());
		list.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 20, 10 + list.getHeight() / 2f, 0));
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// After the reload the header and its bar are gone again, and the same first match is
		// shown.
		assertEquals(View.GONE, ((View) bar.getParent()).getVisibility());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals("雄鹿", text(row(list, 0), R.id.home_text));
	}

	/**
	 * The same drag as above, sent in one go.
	 */
	static void pull(ListView list) {
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 20, 10 + list.getHeight() / 2f, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 20, 10 + list.getHeight() / 2f, 0));
	}

	@Test
	public void aDayWhoseRequestFailedLoadsOnTheNextTry() {
		Frame frame = loadedFrame();
		String live = System.getProperty("dunk.server");
		// Port 1 on the loopback address makes the tab's first request fail.
		System.setProperty("dunk.server", "http://127.0.0.1:1");
		click(frame, R.id.competition);
		waitForToast("服务器连接失败！");
		System.setProperty("dunk.server", live);
		// Today's first request failed: going back to today asks again.
		turnTo(frame, 4);
		// Turning to page 4 lands back on page 3, now loaded with today's matches.
		assertEquals(3, ((ViewPager) frame.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals(label(LocalDate.now()), date(frame));
		assertEquals("雄鹿", text(row(list(frame, 3), 0), R.id.home_text));
		// The row count of a good load, compared after the failed reload.
		int rows = list(frame, 3).getAdapter().getCount();

		// A reload that failed leaves the list there to pull again.
		System.setProperty("dunk.server", "http://127.0.0.1:1");
		ShadowToast.reset();
		pull(list(frame, 3));
		waitForToast("服务器连接失败！");
		System.setProperty("dunk.server", live);
		assertEquals(View.VISIBLE, list(frame, 3).getVisibility());
		pull(list(frame, 3));
		// A second pull with the server back restores the same rows.
		waitFor(() -> list(frame, 3).getAdapter().getCount() == rows);
		assertEquals("雄鹿", text(row(list(frame, 3), 0), R.id.home_text));
	}

	@Test
	public void aDayLeftBeforeItLoadsIsKeptForItsOwnPage() {
		Frame frame = matchDays();
		ViewPager pager = frame.findViewById(R.id.vPager);
		// Leaving for page 4 and coming back before today's load ends must still put today's
		// matches on page 3.
		pager.setCurrentItem(4);
		pager.setCurrentItem(3);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(label(LocalDate.now()), date(frame));
		assertEquals("雄鹿", text(row(list(frame, 3), 0), R.id.home_text));
		// Tomorrow was fetched during the detour and kept, so page 4 opens without a dialog.
		pager.setCurrentItem(4);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(label(LocalDate.now().plusDays(1)), date(frame));
	}

	@Test
	public void aMatchShowsItsGuessOrWhyThereIsNone() {
		Frame frame = matchDays();
		// Position 1 is the first match, past the header.
		shadowOf(list(frame, 3)).performItemClick(1);
		Competition match = follow(frame, Competition.class);
		assertEquals("雄鹿", text(match, R.id.homeName_text));
		assertEquals("湖人", text(match, R.id.awayName_text));
		assertEquals("雄鹿对阵湖人，谁会赢？", text(match, R.id.content_text));
		assertEquals("雄鹿胜", text(match, R.id.but_ok));
		assertEquals("湖人胜", text(match, R.id.but_no));
		assertEquals(View.INVISIBLE, match.findViewById(R.id.ts_text).getVisibility());
		// Only the first seven characters of today's label are compared against the start of the
		// time text.
		assertTrue(text(match, R.id.time_text).startsWith(label(LocalDate.now()).substring(0, 7)));
		waitFor(() -> match.findViewById(R.id.homeLogo_image).getBackground() instanceof BitmapDrawable
				&& match.findViewById(R.id.awayLogo_image).getBackground() instanceof BitmapDrawable);

		// The second match has no guess, so the buttons are hidden and the reason shown.
		shadowOf(list(frame, 3)).performItemClick(2);
		Competition noGuess = follow(frame, Competition.class);
		assertEquals("本场比赛没有参与竞猜！", text(noGuess, R.id.ts_text));
		assertEquals(View.INVISIBLE, noGuess.findViewById(R.id.allBut).getVisibility());

		turnTo(frame, 2);
		// Yesterday's second match had a guess that is over; its buttons remain but no longer take
		// clicks.
		shadowOf(list(frame, 2)).performItemClick(2);
		Competition over = follow(frame, Competition.class);
		assertEquals("本场竞猜已结束！", text(over, R.id.ts_text));
		assertFalse(over.findViewById(R.id.but_ok).isClickable());
	}

	@Test
	public void aGuessNeedsAnActivatedLogin() {
		Frame frame = matchDays();
		shadowOf(list(frame, 3)).performItemClick(1);
		Competition match = follow(frame, Competition.class);
		// Without a login the guess is refused first.
		clickForToast(match, R.id.but_ok, "请先登录！");
		// Registered through the server directly, this account is never activated.
		post("/user/regist", "username", "lanqiu", "email", "lanqiu@dunk.test", "password", "secret1");
		logIn("lanqiu", "secret1");
		// The match screen stays open across the logins and reads the newest saved account on each
		// click.
		clickForToast(match, R.id.but_ok, "请登录邮箱激活帐号！");
		logIn("demo", "demo123");
		clickForToast(match, R.id.but_no, "竞猜成功！");
		// A second guess on the same match is refused.
		clickForToast(match, R.id.but_ok, "已竞猜过了或者已经超过5次竞猜！");
		Information info = logIn("demo", "demo123");
		click(info, R.id.money_layout);
		Guess guesses = follow(info, Guess.class);
		// The seeded tally had one pending guess; the new one makes two.
		waitFor(() -> text(guesses, R.id.black_text).equals("1 胜 1 负 2 待"));
	}

	@Test
	public void myGuessesTallyAndMarkEachRow() {
		Information info = logIn("demo", "demo123");
		click(info, R.id.money_layout);
		Guess guesses = follow(info, Guess.class);
		ListView rows = guesses.findViewById(R.id.listView);
		// The seeded guesses load in the background; the tally counts one won, one lost and one
		// pending.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals("1 胜 1 负 1 待", text(guesses, R.id.black_text));
		LocalDate played = LocalDate.now().minusDays(3);
		String[][] expected = {
				{ "【" + played.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + " "
						+ String.format("%02d", played.getDayOfMonth()) + " , " + played.getYear() + "    猛龙 vs 雄鹿】",
						"我猜: 猛龙胜", "开奖: 猛龙胜", "+5" },
				{ null, "我猜: 凯尔特人胜", "开奖: 热火胜", "-5" },
				{ null, "我猜: 快船胜", "开奖: 待开奖", "？" } };
		// Won, lost and pending rows are coloured red, blue and grey.
		int[] colours = { Color.rgb(225, 4, 67), Color.rgb(0, 98, 173), Color.rgb(77, 77, 77) };
		for (int i = 0; i < 3; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			// Only the first row's title is compared; null marks the others as unchecked.
			if (expected[i][0] != null) {
				assertEquals(expected[i][0], text(row, R.id.title));
			}
			assertEquals(expected[i][1], text(row, R.id.myGuess_text));
			assertEquals(expected[i][2], text(row, R.id.heGuess_text));
			assertEquals(expected[i][3], text(row, R.id.code_text));
			assertEquals(colours[i], ((TextView) row.findViewById(R.id.code_text)).getCurrentTextColor());
		}
	}

	@Test
	public void anUnloadedDayStepsBackTowardsToday() {
		Frame frame = matchDays();
		ViewPager pager = frame.findViewById(R.id.vPager);
		// Jumps to unloaded days fall short: page 5 from today ends on page 4, tomorrow, and page
		// 0 from there ends on page 2, yesterday.
		turnTo(frame, 5);
		assertEquals(4, pager.getCurrentItem());
		assertEquals(label(LocalDate.now().plusDays(1)), date(frame));
		turnTo(frame, 0);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(label(LocalDate.now().minusDays(1)), date(frame));
	}

	static Competition matchStarting(long inMillis) {
		long start = System.currentTimeMillis() + inMillis;
		// Builds the intent a match row would send, with the start time in /Date(millis)/ form,
		// set relative to now.
		return open(Competition.class, new Intent().putExtra("competionId", "5")
				.putExtra("StartTime", "/Date(" + start + ")/").putExtra("homeName", "雄鹿").putExtra("HomeScore", "0")
				.putExtra("AwayScore", "0").putExtra("homeLogo", "/images/team/2.png").putExtra("awayName", "湖人")
				.putExtra("awayLogo", "/images/team/3.png").putExtra("Title", "谁会赢？").putExtra("OptionYes", "雄鹿胜")
				.putExtra("OptionNo", "湖人胜"));
	}

	@Test
	public void guessingClosesAnHourBeforeTheStart() {
		// Fifty-nine minutes before the start guessing is already closed: the hint shows, the
		// buttons take no clicks and no toast appears.
		Competition closed = matchStarting(59 * 60 * 1000);
		assertEquals(View.VISIBLE, closed.findViewById(R.id.ts_text).getVisibility());
		assertFalse(closed.findViewById(R.id.but_ok).isClickable());
		ShadowToast.reset();
		click(closed, R.id.but_ok);
		click(closed, R.id.but_no);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// At sixty-one minutes guessing is still open, and a click reaches the login check.
		Competition open = matchStarting(61 * 60 * 1000);
		assertEquals(View.INVISIBLE, open.findViewById(R.id.ts_text).getVisibility());
		clickForToast(open, R.id.but_ok, "请先登录！");
	}
}
