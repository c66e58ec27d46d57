/*
 * Holds one row of data for a JavaFX table, with every cell value wrapped in a JavaFX property
 * that the constructor creates from its arguments. The row has an integer id, many text values and
 * several boolean flags. Most values come in ten numbered slots (val, acc, c, idDoc, przmedio 1 to
 * 10), plus a parallel group for saldo, vals, s, idDocS and przmediosaldo. Text and integer
 * setters install a new property object. The boolean flags with accessor methods (checked, c1 to
 * c10, s) are instead updated in place, and their live property objects are handed out. No values
 * are parsed or computed; strings are kept exactly as passed.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Plain data holder with no behaviour beyond storing and returning values. The fields have no
 * access modifier, so other classes in the same package can read or replace the property objects
 * directly, bypassing the getters and setters.
 */
public class ColumnTableLiquidazione {

    /**
     * The only integer field. It is backed by an int, so it can never hold null and defaults to
     * whatever the constructor receives.
     */
    SimpleIntegerProperty column_id ;
    SimpleStringProperty column_serie;
    SimpleStringProperty column_numero;
    SimpleStringProperty column_data;
    SimpleStringProperty column_conferente;
    SimpleStringProperty column_prodotto;
    SimpleStringProperty column_pesonetto;
    SimpleStringProperty column_prezzo;
    /**
     * Slots 1 to 10 repeat the same three-field pattern: a valN string, an accN string and a cN
     * boolean flag. Together with idDocN and przmedioN further down, each index forms one column
     * group of the row.
     */
    SimpleStringProperty column_val1;
    SimpleStringProperty column_acc1;
    /**
     * Boolean flag for slot 1. Like c2 to c10, it has a checkedPropertyN accessor that exposes the
     * live object.
     */
    SimpleBooleanProperty column_c1;
    /**
     * Declared among the slot 1 fields, but in the constructor it is passed after column_saldo,
     * not next to column_c1.
     */
    SimpleBooleanProperty column_checked;
    SimpleStringProperty column_val2;
    SimpleStringProperty column_acc2;
    SimpleBooleanProperty column_c2;
    SimpleStringProperty column_val3;
    SimpleStringProperty column_acc3;
    SimpleBooleanProperty column_c3;
    SimpleStringProperty column_val4;
    SimpleStringProperty column_acc4;
    SimpleBooleanProperty column_c4;
    SimpleStringProperty column_val5;
    SimpleStringProperty column_acc5;
    SimpleBooleanProperty column_c5;
    SimpleStringProperty column_val6;
    SimpleStringProperty column_acc6;
    SimpleBooleanProperty column_c6;
    SimpleStringProperty column_val7;
    SimpleStringProperty column_acc7;
    SimpleBooleanProperty column_c7;
    SimpleStringProperty column_val8;
    SimpleStringProperty column_acc8;
    SimpleBooleanProperty column_c8;
    SimpleStringProperty column_val9;
    SimpleStringProperty column_acc9;
    SimpleBooleanProperty column_c9;
    SimpleStringProperty column_val10;
    SimpleStringProperty column_acc10;
    SimpleBooleanProperty column_c10;
    /**
     * The saldo group mirrors a numbered slot: column_vals plays the role of valN and column_s
     * that of cN. The acc position is taken by column_saldo itself.
     */
    SimpleStringProperty column_saldo;
    SimpleStringProperty column_vals;
    SimpleBooleanProperty column_s;
    /**
     * Registration date, document date, document series and number, and payment are stored as free
     * text. No date or number format is enforced anywhere in this class.
     */
    SimpleStringProperty column_datareg;
    SimpleStringProperty column_datadoc;
    SimpleStringProperty column_seried;
    SimpleStringProperty column_numerod;
    SimpleStringProperty column_pagamento;
    /**
     * Ten per-slot document identifiers plus idDocS for the saldo group, all kept as strings
     * exactly as supplied.
     */
    SimpleStringProperty column_idDoc1;
    SimpleStringProperty column_idDoc2;
    SimpleStringProperty column_idDoc3;
    SimpleStringProperty column_idDoc4;
    SimpleStringProperty column_idDoc5;
    SimpleStringProperty column_idDoc6;
    SimpleStringProperty column_idDoc7;
    SimpleStringProperty column_idDoc8;
    SimpleStringProperty column_idDoc9;
    SimpleStringProperty column_idDoc10;
    SimpleStringProperty column_idDocS;
    SimpleStringProperty column_gradobabo;
    SimpleStringProperty column_obbliqui;
    /**
     * Per-slot strings for slots 1 to 10, with przmediosaldo for the saldo group. The constructor
     * receives przmediosaldo before przmedio1, unlike this field order.
     */
    SimpleStringProperty column_przmedio1;
    SimpleStringProperty column_przmedio2;
    SimpleStringProperty column_przmedio3;
    SimpleStringProperty column_przmedio4;
    SimpleStringProperty column_przmedio5;
    SimpleStringProperty column_przmedio6;
    SimpleStringProperty column_przmedio7;
    SimpleStringProperty column_przmedio8;
    SimpleStringProperty column_przmedio9;
    SimpleStringProperty column_przmedio10;
    SimpleStringProperty column_przmediosaldo;
    SimpleStringProperty column_nota;
    /**
     * The only boolean field without a checkedProperty-style accessor. Its setter replaces the
     * object rather than calling set on it.
     */
    SimpleBooleanProperty column_montegradiboolean;

