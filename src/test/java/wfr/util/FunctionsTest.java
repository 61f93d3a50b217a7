/*
 * Exercises Functions and a few neighbouring helpers, one purpose per test. The tests cover SQL
 * parameter binding on in-memory H2, files with GZIP and Base64, JSON and XML conversion, and date
 * and locale-aware number parsing. They also cover HTML, XML and JS escaping, cookies, and
 * fetching a URL from a one-shot local HTTP server. The TemporaryFolder rule gives each test a
 * fresh folder, and a test that sets WFRConfig's static context clears it in finally.
 */
package wfr.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.ArgumentCaptor;

import wfr.sys.Data;

/**
 * Functions as rule code and pages call it, one test per purpose. Where a function hands on to an
 * erased text (a replacement, a pattern) the test asserts only what holds whatever that text is.
 */
public class FunctionsTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sqlParametersAndTypes() throws Exception {
		// An in-memory H2 database lasts while a connection to it is open, so closing this one
		// drops table t.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:functions")) {
			c.createStatement().execute("CREATE TABLE t (s VARCHAR(10), n BIGINT, i INT, d DATE, ts TIMESTAMP, b VARBINARY(4))");
			PreparedStatement insert = c.prepareStatement("INSERT INTO t VALUES (?, ?, ?, ?, ?, ?)");
			// GregorianCalendar months start at 0, so 11 is December; midnight has no time part,
			// morning carries 10:30.
			Date midnight = new GregorianCalendar(2026, 11, 17).getTime();
			Date morning = new GregorianCalendar(2026, 11, 17, 10, 30).getTime();
			// Each element binds to the placeholder at its position: the empty string is stored as
			// NULL, the Data of null value as an INTEGER NULL.
			Functions.setParams(insert, Arrays.asList("", 5L, new Data(null, Types.INTEGER), midnight, morning, new byte[] {1, 2}));
			insert.executeUpdate();
			ResultSet rs = c.createStatement().executeQuery("SELECT * FROM t");
			rs.next();
			assertNull(rs.getString(1));
			assertEquals(5L, rs.getLong(2));
			// getInt gives 0 for NULL, so only wasNull tells that the column is empty.
			rs.getInt(3);
			assertTrue(rs.wasNull());
			assertEquals(java.sql.Date.valueOf("2026-12-17"), rs.getDate(4));
			assertEquals(new Timestamp(morning.getTime()), rs.getTimestamp(5));
			assertArrayEquals(new byte[] {1, 2}, rs.getBytes(6));
		}
		// The checks take a java.sql.Types code, precision and scale: NUMERIC(10,2) counts as a
		// double, and TIMESTAMP counts as a date but TIME does not.
		assertTrue(Functions.isSQLInteger(Types.INTEGER, 0, 0));
		assertTrue(Functions.isSQLDouble(Types.NUMERIC, 10, 2));
		assertFalse(Functions.isSQLDouble(Types.VARCHAR, 10, 0));
		assertTrue(Functions.isSQLDate(Types.TIMESTAMP));
		assertFalse(Functions.isSQLDate(Types.TIME));
		assertTrue(Functions.isSQLBoolean(Types.BIT));
	}

	@Test
	public void filesAndCompression() throws Exception {
		File plain = new File(tmp.getRoot(), "a/b/plain.txt");
		// Folders a/b don't exist yet, so saveBytesToFile creates them; the second call's true
		// appends.
		Functions.saveBytesToFile("hello".getBytes(), plain.getPath());
		Functions.saveBytesToFile(" again".getBytes(), plain.getPath(), true);
		assertEquals("hello again", new String(Functions.getBytesFromFile(plain.getPath())));
		File gz = new File(tmp.getRoot(), "plain.gz");
		Functions.compressWithGZIP(plain, gz);
		assertEquals("hello again", Functions.uncompressing(Files.readAllBytes(gz.toPath())));
		assertArrayEquals("hello".getBytes(), Functions.getFromBase64(Functions.encodeStringToBase64("hello".getBytes())));
		// The file inside is gone afterwards, so deleteFolder removes contents too.
		assertTrue(Functions.deleteFolder(new File(tmp.getRoot(), "a")));
		assertFalse(plain.exists());
	}

	@Test
	public void theScriptHashesLoadWithoutTheirFolder() {
		// The folder named here does not exist, and JS.load must still return without throwing.
		WFRConfig.setContext(new File(tmp.getRoot(), "none").getPath());
		try {
			JS.load();
		} finally {
			WFRConfig.setContext((String) null);
		}
	}

	/**
	 * Serializable so SerializedList can write it to a file; every Entry has the GUID e1.
	 */
	static class Entry implements GUIDInterface, java.io.Serializable {
		public String getGUID() {
			return "e1";
		}
	}

	@Test
	public void aListKeptInFilesRemovesAnEntry() throws Exception {
		SerializedList<Entry> list = new SerializedList<Entry>(tmp.newFolder());
		Entry entry = new Entry();
		list.add(entry);
		assertTrue(list.remove(entry));
		assertTrue(list.isEmpty());
		// an element that cannot be written is not kept
		assertFalse(list.add(new Entry() {
			// A plain Object is not Serializable, so writing this element fails.
			Object notSerializable = new Object();
		}));
		assertTrue(list.isEmpty());
	}

	@Test
	public void json() throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("a", "1");
		map.put("b", "x\"y");
		// A quote inside a value checks escaping on the round trip; fromJson(null) gives an empty
		// map, not null.
		assertEquals(map, Functions.fromJson(Functions.toJson(map)));
		assertTrue(Functions.fromJson(null).isEmpty());
		// Each element becomes a key named after its tag, and the text 1 becomes a number;
		// jsonToXml writes no root wrapper.
		assertEquals("{\"r\":{\"v\":1}}", Functions.xmlToJson("<r><v>1</v></r>"));
		assertEquals("<v>1</v>", Functions.jsonToXml("{\"v\":1}"));
	}

	@Test
	public void datesAndNumbers() {
		Date day = Functions.toDate("17/12/2026", "dd/MM/yyyy");
		assertEquals("2026-12-17", Functions.formatDateTime(day, "yyyy-MM-dd"));
		assertNull(Functions.toDate("not a date", "dd/MM/yyyy"));
		Locale brazil = new Locale("pt", "BR");
		// In pt-BR the dot groups thousands and the comma marks decimals, so 1.234,5 is 1234.5. A
		// whole number comes back as the Long 12, and text with no number comes back as null.
		assertEquals(1234.5, Functions.toNumber("1.234,5", brazil).doubleValue(), 0);
		assertEquals(12L, Functions.toNumber("12", brazil));
		assertNull(Functions.toNumber("x", brazil));
		assertEquals(1234.5, Functions.toNumber("1,234.5", Locale.US).doubleValue(), 0);
		assertTrue(Functions.isNumeric("42"));
		assertFalse(Functions.isNumeric("4x"));
	}

	@Test
	public void aNameIsHeldByOneCallerAtATime() throws Exception {
		// With a timeout of 0 the free name is taken at once.
		assertTrue(StringSemaphore.acquire("a.txt", 0));
		Thread waiter = new Thread(() -> StringSemaphore.acquire("a.txt", 10000));
		waiter.start();
		// Polling until TIMED_WAITING makes the release happen while the waiter is blocked in its
		// 10-second acquire.
		while (waiter.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(10);
		StringSemaphore.release("a.txt");
		waiter.join();
		// the waiter holds the name now
		assertFalse(StringSemaphore.acquire("a.txt", 0));
	}

	@Test
	public void objectsCompareIgnoringCaseWhenAsked() throws Exception {
		// the getter's prefix is erased (Functions.java:1687): a field names the method itself
		assertFalse(Functions.compareObjects("Pen", "PEN", "toString"));
		// With the three flags the comparison treats Pen and PEN as equal, where the plain call
		// does not.
		assertTrue(Functions.compareObjects("Pen", "PEN", true, false, false, "toString"));
	}

	@Test
	public void languagesAreOrderedByTheirDescriptions() {
		// Descriptions decide the order, so the French entry sorts after the US one.
		assertTrue(new Language(Locale.FRANCE, Language.FRENCH).compareTo(new Language(Locale.US)) > 0);
	}

	@Test
	public void escaping() {
		// é is char 233: no raw brackets or quotes remain, and the output ends with the
		// reference's 233;.
		String html = Functions.stringToHTMLString("a<b>\"c\u00e9");
		assertFalse(html.contains("<") || html.contains(">") || html.contains("\""));
		assertTrue(html.startsWith("a") && html.endsWith("233;"));
		// The CRLF pair loses its carriage return but keeps the line feed.
		String xml = Functions.stringToXMLString("x\r\ny");
		assertFalse(xml.contains("\r"));
		assertTrue(xml.contains("\n"));
		assertFalse(Functions.stringToJs("a\r\nb").contains("\r"));
	}

	@Test
	public void aParameterOfACompositeValueIsReplacedWhereItStands() {
		// the delimiters are erased (Functions.java:1506-1508): the new value goes in after the name
		assertEquals("a=1;b=X2", Functions.replaceCompositeValue("a=1;b=2", "b=", "X"));
	}

	@Test
	public void httpAndCookies() throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getCookies()).thenReturn(new Cookie[] {new Cookie("a", "1"), new Cookie("b", "2")});
		assertEquals("2", Functions.getCookie(request, "b"));
		assertNull(Functions.getCookie(request, "c"));
		HttpServletResponse response = mock(HttpServletResponse.class);
		Functions.setCookie(response, "k", "v", "note");
		ArgumentCaptor<Cookie> cookie = ArgumentCaptor.forClass(Cookie.class);
		verify(response).addCookie(cookie.capture());
		assertEquals("v", cookie.getValue().getValue());
		// With no age given, setCookie sets the maximum age to Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, cookie.getValue().getMaxAge());

		String url;
		// Port 0 picks a free port, and a backlog of 1 suffices for the single request.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + listener.getLocalPort() + "/page";
			Thread server = new Thread(() -> {
				try (Socket client = listener.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
					while (!in.readLine().isEmpty());
					OutputStream out = client.getOutputStream();
					// Content-Length 5 lets the client read exactly hello.
					out.write("HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nhello".getBytes());
					out.flush();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			server.start();
			assertEquals("hello", Functions.getURL(url));
			// join waits until the server has answered and closed its socket.
			server.join();
		}
		// Once the listener is closed the port refuses connections, and getURL returns the error
		// text instead of throwing.
		assertTrue(Functions.getURL(url).contains("Connection refused"));
	}
}
