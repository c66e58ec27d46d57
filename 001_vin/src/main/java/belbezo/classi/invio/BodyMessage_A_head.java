/*
 * Holds thirteen String values that one constructor fills and that are then read or replaced field
 * by field. The constructor's parameter order differs from the field declaration order:
 * numero_infile is declared sixth but supplied as the last argument, named numero. All counts and
 * dates stay as text, so nothing here totals records or formats the transmission date.
 */
package belbezo.classi.invio;

public class BodyMessage_A_head {
  /**
   * Fields are package-private and mutable, so other classes in belbezo.classi.invio can change
   * them after construction without calling the setters.
   */
  String identificativo_draft;
  String codice_identificativodichiarante;    
  String codice_identificativoarc;
  String codice_messaggio;
  String numero_file;
  String numero_infile;
  String tipo_messaggio;
  String codice_submission;
  /**
   * The four totrecord counters are Strings. "12" stays "12", no arithmetic or range check is
   * applied, and a non-numeric value is stored just the same.
   */
  String totrecord_b;
  String totrecord_c;
  String totrecord_f;
  String totrecord_k;
  String data_trasmissione;
  
    /**
     * Example: passing numero_file "3" fifth and numero "7" thirteenth makes getNumero_file return
     * "3" and getNumero_infile return "7". Putting the in-file number sixth, as the field order
     * suggests, stores it in tipo_messaggio instead. The compiler cannot catch this because all
     * thirteen parameters are Strings.
     */
    public BodyMessage_A_head(String identificativo_draft, String codice_identificativodichiarante, String codice_identificativoarc, String codice_messaggio, String numero_file, String tipo_messaggio, String codice_submission, String totrecord_b, String totrecord_c, String totrecord_f, String totrecord_k, String data_trasmissione, String numero) {
        this.identificativo_draft = identificativo_draft;
        this.codice_identificativodichiarante = codice_identificativodichiarante;
        this.codice_identificativoarc = codice_identificativoarc;
        this.codice_messaggio = codice_messaggio;
        this.numero_file = numero_file;
        this.tipo_messaggio = tipo_messaggio;
        this.codice_submission = codice_submission;
        this.totrecord_b = totrecord_b;
        this.totrecord_c = totrecord_c;
        this.totrecord_f = totrecord_f;
        this.totrecord_k = totrecord_k;
        this.data_trasmissione = data_trasmissione;
        this.numero_infile = numero;
    }

    /**
     * Reads the value that came from the constructor's last parameter, unless setNumero_infile has
     * replaced it since.
     */
    public String getNumero_infile() {
        return numero_infile;
    }

    public void setNumero_infile(String numero_infile) {
        this.numero_infile = numero_infile;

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

    public String getTipo_messaggio() {
        return tipo_messaggio;
    }

    public void setTipo_messaggio(String tipo_messaggio) {
        this.tipo_messaggio = tipo_messaggio;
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
