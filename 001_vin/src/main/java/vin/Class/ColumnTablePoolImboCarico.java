/*
 * Holds one bottled-product row as JavaFX properties: counts and quantities as numeric properties,
 * and codes, lot and label range as string properties. The constructor fills every column at once.
 * Setters exist only for packages, kg, litres, lot and the label range; id, codes, description,
 * nominal volume and total stay as built. Each setter swaps in a new property instead of updating
 * the existing one in place.
 */
package vin.Class;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Row of the bottled-products table of TabIMBOController: product, number of packages, nominal
 * volume, kg and litres, lot, label range (series, from, to, total) and the Mexal article.
 */
public class ColumnTablePoolImboCarico {
    public SimpleIntegerProperty column_id;
    public SimpleStringProperty column_codice;
    public SimpleStringProperty column_descrizione;
    public SimpleIntegerProperty column_nconfezioni;
    public SimpleDoubleProperty column_volumenominale;
    public SimpleDoubleProperty column_qtaKg;
    public SimpleDoubleProperty column_qtaL;
    public SimpleStringProperty column_lotto;
    public SimpleStringProperty column_serie;
    public SimpleStringProperty column_da;
    public SimpleStringProperty column_a;
    public SimpleStringProperty column_totale;
    public SimpleStringProperty column_codice_mx;

    /**
     * The arguments map one to one onto the fields in declaration order. Several neighbours share
     * a type (three doubles, then five strings), so a caller that swaps two of them still compiles
     * and fills the wrong columns.
     */
    public ColumnTablePoolImboCarico(int column_id, String column_codice, String column_descrizione,
            int column_nconfezioni, double column_volumenominale, double column_qtaKg, double column_qtaL,
            String column_lotto, String column_serie, String column_da, String column_a,
            String column_totale, String column_codice_mx) {
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_codice = new SimpleStringProperty(column_codice);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_nconfezioni = new SimpleIntegerProperty(column_nconfezioni);
        this.column_volumenominale = new SimpleDoubleProperty(column_volumenominale);
        this.column_qtaKg = new SimpleDoubleProperty(column_qtaKg);
        this.column_qtaL = new SimpleDoubleProperty(column_qtaL);
        this.column_lotto = new SimpleStringProperty(column_lotto);
        this.column_serie = new SimpleStringProperty(column_serie);
        this.column_da = new SimpleStringProperty(column_da);
        this.column_a = new SimpleStringProperty(column_a);
        this.column_totale = new SimpleStringProperty(column_totale);
        this.column_codice_mx = new SimpleStringProperty(column_codice_mx);
    }

    public int getColumn_id() {
        return column_id.get();
    }

    public String getColumn_codice() {
        return column_codice.get();
    }

    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    /**
     * Returns the int boxed as an Integer, which is never null; a row built with 0 packages reads
     * back 0.
     */
    public Integer getColumn_nconfezioni() {
        return column_nconfezioni.get();
    }

    /**
     * Takes a primitive int, so it cannot receive null. The new property replaces the old object,
     * and anything bound to the old one keeps its earlier count.
     */
    public void setColumn_nconfezioni(int column_nconfezioni) {
        this.column_nconfezioni = new SimpleIntegerProperty(column_nconfezioni);
    }

    /**
     * Boxes the primitive double, so the result is never null, even when the nominal volume was
     * passed as 0.
     */
    public Double getColumn_volumenominale() {
        return column_volumenominale.get();
    }

    public Double getColumn_qtaKg() {
        return column_qtaKg.get();
    }

    /**
     * Kg and litres have separate setters and neither recomputes the other. A caller that changes
     * one quantity must set the other itself if the two are to match.
     */
    public void setColumn_qtaKg(double column_qtaKg) {
        this.column_qtaKg = new SimpleDoubleProperty(column_qtaKg);
    }

    public Double getColumn_qtaL() {
        return column_qtaL.get();
    }

    public void setColumn_qtaL(double column_qtaL) {
        this.column_qtaL = new SimpleDoubleProperty(column_qtaL);
    }

    public String getColumn_lotto() {
        return column_lotto.get();
    }

    public void setColumn_lotto(String column_lotto) {
        this.column_lotto = new SimpleStringProperty(column_lotto);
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

    public String getColumn_totale() {
        return column_totale.get();
    }

    public String getColumn_codice_mx() {
        return column_codice_mx.get();
    }
}
