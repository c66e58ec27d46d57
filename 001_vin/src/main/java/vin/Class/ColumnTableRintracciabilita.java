/*
 * Holds one record as thirteen JavaFX string properties. Each is created from a plain String in
 * the constructor and exposed both as a public field and through a getter/setter pair. Getters
 * return the property object itself, not its text, so callers can read, set or observe the live
 * value. Setters do not change a value; they swap in a whole new property object, so anything
 * already attached to the old one keeps seeing the old one. No field is validated or converted, so
 * numeric-looking values such as column_qta stay text.
 */
package vin.Class;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableRintracciabilita {

    /**
     * These fields are public and non-final, so other code may read or reassign them directly,
     * without going through the setters.
     */
    public SimpleStringProperty column_id ;
    public SimpleStringProperty column_dataoper ;
    public SimpleStringProperty column_progressivo ;
    public SimpleStringProperty column_codoper ;
    public SimpleStringProperty column_prodstato ;
    public SimpleStringProperty column_prodotto ;
    public SimpleStringProperty column_numprotido ;
    public SimpleStringProperty column_dataido ;
    public SimpleStringProperty column_entecert ;
    public SimpleStringProperty column_codlotto ;
    public SimpleStringProperty column_qta ;
    public SimpleStringProperty column_litri ;
    public SimpleStringProperty column_pezzi;

    /**
     * Arguments are matched to fields by name, not by field order: column_progressivo comes last
     * here although it is declared third. A call ending in (..., pezzi, "7") therefore puts "7" in
     * column_progressivo, not in column_pezzi.
     */
    public   ColumnTableRintracciabilita(String column_id, String column_dataoper, String column_codoper, String column_prodstato, String column_prodotto, String column_numprotido, String column_dataido, String column_entecert, String column_codlotto, String column_qta, String column_litri,String column_pezzi, String column_progressivo) {
        this.column_id = new SimpleStringProperty(column_id    ) ;
        this.column_dataoper = new SimpleStringProperty(column_dataoper   );
        this.column_codoper= new SimpleStringProperty(column_codoper    ) ;
        this.column_prodstato    = new SimpleStringProperty(column_prodstato   ) ;
        this.column_prodotto   = new SimpleStringProperty(column_prodotto ) ;
        this.column_numprotido = new SimpleStringProperty(column_numprotido ) ;
        this.column_dataido   = new SimpleStringProperty(column_dataido ) ;
        this.column_entecert   = new SimpleStringProperty(column_entecert ) ;
        this.column_codlotto = new SimpleStringProperty(column_codlotto ) ;
        this.column_qta = new SimpleStringProperty(column_qta ) ;
        this.column_litri= new SimpleStringProperty(column_litri ) ;
        this.column_pezzi= new SimpleStringProperty(column_pezzi ) ;
        this.column_progressivo= new SimpleStringProperty(column_progressivo ) ;

    }

    /**
     * Returns the same property instance the constructor built, unless a setter has since replaced
     * it, so calling set on the result changes this row's value.
     */
    public SimpleStringProperty getColumn_progressivo() {
        return column_progressivo;
    }

    /**
     * Replaces the reference outright, and a listener or binding made on the previous
     * column_progressivo property is not moved to the new one. Every other setter in this class
     * behaves the same way.
     */
    public void setColumn_progressivo(SimpleStringProperty column_progressivo) {
        this.column_progressivo = column_progressivo;
    }

    public SimpleStringProperty getColumn_pezzi() {
        return column_pezzi;
    }
    public void setColumn_pezzi(SimpleStringProperty column_pezzi) {
        this.column_pezzi = column_pezzi;
    }
    public SimpleStringProperty getColumn_id() {
        return column_id;
    }

    public void setColumn_id(SimpleStringProperty column_id) {
        this.column_id = column_id;
    }

    public SimpleStringProperty getColumn_dataoper() {
        return column_dataoper;
    }

    public void setColumn_dataoper(SimpleStringProperty column_dataoper) {
        this.column_dataoper = column_dataoper;
    }

    public SimpleStringProperty getColumn_codoper() {
        return column_codoper;
    }

    public void setColumn_codoper(SimpleStringProperty column_codoper) {
        this.column_codoper = column_codoper;
    }

    public SimpleStringProperty getColumn_prodstato() {
        return column_prodstato;
    }

    public void setColumn_prodstato(SimpleStringProperty column_prodstato) {
        this.column_prodstato = column_prodstato;
    }

    public SimpleStringProperty getColumn_prodotto() {
        return column_prodotto;
    }

    public void setColumn_prodotto(SimpleStringProperty column_prodotto) {
        this.column_prodotto = column_prodotto;
    }

    public SimpleStringProperty getColumn_numprotido() {
        return column_numprotido;
    }

    public void setColumn_numprotido(SimpleStringProperty column_numprotido) {
        this.column_numprotido = column_numprotido;
    }

    public SimpleStringProperty getColumn_dataido() {
        return column_dataido;
    }

    public void setColumn_dataido(SimpleStringProperty column_dataido) {
        this.column_dataido = column_dataido;
    }

    public SimpleStringProperty getColumn_entecert() {
        return column_entecert;
    }

    public void setColumn_entecert(SimpleStringProperty column_entecert) {
        this.column_entecert = column_entecert;
    }

    public SimpleStringProperty getColumn_codlotto() {
        return column_codlotto;
    }

    public void setColumn_codlotto(SimpleStringProperty column_codlotto) {
        this.column_codlotto = column_codlotto;
    }

    public SimpleStringProperty getColumn_qta() {
        return column_qta;
    }

    public void setColumn_qta(SimpleStringProperty column_qta) {
        this.column_qta = column_qta;
    }

    /**
     * Like every getter here, this returns a String property, so callers that need a number must
     * parse its text themselves.
     */
    public SimpleStringProperty getColumn_litri() {
        return column_litri;
    }

    public void setColumn_litri(SimpleStringProperty column_litri) {
        this.column_litri = column_litri;
    }

}
