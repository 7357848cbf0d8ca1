<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.cynonia.innpark.struts.minuta.MinutaForm,org.apache.struts.util.LabelValueBean" %>
<% MinutaForm mf = (MinutaForm) request.getAttribute("MinutaForm"); %>
<!DOCTYPE html>
<html>
<head><title>Innpark - Minuta</title></head>
<body>
<h2>Minuta</h2>
<p style="color:red">${noLogging}</p>
<p>${message}</p>

<h3>Ronda: identificaci&oacute;n del vigilante</h3>
<form method="post" action="${pageContext.request.contextPath}/minuta/validarRonda.do">
    Usuario: <input name="usuario"> Clave: <input type="password" name="clave"> <button>Validar</button>
</form>

<h3>Nueva anotaci&oacute;n ${empty usuaRondero ? '' : '- ronda de '}${usuaRondero.usuario}</h3>
<form method="post" action="${pageContext.request.contextPath}/minuta/save.do">
    <input type="hidden" name="perId" value="${empty usuaRondero ? sessionScope.usuario.persona.id : usuaRondero.persona.id}">
    Tipo: <select name="tipo">
    <% if (mf != null && mf.getTipos() != null) for (Object o : mf.getTipos()) { LabelValueBean t = (LabelValueBean) o; %>
        <option value="<%= t.getValue() %>"><%= t.getLabel() %></option>
    <% } %></select><br>
    <textarea name="anotacion" rows="3" cols="50"></textarea><br>
    <button>Guardar</button>
</form>

<h3>Consultar</h3>
<a href="${pageContext.request.contextPath}/minuta/list.do?tipo=0">Anotaciones de hoy</a>
<form method="get" action="${pageContext.request.contextPath}/minuta/list.do">
    <input type="hidden" name="tipo" value="1"> Minuta en PDF, fecha (yyyyMMdd): <input name="fecha"> <button>Ver</button>
</form>
<p><a href="${pageContext.request.contextPath}/dashboard/inicio.do">Volver a la caja</a></p>
</body>
</html>
