/*
 * Base class for the Robolectric tests, with helpers that drive screens as a user would.
 * Navigation goes through open and follow, which consume the intents a screen starts. waitFor
 * pumps the main looper so the app's background requests can post their results before assertions
 * run. Account state is read back through saved, and server state is prepared through post.
 */
package com.dortalix.dunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dortalix.dunk.content.Frame;
import com.dortalix.dunk.enter.Information;
import com.dortalix.dunk.enter.Login;
import com.dortalix.dunk.operation.ArticleId;
import com.dortalix.dunk.operation.HttpPostReturn;
import com.dortalix.dunk.operation.ReturnIp;
import com.dortalix.dunk.operation.SaveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.DunkServer;

/**
 * Each test gets a freshly seeded server replacement on a free port, with dunk.server pointing
 * the app at it, and starts logged out on the headlines tab.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected DunkServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 asks for any free port, read back through port() for the property.
		server = new DunkServer(0);
		System.setProperty("dunk.server", "http://127.0.0.1:" + server.port());
		// ArticleId's setters are static, so values from a previous test would otherwise carry
		// over; each tab starts with no article id and both flags false.
		ArticleId.setNow("h");
		ArticleId.setHeadLines("", false, false);
		ArticleId.setSuperior("", false, false);
		ArticleId.setOpinion("", false, false);
		ArticleId.setGoods("", false, false);
	}

	/** Lets the app's worker threads finish, so none posts into the next test. */
	@After
	public void stopServer() {
		// Test classes share the com.dortalix.dunk package, so the current thread is excluded; any
		// other thread still running app code keeps this waiting, up to the waitFor limit.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread != Thread.currentThread() && Arrays
				.stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith("com.dortalix.dunk."))));
		server.stop();
	}

	/** Runs the main looper, as the app's handlers need, until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		// 200 rounds of 50 ms give the 10 s limit. The check runs before each round, so a
		// condition already true skips straight to the final idle.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle flushes callbacks posted after the final check; then the assertion fails
		// with "timed out" if the condition still does not hold.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens what the screen asked to start, as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so each follow needs its own
		// start. The intent is reused so its extras reach the new screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return open(screen, next);
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Logs in through the login screen and returns the personal centre it opens. */
	protected static Information logIn(String name, String password) {
		Login login = open(Login.class, null);
		type(login, R.id.name_edit, name);
		type(login, R.id.pass_edit, password);
		click(login, R.id.login_but);
		// Login finishes only after a successful reply, so a refused login fails here by timeout.
		waitFor(login::isFinishing);
		return follow(login, Information.class);
	}

	/** The page of a pager that shows content: the one child whose scroll view is visible. */
	protected static View shownPage(Activity frame) {
		ViewGroup pager = frame.findViewById(R.id.vPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getVisibility() == View.VISIBLE) {
				return page;
			}
		}
		return null;
	}

	/** The headlines tab has shown its article, picture included: only then can it be shared. */
	protected static boolean headlineShown(Activity frame) {
		View page = shownPage(frame);
		View picture = page == null ? null : page.findViewById(R.id.head_image);
		return picture != null && picture.getBackground() != null;
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** What the app has saved of the account. */
	protected static SaveData saved() {
		return new SaveData(RuntimeEnvironment.getApplication());
	}

	/** Sets the server's state up as another device of the user would: a plain POST. */
	protected static void post(String path, String... pairs) {
		List<NameValuePair> params = new ArrayList<>();
		// Arguments come as name, value pairs; an odd count throws on the missing value.
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		assertTrue(new HttpPostReturn(new ReturnIp().getIp() + path, params).returnHttpConnected());
	}

	/** Clicks and checks that the click showed this toast. */
	protected static void clickForToast(Activity screen, int id, String toast) {
		// Clearing first keeps an earlier toast with the same text from passing the check.
		ShadowToast.reset();
		click(screen, id);
		waitForToast(toast);
	}

	/** Frame once the headlines tab has shown its article. */
	protected static Frame loadedFrame() {
		Frame frame = open(Frame.class, null);
		waitFor(() -> headlineShown(frame));
		return frame;
	}
}
