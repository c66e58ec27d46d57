/*
 * Holds three text values and one nested altreinfo object, all supplied to the constructor and
 * each replaceable through its own setter. The nested object is kept by reference, so edits made
 * to it through its setters after construction are visible from here.
 */
package belbezo.classi.invio;

public class BodyMessage_general_body_record_prodottiVino {
    String categoria_vino;
    String paese_terzoorigine;
    String zona_coltivazione;
    /**
     * altre_informazioni may be null; getAltre_informazioni then returns null, and a caller must
     * check before reading lingua from it.
     */
    BodyMessage_general_body_record_prodottiVino_altreinfo altre_informazioni;

    /**
     * The three Strings come first in declaration order, then the nested object.
     */
    public BodyMessage_general_body_record_prodottiVino(String categoria_vino, String paese_terzoorigine, String zona_coltivazione, BodyMessage_general_body_record_prodottiVino_altreinfo altre_informazioni) {
        this.categoria_vino = categoria_vino;
        this.paese_terzoorigine = paese_terzoorigine;
        this.zona_coltivazione = zona_coltivazione;
        this.altre_informazioni = altre_informazioni;
    }

    public String getCategoria_vino() {
        return categoria_vino;
    }

    public void setCategoria_vino(String categoria_vino) {
        this.categoria_vino = categoria_vino;
    }

    public String getPaese_terzoorigine() {
        return paese_terzoorigine;
    }

    public void setPaese_terzoorigine(String paese_terzoorigine) {
        this.paese_terzoorigine = paese_terzoorigine;
    }

    public String getZona_coltivazione() {
        return zona_coltivazione;
    }

    public void setZona_coltivazione(String zona_coltivazione) {
        this.zona_coltivazione = zona_coltivazione;
    }

    public BodyMessage_general_body_record_prodottiVino_altreinfo getAltre_informazioni() {
        return altre_informazioni;
    }

    public void setAltre_informazioni(BodyMessage_general_body_record_prodottiVino_altreinfo altre_informazioni) {
        this.altre_informazioni = altre_informazioni;
    }
}
