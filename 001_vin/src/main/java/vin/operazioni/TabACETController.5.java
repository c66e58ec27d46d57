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
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * FXML Controller class
 */
public class TabACETController implements Initializable {

    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;
    
    @FXML
    public TextArea note;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescrizione2;
    @FXML
    public TextField editText_prodotto3;   
    @FXML
    public TextField editText_prodottodescrizione3;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca3;
    @FXML
    public TextField editText_prodotto4;  
    @FXML
    public TextField editText_prodottodescrizione4;
    @FXML
    public TextField editText_titolo_alcol_pot4;   
    @FXML
    public TextField editText_titolo_alcol_eff4;   
    @FXML
    public TextField editText_montegradi4;
    @FXML
    public TextField editText_gradoacidita4;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca4;
    
    public boolean flag_modifica=false;
    WorkIndicatorDialog wd= null;
    boolean flg_richiestamodificamexaldoc=false;
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
  
    List<String> docsMX=null;

    int idRowSelected=0;
  

    /**
     * Validates the three tables and fields, optionally writes Mexal unload and load documents,
     * then calls insert_update. Any problem is reported by setting wd.labelWord and returning
     * early, so wd must be set before this is called.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException{
        //vasca1 scarico
        String prodotto1="";
        String prodotto2="";
        String prodotto3="";
        String prodotto4="";
        String titoloalcoltot1="";
        String titoloalcolpot1="";
        String titoloalcoleff1="";
        String num_prot1="";
        String ente_cert1="";
        String data_ido1="";
        String tenore_zucchero1="";
        String tenore_zucchero3="";
        String titoloalcoltot2="";
        String titoloalcoltot3="";
        String titoloalcolpot2="";
        String titoloalcolpot4="";
        String titoloalcoleff4="";
        String grado_acidita="";
        String montegradi="";
        String perc_igp1="";
        String perc_igp2="";
        String perc_igp3="";
        String note="";
        String data_operazione="";
        String temp_double="";
        double qtaL1=0.0;
        double qtaKg1=0.0;
        double qtaL4=0.0;
        double qtaKg4=0.0;
        double qtaL3=0.0;
        double qtaKg3=0.0;
        String invio_sian_oper="";
        String esonero_deroga="";
        String num_doc_giust="";
        String data_doc_giust="";
        
        prodotto2=editText_prodotto2.getText().trim();
        prodotto3=editText_prodotto3.getText().trim();
        prodotto4=editText_prodotto4.getText().trim();
        note=this.note.getText().trim();

        titoloalcolpot4=editText_titolo_alcol_pot4.getText().trim();
        titoloalcoleff4=editText_titolo_alcol_eff4.getText().trim();

        grado_acidita=editText_gradoacidita4.getText().trim();

        montegradi=editText_montegradi4.getText().trim();

        for(int i=0;i<lista_1.size();i++){

            qtaKg1+=(((ColumnTablePoolCompleta)lista_1.get(i)).getColumn_qtaKg());
            qtaL1+=(((ColumnTablePoolCompleta)lista_1.get(i)).getColumn_qtaL());

        }
        for(int i=0;i<lista_4.size();i++){

            qtaKg4+=(((ColumnTablePoolCompleta)lista_4.get(i)).getColumn_qtaKg());
            qtaL4+=(((ColumnTablePoolCompleta)lista_4.get(i)).getColumn_qtaL());

        }
        for(int i=0;i<lista_3.size();i++){

            qtaKg3+=(((ColumnTablePoolCompleta)lista_3.get(i)).getColumn_qtaKg());
            qtaL3+=(((ColumnTablePoolCompleta)lista_3.get(i)).getColumn_qtaL());

        }
        
        
        LocalDate dat = (LocalDate) dtp_data.getValue();
        if (dat != null) {
            data_operazione= dat.toString();
           
        }
        
        // Fixed room for 20 messages. Each row of lista_1 can add up to three errors, so seven or
        // more bad rows overflow the array with an ArrayIndexOutOfBoundsException.
        String[] campi_vuoti = new String[20];
        int count=0;       

     
        for(int i=0;i<lista_1.size();i++){
            prodotto1=(((ColumnTablePoolCompleta)lista_1.get(i)).getColumn_prodotto());
            if(prodotto1.equals("")){
                campi_vuoti[count]="(Prodotto Scarico) Campo bloccante ";
                count++;
            }else{
                //controllo veloce del prodotto
                String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                String stato_fisico="";
                String atto_certificato="";
                String classificazione="";
                // Only the last record returned by the lookup is kept. With an empty result,
                // stato_fisico stays "" and the row fails the stato fisico check below.
                for(int k=0;k<ret.length();k++){
                    JSONObject obj=ret.getJSONObject(k);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    atto_certificato=obj.getString("sian_atto_certificato");
                    classificazione=obj.getString("sian_classificazione");
                }
                String titolo_potenziale=(((ColumnTablePoolCompleta)lista_1.get(i)).getColumn_titoloalcolpot());
                String titolo_eff=(((ColumnTablePoolCompleta)lista_1.get(i)).getColumn_titoloalcoleff());
                // Only the literal strings "0", "0.0" and "" count as missing, so a value such as
                // "0.00" passes this check.
                if(titolo_eff.equals("0") || titolo_eff.equals("") || titolo_eff.equals("0.0")){
                    campi_vuoti[count]="(Titolo Alcol Eff Scarico) Campo bloccante";
                    count++;
                }
                if(titolo_potenziale.equals("0") || titolo_potenziale.equals("") || titolo_potenziale.equals("0.0")){
                    campi_vuoti[count]="(Titolo Alcol Pot Scarico) Campo bloccante";
                    count++;
                }    
                // Unload rows need physical state code "1", while the load product at line 218
                // only needs a non-empty state.
                if(!stato_fisico.equals("1")){
                    campi_vuoti[count]="(StatoFisico Scarico) Campo bloccante";
                    count++;
                }   

            } 

        }
        
        if(prodotto4.equals("")){
            campi_vuoti[count]="(Prodotto Carico) Campo bloccante ";
            count++;
        }else{
             //controllo veloce del prodotto
                String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto4);
                JSONArray ret=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                String stato_fisico="";
                String atto_certificato="";
                String classificazione="";
                for(int i=0;i<ret.length();i++){
                    JSONObject obj=ret.getJSONObject(i);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    atto_certificato=obj.getString("sian_atto_certificato");
                    classificazione=obj.getString("sian_classificazione");
                }

                if(stato_fisico.equals("")){
                    campi_vuoti[count]="(Stato Fisico Carico) Campo bloccante";
                    count++;
                }  
            
        }
    //////////////////////////////////////////// controllo collegamento mexal////////////////////////////////////////
        HashMap lis;
        // These keys are read with get(...).toString(), so a missing parameter throws a
        // NullPointerException before any error is shown.
        lis = FXMLDocumentController.util.getParameters();

        String collegamento_mexal=lis.get("MEXAL_COLLEGAMENTO").toString();
        Boolean RICHIESTA_DOCMEXAL_MODIFICA=Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        String collegamento_prodotto_conf=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();
        String SIGLA_WBS_MEXAL_SC=lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR=lis.get("SIGLA_WBS_MEXAL_CR").toString();

        Boolean collegamento_wbsmexallotti=Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString()); 


          ///////////////////////////////////////fine/////////////////////////////////////////////////
        //controllo se ci sono stati problemi in inserimento, l'operazione non va avanti
        if(campi_vuoti[0]!=null){

            StringBuilder builder = new StringBuilder();

            // Null slots left over after count are skipped; each message goes on its own line.
            for(String s : campi_vuoti) {
                if(s!=null)
                    builder.append(s+"\r\n");
            }

            wd.labelWord="#ERR:"+builder.toString(); 
           return; 
        }         
///////////////////////////// mexal/////////////////////////
String ret="";            
String resulT="";           
docsMX = new ArrayList <>();

List<String> prodotto = new ArrayList <>();
List<Double> qta = new ArrayList <>();

List<String> lotto = new ArrayList <>();
List<Double> lotto_qta = new ArrayList <>();
List<String> iva_prodotto = new ArrayList <>();
boolean scriviMexal=false;

 //controlla se è modifica e se richiede modifica                
if(RICHIESTA_DOCMEXAL_MODIFICA){
    if(flg_richiestamodificamexaldoc){
        scriviMexal=true;
    }else{
        if(flag_modifica){//modifica
            //prendo i documenti associati all'operazione
            docsMX=FXMLDocumentController.ricerca.getDocumentiFromID(""+idRowSelected);         
        }else{//insert
            scriviMexal=true;
        } 
    }
}else{
    scriviMexal=true;
}


if(scriviMexal){
    
/////////////////////////////SCARICO PRODOTTI VASCA 1/////////////////////    
    
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();                   

            // Each linked unload row adds one entry to each of the five parallel lists at the same
            // index. createDocMX reads them by position, so every branch must add to all of them
            // together.
            for(ColumnTablePoolCompleta liss : lista_1){ 
                String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(liss.getColumn_prodotto());
                String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                Double massa=FXMLDocumentController.ricerca.getMassaFromProdottoReturn(liss.getColumn_prodotto());
                //controllo se è collegato
                resulT=FXMLDocumentController.sk1Comm.checkArtMexal(liss.getColumn_prodotto());                
                
                // checkArtMexal returns either an error string or an integer count. Any other text
                // makes parseInt throw a NumberFormatException.
                if(resulT.contains("#ERR:")){
                     wd.labelWord=resulT.trim();   
                    return;
                }else{
                    int collegato=Integer.parseInt(resulT);
                    // Products with no Mexal link are left out of the document silently, not
                    // reported.
                    if(collegato>0){
                        
                        String h="";
                        // A unit of "l" (any case) sends litres, otherwise kilograms. For example,
                        // a row of 100 L / 98 Kg sends 100 when the category unit is litres.
                        if(um.toLowerCase().equals("l")){
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                            qta.add(liss.getColumn_qtaL());
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }else{
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                            qta.add(liss.getColumn_qtaKg());
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }
                    }
                }      
            }   

/////////////////////////////SCARICO PRODOTTO 3 (stesso documento)/////////////////////  

                String categoria;
                String um;
                Double massa;

                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                massa=FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto3);
                //controllo se è collegato
                resulT=FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
                // Returning here after tank 1 rows were queued is harmless, because no document
                // has been created yet at this point.
                if(resulT.contains("#ERR:")){
                     wd.labelWord=resulT.trim();   
                    return;
                }else{
                    int collegato=Integer.parseInt(resulT);
                    if(collegato>0){
                        
                        String h="";
                        if(um.toLowerCase().equals("l")){
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                            qta.add(qtaL3);
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }else{
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                            qta.add(qtaKg3);
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }
                    }
                     
                }      
               

            // No document is created when no product is linked. In that case wd.labelWord keeps
            // its earlier value, so the check below depends on it being "" on entry.
            if(prodotto.size()>0){
                //scarico
                String sigla=SIGLA_WBS_MEXAL_SC;
                String tipo_mov="SCA";
                String numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                
                wd.labelWord= FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,"ACET",lotto,iva_prodotto,lotto_qta,
                        idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                // On success the document id is kept so it can be rolled back, and the label is
                // cleared to signal that no error happened.
                if(!wd.labelWord.contains("#ERR")){
                    docsMX.add(wd.labelWord);
                    wd.labelWord="";
                }                
            }

            // On failure, every document created so far is deleted, so a failed save leaves no
            // partial Mexal documents. A delete error replaces the create error in the label.
            if(!wd.labelWord.equals("")){
                String trw=FXMLDocumentController.util.deleteDocMX(docsMX);
                if(trw.contains("#ERR")){
                    wd.labelWord=trw;                   
                } 
                return;
            } 
            
/////////////////////////////CARICO PRODOTTO/////////////////////             
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto4);
                um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                massa=FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto4);
                //controllo se è collegato
                resulT=FXMLDocumentController.sk1Comm.checkArtMexal(prodotto4);
                // An error at this point returns without deleting the unload document already
                // created and stored in docsMX.
                if(resulT.contains("#ERR:")){
                     wd.labelWord=resulT.trim();   
                    return;
                }else{
                    int collegato=Integer.parseInt(resulT);
                    if(collegato>0){
                        
                        String h="";
                        if(um.toLowerCase().equals("l")){
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto4)));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto4));
                            qta.add(qtaL4);
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }else{
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto4)));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto4));
                            qta.add(qtaKg4);
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }
                    }
                    
                }      

            // The load document uses the CR sigla and the CAR type; for the ACET operation it is
            // otherwise built the same way as the unload document.
            if(prodotto.size()>0){
                //carico
                String sigla=SIGLA_WBS_MEXAL_CR;
                String tipo_mov="CAR";
                String numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                
                wd.labelWord= FXMLDocumentController.util.createDocMX(data_operazione,qta,prodotto,sigla,tipo_mov,"ACET",lotto,iva_prodotto,lotto_qta,
                        idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                if(!wd.labelWord.contains("#ERR")){
                    docsMX.add(wd.labelWord);
                    wd.labelWord="";
                }                
            }

            // A failed load rolls back both documents, since docsMX holds the unload id as well.
            if(!wd.labelWord.equals("")){
                String trw=FXMLDocumentController.util.deleteDocMX(docsMX);
                if(trw.contains("#ERR")){
                    wd.labelWord=trw;                   
                } 
                return;
            } 
  
}

        // The local database is written only after every Mexal step succeeded, or after those
        // steps were skipped.
        insert_update(data_operazione,prodotto2,prodotto4,prodotto3,qtaKg1,qtaL1,qtaKg4,qtaL4,qtaKg3,qtaL3,titoloalcolpot4,titoloalcoleff4,grado_acidita,montegradi,note);

    }

    /**
     * Brings the form back to a new, empty insert: the edit flag, the selected id and the date
     * (set to today) are reset together.
     */
    public void resetta(){
        //pulisco i campi        
        note.setText("");
   
       
        editText_prodotto2.setText("");
        editText_prodottodescrizione2.setText("");
        
        editText_prodotto3.setText("");
        editText_prodottodescrizione3.setText("");

        editText_prodotto4.setText("");
        editText_prodottodescrizione4.setText("");

        editText_titolo_alcol_pot4.setText("");
        editText_titolo_alcol_eff4.setText("");

        editText_gradoacidita4.setText("");

        editText_montegradi4.setText("");

        flag_modifica=false;
        dtp_data.setValue(LocalDate.now());
        
        // Both the backing lists and the table items are cleared. The lists feed the totals in
        // salva, so clearing only the tables would leave old quantities behind.
        lista_1.clear();
  
        lista_4.clear();
       
        lista_3.clear();

        
        table_vasca1.getItems().clear();
         
        table_vasca4.getItems().clear();

        table_vasca3.getItems().clear();

        table_vasca1.refresh();
        
        table_vasca4.refresh();

        table_vasca3.refresh();

        idRowSelected=0;
        note.setText("");

    }

