<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List,com.cynonia.innpark.struts.dashboard.ZonaDao,com.cynonia.innpark.struts.dashboard.VehiculoForm,org.apache.struts.util.LabelValueBean" %>
<%
    List zonas = (List) request.getAttribute("zonas");
    VehiculoForm vf = (VehiculoForm) request.getAttribute("VehiculoForm");
%>
<!DOCTYPE html>
<html>
<head><title>Innpark - Caja</title></head>
<body>
<h2>Caja - ${sessionScope.usuario.usuario}</h2>
<img src="${pageContext.request.contextPath}/usuario/photo.do" alt="foto" width="60">

<h3>Ingreso de veh&iacute;culo</h3>
<form method="post" action="${pageContext.request.contextPath}/dashboard/saveVehi.do">
    Placa: <input type="text" name="nroPlaca2"><br>
    Zona:
    <% if (zonas != null) for (Object o : zonas) { ZonaDao z = (ZonaDao) o; %>
    <label><input type="radio" name="idZona" value="<%= z.getId() %>"><%= z.getName() %></label>
    <% } %><br>
    Color: <select name="color"><option value="0">-</option>
    <% if (vf != null && vf.getColores() != null) for (Object o : vf.getColores()) { LabelValueBean c = (LabelValueBean) o; %>
        <option value="<%= c.getValue() %>"><%= c.getLabel() %></option>
    <% } %></select><br>
    Objetos (8 marcas 0/1): <input type="text" name="objeto" value="[0,0,0,0,0,0,0,0]"><br>
    Empresa temporal (id): <input type="text" name="tempEmpresa" value="0">
    Empresa lote (id): <input type="text" name="idEmpresa" value="0"><br>
    Fecha ingreso (yyyyMMdd HH:mm:ss, vac&iacute;o = ahora): <input type="text" name="fechaIngreso"><br>
    Observaci&oacute;n: <input type="text" name="observation"><br>
    <button type="submit">Registrar ingreso</button>
</form>

<h3>Consultas</h3>
<form action="${pageContext.request.contextPath}/dashboard/findPlaca.do" onsubmit="return enviar(this)">Datos de placa: <input name="placa"><button>Buscar</button></form>
<form action="${pageContext.request.contextPath}/ajax/findEmpresas.do" onsubmit="return enviar(this)">Empresa: <input name="term"><button>Buscar</button></form>
<form action="${pageContext.request.contextPath}/ajax/updatePanel.do" onsubmit="return enviar(this)">Movimientos: zona <input name="idZona" value="0" size="3"> placa <input name="placa" size="8"><button>Ver</button></form>
<form action="${pageContext.request.contextPath}/ajax/updateZonas.do" onsubmit="return enviar(this)">Ocupaci&oacute;n zona: <input name="idZona" size="3"><button>Ver</button></form>
<form action="${pageContext.request.contextPath}/ajax/visitaInfo.do" onsubmit="return enviar(this)">Detalle visita: <input name="visId" size="6"><button>Ver</button></form>
<form action="${pageContext.request.contextPath}/ajax/findSticker.do" onsubmit="return enviar(this)">Sticker: <input name="barcode"><button>Leer</button></form>
<form action="${pageContext.request.contextPath}/ajax/convenios.do" onsubmit="return enviar(this)"><button>Convenios</button></form>

<h3>Lotes de empresas</h3>
<form action="${pageContext.request.contextPath}/dashboard/lote/list.do" onsubmit="return enviar(this)"><button>Cupos por empresa</button></form>
<form action="${pageContext.request.contextPath}/dashboard/lote/vehiculos.do" onsubmit="return enviar(this)">Veh&iacute;culos del lote (empresa,zona): <input name="id" size="6"><button>Ver</button></form>
<form action="${pageContext.request.contextPath}/dashboard/lote/findPlaca.do" onsubmit="return enviar(this)">Lote de la placa: <input name="placa"><button>Ver</button></form>

<h3>Panel de lecturas</h3>
<form action="${pageContext.request.contextPath}/panel/savePlaca.do" onsubmit="return enviar(this)">Corregir placa: parkit <input name="id" size="3"> placa <input name="placa" size="8"><button>Guardar</button></form>
<form action="${pageContext.request.contextPath}/panel/mensualidades.do" onsubmit="return enviar(this)">Mensualidades de la placa: <input name="placa"><button>Ver</button></form>
<form action="${pageContext.request.contextPath}/panel/mensualIn.do" onsubmit="return enviar(this)">Veh&iacute;culos del mensual adentro: <input name="placa"><button>Ver</button></form>
<form action="${pageContext.request.contextPath}/panel/lote.do" onsubmit="return enviar(this)">Lote de la empresa de la placa: <input name="placa"><button>Ver</button></form>

<h3>Mensajes</h3>
<form action="${pageContext.request.contextPath}/mensajes/save.do" onsubmit="return enviar(this)">Mensaje: <input name="msn"><button>Enviar</button></form>
<form action="${pageContext.request.contextPath}/mensajes/list.do" onsubmit="return enviar(this, function (r) { document.getElementById('chat').innerHTML = r.ok || ''; })"><button>Ver mensajes</button></form>
<div id="chat"></div>

<h3>Otras opciones</h3>
<ul>
    <li><a href="${pageContext.request.contextPath}/ajax/formMasters.do">Salida de veh&iacute;culo</a></li>
    <li><a href="${pageContext.request.contextPath}/mensualidades/list.do">Mensualidades por cobrar</a></li>
    <li><a href="${pageContext.request.contextPath}/minuta/inicio.do">Minuta</a></li>
    <li><a href="${pageContext.request.contextPath}/ajax/lastFactura.do">Reimprimir &uacute;ltima factura</a></li>
    <li><a href="${pageContext.request.contextPath}/ajax/openMpop.do">Probar impresora (MPOP)</a></li>
    <li><a href="${pageContext.request.contextPath}/dashboard/cancelacion.do">Registrar cobro cancelado</a></li>
</ul>
<form method="post" action="${pageContext.request.contextPath}/reportes/movimientos.do">
    Reporte de movimientos: fecha (yyyy-MM-dd) <input name="fecha"> zona <input name="idZona" value="0" size="3"> placa <input name="placa" size="8">
    <label><input type="checkbox" name="tard">Tarifa d&iacute;a</label> <label><input type="checkbox" name="sinSalida">Sin salida</label>
    <button>PDF</button>
</form>
<form method="post" action="${pageContext.request.contextPath}/dashboard/cerrarCaja.do">
    Cerrar turno: dinero entregado <input name="banco" value="0"> <button>Cerrar sesi&oacute;n</button>
</form>

<pre id="out"></pre>
<script>
// Envia un formulario de consulta y muestra la respuesta JSON debajo.
function enviar(f, cb) {
    fetch(f.action, {method: 'POST', body: new URLSearchParams(new FormData(f))})
        .then(function (r) { return r.text(); })
        .then(function (t) { document.getElementById('out').textContent = t; if (cb) cb(JSON.parse(t)); });
    return false;
}
</script>
</body>
</html>
