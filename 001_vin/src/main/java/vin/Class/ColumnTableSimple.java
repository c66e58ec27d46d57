/*
 * Holds one row of a five-column JavaFX table, an integer id plus four string columns. Each value
 * sits in a public property that its setter replaces rather than updates.
 */
package vin.Class;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableSimple {
        public SimpleIntegerProperty column_id;
        public SimpleStringProperty column_codice;
        public SimpleStringProperty column_descrizione;
        public SimpleStringProperty column_gestionale;
        public SimpleStringProperty column_tipo;

        /**
         * The parameter names differ from the fields they fill: column_codiceVasca goes to
         * column_codice, column_descrVasca to column_descrizione, and column_mexal to
         * column_gestionale. Callers pass the arguments in the order id, column_codice,
         * column_descrizione, column_gestionale, column_tipo.
         */
        public ColumnTableSimple(int column_id, String column_codiceVasca, String column_descrVasca, String column_mexal,String column_tipo) {
            this.column_id=new SimpleIntegerProperty(column_id);
            this.column_codice=new SimpleStringProperty(column_codiceVasca);
            this.column_descrizione=new SimpleStringProperty(column_descrVasca);
            this.column_gestionale=new SimpleStringProperty(column_mexal);
            this.column_tipo=new SimpleStringProperty(column_tipo);
        }

        public String getColumn_tipo() {
            return column_tipo.get();
        }

        public void setColumn_tipo(String column_tipo) {
            this.column_tipo = new SimpleStringProperty(column_tipo);
        }

        public int getColumn_id() {
            return column_id.get();
        }

        /**
         * Takes a primitive int, so the id can never be null. The new SimpleIntegerProperty
         * replaces the old one, leaving any earlier listeners on the discarded object.
         */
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

        public String getColumn_gestionale() {
            return column_gestionale.get();
        }

        /**
         * As with the other setters, only later reads through the getter or the field see the new
         * value.
         */
        public void setColumn_gestionale(String column_gestionale) {
            this.column_gestionale = new SimpleStringProperty(column_gestionale);
        }
}
