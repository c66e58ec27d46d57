/*
 * Holds one row describing a flow: five text values, a note and three yes/no flags, each wrapped
 * in a private JavaFX property. The constructor sets all of them. Getters unwrap the values, and
 * setters replace the property object with a new one holding the argument.
 */
package belbezo.classi;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableFlussoBelbezo {
    private SimpleStringProperty column_id;
    private SimpleStringProperty column_flusso;
    private SimpleStringProperty column_datainvio;
    private SimpleStringProperty column_periodo;
    private SimpleStringProperty column_tipo;
    private SimpleStringProperty column_note;
    private SimpleBooleanProperty column_inviato;
    private SimpleBooleanProperty column_errori;
    private SimpleBooleanProperty column_cancellato;

    /**
     * The flags arrive in the order inviato, cancellato, errori, which differs from the order the
     * fields are declared, and swapping two Boolean arguments still compiles.
     * SimpleBooleanProperty takes a primitive boolean, so a null Boolean argument is unboxed and
     * throws NullPointerException here.
     */
    public ColumnTableFlussoBelbezo(String id, String flusso, String datainvio, String periodo, String tipo, Boolean inviato, Boolean cancellato, Boolean errori, String note){
        this.column_id = new SimpleStringProperty(id);
        this.column_flusso = new SimpleStringProperty(flusso);
        this.column_datainvio = new SimpleStringProperty(datainvio);
        this.column_periodo = new SimpleStringProperty(periodo);
        this.column_tipo = new SimpleStringProperty(tipo);
        this.column_cancellato = new SimpleBooleanProperty(cancellato);
        this.column_errori = new SimpleBooleanProperty(errori);
        // String arguments may be null; the note then reads back as null.
        this.column_note = new SimpleStringProperty(note);
        this.column_inviato = new SimpleBooleanProperty(inviato);
        
      }

    public String getColumn_note() {
        return column_note.get();
    }
    public void setColumn_note(String note) {
        this.column_note = new SimpleStringProperty(note);
    }
    
    /**
     * Returns the primitive value boxed, so the result is never null even though the declared type
     * is Boolean.
     */
    public Boolean getColumn_inviato() {
        return column_inviato.get();
    }
    public void setColumn_inviato(Boolean inviato) {
        // A null argument throws NullPointerException during unboxing, as in the constructor; the
        // old property object is discarded, not updated.
        this.column_inviato = new SimpleBooleanProperty(inviato);
    }
    
    public Boolean getColumn_errori() {
        return column_errori.get();
    }
    public void setColumn_errori(Boolean errori) {
        this.column_errori = new SimpleBooleanProperty(errori);
    }
    
    public Boolean getColumn_cancellato() {
        return column_cancellato.get();
    }
    public void setColumn_cancellato(Boolean cancellato) {
        this.column_cancellato = new SimpleBooleanProperty(cancellato);
    }
    
    public String getColumn_id() {
        return column_id.get();
    }
    public void setColumn_id(String id) {
        // Same replace-not-update rule for the text columns: the identifier is held in a new
        // property after each call.
        this.column_id = new SimpleStringProperty(id);
    }
    public String getColumn_flusso() {
        return column_flusso.get();
    }
    public void setColumn_flusso(String flusso) {
        this.column_flusso = new SimpleStringProperty(flusso);
    }
    public String getColumn_datainvio() {
        return column_datainvio.get();
    }
    public void setColumn_datainvio(String datainvio) {
        this.column_datainvio = new SimpleStringProperty(datainvio);
    }
    public String getColumn_periodo() {
        return column_periodo.get();
    }
    public void setColumn_periodo(String periodo) {
        this.column_periodo = new SimpleStringProperty(periodo);
    }
    public String getColumn_tipo() {
        return column_tipo.get();
    }
    public void setColumn_tipo(String tipo) {
        this.column_tipo = new SimpleStringProperty(tipo);
    }
    
}
