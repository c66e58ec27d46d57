/*
 * Holds one product record as plain values: mostly code strings, four lists and one BigDecimal,
 * all filled by a single 25-argument constructor. Setters simply reassign the field, so nothing
 * here is observable the way a JavaFX property is. No value is checked, parsed, trimmed or
 * defaulted, so nulls and empty strings pass through unchanged. The four list fields have no
 * getters or setters. Code can reach them only through the package-private fields, from classes in
 * the same package.
 */
package vin.Class;

import java.math.BigDecimal;
import java.util.List;

/**
 * The fields have no access modifier, so any class in vin.Class can read or overwrite them
 * directly without going through the setters.
 */
public class ColumnTableProd {
    String column_codiceSIAN;
    String column_codCategoria;
    String column_attoCert;
    String column_codClassificazione;
    String column_codDopIGP;
    String column_codEbacchus;
    String column_origineUve;
    String column_provenienza;
    /**
     * Lists are stored as the very objects the caller passes, because the constructor does not
     * copy them. Adding to or removing from the caller's list later changes this record as well.
     */
    List<String>
            column_paesiProvenienza;
    String column_codZonaViticola;
    /**
     * Unlike the three other lists, which hold bare strings, this one holds CodiceDescrizione
     * pairs.
     */
    List<CodiceDescrizione> column_varieta;
    String column_altreVarieta;
    String column_codSottoZona;
    String column_codVigna;
    String column_codColore;
    List<String> column_menzioni;
    String column_biologico;
    List<String> column_praticheEnologiche;
    String column_codPartita;
    /**
     * annata and percannata are kept as text, so any numeric use needs parsing by the caller. No
     * range, such as 0 to 100 for a percentage, is enforced here.
     */
    String column_annata;
    String column_percannata;
    /**
     * The only numeric field. A BigDecimal keeps exactly the decimal digits the caller supplies,
     * and the field may be null.
     */
    BigDecimal column_massaVolumica;
    String column_codStatoFisico;
    /**
     * The certification date is held as a String, not a Date, so its format is whatever the caller
     * supplied.
     */
    String column_dataCertDop;
    String column_numCertDop;

    /**
     * Assigns each argument to the field of the same name, in declaration order, with no checks.
     * Twenty of the 25 parameters are Strings, so swapping two neighbours compiles silently and
     * only shows up as wrong data.
     */
    public ColumnTableProd(String column_codiceSIAN, String column_codCategoria, String column_attoCert, String column_codClassificazione, String column_codDopIGP, String column_codEbacchus, String column_origineUve, String column_provenienza, List<String> column_paesiProvenienza, String column_codZonaViticola, List<CodiceDescrizione> column_varieta, String column_altreVarieta, String column_codSottoZona, String column_codVigna, String column_codColore, List<String> column_menzioni, String column_biologico, List<String> column_praticheEnologiche, String column_codPartita, String column_annata, String column_percannata, BigDecimal column_massaVolumica, String column_codStatoFisico, String column_dataCertDop, String column_numCertDop) {
        this.column_codiceSIAN = column_codiceSIAN;
        this.column_codCategoria = column_codCategoria;
        this.column_attoCert = column_attoCert;
        this.column_codClassificazione = column_codClassificazione;
        this.column_codDopIGP = column_codDopIGP;
        this.column_codEbacchus = column_codEbacchus;
        this.column_origineUve = column_origineUve;
        this.column_provenienza = column_provenienza;
        this.column_paesiProvenienza = column_paesiProvenienza;
        this.column_codZonaViticola = column_codZonaViticola;
        this.column_varieta = column_varieta;
        this.column_altreVarieta = column_altreVarieta;
        this.column_codSottoZona = column_codSottoZona;
        this.column_codVigna = column_codVigna;
        this.column_codColore = column_codColore;
        this.column_menzioni = column_menzioni;
        this.column_biologico = column_biologico;
        this.column_praticheEnologiche = column_praticheEnologiche;
        this.column_codPartita = column_codPartita;
        this.column_annata = column_annata;
        this.column_percannata = column_percannata;
        this.column_massaVolumica = column_massaVolumica;
        this.column_codStatoFisico = column_codStatoFisico;
        this.column_dataCertDop = column_dataCertDop;
        this.column_numCertDop = column_numCertDop;
    }
    public String getColumn_codiceSIAN() {
        return column_codiceSIAN;
    }
    public void setColumn_codiceSIAN(String column_codiceSIAN) {
        this.column_codiceSIAN = column_codiceSIAN;
    }
    public String getColumn_codCategoria() {
        return column_codCategoria;
    }
    public void setColumn_codCategoria(String column_codCategoria) {
        this.column_codCategoria = column_codCategoria;
    }
    public String getColumn_attoCert() {
        return column_attoCert;
    }
    public void setColumn_attoCert(String column_attoCert) {
        this.column_attoCert = column_attoCert;
    }
    public String getColumn_codClassificazione() {
        return column_codClassificazione;
    }

