/*
 * Gathers the sections of a message body of kind A as nineteen references: eighteen objects of the
 * BodyMessage_A_body_ family and one BodyMessage_general_body_record. The class only stores and
 * returns these references and builds, validates or serializes nothing itself. Callers create each
 * section object first, pass them all to the constructor, and can later swap any single one
 * through its setter. Sections such as certificati, dau and dettaglio_trasporto keep their own
 * lists of entries, so this class sits one level above those lists.
 */
package belbezo.classi.invio;

public class BodyMessage_A_body {
    /**
     * Fields have package access, so any code in belbezo.classi.invio can read or write them
     * directly without going through the accessors.
     */
    BodyMessage_A_body_eaadtype eaadtype;
    BodyMessage_A_body_eaad_elettronico eaad_elettronico;
    BodyMessage_A_body_luogoConsegna luogo_consegna;
    BodyMessage_A_body_codiceUfficioconsegna codice_ufficioconsegna;
    /**
     * Declared sixth among the fields, but passed as the eighteenth constructor argument.
     */
    BodyMessage_A_body_destinatario destinatario;
    BodyMessage_A_body_speditore speditore;
    BodyMessage_A_body_competentAuthorityoffice competent_authorityoffice;
    BodyMessage_A_body_infaggDestinatario infagg_destinatario;
    BodyMessage_A_body_codiceUfficioesp codice_ufficioesp;
    BodyMessage_A_body_certificati certificati;
    BodyMessage_A_body_primoTrasportatore primo_trasportatore;
    BodyMessage_A_body_garanti garanti;
    BodyMessage_A_body_dau dau;
    BodyMessage_A_body_movimentoGaranzia movimento_garanzia;
    BodyMessage_A_body_luogoSpedizione luogo_spedizione;
    BodyMessage_A_body_aziendaTrasporto azienda_trasporto;
    BodyMessage_A_body_trasporto trasporto;
    BodyMessage_A_body_dettaglioTrasporto dettaglio_trasporto;
    /**
     * The only section whose type lies outside the BodyMessage_A_body_ family; it is also the last
     * constructor argument.
     */
    BodyMessage_general_body_record record;

    /**
     * Copies each argument into the field of the same name without null checks, so any section may
     * be left null and its getter will then return null. Argument order differs from field order:
     * destinatario is the eighteenth argument, right after dettaglio_trasporto, and record is the
     * nineteenth. Every parameter has its own distinct type, so a misplaced argument fails to
     * compile instead of landing in the wrong field.
     */
    public BodyMessage_A_body(BodyMessage_A_body_eaadtype eaadtype, BodyMessage_A_body_eaad_elettronico eaad_elettronico, BodyMessage_A_body_luogoConsegna luogo_consegna, BodyMessage_A_body_codiceUfficioconsegna codice_ufficioconsegna, BodyMessage_A_body_speditore speditore, BodyMessage_A_body_competentAuthorityoffice competent_authorityoffice, BodyMessage_A_body_infaggDestinatario infagg_destinatario, BodyMessage_A_body_codiceUfficioesp codice_ufficioesp, BodyMessage_A_body_certificati certificati, BodyMessage_A_body_primoTrasportatore primo_trasportatore, BodyMessage_A_body_garanti garanti, BodyMessage_A_body_dau dau, BodyMessage_A_body_movimentoGaranzia movimento_garanzia, BodyMessage_A_body_luogoSpedizione luogo_spedizione, BodyMessage_A_body_aziendaTrasporto azienda_trasporto, BodyMessage_A_body_trasporto trasporto, BodyMessage_A_body_dettaglioTrasporto dettaglio_trasporto, BodyMessage_A_body_destinatario destinatario,BodyMessage_general_body_record record) {
        this.eaadtype = eaadtype;
        this.eaad_elettronico = eaad_elettronico;
        this.luogo_consegna = luogo_consegna;
        this.codice_ufficioconsegna = codice_ufficioconsegna;
        this.speditore = speditore;
        this.competent_authorityoffice = competent_authorityoffice;
        this.infagg_destinatario = infagg_destinatario;
        this.codice_ufficioesp = codice_ufficioesp;
        this.certificati = certificati;
        this.primo_trasportatore = primo_trasportatore;
        this.garanti = garanti;
        this.dau = dau;
        this.movimento_garanzia = movimento_garanzia;
        this.luogo_spedizione = luogo_spedizione;
        this.azienda_trasporto = azienda_trasporto;
        this.trasporto = trasporto;
        this.dettaglio_trasporto = dettaglio_trasporto;
        this.destinatario = destinatario;
        this.record = record;
    }

    /**
     * The destinatario accessors come first here, though its field is declared sixth; each getter
     * returns the stored reference itself, not a copy.
     */
    public BodyMessage_A_body_destinatario getDestinatario() {
        return destinatario;
    }

    /**
     * Each setter replaces only the reference; the section object held before is left unchanged.
     */
    public void setDestinatario(BodyMessage_A_body_destinatario destinatario) {
        this.destinatario = destinatario;
    }

    public BodyMessage_A_body_eaadtype getEaadtype() {
        return eaadtype;
    }

