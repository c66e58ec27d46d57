/*
 * Carries one row of an operations list: nine text columns and one send flag, each wrapped in a
 * JavaFX property by the constructor. Getters unwrap to plain String or boolean values, and
 * setters replace the whole property. No method hands out the property objects, and every field is
 * non-null once the row is built. A caller therefore builds the row in one constructor call and
 * afterwards reads or overwrites single values.
 */
package belbezo.classi;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableOperazioniBelbezo {

	SimpleStringProperty column_id;
	SimpleStringProperty column_tipooperazione;
	SimpleStringProperty column_data;
	SimpleStringProperty column_numero;
	SimpleStringProperty column_arc;
	SimpleStringProperty column_progressivo;
	SimpleStringProperty column_datadoc;
	SimpleStringProperty column_numdoc;
	SimpleStringProperty column_descrcli;

	/**
	 * This is the only non-text column; its getter uses get- naming rather than is- and returns a
	 * primitive boolean.
	 */
	SimpleBooleanProperty column_invio;

	/**
	 * Argument order differs from field order: the boolean sits sixth, and the document number
	 * comes before the document date. Swapping those two strings at a call site still compiles but
	 * fills the wrong columns.
	 */
	public ColumnTableOperazioniBelbezo(String column_id, String column_tipooperazione, String column_data, String column_numero, String column_arc,
			boolean column_invio, String column_progressivo, String column_numdoc, String column_datadoc, String column_descrcli) {
		super();
		this.column_id = new SimpleStringProperty(column_id);
		this.column_tipooperazione = new SimpleStringProperty(column_tipooperazione);
		this.column_data = new SimpleStringProperty(column_data);
		this.column_numero = new SimpleStringProperty(column_numero);
		this.column_arc = new SimpleStringProperty(column_arc);
		this.column_invio = new SimpleBooleanProperty(column_invio);
		this.column_progressivo = new SimpleStringProperty(column_progressivo);
		this.column_numdoc = new SimpleStringProperty(column_numdoc);
		this.column_datadoc = new SimpleStringProperty(column_datadoc);
		this.column_descrcli = new SimpleStringProperty(column_descrcli);
	}

	public String getColumn_descrcli() {
		return column_descrcli.get();
	}

	/**
	 * Like every setter here, this installs a new property instead of updating the current one, so
	 * anything bound to the old property is not notified.
	 */
	public void setColumn_descrcli(String column_descrcli) {
		this.column_descrcli = new SimpleStringProperty(column_descrcli);
	}

	public String getColumn_datadoc() {
		return column_datadoc.get();
	}

	public void setColumn_datadoc(String column_datadoc) {
		this.column_datadoc = new SimpleStringProperty(column_datadoc);
	}

	public String getColumn_numdoc() {
		return column_numdoc.get();
	}

	public void setColumn_numdoc(String column_numdoc) {
		this.column_numdoc = new SimpleStringProperty(column_numdoc);
	}

	public String getColumn_progressivo() {
		return column_progressivo.get();
	}

	public void setColumn_progressivo(String column_progressivo) {
		this.column_progressivo = new SimpleStringProperty(column_progressivo);
	}

	/**
	 * Returns the flag's current value; a row built with false reports false until
	 * setColumn_invio(true) replaces the property.
	 */
	public boolean getColumn_invio() {
		return column_invio.get();
	}

	public void setColumn_invio(boolean column_invio) {
		this.column_invio = new SimpleBooleanProperty(column_invio);
	}

	public String getColumn_id() {
		return column_id.get();
	}

	public void setColumn_id(String column_id) {
		this.column_id = new SimpleStringProperty(column_id);
	}

	public String getColumn_tipooperazione() {
		return column_tipooperazione.get();
	}

	public void setColumn_tipooperazione(String column_tipooperazione) {
		this.column_tipooperazione = new SimpleStringProperty(column_tipooperazione);
	}

	public String getColumn_data() {
		return column_data.get();
	}

	public void setColumn_data(String column_data) {
		this.column_data = new SimpleStringProperty(column_data);
	}

	public String getColumn_numero() {
		return column_numero.get();
	}

	public void setColumn_numero(String column_numero) {
		this.column_numero = new SimpleStringProperty(column_numero);
	}

	public String getColumn_arc() {
		return column_arc.get();
	}

	public void setColumn_arc(String column_arc) {
		this.column_arc = new SimpleStringProperty(column_arc);
	}
}
