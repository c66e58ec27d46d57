/*
 * Holds seven text values for one record, each wrapped by the constructor in its own JavaFX string
 * property. Getters return the property's current string, which is null when null was passed in.
 * Setters replace the whole property object, so anything that kept a reference to the old one,
 * such as a listener, keeps the old value. No value is parsed or checked, including
 * column_numeroimballaggi, which stays text.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableImballaggi {

	SimpleStringProperty column_id;
	SimpleStringProperty column_tipoimballaggio;
	SimpleStringProperty column_numeroimballaggi;
	SimpleStringProperty column_identificazionecomm;
	SimpleStringProperty column_infsigilli;
	SimpleStringProperty column_linguainfsig;
	SimpleStringProperty column_identificativoimb;

	/**
	 * column_id is the first argument but is assigned last; the order has no effect because each
	 * field gets an independent property.
	 */
	public ColumnTableImballaggi(String column_id, String column_tipoimballaggio, String column_numeroimballaggi,
			   				String column_identificazionecomm, String column_infsigilli, String column_linguainfsig,
			   				String column_identificativoimb) {
		this.column_tipoimballaggio = new SimpleStringProperty(column_tipoimballaggio);
		this.column_numeroimballaggi = new SimpleStringProperty(column_numeroimballaggi);
		this.column_identificazionecomm = new SimpleStringProperty(column_identificazionecomm);
		this.column_infsigilli = new SimpleStringProperty(column_infsigilli);
		this.column_linguainfsig = new SimpleStringProperty(column_linguainfsig);
		this.column_identificativoimb = new SimpleStringProperty(column_identificativoimb);
		this.column_id = new SimpleStringProperty(column_id);
		
	}

	public String getColumn_id() {
		return column_id.get();
	}

	public void setColumn_id(String column_id) {
		// A new property replaces the old one, so a column or listener bound to the previous
		// column_id property is not updated.
		this.column_id = new SimpleStringProperty(column_id);
	}

	public String getColumn_tipoimballaggio() {
		return column_tipoimballaggio.get();
	}

	public void setColumn_tipoimballaggio(String column_tipoimballaggio) {
		this.column_tipoimballaggio = new SimpleStringProperty(column_tipoimballaggio);
	}

	/**
	 * Returns the count exactly as stored text; a caller needing a number must parse it and handle
	 * null or non-numeric input itself.
	 */
	public String getColumn_numeroimballaggi() {
		return column_numeroimballaggi.get();
	}

	public void setColumn_numeroimballaggi(String column_numeroimballaggi) {
		this.column_numeroimballaggi = new SimpleStringProperty(column_numeroimballaggi);
	}

	public String getColumn_identificazionecomm() {
		return column_identificazionecomm.get();
	}

	public void setColumn_identificazionecomm(String column_identificazionecomm) {
		this.column_identificazionecomm = new SimpleStringProperty(column_identificazionecomm);
	}

	public String getColumn_infsigilli() {
		return column_infsigilli.get();
	}

	public void setColumn_infsigilli(String column_infsigilli) {
		this.column_infsigilli = new SimpleStringProperty(column_infsigilli);
	}

	public String getColumn_linguainfsig() {
		return column_linguainfsig.get();
	}

	public void setColumn_linguainfsig(String column_linguainfsig) {
		this.column_linguainfsig = new SimpleStringProperty(column_linguainfsig);
	}

	public String getColumn_identificativoimb() {
		return column_identificativoimb.get();
	}

	public void setColumn_identificativoimb(String column_identificativoimb) {
		this.column_identificativoimb = new SimpleStringProperty(column_identificativoimb);
	}





	
}
