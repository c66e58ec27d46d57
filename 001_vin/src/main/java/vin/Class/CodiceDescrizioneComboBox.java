package vin.Class;

/**
 * A code with its description, used as the item of combo boxes, which show the description.
 */
public class CodiceDescrizioneComboBox {

    private String codice;
    private String descrizione;

    public CodiceDescrizioneComboBox(String codice, String descrizione) {
        this.codice = codice;
        this.descrizione = descrizione;
    }

    public String getCodice() {
        return codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Unlike CodiceDescrizione there is no equals override, so items match only by identity, never
     * by a code string.
     */
    @Override
    public String toString() {
        return descrizione;
    }
}
