/*
 * Wraps the single string codice_ufficioconsegna so it travels as its own typed section of
 * BodyMessage_A_body; the value is stored without checks.
 */
package belbezo.classi.invio;

public class BodyMessage_A_body_codiceUfficioconsegna {
    String codice_ufficioconsegna;

    public BodyMessage_A_body_codiceUfficioconsegna(String codice_ufficioconsegna) {
        this.codice_ufficioconsegna = codice_ufficioconsegna;
    }

    public String getCodice_ufficioconsegna() {
        return codice_ufficioconsegna;
    }

    public void setCodice_ufficioconsegna(String codice_ufficioconsegna) {
        this.codice_ufficioconsegna = codice_ufficioconsegna;
    }
}
