/*
 * Holds one row of send history: seven text columns wrapped in JavaFX string properties plus the
 * raw bytes of the sent file. Getters unwrap the current property value and setters replace the
 * whole property. The byte array is passed through by reference in both directions.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableStoricoInvii {
    /**
     * The id is kept as text, so a caller with a numeric id converts it to a String before
     * building a row.
     */
    SimpleStringProperty column_id;
    SimpleStringProperty column_esito;
    SimpleStringProperty column_nomefile;
    SimpleStringProperty column_tipo; 
    SimpleStringProperty column_id_oper;
    SimpleStringProperty column_tipo_oper;
    SimpleStringProperty column_data_invio;
    /**
     * A plain array, not a property; the constructor, getter and setter share the caller's array,
     * so writing into it after construction changes what this row returns.
     */
    byte[] column_file;

    
    /**
     * Seven positional String parameters come before the file bytes, in the same order as the
     * fields above; a swapped pair compiles silently.
     */
    public ColumnTableStoricoInvii(String column_id, String column_esito, String column_nomefile, String column_tipo, String column_id_oper, String column_tipo_oper, String column_data_invio, byte[] column_file) {
        this.column_id = new SimpleStringProperty(column_id);
        this.column_esito = new SimpleStringProperty(column_esito);
        this.column_nomefile = new SimpleStringProperty(column_nomefile);
        this.column_tipo = new SimpleStringProperty(column_tipo);
        this.column_id_oper = new SimpleStringProperty(column_id_oper);
        this.column_tipo_oper = new SimpleStringProperty(column_tipo_oper);
        this.column_data_invio = new SimpleStringProperty(column_data_invio);        
        this.column_file = column_file;

    }

    public String getColumn_id() {
        return column_id.get();
    }

    public void setColumn_id(String column_id) {
        this.column_id = new SimpleStringProperty(column_id);
    }    
    
    public String getColumn_esito() {
        return column_esito.get();
    }

    public void setColumn_esito(String column_esito) {
        this.column_esito = new SimpleStringProperty(column_esito);
    }
    
    public String getColumn_nomefile() {
        return column_nomefile.get();
    }

    public void setColumn_nomefile(String column_nomefile) {
        this.column_nomefile = new SimpleStringProperty(column_nomefile);
    }
    
    public String getColumn_tipo() {
        return column_tipo.get();
    }

    public void setColumn_tipo(String column_tipo) {
        this.column_tipo = new SimpleStringProperty(column_tipo);
    }

    public String getColumn_id_oper() {
        return column_id_oper.get();
    }

    public void setColumn_id_oper(String column_id_oper) {
        this.column_id_oper = new SimpleStringProperty(column_id_oper);
    }     
    
    public String getColumn_tipo_oper() {
        return column_tipo_oper.get();
    }

    public void setColumn_tipo_oper(String column_tipo_oper) {
        this.column_tipo_oper = new SimpleStringProperty(column_tipo_oper);
    }
    
    public String getColumn_data_invio() {
        return column_data_invio.get();
    }

    public void setColumn_data_invio(String column_data_invio) {
        this.column_data_invio = new SimpleStringProperty(column_data_invio);
    }    
    
    public byte[] getColumn_file() {
        return column_file;
    }

    public void setColumn_file(byte[] column_file) {
        this.column_file = column_file;
    }    
    
}
