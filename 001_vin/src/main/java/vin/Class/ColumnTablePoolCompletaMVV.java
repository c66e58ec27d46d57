/*
 * Holds one row of values as separate fields, each read through a getter and replaced through a
 * setter. Text, whole-number, decimal and yes/no values are wrapped in JavaFX Simple*Property
 * objects that are built once in the constructor. CodiceDescrizione lookups and the Date are kept
 * as plain references with no property around them. Getters unwrap a property with get(). Setters
 * do not update the existing wrapper; they build a new one, so the field afterwards points to a
 * different object. No field is derived from another, and no method reads more than one field, so
 * fields can be set in any order.
 */
package vin.Class;

import java.util.Date;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Every field is public, so outside code can also assign a property field directly and skip the
 * setter. A getter returns whatever the field holds at the moment of the call. If a property field
 * has been set to null, its getter throws NullPointerException when it calls get().
 */
public class ColumnTablePoolCompletaMVV {
    public SimpleIntegerProperty column_id;
    public SimpleStringProperty column_prodotto;
    public SimpleStringProperty column_prodottodescr;
    public SimpleStringProperty column_codiceVasca;
    public SimpleStringProperty column_descrVasca;
    public SimpleStringProperty column_giacenza;
    public SimpleStringProperty column_residuo;
    public SimpleStringProperty column_percigp;
    public SimpleStringProperty column_numprot;
    /**
     * Kept as a bare CodiceDescrizione reference rather than a property, so changing it is not
     * observable and the field may be null if the caller passed null.
     */
    public CodiceDescrizione column_entecert;
    /**
     * Four String properties declared in one statement. The constructor takes them as four
     * neighbouring parameters after column_nconfez: serie, da, a, totale.
     */
    public SimpleStringProperty
            column_serie,
            column_da,
            column_a,
            column_totale;
    /**
     * Stored as the same Date object the caller passes, with no copy. Later changes made to that
     * Date through another reference therefore also show up in this row.
     */
    public Date column_dataido;
    public SimpleStringProperty column_titoloalcoltot;
    public SimpleStringProperty column_titoloalcolpot;
    public SimpleStringProperty column_titoloalcoleff;
    public SimpleStringProperty column_metodope;
    public SimpleStringProperty column_trattamenti;
    public SimpleStringProperty column_altrevarieta;
    public SimpleStringProperty column_gradoacidita;
    public SimpleStringProperty column_montegradi;
    public SimpleStringProperty column_gginvecchiamento;
    public CodiceDescrizione column_tenorezucchero;
    /**
     * Two independent quantities. Nothing here converts litres to kilograms or back, so they agree
     * only if callers set both consistently.
     */
    public SimpleDoubleProperty column_qtaL;
    public SimpleDoubleProperty column_qtaKg;
    /**
     * Held as a primitive-backed BooleanProperty. It is false only when the constructor or setter
     * was given false, and it never holds null.
     */
    public SimpleBooleanProperty column_invio;
    public SimpleStringProperty column_prodottoMexal;
    public SimpleStringProperty column_descrMexal;
    public SimpleStringProperty column_lotto;
    public SimpleStringProperty column_nconfez;
    public SimpleStringProperty column_capacita;
    public SimpleStringProperty column_numcolli;

    public CodiceDescrizione column_codicen;
    public SimpleStringProperty column_numeroimb;

    public CodiceDescrizione column_umcapacitaimb;
    public CodiceDescrizione column_um;
    public CodiceDescrizione column_tipoprodotto;
    public SimpleStringProperty column_capacitaimb;

