package com.cynonia.util.commons;

/**
 * Clase para el manejo de Strings con etiquetas HTML.
 * 
 */
public class StringsHTML
{
    /**
     * Reemplaza los acentos y la letra \u00f1 en HTML por caracteres Latin1.
     * @param str texto con entidades HTML
     * @return el texto con las entidades reemplazadas
     */
    public String replaceAcutesHTML( String str )
    {
        // The patterns hold no regex metacharacters, so they match literally. Entities not listed
        // stay unchanged, and a null str throws.
        str = str.replaceAll( "&aacute;", "\u00E1" );
        str = str.replaceAll( "&eacute;", "\u00E9" );
        str = str.replaceAll( "&iacute;", "\u00ED" );
        str = str.replaceAll( "&oacute;", "\u00F3" );
        str = str.replaceAll( "&uacute;", "\u00FA" );
        str = str.replaceAll( "&Aacute;", "\u00C1" );
        str = str.replaceAll( "&Eacute;", "\u00C9" );
        str = str.replaceAll( "&Iacute;", "\u00CD" );
        str = str.replaceAll( "&Oacute;", "\u00D3" );
        str = str.replaceAll( "&Uacute;", "\u00DA" );
        str = str.replaceAll( "&ntilde;", "\u00F1" );
        str = str.replaceAll( "&Ntilde;", "\u00D1" );
        return str;
    } 
}
