/*
 * Holds one table row of eleven text values, each wrapped in its own JavaFX string property that
 * the constructor builds from the raw strings in the order they are passed. Callers read values
 * only through the getters, which unwrap the current property, and change them through setters
 * that put a fresh property object in place. No property accessor is exposed, so outside code sees
 * plain strings rather than observable objects.
 */
package vin.Class;

import javafx.beans.property.SimpleStringProperty;

public class ColumnOperazioniFascette {
    /**
     * Fields are package-private, so classes in the same package can read or replace the property
     * objects directly, bypassing the getters and setters.
     */
    SimpleStringProperty column_id;
    SimpleStringProperty column_prodotto;
    SimpleStringProperty column_serie;
    SimpleStringProperty column_sigla;
    SimpleStringProperty column_da;
    SimpleStringProperty column_a;
    SimpleStringProperty column_dataoperazione;
    SimpleStringProperty column_entecert;
    SimpleStringProperty column_dataido;
    SimpleStringProperty column_numprot;
    SimpleStringProperty column_lotto;

    /**
     * Arguments map one to one onto the fields by position, and all eleven share the String type.
     * Swapping two of them still compiles and puts a value in the wrong column. Null is accepted
     * and stored, and the matching getter then returns null.
     */
    public ColumnOperazioniFascette(String column_id, String column_prodotto, String column_serie, String column_sigla, String column_da,
                                   String column_a, String column_dataoperazione, String column_entecert, String column_dataido,
                                   String column_numprot, String column_lotto) {
        this.column_id = new SimpleStringProperty(column_id);
        this.column_prodotto = new SimpleStringProperty(column_prodotto);
        this.column_serie = new SimpleStringProperty(column_serie);
        this.column_sigla = new SimpleStringProperty(column_sigla);
        this.column_da = new SimpleStringProperty(column_da);
        this.column_a = new SimpleStringProperty(column_a);
        this.column_dataoperazione = new SimpleStringProperty(column_dataoperazione);
        this.column_entecert = new SimpleStringProperty(column_entecert);
        this.column_dataido = new SimpleStringProperty(column_dataido);
        this.column_numprot = new SimpleStringProperty(column_numprot);
        this.column_lotto = new SimpleStringProperty(column_lotto);
    }

    /**
     * Each getter returns whatever the property currently holds, so a null stored at construction
     * or by a setter comes back as null.
     */
    public String getColumn_lotto() {
        return column_lotto.get();
    }
    /**
     * Each setter replaces the whole property object instead of calling set on the existing one.
     * Any listener or binding attached to the previous property therefore keeps the old value.
     * Every setter in this class follows that pattern.
     */
    public void setColumn_lotto(String column_lotto) {
        this.column_lotto = new SimpleStringProperty(column_lotto);
    }

    public String getColumn_entecert() {
        return column_entecert.get();
    }
    public void setColumn_entecert(String column_entecert) {
        this.column_entecert = new SimpleStringProperty(column_entecert);
    }

    public String getColumn_dataido() {
        return column_dataido.get();
    }
    public void setColumn_dataido(String column_dataido) {
        this.column_dataido = new SimpleStringProperty(column_dataido);
    }

    public String getColumn_numprot() {
        return column_numprot.get();
    }
    public void setColumn_numprot(String column_numprot) {
        this.column_numprot = new SimpleStringProperty(column_numprot);
    }

    public String getColumn_dataoperazione() {
        return column_dataoperazione.get();
    }
    public void setColumn_dataoperazione(String column_dataoperazione) {
        this.column_dataoperazione = new SimpleStringProperty(column_dataoperazione);
    }

    public String getColumn_id() {
        return column_id.get();
    }
    public void setColumn_id(String column_id) {
        this.column_id = new SimpleStringProperty(column_id);
    }

    public String getColumn_prodotto() {
        return column_prodotto.get();
    }
    public void setColumn_prodotto(String column_prodotto) {
        this.column_prodotto = new SimpleStringProperty(column_prodotto);
    }

    public String getColumn_serie() {
        return column_serie.get();
    }
    public void setColumn_serie(String column_serie) {
        this.column_serie = new SimpleStringProperty(column_serie);
    }

    public String getColumn_sigla() {
        return column_sigla.get();
    }
    public void setColumn_sigla(String column_sigla) {
        this.column_sigla = new SimpleStringProperty(column_sigla);
    }

    public String getColumn_da() {
        return column_da.get();
    }
    public void setColumn_da(String column_da) {
        this.column_da = new SimpleStringProperty(column_da);
    }

    public String getColumn_a() {
        return column_a.get();
    }
    public void setColumn_a(String column_a) {
        this.column_a = new SimpleStringProperty(column_a);
    }


}
