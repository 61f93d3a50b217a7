/*
 * Keeps attributes in a concurrent map for the life of the object; the deprecated value methods
 * delegate to the attribute methods, so both views share one map. No container tracks this
 * session: the interval is only stored and returned, and the access time never moves.
 */
package wfr.web;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * An in-memory session for code that runs outside a container request (see WebrunRequestWrapper).
 */
@SuppressWarnings("deprecation")
public class WebrunSessionWrapper implements HttpSession {
	/**
	 * A random UUID, so each instance gets its own id.
	 */
	private final String id = UUID.randomUUID().toString();
	private final long creationTime = System.currentTimeMillis();
	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
	private int maxInactiveInterval;

	@Override
	public long getCreationTime() {
		return creationTime;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public long getLastAccessedTime() {
		// Reads on attributes don't update it; it always equals the creation time.
		return creationTime;
	}

	@Override
	public ServletContext getServletContext() {
		return null;
	}

	@Override
	public void setMaxInactiveInterval(int interval) {
		this.maxInactiveInterval = interval;
	}

	@Override
	public int getMaxInactiveInterval() {
		return maxInactiveInterval;
	}

	@Override
	public HttpSessionContext getSessionContext() {
		return null;
	}

	@Override
	public Object getAttribute(String name) {
		// ConcurrentHashMap rejects a null key, so a null name throws NullPointerException here.
		return attributes.get(name);
	}

	@Override
	public Object getValue(String name) {
		return getAttribute(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		// The enumeration runs over the live key set, which is weakly consistent: attributes
		// changed while it is read don't cause ConcurrentModificationException.
		return Collections.enumeration(attributes.keySet());
	}

	@Override
	public String[] getValueNames() {
		return attributes.keySet().toArray(new String[0]);
	}

	@Override
	public void setAttribute(String name, Object value) {
		// ConcurrentHashMap refuses null values, so a null value removes the name instead, the
		// same as removeAttribute.
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	@Override
	public void putValue(String name, Object value) {
		setAttribute(name, value);
	}

	@Override
	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	@Override
	public void removeValue(String name) {
		removeAttribute(name);
	}

	@Override
	public void invalidate() {
		// Only empties the attributes; the object stays usable and keeps its id.
		attributes.clear();
	}

	@Override
	public boolean isNew() {
		return true;
	}
}
