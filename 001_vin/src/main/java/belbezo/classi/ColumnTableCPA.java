/*
 * Row object for a JavaFX table with seven text columns, each wrapped in a SimpleStringProperty.
 * The constructor wraps its arguments in declaration order, and the getters return the wrapped
 * values. The setters substitute a fresh property, so code watching the earlier property object is
 * not told about the change.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableCPA {

    /**
     * Parameters map one-to-one by position to the fields below; since all of them are Strings,
     * the compiler cannot catch two swapped values. A null argument is stored and returned as
     * null.
     */
    public ColumnTableCPA(String column_cpa, String column_descrizione, String column_cat, String column_um, String column_a, String column_p, String column_d) {
        this.column_cpa = new SimpleStringProperty(column_cpa);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_cat = new SimpleStringProperty(column_cat);
        this.column_um = new SimpleStringProperty(column_um);
        this.column_a = new SimpleStringProperty(column_a);
        this.column_p = new SimpleStringProperty(column_p);
        this.column_d = new SimpleStringProperty(column_d);
    }

    /**
     * Declared after the constructor but without initialisers, so the values assigned there are
     * kept.
     */
    SimpleStringProperty column_cpa;
    SimpleStringProperty column_descrizione;
    SimpleStringProperty column_cat;
    SimpleStringProperty column_um;
    SimpleStringProperty column_a;
    SimpleStringProperty column_p;
    SimpleStringProperty column_d;

    public String getColumn_cpa() {
        return column_cpa.get();
    }

    /**
     * Builds a new property around the value. getColumn_cpa returns the new value afterwards, but
     * any code holding the previous property still reads the old one; the other setters behave the
     * same way.
     */
    public void setColumn_cpa(String column_cpa) {
        this.column_cpa = new SimpleStringProperty(column_cpa) ;
    }

    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    public void setColumn_descrizione(String column_descrizione) {
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
    }

    public String getColumn_cat() {
        return column_cat.get();
    }

    public void setColumn_cat(String column_cat) {
        this.column_cat = new SimpleStringProperty(column_cat);
    }

    public String getColumn_um() {
        return column_um.get();
    }

    public void setColumn_um(String column_um) {
        this.column_um = new SimpleStringProperty(column_um);
    }

    public String getColumn_a() {
        return column_a.get();
    }

    public void setColumn_a(String column_a) {
        this.column_a = new SimpleStringProperty(column_a);
    }

    public String getColumn_p() {
        return column_p.get();
    }

    public void setColumn_p(String column_p) {
        this.column_p = new SimpleStringProperty(column_p);
    }

    public String getColumn_d() {
        return column_d.get();
    }

    public void setColumn_d(String column_d) {
        this.column_d = new SimpleStringProperty(column_d);
    }
}
