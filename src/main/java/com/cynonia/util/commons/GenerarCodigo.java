/*
 * Builds a printable PDF badge for a visitor, sized in centimetres and converted to PDF points.
 * CrearPDF picks one of two page sizes and layouts from tipo. The name/date text is drawn into
 * template images by textToImg, and the code is rendered as a Code 128 barcode image. The logo,
 * the barcode, the text and, for type B, an optional photo are rotated 270 degrees and arranged
 * with nested borderless tables. The finished document is written to the given file path.
 */
package com.cynonia.util.commons;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.Barcode128;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;

public class GenerarCodigo {

	/**
	 * Multiplies by a fixed points-per-centimetre factor, so 5.2 cm becomes about 147.95 points
	 * and 9.5 cm about 270.30 points.
	 */
	private float getConvertCmsToPoints(float cm) {
		return cm * 28.452755f;
	}

	public void CrearPDF(String codigo, String NOMBRE, String fecha, String NombreArchivo, String RutaLogo, String tipo,
			String foto) throws IOException, DocumentException {
		try {
			Document documento;
			// tipo "B" gives a 5.2 x 9.5 cm page. Any other value gives a 2.8 x 8.9 cm page. A
			// null tipo throws a NullPointerException here.
			if (tipo.equals("B"))
				documento = new Document(new Rectangle(getConvertCmsToPoints(5.2f), getConvertCmsToPoints(9.5f)));
			else
				documento = new Document(new Rectangle(getConvertCmsToPoints(2.8f), getConvertCmsToPoints(8.9f)));
			// Margenes
			documento.setMargins(0, 0, 0, 0);

			// Se crea el PDFWriter
			PdfWriter pw = PdfWriter.getInstance(documento, new FileOutputStream(NombreArchivo));

			// The document must be opened after the writer is attached and before any content is
			// added.
			documento.open();

			// The direct content is needed only as a factory for the barcode image and the text
			// templates, not to draw on the page.
			PdfContentByte canvas = pw.getDirectContent();

			// This single-line name/date image, 8.6 x 0.7 cm, is used only by the non-B layout.
			Image nombrefecha = textToImg(NOMBRE + "  " + fecha, 11, canvas, 8.6f, 0.7f, 270, Paragraph.ALIGN_CENTER,
					0);

			// The last argument is the iText font style, so 1 makes the "Visitante" title bold and
			// 0 elsewhere means normal.
			Image titulo = textToImg("Visitante", 12, canvas, 2f, 0.65f, 270, Paragraph.ALIGN_CENTER, 1);

			// This image is built for both layouts. fecha must therefore contain a space even for
			// non-B badges, or the [1] index throws. "Ana 01/02 10:00" yields three lines: the
			// name, "01/02" and "10:00".
			Image nombreFechaB = textToImg(NOMBRE + "\n" + fecha.split(" ")[0] + "\n" + fecha.split(" ")[1], 9, canvas,
					4.5f, 1.5f, 270, Paragraph.ALIGN_CENTER, 0);
			Barcode128 code128 = new Barcode128();
			code128.setCode(codigo);
			code128.setCodeType(Barcode128.CODE128);
			code128.setTextAlignment(Paragraph.ALIGN_CENTER);
			Image image = code128.createImageWithBarcode(canvas, null, null);
			// The page height is used as a scale percentage. A B page (about 270.30 pt tall)
			// scales the barcode to about 121.6%, and the other page (about 253.23 pt) to about
			// 114%.
			float scaler = (documento.getPageSize().getHeight() * (float) 0.45);
			image.scalePercent(scaler);
			image.setAlignment(PdfPCell.ALIGN_CENTER);
			image.setRotationDegrees(270);

			// Codigo de Logo
			Image logo = Image.getInstance(RutaLogo);
			// The centimetre conversion of 2.1 is passed as a percentage, so the logo is scaled to
			// about 59.75% of its native size.
			logo.scalePercent(getConvertCmsToPoints(2.1f));
			logo.setAlignment(PdfPCell.ALIGN_CENTER);
			logo.setRotationDegrees(270);
			PdfPCell cellCodigo = new PdfPCell();
			cellCodigo.setPadding(0);
			cellCodigo.setPaddingTop(5);
			cellCodigo.setPaddingBottom(0);
			cellCodigo.addElement(image);
			cellCodigo.setBorder(Rectangle.NO_BORDER);

			PdfPCell cellLogo = new PdfPCell();
			cellLogo.setPadding(0);
			cellLogo.setPaddingTop(15);
			cellLogo.addElement(logo);
			cellLogo.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			cellLogo.setBorder(Rectangle.NO_BORDER);

			// variables comun
			PdfPTable tablaA = new PdfPTable(2);
			PdfPCell cellNameA = new PdfPCell();

			// variables comunes tipo A
			PdfPTable tablaA1 = new PdfPTable(1);

			// variables comunes tipo B
			PdfPTable tablaB = new PdfPTable(1);
			PdfPCell tituloB = new PdfPCell();
			PdfPCell fotoB = new PdfPCell();
			PdfPTable tablaB1 = new PdfPTable(3);
			PdfPCell cellNombreB = new PdfPCell();
			PdfPTable tablaB2 = new PdfPTable(2);
			Image fotopersona = null;
			// The photo is loaded only when foto is non-null and non-empty. Otherwise the photo
			// cell stays empty, but it still takes its column.
			if (tipo.equals("B")) {
				// Convertir custo img
				if (foto != null && !foto.equals("")) {
					fotopersona = Image.getInstance(foto);
					fotopersona.setRotationDegrees(270);
					fotopersona.scaleAbsolute(getConvertCmsToPoints(2.3f), getConvertCmsToPoints(2.2f));
				}
				// CrearTable principal
				tablaB.setSpacingAfter(0);
				tablaB.setSpacingBefore(0);
				tablaB.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				// Crear titulo
				tituloB.setPadding(0);
				titulo.scaleAbsolute(getConvertCmsToPoints(2.5f), getConvertCmsToPoints(0.7f));
				tituloB.addElement(titulo);
				tituloB.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
				tituloB.setBorder(Rectangle.NO_BORDER);

				// CrearFoto
				fotoB.setPadding(0);
				fotoB.setPaddingRight(5);
				if (fotopersona != null) {
					fotopersona.setAlignment(PdfPCell.ALIGN_RIGHT);
					fotoB.addElement(fotopersona);
				}
				fotoB.setBorder(Rectangle.NO_BORDER);

				// CrearTable titulo, logo, foto
				tablaB1.setSpacingAfter(0);
				tablaB1.setSpacingBefore(0);
				tablaB1.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				// These widths are for the three columns filled below in order: logo, photo, then
				// the narrow title column.
				float[] med = { getConvertCmsToPoints(3.5f), getConvertCmsToPoints(3.5f), getConvertCmsToPoints(0.7f) };
				tablaB1.setTotalWidth(med);

				// CrearCelda Logo
				cellLogo.setPadding(0);
				cellLogo.setPaddingRight(20);
				tablaB1.addCell(cellLogo);
				tablaB1.addCell(fotoB);
				tablaB1.addCell(tituloB);

				// CrearCelda nombre
				cellNombreB.setPadding(0);

				nombreFechaB.scaleAbsolute(getConvertCmsToPoints(4f), getConvertCmsToPoints(1.5f));
				cellNombreB.addElement(nombreFechaB);
				cellNombreB.setBorder(Rectangle.NO_BORDER);

				// Table codigo y nombre
				tablaB2.setSpacingAfter(0);
				tablaB2.setSpacingBefore(0);
				tablaB2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
				tablaB2.addCell(cellCodigo);
				tablaB2.addCell(cellNombreB);

				// Agregar al table principal
				tablaB.addCell(tablaB1);
				tablaB.addCell(tablaB2);

				documento.add(tablaB);
			} else {
				// Table solo de codigo y fotocheck

				float[] medidaCeldas = { getConvertCmsToPoints(2.1f), getConvertCmsToPoints(0.7f) };
				tablaA.setTotalWidth(medidaCeldas);
				tablaA.setSpacingAfter(0);
				tablaA.setSpacingBefore(0);
				tablaA.getDefaultCell().setBorder(Rectangle.NO_BORDER);

				// Crear celda nombre
				cellNameA.setPadding(0);
				cellNameA.setPaddingTop(0);
				cellNameA.setPaddingBottom(0);
				nombrefecha.setAlignment(PdfPCell.ALIGN_CENTER);
				cellNameA.addElement(nombrefecha);
				cellNameA.setHorizontalAlignment(PdfPCell.ALIGN_TOP);
				cellNameA.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
				cellNameA.setBorder(Rectangle.NO_BORDER);

				// Tabla de codigo y logo
				tablaA1.setSpacingAfter(0);
				tablaA1.setSpacingBefore(0);
				tablaA1.getDefaultCell().setBorder(Rectangle.NO_BORDER);

				// This column stacks the barcode above the logo, and the name/date image goes in
				// the second, narrower column of tablaA.
				tablaA1.addCell(cellCodigo);
				tablaA1.addCell(cellLogo);

				tablaA.addCell(tablaA1);
				tablaA.addCell(cellNameA);

				// Agregar Table a documento
				documento.add(tablaA);
			}
			// Cerramos el documento.
			documento.close();
		} catch (DocumentException | IOException ex) {
			// The exception is rethrown unchanged. The document is not closed on this path, so the
			// output file may be incomplete.
			throw ex;
		}
	}

	/**
	 * Renders text into an ancho x alto cm template and wraps it as an image so it can be rotated
	 * like the other images. Text that does not fit the column is left unwritten by ColumnText.go.
	 * For example, a 4.5 x 1.5 cm call gives a template of about 128 x 43 points.
	 */
	private Image textToImg(String texto, int tam, PdfContentByte cb, float ancho, float alto, int rotacion,
			int alineacion, int tipo) throws DocumentException {
		final Paragraph paragraph = new Paragraph(texto, FontFactory.getFont("arial", tam, tipo));
		paragraph.setAlignment(alineacion);
		final PdfTemplate textTemplate = cb.createTemplate(getConvertCmsToPoints(ancho), getConvertCmsToPoints(alto));
		final ColumnText columnText = new ColumnText(textTemplate);
		columnText.setSimpleColumn(getConvertCmsToPoints(ancho), getConvertCmsToPoints(alto), 0, 0);
		columnText.addElement(paragraph);
		columnText.go();

		final Image textImg = Image.getInstance(textTemplate);
		textImg.setRotationDegrees(rotacion);
		return textImg;
	}
}
