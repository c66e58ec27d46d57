/*
 * Holds one row of a table as eight string values in JavaFX SimpleStringProperty wrappers, plus a
 * list of ColumnTableMotiviInso rows attached to it. The constructor wraps each string argument,
 * getters read the value with get(), and setters replace the whole property object. The list is
 * kept by reference, so the row and whoever built it share the same list instance.
 */
package belbezo.classi;

import java.util.List;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableCaloEcc 
{
	SimpleStringProperty column_id;
	SimpleStringProperty column_progressivoart;
	SimpleStringProperty column_cpacaloecc;
	SimpleStringProperty column_qtacaloecc;
	SimpleStringProperty column_indcaloecc;
	SimpleStringProperty column_caloecc;
	SimpleStringProperty column_descrcaloecc;
	SimpleStringProperty column_descrcpacaloecc;
	/**
	 * Not wrapped in a property; holds exactly the list reference passed in, including null.
	 */
	List<ColumnTableMotiviInso> lista;
	
	/**
	 * Parameter order differs from field order: lista comes sixth, between column_caloecc and
	 * column_progressivoart, and the two description strings come last, so positional mix-ups
	 * among the string arguments compile without error.
	 */
	public ColumnTableCaloEcc(String column_id, String column_cpacaloecc, String column_qtacaloecc, String column_indcaloecc, String column_caloecc, List<ColumnTableMotiviInso> lista, String column_progressivoart, String column_descrcaloecc, String column_descrcpacaloecc) {
		super();
		this.column_id = new SimpleStringProperty(column_id);
		this.column_cpacaloecc = new SimpleStringProperty(column_cpacaloecc);
		this.column_qtacaloecc = new SimpleStringProperty(column_qtacaloecc);
		this.column_indcaloecc = new SimpleStringProperty(column_indcaloecc);
		this.column_progressivoart = new SimpleStringProperty(column_progressivoart);
		this.column_caloecc = new SimpleStringProperty(column_caloecc);
		this.column_descrcaloecc = new SimpleStringProperty(column_descrcaloecc);
		this.column_descrcpacaloecc = new SimpleStringProperty(column_descrcpacaloecc);
		// Stores the caller's reference without copying, so later additions or removals the caller
		// makes on that list show up through getLista, and the reverse.
		this.lista = lista;
	}
	
	public String getColumn_descrcaloecc() {
		return column_descrcaloecc.get();
	}
	public void setColumn_descrcaloecc(String column_descrcaloecc) {
		// Like every setter here, swaps in a new property rather than updating the old one, so
		// observers of the previous property keep its old value.
		this.column_descrcaloecc = new SimpleStringProperty(column_descrcaloecc);
	}
	
	public String getColumn_descrcpacaloecc() {
		return column_descrcpacaloecc.get();
	}
	public void setColumn_descrcpacaloecc(String column_descrcpacaloecc) {
		this.column_descrcpacaloecc = new SimpleStringProperty(column_descrcpacaloecc);
	}
	
	public String getColumn_progressivoart() {
		return column_progressivoart.get();
	}
	public void setColumn_progressivoart(String column_progressivoart) {
		this.column_progressivoart = new SimpleStringProperty(column_progressivoart);
	}
	
	public String getColumn_id() {
		return column_id.get();
	}
	public void setColumn_id(String column_id) {
		this.column_id = new SimpleStringProperty(column_id);
	}
	public String getColumn_cpacaloecc() {
		return column_cpacaloecc.get();
	}
	public void setColumn_cpacaloecc(String column_cpacaloecc) {
		this.column_cpacaloecc = new SimpleStringProperty(column_cpacaloecc);
	}
	public String getColumn_qtacaloecc() {
		return column_qtacaloecc.get();
	}
	public void setColumn_qtacaloecc(String column_qtacaloecc) {
		this.column_qtacaloecc = new SimpleStringProperty(column_qtacaloecc);
	}
	public String getColumn_indcaloecc() {
		return column_indcaloecc.get();
	}
	public void setColumn_indcaloecc(String column_indcaloecc) {
		this.column_indcaloecc = new SimpleStringProperty(column_indcaloecc);
	}
	public String getColumn_caloecc() {
		return column_caloecc.get();
	}
	public void setColumn_caloecc(String column_caloecc) {
		this.column_caloecc = new SimpleStringProperty(column_caloecc);
	}

	/**
	 * Returns the stored list itself, so a caller that modifies it changes this row's contents
	 * directly.
	 */
	public List<ColumnTableMotiviInso> getLista() {
		return lista;
	}

	public void setLista(List<ColumnTableMotiviInso> lista) {
		this.lista = lista;
	}

}
