/*
 * Represents one table row made of an integer id, four text columns numbered 1 to 4 and a code
 * column, all held in JavaFX properties. Getters read the property value, and setters replace the
 * property with a new one holding the argument.
 */
package vin.Class;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableProduttiva {
	/**
	 * A primitive int inside an integer property, so the id can never be null, unlike the string
	 * columns.
	 */
	SimpleIntegerProperty column_id;
	SimpleStringProperty column_1annoperc;
	SimpleStringProperty column_2annoperc;
	SimpleStringProperty column_3annoperc;
	SimpleStringProperty column_4annoperc;
	SimpleStringProperty column_codopigp;

	/**
	 * The id is an int, so a caller holding a null Integer gets a NullPointerException when it is
	 * unboxed, before this constructor runs.
	 */
	public ColumnTableProduttiva(int column_id, String column_1annoperc,
			String column_2annoperc, String column_3annoperc, String column_4annoperc,
			String column_codopigp) {
		this.column_id = new SimpleIntegerProperty(column_id);
		// These percent-named columns are stored as text; nothing here parses or range-checks
		// them.
		this.column_1annoperc = new SimpleStringProperty(column_1annoperc);
		this.column_2annoperc = new SimpleStringProperty(column_2annoperc);
		this.column_3annoperc = new SimpleStringProperty(column_3annoperc);
		this.column_4annoperc = new SimpleStringProperty(column_4annoperc);
		this.column_codopigp = new SimpleStringProperty(column_codopigp);
	}
	
	public int getColumn_id(){
		return this.column_id.get();
	}
	
	/**
	 * Swaps in a new property, so code bound to the old one keeps seeing the previous id.
	 */
	public void setColumn_id(int column_id){
		this.column_id = new SimpleIntegerProperty(column_id);
	}
	
	public String getColumn_1annoperc(){
		return this.column_1annoperc.get();
	}
	
	public void setColumn_1annoperc(String column_1annoperc){
		this.column_1annoperc = new SimpleStringProperty(column_1annoperc);
	}
	
	public String getColumn_2annoperc(){
		return this.column_2annoperc.get();
	}
	
	public void setColumn_2annoperc(String column_2annoperc){
		this.column_2annoperc = new SimpleStringProperty(column_2annoperc);
	}
	
	public String getColumn_3annoperc(){
		return this.column_3annoperc.get();
	}
	
	public void setColumn_3annoperc(String column_3annoperc){
		this.column_3annoperc = new SimpleStringProperty(column_3annoperc);
	}
	
	public String getColumn_4annoperc(){
		return this.column_4annoperc.get();
	}
	
	public void setColumn_4annoperc(String column_4annoperc){
		this.column_4annoperc = new SimpleStringProperty(column_4annoperc);
	}
	
	public String getColumn_codopigp(){
		return this.column_codopigp.get();
	}
	
	public void setColumn_codopigp(String column_codopigp){
		this.column_codopigp = new SimpleStringProperty(column_codopigp);
	}

}
