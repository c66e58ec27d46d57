/*
 * Holds one Mexal article as five string properties that are built once in the constructor and
 * only read afterwards, since the class has getters and no setters.
 */
package vin.Class;

import javafx.beans.property.SimpleStringProperty;

/**
 * Row of the Mexal article search windows (SearchArticolo*Controller, SearchButtonProdottiMexal):
 * filled from the server's article list, the chosen row read back through the getters.
 */
public class ColumnTableSearchArticoloMexal {

    /**
     * The fields have package access, so code outside vin.Class reads a row only through the
     * getters. A null argument yields a property holding null, which the matching getter returns
     * as null.
     */
    SimpleStringProperty column_descrizione;
    SimpleStringProperty column_codice;
    SimpleStringProperty column_iva;
    SimpleStringProperty column_um;
    SimpleStringProperty column_codalt;

    public ColumnTableSearchArticoloMexal(String column_descrizione, String column_codice, String column_iva, String column_um, String column_codalt) {
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_codice = new SimpleStringProperty(column_codice);
        this.column_iva = new SimpleStringProperty(column_iva);
        this.column_um = new SimpleStringProperty(column_um);
        this.column_codalt = new SimpleStringProperty(column_codalt);
    }

    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    public String getColumn_codice() {
        return column_codice.get();
    }

    public String getColumn_iva() {
        return column_iva.get();
    }

    public String getColumn_um() {
        return column_um.get();
    }

    public String getColumn_codalt() {
        return column_codalt.get();
    }
}