    /**
     * Parameter order differs from field declaration order, so match call sites to this list and
     * not to the fields. For example, the three titoloalcol strings come before tenorezucchero and
     * the two quantities, and serie/da/a/totale come after nconfez. Many neighbouring parameters
     * are Strings, so two swapped arguments still compile. A null String gives a property that
     * holds null rather than an error. CodiceDescrizione and Date arguments are stored as given
     * and may be null.
     */
    public ColumnTablePoolCompletaMVV(
            int column_id,
            String column_prodotto,
            String column_prodottodescr,
            String column_codiceVasca,
            String column_descrVasca,
            String column_giacenza,
            String column_residuo,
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
            String column_nconfez,
            String column_serie,
            String column_da,
            String column_a,
            String column_totale,
            String column_gradoacidita,
            String column_montegradi,
            String column_metodope,
            String column_trattamenti,
            String column_altre_varieta,
            String column_capacita,
            String column_numcolli,
            CodiceDescrizione column_codicen,
            String column_numeroimb,
            CodiceDescrizione column_umcapacitaimb,
            String column_capacitaimb,
            CodiceDescrizione column_um,
            CodiceDescrizione column_tipoprodotto
    ) {
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_prodotto = new SimpleStringProperty(column_prodotto);
        this.column_prodottodescr = new SimpleStringProperty(column_prodottodescr);
        this.column_codiceVasca = new SimpleStringProperty(column_codiceVasca);
        this.column_descrVasca = new SimpleStringProperty(column_descrVasca);
        this.column_giacenza = new SimpleStringProperty(column_giacenza);
        this.column_residuo = new SimpleStringProperty(column_residuo);
        this.column_percigp = new SimpleStringProperty(column_percigp);
        this.column_titoloalcoltot = new SimpleStringProperty(column_titoloalcoltot);
        this.column_titoloalcolpot = new SimpleStringProperty(column_titoloalcolpot);
        this.column_titoloalcoleff = new SimpleStringProperty(column_titoloalcoleff);
        // The tenorezucchero lookup is assigned directly, not wrapped, unlike the String
        // parameters around it.
        this.column_tenorezucchero = column_tenorezucchero;
        this.column_qtaL = new SimpleDoubleProperty(column_qtaL);
        this.column_qtaKg = new SimpleDoubleProperty(column_qtaKg);
        this.column_invio = new SimpleBooleanProperty(column_invio);
        this.column_gginvecchiamento = new SimpleStringProperty(column_gginvecchiamento);
        this.column_numprot = new SimpleStringProperty(column_numprot);
        this.column_entecert = column_entecert;
        this.column_dataido = column_dataido;
        // The order of these assignments carries no meaning because no step reads another field.
        // For example, descrMexal is set before prodottoMexal and a before da.
        this.column_descrMexal = new SimpleStringProperty(column_descrMexal);
        this.column_prodottoMexal = new SimpleStringProperty(column_prodottoMexal);
        this.column_lotto = new SimpleStringProperty(column_lotto);
        this.column_nconfez = new SimpleStringProperty(column_nconfez);
        this.column_a= new SimpleStringProperty(column_a);
        this.column_da = new SimpleStringProperty(column_da);
        this.column_serie = new SimpleStringProperty(column_serie);
        this.column_totale = new SimpleStringProperty(column_totale);
        this.column_gradoacidita = new SimpleStringProperty(column_gradoacidita);
        this.column_montegradi = new SimpleStringProperty(column_montegradi);
        // The parameter is named column_altre_varieta while the field is column_altrevarieta. This
        // is the one place where a parameter and its field are spelled differently.
        this.column_altrevarieta = new SimpleStringProperty(column_altre_varieta);
        this.column_metodope= new SimpleStringProperty(column_metodope);
        this.column_trattamenti = new SimpleStringProperty(column_trattamenti);
        this.column_capacita = new SimpleStringProperty(column_capacita);
        this.column_numcolli = new SimpleStringProperty(column_numcolli);
        this.column_numeroimb = new SimpleStringProperty(column_numeroimb);
        this.column_codicen = column_codicen;
        this.column_capacitaimb = new SimpleStringProperty(column_capacitaimb);
        this.column_umcapacitaimb = column_umcapacitaimb;
        this.column_um = column_um;
        this.column_tipoprodotto = column_tipoprodotto;
    }

    public CodiceDescrizione getColumn_um() {
        return column_um;
    }

    public void setColumn_um(CodiceDescrizione column_um) {
        this.column_um = column_um;
    }

    public CodiceDescrizione getColumn_tipoprodotto() {
        return column_tipoprodotto;
    }

