/*
 * Describes one entry of an operazioniVino list with three strings: tipo_progressivo, progressivo
 * and codice_trattamento.
 */
package belbezo.classi.invio;

public class BodyMessage_general_body_record_operazioniVino_body {
    String tipo_progressivo;
    String progressivo;
    String codice_trattamento;

    /**
     * All three parameters are Strings taken in declaration order, so swapping progressivo and
     * codice_trattamento at a call site compiles but stores each in the wrong field. No argument
     * is checked for null or format.
     */
    public BodyMessage_general_body_record_operazioniVino_body(String tipo_progressivo, String progressivo, String codice_trattamento) {
        this.tipo_progressivo = tipo_progressivo;
        this.progressivo = progressivo;
        this.codice_trattamento = codice_trattamento;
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

    public String getCodice_trattamento() {
        return codice_trattamento;
    }

    public void setCodice_trattamento(String codice_trattamento) {
        this.codice_trattamento = codice_trattamento;
    }
}
