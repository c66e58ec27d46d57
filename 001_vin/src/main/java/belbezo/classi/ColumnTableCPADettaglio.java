/*
 * Holds one row of a detail table as eleven string values, each wrapped in a JavaFX
 * SimpleStringProperty. The constructor wraps every argument in a new property, the getters read
 * the current value with get(), and each setter puts a brand-new property built from its argument
 * into the field. Instances share no state, and the only required order is to construct before
 * reading.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableCPADettaglio 
{
	/**
	 * Package-private, so classes in the same package can reach the property objects directly; a
	 * reference taken that way stops tracking this row once the matching setter replaces the
	 * field.
	 */
	SimpleStringProperty column_cpa;
	SimpleStringProperty column_cadd;   
	SimpleStringProperty column_taric;
	SimpleStringProperty column_nc;
	SimpleStringProperty column_cadddescr;
	SimpleStringProperty column_codiceprodotto;
	SimpleStringProperty column_prodotto;
	SimpleStringProperty column_um;
	SimpleStringProperty column_denominazione;   
	SimpleStringProperty column_dettdenominazione;
	SimpleStringProperty column_aams;
	
	/**
	 * All arguments are positional strings, so swapping two of them still compiles but fills the
	 * wrong columns; a null argument gives a property holding null, which the getter then returns.
	 */
	public ColumnTableCPADettaglio(String column_cpa, String column_cadd, String column_taric, String column_nc, String column_cadddescr, String column_codiceprodotto, String column_prodotto, String column_um, String column_denominazione, String column_dettdenominazione, String column_aams) {
		super();
		this.column_cpa = new SimpleStringProperty(column_cpa);
		this.column_cadd = new SimpleStringProperty(column_cadd);
		this.column_taric = new SimpleStringProperty(column_taric);
		this.column_nc = new SimpleStringProperty(column_nc);
		this.column_cadddescr = new SimpleStringProperty(column_cadddescr);
		this.column_codiceprodotto = new SimpleStringProperty(column_codiceprodotto);
		this.column_prodotto = new SimpleStringProperty(column_prodotto);
		this.column_um = new SimpleStringProperty(column_um);
		this.column_denominazione = new SimpleStringProperty(column_denominazione);
		this.column_dettdenominazione = new SimpleStringProperty(column_dettdenominazione);
		this.column_aams = new SimpleStringProperty(column_aams);
	}
	
	/**
	 * Reads whichever property object currently occupies the field, so the result reflects the
	 * most recent setter call.
	 */
	public String getColumn_aams() {
		return column_aams.get();
	}
	/**
	 * Builds a new property instead of calling set() on the existing one, so listeners or bindings
	 * on the previous property are not notified; every setter below follows the same pattern.
	 */
	public void setColumn_aams(String column_aams) {
		this.column_aams = new SimpleStringProperty(column_aams);
	}
	
	public String getColumn_cpa() {
		return column_cpa.get();
	}
	public void setColumn_cpa(String column_cpa) {
		this.column_cpa = new SimpleStringProperty(column_cpa);
	}
	public String getColumn_cadd() {
		return column_cadd.get();
	}
	public void setColumn_cadd(String column_cadd) {
		this.column_cadd = new SimpleStringProperty(column_cadd);
	}
	public String getColumn_taric() {
		return column_taric.get();
	}
	public void setColumn_taric(String column_taric) {
		this.column_taric = new SimpleStringProperty(column_taric);
	}
	public String getColumn_nc() {
		return column_nc.get();
	}
	public void setColumn_nc(String column_nc) {
		this.column_nc = new SimpleStringProperty(column_nc);
	}
	public String getColumn_cadddescr() {
		return column_cadddescr.get();
	}
	public void setColumn_cadddescr(String column_cadddescr) {
		this.column_cadddescr = new SimpleStringProperty(column_cadddescr);
	}
	public String getColumn_codiceprodotto() {
		return column_codiceprodotto.get();
	}
	public void setColumn_codiceprodotto(String column_codiceprodotto) {
		this.column_codiceprodotto = new SimpleStringProperty(column_codiceprodotto);
	}
	public String getColumn_prodotto() {
		return column_prodotto.get();
	}
	public void setColumn_prodotto(String column_prodotto) {
		this.column_prodotto = new SimpleStringProperty(column_prodotto);
	}
	public String getColumn_um() {
		return column_um.get();
	}
	public void setColumn_um(String column_um) {
		this.column_um = new SimpleStringProperty(column_um);
	}
	public String getColumn_denominazione() {
		return column_denominazione.get();
	}
	public void setColumn_denominazione(String column_denominazione) {
		this.column_denominazione = new SimpleStringProperty(column_denominazione);
	}
	public String getColumn_dettdenominazione() {
		return column_dettdenominazione.get();
	}
	public void setColumn_dettdenominazione(String column_dettdenominazione) {
		this.column_dettdenominazione = new SimpleStringProperty(column_dettdenominazione);
	}   

}
