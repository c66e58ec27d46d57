/*
 * Holds one table row of an int id, five boolean flags and twenty text columns, each kept in a
 * JavaFX Simple*Property. The constructor wraps every argument in a fresh property, each getter
 * unwraps its property with get(), and each setter builds a new property around the new value
 * instead of calling set() on the current one. No method hands out a property object, so outside
 * callers see only plain values, and all state lives in the twenty-six package-private fields.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableClienti {
    /**
     * Package-private, so other classes in vin.Class can read or replace these properties
     * directly, bypassing the getters and setters.
     */
    SimpleBooleanProperty column_invio, column_soggtest, column_soggreale, column_trasptest, column_traspreale;
    /**
     * Wraps a primitive int, so the id has no null or unset state; it is the only numeric column
     * in the row.
     */
    SimpleIntegerProperty column_id;
    /**
     * SimpleStringProperty accepts null, so any of these getters returns null when the matching
     * constructor or setter argument was null, not an empty string.
     */
    SimpleStringProperty column_codice, column_descrizione, column_ragsoc, column_nome, column_cognome, column_piva, column_codfisc, column_paeseiso, column_istat, column_tipo, column_indirizzo, column_cap, column_stato, column_icqrfsogg, column_comune, column_provincia, column_comunedescr, column_provinciadescr, column_descrIstat, column_persfisica;
    
    /**
     * Arguments are positional and do not follow the field declaration order: column_invio comes
     * before column_id, the four booleans column_soggtest to column_traspreale sit between
     * column_icqrfsogg and column_comune, and column_descrIstat and column_persfisica come before
     * column_comunedescr and column_provinciadescr. For example, the twenty-fourth argument fills
     * column_persfisica, not column_comunedescr, so a caller adding or moving a column must match
     * this exact sequence.
     */
    public ColumnTableClienti(boolean column_invio, int column_id, String column_codice, String column_descrizione, String column_ragsoc, String column_nome, String column_cognome, String column_piva, String column_codfisc, String column_paeseiso, String column_istat, String column_tipo, String column_indirizzo, String column_cap, String column_stato, String column_icqrfsogg, boolean column_soggtest, boolean column_soggreale, boolean column_trasptest, boolean column_traspreale, String column_comune, String column_provincia, String column_descrIstat, String column_persfisica, String column_comunedescr, String column_provinciadescr){
        // Each parameter gets its own new property, so no property instance is shared between rows
        // or with the caller.
        this.column_invio = new SimpleBooleanProperty(column_invio);
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_codice = new SimpleStringProperty(column_codice);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_ragsoc = new SimpleStringProperty(column_ragsoc);
        this.column_nome = new SimpleStringProperty(column_nome);
        this.column_cognome = new SimpleStringProperty(column_cognome);
        this.column_piva = new SimpleStringProperty(column_piva);
        this.column_codfisc = new SimpleStringProperty(column_codfisc);
        this.column_paeseiso = new SimpleStringProperty(column_paeseiso);
        this.column_istat = new SimpleStringProperty(column_istat);
        this.column_tipo = new SimpleStringProperty(column_tipo);
        this.column_indirizzo = new SimpleStringProperty(column_indirizzo);
        this.column_cap = new SimpleStringProperty(column_cap);
        this.column_stato = new SimpleStringProperty(column_stato);
        this.column_icqrfsogg = new SimpleStringProperty(column_icqrfsogg);
        this.column_soggtest = new SimpleBooleanProperty(column_soggtest);
        this.column_soggreale = new SimpleBooleanProperty(column_soggreale);
        this.column_trasptest = new SimpleBooleanProperty(column_trasptest);
        this.column_traspreale = new SimpleBooleanProperty(column_traspreale);
        this.column_comune = new SimpleStringProperty(column_comune);
        this.column_provincia = new SimpleStringProperty(column_provincia);
        // These assignments follow field order rather than parameter order, but each field takes
        // the parameter of the same name, so the shuffled signature does not mix values up.
        this.column_comunedescr = new SimpleStringProperty(column_comunedescr);
        this.column_provinciadescr = new SimpleStringProperty(column_provinciadescr);
        this.column_descrIstat = new SimpleStringProperty(column_descrIstat);
        this.column_persfisica = new SimpleStringProperty(column_persfisica);
        
    }
    
    /**
     * Unwraps the current property; a row built or last set with null returns null here.
     */
    public String getColumn_comunedescr() {
        return column_comunedescr.get();
    }

    /**
     * Replaces the property object instead of setting its value, so a listener or binding attached
     * to the previous instance keeps the old value and is not notified; every setter in this class
     * works the same way.
     */
    public void setColumn_comunedescr(String column_comunedescr) {
        this.column_comunedescr = new SimpleStringProperty(column_comunedescr);  
    }

    public String getColumn_provinciadescr() {
        return column_provinciadescr.get();
    }

    public void setColumn_provinciadescr(String column_provinciadescr) {
        this.column_provinciadescr = new SimpleStringProperty(column_provinciadescr);        
    }
    
    public String getColumn_persfisica() {
        return column_persfisica.get();
    }

    public void setColumn_persfisica(String column_persfisica) {
        this.column_persfisica = new SimpleStringProperty(column_persfisica);
    }
    
    public String getColumn_descrIstat() {
        return column_descrIstat.get();
    }

    public void setColumn_descrIstat(String column_descrIstat) {
        this.column_descrIstat= new SimpleStringProperty(column_descrIstat);
    }

    public String getColumn_comune() {
        return column_comune.get();
    }

    public void setColumn_comune(String column_comune) {
        this.column_comune= new SimpleStringProperty(column_comune);
    }

    public String getColumn_provincia() {
        return column_provincia.get();
    }

    public void setColumn_provincia(String column_provincia) {
        this.column_provincia = new SimpleStringProperty(column_provincia);
    }
    
    /**
     * Boolean getters use the get prefix rather than is and return the primitive value, which can
     * never be null.
     */
    public boolean getColumn_soggtest() {
        return column_soggtest.get();
    }

    public void setColumn_soggtest(boolean column_soggtest) {
        this.column_soggtest= new SimpleBooleanProperty(column_soggtest);
    }
    
    public boolean getColumn_soggreale() {
        return column_soggreale.get();
    }

    public void setColumn_soggreale(boolean column_soggreale) {
        this.column_soggreale= new SimpleBooleanProperty(column_soggreale);
    }
    
    public boolean getColumn_trasptest() {
        return column_trasptest.get();
    }

    public void setColumn_trasptest(boolean column_trasptest) {
        this.column_trasptest= new SimpleBooleanProperty(column_trasptest);
    }
    
    public boolean getColumn_traspreale() {
        return column_traspreale.get();
    }

    public void setColumn_traspreale(boolean column_traspreale) {
        this.column_traspreale= new SimpleBooleanProperty(column_traspreale);
    }
    
    /**
     * The flag comes only from the first constructor argument or from setColumn_invio; nothing
     * else in the row changes it.
     */
    public boolean getColumn_invio() {
        return column_invio.get();
        }

    public void setColumn_invio(boolean column_invio) {
        this.column_invio = new SimpleBooleanProperty(column_invio);
        }
    
    public String getColumn_icqrfsogg() {
        return column_icqrfsogg.get();
        }

    public void setColumn_icqrfsogg(String column_icqrfsogg) { 
        this.column_icqrfsogg = new SimpleStringProperty(column_icqrfsogg);
        }
    
    public String getColumn_stato() {
        return column_stato.get();
        }

    public void setColumn_stato(String column_stato) { 
        this.column_stato = new SimpleStringProperty(column_stato);
        }
    
    public String getColumn_indirizzo() {
        return column_indirizzo.get();
        }

    public void setColumn_indirizzo(String column_indirizzo) { 
        this.column_indirizzo = new SimpleStringProperty(column_indirizzo);
        }

    
    public String getColumn_cap() {
        return column_cap.get();
        }

    public void setColumn_cap(String column_cap) { 
        this.column_cap = new SimpleStringProperty(column_cap);
        }

    /**
     * Returns the primitive id exactly as the constructor or last setter received it, with no
     * check for zero or negative values.
     */
    public int getColumn_id() {
        return column_id.get();
        }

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
    
    public String getColumn_ragsoc() {
        return column_ragsoc.get();
        }

    public void setColumn_ragsoc(String column_ragsoc) {
        this.column_ragsoc = new SimpleStringProperty(column_ragsoc);
        }
    
    public String getColumn_nome() {
        return column_nome.get();
        }

    public void setColumn_nome(String column_nome) {
        this.column_nome = new SimpleStringProperty(column_nome);
        }
    
    public String getColumn_cognome() {
        return column_cognome.get();
        }

    public void setColumn_cognome(String column_cognome) {
        this.column_cognome = new SimpleStringProperty(column_cognome);
        }

    public String getColumn_piva() {
        return column_piva.get();
        }

    public void setColumn_piva(String column_piva) {
        this.column_piva = new SimpleStringProperty(column_piva);
        }
    
    public String getColumn_codfisc() {
        return column_codfisc.get();
        }

    public void setColumn_codfisc(String column_codfisc) {
        this.column_codfisc = new SimpleStringProperty(column_codfisc);
        }
    
    public String getColumn_paeseiso() {
        return column_paeseiso.get();
        }

    public void setColumn_paeseiso(String column_paeseiso) {
        this.column_paeseiso = new SimpleStringProperty(column_paeseiso);
        }
    
    public String getColumn_istat() {
        return column_istat.get();
        }

    public void setColumn_istat(String column_istat) {
        this.column_istat = new SimpleStringProperty(column_istat);
        }
    
    public String getColumn_tipo() {
        return column_tipo.get();
        }

    /**
     * Last setter; like the others it leaves any reference to the old property, held by code in
     * vin.Class, on the previous value.
     */
    public void setColumn_tipo(String column_tipo) {
        this.column_tipo = new SimpleStringProperty(column_tipo);
        }
}
