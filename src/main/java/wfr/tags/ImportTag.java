/*
 * Writes one line to the page output, built from a.a pieces, the trimmed version and the path that
 * JS.getPath derives from the trimmed src. A missing or blank src aborts the tag with a
 * JspException whose text comes from the request's Resources.
 */
package wfr.tags;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.util.JS;
import wfr.util.Resources;

/**
 * JSP tag that allows loading javascript library files.
 */
public class ImportTag extends SimpleTagSupport {

    private static final String DEFAULT_VERSION = "JavaScript1.2";
    private String src;
    /**
     * Starts at DEFAULT_VERSION, and doTag puts the default back when the attribute is set to null
     * or blank text.
     */
    private String version = DEFAULT_VERSION;

    public void doTag() throws JspException, IOException {
        PageContext pageContext = (PageContext) getJspContext();
        JspWriter out = pageContext.getOut();
        Resources res = Resources.getInstance((HttpServletRequest) pageContext.getRequest());

        if (null != src && src.trim().length() != 0) {
            // The default is written back into the field, so a blank version is replaced for the
            // rest of this instance's life, not just for this call.
            if (null == this.version || this.version.trim().length() == 0) {
                this.version = DEFAULT_VERSION;
            }
            // Both values are trimmed first, so " v " renders as "v" and surrounding spaces in src
            // never reach JS.getPath.
            out.println(a.a("") + this.version.trim()
                    + a.a("") + JS.getPath(src.trim()) + a.a(""));
        } else {
            throw new JspException(res.getString(ExceptionMessage.ERROR_UNDEFINED_FILE_PATH));
        }
    }
    
    public String getSrc() { 
        return src; 
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public void setSrc(String src) {
        this.src = src;
    }
    
    public String getVersion() {
        return version;
    }
}
