/*
 * Holds one row of product data as plain typed values beside a JSON array. A constructor sets all
 * eighteen fields at once, and each field then has its own getter and setter. No method validates,
 * converts or combines fields, so every value comes back exactly as it was passed in, nulls
 * included. The fields have no access modifier, so classes in the same package can read and write
 * them directly without going through the setters.
 */
package vin.Class;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.json.JSONArray;

public class ColumnTableProdMVV
{
	/**
	 * Kept by reference, so changes made to this JSONArray elsewhere after construction are
	 * visible through getProdotto, and the reverse.
	 */
	JSONArray prodotto;
	/**
	 * Five String fields follow in a row, and the constructor takes them in this same order, so
	 * swapping two of those arguments still compiles and stores values in the wrong fields.
	 */
	String column_tipoprodmvv;
	String column_codNC1;
	String column_codNC2;
	String column_codNC3;
	String column_uniMis;
	/**
	 * Quantities and capacities use BigDecimal, so the scale the caller supplies is kept: 1.50 and
	 * 1.5 are not equal under equals.
	 */
	BigDecimal column_quantita;
	/**
	 * This is a boxed Integer, so the field can be null, and a caller that unboxes the getter
	 * result into an int then gets a NullPointerException.
	 */
	Integer column_numColli;
	Integer column_numImb;
	String column_unMisCapacitaImb;
	BigDecimal column_capacitaImb;
	String column_noteDes;
	BigDecimal column_titoloAlcolTot;
	BigDecimal column_titoloAlcolPot;
	BigDecimal column_titoloAlcolEff;
	String column_lotto;
	/**
	 * BigInteger rather than a fixed-width type, so this count has no upper bound and may also be
	 * null.
	 */
	BigInteger column_ggInvecchiamento;
	String column_codTenoreZucchero;

	/**
	 * Takes every field positionally with nothing checked or defaulted, so any argument may be
	 * null and the object is still built.
	 */
	public ColumnTableProdMVV(JSONArray prodotto,String column_tipoprodmvv, String column_codNC1, String column_codNC2, String column_codNC3, String column_uniMis,
			BigDecimal column_quantita, Integer column_numColli, Integer column_numImb, String column_unMisCapacitaImb, BigDecimal column_capacitaImb,
			String column_noteDes, BigDecimal column_titoloAlcolTot, BigDecimal column_titoloAlcolPot, BigDecimal column_titoloAlcolEff, String column_lotto,
			BigInteger column_ggInvecchiamento, String column_codTenoreZucchero) {
		// Calls the Object constructor, which would be called implicitly anyway, so removing it
		// changes nothing.
		super();
		this.prodotto = prodotto;
		this.column_tipoprodmvv = column_tipoprodmvv;
		this.column_codNC1 = column_codNC1;
		this.column_codNC2 = column_codNC2;
		this.column_codNC3 = column_codNC3;
		this.column_uniMis = column_uniMis;
		this.column_quantita = column_quantita;
		this.column_numColli = column_numColli;
		this.column_numImb = column_numImb;
		this.column_unMisCapacitaImb = column_unMisCapacitaImb;
		this.column_capacitaImb = column_capacitaImb;
		this.column_noteDes = column_noteDes;
		this.column_titoloAlcolTot = column_titoloAlcolTot;
		this.column_titoloAlcolPot = column_titoloAlcolPot;
		this.column_titoloAlcolEff = column_titoloAlcolEff;
		this.column_lotto = column_lotto;
		this.column_ggInvecchiamento= column_ggInvecchiamento;
		this.column_codTenoreZucchero = column_codTenoreZucchero;
	}

	/**
	 * These accessors come before the others although the constructor sets these two fields last;
	 * declaration order has no effect on behaviour.
	 */
	public String getColumn_codTenoreZucchero() {
		return column_codTenoreZucchero;
	}
	public void setColumn_codTenoreZucchero(String column_codTenoreZucchero) {
		this.column_codTenoreZucchero = column_codTenoreZucchero;
	}


