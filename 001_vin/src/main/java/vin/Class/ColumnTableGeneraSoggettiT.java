/*
 * Holds one row of thirteen values, all of them text, including the ones whose names suggest
 * counts and dates, each wrapped in a JavaFX string property built in the constructor. Getters
 * return the currently wrapped string. Setters replace the whole property object with a new one.
 * Because every value is a string, any arithmetic or date comparison needs parsing by the caller,
 * and null is accepted and returned unchanged for every column.
 */
package vin.Class;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableGeneraSoggettiT {
    
    /**
     * These fields are package-private, reachable without the getters only from inside vin.Class.
     */
    SimpleStringProperty column_id;
    SimpleStringProperty column_data;
    SimpleStringProperty column_magazzino;
    SimpleStringProperty column_servizio;
    SimpleStringProperty column_ninviitot;
    SimpleStringProperty column_ninviiok;
    SimpleStringProperty column_ninviierrore;
    SimpleStringProperty column_codiceesito;
    SimpleStringProperty column_messaggio;
    SimpleStringProperty column_tipo;
    SimpleStringProperty column_idtrasmissione;
    SimpleStringProperty column_datamax;
    SimpleStringProperty column_datamin;
    
    /**
     * No argument is unboxed, so any of the thirteen may be null without failing here; the getter
     * for that column then returns null.
     */
    public ColumnTableGeneraSoggettiT(String column_id, String column_data, 
            String column_magazzino, String column_servizio, String column_ninviitot,
            String column_ninviiok, String column_ninviierrore, String column_codiceesito,
            String column_messaggio, String column_tipo, String column_idtrasmissione, 
            String column_datamax, String column_datamin) {
        
        this.column_id = new SimpleStringProperty(column_id);
        this.column_codiceesito = new SimpleStringProperty(column_codiceesito);
        this.column_messaggio = new SimpleStringProperty(column_messaggio);
        this.column_data = new SimpleStringProperty(column_data);
        this.column_magazzino = new SimpleStringProperty(column_magazzino);
        this.column_servizio = new SimpleStringProperty(column_servizio);
        this.column_ninviitot = new SimpleStringProperty(column_ninviitot);
        this.column_ninviiok = new SimpleStringProperty(column_ninviiok);
        this.column_ninviierrore = new SimpleStringProperty(column_ninviierrore);
        this.column_codiceesito = new SimpleStringProperty(column_codiceesito);
        this.column_tipo = new SimpleStringProperty(column_tipo);
        this.column_idtrasmissione = new SimpleStringProperty(column_idtrasmissione);
        this.column_datamax = new SimpleStringProperty(column_datamax);
        this.column_datamin = new SimpleStringProperty(column_datamin);
    }

    /**
     * The value is whatever text was passed in; nothing here checks its format or that it comes
     * after column_datamin.
     */
    public String getColumn_datamax() {
        return column_datamax.get();
    }

    public void setColumn_datamax(String column_datamax) {
        this.column_datamax = new SimpleStringProperty(column_datamax);
    }

    public String getColumn_datamin() {
        return column_datamin.get();
    }

    public void setColumn_datamin(String column_datamin) {
        this.column_datamin = new SimpleStringProperty(column_datamin);
    }
    
    public String getColumn_idtrasmissione() {
        return column_idtrasmissione.get();
    }

    public void setColumn_idtrasmissione(String column_idtrasmissione) {
        this.column_idtrasmissione = new SimpleStringProperty(column_idtrasmissione);
    }
    
    public String getColumn_tipo() {
        return column_tipo.get();
    }

    public void setColumn_tipo(String column_tipo) {
        this.column_tipo = new SimpleStringProperty(column_tipo);
    }
    
    public String getColumn_id() {
        return column_id.get();
    }

    /**
     * Like every setter here, this swaps in a new property object, so a reference to the old one
     * keeps the old id.
     */
    public void setColumn_id(String column_id) {
        this.column_id = new SimpleStringProperty(column_id);
    }
    
    public String getColumn_codiceesito() {
        return column_codiceesito.get();
    }

    public void setColumn_codiceesito(String column_codiceesito) {
        this.column_codiceesito = new SimpleStringProperty(column_codiceesito);
    }
    
    public String getColumn_messaggio() {
        return column_messaggio.get();
    }

    public void setColumn_messaggio(String column_messaggio) {
        this.column_messaggio = new SimpleStringProperty(column_messaggio);
    }
    
    public String getColumn_data() {
        return column_data.get();
    }

    public void setColumn_data(String column_data) {
        this.column_data = new SimpleStringProperty(column_data);
    }

    public String getColumn_magazzino() {
        return column_magazzino.get();
    }

    public void setColumn_magazzino(String column_magazzino) {
        this.column_magazzino = new SimpleStringProperty(column_magazzino);
    }

    public String getColumn_servizio() {
        return column_servizio.get();
    }

    public void setColumn_servizio(String column_servizio) {
        this.column_servizio = new SimpleStringProperty(column_servizio);
    }

    /**
     * The count is kept as text, so a caller that sums it must parse it first; Integer.parseInt
     * throws on null or on non-numeric text such as an empty string.
     */
    public String getColumn_ninviitot() {
        return column_ninviitot.get();
    }

    public void setColumn_ninviitot(String column_ninviitot) {
        this.column_ninviitot = new SimpleStringProperty(column_ninviitot);
    }
    
    /**
     * The class does not tie ninviiok and ninviierrore to ninviitot; any three strings are
     * accepted together.
     */
    public String getColumn_ninviiok() {
        return column_ninviiok.get();
    }

    public void setColumn_ninviiok(String column_ninviiok) {
        this.column_ninviiok = new SimpleStringProperty(column_ninviiok);
    }
    
    public String getColumn_ninviierrore() {
        return column_ninviierrore.get();
    }

    public void setColumn_ninviierrore(String column_ninviierrore) {
        this.column_ninviierrore = new SimpleStringProperty(column_ninviierrore);
    }
    
}