    public void setColumn_codClassificazione(String column_codClassificazione) {
        this.column_codClassificazione = column_codClassificazione;
    }

    public String getColumn_codDopIGP() {
        return column_codDopIGP;
    }

    public void setColumn_codDopIGP(String column_codDopIGP) {
        this.column_codDopIGP = column_codDopIGP;
    }

    public String getColumn_codEbacchus() {
        return column_codEbacchus;
    }

    public void setColumn_codEbacchus(String column_codEbacchus) {
        this.column_codEbacchus = column_codEbacchus;
    }

    public String getColumn_origineUve() {
        return column_origineUve;
    }

    public void setColumn_origineUve(String column_origineUve) {
        this.column_origineUve = column_origineUve;
    }

    public String getColumn_provenienza() {
        return column_provenienza;
    }

    public void setColumn_provenienza(String column_provenienza) {
        this.column_provenienza = column_provenienza;
    }

    public String getColumn_codZonaViticola() {
        return column_codZonaViticola;
    }

    public void setColumn_codZonaViticola(String column_codZonaViticola) {
        this.column_codZonaViticola = column_codZonaViticola;
    }

    public String getColumn_altreVarieta() {
        return column_altreVarieta;
    }

    public void setColumn_altreVarieta(String column_altreVarieta) {
        this.column_altreVarieta = column_altreVarieta;
    }

    public String getColumn_codSottoZona() {
        return column_codSottoZona;
    }

    public void setColumn_codSottoZona(String column_codSottoZona) {
        this.column_codSottoZona = column_codSottoZona;
    }

    public String getColumn_codVigna() {
        return column_codVigna;
    }

    public void setColumn_codVigna(String column_codVigna) {
        this.column_codVigna = column_codVigna;
    }

    public String getColumn_codColore() {
        return column_codColore;
    }

    public void setColumn_codColore(String column_codColore) {
        this.column_codColore = column_codColore;
    }

    public String getColumn_biologico() {
        return column_biologico;
    }

    public void setColumn_biologico(String column_biologico) {
        this.column_biologico = column_biologico;
    }

    public String getColumn_codPartita() {
        return column_codPartita;
    }

    public void setColumn_codPartita(String column_codPartita) {
        this.column_codPartita = column_codPartita;
    }

    public String getColumn_annata() {
        return column_annata;
    }

    public void setColumn_annata(String column_annata) {
        this.column_annata = column_annata;
    }

    public String getColumn_percannata() {
        return column_percannata;
    }

    public void setColumn_percannata(String column_percannata) {
        this.column_percannata = column_percannata;
    }

    /**
     * Returns the stored BigDecimal object. BigDecimal is immutable, so a caller cannot alter this
     * record's value through the returned reference.
     */
    public BigDecimal getColumn_massaVolumica() {
        return column_massaVolumica;
    }

    public void setColumn_massaVolumica(BigDecimal column_massaVolumica) {
        this.column_massaVolumica = column_massaVolumica;
    }

    public String getColumn_codStatoFisico() {
        return column_codStatoFisico;
    }

    public void setColumn_codStatoFisico(String column_codStatoFisico) {
        this.column_codStatoFisico = column_codStatoFisico;
    }

    /**
     * Returns the stored text unchanged. No date parsing or validation happens here.
     */
    public String getColumn_dataCertDop() {
        return column_dataCertDop;
    }

    public void setColumn_dataCertDop(String column_dataCertDop) {
        this.column_dataCertDop = column_dataCertDop;
    }

    public String getColumn_numCertDop() {
        return column_numCertDop;
    }

    public void setColumn_numCertDop(String column_numCertDop) {
        this.column_numCertDop = column_numCertDop;
    }

}
