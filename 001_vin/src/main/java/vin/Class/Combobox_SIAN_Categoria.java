package vin.Class;

/**
 * A SIAN product category (sian_t_categoria: codice, descrizione, unita_di_misura), the item of
 * StampaCaricoProdottiController's category combo box, which shows the description.
 */
public class Combobox_SIAN_Categoria {

    /**
     * equals is not overridden, so two entries with the same code are still different items to the
     * combo box.
     */
    private String codice;
    private String descrizione;
    private String unita_di_misura;

    public Combobox_SIAN_Categoria(String codice, String descrizione, String unita_di_misura) {
        this.codice = codice;
        this.descrizione = descrizione;
        this.unita_di_misura = unita_di_misura;
    }

    public String getCodice() {
        return codice;
    }

    @Override
    public String toString() {
        return descrizione;
    }
}
