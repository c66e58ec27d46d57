/*
 * Holds one row of four values: three text values and one integer, each wrapped in its own JavaFX
 * property object that the constructor creates. Getters unwrap whichever property object is
 * current. Setters do not change the existing property; they swap in a new property object holding
 * the new value, so any code still holding the earlier object keeps seeing the earlier value.
 */
package vin.Class;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableDispFascette {
    
    /**
     * These fields are package-private, so only code in vin.Class can reach the property objects
     * directly; everything else goes through the getters.
     */
    SimpleStringProperty column_serie, column_da, column_a;
    SimpleIntegerProperty column_totale;
    
    
    public ColumnTableDispFascette(String column_serie, String column_da, String column_a, int column_totale) {
        this.column_serie = new SimpleStringProperty(column_serie);
        this.column_da = new SimpleStringProperty(column_da);
        this.column_a = new SimpleStringProperty(column_a);
        // The int parameter cannot be null; a boxed null Integer passed by a caller would fail on
        // unboxing before reaching this line.
        this.column_totale = new SimpleIntegerProperty(column_totale);
    }
    
    public String getColumn_serie() {
        return column_serie.get();
    }

    public void setColumn_serie(String column_serie) {
        this.column_serie = new SimpleStringProperty(column_serie);
    }

    public String getColumn_da() {
        return column_da.get();
    }

    public void setColumn_da(String column_da) {
        this.column_da = new SimpleStringProperty(column_da);
    }

    public String getColumn_a() {
        return column_a.get();
    }

    public void setColumn_a(String column_a) {
        this.column_a = new SimpleStringProperty(column_a);
    }
    
    public int getColumn_totale() {
        return column_totale.get();
    }

    public void setColumn_totale(int column_totale) {
        this.column_totale = new SimpleIntegerProperty(column_totale);
    }
}
