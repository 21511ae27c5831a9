<%@ page contentType="text/html; charset=UTF-8" import="com.ibm.uk.greenock.asset.*" %>
<%
	// The users, the groups or one group's members; the list shown is kept in the session as
	// "mainresulttable", whose rows the actions take by number (row=1 or row=1,3).
	String list = request.getParameter("list");
	String auth = User.getAuth(session);
	boolean admin = User.checkAuth(auth, Props.getInstance().getProperty("update.details.auth", "A"));
	ResultTable rt = null;
	String groupKey = request.getParameter("groupKey");
	if (admin) {
		if ("groups".equals(list)) {
			rt = Query.runQuery("SELECT GROUPKEY,NAME,DESCRIPTION FROM $#SCHEMA.USER_GROUP ORDER BY GROUPKEY");
		} else if ("members".equals(list) && null != groupKey) {
			rt = DB.runQuery("SELECT M.GROUPKEY,U.USERKEY,U.USERID,U.FORENAME,U.SURNAME FROM $#SCHEMA.GROUP_MEMBERS M,$#SCHEMA.USERS U"
					+ " WHERE M.USERKEY=U.USERKEY AND M.GROUPKEY=? ORDER BY U.USERKEY", Integer.parseInt(groupKey));
		} else {
			list = "users";
			rt = Query.runQuery("SELECT USERKEY,USERID,FORENAME,SURNAME,EMAIL,AUTHORITY FROM $#SCHEMA.USERS ORDER BY USERKEY");
		}
		session.setAttribute("mainresulttable", rt);
	}
%>
<html>
<head><title>Users</title></head>
<body>
<h1><%= "groups".equals(list) ? "Groups" : "members".equals(list) ? "Group members" : "Users" %></h1>
<%@ include file="WEB-INF/messages.jspf" %>
<p><a href="home.jsp">Home</a> <a href="changeDetails.do">My details</a> <a href="logoff.do">Log off</a></p>
<% if (null != rt) { %>
<table border="1">
<tr><th>row</th>
<% for (int c = 1; c <= rt.getColumnCount(); c++) { %><th><%= rt.getColumnName(c) %></th><% } %>
<th></th></tr>
<% for (int r = 1; r <= rt.getRowCount(); r++) { %>
<tr><td><%= r %></td>
<% for (int c = 1; c <= rt.getColumnCount(); c++) { %><td><%= null == rt.getString(r, c) ? "" : ResponseUtils.filter(rt.getString(r, c)) %></td><% } %>
<td>
<% if ("users".equals(list)) { %>
<a href="changeDetails.do?userKey=<%= rt.getInt(r, "USERKEY") %>">change</a>
<a href="group.do?action=ADDUSER&amp;row=<%= r %>">add to a group</a>
<form method="post" action="updateUserPassword.do" style="display:inline">
<input type="hidden" name="userkey" value="<%= rt.getInt(r, "USERKEY") %>">
<input type="hidden" name="userid" value="<%= ResponseUtils.filter(rt.getString(r, "USERID")) %>">
<input type="password" name="password"><input type="submit" value="set password"></form>
<% } else if ("groups".equals(list)) { %>
<a href="userpage.jsp?list=members&amp;groupKey=<%= rt.getInt(r, "GROUPKEY") %>">members</a>
<a href="group.do?action=EDITGROUP&amp;row=<%= r %>">change</a>
<a href="group.do?action=REMOVEALLUSERS&amp;row=<%= r %>">remove all users</a>
<a href="group.do?action=DELETEGROUP&amp;row=<%= r %>">delete</a>
<% } else { %>
<a href="group.do?action=REMOVEUSER&amp;row=<%= r %>">remove from the group</a>
<% } %>
</td></tr>
<% } %>
</table>
<% if ("users".equals(list)) { %>
<form method="get" action="changeDetails.do">Rows (e.g. 1,3 or All) <input type="text" name="row"><input type="submit" value="change details"></form>
<form method="get" action="group.do"><input type="hidden" name="action" value="ADDUSER">Rows <input type="text" name="row"><input type="submit" value="add to a group"></form>
<p><a href="register.do?formState=0">New user</a> <a href="userpage.jsp?list=groups">Groups</a></p>
<% } else { %>
<p><a href="group.do?action=NEWGROUP">New group</a> <a href="userpage.jsp">Users</a></p>
<% } %>
<% } %>
</body>
</html>
