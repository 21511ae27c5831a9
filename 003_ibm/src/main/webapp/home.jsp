<%@ page contentType="text/html; charset=UTF-8" import="com.ibm.uk.greenock.menu.MenuDAO" %>
<html>
<head><title>Home</title>
<script type="text/javascript">
var menuItems = {};
function MenuItem(name, parent, type, enabled, logo, clickType, url, description) {
	this.name = name; this.parent = parent; this.url = url; this.description = description;
}
<% MenuDAO.getInstance().getMenus(session, request.getLocale(), out); %>
</script>
</head>
<body>
<h1>Home</h1>
<%@ include file="WEB-INF/messages.jspf" %>
<ul>
<script type="text/javascript">
for (var id in menuItems) {
	var m = menuItems[id];
	document.write('<li><a href="' + m.url + '" title="' + m.description + '">' + m.name + '</a></li>');
}
</script>
</ul>
<p><a href="logon.jsp">Log on</a></p>
</body>
</html>
