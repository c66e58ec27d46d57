/*
 * Describes one product entry as a set of text values, plus a list of Vasi, a list of Lotti and
 * one DettaglioProdotto reference. A single constructor sets all of them together, and each is
 * then read or replaced through its own getter and setter. Every scalar is kept as a String, so no
 * number or date is parsed or checked here. Lists and the detail object are stored by reference,
 * so the instance shares them with whoever built it.
 */
package classi.sianwbs;

import java.util.ArrayList;
import java.util.List;

public class Prodotto {

	//prodotti
	String trattamento = "";
	/**
	 * Like trattamento above, each of these starts empty but is overwritten by the constructor, so
	 * its actual value, possibly null, is whatever the caller passed.
	 */
	String metodope = "";
	String tenorezucchero = "";
	String titoloalcolpot = "";
	String titoloalcoleff = "";
	String titoloalcoltot = "";
	String column_quantita = "";
	String perc_igp = "";
	String grado_acidita = "";
	String montegradi = "";
	String gg_inv = "";
	String cali = "";

	
	List<Vasi> vasi = new ArrayList<Vasi>();
	List<Lotti> lotti = new ArrayList<Lotti>();
	/**
	 * dettaglio is the one field that starts as null rather than empty; the constructor may also
	 * receive null for it, so callers of getDettaglio must allow for that.
	 */
	DettaglioProdotto dettaglio = null;
	
	/**
	 * Parameter order differs from field order: gg_inv comes before column_quantita, and perc_igp,
	 * grado_acidita, montegradi and cali follow the lists and dettaglio. Callers must follow this
	 * signature, not the field list, and because all of these are Strings a swapped pair still
	 * compiles.
	 */
	public Prodotto(String trattamento, String metodope,
			String tenorezucchero, String titoloalcolpot,
			String titoloalcoleff, String titoloalcoltot,
			String gg_inv, String column_quantita, List<Vasi> vasi, List<Lotti> lotti, DettaglioProdotto dettaglio,
			String perc_igp,String grado_acidita,String montegradi,String cali) {
		super();
		this.trattamento = trattamento;
		this.metodope = metodope;
		this.tenorezucchero = tenorezucchero;
		this.titoloalcolpot = titoloalcolpot;
		this.titoloalcoleff = titoloalcoleff;
		this.titoloalcoltot = titoloalcoltot;
		this.column_quantita = column_quantita;
		this.vasi = vasi;
		this.lotti = lotti;
		this.dettaglio = dettaglio;
		this.gg_inv = gg_inv;
		this.grado_acidita =grado_acidita;
		this.montegradi =montegradi;
		this.perc_igp=perc_igp;
		this.cali = cali;
	}

	
	public String getCali() {
		return cali;
	}

	public void setCali(String cali) {
		this.cali = cali;
	}

	public String getPerc_igp() {
		return perc_igp;
	}


	public void setPerc_igp(String perc_igp) {
		this.perc_igp = perc_igp;
	}


	public String getGrado_acidita() {
		return grado_acidita;
	}


	public void setGrado_acidita(String grado_acidita) {
		this.grado_acidita = grado_acidita;
	}


	public String getMontegradi() {
		return montegradi;
	}


	public void setMontegradi(String montegradi) {
		this.montegradi = montegradi;
	}


	public String getGg_inv() {
		return gg_inv;
	}


	public void setGg_inv(String gg_inv) {
		this.gg_inv = gg_inv;
	}


	public String getTrattamento() {
		return trattamento;
	}


	public void setTrattamento(String trattamento) {
		this.trattamento = trattamento;
	}


	public String getMetodope() {
		return metodope;
	}


	public void setMetodope(String metodope) {
		this.metodope = metodope;
	}


	public String getTenorezucchero() {
		return tenorezucchero;
	}


	public void setTenorezucchero(String tenorezucchero) {
		this.tenorezucchero = tenorezucchero;
	}


	public String getTitoloalcolpot() {
		return titoloalcolpot;
	}


	public void setTitoloalcolpot(String titoloalcolpot) {
		this.titoloalcolpot = titoloalcolpot;
	}


	public String getTitoloalcoleff() {
		return titoloalcoleff;
	}


	public void setTitoloalcoleff(String titoloalcoleff) {
		this.titoloalcoleff = titoloalcoleff;
	}


	public String getTitoloalcoltot() {
		return titoloalcoltot;
	}


	public void setTitoloalcoltot(String titoloalcoltot) {
		this.titoloalcoltot = titoloalcoltot;
	}


	public String getColumn_quantita() {
		return column_quantita;
	}


	public void setColumn_quantita(String column_quantita) {
		this.column_quantita = column_quantita;
	}


	/**
	 * Returns the stored list itself, so callers that add entries here change this product
	 * directly; getLotti behaves the same way.
	 */
	public List<Vasi> getVasi() {
		return vasi;
	}


	public void setVasi(List<Vasi> vasi) {
		this.vasi = vasi;
	}


	public List<Lotti> getLotti() {
		return lotti;
	}


	public void setLotti(List<Lotti> lotti) {
		this.lotti = lotti;
	}


	public DettaglioProdotto getDettaglio() {
		return dettaglio;
	}


	public void setDettaglio(DettaglioProdotto dettaglio) {
		this.dettaglio = dettaglio;
	}
	
	
	
}
