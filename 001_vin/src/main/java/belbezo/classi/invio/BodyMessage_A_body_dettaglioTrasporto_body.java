/*
 * One entry of the dettaglio_trasporto section, made of nine strings running from progressivo and
 * tipo_progressivo through unita_trasporto, its identifier, two lingua and valore fields and
 * identificazione_commsigilli. Every field is plain text with a getter and a setter and no
 * validation.
 */
package belbezo.classi.invio;

public class BodyMessage_A_body_dettaglioTrasporto_body {

    /**
     * progressivo is text, so any ordering of entries by string comparison puts "10" before "9".
     */
    String progressivo;
    String tipo_progressivo;
    String unita_trasporto;
    String identificativo_unitatrasp;
    /**
     * Each field is set on its own; nothing requires any value to be present alongside another.
     */
    String lingua_infsig;
    String valore_infsig;
    String identificazione_commsigilli;
    String lingua_infagg;
    String valore_infagg;


    /**
     * The nine String parameters follow field order. Because every parameter has the same type, a
     * swapped pair such as lingua_infsig and valore_infsig compiles and stores each value in the
     * other's field, so call sites must follow this order exactly.
     */
    public BodyMessage_A_body_dettaglioTrasporto_body(String progressivo, String tipo_progressivo, String unita_trasporto, String identificativo_unitatrasp, String lingua_infsig, String valore_infsig,String identificazione_commsigilli,String lingua_infagg,String valore_infagg) {
        this.progressivo = progressivo;
        this.tipo_progressivo = tipo_progressivo;
        this.unita_trasporto = unita_trasporto;
        this.identificativo_unitatrasp = identificativo_unitatrasp;
        this.lingua_infsig = lingua_infsig;
        this.valore_infsig = valore_infsig;
        this.identificazione_commsigilli = identificazione_commsigilli;
        this.lingua_infagg = lingua_infagg;
        this.valore_infagg = valore_infagg;
    }

    public String getProgressivo() {
        return progressivo;
    }

    public void setProgressivo(String progressivo) {
        this.progressivo = progressivo;
    }

    public String getTipo_progressivo() {
        return tipo_progressivo;
    }

    public void setTipo_progressivo(String tipo_progressivo) {
        this.tipo_progressivo = tipo_progressivo;
    }

    public String getUnita_trasporto() {
        return unita_trasporto;
    }

    public void setUnita_trasporto(String unita_trasporto) {
        this.unita_trasporto = unita_trasporto;
    }

    public String getIdentificativo_unitatrasp() {
        return identificativo_unitatrasp;
    }

    public void setIdentificativo_unitatrasp(String identificativo_unitatrasp) {
        this.identificativo_unitatrasp = identificativo_unitatrasp;
    }

    public String getLingua_infsig() {
        return lingua_infsig;
    }

    public void setLingua_infsig(String lingua_infsig) {
        this.lingua_infsig = lingua_infsig;
    }

    public String getValore_infsig() {
        return valore_infsig;
    }

    public void setValore_infsig(String valore_infsig) {
        this.valore_infsig = valore_infsig;
    }

    public String getIdentificazione_commsigilli() {
        return identificazione_commsigilli;
    }

    public void setIdentificazione_commsigilli(String identificazione_commsigilli) {
        this.identificazione_commsigilli = identificazione_commsigilli;
    }

    public String getLingua_infagg() {
        return lingua_infagg;
    }

    public void setLingua_infagg(String lingua_infagg) {
        this.lingua_infagg = lingua_infagg;
    }

    public String getValore_infagg() {
        return valore_infagg;
    }

    /**
     * Last of the nine setters; like the others, it replaces the stored reference and accepts
     * null.
     */
    public void setValore_infagg(String valore_infagg) {
        this.valore_infagg = valore_infagg;
    }
}
