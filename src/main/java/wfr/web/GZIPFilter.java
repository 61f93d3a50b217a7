/*
 * Decides for each HTTP request whether to compress the response. When a request header contains a
 * given token, and neither a request parameter nor the request method rules it out, the response
 * is wrapped in GZIPResponseWrapper. The chain then runs against that wrapper, and finishResponse
 * afterwards sends the compressed body; any other request runs the chain on the plain response.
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

import unnamed.a;

public class GZIPFilter
    implements Filter
{

    public void destroy()
    {
    }

    public void init(FilterConfig filterconfig)
    {
    }

    public void doFilter(ServletRequest servletrequest, ServletResponse servletresponse, FilterChain filterchain)
        throws IOException, ServletException
    {
        if(servletrequest instanceof HttpServletRequest)
        {
            HttpServletRequest httpservletrequest = (HttpServletRequest)servletrequest;
            HttpServletResponse httpservletresponse = (HttpServletResponse)servletresponse;
            String headerValue = httpservletrequest.getHeader(a.a(""));
            boolean parameterMatches = "".equalsIgnoreCase(servletrequest.getParameter(a.a("")));
            boolean methodExcluded = httpservletrequest.getMethod().equalsIgnoreCase(a.a(""));
            // A missing header means no compression, and the header only has to contain the token,
            // not equal it.
            if(headerValue != null && headerValue.indexOf(a.a("")) != -1 && !parameterMatches && !methodExcluded)
            {
                GZIPResponseWrapper gzipresponsewrapper = new GZIPResponseWrapper(httpservletresponse);
                filterchain.doFilter(servletrequest, gzipresponsewrapper);
                // This has to run after the chain returns, because the wrapper keeps the
                // compressed body in memory until it is closed.
                gzipresponsewrapper.finishResponse();
            }
            else
            {
                filterchain.doFilter(servletrequest, servletresponse);
            }
        }
    }
}