	/**
	 * Returns the stored array instance itself, not a copy.
	 */
	public JSONArray getProdotto() {
		return prodotto;
	}


	public void setProdotto(JSONArray prodotto) {
		this.prodotto = prodotto;
	}


	public String getColumn_tipoprodmvv() {
		return column_tipoprodmvv;
	}


	public void setColumn_tipoprodmvv(String column_tipoprodmvv) {
		this.column_tipoprodmvv = column_tipoprodmvv;
	}


	public String getColumn_codNC1() {
		return column_codNC1;
	}


	public void setColumn_codNC1(String column_codNC1) {
		this.column_codNC1 = column_codNC1;
	}


	public String getColumn_codNC2() {
		return column_codNC2;
	}


	public void setColumn_codNC2(String column_codNC2) {
		this.column_codNC2 = column_codNC2;
	}


	public String getColumn_codNC3() {
		return column_codNC3;
	}


	public void setColumn_codNC3(String column_codNC3) {
		this.column_codNC3 = column_codNC3;
	}


	public String getColumn_uniMis() {
		return column_uniMis;
	}


	public void setColumn_uniMis(String column_uniMis) {
		this.column_uniMis = column_uniMis;
	}


	public BigDecimal getColumn_quantita() {
		return column_quantita;
	}


	public void setColumn_quantita(BigDecimal column_quantita) {
		this.column_quantita = column_quantita;
	}


	public Integer getColumn_numColli() {
		return column_numColli;
	}


	public void setColumn_numColli(Integer column_numColli) {
		this.column_numColli = column_numColli;
	}


	public Integer getColumn_numImb() {
		return column_numImb;
	}


	public void setColumn_numImb(Integer column_numImb) {
		this.column_numImb = column_numImb;
	}


	public String getColumn_unMisCapacitaImb() {
		return column_unMisCapacitaImb;
	}


	public void setColumn_unMisCapacitaImb(String column_unMisCapacitaImb) {
		this.column_unMisCapacitaImb = column_unMisCapacitaImb;
	}


	public BigDecimal getColumn_capacitaImb() {
		return column_capacitaImb;
	}


	public void setColumn_capacitaImb(BigDecimal column_capacitaImb) {
		this.column_capacitaImb = column_capacitaImb;
	}


	public String getColumn_noteDes() {
		return column_noteDes;
	}


	public void setColumn_noteDes(String column_noteDes) {
		this.column_noteDes = column_noteDes;
	}


	public BigDecimal getColumn_titoloAlcolTot() {
		return column_titoloAlcolTot;
	}


	public void setColumn_titoloAlcolTot(BigDecimal column_titoloAlcolTot) {
		this.column_titoloAlcolTot = column_titoloAlcolTot;
	}


	public BigDecimal getColumn_titoloAlcolPot() {
		return column_titoloAlcolPot;
	}


	public void setColumn_titoloAlcolPot(BigDecimal column_titoloAlcolPot) {
		this.column_titoloAlcolPot = column_titoloAlcolPot;
	}


	public BigDecimal getColumn_titoloAlcolEff() {
		return column_titoloAlcolEff;
	}


	public void setColumn_titoloAlcolEff(BigDecimal column_titoloAlcolEff) {
		this.column_titoloAlcolEff = column_titoloAlcolEff;
	}


	public String getColumn_lotto() {
		return column_lotto;
	}


	public void setColumn_lotto(String column_lotto) {
		this.column_lotto = column_lotto;
	}

	public BigInteger getColumn_ggInvecchiamento() {
		return this.column_ggInvecchiamento;
	}
	public void setColumn_ggInvecchiamento(BigInteger column_ggInvecchiamento) {
		this.column_ggInvecchiamento = column_ggInvecchiamento;
	}
}
