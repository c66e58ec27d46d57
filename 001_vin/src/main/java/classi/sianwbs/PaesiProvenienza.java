package classi.sianwbs;

/**
 * One SIAN country-of-origin code of a product detail.
 */
public class PaesiProvenienza {

    String codice = "";

    /**
     * The constructor overwrites the "" default, so null stays null.
     */
    public PaesiProvenienza(String codice) {
        this.codice = codice;
    }

    public String getCodice() {
        return codice;
    }
}
