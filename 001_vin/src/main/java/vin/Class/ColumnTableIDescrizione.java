package vin.Class;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Row of the admin lists: an id and the text shown. The callers (admin PROFILO, MODULI, PAGAMENTI,
 * ANAGRAFICA AZIENDA) build it as (id, text), read the id as getColumn_idvasca and the text as
 * getColumn_descrizione; their list views set no cell factory, so toString gives the text shown.
 */
public class ColumnTableIDescrizione {
    public SimpleIntegerProperty column_idvasca;
    public SimpleStringProperty column_descrizione;

    /**
     * The text given here is what the list shows. A null text makes toString return null.
     */
    public ColumnTableIDescrizione(int column_idvasca, String column_descrizione) {
        this.column_idvasca = new SimpleIntegerProperty(column_idvasca);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
    }

    /**
     * Callers read the row id through this getter, whichever admin list holds the row.
     */
    public int getColumn_idvasca() {
        return column_idvasca.get();
    }

    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    @Override
    public String toString() {
        return column_descrizione.get();
    }
}
