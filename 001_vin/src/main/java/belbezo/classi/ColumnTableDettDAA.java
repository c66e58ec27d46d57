/*
 * Keeps one detail row as a bundle of values: thirty text values, each in its own JavaFX
 * SimpleStringProperty, plus a Boolean flag, a list of ColumnTableImballaggi and one
 * ColumnTableVino. All of them are filled by a single positional constructor call. After that, the
 * getters unwrap the current text and the setters swap in new wrappers. The list and the
 * ColumnTableVino object are held by reference, so the caller that built the row shares them with
 * this object. No method needs another called first, and no text is validated or converted, so
 * weights and quantities stay strings.
 */
package belbezo.classi;

import java.util.List;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableDettDAA {

    /**
     * These fields are package-private, so code in belbezo.classi can read or replace the wrappers
     * directly, without the accessors below. The constructor assigns every one, so a getter never
     * meets a null wrapper, though the wrapped text itself can be null.
     */
    SimpleStringProperty column_id;
    SimpleStringProperty column_codice;
    SimpleStringProperty column_cpa;
    SimpleStringProperty column_nc;
    SimpleStringProperty column_quantita;
    SimpleStringProperty column_pesolordo;
    SimpleStringProperty column_pesonetto;
    SimpleStringProperty column_densita;
    SimpleStringProperty column_gradoalcolico;
    SimpleStringProperty column_gradoplato;
    SimpleStringProperty column_contrassegnofiscale;
    SimpleStringProperty column_linguacontrassegnofiscale;
    SimpleStringProperty column_usocontrassegnofiscale;
    SimpleStringProperty column_denominazioneorigine;
    SimpleStringProperty column_linguadenominazioneorigine;
    SimpleStringProperty column_dimensioniproduttore;
    SimpleStringProperty column_tarica;
    SimpleStringProperty column_cadd;
    SimpleStringProperty column_aams;
    SimpleStringProperty column_descrcomm;
    SimpleStringProperty column_linguadescrcomm;
    SimpleStringProperty column_marchioprodotti;
    SimpleStringProperty column_linguamarchioprodotti;
    SimpleStringProperty column_capacita;
    SimpleStringProperty column_descrizione;
    SimpleStringProperty column_accisa;
    SimpleStringProperty column_codiceprodotto;
    SimpleStringProperty column_tipostoccaggio;
    SimpleStringProperty column_nrbottiglie;
    SimpleStringProperty column_idtestata;
    /**
     * Held as a plain Boolean, not a property, so it can be null as well as true or false.
     * Unboxing it into a boolean without a null check throws NullPointerException.
     */
    Boolean column_flgsfuso;

    /**
     * Returns the object exactly as stored, so a caller testing it must allow for null.
     */
    public Boolean getColumn_flgsfuso() {
        return column_flgsfuso;
    }

    public void setColumn_flgsfuso(Boolean column_flgsfuso) {
        this.column_flgsfuso = column_flgsfuso;
    }
    
    /**
     * Holds the list reference that was passed in. Items that the caller later adds or removes
     * show up here, and the field is null if null was passed.
     */
    List<ColumnTableImballaggi> column_imballaggi;
    /**
     * A single nested object, stored by reference rather than wrapped in a property, so edits made
     * to it through another reference are seen here too.
     */
    ColumnTableVino column_vino;
    
    /**
     * Takes thirty-three arguments by position, mostly Strings, in an order that differs from the
     * field declarations. Swapping two String arguments still compiles and silently files text
     * under the wrong column. For example, the packaging list is the 24th argument and the
     * ColumnTableVino the 25th, then capacita is the 26th and idtestata the 33rd and last. A value
     * meant for capacita but passed 27th would land in descrizione. Null Strings are accepted and
     * give wrappers that hold null.
     */
    public ColumnTableDettDAA(String column_id, String column_codice, String column_cpa, String column_nc, String column_quantita, String column_pesolordo, String column_pesonetto, String column_densita, String column_gradoalcolico, String column_gradoplato, String column_contrassegnofiscale, String column_linguacontrassegnofiscale, String column_usocontrassegnofiscale, String column_denominazioneorigine, String column_linguadenominazioneorigine, String column_dimensioniproduttore, String column_tarica, String column_cadd, String column_aams, String column_descrcomm, String column_linguadescrcomm, String column_marchioprodotti, String column_linguamarchioprodotti, List<ColumnTableImballaggi> column_imballaggi,ColumnTableVino column_vino,String column_capacita,String column_descrizione,String column_accisa,String column_codiceprodotto,String column_tipostoccaggio,String column_nrbottiglie,Boolean column_flgsfuso,String column_idtestata) 
    {
	// The order of these assignments does not change the result, because each line writes a
	// different field. For instance, idtestata is set first although it is the last parameter.
	this.column_idtestata = new SimpleStringProperty(column_idtestata);
	this.column_id = new SimpleStringProperty(column_id);
	this.column_codice = new SimpleStringProperty(column_codice);
	this.column_cpa = new SimpleStringProperty(column_cpa);
	this.column_nc = new SimpleStringProperty(column_nc);
	this.column_codiceprodotto = new SimpleStringProperty(column_codiceprodotto);
	this.column_quantita = new SimpleStringProperty(column_quantita);
	this.column_pesolordo = new SimpleStringProperty(column_pesolordo);
	this.column_pesonetto = new SimpleStringProperty(column_pesonetto);
	this.column_densita = new SimpleStringProperty(column_densita);
	this.column_gradoalcolico = new SimpleStringProperty(column_gradoalcolico);
	this.column_gradoplato = new SimpleStringProperty(column_gradoplato);
	this.column_contrassegnofiscale = new SimpleStringProperty(column_contrassegnofiscale);
	this.column_linguacontrassegnofiscale = new SimpleStringProperty(column_linguacontrassegnofiscale);
	this.column_usocontrassegnofiscale = new SimpleStringProperty(column_usocontrassegnofiscale);
	this.column_denominazioneorigine = new SimpleStringProperty(column_denominazioneorigine);
	this.column_linguadenominazioneorigine = new SimpleStringProperty(column_linguadenominazioneorigine);
	this.column_dimensioniproduttore = new SimpleStringProperty(column_dimensioniproduttore);
	this.column_tarica = new SimpleStringProperty(column_tarica);
	this.column_cadd = new SimpleStringProperty(column_cadd);
	this.column_aams = new SimpleStringProperty(column_aams);
	this.column_descrcomm = new SimpleStringProperty(column_descrcomm);
	this.column_linguadescrcomm = new SimpleStringProperty(column_linguadescrcomm);
	this.column_marchioprodotti = new SimpleStringProperty(column_marchioprodotti);
	this.column_linguamarchioprodotti = new SimpleStringProperty(column_linguamarchioprodotti);
	// Only the list, the ColumnTableVino and the flag are stored without wrapping; every other
	// value becomes a new SimpleStringProperty.
	this.column_imballaggi = column_imballaggi;
        this.column_nrbottiglie = new SimpleStringProperty(column_nrbottiglie);
	this.column_vino = column_vino;
        this.column_capacita = new SimpleStringProperty(column_capacita);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_accisa = new SimpleStringProperty(column_accisa);
        
        this.column_tipostoccaggio = new SimpleStringProperty(column_tipostoccaggio);
	this.column_flgsfuso = column_flgsfuso;
    }

    /**
     * Unwraps the current wrapper with get(), so the result is whatever text the constructor or
     * the last setter call supplied, possibly null.
     */
    public String getColumn_idtestata() {
        return column_idtestata.get();
    }

    /**
     * Replaces the wrapper with a fresh SimpleStringProperty instead of calling set on the
     * existing one. Any listener or binding attached to the old wrapper keeps the old value and is
     * not told of the change. Every String setter in this class works the same way.
     */
    public void setColumn_idtestata(String column_idtestata) {
        this.column_idtestata = new SimpleStringProperty(column_idtestata);
    }

    
    /**
     * column_nrbottiglie is kept as text and never parsed here, so "12" and "012" stay distinct
     * strings to anything that compares them.
     */
    public String getColumn_nrbottiglie() {
        return column_nrbottiglie.get();
    }

    public void setColumn_nrbottiglie(String column_nrbottiglie) {
        this.column_nrbottiglie = new SimpleStringProperty(column_nrbottiglie);
    }

    
public String getColumn_tipostoccaggio() {
        return column_tipostoccaggio.get();
    }

    public void setColumn_tipostoccaggio(String column_tipostoccaggio) {
        this.column_tipostoccaggio = new SimpleStringProperty(column_tipostoccaggio);
    }

    
    /**
     * codiceprodotto and codice are separate wrappers, filled from the 29th and 2nd arguments, so
     * setting one never changes the other.
     */
    public String getColumn_codiceprodotto() {
        return column_codiceprodotto.get();
    }

    public void setColumn_codiceprodotto(String column_codiceprodotto) {
        this.column_codiceprodotto = new SimpleStringProperty(column_codiceprodotto);
    }
    
    public String getColumn_accisa() {
        return column_accisa.get();
    }

    public void setColumn_accisa(String column_accisa) {
        this.column_accisa = new SimpleStringProperty(column_accisa);
    }

     public String getColumn_capacita() {
        return column_capacita.get();
    }

    public void setColumn_capacita(String column_capacita) {
        this.column_capacita = new SimpleStringProperty(column_capacita);
    }
    
    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    public void setColumn_descrizione(String column_descrizione) {
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
    }
    

    /**
     * column_id and column_idtestata are independent wrappers; replacing one through its setter
     * leaves the other untouched.
     */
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

    public String getColumn_cpa() {
        return column_cpa.get();
    }

    public void setColumn_cpa(String column_cpa) {
        this.column_cpa = new SimpleStringProperty(column_cpa);
    }

    public String getColumn_nc() {
        return column_nc.get();
    }

    public void setColumn_nc(String column_nc) {
        this.column_nc = new SimpleStringProperty(column_nc);
    }

    /**
     * Quantity and both weights are stored as unparsed text with no check linking them. A
     * pesonetto larger than pesolordo, or an empty quantita, is kept exactly as given.
     */
    public String getColumn_quantita() {
        return column_quantita.get();
    }

    public void setColumn_quantita(String column_quantita) {
        this.column_quantita = new SimpleStringProperty(column_quantita);
    }

    public String getColumn_pesolordo() {
        return column_pesolordo.get();
    }

    public void setColumn_pesolordo(String column_pesolordo) {
        this.column_pesolordo = new SimpleStringProperty(column_pesolordo);
    }

    public String getColumn_pesonetto() {
        return column_pesonetto.get();
    }

    public void setColumn_pesonetto(String column_pesonetto) {
        this.column_pesonetto = new SimpleStringProperty(column_pesonetto);
    }

    public String getColumn_densita() {
        return column_densita.get();
    }

    public void setColumn_densita(String column_densita) {
        this.column_densita = new SimpleStringProperty(column_densita);
    }

    /**
     * gradoalcolico and gradoplato are independent text values, and this class requires neither to
     * be present or numeric.
     */
    public String getColumn_gradoalcolico() {
        return column_gradoalcolico.get();
    }

    public void setColumn_gradoalcolico(String column_gradoalcolico) {
        this.column_gradoalcolico = new SimpleStringProperty(column_gradoalcolico);
    }

    public String getColumn_gradoplato() {
        return column_gradoplato.get();
    }

    public void setColumn_gradoplato(String column_gradoplato) {
        this.column_gradoplato = new SimpleStringProperty(column_gradoplato);
    }

    public String getColumn_contrassegnofiscale() {
        return column_contrassegnofiscale.get();
    }

    public void setColumn_contrassegnofiscale(String column_contrassegnofiscale) {
        this.column_contrassegnofiscale = new SimpleStringProperty(column_contrassegnofiscale);
    }

    /**
     * Each lingua value is stored separately from the value it accompanies, so setting one leaves
     * its partner unchanged.
     */
    public String getColumn_linguacontrassegnofiscale() {
        return column_linguacontrassegnofiscale.get();
    }

    public void setColumn_linguacontrassegnofiscale(String column_linguacontrassegnofiscale) {
        this.column_linguacontrassegnofiscale = new SimpleStringProperty(column_linguacontrassegnofiscale);
    }

    public String getColumn_usocontrassegnofiscale() {
        return column_usocontrassegnofiscale.get();
    }

    public void setColumn_usocontrassegnofiscale(String column_usocontrassegnofiscale) {
        this.column_usocontrassegnofiscale = new SimpleStringProperty(column_usocontrassegnofiscale);
    }

    public String getColumn_denominazioneorigine() {
        return column_denominazioneorigine.get();
    }

    public void setColumn_denominazioneorigine(String column_denominazioneorigine) {
        this.column_denominazioneorigine = new SimpleStringProperty(column_denominazioneorigine);
    }

    public String getColumn_linguadenominazioneorigine() {
        return column_linguadenominazioneorigine.get();
    }

    public void setColumn_linguadenominazioneorigine(String column_linguadenominazioneorigine) {
        this.column_linguadenominazioneorigine = new SimpleStringProperty(column_linguadenominazioneorigine);
    }

    public String getColumn_dimensioniproduttore() {
        return column_dimensioniproduttore.get();
    }

    public void setColumn_dimensioniproduttore(String column_dimensioniproduttore) {
        this.column_dimensioniproduttore = new SimpleStringProperty(column_dimensioniproduttore);
    }

    public String getColumn_tarica() {
        return column_tarica.get();
    }

    public void setColumn_tarica(String column_tarica) {
        this.column_tarica = new SimpleStringProperty(column_tarica);
    }

    public String getColumn_cadd() {
        return column_cadd.get();
    }

    public void setColumn_cadd(String column_cadd) {
        this.column_cadd = new SimpleStringProperty(column_cadd);
    }

    public String getColumn_aams() {
        return column_aams.get();
    }

    public void setColumn_aams(String column_aams) {
        this.column_aams = new SimpleStringProperty(column_aams);
    }

    public String getColumn_descrcomm() {
        return column_descrcomm.get();
    }

    public void setColumn_descrcomm(String column_descrcomm) {
        this.column_descrcomm = new SimpleStringProperty(column_descrcomm);
    }

    public String getColumn_linguadescrcomm() {
        return column_linguadescrcomm.get();
    }

    public void setColumn_linguadescrcomm(String column_linguadescrcomm) {
        this.column_linguadescrcomm = new SimpleStringProperty(column_linguadescrcomm);
    }

    public String getColumn_marchioprodotti() {
        return column_marchioprodotti.get();
    }

    public void setColumn_marchioprodotti(String column_marchioprodotti) {
        this.column_marchioprodotti = new SimpleStringProperty(column_marchioprodotti);
    }

    public String getColumn_linguamarchioprodotti() {
        return column_linguamarchioprodotti.get();
    }

    public void setColumn_linguamarchioprodotti(String column_linguamarchioprodotti) {
        this.column_linguamarchioprodotti = new SimpleStringProperty(column_linguamarchioprodotti);
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the returned list alter
     * this row's list as well. Returns null if null was stored.
     */
    public List<ColumnTableImballaggi> getColumn_imballaggi() {
        return column_imballaggi;
    }

    /**
     * Stores the given reference, so later changes the caller makes to that list are visible
     * through this row.
     */
    public void setColumn_imballaggi(List<ColumnTableImballaggi> column_imballaggi) {
        this.column_imballaggi = column_imballaggi;
    }

    /**
     * Returns the same ColumnTableVino instance that was stored, possibly null.
     */
    public ColumnTableVino getColumn_vino() {
        return column_vino;
    }

    public void setColumn_vino(ColumnTableVino column_vino) {
        this.column_vino = column_vino;
    }
}
