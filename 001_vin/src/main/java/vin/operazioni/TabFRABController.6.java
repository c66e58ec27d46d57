package vin.operazioni;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller for a tab that loads an existing operation so it can be edited. table1 shows the S/B
 * discharges, table_scaricoS2_frab shows the S/I1 discharges, and table_caricoC_frab shows the C/F
 * loads.
 */
public class TabFRABController implements Initializable {
    
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    int idRowSelected=0;
    @FXML
    private TableView<ColumnTablePoolCompleta> table1;
    @FXML
    public DatePicker dtp_data;    
    @FXML
    public TextArea note;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_scaricoS2_frab;    
    
    @FXML
    public TextField editText_prodotto3,editText_prodottodescr3,editText_percigp3,editText_titoloalcoltot3,editText_titoloalcoleff3;    
 
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;   
    @FXML
    private TableView<ColumnTablePoolCompleta> table_caricoC_frab;
    public boolean flag_modifica=false;
    
    boolean GESTIONE_VASCHE=false;
    boolean KG_ROUNDUP = false;
    WorkIndicatorDialog wd=null;
    
    public void modifica(int rowID) throws JSONException{
      try{
         HashMap lis=FXMLDocumentController.util.getParameters();
         String MEXAL_COLLEGAMENTO=lis.get("MEXAL_COLLEGAMENTO").toString();
         
         String MEXAL_COLLEGAMENTO_PRODOTTO_CONF=   lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
         String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();    
         // This local value hides the field of the same name, and the later branches read this map
         // value. The same is true for KG_ROUNDUP further down. The casts throw if either key is
         // missing.
         boolean GESTIONE_VASCHE=(Boolean)   lis.get("GESTIONE_VASCHE");
         
         
         // The form is reset before anything is loaded, so stale rows and fields from a previous
         // selection do not mix with this operation.
         resetta();
         idRowSelected=rowID;
         int id_mov=0;
         List<String> tipoSQL = new ArrayList<>();     List<String> strSQL = new ArrayList<>();
         List<Integer> lenghtBidimensionalArray = new ArrayList<>();     List<Boolean> lastID = new ArrayList<>();        
         String str="",data_select="";
         String[][] tipo_ins = null;     String[][] valore = null;
       String ente_cert_vecchio="",ente_cert="";
       
        // The SIAN id lookup is queued on the FX thread and runs after this method has returned.
        // It reads idRowSelected at that later moment, so a second call before it runs would use
        // the newer id.
        Platform.runLater(new Runnable(){
            @Override
            public void run(){
               try {
                   setIdSIAN(idRowSelected);
               } catch (JSONException ex) {
                   Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
               }
               }
        });    

         
        tipoSQL = new ArrayList<>();     strSQL = new ArrayList<>();     lenghtBidimensionalArray = new ArrayList<>();   
             lastID = new ArrayList<>();        lastID.add(false);
             tipoSQL.add("select");
             // All movements of the selected operation are read at once. Because of the LEFT
             // JOINs, an operation with no movements still returns one row, with null movement
             // fields.
             strSQL.add("SELECT h.descrizione AS descr_cod_esonero_deroga,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,"
                    +"a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,IFNULL(z.sian_massa_volumica,0) AS sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,"
                    +"a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,"
                    +"b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume "   
                    +"FROM c_operazioni AS a "   
                    +"LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                    +"LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf AND b.cod_committente=z.cod_committente "
                    +"LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE "
                    +"LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice "
                    + "WHERE a.id="+idRowSelected);
             str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID, null);             
             data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);       
             // The server reports failures inside the response text with an #ERR: marker and not
             // with an exception, so every response is checked for it before parsing.
             if(!data_select.contains("#ERR:")){          
         JSONArray arrayJson =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);   
                   String tipo_mov="",cod_stato_fisico="",num_prot="";
                   id_mov=0;
                   String prodotto="",tipovino_car="",prod_stato="",descrizione="",percigp="",titolo_alcol_tot="",titolo_alcol_pot="",titolo_alcol_eff="",data_ido="",note="",prodottoMexal="";
                   double qta_mov=0,litri=0;
                   String prodottoS="",esonero_deroga="",tenore_zucchero="",descr_tenore_zucchero="",prodottodescr="",data_documento_giust="",num_doc_giust="",cod_prod_mx="",atto_cert="",data_oper="",descr_esonero="";
                   double massa=0;
                   int ls=0;
                  for (int i = 0; i < arrayJson.length(); i++) {
                   try {
                       JSONObject rec=arrayJson.getJSONObject(i);            
                        tipo_mov=rec.getString("tipo_mov");
                        prod_stato=rec.getString("prod_stato");
                        descrizione=rec.getString("descrizione");
                        cod_prod_mx=rec.getString("cod_prod_mx");
                        percigp=rec.getString("perc_igp");
                        qta_mov=rec.getDouble("qta");
                        litri=rec.getDouble("litri");
                        
                        titolo_alcol_pot=rec.getString("titolo_alcol_pot");
                        titolo_alcol_tot=rec.getString("titolo_alcol_tot");
                        titolo_alcol_eff=rec.getString("titolo_alcol_eff");
                        id_mov=rec.getInt("id");
                        atto_cert=rec.getString("sian_atto_certificato");
                        num_prot=rec.getString("num_prot_ido");
                        ente_cert=rec.getString("ente_cert");
                        // The server can send SQL nulls as the literal text null, so that text is
                        // stripped to get an empty field. Any value that merely contains null is
                        // changed as well.
                        data_ido=rec.getString("data_ido").replace("null","");
                        data_oper=rec.getString("data_oper");
                        percigp=rec.getString("perc_igp");
                        prodotto=rec.getString("cod_tipo_vino");
                        prodottodescr=rec.getString("descrizione");
                        // The density is read through BigDecimal from the raw value's text, so it
                        // works whether the server sends a number or a numeric string. The query
                        // already replaces a null with 0.
                        massa=new BigDecimal(rec.get("sian_massa_volumica").toString()).doubleValue();    
                        tenore_zucchero=rec.getString("tenore_zucchero");
                        descr_tenore_zucchero=rec.getString("descr_tenore_zucchero");                        
                        
                       esonero_deroga =rec.getString("cod_esonero_deroga");
                        descr_esonero =rec.getString("descr_cod_esonero_deroga");
                        
                        data_documento_giust=rec.getString("data_doc_giustificativo").replace("null","");
                        num_doc_giust=rec.getString("numero_doc_giustificativo").replace("null","");
                        note=rec.getString("note").replace("null","");
                            // This assignment repeats for every returned row, so the last row's
                            // note is the one that stays.
                            this.note.setText(note);  
                      // The date picker is set only when there is a date, because LocalDate.parse
                      // would throw on an empty string. It expects ISO yyyy-MM-dd.
                      if(!data_oper.equals("")){
                        dtp_data.setValue(LocalDate.parse(data_oper));
                      }
                      // The rows of one operation are sorted by movement type and product state:
                      // S/B rows fill table1, S/I1 rows fill the discharge table, and C/F rows
                      // fill the load table along with the product fields.
                      if(tipo_mov.equals("S") && prod_stato.equals("B")){
                          //LEVO DAL VASO ORIGINARIO TOTALMENTE          
                          tipoSQL = new ArrayList<>();     strSQL = new ArrayList<>(); 
                          lastID = new ArrayList<>();        lastID.add(false);
                          strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                          tipoSQL.add("select");     
                          String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID, null);
                          data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);       
                          if(!data_select.contains("#ERR:")){          
                         double qta=0;
                        JSONArray arrayo =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);   
                         if(arrayo.length()>0){  
                           for(int k=0;k<arrayo.length();k++){
                            try {   
                               JSONObject recr=arrayo.getJSONObject(k);
                               // The stored movement quantity is negated for display, so a stored
                               // -50 shows as 50 L in this table.
                               qta=recr.getDouble("qta_mov")*-1;
                               int id=recr.getInt("id");
                               
                               JSONArray array=null;
                                                //LEGGO LE GIACENZE DEL VASO  
                                                  if(GESTIONE_VASCHE){
                                                     // With vat management on, a vessel counts as a match
                                                     // either when it is a grouped vessel whose content
                                                     // matches this wine's type, protocol, certifying
                                                     // body and date, or when it is an ungrouped vessel
                                                     // with the same id. Every string goes through
                                                     // sqlLiteral because it is placed inside quotes in
                                                     // the WHERE text.
                                                     array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' AND ente_cert='"+sqlLiteral(ente_cert)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                                                  }else{
                                                     array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                                                  } 
                               double capacita=recr.getDouble("capacita");                               
                               double giacenza=0,residuo=0;
                               // If the stock query returns several rows, only the last row's
                               // values survive. If it returns none, giacenza and residuo stay at
                               // 0.
                               for(int j=0;j<array.length();j++){
                                   JSONObject recd=array.getJSONObject(j);
                                   int idr=recd.getInt("id");
                                   giacenza=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                   residuo=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                               }  
                               boolean relbool=false;
                                   if(recr.getInt("flg_invio_sian")==1){
                                       relbool=true;
                                   }       
                                    double kg=0;
                                    // Kilograms are derived from litres only when the density is
                                    // strictly between 0 and 99; otherwise the kg column just
                                    // repeats the litres. For example, 100 L at density 0.995
                                    // gives 99.5 kg.
                                    if(massa>0 && massa<99){
                                       kg=FXMLDocumentController.util.MyMathRound(qta*massa, 3);
                                    }else{
                                       kg=qta;
                                    }
                                    double L=qta;  
                                   boolean KG_ROUNDUP=(Boolean)   lis.get("KG_ROUNDUP");
                                    
                                  // The rounding up runs after the 3-decimal rounding, so the
                                  // ceiling decides the value that is shown.
                                  if(KG_ROUNDUP){
                                       kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                  }                                      
                              lista_1.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L, 3),FXMLDocumentController.util.MyMathRound(kg, 3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita)); 
     
                            } catch (JSONException ex) {
                                // The error is handed to the work dialog as text and the method
                                // returns early, so the tables are never bound and flag_modifica
                                // stays false. wd must already be set when this runs.
                                wd.labelWord="#ERR:"+ex.toString();
                                 return;
                            }
                           }
                         }else{
                               // With no vessel rows, the stock for the wine is used instead; when
                               // the result has several rows, the last one wins.
                               JSONArray ar= FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                               double giacenza_back=0;
                               for(int j=0;j<ar.length();j++){
                                      JSONObject obj=ar.getJSONObject(j);
                                      giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                               }
                               lista_1.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri, 3),FXMLDocumentController.util.MyMathRound(qta, 3),false,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",0)); 
                         }
                       }
                      }else if(tipo_mov.equals("S") && prod_stato.equals("I1")){
                         //USCITA
                          //LEVO DAL VASO ORIGINARIO 
                          tipoSQL = new ArrayList<>();     strSQL = new ArrayList<>(); 
                          lastID = new ArrayList<>();        lastID.add(false);
                          strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                          tipoSQL.add("select");     
                          String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID, null);
                          data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);       
                          if(!data_select.contains("#ERR:")){          
                         double qta=0;
                        JSONArray arrayo =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);   
                         if(arrayo.length()>0){  
                           for(int k=0;k<arrayo.length();k++){
                            try {   
                               JSONObject recr=arrayo.getJSONObject(k);
                               qta=recr.getDouble("qta_mov")*-1;
                               int id=recr.getInt("id");
                               
                               JSONArray array=null;
                                                //LEGGO LE GIACENZE DEL VASO  
                                                  if(GESTIONE_VASCHE){
                                                     // This branch filters grouped vessels by wine type
                                                     // only, unlike the B and F branches, which also
                                                     // match protocol, certifying body and date.
                                                     array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                                                  }else{
                                                     array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                                                  } 
                               double capacita=recr.getDouble("capacita");                               
                               double giacenza=0,residuo=0;
                               for(int j=0;j<array.length();j++){
                                   JSONObject recd=array.getJSONObject(j);
                                   int idr=recd.getInt("id");
                                   giacenza=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                   residuo=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                               }  
                               boolean relbool=false;
                                   if(recr.getInt("flg_invio_sian")==1){
                                       relbool=true;
                                   }       
                                    double kg=0;
                                    if(massa>0 && massa<99){
                                       kg=FXMLDocumentController.util.MyMathRound(qta*massa, 3);
                                    }else{
                                       kg=qta;
                                    }
                                    double L=qta; 
                                    boolean KG_ROUNDUP=(Boolean)   lis.get("KG_ROUNDUP");
                                    
                                  if(KG_ROUNDUP){
                                       kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                  }                                      
                              lista_2.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L, 3),FXMLDocumentController.util.MyMathRound(kg, 3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita)); 
     
                            } catch (JSONException ex) {
                                wd.labelWord="#ERR:"+ex.toString();
                                 return;
                            }
                           }
                         }else{
                               // This fallback is used only when the movement has no vessel rows.
                               // Both the quantity and the litres are negated here, while the B
                               // fallback uses the litres and the local qta as they are, and that
                               // qta is still 0.
                               qta=qta_mov*-1;
                               litri=litri*-1;
                               JSONArray ar= FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                               double giacenza_back=0;
                               for(int j=0;j<ar.length();j++){
                                      JSONObject obj=ar.getJSONObject(j);
                                      giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                               }
                               lista_2.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri, 3),FXMLDocumentController.util.MyMathRound(qta, 3),false,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",0)); 
                         }
                       }
                      }else if(tipo_mov.equals("C") && prod_stato.equals("F")){
                        editText_prodotto3.setText(prodotto);
                        editText_prodottodescr3.setText(descrizione);
                        editText_titoloalcoltot3.setText(titolo_alcol_tot);
                        editText_titoloalcoleff3.setText(titolo_alcol_eff);
                        editText_percigp3.setText(percigp);
                        // The combo box selection relies on CodiceDescrizione equality. The object
                        // is never null, so the else branch right below it does not run.
                        CodiceDescrizione ert=new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero.replace("null", ""));
                        if(!descr_tenore_zucchero.equals("")){ 
                           if(ert!=null){ 
                              cmbx_tenorezucchero3.getSelectionModel().select(ert);
                           }else{
                              cmbx_tenorezucchero3.getSelectionModel().selectFirst();
                           }
                        }else{
                              cmbx_tenorezucchero3.getSelectionModel().selectFirst();
                        } 
                          tipoSQL = new ArrayList<>();     strSQL = new ArrayList<>(); 
                          lastID = new ArrayList<>();        lastID.add(false);
                          strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                          tipoSQL.add("select");     
                          String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID, null);
                          data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);       
                          if(!data_select.contains("#ERR:")){          
                         double qta=0;
                        JSONArray arrayo =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);   
                         // Only the load list is cleared for each C/F row. The other two lists are
                         // cleared only through resetta, so repeated S rows keep adding to them.
                         lista_3.clear();
                         if(arrayo.length()>0){  
                           for(int k=0;k<arrayo.length();k++){
                            try {   
                               JSONObject recr=arrayo.getJSONObject(k);
                               // Load rows are shown with the stored sign, unlike the two
                               // discharge branches, which negate it.
                               qta=recr.getDouble("qta_mov");
                               int id=recr.getInt("id");
                               
                               JSONArray array=null;
                                                //LEGGO LE GIACENZE DEL VASO  
                                                  if(GESTIONE_VASCHE){
                                                     array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' AND ente_cert='"+sqlLiteral(ente_cert)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                                                  }else{
                                                     array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                                                  } 
                               double capacita=recr.getDouble("capacita");                               
                               double giacenza=0,residuo=0;
                               for(int j=0;j<array.length();j++){
                                   JSONObject recd=array.getJSONObject(j);
                                   giacenza=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                   residuo=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                               }  
                               boolean relbool=false;
                                   if(recr.getInt("flg_invio_sian")==1){
                                       relbool=true;
                                   }       
                                    double kg=0;
                                    if(massa>0 && massa<99){
                                       kg=FXMLDocumentController.util.MyMathRound(qta*massa, 3);
                                    }else{
                                       kg=qta;
                                    }
                                    double L=qta;  
                                    boolean KG_ROUNDUP=(Boolean)   lis.get("KG_ROUNDUP");
                                    
                                  if(KG_ROUNDUP){
                                       kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                  }                                      
                              lista_3.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L, 3),FXMLDocumentController.util.MyMathRound(kg, 3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita)); 
     
                            } catch (JSONException ex) {
                                wd.labelWord="#ERR:"+ex.toString();
                                 return;
                            }
                           }
                         }else{
                               JSONArray ar= FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                               double giacenza_back=0;
                               for(int j=0;j<ar.length();j++){
                                      JSONObject obj=ar.getJSONObject(j);
                                      giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                               }
                               lista_3.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri, 3),FXMLDocumentController.util.MyMathRound(qta, 3),false,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",0)); 
                         }
                       }
                      }
                      
                  } catch (JSONException ex) {
                      wd.labelWord="#ERR:"+ex.toString();
                     return;
                  }
               }
              
                 // The lists are bound only after the whole loop succeeds. Setting flag_modifica
                 // marks the form as editing an existing operation.
                 table1.setItems(lista_1);  
                 table_caricoC_frab.setItems(lista_3);
                 table_scaricoS2_frab.setItems(lista_2);
                 flag_modifica=true;    
                 
             }else{
                wd.labelWord="#ERR:"+data_select;
               return;
             }
      }catch(IOException | URISyntaxException | JSONException ex){
                      wd.labelWord="#ERR:"+ex.toString();
                     return;
      }
    }
    
    /**
     * Escapes a value for embedding inside a single-quoted SQL literal: each backslash is doubled
     * first, then each quote is doubled, so O'Neil becomes O''Neil and a\b becomes a\\b. The
     * backslash pass must run first, or the backslashes it adds would not be the only ones
     * doubled. A null input comes back as null, and concatenating that into a query yields the
     * text null inside the quotes.
     */
    private static String sqlLiteral(String value){
        if(value==null){
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
}
