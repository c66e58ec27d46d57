/*
 * Holds one row of a JavaFX table as thirty-two public properties: thirty string properties and
 * two double properties, column_giacenzaSian and column_giacenzaWBS. The constructor wraps each
 * argument in a new property. Each getter unwraps the value of whichever property the field holds
 * at that moment. Each setter builds a new property around the new value instead of updating the
 * existing one. No method computes or checks anything, so values such as column_differenze or the
 * percentage columns stay exactly as the caller passed them.
 */
package vin.Class;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * There are no property accessor methods. Each getter is "get" plus the field name, so
 * getColumn_codsian answers a getter lookup by the name column_codsian, and the public fields
 * expose the property objects themselves.
 */
public class ColumnTableSian {
    /**
     * Every field is public and is reassigned by its setter. A reference to a property taken
     * before a setter call keeps pointing at the old object and never sees the new value.
     */
    public SimpleStringProperty column_codsian;
    public SimpleStringProperty column_codwbs;
    public SimpleStringProperty column_codcategoria;
    public SimpleStringProperty column_codstatofisico;
    public SimpleStringProperty column_codattocert;
    public SimpleStringProperty column_annata;
    public SimpleStringProperty column_percannata;
    public SimpleStringProperty column_codbiologico;
    public SimpleStringProperty column_codclassificazione;
    public SimpleStringProperty column_codcolore;
    public SimpleStringProperty column_coddopigp;
    public SimpleStringProperty column_codebacchus;
    public SimpleStringProperty column_codpartita;
    public SimpleStringProperty column_codsottozona;
    public SimpleStringProperty column_codvigna;
    public SimpleStringProperty column_codzonaviticola;
    public SimpleStringProperty column_codnumcertdop;
    public SimpleStringProperty column_coddatacertdop;
    public SimpleStringProperty column_codmassavolumica;
    public SimpleStringProperty column_codmenzioni;
    public SimpleStringProperty column_codorigineuve;
    public SimpleStringProperty column_codpaesiprovenienza;
    public SimpleStringProperty column_codpraticheenologiche;
    public SimpleStringProperty column_codprovenienza;
    public SimpleStringProperty column_codvarieta;
    public SimpleStringProperty column_codpercvarieta;
    public SimpleStringProperty column_esactly;
    /**
     * This field and the next hold a primitive double. The constructor and setters accept a boxed
     * Double and unbox it, so a null quantity throws NullPointerException instead of being stored.
     */
    public SimpleDoubleProperty column_giacenzaSian;
    public SimpleDoubleProperty column_giacenzaWBS;
    /**
     * Stored as text even though the two quantity fields are numeric. Nothing here derives it from
     * them: a row built with 100.0 and 80.0 keeps whatever differences string came with it.
     */
    public SimpleStringProperty column_differenze;
    public SimpleStringProperty column_altrevarieta;
    public SimpleStringProperty column_committente;

