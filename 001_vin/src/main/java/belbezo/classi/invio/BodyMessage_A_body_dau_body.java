/*
 * One entry of the dau section: three strings, progressivo, tipo_progressivo and
 * codice_identificativo, stored and returned unchanged.
 */
package belbezo.classi.invio;

public class BodyMessage_A_body_dau_body {
    String progressivo;
    String tipo_progressivo;
    String codice_identificativo;

    /**
     * All three parameters are String, so the compiler cannot catch swapped arguments; keep the
     * order progressivo, tipo_progressivo, codice_identificativo.
     */
    public BodyMessage_A_body_dau_body(String progressivo, String tipo_progressivo, String codice_identificativo) {
        this.progressivo = progressivo;
        this.tipo_progressivo = tipo_progressivo;
        this.codice_identificativo = codice_identificativo;
    }

    /**
     * Returns the text as stored; a caller wanting a number must parse it, and a value such as
     * "A1" would then fail.
     */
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

    public String getCodice_identificativo() {
        return codice_identificativo;
    }

    public void setCodice_identificativo(String codice_identificativo) {
        this.codice_identificativo = codice_identificativo;
    }
}
