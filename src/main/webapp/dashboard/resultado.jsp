<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Innpark - Resultado</title></head>
<body>
<h2>Resultado</h2>
<p>${empty message ? 'Operaci&oacute;n realizada.' : message}</p>
<% if (request.getAttribute("mpop") != null) { %><h3>Impresi&oacute;n</h3><pre>${mpop}</pre><% } %>
<% if (request.getAttribute("toPrint") != null) { %><h3>Impresi&oacute;n (Android)</h3><pre>${toPrint}</pre><% } %>
<p><a href="${pageContext.request.contextPath}/dashboard/inicio.do">Volver a la caja</a></p>
</body>
</html>