    /**
     * Takes the values in the same order as the fields are declared; callers must match this
     * parameter order exactly. A null string gives a property holding null, while a null Double
     * fails on unboxing.
     */
    public ColumnTableSian(String column_codsian, String column_codwbs, String column_codcategoria, String column_codstatofisico, String column_codattocert, String column_annata, String column_percannata, String column_codbiologico, String column_codclassificazione, String column_codcolore, String column_coddopigp, String column_codebacchus, String column_codpartita, String column_codsottozona, String column_codvigna, String column_codzonaviticola, String column_codnumcertdop, String column_coddatacertdop, String column_codmassavolumica, String column_codmenzioni, String column_codorigineuve, String column_codpaesiprovenienza, String column_codpraticheenologiche, String column_codprovenienza, String column_codvarieta,String column_codpercvarieta, String column_esactly,Double column_giacenza, Double column_giacenzaWBS, String column_differenze, String column_altrevarieta, String column_committente) {
            // Each property is created with only an initial value, with no bean or name attached.
            this.column_codsian=new SimpleStringProperty(column_codsian);
            this.column_codwbs=new SimpleStringProperty(column_codwbs);
            this.column_codcategoria=new SimpleStringProperty(column_codcategoria);
            this.column_codstatofisico=new SimpleStringProperty(column_codstatofisico);
            this.column_codattocert=new SimpleStringProperty(column_codattocert);
            // This line breaks the parameter order, but the order of assignments does not matter,
            // because each property is built only from its own argument.
            this.column_esactly=new SimpleStringProperty(column_esactly);
            this.column_annata=new SimpleStringProperty(column_annata);
            this.column_percannata=new SimpleStringProperty(column_percannata);
            this.column_codbiologico=new SimpleStringProperty(column_codbiologico);
            this.column_codclassificazione=new SimpleStringProperty(column_codclassificazione);
            this.column_codcolore=new SimpleStringProperty(column_codcolore);
            this.column_coddopigp=new SimpleStringProperty(column_coddopigp);
            this.column_codebacchus=new SimpleStringProperty(column_codebacchus);
            this.column_codpartita=new SimpleStringProperty(column_codpartita);
            this.column_codsottozona=new SimpleStringProperty(column_codsottozona);
            this.column_codvigna=new SimpleStringProperty(column_codvigna);
            this.column_codzonaviticola=new SimpleStringProperty(column_codzonaviticola);
            this.column_codnumcertdop=new SimpleStringProperty(column_codnumcertdop);
            this.column_coddatacertdop=new SimpleStringProperty(column_coddatacertdop);
            this.column_codmassavolumica=new SimpleStringProperty(column_codmassavolumica);
            this.column_codmenzioni=new SimpleStringProperty(column_codmenzioni);
            this.column_codorigineuve=new SimpleStringProperty(column_codorigineuve);
            this.column_codpaesiprovenienza=new SimpleStringProperty(column_codpaesiprovenienza);
            this.column_codpraticheenologiche=new SimpleStringProperty(column_codpraticheenologiche);
            this.column_codprovenienza=new SimpleStringProperty(column_codprovenienza);
            this.column_codvarieta=new SimpleStringProperty(column_codvarieta);
            this.column_differenze=new SimpleStringProperty(column_differenze);
            this.column_codpercvarieta=new SimpleStringProperty(column_codpercvarieta);
            // The parameter named column_giacenza fills column_giacenzaSian. It is the
            // twenty-eighth argument, directly before the WBS quantity, and both are Double, so
            // swapping them at a call site still compiles.
            this.column_giacenzaSian=new SimpleDoubleProperty(column_giacenza);
            this.column_giacenzaWBS =new SimpleDoubleProperty(column_giacenzaWBS);
            this.column_altrevarieta = new SimpleStringProperty(column_altrevarieta);
            this.column_committente = new SimpleStringProperty(column_committente);
    }

        /**
         * Reads the property object that currently sits in the field, which after
         * setColumn_committente is the newly created one.
         */
        public String getColumn_committente() {
            return column_committente.get();
        }

        /**
         * Replaces the property rather than calling set on it. Any listener or binding attached to
         * the previous column_committente property stays on an object this row no longer holds.
         */
        public void setColumn_committente(String column_committente) {
            this.column_committente = new SimpleStringProperty(column_committente);
        }

        public String getColumn_altrevarieta() {
        return column_altrevarieta.get();
    }

        /**
         * Same replace-not-update pattern: anything observing the old property keeps seeing the
         * earlier text, and only reads through the getter or the field pick up the new value.
         */
        public void setColumn_altrevarieta(String column_altrevarieta) {
        this.column_altrevarieta = new SimpleStringProperty(column_altrevarieta);
    }

        public String getColumn_differenze() {
        return column_differenze.get();
    }

        /**
         * The parameter is named column_differenza while the field is column_differenze; only the
         * field decides what getColumn_differenze returns.
         */
        public void setColumn_differenze(String column_differenza) {
        this.column_differenze = new SimpleStringProperty(column_differenza);
    }

