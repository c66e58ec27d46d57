/*
 * Holds one row of eight text values, each wrapped in a JavaFX SimpleStringProperty and filled by
 * a single positional constructor. Getters unwrap the current text, and setters put in a new
 * wrapper, so each value can be replaced on its own. No value is checked or converted.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableDettTrasp {
    /**
     * Package-private, so other classes in belbezo.classi can reach the wrappers directly. The
     * constructor sets all eight, so no getter hits a null wrapper, though the text inside may be
     * null.
     */
    SimpleStringProperty column_id;
    SimpleStringProperty column_unitatrasp;
    SimpleStringProperty column_identificativoutrasp;
    SimpleStringProperty column_identificativocommsig;
    SimpleStringProperty column_infsig;
    SimpleStringProperty column_linguainfsig;
    SimpleStringProperty column_infagg;
    SimpleStringProperty column_linguainfagg;
    
    /**
     * All eight parameters are Strings taken by position. Swapping two of them, such as infsig and
     * linguainfsig, still compiles and stores the text in the wrong field.
     */
    public ColumnTableDettTrasp(String column_id,String column_unitatrasp, String column_identificativoutrasp, String column_identificativocommsig, String column_infsig, String column_linguainfsig, String column_infagg, String column_linguainfagg) {
        this.column_id = new SimpleStringProperty(column_id);
        this.column_unitatrasp = new SimpleStringProperty(column_unitatrasp);
        this.column_identificativoutrasp = new SimpleStringProperty(column_identificativoutrasp);
        this.column_identificativocommsig = new SimpleStringProperty(column_identificativocommsig);
        this.column_infsig = new SimpleStringProperty(column_infsig);
        this.column_linguainfsig = new SimpleStringProperty(column_linguainfsig);
        this.column_infagg = new SimpleStringProperty(column_infagg);
        this.column_linguainfagg = new SimpleStringProperty(column_linguainfagg);
    }
    
    public String getColumn_id() {
        return column_id.get();
    }

    /**
     * Swaps in a new wrapper instead of calling set on the old one, so a listener added to the old
     * wrapper is not notified. The other setters here work the same way.
     */
    public void setColumn_id(String column_id) {
        this.column_id = new SimpleStringProperty(column_id);
    }
    
    public String getColumn_unitatrasp() {
        return column_unitatrasp.get();
    }

    public void setColumn_unitatrasp(String column_unitatrasp) {
        this.column_unitatrasp = new SimpleStringProperty(column_unitatrasp);
    }
    
    public String getColumn_identificativoutrasp() {
        return column_identificativoutrasp.get();
    }

    public void setColumn_identificativoutrasp(String column_identificativoutrasp) {
        this.column_identificativoutrasp = new SimpleStringProperty(column_identificativoutrasp);
    }
    
    public String getColumn_identificativocommsig() {
        return column_identificativocommsig.get();
    }

    public void setColumn_identificativocommsig(String column_identificativocommsig) {
        this.column_identificativocommsig = new SimpleStringProperty(column_identificativocommsig);
    }
    
    public String getColumn_infsig() {
        return column_infsig.get();
    }

    public void setColumn_infsig(String column_infsig) {
        this.column_infsig = new SimpleStringProperty(column_infsig);
    }
    
    public String getColumn_linguainfsig() {
        return column_linguainfsig.get();
    }

    public void setColumn_linguainfsig(String column_linguainfsig) {
        this.column_linguainfsig = new SimpleStringProperty(column_linguainfsig);
    }
    
    public String getColumn_infagg() {
        return column_infagg.get();
    }

    public void setColumn_infagg(String column_infagg) {
        this.column_infagg = new SimpleStringProperty(column_infagg);
    }

    public String getColumn_linguainfagg() {
        return column_linguainfagg.get();
    }

    public void setColumn_linguainfagg(String column_linguainfagg) {
        this.column_linguainfagg = new SimpleStringProperty(column_linguainfagg);
    }
}
