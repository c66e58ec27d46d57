/*
 * Holds one vessel and product row for the operation screens, built in one step by a 33-argument
 * constructor that wraps each value in its own property or keeps the reference as given. Getters
 * unwrap the properties to plain values. Twenty of the 33 columns have a setter. The 17 setters
 * for property columns put in a new property object instead of setting the existing one, so code
 * still holding the old property does not see the change, while the getter does.
 */
package vin.Class;

import java.util.Date;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Row of the vessel and product tables of the operation screens: vessel, product, quantities,
 * analysis values, certification and labels. Text, number and flag columns are JavaFX properties;
 * the code-plus-description columns and the date are plain references.
 */
public class ColumnTablePoolCompleta {
    public SimpleIntegerProperty column_id;
    public SimpleStringProperty column_prodotto;
    public SimpleStringProperty column_prodottodescr;
    public SimpleStringProperty column_codiceVasca;
    public SimpleStringProperty column_descrVasca;
    /**
     * Stock and residue are given only to the constructor; neither has a setter.
     */
    public SimpleDoubleProperty column_giacenza;
    public SimpleDoubleProperty column_residuo;
    public SimpleStringProperty column_percigp;
    public SimpleStringProperty column_titoloalcoltot;
    public SimpleStringProperty column_titoloalcolpot;
    public SimpleStringProperty column_titoloalcoleff;
    /**
     * Stored as a plain reference, not a property. CodiceDescrizione.equals matches a String equal
     * to its code, so column_tenorezucchero.equals("S") is true when its code is "S".
     * "S".equals(column_tenorezucchero) is false, so keep the object on the left when comparing.
     */
    public CodiceDescrizione column_tenorezucchero;
    public SimpleDoubleProperty column_qtaL;
    public SimpleDoubleProperty column_qtaKg;
    /**
     * getColumn_invio boxes this flag. setColumn_invio unboxes its Boolean argument, so passing
     * null throws NullPointerException.
     */
    public SimpleBooleanProperty column_invio;
    public SimpleStringProperty column_gginvecchiamento;
    public SimpleStringProperty column_numprot;
    public CodiceDescrizione column_entecert;
    /**
     * The constructor stores the caller's Date object itself and makes no copy, so changing that
     * Date later also changes this row's value.
     */
    public Date column_dataido;
    /**
     * prodottoMexal and descrMexal have getters only, so after construction they change only if
     * the public fields are replaced.
     */
    public SimpleStringProperty column_prodottoMexal;
    public SimpleStringProperty column_descrMexal;
    public SimpleStringProperty column_lotto;
    public SimpleDoubleProperty column_nconfez;
    public SimpleStringProperty column_serie;
    public SimpleStringProperty column_da;
    public SimpleStringProperty column_a;
    public SimpleStringProperty column_totale;
    public SimpleStringProperty column_gradoacidita;
    public SimpleStringProperty column_montegradi;
    /**
     * Method and treatments have neither a getter nor a setter here, so code reaches them through
     * these public fields.
     */
    public SimpleStringProperty column_metodope;
    public SimpleStringProperty column_trattamenti;
    public SimpleStringProperty column_altrevarieta;
    public SimpleDoubleProperty column_capacita;

