/*
 * One entry of the list held by BodyMessage_A_body_certificati: eight strings that are stored and
 * returned unchanged, each with a getter and a setter.
 */
package belbezo.classi.invio;

public class BodyMessage_A_body_certificati_body {
    /**
     * Kept as text, so values such as "01" and "1" stay distinct and no numeric range is enforced.
     */
    String progressivo;
    String tipo_progressivo;
    String lingua_descrdoc;
    String descr_brevedoc;
    String rif_doc;
    String lingua_rifdoc;
    String identificativo_doc;
    /**
     * No check ties tipo_dc to any fixed set of values; any string, whether empty or null, is
     * accepted.
     */
    String tipo_dc;

    /**
     * Arguments follow field order. All eight parameters are String, so swapping two at a call
     * site compiles without error and puts the values in the wrong fields: passing the
     * lingua_rifdoc value before the rif_doc value, for example, would store it in rif_doc.
     */
    public BodyMessage_A_body_certificati_body(String progressivo, String tipo_progressivo, String lingua_descrdoc,String descr_brevedoc,String rif_doc, String lingua_rifdoc, String identificativo_doc, String tipo_dc) {
        this.progressivo = progressivo;
        this.tipo_progressivo = tipo_progressivo;
        this.lingua_descrdoc = lingua_descrdoc;
        this.descr_brevedoc = descr_brevedoc;
        this.rif_doc = rif_doc;
        this.lingua_rifdoc = lingua_rifdoc;
        this.identificativo_doc = identificativo_doc;
        this.tipo_dc = tipo_dc;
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

    public String getLingua_descrdoc() {
        return lingua_descrdoc;
    }

    public void setLingua_descrdoc(String lingua_descrdoc) {
        this.lingua_descrdoc = lingua_descrdoc;
    }

    public String getDescr_brevedoc() {
        return descr_brevedoc;
    }

    public void setDescr_brevedoc(String descr_brevedoc) {
        this.descr_brevedoc = descr_brevedoc;
    }

    public String getRif_doc() {
        return rif_doc;
    }

    public void setRif_doc(String rif_doc) {
        this.rif_doc = rif_doc;
    }

    public String getLingua_rifdoc() {
        return lingua_rifdoc;
    }

    public void setLingua_rifdoc(String lingua_rifdoc) {
        this.lingua_rifdoc = lingua_rifdoc;
    }

    public String getIdentificativo_doc() {
        return identificativo_doc;
    }

    public void setIdentificativo_doc(String identificativo_doc) {
        this.identificativo_doc = identificativo_doc;
    }

    public String getTipo_dc() {
        return tipo_dc;
    }

    public void setTipo_dc(String tipo_dc) {
        this.tipo_dc = tipo_dc;
    }
}
