/*
 * Collects everything written into an in-memory gzip buffer and sends nothing until close. Close
 * finishes the gzip data, adds two headers, one holding the compressed byte count, then writes,
 * flushes and closes the real response output stream. After close, every write, flush or second
 * close throws IOException.
 */
package wfr.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

public class GZIPResponseStream extends ServletOutputStream
{

    public void write(byte buf[])
        throws IOException
    {
        write(buf, 0, buf.length);
    }

    public void write(int b)
        throws IOException
    {
        if(closed)
            throw new IOException(a.a(""));
        else
            gzipstream.write((byte)b);
    }

    public void close()
        throws IOException
    {
        if(closed)
            throw new IOException(a.a(""));
        gzipstream.finish();
        byte gzip[] = baos.toByteArray();
        // The headers are added before the body is written, because headers added after the
        // response is committed are ignored.
        response.addHeader(a.a(""), Integer.toString(gzip.length));
        response.addHeader(a.a(""), a.a(""));
        output.write(gzip);
        output.flush();
        output.close();
        closed = true;
    }

    public void write(byte buf[], int offset, int len)
        throws IOException
    {
        if(closed)
            throw new IOException(a.a(""));
        else
            gzipstream.write(buf, offset, len);
    }

    public GZIPResponseStream(HttpServletResponse response)
        throws IOException
    {
        baos = null;
        gzipstream = null;
        closed = false;
        this.response = null;
        output = null;
        closed = false;
        this.response = response;
        // The real output stream is fetched here, so creating this stream already calls
        // getOutputStream on the wrapped response.
        output = response.getOutputStream();
        baos = new ByteArrayOutputStream();
        gzipstream = new GZIPOutputStream(baos);
    }

    /**
     * Does nothing, so bytes already in the gzip buffer are kept.
     */
    public void reset()
    {
    }

    public boolean closed()
    {
        return closed;
    }

    public void flush()
        throws IOException
    {
        if(closed)
            throw new IOException(a.a(""));
        else
            gzipstream.flush();
    }

    protected ByteArrayOutputStream baos;
    protected GZIPOutputStream gzipstream;
    protected boolean closed;
    protected HttpServletResponse response;
    protected ServletOutputStream output;

}
