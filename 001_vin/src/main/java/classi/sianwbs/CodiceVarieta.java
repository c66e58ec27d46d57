package classi.sianwbs;

/**
 * One grape variety of a product detail: SIAN variety code and its percentage, both kept as
 * strings.
 */
public class CodiceVarieta {

    String codice = "";

    String percentuale = "";

    /**
     * The constructor overwrites the "" defaults, so a null argument leaves the field null.
     */
    public CodiceVarieta(String codice, String percentuale) {
        this.codice = codice;
        this.percentuale = percentuale;
    }

    public String getCodice() {
        return codice;
    }

    public String getPercentuale() {
        return percentuale;
    }
}
