/*
 * Holds five String values that the constructor sets together and that matching getters and
 * setters read back or replace one at a time. Nothing is parsed, checked or derived, so whatever
 * the caller passes, null or empty included, is stored and returned unchanged.
 */
package belbezo.classi.invio;

public class BodyMessage_A_body_eaad_elettronico {
    
  /**
   * These fields have package access, so other classes in belbezo.classi.invio can read or assign
   * them directly without going through the setters.
   */
  String numero_documento;
  String data_documento;
  String tipologia_speditore;
  String data_spedizione;
  String ora_spedizione;   

    /**
     * Arguments are stored in the order given, with no trimming or format check on the date and
     * time strings.
     */
    public BodyMessage_A_body_eaad_elettronico(String numero_documento, String data_documento, String tipologia_speditore, String data_spedizione, String ora_spedizione) {
        this.numero_documento = numero_documento;
        this.data_documento = data_documento;
        this.tipologia_speditore = tipologia_speditore;
        this.data_spedizione = data_spedizione;
        this.ora_spedizione = ora_spedizione;
    }

    public String getNumero_documento() {
        return numero_documento;
    }

    public void setNumero_documento(String numero_documento) {
        this.numero_documento = numero_documento;
    }

    public String getData_documento() {
        return data_documento;
    }

    public void setData_documento(String data_documento) {
        this.data_documento = data_documento;
    }

    public String getTipologia_speditore() {
        return tipologia_speditore;
    }

    public void setTipologia_speditore(String tipologia_speditore) {
        this.tipologia_speditore = tipologia_speditore;
    }

    public String getData_spedizione() {
        return data_spedizione;
    }

    public void setData_spedizione(String data_spedizione) {
        this.data_spedizione = data_spedizione;
    }

    public String getOra_spedizione() {
        return ora_spedizione;
    }

    public void setOra_spedizione(String ora_spedizione) {
        this.ora_spedizione = ora_spedizione;
    }



    

}
