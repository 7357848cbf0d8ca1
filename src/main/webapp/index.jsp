<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<!DOCTYPE html>
<html>
<head><title>Innpark - Ingreso</title></head>
<body>
<h2>Innpark - Ingreso de cajero</h2>
<div style="color:red"><html:errors/></div>
<form id="login" method="post" action="${pageContext.request.contextPath}/login.do">
    Usuario: <input type="text" name="usuario"><br>
    Clave: <input type="password" name="clave"><br>
    <input type="hidden" name="android" value="false">
    <button type="submit">Ingresar</button>
</form>
<h3>Olvid&oacute; su clave</h3>
<form method="post" action="${pageContext.request.contextPath}/login/enviarClave.do">
    Correo: <input type="text" name="email"> <button type="submit">Enviar clave</button>
</form>
<p><small>Versi&oacute;n: ${applicationScope.fechaActualizacion}</small></p>
<script>
// Primer ingreso: si el usuario debe cambiar su clave, la cambia antes de ingresar.
var ctx = '${pageContext.request.contextPath}', checked = false;
function post(url, data) {
    return fetch(url, {method: 'POST', body: new URLSearchParams(data)}).then(function (r) { return r.json(); });
}
document.getElementById('login').onsubmit = function () {
    var f = this;
    if (checked) return true;
    post(ctx + '/login/nuevoUsuario.do', {usuario: f.usuario.value, pass: f.clave.value}).then(function (r) {
        if (r.find !== 'true') { checked = true; f.submit(); return; }
        var nueva = prompt('Primer ingreso: digite su nueva clave');
        if (!nueva) return;
        post(ctx + '/login/cambioClave.do', {id: r.id, old: f.clave.value, 'new': nueva}).then(function (c) {
            alert(c.ok || c.error);
            if (c.ok) { f.clave.value = nueva; checked = true; f.submit(); }
        });
    }).catch(function () { checked = true; f.submit(); });
    return false;
};
</script>
</body>
</html>
