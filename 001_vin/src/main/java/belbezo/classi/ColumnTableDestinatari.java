/*
 * Holds one row of a recipients table as ten string values, each in a JavaFX SimpleStringProperty,
 * covering identifiers, a name and address parts. The constructor wraps every argument, getters
 * read the current property with get(), and setters install a new property built from the
 * argument. Instances share no state.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableDestinatari 
{
	/**
	 * Package-private, so same-package code can read the property objects directly; such a
	 * reference goes stale once the corresponding setter runs.
	 */
	SimpleStringProperty column_id;
	SimpleStringProperty column_codice;
	SimpleStringProperty column_codicemexal;
	SimpleStringProperty column_denominazione;
	SimpleStringProperty column_codiceidentificativo;
	SimpleStringProperty column_indirizzo;
	/**
	 * Kept as a string like every other column, so no numeric parsing happens and the text is
	 * stored exactly as given.
	 */
	SimpleStringProperty column_cap;
	SimpleStringProperty column_numerocivico;
	SimpleStringProperty column_citta;
	SimpleStringProperty column_linguadescr;
	
	/**
	 * Ten positional string arguments in field order; nothing is trimmed, validated or checked for
	 * null.
	 */
	public ColumnTableDestinatari(String column_id, String column_codice, String column_codicemexal, String column_denominazione, String column_codiceidentificativo, String column_indirizzo, String column_cap, String column_numerocivico, String column_citta, String column_linguadescr) {
		super();
		this.column_id = new SimpleStringProperty(column_id);
		this.column_codice = new SimpleStringProperty(column_codice);
		this.column_codicemexal = new SimpleStringProperty(column_codicemexal);
		this.column_denominazione = new SimpleStringProperty(column_denominazione);
		this.column_codiceidentificativo = new SimpleStringProperty(column_codiceidentificativo);
		this.column_indirizzo = new SimpleStringProperty(column_indirizzo);
		this.column_cap = new SimpleStringProperty(column_cap);
		this.column_numerocivico = new SimpleStringProperty(column_numerocivico);
		this.column_citta = new SimpleStringProperty(column_citta);
		this.column_linguadescr = new SimpleStringProperty(column_linguadescr);
	}
	
	public String getColumn_id() {
		return column_id.get();
	}
	public void setColumn_id(String column_id) {
		// Creates a new property rather than calling set() on the existing one; every setter in
		// this class follows that pattern, so anything bound to the old property would not see the
		// change.
		this.column_id = new SimpleStringProperty(column_id);
	}
	public String getColumn_codice() {
		return column_codice.get();
	}
	public void setColumn_codice(String column_codice) {
		this.column_codice = new SimpleStringProperty(column_codice);
	}
	public String getColumn_codicemexal() {
		return column_codicemexal.get();
	}
	public void setColumn_codicemexal(String column_codicemexal) {
		this.column_codicemexal = new SimpleStringProperty(column_codicemexal);
	}
	
	public String getColumn_denominazione() {
		return column_denominazione.get();
	}
	public void setColumn_denominazione(String column_denominazione) {
		this.column_denominazione = new SimpleStringProperty(column_denominazione);
	}
	public String getColumn_codiceidentificativo() {
		return column_codiceidentificativo.get();
	}
	public void setColumn_codiceidentificativo(String column_codiceidentificativo) {
		this.column_codiceidentificativo = new SimpleStringProperty(column_codiceidentificativo);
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
	public String getColumn_numerocivico() {
		return column_numerocivico.get();
	}
	public void setColumn_numerocivico(String column_numerocivico) {
		this.column_numerocivico = new SimpleStringProperty(column_numerocivico);
	}
	
	public String getColumn_citta() {
		return column_citta.get();
	}
	public void setColumn_citta(String column_citta) {
		this.column_citta = new SimpleStringProperty(column_citta);
	}
	
	public String getColumn_linguadescr() {
		// Returns null if null was passed to the constructor or to the setter.
		return column_linguadescr.get();
	}

	public void setColumn_linguadescr(String column_linguadescr) {
		this.column_linguadescr = new SimpleStringProperty(column_linguadescr);
	}
	
	

}
