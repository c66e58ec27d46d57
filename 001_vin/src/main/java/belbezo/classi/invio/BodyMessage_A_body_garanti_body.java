/*
 * Holds ten String values for one entry of the list carried by BodyMessage_A_body_garanti. The
 * constructor sets them all at once, and they are then read or replaced one at a time. No field is
 * parsed or validated, so numbers and codes stay as text exactly as passed.
 */
package belbezo.classi.invio;

public class BodyMessage_A_body_garanti_body {
    
  /**
   * Fields have package access, so same-package code can set them directly. None is final, so any
   * field can change after construction.
   */
  String progressivo;
  String tipo_progressivo;
  String partita_iva;
  String denominazione;
  String indirizzo;
  String numero_civico;
  String codice_postale;
  String citta;
  String codice_accisa;
  String lingua_descr;

    /**
     * The parameters follow the field order, with lingua_descr last. Because all ten are Strings,
     * the compiler does not catch a misplaced argument: passing the numero_civico value in the
     * indirizzo position simply stores it in indirizzo.
     */
    public BodyMessage_A_body_garanti_body(String progressivo, String tipo_progressivo, String partita_iva, String denominazione, String indirizzo, String numero_civico, String codice_postale, String citta, String codice_accisa, String lingua_descr) {
        this.progressivo = progressivo;
        this.tipo_progressivo = tipo_progressivo;
        this.partita_iva = partita_iva;
        this.denominazione = denominazione;
        this.indirizzo = indirizzo;
        this.numero_civico = numero_civico;
        this.codice_postale = codice_postale;
        this.citta = citta;
        this.codice_accisa = codice_accisa;
        this.lingua_descr = lingua_descr;
    }

    public String getLingua_descr() {
        return lingua_descr;
    }

    public void setLingua_descr(String lingua_descr) {
        this.lingua_descr = lingua_descr;
    }

    public String getProgressivo() {
        return progressivo;
    }

    public void setProgressivo(String progressivo) {
        this.progressivo = progressivo;
    }

    public String getTipo_progressivo() {
        return tipo_progressivo;
    }

    public void setTipo_progressivo(String tipo_progressivo) {
        this.tipo_progressivo = tipo_progressivo;
    }

    public String getPartita_iva() {
        return partita_iva;
    }

    public void setPartita_iva(String partita_iva) {
        this.partita_iva = partita_iva;
    }

    public String getDenominazione() {
        return denominazione;
    }

    public void setDenominazione(String denominazione) {
        this.denominazione = denominazione;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public String getNumero_civico() {
        return numero_civico;
    }

    public void setNumero_civico(String numero_civico) {
        this.numero_civico = numero_civico;
    }

    public String getCodice_postale() {
        return codice_postale;
    }

    /**
     * Storing the value as a String keeps leading zeros. For example, "00100" is returned as
     * "00100", where a numeric type would turn it into 100.
     */
    public void setCodice_postale(String codice_postale) {
        this.codice_postale = codice_postale;
    }

    public String getCitta() {
        return citta;
    }

    public void setCitta(String citta) {
        this.citta = citta;
    }

    public String getCodice_accisa() {
        return codice_accisa;
    }

    public void setCodice_accisa(String codice_accisa) {
        this.codice_accisa = codice_accisa;
    }

}