    /**
     * Arguments are positional and their order does not follow the field order. column_checked
     * comes after column_saldo, column_montegradiboolean sits between column_gradobabo and
     * column_obbliqui, column_przmediosaldo precedes column_przmedio1, and column_nota is last.
     * Swapping two adjacent String arguments compiles silently and puts values in the wrong cells.
     * Every Boolean argument is unboxed to boolean by SimpleBooleanProperty, so passing null for
     * any of them throws NullPointerException. A null String is accepted, stored as-is, and later
     * returned as null by its getter.
     */
    public ColumnTableLiquidazione(int column_id, String column_serie, String column_numero, String column_data, String column_conferente, String column_prodotto, String column_pesonetto, String column_prezzo, String column_va11, String column_acc1, Boolean column_c1, String column_val2, String column_acc2, Boolean column_c2, String column_val3, String column_acc3, Boolean column_c3, String column_val4, String column_acc4, Boolean column_c4, String column_val5, String column_acc5, Boolean column_c5, String column_val6, String column_acc6, Boolean column_c6, String column_val7, String column_acc7, Boolean column_c7, String column_val8, String column_acc8, Boolean column_c8, String column_val9, String column_acc9, Boolean column_c9, String column_val10, String column_acc10, Boolean column_c10, String column_saldo, Boolean column_checked, String column_vals, Boolean column_s, String column_datareg, String column_datadoc, String column_seried, String column_numerod, String column_pagamento, String column_idDoc1, String column_idDoc2, String column_idDoc3, String column_idDoc4, String column_idDoc5, String column_idDoc6, String column_idDoc7, String column_idDoc8, String column_idDoc9, String column_idDoc10, String column_idDocS, String column_gradobabo, Boolean column_montegradiboolean, String column_obbliqui, String column_przmediosaldo,  String column_przmedio1, String column_przmedio2, String column_przmedio3, String column_przmedio4, String column_przmedio5, String column_przmedio6, String column_przmedio7, String column_przmedio8, String column_przmedio9, String column_przmedio10, String column_nota) {
        // Each field gets a brand-new property object here, so two rows never share a property
        // even when built from the same values.
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_serie = new SimpleStringProperty(column_serie);
        this.column_numero = new SimpleStringProperty(column_numero);
        this.column_data = new SimpleStringProperty(column_data);
        this.column_conferente = new SimpleStringProperty(column_conferente);
        this.column_prodotto = new SimpleStringProperty(column_prodotto);
        this.column_pesonetto = new SimpleStringProperty(column_pesonetto);
        this.column_prezzo = new SimpleStringProperty(column_prezzo);
        // The parameter spelled column_va11 is the value stored in column_val1. It is the first
        // String after column_prezzo in the argument list.
        this.column_val1 = new SimpleStringProperty(column_va11);
        this.column_acc1 = new SimpleStringProperty(column_acc1);
        // Auto-unboxing happens here: a null column_c1 fails at this line before any later field
        // is set.
        this.column_c1 = new SimpleBooleanProperty(column_c1);
        this.column_val2 = new SimpleStringProperty(column_val2);
        this.column_acc2 = new SimpleStringProperty(column_acc2);
        this.column_c2 = new SimpleBooleanProperty(column_c2);
        this.column_val3 = new SimpleStringProperty(column_val3);
        this.column_acc3 = new SimpleStringProperty(column_acc3);
        this.column_c3 = new SimpleBooleanProperty(column_c3);
        this.column_val4 = new SimpleStringProperty(column_val4);
        this.column_acc4 = new SimpleStringProperty(column_acc4);
        this.column_c4 = new SimpleBooleanProperty(column_c4);
        this.column_val5 = new SimpleStringProperty(column_val5);
        this.column_acc5 = new SimpleStringProperty(column_acc5);
        this.column_c5 = new SimpleBooleanProperty(column_c5);
        this.column_val6 = new SimpleStringProperty(column_val6);
        this.column_acc6 = new SimpleStringProperty(column_acc6);
        this.column_c6 = new SimpleBooleanProperty(column_c6);
        this.column_val7 = new SimpleStringProperty(column_val7);
        this.column_acc7 = new SimpleStringProperty(column_acc7);
        this.column_c7 = new SimpleBooleanProperty(column_c7);
        this.column_val8 = new SimpleStringProperty(column_val8);
        this.column_acc8 = new SimpleStringProperty(column_acc8);
        this.column_c8 = new SimpleBooleanProperty(column_c8);
        this.column_val9 = new SimpleStringProperty(column_val9);
        this.column_acc9 = new SimpleStringProperty(column_acc9);
        this.column_c9 = new SimpleBooleanProperty(column_c9);
        this.column_val10 = new SimpleStringProperty(column_val10);
        this.column_acc10 = new SimpleStringProperty(column_acc10);
        this.column_c10 = new SimpleBooleanProperty(column_c10);
        this.column_saldo = new SimpleStringProperty(column_saldo);
        // Assigned out of declaration order because the parameter is taken after column_saldo. The
        // result is the same, since each assignment is independent.
        this.column_checked = new SimpleBooleanProperty(column_checked);
        this.column_vals = new SimpleStringProperty(column_vals);
        this.column_s = new SimpleBooleanProperty(column_s);
        this.column_datareg = new SimpleStringProperty(column_datareg);
        this.column_datadoc = new SimpleStringProperty(column_datadoc);
        this.column_seried = new SimpleStringProperty(column_seried);
        this.column_numerod = new SimpleStringProperty(column_numerod);
        this.column_pagamento = new SimpleStringProperty(column_pagamento);
        this.column_idDoc1 = new SimpleStringProperty(column_idDoc1);
        this.column_idDoc2 = new SimpleStringProperty(column_idDoc2);
        this.column_idDoc3 = new SimpleStringProperty(column_idDoc3);
        this.column_idDoc4 = new SimpleStringProperty(column_idDoc4);
        this.column_idDoc5 = new SimpleStringProperty(column_idDoc5);
        this.column_idDoc6 = new SimpleStringProperty(column_idDoc6);
        this.column_idDoc7 = new SimpleStringProperty(column_idDoc7);
        this.column_idDoc8 = new SimpleStringProperty(column_idDoc8);
        this.column_idDoc9 = new SimpleStringProperty(column_idDoc9);
        this.column_idDoc10 = new SimpleStringProperty(column_idDoc10);
        this.column_idDocS = new SimpleStringProperty(column_idDocS);
        this.column_gradobabo = new SimpleStringProperty(column_gradobabo);
        this.column_obbliqui = new SimpleStringProperty(column_obbliqui);
        // A null column_montegradiboolean throws NullPointerException on unboxing, just as the
        // other Boolean arguments do.
        this.column_montegradiboolean = new SimpleBooleanProperty(column_montegradiboolean);
        this.column_przmedio1 = new SimpleStringProperty(column_przmedio1);
        this.column_przmedio2 = new SimpleStringProperty(column_przmedio2);
        this.column_przmedio3 = new SimpleStringProperty(column_przmedio3);
        this.column_przmedio4 = new SimpleStringProperty(column_przmedio4);
        this.column_przmedio5 = new SimpleStringProperty(column_przmedio5);
        this.column_przmedio6 = new SimpleStringProperty(column_przmedio6);
        this.column_przmedio7 = new SimpleStringProperty(column_przmedio7);
        this.column_przmedio8 = new SimpleStringProperty(column_przmedio8);
        this.column_przmedio9 = new SimpleStringProperty(column_przmedio9);
        this.column_przmedio10 = new SimpleStringProperty(column_przmedio10);
        this.column_nota = new SimpleStringProperty(column_nota);
        // Assigned last even though it is passed before column_przmedio1. The order of these
        // assignments does not matter because none of them reads another field.
        this.column_przmediosaldo = new SimpleStringProperty(column_przmediosaldo);
    }

