/*
 * Holds one table row made of an integer identifier, two double values and eleven strings, each
 * kept in its own JavaFX property. The constructor wraps the arguments, the getters unwrap them,
 * and the setters swap in new property objects. Because the fields are public, outside code can
 * also read or replace the properties directly, which bypasses the accessors entirely.
 */
package vin.Class;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTabellaObbiettivi
{
	public SimpleIntegerProperty column_id;
	public SimpleStringProperty column_obbiettivo;
	public SimpleStringProperty column_categoria;
	public SimpleStringProperty column_anno;
	public SimpleStringProperty column_kgceppo;
	public SimpleStringProperty column_gradomin;
	public SimpleStringProperty column_percpiu;
	public SimpleStringProperty column_percmeno;
	public SimpleStringProperty column_supperc;
	public SimpleStringProperty column_prezzo;
	/**
	 * These two fields are the only numeric values besides the identifier. Their getters box the
	 * primitive double result into a Double.
	 */
	public SimpleDoubleProperty column_superficie;
	public SimpleDoubleProperty column_nrceppi;
	public SimpleStringProperty column_classificazione;
	public SimpleStringProperty column_classificazionedescr;


	/**
	 * Watch the positional order near the end: column_nrceppi comes before column_superficie, the
	 * reverse of the field declarations. Both are Double, so a caller that swaps them still
	 * compiles but stores each number in the other column.
	 */
	public ColumnTabellaObbiettivi(int column_id, String column_obbiettivo, String column_categoria,
		String column_anno, String column_kgceppo, String column_gradomin, String column_percpiu, String column_percmeno,
		String column_supperc, String column_prezzo, Double column_nrceppi,
								   Double column_superficie, String column_classificazione, String column_classificazionedescr)
	{
		
	
		this.column_id = new SimpleIntegerProperty(column_id);
		this.column_obbiettivo = new SimpleStringProperty(column_obbiettivo);
		this.column_classificazione = new SimpleStringProperty(column_classificazione);
		this.column_categoria = new SimpleStringProperty(column_categoria);
		this.column_anno = new SimpleStringProperty(column_anno);
		this.column_kgceppo = new SimpleStringProperty(column_kgceppo);
		this.column_gradomin = new SimpleStringProperty(column_gradomin);
		this.column_percpiu = new SimpleStringProperty(column_percpiu);
		this.column_percmeno = new SimpleStringProperty(column_percmeno);
		this.column_supperc = new SimpleStringProperty(column_supperc);
		this.column_prezzo = new SimpleStringProperty(column_prezzo);
		this.column_classificazionedescr = new SimpleStringProperty(column_classificazionedescr);
		// The Double arguments are unboxed to double by the SimpleDoubleProperty constructor. A
		// null for either one throws a NullPointerException, and no row object is created.
		this.column_superficie=new SimpleDoubleProperty(column_superficie);
		this.column_nrceppi=new SimpleDoubleProperty(column_nrceppi);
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



	public Double getColumn_superficie()
	{
		return column_superficie.get();
	}
	/**
	 * Replaces the property instead of setting it, so bindings on the old object keep the previous
	 * number. As in the constructor, a null argument throws a NullPointerException on unboxing
	 * before anything is replaced.
	 */
	public void setColumn_superficie(Double column_superficie)
	{
		this.column_superficie = new SimpleDoubleProperty(column_superficie);
	}

	public Double getColumn_nrceppi()
	{
		return column_nrceppi.get();
	}
	public void setColumn_nrceppi(Double column_nrceppi)
	{
		this.column_nrceppi = new SimpleDoubleProperty(column_nrceppi);
	}


	public int getColumn_id()
	{
		return column_id.get();
	}
	/**
	 * Takes a primitive int, so null can never reach this setter. Like the others, it installs a
	 * new property object rather than updating the current one.
	 */
	public void setColumn_id(int column_id)
	{
		this.column_id = new SimpleIntegerProperty(column_id);
	}
	
	public String getColumn_obbiettivo()
	{
		return column_obbiettivo.get();
	}
	public void setColumn_obbiettivo(String column_obbiettivo)
	{
		this.column_obbiettivo = new SimpleStringProperty(column_obbiettivo);
	}
	
	public String getColumn_categoria()
	{
		return column_categoria.get();
	}
	public void setColumn_categoria(String column_categoria)
	{
		this.column_categoria = new SimpleStringProperty(column_categoria);
	}
	public String getColumn_anno()
	{
		return column_anno.get();
	}
	public void setColumn_anno(String column_anno)
	{
		this.column_anno = new SimpleStringProperty(column_anno);
	}
	
	public String getColumn_kgceppo()
	{
		return column_kgceppo.get();
	}
	public void setColumn_kgceppo(String column_kgceppo)
	{
		this.column_kgceppo = new SimpleStringProperty(column_kgceppo);
	}
	public String getColumn_gradomin()
	{
		return column_gradomin.get();
	}
	public void setColumn_gradomin(String column_gradomin)
	{
		this.column_gradomin = new SimpleStringProperty(column_gradomin);
	}
	
	public String getColumn_percpiu()
	{
		return column_percpiu.get();
	}
	public void setColumn_percpiu(String column_percpiu)
	{
		this.column_percpiu = new SimpleStringProperty(column_percpiu);
	}
	public String getColumn_percmeno()
	{
		return column_percmeno.get();
	}
	public void setColumn_percmeno(String column_percmeno)
	{
		this.column_percmeno = new SimpleStringProperty(column_percmeno);
	}
	
	public String getColumn_supperc()
	{
		return column_supperc.get();
	}
	public void setColumn_supperc(String column_supperc)
	{
		this.column_supperc = new SimpleStringProperty(column_supperc);
	}
	public String getColumn_prezzo()
	{
		return column_prezzo.get();
	}
	public void setColumn_prezzo(String column_prezzo)
	{
		this.column_prezzo = new SimpleStringProperty(column_prezzo);
	}
	

	
}
