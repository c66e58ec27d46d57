/*
 * Holds one transport-unit entry of an IE813 transport detail section as string fields, set once
 * by the constructor and collected in the list kept by BodyMessage_IE813_body_E_detttrasp.
 */
package belbezo.classi.invio;

/**
 * One IE813 transport detail entry. Same fields as BodyMessage_A_body_dettaglioTrasporto_body,
 * but its one caller (RicercaClassiOperazioni.getTraspDettInvioIE813) passes the type letter
 * first and then the number.
 */
public class BodyMessage_IE813_body_E_detttrasp_body {

    String progressivo;
    String tipo_progressivo;
    String unita_trasporto;
    String identificativo_unitatrasp;
    String lingua_infsig;
    String valore_infsig;
    String identificazione_commsigilli;
    String lingua_infagg;
    String valore_infagg;

    /**
     * The parameters take tipo_progressivo before progressivo, the reverse of the field order, so
     * swapped arguments of the same String type still compile and put each value in the other's
     * field.
     */
    public BodyMessage_IE813_body_E_detttrasp_body(String tipo_progressivo, String progressivo, String unita_trasporto, String identificativo_unitatrasp, String lingua_infsig, String valore_infsig, String identificazione_commsigilli, String lingua_infagg, String valore_infagg) {
        this.tipo_progressivo = tipo_progressivo;
        this.progressivo = progressivo;
        this.unita_trasporto = unita_trasporto;
        this.identificativo_unitatrasp = identificativo_unitatrasp;
        this.lingua_infsig = lingua_infsig;
        this.valore_infsig = valore_infsig;
        this.identificazione_commsigilli = identificazione_commsigilli;
        this.lingua_infagg = lingua_infagg;
        this.valore_infagg = valore_infagg;
    }
}
