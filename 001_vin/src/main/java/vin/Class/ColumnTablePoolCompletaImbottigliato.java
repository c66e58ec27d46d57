/*
 * Holds one row of lot data as JavaFX properties: the constructor wraps each kept argument in its
 * own property, the getters read the current value and the setters swap in a fresh property. Rows
 * are built whole by the caller and then read column by column. No member depends on another, so
 * the calls can come in any order.
 */
package vin.Class;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Row of the lot tables of TabDERIController: the Mexal article, the label range (series, from,
 * to, total), the lot code and the lot quantity. Every column is a JavaFX property.
 */
public class ColumnTablePoolCompletaImbottigliato {
    public SimpleIntegerProperty column_id;
    public SimpleStringProperty column_prodottomexal;
    public SimpleStringProperty column_prodottodescrmexal;
    public SimpleStringProperty column_serie;
    public SimpleStringProperty column_da;
    public SimpleStringProperty column_a;
    public SimpleStringProperty column_tot;
    public SimpleStringProperty column_lotto;
    public SimpleDoubleProperty column_qta;

    /**
     * The second and third argument and the five between column_tot and column_lotto are "" at
     * every call site and no caller reads them back, so they are not kept.
     */
    public ColumnTablePoolCompletaImbottigliato(int column_id, String column_prodotto,
            String column_prodottodescr, String column_prodottomexal, String column_prodottodescrmexal,
            String column_serie, String column_da, String column_a, String column_tot,
            String vuoto1, String vuoto2, String vuoto3, String vuoto4, String vuoto5,
            String column_lotto, double column_qta) {
        // Each field gets a new property object, so two rows never share one. A null string
        // argument is stored as a property holding null and comes back as null from its getter.
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_prodottomexal = new SimpleStringProperty(column_prodottomexal);
        this.column_prodottodescrmexal = new SimpleStringProperty(column_prodottodescrmexal);
        this.column_serie = new SimpleStringProperty(column_serie);
        this.column_da = new SimpleStringProperty(column_da);
        this.column_a = new SimpleStringProperty(column_a);
        this.column_tot = new SimpleStringProperty(column_tot);
        this.column_lotto = new SimpleStringProperty(column_lotto);
        this.column_qta = new SimpleDoubleProperty(column_qta);
    }

    public int getColumn_id() {
        return column_id.get();
    }

    public String getColumn_prodottomexal() {
        return column_prodottomexal.get();
    }

    public String getColumn_prodottodescrmexal() {
        return column_prodottodescrmexal.get();
    }

    public String getColumn_serie() {
        return column_serie.get();
    }

    /**
     * Replaces the property object rather than changing its value, so code that kept a reference
     * to the earlier property, such as a binding, keeps seeing the earlier string.
     */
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

    public String getColumn_tot() {
        return column_tot.get();
    }

    public String getColumn_lotto() {
        return column_lotto.get();
    }

    public void setColumn_lotto(String column_lotto) {
        this.column_lotto = new SimpleStringProperty(column_lotto);
    }

    /**
     * The primitive double is boxed on return, so this getter never returns null; a row built with
     * a quantity of 0 reads back 0.0.
     */
    public Double getColumn_qta() {
        return column_qta.get();
    }

    /**
     * The Double is unboxed to build the new property, so passing null throws
     * NullPointerException. As in the other setters, the previous property object is dropped
     * rather than updated.
     */
    public void setColumn_qta(Double column_qta) {
        this.column_qta = new SimpleDoubleProperty(column_qta);
    }
}
