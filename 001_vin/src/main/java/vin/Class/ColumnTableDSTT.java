/*
 * Holds one table row of seven text columns, but unlike the other row classes here it stores the
 * caller's SimpleStringProperty objects themselves rather than wrapping plain values. Getters
 * return those same instances and setters replace them with whatever instance is passed, so the
 * row and every other holder share one mutable property per column: calling set() on a returned
 * property changes this row too. The constructor sits after the accessors and assigns its
 * arguments unchanged, null included.
 */
package vin.Class;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableDSTT {
    SimpleStringProperty column_id, column_prodotto, column_usoagrkg, column_usoenkg, column_usoaltrokg, column_alcolanidro, column_umidita;

    /**
     * Returning the property lets callers bind or listen to it directly; a null constructor
     * argument makes this return null.
     */
    public SimpleStringProperty getColumn_id() {
        return column_id;
    }

    public void setColumn_id(SimpleStringProperty column_id) {
        this.column_id = column_id;
    }

    public SimpleStringProperty getColumn_prodotto() {
        return column_prodotto;
    }

    public void setColumn_prodotto(SimpleStringProperty column_prodotto) {
        this.column_prodotto = column_prodotto;
    }

    public SimpleStringProperty getColumn_usoagrkg() {
        return column_usoagrkg;
    }

    public void setColumn_usoagrkg(SimpleStringProperty column_usoagrkg) {
        this.column_usoagrkg = column_usoagrkg;
    }

    public SimpleStringProperty getColumn_usoenkg() {
        return column_usoenkg;
    }

    public void setColumn_usoenkg(SimpleStringProperty column_usoenkg) {
        this.column_usoenkg = column_usoenkg;
    }

    public SimpleStringProperty getColumn_usoaltrokg() {
        return column_usoaltrokg;
    }

    public void setColumn_usoaltrokg(SimpleStringProperty column_usoaltrokg) {
        this.column_usoaltrokg = column_usoaltrokg;
    }

    public SimpleStringProperty getColumn_alcolanidro() {
        return column_alcolanidro;
    }

    public void setColumn_alcolanidro(SimpleStringProperty column_alcolanidro) {
        this.column_alcolanidro = column_alcolanidro;
    }

    public SimpleStringProperty getColumn_umidita() {
        return column_umidita;
    }

    /**
     * Replaces the reference only; the previous property object is left untouched and still held
     * by anyone who obtained it.
     */
    public void setColumn_umidita(SimpleStringProperty column_umidita) {
        this.column_umidita = column_umidita;
    }
    
    public ColumnTableDSTT(SimpleStringProperty column_id, SimpleStringProperty column_prodotto, SimpleStringProperty column_usoagrkg, SimpleStringProperty column_usoenkg, SimpleStringProperty column_usoaltrokg, SimpleStringProperty column_alcolanidro, SimpleStringProperty column_umidita){
            this.column_id = column_id;
            this.column_prodotto = column_prodotto;
            this.column_usoagrkg = column_usoagrkg;
            this.column_usoenkg = column_usoenkg;
            this.column_usoaltrokg = column_usoaltrokg;
            this.column_alcolanidro = column_alcolanidro;
            this.column_umidita = column_umidita;
    }
    
}
