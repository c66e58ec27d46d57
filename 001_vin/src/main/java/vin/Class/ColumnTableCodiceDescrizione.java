/*
 * Keeps an id, a code and a description as public JavaFX properties that the constructor sets
 * once; each getter returns the current value of its property.
 */
package vin.Class;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Table row holding an id, a code and a description.
 */
public class ColumnTableCodiceDescrizione {
        /**
         * These fields are public, so callers can read or replace the properties directly as well
         * as through the getters.
         */
        public SimpleIntegerProperty column_id;
        public SimpleStringProperty column_codice;
        public SimpleStringProperty column_descrizione;

        public ColumnTableCodiceDescrizione(int column_id, String column_codice, String column_descrizione) {
            this.column_id=new SimpleIntegerProperty(column_id);
            this.column_codice=new SimpleStringProperty(column_codice);
            this.column_descrizione=new SimpleStringProperty(column_descrizione);
        }

        public int getColumn_id() {
            return column_id.get();
        }

        public String getColumn_codice() {
            return column_codice.get();
        }

        public String getColumn_descrizione() {
            return column_descrizione.get();
        }
}
