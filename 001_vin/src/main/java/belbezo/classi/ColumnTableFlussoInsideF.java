/*
 * Keeps ten text values and one boolean flag for a single record, each wrapped in its own JavaFX
 * property created by the constructor. Getters read the current property value. Setters swap in a
 * newly built property rather than updating the existing one, so a listener or binding attached to
 * an earlier property object does not see later changes. Fields are package-private, so other
 * classes in belbezo.classi can reach the property objects directly, while code elsewhere only
 * gets plain values. Nothing is parsed or validated: amounts and the date are held as whatever
 * strings the caller passes, including null.
 */
package belbezo.classi;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableFlussoInsideF {
    /**
     * Set from the tenth constructor argument; unlike the other fields it is a boolean property,
     * so its getter returns a primitive and never null.
     */
    SimpleBooleanProperty column_invio;
	SimpleStringProperty column_partefissab;
	/**
	 * The column_importoimp through column_importodisponibile fields are plain strings, so sums or
	 * comparisons between them need parsing by the caller, and nothing here checks their format.
	 */
	SimpleStringProperty column_importoimp;
	SimpleStringProperty column_importorientro;
	SimpleStringProperty column_importoversato;
	SimpleStringProperty column_importoscaduto;
	SimpleStringProperty column_importodisponibile;
	SimpleStringProperty column_cogarante;
	SimpleStringProperty column_noteb;
	SimpleStringProperty column_datamov;
	SimpleStringProperty column_id;


	/**
	 * Arguments run in a different order from the fields: the nine strings come first, then the
	 * boolean, then column_id last, so swapping two adjacent string arguments still compiles.
	 */
	public ColumnTableFlussoInsideF(String column_partefissab, String column_importoimp, String column_importorientro,
									String column_importoversato, String column_importoscaduto,String column_importodisponibile,
									String column_cogarante,String column_noteb, String column_datamov, boolean column_invio, String column_id) {
		this.column_partefissab = new SimpleStringProperty(column_partefissab);
		this.column_importoimp = new SimpleStringProperty(column_importoimp);
		this.column_importorientro = new SimpleStringProperty(column_importorientro);
		this.column_importoversato = new SimpleStringProperty(column_importoversato);
		this.column_importoscaduto = new SimpleStringProperty(column_importoscaduto);
		this.column_importodisponibile = new SimpleStringProperty(column_importodisponibile);
		this.column_cogarante = new SimpleStringProperty(column_cogarante);
		this.column_noteb = new SimpleStringProperty(column_noteb);
		this.column_datamov = new SimpleStringProperty(column_datamov);
		this.column_id = new SimpleStringProperty(column_id);
		this.column_invio = new SimpleBooleanProperty(column_invio);
	}

	public String getColumn_id() {
		return column_id.get();
	}

	public void setColumn_id(String column_id) {
		// Builds a new property instead of calling set on the existing one; every setter in this
		// class follows the same pattern.
		this.column_id = new SimpleStringProperty(column_id);
	}

	public boolean getColumn_invio() {
		return column_invio.get();
	}

	public void setColumn_invio(boolean column_invio) {
		this.column_invio = new SimpleBooleanProperty(column_invio);
	}

	public String getColumn_datamov() {
		return column_datamov.get();
	}

	public void setColumn_datamov(String column_datamov) {
		this.column_datamov = new SimpleStringProperty(column_datamov);
	}

	public String getColumn_partefissab() {
		return column_partefissab.get();
	}

	public void setColumn_partefissab(String column_partefissab) {
		this.column_partefissab = new SimpleStringProperty(column_partefissab);
	}

	public String getColumn_importoimp() {
		return column_importoimp.get();
	}

	public void setColumn_importoimp(String column_importoimp) {
		this.column_importoimp = new SimpleStringProperty(column_importoimp);
	}

	public String getColumn_importorientro() {
		return column_importorientro.get();
	}

	public void setColumn_importorientro(String column_importorientro) {
		this.column_importorientro = new SimpleStringProperty(column_importorientro);
	}

	public String getColumn_importoversato() {
		return column_importoversato.get();
	}

	public void setColumn_importoversato(String column_importoversato) {
		this.column_importoversato = new SimpleStringProperty(column_importoversato);
	}

	public String getColumn_importoscaduto() {
		return column_importoscaduto.get();
	}

	public void setColumn_importoscaduto(String column_importoscaduto) {
		this.column_importoscaduto = new SimpleStringProperty(column_importoscaduto);
	}

	public String getColumn_importodisponibile() {
		return column_importodisponibile.get();
	}

	public void setColumn_importodisponibile(String column_importodisponibile) {
		this.column_importodisponibile = new SimpleStringProperty(column_importodisponibile);
	}

	public String getColumn_cogarante() {
		return column_cogarante.get();
	}

	public void setColumn_cogarante(String column_cogarante) {
		this.column_cogarante = new SimpleStringProperty(column_cogarante);
	}

	public String getColumn_noteb() {
		return column_noteb.get();
	}

	public void setColumn_noteb(String column_noteb) {
		this.column_noteb = new SimpleStringProperty(column_noteb);
	}



}
