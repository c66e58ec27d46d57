package vin.Class;

/**
 * A code with its description, used as the item of combo boxes and of code-plus-description table
 * columns. The combo boxes show the description.
 */
public class CodiceDescrizione {

    private String codice;
    private String descrizione;

    public CodiceDescrizione(String codice, String descrizione) {
        this.codice = codice;
        this.descrizione = descrizione;
    }

    public String getCodice() {
        return codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    @Override
    public String toString() {
        return descrizione;
    }

    /** A code given as text matches the item with that code: the screens pick combo items by code
     *  (getSelectionModel().select(code)); otherwise identity. */
    @Override
    public boolean equals(Object o) {
        // item.equals("C") is true when codice is "C", but "C".equals(item) stays false; a null
        // codice never matches a string.
        return o instanceof String ? o.equals(codice) : super.equals(o);
    }
}
