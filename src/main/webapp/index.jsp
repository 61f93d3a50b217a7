<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<body>
<p>${pageContext.request.requestURI}</p>
</body>
</html>
