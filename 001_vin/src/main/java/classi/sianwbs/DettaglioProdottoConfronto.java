/*
 * Flattens the product detail into 28 String fields. The four attributes that DettaglioProdotto
 * keeps as lists are single strings here, and two more fields, perc_varieta and qta, are added.
 * The only constructor assigns all 28 fields from its arguments, so the "" initializers never
 * survive construction. Each accessor reads or replaces one field without parsing or checks.
 */
package classi.sianwbs;

public class DettaglioProdottoConfronto {

    /**
     * The fields up to um_capacitaimb mirror the scalar attributes of DettaglioProdotto by name
     * and meaning of position.
     */
    String codice_sian = "";
    String categoria = "";
    String attoCert = "";
    String cod_statofisico = "";
    String classificazione = "";
    String codDopIGP = "";
    String origineUve = "";
    String codEbacchus = "";
    String provenienza = "";
    String codZonaViticola = "";
    String altre_varieta = "";
    String cod_sottoZona = "";
    String cod_vigna = "";
    String cod_colore = "";
    String biologico = "";

    String cod_partita = "";

    String annata = "";
    String perc_annata = "";
    String massa_vol = "";

    String data_cert = "";
    String num_cert = "";

    String um_capacitaimb = "";

    /**
     * paesi_provenienza is one String here, not a list. How several countries are packed into it
     * is up to whoever builds the instance.
     */
    String paesi_provenienza = "";

    /**
     * cod_varieta and perc_varieta are separate strings, and nothing here ties one percentage to
     * one variety code.
     */
    String cod_varieta = "";
    String perc_varieta = "";
    String menzioni = "";
    String pratiche_enologiche = "";

    /**
     * qta has no counterpart in DettaglioProdotto, and like the rest it stays a String.
     */
    String qta = "";

    /**
     * All 28 parameters are Strings and positional, so a misplaced argument compiles silently.
     * perc_varieta comes after pratiche_enologiche, not next to cod_varieta, and qta is last.
     * Check this order carefully when adding or moving a field.
     */
    public DettaglioProdottoConfronto(String codice_sian, String categoria, String attoCert, String cod_statofisico, String classificazione,
            String codDopIGP, String origineUve, String codEbacchus, String provenienza, String codZonaViticola, String altre_varieta, String cod_sottoZona, String cod_vigna, String cod_colore,
            String biologico, String cod_partita, String annata, String perc_annata, String massa_vol, String data_cert, String num_cert,
            String um_capacitaimb, String paesi_provenienza, String cod_varieta, String menzioni, String pratiche_enologiche, String perc_varieta, String qta) {
        this.codice_sian = codice_sian;
        this.categoria = categoria;
        this.attoCert = attoCert;
        this.cod_statofisico = cod_statofisico;
        this.classificazione = classificazione;
        this.codDopIGP = codDopIGP;
        this.origineUve = origineUve;
        this.codEbacchus = codEbacchus;
        this.provenienza = provenienza;
        this.codZonaViticola = codZonaViticola;
        this.altre_varieta = altre_varieta;
        this.cod_sottoZona = cod_sottoZona;
        this.cod_vigna = cod_vigna;
        this.cod_colore = cod_colore;
        this.biologico = biologico;
        this.cod_partita = cod_partita;
        this.annata = annata;
        this.perc_annata = perc_annata;
        this.massa_vol = massa_vol;
        this.data_cert = data_cert;
        this.num_cert = num_cert;
        this.um_capacitaimb = um_capacitaimb;
        // The four formerly list-valued fields are assigned in the reverse of their parameter
        // order. Each assignment is independent, so this has no effect.
        this.pratiche_enologiche = pratiche_enologiche;
        this.menzioni = menzioni;
        this.cod_varieta = cod_varieta;
        this.paesi_provenienza = paesi_provenienza;
        // perc_varieta and qta are set last, matching their place at the end of the parameter
        // list.
        this.perc_varieta = perc_varieta;
        this.qta = qta;
    }

    /**
     * The accessors for the two added fields come first; the rest follow the field order of
     * DettaglioProdotto.
     */
    public String getPerc_varieta() {
        return perc_varieta;
    }

    public void setPerc_varieta(String perc_varieta) {
        this.perc_varieta = perc_varieta;
    }

    public String getQta() {
        return qta;
    }

    public void setQta(String qta) {
        this.qta = qta;
    }

