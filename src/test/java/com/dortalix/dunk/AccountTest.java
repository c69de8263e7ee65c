/*
 * Drives the account screens end to end against the test server, checking which toast answers each
 * form and what SaveData keeps afterwards. Forms are filled through check, with field id arrays
 * whose order matches the value arrays. follow verifies each screen the app starts next. Mail the
 * server sends, such as activation links and reset codes, is read back through lastMail.
 */
package com.dortalix.dunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.dortalix.dunk.content.Frame;
import com.dortalix.dunk.enter.Information;
import com.dortalix.dunk.enter.Login;
import com.dortalix.dunk.enter.Pass_next;
import com.dortalix.dunk.enter.Pass_this;
import com.dortalix.dunk.enter.Registration;
import com.dortalix.dunk.info.Collection;
import com.dortalix.dunk.info.Guess;
import com.dortalix.dunk.info.Pass_change;
import com.dortalix.dunk.info.Shop;
import com.dortalix.dunk.operation.ArticleId;
import com.dortalix.dunk.operation.HttpGetReturn;
import com.dortalix.dunk.operation.ReturnIp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Registration, login, the personal centre, the avatar, logout and the two password forms. */
public class AccountTest extends AppTest {

	String lastMail() {
		// The newest mail the server sent; with none sent the index is -1 and the lookup fails.
		return server.mails.get(server.mails.size() - 1);
	}

	@Test
	public void registerThenActivateByTheMailedLink() {
		Frame frame = open(Frame.class, null);
		click(frame, R.id.enter);
		Login login = follow(frame, Login.class);
		click(login, R.id.bottom_but);
		Registration registration = follow(login, Registration.class);
		// A new nickname and address register; the form closes and the reply asks for activation
		// by mail.
		check(registration, R.id.registration_but, REGISTRATION,
				new String[] { "lanqiu", "lanqiu@dunk.test", "secret1", "secret1" }, "请登录邮箱激活帐号！");
		assertTrue(registration.isFinishing());
		Registration again = open(Registration.class, null);
		// demo already exists on the server, so this reply refuses and the form stays open.
		check(again, R.id.registration_but, REGISTRATION,
				new String[] { "demo", "other@dunk.test", "secret1", "secret1" }, "用户昵称或邮箱已被注册！");
		assertFalse(again.isFinishing());

		logIn("lanqiu", "secret1");
		// Before activation the login still goes through, but Status is saved as false.
		assertEquals("false", saved().getData("Status"));
		// The link runs from the first http in the mail to its end. Fetching it activates the
		// account, so the next login saves true.
		String link = lastMail().substring(lastMail().indexOf("http"));
		assertTrue(new HttpGetReturn(link).returnHttpConnected());
		logIn("lanqiu", "secret1");
		assertEquals("true", saved().getData("Status"));
	}

	@Test
	public void logInSavesTheProfileAndRefreshesTheTabFlags() {
		// Article 1 is collected for user 1 beforehand, and headline 1 starts with both flags
		// false, so only the login can turn them on.
		post("/User/CollectArticle", "articleId", "1", "userId", "1");
		ArticleId.setHeadLines("1", false, false);
		Login login = open(Login.class, null);
		type(login, R.id.name_edit, "demo");
		type(login, R.id.pass_edit, "wrong12");
		clickForToast(login, R.id.login_but, "用户名或密码不正确！");
		assertFalse(login.isFinishing());
		logIn("demo", "demo123");
		assertEquals("true", saved().getData("status"));
		assertEquals("1", saved().getData("Id"));
		assertEquals("demo@dunk.test", saved().getData("Email"));
		// The C flag turns true in the background after login, matching the collection posted
		// above, while P stays false.
		waitFor(ArticleId::getHeadLinesC);
		assertFalse(ArticleId.getHeadLinesP());
	}

