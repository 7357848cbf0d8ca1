<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%
    // Zonas a mostrar: ?zonas=1,2 o la zona de la estacion de monitoreo guardada en sesion.
    String zonas = request.getParameter("zonas");
    Object zona = session.getAttribute("zona");
    if (zonas == null && zona != null)
        zonas = (zona instanceof com.cynonia.innpark.beans.Zona) ? String.valueOf(((com.cynonia.innpark.beans.Zona) zona).getId()) : zona.toString();
%>
<!DOCTYPE html>
<html>
<head><title>Innpark - Ocupaci&oacute;n</title></head>
<body>
<h2>Ocupaci&oacute;n del parqueadero</h2>
<table border="1" id="tabla"><tr><th>Zona</th><th>Total</th><th>Ocupadas</th><th>Libres</th></tr></table>
<script>
// Consulta la ocupacion a PanelServlet cada 5 segundos.
var url = '${pageContext.request.contextPath}/getPanelData.do?ocupation=' + encodeURIComponent('<%= zonas == null ? "" : zonas.replaceAll("[^0-9,]", "") %>');
function fila(z) {
    var d = z.D0 || {};
    return '<tr><td>' + z.NZ + '</td><td>' + d.total + '</td><td>' + d.ocupadas + '</td><td>' + d.libres + '</td></tr>';
}
function actualizar() {
    fetch(url).then(function (r) { return r.json(); }).then(function (j) {
        var o = j.ocupation || {}, html = '<tr><th>Zona</th><th>Total</th><th>Ocupadas</th><th>Libres</th></tr>';
        if (o.NZ) html += fila(o); else for (var k in o) html += fila(o[k]);
        document.getElementById('tabla').innerHTML = html;
    });
}
actualizar();
setInterval(actualizar, 5000);
</script>
</body>
</html>
