/*
 * Holds five text values for one record as JavaFX string properties, filled in constructor
 * argument order. Getters unwrap the current string, and setters discard the old property and
 * store a new one, so earlier references to a property stop tracking the field.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableImbo {
	
	
	SimpleStringProperty column_id;
	SimpleStringProperty column_codice;
	SimpleStringProperty column_descrizione;
	SimpleStringProperty column_nrimb;
	SimpleStringProperty column_idarticolo;
	
	
	public ColumnTableImbo(String column_id, String column_codice, String column_descrizione, String column_nrimb,
			String column_idarticolo) {
		this.column_id = new SimpleStringProperty(column_id);
		this.column_codice = new SimpleStringProperty(column_codice);
		this.column_descrizione = new SimpleStringProperty(column_descrizione);
		// column_nrimb is kept as text, so counts are neither validated nor converted here.
		this.column_nrimb = new SimpleStringProperty(column_nrimb);
		this.column_idarticolo = new SimpleStringProperty(column_idarticolo);
	}
	
	
	/**
	 * Returns the stored string unchanged; null passed to the constructor or setter comes back as
	 * null.
	 */
	public String getColumn_idarticolo() {
		return column_idarticolo.get();
	}
	
	
	public void setColumn_idarticolo(String column_idarticolo) {
		// Same replace-not-update pattern as every setter here.
		this.column_idarticolo = new SimpleStringProperty(column_idarticolo);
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


	public String getColumn_nrimb() {
		return column_nrimb.get();
	}


	public void setColumn_nrimb(String column_nrimb) {
		this.column_nrimb = new SimpleStringProperty(column_nrimb);
	}
	
	
	
}
