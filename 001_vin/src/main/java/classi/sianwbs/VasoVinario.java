/*
 * Holds four text values, each with a getter and setter, set together by the single four-argument
 * constructor; nothing is parsed or validated, so volume stays a String.
 */
package classi.sianwbs;

public class VasoVinario {

	String codice_vaso = "";
	String tipo_vaso = "";
	String descrizione = "";
	String volume = "";
	
	
	
	public String getCodice_vaso() {
		return codice_vaso;
	}

	public void setCodice_vaso(String codice_vaso) {
		this.codice_vaso = codice_vaso;
	}

	public String getTipo_vaso() {
		return tipo_vaso;
	}

	public void setTipo_vaso(String tipo_vaso) {
		this.tipo_vaso = tipo_vaso;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	/**
	 * As the only constructor, it leaves no no-argument form; arguments go in the order
	 * codice_vaso, tipo_vaso, descrizione, volume, all Strings, so a positional mix-up still
	 * compiles.
	 */
	public VasoVinario(String codice_vaso, String tipo_vaso,
			String descrizione, String volume) {
		super();
		
		this.codice_vaso = codice_vaso;
		this.descrizione = descrizione;
		this.tipo_vaso = tipo_vaso;
		this.volume = volume;
	}

	
	
	
}
