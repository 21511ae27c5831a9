<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,com.ibm.uk.greenock.asset.*,com.ibm.uk.greenock.group.GroupBean,org.apache.commons.beanutils.PropertyUtils" %>
<%
	// A new user's registration form, or one user's details (forwards registerPage and single)
	RegistrationForm form = (RegistrationForm) request.getAttribute("RegistrationForm");
	if (null == form) form = new RegistrationForm();
	if (null == form.getUserid() && null != session.getAttribute("userid") && null == session.getAttribute("authority")) {
		form.setUserid((String) session.getAttribute("userid"));
	}
	String title = (String) request.getAttribute("title");
	String heading = Props.getInstance().getResource(null == title ? "register.title.add" : title, request.getLocale());
	String[] fields = { "userid", "email", "title", "forename", "surname", "nickname", "initials", "address_1",
			"address_2", "town", "postcode", "state", "country", "tel_no", "mob_no", "company", "location", "org",
			"team", "department", "employeeid", "mailpoint", "floor", "room", "custom1", "custom2", "custom3",
			"custom4", "custom5", "custom6", "custom7", "custom8", "custom9" };
	boolean otherUser = form.getUserkey() != -1 && form.getUserkey() != User.getUserKey(session)
			&& User.checkAuth(User.getAuth(session), Props.getInstance().getProperty("update.details.auth", "A"));
%>
<html>
<head><title><%= heading %></title></head>
<body>
<h1><%= heading %></h1>
<%@ include file="WEB-INF/messages.jspf" %>
<form method="post" action="register.do">
<input type="hidden" name="formState" value="1">
<input type="hidden" name="userkey" value="<%= form.getUserkey() %>">
<table>
<% for (int i = 0; i < fields.length; i++) {
	Object value = PropertyUtils.getSimpleProperty(form, fields[i]); %>
<tr><td><%= fields[i] %></td><td><input type="text" name="<%= fields[i] %>" value="<%= null == value ? "" : ResponseUtils.filter(value.toString()) %>"></td></tr>
<% } %>
<tr><td>password</td><td><input type="password" name="password"></td></tr>
<% if (otherUser) { %>
<tr><td>auth</td><td><input type="text" name="auth" value="<%= null == form.getAuth() ? "" : ResponseUtils.filter(form.getAuth()) %>"></td></tr>
<% } %>
</table>
<% Vector groups = form.getGroups();
for (int i = 0; i < groups.size(); i++) {
	GroupBean g = (GroupBean) groups.get(i); %>
<p><input type="checkbox" name="group[<%= i %>].selected" value="true"<%= g.isSelected() ? " checked" : "" %>> <%= ResponseUtils.filter(g.getName()) %>
<input type="hidden" name="group[<%= i %>].groupKey" value="<%= g.getGroupKey() %>">
<input type="hidden" name="group[<%= i %>].name" value="<%= ResponseUtils.filter(g.getName()) %>">
<input type="hidden" name="group[<%= i %>].wasSelected" value="<%= g.isSelected() %>"></p>
<% } %>
<p><input type="submit" value="Save"></p>
</form>
<p><a href="home.jsp">Home</a></p>
</body>
</html>
