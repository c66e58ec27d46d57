/*
 * Holds one row of the ICQRF mapping as seven JavaFX properties that the constructor creates once.
 * Each getter unwraps its property to a plain int or String. There are no setters, but the fields
 * are public, so other code can read or replace the properties directly.
 */
package vin.Class;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Row of the admin ICQRF table (gen_t_icqrf_mxmag): built as (id, descrizione, azienda, sotto_az,
 * magazzino, icqrf, cod_committente); its columns read the getters by property name.
 */
public class ColumnTableICQRF {
    public SimpleIntegerProperty column_id;
    public SimpleStringProperty column_descrizione;
    public SimpleStringProperty column_azienda;
    public SimpleStringProperty column_sottoaz;
    public SimpleStringProperty column_magazzino;
    public SimpleStringProperty column_icqrf;
    public SimpleStringProperty column_codcommittente;

    /**
     * Parameter order must follow the column order. After the int id all six parameters are
     * Strings, so swapping, for example, azienda and magazzino still compiles and shows each value
     * in the other's column.
     */
    public ColumnTableICQRF(int column_id, String column_descrizione, String column_azienda, String column_sottoaz, String column_magazzino, String column_icqrf, String column_codcommittente) {
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_azienda = new SimpleStringProperty(column_azienda);
        this.column_sottoaz = new SimpleStringProperty(column_sottoaz);
        this.column_magazzino = new SimpleStringProperty(column_magazzino);
        this.column_icqrf = new SimpleStringProperty(column_icqrf);
        this.column_codcommittente = new SimpleStringProperty(column_codcommittente);
    }

    /**
     * Returns the primitive id as stored, so a row built with 0 gives 0 and never null.
     */
    public int getColumn_id() {
        return column_id.get();
    }

    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    public String getColumn_azienda() {
        return column_azienda.get();
    }

    public String getColumn_sottoaz() {
        return column_sottoaz.get();
    }

    public String getColumn_magazzino() {
        return column_magazzino.get();
    }

    public String getColumn_icqrf() {
        return column_icqrf.get();
    }

    public String getColumn_codcommittente() {
        return column_codcommittente.get();
    }
}
