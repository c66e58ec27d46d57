/*
 * Holds four text values for one record as JavaFX string properties, set in constructor argument
 * order. Getters unwrap the current strings, and setters replace each property object rather than
 * updating it, so earlier references stop reflecting the field.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableMotiviInso {
	
	
	SimpleStringProperty column_id;
	SimpleStringProperty column_codicemotivo;
	SimpleStringProperty column_infagg;
	SimpleStringProperty column_linguainfagg;
	
	
	/**
	 * No argument is checked; null or empty strings are stored as given and returned unchanged by
	 * the getters.
	 */
	public ColumnTableMotiviInso(String column_id, String column_codicemotivo, String column_infagg,
			String column_linguainfagg) {
		this.column_id = new SimpleStringProperty(column_id);
		this.column_codicemotivo = new SimpleStringProperty(column_codicemotivo);
		this.column_infagg = new SimpleStringProperty(column_infagg);
		this.column_linguainfagg = new SimpleStringProperty(column_linguainfagg);
	}


	public String getColumn_id() {
		return column_id.get();
	}


	public void setColumn_id(String column_id) {
		this.column_id = new SimpleStringProperty(column_id);
	}


	public String getColumn_codicemotivo() {
		return column_codicemotivo.get();
	}


	public void setColumn_codicemotivo(String column_codicemotivo) {
		this.column_codicemotivo = new SimpleStringProperty(column_codicemotivo);
	}


	public String getColumn_infagg() {
		return column_infagg.get();
	}


	public void setColumn_infagg(String column_infagg) {
		this.column_infagg = new SimpleStringProperty(column_infagg);
	}


	public String getColumn_linguainfagg() {
		return column_linguainfagg.get();
	}


	public void setColumn_linguainfagg(String column_linguainfagg) {
		// Same replace-not-update rule as the other setters.
		this.column_linguainfagg = new SimpleStringProperty(column_linguainfagg);
	}
	
	
	
	
	




}
