/*
 * Holds a client code and three product text values for a table row, each wrapped in a
 * SimpleStringProperty. Getters unwrap with get(), and setters swap in a new property instead of
 * updating the existing one.
 */
package vin.Class;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableProdottiPerCliente {
	SimpleStringProperty column_codicecli;
	SimpleStringProperty column_prodottoSF;
	SimpleStringProperty column_prodottoIM;
	SimpleStringProperty column_prodottoSN;

	/**
	 * All four values are passed positionally and may be null, in which case the getters return
	 * null.
	 */
	public ColumnTableProdottiPerCliente(String column_codicecli, String column_prodottoSF,
			String column_prodottoIM, String column_prodottoSN) {
		this.column_codicecli = new SimpleStringProperty(column_codicecli);
		this.column_prodottoSF = new SimpleStringProperty(column_prodottoSF);
		this.column_prodottoIM = new SimpleStringProperty(column_prodottoIM);
		this.column_prodottoSN = new SimpleStringProperty(column_prodottoSN);
	}
	
	public String getColumn_codicecli(){
		return this.column_codicecli.get();
	}
	/**
	 * Because the property object is replaced, anything bound to the former property keeps
	 * tracking that object and never sees the new code.
	 */
	public void setColumn_codicecli(String column_codicecli){
		this.column_codicecli = new SimpleStringProperty(column_codicecli);
	}
	
	public String getColumn_prodottoSF(){
		return this.column_prodottoSF.get();
	}
	public void setColumn_prodottoSF(String column_prodottoSF){
		this.column_prodottoSF = new SimpleStringProperty(column_prodottoSF);
	}
	
	public String getColumn_prodottoIM(){
		return this.column_prodottoIM.get();
	}
	public void setColumn_prodottoIM(String column_prodottoIM){
		this.column_prodottoIM = new SimpleStringProperty(column_prodottoIM);
	}
	
	public String getColumn_prodottoSN(){
		return this.column_prodottoSN.get();
	}
	public void setColumn_prodottoSN(String column_prodottoSN){
		this.column_prodottoSN = new SimpleStringProperty(column_prodottoSN);
	}

}
