/*
 * Checks the plain helpers without the app: the e-mail rule, the POST helper against a local JDK
 * HttpServer that records what it receives, the date-name parser fed "/Date(ms)/" strings, and the
 * article JSON parser. Each test gets a fresh server from listen(), which stop() shuts down
 * afterwards. The handler stores the request's header and body before it replies, so a test reads
 * contentType and body only after its post call has returned.
 */
package com.dortalix.dunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortalix.dunk.json.ArticleJson;
import com.dortalix.dunk.operation.EmailVerification;
import com.dortalix.dunk.operation.HttpPostReturn;
import com.dortalix.dunk.operation.TimePatternCompile;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules under every screen: e-mail check, POST bodies, date names, the article parser. */
public class OperationTest {
	/**
	 * Bound to port 0, so the system picks a free port for each test; url() reads the port
	 * actually bound.
	 */
	private HttpServer listener;
	/**
	 * Written by the server's handler thread and read by the test thread once the post returns;
	 * each request overwrites the previous values.
	 */
	private String contentType;
	private byte[] body;

	@Before
	public void listen() throws Exception {
		listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One catch-all context: the path "/ok" answers 200 and every other path answers 500, both
		// with the body "ok", so a test can tell a success from a server error by path alone.
		listener.createContext("/", exchange -> {
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			body = exchange.getRequestBody().readAllBytes();
			byte[] reply = "ok".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		listener.start();
	}

	@After
	public void stop() {
		listener.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + listener.getAddress().getPort() + path;
	}

	@Test
	public void emailRuleAcceptsNameAtDomainOnly() {
		for (String good : new String[] { "demo@dunk.test", "a.b+c@mail.example.com", "x_y-1@qq.cn" }) {
			assertTrue(good, new EmailVerification(good).Is());
		}
		// Each refusal covers one rule: an empty string, no @, an empty name or domain, no dot, an
		// empty label before or after a dot, a space, a doubled @ and a one-letter last label.
		for (String bad : new String[] { "", "demo", "demo@", "@dunk.test", "demo@dunk", "demo@dunk.", "demo@.test",
				"de mo@dunk.test", "demo@@dunk.test", "demo@dunk.t" }) {
			assertFalse(bad, new EmailVerification(bad).Is());
		}
	}

	@Test
	public void postSendsAUtf8FormAndCountsOnly200AsConnected() {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("username", "灌篮"));
		params.add(new BasicNameValuePair("password", "abc 123"));
		HttpPostReturn post = new HttpPostReturn(url("/ok"), params);
		assertTrue(post.returnHttpConnected());
		assertEquals("ok", new String(post.returnB(), StandardCharsets.UTF_8));
		assertTrue(contentType, contentType.startsWith("application/x-www-form-urlencoded"));
		// Worked example: each of the two Chinese characters becomes three UTF-8 bytes, each
		// percent-encoded, the space becomes '+', and the pairs are joined by '&' in list order.
		assertEquals("username=%E7%81%8C%E7%AF%AE&password=abc+123", new String(body, StandardCharsets.UTF_8));
		// A 500 still carries the body "ok", but the helper does not count it: connected is false
		// and returnB() is null.
		HttpPostReturn failed = new HttpPostReturn(url("/fail"), params);
		assertFalse(failed.returnHttpConnected());
		assertNull(failed.returnB());
		// Nothing listens on port 1, so the connection fails; the helper still reports false
		// rather than throwing.
		assertFalse(new HttpPostReturn("http://127.0.0.1:1/none", params).returnHttpConnected());
	}

	@Test
	public void postSendsAnExistingFileAsAMultipartPart() throws Exception {
		File picture = File.createTempFile("head", ".png");
		// The bytes include one above 0x7F and some zeros; reading the body as ISO-8859-1 maps
		// each byte to exactly one char, so contains() can find the raw file bytes.
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
		Files.write(picture.toPath(), bytes);
		List<NameValuePair> params = new ArrayList<>();
		// A value that is the path of an existing file makes the whole request multipart: the file
		// becomes a part with its file name, and "7" stays a plain text part.
		params.add(new BasicNameValuePair("pic", picture.getPath()));
		params.add(new BasicNameValuePair("userId", "7"));
		assertTrue(new HttpPostReturn(url("/ok"), params).returnHttpConnected());
		assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
		String text = new String(body, StandardCharsets.ISO_8859_1);
		assertTrue(text, text.contains("name=\"pic\"; filename=\"" + picture.getName() + "\""));
		assertTrue(text, text.contains(new String(bytes, StandardCharsets.ISO_8859_1)));
		// A part's headers end with a blank line, then the value, then CRLF before the next
		// boundary.
		assertTrue(text, text.contains("name=\"userId\"") && text.contains("\r\n\r\n7\r\n"));
		picture.delete();
	}

	private static TimePatternCompile time(LocalDate day, String type) {
		// Noon in the system zone is converted the same way it is read back, so the parser should
		// see this very day and the hour 12:00.
		long noon = day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		return new TimePatternCompile("/Date(" + noon + ")/", type);
	}

	@Test
	public void monthAndWeekdayNamesInLeapAndCommonYears() {
		// The short weekday names are not all three letters ("Tues", "Thur"), so they are listed
		// here instead of cut from the JDK names.
		String[] shortWeek = { "Mon", "Tues", "Wed", "Thur", "Fri", "Sat", "Sun" };
		// 2023 is common, 2024 is a leap year, 2100 is a century year that is not leap and 2000 is
		// leap by the 400 rule; walking every day checks the weekday across each February.
		for (int year : new int[] { 2023, 2024, 2100, 2000 }) {
			for (LocalDate day = LocalDate.of(year, 1, 1); day.getYear() == year; day = day.plusDays(1)) {
				DayOfWeek weekday = day.getDayOfWeek();
				assertEquals(day.toString(), weekday.getDisplayName(TextStyle.FULL, Locale.ENGLISH),
						time(day, "long").getWeek("long"));
				assertEquals(day.toString(), shortWeek[weekday.getValue() - 1], time(day, "short").getWeek("short"));
			}
		}
		for (int month = 1; month <= 12; month++) {
			LocalDate day = LocalDate.of(2024, month, 15);
			String name = day.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
			assertEquals(name, time(day, "long").getMonth());
			// The short month is the first three letters of the English name, e.g. "February"
			// gives "Feb".
			assertEquals(name.substring(0, 3), time(day, "short").getMonth());
			assertEquals("15", time(day, "short").getDate());
			assertEquals("2024", time(day, "short").getYear());
		}
		// The hour comes back as "HH : mm" with spaces around the colon; 29 February is used so
		// the leap day is checked too.
		assertEquals("12 : 00", time(LocalDate.of(2024, 2, 29), "short").getHour());
	}

	@Test
	public void articleParserKeepsWhatItReadBeforeAFault() {
		Map<String, Object> refused = new ArticleJson("{\"status\":false}").parseJson();
		// A refused reply yields only its status, with no data fields.
		assertEquals(1, refused.size());
		assertEquals(false, refused.get("status"));
		Map<String, Object> cut = new ArticleJson("{\"status\":true,\"data\":{\"IsPraise\":true}}").parseJson();
		// The data object has no "Article", so only status and IsPraise are kept: 1 + 1 = 2
		// entries.
		assertEquals(2, cut.size());
		assertEquals(true, cut.get("IsPraise"));
		// Text that is not JSON gives an empty map rather than an exception.
		assertTrue(new ArticleJson("not json").parseJson().isEmpty());
		Map<String, Object> full = new ArticleJson("{\"status\":true,\"data\":{\"IsPraise\":false,\"IsCollect\":true,"
				+ "\"Article\":{\"Id\":4,\"Title\":\"t\",\"PicAddress\":\"/p.png\",\"Summary\":null,\"Content\":\"c\","
				+ "\"CreateTime\":\"/Date(1)/\",\"UpdateTime\":\"/Date(2)/\",\"Category\":2,\"Author\":null,"
				+ "\"PraiseNums\":3,\"ReadNums\":5}}}").parseJson();
		// Worked count: status, IsPraise and IsCollect make 3, plus the 11 Article fields, gives
		// 14.
		assertEquals(14, full.size());
		// A JSON null is stored as a non-null object whose text is "null", so a caller can call
		// toString() on it.
		assertEquals("null", full.get("Summary").toString());
		assertEquals(4, full.get("Id"));
	}
}
