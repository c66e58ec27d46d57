/*
 * Holds one product row: nineteen product attributes, four commercial-description and brand
 * strings with their languages, and a list of ColumnTableImbo entries. The constructor wraps every
 * string in a JavaFX property and keeps the list exactly as passed. Getters unwrap properties to
 * plain Strings and setters replace them with new ones. Data moves one way: a caller supplies all
 * twenty-four arguments at once and later reads values back, with nothing parsed, converted or
 * validated in between.
 */
package belbezo.classi;

import java.util.List;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableProdottoEAD {

	/**
	 * Measures such as capacity, weights, grades and density are all stored as text in whatever
	 * format the caller supplied. No arithmetic, unit handling or range check happens in this
	 * class.
	 */
	SimpleStringProperty column_id;
	SimpleStringProperty column_codice;
	SimpleStringProperty column_codicenc;
	SimpleStringProperty column_descrizione;
	SimpleStringProperty column_cpa;
	SimpleStringProperty column_capacita;
	SimpleStringProperty column_pesolordo;
	SimpleStringProperty column_pesonetto;
	SimpleStringProperty column_taric;
	SimpleStringProperty column_cadd;
	SimpleStringProperty column_aams;
	SimpleStringProperty column_gradoalcolico;
	SimpleStringProperty column_gradoplato;
	SimpleStringProperty column_densita;
	SimpleStringProperty column_categoriavino;
	SimpleStringProperty column_zonacoltivazione;
	SimpleStringProperty column_dimensioniprod;
	SimpleStringProperty column_codiceprodotto;
	SimpleStringProperty column_tipostoccaggio;

	/**
	 * These four lack the column_ prefix and are declared apart, yet they are filled and exposed
	 * exactly like the other strings.
	 */
	SimpleStringProperty descrizione_commerciale;
	SimpleStringProperty lingua_descrcomm;
	SimpleStringProperty marchio_prod;
	SimpleStringProperty lingua_marchioprod;

	/**
	 * Nested packaging rows; this is the only field not wrapped in a property.
	 */
	List<ColumnTableImbo> column_lista;

	/**
	 * Parameter order does not follow field order: codiceprodotto and tipostoccaggio come 18th and
	 * 19th, the list 20th, and the four commercial strings last, at positions 21 to 24. With this
	 * many same-typed arguments a shifted call still compiles, so recheck positions at every call
	 * site when adding a field.
	 */
	public ColumnTableProdottoEAD(String column_id, String column_codice, String column_codicenc, String column_descrizione, String column_cpa,
			String column_capacita, String column_pesolordo, String column_pesonetto, String column_taric, String column_cadd, String column_aams,
			String column_gradoalcolico, String column_gradoplato, String column_densita, String column_categoriavino, String column_zonacoltivazione,
			String column_dimensioniprod, String column_codiceprodotto, String column_tipostoccaggio, List<ColumnTableImbo> column_lista,
			String descrizione_commerciale, String lingua_descrcomm, String marchio_prod, String lingua_marchioprod) {
		super();
		this.column_id = new SimpleStringProperty(column_id);
		this.column_codice = new SimpleStringProperty(column_codice);
		// Assigned out of declaration order; this has no effect because each statement targets a
		// distinct field.
		this.column_codiceprodotto = new SimpleStringProperty(column_codiceprodotto);
		this.column_codicenc = new SimpleStringProperty(column_codicenc);
		this.column_descrizione = new SimpleStringProperty(column_descrizione);
		this.column_cpa = new SimpleStringProperty(column_cpa);
		this.column_capacita = new SimpleStringProperty(column_capacita);
		this.column_pesolordo = new SimpleStringProperty(column_pesolordo);
		this.column_pesonetto = new SimpleStringProperty(column_pesonetto);
		this.column_taric = new SimpleStringProperty(column_taric);
		this.column_cadd = new SimpleStringProperty(column_cadd);
		this.column_aams = new SimpleStringProperty(column_aams);
		this.column_gradoalcolico = new SimpleStringProperty(column_gradoalcolico);
		this.column_gradoplato = new SimpleStringProperty(column_gradoplato);
		this.column_densita = new SimpleStringProperty(column_densita);
		this.column_categoriavino = new SimpleStringProperty(column_categoriavino);
		this.column_zonacoltivazione = new SimpleStringProperty(column_zonacoltivazione);
		this.column_dimensioniprod = new SimpleStringProperty(column_dimensioniprod);
		this.column_tipostoccaggio = new SimpleStringProperty(column_tipostoccaggio);

		// A null argument still yields a non-null property whose get returns null, so the matching
		// getter returns null rather than throwing.
		this.descrizione_commerciale = new SimpleStringProperty(descrizione_commerciale);
		this.lingua_descrcomm = new SimpleStringProperty(lingua_descrcomm);
		this.marchio_prod = new SimpleStringProperty(marchio_prod);
		this.lingua_marchioprod = new SimpleStringProperty(lingua_marchioprod);

		// The list is kept by reference, not copied. Later changes made through the caller's
		// reference, or through getColumn_lista, alter this row, and a null argument is stored as
		// null.
		this.column_lista = column_lista;

	}

	public String getDescrizione_commerciale() {
		return descrizione_commerciale.get();
	}

	/**
	 * Installs a new property object, so listeners on the earlier property do not see the change.
	 */
	public void setDescrizione_commerciale(String descrizione_commerciale) {
		this.descrizione_commerciale = new SimpleStringProperty(descrizione_commerciale);
	}

	public String getLingua_descrcomm() {
		return lingua_descrcomm.get();
	}

	public void setLingua_descrcomm(String lingua_descrcomm) {
		this.lingua_descrcomm = new SimpleStringProperty(lingua_descrcomm);
	}

	public String getMarchio_prod() {
		return marchio_prod.get();
	}

	public void setMarchio_prod(String marchio_prod) {
		this.marchio_prod = new SimpleStringProperty(marchio_prod);
	}

	public String getLingua_marchioprod() {
		return lingua_marchioprod.get();
	}

	public void setLingua_marchioprod(String lingua_marchioprod) {
		this.lingua_marchioprod = new SimpleStringProperty(lingua_marchioprod);
	}

	/**
	 * Returns the same list instance the row holds, so callers share it rather than receive a
	 * copy.
	 */
	public List<ColumnTableImbo> getColumn_lista() {
		return column_lista;
	}

	/**
	 * Replaces the reference outright; the previous list is no longer reachable from this row.
	 */
	public void setColumn_lista(List<ColumnTableImbo> column_lista) {
		this.column_lista = column_lista;
	}

	public String getColumn_tipostoccaggio() {
		return column_tipostoccaggio.get();
	}

	public void setColumn_tipostoccaggio(String column_tipostoccaggio) {
		this.column_tipostoccaggio = new SimpleStringProperty(column_tipostoccaggio);
	}

	public String getColumn_codiceprodotto() {
		return column_codiceprodotto.get();
	}

	public void setColumn_codiceprodotto(String column_codiceprodotto) {
		this.column_codiceprodotto = new SimpleStringProperty(column_codiceprodotto);
	}

	/**
	 * Every string getter unwraps its property. The fields are never null after construction, so
	 * these calls do not fail, though the String returned may itself be null.
	 */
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

	public String getColumn_codicenc() {
		return column_codicenc.get();
	}

	public void setColumn_codicenc(String column_codicenc) {
		this.column_codicenc = new SimpleStringProperty(column_codicenc);
	}

	public String getColumn_descrizione() {
		return column_descrizione.get();
	}

	public void setColumn_descrizione(String column_descrizione) {
		this.column_descrizione = new SimpleStringProperty(column_descrizione);
	}

	public String getColumn_cpa() {
		return column_cpa.get();
	}

	public void setColumn_cpa(String column_cpa) {
		this.column_cpa = new SimpleStringProperty(column_cpa);
	}

	public String getColumn_capacita() {
		return column_capacita.get();
	}

	public void setColumn_capacita(String column_capacita) {
		this.column_capacita = new SimpleStringProperty(column_capacita);
	}

	public String getColumn_pesolordo() {
		return column_pesolordo.get();
	}

	public void setColumn_pesolordo(String column_pesolordo) {
		this.column_pesolordo = new SimpleStringProperty(column_pesolordo);
	}

	public String getColumn_cadd() {
		return column_cadd.get();
	}

	public void setColumn_cadd(String column_cadd) {
		this.column_cadd = new SimpleStringProperty(column_cadd);
	}

	public String getColumn_aams() {
		return column_aams.get();
	}

	public void setColumn_aams(String column_aams) {
		this.column_aams = new SimpleStringProperty(column_aams);
	}

	public String getColumn_densita() {
		return column_densita.get();
	}

	public void setColumn_densita(String column_densita) {
		this.column_densita = new SimpleStringProperty(column_densita);
	}

	public String getColumn_categoriavino() {
		return column_categoriavino.get();
	}

	public void setColumn_categoriavino(String column_categoriavino) {
		this.column_categoriavino = new SimpleStringProperty(column_categoriavino);
	}

	/**
	 * Net and gross weight are independent strings. A caller comparing them must parse both,
	 * because no relation between them is kept here.
	 */
	public String getColumn_pesonetto() {
		return column_pesonetto.get();
	}

	public void setColumn_pesonetto(String column_pesonetto) {
		this.column_pesonetto = new SimpleStringProperty(column_pesonetto);
	}

	public String getColumn_taric() {
		return column_taric.get();
	}

	public void setColumn_taric(String column_taric) {
		this.column_taric = new SimpleStringProperty(column_taric);
	}

	public String getColumn_gradoalcolico() {
		return column_gradoalcolico.get();
	}

	public void setColumn_gradoalcolico(String column_gradoalcolico) {
		this.column_gradoalcolico = new SimpleStringProperty(column_gradoalcolico);
	}

	public String getColumn_gradoplato() {
		return column_gradoplato.get();
	}

	public void setColumn_gradoplato(String column_gradoplato) {
		this.column_gradoplato = new SimpleStringProperty(column_gradoplato);
	}

	public String getColumn_zonacoltivazione() {
		return column_zonacoltivazione.get();
	}

	public void setColumn_zonacoltivazione(String column_zonacoltivazione) {
		this.column_zonacoltivazione = new SimpleStringProperty(column_zonacoltivazione);
	}

	/**
	 * Every one of the twenty-three string fields has exactly one getter and one setter of this
	 * same shape.
	 */
	public String getColumn_dimensioniprod() {
		return column_dimensioniprod.get();
	}

	public void setColumn_dimensioniprod(String column_dimensioniprod) {
		this.column_dimensioniprod = new SimpleStringProperty(column_dimensioniprod);
	}

}
