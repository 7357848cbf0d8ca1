<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Innpark - Asura</title></head>
<body>
<h2>Bienvenido</h2>
<div id="display" style="font-size:150%"></div>
<form id="ticket" action="${pageContext.request.contextPath}/asura/registro/saveVehiculo.do">
    Placa: <input name="nroPlaca2" size="8">
    Convenio (0 = ninguno): <input name="idConvenio" value="0" size="4">
    <input type="hidden" name="idEmpresa" value="0">
    <button>Tomar tiquete</button>
</form>
<form id="codigo" action="${pageContext.request.contextPath}/asura/updateBarcode.do">
    C&oacute;digo le&iacute;do (Base64): <input name="value"> <button>Enviar</button>
</form>
<form id="tarjeta" action="${pageContext.request.contextPath}/asura/findCardInfo.do"><button>Leer tarjeta</button></form>
<p id="msg"></p>
<img id="img" alt="">
<script>
// Kiosco: tiquete de ingreso, lectura de codigos y texto del visor (consulta cada 2 segundos).
function enviar(f, cb) {
    fetch(f.action, {method: 'POST', body: new URLSearchParams(new FormData(f))})
        .then(function (r) { return r.text(); }).then(cb);
    return false;
}
var msg = document.getElementById('msg');
document.getElementById('ticket').onsubmit = function () {
    return enviar(this, function (t) {
        var r = JSON.parse(t);
        msg.textContent = r.ok || r.error || '';
        document.getElementById('img').src = r.img || '';
    });
};
document.getElementById('codigo').onsubmit = function () {
    return enviar(this, function () { msg.textContent = 'Código enviado.'; });
};
document.getElementById('tarjeta').onsubmit = function () {
    return enviar(this, function (t) { msg.textContent = t; });
};
setInterval(function () {
    fetch('${pageContext.request.contextPath}/asura/findInfo/display.do').then(function (r) { return r.text(); })
        .then(function (t) { if (t) document.getElementById('display').textContent = t; });
}, 2000);
</script>
</body>
</html>
