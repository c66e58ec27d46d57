/*
 * Holds one address record as 28 JavaFX property fields: five boolean flags, one integer id and
 * twenty-two strings. The constructor wraps each argument in a new property. Each getter unwraps
 * the value of whichever property object the field holds at that moment. Each setter builds a
 * fresh property from its argument and stores it in place of the old one. Values go in only
 * through the constructor or the setters and come out only through the getters. No method hands
 * out a property object itself.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableIndirizzi {

    /**
     * Fields have package access, so other classes in vin.Class can read or swap the property
     * objects directly and skip the getters and setters.
     */
    SimpleBooleanProperty column_invio;
    SimpleBooleanProperty column_soggtest;
    SimpleBooleanProperty column_soggreale;
    SimpleBooleanProperty column_trasptest;
    SimpleBooleanProperty column_traspreale;
    SimpleIntegerProperty column_id;
    SimpleStringProperty column_codice;
    SimpleStringProperty column_descrizione;
    SimpleStringProperty column_ragsoc;
    SimpleStringProperty column_nome;
    SimpleStringProperty column_cognome;
    SimpleStringProperty column_piva;
    SimpleStringProperty column_codfisc;
    SimpleStringProperty column_paeseiso;
    SimpleStringProperty column_istat;
    SimpleStringProperty column_tipo;
    SimpleStringProperty column_indirizzo;
    SimpleStringProperty column_cap;
    SimpleStringProperty column_stato;
    SimpleStringProperty column_icqrfsogg;
    SimpleStringProperty column_comune;
    SimpleStringProperty column_provincia;
    SimpleStringProperty column_descrIstat;
    SimpleStringProperty column_persfisica;
    SimpleStringProperty column_localita;
    SimpleStringProperty column_codicecli;
    SimpleStringProperty column_comunedescr;
    SimpleStringProperty column_provinciadescr;

    /**
     * The parameter order differs from the field order. The four boolean flags soggtest,
     * soggreale, trasptest and traspreale come after icqrfsogg, and comunedescr and provinciadescr
     * are last. Most neighbouring parameters are Strings, so a call that swaps two of them, such
     * as nome and cognome, still compiles and stores each value under the other field. Check every
     * call site against this signature after any change to it.
     */
    public ColumnTableIndirizzi(boolean column_invio, int column_id, String column_codice, String column_descrizione,
                                String column_ragsoc, String column_nome, String column_cognome, String column_piva, String column_codfisc,
                                String column_paeseiso, String column_istat, String column_tipo, String column_indirizzo, String column_cap,
                                String column_stato, String column_icqrfsogg, boolean column_soggtest, boolean column_soggreale, boolean column_trasptest,
                                boolean column_traspreale, String column_comune, String column_provincia, String column_descrIstat, String column_persfisica,
                                String column_localita, String column_codicecli, String column_comunedescr, String column_provinciadescr) {
        // Every field gets a property here, so no getter can hit a null field on an object built
        // this way. A null String argument is stored as a null value, and its getter then returns
        // null.
        this.column_invio = new SimpleBooleanProperty(column_invio);
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_codice = new SimpleStringProperty(column_codice);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_ragsoc = new SimpleStringProperty(column_ragsoc);
        this.column_nome = new SimpleStringProperty(column_nome);
        this.column_cognome = new SimpleStringProperty(column_cognome);
        this.column_piva = new SimpleStringProperty(column_piva);
        this.column_codfisc = new SimpleStringProperty(column_codfisc);
        this.column_paeseiso = new SimpleStringProperty(column_paeseiso);
        this.column_istat = new SimpleStringProperty(column_istat);
        this.column_tipo = new SimpleStringProperty(column_tipo);
        this.column_indirizzo = new SimpleStringProperty(column_indirizzo);
        this.column_cap = new SimpleStringProperty(column_cap);
        this.column_stato = new SimpleStringProperty(column_stato);
        this.column_icqrfsogg = new SimpleStringProperty(column_icqrfsogg);
        // The four flag parameters sit between icqrfsogg and comune in the signature, away from
        // column_invio, which is the first parameter.
        this.column_soggtest = new SimpleBooleanProperty(column_soggtest);
        this.column_soggreale = new SimpleBooleanProperty(column_soggreale);
        this.column_trasptest = new SimpleBooleanProperty(column_trasptest);
        this.column_traspreale = new SimpleBooleanProperty(column_traspreale);
        this.column_comune = new SimpleStringProperty(column_comune);
        this.column_provincia = new SimpleStringProperty(column_provincia);
        // Assignment order carries no meaning, because each statement reads only its own
        // parameter. comunedescr and provinciadescr are assigned here although they are passed
        // last.
        this.column_comunedescr = new SimpleStringProperty(column_comunedescr);
        this.column_provinciadescr = new SimpleStringProperty(column_provinciadescr);
        this.column_descrIstat = new SimpleStringProperty(column_descrIstat);
        this.column_persfisica = new SimpleStringProperty(column_persfisica);
        this.column_codicecli = new SimpleStringProperty(column_codicecli);
        this.column_localita = new SimpleStringProperty(column_localita);
    }

    /**
     * Getters read the current property of the field. After a setter runs, the getter returns the
     * new value, because the setter has replaced the whole object.
     */
    public String getColumn_comunedescr() {
        return column_comunedescr.get();
    }

    /**
     * Setters store a new property object instead of calling set on the existing one. A listener
     * or binding attached to the previous property sees no change and keeps the old value. Code
     * that took a reference to the field before the call still holds the old object. The same
     * holds for every setter in this class.
     */
    public void setColumn_comunedescr(String column_comunedescr) {
        this.column_comunedescr = new SimpleStringProperty(column_comunedescr);
    }

    public String getColumn_provinciadescr() {
        return column_provinciadescr.get();
    }

    public void setColumn_provinciadescr(String column_provinciadescr) {
        this.column_provinciadescr = new SimpleStringProperty(column_provinciadescr);
    }

    public String getColumn_localita() {
        return column_localita.get();
    }

    public void setColumn_localita(String column_localita) {
        this.column_localita = new SimpleStringProperty(column_localita);
    }

    public String getColumn_codicecli() {
        return column_codicecli.get();
    }

    public void setColumn_codicecli(String column_codicecli) {
        this.column_codicecli = new SimpleStringProperty(column_codicecli);
    }

    public String getColumn_persfisica() {
        return column_persfisica.get();
    }

    public void setColumn_persfisica(String column_persfisica) {
        this.column_persfisica = new SimpleStringProperty(column_persfisica);
    }

    public String getColumn_descrIstat() {
        return column_descrIstat.get();
    }

    public void setColumn_descrIstat(String column_descrIstat) {
        this.column_descrIstat = new SimpleStringProperty(column_descrIstat);
    }

    public String getColumn_comune() {
        return column_comune.get();
    }

    public void setColumn_comune(String column_comune) {
        this.column_comune = new SimpleStringProperty(column_comune);
    }

    public String getColumn_provincia() {
        return column_provincia.get();
    }

    public void setColumn_provincia(String column_provincia) {
        this.column_provincia = new SimpleStringProperty(column_provincia);
    }

    /**
     * Returns a primitive boolean. The field is always built from a primitive in the constructor
     * and the setter, so the result is never null.
     */
    public boolean getColumn_soggtest() {
        return column_soggtest.get();
    }

    public void setColumn_soggtest(boolean column_soggtest) {
        this.column_soggtest = new SimpleBooleanProperty(column_soggtest);
    }

    public boolean getColumn_soggreale() {
        return column_soggreale.get();
    }

    public void setColumn_soggreale(boolean column_soggreale) {
        this.column_soggreale = new SimpleBooleanProperty(column_soggreale);
    }

    public boolean getColumn_trasptest() {
        return column_trasptest.get();
    }

    public void setColumn_trasptest(boolean column_trasptest) {
        this.column_trasptest = new SimpleBooleanProperty(column_trasptest);
    }

    public boolean getColumn_traspreale() {
        return column_traspreale.get();
    }

    public void setColumn_traspreale(boolean column_traspreale) {
        this.column_traspreale = new SimpleBooleanProperty(column_traspreale);
    }

    /**
     * column_invio is the first constructor argument but has its accessors here, among the other
     * flags.
     */
    public boolean getColumn_invio() {
        return column_invio.get();
    }

    public void setColumn_invio(boolean column_invio) {
        this.column_invio = new SimpleBooleanProperty(column_invio);
    }

    public String getColumn_icqrfsogg() {
        return column_icqrfsogg.get();
    }

    public void setColumn_icqrfsogg(String column_icqrfsogg) {
        this.column_icqrfsogg = new SimpleStringProperty(column_icqrfsogg);
    }

    public String getColumn_stato() {
        return column_stato.get();
    }

    public void setColumn_stato(String column_stato) {
        this.column_stato = new SimpleStringProperty(column_stato);
    }

    public String getColumn_indirizzo() {
        return column_indirizzo.get();
    }

    public void setColumn_indirizzo(String column_indirizzo) {
        this.column_indirizzo = new SimpleStringProperty(column_indirizzo);
    }

    public String getColumn_cap() {
        return column_cap.get();
    }

    public void setColumn_cap(String column_cap) {
        this.column_cap = new SimpleStringProperty(column_cap);
    }

    /**
     * column_id is the only integer field. Both the getter and the setter use a primitive int, so
     * a null id cannot be stored.
     */
    public int getColumn_id() {
        return column_id.get();
    }

    public void setColumn_id(int column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
    }

    public String getColumn_codice() {
        return column_codice.get();
    }

    public void setColumn_codice(String column_codice) {
        this.column_codice = new SimpleStringProperty(column_codice);
    }

    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    public void setColumn_descrizione(String column_descrizione) {
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
    }

    public String getColumn_ragsoc() {
        return column_ragsoc.get();
    }

    public void setColumn_ragsoc(String column_ragsoc) {
        this.column_ragsoc = new SimpleStringProperty(column_ragsoc);
    }

    public String getColumn_nome() {
        return column_nome.get();
    }

    public void setColumn_nome(String column_nome) {
        this.column_nome = new SimpleStringProperty(column_nome);
    }

    public String getColumn_cognome() {
        return column_cognome.get();
    }

    public void setColumn_cognome(String column_cognome) {
        this.column_cognome = new SimpleStringProperty(column_cognome);
    }

    public String getColumn_piva() {
        return column_piva.get();
    }

    public void setColumn_piva(String column_piva) {
        this.column_piva = new SimpleStringProperty(column_piva);
    }

    public String getColumn_codfisc() {
        return column_codfisc.get();
    }

    public void setColumn_codfisc(String column_codfisc) {
        this.column_codfisc = new SimpleStringProperty(column_codfisc);
    }

    public String getColumn_paeseiso() {
        return column_paeseiso.get();
    }

    public void setColumn_paeseiso(String column_paeseiso) {
        this.column_paeseiso = new SimpleStringProperty(column_paeseiso);
    }

    public String getColumn_istat() {
        return column_istat.get();
    }

    public void setColumn_istat(String column_istat) {
        this.column_istat = new SimpleStringProperty(column_istat);
    }

    public String getColumn_tipo() {
        return column_tipo.get();
    }

    /**
     * column_tipo is a plain String like the other descriptive fields. Any value, including null
     * or empty, is accepted without checks.
     */
    public void setColumn_tipo(String column_tipo) {
        this.column_tipo = new SimpleStringProperty(column_tipo);
    }
}
