/*
 * Holds one record as a flat set of text values plus seven nested objects, each built elsewhere
 * and passed in whole. All values can be supplied at once through the single constructor, then
 * read or replaced one by one through getters and setters. No step parses, checks or defaults
 * anything. Nested parts are held by reference, so a part shared between records, or changed after
 * being passed in, looks the same from every holder.
 */
package belbezo.classi.invio;

/**
 * Any field may be null, since neither the constructor nor the setters test their arguments, so
 * code reading a record must allow for null on every getter.
 */
public class BodyMessage_general_body_record {
    /**
     * Fields are package-private, so any class in belbezo.classi.invio can read or change them
     * directly without going through the setters.
     */
    String progressivo;
    /**
     * Every scalar value, from progressivo through uso_contrfisc, is kept as a String. Whatever
     * text the caller passes, including an empty string, is stored unchanged, and any conversion
     * to a number is left to the code that reads it.
     */
    String taric;
    String cadd;
    String aams;
    String cpa;
    String grado_alcolico;
    String codice_nomenclatura;
    String grado_plato;
    String densita;
    String lingua_contrfisc;
    String peso_lordo;
    String peso_netto;
    String quantita;
    String size_of_producer;
    /**
     * uso_contrfisc is declared among the other text fields but is the last constructor parameter,
     * after prodotti_vino, so its position in a constructor call differs from its place here.
     */
    String uso_contrfisc;
    /**
     * The seven nested objects below are stored as the references passed in. Changing one through
     * its own setters after construction changes what this record reports.
     */
    BodyMessage_general_body_record_marchioProdotti marchio_prodotti;
    BodyMessage_general_body_record_descrizioneCommerciale descrizione_commerciale;
    BodyMessage_general_body_record_descrizioneOrigine descrizione_origine;
    BodyMessage_general_body_record_contrassegnoFiscale contrassegno_fiscale;
    BodyMessage_general_body_record_imballi imballi;
    BodyMessage_general_body_record_operazioniVino operazioni_vino;
    BodyMessage_general_body_record_prodottiVino prodotti_vino;

    /**
     * Parameters are positional: fourteen String values, then the seven nested objects, then
     * uso_contrfisc. Most parameters share the type String, so swapping two of them still compiles
     * and only shows up as wrong data. Check a call site against this order; for example, the
     * eleventh and twelfth arguments must land in peso_lordo and peso_netto.
     */
    public BodyMessage_general_body_record(String progressivo, String taric, String cadd, String aams, String cpa, String grado_alcolico, String codice_nomenclatura, String grado_plato, String densita, String lingua_contrfisc, String peso_lordo, String peso_netto, String quantita, String size_of_producer, BodyMessage_general_body_record_marchioProdotti marchio_prodotti, BodyMessage_general_body_record_descrizioneCommerciale descrizione_commerciale, BodyMessage_general_body_record_descrizioneOrigine descrizione_origine, BodyMessage_general_body_record_contrassegnoFiscale contrassegno_fiscale, BodyMessage_general_body_record_imballi imballi, BodyMessage_general_body_record_operazioniVino operazioni_vino, BodyMessage_general_body_record_prodottiVino prodotti_vino, String uso_contrfisc) {
        this.progressivo = progressivo;
        this.taric = taric;
        this.cadd = cadd;
        this.aams = aams;
        this.cpa = cpa;
        this.grado_alcolico = grado_alcolico;
        this.codice_nomenclatura = codice_nomenclatura;
        this.grado_plato = grado_plato;
        this.densita = densita;
        this.lingua_contrfisc = lingua_contrfisc;
        this.peso_lordo = peso_lordo;
        this.peso_netto = peso_netto;
        this.quantita = quantita;
        this.size_of_producer = size_of_producer;
        this.marchio_prodotti = marchio_prodotti;
        this.descrizione_commerciale = descrizione_commerciale;
        this.descrizione_origine = descrizione_origine;
        this.contrassegno_fiscale = contrassegno_fiscale;
        this.imballi = imballi;
        this.operazioni_vino = operazioni_vino;
        this.prodotti_vino = prodotti_vino;
        this.uso_contrfisc = uso_contrfisc;
    }

    /**
     * The accessors for uso_contrfisc come first even though its constructor argument comes last;
     * method order has no effect on behaviour.
     */
    public String getUso_contrfisc() {
        return uso_contrfisc;
    }

    public void setUso_contrfisc(String uso_contrfisc) {
        this.uso_contrfisc = uso_contrfisc;
    }

