/*
 * Holds one document record as JavaFX properties: an Integer id, a Boolean check flag and nine
 * strings. Unlike the other fields, column_check is private and is reached only through
 * checkedProperty and its two accessors, which read and write the value inside the one existing
 * property. The other getters unwrap their property and return the plain value. Their setters
 * build a new property around the argument instead of updating the old one. Amounts such as
 * column_importo and column_iva are stored as text with no parsing.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableSearchDocumenti {

    public SimpleIntegerProperty column_id ;
    public SimpleStringProperty column_data ;
    public SimpleStringProperty column_serie ;
    public SimpleStringProperty column_sigla;
    public SimpleStringProperty column_importo ;
    public SimpleStringProperty column_numero ;
    public SimpleStringProperty column_iva ;
    public SimpleStringProperty column_tipo ;
    public SimpleStringProperty column_conferente;
    public SimpleStringProperty column_descrconferente;
    /**
     * Kept private so that all access goes through checkedProperty, which keeps one property
     * instance for the flag's whole life.
     */
    private SimpleBooleanProperty column_check;

    /**
     * column_check and column_id are unboxed into primitive-backed properties, so passing null for
     * either throws NullPointerException. column_sigla comes before column_serie here, the reverse
     * of the field order.
     */
    public   ColumnTableSearchDocumenti(Boolean column_check,Integer column_id,String column_data,String column_sigla, String column_serie, String column_numero, String column_importo,String column_iva, String column_tipo,String column_conferente,String column_descrconferente) {

        this.column_check= new SimpleBooleanProperty(column_check);
        this.column_id = new SimpleIntegerProperty(column_id    ) ;
        this.column_data    = new SimpleStringProperty(column_data   );
        this.column_sigla    = new SimpleStringProperty(column_sigla   );
        this.column_serie   = new SimpleStringProperty(column_serie ) ;
        this.column_numero   = new SimpleStringProperty(column_numero ) ;
        this.column_importo = new SimpleStringProperty(column_importo ) ;
        this.column_iva   = new SimpleStringProperty(column_iva ) ;
        this.column_tipo   = new SimpleStringProperty(column_tipo ) ;
        this.column_conferente = new SimpleStringProperty(column_conferente ) ;
        this.column_descrconferente = new SimpleStringProperty(column_descrconferente ) ;


    }
    public String getColumn_descrconferente() {
        return column_descrconferente.get();
    }

    public void setColumn_descrconferente(String column_descrconferente) {
        this.column_descrconferente = new SimpleStringProperty(column_descrconferente);
    }

    /**
     * Returns the live property itself, so a listener added to it sees every later change made by
     * setColumn_check.
     */
    public  SimpleBooleanProperty checkedProperty() {
        return this.column_check;
    }
    public  Boolean getColumn_check() {
        return this.checkedProperty().get();
    }

    /**
     * Sets the value inside the existing property rather than replacing it, and a null checked
     * fails on unboxing to boolean.
     */
    public  void setColumn_check(final Boolean checked) {
        this.checkedProperty().set(checked);
    }
    public Integer getColumn_id() {
        return column_id.get();
    }

    /**
     * Builds a fresh SimpleIntegerProperty, so a null column_id fails with NullPointerException on
     * unboxing. Observers of the old id property stay on the old object.
     */
    public void setColumn_id(Integer column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
    }

    public String getColumn_data() {
        return column_data.get();
    }

    public void setColumn_data(String column_data) {
        this.column_data = new SimpleStringProperty(column_data);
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

    public String getColumn_importo() {
        return column_importo.get();
    }

    public void setColumn_importo(String column_importo) {
        this.column_importo = new SimpleStringProperty(column_importo);
    }

    public String getColumn_numero() {
        return column_numero.get();
    }

    public void setColumn_numero(String column_numero) {
        this.column_numero = new SimpleStringProperty(column_numero);
    }

    public String getColumn_iva() {
        return column_iva.get();
    }

    public void setColumn_iva(String column_iva) {
        this.column_iva = new SimpleStringProperty(column_iva);
    }

    public String getColumn_tipo() {
        return column_tipo.get();
    }

    public void setColumn_tipo(String column_tipo) {
        this.column_tipo = new SimpleStringProperty(column_tipo);
    }

    public String getColumn_conferente() {
        return column_conferente.get();
    }

    public void setColumn_conferente(String column_conferente) {
        this.column_conferente = new SimpleStringProperty(column_conferente);
    }


}
