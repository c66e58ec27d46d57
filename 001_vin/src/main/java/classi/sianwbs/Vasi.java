package classi.sianwbs;

/**
 * One vessel code of a product sent to SIAN.
 */
public class Vasi {

    String codice = "";

    /**
     * The constructor overwrites the "" default, so null stays null.
     */
    public Vasi(String codice) {
        this.codice = codice;
    }

    public String getCodice() {
        return codice;
    }
}
