/*
 * Groups five String values passed in one constructor call. Each has a getter and a setter that
 * only return or overwrite the stored reference, with no validation, so null and empty strings
 * pass through unchanged.
 */
package belbezo.classi.invio;

public class BodyMessage_A_body_eaadtype {
    
  /**
   * Package-access fields: code in the same package may bypass the accessors.
   */
  String tipo_destinazione;
  String durata_trasporto;
  String unita_misuratrasp;
  String invio_differito;
  String responsabile_trasp;

    /**
     * Order matters here. All five positional parameters are Strings, so swapping two arguments
     * compiles without complaint and stores the values in the wrong fields.
     */
    public BodyMessage_A_body_eaadtype(String tipo_destinazione, String durata_trasporto, String unita_misuratrasp, String invio_differito, String responsabile_trasp) {
        this.tipo_destinazione = tipo_destinazione;
        this.durata_trasporto = durata_trasporto;
        this.unita_misuratrasp = unita_misuratrasp;
        this.invio_differito = invio_differito;
        this.responsabile_trasp = responsabile_trasp;
    }

public  String getResponsabile_trasp() {
        return responsabile_trasp;
    }

    /**
     * Assigns the field without this because the parameter name differs from the field name, so
     * the effect matches the other setters.
     */
    public  void setResponsabile_trasp(String aResponsabile_trasp) {
        responsabile_trasp = aResponsabile_trasp;
    }

    public String getTipo_destinazione() {
        return tipo_destinazione;
    }

    public void setTipo_destinazione(String tipo_destinazione) {
        this.tipo_destinazione = tipo_destinazione;
    }

    public String getDurata_trasporto() {
        return durata_trasporto;
    }

    public void setDurata_trasporto(String durata_trasporto) {
        this.durata_trasporto = durata_trasporto;
    }

    public String getUnita_misuratrasp() {
        return unita_misuratrasp;
    }

    public void setUnita_misuratrasp(String unita_misuratrasp) {
        this.unita_misuratrasp = unita_misuratrasp;
    }

    public String getInvio_differito() {
        return invio_differito;
    }

    public void setInvio_differito(String invio_differito) {
        this.invio_differito = invio_differito;
    }
   
}
