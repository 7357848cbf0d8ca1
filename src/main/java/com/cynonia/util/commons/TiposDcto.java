/*
 * Identification document types, each pairing a fixed numeric code with an uppercase Spanish
 * display name whose accented letters are written as Unicode escapes.
 */
package com.cynonia.util.commons;

public enum TiposDcto {

    CC(13, "C"+'\u00C9'+"DULA DE CIUDADAN"+'\u00CD'+"A"),
    CE(22, "C"+'\u00C9'+"DULA EXTRANJER"+'\u00CD'+"A"),
    PPT(47, "PERMISO PROTECCI"+'\u00D3'+"N TEMPORAL"),
    PA(41, "PASAPORTE"),
    NIT(31, "N"+'\u00DA'+"MERO IDENTIFICACI"+'\u00D3'+"N TRIBUTARIA");

    private final int code;
    private final String displayName;

    private TiposDcto(int code,String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
    public int getCode() {
        return code;
    }

}
