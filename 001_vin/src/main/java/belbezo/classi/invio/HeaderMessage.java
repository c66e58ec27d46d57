/*
 * Holds seven text values, all given to the constructor and each readable and replaceable through
 * its own getter and setter. Values are stored exactly as passed, with no parsing, trimming or
 * null check. The fields are package-private, so classes in this package can also change them
 * directly.
 */
package belbezo.classi.invio;

public class HeaderMessage {

    /**
     * Every field is a String, so each keeps exactly the text supplied, leading zeros or spaces
     * included, and any conversion is up to the reader.
     */
    String nome_flusso;
    String codice_identificatore;
    String codice_ufficio;
    String numero_autorizzato;
    String ufficio_riservato;
    String flusso_numero;
    String iva_autorizzato;

    /**
     * The seven String parameters follow declaration order, from nome_flusso to iva_autorizzato.
     * Because they share one type, a misplaced argument, such as codice_ufficio and
     * numero_autorizzato swapped, compiles and is only caught by checking the stored values.
     */
    public HeaderMessage(String nome_flusso, String codice_identificatore, String codice_ufficio, String numero_autorizzato, String ufficio_riservato, String flusso_numero, String iva_autorizzato) {
        this.nome_flusso = nome_flusso;
        this.codice_identificatore = codice_identificatore;
        this.codice_ufficio = codice_ufficio;
        this.numero_autorizzato = numero_autorizzato;
        this.ufficio_riservato = ufficio_riservato;
        this.flusso_numero = flusso_numero;
        this.iva_autorizzato = iva_autorizzato;
    }

    public String getNome_flusso() {
        return nome_flusso;
    }

    public void setNome_flusso(String nome_flusso) {
        this.nome_flusso = nome_flusso;
    }

    public String getCodice_identificatore() {
        return codice_identificatore;
    }

    public void setCodice_identificatore(String codice_identificatore) {
        this.codice_identificatore = codice_identificatore;
    }

    public String getCodice_ufficio() {
        return codice_ufficio;
    }

    public void setCodice_ufficio(String codice_ufficio) {
        this.codice_ufficio = codice_ufficio;
    }

    public String getNumero_autorizzato() {
        return numero_autorizzato;
    }

    public void setNumero_autorizzato(String numero_autorizzato) {
        this.numero_autorizzato = numero_autorizzato;
    }

    public String getUfficio_riservato() {
        return ufficio_riservato;
    }

    public void setUfficio_riservato(String ufficio_riservato) {
        this.ufficio_riservato = ufficio_riservato;
    }

    public String getFlusso_numero() {
        return flusso_numero;
    }

    public void setFlusso_numero(String flusso_numero) {
        this.flusso_numero = flusso_numero;
    }

    public String getIva_autorizzato() {
        return iva_autorizzato;
    }

    public void setIva_autorizzato(String iva_autorizzato) {
        this.iva_autorizzato = iva_autorizzato;
    }
}
