/*
 * Holds one wine-type list row as public JavaFX properties: the id, code, description, Mexal code
 * and deleted flag, each set once by the constructor and read by the getters. The fields are
 * public, so callers may also reach the properties directly.
 */
package vin.Class;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Row of a wine-type (gen_tipo_vino_ana) list: id, code, description, linked Mexal article code
 * and the deleted flag (1 = deleted). Written from its callers (SearchTipoVinoAnagraficaController,
 * AnagProdottiController).
 */
public class ColumnTableTipoVinoAna {
        public SimpleIntegerProperty column_id;
        public SimpleStringProperty column_codice;
        public SimpleStringProperty column_descrizione;
        public SimpleStringProperty column_mexal;
        /**
         * The flag is kept as an int, not a boolean, so getColumn_precancellato hands back the raw
         * number and the comparison with 1 is left to the caller.
         */
        public SimpleIntegerProperty column_precancellato;

        public ColumnTableTipoVinoAna(int column_id, String column_codice, String column_descrizione, String column_mexal, int column_precancellato) {
            this.column_id = new SimpleIntegerProperty(column_id);
            this.column_codice = new SimpleStringProperty(column_codice);
            this.column_descrizione = new SimpleStringProperty(column_descrizione);
            this.column_mexal = new SimpleStringProperty(column_mexal);
            this.column_precancellato = new SimpleIntegerProperty(column_precancellato);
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

        public String getColumn_mexal() {
            return column_mexal.get();
        }

        public int getColumn_precancellato() {
            return column_precancellato.get();
        }
}
