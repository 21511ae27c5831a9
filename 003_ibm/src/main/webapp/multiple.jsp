<%@ page contentType="text/html; charset=UTF-8" %>
<%
	// The details given here are written to every user chosen (forward multiple)
	Integer[] keys = (Integer[]) session.getAttribute("array");
	String[] fields = { "address_1", "address_2", "town", "postcode", "country", "department", "location",
			"company", "org", "team" };
%>
<html>
<head><title>Change the details of several users</title></head>
<body>
<h1>Change the details of <%= null == keys ? 0 : keys.length %> users</h1>
<%@ include file="WEB-INF/messages.jspf" %>
<p>Fields left empty are not changed.</p>
<form method="post" action="updateMultipleDetails.do">
<table>
<% for (int i = 0; i < fields.length; i++) { %>
<tr><td><%= fields[i] %></td><td><input type="text" name="<%= fields[i] %>"></td></tr>
<% } %>
</table>
<p><input type="submit" value="Save"></p>
</form>
<p><a href="home.jsp">Home</a></p>
</body>
</html>
