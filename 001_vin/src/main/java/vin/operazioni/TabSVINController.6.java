package vin.operazioni;
import java.io.IOException;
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
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabSVINController implements Initializable  {
    
    @FXML public DatePicker dtp_data;
    @FXML public TextArea txtArea_note;
    
    @FXML public TextField editText_prodotto1;
    @FXML public TextField editText_prodottodescr1;
    @FXML public TextField editText_percigp1;
    @FXML public TextField editText_titoloalcoltot1;
    @FXML public TextField editText_titoloalcolpot1;
    @FXML public TableView<ColumnTablePoolCompleta> table_vasca1; 
    
    public boolean flag_modifica=false;
    
    @FXML public TextField editText_prodotto2;
    @FXML public TextField editText_prodottodescr2;
    @FXML public TextField editText_titoloalcoleff2;
    
    @FXML public TextField editText_prodotto3;
    @FXML public TextField editText_prodottodescr3;
    @FXML public TextField editText_qta3;
    
    @FXML public TextField editText_qta2;
    
    @FXML public TextField editText_prodotto4;
    @FXML public TextField editText_prodottodescr4;
    @FXML public TextField editText_percigp4;
    @FXML public TableView<ColumnTablePoolCompleta> table_vasca4; 
    WorkIndicatorDialog wd=null;
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    boolean GESTIONE_VASCHE=false;
    boolean KG_ROUNDUP=false;
    
   
    int idRowSelected=0;
    public void modifica(int rowID) {
    try {
        HashMap lis=FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO=lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();
        boolean GESTIONE_VASCHE=(boolean)lis.get("GESTIONE_VASCHE");
        resetta();
        idRowSelected=rowID;
        int id_mov=0;
        List <String>  tipoSQL=new ArrayList<String>();
        List <String> strSQL=new ArrayList<String>();
        List <Integer> lenghtBidimensionalArray=new ArrayList<Integer>();  
        List <Boolean> lastID=new ArrayList<Boolean>();
         
        String str="";
        String data_select="";
        
        String[][] tipo_ins=null;
        String[][] valore=null;
        String ente_cert_vecchio="";
        String ente_cert="";
        
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
              try {
                    setIdSIAN(idRowSelected);
                } catch (JSONException ex) {
                    Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });  
        
        tipoSQL=new ArrayList<String>();
        strSQL=new ArrayList<String>();
        lenghtBidimensionalArray=new ArrayList<Integer>(); 
        lastID=new ArrayList<Boolean>();
        
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE WHERE a.id="+idRowSelected +" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA +"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ +"' AND z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF +"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
        
        str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null,null, lastID,null);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
            
        if(!data_select.contains("#ERR:")){
             JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
              String tipo_mov="";
                String cod_stato_fisico="";
                String num_prot="";
                int id=0;
                id_mov=0;
                String prodotto="";
                String tipovino_car="";
                String prod_stato="";
                String descrizione="";
                String percigp="";
                String titolo_alcol_tot="";
                String titolo_alcol_pot="";
                String titolo_alcol_eff="";
                String data_ido="";
                String note="";
                String prodottoMexal="";
                double qta_mov=0;
                double litri=0;
                String prodottoS="";
                String esonero_deroga="";
                String tenore_zucchero="";
                String descr_tenore_zucchero="";
                String prodottodescr="";
                String data_documento_giust="";
                String num_doc_giust="";
                String cod_prod_mx="";
                String atto_cert="";
                String data_oper="";
                double massa=0;
                int ls=0;
              
              for(int i=0;i<arrayJson.length();i++){
                  try {
                      JSONObject rec=arrayJson.getJSONObject(i);
                      
                      tipo_mov=rec.getString("tipo_mov");
                      
                      prod_stato=rec.getString("prod_stato");
                      descrizione=rec.getString("descrizione");
                      cod_prod_mx=rec.getString("cod_prod_mx");
                      qta_mov=rec.getDouble("qta");
                      litri=rec.getDouble("litri");
                      titolo_alcol_pot=rec.getString("titolo_alcol_pot");
                      titolo_alcol_tot=rec.getString("titolo_alcol_tot");
                      titolo_alcol_eff=rec.getString("titolo_alcol_eff");
                      id_mov=rec.getInt("id");
                      atto_cert=rec.getString("sian_atto_certificato");
                      num_prot=rec.getString("num_prot_ido");
                      ente_cert=rec.getString("ente_cert");
                      data_ido=rec.getString("data_ido").replace("null","");
                      data_oper=rec.getString("data_oper");
                      percigp=rec.getString("perc_igp");
                      prodotto=rec.getString("cod_tipo_vino");
                      prodottodescr=rec.getString("descrizione");
                      massa=rec.getDouble("sian_massa_volumica");
                      tenore_zucchero=rec.getString("tenore_zucchero");
                      descr_tenore_zucchero=rec.getString("descr_tenore_zucchero");
                      esonero_deroga=rec.getString("cod_esonero_deroga");
                      data_documento_giust=rec.getString("data_doc_giustificativo").replace("null","");
                      num_doc_giust=rec.getString("numero_doc_giustificativo").replace("null","");
                      note=rec.getString("note").replace("null","");
                      txtArea_note.setText(note);
//si ricerca la categoria
                      String categoria= FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                      String um= FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);                    

                       if(!data_oper.equals(""))
                        dtp_data.setValue(LocalDate.parse(data_oper));
                    
                    if(tipo_mov.equals("S") && prod_stato.equals("B")){
                        editText_prodotto1.setText(prodotto);
                        editText_prodotto1.setEditable(false);
                        editText_prodottodescr1.setText(descrizione);
                        editText_percigp1.setText(percigp);
                        editText_titoloalcoltot1.setText(titolo_alcol_tot);
                        editText_titoloalcolpot1.setText(titolo_alcol_pot);
                        

                       tipoSQL=new ArrayList<String>();
                       strSQL=new ArrayList<String>();
                       lastID=new ArrayList<Boolean>();


                       lastID.add(false);
                       
                       strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov +" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b"); 
                       tipoSQL.add("select");


                       String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID,null);
                       data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);

                       if(!data_select.contains("#ERR:")){
                           double qta=0;
                           
                           JSONArray arrayo=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                           lista_1.clear();
                           
                           if(arrayo.length()>0){
                               for(int k=0;k<arrayo.length();k++){
                                   try {
                                       JSONObject recr=arrayo.getJSONObject(k);
                                       
                                       qta=(recr.getDouble("qta_mov")*-1);
                                       id=recr.getInt("id");
                                       JSONArray array=null;
                                       
                                       if(GESTIONE_VASCHE){
                                           array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+prodotto+"' AND id="+id +" AND flg_gruppo='1' ) OR (id="+id +" AND flg_gruppo='0' )   GROUP BY id ", false);
                                       }else{
                                          array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id +" GROUP BY id ", false);
                                       }
                                       
                                       double giacenza_back=0;
                                       double residuo_back=0;
                                       double capacita=recr.getDouble("capacita");
                                       for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd=array.getJSONObject(j); 
                                            giacenza_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                            residuo_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),2);
                                      }
                                       
                                       boolean relbool=false;
                                       if(recr.getInt("flg_invio_sian")==1)
                                          relbool=true;
                                       double kg=0;
                                       if(massa>0 && massa<99){
                                           kg= FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                       }else{
                                         kg=qta;   
                                       }
                                       
                                       double L=qta;

                                       if(um.toLowerCase().equals("kg")){
                                           boolean KG_ROUNDUP=(boolean)lis.get("KG_ROUNDUP");
                                           if(KG_ROUNDUP)
                                              kg= FXMLDocumentController.util.RoundUpCeiling(kg);
                                       }
                                       
                                       lista_1.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"), giacenza_back, residuo_back , percigp,  titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3) ,FXMLDocumentController.util.MyMathRound(kg,3) , relbool, "", "", null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita));
                                   } catch (JSONException ex) {
                                       wd.labelWord="#ERR:"+ex.toString(); 
                                       return;
                                   }

                               }
                           }else{
                                        JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                        double giacenza_back=0;
                               
                                        for(int j=0;j<ar.length();j++){
                                            JSONObject obj=ar.getJSONObject(j);
                                            giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                            
                                        }
                                        
                                        //QUI AGGIUNGO LA RIGA CON LA TABELLA RAGGRUPPATO 
                                        lista_1.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr,"","",giacenza_back, 0, percigp,  titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,FXMLDocumentController.util.MyMathRound(litri*-1,3) ,FXMLDocumentController.util.MyMathRound(qta_mov*-1,3) , false, "", "", null,null,cod_prod_mx,"","",0,"","","","","","","","","",0));
                           }
                       }
                       
                       table_vasca1.setItems(lista_1);
                       
                    }else if(tipo_mov.equals("C") && prod_stato.equals("I1")){
                        
                        editText_prodotto2.setText(prodotto);
                        editText_prodottodescr2.setText(descrizione);
                        editText_qta2.setText(String.valueOf(qta_mov));
                        editText_titoloalcoleff2.setText(titolo_alcol_eff);
                    
                    }else if(tipo_mov.equals("C") && prod_stato.equals("I2")){
                        
                        editText_prodotto3.setText(prodotto);
                        editText_prodottodescr3.setText(descrizione);
                        editText_qta3.setText(String.valueOf(qta_mov));
                    
                    }else if(tipo_mov.equals("C") && prod_stato.equals("F")){
                        
                        editText_prodotto4.setText(prodotto);
                        editText_prodotto4.setEditable(false);
                        editText_prodottodescr4.setText(descrizione);
                        editText_percigp4.setText(percigp);
                        
                        tipoSQL=new ArrayList<String>();
                        strSQL=new ArrayList<String>();
                        lastID=new ArrayList<Boolean>();


                        lastID.add(false);
                        
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov +" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b"); 
                        tipoSQL.add("select");


                        String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID,null);
                        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);

                        if(!data_select.contains("#ERR:")){
                            double qta=0;
                            JSONArray arrayo=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            lista_4.clear();
                            if(arrayo.length()>0){
                                for(int k=0;k<arrayo.length();k++){
                                    try {
                                        JSONObject recr=arrayo.getJSONObject(k);
                                        qta=recr.getDouble("qta_mov");
                                        id=recr.getInt("id");
                                        JSONArray array=null;

                                        if(GESTIONE_VASCHE){
                                            array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+prodotto+"' AND id="+id +" AND flg_gruppo='1' ) OR (id="+id +" AND flg_gruppo='0' )   GROUP BY id ", false);
                                        }else{
                                           array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id +" GROUP BY id ", false); 
                                        }


                                        double capacita=recr.getDouble("capacita");
                                        double giacenza_back=0;
                                        double residuo_back=0;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd=array.getJSONObject(j); 
                                            int idd=recd.getInt("id");
                                            giacenza_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                            residuo_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),2);
                                        }


                                        boolean relbool=false;
                                        if(recr.getInt("flg_invio_sian")==1)
                                          relbool=true;
                                        
                                        double kg=0;
                                        if(massa>0 && massa<99){
                                            kg= FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                        }else{
                                          kg=qta;   
                                        }
                                        double L=qta;
                                        
                                         if(um.toLowerCase().equals("kg")){
                                            boolean KG_ROUNDUP=(boolean)lis.get("KG_ROUNDUP");
                                            if(KG_ROUNDUP)
                                               kg= FXMLDocumentController.util.RoundUpCeiling(kg);
                                         }

                                        lista_4.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"), giacenza_back, residuo_back, percigp,  titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,FXMLDocumentController.util.MyMathRound(L,3) ,FXMLDocumentController.util.MyMathRound(kg,3), relbool,"", "",null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita));
                                    } catch (JSONException ex) {
                                        wd.labelWord="#ERR:"+ex.toString();
                                        return;
                                    }

                                }

                            }else{

                            JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back=0;
                                for(int j=0;j<ar.length();j++){
                                    JSONObject obj=ar.getJSONObject(j);
                                    giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                    
                                }
                                
                            lista_4.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr,"","",giacenza_back, 0, percigp,  titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,FXMLDocumentController.util.MyMathRound(litri,3) ,FXMLDocumentController.util.MyMathRound(qta_mov,3) , false, "", "",null,null,cod_prod_mx,"","",0,"","","","","","","","","",0));
                            }
                        }
                            
                            table_vasca4.setItems(lista_4);
                    
                    }
                  } catch (JSONException ex) {
                        wd.labelWord="#ERR:"+ex.toString();
                        return;
                  }

              }
            
                
                flag_modifica=true;
          
        }else{
            wd.labelWord="#ERR:"+data_select;
            return;
            
        }
      } catch (IOException | URISyntaxException | JSONException ex) {
          wd.labelWord="#ERR:"+ex.toString();
          return;
      }    
    }
}