    /**
     * Returns the current value held by the property, or null if the row was built or last set
     * with null.
     */
    public String getColumn_nota() {
        return column_nota.get();
    }

    /**
     * Installs a new SimpleStringProperty instead of calling set on the existing one. A listener
     * or binding attached to the previous object stays on it and keeps the old text, while later
     * getter calls read the new object. Every String setter in this class follows this pattern.
     */
    public void setColumn_nota(String column_nota) {
        this.column_nota = new SimpleStringProperty(column_nota);
    }

    /**
     * Getters for przmedio2 to przmedio10 read straight from their property, with no conversion. A
     * value such as "12,50" comes back as the same string.
     */
    public String getColumn_przmedio2() {
        return column_przmedio2.get();
    }

    public void setColumn_przmedio2(String column_przmedio2) {
        this.column_przmedio2 = new SimpleStringProperty(column_przmedio2);
    }

    public String getColumn_przmedio3() {
        return column_przmedio3.get();
    }

    public void setColumn_przmedio3(String column_przmedio3) {
        this.column_przmedio3 = new SimpleStringProperty(column_przmedio3);
    }

    public String getColumn_przmedio4() {
        return column_przmedio4.get();
    }

    public void setColumn_przmedio4(String column_przmedio4) {
        this.column_przmedio4 = new SimpleStringProperty(column_przmedio4);
    }

