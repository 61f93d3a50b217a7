/*
 * Calls the web classes directly as a container would, with Mockito mocks for requests, responses,
 * sessions and page contexts. The subjects are WFRAdminWebService's login check, GZIPFilter with
 * and without compression, and the import and message tags with their EL helpers. They also
 * include HTMLUpload's multipart parsing and progress, and HTMLDownload's lookup of a registered
 * file. request() and page() build the mocks the tags read, and the inline ServletOutputStreams
 * capture bodies in memory. download() runs the servlet and returns the body, or null on 404;
 * WFRConfig's static context is reset in finally.
 */
package wfr.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.servlet.FilterChain;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import wfr.com.WFRSystem;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.HTMLDownload;
import wfr.sys.HTMLInterface.HTMLUpload;
import wfr.tags.ImportTag;
import wfr.tags.JspFunctionsTag;
import wfr.tags.MessageParamTag;
import wfr.tags.MessageTag;
import wfr.util.Functions;
import wfr.util.WFRConfig;

/**
 * The web jobs through the servlet and JSP API as the container calls them. GZIPFilter: the header it
 * reads has an erased name, so no browser request can ask it for compression. The tags, the upload
 * and the download: on the started webapp they stand behind the controller, which needs a loaded
 * system.
 */
public class WebFrontTest {

	@Test
	public void theAdminServiceListsTheSystemsToTheAdministratorOnly() {
		// A wrong password gets an HTML comment holding the bracketed message key instead of a
		// list.
		assertEquals("<!-- ERROR: [ERROR_INVALID_USER_OR_PASSWORD] -->", new WFRAdminWebService().getSystems("", "wrong"));
	}