        /**
         * Returns a boxed Double built from the primitive value, so the result is never null. A
         * row created with 0.0 returns 0.0.
         */
        public Double getColumn_giacenzaSian() {
        return column_giacenzaSian.get();
    }

        /**
         * Passing null throws NullPointerException while the Double is unboxed, before the
         * assignment runs, so the old property stays in place.
         */
        public void setColumn_giacenzaSian(Double column_giacenza) {
        this.column_giacenzaSian = new SimpleDoubleProperty(column_giacenza);
    }
        public Double getColumn_giacenzaWBS() {
            return column_giacenzaWBS.get();
        }

        /**
         * Takes a parameter named column_giacenza, like setColumn_giacenzaSian, but writes only
         * column_giacenzaWBS and leaves the SIAN value untouched.
         */
        public void setColumn_giacenzaWBS(Double column_giacenza) {
            this.column_giacenzaWBS = new SimpleDoubleProperty(column_giacenza);
        }

    /**
     * Returns null when the row was built, or last set, with a null code, since
     * SimpleStringProperty keeps null as its value.
     */
    public String getColumn_codsian() {
        return column_codsian.get();
    }

        public void setColumn_codsian(String column_codsian) {
        this.column_codsian = new SimpleStringProperty(column_codsian);
    }

        public String getColumn_codwbs() {
        return column_codwbs.get();
    }

        public void setColumn_codwbs(String column_codwbs) {
        this.column_codwbs = new SimpleStringProperty(column_codwbs);
    }

        public String getColumn_codcategoria() {
        return column_codcategoria.get();
    }

        public void setColumn_codcategoria(String column_codcategoria) {
        this.column_codcategoria = new SimpleStringProperty(column_codcategoria);
    }

        public String getColumn_codstatofisico() {
        return column_codstatofisico.get();
    }

        public void setColumn_codstatofisico(String column_codstatofisico) {
        this.column_codstatofisico = new SimpleStringProperty(column_codstatofisico);
    }

        public String getColumn_codattocert() {
        return column_codattocert.get();
    }

        public void setColumn_codattocert(String column_codattocert) {
        this.column_codattocert = new SimpleStringProperty(column_codattocert);
    }

        /**
         * column_annata and column_percannata are kept as strings, so no numeric range or format
         * is enforced on get or set.
         */
        public String getColumn_annata() {
        return column_annata.get();
    }

        public void setColumn_annata(String column_annata) {
        this.column_annata = new SimpleStringProperty(column_annata);
    }

        public String getColumn_percannata() {
        return column_percannata.get();
    }

        public void setColumn_percannata(String column_percannata) {
        this.column_percannata = new SimpleStringProperty(column_percannata);
    }

        public String getColumn_codbiologico() {
        return column_codbiologico.get();
    }

        public void setColumn_codbiologico(String column_codbiologico) {
        this.column_codbiologico = new SimpleStringProperty(column_codbiologico);
    }

        public String getColumn_codclassificazione() {
        return column_codclassificazione.get();
    }

        public void setColumn_codclassificazione(String column_codclassificazione) {
        this.column_codclassificazione = new SimpleStringProperty(column_codclassificazione);
    }

        public String getColumn_codcolore() {
        return column_codcolore.get();
    }

        public void setColumn_codcolore(String column_codcolore) {
        this.column_codcolore = new SimpleStringProperty(column_codcolore);
    }

        public String getColumn_coddopigp() {
        return column_coddopigp.get();
    }

        public void setColumn_coddopigp(String column_coddopigp) {
        this.column_coddopigp = new SimpleStringProperty(column_coddopigp);
    }

        public String getColumn_codebacchus() {
        return column_codebacchus.get();
    }

        public void setColumn_codebacchus(String column_codebacchus) {
        this.column_codebacchus = new SimpleStringProperty(column_codebacchus);
    }

        public String getColumn_codpartita() {
        return column_codpartita.get();
    }

