/*
 * Holds one row of a JavaFX user table: an integer id, a user name, a password, column_idinstmexal
 * and an admin flag. Each value sits in a public property that its setter replaces with a new one.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableUtenti {
    public SimpleIntegerProperty column_id;
    public SimpleStringProperty column_utente;
    public SimpleStringProperty column_password;
    public SimpleStringProperty column_idinstmexal;
    public SimpleBooleanProperty column_admin;

    /**
     * Here column_admin is a boxed Boolean, so a null argument throws NullPointerException when it
     * is unboxed. setColumn_admin takes a primitive and cannot receive null.
     */
    public ColumnTableUtenti(int column_id,String column_utente, String column_password,String column_idinstmexal, Boolean column_admin) {
        this.column_id=new SimpleIntegerProperty(column_id);
        this.column_admin=new SimpleBooleanProperty(column_admin);
        this.column_password=new SimpleStringProperty(column_password);
        this.column_utente=new SimpleStringProperty(column_utente);
        this.column_idinstmexal=new SimpleStringProperty(column_idinstmexal);
    }

    public String getColumn_idinstmexal() {
        return column_idinstmexal.get();
    }

    public void setColumn_idinstmexal(String column_idinstmexal) {
        this.column_idinstmexal = new SimpleStringProperty(column_idinstmexal);
    }

    public int getColumn_id() {
        return column_id.get();
    }
    public String getColumn_utente() {
        return column_utente.get();
    }
    /**
     * Returns the password string exactly as stored; this class does no hashing or masking.
     */
    public String getColumn_password() {
        return column_password.get();
    }
    public boolean getColumn_admin() {
        return column_admin.get();
    }
    public void setColumn_id(int column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
    }
    public void setColumn_utente(String column_utente) {
        this.column_utente = new SimpleStringProperty(column_utente);
    }
    /**
     * Any text, including null, is stored unchanged in a new property.
     */
    public void setColumn_password(String column_password) {
        this.column_password = new SimpleStringProperty(column_password);
    }
    public void setColumn_admin(boolean column_admin) {
        this.column_admin = new SimpleBooleanProperty(column_admin);
    }
}
