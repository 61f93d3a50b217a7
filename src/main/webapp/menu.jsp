<%@ page import="wfr.sys.HTMLInterface.HTMLInterface, wfr.sys.HTMLInterface.HTMLTree" %>
<%@ taglib prefix="wfr" uri="/WEB-INF/wfr.tld" %>
<wfr:controller requiresAuthentication="true"><%
HTMLInterface hi = HTMLInterface.getInstance(request);
HTMLTree tree = new HTMLTree(hi, hi.getSystem(), out);
tree.setAccess(hi.getAccess());
tree.design(hi.getSystem().getMenus());
%></wfr:controller>
