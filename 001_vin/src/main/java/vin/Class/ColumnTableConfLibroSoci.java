/*
 * Holds one table row of seven columns, all stored as text in JavaFX string properties, including
 * column_id, column_npagina, column_nvolume and column_importo. The constructor wraps each
 * argument, getters unwrap with get(), and setters replace the whole property object. Because
 * every value is a String, nothing here converts or checks numbers or dates, and a null argument
 * is kept and read back as null.
 */
package vin.Class;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableConfLibroSoci {
    /**
     * column_id is a String here, not an int as in ColumnTableComunicazioni, so values such as
     * "12" and "012" are kept as different text with no numeric conversion.
     */
    SimpleStringProperty column_id, column_dataoper, column_articolo, column_npagina, column_nvolume, column_socio, column_importo;
    
    /**
     * Arguments map one to one, in order, onto the seven fields; since all share the String type,
     * swapping two of them still compiles.
     */
    public ColumnTableConfLibroSoci(String column_id, String column_dataoper, String column_articolo, String column_npagina, String column_nvolume, String column_socio, String column_importo){
        this.column_id = new SimpleStringProperty(column_id);
        this.column_dataoper = new SimpleStringProperty(column_dataoper);
        this.column_articolo = new SimpleStringProperty(column_articolo);
        this.column_npagina = new SimpleStringProperty(column_npagina);
        this.column_nvolume = new SimpleStringProperty(column_nvolume);
        this.column_socio = new SimpleStringProperty(column_socio);
        this.column_importo = new SimpleStringProperty(column_importo);
    }
    
    public String getColumn_id() {
        return column_id.get();
        }

    /**
     * Swaps in a new property; any listener on the previous one stays on the old value.
     */
    public void setColumn_id(String column_id) {
        this.column_id = new SimpleStringProperty(column_id);
        }
    
    public String getColumn_dataoper() {
        return column_dataoper.get();
        }

    public void setColumn_dataoper(String column_dataoper) {
        this.column_dataoper = new SimpleStringProperty(column_dataoper);
        }
    
    public String getColumn_articolo() {
        return column_articolo.get();
        }

    public void setColumn_articolo(String column_articolo) {
        this.column_articolo= new SimpleStringProperty(column_articolo);
        }
    
    public String getColumn_npagina() {
        return column_npagina.get();
        }

    public void setColumn_npagina(String column_npagina) {
        this.column_npagina= new SimpleStringProperty(column_npagina);
        }
    
    public String getColumn_nvolume() {
        return column_nvolume.get();
        }

    public void setColumn_nvolume(String column_nvolume) {
        this.column_nvolume= new SimpleStringProperty(column_nvolume);
        }
    
    public String getColumn_socio() {
        return column_socio.get();
        }

    public void setColumn_socio(String column_socio) {
        this.column_socio= new SimpleStringProperty(column_socio);
        }
    
    public String getColumn_importo() {
        return column_importo.get();
        }

    /**
     * Last setter, following the same replace pattern as the rest.
     */
    public void setColumn_importo(String column_importo) {
        this.column_importo= new SimpleStringProperty(column_importo);
        }
}
