package belbezo.classi.invio;

/**
 * One IE813 guarantor entry. Unlike BodyMessage_A_body_garanti_body it has no language of its own
 * (the section carries it) and its one caller passes the VAT number last.
 */
public class BodyMessage_IE813_body_E_garanti_body {

  String progressivo;
  String tipo_progressivo;
  String denominazione;
  String indirizzo;
  String numero_civico;
  String codice_postale;
  String citta;
  String codice_accisa;
  String partita_iva;

    /**
     * All nine arguments are strings. codice_accisa and partita_iva come last, in that order, so
     * swapping them still compiles and sends the excise code as the VAT number.
     */
    public BodyMessage_IE813_body_E_garanti_body(String progressivo, String tipo_progressivo, String denominazione, String indirizzo, String numero_civico, String codice_postale, String citta, String codice_accisa, String partita_iva) {
        this.progressivo = progressivo;
        this.tipo_progressivo = tipo_progressivo;
        this.denominazione = denominazione;
        this.indirizzo = indirizzo;
        this.numero_civico = numero_civico;
        this.codice_postale = codice_postale;
        this.citta = citta;
        this.codice_accisa = codice_accisa;
        this.partita_iva = partita_iva;
    }
}
