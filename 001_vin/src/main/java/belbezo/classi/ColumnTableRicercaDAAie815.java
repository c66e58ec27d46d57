/*
 * Holds one search-result row with up to eleven text values in JavaFX string properties. Two
 * constructors fill it: the eight-argument form leaves id_cod, progressivo_cod and
 * data_operazione_cod unset, while the eleven-argument form fills all of them. Getters for the
 * four *_cod fields return an empty string when the property was never created, so rows from
 * either constructor can be read the same way. The other getters rely on both constructors having
 * set their field.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableRicercaDAAie815 {


	/**
	 * This is the short form. tipo_doc_cod comes seventh here, and the other three *_cod
	 * properties stay null until their setters run.
	 */
	public ColumnTableRicercaDAAie815(String column_id, String column_arc, String column_numero,
			String column_dataoper, String column_progressivo, String column_tipooper, String tipo_doc_cod,
			String column_destinatario) {
		super();
		this.column_id = new SimpleStringProperty(column_id);
		this.column_arc =new SimpleStringProperty(column_arc);
		this.column_numero = new SimpleStringProperty(column_numero);
		this.column_dataoper = new SimpleStringProperty(column_dataoper);
		this.column_dataoper = new SimpleStringProperty(column_dataoper);
		this.column_progressivo = new SimpleStringProperty(column_progressivo);
		this.column_tipooper = new SimpleStringProperty(column_tipooper);
		this.tipo_doc_cod = new SimpleStringProperty(tipo_doc_cod);
		this.column_destinatario = new SimpleStringProperty(column_destinatario);
	}
	/**
	 * This is the full form. The four *_cod values sit between column_tipooper and
	 * column_destinatario, in the order id, tipo doc, progressivo, data operazione.
	 */
	public ColumnTableRicercaDAAie815(String column_id, String column_arc, String column_numero,
			String column_dataoper, String column_progressivo, String column_tipooper, String id_cod, String tipo_doc_cod, String progressivo_cod,
			String data_operazione_cod,String column_destinatario) {
		super();
		this.column_id = new SimpleStringProperty(column_id);
		this.column_arc =new SimpleStringProperty(column_arc);
		this.column_numero = new SimpleStringProperty(column_numero);
		this.column_dataoper = new SimpleStringProperty(column_dataoper);
		this.column_dataoper = new SimpleStringProperty(column_dataoper);
		this.column_progressivo = new SimpleStringProperty(column_progressivo);
		this.column_tipooper = new SimpleStringProperty(column_tipooper);
		this.id_cod  = new SimpleStringProperty(id_cod);
		this.tipo_doc_cod  = new SimpleStringProperty(tipo_doc_cod);
		this.progressivo_cod = new SimpleStringProperty(progressivo_cod);
		this.data_operazione_cod = new SimpleStringProperty(data_operazione_cod);
		this.column_destinatario = new SimpleStringProperty(column_destinatario);
	}

	/**
	 * Both constructors set this field from their last argument, so unlike the *_cod getters it
	 * needs no null fallback.
	 */
	public String getColumn_destinatario() {
		return column_destinatario.get();
	}

	public void setColumn_destinatario(String column_destinatario) {
		this.column_destinatario = new SimpleStringProperty(column_destinatario);
	}
	public String getId_cod() {
		// The empty-string fallback covers only a field that was never assigned. After
		// setId_cod(null) the field holds a property whose value is null, so this returns null,
		// not an empty string.
		return id_cod==null?"":id_cod.get();
	}
	public void setId_cod(String id_cod) {
		this.id_cod = new SimpleStringProperty(id_cod);
	}
	public String getTipo_doc_cod() {
		return tipo_doc_cod==null?"":tipo_doc_cod.get();
	}
	public void setTipo_doc_cod(String tipo_doc_cod) {
		this.tipo_doc_cod = new SimpleStringProperty(tipo_doc_cod);
	}
	public String getProgressivo_cod() {
		return progressivo_cod==null?"":progressivo_cod.get();
	}
	public void setProgressivo_cod(String progressivo_cod) {
		this.progressivo_cod = new SimpleStringProperty(progressivo_cod);
	}
	public String getData_operazione_cod() {
		return data_operazione_cod==null?"":data_operazione_cod.get();
	}
	public void setData_operazione_cod(String data_operazione_cod) {
		this.data_operazione_cod = new SimpleStringProperty(data_operazione_cod);
	}
	public String getColumn_tipooper() {
		return column_tipooper.get();
	}
	public void setColumn_tipooper(String column_tipooper) {
		this.column_tipooper = new SimpleStringProperty(column_tipooper);
	}
	public String getColumn_progressivo() {
		return column_progressivo.get();
	}
	public void setColumn_progressivo(String column_progressivo) {
		this.column_progressivo = new SimpleStringProperty(column_progressivo);
	}
	/**
	 * These declarations follow the first accessors. Both constructors set every column_* field,
	 * so their getters call get without a null check.
	 */
	SimpleStringProperty column_id;
	SimpleStringProperty column_arc;
	SimpleStringProperty column_numero;
	SimpleStringProperty column_dataoper;
	SimpleStringProperty column_progressivo;
	SimpleStringProperty column_tipooper;
	SimpleStringProperty id_cod;
	SimpleStringProperty tipo_doc_cod;
	SimpleStringProperty progressivo_cod;
	SimpleStringProperty data_operazione_cod;
	SimpleStringProperty column_destinatario;

	public String getColumn_id() {
		return column_id.get();
	}
	public void setColumn_id(String column_id) {
		this.column_id = new SimpleStringProperty(column_id);
	}
	public String getColumn_arc() {
		return column_arc.get();
	}
	public void setColumn_arc(String column_arc) {
		// Replaces the property object, so a binding made on the old one keeps the old value.
		this.column_arc =new SimpleStringProperty(column_arc) ;
	}
	public String getColumn_numero() {
		return column_numero.get();
	}
	public void setColumn_numero(String column_numero) {
		this.column_numero = new SimpleStringProperty(column_numero);
	}
	public String getColumn_dataoper() {
		return column_dataoper.get();
	}
	public void setColumn_dataoper(String column_dataoper) {
		this.column_dataoper = new SimpleStringProperty(column_dataoper);
	}




}
