/*
 * Holds one row of five text values, each in a JavaFX string property. Getters unwrap the values,
 * setters replace the property objects, and a text form is built from three of the values.
 */
package vin.Class;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableCauzioniBelbezo
{
	SimpleStringProperty	column_id,
				column_tipocauzione,
				column_importo,
				column_data,
				column_ora;
				
	public ColumnTableCauzioniBelbezo(String column_id, String column_tipocauzione, String column_importo, String column_data, String column_ora) {
		this.column_id = new SimpleStringProperty(column_id);
		this.column_tipocauzione = new SimpleStringProperty(column_tipocauzione);
		this.column_importo = new SimpleStringProperty(column_importo);
		this.column_data = new SimpleStringProperty(column_data);
		this.column_ora = new SimpleStringProperty(column_ora);
	}

	public String getColumn_id(){
		return column_id.get();
	}
	public void setColumn_id(String column_id){
		this.column_id = new SimpleStringProperty(column_id);
	}

	public String getColumn_tipocauzione(){
		return column_tipocauzione.get();
	}
	public void setColumn_tipocauzione(String column_tipocauzione){
		this.column_tipocauzione = new SimpleStringProperty(column_tipocauzione);
	}

	public String getColumn_importo(){
		return column_importo.get();
	}
	public void setColumn_importo(String column_importo){
		this.column_importo = new SimpleStringProperty(column_importo);
	}

	public String getColumn_data(){
		return column_data.get();
	}
	public void setColumn_data(String column_data){
		this.column_data = new SimpleStringProperty(column_data);
	}
	public String getColumn_ora(){
		return column_ora.get();
	}
	public void setColumn_ora(String column_ora){
		this.column_ora = new SimpleStringProperty(column_ora);
	}
	/**
	 * Joins the column_tipocauzione, column_importo and column_data values with " / ", leaving out
	 * column_id and column_ora. For example, values X, 10 and D give "X / 10 / D". A null value
	 * appears as the text null through string concatenation.
	 */
	@Override
	public String toString()
	{
		return getColumn_tipocauzione() +" / "+getColumn_importo()+" / "+getColumn_data();
	}


}
