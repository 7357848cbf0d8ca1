<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%
    String content = String.valueOf(request.getParameter("content"));
    String mensaje;
    switch (content) {
        case "noEstacion": mensaje = "Este equipo no est&aacute; registrado como estaci&oacute;n del parqueadero."; break;
        case "noSession": mensaje = "No hay una sesi&oacute;n activa. Ingrese de nuevo."; break;
        case "noAccess": mensaje = "No tiene acceso a esta opci&oacute;n."; break;
        default: mensaje = "Se produjo un error. Intente de nuevo.";
    }
%>
<!DOCTYPE html>
<html>
<head><title>Innpark</title></head>
<body>
<h2>Innpark</h2>
<p><%= mensaje %></p>
<p><a href="${pageContext.request.contextPath}/">Ir al inicio</a></p>
</body>
</html>
