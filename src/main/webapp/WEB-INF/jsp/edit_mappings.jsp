<%@ page contentType="text/html" import="java.util.Iterator,java.util.Set,message.MessageBoxKey,message.MessageCentre" %>
<%@ page import="static message.portlets.Portlet2.escapeHtml" %>
<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<portlet:defineObjects/>
<%--
  Mapping form of a portlet's message boxes, from the request attributes set
  by MessageUtils.prepareMappingForm; the fields are those that
  MessageUtils.processMappingForm reads.
--%>
<%
    String mapMsg = (String) renderRequest.getAttribute("mapMsg");
    MessageCentre msgCentre = (MessageCentre) renderRequest.getAttribute("messageCentre");
    Set inputKeys = (Set) renderRequest.getAttribute("inputKeys");
    Set outputKeys = (Set) renderRequest.getAttribute("outputKeys");
    Set globalBoxKeys = (Set) renderRequest.getAttribute("globalBoxKeys");
    Set availableSourceKeys = (Set) renderRequest.getAttribute("availableSourceKeys");
%>
<% if (mapMsg != null) { %><p><b><%= escapeHtml(mapMsg) %></b></p><% } %>
<p>Mappings of <%= escapeHtml((String) renderRequest.getAttribute("portletID")) %></p>
<form action="<portlet:actionURL portletMode="edit"/>" method="post">
<b>Inputs</b>:<br/>
<%
    int n = 1;
    for (Iterator it = inputKeys.iterator(); it.hasNext(); n++) {
        MessageBoxKey input = (MessageBoxKey) it.next();
        MessageBoxKey source = msgCentre.findInputSource(input);
%>
<input type="hidden" name="inputName<%= n %>" value="<%= escapeHtml(input.formString()) %>"/>
<%= escapeHtml(input.getName()) %> reads
<select name="inputSource<%= n %>">
<%      for (Iterator keys = availableSourceKeys.iterator(); keys.hasNext(); ) {
            MessageBoxKey key = (MessageBoxKey) keys.next(); %>
<option value="<%= escapeHtml(key.formString()) %>"<%= key.equals(source) ? " selected=\"selected\"" : "" %>><%= escapeHtml(key.toString()) %></option>
<%      } %>
</select><br/>
<%  } %>
<b>Outputs</b>:<br/>
<%
    n = 1;
    for (Iterator it = outputKeys.iterator(); it.hasNext(); n++) {
        MessageBoxKey output = (MessageBoxKey) it.next();
        Set targets = msgCentre.findOutputTargets(output);
%>
<input type="hidden" name="outputName<%= n %>" value="<%= escapeHtml(output.formString()) %>"/>
<%= escapeHtml(output.getName()) %> sends to
<%      for (Iterator keys = globalBoxKeys.iterator(); keys.hasNext(); ) {
            MessageBoxKey key = (MessageBoxKey) keys.next(); %>
<label><input type="checkbox" name="outputTargets<%= n %>" value="<%= escapeHtml(key.formString()) %>"<%= targets.contains(key) ? " checked=\"checked\"" : "" %>/><%= escapeHtml(key.toString()) %></label>
<%      } %>
and the new box <input type="text" name="newOutputTargetName<%= n %>"/>
in namespace <input type="text" name="newOutputTargetNamespace<%= n %>"/><br/>
<%  } %>
<input type="submit" value="Save mappings"/>
</form>
<a href="<portlet:renderURL portletMode="view"/>">Back to view</a>
