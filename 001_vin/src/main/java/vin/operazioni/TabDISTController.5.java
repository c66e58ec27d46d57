package vin.operazioni;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabDISTController implements Initializable {

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    List<String> docsMX=null;
    int idRowSelected=0;
    @FXML
    private DatePicker dtp_dataoper;
    @FXML
    private TextArea note;
    
    @FXML
    public TextField editText_prodotto2;
    @FXML
    private TextField editText_prodottodescr2;
    @FXML
    private TextField editText_titoloalcoleff2;
    @FXML
    private TextField editText_altrevarieta2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    private TextField editText_prodottodescr3;    
    @FXML
    private TextField editText_titoloalcoleff3;
        
    
    public boolean flag_modifica=false;
    
    WorkIndicatorDialog wd=null;
    boolean flg_richiestamodificamexaldoc=false;
  
        
    
/**
 * Saves a DIST operation in three phases: it checks required fields, writes the stock documents to
 * Mexal, then writes the record to the database. Any failure puts text starting with "#ERR" into
 * wd.labelWord and returns before the database write, so callers should read wd.labelWord to learn
 * the outcome.
 */
public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
    //VAR
    final String DIST="DIST"; 
    String prodotto1="";    
    String prodotto2="";
    String prodotto3="";   
    String prodotto4="";
    String prodotto5="";
    
    String titoloalcoltot1="";
    String titoloalcolpot1="";
    
    String titoloalcoltot2="";
    String titoloalcoltot3="";
    String titoloalcoltot4="";
    String titoloalcoltot5="";
    
    String titoloalcolpot2="";
    String titoloalcolpot3="";
    String titoloalcolpot4="";
    String titoloalcolpot5="";    
    String titoloalcoleff3="";
    String titoloalcoleff1="";    
         
    String titoloalcoleff2="";
    String perc_igp1="";
    String perc_igp2="";
    String perc_igp5="";
    String perc_igp3="";
    String ente_cert1="";
    String num_prot1="";
    String data_ido1="";
    String ente_cert3="";
    String num_prot3="";
    String data_ido3="";
    String note_="";
    String data_operazione="";  
    String temp_double="";  
	double qtaL1=0.0;
    double qtaKg1=0.0;
    double qtaL2=0.0;
    double qtaKg2=0.0;    
    double qtaL3=0.0;
    double qtaKg3=0.0; 
    double qtaL4=0.0;
    double qtaKg4=0.0; 
    double qtaL5=0.0;
    double qtaKg5=0.0; 
    String tenore_zucchero1="";
    String tenore_zucchero3="";        
    String metodope1="";
    String metodope3="";
    String altre_varieta1="";
    String altre_varieta2="";           
    String esonero_deroga="";
    String num_doc_giust="";
    String data_doc_giust=""; 
    
    //////// STEP 1 prendo dati dalla maschera
    prodotto2=editText_prodotto2.getText().trim();        
    prodotto3=editText_prodotto3.getText().trim();      
    altre_varieta2=editText_altrevarieta2.getText().trim();
    note_=note.getText().trim(); 
    // If no date is picked, data_operazione stays an empty string, and that empty value is what
    // gets passed to both createDocMX and insert_update.
    LocalDate fty=dtp_dataoper.getValue(); 
    if ( fty != null) {
       data_operazione=fty.toString();
    }  
    titoloalcoleff2=editText_titoloalcoleff2.getText().trim();
    titoloalcoleff3=editText_titoloalcoleff3.getText().trim();  
       
    // Each list's quantities are summed over all its rows. For example, rows of 100 L and 50 L
    // give qtaL1 = 150. These totals are what the Mexal documents and the database receive.
    for (int i=0;i < lista_1.size();i++) {         
        qtaKg1 +=lista_1.get(i).getColumn_qtaKg();         
        qtaL1 +=lista_1.get(i).getColumn_qtaL();
    }   
    for (int i=0;i < lista_2.size();i++) {               
        qtaKg2 +=lista_2.get(i).getColumn_qtaKg();         
        qtaL2 +=lista_2.get(i).getColumn_qtaL();
    }   
    for (int i=0;i < lista_3.size();i++) {               
        qtaKg3 +=lista_3.get(i).getColumn_qtaKg();         
        qtaL3 +=lista_3.get(i).getColumn_qtaL();
    }        

//////// STEP 2 controlli preliminari 
    String[] campi_vuoti = new String[30];
    int count=0;    
    for (int i=0;i < lista_1.size();i++) {         
        prodotto1=lista_1.get(i).getColumn_prodotto();        
        if (prodotto1.equals("")) {
          
            campi_vuoti[count]="(Prodotto Scarico) Campo bloccante";
            count++;  

        } else { //ricavo dati da anagrafica          
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray arr=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            // When the lookup returns more than one record, the last one wins, because each pass
            // of the loop overwrites the previous values. When it returns none, every field stays
            // empty and the checks below report them as missing.
            for (int j=0;j < arr.length();j++) {
                JSONObject obj=(JSONObject) arr.getJSONObject(j);   
                atto_cert=obj.getString("sian_atto_certificato"); 
                classificazione=obj.getString("sian_classificazione"); 
                codice_zona_viticola=obj.getString("sian_cod_zona_viticola");  
                pratica_enologica=obj.getString("sian_pratiche_eno");                                             
                stato_fisico=obj.getString("sian_cod_stato_fisico");     
            } 
             //classificazione
            if (classificazione.equals("")) {                
                campi_vuoti[count]="(Prodotto scarico) Classificazione Campo bloccante";
                count++;                
            } 
            //stato fisico
            if (stato_fisico.equals("")) {                
                campi_vuoti[count]="(Prodotto scarico) Stato Fisico Campo bloccante";
                count++;                
            } 
            //pratica enologica
            if (pratica_enologica.equals("")) {                
                campi_vuoti[count]="(Prodotto scarico) Pratica Enologica Campo bloccante";
                count++;                
            }                      
        } 
    }
    ////////
        
    if (prodotto2.equals("")) {
        campi_vuoti[count]="(Prodotto Scarico2) Campo bloccante";
        count++;        
    } else {    //ricavo dati da anagrafica
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            JSONArray arr=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            double massa_vol=0.0;
            // Unlike the other lookups, this one also reads sian_massa_volumica with getDouble,
            // which throws JSONException if the key is absent or not a number.
            for (int j=0;j < arr.length();j++) {
                JSONObject obj=(JSONObject) arr.getJSONObject(j);   
                atto_cert=obj.getString("sian_atto_certificato"); 
                classificazione=obj.getString("sian_classificazione"); 
                codice_zona_viticola=obj.getString("sian_cod_zona_viticola");  
                pratica_enologica=obj.getString("sian_pratiche_eno");                                             
                stato_fisico=obj.getString("sian_cod_stato_fisico");  
                massa_vol=obj.getDouble("sian_massa_volumica");    
            } 
            //Titolo Alc Eff
            if (titoloalcoleff2.equals("")) {                
                campi_vuoti[count]="(Prodotto carico1) TitoloAlcolEff Campo bloccante";
                count++;                
            }              
            //Stato Fisico
            if (stato_fisico.equals("")) {                
                campi_vuoti[count]="(Prodotto carico1) StatoFisico Campo bloccante";
                count++;                
            }                   
 
    }
       
    if (prodotto3.equals("")) {
        campi_vuoti[count]="(Prodotto Carico) Campo bloccante";
        count++;                      
    } else {    //ricavo dati da anagrafica
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            JSONArray arr=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            for (int j=0;j < arr.length();j++) {
                JSONObject obj=(JSONObject) arr.getJSONObject(j);   
                atto_cert=obj.getString("sian_atto_certificato"); 
                classificazione=obj.getString("sian_classificazione"); 
                codice_zona_viticola=obj.getString("sian_cod_zona_viticola");  
                pratica_enologica=obj.getString("sian_pratiche_eno");                                             
                stato_fisico=obj.getString("sian_cod_stato_fisico");     
            } 
            //Titolo Alc Eff
            if (titoloalcoleff3.equals("")) {                
                campi_vuoti[count]="(Prodotto carico2) TitoloAlcolEff Campo bloccante";
                count++;                
            }              
            //Stato Fisico
            if (stato_fisico.equals("")) {                
                campi_vuoti[count]="(Prodotto carico2) StatoFisico Campo bloccante";
                count++;                
            }                   
          
    }
 
    //////// STEP 4 integrazione con Mexal
    HashMap lis=FXMLDocumentController.util.getParameters();
    String MX  = lis.get("MEXAL_COLLEGAMENTO").toString();
    String PROD_CONF=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
    String PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();
    Boolean collegamento_wbsmexallotti=Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
    boolean RICHIESTA_DOCMEXAL_MODIFICA=Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
    String SIGLA_WBS_MEXAL_SC=lis.get("SIGLA_WBS_MEXAL_SC").toString();
    String SIGLA_WBS_MEXAL_CR=lis.get("SIGLA_WBS_MEXAL_CR").toString();
    boolean gestione_vasche=((Boolean) lis.get("GESTIONE_VASCHE")).booleanValue();    
    String resulT="";
    //////// prima controllo campi obbligatori, poi check mexal
    if (campi_vuoti[0]!=null) {
        StringBuilder builder = new StringBuilder();
        for(String s : campi_vuoti) {
            if (s!=null) {
                 builder.append(s+"\r\n");
            }
        }
        wd.labelWord="#ERR:"+builder.toString();
        return;
    } 
   
    
    //////// STEP 5 scrittura su mexal
        String ret="";
        resulT="";
        docsMX=new ArrayList<>();       
        // These five lists are parallel, and index i in each one describes the same document row.
        // Every add has to touch all five, or the rows will no longer line up.
        List <String> prodotto= new ArrayList <> ();
        List <Double> qta= new ArrayList <> ();
        List <String> lotto= new ArrayList <> ();  
        List <String> iva_prodotto= new ArrayList <> ();  
        List <Double> lotto_qta= new ArrayList <> ();  
        boolean scriviMexal=false;
      
        // When RICHIESTA_DOCMEXAL_MODIFICA is on, editing an existing record (flag_modifica)
        // without an explicit request to rewrite (flg_richiestamodificamexaldoc) reuses the
        // documents already linked to idRowSelected. In every other case new documents are
        // written.
        if (RICHIESTA_DOCMEXAL_MODIFICA) {
            if (flg_richiestamodificamexaldoc) {
               scriviMexal=true;                                
            } else {
               if (flag_modifica) {//recupero i documenti esistenti senza riscriverli
                    docsMX=FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
               } else {
                    scriviMexal=true;
               }
           }             
        } else {
            scriviMexal=true;
        }
        
        if (scriviMexal) {
        //controllo che ci siano tutti i prodotti in mexal      
            String stato_fisico="";
            String categoria="";
            String um="";
            String sian="";
            double massa=0.0;
            double volume_nominale=0.0;            
            for (int i=0;i < lista_1.size();i++) { //PRODOTTO1 scarico
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(lista_1.get(i).getColumn_prodotto());
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian=FXMLDocumentController.ricerca.getSianAnaProdotto(lista_1.get(i).getColumn_prodotto());
                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa=0.0;
                volume_nominale=0.0;
                for (int j=0;j < ar.length();j++) {
                    JSONObject obj=(JSONObject) ar.getJSONObject(j);   
                    stato_fisico= obj.getString("sian_cod_stato_fisico");            
                    massa=obj.getDouble("sian_massa_volumica"); 
                    volume_nominale=obj.getDouble("sian_volume_nominale");
                } 
                        
                // checkArtMexal either returns an "#ERR:" message or a number. Any other text
                // makes Integer.parseInt throw NumberFormatException.
                resulT=FXMLDocumentController.sk1Comm.checkArtMexal(lista_1.get(i).getColumn_prodotto());
                if (resulT.contains("#ERR:")) {
                    wd.labelWord=resulT.trim(); 
                    return;
                }
                int collegato=Integer.parseInt(resulT);                
                // Only products whose check returns a value above 0 go into the document. The
                // others are skipped without any message.
                if (collegato>0) {
                    String j="";
                    // A discharge row is counted in litres only if its physical state is "1" and
                    // its unit is litres, or its unit is kg with a positive density. Otherwise it
                    // is counted in kg.
                    if (((massa>0.0 && um.toLowerCase().equals("kg") ) || um.toLowerCase().equals("l")) && stato_fisico.equals("1")) {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_1.get(i).getColumn_prodotto())));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_1.get(i).getColumn_prodotto()));//cod prod mxal
                        // Each row adds the total of lista_1, not that row's own quantity.
                        qta.add(qtaL1);  
                        lotto.add("");
                        lotto_qta.add(0.0);
                    } else {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_1.get(i).getColumn_prodotto())));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_1.get(i).getColumn_prodotto()));
                        qta.add(qtaKg1);  
                        lotto.add("");
                        lotto_qta.add(0.0);
                    }
                }
            }
            // The discharge ("SCA") document is written only if at least one row qualified. On
            // success, its return value is kept in docsMX so it can be deleted later.
            if (prodotto.size()>0) {    //scrivo doc  uscita 
                String sigla=SIGLA_WBS_MEXAL_SC;
                String tipo_mov="SCA";
                String numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord=FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,DIST,lotto,iva_prodotto,lotto_qta,idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);   
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord="";
                }
            }
            // A non-empty labelWord here means createDocMX failed. Every document created so far
            // is deleted. If the delete also fails, its error replaces the original one shown to
            // the user.
            if (!wd.labelWord.equals("")) {
                String trw=FXMLDocumentController.util.deleteDocMX(docsMX);                 
                if (trw.contains("#ERR")) wd.labelWord=trw;
                return;
            }
            // The lists are cleared so that the load document does not repeat the discharge rows.
            prodotto.clear();
            qta.clear();
            lotto.clear();  
            iva_prodotto.clear();  
            lotto_qta.clear();                  
        
            //ENTRATA DEL PRODOTTO 3 doc tipo carico
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0.0;
            volume_nominale=0.0;
            for (int j=0;j < ar.length();j++) {
                JSONObject obj=(JSONObject) ar.getJSONObject(j);   
                stato_fisico= obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");    
                volume_nominale=obj.getDouble("sian_volume_nominale");                                  
            } 
            resulT=FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
            if (resulT.contains("#ERR:")) {
                wd.labelWord=resulT.trim(); 
                return;
            }
            int collegato=Integer.parseInt(resulT); 
            if (collegato>0) {
                String j="";
                // The load rows skip the physical-state condition used for discharge. The unit and
                // density alone decide between litres and kg.
                if ((massa>0.0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    qta.add(qtaL3);
                    lotto.add("");
                    lotto_qta.add(0.0);
                } else {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    qta.add(qtaKg3);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }
            }
            //PRODOTTO 2 come entrata
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0.0;
            volume_nominale=0.0;
            for (int j=0;j < ar.length();j++) {
                JSONObject obj=(JSONObject) ar.getJSONObject(j);   
                stato_fisico= obj.getString("sian_cod_stato_fisico");            
                massa=obj.getDouble("sian_massa_volumica");    
                volume_nominale=obj.getDouble("sian_volume_nominale");                               
            } 
            resulT=FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
            if (resulT.contains("#ERR:")) {
                wd.labelWord=resulT.trim(); 
                return;
            }
            int collegato1=Integer.parseInt(resulT);           
            if (collegato1>0) {
                String j="";
                if ((massa>0.0 && um.toLowerCase().equals("kg"))|| um.toLowerCase().equals("l")) {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));                        
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));//cod prod mxal
                        qta.add(qtaL2);                            
                        lotto.add("");
                        lotto_qta.add(0.0);
                } else {
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                    qta.add(qtaKg2);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }
            }        
       
            // One load ("CAR") document holds product 3 first, then product 2, in that row order.
            if (prodotto.size()>0) {    //scrivo doc tipo carico
                String sigla=SIGLA_WBS_MEXAL_CR;
                String tipo_mov="CAR";
                String numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord=FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,DIST,lotto,iva_prodotto,lotto_qta,idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero); 
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord="";
                }                      
            }      
            // If the load document fails, the discharge document already in docsMX is deleted as
            // well, so Mexal never keeps half of the operation.
            if (!wd.labelWord.equals("")) {
                String trw=FXMLDocumentController.util.deleteDocMX(docsMX);                 
                if (trw.contains("#ERR")) wd.labelWord=trw;
                return;
            }           
        }
    //////// STEP 6 scrittura database
    insert_update(data_operazione,prodotto2,prodotto3,
            qtaKg1, qtaL1,qtaKg2, qtaL2,
            qtaKg3, qtaL3,titoloalcoleff2, titoloalcoleff3,
            note_,altre_varieta2);
    
}

/**
 * Returns the form to a new-entry state. Setting idRowSelected to 0 and flag_modifica to false
 * means the next save is treated as a new operation, and the date defaults to today.
 */
public void resetta() { 
    note.setText("");
    editText_prodotto2.setText("");
    editText_prodotto3.setText("");    
    editText_prodottodescr2.setText("");
    editText_prodottodescr3.setText("");    
    editText_titoloalcoleff2.setText(""); 
    editText_titoloalcoleff3.setText(""); 
    flag_modifica=false;
    dtp_dataoper.setValue(LocalDate.now());
    idRowSelected=0;
    lista_1.clear();
    lista_3.clear();
    lista_2.clear();  
}
    
        
}
