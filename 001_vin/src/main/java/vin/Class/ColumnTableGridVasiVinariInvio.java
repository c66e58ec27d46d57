/*
 * Holds six values (id, codicevaso, tipovaso, descrizione, column_capacita and an invio flag) as
 * public JavaFX properties. Its getters read the current value, and its setters replace the
 * property object.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableGridVasiVinariInvio {
    public SimpleIntegerProperty column_id;
    public SimpleStringProperty column_codicevaso;
    public SimpleStringProperty column_tipovaso;
    public SimpleStringProperty column_descrizione;
    public SimpleDoubleProperty column_capacita;
    public SimpleBooleanProperty column_invio;

    /**
     * Unlike ColumnTableGridVasiVinari, the invio flag is the first argument here, so positional
     * calls from one class do not carry over to the other. Passing null for it throws
     * NullPointerException when it is unboxed into the property.
     */
    public ColumnTableGridVasiVinariInvio(Boolean column_invio, int column_id, String column_codicevaso, String column_tipovaso, String column_descrizione, double column_capacita) {
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_codicevaso = new SimpleStringProperty(column_codicevaso);
        this.column_tipovaso = new SimpleStringProperty(column_tipovaso);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_capacita = new SimpleDoubleProperty(column_capacita);
        this.column_invio = new SimpleBooleanProperty(column_invio);

    }

    public void setColumn_id(int column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
    }

    public void setColumn_codicevaso(String column_codicevaso) {
        this.column_codicevaso = new SimpleStringProperty(column_codicevaso);
    }

    public void setColumn_tipovaso(String column_tipovaso) {
        this.column_tipovaso = new SimpleStringProperty(column_tipovaso);
    }

    public void setColumn_descrizione(String column_descrizione) {
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
    }

    public void setColumn_capacita(double column_capacita) {
        this.column_capacita = new SimpleDoubleProperty(column_capacita);
    }


    /**
     * Builds a new property instead of updating the existing one, so anything still holding the
     * old column_invio object does not see the change.
     */
    public void setColumn_invio(boolean column_invio) {
        this.column_invio = new SimpleBooleanProperty(column_invio);
    }

    /**
     * Returns a boxed copy of the stored primitive, never null.
     */
    public Boolean getColumn_invio(){
        return column_invio.get();
    };

    public int getColumn_id() {
        return column_id.get();
    }

    public String getColumn_codicevaso() {
        return column_codicevaso.get();
    }

    public String getColumn_tipovaso() {
        return column_tipovaso.get();
    }

    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    public double getColumn_capacita() {
        return column_capacita.get();
    }

}
