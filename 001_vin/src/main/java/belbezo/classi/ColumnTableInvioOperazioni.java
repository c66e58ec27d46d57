/*
 * Holds one record of nine text values plus a boolean flag, column_invio, each in its own JavaFX
 * property built by the constructor. Getters unwrap current values, and setters replace the
 * property object, so a listener attached before a setter call keeps watching the discarded
 * property. Dates and numbers are kept as strings with no parsing or validation.
 */
package belbezo.classi;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableInvioOperazioni {
	
	
	SimpleStringProperty column_id;
	SimpleStringProperty column_dataoper;
	SimpleStringProperty column_datasped;
	SimpleStringProperty column_numerodaa;
	SimpleStringProperty column_arc;
	SimpleStringProperty column_codiceoper;
	SimpleStringProperty column_datadoc;
	SimpleStringProperty column_numerodoc;
	SimpleStringProperty column_descrizione;
	/**
	 * Primitive boolean property, so getColumn_invio returns true or false and the constructor
	 * cannot receive null for it.
	 */
	SimpleBooleanProperty column_invio;
	
	
	
	/**
	 * Arguments do not follow the field order: column_codiceoper is second, the boolean
	 * column_invio sits seventh, and column_numerodoc precedes column_datadoc, so swapping two
	 * adjacent string arguments still compiles.
	 */
	public ColumnTableInvioOperazioni(String column_id, String column_codiceoper, String column_dataoper,
			String column_datasped, String column_numerodaa, String column_arc, boolean column_invio, String column_numerodoc, String column_datadoc, String column_descrizione) {
		this.column_id = new SimpleStringProperty(column_id);
		this.column_codiceoper = new SimpleStringProperty(column_codiceoper);
		this.column_dataoper = new SimpleStringProperty(column_dataoper);
		this.column_datasped = new SimpleStringProperty(column_datasped);
		this.column_numerodaa = new SimpleStringProperty(column_numerodaa);
		this.column_arc = new SimpleStringProperty(column_arc);
		this.column_numerodoc = new SimpleStringProperty(column_numerodoc);
		this.column_datadoc = new SimpleStringProperty(column_datadoc);
		this.column_descrizione = new SimpleStringProperty(column_descrizione);
		// Each field gets an independent property, so the assignment order does not matter; no
		// field depends on another.
		this.column_invio = new SimpleBooleanProperty(column_invio);
	}
	
	
	/**
	 * Returns the date text as stored; null comes back as null.
	 */
	public String getColumn_datadoc() {
		return column_datadoc.get();
	}
	
	
	public void setColumn_datadoc(String column_datadoc) {
		this.column_datadoc = new SimpleStringProperty(column_datadoc);
	}


	public String getColumn_numerodoc() {
		return column_numerodoc.get();
	}


	public void setColumn_numerodoc(String column_numerodoc) {
		this.column_numerodoc = new SimpleStringProperty(column_numerodoc);
	}


	public String getColumn_descrizione() {
		return column_descrizione.get();
	}


	public void setColumn_descrizione(String column_descrizione) {
		this.column_descrizione = new SimpleStringProperty(column_descrizione);
	}


	public String getColumn_codiceoper() {
		return column_codiceoper.get();
	}
	
	
	public void setColumn_codiceoper(String column_codiceoper) {
		this.column_codiceoper = new SimpleStringProperty(column_codiceoper);
	}


	public String getColumn_id() {
		return column_id.get();
	}


	public void setColumn_id(String column_id) {
		this.column_id = new SimpleStringProperty(column_id);
	}


	public String getColumn_dataoper() {
		return column_dataoper.get();
	}


	public void setColumn_dataoper(String column_dataoper) {
		this.column_dataoper = new SimpleStringProperty(column_dataoper);
	}


	public String getColumn_datasped() {
		return column_datasped.get();
	}


	public void setColumn_datasped(String column_datasped) {
		this.column_datasped = new SimpleStringProperty(column_datasped);
	}


	public String getColumn_numerodaa() {
		return column_numerodaa.get();
	}


	public void setColumn_numerodaa(String column_numerodaa) {
		this.column_numerodaa = new SimpleStringProperty(column_numerodaa);
	}


	public String getColumn_arc() {
		return column_arc.get();
	}


	public void setColumn_arc(String column_arc) {
		this.column_arc = new SimpleStringProperty(column_arc);
	}


	public boolean getColumn_invio() {
		return column_invio.get();
	}


	/**
	 * Stores a new SimpleBooleanProperty, so code bound to the old property sees no change.
	 */
	public void setColumn_invio(boolean column_invio) {
		this.column_invio = new SimpleBooleanProperty(column_invio);
	}
	
	
	
	
	

}
