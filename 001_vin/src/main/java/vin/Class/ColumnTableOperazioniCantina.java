/*
 * Carries one cellar-operation row as seven public JavaFX properties that the constructor sets.
 * Each getter unwraps its property to a plain value. There are no setters, so any later change
 * goes through the public fields.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Row of the list of cellar operations of an operation screen: selection flag, id, date, operation
 * code, quantity, wine type code and progressive number.
 */
public class ColumnTableOperazioniCantina {
    /**
     * This is a public, writable BooleanProperty. A check box cell given this property writes the
     * tick straight into it, and getChecked then reads the new state.
     */
    public SimpleBooleanProperty checked;
    public SimpleIntegerProperty column_id;
    public SimpleStringProperty column_data;
    public SimpleStringProperty column_operazione;
    public SimpleDoubleProperty column_qta;
    public SimpleStringProperty column_codicetipovino;
    public SimpleIntegerProperty column_progressivo;

    /**
     * Quantity is a primitive double and id and progressive are ints, so a null can't reach those
     * properties; a caller must map a missing value to a number first. Date and operation codes
     * are kept as the text given.
     */
    public ColumnTableOperazioniCantina(boolean checked, int column_id, String column_data, String column_operazione, double column_qta, String column_codicetipovino, int column_progressivo) {
        this.checked = new SimpleBooleanProperty(checked);
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_data = new SimpleStringProperty(column_data);
        this.column_operazione = new SimpleStringProperty(column_operazione);
        this.column_qta = new SimpleDoubleProperty(column_qta);
        this.column_codicetipovino = new SimpleStringProperty(column_codicetipovino);
        this.column_progressivo = new SimpleIntegerProperty(column_progressivo);
    }

    /**
     * Boxes the primitive flag into a Boolean, so the result is never null.
     */
    public Boolean getChecked() {
        return checked.get();
    }

    public int getColumn_id() {
        return column_id.get();
    }

    public String getColumn_data() {
        return column_data.get();
    }

    public String getColumn_operazione() {
        return column_operazione.get();
    }

    public double getColumn_qta() {
        return column_qta.get();
    }

    public String getColumn_codicetipovino() {
        return column_codicetipovino.get();
    }

    public int getColumn_progressivo() {
        return column_progressivo.get();
    }
}
