<%@ page contentType="text/html; charset=ISO-8859-1" %>
<%@ taglib prefix="wfr" uri="/WEB-INF/wfr.tld" %>
<wfr:controller>
<html>
<head>
<wfr:import src="page.js"/>
</head>
<body>
<p><wfr:message key="LABEL_SYSTEMS"><wfr:param value="${wfr:version()}"/></wfr:message></p>
</body>
</html>
</wfr:controller>
