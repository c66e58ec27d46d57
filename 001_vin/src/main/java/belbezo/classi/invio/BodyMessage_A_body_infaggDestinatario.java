/*
 * Holds two String values given to the constructor and exposed through plain getters and setters
 * that store and return them unchanged, null included.
 */
package belbezo.classi.invio;

public class BodyMessage_A_body_infaggDestinatario {
    
  /**
   * Package access lets same-package classes assign these fields directly.
   */
  String codice_statomembro;
  String num_certesenzione;

    public BodyMessage_A_body_infaggDestinatario(String codice_statomembro, String num_certesenzione) {
        this.codice_statomembro = codice_statomembro;
        this.num_certesenzione = num_certesenzione;
    }

    public String getCodice_statomembro() {
        return codice_statomembro;
    }

    public void setCodice_statomembro(String codice_statomembro) {
        this.codice_statomembro = codice_statomembro;
    }

    public String getNum_certesenzione() {
        return num_certesenzione;
    }

    public void setNum_certesenzione(String num_certesenzione) {
        this.num_certesenzione = num_certesenzione;
    }

    

}
