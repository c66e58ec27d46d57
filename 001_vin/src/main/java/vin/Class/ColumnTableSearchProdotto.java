/*
 * Holds one product record as JavaFX properties built from constructor arguments. The fields are
 * package-private, so other classes in vin.Class can reach them directly. Getters unwrap each
 * property into a plain value, and three getters use names unlike their fields: getAnno reads
 * sian_annata, getCapacita reads sian_capacita and getCategoriaProdotto reads sian_categoria. Only
 * giacenza, volumenominale and precancellato have setters, and each replaces the property object
 * rather than updating it.
 */
package vin.Class;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableSearchProdotto  {


    SimpleIntegerProperty column_id ;
    SimpleStringProperty column_descrizione;
    SimpleStringProperty column_codice;
    SimpleStringProperty column_stato_fisico;
    SimpleStringProperty atto_cert;
    SimpleStringProperty sian_annata;
    SimpleStringProperty sian_categoria;
    SimpleDoubleProperty sian_capacita;
    SimpleStringProperty column_giacenza;
    SimpleDoubleProperty column_volumenominale;
    SimpleStringProperty column_codice_mx;
    SimpleIntegerProperty column_precancellato ;

    /**
     * The argument order differs from the field order: capacita comes before sian_categoria, and
     * column_codice_mx before column_volumenominale. capacita, column_volumenominale and
     * column_precancellato are unboxed, so a null in any of them throws NullPointerException
     * before the object is built.
     */
    public ColumnTableSearchProdotto(int column_id, String column_descrizione, String column_codice, String column_stato_fisico, String atto_cert,String sian_annata,Double capacita,String sian_categoria,String column_giacenza,String column_codice_mx,Double column_volumenominale,Integer column_precancellato) {

        this.column_descrizione = new SimpleStringProperty(column_descrizione) ;
        this.column_codice = new SimpleStringProperty(column_codice ) ;
        this.column_stato_fisico = new SimpleStringProperty(column_stato_fisico) ;
        this.atto_cert = new SimpleStringProperty(atto_cert) ;
        this.column_id =  new SimpleIntegerProperty(column_id  ) ;
        this.sian_annata =  new SimpleStringProperty(sian_annata  ) ;
        this.sian_categoria =  new SimpleStringProperty(sian_categoria  ) ;
        this.sian_capacita =  new SimpleDoubleProperty(capacita.doubleValue()) ;
        this.column_giacenza = new SimpleStringProperty(column_giacenza);
        this.column_volumenominale=new SimpleDoubleProperty(column_volumenominale) ;;
        this.column_codice_mx = new SimpleStringProperty(column_codice_mx );
        this.column_precancellato = new SimpleIntegerProperty( column_precancellato);
    }

    /**
     * Returns an Integer boxed from the property's int, so a property built from 0 returns 0 and
     * the result is never null.
     */
    public Integer getColumn_precancellato() {
        return column_precancellato.get();
    }

    public void setColumn_precancellato(Integer column_precancellato) {
        this.column_precancellato = new SimpleIntegerProperty(column_precancellato);
    }

    /**
     * The stored double is boxed on each call, so the result is never null.
     */
    public Double getColumn_volumenominale() {
        return column_volumenominale.get();
    }

    public void setColumn_volumenominale(Double column_volumenominale) {
        this.column_volumenominale = new SimpleDoubleProperty(column_volumenominale);
    }

    public String getAnno() {
        return sian_annata.get();
    }

    public Double getCapacita() {
        return sian_capacita.get();
    }

    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    public String getColumn_codice() {
        return column_codice.get();
    }
    public String getColumn_codice_mx() {
        return column_codice_mx.get();
    }

    public String getColumn_stato_fisico() {
        return column_stato_fisico.get();
    }

    public String getAtto_cert() {
        return atto_cert.get();
    }
    public String getCategoriaProdotto() {
        return sian_categoria.get();
    }
    public int getColumn_id() {
        return column_id.get();
    }
    public String getColumn_giacenza() {
        return column_giacenza.get();
    }




    /**
     * Like the other two setters, this swaps the property object, so a listener attached to
     * column_giacenza before the call does not see the new text.
     */
    public void setColumn_giacenza(String column_giacenza) {
        this.column_giacenza = new SimpleStringProperty(column_giacenza);
    }
}
