/*
 * Holds one table row of three strings and two double quantities, each wrapped in a JavaFX
 * property by the constructor. Getters unwrap the values, and setters replace the property
 * objects, so observers of an old property miss later changes.
 */
package vin.Class;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableAcidProd2
{
    SimpleStringProperty column_id;
    SimpleStringProperty column_codice;
    SimpleStringProperty column_descrizione;
    SimpleDoubleProperty column_qtaL;
    SimpleDoubleProperty column_qtaKg;

    /**
     * Both Double arguments are unboxed when their properties are built, so passing null for
     * either throws a NullPointerException. The three strings accept null, and their getters then
     * return it.
     */
    public ColumnTableAcidProd2(String column_id, String column_codice, String column_descrizione, Double column_qtaL,
                               Double column_qtaKg)
    {
        this.column_id = new SimpleStringProperty(column_id);
        this.column_codice = new SimpleStringProperty(column_codice);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_qtaL = new SimpleDoubleProperty(column_qtaL);
        this.column_qtaKg = new SimpleDoubleProperty(column_qtaKg);
    }

    public String getColumn_id()
    {
        return column_id.get();
    }

    public void setColumn_id(String column_id)
    {
        this.column_id = new SimpleStringProperty(column_id);
    }

    public String getColumn_codice()
    {
        return column_codice.get();
    }

    public void setColumn_codice(String column_codice)
    {
        this.column_codice = new SimpleStringProperty(column_codice);
    }

    public String getColumn_descrizione()
    {
        return column_descrizione.get();
    }

    public void setColumn_descrizione(String column_descrizione)
    {
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
    }

    public Double getColumn_qtaL()
    {
        return column_qtaL.get();
    }

    /**
     * Follows the same null rule as the constructor: a null argument fails on unboxing before the
     * field is replaced.
     */
    public void setColumn_qtaL(Double column_qtaL)
    {
        this.column_qtaL = new SimpleDoubleProperty(column_qtaL);
    }

    public Double getColumn_qtaKg()
    {
        return column_qtaKg.get();
    }

    public void setColumn_qtaKg(Double column_qtaKg)
    {
        this.column_qtaKg = new SimpleDoubleProperty(column_qtaKg);
    }

}
