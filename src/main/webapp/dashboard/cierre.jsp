<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Fin del turno: al terminar la sesion SessionListener cierra la caja e imprime el cierre. --%>
<% session.invalidate(); %>
<!DOCTYPE html>
<html>
<head><title>Innpark - Turno cerrado</title></head>
<body>
<h2>Turno cerrado</h2>
<p>La sesi&oacute;n termin&oacute;.</p>
<p><a href="${pageContext.request.contextPath}/">Ingresar de nuevo</a></p>
</body>
</html>
