/*
 * Holds a user row with an integer id, a user column and an idinstmexal column, each in a public
 * JavaFX property; toString returns the user column, so the object shows as that text wherever its
 * string form is used.
 */
package belbezo.classi;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableUtentiProfilo {
    /**
     * Public fields, so callers can read these properties or replace them directly without going
     * through the setters below.
     */
    public SimpleIntegerProperty column_id;
    public SimpleStringProperty column_utente;
    public SimpleStringProperty column_idinstmexal;

    public ColumnTableUtentiProfilo(int column_id, String column_utente, String column_idinstmexal) {
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_utente = new SimpleStringProperty(column_utente);
        this.column_idinstmexal = new SimpleStringProperty(column_idinstmexal);

    }

    /**
     * Reads column_id, the only id this class holds, as set by the constructor or setColumn_id.
     */
    public int getColumn_idvasca() {
        return column_id.get();
    }

    public String getColumn_utente() {
        return column_utente.get();
    }   
    public String getColumn_idinstmexal() {
        return column_idinstmexal.get();
    }   

    public void setColumn_id(int column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
    }

    public void setColumn_utente(String column_utente) {
        this.column_utente = new SimpleStringProperty(column_utente);
    } 
    
    public void setColumn_idinstmexal(String column_idinstmexal) {
        this.column_idinstmexal = new SimpleStringProperty(column_idinstmexal);
    }
    
    /**
     * Returns the user column value as is, so a row built with a null user makes toString return
     * null.
     */
    @Override
    public String toString() {
        return (getColumn_utente());
    }    
}
