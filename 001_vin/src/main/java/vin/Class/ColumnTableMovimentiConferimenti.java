/*
 * Holds one row of eight values as JavaFX properties: two integer ids, four strings including a
 * date kept as text, a serie and a numero, and a double quantity. The constructor wraps each
 * argument in a new property. Getters unwrap values, and setters replace the property objects. The
 * fields are public, so any class can also reach and swap the properties directly.
 */
package vin.Class;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableMovimentiConferimenti {

    /**
     * The public fields let outside code attach listeners to these properties. A setter call later
     * swaps in a new object, and those listeners then stop seeing changes.
     */
    public SimpleIntegerProperty column_idoper;
    public SimpleIntegerProperty column_id;
    public SimpleStringProperty column_articolo;
    public SimpleStringProperty column_dataoper;
    public SimpleStringProperty column_conferente;
    public SimpleStringProperty column_numero;
    public SimpleStringProperty column_serie;
    public SimpleDoubleProperty column_qta;

    /**
     * Argument order is id, idoper, articolo, dataoper, conferente, qta, serie, numero, unlike the
     * field order. serie and numero are adjacent Strings, so swapping them at a call site still
     * compiles. Every argument except the two ints and the double may be null and is stored as
     * given.
     */
    public ColumnTableMovimentiConferimenti(int column_id, int column_idoper, String column_articolo, String column_dataoper, String column_conferente,
                                            double column_qta, String column_serie, String column_numero) {

        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_idoper = new SimpleIntegerProperty(column_idoper);
        this.column_articolo = new SimpleStringProperty(column_articolo);
        // The date is taken and kept as a String. No parsing or format check happens, so sorting
        // by it follows text order.
        this.column_dataoper = new SimpleStringProperty(column_dataoper);
        this.column_conferente = new SimpleStringProperty(column_conferente);
        this.column_numero = new SimpleStringProperty(column_numero);
        this.column_serie = new SimpleStringProperty(column_serie);
        this.column_qta = new SimpleDoubleProperty(column_qta);

    }

    public String getColumn_numero() {
        return column_numero.get();
    }

    /**
     * Replaces the whole property object, as every setter here does, instead of calling set on the
     * existing one.
     */
    public void setColumn_numero(String column_numero) {
        this.column_numero = new SimpleStringProperty(column_numero);
    }

    public String getColumn_serie() {
        return column_serie.get();
    }

    public void setColumn_serie(String column_serie) {
        this.column_serie = new SimpleStringProperty(column_serie);
    }

    public int getColumn_idoper() {
        return column_idoper.get();
    }

    public void setColumn_idoper(int column_idoper) {
        this.column_idoper = new SimpleIntegerProperty(column_idoper);
    }

    public int getColumn_id() {
        return column_id.get();
    }

    public void setColumn_id(int column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
    }

    public String getColumn_articolo() {
        return column_articolo.get();
    }

    public void setColumn_articolo(String column_articolo) {
        this.column_articolo = new SimpleStringProperty(column_articolo);
    }

    public String getColumn_dataoper() {
        return column_dataoper.get();
    }

    public void setColumn_dataoper(String column_dataoper) {
        this.column_dataoper = new SimpleStringProperty(column_dataoper);
    }

    public String getColumn_conferente() {
        return column_conferente.get();
    }

    public void setColumn_conferente(String column_conferente) {
        this.column_conferente = new SimpleStringProperty(column_conferente);
    }

    /**
     * The quantity is a primitive double, so the getter never returns null. A caller passing a
     * boxed null Double to the constructor or setter gets a NullPointerException at the call.
     */
    public double getColumn_qta() {
        return column_qta.get();
    }

    public void setColumn_qta(double column_qta) {
        this.column_qta = new SimpleDoubleProperty(column_qta);
    }
}
