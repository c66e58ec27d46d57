/*
 * Holds one wine row: five text columns stored as JavaFX string properties and a list of
 * CodiceDescrizione treatments kept exactly as given. Getters return the property's current value
 * or the list itself. Setters either build a new property or replace the list reference.
 */
package belbezo.classi;

import java.util.List;

import javafx.beans.property.SimpleStringProperty;

import vin.Class.CodiceDescrizione;

public class ColumnTableVino {
    SimpleStringProperty column_categoriavino;
    SimpleStringProperty column_zonacoltivazione;
    SimpleStringProperty column_paeseterzo;
    SimpleStringProperty column_altreinf;
    SimpleStringProperty column_linguaaltreinf;
    /**
     * The only list column; it is not wrapped in a property and may be null or empty if the caller
     * supplies it that way.
     */
    List<CodiceDescrizione> column_trattamentivino;

    /**
     * Five positional String parameters in field order, then the treatments list.
     */
    public ColumnTableVino(String column_categoriavino, String column_zonacoltivazione, String column_paeseterzo, String column_altreinf, String column_linguaaltreinf, List<CodiceDescrizione> column_trattamentivino) {
        this.column_categoriavino = new SimpleStringProperty(column_categoriavino);
        this.column_zonacoltivazione = new SimpleStringProperty(column_zonacoltivazione);
        this.column_paeseterzo = new SimpleStringProperty(column_paeseterzo);
        this.column_altreinf = new SimpleStringProperty(column_altreinf);
        this.column_linguaaltreinf = new SimpleStringProperty(column_linguaaltreinf);
        // Stores the list by reference, so adding to or clearing the caller's list afterwards also
        // changes this row's treatments.
        this.column_trattamentivino = column_trattamentivino;
    }            

    public String getColumn_categoriavino() {
        return column_categoriavino.get();
    }

    public void setColumn_categoriavino(String column_categoriavino) {
        this.column_categoriavino = new SimpleStringProperty(column_categoriavino);
    }     

    public String getColumn_zonacoltivazione() {
        return column_zonacoltivazione.get();
    }

    public void setColumn_zonacoltivazione(String column_zonacoltivazione) {
        this.column_zonacoltivazione = new SimpleStringProperty(column_zonacoltivazione);
    }     
    
        /**
         * Like the other string getters, this returns whatever the last constructor or setter
         * argument was, including null.
         */
        public String getColumn_paeseterzo() {
        return column_paeseterzo.get();
    }

    public void setColumn_paeseterzo(String column_paeseterzo) {
        this.column_paeseterzo = new SimpleStringProperty(column_paeseterzo);
    } 
        public String getColumn_altreinf() {
        return column_altreinf.get();
    }

    public void setColumn_altreinf(String column_altreinf) {
        this.column_altreinf = new SimpleStringProperty(column_altreinf);
    }     

    public String getColumn_linguaaltreinf() {
        return column_linguaaltreinf.get();
    }

    public void setColumn_linguaaltreinf(String column_linguaaltreinf) {
        this.column_linguaaltreinf = new SimpleStringProperty(column_linguaaltreinf);
    }    
    
    /**
     * Returns the stored list itself, so changes made through the result reach this row.
     */
    public List<CodiceDescrizione> getColumn_trattamentivino() {
        return column_trattamentivino;
    }

    /**
     * Replaces the reference only; the previous list object is left unchanged.
     */
    public void setColumn_trattamentivino(List<CodiceDescrizione> column_trattamentivino) {
        this.column_trattamentivino = column_trattamentivino;
    }    
    

}
