/*
 * Wraps one record of seventeen values in JavaFX observable properties, one Simple*Property per
 * value, with getter and setter pairs around them. The constructor is the only place where all
 * values are supplied at once. Getters unwrap the current property value, and setters swap in a
 * freshly built property object. Several values come in _test and _reale pairs (codice, messaggio,
 * cancello, presenza) that are stored side by side, and this code never compares or links them.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableGridVasiVinari {
    /**
     * The fields are public, so callers can take the property objects directly as well as through
     * the getters. A reference taken that way stops tracking the value once the matching setter
     * has run.
     */
    public SimpleIntegerProperty column_id;
    public SimpleStringProperty column_codicevaso;
    public SimpleStringProperty column_tipovaso;
    public SimpleStringProperty column_descrizione;
    public SimpleStringProperty column_codice_test;
    public SimpleStringProperty column_codice_reale;
    public SimpleStringProperty column_messaggio_test;
    public SimpleStringProperty column_messaggio_reale;
    public SimpleBooleanProperty column_cancellotest;
    public SimpleBooleanProperty column_cancelloreale;
    public SimpleBooleanProperty column_presenzatest;
    public SimpleBooleanProperty column_presenzareale;
    /**
     * column_capacita, column_giacenzainiziale and column_giacenza are plain doubles with no range
     * check, so negative, zero or NaN values pass through unchanged.
     */
    public SimpleDoubleProperty column_capacita;
    public SimpleDoubleProperty column_giacenzainiziale;
    public SimpleStringProperty column_tipoprodotto;
    public SimpleDoubleProperty column_giacenza;
    public SimpleBooleanProperty column_invio;

    /**
     * Arguments are positional and their order does not follow the field declarations.
     * column_capacita, column_giacenzainiziale, column_tipoprodotto, column_giacenza and
     * column_invio come right after column_descrizione, before the test/reale strings and the four
     * test/reale flags. The five Boolean arguments are unboxed into SimpleBooleanProperty, so a
     * null for any of them throws NullPointerException. Null strings are accepted and later
     * returned as null by the getters.
     */
    public ColumnTableGridVasiVinari(int column_id, String column_codicevaso, String column_tipovaso, String column_descrizione, double column_capacita, double column_giacenzainiziale,
                                     String column_tipoprodotto, double column_giacenza, Boolean column_invio, String column_codice_test, String column_codice_reale,
               String column_messaggio_test, String column_messaggio_reale, Boolean column_cancellotest, Boolean column_cancelloreale, Boolean column_presenzatest, Boolean column_presenzareale) {

        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_codicevaso = new SimpleStringProperty(column_codicevaso);
        this.column_tipovaso = new SimpleStringProperty(column_tipovaso);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_capacita = new SimpleDoubleProperty(column_capacita);
        this.column_giacenzainiziale = new SimpleDoubleProperty(column_giacenzainiziale);
        this.column_tipoprodotto = new SimpleStringProperty(column_tipoprodotto);
        this.column_giacenza = new SimpleDoubleProperty(column_giacenza);
        this.column_codice_test = new SimpleStringProperty(column_codice_test);
        this.column_codice_reale = new SimpleStringProperty(column_codice_reale);
        this.column_messaggio_test = new SimpleStringProperty(column_messaggio_test);
        this.column_messaggio_reale = new SimpleStringProperty(column_messaggio_reale);
        this.column_cancellotest = new SimpleBooleanProperty(column_cancellotest);
        this.column_cancelloreale = new SimpleBooleanProperty(column_cancelloreale);
        this.column_presenzatest = new SimpleBooleanProperty(column_presenzatest);
        this.column_presenzareale = new SimpleBooleanProperty(column_presenzareale);
        // column_invio is assigned last although it is the ninth argument. No assignment reads
        // another field, so the order of these lines has no effect.
        this.column_invio = new SimpleBooleanProperty(column_invio);



    }

    public String getColumn_codice_test() {
        return column_codice_test.get();
    }

    /**
     * Replaces the property object instead of calling set on it, so a listener or binding attached
     * to the old column_codice_test object keeps the previous value. Every setter in this class
     * works the same way.
     */
    public void setColumn_codice_test(String column_codice_test) {
        this.column_codice_test = new SimpleStringProperty(column_codice_test);
    }

    public String getColumn_codice_reale() {
        return column_codice_reale.get();
    }

    public void setColumn_codice_reale(String column_codice_reale) {
        this.column_codice_reale = new SimpleStringProperty(column_codice_reale);
    }

    public String getColumn_messaggio_test() {
        return column_messaggio_test.get();
    }

    public void setColumn_messaggio_test(String column_messaggio_test) {
        this.column_messaggio_test = new SimpleStringProperty(column_messaggio_test);
    }

    public String getColumn_messaggio_reale() {
        return column_messaggio_reale.get();
    }

    public void setColumn_messaggio_reale(String column_messaggio_reale) {
        this.column_messaggio_reale = new SimpleStringProperty(column_messaggio_reale);
    }

    /**
     * Boxes the stored primitive, so this and every other Boolean getter here returns TRUE or
     * FALSE, never null.
     */
    public Boolean getColumn_cancellotest() {
        return column_cancellotest.get();
    }

    /**
     * The Boolean argument is unboxed into the new property, so passing null throws
     * NullPointerException.
     */
    public void setColumn_cancellotest(Boolean column_cancellotest) {
        this.column_cancellotest = new SimpleBooleanProperty(column_cancellotest);
    }

    public Boolean getColumn_cancelloreale() {
        return column_cancelloreale.get();
    }

    public void setColumn_cancelloreale(Boolean column_cancelloreale) {
        this.column_cancelloreale = new SimpleBooleanProperty(column_cancelloreale);
    }

    public Boolean getColumn_presenzatest() {
        return column_presenzatest.get();
    }

    public void setColumn_presenzatest(Boolean column_presenzatest) {
        this.column_presenzatest = new SimpleBooleanProperty(column_presenzatest);
    }

    public Boolean getColumn_presenzareale() {
        return column_presenzareale.get();
    }

    public void setColumn_presenzareale(Boolean column_presenzareale) {
        this.column_presenzareale = new SimpleBooleanProperty(column_presenzareale);
    }

    /**
     * Any int is stored as given, including zero, negative or duplicate ids; nothing here checks
     * uniqueness.
     */
    public void setColumn_id(int column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
    }

    public void setColumn_codicevaso(String column_codicevaso) {
        this.column_codicevaso = new SimpleStringProperty(column_codicevaso);
    }

    public void setColumn_tipovaso(String column_tipovaso) {
        this.column_tipovaso = new SimpleStringProperty(column_tipovaso);
    }

    public void setColumn_descrizione(String column_descrizione) {
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
    }

    public void setColumn_capacita(double column_capacita) {
        this.column_capacita = new SimpleDoubleProperty(column_capacita);
    }

    public void setColumn_giacenzainiziale(double column_giacenzainiziale) {
        this.column_giacenzainiziale = new SimpleDoubleProperty(column_giacenzainiziale);
    }

    public void setColumn_tipoprodotto(String column_tipoprodotto) {
        this.column_tipoprodotto = new SimpleStringProperty(column_tipoprodotto);
    }

    public void setColumn_giacenza(double column_giacenza) {
        this.column_giacenza = new SimpleDoubleProperty(column_giacenza);
    }

    /**
     * Takes a primitive boolean while the constructor and getColumn_invio use Boolean, so a
     * Boolean passed here is unboxed at the call site and a null fails there.
     */
    public void setColumn_invio(boolean column_invio) {
        this.column_invio = new SimpleBooleanProperty(column_invio);
    }

    public Boolean getColumn_invio(){
        return column_invio.get();
    };

    public int getColumn_id() {
        return column_id.get();
    }

    public String getColumn_codicevaso() {
        return column_codicevaso.get();
    }

    public String getColumn_tipovaso() {
        return column_tipovaso.get();
    }

    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    public double getColumn_capacita() {
        return column_capacita.get();
    }

    public double getColumn_giacenzainiziale() {
        return column_giacenzainiziale.get();
    }

    public String getColumn_tipoprodotto() {
        return column_tipoprodotto.get();
    }

    public double getColumn_giacenza() {
        return column_giacenza.get();
    }

}
