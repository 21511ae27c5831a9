<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ibm.uk.greenock.actionform.GroupForm,org.apache.struts.util.LabelValueBean" %>
<%
	// A group's name and description, or the group to add users to (forward verify)
	GroupForm form = (GroupForm) request.getAttribute("GroupForm");
	if (null == form) form = new GroupForm();
	String action = null == form.getAction() ? "NEWGROUP" : form.getAction();
	List groups = (List) (null != request.getAttribute("groups") ? request.getAttribute("groups") : session.getAttribute("groups"));
%>
<html>
<head><title>Group</title></head>
<body>
<h1><%= "ADDUSER".equalsIgnoreCase(action) ? "Add users to a group" : "EDITGROUP".equalsIgnoreCase(action) ? "Change a group" : "New group" %></h1>
<%@ include file="WEB-INF/messages.jspf" %>
<form method="post" action="group.do">
<input type="hidden" name="checked" value="true">
<input type="hidden" name="action" value="<%= ResponseUtils.filter(action) %>">
<% if ("ADDUSER".equalsIgnoreCase(action)) { %>
<input type="hidden" name="keys" value="<%= null == form.getKeys() ? "" : ResponseUtils.filter(form.getKeys()) %>">
<p>Group <select name="groupKey">
<% for (int i = 0; null != groups && i < groups.size(); i++) {
	LabelValueBean g = (LabelValueBean) groups.get(i); %>
<option value="<%= ResponseUtils.filter(g.getValue()) %>"><%= ResponseUtils.filter(g.getLabel()) %></option>
<% } %>
</select></p>
<% } else { %>
<input type="hidden" name="groupKey" value="<%= form.getGroupKey() %>">
<p>Name <input type="text" name="groupName" value="<%= null == form.getGroupName() ? "" : ResponseUtils.filter(form.getGroupName()) %>"></p>
<p>Description <input type="text" name="description" value="<%= null == form.getDescription() ? "" : ResponseUtils.filter(form.getDescription()) %>"></p>
<% } %>
<p><input type="submit" value="Save"></p>
</form>
<p><a href="userpage.jsp?list=groups">Groups</a></p>
</body>
</html>
