<%@ page import="wfr.sys.HTMLInterface.HTMLInterface, wfr.sys.HTMLInterface.HTMLUpload" %>
<%@ taglib prefix="wfr" uri="/WEB-INF/wfr.tld" %>
<wfr:controller requiresAuthentication="true"><%
if (request.getContentType() != null && request.getContentType().startsWith("multipart/"))
	HTMLInterface.getInstance(request).getSystem().getHtmlUpload().upload(request, request.getParameter("folder"));
%><%= HTMLUpload.getProgress(session) %></wfr:controller>
