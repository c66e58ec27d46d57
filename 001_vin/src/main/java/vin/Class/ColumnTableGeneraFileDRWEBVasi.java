/*
 * Wraps the five values of one tank row in properties when it is built. Read-only getters return
 * them as plain values.
 */
package vin.Class;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Row of the tanks table of the DRWEB screens (UlterioriInformazioniController): running number,
 * tank code, description, capacity (as text) and tank type.
 */
public class ColumnTableGeneraFileDRWEBVasi {

    SimpleIntegerProperty column_id;
    SimpleStringProperty column_codice;
    SimpleStringProperty column_descrizione;
    /**
     * Capacity is kept as the text it was given and nothing here parses it, so "1000,5" is shown
     * exactly as passed.
     */
    SimpleStringProperty column_capacita;
    SimpleStringProperty column_tipo;

    /**
     * Arguments are positional. Code, description, capacity and type are all Strings, so swapping
     * two of them still compiles and silently fills the wrong columns.
     */
    public ColumnTableGeneraFileDRWEBVasi(int column_id, String column_codice, String column_descrizione, String column_capacita, String column_tipo) {
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_codice = new SimpleStringProperty(column_codice);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_capacita = new SimpleStringProperty(column_capacita);
        this.column_tipo = new SimpleStringProperty(column_tipo);
    }

    public int getColumn_id() {
        return column_id.get();
    }

    public String getColumn_codice() {
        return column_codice.get();
    }

    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    public String getColumn_capacita() {
        return column_capacita.get();
    }

    public String getColumn_tipo() {
        return column_tipo.get();
    }
}
