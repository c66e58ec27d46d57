package classi.sianwbs;

/**
 * One SIAN oenological practice code of a product detail.
 */
public class PraticheEnologiche {

    String codice = "";

    /**
     * The constructor overwrites the "" default, so null stays null.
     */
    public PraticheEnologiche(String codice) {
        this.codice = codice;
    }

    public String getCodice() {
        return codice;
    }
}
