/*
 * Holds one row of a documents table as seven string values, each in a JavaFX
 * SimpleStringProperty. Construction wraps every argument, getters return the wrapped value, and
 * setters replace the property object rather than updating it.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableCertificati 
{
	/**
	 * Package-private fields; same-package code reading a property directly keeps the old object
	 * after a setter runs.
	 */
	SimpleStringProperty column_id;
	SimpleStringProperty column_brevedescrdoc;
	SimpleStringProperty column_linguabrevedescrdoc;
	SimpleStringProperty column_rifdoc;
	SimpleStringProperty column_linguarifdoc;  
	SimpleStringProperty column_tipodoc;
	SimpleStringProperty column_identificativodoc;
	
	/**
	 * Takes all seven strings in field order; nothing is validated, and a null argument gives a
	 * property holding null, returned unchanged by the getter.
	 */
	public ColumnTableCertificati(String column_id, String column_brevedescrdoc, String column_linguabrevedescrdoc, String column_rifdoc, String column_linguarifdoc, String column_tipodoc, String column_identificativodoc) {
		super();
		this.column_id = new SimpleStringProperty(column_id);
		this.column_brevedescrdoc = new SimpleStringProperty(column_brevedescrdoc);
		this.column_linguabrevedescrdoc = new SimpleStringProperty(column_linguabrevedescrdoc);
		this.column_rifdoc = new SimpleStringProperty(column_rifdoc);
		this.column_linguarifdoc = new SimpleStringProperty(column_linguarifdoc);
		this.column_tipodoc = new SimpleStringProperty(column_tipodoc);
		this.column_identificativodoc = new SimpleStringProperty(column_identificativodoc);
	}
	
	public String getColumn_id() {
		return column_id.get();
	}
	public void setColumn_id(String column_id) {
		// Replacing the field means any listener registered on the previous property keeps
		// observing the old value; the other setters in this class behave the same way.
		this.column_id = new SimpleStringProperty(column_id);
	}
	public String getColumn_brevedescrdoc() {
		return column_brevedescrdoc.get();
	}
	public void setColumn_brevedescrdoc(String column_brevedescrdoc) {
		this.column_brevedescrdoc = new SimpleStringProperty(column_brevedescrdoc);
	}
	public String getColumn_linguabrevedescrdoc() {
		return column_linguabrevedescrdoc.get();
	}
	public void setColumn_linguabrevedescrdoc(String column_linguabrevedescrdoc) {
		this.column_linguabrevedescrdoc = new SimpleStringProperty(column_linguabrevedescrdoc);
	}
	public String getColumn_rifdoc() {
		return column_rifdoc.get();
	}
	public void setColumn_rifdoc(String column_rifdoc) {
		this.column_rifdoc = new SimpleStringProperty(column_rifdoc);
	}
	public String getColumn_linguarifdoc() {
		return column_linguarifdoc.get();
	}
	public void setColumn_linguarifdoc(String column_linguarifdoc) {
		this.column_linguarifdoc = new SimpleStringProperty(column_linguarifdoc);
	}   
	public String getColumn_tipodoc() {
		return column_tipodoc.get();
	}
	public void setColumn_tipodoc(String column_tipodoc) {
		this.column_tipodoc = new SimpleStringProperty(column_tipodoc);
	}
	public String getColumn_identificativodoc() {
		return column_identificativodoc.get();
	}
	public void setColumn_identificativodoc(String column_identificativodoc) {
		this.column_identificativodoc = new SimpleStringProperty(column_identificativodoc);
	}

}
