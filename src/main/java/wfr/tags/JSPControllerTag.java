/*
 * Runs a JspAction before the page body is evaluated. Tag attributes arrive through the setters
 * and are held in protected flags. In doStartTag those flags are copied onto a new action for the
 * current request, and then doAction runs. If anything in that try block throws,
 * Controller.handleException takes over and the body is skipped. If the handler also fails, the
 * error surfaces as a JspException.
 */
package wfr.tags;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import unnamed.a;

import wfr.util.Settings;
import wfr.web.Controller;
import wfr.web.actions.JspAction;

/**
 * JSP tag that runs a JspAction for the current page before its body is evaluated.
 */
public class JSPControllerTag extends BodyTagSupport {

    protected boolean allowsExternalAccess;
    protected boolean checkFormAuthorization;
    protected boolean checkReportAuthorization;
    protected boolean checkRuleAuthorization;
    /**
     * Defaults to true at field initialisation; the constructor leaves it alone, unlike the other
     * flags.
     */
    protected boolean isCacheable = true;
    protected boolean isInnerPrintWriter;
    protected boolean requiresAuthentication;
    protected boolean requiresManagerUser;
    protected boolean showLoadTime;


    public void setCheckReportAuthorization(boolean checkReportAuthorization) {
        this.checkReportAuthorization = checkReportAuthorization;
    }

    /**
     * All other flags start false, except showLoadTime, so an attribute left off a page keeps
     * these values.
     */
    public JSPControllerTag() {
        super();
        this.requiresAuthentication = false;
        this.isInnerPrintWriter = false;
        this.requiresManagerUser = false;
        this.showLoadTime = true;
        this.allowsExternalAccess = false;
        this.checkFormAuthorization = false;
        this.checkRuleAuthorization = false;
        this.checkReportAuthorization = false;
    }

    public void setShowLoadTime(boolean showLoadTime) {
        this.showLoadTime = showLoadTime;
    }

    public void doInitBody() throws JspException {
    }

    public void setCheckFormAuthorization(boolean checkFormAuthorization) {
        this.checkFormAuthorization = checkFormAuthorization;
    }

    public void setAllowsExternalAccess(boolean allowsExternalAccess) {
        this.allowsExternalAccess = allowsExternalAccess;
    }

    public boolean isShowLoadTime() {
        return showLoadTime;
    }

    public void setCacheable(boolean isCacheable) {
        this.isCacheable = isCacheable;
    }

    public void setInnerPrintWriter(boolean isInnerPrintWriter) {
        this.isInnerPrintWriter = isInnerPrintWriter;
    }

    public boolean isRequiresManagerUser() {
        return requiresManagerUser;
    }

    public boolean isCacheable() {
        return isCacheable;
    }

    public boolean isRequiresAuthentication() {
        return requiresAuthentication;
    }

    public boolean isCheckFormAuthorization() {
        return checkFormAuthorization;
    }

    public boolean isCheckReportAuthorization() {
        return checkReportAuthorization;
    }

    public boolean isInnerPrintWriter() {
        return isInnerPrintWriter;
    }

    /**
     * Evaluated once, when the class is initialised, from an a.a piece followed by
     * Settings.CHARSET.
     */
    private static final String CONTENT_TYPE = a.a("") + Settings.CHARSET;
    private static final long serialVersionUID = 6400667157861808478L;

    @Override
    public int doStartTag() throws JspException {
        // Declared outside the try so that, if the JspAction constructor itself throws,
        // handleException receives null as the controller.
        JspAction controller = null;
        HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
        HttpServletResponse response = (HttpServletResponse)this.pageContext.getResponse();

            // Set before the action runs, because a content type only takes effect if it is set
            // before the response is committed.
            response.setContentType(CONTENT_TYPE);

        try {
            // A fresh action is built on every request. Every flag is copied before doAction, so
            // the action sees all of this tag's attribute values when it runs.
            controller = new JspAction(request, response, this.pageContext.getServletContext());
            controller.setCacheable(this.isCacheable);
            controller.setRequiresAuthentication(this.requiresAuthentication);
            controller.setInnerPrintWriter(this.isInnerPrintWriter);
            controller.setRequiresManagerUser(this.requiresManagerUser);
            controller.setShowLoadTime(this.showLoadTime);
            controller.setAllowsExternalAccess(this.allowsExternalAccess);
            controller.setCheckFormAuthorization(this.checkFormAuthorization);
            controller.setCheckRuleAuthorization(this.checkRuleAuthorization);
            controller.setCheckReportAuthorization(this.checkReportAuthorization);
            controller.doAction();
        } catch (Exception e) {
            try {
                Controller.handleException(request, response, controller, e);
                // Once the exception is handled, the body is skipped so the page content is not
                // rendered after the handler has dealt with the response.
                return SKIP_BODY;
            } catch (Exception e1) {
                // A failure inside the handler is wrapped, so the container sees the handler's
                // error rather than the original one.
                throw new JspException(e1);
            }
        }
        // The body is then evaluated straight into the current output without buffering.
        return EVAL_BODY_INCLUDE;
    }


    public void setRequiresAuthentication(boolean requiresAuthentication) {
        this.requiresAuthentication = requiresAuthentication;
    }

    public void setCheckRuleAuthorization(boolean checkRuleAuthorization) {
        this.checkRuleAuthorization = checkRuleAuthorization;
    }

    public boolean isCheckRuleAuthorization() {
        return checkRuleAuthorization;
    }

    public boolean isAllowsExternalAccess() {
        return allowsExternalAccess;
    }

    public void setRequiresManagerUser(boolean requiresManagerUser) {
        this.requiresManagerUser = requiresManagerUser;
    }
}
