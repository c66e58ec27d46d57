/*
 * Holds one row of fourteen text values, each in its own JavaFX SimpleStringProperty, filled once
 * by a positional constructor. Getters return the wrapped text with get(), and setters replace a
 * wrapper with a new one holding the new text. No value is parsed or checked, so quantities,
 * weights and counts stay strings exactly as passed.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableDocEadCheckImport {
    
    /**
     * Package-private fields, so code in belbezo.classi can read or replace them without the
     * accessors. Every one is assigned in the constructor, so get() is never called on a null
     * wrapper.
     */
    SimpleStringProperty column_id;
    SimpleStringProperty column_codice;
    SimpleStringProperty column_descrizione;
    SimpleStringProperty column_cpa; 	
    SimpleStringProperty column_cncodice;
    SimpleStringProperty column_qta ;
    SimpleStringProperty column_pn ;
    SimpleStringProperty column_pl ;
    SimpleStringProperty column_pezzi;
    SimpleStringProperty column_tipostoc;
    SimpleStringProperty column_sped;
    SimpleStringProperty column_dest;
    SimpleStringProperty column_numlocdraft;
    SimpleStringProperty column_capacita;
    
    /**
     * Fourteen String parameters by position: the 10th is tipostoc, the 11th sped, the 12th dest,
     * the 13th numlocdraft and the 14th capacita. Because all share one type, passing sped and
     * dest in swapped order compiles and stores each under the other's name. Null arguments give
     * wrappers whose getters return null.
     */
    public ColumnTableDocEadCheckImport(String column_id, String column_codice, String column_descrizione, String column_cpa, String column_cncodice, String column_qta, String column_pn, String column_pl, String column_pezzi,String column_tipostoc, String column_sped,String column_dest,String column_numlocdraft,String column_capacita){
        this.column_id = new SimpleStringProperty(column_id);
        this.column_codice = new SimpleStringProperty(column_codice);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_cpa = new SimpleStringProperty(column_cpa);
        this.column_cncodice = new SimpleStringProperty(column_cncodice);
        this.column_qta = new SimpleStringProperty(column_qta);
        this.column_pn = new SimpleStringProperty(column_pn);
        this.column_pl = new SimpleStringProperty(column_pl);
        this.column_pezzi = new SimpleStringProperty(column_pezzi);
        this.column_tipostoc = new SimpleStringProperty(column_tipostoc);
        this.column_sped = new SimpleStringProperty(column_sped);
        this.column_dest = new SimpleStringProperty(column_dest);
        this.column_numlocdraft = new SimpleStringProperty(column_numlocdraft);
        this.column_capacita = new SimpleStringProperty(column_capacita);

    }

    public String getColumn_capacita() {
        return column_capacita.get();
    }

    /**
     * Replaces the wrapper rather than updating it, so listeners on the previous wrapper see no
     * change. Every setter in this class does the same.
     */
    public void setColumn_capacita(String column_capacita) {
        this.column_capacita = new SimpleStringProperty(column_capacita);
    }

    
    public String getColumn_numlocdraft() {
        return column_numlocdraft.get();
    }

    public void setColumn_numlocdraft(String column_numlocdraft) {
        this.column_numlocdraft = new SimpleStringProperty(column_numlocdraft);
    }

    
    public String getColumn_sped() {
        return column_sped.get();
    }
    
    /**
     * sped and dest are separate wrappers; setting one leaves the other as it was.
     */
    public void setColumn_sped(String column_sped) {
        this.column_sped = new SimpleStringProperty(column_sped);
    }
    
    public String getColumn_dest() {
        return column_dest.get();
    }
    
    public void setColumn_dest(String column_dest) {
        this.column_dest = new SimpleStringProperty(column_dest);
    }
    
    public String getColumn_id() {
        return column_id.get();
    }

    public void setColumn_id(String column_id) {
        this.column_id = new SimpleStringProperty(column_id);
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

    public String getColumn_cpa() {
        return column_cpa.get();
    }

    public void setColumn_cpa(String column_cpa) {
        this.column_cpa = new SimpleStringProperty(column_cpa);
    }
    
    public String getColumn_cncodice() {
        return column_cncodice.get();
    }

    public void setColumn_cncodice(String column_cncodice) {
        this.column_cncodice = new SimpleStringProperty(column_cncodice);
    }

    /**
     * column_qta, column_pn and column_pl are plain text with no link between them, so setting one
     * never adjusts the others.
     */
    public String getColumn_qta() {
        return column_qta.get();
    }

    public void setColumn_qta(String column_qta) {
        this.column_qta = new SimpleStringProperty(column_qta);
    }

    public String getColumn_pn() {
        return column_pn.get();
    }

    public void setColumn_pn(String column_pn) {
        this.column_pn = new SimpleStringProperty(column_pn);
    }

    public String getColumn_pl() {
        return column_pl.get();
    }

    public void setColumn_pl(String column_pl) {
        this.column_pl = new SimpleStringProperty(column_pl);
    }
    
    public String getColumn_pezzi() {
        return column_pezzi.get();
    }
    
    public void setColumn_pezzi(String column_pezzi) {
        this.column_pezzi = new SimpleStringProperty(column_pezzi);
    }

    /**
     * Returns the text as stored, which is null if the constructor or the setter received null.
     */
    public String getColumn_tipostoc() {
        return column_tipostoc.get();
    }
    
    public void setColumn_tipostoc(String column_tipostoc) {
        this.column_tipostoc = new SimpleStringProperty(column_tipostoc);
    }

}
