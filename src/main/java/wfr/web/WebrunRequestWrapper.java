/*
 * Stands in for an HTTP request where no container request exists. Only getSession() has behavior:
 * it returns the one session wrapper created with this object. Every other method returns null,
 * false or 0, or does nothing, so the object carries no parameters, headers, attributes, body,
 * locale or address, and code reached through it must tolerate those empty answers.
 */
package wfr.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

public class WebrunRequestWrapper implements HttpServletRequest {
	/**
	 * Created once in the constructor, so every getSession() call on one wrapper returns the same
	 * object.
	 */
	private WebrunSessionWrapper session;
	
	public WebrunRequestWrapper(){
		this.session = new WebrunSessionWrapper();
	}
	@Override
	public boolean isAsyncSupported() {
		return false;
	}

	@Override
	public String getRequestURI() {
		return null;
	}

	@Override
	public void removeAttribute(String arg0) {
	}

	@Override
	public String getLocalAddr() {
		return null;
	}

	/**
	 * Every parameter reads as absent, whatever the name.
	 */
	@Override
	public String getParameter(String arg0) {
		return null;
	}

	/**
	 * Returns null; isAsyncSupported reports false, so callers should not start async processing
	 * on this object.
	 */
	@Override
	public AsyncContext startAsync() {
		return null;
	}

	@Override
	public String getServerName() {
		return null;
	}

	/**
	 * Ports read as 0, and every address and host name as null.
	 */
	@Override
	public int getServerPort() {
		return 0;
	}

	@Override
	public String getRemoteHost() {
		return null;
	}

	@Override
	public void logout() throws ServletException {
	}

	@Override
	public HttpSession getSession() {
		return this.session;
	}

	@Override
	public String getServletPath() {
		return null;
	}

	/**
	 * Attributes are never stored, so this is null for every name.
	 */
	@Override
	public Object getAttribute(String arg0) {
		return null;
	}

	@Override
	public String getAuthType() {
		return null;
	}

	/**
	 * Raw Enumeration and Map types are used throughout, and each such method returns null, not an
	 * empty collection.
	 */
	@Override
	public Enumeration getParameterNames() {
		return null;
	}

	@Override
	public String[] getParameterValues(String arg0) {
		return null;
	}

	@Override
	public String getRequestedSessionId() {
		return null;
	}

	@Override
	public String getQueryString() {
		return null;
	}

	@Override
	public Enumeration getAttributeNames() {
		return null;
	}

	@Override
	public Enumeration getHeaders(String arg0) {
		return null;
	}

	@Override
	public AsyncContext getAsyncContext() {
		return null;
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public int getLocalPort() {
		return 0;
	}

	@Override
	public String getRemoteAddr() {
		return null;
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		return null;
	}

	@Override
	public String getRealPath(String arg0) {
		return null;
	}

	@Override
	public AsyncContext startAsync(ServletRequest arg0, ServletResponse arg1) {
		return null;
	}

	@Override
	public Enumeration getLocales() {
		return null;
	}

	@Override
	public String getRemoteUser() {
		return null;
	}

	/**
	 * Returns null for either flag, so getSession(true) does not hand out the session that
	 * getSession() returns.
	 */
	@Override
	public HttpSession getSession(boolean arg0) {
		return null;
	}

	@Override
	public Cookie[] getCookies() {
		return null;
	}

	@Override
	public Enumeration getHeaderNames() {
		return null;
	}

	@Override
	public int getRemotePort() {
		return 0;
	}

	@Override
	public void setCharacterEncoding(String arg0)
			throws UnsupportedEncodingException {
	}

	@Override
	public Part getPart(String arg0) throws IOException, IllegalStateException,
			ServletException {
		return null;
	}

	/**
	 * login and logout do nothing and authenticate reports false; getUserPrincipal and
	 * getRemoteUser return null, and isUserInRole is false for every role.
	 */
	@Override
	public void login(String arg0, String arg1) throws ServletException {
	}

	@Override
	public String getPathInfo() {
		return null;
	}

	@Override
	public String getHeader(String arg0) {
		return null;
	}

	@Override
	public boolean authenticate(HttpServletResponse arg0) throws IOException,
			ServletException {
		return false;
	}

	@Override
	public String getScheme() {
		return null;
	}

	@Override
	public BufferedReader getReader() throws IOException {
		return null;
	}

	@Override
	public boolean isRequestedSessionIdFromUrl() {
		return false;
	}

	@Override
	public int getIntHeader(String arg0) {
		return 0;
	}

	@Override
	public StringBuffer getRequestURL() {
		return null;
	}

	@Override
	public boolean isAsyncStarted() {
		return false;
	}

	@Override
	public String getLocalName() {
		return null;
	}

	@Override
	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	@Override
	public String getContextPath() {
		return null;
	}

	@Override
	public DispatcherType getDispatcherType() {
		return null;
	}

	@Override
	public boolean isUserInRole(String arg0) {
		return false;
	}

	@Override
	public Map getParameterMap() {
		return null;
	}

	@Override
	public boolean isRequestedSessionIdValid() {
		return false;
	}

	@Override
	public long getDateHeader(String arg0) {
		return 0;
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public String getCharacterEncoding() {
		return null;
	}

	/**
	 * No dispatcher is available: forwarding through the returned null throws a
	 * NullPointerException.
	 */
	@Override
	public RequestDispatcher getRequestDispatcher(String arg0) {
		return null;
	}

	@Override
	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	@Override
	public ServletContext getServletContext() {
		return null;
	}

	@Override
	public String getPathTranslated() {
		return null;
	}

	/**
	 * Values are discarded, so getAttribute never returns what was set here.
	 */
	@Override
	public void setAttribute(String arg0, Object arg1) {
	}

	/**
	 * Reports 0 rather than -1, so a length check sees an empty body; getInputStream and getReader
	 * return null.
	 */
	@Override
	public int getContentLength() {
		return 0;
	}

	@Override
	public String getProtocol() {
		return null;
	}

	@Override
	public String getMethod() {
		return null;
	}

	@Override
	public Principal getUserPrincipal() {
		return null;
	}

	@Override
	public Collection<Part> getParts() throws IOException,
			IllegalStateException, ServletException {
		return null;
	}

	/**
	 * getLocales also returns null, so no locale can be read from this request.
	 */
	@Override
	public Locale getLocale() {
		return null;
	}

}