    public String getColumn_przmedio5() {
        return column_przmedio5.get();
    }

    public void setColumn_przmedio5(String column_przmedio5) {
        this.column_przmedio5 = new SimpleStringProperty(column_przmedio5);
    }

    public String getColumn_przmedio6() {
        return column_przmedio6.get();
    }

    public void setColumn_przmedio6(String column_przmedio6) {
        this.column_przmedio6 = new SimpleStringProperty(column_przmedio6);
    }

    public String getColumn_przmedio7() {
        return column_przmedio7.get();
    }

    public void setColumn_przmedio7(String column_przmedio7) {
        this.column_przmedio7 = new SimpleStringProperty(column_przmedio7);
    }

    public String getColumn_przmedio8() {
        return column_przmedio8.get();
    }

    public void setColumn_przmedio8(String column_przmedio8) {
        this.column_przmedio8 = new SimpleStringProperty(column_przmedio8);
    }

    public String getColumn_przmedio9() {
        return column_przmedio9.get();
    }

    public void setColumn_przmedio9(String column_przmedio9) {
        this.column_przmedio9 = new SimpleStringProperty(column_przmedio9);
    }

    public String getColumn_przmedio10() {
        return column_przmedio10.get();
    }

    public void setColumn_przmedio10(String column_przmedio10) {
        this.column_przmedio10 = new SimpleStringProperty(column_przmedio10);
    }

    /**
     * Returns the saldo-group counterpart of the numbered przmedio values.
     */
    public String getColumn_przmediosaldo() {
        return column_przmediosaldo.get();
    }

    public void setColumn_przmediosaldo(String column_przmediosaldo) {
        this.column_przmediosaldo = new SimpleStringProperty(column_przmediosaldo);
    }

    public String getColumn_przmedio1() {
        return column_przmedio1.get();
    }

    /**
     * The parameter is named column_przmedio, without the digit, but the value goes only into
     * column_przmedio1.
     */
    public void setColumn_przmedio1(String column_przmedio) {
        this.column_przmedio1 = new SimpleStringProperty(column_przmedio);
    }

