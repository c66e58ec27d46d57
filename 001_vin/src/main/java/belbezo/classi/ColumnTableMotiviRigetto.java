/*
 * Holds six text values for one record as JavaFX string properties. The accessors come before the
 * constructor in the file, but the constructor still runs first and fills every field, so no
 * getter meets an unset field on a constructed object. Setters replace the property object instead
 * of calling set, so listeners on the earlier property miss changes.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableMotiviRigetto {
	
	
	SimpleStringProperty column_id;
	SimpleStringProperty column_codicemotivo;
	SimpleStringProperty column_infagg;
	SimpleStringProperty column_linguainfagg;
	/**
	 * column_descrlinguainfagg and column_descrmotivo are extra fields beyond the four this class
	 * shares by name with ColumnTableMotiviInso; the two classes are unrelated types, so neither
	 * converts into the other.
	 */
	SimpleStringProperty column_descrlinguainfagg;
	SimpleStringProperty column_descrmotivo;
	
	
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
		this.column_linguainfagg = new SimpleStringProperty(column_linguainfagg);
	}
	public String getColumn_descrlinguainfagg() {
		return column_descrlinguainfagg.get();
	}
	public void setColumn_descrlinguainfagg(String column_descrlinguainfagg) {
		this.column_descrlinguainfagg = new SimpleStringProperty(column_descrlinguainfagg);
	}
	public String getColumn_descrmotivo() {
		return column_descrmotivo.get();
	}
	public void setColumn_descrmotivo(String column_descrmotivo) {
		this.column_descrmotivo = new SimpleStringProperty(column_descrmotivo);
	}
	/**
	 * Arguments follow field order, with the two description strings last.
	 */
	public ColumnTableMotiviRigetto(String column_id, String column_codicemotivo, String column_infagg,
			String column_linguainfagg, String column_descrlinguainfagg, String column_descrmotivo) {
		this.column_id = new SimpleStringProperty(column_id);
		this.column_codicemotivo = new SimpleStringProperty(column_codicemotivo);
		this.column_infagg = new SimpleStringProperty(column_infagg);
		this.column_linguainfagg = new SimpleStringProperty(column_linguainfagg);
		this.column_descrlinguainfagg = new SimpleStringProperty(column_descrlinguainfagg);
		this.column_descrmotivo = new SimpleStringProperty(column_descrmotivo);
	}

	



}
