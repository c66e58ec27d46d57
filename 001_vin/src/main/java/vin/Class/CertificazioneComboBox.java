package vin.Class;

/**
 * A certification of a product, used as the item of the certification combo boxes and choice
 * dialogs: protocol number (codice), date (descrizione) and certifying body. It shows as
 * "protocol | date | body".
 */
public class CertificazioneComboBox {

    private String codice;
    private String descrizione;
    private String entecert;

    public CertificazioneComboBox(String codice, String descrizione, String entecert) {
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

    @Override
    public String toString() {
        // A null part shows as "null" in the text, because string concatenation writes it that
        // way; for example ("12", null, "X") gives "12 | null | X".
        return codice + " | " + descrizione + " | " + entecert;
    }
}
