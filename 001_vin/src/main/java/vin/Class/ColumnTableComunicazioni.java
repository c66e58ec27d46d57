/*
 * Holds one table row of an int id plus column_codice, column_operazione and column_data as text,
 * each wrapped in a JavaFX property by the constructor. Getters unwrap with get(), and setters
 * swap in a new property rather than updating the existing one.
 */
package vin.Class;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableComunicazioni {
    SimpleIntegerProperty column_id;
    /**
     * column_data is plain text, so any parsing or formatting is left to whoever builds or reads
     * the row.
     */
    SimpleStringProperty column_codice, column_operazione, column_data;
    
    public ColumnTableComunicazioni(int column_id, String column_codice, String column_operazione, String column_data){
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_codice = new SimpleStringProperty(column_codice);
        this.column_operazione = new SimpleStringProperty(column_operazione);
        this.column_data = new SimpleStringProperty(column_data);
    }
    public int getColumn_id() {
        return column_id.get();
        }

    /**
     * Replaces the property, so listeners on the old instance are not notified of the new id.
     */
    public void setColumn_id(int column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
        }
    
    public String getColumn_codice() {
        return column_codice.get();
        }

    public void setColumn_codice(String column_codice) {
        this.column_codice = new SimpleStringProperty(column_codice);
        }
    
    public String getColumn_operazione() {
        return column_operazione.get();
        }

    public void setColumn_operazione(String column_operazione) {
        this.column_operazione= new SimpleStringProperty(column_operazione);
        }
    
    public String getColumn_data() {
        return column_data.get();
        }

    public void setColumn_data(String column_data) {
        this.column_data= new SimpleStringProperty(column_data);
        }
}