    public void setEaadtype(BodyMessage_A_body_eaadtype eaadtype) {
        this.eaadtype = eaadtype;
    }

    public BodyMessage_A_body_eaad_elettronico getEaad_elettronico() {
        return eaad_elettronico;
    }

    public void setEaad_elettronico(BodyMessage_A_body_eaad_elettronico eaad_elettronico) {
        this.eaad_elettronico = eaad_elettronico;
    }

    public BodyMessage_A_body_luogoConsegna getLuogo_consegna() {
        return luogo_consegna;
    }

    public void setLuogo_consegna(BodyMessage_A_body_luogoConsegna luogo_consegna) {
        this.luogo_consegna = luogo_consegna;
    }

    public BodyMessage_A_body_codiceUfficioconsegna getCodice_ufficioconsegna() {
        return codice_ufficioconsegna;
    }

    public void setCodice_ufficioconsegna(BodyMessage_A_body_codiceUfficioconsegna codice_ufficioconsegna) {
        this.codice_ufficioconsegna = codice_ufficioconsegna;
    }

    public BodyMessage_A_body_speditore getSpeditore() {
        return speditore;
    }

    public void setSpeditore(BodyMessage_A_body_speditore speditore) {
        this.speditore = speditore;
    }

    public BodyMessage_A_body_competentAuthorityoffice getCompetent_authorityoffice() {
        return competent_authorityoffice;
    }

    public void setCompetent_authorityoffice(BodyMessage_A_body_competentAuthorityoffice competent_authorityoffice) {
        this.competent_authorityoffice = competent_authorityoffice;
    }

    public BodyMessage_A_body_infaggDestinatario getInfagg_destinatario() {
        return infagg_destinatario;
    }

    public void setInfagg_destinatario(BodyMessage_A_body_infaggDestinatario infagg_destinatario) {
        this.infagg_destinatario = infagg_destinatario;
    }

    public BodyMessage_A_body_codiceUfficioesp getCodice_ufficioesp() {
        return codice_ufficioesp;
    }

    public void setCodice_ufficioesp(BodyMessage_A_body_codiceUfficioesp codice_ufficioesp) {
        this.codice_ufficioesp = codice_ufficioesp;
    }

    /**
     * Returns the certificati section, whose list of entries is held inside that object rather
     * than here.
     */
    public BodyMessage_A_body_certificati getCertificati() {
        return certificati;
    }

    public void setCertificati(BodyMessage_A_body_certificati certificati) {
        this.certificati = certificati;
    }

    public BodyMessage_A_body_primoTrasportatore getPrimo_trasportatore() {
        return primo_trasportatore;
    }

    public void setPrimo_trasportatore(BodyMessage_A_body_primoTrasportatore primo_trasportatore) {
        this.primo_trasportatore = primo_trasportatore;
    }

    public BodyMessage_A_body_garanti getGaranti() {
        return garanti;
    }

    public void setGaranti(BodyMessage_A_body_garanti garanti) {
        this.garanti = garanti;
    }

    /**
     * Returns the dau section, which carries its own lingua string and list of entries.
     */
    public BodyMessage_A_body_dau getDau() {
        return dau;
    }

    public void setDau(BodyMessage_A_body_dau dau) {
        this.dau = dau;
    }

    public BodyMessage_A_body_movimentoGaranzia getMovimento_garanzia() {
        return movimento_garanzia;
    }

    public void setMovimento_garanzia(BodyMessage_A_body_movimentoGaranzia movimento_garanzia) {
        this.movimento_garanzia = movimento_garanzia;
    }

    public BodyMessage_A_body_luogoSpedizione getLuogo_spedizione() {
        return luogo_spedizione;
    }

    public void setLuogo_spedizione(BodyMessage_A_body_luogoSpedizione luogo_spedizione) {
        this.luogo_spedizione = luogo_spedizione;
    }

    public BodyMessage_A_body_aziendaTrasporto getAzienda_trasporto() {
        return azienda_trasporto;
    }

    public void setAzienda_trasporto(BodyMessage_A_body_aziendaTrasporto azienda_trasporto) {
        this.azienda_trasporto = azienda_trasporto;
    }

    public BodyMessage_A_body_trasporto getTrasporto() {
        return trasporto;
    }

    public void setTrasporto(BodyMessage_A_body_trasporto trasporto) {
        this.trasporto = trasporto;
    }

    /**
     * Returns the dettaglio_trasporto section; its entries live in that object's body list.
     */
    public BodyMessage_A_body_dettaglioTrasporto getDettaglio_trasporto() {
        return dettaglio_trasporto;
    }

    public void setDettaglio_trasporto(BodyMessage_A_body_dettaglioTrasporto dettaglio_trasporto) {
        this.dettaglio_trasporto = dettaglio_trasporto;
    }

    /**
     * Returns the shared record section, or null if none was passed to the constructor or set
     * later.
     */
    public BodyMessage_general_body_record getRecord() {
        return record;
    }

    public void setRecord(BodyMessage_general_body_record record) {
        this.record = record;
    }
}
