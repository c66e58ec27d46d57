/*
 * Holds one table row of eight columns: an int id, a boolean column_invio and six text fields,
 * each wrapped in a JavaFX property by the constructor. Getters unwrap the current property, and
 * setters replace the property object with a new one instead of updating it in place. The flag is
 * taken and returned as a boxed Boolean, while the id stays a primitive int.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableDichiarazioneInvii {
    SimpleIntegerProperty column_id;
    SimpleBooleanProperty column_invio;
    SimpleStringProperty column_codice,column_messaggio, column_data,column_stato,column_identificativo,column_numricevutaaccettazione;

    /**
     * column_invio must not be null: SimpleBooleanProperty takes a primitive, so a null Boolean is
     * auto-unboxed and throws NullPointerException here, and the same holds in setColumn_invio.
     */
    public ColumnTableDichiarazioneInvii(int column_id, Boolean column_invio, String column_codice, String column_messaggio, String column_data, String column_stato, String column_identificativo, String column_numricevutaaccettazione) {
            this.column_id = new SimpleIntegerProperty(column_id);
            this.column_invio = new SimpleBooleanProperty(column_invio);
            this.column_codice = new SimpleStringProperty(column_codice);
            this.column_messaggio = new SimpleStringProperty(column_messaggio);
            this.column_data = new SimpleStringProperty(column_data);
            this.column_stato = new SimpleStringProperty(column_stato);
            this.column_identificativo = new SimpleStringProperty(column_identificativo);  
            this.column_numricevutaaccettazione = new SimpleStringProperty(column_numricevutaaccettazione);
        }
    public int getColumn_id() {
        return column_id.get();
        }
    
    /**
     * Replaces the id property; code in vin.Class holding the old property object keeps seeing the
     * previous id.
     */
    public void setColumn_id(int column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
        }
    /**
     * Returns a Boolean autoboxed from the primitive value, so the result is never null even
     * though the type would allow it.
     */
    public Boolean getColumn_invio() {
        return column_invio.get();
        }

    public void setColumn_invio(Boolean column_invio) {
        this.column_invio = new SimpleBooleanProperty(column_invio);
        }
    public String getColumn_codice() {
        return column_codice.get();
        }

    public void setColumn_codice(String column_codice) {
        this.column_codice = new SimpleStringProperty(column_codice);
        }
    public String getColumn_messaggio() {
        return column_messaggio.get();
        }

    public void setColumn_messaggio(String column_messaggio) {
        this.column_messaggio= new SimpleStringProperty(column_messaggio);
        }
    public String getColumn_data() {
        return column_data.get();
        }

    public void setColumn_data(String column_data) {
        this.column_data= new SimpleStringProperty(column_data);
        }
    public String getColumn_stato() {
        return column_stato.get();
        }

    public void setColumn_stato(String column_stato) {
        this.column_stato= new SimpleStringProperty(column_stato);
        }
    public String getColumn_identificativo() {
        return column_identificativo.get();
        }

    public void setColumn_identificativo(String column_identificativo) {
        this.column_identificativo= new SimpleStringProperty(column_identificativo);
        }
    public String getColumn_numricevutaaccettazione() {
        return column_numricevutaaccettazione.get();
        }

    /**
     * Last setter, same replace pattern; null is accepted and read back as null.
     */
    public void setColumn_numricevutaaccettazione(String column_numricevutaaccettazione) {
        this.column_numricevutaaccettazione= new SimpleStringProperty(column_numricevutaaccettazione);
        }
}
