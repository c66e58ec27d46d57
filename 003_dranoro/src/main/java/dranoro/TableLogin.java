/*
 * Row model for the login table: each of seven values is held in a JavaFX property, and each
 * getter unwraps the plain value. LoginAziendaController builds one instance per server record,
 * its PropertyValueFactory strings reach six of the getters by name, and btnLogin reads the
 * seventh value, column_mag, when launching the client.
 */
package dranoro;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class TableLogin {
   /**
    * Package-private fields, so code in the same package can reach the property objects directly
    * instead of going through the getters.
    */
   SimpleIntegerProperty column_id;
   SimpleStringProperty column_azienda;
   SimpleStringProperty column_sottoaz;
   SimpleStringProperty column_icqrf;
   SimpleStringProperty column_codcomm;
   SimpleStringProperty column_descrizione;
   /**
    * Shown in no table column; holds the mx_nmag number converted to text, which is passed to the
    * client script.
    */
   SimpleStringProperty column_mag;
   /**
    * The parameter order is id, azienda, sottoaz, icqrf, codcomm, descrizione, mag;
    * refreshListaLogin relies on it, so swapping two String parameters would silently put values
    * in the wrong columns.
    */
   public TableLogin(int column_id,
                      String column_azienda,
                      String column_sottoaz, 
                      String column_icqrf,
                      String column_codcomm,
                      String column_descrizione,
                      String column_mag
                     )
   {
        this.column_id=
           new  SimpleIntegerProperty(column_id);
        this.column_azienda=
           new  SimpleStringProperty(column_azienda);
        this.column_sottoaz=
           new  SimpleStringProperty(column_sottoaz);
        this.column_icqrf=
           new  SimpleStringProperty(column_icqrf);    
        this.column_codcomm=
           new  SimpleStringProperty(column_codcomm);
        this.column_descrizione=
           new  SimpleStringProperty(column_descrizione);
        this.column_mag=
           new SimpleStringProperty(column_mag);
   }

    /**
     * @return the column_mag
     */
    public String getColumn_mag() {
        // Read by btnLogin as the last argument of the launched script.
        return column_mag.get();
    }

    /**
     * @param column_mag the column_mag to set
     */
    public void setColumn_mag(String column_mag) {
        // Replaces the property object itself rather than calling set on it, so a binding or
        // listener attached to the old property does not see the new value; the other setters
        // behave the same way.
        this.column_mag = new SimpleStringProperty(column_mag);
    }

    /**
     * @return the column_id
     */
    public int getColumn_id() {
        // Returns a primitive int, which btnDeleteLogin places directly into its DELETE statement.
        return column_id.get();
    }

    /**
     * @param column_id the column_id to set
     */
    public void setColumn_id(int column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
    }

    /**
     * @return the column_azienda
     */
    public String getColumn_azienda() {
        // The name must stay getColumn_azienda for the table's "column_azienda"
        // PropertyValueFactory to find it.
        return column_azienda.get();
    }

    /**
     * @param column_azienda the column_azienda to set
     */
    public void setColumn_azienda(String column_azienda) {
        this.column_azienda =  new  SimpleStringProperty(column_azienda);
    }

    /**
     * @return the column_sottoaz
     */
    public String getColumn_sottoaz() {
        return column_sottoaz.get();
    }

    /**
     * @param column_sottoaz the column_sottoaz to set
     */
    public void setColumn_sottoaz(String column_sottoaz) {
        this.column_sottoaz =  new  SimpleStringProperty(column_sottoaz);
    }

    /**
     * @return the column_icqrf
     */
    public String getColumn_icqrf() {
        return column_icqrf.get();
    }

    /**
     * @param column_icqrf the column_icqrf to set
     */
    public void setColumn_icqrf(String column_icqrf) {
        this.column_icqrf = new  SimpleStringProperty(column_icqrf);
    }

    /**
     * @return the column_codcomm
     */
    public String getColumn_codcomm() {
        // Returns the stored text as it is; btnLogin substitutes "#@" when this is empty.
        return column_codcomm.get();
    }

    /**
     * @param column_codcomm the column_codcomm to set
     */
    public void setColumn_codcomm(String column_codcomm) {
        this.column_codcomm = new  SimpleStringProperty(column_codcomm);
    }

    /**
     * @return the column_descrizione
     */
    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    /**
     * @param column_descrizione the column_descrizione to set
     */
    public void setColumn_descrizione(String column_descrizione) {
        this.column_descrizione = new  SimpleStringProperty(column_descrizione);
    }
}
