<%@ page import="wfr.web.Controller,wfr.web.actions.DebugAction" %><%
	DebugAction action = null;
	try {
		action = new DebugAction(request, response, application);
		action.doAction();
	} catch (Exception e) {
		Controller.handleException(request, response, action, e);
	}
%>
