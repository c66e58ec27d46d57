/*
 * Holds one document row: sixteen text fields, a selection flag and a list of
 * ColumnTableArticoliImportMX items that belong to it. The constructor wraps each string in a
 * JavaFX string property and the flag in a boolean property, while the list is kept as the same
 * object the caller passed. Getters unwrap the current values, and setters replace the property
 * object instead of updating it, so listeners on an earlier property miss later changes. Because
 * the list is shared rather than copied, additions or removals made through getColumn_articoli or
 * by the caller that supplied it show up on both sides.
 */
package belbezo.classi;

import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableImportDocMexal {

	
	SimpleStringProperty column_id;
	SimpleStringProperty column_sigla;
	SimpleStringProperty column_serie;
	SimpleStringProperty column_numero;
	/**
	 * column_data and column_datainiziotrasp are plain strings; no date parsing or format check
	 * happens here, so the text is shown or passed on exactly as given.
	 */
	SimpleStringProperty column_data;
	SimpleStringProperty column_codclifor;
	SimpleStringProperty column_codicesoggetto;
	SimpleStringProperty column_datainiziotrasp;
	SimpleStringProperty column_codsped;
	SimpleStringProperty column_causale;
	SimpleStringProperty column_codage;
	SimpleStringProperty column_centrocr;
	SimpleStringProperty column_tipoaccisa;
	SimpleStringProperty column_codiceidentificativo7a;
	/**
	 * cod_vett is the only field without the column_ prefix, so its accessors are getCod_vett and
	 * setCod_vett.
	 */
	SimpleStringProperty cod_vett;
	SimpleStringProperty column_descrizione;
	/**
	 * The field is typed as a plain List and not wrapped in any property, so replacing it through
	 * setColumn_articoli notifies nothing.
	 */
	List<ColumnTableArticoliImportMX> column_articoli;
	SimpleBooleanProperty column_check;
	
	
	/**
	 * Argument order differs from field order: column_check and column_articoli come ninth and
	 * tenth, between column_datainiziotrasp and column_codsped, and cod_vett is second to last
	 * before column_descrizione. column_check is a boxed Boolean that is unboxed for
	 * SimpleBooleanProperty, so passing null throws NullPointerException.
	 */
	public ColumnTableImportDocMexal(String column_id, String column_sigla, String column_serie, String column_numero,
			String column_data, String column_codclifor, String column_codicesoggetto, String column_datainiziotrasp, Boolean column_check,
			List<ColumnTableArticoliImportMX> column_articoli, String column_codsped, String column_causale,
			String column_codage, String column_centrocr, String column_tipoaccisa, String column_codiceidentificativo7a, String cod_vett, String column_descrizione) {
		this.column_id = new SimpleStringProperty(column_id);
		this.column_sigla = new SimpleStringProperty(column_sigla);
		this.column_serie = new SimpleStringProperty(column_serie);
		this.column_numero = new SimpleStringProperty(column_numero);
		this.column_data = new SimpleStringProperty(column_data);
		this.column_codclifor = new SimpleStringProperty(column_codclifor);
		this.column_codicesoggetto = new SimpleStringProperty(column_codicesoggetto);
		this.column_datainiziotrasp = new SimpleStringProperty(column_datainiziotrasp);
		// Stores the caller's list itself; null is accepted and later returned by
		// getColumn_articoli.
		this.column_articoli = column_articoli;
		this.column_check = new SimpleBooleanProperty(column_check);
		this.column_causale = new SimpleStringProperty(column_causale);
		this.column_codage = new SimpleStringProperty(column_codage);
		this.column_codsped = new SimpleStringProperty(column_codsped);
		this.column_centrocr = new SimpleStringProperty(column_centrocr);
		this.column_tipoaccisa = new SimpleStringProperty(column_tipoaccisa);
		this.cod_vett = new SimpleStringProperty(cod_vett);
		this.column_codiceidentificativo7a = new SimpleStringProperty(column_codiceidentificativo7a);
		this.column_descrizione = new SimpleStringProperty(column_descrizione);
	}


	public String getColumn_descrizione() {
		return column_descrizione.get();
	}


	public void setColumn_descrizione(String column_descrizione) {
		this.column_descrizione = new SimpleStringProperty(column_descrizione);
	}


	public String getCod_vett() {
		return cod_vett.get();
	}


	public void setCod_vett(String cod_vett) {
		this.cod_vett = new SimpleStringProperty(cod_vett);
	}


	public String getColumn_codiceidentificativo7a() {
		return column_codiceidentificativo7a.get();
	}


	public void setColumn_codiceidentificativo7a(String column_codiceidentificativo7a) {
		// Like every setter here, builds a fresh property rather than calling set on the current
		// one.
		this.column_codiceidentificativo7a = new SimpleStringProperty(column_codiceidentificativo7a);;
	}


	public String getColumn_tipoaccisa() {
		return column_tipoaccisa.get();
	}


	public void setColumn_tipoaccisa(String column_tipoaccisa) {
		this.column_tipoaccisa = new SimpleStringProperty(column_tipoaccisa);;
	}


	public String getColumn_codsped() {
		return column_codsped.get();
	}


	public void setColumn_codsped(String column_codsped) {
		this.column_codsped = new SimpleStringProperty(column_codsped);
	}


	public String getColumn_causale() {
		return column_causale.get();
	}


	public void setColumn_causale(String column_causale) {
		this.column_causale = new SimpleStringProperty(column_causale);
	}


	public String getColumn_codage() {
		return column_codage.get();
	}


	public void setColumn_codage(String column_codage) {
		this.column_codage = new SimpleStringProperty(column_codage);;
	}


	public String getColumn_centrocr() {
		return column_centrocr.get();
	}


	public void setColumn_centrocr(String column_centrocr) {
		this.column_centrocr = new SimpleStringProperty(column_centrocr);;
	}


	/**
	 * Returns the stored list directly, so edits through the result change this row's contents.
	 */
	public List<ColumnTableArticoliImportMX> getColumn_articoli() {
		return column_articoli;
	}


	/**
	 * Swaps in the new list reference; the previous list is left untouched and no longer linked to
	 * this row.
	 */
	public void setColumn_articoli(List<ColumnTableArticoliImportMX> column_articoli) {
		this.column_articoli = column_articoli;
	}


	public String getColumn_id() {
		return column_id.get();
	}


	public void setColumn_id(String column_id) {
		this.column_id = new SimpleStringProperty(column_id);
	}


	public String getColumn_sigla() {
		return column_sigla.get();
	}


	public void setColumn_sigla(String column_sigla) {
		this.column_sigla = new SimpleStringProperty(column_sigla);;
	}


	public String getColumn_serie() {
		return column_serie.get();
	}


	public void setColumn_serie(String column_serie) {
		this.column_serie = new SimpleStringProperty(column_serie);;
	}


	public String getColumn_numero() {
		return column_numero.get();
	}


	public void setColumn_numero(String column_numero) {
		this.column_numero = new SimpleStringProperty(column_numero);;
	}


	public String getColumn_data() {
		return column_data.get();
	}


	public void setColumn_data(String column_data) {
		this.column_data = new SimpleStringProperty(column_data);;
	}


	public String getColumn_codclifor() {
		return column_codclifor.get();
	}


	public void setColumn_codclifor(String column_codclifor) {
		this.column_codclifor = new SimpleStringProperty(column_codclifor);
	}


	public String getColumn_codicesoggetto() {
		return column_codicesoggetto.get();
	}


	public void setColumn_codicesoggetto(String column_codicesoggetto) {
		this.column_codicesoggetto = new SimpleStringProperty(column_codicesoggetto);;
	}


	public String getColumn_datainiziotrasp() {
		return column_datainiziotrasp.get();
	}


	public void setColumn_datainiziotrasp(String column_datainiziotrasp) {
		this.column_datainiziotrasp = new SimpleStringProperty(column_datainiziotrasp);;
	}


	/**
	 * Boxes the primitive held by the property, so the result is never null.
	 */
	public Boolean getColumn_check() {
		return column_check.get();
	}


	/**
	 * Unboxes its argument, so a null Boolean throws NullPointerException before the field
	 * changes.
	 */
	public void setColumn_check(Boolean column_check) {
		this.column_check = new SimpleBooleanProperty(column_check);;
	}
	
	
	
	
	
}
