<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List,org.json.JSONArray,org.json.JSONObject,org.apache.struts.util.LabelValueBean" %>
<%
    JSONArray grid = (JSONArray) request.getAttribute("grid");
    StringBuilder medios = new StringBuilder();
    for (Object o : (List) request.getAttribute("medios")) {
        LabelValueBean m = (LabelValueBean) o;
        medios.append("<option value=\"").append(m.getValue()).append("\">").append(m.getLabel()).append("</option>");
    }
%>
<!DOCTYPE html>
<html>
<head><title>Innpark - Mensualidades</title></head>
<body>
<h2>Mensualidades por cobrar</h2>
<table border="1">
    <tr><th>Documento</th><th>Nombre</th><th>Correo</th><th>Desde</th><th>Hasta</th><th>Valor</th><th>Cobro</th></tr>
    <% for (int i = 0; i < grid.length(); i++) { JSONObject r = grid.getJSONObject(i); %>
    <tr>
        <td><%= r.get("nroDcto") %></td><td><%= r.get("nombres") %></td><td><%= r.get("email") %></td>
        <td><%= r.get("fDesde") %></td><td><%= r.get("fHasta") %></td><td><%= r.get("valor") %></td>
        <td><form method="post" action="${pageContext.request.contextPath}/mensualidades/pagar.do">
            <input type="hidden" name="id" value="<%= r.get("idM") %>">
            <select name="medio"><%= medios %></select> Referencia: <input name="referencia" size="10">
            <button>Cobrar</button></form></td>
    </tr>
    <% } %>
</table>
<% if (grid.length() == 0) { %><p>No hay mensualidades por cobrar.</p><% } %>
<p><a href="${pageContext.request.contextPath}/dashboard/inicio.do">Volver a la caja</a></p>
</body>
</html>
