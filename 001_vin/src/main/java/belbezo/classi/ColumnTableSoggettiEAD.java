/*
 * Holds one row of subject data as JavaFX properties: a boolean send flag, an integer id and
 * sixteen string columns, all filled once by the constructor. Each column has a plain getter that
 * unwraps the property's current value and a setter that swaps in a newly built property. The
 * properties are package-private and no accessor returns them, so code outside the package reads
 * and writes only through the getters and setters. No method depends on another being called
 * first.
 */
package belbezo.classi;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Instances are mutable and nothing is validated: a null string argument is stored inside its
 * property and its getter then returns null.
 */
public class ColumnTableSoggettiEAD {
    /**
     * Boolean column; the constructor and setter take a primitive boolean, so it can never hold
     * null.
     */
    SimpleBooleanProperty column_invio;
    /**
     * Integer column taken as a primitive int, so getColumn_id can never return null for a
     * constructed row.
     */
    SimpleIntegerProperty column_id;
    SimpleStringProperty column_codice;
    SimpleStringProperty column_descrizione;
    SimpleStringProperty column_ragsoc;
    SimpleStringProperty column_nome;
    SimpleStringProperty column_cognome;
    SimpleStringProperty column_piva;
    SimpleStringProperty column_codfisc;
    SimpleStringProperty column_tipo;
    SimpleStringProperty column_indirizzo;
    SimpleStringProperty column_cap;
    SimpleStringProperty column_citta;
    SimpleStringProperty column_persfisica;
    SimpleStringProperty column_eori;
    SimpleStringProperty column_linguadescr;
    SimpleStringProperty column_numerocivico;
    SimpleStringProperty column_codiceidentificativo;

    /**
     * Eighteen positional parameters, sixteen of them String, so swapping two string arguments
     * still compiles and only shows up as data in the wrong column; callers must follow this
     * declaration order exactly.
     */
    public ColumnTableSoggettiEAD(boolean column_invio, int column_id, String column_codice, String column_descrizione, String column_ragsoc, String column_nome, String column_cognome, String column_piva, String column_codfisc, String column_tipo, String column_indirizzo, String column_cap, String column_citta, String column_persfisica, String column_eori, String column_linguadescr, String column_numerocivico, String column_codiceidentificativo) {
        this.column_invio = new SimpleBooleanProperty(column_invio);
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_codice = new SimpleStringProperty(column_codice);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_ragsoc = new SimpleStringProperty(column_ragsoc);
        this.column_nome = new SimpleStringProperty(column_nome);
        this.column_cognome = new SimpleStringProperty(column_cognome);
        this.column_piva = new SimpleStringProperty(column_piva);
        this.column_codfisc = new SimpleStringProperty(column_codfisc);
        this.column_tipo = new SimpleStringProperty(column_tipo);
        this.column_indirizzo = new SimpleStringProperty(column_indirizzo);
        this.column_cap = new SimpleStringProperty(column_cap);
        this.column_citta = new SimpleStringProperty(column_citta);
        this.column_persfisica = new SimpleStringProperty(column_persfisica);
        // Assigns linguadescr before eori, the reverse of the parameter order; this has no effect
        // because each line writes a different field.
        this.column_linguadescr = new SimpleStringProperty(column_linguadescr);
        this.column_eori = new SimpleStringProperty(column_eori);
        this.column_numerocivico = new SimpleStringProperty(column_numerocivico);
        this.column_codiceidentificativo = new SimpleStringProperty(column_codiceidentificativo);
    }

    public String getColumn_eori() {
        return column_eori.get();
    }

    public void setColumn_eori(String column_eori) {
        // Builds a new property instead of calling set on the existing one, so code that kept a
        // reference to the previous property object keeps the old value, while getColumn_eori
        // returns the new one.
        this.column_eori = new SimpleStringProperty(column_eori);
    }

    public String getColumn_linguadescr() {
        return column_linguadescr.get();
    }

    public void setColumn_linguadescr(String column_linguadescr) {
        this.column_linguadescr = new SimpleStringProperty(column_linguadescr);
    }

    public String getColumn_numerocivico() {
        return column_numerocivico.get();
    }

    public void setColumn_numerocivico(String column_numerocivico) {
        this.column_numerocivico = new SimpleStringProperty(column_numerocivico);
    }

    public String getColumn_codiceidentificativo() {
        return column_codiceidentificativo.get();
    }

    public void setColumn_codiceidentificativo(String column_codiceidentificativo) {
        this.column_codiceidentificativo = new SimpleStringProperty(column_codiceidentificativo);
    }

     public String getColumn_persfisica() {
        return column_persfisica.get();
    }

    public void setColumn_persfisica(String column_persfisica) {
        this.column_persfisica = new SimpleStringProperty(column_persfisica);
    }


    public String getColumn_citta() {
        return column_citta.get();
    }

    /**
     * The parameter is named column_provincia, but the value goes into the citta column, which
     * getColumn_citta returns.
     */
    public void setColumn_citta(String column_provincia) {
        this.column_citta = new SimpleStringProperty(column_provincia);
    }

    /**
     * Uses the get prefix for a primitive boolean; JavaBeans introspection accepts getX as well as
     * isX for such a property.
     */
    public boolean getColumn_invio() {
        return column_invio.get();
    }

    public void setColumn_invio(boolean column_invio) {
        this.column_invio = new SimpleBooleanProperty(column_invio);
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
     * Unwraps the int property, so the result is the last value given to the constructor or to
     * setColumn_id.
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

    public String getColumn_tipo() {
        return column_tipo.get();
    }

    public void setColumn_tipo(String column_tipo) {
        this.column_tipo = new SimpleStringProperty(column_tipo);
    }




}
