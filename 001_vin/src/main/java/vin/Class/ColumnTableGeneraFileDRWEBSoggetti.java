package vin.Class;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Row of the subjects table (clients, suppliers, carriers) of the DRWEB screens
 * (MVV_SpeditoreController): running number, subject code, fiscal code and ISTAT code. The seven
 * further arguments are the row's other columns; no caller reads them (every caller passes "").
 */
public class ColumnTableGeneraFileDRWEBSoggetti {

    /**
     * The id has no getter, so only the three text values can be read through methods.
     */
    SimpleIntegerProperty column_id;
    SimpleStringProperty column_codice;
    SimpleStringProperty column_codfisc;
    SimpleStringProperty column_codiceistat;

    public ColumnTableGeneraFileDRWEBSoggetti(int column_id, String column_codice, String column_codfisc, String column_codiceistat,
            String altro1, String altro2, String altro3, String altro4, String altro5, String altro6, String altro7) {
        // Only the first four arguments are stored; altro1 to altro7 are dropped here. A null
        // argument is kept and its getter returns null.
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_codice = new SimpleStringProperty(column_codice);
        this.column_codfisc = new SimpleStringProperty(column_codfisc);
        this.column_codiceistat = new SimpleStringProperty(column_codiceistat);
    }

    public String getColumn_codice() {
        return column_codice.get();
    }

    public String getColumn_codfisc() {
        return column_codfisc.get();
    }

    public String getColumn_codiceistat() {
        return column_codiceistat.get();
    }
}
