/*
 * Holds one operation record as plain mutable state: eight text fields and five separate lists of
 * Prodotto. All of them are filled by a single all-arguments constructor and then read or replaced
 * through matching getters and setters. No method validates, parses or copies anything, so every
 * value, each list included, is stored exactly as the caller passed it. Any ordering or
 * consistency between fields is left to the code that builds and reads the object.
 */
package classi.sianwbs;

import java.util.ArrayList;
import java.util.List;

public class Operazione {

	/**
	 * These empty-string and empty-list initializers run before the constructor body, which then
	 * overwrites every field. With this class's only constructor, a caller passing null therefore
	 * gets null fields rather than these defaults.
	 */
	String num_doc_giust = "";
	String data_doc_giust = "";
	String note = "";
	String cod_fornitore = "";
	String numero_operazione = "";
	String data_operazione = "";
	String nome_operazione = "";
	String esonero_deroga = "";
	/**
	 * The five lists are independent; nothing here links an entry in one to an entry in another or
	 * limits their sizes.
	 */
	List <Prodotto> prodotto1 = new ArrayList <Prodotto>();
	List <Prodotto> prodotto2 = new ArrayList <Prodotto>();
	List <Prodotto> prodotto3 = new ArrayList <Prodotto>();
	List <Prodotto> prodotto4 = new ArrayList <Prodotto>();
	List <Prodotto> prodotto5 = new ArrayList <Prodotto>();
	
	
	
	public Operazione(String num_doc_giust, String data_doc_giust,
			String note, String cod_fornitore, String numero_operazione,
			String data_operazione, String nome_operazione,
			String esonero_deroga, List<Prodotto> prodotto1,
			List<Prodotto> prodotto2, List<Prodotto> prodotto3,
			List<Prodotto> prodotto4, List<Prodotto> prodotto5) {
		super();
		this.num_doc_giust = num_doc_giust;
		this.data_doc_giust = data_doc_giust;
		this.note = note;
		this.cod_fornitore = cod_fornitore;
		this.numero_operazione = numero_operazione;
		this.data_operazione = data_operazione;
		this.nome_operazione = nome_operazione;
		this.esonero_deroga = esonero_deroga;
		// The list references are kept as given, so later changes the caller makes to its list
		// show up in this object, and the reverse.
		this.prodotto1 = prodotto1;
		this.prodotto2 = prodotto2;
		this.prodotto3 = prodotto3;
		this.prodotto4 = prodotto4;
		this.prodotto5 = prodotto5;
	}

	public String getNum_doc_giust() {
		return num_doc_giust;
	}

	public void setNum_doc_giust(String num_doc_giust) {
		this.num_doc_giust = num_doc_giust;
	}

	public String getData_doc_giust() {
		return data_doc_giust;
	}

	public void setData_doc_giust(String data_doc_giust) {
		this.data_doc_giust = data_doc_giust;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCod_fornitore() {
		return cod_fornitore;
	}

	public void setCod_fornitore(String cod_fornitore) {
		this.cod_fornitore = cod_fornitore;
	}

	public String getNumero_operazione() {
		return numero_operazione;
	}

	public void setNumero_operazione(String numero_operazione) {
		this.numero_operazione = numero_operazione;
	}

	public String getData_operazione() {
		return data_operazione;
	}

	public void setData_operazione(String data_operazione) {
		this.data_operazione = data_operazione;
	}

	public String getNome_operazione() {
		return nome_operazione;
	}

	public void setNome_operazione(String nome_operazione) {
		this.nome_operazione = nome_operazione;
	}

	public String getEsonero_deroga() {
		return esonero_deroga;
	}

	public void setEsonero_deroga(String esonero_deroga) {
		this.esonero_deroga = esonero_deroga;
	}

	/**
	 * Returns the live list, not a copy, so adding to or removing from it changes this operation's
	 * contents; the other list getters behave the same way.
	 */
	public List<Prodotto> getProdotto1() {
		return prodotto1;
	}

	public void setProdotto1(List<Prodotto> prodotto1) {
		this.prodotto1 = prodotto1;
	}

	public List<Prodotto> getProdotto2() {
		return prodotto2;
	}

	public void setProdotto2(List<Prodotto> prodotto2) {
		this.prodotto2 = prodotto2;
	}

	public List<Prodotto> getProdotto3() {
		return prodotto3;
	}

	public void setProdotto3(List<Prodotto> prodotto3) {
		this.prodotto3 = prodotto3;
	}

	public List<Prodotto> getProdotto4() {
		return prodotto4;
	}

	public void setProdotto4(List<Prodotto> prodotto4) {
		this.prodotto4 = prodotto4;
	}

	public List<Prodotto> getProdotto5() {
		return prodotto5;
	}

	public void setProdotto5(List<Prodotto> prodotto5) {
		this.prodotto5 = prodotto5;
	}

	
}
