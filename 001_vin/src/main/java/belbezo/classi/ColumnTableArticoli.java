/*
 * Row object for a JavaFX table with four text columns, each held in a SimpleStringProperty
 * created from the constructor argument of the same name. Getters return the wrapped value, and a
 * null argument is stored and read back as null.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableArticoli {

    SimpleStringProperty column_id;
    SimpleStringProperty column_codice;
    SimpleStringProperty column_codicemexal;
    SimpleStringProperty column_descrizione;

    /**
     * The four Strings are taken by position in field order, so the compiler cannot catch two
     * swapped values.
     */
    public ColumnTableArticoli(String column_id, String column_codice, String column_codicemexal, String column_descrizione) {
        this.column_id = new SimpleStringProperty(column_id);
        this.column_codice = new SimpleStringProperty(column_codice);
        this.column_codicemexal = new SimpleStringProperty(column_codicemexal);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
    }

    public String getColumn_id() {
        return column_id.get();
    }

    /**
     * Swaps in a new property rather than setting the existing one, so any reference to the old
     * property keeps the old value; the other three setters do the same.
     */
    public void setColumn_id(String column_id) {
        this.column_id = new SimpleStringProperty(column_id);
    }

    public String getColumn_codice() {
        return column_codice.get();
    }

    public void setColumn_codice(String column_codice) {
        this.column_codice = new SimpleStringProperty(column_codice);
    }

    public String getColumn_codicemexal() {
        return column_codicemexal.get();
    }

    public void setColumn_codicemexal(String column_codicemexal) {
        this.column_codicemexal = new SimpleStringProperty(column_codicemexal);
    }

    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    public void setColumn_descrizione(String column_descrizione) {
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
    }
}
