package vin.Class;

/**
 * Mexal article linked to a WBS product (gen_tipo_vino_ana_mx): Ricerca's aggiornaProdottoSuTuttoDB
 * and inserisciProdottoSuTuttoDB write one gen_tipo_vino_ana_mx row per element of the list.
 */
public class ColumnTableSearchComponenteMexal {

    /**
     * These are plain strings, not properties, so values are fixed once built; null is kept as
     * passed.
     */
    String column_codice;
    String column_descrizione;
    String column_iva;
    String column_um;
    String column_codalt;

    /**
     * Code comes first, then description, the reverse of ColumnTableSearchArticoloMexal. Swapping
     * them stores the code as the description.
     */
    public ColumnTableSearchComponenteMexal(String column_codice, String column_descrizione, String column_iva, String column_um, String column_codalt) {
        this.column_codice = column_codice;
        this.column_descrizione = column_descrizione;
        this.column_iva = column_iva;
        this.column_um = column_um;
        this.column_codalt = column_codalt;
    }

    public String getColumn_codice() {
        return column_codice;
    }

    public String getColumn_descrizione() {
        return column_descrizione;
    }

    public String getColumn_iva() {
        return column_iva;
    }

    public String getColumn_um() {
        return column_um;
    }

    public String getColumn_codalt() {
        return column_codalt;
    }
}
