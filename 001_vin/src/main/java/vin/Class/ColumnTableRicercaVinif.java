/*
 * Holds one search-result row: eight text values and a boolean flag, each in a JavaFX property.
 * The constructor wraps its arguments, getters read the property values, and setters replace the
 * property object instead of setting its value.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableRicercaVinif {
	/**
	 * Declared first but passed last to the constructor, so its place in the argument list differs
	 * from the field order.
	 */
	SimpleStringProperty column_id;
	SimpleStringProperty column_sigla;
	SimpleStringProperty column_serie;
	SimpleStringProperty column_numero;
	/**
	 * Kept as text; no date parsing or format check happens here.
	 */
	SimpleStringProperty column_data;
	SimpleStringProperty column_prodotto;
	SimpleStringProperty column_qta;
	SimpleStringProperty column_codoper;
	SimpleBooleanProperty column_invio;

	/**
	 * The parameter order (sigla, serie, numero, data, prodotto, qta, invio, codoper, id) differs
	 * from the field order. Eight of the nine parameters are Strings, so a misplaced argument
	 * still compiles.
	 */
	public ColumnTableRicercaVinif(String column_sigla, String column_serie,
			String column_numero, String column_data, String column_prodotto,
			String column_qta, Boolean column_invio, String column_codoper, String column_id) {
		super();
		this.column_sigla = new SimpleStringProperty(column_sigla);
		this.column_serie = new SimpleStringProperty(column_serie);
		this.column_numero = new SimpleStringProperty(column_numero);
		this.column_data = new SimpleStringProperty(column_data);
		this.column_prodotto = new SimpleStringProperty(column_prodotto);
		this.column_codoper = new SimpleStringProperty(column_codoper);
		this.column_qta = new SimpleStringProperty(column_qta);
		this.column_id = new SimpleStringProperty(column_id);
		// SimpleBooleanProperty takes a primitive boolean, so a null column_invio is unboxed here
		// and throws NullPointerException.
		this.column_invio = new SimpleBooleanProperty(column_invio);
	}
	
	public String getColumn_id(){
		return this.column_id.get();
	}
	public void setColumn_id(String column_id){
		this.column_id = new SimpleStringProperty(column_id);
	}
	
	public String getColumn_codoper(){
		return this.column_codoper.get();
	}
	public void setColumn_codoper(String column_codoper){
		this.column_codoper = new SimpleStringProperty(column_codoper);
	}
	
	/**
	 * Autoboxes the primitive stored value, so this never returns null.
	 */
	public Boolean getColumn_invio(){
		return this.column_invio.get();
	}
	/**
	 * Unboxes the argument the same way the constructor does, so passing null throws
	 * NullPointerException before the property is replaced.
	 */
	public void setColumn_invio(Boolean column_invio){
		this.column_invio = new SimpleBooleanProperty(column_invio);
	}
	
	public String getColumn_sigla(){
		return this.column_sigla.get();
	}
	public void setColumn_sigla(String column_sigla){
		this.column_sigla = new SimpleStringProperty(column_sigla);
	}
	
	public String getColumn_serie(){
		return this.column_serie.get();
	}
	public void setColumn_serie(String column_serie){
		this.column_serie = new SimpleStringProperty(column_serie);
	}
	
	public String getColumn_numero(){
		return this.column_numero.get();
	}
	public void setColumn_numero(String column_numero){
		this.column_numero = new SimpleStringProperty(column_numero);
	}
	
	public String getColumn_data(){
		return this.column_data.get();
	}
	public void setColumn_data(String column_data){
		this.column_data = new SimpleStringProperty(column_data);
	}
	
	public String getColumn_prodotto(){
		return this.column_prodotto.get();
	}
	public void setColumn_prodotto(String column_prodotto){
		this.column_prodotto = new SimpleStringProperty(column_prodotto);
	}
	
	public String getColumn_qta(){
		return this.column_qta.get();
	}
	public void setColumn_qta(String column_qta){
		this.column_qta = new SimpleStringProperty(column_qta);
	}


}