    /**
     * Plain text accessor; the value is neither checked nor parsed.
     */
    public String getColumn_obbliqui() {
        return column_obbliqui.get();
    }

    public void setColumn_obbliqui(String column_obbliqui) {
        this.column_obbliqui = new SimpleStringProperty(column_obbliqui);
    }

    /**
     * The stored primitive boolean is boxed on return, so this never returns null even though the
     * return type is Boolean.
     */
    public Boolean getColumn_montegradiboolean() {
        return column_montegradiboolean.get();
    }

    /**
     * Replaces the property object instead of updating it. A null argument throws
     * NullPointerException when the SimpleBooleanProperty constructor unboxes it.
     */
    public void setColumn_montegradiboolean(Boolean column_montegradiboolean) {
        this.column_montegradiboolean = new SimpleBooleanProperty(column_montegradiboolean);
    }

    /**
     * Kept as a string; no numeric interpretation is done here.
     */
    public String getColumn_gradobabo() {
        return column_gradobabo.get();
    }

    public void setColumn_gradobabo(String column_gradobabo) {
        this.column_gradobabo = new SimpleStringProperty(column_gradobabo);
    }

    /**
     * The getters and setters for idDoc1 to idDoc10 and idDocS are independent. Setting one slot's
     * identifier leaves the matching valN, accN and cN untouched.
     */
    public String getColumn_idDoc1() {
        return column_idDoc1.get();
    }

    public void setColumn_idDoc1(String column_idDoc1) {
        this.column_idDoc1 = new SimpleStringProperty(column_idDoc1);
    }

    public String getColumn_idDoc2() {
        return column_idDoc2.get();
    }

    public void setColumn_idDoc2(String column_idDoc2) {
        this.column_idDoc2 = new SimpleStringProperty(column_idDoc2);
    }

    public String getColumn_idDoc3() {
        return column_idDoc3.get();
    }

    public void setColumn_idDoc3(String column_idDoc3) {
        this.column_idDoc3 = new SimpleStringProperty(column_idDoc3);
    }

    public String getColumn_idDoc4() {
        return column_idDoc4.get();
    }

    public void setColumn_idDoc4(String column_idDoc4) {
        this.column_idDoc4 = new SimpleStringProperty(column_idDoc4);
    }

    public String getColumn_idDoc5() {
        return column_idDoc5.get();
    }

    public void setColumn_idDoc5(String column_idDoc5) {
        this.column_idDoc5 = new SimpleStringProperty(column_idDoc5);
    }

    public String getColumn_idDoc6() {
        return column_idDoc6.get();
    }

    public void setColumn_idDoc6(String column_idDoc6) {
        this.column_idDoc6 = new SimpleStringProperty(column_idDoc6);
    }

    public String getColumn_idDoc7() {
        return column_idDoc7.get();
    }

    public void setColumn_idDoc7(String column_idDoc7) {
        this.column_idDoc7 = new SimpleStringProperty(column_idDoc7);
    }

    public String getColumn_idDoc8() {
        return column_idDoc8.get();
    }

    public void setColumn_idDoc8(String column_idDoc8) {
        this.column_idDoc8 = new SimpleStringProperty(column_idDoc8);
    }

    public String getColumn_idDoc9() {
        return column_idDoc9.get();
    }

    public void setColumn_idDoc9(String column_idDoc9) {
        this.column_idDoc9 = new SimpleStringProperty(column_idDoc9);
    }

    public String getColumn_idDoc10() {
        return column_idDoc10.get();
    }

    public void setColumn_idDoc10(String column_idDoc10) {
        this.column_idDoc10 = new SimpleStringProperty(column_idDoc10);
    }

    /**
     * Identifier for the saldo group, parallel to idDoc1 to idDoc10.
     */
    public String getColumn_idDocS() {
        return column_idDocS.get();
    }

    public void setColumn_idDocS(String column_idDocS) {
        this.column_idDocS = new SimpleStringProperty(column_idDocS);
    }

    /**
     * Returns the registration date text exactly as stored; no date parsing takes place.
     */
    public String getColumn_datareg() {
        return column_datareg.get();
    }

    public void setColumn_datareg(String column_datareg) {
        this.column_datareg = new SimpleStringProperty(column_datareg);
    }

