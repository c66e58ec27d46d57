package vin.Class;

import javafx.beans.property.SimpleStringProperty;

/**
 * A gen_ini parameter of a company as a list row: its code, its value as a flag ("1" = true) and
 * its value as text.
 */
public class ColumnTableParametri {
        SimpleStringProperty column_codice;
        /**
         * The flag is a plain Boolean, not a property, so it may be null. Unboxing a null result
         * of getColumn_valore throws NullPointerException.
         */
        Boolean column_valore;
        SimpleStringProperty column_str;

        public ColumnTableParametri(String column_codice, Boolean column_valore, String column_str) {
            this.column_codice = new SimpleStringProperty(column_codice);
            this.column_valore = column_valore;
            this.column_str = new SimpleStringProperty(column_str);
        }

        public String getColumn_codice() {
            return column_codice.get();
        }

        public Boolean getColumn_valore() {
            return column_valore;
        }

        /**
         * Only the text value is handed out as its property, so callers can edit it in place.
         */
        public SimpleStringProperty getColumn_str() {
            return column_str;
        }
}