    /**
     * Arguments are positional and many share a type (22 Strings, 6 doubles), so swapping two of
     * the same type still compiles and fills the wrong columns. The id, the quantities and the
     * send flag are primitives, so a caller must map a null to 0 or false before the call. A null
     * String gives a null from its getter.
     */
    public ColumnTablePoolCompleta(
            int column_id,
            String column_prodotto,
            String column_prodottodescr,
            String column_codiceVasca,
            String column_descrVasca,
            double column_giacenza,
            double column_residuo,
            String column_percigp,
            String column_titoloalcoltot,
            String column_titoloalcolpot,
            String column_titoloalcoleff,
            CodiceDescrizione column_tenorezucchero,
            double column_qtaL,
            double column_qtaKg,
            boolean column_invio,
            String column_gginvecchiamento,
            String column_numprot,
            CodiceDescrizione column_entecert,
            Date column_dataido,
            String column_prodottoMexal,
            String column_descrMexal,
            String column_lotto,
            double column_nconfez,
            String column_serie,
            String column_da,
            String column_a,
            String column_totale,
            String column_gradoacidita,
            String column_montegradi,
            String column_metodope,
            String column_trattamenti,
            String column_altrevarieta,
            double column_capacita
    ) {
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_prodotto = new SimpleStringProperty(column_prodotto);
        this.column_prodottodescr = new SimpleStringProperty(column_prodottodescr);
        this.column_codiceVasca = new SimpleStringProperty(column_codiceVasca);
        this.column_descrVasca = new SimpleStringProperty(column_descrVasca);
        this.column_giacenza = new SimpleDoubleProperty(column_giacenza);
        this.column_residuo = new SimpleDoubleProperty(column_residuo);
        this.column_percigp = new SimpleStringProperty(column_percigp);
        this.column_titoloalcoltot = new SimpleStringProperty(column_titoloalcoltot);
        this.column_titoloalcolpot = new SimpleStringProperty(column_titoloalcolpot);
        this.column_titoloalcoleff = new SimpleStringProperty(column_titoloalcoleff);
        // Kept by reference and not wrapped, so the row and the caller share the same
        // CodiceDescrizione object.
        this.column_tenorezucchero = column_tenorezucchero;
        this.column_qtaL = new SimpleDoubleProperty(column_qtaL);
        this.column_qtaKg = new SimpleDoubleProperty(column_qtaKg);
        this.column_invio = new SimpleBooleanProperty(column_invio);
        this.column_gginvecchiamento = new SimpleStringProperty(column_gginvecchiamento);
        this.column_numprot = new SimpleStringProperty(column_numprot);
        this.column_entecert = column_entecert;
        this.column_dataido = column_dataido;
        this.column_prodottoMexal = new SimpleStringProperty(column_prodottoMexal);
        this.column_descrMexal = new SimpleStringProperty(column_descrMexal);
        this.column_lotto = new SimpleStringProperty(column_lotto);
        this.column_nconfez = new SimpleDoubleProperty(column_nconfez);
        this.column_serie = new SimpleStringProperty(column_serie);
        this.column_da = new SimpleStringProperty(column_da);
        this.column_a = new SimpleStringProperty(column_a);
        this.column_totale = new SimpleStringProperty(column_totale);
        this.column_gradoacidita = new SimpleStringProperty(column_gradoacidita);
        this.column_montegradi = new SimpleStringProperty(column_montegradi);
        this.column_metodope = new SimpleStringProperty(column_metodope);
        this.column_trattamenti = new SimpleStringProperty(column_trattamenti);
        this.column_altrevarieta = new SimpleStringProperty(column_altrevarieta);
        this.column_capacita = new SimpleDoubleProperty(column_capacita);
    }

    public int getColumn_id() {
        return column_id.get();
    }

    public String getColumn_prodotto() {
        return column_prodotto.get();
    }

    public String getColumn_prodottodescr() {
        return column_prodottodescr.get();
    }

    public String getColumn_codiceVasca() {
        return column_codiceVasca.get();
    }

    public String getColumn_descrVasca() {
        return column_descrVasca.get();
    }

    /**
     * Boxes the primitive stored value, so the result is never null; a row built with 0 returns
     * 0.0.
     */
    public Double getColumn_giacenza() {
        return column_giacenza.get();
    }

    public Double getColumn_residuo() {
        return column_residuo.get();
    }

    public String getColumn_percigp() {
        return column_percigp.get();
    }

    /**
     * Puts in a new property instead of calling set on the existing one. Anything bound to or
     * listening on the previous property keeps the old text, and only the getter sees the new
     * value. The other property setters below work the same way.
     */
    public void setColumn_percigp(String column_percigp) {
        this.column_percigp = new SimpleStringProperty(column_percigp);
    }

    public String getColumn_titoloalcoltot() {
        return column_titoloalcoltot.get();
    }

    public void setColumn_titoloalcoltot(String column_titoloalcoltot) {
        this.column_titoloalcoltot = new SimpleStringProperty(column_titoloalcoltot);
    }

    public String getColumn_titoloalcolpot() {
        return column_titoloalcolpot.get();
    }

    public void setColumn_titoloalcolpot(String column_titoloalcolpot) {
        this.column_titoloalcolpot = new SimpleStringProperty(column_titoloalcolpot);
    }