    public void setColumn_tipoprodotto(CodiceDescrizione column_tipoprodotto) {
        this.column_tipoprodotto = column_tipoprodotto;
    }

    /**
     * Returns the String inside the current property, which is null if the property was built from
     * a null String.
     */
    public String getColumn_numcolli() {
        return column_numcolli.get();
    }

    /**
     * Swaps in a new property instead of calling set() on the existing one. A listener or binding
     * attached to the earlier property object stays on that object and sees no change. The same
     * holds for every String, int, double and boolean setter in this class.
     */
    public void setColumn_numcolli(String column_numcolli) {
        this.column_numcolli = new SimpleStringProperty(column_numcolli);
    }

    public CodiceDescrizione getColumn_codicen() {
        return column_codicen;
    }

    public void setColumn_codicen(CodiceDescrizione column_codicen) {
        this.column_codicen = column_codicen;
    }

    public String getColumn_numeroimb() {
        return column_numeroimb.get();
    }

    public void setColumn_numeroimb(String column_numeroimb) {
        this.column_numeroimb = new SimpleStringProperty(column_numeroimb);
    }

    public CodiceDescrizione getColumn_umcapacitaimb() {
        return column_umcapacitaimb;
    }

    public void setColumn_umcapacitaimb(CodiceDescrizione column_umcapacitaimb) {
        this.column_umcapacitaimb = column_umcapacitaimb;
    }

    /**
     * Returns the text only. The unit that goes with this capacity is the separate
     * column_umcapacitaimb lookup, and nothing here combines the two.
     */
    public String getColumn_capacitaimb() {
        return column_capacitaimb.get();
    }

