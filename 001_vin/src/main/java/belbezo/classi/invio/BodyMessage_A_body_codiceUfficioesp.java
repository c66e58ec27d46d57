/*
 * Single-string wrapper for codice_ufficioesp that gives the value its own type within
 * BodyMessage_A_body; it is set and read back unchanged.
 */
package belbezo.classi.invio;

public class BodyMessage_A_body_codiceUfficioesp {
    String codice_ufficioesp;

    public  BodyMessage_A_body_codiceUfficioesp(String codice_ufficioesp) {
        this.codice_ufficioesp = codice_ufficioesp;
    }

    public String getCodice_ufficioesp() {
        return codice_ufficioesp;
    }

    public void setCodice_ufficioesp(String codice_ufficioesp) {
        this.codice_ufficioesp = codice_ufficioesp;
    }
}
