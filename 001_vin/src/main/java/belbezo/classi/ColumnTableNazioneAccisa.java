/*
 * Holds one table row made of four text values wrapped in JavaFX string properties and two
 * CodiceDescrizione objects kept as given. The constructor creates every field, so getters can
 * unwrap without null checks. Setters swap in a new property or reference rather than updating the
 * old one, and no method exposes the property objects themselves.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

import vin.Class.CodiceDescrizione;

public class ColumnTableNazioneAccisa {
	SimpleStringProperty column_id;
	/**
	 * Kept as the very object passed in, with no copy and no property wrapper, so this row and the
	 * caller share that instance.
	 */
	CodiceDescrizione column_nazione;
	CodiceDescrizione column_cpa;
	/**
	 * The grade bounds are plain text: nothing here parses them or checks that the minimum does
	 * not exceed the maximum.
	 */
	SimpleStringProperty column_gradomin;
	SimpleStringProperty column_gradomax;
	SimpleStringProperty column_aliquota;

	public ColumnTableNazioneAccisa(String column_id, CodiceDescrizione column_nazione, CodiceDescrizione column_cpa, String column_gradomin,
			String column_gradomax, String column_aliquota) {
		super();
		this.column_id = new SimpleStringProperty(column_id);
		this.column_nazione = column_nazione;
		this.column_cpa = column_cpa;
		this.column_gradomin = new SimpleStringProperty(column_gradomin);
		this.column_gradomax = new SimpleStringProperty(column_gradomax);
		this.column_aliquota = new SimpleStringProperty(column_aliquota);
	}

	public String getColumn_id() {
		return column_id.get();
	}

	/**
	 * Builds a fresh property instead of calling set on the existing one, so a listener or binding
	 * on the earlier property keeps the old value.
	 */
	public void setColumn_id(String column_id) {
		this.column_id = new SimpleStringProperty(column_id);
	}

	public CodiceDescrizione getColumn_nazione() {
		return column_nazione;
	}

	public void setColumn_nazione(CodiceDescrizione column_nazione) {
		this.column_nazione = column_nazione;
	}


	public CodiceDescrizione getColumn_cpa() {
		return column_cpa;
	}

	public void setColumn_cpa(CodiceDescrizione column_cpa) {
		this.column_cpa = column_cpa;
	}

	public String getColumn_gradomin() {
		return column_gradomin.get();
	}

	public void setColumn_gradomin(String column_gradomin) {
		this.column_gradomin = new SimpleStringProperty(column_gradomin);
	}

	public String getColumn_gradomax() {
		return column_gradomax.get();
	}

	public void setColumn_gradomax(String column_gradomax) {
		this.column_gradomax = new SimpleStringProperty(column_gradomax);
	}

	public String getColumn_aliquota() {
		return column_aliquota.get();
	}

	public void setColumn_aliquota(String column_aliquota) {
		this.column_aliquota = new SimpleStringProperty(column_aliquota);
	}


}
