package com.cynonia.util.commons;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class IngresoVehiculoTest {

    /** Bright blocks within a plate width (40 x 20) of the right and bottom edges of a 60 x 30 snapshot. */
    @Test
    public void plateSearchNearTheImageEdges() throws Exception {
        BufferedImage bi = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 60, 30);
        File file = File.createTempFile("placa", ".png");
        file.deleteOnExit();
        ImageIO.write(bi, "png", file);
        byte[] foto = IngresoVehiculo.getPlacaImg(file.toURI().toString(), 100, 5, 40, 20, 0, 0, 60, 30);
        BufferedImage placa = ImageIO.read(new ByteArrayInputStream(foto));
        assertEquals(40, placa.getWidth()); // the first full block wins: crop 40 x 20, every row kept up to 40 / 2.5
        assertEquals(16, placa.getHeight());
    }
}
