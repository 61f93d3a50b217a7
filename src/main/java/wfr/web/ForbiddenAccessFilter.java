/*
 * Rejects every request that reaches this filter with HTTP 403. The error text comes from the
 * request's Resources under ExceptionMessage.INFO_FORBIDDEN_ACCESS, and init and destroy keep no
 * state.
 */
package wfr.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.exceptions.ExceptionMessage;
import wfr.util.Resources;

public class ForbiddenAccessFilter
    implements Filter
{

    public void doFilter(final ServletRequest request, final ServletResponse servletResponse, final FilterChain chain)
        throws IOException, ServletException
    {
        final HttpServletResponse res = (HttpServletResponse) servletResponse;
        final Resources resources = Resources.getInstance( ( HttpServletRequest ) request );
        
        // The chain is never called, so no later filter or servlet sees the request. If the
        // response is a GZIPResponseWrapper, this two-argument sendError is the form that wrapper
        // records.
        res.sendError( HttpServletResponse.SC_FORBIDDEN , resources.getString( ExceptionMessage.INFO_FORBIDDEN_ACCESS ) );
    }

    public void destroy()
    {
    }

    public void init(final FilterConfig filterConfig)
        throws ServletException
    {
    }

}