    public String getColumn_datadoc() {
        return column_datadoc.get();
    }

    public void setColumn_datadoc(String column_datadoc) {
        this.column_datadoc = new SimpleStringProperty(column_datadoc);
    }

    public String getColumn_seried() {
        return column_seried.get();
    }

    public void setColumn_seried(String column_seried) {
        this.column_seried = new SimpleStringProperty(column_seried);
    }

    public String getColumn_numerod() {
        return column_numerod.get();
    }

    public void setColumn_numerod(String column_numerod) {
        this.column_numerod = new SimpleStringProperty(column_numerod);
    }

    /**
     * Payment text is stored verbatim, so an empty string and null stay distinct values.
     */
    public String getColumn_pagamento() {
        return column_pagamento.get();
    }

    public void setColumn_pagamento(String column_pagamento) {
        this.column_pagamento = new SimpleStringProperty(column_pagamento);
    }

    /**
     * Unboxed int read from the SimpleIntegerProperty, so it is 0 only if 0 was passed or set.
     */
    public int getColumn_id() {
        return column_id.get();
    }
    /**
     * Replaces the integer property with a new one holding the given int. The int parameter type
     * rules out null here.
     */
    public void setColumn_id(int column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
    }

    public String getColumn_serie() {
        return column_serie.get();
    }

    public  void setColumn_serie(String column_serie) {
        this.column_serie = new SimpleStringProperty(column_serie);
    }

    public String getColumn_numero() {
        return column_numero.get();
    }

    public void setColumn_numero(String column_numero) {
        this.column_numero = new SimpleStringProperty(column_numero);
    }

    /**
     * Returns the text of column_data, which is separate from column_datareg and column_datadoc.
     */
    public String getColumn_data() {
        return column_data.get();
    }

    public void setColumn_data(String column_data) {
        this.column_data= new SimpleStringProperty(column_data);
    }

    public String getColumn_conferente() {
        return column_conferente.get();
    }

    public void setColumn_conferente(String column_conferente) {
        this.column_conferente = new SimpleStringProperty(column_conferente);
    }

    public String getColumn_prodotto() {
        return column_prodotto.get();
    }

    public void setColumn_prodotto(String column_prodotto) {
        this.column_prodotto = new SimpleStringProperty(column_prodotto);
    }

    public String getColumn_pesonetto() {
        return column_pesonetto.get();
    }

    public void setColumn_pesonetto(String column_pesonetto) {
        this.column_pesonetto = new SimpleStringProperty(column_pesonetto);
    }

    /**
     * The price is kept as a string. Any arithmetic on it has to parse it outside this class.
     */
    public String getColumn_prezzo() {
        return column_prezzo.get();
    }

    public void setColumn_prezzo(String column_prezzo) {
        this.column_prezzo = new SimpleStringProperty(column_prezzo);
    }

    public String getColumn_val1() {
        return column_val1.get();
    }

    public void setColumn_val1(String column_val1) {
        this.column_val1 = new SimpleStringProperty(column_val1);
    }

    /**
     * Returns the saldo-group value that matches the valN of the numbered slots.
     */
    public String getColumn_vals() {
        return column_vals.get();
    }

    /**
     * The parameter is named column_val1, but only column_vals is replaced. column_val1 keeps its
     * previous value; for example, calling setColumn_vals("5") leaves getColumn_val1() unchanged.
     */
    public void setColumn_vals(String column_val1) {
        this.column_vals = new SimpleStringProperty(column_val1);
    }

    public String getColumn_acc1() {
        return column_acc1.get();
    }

    public void setColumn_acc1(String column_acc1) {
        this.column_acc1 = new SimpleStringProperty(column_acc1);
    }

    /**
     * Returns the same object the field holds, not a copy. Code that keeps this reference sees
     * every later change made through setColumn_checked, because that setter updates this object
     * in place.
     */
    public SimpleBooleanProperty checkedProperty() { return column_checked; }

    /**
     * Reads through checkedProperty, so it always reflects the object currently held in
     * column_checked. The primitive value is boxed, so the result is never null.
     */
    public Boolean getColumn_checked(){ return checkedProperty().get(); }

