/*
 * Holds one row of eleven String values as JavaFX properties, including dates and the bounds
 * column_da and column_a, all kept as text. There are two ways to build a row. The full
 * constructor creates every property at once. The no-argument constructor leaves every field null
 * until its setter runs. Each getter unwraps the current property. Each setter stores a newly
 * built property in place of the old one.
 */
package vin.Class;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableMovimentiFascette {

    /**
     * Every field is a String, so the dates, the protocol number, column_da, column_a and
     * column_idoper are neither parsed nor validated when stored.
     */
    SimpleStringProperty column_data;
    SimpleStringProperty column_sigla;
    SimpleStringProperty column_prodotto;
    SimpleStringProperty column_numprot;
    SimpleStringProperty column_entecert;
    SimpleStringProperty column_dataido;
    SimpleStringProperty column_serie;
    SimpleStringProperty column_da;
    SimpleStringProperty column_a;
    SimpleStringProperty column_lotto;
    SimpleStringProperty column_idoper;


    /**
     * Leaves all eleven fields null. Calling any getter before its matching setter throws
     * NullPointerException. The setter is what creates the property, so each field must be set
     * first on objects built this way.
     */
    public ColumnTableMovimentiFascette() {
    }

    /**
     * Parameters follow the field declaration order exactly. All are Strings, so a misplaced
     * argument compiles and lands in the wrong field.
     */
    public ColumnTableMovimentiFascette(String column_data, String column_sigla, String column_prodotto, String column_numprot, String column_entecert,
                                        String column_dataido, String column_serie, String column_da, String column_a, String column_lotto, String column_idoper) {
        this.column_data = new SimpleStringProperty(column_data);
        this.column_sigla = new SimpleStringProperty(column_sigla);
        this.column_prodotto = new SimpleStringProperty(column_prodotto);
        this.column_numprot = new SimpleStringProperty(column_numprot);
        this.column_entecert = new SimpleStringProperty(column_entecert);
        this.column_dataido = new SimpleStringProperty(column_dataido);
        this.column_serie = new SimpleStringProperty(column_serie);
        this.column_da = new SimpleStringProperty(column_da);
        this.column_a = new SimpleStringProperty(column_a);
        this.column_lotto = new SimpleStringProperty(column_lotto);
        this.column_idoper = new SimpleStringProperty(column_idoper);
    }

    /**
     * Reads the held property. This throws NullPointerException only when the object came from the
     * no-argument constructor and setColumn_data has not run yet.
     */
    public String getColumn_data() {
        return column_data.get();
    }

    /**
     * Creates the property even when the field is still null, which is how objects from the
     * no-argument constructor are filled in. A null argument gives a property holding null.
     */
    public void setColumn_data(String column_data) {
        this.column_data = new SimpleStringProperty(column_data);
    }

    public String getColumn_sigla() {
        return column_sigla.get();
    }

    public void setColumn_sigla(String column_sigla) {
        this.column_sigla = new SimpleStringProperty(column_sigla);
    }

    public String getColumn_prodotto() {
        return column_prodotto.get();
    }

    public void setColumn_prodotto(String column_prodotto) {
        this.column_prodotto = new SimpleStringProperty(column_prodotto);
    }

    public String getColumn_numprot() {
        return column_numprot.get();
    }

    public void setColumn_numprot(String column_numprot) {
        this.column_numprot = new SimpleStringProperty(column_numprot);
    }

    public String getColumn_entecert() {
        return column_entecert.get();
    }

    public void setColumn_entecert(String column_entecert) {
        this.column_entecert = new SimpleStringProperty(column_entecert);
    }

    public String getColumn_dataido() {
        return column_dataido.get();
    }

    public void setColumn_dataido(String column_dataido) {
        this.column_dataido = new SimpleStringProperty(column_dataido);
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

    /**
     * column_da and column_a are plain Strings, so nothing links them or compares them. A lower
     * bound greater than the upper one is stored as given.
     */
    public void setColumn_da(String column_da) {
        this.column_da = new SimpleStringProperty(column_da);
    }

    public String getColumn_a() {
        return column_a.get();
    }

    public void setColumn_a(String column_a) {
        this.column_a = new SimpleStringProperty(column_a);
    }

    public String getColumn_lotto() {
        return column_lotto.get();
    }

    public void setColumn_lotto(String column_lotto) {
        this.column_lotto = new SimpleStringProperty(column_lotto);
    }

    /**
     * column_idoper is a String here, while ColumnTableMovimentiConferimenti keeps a field of the
     * same name as an int. Converting between them must be done by the caller.
     */
    public String getColumn_idoper() {
        return column_idoper.get();
    }

    public void setColumn_idoper(String column_idoper) {
        this.column_idoper = new SimpleStringProperty(column_idoper);
    }
}
