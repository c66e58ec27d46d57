/*
 * Carries eight text values for one entry of an imballi list, all set by the constructor in field
 * declaration order and each replaceable through its setter. No value is parsed or checked, so
 * nulls and empty strings pass through unchanged to whatever reads the entry. Fields are
 * package-private, so other classes in this package can also change them directly.
 */
package belbezo.classi.invio;

public class BodyMessage_general_body_record_imballi_body {
    /**
     * tipo_progressivo and progressivo are separate strings. Nothing here keeps them consistent
     * with each other or with the progressivo of the enclosing record.
     */
    String tipo_progressivo;
    String progressivo;
    String tipo_imballaggi;
    String numero_imballaggi;
    String identificazione_commsigilli;
    String lingua_rifdoc;
    String valore_infsig;
    String identificativo_imballaggio;

    /**
     * All eight parameters are String, so a call must follow the declaration order exactly, for
     * example numero_imballaggi fourth and identificativo_imballaggio last. A swap compiles and
     * only surfaces as misplaced data.
     */
    public BodyMessage_general_body_record_imballi_body(String tipo_progressivo, String progressivo, String tipo_imballaggi, String numero_imballaggi, String identificazione_commsigilli, String lingua_rifdoc, String valore_infsig, String identificativo_imballaggio) {
        this.tipo_progressivo = tipo_progressivo;
        this.progressivo = progressivo;
        this.tipo_imballaggi = tipo_imballaggi;
        this.numero_imballaggi = numero_imballaggi;
        this.identificazione_commsigilli = identificazione_commsigilli;
        this.lingua_rifdoc = lingua_rifdoc;
        this.valore_infsig = valore_infsig;
        this.identificativo_imballaggio = identificativo_imballaggio;
    }

    public String getTipo_progressivo() {
        return tipo_progressivo;
    }

    public void setTipo_progressivo(String tipo_progressivo) {
        this.tipo_progressivo = tipo_progressivo;
    }

    public String getProgressivo() {
        return progressivo;
    }

    public void setProgressivo(String progressivo) {
        this.progressivo = progressivo;
    }

    public String getTipo_imballaggi() {
        return tipo_imballaggi;
    }

    public void setTipo_imballaggi(String tipo_imballaggi) {
        this.tipo_imballaggi = tipo_imballaggi;
    }

    public String getNumero_imballaggi() {
        return numero_imballaggi;
    }

    public void setNumero_imballaggi(String numero_imballaggi) {
        this.numero_imballaggi = numero_imballaggi;
    }

    public String getIdentificazione_commsigilli() {
        return identificazione_commsigilli;
    }

    public void setIdentificazione_commsigilli(String identificazione_commsigilli) {
        this.identificazione_commsigilli = identificazione_commsigilli;
    }

    public String getLingua_rifdoc() {
        return lingua_rifdoc;
    }

    public void setLingua_rifdoc(String lingua_rifdoc) {
        this.lingua_rifdoc = lingua_rifdoc;
    }

    public String getValore_infsig() {
        return valore_infsig;
    }

    public void setValore_infsig(String valore_infsig) {
        this.valore_infsig = valore_infsig;
    }

    public String getIdentificativo_imballaggio() {
        return identificativo_imballaggio;
    }

    public void setIdentificativo_imballaggio(String identificativo_imballaggio) {
        this.identificativo_imballaggio = identificativo_imballaggio;
    }
}
