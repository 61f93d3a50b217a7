/*
 * Servlet that serves GET and POST alike by forwarding to a page named in a request parameter,
 * after confining that name to the webapp's public files; any rejected name gets a 404.
 */
package wfr.web;

import java.io.IOException;
import java.nio.file.Paths;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.Texts;

public class WFRCore extends HttpServlet {
	
	private static final long serialVersionUID = -7833488598289763222L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException{
		this.process(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException{
		this.process(request, response);
	}
	
	public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException{
		RequestDispatcher dispatcher = null;
		String location = request.getParameter(Texts.text(""));
		// the page stays among the webapp's public files (the dispatcher decodes and normalizes the path)
		String path = location == null || !location.trim().matches("[\\w./-]+") ? null
				: Paths.get("/", location.trim() + Texts.text("")).normalize().toString().replace('\\', '/');
		// Only word characters, dots, slashes and hyphens pass, and a missing or blank name fails
		// the pattern. Normalizing against the root drops leading .. steps, so a/../../WEB-INF/x
		// becomes /WEB-INF/x plus the suffix and is refused here whatever its case.
		if (path == null || path.toUpperCase().matches("/(WEB|META)-INF(/.*)?")) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		
		dispatcher = request.getRequestDispatcher(path);
		
		dispatcher.forward(request,response);
		
	}

}
