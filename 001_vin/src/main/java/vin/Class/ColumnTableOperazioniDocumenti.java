/*
 * Carries one document-operation row as eight public JavaFX properties that the constructor fills.
 * Each getter unwraps its property to a plain value. There are no setters, so any later change
 * goes through the public fields.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Row of the list of document operations of an operation screen: selection flag, id, date,
 * operation code, document sign, series and number, and progressive number.
 */
public class ColumnTableOperazioniDocumenti {
    /**
     * This is a public, writable BooleanProperty. A check box cell given this property stores the
     * tick in it, and getChecked reads the current state.
     */
    public SimpleBooleanProperty checked;
    public SimpleIntegerProperty column_id;
    public SimpleStringProperty column_data;
    public SimpleStringProperty column_operazione;
    public SimpleStringProperty column_sigla;
    public SimpleIntegerProperty column_serie;
    public SimpleIntegerProperty column_numero;
    public SimpleIntegerProperty column_progressivo;

    /**
     * Series, number and progressive are primitive ints, so a caller must turn a missing value
     * into a number such as 0 before the call. Sign and date stay as the text given.
     */
    public ColumnTableOperazioniDocumenti(boolean checked, int column_id, String column_data, String column_operazione, String column_sigla, int column_serie, int column_numero, int column_progressivo) {
        this.checked = new SimpleBooleanProperty(checked);
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_data = new SimpleStringProperty(column_data);
        this.column_operazione = new SimpleStringProperty(column_operazione);
        this.column_sigla = new SimpleStringProperty(column_sigla);
        this.column_serie = new SimpleIntegerProperty(column_serie);
        this.column_numero = new SimpleIntegerProperty(column_numero);
        this.column_progressivo = new SimpleIntegerProperty(column_progressivo);
    }

    /**
     * Boxes the primitive flag, so the result is never null.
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

    public String getColumn_sigla() {
        return column_sigla.get();
    }

    public int getColumn_serie() {
        return column_serie.get();
    }

    public int getColumn_numero() {
        return column_numero.get();
    }

    public int getColumn_progressivo() {
        return column_progressivo.get();
    }
}
