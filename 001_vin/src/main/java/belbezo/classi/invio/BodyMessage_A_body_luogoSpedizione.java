package belbezo.classi.invio;

/**
 * Place of dispatch (luogo di spedizione) section of an A message body, serialised by gson. Written from its one caller
 * (GeneraFileOperazioniDAAController), which passes the values in this order.
 */
public class BodyMessage_A_body_luogoSpedizione {
    
  /**
   * The field names are the JSON keys gson produces, so they must not be renamed. Nulls are
   * omitted unless nulls are serialised.
   */
  String codice_identificativo;
  String denominazione;
  String indirizzo;
  String numero_civico;
  String codice_postale;
  String citta;
  String lingua_descr;

    /**
     * The seven String parameters must stay in the order the caller uses; a mix-up is not caught
     * by the compiler.
     */
    public BodyMessage_A_body_luogoSpedizione(String codice_identificativo, String denominazione, String indirizzo, String numero_civico, String codice_postale, String citta, String lingua_descr) {
        this.codice_identificativo = codice_identificativo;
        this.denominazione = denominazione;
        this.indirizzo = indirizzo;
        this.numero_civico = numero_civico;
        this.codice_postale = codice_postale;
        this.citta = citta;
        this.lingua_descr = lingua_descr;
    }

}
