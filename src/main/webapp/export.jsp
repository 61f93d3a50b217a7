<%@ page import="java.sql.ResultSet, wfr.com.WFRExport, wfr.com.WFRForm, wfr.sys.HTMLInterface.HTMLInterface" %>
<%@ taglib prefix="wfr" uri="/WEB-INF/wfr.tld" %>
<wfr:controller requiresAuthentication="true" checkFormAuthorization="true"><%
HTMLInterface hi = HTMLInterface.getInstance(request);
WFRForm form = hi.getSystem().getForm(request.getParameter("form"), hi.getData().connection());
ResultSet rs = hi.getData().getFormResultSet(form.getCodeStr(), request);
WFRExport export = new WFRExport(hi.getData().connection(), out);
String type = request.getParameter("type");
if ("xml".equals(type))
	export.exportToXml(form, rs, form.getGridFields());
else if ("html".equals(type))
	export.exportToHtml(form, rs, form.getGridFields(), hi.getData());
else if ("text".equals(type))
	export.exportToText(form, rs, form.getGridFields());
else
	export.exportSimpleHtml(form, rs, form.getGridFields());
%></wfr:controller>
