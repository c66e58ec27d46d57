/*
 * Holds one row of twenty-two values, sixteen text values plus six boolean flags, each kept in a
 * package-private JavaFX property created in the constructor. The constructor takes primitive
 * booleans, so the flags always start with a definite value, while the setters take boxed Boolean
 * and fail on null. Getters unwrap the current property and return boxed values for the flags.
 * Setters replace the whole property object rather than updating it, so a reference to the old
 * object keeps the old value.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableGeneraSoggettiT1 {
    
        /**
         * The field order here matches the constructor's parameter order from first to last.
         */
        SimpleBooleanProperty column_inviosian;
        SimpleStringProperty column_id;
	SimpleStringProperty column_codicesogg;
	SimpleStringProperty column_ragsoc;
	SimpleStringProperty column_nome;
	SimpleStringProperty column_cognome;
	SimpleBooleanProperty column_soggt;
        SimpleBooleanProperty column_soggr;
	SimpleBooleanProperty column_traspt;
	SimpleBooleanProperty column_traspr;
	SimpleStringProperty column_codiceesito;
	SimpleStringProperty column_messaggio;
	SimpleStringProperty column_cuaa;
	SimpleStringProperty column_tipopers;
        SimpleStringProperty column_indirizzo;
	SimpleStringProperty column_cap;
	SimpleStringProperty column_provincia;
	SimpleStringProperty column_comune;
	SimpleStringProperty column_stato;
        SimpleStringProperty column_tipo;
        SimpleStringProperty column_icqrfsogg;
        SimpleBooleanProperty column_flagdest;
	

    /**
     * The primitive boolean parameters cannot be null, so the six flags always begin as true or
     * false; any of the sixteen string parameters may be null and will be stored and returned as
     * null. Arguments must follow this list exactly, because neighbouring parameters share a type
     * and a swapped pair would still compile.
     */
    public ColumnTableGeneraSoggettiT1(boolean column_inviosian, String column_id, 
            String column_codicesogg, String column_ragsoc,
	String column_nome, String column_cognome, 
        boolean column_soggt, boolean column_soggr,
	boolean column_traspt, boolean column_traspr, 
        String column_codiceesito, String column_messaggio, 
        String column_cuaa, String column_tipopers, 
        String column_indirizzo, String column_cap, String column_provincia, 
        String column_comune, String column_stato, String column_tipo, 
        String column_icqrfsogg, boolean column_flagdest) {
        
        this.column_inviosian = new SimpleBooleanProperty(column_inviosian);
        this.column_id = new SimpleStringProperty(column_id);
	this.column_codicesogg = new SimpleStringProperty(column_codicesogg);
	this.column_ragsoc = new SimpleStringProperty(column_ragsoc);
	this.column_nome = new SimpleStringProperty(column_nome);
	this.column_cognome = new SimpleStringProperty(column_cognome);
	this.column_soggt = new SimpleBooleanProperty(column_soggt);
        this.column_soggr = new SimpleBooleanProperty(column_soggr);
	this.column_traspt = new SimpleBooleanProperty(column_traspt);
	this.column_traspr = new SimpleBooleanProperty(column_traspr);
        this.column_codiceesito = new SimpleStringProperty(column_codiceesito);
	this.column_messaggio = new SimpleStringProperty(column_messaggio);
	this.column_cuaa = new SimpleStringProperty(column_cuaa);
	this.column_tipopers = new SimpleStringProperty(column_tipopers);
        this.column_indirizzo = new SimpleStringProperty(column_indirizzo);
	this.column_cap = new SimpleStringProperty(column_cap);
	this.column_provincia = new SimpleStringProperty(column_provincia);
	this.column_comune = new SimpleStringProperty(column_comune);
	this.column_stato = new SimpleStringProperty(column_stato);
	this.column_tipo = new SimpleStringProperty(column_tipo);
	this.column_icqrfsogg = new SimpleStringProperty(column_icqrfsogg);
        this.column_flagdest = new SimpleBooleanProperty(column_flagdest);
        
    }

    /**
     * Boxes the primitive flag, so this never returns null even though the return type would allow
     * it.
     */
    public Boolean getColumn_inviosian() {
        return column_inviosian.get();
    }

    /**
     * Unlike the constructor, this takes a boxed Boolean; passing null throws NullPointerException
     * when it is unboxed for the new property.
     */
    public void setColumn_inviosian(Boolean column_inviosian) {
        this.column_inviosian = new SimpleBooleanProperty(column_inviosian);
    }
    
    public String getColumn_id() {
        return column_id.get();
    }

    public void setColumn_id(String column_id) {
        this.column_id = new SimpleStringProperty(column_id);
    }
    
    public String getColumn_codicesogg() {
        return column_codicesogg.get();
    }

    public void setColumn_codicesogg(String column_codicesogg) {
        this.column_codicesogg = new SimpleStringProperty(column_codicesogg);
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
    
    /**
     * soggt, soggr, traspt and traspr are independent flags, and nothing here stops any
     * combination of them from being true at once.
     */
    public Boolean getColumn_soggt() {
        return column_soggt.get();
    }

    public void setColumn_soggt(Boolean column_soggt) {
        this.column_soggt = new SimpleBooleanProperty(column_soggt);
    }

    public Boolean getColumn_soggr() {
        return column_soggr.get();
    }

    public void setColumn_soggr(Boolean column_soggr) {
        this.column_soggr = new SimpleBooleanProperty(column_soggr);
    }
    
    public Boolean getColumn_traspt() {
        return column_traspt.get();
    }

    public void setColumn_traspt(Boolean column_traspt) {
        this.column_traspt = new SimpleBooleanProperty(column_traspt);
    }
    
    public Boolean getColumn_traspr() {
        return column_traspr.get();
    }

    public void setColumn_traspr(Boolean column_traspr) {
        this.column_traspr = new SimpleBooleanProperty(column_traspr);
    }
    
    public String getColumn_codiceesito() {
        return column_codiceesito.get();
    }

    public void setColumn_codiceesito(String column_codiceesito) {
        this.column_codiceesito = new SimpleStringProperty(column_codiceesito);
    }
    
    public String getColumn_messaggio() {
        return column_messaggio.get();
    }

    public void setColumn_messaggio(String column_messaggio) {
        this.column_messaggio = new SimpleStringProperty(column_messaggio);
    }
    
    /**
     * Stored as given; no length or format check is made on this value.
     */
    public String getColumn_cuaa() {
        return column_cuaa.get();
    }

    public void setColumn_cuaa(String column_cuaa) {
        this.column_cuaa = new SimpleStringProperty(column_cuaa);
    }
    
    public String getColumn_tipopers() {
        return column_tipopers.get();
    }

    public void setColumn_tipopers(String column_tipopers) {
        this.column_tipopers = new SimpleStringProperty(column_tipopers);
    }
    
    public String getColumn_indirizzo() {
        return column_indirizzo.get();
    }

    public void setColumn_indirizzo(String column_indirizzo) {
        this.column_indirizzo = new SimpleStringProperty(column_indirizzo);
    }
    
    /**
     * Kept as text, so any leading zeros in the value are preserved exactly as passed in.
     */
    public String getColumn_cap() {
        return column_cap.get();
    }

    public void setColumn_cap(String column_cap) {
        this.column_cap = new SimpleStringProperty(column_cap);
    }
    
    public String getColumn_provincia() {
        return column_provincia.get();
    }

    public void setColumn_provincia(String column_provincia) {
        this.column_provincia = new SimpleStringProperty(column_provincia);
    }
    
    public String getColumn_comune() {
        return column_comune.get();
    }

    public void setColumn_comune(String column_comune) {
        this.column_comune = new SimpleStringProperty(column_comune);
    }
    
    public String getColumn_stato() {
        return column_stato.get();
    }

    public void setColumn_stato(String column_stato) {
        this.column_stato = new SimpleStringProperty(column_stato);
    }
    
    /**
     * column_tipo and column_tipopers are separate strings with no link enforced between them.
     */
    public String getColumn_tipo() {
        return column_tipo.get();
    }

    public void setColumn_tipo(String column_tipo) {
        this.column_tipo = new SimpleStringProperty(column_tipo);
    }
    
    public String getColumn_icqrfsogg() {
        return column_icqrfsogg.get();
    }

    public void setColumn_icqrfsogg(String column_icqrfsogg) {
        this.column_icqrfsogg = new SimpleStringProperty(column_icqrfsogg);
    }
    
    /**
     * Same as the other flag getters: always true or false, never null.
     */
    public Boolean getColumn_flagdest() {
        return column_flagdest.get();
    }

    /**
     * Like the rest, this setter replaces the property object, so code holding the old
     * column_flagdest object will not see the new value.
     */
    public void setColumn_flagdest(Boolean column_flagdest) {
        this.column_flagdest = new SimpleBooleanProperty(column_flagdest);
    }
               
}
