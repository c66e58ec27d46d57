package classi.sianwbs;

/**
 * One SIAN mention code of a product detail.
 */
public class Menzioni {

    String codice = "";

    /**
     * The constructor overwrites the "" default, so null stays null.
     */
    public Menzioni(String codice) {
        this.codice = codice;
    }

    public String getCodice() {
        return codice;
    }
}
