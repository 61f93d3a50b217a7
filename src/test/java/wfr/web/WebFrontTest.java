package wfr.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import javax.servlet.FilterChain;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * GZIPFilter through the servlet API as the container calls it: the header it reads has an erased
 * name, so no browser request can ask it for compression.
 */
public class WebFrontTest {

	@Test
	public void gzipFilterPassesThroughWhenNotAsked() throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpServletResponse response = mock(HttpServletResponse.class);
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
		final byte[] body = "<html>hello hello hello</html>".getBytes("UTF-8");
		FilterChain chain = mock(FilterChain.class);
		doAnswer(call -> {
			((ServletResponse) call.getArgument(1)).getOutputStream().write(body);
			return null;
		}).when(chain).doFilter(any(), any());
		new GZIPFilter().doFilter(request, response, chain);
		assertArrayEquals(body, gunzip(sent.toByteArray()));
		verify(response).addHeader("", Integer.toString(sent.size()));
	}

	private static byte[] gunzip(byte[] data) throws IOException {
		return new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
	}
}
