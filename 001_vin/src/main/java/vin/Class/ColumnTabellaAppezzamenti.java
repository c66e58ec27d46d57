/*
 * Holds one table row made of an integer identifier plus nine text values, each wrapped in a
 * JavaFX property that the constructor builds. Getters unwrap the current values, and setters
 * install new property objects. Only the identifier is numeric; every other column is kept as a
 * string, so any calculation on those values must parse them first.
 */
package vin.Class;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTabellaAppezzamenti
{
	SimpleIntegerProperty column_id;
	SimpleStringProperty column_varieta;
	SimpleStringProperty column_superficie;
	SimpleStringProperty column_nrpiante;
	SimpleStringProperty column_codvarieta;
	SimpleStringProperty column_supero;
	SimpleStringProperty column_kgpianta;
	SimpleStringProperty column_classificazione;
	SimpleStringProperty column_classificazionedescr;
	SimpleStringProperty column_coloredescr;
	
	/**
	 * Takes ten positional arguments: an int first, then nine strings whose order must match the
	 * parameter list exactly. The compiler cannot catch two strings that have been swapped.
	 */
	public ColumnTabellaAppezzamenti (int column_id, String column_varieta, String column_superficie, String column_nrpiante, String column_codvarieta,String column_supero,String column_kgpianta,String column_classificazione,String column_classificazionedescr,String column_coloredescr ) {
		this.column_id = new SimpleIntegerProperty(column_id);
		this.column_varieta = new SimpleStringProperty(column_varieta);
		this.column_superficie = new SimpleStringProperty(column_superficie);
		this.column_nrpiante = new SimpleStringProperty(column_nrpiante);
		this.column_codvarieta = new SimpleStringProperty(column_codvarieta);
		this.column_supero = new SimpleStringProperty(column_supero);
		this.column_kgpianta = new SimpleStringProperty(column_kgpianta);
		this.column_classificazione = new SimpleStringProperty(column_classificazione);
		this.column_classificazionedescr = new SimpleStringProperty(column_classificazionedescr);
		this.column_coloredescr = new SimpleStringProperty(column_coloredescr);
	}
	public String getColumn_coloredescr()
	{
		return column_coloredescr.get();
	}
	/**
	 * Replaces the property object rather than calling set on it, so bindings or listeners on the
	 * old property do not see the new value. All the setters below behave the same way.
	 */
	public void setColumn_coloredescr(String column_coloredescr)
	{
		this.column_coloredescr = new SimpleStringProperty(column_coloredescr);
	}
	public String getColumn_classificazionedescr()
	{
		return column_classificazionedescr.get();
	}
	public void setColumn_classificazionedescr(String column_classificazionedescr)
	{
		this.column_classificazionedescr = new SimpleStringProperty(column_classificazionedescr);
	}
	public String getColumn_classificazione()
	{
		return column_classificazione.get();
	}
	public void setColumn_classificazione(String column_classificazione)
	{
		this.column_classificazione = new SimpleStringProperty(column_classificazione);
	}
	public String getColumn_kgpianta()
	{
		return column_kgpianta.get();
	}
	public void setColumn_kgpianta(String column_kgpianta)
	{
		this.column_kgpianta = new SimpleStringProperty(column_kgpianta);
	}
	public String getColumn_supero()
	{
		return column_supero.get();
	}
	public void setColumn_supero(String column_supero)
	{
		this.column_supero = new SimpleStringProperty(column_supero);
	}
	/**
	 * Returns a primitive int, so this column can never read as null once the row is built.
	 */
	public int getColumn_id(){
		return column_id.get();
	}
	/**
	 * Takes a boxed Integer that is unboxed into the new SimpleIntegerProperty, so passing null
	 * throws a NullPointerException here. The constructor takes a primitive int and cannot receive
	 * null.
	 */
	public void setColumn_id(Integer column_id){
		this.column_id = new SimpleIntegerProperty(column_id);
	}
	public String getColumn_varieta(){
		return column_varieta.get();
	}
	public void setColumn_varieta(String column_varieta){
		this.column_varieta = new SimpleStringProperty(column_varieta);
	}
	public String getColumn_superficie(){
		return column_superficie.get();
	}
	public void setColumn_superficie(String column_superficie){
		this.column_superficie = new SimpleStringProperty(column_superficie);
	}
	public String getColumn_nrpiante(){
		return column_nrpiante.get();
	}
	public void setColumn_nrpiante(String column_nrpiante){
		this.column_nrpiante = new SimpleStringProperty(column_nrpiante);
	}
	public String getColumn_codvarieta() {
		return column_codvarieta.get();
	}
	public void setColumn_codvarieta(String column_codvarieta) {
		this.column_codvarieta = new SimpleStringProperty(column_codvarieta);
	}
}