	@Test
	public void gzipFilterPassesThroughWhenNotAsked() throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpServletResponse response = mock(HttpServletResponse.class);
		// No encoding header is stubbed, so the filter must hand the request and response on
		// unchanged.
		when(request.getMethod()).thenReturn("GET");
		FilterChain chain = mock(FilterChain.class);
		new GZIPFilter().doFilter(request, response, chain);
		verify(chain).doFilter(request, response);
	}

	@Test
	public void gzipFilterCompressesWhenAsked() throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(request.getMethod()).thenReturn("GET");
		// the header's name is erased, so as written it is the empty name
		when(request.getHeader("")).thenReturn("gzip, deflate");
		final ByteArrayOutputStream sent = new ByteArrayOutputStream();
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int b) {
				sent.write(b);
			}
		});
		// an image's bytes: no text in any charset
		final byte[] body = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, (byte) 0xd8, (byte) 0xe9, 'x', 'x', 'x', 'x'};
		FilterChain chain = mock(FilterChain.class);
		// Stands in for the servlet: it writes the body to the response it is given, which must be
		// the filter's wrapper for compression to happen.
		doAnswer(call -> {
			((ServletResponse) call.getArgument(1)).getOutputStream().write(body);
			return null;
		}).when(chain).doFilter(any(), any());
		new GZIPFilter().doFilter(request, response, chain);
		// The bytes must come back exactly, so the filter compresses them as bytes, not text; the
		// added header carries the compressed length.
		assertArrayEquals(body, gunzip(sent.toByteArray()));
		verify(response).addHeader("", Integer.toString(sent.size()));
	}

	private static byte[] gunzip(byte[] data) throws IOException {
		return new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
	}

	/** A request of no locale, session or cookie, as Resources reads it. */
	private static HttpServletRequest request() {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getSession()).thenReturn(mock(HttpSession.class));
		when(request.getLocales()).thenReturn(Collections.enumeration(Collections.singleton(Locale.US)));
		return request;
	}

	private static PageContext page(HttpServletRequest request, JspWriter out) {
		// Only getRequest and getOut are stubbed; setAttribute calls are recorded for verify.
		PageContext page = mock(PageContext.class);
		when(page.getRequest()).thenReturn(request);
		when(page.getOut()).thenReturn(out);
		return page;
	}

	@Test
	public void importTagWritesTheInclude() throws Exception {
		JspWriter out = mock(JspWriter.class);
		ImportTag tag = new ImportTag();
		tag.setJspContext(page(request(), out));
		// The printed page.js has no spaces, so src is trimmed and a blank version adds nothing.
		tag.setSrc(" page.js ");
		tag.setVersion(" ");
		tag.doTag();
		// the markup around the values is erased, and so is the name that JS.getPath leaves unhashed
		verify(out).println("JavaScript1.2page.js");
		// A null src makes doTag throw with the bracketed key as message.
		tag.setSrc(null);
		try {
			tag.doTag();
			fail();
		} catch (JspException e) {
			assertEquals("[ERROR_UNDEFINED_FILE_PATH]", e.getMessage());
		}
	}

	@Test
	public void messageTagWritesTheMessageWithItsParameters() throws Exception {
		JspWriter out = mock(JspWriter.class);
		PageContext page = page(request(), out);
		final MessageTag message = new MessageTag();
		message.setJspContext(page);
		// With useProperties false the key itself is the pattern, {0} and {1} filled by the param
		// tags in order.
		message.setKey("{0} of {1}");
		message.setUseProperties(false);
		message.setVar("text");
		final MessageParamTag first = new MessageParamTag();
		first.setJspContext(page);
		first.setParent(message);
		// The body wins over value: this parameter becomes 1, trimmed, and ignored goes unused.
		first.setValue("ignored");
		first.setJspBody(fragment(" 1 "));
		final MessageParamTag second = new MessageParamTag();
		second.setJspContext(page);
		second.setParent(message);
		second.setValue("INFO_FORBIDDEN_ACCESS");
		second.setUseProperties(true);
		// The message body runs both param tags, each adding its value to the MessageTag set as
		// its parent.
		message.setJspBody(new JspFragment() {
			public void invoke(java.io.Writer w) throws JspException, IOException {
				first.doTag();
				second.doTag();
			}

			public javax.servlet.jsp.JspContext getJspContext() {
				return null;
			}
		});
		message.doTag();
		// a key missing from the bundle comes back as the code's fallback: the locale, then the key
		verify(page).setAttribute("text", "1 of [INFO_FORBIDDEN_ACCESS]");
		// Without var the tag prints its text to the page's writer.
		MessageTag missing = new MessageTag();
		missing.setJspContext(page);
		missing.setKey("NO_SUCH_KEY");
		missing.doTag();
		verify(out).print("[NO_SUCH_KEY]");
		// A param tag with no enclosing MessageTag fails with the undefined-message-tag key.
		MessageParamTag alone = new MessageParamTag();
		alone.setJspContext(page);
		try {
			alone.doTag();
			fail();
		} catch (JspException e) {
			assertEquals("[ERROR_UNDEFINED_MESSAGE_TAG]", e.getMessage());
		}
	}

	private static JspFragment fragment(final String text) {
		return new JspFragment() {
			public void invoke(java.io.Writer w) throws IOException {
				w.write(text);
			}

			public javax.servlet.jsp.JspContext getJspContext() {
				return null;
			}
		};
	}

	@Test
	public void elFunctions() throws Exception {
		// characters past 159 become numeric references; the references' prefix is erased
		assertEquals("a b233;", JspFunctionsTag.toHTML("a b\u00e9"));
		// the only bundle is the base one, so the locale the code keeps is the root locale
		assertEquals(Locale.ROOT, JspFunctionsTag.locale(request()));
		// locales() is keyed by locale strings such as fr_FR.
		assertTrue(JspFunctionsTag.locales().containsKey("fr_FR"));
	}

	@Test
	public void uploadKeepsItsProgressInTheSession() throws Exception {
		File folder = Files.createTempDirectory("upload").toFile();
		WFRSystem system = mock(WFRSystem.class);
		WFRSystem.SystemSecurityProperties security = mock(WFRSystem.SystemSecurityProperties.class);
		when(system.getSecurityProperties()).thenReturn(security);
		// Only this folder is allowed, so the later upload to /elsewhere is refused.
		when(security.uploadFolderAllowed(folder.getPath())).thenReturn(true);
		// One part with boundary b, whose Windows filename path is cut to a.txt; ISO-8859-1 gives
		// one byte per char.
		byte[] body = ("--b\r\nContent-Disposition: form-data; name=\"f\"; filename=\"C:\\dir\\a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nhello\r\n--b--\r\n").getBytes("ISO-8859-1");
		HttpServletRequest request = request();
		HttpSession session = request.getSession();
		when(request.getMethod()).thenReturn("POST");
		when(request.getContentType()).thenReturn("multipart/form-data; boundary=b");
		when(request.getContentLength()).thenReturn(body.length);
		when(request.getInputStream()).thenReturn(input(body));
		HTMLUpload upload = new HTMLUpload(system);
		assertEquals(Collections.singletonList(new File(folder, "a.txt")), upload.upload(request, folder.getPath()));
		assertEquals("hello", new String(Files.readAllBytes(new File(folder, "a.txt").toPath()), "ISO-8859-1"));
		ArgumentCaptor<Object> progress = ArgumentCaptor.forClass(Object.class);
		// Progress is stored in the session under the class name, then fed back through
		// getAttribute so getProgress can read it.
		verify(session).setAttribute(eq(HTMLUpload.class.getName()), progress.capture());
		when(session.getAttribute(HTMLUpload.class.getName())).thenReturn(progress.getValue());
		// After a full read, bytes read and bytes total both equal the body length.
		assertEquals(body.length, HTMLUpload.getProgress(session).getBytesRead());
		assertEquals(body.length, HTMLUpload.getProgress(session).getBytesTotal());
		try {
			// Any WFRException passes: the folder is not allowed.
			upload.upload(request, "/elsewhere");
			fail();
		} catch (WFRException e) {
		}
	}

	private static ServletInputStream input(byte[] body) {
		// read() gives -1 once the bytes run out, ending the body.
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		return new ServletInputStream() {
			public int read() {
				return in.read();
			}
		};
	}

	@Test
	public void downloadServesTheRegisteredFile() throws Exception {
		File dir = Files.createTempDirectory("download").toFile();
		File file = new File(dir, "tmp/x.jar");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "jar".getBytes("UTF-8"));
		// The webapp root against which the relative path tmp/x.jar is hashed.
		WFRConfig.setContext(dir.getPath());
		try {
			// as WFRAdminWebService.compileWAR builds it: the hash of the path relative to the webapp
			String id = HTMLDownload.createRequest(dir.getPath() + "/tmp/x.jar");
			// Hashes of both the relative and the full path are accepted, while 0 matches neither
			// and gets 404.
			assertEquals("jar", download(id, Functions.hashCode("tmp/x.jar")));
			assertEquals("jar", download(id, Functions.hashCode(file.getPath())));
			assertEquals(null, download(id, "0"));
		} finally {
			WFRConfig.setContext((String) null);
		}
	}

	/** The body served, or null when the servlet answers 404. */
	private static String download(String id, String hash) throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(request.getParameter("id")).thenReturn(id);
		when(request.getParameter("hash")).thenReturn(hash);
		when(request.getParameter("name")).thenReturn("System.jar");
		final ByteArrayOutputStream sent = new ByteArrayOutputStream();
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int b) {
				sent.write(b);
			}
		});
		when(request.getMethod()).thenReturn("GET");
		new HTMLDownload().service(request, response);
		// An empty body means the servlet answered 404, which verify confirms.
		if (sent.size() == 0) {
			verify(response).sendError(404);
			return null;
		}
		// A served file goes out as an attachment named after the name parameter.
		verify(response).setHeader("Content-Disposition", "attachment; filename=\"System.jar\"");
		return sent.toString("UTF-8");
	}
}