        public void setColumn_codpartita(String column_codpartita) {
        this.column_codpartita = new SimpleStringProperty(column_codpartita);
    }

        public String getColumn_codsottozona() {
        return column_codsottozona.get();
    }

        public void setColumn_codsottozona(String column_codsottozona) {
        this.column_codsottozona = new SimpleStringProperty(column_codsottozona);
    }

        public String getColumn_codvigna() {
        return column_codvigna.get();
    }

        public void setColumn_codvigna(String column_codvigna) {
        this.column_codvigna = new SimpleStringProperty(column_codvigna);
    }

        public String getColumn_codzonaviticola() {
        return column_codzonaviticola.get();
    }

        public void setColumn_codzonaviticola(String column_codzonaviticola) {
        this.column_codzonaviticola = new SimpleStringProperty(column_codzonaviticola);
    }

        public String getColumn_codnumcertdop() {
        return column_codnumcertdop.get();
    }

        public void setColumn_codnumcertdop(String column_codnumcertdop) {
        this.column_codnumcertdop = new SimpleStringProperty(column_codnumcertdop);
    }

        /**
         * column_coddatacertdop is a plain string, and no parsing or validation happens when it is
         * read or written.
         */
        public String getColumn_coddatacertdop() {
        return column_coddatacertdop.get();
    }

        public void setColumn_coddatacertdop(String column_coddatacertdop) {
        this.column_coddatacertdop = new SimpleStringProperty(column_coddatacertdop);
    }

        public String getColumn_codmassavolumica() {
        return column_codmassavolumica.get();
    }

        public void setColumn_codmassavolumica(String column_codmassavolumica) {
        this.column_codmassavolumica = new SimpleStringProperty(column_codmassavolumica);
    }

        public String getColumn_codmenzioni() {
        return column_codmenzioni.get();
    }

        public void setColumn_codmenzioni(String column_codmenzioni) {
        this.column_codmenzioni = new SimpleStringProperty(column_codmenzioni);
    }

        public String getColumn_codorigineuve() {
        return column_codorigineuve.get();
    }

        public void setColumn_codorigineuve(String column_codorigineuve) {
        this.column_codorigineuve = new SimpleStringProperty(column_codorigineuve);
    }

        public String getColumn_codpaesiprovenienza() {
        return column_codpaesiprovenienza.get();
    }

        public void setColumn_codpaesiprovenienza(String column_codpaesiprovenienza) {
        this.column_codpaesiprovenienza = new SimpleStringProperty(column_codpaesiprovenienza);
    }

        public String getColumn_codpraticheenologiche() {
        return column_codpraticheenologiche.get();
    }

        public void setColumn_codpraticheenologiche(String column_codpraticheenologiche) {
        this.column_codpraticheenologiche = new SimpleStringProperty(column_codpraticheenologiche);
    }

        public String getColumn_codprovenienza() {
        return column_codprovenienza.get();
    }

        public void setColumn_codprovenienza(String column_codprovenienza) {
        this.column_codprovenienza = new SimpleStringProperty(column_codprovenienza);
    }

        /**
         * column_codvarieta, column_codpercvarieta and column_altrevarieta are separate fields,
         * and no link between their contents is enforced.
         */
        public String getColumn_codvarieta() {
        return column_codvarieta.get();
    }

        public void setColumn_codvarieta(String column_codvarieta) {
        this.column_codvarieta = new SimpleStringProperty(column_codvarieta);
    }

    public String getColumn_codpercvarieta() {
        return column_codpercvarieta.get();
    }

        public void setColumn_codpercvarieta(String column_codpercvarieta) {
        this.column_codpercvarieta = new SimpleStringProperty(column_codpercvarieta);
    }

        public String getColumn_esactly() {
        return column_esactly.get();
    }

        /**
         * column_esactly follows the same replace-on-set behaviour as every other string column.
         * Its getter returns exactly the string given here, null included.
         */
        public void setColumn_esactly(String column_esactly) {
        this.column_esactly = new SimpleStringProperty(column_esactly);
    }

}
