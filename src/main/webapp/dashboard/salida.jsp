<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List,com.cynonia.innpark.beans.Referencia" %>
<%
    List medios = (List) request.getAttribute("mediospago");
    List tipos = (List) request.getAttribute("tiposdcto");
%>
<!DOCTYPE html>
<html>
<head><title>Innpark - Salida</title></head>
<body>
<h2>Salida de veh&iacute;culo</h2>
<form id="buscar" action="${pageContext.request.contextPath}/dashboard/findVehi.do">
    Placa: <input name="placa"> o c&oacute;digo del tiquete: <input name="idVisita"><br>
    Fecha salida (yyyyMMdd HH:mm:ss, vac&iacute;o = ahora): <input name="fechaOut"><br>
    Sticker (id): <input name="idSticker" size="6"> o convenio (id): <input name="idAuxC" size="4">
    <label><input type="checkbox" name="enTarDia" value="true">Tarifa d&iacute;a</label>
    <label><input type="checkbox" name="force24" value="true">Forzar 24h</label><br>
    <button>Liquidar</button>
</form>

<h3>Cliente de la factura</h3>
<form id="cliente" action="${pageContext.request.contextPath}/ajax/findPersona.do">
    <select name="tipoDcto">
    <% if (tipos != null) for (Object o : tipos) { Referencia r = (Referencia) o; %>
        <option value="<%= r.getId() %>"><%= r.getNombre() %></option>
    <% } %></select>
    N&uacute;mero: <input name="nroDcto"> <button>Buscar cliente</button>
</form>

<h3>Cobro</h3>
<form id="cobro" method="post" action="${pageContext.request.contextPath}/dashboard/salidaVehi.do">
    Visita: <input name="idVisita" readonly> Placa: <input name="placa"><br>
    Fecha salida (dd/MM/yyyy HH:mm:ss): <input name="fechaS"> Tarifa: <input name="tarifa"><br>
    Total a pagar: <b id="total"></b><br>
    Medio de pago: <select name="medio">
    <% if (medios != null) for (Object o : medios) { Referencia r = (Referencia) o; %>
        <option value="<%= r.getId() %>"><%= r.getNombre() %></option>
    <% } %></select>
    Referencia: <input name="referencia"><br>
    Cliente (id): <input name="perId" value="0"> Efectivo recibido: <input name="efect" value="0"><br>
    <input type="hidden" name="enTarDia" value="false"><input type="hidden" name="force24" value="false">
    <label><input type="checkbox" name="print" checked>Imprimir</label><br>
    <button>Registrar salida</button>
</form>
<p><a href="${pageContext.request.contextPath}/dashboard/inicio.do">Volver a la caja</a></p>
<pre id="out"></pre>
<script>
// Envia el formulario sin campos vacios (salvo placa) y muestra la respuesta JSON.
function enviar(f, cb) {
    var d = new URLSearchParams();
    new FormData(f).forEach(function (v, k) { if (v !== '' || k === 'placa') d.append(k, v); });
    fetch(f.action, {method: 'POST', body: d}).then(function (r) { return r.text(); }).then(function (t) {
        document.getElementById('out').textContent = t;
        cb(JSON.parse(t));
    });
    return false;
}
var cobro = document.getElementById('cobro');
document.getElementById('buscar').onsubmit = function () {
    return enviar(this, function (r) {
        if (!r.idVisita) return;
        cobro.idVisita.value = r.idVisita; cobro.placa.value = r.placa; cobro.fechaS.value = r.fechaSalida;
        cobro.enTarDia.value = r.enTarDia; cobro.force24.value = r.force24;
        cobro.tarifa.value = 'T' + (r.horasCalculadas.indexOf('D') >= 0 ? 'D' : '') + ' ' + r.tipo;
        document.getElementById('total').textContent = r.totalPagar + ' (' + r.totalHoras + ', ' + r.infoConvenio + ')';
    });
};
document.getElementById('cliente').onsubmit = function () {
    return enviar(this, function (r) { cobro.perId.value = r.id || '0'; });
};
</script>
</body>
</html>
