/*
 * Holds one vessel row as JavaFX properties. Identity and description are fixed; stock, residue
 * and capacity are read-only numbers; litres, kg and the send flag are the only columns with
 * setters. The constructor sets all nine at once, and each setter later replaces the whole
 * property object for its column.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Row of the vessel tables of TabDERIController: vessel, stock, residue, litres, kg, the SIAN send
 * flag and the capacity. Every column is a JavaFX property.
 */
public class ColumnTablePoolSimple {
    public SimpleIntegerProperty column_id;
    public SimpleStringProperty column_codiceVasca;
    public SimpleStringProperty column_descrVasca;
    public SimpleDoubleProperty column_giacenza;
    public SimpleDoubleProperty column_residuo;
    public SimpleDoubleProperty column_qtaL;
    public SimpleDoubleProperty column_qtaKg;
    /**
     * A primitive boolean property has no unset state, and getColumn_invio boxes it, so that
     * getter never returns null.
     */
    public SimpleBooleanProperty column_invio;
    public SimpleDoubleProperty column_capacita;

    public ColumnTablePoolSimple(int column_id, String column_codiceVasca, String column_descrVasca,
            double column_giacenza, double column_residuo, double column_qtaL, double column_qtaKg,
            boolean column_invio, double column_capacita) {
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_codiceVasca = new SimpleStringProperty(column_codiceVasca);
        this.column_descrVasca = new SimpleStringProperty(column_descrVasca);
        this.column_giacenza = new SimpleDoubleProperty(column_giacenza);
        this.column_residuo = new SimpleDoubleProperty(column_residuo);
        this.column_qtaL = new SimpleDoubleProperty(column_qtaL);
        this.column_qtaKg = new SimpleDoubleProperty(column_qtaKg);
        this.column_invio = new SimpleBooleanProperty(column_invio);
        this.column_capacita = new SimpleDoubleProperty(column_capacita);
    }

    public int getColumn_id() {
        return column_id.get();
    }

    public String getColumn_codiceVasca() {
        return column_codiceVasca.get();
    }

    public String getColumn_descrVasca() {
        return column_descrVasca.get();
    }

    public Double getColumn_giacenza() {
        return column_giacenza.get();
    }

    public Double getColumn_residuo() {
        return column_residuo.get();
    }

    public Double getColumn_qtaL() {
        return column_qtaL.get();
    }

    /**
     * Unboxes the Double argument, so null throws NullPointerException. Kg is not recalculated
     * from litres, so setColumn_qtaKg must be called separately when both change.
     */
    public void setColumn_qtaL(Double column_qtaL) {
        this.column_qtaL = new SimpleDoubleProperty(column_qtaL);
    }

    public Double getColumn_qtaKg() {
        return column_qtaKg.get();
    }

    public void setColumn_qtaKg(Double column_qtaKg) {
        this.column_qtaKg = new SimpleDoubleProperty(column_qtaKg);
    }

    public Boolean getColumn_invio() {
        return column_invio.get();
    }

    /**
     * The same rule as the quantity setters applies: a null Boolean fails on unboxing, and the new
     * property replaces the one a check box cell or listener may still hold.
     */
    public void setColumn_invio(Boolean column_invio) {
        this.column_invio = new SimpleBooleanProperty(column_invio);
    }

    public Double getColumn_capacita() {
        return column_capacita.get();
    }
}
