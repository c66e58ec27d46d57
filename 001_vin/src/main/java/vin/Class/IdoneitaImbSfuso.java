package vin.Class;

/**
 * A suitability certificate of a bulk or bottled product: protocol number (codice), date
 * (descrizione) and certifying body.
 */
public class IdoneitaImbSfuso {

    private String codice;
    private String descrizione;
    private String entecert;

    /**
     * There are no setters, so a changed certificate needs a new object; nulls are stored as given
     * and returned unchanged.
     */
    public IdoneitaImbSfuso(String codice, String descrizione, String entecert) {
        this.codice = codice;
        this.descrizione = descrizione;
        this.entecert = entecert;
    }

    public String getCodice() {
        return codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getEntecert() {
        return entecert;
    }
}