    public String getColumn_titoloalcoleff() {
        return column_titoloalcoleff.get();
    }

    public void setColumn_titoloalcoleff(String column_titoloalcoleff) {
        this.column_titoloalcoleff = new SimpleStringProperty(column_titoloalcoleff);
    }

    public CodiceDescrizione getColumn_tenorezucchero() {
        return column_tenorezucchero;
    }

    public void setColumn_tenorezucchero(CodiceDescrizione column_tenorezucchero) {
        this.column_tenorezucchero = column_tenorezucchero;
    }

    public Double getColumn_qtaL() {
        return column_qtaL.get();
    }

    /**
     * Takes a primitive double, so a caller that passes a null Double gets a NullPointerException
     * at the call.
     */
    public void setColumn_qtaL(double column_qtaL) {
        this.column_qtaL = new SimpleDoubleProperty(column_qtaL);
    }

    public Double getColumn_qtaKg() {
        return column_qtaKg.get();
    }

    public void setColumn_qtaKg(double column_qtaKg) {
        this.column_qtaKg = new SimpleDoubleProperty(column_qtaKg);
    }

    public Boolean getColumn_invio() {
        return column_invio.get();
    }

    /**
     * Unboxes the Boolean into a new property, so null throws NullPointerException.
     */
    public void setColumn_invio(Boolean column_invio) {
        this.column_invio = new SimpleBooleanProperty(column_invio);
    }

    public String getColumn_gginvecchiamento() {
        return column_gginvecchiamento.get();
    }

    public void setColumn_gginvecchiamento(String column_gginvecchiamento) {
        this.column_gginvecchiamento = new SimpleStringProperty(column_gginvecchiamento);
    }

    public String getColumn_numprot() {
        return column_numprot.get();
    }

    public void setColumn_numprot(String column_numprot) {
        this.column_numprot = new SimpleStringProperty(column_numprot);
    }

    public CodiceDescrizione getColumn_entecert() {
        return column_entecert;
    }

    /**
     * Stores the reference directly, with no property involved, so the field and the getter show
     * the new value at once.
     */
    public void setColumn_entecert(CodiceDescrizione column_entecert) {
        this.column_entecert = column_entecert;
    }

    /**
     * Returns the stored Date itself, so a caller that modifies it also changes the row's date.
     */
    public Date getColumn_dataido() {
        return column_dataido;
    }

    public void setColumn_dataido(Date column_dataido) {
        this.column_dataido = column_dataido;
    }

    public String getColumn_prodottoMexal() {
        return column_prodottoMexal.get();
    }

    public String getColumn_descrMexal() {
        return column_descrMexal.get();
    }

    public String getColumn_lotto() {
        return column_lotto.get();
    }

    /**
     * The lot can be changed after construction, unlike prodotto and the other columns that have
     * getters only.
     */
    public void setColumn_lotto(String column_lotto) {
        this.column_lotto = new SimpleStringProperty(column_lotto);
    }

    public Double getColumn_nconfez() {
        return column_nconfez.get();
    }

    public void setColumn_nconfez(double column_nconfez) {
        this.column_nconfez = new SimpleDoubleProperty(column_nconfez);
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

    /**
     * Total has no setter, so it keeps its constructor value unless the public field is replaced.
     */
    public String getColumn_totale() {
        return column_totale.get();
    }

    public String getColumn_gradoacidita() {
        return column_gradoacidita.get();
    }

    public void setColumn_gradoacidita(String column_gradoacidita) {
        this.column_gradoacidita = new SimpleStringProperty(column_gradoacidita);
    }

    public String getColumn_montegradi() {
        return column_montegradi.get();
    }

    public void setColumn_montegradi(String column_montegradi) {
        this.column_montegradi = new SimpleStringProperty(column_montegradi);
    }

    public String getColumn_altrevarieta() {
        return column_altrevarieta.get();
    }

    public void setColumn_altrevarieta(String column_altrevarieta) {
        this.column_altrevarieta = new SimpleStringProperty(column_altrevarieta);
    }

    /**
     * Capacity has no setter. The getter boxes it, so a row built with 1000 returns 1000.0.
     */
    public Double getColumn_capacita() {
        return column_capacita.get();
    }
}
