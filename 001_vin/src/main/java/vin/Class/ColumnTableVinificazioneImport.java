/*
 * Holds one editable row of imported winemaking data as JavaFX observable properties: thirty
 * string columns of codes and values plus four boolean flags. The constructor wraps each argument
 * in its own new property, and each getter reads the value of whatever property object the field
 * holds at that moment. Each setter swaps in a new property object rather than updating the
 * existing one. The properties are public fields, so other code can also read them, or replace
 * them, directly without going through the getters and setters.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableVinificazioneImport {

    /**
     * These two are filled from the last two constructor arguments, after all the other values,
     * even though they are declared first here.
     */
    public SimpleStringProperty column_idcollegati;
    public SimpleStringProperty column_codprodotto;

    /**
     * Any of the string columns may hold null, and the getters then return null; nothing in this
     * class parses, trims or validates the text, so its format is whatever the caller passed in.
     */
    public SimpleStringProperty column_codcategoria;
    public SimpleStringProperty column_codstatofisico;
    public SimpleStringProperty column_codattocert;
    public SimpleStringProperty column_annata;
    public SimpleStringProperty column_percannata;
    public SimpleStringProperty column_codbiologico;
    public SimpleStringProperty column_codclassificazione;
    public SimpleStringProperty column_codcolore;
    public SimpleStringProperty column_coddopigp;
    public SimpleStringProperty column_codebacchus;
    public SimpleStringProperty column_codpartita;
    public SimpleStringProperty column_codsottozona;
    public SimpleStringProperty column_codvigna;
    public SimpleStringProperty column_codzonaviticola;
    public SimpleStringProperty column_codnumcertdop;
    public SimpleStringProperty column_coddatacertdop;
    public SimpleStringProperty column_codmassavolumica;
    public SimpleStringProperty column_codmenzioni;
    public SimpleStringProperty column_codorigineuve;
    public SimpleStringProperty column_codpaesiprovenienza;
    public SimpleStringProperty column_codpraticheenologiche;
    public SimpleStringProperty column_codprovenienza;
    public SimpleStringProperty column_codvarieta;
    public SimpleStringProperty column_codpercvarieta;
    public SimpleStringProperty column_altrevarieta;
    public SimpleStringProperty column_committente;
    public SimpleStringProperty column_dataoper;
    public SimpleStringProperty column_qta;
    /**
     * These flags are backed by primitive boolean properties, so they cannot hold null and start
     * out as whatever flag value the constructor received.
     */
    public SimpleBooleanProperty column_vnfbianco;
    public SimpleBooleanProperty column_vnfrosa;
    public SimpleBooleanProperty column_vnfrosso;
    public SimpleBooleanProperty column_invio;

    /**
     * Arguments run in this order: twenty-five string codes from codcategoria to altrevarieta,
     * then committente, dataoper and qta, then the four flags vnfbianco, vnfrosa, vnfrosso and
     * invio, and finally idcollegati and codprodotto. Because long runs of neighbouring arguments
     * are all String, two swapped arguments still compile and each value lands in the other's
     * column. Null strings are accepted. Each Boolean is unboxed when it is wrapped, so a null
     * flag throws NullPointerException.
     */
    public ColumnTableVinificazioneImport(String codcategoria, String codstatofisico, 
        String codattocert, String annata, String percannata, 
        String codbiologico, String codclassificazione , 
        String codcolore, String coddopigp, String codebacchus, String codpartita, 
        String codsottozona, String codvigna, String codzonaviticola , String codnumcertdop , 
        String coddatacertdop , String codmassavolumica, String codmenzioni, 
        String codorigineuve , String codpaesiprovenienza , String codpraticheenologiche, String codprovenienza, 
        String codvarieta , String codpercvarieta , String altrevarieta , String column_committente,  
        String dataoper, String qta, Boolean vnfbianco, Boolean vnfrosa, Boolean vnfrosso, Boolean invio, String idcollegati, String codprodotto) {
    // invio is wrapped first, so a null invio throws before any other property has been created.
    this.column_invio=new SimpleBooleanProperty(invio);    
    this.column_idcollegati=new SimpleStringProperty(idcollegati);
    this.column_codprodotto=new SimpleStringProperty(codprodotto);    
    this.column_codcategoria=new SimpleStringProperty(codcategoria);
    this.column_codstatofisico=new SimpleStringProperty(codstatofisico);
    this.column_codattocert=new SimpleStringProperty(codattocert);
    this.column_annata=new SimpleStringProperty(annata);
    this.column_percannata=new SimpleStringProperty(percannata);
    this.column_codbiologico=new SimpleStringProperty(codbiologico);
    this.column_codclassificazione=new SimpleStringProperty(codclassificazione) ;
    this.column_codcolore=new SimpleStringProperty(codcolore);
    this.column_coddopigp=new SimpleStringProperty(coddopigp);
    this.column_codebacchus=new SimpleStringProperty(codebacchus);
    this.column_codpartita=new SimpleStringProperty(codpartita);

    this.column_codsottozona=new SimpleStringProperty(codsottozona);
    this.column_codvigna=new SimpleStringProperty(codvigna);
    this.column_codzonaviticola=new SimpleStringProperty(codzonaviticola) ;
    this.column_codnumcertdop=new SimpleStringProperty(codnumcertdop) ;
    this.column_coddatacertdop=new SimpleStringProperty(coddatacertdop) ;
    this.column_codmassavolumica=new SimpleStringProperty(codmassavolumica);
    this.column_codmenzioni=new SimpleStringProperty(codmenzioni);
    this.column_codorigineuve=new SimpleStringProperty(codorigineuve) ;
    this.column_codpaesiprovenienza=new SimpleStringProperty(codpaesiprovenienza) ;
    this.column_codpraticheenologiche=new SimpleStringProperty(codpraticheenologiche);
    this.column_codprovenienza=new SimpleStringProperty(codprovenienza);
    this.column_codvarieta=new SimpleStringProperty(codvarieta) ;

    this.column_codpercvarieta=new SimpleStringProperty(codpercvarieta) ;
    this.column_altrevarieta=new SimpleStringProperty(altrevarieta) ;
    // The parameter named column_committente shadows the field. The right-hand side reads the
    // parameter, and this. makes the assignment target the field.
    this.column_committente=new SimpleStringProperty(column_committente);
    this.column_dataoper=new SimpleStringProperty(dataoper);
    this.column_qta=new SimpleStringProperty(qta);
    // The three colour flags come from the three Boolean arguments just before invio. A null among
    // them throws here when it is unboxed, after all the string properties have already been
    // built.
    this.column_vnfbianco=new SimpleBooleanProperty(vnfbianco);
    this.column_vnfrosa=new SimpleBooleanProperty(vnfrosa);
    this.column_vnfrosso=new SimpleBooleanProperty(vnfrosso);
         
    }
    
    /**
     * Reads the value of the property the field currently holds. If a setter or a direct
     * assignment has replaced that property, this returns the newest object's value.
     */
    public String getColumn_codprodotto() {                                                       
        return column_codprodotto.get();
    }
    
    /**
     * Builds a new property instead of calling set on the existing one. A listener or binding
     * attached to the previous property object stays on that old object and does not see this
     * value.
     */
    public void setColumn_codprodotto(String codprodotto) {                                                       
        this.column_codprodotto = new SimpleStringProperty(codprodotto);
    }
 
    public String getColumn_idcollegati() {                                                       
        return column_idcollegati.get();
    }
    
    /**
     * Follows the same pattern as the other setters: each call creates a fresh property, and null
     * is accepted as its value.
     */
    public void setColumn_idcollegati(String idcollegati) {                                                       
        this.column_idcollegati = new SimpleStringProperty(idcollegati);
    }    
    
    
    /**
     * get() yields a primitive boolean that is boxed on return, so this never returns null even
     * though the declared type is Boolean.
     */
    public Boolean getColumn_invio() {                                                       
        return column_invio.get();
    }
    
    /**
     * The argument is unboxed when the property is built, so passing null throws
     * NullPointerException before the assignment runs. The previous property object and its value
     * are then left in place.
     */
    public void setColumn_invio(Boolean invio) {                                                       
        this.column_invio = new SimpleBooleanProperty(invio);
    }    
    
    public String getColumn_codcategoria() {                                                       
        return column_codcategoria.get();
    }
    
    public void setColumn_codcategoria(String codcategoria) {                                                       
        this.column_codcategoria = new SimpleStringProperty(codcategoria);
    }
    
    public String getColumn_codstatofisico() {                                                       
        return column_codstatofisico.get();
    }
    
    public void setColumn_codstatofisico(String codstatofisico) {                                                       
        this.column_codstatofisico = new SimpleStringProperty(codstatofisico);
    }
   
    public String getColumn_codattocert() {                                                       
        return column_codattocert.get();
    }
    
    public void setColumn_codattocert(String codattocert) {                                                       
        this.column_codattocert = new SimpleStringProperty(codattocert);
    }
    
    /**
     * Returns annata exactly as stored. No numeric conversion is done here, so any arithmetic on
     * it must parse the string first and cope with null.
     */
    public String getColumn_annata() {                                                       
        return column_annata.get();
    }
    
    public void setColumn_annata(String annata) {                                                       
        this.column_annata = new SimpleStringProperty(annata);
    }
    
    /**
     * percannata is also kept as text, so nothing here checks that it is a number or that it falls
     * in any range.
     */
    public String getColumn_percannata() {                                                       
        return column_percannata.get();
    }
    
    public void setColumn_percannata(String percannata) {                                                       
        this.column_percannata = new SimpleStringProperty(percannata);
    }
    
    public String getColumn_codbiologico() {                                                       
        return column_codbiologico.get();
    }
    
    public void setColumn_codbiologico(String codbiologico) {                                                       
        this.column_codbiologico = new SimpleStringProperty(codbiologico);
    }
    
    public String getColumn_codclassificazione() {                                                       
        return column_codclassificazione.get();
    }
        
    public void setColumn_codclassificazione(String codclassificazione) {                                                       
        this.column_codclassificazione = new SimpleStringProperty(codclassificazione);
    }
    
    public String getColumn_codcolore() {                                                       
        return column_codcolore.get();
    }
        
    public void setColumn_codcolore(String codcolore) {                                                       
        this.column_codcolore = new SimpleStringProperty(codcolore);
    }
    
    public String getColumn_coddopigp() {                                                       
        return column_coddopigp.get();
    }
        
    public void setColumn_coddopigp(String coddopigp) {                                                       
        this.column_coddopigp = new SimpleStringProperty(coddopigp);
    }
    
    public String getColumn_codebacchus() {                                                       
        return column_codebacchus.get();
    }
        
    public void setColumn_codebacchus(String codebacchus) {                                                       
        this.column_codebacchus = new SimpleStringProperty(codebacchus);
    }
    
    public String getColumn_codpartita() {                                                       
        return column_codpartita.get();
    }
        
    public void setColumn_codpartita(String codpartita) {                                                       
        this.column_codpartita = new SimpleStringProperty(codpartita);
    }
    
    public String getColumn_codsottozona() {                                                       
        return column_codsottozona.get();
    }
        
    public void setColumn_codsottozona(String codsottozona) {                                                       
        this.column_codsottozona = new SimpleStringProperty(codsottozona);
    }
    
    public String getColumn_codvigna() {                                                       
        return column_codvigna.get();
    }
        
    public void setColumn_codvigna(String codvigna) {                                                       
        this.column_codvigna = new SimpleStringProperty(codvigna);
    }
    
    public String getColumn_codzonaviticola() {                                                       
        return column_codzonaviticola.get();
    }
        
    public void setColumn_codzonaviticola(String codzonaviticola) {                                                       
        this.column_codzonaviticola = new SimpleStringProperty(codzonaviticola);
    }
    
    public String getColumn_codnumcertdop() {                                                       
        return column_codnumcertdop.get();
    }
        
    public void setColumn_codnumcertdop(String codnumcertdop) {                                                       
        this.column_codnumcertdop = new SimpleStringProperty(codnumcertdop);
    }
    
    public String getColumn_coddatacertdop() {                                                       
        return column_coddatacertdop.get();
    }
        
    public void setColumn_coddatacertdop(String coddatacertdop) {                                                       
        this.column_coddatacertdop = new SimpleStringProperty(coddatacertdop);
    }
    
    public String getColumn_codmassavolumica() {                                                       
        return column_codmassavolumica.get();
    }
        
    public void setColumn_codmassavolumica(String codmassavolumica) {                                                       
        this.column_codmassavolumica = new SimpleStringProperty(codmassavolumica);
    }
    
    public String getColumn_codmenzioni() {                                                       
        return column_codmenzioni.get();
    }
    
    public void setColumn_codmenzioni(String codmenzioni) {                                                       
        this.column_codmenzioni = new SimpleStringProperty(codmenzioni);
    }
    
    public String getColumn_codorigineuve() {                                                       
        return column_codorigineuve.get();
    }
        
    public void setColumn_codorigineuve(String codorigineuve) {                                                       
        this.column_codorigineuve = new SimpleStringProperty(codorigineuve);
    }
    
    public String getColumn_codpaesiprovenienza() {                                                       
        return column_codpaesiprovenienza.get();
    }
        
    public void setColumn_codpaesiprovenienza(String codpaesiprovenienza) {                                                       
        this.column_codpaesiprovenienza = new SimpleStringProperty(codpaesiprovenienza);
    }
   
    public String getColumn_codpraticheenologiche() {                                                       
        return column_codpraticheenologiche.get();
    }
        
    public void setColumn_codpraticheenologiche(String codpraticheenologiche) {                                                       
        this.column_codpraticheenologiche = new SimpleStringProperty(codpraticheenologiche);
    }
    
    public String getColumn_codprovenienza() {                                                       
        return column_codprovenienza.get();
    }
        
    public void setColumn_codprovenienza(String codprovenienza) {                                                       
        this.column_codprovenienza = new SimpleStringProperty(codprovenienza);
    }
   
    public String getColumn_codvarieta() {                                                       
        return column_codvarieta.get();
    }
    
    public void setColumn_codvarieta(String codvarieta) {                                                       
        this.column_codvarieta = new SimpleStringProperty(codvarieta);
    }
    
    /**
     * codpercvarieta is a plain string, like percannata. No check ties it to the value held in
     * codvarieta.
     */
    public String getColumn_codpercvarieta() {                                                       
        return column_codpercvarieta.get();
    }
    
    public void setColumn_codpercvarieta(String codpercvarieta) {                                                       
        this.column_codpercvarieta = new SimpleStringProperty(codpercvarieta);
    }
    
    public String getColumn_altrevarieta() {                                                       
        return column_altrevarieta.get();
    }
    
    public void setColumn_altrevarieta(String altrevarieta) {                                                       
        this.column_altrevarieta = new SimpleStringProperty(altrevarieta);
    }
    
    /**
     * Returns the value of the property built from the constructor argument also named
     * column_committente, or the value passed to the latest setter call.
     */
    public String getColumn_committente() {                                                       
        return column_committente.get();
    }    
    
    /**
     * The parameter shadows the field, as it does in the constructor. Without this. the line would
     * try to assign a property to the String parameter and would not compile.
     */
    public void setColumn_committente(String column_committente) {                                                       
        this.column_committente = new SimpleStringProperty(column_committente);
    }    

    /**
     * dataoper is returned as the same text the constructor or setter received. No date parsing or
     * formatting happens in this class.
     */
    public String getColumn_dataoper() {                                                       
        return column_dataoper.get();
    }
    
    public void setColumn_dataoper(String dataoper) {                                                       
        this.column_dataoper = new SimpleStringProperty(dataoper);
    }
    
    /**
     * qta is held as text, so any calculation must parse it first; null or non-numeric text passes
     * through here unchanged.
     */
    public String getColumn_qta() {                                                       
        return column_qta.get();
    }
    
    public void setColumn_qta(String qta) {                                                       
        this.column_qta = new SimpleStringProperty(qta);
    }
    
    /**
     * Always returns TRUE or FALSE, never null, because the backing property is primitive.
     */
    public Boolean getColumn_vnfbianco() {                                                       
        return column_vnfbianco.get();
    }
    
    /**
     * The parameter has the same name as the field, and this. selects the field. As with the other
     * flag setters, a null argument fails when it is unboxed and leaves the old property in place.
     */
    public void setColumn_vnfbianco(Boolean column_vnfbianco) {                                                       
        this.column_vnfbianco = new SimpleBooleanProperty(column_vnfbianco);
    }

    public Boolean getColumn_vnfrosa() {                                                       
        return column_vnfrosa.get();
    }
    
    /**
     * Same replacement pattern as vnfbianco: a new property object each call, so anything
     * observing the old object is not told of the change.
     */
    public void setColumn_vnfrosa(Boolean column_vnfrosa) {                                                       
        this.column_vnfrosa = new SimpleBooleanProperty(column_vnfrosa);
    }    
    
    public Boolean getColumn_vnfrosso() {                                                       
        return column_vnfrosso.get();
    }
    
    /**
     * The last of the four flag setters. Like the others, it rejects null by unboxing and swaps in
     * a fresh property rather than updating the existing one.
     */
    public void setColumn_vnfrosso(Boolean column_vnfrosso) {                                                       
        this.column_vnfrosso = new SimpleBooleanProperty(column_vnfrosso);
    }    
}
