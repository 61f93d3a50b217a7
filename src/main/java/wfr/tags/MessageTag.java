/*
 * Renders a message in doTag. It first invokes its body into the page output, which also lets
 * nested MessageParamTag instances call addList. It then builds the text from key and the
 * collected parameters, either through the request's Resources (the default) or through
 * Functions.formatMessage. An optional a.a replacement and JavaScript escaping follow. Finally the
 * result is printed, or stored as a page attribute when var is set.
 */
package wfr.tags;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Resources;

/**
 * JSP tag that prints a message, optionally formatted with the parameters
 * of nested message parameter tags, or stores it in a page attribute.
 */
public class MessageTag extends SimpleTagSupport {

    /**
     * Filled only through addList during the body invocation; insertion order becomes the
     * positional argument order of the message.
     */
    private List<String> parameters;

    private boolean js;

    private String key;

    private boolean useProperties;

    private String var;

    private boolean useSingleQuotes;

    public MessageTag() {
        super();
        this.js = false;
        this.useProperties = true;
        this.useSingleQuotes = false;
        this.parameters = new LinkedList<String>();
    }

    public void setVar(String var) {
        this.var = var;
    }

    public String getVar() {
        return var;
    }

    public void addList(String entry) {
        this.parameters.add(entry);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void doTag() throws JspException, IOException {
        PageContext pageContext = (PageContext) getJspContext();
        JspWriter out = pageContext.getOut();
        Resources res = Resources.getInstance((HttpServletRequest) pageContext.getRequest());
        // Must run before the message is built, or nested parameters would not yet be in the list.
        // Any literal text in the body is printed ahead of the message.
        if (getJspBody() != null) {
            getJspBody().invoke(out);
        }

        String message;
        if (useProperties) {
            // Without parameters, the key is looked up with no arguments rather than being passed
            // an empty array.
            if (parameters.size() > 0) {
                message = res.getString(key, parameters.toArray());
            } else {
                message = res.getString(key);
            }
        } else {
            if (parameters.size() > 0) {
                message = Functions.formatMessage(key, parameters.toArray());
            } else {
                // With properties off and no parameters, the key itself is the message.
                message = key;
            }
        }

        // The substitution is applied before JavaScript escaping, so the escaping step sees the
        // replaced text.
        if (this.useSingleQuotes) {
            message = message.replace(a.a(""), a.a(""));
        }

        if (js) {
            message = Functions.stringToJs(message);
        }

        // With var set, nothing is printed; the message is stored in page scope under that name
        // instead.
        if (var == null) {
            out.print(message);
        } else {
            pageContext.setAttribute(var, message);
        }
    }

    public void setUseProperties(boolean useProperties) {
    this.useProperties = useProperties;
    }


    public void setJs(boolean js) {
        this.js = js;
    }


    public void setUseSingleQuotes(boolean useSingleQuotes) {
        this.useSingleQuotes = useSingleQuotes;
    }

    public String getKey() {
        return key;
    }


    public boolean getUseProperties() {
        return useProperties;
    }

    public boolean getJs() {
        return js;
    }

    public boolean getUseSingleQuotes() {
        return useSingleQuotes;
    }
}
