/*
 * Holds one detailed record: 25 text values, a send flag, an identifier and a movement date, each
 * in its own JavaFX property. Values are set either through the constructor or through setters
 * that swap in a fresh property, and getters return the plain value. The fields are
 * package-private, so other classes in belbezo.classi can reach the property objects directly. The
 * send flag is backed by a primitive, so it always holds true or false.
 */
package belbezo.classi;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableFlussoInsideC {

    /**
     * Unlike the Boolean-typed flags in ColumnTableFlussoBelbezo, this flag is fed by a primitive
     * boolean, so no null can reach it and no unboxing error can occur.
     */
    SimpleBooleanProperty column_invio;
    SimpleStringProperty column_partefissa;             //partefissa
    /**
     * Nothing in this class restricts the value; any text the caller passes is stored.
     */
    SimpleStringProperty column_tiporegistro;           //tipo_registro (C=documenti)
    SimpleStringProperty column_codiceufficio;          //Codice_ufficio
    SimpleStringProperty column_annoprotocollo;         //Anno Protocollo
    SimpleStringProperty column_protocollo;             //Protocollo
    SimpleStringProperty column_numerorecord;           //Numero record
    SimpleStringProperty column_codiceprodotto;         //Tipo_di_prodotto
    /**
     * The three quantity values are separate texts, and nothing here keeps them consistent with
     * each other or converts between them.
     */
    SimpleStringProperty column_quantitakg;             //Quantità_pk
    SimpleStringProperty column_quantitaanidri;         //Quantità_an
    SimpleStringProperty column_quantitaidrati;         //Quantità_id
    /**
     * Kept as text, so a decimal separator or symbol in the value is preserved exactly as given.
     */
    SimpleStringProperty column_gradoalcolico;          //Gradazione_alcolica
    SimpleStringProperty column_tipostoccaggio;         //Tipo_di_stoccaggio
    SimpleStringProperty column_volumenominale;         //Volume_nominale
    SimpleStringProperty column_nrbottiglie;            //Numero_di_bottiglie
    SimpleStringProperty column_tipodoc;                //Tipo documento
    SimpleStringProperty column_numerodoc;              //Numero di documento
    SimpleStringProperty column_datadoc;                //Data del documento
    SimpleStringProperty column_destsigla;              //Dest_sigla
    SimpleStringProperty column_destcodiceidentif;      //Dest_codice_identificativo
    SimpleStringProperty column_tipomov;                //Tipo_movimento
    SimpleStringProperty column_causalemov;             //Causale_movimento 
    SimpleStringProperty column_note;                   //Note
    /**
     * These three reference values, like the rest, may be null; the getters pass null straight
     * through.
     */
    SimpleStringProperty column_narcrif;                //Nar_cons   numero registro consegnatario
    SimpleStringProperty column_nlocaledraft;           //Nloc_draft num registro draft
    SimpleStringProperty column_ndettdaa;               //N_dett_daa riferimento documento daa
    
    /**
     * Filled from the constructor's last two arguments, which come after the send flag rather than
     * in declaration order.
     */
    SimpleStringProperty column_id;               //identificativo
    SimpleStringProperty column_datamov;               //data mov

    /**
     * There are 25 positional String data arguments, then the boolean send flag, then the
     * identifier and the movement date. The last three parameters share their names with fields,
     * so inside the constructor those names refer to the arguments. The primitive boolean cannot
     * be null, unlike the Boolean used in ColumnTableFlussoBelbezo.
     */
    public ColumnTableFlussoInsideC(String partefissa, String tiporegistro, String codiceufficio, String annoprotocollo, String protocollo, String numerorecord, String codiceprodotto, String quantitakg, String quantitaanidri, String quantitaidrati, String gradoalcolico, String tipostoccaggio, String volumenominale, String nrbottiglie, String tipodoc, String numerodoc, String datadoc, String destsigla, String destcodiceidentif, String tipomov, String causalemov, String note, String narcrif, String nlocaledraft, String ndettdaa, boolean column_invio, String column_id, String column_datamov ){
        
        // The 25 data values are copied in parameter order. Each one becomes a new property, so a
        // null argument yields a property holding null rather than an exception.
        this.column_partefissa = new SimpleStringProperty(partefissa);
        this.column_tiporegistro = new SimpleStringProperty(tiporegistro);
        this.column_codiceufficio = new SimpleStringProperty(codiceufficio);
        this.column_annoprotocollo = new SimpleStringProperty(annoprotocollo);
        this.column_protocollo = new SimpleStringProperty(protocollo);
        this.column_numerorecord = new SimpleStringProperty(numerorecord);
        this.column_codiceprodotto = new SimpleStringProperty(codiceprodotto);
        this.column_quantitakg = new SimpleStringProperty(quantitakg);
        this.column_quantitaanidri = new SimpleStringProperty(quantitaanidri);
        this.column_quantitaidrati = new SimpleStringProperty(quantitaidrati);
        this.column_gradoalcolico = new SimpleStringProperty(gradoalcolico);
        this.column_tipostoccaggio = new SimpleStringProperty(tipostoccaggio);
        this.column_volumenominale = new SimpleStringProperty(volumenominale);
        this.column_nrbottiglie = new SimpleStringProperty(nrbottiglie);
        this.column_tipodoc = new SimpleStringProperty(tipodoc);
        this.column_numerodoc = new SimpleStringProperty(numerodoc);
        this.column_datadoc = new SimpleStringProperty(datadoc);
        this.column_destsigla = new SimpleStringProperty(destsigla);
        this.column_destcodiceidentif = new SimpleStringProperty(destcodiceidentif);
        this.column_tipomov = new SimpleStringProperty(tipomov);
        // All these arguments share the String type, so a swap between neighbours such as tipomov
        // and causalemov compiles without warning.
        this.column_causalemov = new SimpleStringProperty(causalemov);
        this.column_note = new SimpleStringProperty(note);
        this.column_narcrif = new SimpleStringProperty(narcrif);
        this.column_nlocaledraft = new SimpleStringProperty(nlocaledraft);
        this.column_ndettdaa = new SimpleStringProperty(ndettdaa);
       
        // The this. qualifier is what sends the shadowing parameter into the field. Without it,
        // the line would assign the parameter to itself, leave the field null, and make
        // getColumn_id throw NullPointerException.
        this.column_id = new SimpleStringProperty(column_id);
        this.column_datamov = new SimpleStringProperty(column_datamov);
        
        // Wrapping the primitive here, last, does not affect the other fields, since no value is
        // derived from another.
        this.column_invio = new SimpleBooleanProperty(column_invio);
        
      }

    /**
     * Returns the date exactly as the text it was given, with no parsing or format check.
     */
    public String getColumn_datamov() {
        return column_datamov.get();
    }
    /**
     * Like every setter here, this replaces the whole property object, so code that read the
     * earlier property through package access keeps the earlier value.
     */
    public void setColumn_datamov(String column_datamov) {
        this.column_datamov = new SimpleStringProperty(column_datamov);
    }
    
    public String getColumn_id() {
        return column_id.get();
    }
    public void setColumn_id(String column_id) {
        this.column_id = new SimpleStringProperty(column_id);
    }
    
    /**
     * Returns the primitive flag directly, so the result is never null.
     */
    public boolean getColumn_invio() {
        return column_invio.get();
    }
    /**
     * The primitive parameter guarantees a definite true or false in the new property.
     */
    public void setColumn_invio(boolean column_invio) {
        this.column_invio = new SimpleBooleanProperty(column_invio);
    }
    
    public String getColumn_partefissa() {
        return column_partefissa.get();
    }
    public void setColumn_partefissa(String partefissa) {
        this.column_partefissa = new SimpleStringProperty(partefissa);
    }
    public String getColumn_tiporegistro() {
        return column_tiporegistro.get();
    }
    public void setColumn_tiporegistro(String tiporegistro) {
        this.column_tiporegistro = new SimpleStringProperty(tiporegistro);
    }
    public String getColumn_codiceufficio() {
        return column_codiceufficio.get();
    }
    public void setColumn_codiceufficio(String codiceufficio) {
        this.column_codiceufficio = new SimpleStringProperty(codiceufficio);
    }
    public String getColumn_annoprotocollo() {
        return column_annoprotocollo.get();
    }
    public void setColumn_annoprotocollo(String annoprotocollo) {
        this.column_annoprotocollo = new SimpleStringProperty(annoprotocollo);
    }
    public String getColumn_protocollo() {
        return column_protocollo.get();
    }
    public void setColumn_protocollo(String protocollo) {
        this.column_protocollo = new SimpleStringProperty(protocollo);
    }
    /**
     * The record number is text, and neither ordering nor uniqueness among records is enforced
     * here.
     */
    public String getColumn_numerorecord() {
        return column_numerorecord.get();
    }
    public void setColumn_numerorecord(String numerorecord) {
        this.column_numerorecord = new SimpleStringProperty(numerorecord);
    }
    public String getColumn_codiceprodotto() {
        return column_codiceprodotto.get();
    }
    public void setColumn_codiceprodotto(String codiceprodotto) {
        this.column_codiceprodotto = new SimpleStringProperty(codiceprodotto);
    }
    /**
     * Returns null when null was passed for this quantity, so any numeric conversion must check
     * for it first.
     */
    public String getColumn_quantitakg() {
        return column_quantitakg.get();
    }
    public void setColumn_quantitakg(String quantitakg) {
        this.column_quantitakg = new SimpleStringProperty(quantitakg);
    }
    public String getColumn_quantitaanidri() {
        return column_quantitaanidri.get();
    }
    public void setColumn_quantitaanidri(String quantitaanidri) {
        this.column_quantitaanidri = new SimpleStringProperty(quantitaanidri);
    }
    public String getColumn_quantitaidrati() {
        return column_quantitaidrati.get();
    }
    public void setColumn_quantitaidrati(String quantitaidrati) {
        this.column_quantitaidrati = new SimpleStringProperty(quantitaidrati);
    }
    public String getColumn_gradoalcolico() {
        return column_gradoalcolico.get();
    }
    public void setColumn_gradoalcolico(String gradoalcolico) {
        this.column_gradoalcolico = new SimpleStringProperty(gradoalcolico);
    }
    public String getColumn_tipostoccaggio() {
        return column_tipostoccaggio.get();
    }
    public void setColumn_tipostoccaggio(String tipostoccaggio) {
        this.column_tipostoccaggio = new SimpleStringProperty(tipostoccaggio);
    }
    public String getColumn_volumenominale() {
        return column_volumenominale.get();
    }
    public void setColumn_volumenominale(String volumenominale) {
        this.column_volumenominale = new SimpleStringProperty(volumenominale);
    }
    public String getColumn_nrbottiglie() {
        return column_nrbottiglie.get();
    }
    public void setColumn_nrbottiglie(String nrbottiglie) {
        this.column_nrbottiglie = new SimpleStringProperty(nrbottiglie);
    }
    public String getColumn_tipodoc() {
        return column_tipodoc.get();
    }
    public void setColumn_tipodoc(String tipodoc) {
        this.column_tipodoc = new SimpleStringProperty(tipodoc);
    }
    public String getColumn_numerodoc() {
        return column_numerodoc.get();
    }
    public void setColumn_numerodoc(String numerodoc) {
        // Document number, type and date are independent setters, so changing one leaves the other
        // two as they were.
        this.column_numerodoc = new SimpleStringProperty(numerodoc);
    }
    public String getColumn_datadoc() {
        return column_datadoc.get();
    }
    public void setColumn_datadoc(String datadoc) {
        this.column_datadoc = new SimpleStringProperty(datadoc);
    }
    public String getColumn_destsigla() {
        return column_destsigla.get();
    }
    public void setColumn_destsigla(String destsigla) {
        this.column_destsigla = new SimpleStringProperty(destsigla);
    }
    public String getColumn_destcodiceidentif() {
        return column_destcodiceidentif.get();
    }
    public void setColumn_destcodiceidentif(String destcodiceidentif) {
        this.column_destcodiceidentif = new SimpleStringProperty(destcodiceidentif);
    }
    public String getColumn_tipomov() {
        return column_tipomov.get();
    }
    public void setColumn_tipomov(String tipomov) {
        this.column_tipomov = new SimpleStringProperty(tipomov);
    }
    public String getColumn_causalemov() {
        return column_causalemov.get();
    }
    public void setColumn_causalemov(String causalemov) {
        // Accepts any text, including an empty string, with no check against the movement type.
        this.column_causalemov = new SimpleStringProperty(causalemov);
    }
    public String getColumn_note() {
        return column_note.get();
    }
    public void setColumn_note(String note) {
        this.column_note = new SimpleStringProperty(note);
    }
    public String getColumn_narcrif() {
        return column_narcrif.get();
    }
    public void setColumn_narcrif(String narcrif) {
        this.column_narcrif = new SimpleStringProperty(narcrif);
    }
    public String getColumn_nlocaledraft() {
        return column_nlocaledraft.get();
    }
    public void setColumn_nlocaledraft(String nlocaledraft) {
        this.column_nlocaledraft = new SimpleStringProperty(nlocaledraft);
    }
    public String getColumn_ndettdaa() {
        return column_ndettdaa.get();
    }
    public void setColumn_ndettdaa(String ndettdaa) {
        // Last setter of the class, following the same rule: a new property replaces the old one
        // on every call.
        this.column_ndettdaa = new SimpleStringProperty(ndettdaa);
    }
    
}
