/*
 * Holds thirteen String values used as the head of BodyMessage_IE810, set by one constructor and
 * then read or replaced one at a time. Unlike BodyMessage_A_head, this constructor takes every
 * argument in the order the fields are declared, with numero_infile sixth and tipo_record seventh.
 * No value is parsed or validated, so counts and dates remain text and null is stored as given.
 */
package belbezo.classi.invio;

public class BodyMessage_IE810_head {
  /**
   * The fields are package-private and non-final, so same-package code may overwrite any of them
   * after construction without going through a setter.
   */
  String identificativo_draft;
  String codice_identificativodichiarante;    
  String codice_identificativoarc;
  String codice_messaggio;
  String numero_file;
  String numero_infile;
  String tipo_record;
  String codice_submission;
  /**
   * Record counts are kept as Strings, so "0" and "" are different stored values, and nothing here
   * compares them with any other count.
   */
  String totrecord_b;
  String totrecord_c;
  String totrecord_f;
  String totrecord_k;
  /**
   * Kept as text in whatever format the caller supplies; no date conversion happens in this class.
   */
  String data_trasmissione;

    /**
     * Arguments map by position: the n-th argument fills the n-th declared field. Reusing an
     * argument list written for BodyMessage_A_head, which takes the in-file number last, would
     * shift the values: the date lands in totrecord_k and the in-file number in data_trasmissione.
     * This goes unnoticed because all parameters are Strings.
     */
    public BodyMessage_IE810_head(String identificativo_draft, String codice_identificativodichiarante, String codice_identificativoarc, String codice_messaggio, String numero_file, String numero_infile, String tipo_record, String codice_submission, String totrecord_b, String totrecord_c, String totrecord_f, String totrecord_k, String data_trasmissione) {
        this.identificativo_draft = identificativo_draft;
        this.codice_identificativodichiarante = codice_identificativodichiarante;
        this.codice_identificativoarc = codice_identificativoarc;
        this.codice_messaggio = codice_messaggio;
        this.numero_file = numero_file;
        this.numero_infile = numero_infile;
        this.tipo_record = tipo_record;
        this.codice_submission = codice_submission;
        this.totrecord_b = totrecord_b;
        this.totrecord_c = totrecord_c;
        this.totrecord_f = totrecord_f;
        this.totrecord_k = totrecord_k;
        this.data_trasmissione = data_trasmissione;
    }

    public String getIdentificativo_draft() {
        return identificativo_draft;
    }

    public void setIdentificativo_draft(String identificativo_draft) {
        this.identificativo_draft = identificativo_draft;
    }

    public String getCodice_identificativodichiarante() {
        return codice_identificativodichiarante;
    }

    public void setCodice_identificativodichiarante(String codice_identificativodichiarante) {
        this.codice_identificativodichiarante = codice_identificativodichiarante;
    }

    public String getCodice_identificativoarc() {
        return codice_identificativoarc;
    }

    public void setCodice_identificativoarc(String codice_identificativoarc) {
        this.codice_identificativoarc = codice_identificativoarc;
    }

    public String getCodice_messaggio() {
        return codice_messaggio;
    }

    public void setCodice_messaggio(String codice_messaggio) {
        this.codice_messaggio = codice_messaggio;
    }

    public String getNumero_file() {
        return numero_file;
    }

    public void setNumero_file(String numero_file) {
        this.numero_file = numero_file;
    }

    public String getNumero_infile() {
        return numero_infile;
    }

    public void setNumero_infile(String numero_infile) {
        this.numero_infile = numero_infile;
    }

    /**
     * Returns the value passed seventh to the constructor, or the one most recently set.
     */
    public String getTipo_record() {
        return tipo_record;
    }

    public void setTipo_record(String tipo_record) {
        this.tipo_record = tipo_record;
    }

    public String getCodice_submission() {
        return codice_submission;
    }

    public void setCodice_submission(String codice_submission) {
        this.codice_submission = codice_submission;
    }

    public String getTotrecord_b() {
        return totrecord_b;
    }

    public void setTotrecord_b(String totrecord_b) {
        this.totrecord_b = totrecord_b;
    }

    public String getTotrecord_c() {
        return totrecord_c;
    }

    public void setTotrecord_c(String totrecord_c) {
        this.totrecord_c = totrecord_c;
    }

    public String getTotrecord_f() {
        return totrecord_f;
    }

    public void setTotrecord_f(String totrecord_f) {
        this.totrecord_f = totrecord_f;
    }

    public String getTotrecord_k() {
        return totrecord_k;
    }

    public void setTotrecord_k(String totrecord_k) {
        this.totrecord_k = totrecord_k;
    }

    public String getData_trasmissione() {
        return data_trasmissione;
    }

    public void setData_trasmissione(String data_trasmissione) {
        this.data_trasmissione = data_trasmissione;
    }

}
