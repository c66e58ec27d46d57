/*
 * Wraps one imported product-detail row for display. Ten text values are held in JavaFX
 * SimpleStringProperty objects, while a CodiceDescrizione and a Date are kept as plain references.
 * Each getter unwraps its property with get(), and each string setter builds a fresh property
 * rather than updating the existing one. Quantities and price are held as text, so any arithmetic
 * needs the caller to parse them first.
 */
package vin.Class;

import java.util.Date;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableProdottiDettaglioImport {
	SimpleStringProperty column_id;
	SimpleStringProperty column_prodotto;
	SimpleStringProperty column_descrizione;
	SimpleStringProperty column_lotto;
	SimpleStringProperty column_vasca;
	SimpleStringProperty column_nrprotocollo;
	/**
	 * Not wrapped in a property; the same object is stored and returned.
	 */
	CodiceDescrizione column_entecert;
	/**
	 * java.util.Date is mutable and kept by reference, so later changes to the passed instance
	 * show up here.
	 */
	Date column_dataido;
	SimpleStringProperty column_qta;
	SimpleStringProperty column_qtalotto;
	SimpleStringProperty column_qtaeffettiva;
	SimpleStringProperty column_prz;

	/**
	 * Ten of the twelve parameters are Strings, several of them in a row, so arguments must follow
	 * this exact order. Null strings are accepted and later read back as null.
	 */
	public ColumnTableProdottiDettaglioImport(String column_id,String column_prodotto, String column_descrizione, String column_lotto, String column_vasca,
			String column_nrprotocollo, CodiceDescrizione column_entecert, Date column_dataido,
			String column_qta, String column_qtalotto, String column_qtaeffettiva, String column_prz) {
		super();
		this.column_id = new SimpleStringProperty(column_id);
		this.column_prodotto = new SimpleStringProperty(column_prodotto);
		this.column_descrizione = new SimpleStringProperty(column_descrizione);
		this.column_lotto = new SimpleStringProperty(column_lotto);
		this.column_vasca = new SimpleStringProperty(column_vasca);
		this.column_nrprotocollo = new SimpleStringProperty(column_nrprotocollo);
		this.column_entecert = column_entecert;
		this.column_dataido = column_dataido;
		this.column_qta = new SimpleStringProperty(column_qta);
		// Assigned before qtalotto although declared after it; each value still lands in its own
		// field, so the order is harmless.
		this.column_qtaeffettiva = new SimpleStringProperty(column_qtaeffettiva);
		this.column_qtalotto = new SimpleStringProperty(column_qtalotto);
		this.column_prz = new SimpleStringProperty(column_prz);
	}
	
	/**
	 * Returns the current value of the wrapped property, which may be null.
	 */
	public String getColumn_prz(){
		return this.column_prz.get();
	}

	/**
	 * Creates a new property object, so any binding or listener attached to the previous property
	 * stays on the old object and does not see this value.
	 */
	public void setColumn_prz(String column_prz){
		this.column_prz = new SimpleStringProperty(column_prz);
	}

	public String getColumn_qtalotto(){
		return this.column_qtalotto.get();
	}

	public void setColumn_qtalotto(String column_qtalotto){
		this.column_qtalotto = new SimpleStringProperty(column_qtalotto);
	}

	public String getColumn_qtaeffettiva(){
		return this.column_qtaeffettiva.get();
	}

	public void setColumn_qtaeffettiva(String column_qtaeffettiva){
		this.column_qtaeffettiva = new SimpleStringProperty(column_qtaeffettiva);
	}

	public String getColumn_id(){
		return this.column_id.get();
	}

	public void setColumn_id(String column_id){
		this.column_id = new SimpleStringProperty(column_id);
	}

	public String getColumn_prodotto(){
		return this.column_prodotto.get();
	}

	public void setColumn_prodotto(String column_prodotto){
		this.column_prodotto = new SimpleStringProperty(column_prodotto);
	}

	public String getColumn_descrizione(){
		return this.column_descrizione.get();
	}

	public void setColumn_descrizione(String column_descrizione){
		this.column_descrizione = new SimpleStringProperty(column_descrizione);
	}

	public String getColumn_lotto(){
		return this.column_lotto.get();
	}

	public void setColumn_lotto(String column_lotto){
		this.column_lotto = new SimpleStringProperty(column_lotto);
	}

	public String getColumn_vasca(){
		return this.column_vasca.get();
	}

	public void setColumn_vasca(String column_vasca){
		this.column_vasca = new SimpleStringProperty(column_vasca);
	}

	public String getColumn_nrprotocollo(){
		return this.column_nrprotocollo.get();
	}

	public void setColumn_nrprotocollo(String column_nrprotocollo){
		this.column_nrprotocollo = new SimpleStringProperty(column_nrprotocollo);
	}

	public CodiceDescrizione getColumn_entecert(){
		return this.column_entecert;
	}

	public void setColumn_entecert(CodiceDescrizione column_entecert){
		this.column_entecert = column_entecert;
	}

	/**
	 * Returns the stored Date itself, not a copy.
	 */
	public Date getColumn_dataido(){
		return this.column_dataido;
	}

	public void setColumn_dataido(Date column_dataido){
		this.column_dataido = column_dataido;
	}

	public String getColumn_qta(){
		return this.column_qta.get();
	}

	public void setColumn_qta(String column_qta){
		this.column_qta = new SimpleStringProperty(column_qta);
	}


}