    /**
     * Each getter returns its field as stored and each setter replaces it. A null passed in stays
     * null, since nothing substitutes "".
     */
    public String getCodice_sian() {
        return codice_sian;
    }

    public void setCodice_sian(String codice_sian) {
        this.codice_sian = codice_sian;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getAttoCert() {
        return attoCert;
    }

    public void setAttoCert(String attoCert) {
        this.attoCert = attoCert;
    }

    public String getCod_statofisico() {
        return cod_statofisico;
    }

    public void setCod_statofisico(String cod_statofisico) {
        this.cod_statofisico = cod_statofisico;
    }

    public String getClassificazione() {
        return classificazione;
    }

    public void setClassificazione(String classificazione) {
        this.classificazione = classificazione;
    }

    public String getCodDopIGP() {
        return codDopIGP;
    }

    public void setCodDopIGP(String codDopIGP) {
        this.codDopIGP = codDopIGP;
    }

    public String getOrigineUve() {
        return origineUve;
    }

    public void setOrigineUve(String origineUve) {
        this.origineUve = origineUve;
    }

    public String getCodEbacchus() {
        return codEbacchus;
    }

    public void setCodEbacchus(String codEbacchus) {
        this.codEbacchus = codEbacchus;
    }

    public String getProvenienza() {
        return provenienza;
    }

    public void setProvenienza(String provenienza) {
        this.provenienza = provenienza;
    }

    public String getCodZonaViticola() {
        return codZonaViticola;
    }

    public void setCodZonaViticola(String codZonaViticola) {
        this.codZonaViticola = codZonaViticola;
    }

    public String getAltre_varieta() {
        return altre_varieta;
    }

    public void setAltre_varieta(String altre_varieta) {
        this.altre_varieta = altre_varieta;
    }

    public String getCod_sottoZona() {
        return cod_sottoZona;
    }

    public void setCod_sottoZona(String cod_sottoZona) {
        this.cod_sottoZona = cod_sottoZona;
    }

    public String getCod_vigna() {
        return cod_vigna;
    }

    public void setCod_vigna(String cod_vigna) {
        this.cod_vigna = cod_vigna;
    }

    public String getCod_colore() {
        return cod_colore;
    }

    public void setCod_colore(String cod_colore) {
        this.cod_colore = cod_colore;
    }

    public String getBiologico() {
        return biologico;
    }

    public void setBiologico(String biologico) {
        this.biologico = biologico;
    }

    public String getCod_partita() {
        return cod_partita;
    }

    public void setCod_partita(String cod_partita) {
        this.cod_partita = cod_partita;
    }

    public String getAnnata() {
        return annata;
    }

    public void setAnnata(String annata) {
        this.annata = annata;
    }

    public String getPerc_annata() {
        return perc_annata;
    }

    public void setPerc_annata(String perc_annata) {
        this.perc_annata = perc_annata;
    }

    public String getMassa_vol() {
        return massa_vol;
    }

    public void setMassa_vol(String massa_vol) {
        this.massa_vol = massa_vol;
    }

    public String getData_cert() {
        return data_cert;
    }

    public void setData_cert(String data_cert) {
        this.data_cert = data_cert;
    }

    public String getNum_cert() {
        return num_cert;
    }

    public void setNum_cert(String num_cert) {
        this.num_cert = num_cert;
    }

    public String getUm_capacitaimb() {
        return um_capacitaimb;
    }

    public void setUm_capacitaimb(String um_capacitaimb) {
        this.um_capacitaimb = um_capacitaimb;
    }

    /**
     * Returns the single string as given, not a list, unlike the getter of the same name in
     * DettaglioProdotto.
     */
    public String getPaesi_provenienza() {
        return paesi_provenienza;
    }

    public void setPaesi_provenienza(String paesi_provenienza) {
        this.paesi_provenienza = paesi_provenienza;
    }

    public String getCod_varieta() {
        return cod_varieta;
    }

    public void setCod_varieta(String cod_varieta) {
        this.cod_varieta = cod_varieta;
    }

    public String getMenzioni() {
        return menzioni;
    }

    public void setMenzioni(String menzioni) {
        this.menzioni = menzioni;
    }

    public String getPratiche_enologiche() {
        return pratiche_enologiche;
    }

    /**
     * This is the last setter. There is no equals or hashCode, so two instances with identical
     * fields are not treated as equal.
     */
    public void setPratiche_enologiche(String pratiche_enologiche) {
        this.pratiche_enologiche = pratiche_enologiche;
    }

}
