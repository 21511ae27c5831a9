<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Details saved</title></head>
<body>
<h1>Details saved</h1>
<%@ include file="WEB-INF/messages.jspf" %>
<p>The details have been saved: this window can be closed.</p>
</body>
</html>
