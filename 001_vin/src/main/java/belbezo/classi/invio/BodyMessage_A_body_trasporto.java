/*
 * Holds three String values passed to the constructor in field order and exposed through getters
 * and setters that store and return them without change or validation.
 */
package belbezo.classi.invio;

public class BodyMessage_A_body_trasporto {
    
  /**
   * Package access lets same-package code set these fields directly, bypassing the setters.
   */
  String codice_trasporto;
  String lingua;
  String lingua_valore;

    public BodyMessage_A_body_trasporto(String codice_trasporto, String lingua, String lingua_valore) {
        this.codice_trasporto = codice_trasporto;
        this.lingua = lingua;
        this.lingua_valore = lingua_valore;
    }

    public String getCodice_trasporto() {
        return codice_trasporto;
    }

    public void setCodice_trasporto(String codice_trasporto) {
        this.codice_trasporto = codice_trasporto;
    }

    public String getLingua() {
        return lingua;
    }

    public void setLingua(String lingua) {
        this.lingua = lingua;
    }

    public String getLingua_valore() {
        return lingua_valore;
    }

    public void setLingua_valore(String lingua_valore) {
        this.lingua_valore = lingua_valore;
    }

}
