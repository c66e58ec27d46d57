/*
 * Holds one table row of an integer identifier and eleven text values, each kept in a public
 * JavaFX property. The constructor wraps its arguments, the getters unwrap the current values, and
 * the setters put new property objects in place. Public fields let other code reach the properties
 * without the accessors, and a field replaced that way is what later getters return.
 */
package vin.Class;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableCatastale {
	/**
	 * Every field is public and non-final, so any class can swap a property object out from under
	 * a caller holding the old one.
	 */
	public SimpleIntegerProperty column_id;
	public SimpleStringProperty column_idforn;
	public SimpleStringProperty column_codvigna;
	public SimpleStringProperty column_toponimo;
	public SimpleStringProperty column_sestosufila;
	public SimpleStringProperty column_sestotrafila;
	public SimpleStringProperty column_areasigc;
	public SimpleStringProperty column_comune;
	public SimpleStringProperty column_nrpiante;
	public SimpleStringProperty column_resaperettaro;
	public SimpleStringProperty column_annoimpianto;
	public SimpleStringProperty column_datamod;
	

	/**
	 * Arguments are positional: the int identifier, then eleven strings in the parameter order
	 * shown. The assignment order below differs, but only the parameter order matters to callers,
	 * and two swapped strings still compile.
	 */
	public ColumnTableCatastale(int column_id, String column_idforn,String column_codvigna,String column_toponimo,
			String column_sestosufila,String column_sestotrafila,String column_areasigc,String column_comune,
			String column_nrpiante,String column_resaperettaro,String column_annoimpianto,String column_datamod) {
		
		// Assignments follow their own order, which has no effect, since each one targets a
		// distinct field and none reads another.
		this.column_id = new SimpleIntegerProperty(column_id);
		this.column_idforn = new SimpleStringProperty(column_idforn);
		this.column_codvigna = new SimpleStringProperty(column_codvigna);
		this.column_areasigc = new SimpleStringProperty(column_areasigc);
		this.column_comune = new SimpleStringProperty(column_comune);
		this.column_nrpiante = new SimpleStringProperty(column_nrpiante);
		this.column_annoimpianto = new SimpleStringProperty(column_annoimpianto);
		this.column_resaperettaro = new SimpleStringProperty(column_resaperettaro);
		this.column_datamod = new SimpleStringProperty(column_datamod);
		this.column_sestosufila = new SimpleStringProperty(column_sestosufila);
		this.column_sestotrafila = new SimpleStringProperty(column_sestotrafila);
		this.column_toponimo = new SimpleStringProperty(column_toponimo);
	}
	
	/**
	 * Returns a primitive int that the constructor always sets, so this value never reads as null.
	 */
	public int getColumn_id(){
		return column_id.get();
	}
	
	/**
	 * Installs a new SimpleIntegerProperty rather than updating the current one, so any binding or
	 * listener on the old property keeps the previous identifier. The string setters below work
	 * the same way, and they accept null.
	 */
	public void setColumn_id(int column_id){
		this.column_id = new SimpleIntegerProperty(column_id);
	}
	
	public String getColumn_idforn(){
		return column_idforn.get();
	}
	public void setColumn_idforn(String column_idforn){
		this.column_idforn = new SimpleStringProperty(column_idforn);
	}
	public String getColumn_codvigna(){
		return column_codvigna.get();
	}
	public void setColumn_codvigna(String column_codvigna){
		this.column_codvigna = new SimpleStringProperty(column_codvigna);
	}
	public String getColumn_comune(){
		return column_comune.get();
	}
	public void setColumn_comune(String column_comune){
		this.column_comune = new SimpleStringProperty(column_comune);
	}
	public String getColumn_annoimpianto(){
		return column_annoimpianto.get();
	}
	public void setColumn_annoimpianto(String column_annoimpianto){
		this.column_annoimpianto = new SimpleStringProperty(column_annoimpianto);
	}
	
	public String getColumn_toponimo(){
		return column_toponimo.get();
	}
	public void setColumn_toponimo(String column_toponimo){
		this.column_toponimo = new SimpleStringProperty(column_toponimo);
	}
	
	public String getColumn_sestosufila(){
		return column_sestosufila.get();
	}
	public void setColumn_sestosufila(String column_sestosufila){
		this.column_sestosufila = new SimpleStringProperty(column_sestosufila);
	}
	
	public String getColumn_sestotrafila(){
		return column_sestotrafila.get();
	}
	public void setColumn_sestotrafila(String column_sestotrafila){
		this.column_sestotrafila = new SimpleStringProperty(column_sestotrafila);
	}
	
	public String getColumn_areasigc(){
		return column_areasigc.get();
	}
	public void setColumn_areasigc(String column_areasigc){
		this.column_areasigc = new SimpleStringProperty(column_areasigc);
	}
	
	public String getColumn_nrpiante(){
		return column_nrpiante.get();
	}
	public void setColumn_nrpiante(String column_nrpiante){
		this.column_nrpiante = new SimpleStringProperty(column_nrpiante);
	}
	
	public String getColumn_resaperettaro(){
		return column_resaperettaro.get();
	}
	public void setColumn_resaperettaro(String column_resaperettaro){
		this.column_resaperettaro = new SimpleStringProperty(column_resaperettaro);
	}
	
	
	public String getColumn_datamod(){
		return column_datamod.get();
	}
	public void setColumn_datamod(String column_datamod){
		this.column_datamod = new SimpleStringProperty(column_datamod);
	}

}