    public String getProgressivo() {
        return progressivo;
    }

    public void setProgressivo(String progressivo) {
        this.progressivo = progressivo;
    }

    public String getTaric() {
        return taric;
    }

    public void setTaric(String taric) {
        this.taric = taric;
    }

    public String getCadd() {
        return cadd;
    }

    public void setCadd(String cadd) {
        this.cadd = cadd;
    }

    public String getAams() {
        return aams;
    }

    public void setAams(String aams) {
        this.aams = aams;
    }

    public String getCpa() {
        return cpa;
    }

    public void setCpa(String cpa) {
        this.cpa = cpa;
    }

    public String getGrado_alcolico() {
        return grado_alcolico;
    }

    public void setGrado_alcolico(String grado_alcolico) {
        this.grado_alcolico = grado_alcolico;
    }

    public String getCodice_nomenclatura() {
        return codice_nomenclatura;
    }

    public void setCodice_nomenclatura(String codice_nomenclatura) {
        this.codice_nomenclatura = codice_nomenclatura;
    }

    public String getGrado_plato() {
        return grado_plato;
    }

    public void setGrado_plato(String grado_plato) {
        this.grado_plato = grado_plato;
    }

    public String getDensita() {
        return densita;
    }

    public void setDensita(String densita) {
        this.densita = densita;
    }

    public String getLingua_contrfisc() {
        return lingua_contrfisc;
    }

    public void setLingua_contrfisc(String lingua_contrfisc) {
        this.lingua_contrfisc = lingua_contrfisc;
    }

    public String getPeso_lordo() {
        return peso_lordo;
    }

    public void setPeso_lordo(String peso_lordo) {
        this.peso_lordo = peso_lordo;
    }

    public String getPeso_netto() {
        return peso_netto;
    }

    public void setPeso_netto(String peso_netto) {
        this.peso_netto = peso_netto;
    }

    public String getQuantita() {
        return quantita;
    }

    public void setQuantita(String quantita) {
        this.quantita = quantita;
    }

    public String getSize_of_producer() {
        return size_of_producer;
    }

    public void setSize_of_producer(String size_of_producer) {
        this.size_of_producer = size_of_producer;
    }

    public BodyMessage_general_body_record_marchioProdotti getMarchio_prodotti() {
        return marchio_prodotti;
    }

    public void setMarchio_prodotti(BodyMessage_general_body_record_marchioProdotti marchio_prodotti) {
        this.marchio_prodotti = marchio_prodotti;
    }

    public BodyMessage_general_body_record_descrizioneCommerciale getDescrizione_commerciale() {
        return descrizione_commerciale;
    }

    public void setDescrizione_commerciale(BodyMessage_general_body_record_descrizioneCommerciale descrizione_commerciale) {
        this.descrizione_commerciale = descrizione_commerciale;
    }

    public BodyMessage_general_body_record_descrizioneOrigine getDescrizione_origine() {
        return descrizione_origine;
    }

    public void setDescrizione_origine(BodyMessage_general_body_record_descrizioneOrigine descrizione_origine) {
        this.descrizione_origine = descrizione_origine;
    }

    public BodyMessage_general_body_record_contrassegnoFiscale getContrassegno_fiscale() {
        return contrassegno_fiscale;
    }

    public void setContrassegno_fiscale(BodyMessage_general_body_record_contrassegnoFiscale contrassegno_fiscale) {
        this.contrassegno_fiscale = contrassegno_fiscale;
    }

    /**
     * Returns the stored imballi object itself, so its list can be changed through the result
     * without calling setImballi.
     */
    public BodyMessage_general_body_record_imballi getImballi() {
        return imballi;
    }

    public void setImballi(BodyMessage_general_body_record_imballi imballi) {
        this.imballi = imballi;
    }

    public BodyMessage_general_body_record_operazioniVino getOperazioni_vino() {
        return operazioni_vino;
    }

    public void setOperazioni_vino(BodyMessage_general_body_record_operazioniVino operazioni_vino) {
        this.operazioni_vino = operazioni_vino;
    }

    public BodyMessage_general_body_record_prodottiVino getProdotti_vino() {
        return prodotti_vino;
    }

    /**
     * Replacing prodotti_vino swaps the whole nested object; the previous object is left untouched
     * for any other holder.
     */
    public void setProdotti_vino(BodyMessage_general_body_record_prodottiVino prodotti_vino) {
        this.prodotti_vino = prodotti_vino;
    }
}
