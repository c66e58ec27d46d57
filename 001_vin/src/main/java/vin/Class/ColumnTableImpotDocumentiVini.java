/*
 * Holds one record of seven string values (column_codoper, column_sigla, column_serie,
 * column_numero, column_dataoper, column_prodotto and column_qta) as JavaFX string properties. Its
 * getters read the current text, and its setters replace each property object.
 */
package vin.Class;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableImpotDocumentiVini {

    /**
     * Package access lets other classes in vin.Class read these property objects directly. Such a
     * reference no longer tracks the value after the matching setter runs.
     */
    SimpleStringProperty column_codoper;
    SimpleStringProperty column_sigla;
    SimpleStringProperty column_serie;
    SimpleStringProperty column_numero;
    SimpleStringProperty column_dataoper;
    SimpleStringProperty column_prodotto;
    /**
     * column_qta is held as text like the others, so no numeric parsing, rounding or range check
     * happens here; a non-numeric or empty string is kept as given.
     */
    SimpleStringProperty column_qta;


    /**
     * Arguments map one to one, in the same order as the field declarations. Null strings are
     * accepted, since no argument is unboxed.
     */
    public ColumnTableImpotDocumentiVini(String column_codoper, String column_sigla, String column_serie, String column_numero, String column_dataoper, String column_prodotto, String column_qta){
        this.column_codoper = new SimpleStringProperty(column_codoper);
        this.column_sigla = new SimpleStringProperty(column_sigla);
        this.column_serie = new SimpleStringProperty(column_serie);
        this.column_numero = new SimpleStringProperty(column_numero);
        this.column_dataoper = new SimpleStringProperty(column_dataoper);
        this.column_prodotto = new SimpleStringProperty(column_prodotto);
        this.column_qta = new SimpleStringProperty(column_qta);
    }


    public String getColumn_codoper() {
        return column_codoper.get();
    }

    public void setColumn_codoper(String column_codoper) {
        this.column_codoper = new SimpleStringProperty(column_codoper);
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

    public String getColumn_dataoper() {
        return column_dataoper.get();
    }

    public void setColumn_dataoper(String column_dataoper) {
        this.column_dataoper = new SimpleStringProperty(column_dataoper);
    }

    public String getColumn_prodotto() {
        return column_prodotto.get();
    }

    public void setColumn_prodotto(String column_prodotto) {
        this.column_prodotto = new SimpleStringProperty(column_prodotto);
    }

    public String getColumn_qta() {
        return column_qta.get();
    }

    public void setColumn_qta(String column_qta) {
        this.column_qta = new SimpleStringProperty(column_qta);
    }

}
