/*
 * Combines a BodyMessage_IE810_head with three String values, all set by the constructor and
 * exposed through getters and setters that store and return them unchanged.
 */
package belbezo.classi.invio;

public class BodyMessage_IE810 {
    /**
     * The head is held by reference, so changes made through the object returned by getHead show
     * up here as well. The fields are package-private.
     */
    BodyMessage_IE810_head head;
    String codice_cancellazione;
    String lingua_cancellazione;
    String valore_cancellazione;

    /**
     * The three String arguments follow the head in field order: codice, then lingua, then valore.
     * Swapping them compiles but stores the values in the wrong fields.
     */
    public BodyMessage_IE810(BodyMessage_IE810_head head, String codice_cancellazione, String lingua_cancellazione, String valore_cancellazione) {
        this.head = head;
        this.codice_cancellazione = codice_cancellazione;
        this.lingua_cancellazione = lingua_cancellazione;
        this.valore_cancellazione = valore_cancellazione;
    }

    public BodyMessage_IE810_head getHead() {
        return head;
    }

    public void setHead(BodyMessage_IE810_head head) {
        this.head = head;
    }

    public String getCodice_cancellazione() {
        return codice_cancellazione;
    }

    public void setCodice_cancellazione(String codice_cancellazione) {
        this.codice_cancellazione = codice_cancellazione;
    }

    public String getLingua_cancellazione() {
        return lingua_cancellazione;
    }

    public void setLingua_cancellazione(String lingua_cancellazione) {
        this.lingua_cancellazione = lingua_cancellazione;
    }

    public String getValore_cancellazione() {
        return valore_cancellazione;
    }

    public void setValore_cancellazione(String valore_cancellazione) {
        this.valore_cancellazione = valore_cancellazione;
    }

    
}
