/*
 * Holds one record of twenty-six values as JavaFX properties: eighteen strings for the document
 * fields and their *ori counterparts, plus eight boolean flags. Four of the flags
 * (column_checkbox, column_wbs, column_invioSIAN, column_documentosuWBS) expose their property
 * object through a checkedProperty* method, and their setters update it in place, so observers of
 * that object follow the changes. Every other setter replaces its property object, so a reference
 * obtained earlier stops tracking the value. Dates and numbers are kept as strings and are never
 * parsed here.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableImportDocMexal {

    /**
     * Fields have package access, so classes in vin.Class can reach the property objects directly,
     * while other packages go through the accessors.
     */
    SimpleStringProperty column_id;
    SimpleStringProperty column_siglaori;
    SimpleStringProperty column_serieori;
    SimpleStringProperty column_datadocori;
    SimpleStringProperty column_codcliori;
    SimpleStringProperty column_descrcliori;
    SimpleStringProperty column_datainizioTrasp;
    SimpleStringProperty column_sigla;
    SimpleStringProperty column_serie;
    SimpleStringProperty column_numero;
    SimpleStringProperty column_datadoc;
    SimpleStringProperty column_codcli;
    SimpleStringProperty column_descrcli;
    SimpleStringProperty column_causale;
    SimpleStringProperty column_magda;
    SimpleStringProperty column_maga;
    SimpleBooleanProperty column_documentodainviare;
    /**
     * column_arancione, column_rosso and column_grigio are independent flags; nothing here stops
     * more than one of them from being true at once.
     */
    SimpleBooleanProperty column_arancione;
    SimpleBooleanProperty column_rosso;
    SimpleBooleanProperty column_grigio;

    SimpleStringProperty column_numdocori;
    SimpleStringProperty column_cauvalore;

    /**
     * These four fields must not be reassigned outside the constructor: the checkedProperty*
     * methods hand them out, and their setters rely on updating that same object.
     */
    SimpleBooleanProperty column_checkbox;
    SimpleBooleanProperty column_wbs;
    SimpleBooleanProperty column_invioSIAN;
    SimpleBooleanProperty column_documentosuWBS;

    /**
     * Arguments are positional and interleave groups. First come the document fields, then the
     * *ori fields, with column_numdocori before column_datadocori. After them come
     * column_checkbox, column_cauvalore, column_wbs, column_invioSIAN, column_documentosuWBS,
     * column_datainizioTrasp, column_causale, column_magda, column_maga and the four remaining
     * flags. Each of the eight Boolean arguments is unboxed, so a null for any of them throws
     * NullPointerException; null strings are stored and returned as null.
     */
    public ColumnTableImportDocMexal(String column_id, String column_sigla, String column_serie, String column_numero,
                                     String column_datadoc, String column_codcli, String column_descrcli, String column_siglaori, String column_serieori,
                                     String column_numdocori, String column_datadocori, String column_codcliori, String column_descrcliori, Boolean column_checkbox,String column_cauvalore,
                                     Boolean column_wbs, Boolean column_invioSIAN, Boolean column_documentosuWBS, String column_datainizioTrasp, String column_causale,
                                     String column_magda, String column_maga, Boolean column_documentodainviare, Boolean column_arancione, Boolean column_rosso, Boolean column_grigio) {

        // column_id is text here, so any value, including an empty or duplicate one, is kept
        // without checking.
        this.column_id = new SimpleStringProperty(column_id);
        this.column_sigla = new SimpleStringProperty(column_sigla);
        this.column_serie = new SimpleStringProperty(column_serie);
        this.column_numero = new SimpleStringProperty(column_numero);
        this.column_datadoc = new SimpleStringProperty(column_datadoc);
        this.column_codcli = new SimpleStringProperty(column_codcli);
        this.column_descrcli = new SimpleStringProperty(column_descrcli);
        this.column_siglaori = new SimpleStringProperty(column_siglaori);
        this.column_serieori = new SimpleStringProperty(column_serieori);
        this.column_numdocori = new SimpleStringProperty(column_numdocori);
        this.column_datadocori = new SimpleStringProperty(column_datadocori);
        this.column_datainizioTrasp = new SimpleStringProperty(column_datainizioTrasp);
        this.column_codcliori = new SimpleStringProperty(column_codcliori);
        this.column_descrcliori = new SimpleStringProperty(column_descrcliori);
        this.column_cauvalore = new SimpleStringProperty(column_cauvalore);
        this.column_checkbox = new SimpleBooleanProperty(column_checkbox);
        this.column_wbs = new SimpleBooleanProperty(column_wbs);
        this.column_invioSIAN = new SimpleBooleanProperty(column_invioSIAN);
        this.column_documentosuWBS = new SimpleBooleanProperty(column_documentosuWBS);
        this.column_causale = new SimpleStringProperty(column_causale);
        this.column_magda = new SimpleStringProperty(column_magda);
        this.column_maga = new SimpleStringProperty(column_maga);
        this.column_documentodainviare = new SimpleBooleanProperty(column_documentodainviare);
        this.column_arancione = new SimpleBooleanProperty(column_arancione);
        this.column_rosso = new SimpleBooleanProperty(column_rosso);
        this.column_grigio = new SimpleBooleanProperty(column_grigio);
    }

    public Boolean getColumn_arancione() {
        return column_arancione.get();
    }

    /**
     * Swaps in a new property, so code still holding the previous column_arancione object keeps
     * the old value.
     */
    public void setColumn_arancione(Boolean column_arancione) {
        this.column_arancione = new SimpleBooleanProperty(column_arancione);
    }

    public Boolean getColumn_rosso() {
        return column_rosso.get();
    }

    public void setColumn_rosso(Boolean column_rosso) {
        this.column_rosso = new SimpleBooleanProperty(column_rosso);
    }

    public Boolean getColumn_grigio() {
        return column_grigio.get();
    }

    public void setColumn_grigio(Boolean column_grigio) {
        this.column_grigio = new SimpleBooleanProperty(column_grigio);
    }

    public Boolean getColumn_documentodainviare() {
        return column_documentodainviare.get();
    }

    public void setColumn_documentodainviare(Boolean column_documentodainviare) {
        this.column_documentodainviare = new SimpleBooleanProperty(column_documentodainviare);
    }

    public String getColumn_magda() {
        return column_magda.get();
    }

    public void setColumn_magda(String column_magda) {
        this.column_magda = new SimpleStringProperty(column_magda);
    }

    public String getColumn_maga() {
        return column_maga.get();
    }

    public void setColumn_maga(String column_maga) {
        this.column_maga = new SimpleStringProperty(column_maga);
    }

    public String getColumn_causale() {
        return column_causale.get();
    }

    public void setColumn_causale(String column_causale) {
        this.column_causale = new SimpleStringProperty(column_causale);
    }


    public String getColumn_datainizioTrasp() {
        return column_datainizioTrasp.get();
    }

    public void setColumn_datainizioTrasp(String column_datainizioTrasp) {
        this.column_datainizioTrasp = new SimpleStringProperty(column_datainizioTrasp);
    }

    /**
     * Returns the live property object, not a copy, so a binding or listener attached to it
     * follows every later setColumn_invioSIAN call.
     */
    public SimpleBooleanProperty checkedPropertyInvioSIAN() {
        return column_invioSIAN;
    }

    public SimpleBooleanProperty checkedPropertyDocSuWBS() {
        return column_documentosuWBS;
    }

    public Boolean getColumn_documentosuWBS(){
        return checkedPropertyDocSuWBS().get();
    }

    public void setColumn_documentosuWBS(Boolean column_documentosuWBS){
      // Writes through the shared property with set rather than replacing it. The Boolean argument
      // is unboxed, so null throws NullPointerException.
      this.checkedPropertyDocSuWBS().set(column_documentosuWBS);
    }

    public Boolean getColumn_invioSIAN(){
        return checkedPropertyInvioSIAN().get();
    }

    public void setColumn_invioSIAN(Boolean column_invioSIAN){
        this.checkedPropertyInvioSIAN().set(column_invioSIAN);
    }

    public String getColumn_cauvalore() {
        return column_cauvalore.get();
    }

    public void setColumn_cauvalore(String column_cauvalore) {
        this.column_cauvalore = new SimpleStringProperty(column_cauvalore);
    }

    public String getColumn_numdocori() {
        return column_numdocori.get();
    }

    public void setColumn_numdocori(String column_numdocori) {
        this.column_numdocori = new SimpleStringProperty(column_numdocori);
    }

    /**
     * getColumn_checkbox and setColumn_checkbox also go through this accessor, so the getter, the
     * setter and any external listener all act on one object.
     */
    public SimpleBooleanProperty checkedProperty() {
        return column_checkbox;
    }


    public Boolean getColumn_checkbox(){
        return checkedProperty().get();
    }

    /**
     * Example: a listener attached to checkedProperty() while the value is false fires when
     * setColumn_checkbox(true) runs, because that same object changes. After a replacing setter
     * such as setColumn_sigla, a listener on the old object would not fire.
     */
    public void setColumn_checkbox(Boolean aChecked){
       this.checkedProperty().set(aChecked);
    }


    public SimpleBooleanProperty checkedPropertyWBS() {
        return column_wbs;
    }

    public Boolean getColumn_wbs(){
        return checkedPropertyWBS().get();
    }

    public void setColumn_wbs(Boolean aCheckedWBS){
        // Same in-place update as setColumn_checkbox, applied to column_wbs.
        this.checkedPropertyWBS().set(aCheckedWBS);
    }


    public String getColumn_id() {
        return column_id.get();
    }


    public void setColumn_id(String aColumn_id){
        this.column_id = new SimpleStringProperty(aColumn_id);
    }
    public String getColumn_sigla() {
        return column_sigla.get();
    }

    public void setColumn_sigla(String column_sigla) {
        this.column_sigla = new SimpleStringProperty(column_sigla);
    }
    public String getColumn_serie() {
        return column_serie.get();
    }

    public void setColumn_serie(String column_serie) {
        this.column_serie = new SimpleStringProperty(column_serie);
    }
    public String getColumn_numero() {
        return column_numero.get();
    }

    public void setColumn_numero(String column_numero) {
        this.column_numero = new SimpleStringProperty(column_numero);
    }
    public String getColumn_datadoc() {
        return column_datadoc.get();
    }

    public void setColumn_datadoc(String column_datadoc) {
        this.column_datadoc = new SimpleStringProperty(column_datadoc);
    }
    public String getColumn_codcli() {
        return column_codcli.get();
    }

    public void setColumn_codcli(String column_codcli) {
        this.column_codcli = new SimpleStringProperty(column_codcli);
    }
    public String getColumn_descrcli() {
        return column_descrcli.get();
    }

    public void setColumn_descrcli(String column_descrcli) {
        this.column_descrcli = new SimpleStringProperty(column_descrcli);
    }
    public String getColumn_siglaori() {
        return column_siglaori.get();
    }

    public void setColumn_siglaori(String column_siglaori) {
        this.column_siglaori = new SimpleStringProperty(column_siglaori);
    }
    public String getColumn_serieori() {
        return column_serieori.get();
    }

    public void setColumn_serieori(String column_serieori) {
        this.column_serieori = new SimpleStringProperty(column_serieori);
    }

    /**
     * Dates such as column_datadocori are plain strings, so their format is whatever the caller
     * supplied, and no validity or ordering is checked.
     */
    public String getColumn_datadocori() {
        return column_datadocori.get();
    }

    public void setColumn_datadocori(String column_datadocori) {
        this.column_datadocori = new SimpleStringProperty(column_datadocori);
    }
    public String getColumn_codcliori() {
        return column_codcliori.get();
    }

    public void setColumn_codcliori(String column_codcliori) {
        this.column_codcliori = new SimpleStringProperty(column_codcliori);
    }
    public String getColumn_descrcliori() {
        return column_descrcliori.get();
    }

    public void setColumn_descrcliori(String column_descrcliori) {
        this.column_descrcliori = new SimpleStringProperty(column_descrcliori);
    }


}
