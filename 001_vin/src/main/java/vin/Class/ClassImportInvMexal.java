/*
 * Holds one imported inventory line as strings: source and destination warehouse, both defaulting
 * to "1", plus article code and quantity, both defaulting to empty, each with a plain getter and
 * setter.
 */
package vin.Class;

public class ClassImportInvMexal {
    //importazione da file xml mexal
    String column_damagazzino = "1";
    String column_amagazzino = "1";
    /**
     * Code and quantity stay "" when the row has no cell 1 or cell 8.
     */
    String column_codice = "";
    String column_qta = "";
    
  
    public String getColumn_damagazzino() {
        return column_damagazzino;
    }

    public void setColumn_damagazzino(String column_damagazzino) {
        this.column_damagazzino = column_damagazzino;
    }

    public String getColumn_amagazzino() {
        return column_amagazzino;
    }

    public void setColumn_amagazzino(String column_amagazzino) {
        this.column_amagazzino = column_amagazzino;
    }

    public String getColumn_codice() {
        return column_codice;
    }

    public void setColumn_codice(String column_codice) {
        this.column_codice = column_codice;
    }

    public String getColumn_qta() {
        return column_qta;
    }

    public void setColumn_qta(String column_qta) {
        this.column_qta = column_qta;
    
    }
}
