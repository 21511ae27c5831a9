<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Log on</title></head>
<body>
<h1>Log on</h1>
<%@ include file="WEB-INF/messages.jspf" %>
<form method="post" action="logon.do">
<p>User id <input type="text" name="userid"></p>
<p>Password <input type="password" name="password"></p>
<p><input type="submit" value="Log on">
<input type="submit" name="newuser" value="New user">
<input type="submit" name="forgotpw" value="Forgotten password"></p>
</form>
</body>
</html>
