/*
 * Row object for a JavaFX table with one integer column and six text columns, each wrapped in its
 * own JavaFX property. Getters unwrap the value. Setters replace the property object rather than
 * updating it, so any earlier reference to a property keeps the old value.
 */
package belbezo.classi;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableAdminBelbezo {

    /**
     * The id is held as an int property, unlike the text columns, so it can never hold null.
     */
    SimpleIntegerProperty column_id;
    SimpleStringProperty column_idinstmexal;
    SimpleStringProperty column_azienda;
    SimpleStringProperty column_sottoaz;
    SimpleStringProperty column_magazzino;
    SimpleStringProperty column_descrizione;
    SimpleStringProperty column_codaccisa;

    /**
     * column_id is unboxed when passed to SimpleIntegerProperty. A null Integer therefore throws
     * NullPointerException on the first line, before any field is set. A null String for any of
     * the other six columns is accepted and stored.
     */
    public ColumnTableAdminBelbezo(Integer column_id, String column_idinstmexal, String column_azienda, String column_sottoaz, String column_magazzino, String column_descrizione, String column_codaccisa) {
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_idinstmexal = new SimpleStringProperty(column_idinstmexal);
        this.column_azienda = new SimpleStringProperty(column_azienda);
        this.column_sottoaz = new SimpleStringProperty(column_sottoaz);
        this.column_magazzino = new SimpleStringProperty(column_magazzino);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_codaccisa = new SimpleStringProperty(column_codaccisa);
    }

    /**
     * Boxes the stored int, so the result is never null; for example, a row built with 7 returns
     * Integer 7.
     */
    public Integer getColumn_id() {
        return column_id.get();
    }

    /**
     * Follows the same unboxing rule as the constructor: setColumn_id(null) throws
     * NullPointerException and leaves the old property in place.
     */
    public void setColumn_id(Integer column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
    }

    public String getColumn_idinstmexal() {
        return column_idinstmexal.get();
    }

    public void setColumn_idinstmexal(String column_idinstmexal) {
        this.column_idinstmexal = new SimpleStringProperty(column_idinstmexal);
    }

    public String getColumn_azienda() {
        return column_azienda.get();
    }

    public void setColumn_azienda(String column_azienda) {
        this.column_azienda = new SimpleStringProperty(column_azienda);
    }

    public String getColumn_sottoaz() {
        return column_sottoaz.get();
    }

    public void setColumn_sottoaz(String column_sottoaz) {
        this.column_sottoaz = new SimpleStringProperty(column_sottoaz);
    }

    public String getColumn_magazzino() {
        return column_magazzino.get();
    }

    public void setColumn_magazzino(String column_magazzino) {
        this.column_magazzino = new SimpleStringProperty(column_magazzino);
    }

    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    public void setColumn_descrizione(String column_descrizione) {
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
    }

    public String getColumn_codaccisa() {
        return column_codaccisa.get();
    }

    public void setColumn_codaccisa(String column_codaccisa) {
        this.column_codaccisa = new SimpleStringProperty(column_codaccisa);
    }
}
