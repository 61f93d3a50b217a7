/*
 * Answers GET and POST with a bare HTTP 403 that carries no message text.
 */
package wfr.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ForbiddenServlet  extends HttpServlet 
{

    private static final long serialVersionUID = 4564066827606360619L;

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // POST goes through doGet so both methods get the same 403, while other HTTP methods keep
        // HttpServlet's default handling.
        doGet(req, resp);
    }
    
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        resp.sendError(403);
    }    
}
