/*
 * Holds one row of seven values as JavaFX properties: an integer id, five strings including a date
 * kept as text and two numbers (test and reale), and a checked flag. The constructor takes boxed
 * Integer and Boolean arguments and unwraps them into properties. Getters box the values again.
 * Most setters replace a property with a new one built from the argument. setColumn_id instead
 * stores the caller's property object itself.
 */
package vin.Class;

import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableOperazioneMVV {

    /**
     * The field type is SimpleIntegerProperty, but the constructor stores a
     * ReadOnlyIntegerWrapper, which is a subclass of it. Only the SimpleIntegerProperty methods
     * are reachable through this field.
     */
    SimpleIntegerProperty column_id;
    SimpleStringProperty column_data;
    SimpleStringProperty column_destinatario;
    SimpleStringProperty column_numerotest;
    SimpleStringProperty column_numeroreale;
    SimpleStringProperty column_acquirente;
    SimpleBooleanProperty column_checked;


    /**
     * column_id and column_checked are boxed types unboxed into primitive properties, so a null
     * for either throws NullPointerException during construction. The string arguments may be
     * null.
     */
    public ColumnTableOperazioneMVV(Integer column_id, String column_data, String column_destinatario, String column_numerotest, String column_numeroreale,
                                    String column_acquirente, Boolean column_checked) {

        this.column_id = new ReadOnlyIntegerWrapper(column_id);
        this.column_data = new SimpleStringProperty(column_data);
        this.column_destinatario = new SimpleStringProperty(column_destinatario);
        // numeroreale is assigned before numerotest, although numerotest is passed first. The
        // order has no effect, because each line reads only its own parameter.
        this.column_numeroreale = new SimpleStringProperty(column_numeroreale);
        this.column_numerotest = new SimpleStringProperty(column_numerotest);
        this.column_acquirente = new SimpleStringProperty(column_acquirente);
        this.column_checked = new SimpleBooleanProperty(column_checked);

    }

    public Integer getColumn_id() {
        return column_id.get();
    }

    /**
     * Stores the given object without copying it. Later set calls made on that object by the
     * caller change this row's id. A null argument makes getColumn_id throw NullPointerException
     * afterwards.
     */
    public void setColumn_id(SimpleIntegerProperty column_id) {
        this.column_id = column_id;
    }

    public String getColumn_data() {
        return column_data.get();
    }

    public void setColumn_data(String column_data) {
        this.column_data = new SimpleStringProperty(column_data);
    }

    public String getColumn_destinatario() {
        return column_destinatario.get();
    }

    public void setColumn_destinatario(String column_destinatario) {
        this.column_destinatario = new SimpleStringProperty(column_destinatario);
    }

    public String getColumn_numerotest() {
        return column_numerotest.get();
    }

    /**
     * The parameter is named column_numero in both number setters. Which field changes depends
     * only on the method called.
     */
    public void setColumn_numerotest(String column_numero) {
        this.column_numerotest = new SimpleStringProperty(column_numero);
    }

    public String getColumn_numeroreale() {
        return column_numeroreale.get();
    }

    public void setColumn_numeroreale(String column_numero) {
        this.column_numeroreale = new SimpleStringProperty(column_numero);
    }

    public String getColumn_acquirente() {
        return column_acquirente.get();
    }

    public void setColumn_acquirente(String column_acquirente) {
        this.column_acquirente = new SimpleStringProperty(column_acquirente);
    }

    /**
     * Boxes the primitive flag, so the result is never null. setColumn_checked unboxes its
     * argument, so passing null there throws NullPointerException.
     */
    public Boolean getColumn_checked() {
        return column_checked.get();
    }

    public void setColumn_checked(Boolean column_checked) {
        this.column_checked = new SimpleBooleanProperty(column_checked);
    }
}
