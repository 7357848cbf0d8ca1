/*
 * Streams the logged-in user's photo bytes to the response. The user comes from the "usuario"
 * session attribute, and the stored image of that user's person is sent when one exists. Otherwise
 * getBlanck fetches the application's blank image over HTTP. The factory is closed before writing,
 * so the output comes only from the byte array already held.
 */
package com.cynonia.innpark.struts.usuario;

import com.cynonia.innpark.beans.Foto;
import com.cynonia.innpark.beans.Persona;
import com.cynonia.innpark.beans.Usuario;
import com.cynonia.innpark.jpa.control.FotoJpaController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetUserPhoto extends Action {

    public GetUserPhoto() {
    }

    @Override
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        HttpSession session = request.getSession();
        Usuario usuario = (Usuario) session.getAttribute("usuario");
        EntityManagerFactory manager = Persistence.createEntityManagerFactory("INNCPU");
        FotoJpaController controller = new FotoJpaController(manager);
        byte[] bytes;
        if (usuario != null) {
            Persona persona = usuario.getPersona();
            Foto foto = controller.findByPersona(persona.getId());
            if (foto != null) {
                bytes = foto.getImagen();
            } else {
                bytes = getBlanck(request);
            }
        }
        else{
            // With no user in the session, the database is not queried and the blank image is
            // sent.
            bytes = getBlanck(request);
        }
        manager.close();
        ServletOutputStream out = response.getOutputStream();
        out.write(bytes);
        out.flush();
        out.close();
        return null;
    }

    private byte[] getBlanck(HttpServletRequest request) throws MalformedURLException, IOException {
        String urlRequest = request.getRequestURL().toString();
        String direccion = urlRequest.substring(0, urlRequest.indexOf(request.getRequestURI()));
        direccion += request.getContextPath() + "/images/blank.jpg";
        String sub_ip = direccion.split("/")[2].split(":")[0];
        direccion = direccion.replace(sub_ip, "localhost");
        URL url = new URL(direccion);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream is = url.openStream();
        int n;
        byte[]  chunck = new byte[1024 * 4];
        // Copies in 4 KB chunks and writes only the n bytes each read returns. The loop stops once
        // read returns -1 at end of stream.
        while ((n = is.read(chunck)) > 0) {
            baos.write(chunck, 0, n);
        }
        return baos.toByteArray();
    }
}
