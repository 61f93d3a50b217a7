<%@ page import="java.io.PrintWriter, wfr.sys.Criteria, wfr.sys.HTMLInterface.HTMLForm, wfr.sys.HTMLInterface.HTMLInterface" %>
<%@ taglib prefix="wfr" uri="/WEB-INF/wfr.tld" %>
<wfr:controller requiresAuthentication="true"><%
HTMLInterface hi = HTMLInterface.getInstance(request);
HTMLForm form = new HTMLForm(hi, hi.getSystem(), request.getParameter("form"), hi.getData(), new PrintWriter(out), (Criteria) null, true, true, false, request);
String action = request.getParameter("action");
if ("post".equals(action))
	form.postUpdates();
else if ("delete".equals(action))
	form.delete();
if (action == null)
	form.design();
else
	form.innerHTML(action);
%></wfr:controller>
