/*
 * Wraps the six text values of one search result in properties and returns each one through a
 * getter as a plain String. There are no setters, so a row keeps the values it was built with.
 */
package vin.Class;

import javafx.beans.property.SimpleStringProperty;

/**
 * Row of the customer/supplier search grid (GridSearchController): code, company name and
 * address; the chosen row's code is handed back.
 */
public class ColumnTableGridSearch {

    /**
     * These fields are package-private, so only classes in vin.Class can reach the properties
     * themselves; other code sees the values through the getters.
     */
    SimpleStringProperty column_codice;
    SimpleStringProperty column_ragsoc;
    SimpleStringProperty column_indirizzo;
    SimpleStringProperty column_localita;
    SimpleStringProperty column_cap;
    SimpleStringProperty column_provincia;

    /**
     * All six parameters are Strings, in the order code, company name, address, town, postal code,
     * province. A swapped pair still compiles and lands in the wrong column.
     */
    public ColumnTableGridSearch(String column_codice, String column_ragsoc, String column_indirizzo, String column_localita, String column_cap, String column_provincia) {
        this.column_codice = new SimpleStringProperty(column_codice);
        this.column_ragsoc = new SimpleStringProperty(column_ragsoc);
        this.column_indirizzo = new SimpleStringProperty(column_indirizzo);
        this.column_localita = new SimpleStringProperty(column_localita);
        this.column_cap = new SimpleStringProperty(column_cap);
        this.column_provincia = new SimpleStringProperty(column_provincia);
    }

    public String getColumn_codice() {
        return column_codice.get();
    }

    public String getColumn_ragsoc() {
        return column_ragsoc.get();
    }

    public String getColumn_indirizzo() {
        return column_indirizzo.get();
    }

    public String getColumn_localita() {
        return column_localita.get();
    }

    public String getColumn_cap() {
        return column_cap.get();
    }

    public String getColumn_provincia() {
        return column_provincia.get();
    }
}
