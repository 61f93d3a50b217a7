package wfr.sys.HTMLInterface;

import java.io.Serializable;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRUserNotLogged;
import wfr.util.Config;
import wfr.util.Resources;
import wfr.util.WFRConfig;

/**
 * The administrator's session front: the administration pages open only once the login and
 * password of the admin configuration were given (request parameters named as its keys).
 */
public class HTMLAdminInterface implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String ADMIN_GROUP = "Administrador";
	private static final String LOGIN = "login";
	private static final String PASSWORD = "senha";

	private Resources resources;
	private boolean logged;

	public HTMLAdminInterface(Resources resources) {
		this.resources = resources;
	}

	/**
	 * Lets the page through when the administrator is logged on, or logs him on from the current
	 * request; otherwise writes the refusal (when credentials were given) and throws.
	 */
	public void checkJSPAccess(Writer writer) throws Exception {
		if (logged) {
			return;
		}
		HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();
		String login = request != null ? request.getParameter(LOGIN) : null;
		String password = request != null ? request.getParameter(PASSWORD) : null;
		if (login != null && password != null) {
			Config admin = WFRConfig.admin();
			if (admin.get(ADMIN_GROUP, LOGIN).equalsIgnoreCase(login) && admin.get(ADMIN_GROUP, PASSWORD).equals(password)) {
				logged = true;
				return;
			}
			writer.write(resources.getString(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, login, ""));
		}
		throw new WFRUserNotLogged(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, login, password);
	}
}
