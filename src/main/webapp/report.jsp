<%@ page import="wfr.com.WFRReport, wfr.sys.HTMLInterface.HTMLInterface" %>
<%@ taglib prefix="wfr" uri="/WEB-INF/wfr.tld" %>
<wfr:controller requiresAuthentication="true" checkReportAuthorization="true"><%
HTMLInterface hi = HTMLInterface.getInstance(request);
WFRReport report = hi.getSystem().getReport(request.getParameter("report"), hi.getData().connection());
%><%= report.getID() %> <%= report.getName() %></wfr:controller>