    /**
     * Calls set on the existing property, so listeners on it are notified. A null argument throws
     * NullPointerException when it is unboxed for set(boolean).
     */
    public void setColumn_checked(Boolean checked){ checkedProperty().set(checked); }


    /**
     * Live flag for slot 1. checkedProperty2 to checkedProperty10 follow the same pattern for
     * their slots.
     */
    public SimpleBooleanProperty checkedProperty1() { return column_c1; }

    /**
     * Reads the current slot 1 flag through the live property, so a value changed via a reference
     * from checkedProperty1 is returned here too.
     */
    public Boolean getColumn_c1(){ return checkedProperty1().get(); }

    /**
     * Updates the existing object in place. For example, after setColumn_c1(true), a reference
     * obtained earlier from checkedProperty1 also reads true.
     */
    public void setColumn_c1(Boolean checked){ checkedProperty1().set(checked); }

    /**
     * Live flag for the saldo group, in the same role that checkedPropertyN plays for the numbered
     * slots.
     */
    public SimpleBooleanProperty checkedPropertys() { return column_s; }

    public Boolean getColumn_s(){ return checkedPropertys().get(); }

    /**
     * In-place update like setColumn_c1; null is rejected by unboxing.
     */
    public void setColumn_s(Boolean checked){ checkedPropertys().set(checked); }

    public String getColumn_val2() {
        return column_val2.get();
    }

    /**
     * Replaces the slot 2 value property. The slot's c2 flag is a separate field and is not
     * affected.
     */
    public void setColumn_val2(String column_val2) {
        this.column_val2 = new SimpleStringProperty(column_val2);
    }

    public String getColumn_acc2() {
        return column_acc2.get();
    }

    public void setColumn_acc2(String column_acc2) {
        this.column_acc2 = new SimpleStringProperty(column_acc2);
    }

    /**
     * Slot 2 flag, returned as the live object so callers can observe or change it.
     */
    public SimpleBooleanProperty checkedProperty2() { return column_c2; }

    public Boolean getColumn_c2(){ return checkedProperty2().get(); }

    /**
     * Sets the value on the existing slot 2 property instead of replacing it, unlike the val2 and
     * acc2 setters above.
     */
    public void setColumn_c2(Boolean checked){ checkedProperty2().set(checked); }


    public String getColumn_val3() {
        return column_val3.get();
    }

    public void setColumn_val3(String column_val3) {
        this.column_val3 = new SimpleStringProperty(column_val3);
    }

    public String getColumn_acc3() {
        return column_acc3.get();
    }

    public void setColumn_acc3(String column_acc3) {
        this.column_acc3 = new SimpleStringProperty(column_acc3);
    }

    /**
     * Slot 3 live flag; setColumn_c3 and getColumn_c3 below go through this same object.
     */
    public SimpleBooleanProperty checkedProperty3() { return column_c3; }

    public Boolean getColumn_c3(){ return checkedProperty3().get(); }

    public void setColumn_c3(Boolean checked){ checkedProperty3().set(checked); }

    public String getColumn_val4() {
        return column_val4.get();
    }

    public void setColumn_val4(String column_val4) {
        this.column_val4 = new SimpleStringProperty(column_val4);
    }

    public String getColumn_acc4() {
        return column_acc4.get();
    }

    public void setColumn_acc4(String column_acc4) {
        this.column_acc4 = new SimpleStringProperty(column_acc4);
    }

    /**
     * Slot 4 live flag, shared by its getter and setter.
     */
    public SimpleBooleanProperty checkedProperty4() { return column_c4; }

    public Boolean getColumn_c4(){ return checkedProperty4().get(); }

    public void setColumn_c4(Boolean checked){ checkedProperty4().set(checked); }

    public String getColumn_val5() {
        return column_val5.get();
    }

    public void setColumn_val5(String column_val5) {
        this.column_val5 = new SimpleStringProperty(column_val5);
    }

    public String getColumn_acc5() {
        return column_acc5.get();
    }

    public void setColumn_acc5(String column_acc5) {
        this.column_acc5 = new SimpleStringProperty(column_acc5);
    }

    /**
     * Slot 5 live flag, shared by its getter and setter.
     */
    public SimpleBooleanProperty checkedProperty5() { return column_c5; }

