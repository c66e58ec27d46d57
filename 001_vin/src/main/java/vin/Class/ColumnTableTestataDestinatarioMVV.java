/*
 * Holds one row of a JavaFX table with an integer id, a boolean flag column_invio and eight string
 * columns such as column_numeromvv, column_codiceesito and column_messaggioesito. The constructor
 * wraps each argument in a new property, the getters return the current value, and the setters
 * swap in a fresh property object. Unlike the other row classes, these fields have no access
 * modifier. Code outside the vin.Class package can therefore reach the values only through these
 * methods.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableTestataDestinatarioMVV {
    /**
     * Package-private, so code in the same package can read or replace these property objects
     * directly, bypassing the setters.
     */
    SimpleIntegerProperty column_id;
    SimpleBooleanProperty column_invio;
    SimpleStringProperty column_statoval;
    SimpleStringProperty column_numeromvv;
    SimpleStringProperty column_dataval;
    SimpleStringProperty column_cuaasped;
    SimpleStringProperty column_icqrfsped;
    SimpleStringProperty column_codiceesito;
    SimpleStringProperty column_messaggioesito;
    SimpleStringProperty column_codicestato;
    /**
     * column_id and column_invio are primitives and cannot be null, while the eight strings may be
     * null and are stored as null. The arguments follow the field declaration order, with
     * column_codicestato last.
     */
    public ColumnTableTestataDestinatarioMVV( int column_id, boolean column_invio, String column_statoval, String column_numeromvv, String column_dataval, String column_cuaasped, String column_icqrfsped, String column_codiceesito, String column_messaggioesito,String column_codicestato) {
            this.column_id=new SimpleIntegerProperty(column_id);
        this.column_invio=new SimpleBooleanProperty(column_invio);
        this.column_statoval=new SimpleStringProperty(column_statoval);
        this.column_numeromvv=new SimpleStringProperty(column_numeromvv);
        this.column_dataval=new SimpleStringProperty(column_dataval);
        this.column_cuaasped=new SimpleStringProperty(column_cuaasped);
        this.column_icqrfsped=new SimpleStringProperty(column_icqrfsped);
        this.column_codiceesito=new SimpleStringProperty(column_codiceesito);
        this.column_messaggioesito=new SimpleStringProperty(column_messaggioesito);
        this.column_codicestato=new SimpleStringProperty(column_codicestato);
    }

    public String getColumn_codicestato() {
        return column_codicestato.get();
    }

    public void setColumn_codicestato(String column_codicestato) {
        this.column_codicestato = new SimpleStringProperty(column_codicestato);
    }

    public int getColumn_id() {
        return column_id.get();
    }

    public void setColumn_id(int column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
    }

    /**
     * Uses the get prefix for a boolean, which JavaBeans-style lookup also accepts alongside is.
     */
    public boolean getColumn_invio() {
        return column_invio.get();
    }

    /**
     * Replaces the boolean property, so anything bound to the previous property object is not
     * updated by this call.
     */
    public void setColumn_invio(boolean column_invio) {
        this.column_invio = new SimpleBooleanProperty(column_invio);
    }

    public String getColumn_statoval() {
        return column_statoval.get();
    }

    public void setColumn_statoval(String column_statoval) {
        this.column_statoval = new SimpleStringProperty(column_statoval);
    }

    public String getColumn_numeromvv() {
        return column_numeromvv.get();
    }

    public void setColumn_numeromvv(String column_numeromvv) {
        this.column_numeromvv = new SimpleStringProperty(column_numeromvv);
    }

    /**
     * column_dataval is kept as an unparsed string, and no format is checked on read or write.
     */
    public String getColumn_dataval() {
        return column_dataval.get();
    }

    public void setColumn_dataval(String column_dataval) {
        this.column_dataval = new SimpleStringProperty(column_dataval);
    }

    public String getColumn_cuaasped() {
        return column_cuaasped.get();
    }

    public void setColumn_cuaasped(String column_cuaasped) {
        this.column_cuaasped = new SimpleStringProperty(column_cuaasped);
    }

    public String getColumn_icqrfsped() {
        return column_icqrfsped.get();
    }

    public void setColumn_icqrfsped(String column_icqrfsped) {
        this.column_icqrfsped = new SimpleStringProperty(column_icqrfsped);
    }

    public String getColumn_codiceesito() {
        return column_codiceesito.get();
    }

    public void setColumn_codiceesito(String column_codiceesito) {
        this.column_codiceesito = new SimpleStringProperty(column_codiceesito);
    }

    public String getColumn_messaggioesito() {
        return column_messaggioesito.get();
    }

    /**
     * A null message is accepted, and getColumn_messaggioesito then returns null.
     */
    public void setColumn_messaggioesito(String column_messaggioesito) {
        this.column_messaggioesito = new SimpleStringProperty(column_messaggioesito);
    }
}