	@Test
	public void personalCentreShowsTheAccountAndOpensItsRows() {
		// An avatar path is set before login, so the personal centre has a picture to load.
		post("/User/SetHead", "userId", "1", "picUrl", "/images/team/1.png");
		Information info = logIn("demo", "demo123");
		assertEquals("demo", text(info, R.id.name));
		// Points and avatar arrive from background requests, hence the waits.
		waitFor(() -> text(info, R.id.integral).equals("积分: 120"));
		waitFor(() -> info.findViewById(R.id.login_head).getBackground() instanceof BitmapDrawable);
		int[] rows = { R.id.money_layout, R.id.have_layout, R.id.shop_layout, R.id.suo_layout };
		Class<?>[] screens = { Guess.class, Collection.class, Shop.class, Pass_change.class };
		// Each click starts one screen, and reading the next started activity removes it, so every
		// round checks a fresh intent against the same index in screens.
		for (int i = 0; i < rows.length; i++) {
			click(info, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		}
		// Once logged in, the Frame's enter button leads to the personal centre instead of the
		// login screen.
		Frame frame = open(Frame.class, null);
		click(frame, R.id.enter);
		follow(frame, Information.class);
	}

	@Test
	public void aNewAvatarIsCroppedUploadedAndShown() throws Exception {
		Information info = logIn("demo", "demo123");
		View hint = info.findViewById(R.id.head_ts);
		// The hint stays visible while the account has no avatar of its own.
		assertEquals(View.VISIBLE, hint.getVisibility());
		click(info, R.id.login_head);
		assertEquals(View.VISIBLE, info.findViewById(R.id.dialog_layout).getVisibility());
		// From the gallery, before the camera has ever been used.
		click(info, R.id.picture);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Returning a picked image starts the crop, with that same URI as its data.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// The cropper writes its image where it was asked to.
		File output = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 300 by 300 PNG is compressed into that file, so the upload that follows the crop
		// result has real bytes to send.
		try (FileOutputStream out = new FileOutputStream(output)) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		waitForToast("头像设置成功！");
		// After the upload the hint hides, and the saved HeadPic path under /upload/ can be
		// fetched from the server.
		assertEquals(View.INVISIBLE, hint.getVisibility());
		String head = saved().getData("HeadPic");
		assertTrue(head, head.startsWith("/upload/"));
		assertTrue(new HttpGetReturn(new ReturnIp().getIp() + head).returnHttpConnected());
		assertTrue(info.findViewById(R.id.login_head).getBackground() instanceof BitmapDrawable);
		// A fresh personal centre reads the saved avatar and keeps the hint hidden as well.
		assertEquals(View.INVISIBLE, open(Information.class, null).findViewById(R.id.head_ts).getVisibility());

		click(info, R.id.login_head);
		click(info, R.id.take);
		assertEquals(View.GONE, info.findViewById(R.id.dialog_layout).getVisibility());
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		crop = shadowOf(info).getNextStartedActivityForResult().intent;
		// The camera result carries no data, so the crop must be fed the URI the camera was told
		// to write to.
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
	}

	@Test
	public void logOutForgetsTheProfileButKeepsTheHint() {
		Frame frame = open(Frame.class, null);
		// Dismissing the Frame's hint saves tishi as true.
		click(frame, R.id.frame_ts_but);
		Information info = logIn("demo", "demo123");
		// Tab flags are set true after login so that logout can be seen clearing them.
		ArticleId.setHeadLines("1", true, true);
		ArticleId.setGoods("10", true, false);
		click(info, R.id.bottom_but);
		follow(info, Login.class);
		assertTrue(info.isFinishing());
		// Logout stores the text "null" rather than removing the keys. It keeps tishi and headline
		// 1's id, and the Frame hint stays hidden on the next launch.
		assertEquals("null", saved().getData("status"));
		assertEquals("null", saved().getData("Id"));
		assertEquals("true", saved().getData("tishi"));
		assertFalse(ArticleId.getHeadLinesC() || ArticleId.getHeadLinesP() || ArticleId.getGoodsC());
		assertEquals("1", ArticleId.getHeadLines());
		assertEquals(View.GONE, open(Frame.class, null).findViewById(R.id.ts_layout).getVisibility());
	}

	@Test
	public void forgottenPasswordIsResetWithTheMailedCode() {
		Login login = open(Login.class, null);
		click(login, R.id.forget_passWord);
		Pass_this passThis = follow(login, Pass_this.class);
		type(passThis, R.id.email_edit, "nobody@dunk.test");
		// An unknown address is refused and the screen stays open for another one.
		clickForToast(passThis, R.id.pass_next, "此邮箱尚未注册灌篮帐号或者尚未激活！");
		type(passThis, R.id.email_edit, "demo@dunk.test");
		clickForToast(passThis, R.id.pass_next, "验证成功！");
		Pass_next passNext = follow(passThis, Pass_next.class);
		// A wrong code fails even with valid passwords; the passwords typed here stay in their
		// fields for the next try.
		check(passNext, R.id.pass_next, PASS_NEXT, new String[] { "000000", "newpass1", "newpass1" }, "请核实验证码！");
		// The code is the last six characters of the reset mail.
		type(passNext, R.id.code_edit, lastMail().substring(lastMail().length() - 6));
		clickForToast(passNext, R.id.pass_next, "密码修改成功！");
		follow(passNext, Information.class);
		// Success logs the user in and closes all three screens of the flow, including the login
		// screen that started it.
		assertTrue(login.isFinishing() && passThis.isFinishing() && passNext.isFinishing());
		assertEquals("1", saved().getData("Id"));
		logIn("demo", "newpass1");

		// The process was restarted while the user read the mail: the earlier screens are gone.
		post("/user/ForgetPassword", "email", "demo@dunk.test");
		Login.instance = null;
		Pass_this.instance = null;
		Pass_next restarted = open(Pass_next.class, new Intent().putExtra("email", "demo@dunk.test"));
		check(restarted, R.id.pass_next, PASS_NEXT,
				new String[] { lastMail().substring(lastMail().length() - 6), "newpass2", "newpass2" }, "密码修改成功！");
		follow(restarted, Information.class);
		logIn("demo", "newpass2");
	}

	@Test
	public void passwordChangeNeedsTheOriginal() {
		Information info = logIn("demo", "demo123");
		click(info, R.id.suo_layout);
		Pass_change change = follow(info, Pass_change.class);
		// A wrong original is refused; the new passwords stay typed, so only the original needs
		// correcting.
		check(change, R.id.pass_ok, PASS_CHANGE, new String[] { "wrong12", "changed1", "changed1" }, "原始密码不正确！");
		type(change, R.id.pass_edit, "demo123");
		clickForToast(change, R.id.pass_ok, "密码修改成功！");
		assertTrue(change.isFinishing());
		logIn("demo", "changed1");
	}

	/**
	 * Field ids in the order that check types the values in.
	 */
	static final int[] REGISTRATION = { R.id.name_edit, R.id.email_edit, R.id.pass1_edit, R.id.pass2_edit };
	static final int[] PASS_NEXT = { R.id.code_edit, R.id.pass1_edit, R.id.pass2_edit };
	static final int[] PASS_CHANGE = { R.id.pass_edit, R.id.pass1_edit, R.id.pass2_edit };

	/** Types the fields in order, clicks, and expects the toast that answers. */
	static void check(Activity form, int button, int[] fields, String[] values, String toast) {
		// values must be at least as long as fields, or the loop fails on a missing value.
		for (int i = 0; i < fields.length; i++) {
			type(form, fields[i], values[i]);
		}
		clickForToast(form, button, toast);
	}

	@Test
	public void formChecksRunInOrderAndSendNothingUntilAllPass() {
		Registration registration = open(Registration.class, null);
		int[] fields = REGISTRATION;
		// Each case fills later fields with values that would also fail, so the toast names the
		// first failing check; a lone space counts as empty.
		check(registration, R.id.registration_but, fields, new String[] { " ", "", "", "x" }, "用户昵称不能为空！");
		check(registration, R.id.registration_but, fields, new String[] { "lan", " ", "", "x" }, "邮箱不能为空！");
		// lan@dunk has no dotted top level, so it fails the address pattern.
		check(registration, R.id.registration_but, fields, new String[] { "lan", "lan@dunk", "", "x" }, "邮箱格式不正确！");
		// Spaces around the password are not counted: seven characters trim to five, too short,
		// while 17 is one over the limit.
		check(registration, R.id.registration_but, fields, new String[] { "lan", "lan@dunk.test", " abc12 ", "x" },
				"密码长度在6~16之间！");
		check(registration, R.id.registration_but, fields,
				new String[] { "lan", "lan@dunk.test", "12345678901234567", "x" }, "密码长度在6~16之间！");
		// Trimmed to six characters the password passes the length check, so only the mismatch is
		// left to report.
		check(registration, R.id.registration_but, fields, new String[] { "lan", "lan@dunk.test", " abc123 ", "abc124" },
				"两次输入的密码不相同！");

		Login login = open(Login.class, null);
		int[] loginFields = { R.id.name_edit, R.id.pass_edit };
		check(login, R.id.login_but, loginFields, new String[] { "", "" }, "用户昵称不能为空！");
		check(login, R.id.login_but, loginFields, new String[] { "demo", "12345" }, "密码长度在6~16之间！");

		Pass_this passThis = open(Pass_this.class, null);
		check(passThis, R.id.pass_next, new int[] { R.id.email_edit }, new String[] { " " }, "邮箱不能为空！");
		check(passThis, R.id.pass_next, new int[] { R.id.email_edit }, new String[] { "demo" }, "邮箱格式不正确！");

		Pass_next passNext = open(Pass_next.class, new Intent().putExtra("email", "demo@dunk.test"));
		int[] nextFields = PASS_NEXT;
		check(passNext, R.id.pass_next, nextFields, new String[] { " ", "", "" }, "请填写验证码！");
		check(passNext, R.id.pass_next, nextFields, new String[] { "123456", "abc", "" }, "密码长度在6~16之间！");
		check(passNext, R.id.pass_next, nextFields, new String[] { "123456", "abcdef", "abcdeg" }, "两次输入的密码不相同！");

		Pass_change change = open(Pass_change.class, null);
		int[] changeFields = PASS_CHANGE;
		check(change, R.id.pass_ok, changeFields, new String[] { " ", "", "" }, "请填写原始密码！");
		check(change, R.id.pass_ok, changeFields, new String[] { "demo123", "abc", "" }, "密码长度在6~16之间！");
		check(change, R.id.pass_ok, changeFields, new String[] { "demo123", "abcdef", "abcdeg" }, "两次输入的密码不相同！");
		// None of the rejected submissions above opened a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void clearButtonsEmptyTheirOwnField() {
		// Each form pairs an input id with the id of its clear button; Pass_change clears its
		// original password with code_cancel.
		Object[][] forms = {
				{ open(Login.class, null), new int[] { R.id.name_edit, R.id.name_but, R.id.pass_edit, R.id.pass_but } },
				{ open(Registration.class, null),
						new int[] { R.id.pass1_edit, R.id.pass1_but, R.id.pass2_edit, R.id.pass2_but } },
				{ open(Pass_this.class, null), new int[] { R.id.email_edit, R.id.email_cancel } },
				{ open(Pass_next.class, null), new int[] { R.id.code_edit, R.id.code_cancel, R.id.pass1_edit,
						R.id.pass1_cancel, R.id.pass2_edit, R.id.pass2_cancel } },
				{ open(Pass_change.class, null), new int[] { R.id.pass_edit, R.id.code_cancel, R.id.pass1_edit,
						R.id.pass1_cancel, R.id.pass2_edit, R.id.pass2_cancel } } };
		for (Object[] form : forms) {
			Activity screen = (Activity) form[0];
			int[] pairs = (int[]) form[1];
			for (int i = 0; i < pairs.length; i += 2) {
				// Every field gets distinct text first, so clearing one can be checked against its
				// neighbour.
				type(screen, pairs[i], "text" + i);
			}
			for (int i = 0; i < pairs.length; i += 2) {
				click(screen, pairs[i + 1]);
				assertEquals("", ((EditText) screen.findViewById(pairs[i])).getText().toString());
				// The next field must still hold its text, which shows each button empties only
				// its own field.
				if (i + 2 < pairs.length) {
					assertEquals("text" + (i + 2), ((EditText) screen.findViewById(pairs[i + 2])).getText().toString());
				}
			}
		}
	}
}
