/*
 * Holds one wine-type row as JavaFX properties built once in the constructor. The class has no
 * setters, so a row cannot be changed through its methods after creation. Its getters expose the
 * id, description, code, physical state, certification act, vintage and capacity.
 */
package vin.Class;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Row of the wine-type (product) search windows: SearchTipoVinoSfusoTaglioCController fills it
 * from gen_tipo_vino_ana and reads the chosen row back through the getters.
 */
public class ColumnTableSearchTipoVino {

    SimpleIntegerProperty column_id;
    SimpleStringProperty column_descrizione;
    SimpleStringProperty column_codice;
    SimpleStringProperty column_codice_mx;
    SimpleStringProperty column_stato_fisico;
    SimpleStringProperty atto_cert;
    SimpleStringProperty sian_annata;
    SimpleDoubleProperty column_volumenominale;
    SimpleDoubleProperty sian_capacita;

    /**
     * column_volumenominale and capacita are Double objects unboxed into primitive properties, so
     * a null for either throws NullPointerException while the row is being built. Null strings are
     * kept as properties holding null.
     */
    public ColumnTableSearchTipoVino(int column_id, String column_descrizione, String column_codice, String column_codice_mx, String column_stato_fisico, String atto_cert, String sian_annata, Double column_volumenominale, Double capacita) {
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_codice = new SimpleStringProperty(column_codice);
        this.column_codice_mx = new SimpleStringProperty(column_codice_mx);
        this.column_stato_fisico = new SimpleStringProperty(column_stato_fisico);
        this.atto_cert = new SimpleStringProperty(atto_cert);
        this.sian_annata = new SimpleStringProperty(sian_annata);
        this.column_volumenominale = new SimpleDoubleProperty(column_volumenominale);
        this.sian_capacita = new SimpleDoubleProperty(capacita);
    }

    public int getColumn_id() {
        return column_id.get();
    }

    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    public String getColumn_codice() {
        return column_codice.get();
    }

    public String getColumn_stato_fisico() {
        return column_stato_fisico.get();
    }

    public String getAtto_cert() {
        return atto_cert.get();
    }

    /**
     * getAnno returns the sian_annata property and getCapacita returns the value passed as
     * capacita, so these getter names differ from the field and argument names they read.
     */
    public String getAnno() {
        return sian_annata.get();
    }

    public Double getCapacita() {
        return sian_capacita.get();
    }
}
