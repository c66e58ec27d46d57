/*
 * Holds one row of four values as JavaFX properties: two codes, a description and a quantity. Only
 * codice and qta have setters. codice_mx and descrizione are fixed once the constructor runs.
 */
package vin.Class;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableLottoGiacenza {

    SimpleStringProperty column_codice;
    SimpleStringProperty column_codice_mx;
    SimpleStringProperty column_descrizione;
    SimpleDoubleProperty column_qta;

    /**
     * Arguments arrive as codice_mx, descrizione, codice, qta, which differs from the field order.
     * qta is a boxed Double unboxed into the property, so a null quantity throws
     * NullPointerException here.
     */
    public ColumnTableLottoGiacenza(String column_codice_mx, String column_descrizione, String column_codice, Double column_qta) {

        this.column_qta = new SimpleDoubleProperty(column_qta);
        this.column_codice = new SimpleStringProperty(column_codice);
        this.column_codice_mx = new SimpleStringProperty(column_codice_mx);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
    }

    public void setColumn_codice(String column_codice) {
        this.column_codice = new SimpleStringProperty(column_codice);
    }

    /**
     * A null argument throws NullPointerException when it is unboxed. Like the other setters, this
     * one replaces the property object instead of updating it.
     */
    public void setColumn_qta(Double column_qta) {
        this.column_qta = new SimpleDoubleProperty(column_qta);
    }

    public String getColumn_codice() {
        return column_codice.get();
    }

    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    /**
     * Boxes the primitive value held by the property, so the result is never null.
     */
    public Double getColumn_qta() {
        return column_qta.get();
    }

    public String getColumn_codice_mx() {
        return column_codice_mx.get();
    }
}
