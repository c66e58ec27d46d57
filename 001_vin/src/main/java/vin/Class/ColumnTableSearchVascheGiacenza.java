/*
 * Holds one record as JavaFX properties: three text fields, four double quantities, an int id and
 * a Boolean checked flag. Getters unwrap each property into a plain value. Most setters replace
 * the property object with a new one. setColumn_qta and setChecked instead write into the existing
 * property, so only those two changes reach code holding the earlier property. The checked flag
 * therefore has two writers that behave differently, while getColumn_checked and getChecked read
 * the same value.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableSearchVascheGiacenza  {


    SimpleStringProperty column_cod_prod_mx;
    SimpleStringProperty column_codice_vaso;
    SimpleStringProperty column_descr_vaso;
    SimpleDoubleProperty column_capacita;
    SimpleDoubleProperty column_residuo;
    SimpleDoubleProperty column_esi;
    SimpleDoubleProperty column_qta;
    SimpleBooleanProperty column_checked;
    SimpleIntegerProperty column_id ;





    /**
     * column_capacita is the last argument although it is declared fourth among the fields. The
     * Boolean and Double arguments are unboxed, so a null for column_checked or for any Double
     * throws NullPointerException.
     */
    public ColumnTableSearchVascheGiacenza(Boolean column_checked,String column_cod_prod_mx,int column_id, String column_codice_vaso, String column_descr_vaso, Double column_residuo, Double column_esi,Double column_qta,Double column_capacita) {

        this.column_cod_prod_mx = new SimpleStringProperty(column_cod_prod_mx) ;
        this.column_id = new SimpleIntegerProperty(column_id ) ;
        this.column_codice_vaso = new SimpleStringProperty(column_codice_vaso) ;
        this.column_descr_vaso = new SimpleStringProperty(column_descr_vaso) ;
        this.column_capacita = new SimpleDoubleProperty(column_capacita) ;
        this.column_residuo = new SimpleDoubleProperty(column_residuo) ;
        this.column_esi = new SimpleDoubleProperty(column_esi) ;
        this.column_qta = new SimpleDoubleProperty(column_qta  ) ;
        this.column_checked= new SimpleBooleanProperty(column_checked);

    }
    public Boolean getColumn_checked() {
        return column_checked.get();
    }

    /**
     * Replaces the property, so a reference taken from checkedProperty before this call stops
     * tracking the flag. For example, holding p = checkedProperty() while the flag is false and
     * then calling setColumn_checked(true) leaves p at false, while getChecked returns true.
     */
    public void setColumn_checked(Boolean column_checked) {
        this.column_checked = new SimpleBooleanProperty(column_checked);
    }

    public void setColumn_cod_prod_mx(String column_cod_prod_mx) {
        this.column_cod_prod_mx = new SimpleStringProperty(column_cod_prod_mx);
    }

    public void setColumn_codice_vaso(String column_codice_vaso) {
        this.column_codice_vaso = new SimpleStringProperty(column_codice_vaso);
    }

    public void setColumn_descr_vaso(String column_descr_vaso) {
        this.column_descr_vaso =new SimpleStringProperty(column_descr_vaso);
    }

    public void setColumn_capacita(Double column_capacita) {
        this.column_capacita = new SimpleDoubleProperty(column_capacita);
    }

    public void setColumn_residuo(Double column_residuo) {
        this.column_residuo = new SimpleDoubleProperty(column_residuo);
    }

    public void setColumn_esi(Double column_esi) {
        this.column_esi = new SimpleDoubleProperty(column_esi);
    }

    /**
     * Unlike the other setters, this updates the existing property in place, and a null column_qta
     * fails on unboxing.
     */
    public void setColumn_qta(Double column_qta) {
        this.column_qta.set(column_qta);;
    }



    public   SimpleBooleanProperty checkedProperty() {
        return this.column_checked;
    }

    public  Boolean getChecked() {
        return this.checkedProperty().get();
    }

    /**
     * Writes through whichever property checkedProperty currently returns, so the change is
     * visible to listeners on that instance.
     */
    public  void setChecked(final Boolean checked) {
        this.checkedProperty().set(checked);
    }




    public String getColumn_cod_prod_mx() {
        return column_cod_prod_mx.get();
    }
    public int getColumn_id(){
        return column_id.get();
    }

    public String getColumn_codice_vaso() {
        return column_codice_vaso.get();
    }

    public String getColumn_descr_vaso() {
        return column_descr_vaso.get();
    }

    public Double getColumn_capacita() {
        return column_capacita.get();
    }

    public Double getColumn_residuo() {
        return column_residuo.get();
    }

    public Double getColumn_esi() {
        return column_esi.get();
    }

    public Double getColumn_qta() {
        return column_qta.get();
    }


}
