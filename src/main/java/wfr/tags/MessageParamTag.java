/*
 * Adds one parameter to the nearest enclosing MessageTag. The value is the trimmed body text when
 * the body is not blank, otherwise the value attribute. It is then optionally replaced by its
 * resource lookup and escaped for JavaScript. Parameters reach the host in the order their tags
 * run inside its body.
 */
package wfr.tags;

import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import wfr.exceptions.ExceptionMessage;
import wfr.util.Functions;
import wfr.util.Resources;

public class MessageParamTag extends SimpleTagSupport {

    private boolean js = false;
    private String value;
    private boolean useProperties = false;

    public String getValue() {
        return value;
    }

    public void setJs(boolean js) {
        this.js = js;
    }

    public boolean getUseProperties() {
        return useProperties;
    }


    public void setValue(String value) {
        this.value = value;
    }


    public void setUseProperties(boolean useProperties) {
    this.useProperties = useProperties;
    }


    public boolean getJs() {
        return js;
    }

    public void doTag() throws JspException, IOException {
        PageContext pageContext = (PageContext) getJspContext();
        Resources res = Resources.getInstance((HttpServletRequest) pageContext.getRequest());
        // Walks up the parent chain, so the message tag may sit several levels above this one.
        MessageTag hostTag = (MessageTag) findAncestorWithClass(this, MessageTag.class);
        if (null != hostTag) {
            String paramValue = value;

            if (getJspBody() != null) {
                StringWriter swriter = new StringWriter();
                getJspBody().invoke(swriter);
                // A blank body falls back to the value attribute; for example, a body of "  "
                // keeps value, while " x " gives "x".
                if (swriter.toString().trim().length() > 0) {
                    paramValue = swriter.toString().trim();
                }
            }

            // The lookup happens before escaping, so when both options are on, it is the looked-up
            // text that gets escaped.
            if (useProperties) {
                paramValue = res.getString(paramValue);
            }
            if (js) {
                paramValue = Functions.stringToJs(paramValue);
            }
            hostTag.addList(paramValue);
        } else {
            // Used outside any message tag, the tag fails rather than dropping its value silently.
            throw new JspException(res.getString(ExceptionMessage.ERROR_UNDEFINED_MESSAGE_TAG));
        }
    }
}