    public void setColumn_capacitaimb(String column_capacitaimb) {
        this.column_capacitaimb = new SimpleStringProperty(column_capacitaimb);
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

    public void setColumn_totale(String column_totale) {
        this.column_totale = new SimpleStringProperty(column_totale);
    }

    public String getColumn_prodottoMexal() {
        return column_prodottoMexal.get();
    }

    public void setColumn_prodottoMexal(String column_prodottoMexal) {
        this.column_prodottoMexal = new SimpleStringProperty(column_prodottoMexal);
    }

    public String getColumn_descrMexal() {
        return column_descrMexal.get();
    }

    public void setColumn_descrMexal(String column_descrMexal) {
        this.column_descrMexal = new SimpleStringProperty(column_descrMexal);
    }

    public String getColumn_lotto() {
        return column_lotto.get();
    }

    public void setColumn_lotto(String column_lotto) {
        this.column_lotto = new SimpleStringProperty(column_lotto);
    }

    public String getColumn_nconfez() {
        return column_nconfez.get();
    }

    public void setColumn_nconfez(String column_nconfez) {
        this.column_nconfez = new SimpleStringProperty(column_nconfez);
    }

    public void setColumn_capacita(String column_capacita) {
        this.column_capacita = new SimpleStringProperty(column_capacita);
    }

    public String getColumn_capacita() {
        return column_capacita.get();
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

    public void setColumn_entecert(CodiceDescrizione column_entecert) {
        this.column_entecert = column_entecert;
    }

    /**
     * Returns the stored Date reference itself, so a caller that mutates the result also changes
     * this row.
     */
    public Date getColumn_dataido() {
        return column_dataido;
    }

    public void setColumn_dataido(Date column_dataido) {
        this.column_dataido = column_dataido;
    }

    public String getColumn_gginvecchiamento() {
        return column_gginvecchiamento.get();
    }

    public void setColumn_gginvecchiamento(String column_gginvecchiamento) {
        this.column_gginvecchiamento = new SimpleStringProperty(column_gginvecchiamento);
    }

    /**
     * The primitive from the property is boxed on return, so the result is never null.
     */
    public Boolean getColumn_invio() {
        return column_invio.get();
    }

    /**
     * The parameter is a boxed Boolean, but SimpleBooleanProperty takes a primitive. Passing null
     * therefore throws NullPointerException while unboxing, before any field changes.
     */
    public void setColumn_invio(Boolean column_invio) {
        this.column_invio = new SimpleBooleanProperty(column_invio);
    }

    public int getColumn_id() {
        return column_id.get();
    }

    /**
     * Replaces the id property with a new one holding the given int. Any code holding the previous
     * IntegerProperty keeps the old id.
     */
    public void setColumn_id(int column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
    }
    public String getColumn_prodotto() {
        return column_prodotto.get();
    }
    public void setColumn_prodotto(String column_prodotto) {
        this.column_prodotto = new SimpleStringProperty(column_prodotto);
    }
    public String getColumn_prodottodescr() {
        return column_prodottodescr.get();
    }
    public void setColumn_prodottodescr(String column_prodottodescr) {
        this.column_prodottodescr = new SimpleStringProperty(column_prodottodescr);
    }
    public String getColumn_codiceVasca() {
        return column_codiceVasca.get();
    }
    public void setColumn_codiceVasca(String column_codiceVasca) {
        this.column_codiceVasca = new SimpleStringProperty(column_codiceVasca);
    }
    public String getColumn_descrVasca() {
        return column_descrVasca.get();
    }
    public void setColumn_descrVasca(String column_descrVasca) {
        this.column_descrVasca = new SimpleStringProperty(column_descrVasca);
    }
    public String getColumn_giacenza() {
        return column_giacenza.get();
    }
    public void setColumn_giacenza(String column_giacenza) {
        this.column_giacenza = new SimpleStringProperty(column_giacenza);
    }
    public String getColumn_residuo() {
        return column_residuo.get();
    }
    public void setColumn_residuo(String column_residuo) {
        this.column_residuo = new SimpleStringProperty(column_residuo);
    }
    public String getColumn_percigp() {
        return column_percigp.get();
    }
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
    /**
     * These one-line accessors follow the same pattern: get() to read, and a new property object
     * to write.
     */
    public String getColumn_gradoacidita() {  return column_gradoacidita.get();  }
    public void setColumn_gradoacidita(String column_gradoacidita) {  this.column_gradoacidita = new SimpleStringProperty(column_gradoacidita);  }
    /**
     * The getter for montegradi sits here, but its setter comes later, after
     * setColumn_altrevarieta.
     */
    public String getColumn_montegradi() { return column_montegradi.get();  }
    public String getColumn_metodope() {  return column_metodope.get();  }
    public void setColumn_metodope(String column_metodope) {  this.column_metodope = new SimpleStringProperty(column_metodope);  }
    public String getColumn_trattamenti() {  return column_trattamenti.get();  }
    public void setColumn_trattamenti(String column_trattamenti) {  this.column_trattamenti = new SimpleStringProperty(column_trattamenti);  }
    public String getColumn_altrevarieta() {  return column_altrevarieta.get();  }
    public void setColumn_altrevarieta(String column_altrevarieta) {
        this.column_altrevarieta = new SimpleStringProperty(column_altrevarieta);
    }
    public void setColumn_montegradi(String column_montegradi) {  this.column_montegradi = new SimpleStringProperty(column_montegradi);  }
    public CodiceDescrizione getColumn_tenorezucchero() {
        return column_tenorezucchero;
    }
    public void setColumn_tenorezucchero(CodiceDescrizione column_tenorezucchero) {
        this.column_tenorezucchero = column_tenorezucchero;
    }
    /**
     * A DoubleProperty cannot hold null, so this returns 0.0 when the row was built with 0 and
     * never throws for a missing value.
     */
    public double  getColumn_qtaL() {
        return column_qtaL.get();
    }
    /**
     * Does not touch column_qtaKg. A caller that changes litres here must also call
     * setColumn_qtaKg if the two figures are to stay consistent.
     */
    public void setColumn_qtaL(double column_qtaL) {
        this.column_qtaL = new SimpleDoubleProperty(column_qtaL);
    }
    public double getColumn_qtaKg() {
        return column_qtaKg.get();
    }
    public void setColumn_qtaKg(double column_qtaKg) {
        this.column_qtaKg = new SimpleDoubleProperty(column_qtaKg);
    }
}