    /**
     * Shows the SIAN id of the operation, with the checkbox ticked only when a real send date is
     * stored. Both controls are hidden when the id is 0 or absent.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException{
        List <String> tipoSQL = new ArrayList <>();
        List<String> strSQL = new ArrayList <>();
        List<List<String>> ret = new ArrayList <>();
        List<Boolean> lastID=new ArrayList <>();
        String str="";
        String data_select="";
        String[][] tipo_ins=null;
        String[][] valore=null;
        
        String ente_cert_vecchio="";
        String ente_cert="";
        lastID.add(false);
        String data_ido_vecchio="";
        int id_sian=0;
        
        
        String data_sian="";
        lastID.add(false);
        tipoSQL.add("select");  
        // The zero date is mapped to SQL NULL so that it reads as not sent.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");
        str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);    
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // Only the last record counts; with no records, id_sian stays 0 and the controls are
            // hidden.
            for(int i=0; i<arrayJson.length(); i++){
                JSONObject rec=arrayJson.getJSONObject(i);
                id_sian=rec.getInt("invio_sian_id");
                data_sian=rec.getString("invio_sian_data");
            }        
            if(id_sian>0){
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian+"");
                 // Empty, zero-date and "null" strings all leave the box unticked; only a real
                 // date ticks it.
                 if(!data_sian.equals("")){

                     if(!data_sian.equals("0000-00-00")){

                         if(data_sian.equals("null")){
                             check_idSian.setSelected(false);
                         }else{
                             check_idSian.setSelected(true);
                         }
                     }else{
                         check_idSian.setSelected(false);
                     }
                 }else{
                     check_idSian.setSelected(false);
                 }                  
            }else{
                check_idSian.setSelected(false);
                check_idSian.setText("0");
                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }  
        }else{
             // The server reply already contains "#ERR:", so the label ends up carrying the prefix
             // twice.
             wd.labelWord="#ERR:"+data_select; 
        }
    }
}
