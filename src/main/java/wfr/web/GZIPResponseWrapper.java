/*
 * Sends the response body through GZIPResponseStream. getOutputStream creates that stream once,
 * getWriter creates a stream with a PrintWriter in Settings.CHARSET on top, and finishResponse
 * closes whichever was made so the compressed body goes out. A 403 reported through sendError(int,
 * String) makes getWriter return the unwrapped writer instead.
 */
package wfr.web;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import wfr.util.Settings;

public class GZIPResponseWrapper extends HttpServletResponseWrapper
{

    /**
     * Ignored, because a caller only knows the uncompressed length, and GZIPResponseStream.close
     * adds the compressed byte count itself.
     */
    public void setContentLength(int i)
    {
    }

    public void flushBuffer()
        throws IOException
    {
        if(stream != null)
            stream.flush();
    }

    public ServletOutputStream createOutputStream()
        throws IOException
    {
        return new GZIPResponseStream(origResponse);
    }

    public void finishResponse()
    {
        try
        {
            // Closing the writer also closes the stream under it, so only one of the two is
            // closed, and any IOException is dropped.
            if(writer != null)
                writer.close();
            else
            if(stream != null)
                stream.close();
        }
        catch(IOException e) { }
    }

    public PrintWriter createWriter()
        throws IOException
    {
        return new PrintWriter(new OutputStreamWriter(stream, Settings.CHARSET));
    }

    public GZIPResponseWrapper(HttpServletResponse httpservletresponse)
    {
        super(httpservletresponse);
        origResponse = null;
        stream = null;
        writer = null;
        error = 0;
        origResponse = httpservletresponse;
    }

    public ServletOutputStream getOutputStream()
        throws IOException
    {
        if(stream == null)
            stream = createOutputStream();
        return stream;
    }
    
    @Override
    public void sendError(int sc, String msg) throws IOException
    {
        super.sendError(sc, msg);
        error = sc;
    }
    
    @Override
    public PrintWriter getWriter()
        throws IOException
    {
        // After a 403, the error page is written uncompressed through the wrapped response.
        if(error == HttpServletResponse.SC_FORBIDDEN)
        {
            return super.getWriter();
        }
            
        if(writer != null)
            return writer;
        // This replaces any stream that getOutputStream made earlier.
        stream = createOutputStream();
        writer = createWriter();
        return writer;
    }

    protected HttpServletResponse origResponse;
    protected ServletOutputStream stream;
    protected PrintWriter writer;
    protected int error;

}