    public Boolean getColumn_c5(){ return checkedProperty5().get(); }

    public void setColumn_c5(Boolean checked){ checkedProperty5().set(checked); }

    public String getColumn_val6() {
        return column_val6.get();
    }

    public void setColumn_val6(String column_val6) {
        this.column_val6 = new SimpleStringProperty(column_val6);
    }

    public String getColumn_acc6() {
        return column_acc6.get();
    }

    public void setColumn_acc6(String column_acc6) {
        this.column_acc6 = new SimpleStringProperty(column_acc6);
    }

    /**
     * Slot 6 live flag, shared by its getter and setter.
     */
    public SimpleBooleanProperty checkedProperty6() { return column_c6; }

    public Boolean getColumn_c6(){ return checkedProperty6().get(); }

    public void setColumn_c6(Boolean checked){ checkedProperty6().set(checked); }

    public String getColumn_val7() {
        return column_val7.get();
    }

    public void setColumn_val7(String column_val7) {
        this.column_val7 = new SimpleStringProperty(column_val7);
    }

    public String getColumn_acc7() {
        return column_acc7.get();
    }

    public void setColumn_acc7(String column_acc7) {
        this.column_acc7 = new SimpleStringProperty(column_acc7);
    }

    /**
     * Slot 7 live flag, shared by its getter and setter.
     */
    public SimpleBooleanProperty checkedProperty7() { return column_c7; }

    public Boolean getColumn_c7(){ return checkedProperty7().get(); }

    public void setColumn_c7(Boolean checked){ checkedProperty7().set(checked); }

    public String getColumn_val8() {
        return column_val8.get();
    }

    public void setColumn_val8(String column_val8) {
        this.column_val8 = new SimpleStringProperty(column_val8);
    }

    public String getColumn_acc8() {
        return column_acc8.get();
    }

    public void setColumn_acc8(String column_acc8) {
        this.column_acc8 = new SimpleStringProperty(column_acc8);
    }

    /**
     * Slot 8 live flag, shared by its getter and setter.
     */
    public SimpleBooleanProperty checkedProperty8() { return column_c8; }

    public Boolean getColumn_c8(){ return checkedProperty8().get(); }

    public void setColumn_c8(Boolean checked){ checkedProperty8().set(checked); }

    public String getColumn_val9() {
        return column_val9.get();
    }

    public void setColumn_val9(String column_val9) {
        this.column_val9 = new SimpleStringProperty(column_val9);
    }

    public String getColumn_acc9() {
        return column_acc9.get();
    }

    public void setColumn_acc9(String column_acc9) {
        this.column_acc9 = new SimpleStringProperty(column_acc9);
    }

    /**
     * Slot 9 live flag, shared by its getter and setter.
     */
    public SimpleBooleanProperty checkedProperty9() { return column_c9; }

    public Boolean getColumn_c9(){ return checkedProperty9().get(); }

    public void setColumn_c9(Boolean checked){ checkedProperty9().set(checked); }

    public String getColumn_val10() {
        return column_val10.get();
    }

    public void setColumn_val10(String column_val10) {
        this.column_val10 = new SimpleStringProperty(column_val10);
    }

    public String getColumn_acc10() {
        return column_acc10.get();
    }

    public void setColumn_acc10(String column_acc10) {
        this.column_acc10 = new SimpleStringProperty(column_acc10);
    }

    /**
     * Slot 10 live flag, the last of the numbered checkbox slots.
     */
    public SimpleBooleanProperty checkedProperty10() { return column_c10; }

    public Boolean getColumn_c10(){ return checkedProperty10().get(); }

    /**
     * Like the other cN setters, this calls set on the existing object, so a null argument throws
     * NullPointerException on unboxing.
     */
    public void setColumn_c10(Boolean checked){ checkedProperty10().set(checked); }

    /**
     * Returns the saldo text exactly as stored. It is independent of column_vals and column_s,
     * even though they form one group.
     */
    public String getColumn_saldo() {
        return column_saldo.get();
    }

    /**
     * Replaces the saldo property with a new object. Any listener on the old object stays attached
     * there.
     */
    public void setColumn_saldo(String column_saldo) {
        this.column_saldo = new SimpleStringProperty(column_saldo);
    }

}
