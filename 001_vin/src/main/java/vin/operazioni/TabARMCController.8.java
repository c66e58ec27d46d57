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
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabARMCController implements Initializable {
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();    
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();    
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    int idRowSelected = 0;    
    @FXML private DatePicker dtp_dataoper;
    @FXML private DatePicker dtp_datadocgiust;
    @FXML private TextField editText_numdocgiust;    
    @FXML private TextArea note;  
    @FXML public TextField editText_prodotto1;
    @FXML public TextField editText_prodottodescr1;
    @FXML private TextField editText_igp1;
    @FXML private ComboBox<CodiceDescrizione> cmbx_metodope1;    
    @FXML private TextField editText_titoloalcoltot1;
    @FXML private TextField editText_altrevarieta1;
    @FXML public TextField editText_prodotto2;
    @FXML public TextField editText_prodottodescr2;
    @FXML private TextField editText_titoloalcolpot2;
    @FXML public TextField editText_prodotto3;
    @FXML public TextField editText_prodottodescr3;
    @FXML private TextField editText_igp3;
    @FXML private TextField editText_titoloalcoltot3;
    @FXML private ComboBox<CodiceDescrizione> cmbx_metodope3;    
    @FXML private TextField editText_altrevarieta3;
    public boolean flag_modifica = false;
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false; 
    WorkIndicatorDialog wd = null;
    private static String sqlLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    // metodo che avvia la modifica della operazione selezionata
    public void modifica(int rowID) throws JSONException{
        try {                     
            HashMap lis = (HashMap) FXMLDocumentController.util.getParameters();
            lis.get("MEXAL_COLLEGAMENTO").toString();
            lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            lis.get("MEXAL_PRODUZIONE").toString(); 
            boolean GESTIONE_VASCHE = (Boolean)lis.get("GESTIONE_VASCHE"); 
            resetta();  
            idRowSelected = rowID; 
            int id_mov = 0;
            String prodotto = "";
            List<String > tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "",data_select = "",data_documento_giust="";
            String[][] tipo_ins = null,valore = null;
            String ente_cert_vecchio = "",ente_cert = "",data_ido_vecchio = "";                 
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
            tipoSQL = new ArrayList<>();
            strSQL = new ArrayList<>();
            lenghtBidimensionalArray = new ArrayList<>();
            lastID = new ArrayList<>();  
            lastID.add(false);                
            tipoSQL.add("select");  
            strSQL.add("SELECT b.altre_varieta,b.trattamenti,u.DESCRIZIONE AS descr_trattamenti,h.descrizione AS descr_cod_esonero_deroga,"
                    + "f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,"
                    + "z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,"
                    + "b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,b.metodope,t.DESCRIZIONE AS descr_metodope FROM c_operazioni AS a "
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                    + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf "
                    + "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE "
                    + "LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice "
                    + "LEFT JOIN sian_t_metodo_pratiche_enologiche AS t ON b.metodope=t.CODICE "
                    + "LEFT JOIN sian_t_trattamenti AS u ON b.trattamenti=u.CODICE "
                    + "WHERE a.id="+idRowSelected+" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' "
                            + "AND z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
            if ( !data_select.contains("#ERR:"))
            {                                          
                JSONArray arrayJson =  FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                String tipo_mov = "",cod_stato_fisico = "",num_prot ="",prodottoMexal="",tipovino_car="",prod_stato ="",descrizione="",percigp="",titolo_alcol_tot = "",titolo_alcol_pot = "",titolo_alcol_eff = "",data_ido = "",note = "";
                double qta_mov = 0,litri = 0;
                String prodottoS = "",trattamenti = "",metodope = "",esonero_deroga = "",tenore_zucchero="",descr_tenore_zucchero = "",prodottodescr = "",data_oper = ""; 
                String num_doc_giust = "",cod_prod_mx = "", atto_cert = "",altre_varieta = "", descr_esonero = "",descr_trattamenti = "",descr_metodope = "";
                double massa = 0;
                int ls = 0;
                for (int i = 0; i < arrayJson.length(); i++) 
                {                   
                    try {
                        final JSONObject rec = arrayJson.getJSONObject(i);                        
                        tipo_mov = rec.getString("tipo_mov");                        
                        prod_stato = rec.getString("prod_stato");
                        descrizione = rec.getString("descrizione");
                        cod_prod_mx = rec.getString("cod_prod_mx");
                        percigp = rec.getString("perc_igp");                                  
                        qta_mov = rec.getDouble("qta");
                        litri = rec.getDouble("litri");                                 
                        titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                        titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                        titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                        id_mov = rec.getInt("id"); 
                        atto_cert= rec.getString("sian_atto_certificato");                                                
                        num_prot = rec.getString("num_prot_ido");                        
                        ente_cert= rec.getString("ente_cert");                        
                        data_ido = rec.getString("data_ido").replace("null",""); 
                        data_oper = rec.getString("data_oper");                        
                        percigp = rec.getString("perc_igp");                                                                            
                        prodotto = rec.getString("cod_tipo_vino");
                        prodottodescr = rec.getString("descrizione");
                        massa = rec.getDouble("sian_massa_volumica");                         
                        tenore_zucchero = rec.getString("tenore_zucchero");
                        descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");                                                
                        esonero_deroga = rec.getString("cod_esonero_deroga");
                        descr_esonero = rec.getString("descr_cod_esonero_deroga");
                        trattamenti = rec.getString("trattamenti").replace("null","");
                        descr_trattamenti = rec.getString("descr_trattamenti").replace("null","");
                        data_documento_giust = rec.getString("data_doc_giustificativo").replace("null",""); 
                        num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null",""); 
                        note = rec.getString("note").replace("null",""); 
                        altre_varieta = rec.getString("altre_varieta").replace("null",""); 
                        descr_metodope = rec.getString("descr_metodope").replace("null","");
                        metodope = rec.getString("metodope").replace("null","");                        
                        this.note.setText(note);    
                        if ( !data_oper.equals(""))
                            dtp_dataoper.setValue(LocalDate.parse(data_oper));                         
                        if ( !data_documento_giust.equals(""))
                            dtp_datadocgiust.setValue(LocalDate.parse(data_documento_giust));                                                
                        editText_numdocgiust.setText(num_doc_giust);                                                  
                        if ( tipo_mov.equals("S") && prod_stato.equals("B"))
                        {                               
                            editText_igp1.setText(percigp);
                            editText_titoloalcoltot1.setText(titolo_alcol_tot);
                            editText_altrevarieta1.setText(altre_varieta);
                            if(!metodope.equals(""))
                            {                                                                        
                                CodiceDescrizione ert = new CodiceDescrizione(metodope,descr_metodope.replace("null", ""));                                            
                                if ( ert != null)                            
                                    cmbx_metodope1.getSelectionModel().select(ert);                                            
                            }
                            else
                                cmbx_metodope1.getSelectionModel().selectFirst();   
                            editText_prodotto1.setText(prodotto);    
                            editText_prodottodescr1.setText(descrizione); 
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();    
                            lastID.add(false);
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov "
                                    + "FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                    + "WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");  
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                            if ( !data_select.contains("#ERR:"))
                            {                                    
                                double qta = 0;
                                final JSONArray arrayo =  FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);                                       
                                if (arrayo.length() > 0 )
                                {                                
                                    for (int k = 0; k < arrayo.length(); k++) 
                                    {                   
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);                        
                                            qta = recr.getDouble("qta_mov") * -1;
                                            int id = recr.getInt("id");
                                            JSONArray array = null;
                                            if ( GESTIONE_VASCHE)
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' AND ente_cert='"+sqlLiteral(ente_cert)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                                            else
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0,residuo = 0;
                                            for (int j = 0; j < array.length(); j++) {
                                                final JSONObject recd= array.getJSONObject(j);                        
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);                        
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);  
                                            }                    
                                            boolean relbool = false;              
                                            if ( recr.getInt("flg_invio_sian") == 1)
                                                relbool = true;
                                            double kg = 0;
                                            if ( massa > 0 && massa < 99)
                                                kg = FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            else
                                                kg = qta;
                                            double L = qta;
                                            boolean KG_ROUNDUP = (Boolean)lis.get("KG_ROUNDUP");
                                            if ( KG_ROUNDUP)
                                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                            this.lista_1.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita));                                         
                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString(); 
                                            return;
                                        }            
                                    } 
                                }
                                else
                                {
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);                    
                                    double giacenza_back = 0;
                                    for (int j = 0; j < ar.length(); j++) 
                                    {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3); 
                                    } 
                                    this.lista_1.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound(qta,3),false,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",0.0));                    
                                }
                            } 
                        }
                        else
                        if ( tipo_mov.equals("S") && prod_stato.equals("I1"))
                        {  
                            editText_prodotto2.setText(prodotto);    
                            editText_prodottodescr2.setText(descrizione);                           
                            editText_titoloalcolpot2.setText(titolo_alcol_pot); 
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();    
                            lastID.add(false);
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov "
                                    + "FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                    + "WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");  
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                            if ( !data_select.contains("#ERR:"))
                            {                                    
                                double qta = 0;
                                final JSONArray arrayo =  FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);                                       
                                if (arrayo.length() > 0 )
                                {                                
                                    for (int k = 0; k < arrayo.length(); k++) 
                                    {                   
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);                        
                                            qta = recr.getDouble("qta_mov") * -1;
                                            int id = recr.getInt("id");
                                            JSONArray array = null;
                                            if ( GESTIONE_VASCHE)
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' AND ente_cert='"+sqlLiteral(ente_cert)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                                            else
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0,residuo = 0;
                                            for (int j = 0; j < array.length(); j++) {
                                                final JSONObject recd= array.getJSONObject(j);                        
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);                        
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);  
                                            }                    
                                            boolean relbool = false;              
                                            if ( recr.getInt("flg_invio_sian") == 1)
                                                relbool = true;
                                            double kg = 0;
                                            if ( massa > 0 && massa < 99)
                                                kg = FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            else
                                                kg = qta;
                                            double L = qta;
                                            boolean KG_ROUNDUP = (Boolean)lis.get("KG_ROUNDUP");
                                            if ( KG_ROUNDUP)
                                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                            this.lista_2.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita));                                         
                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString(); 
                                            return;
                                        }            
                                    } 
                                }
                                else
                                {
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);                    
                                    double giacenza_back = 0;
                                    for (int j = 0; j < ar.length(); j++) 
                                    {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3); 
                                    } 
                                    this.lista_2.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound(qta_mov,3),false,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",0.0)); 
                                }                                
                            }
                        }    
                        else
                        if ( tipo_mov.equals("C") && prod_stato.equals("F"))
                        {  
                            editText_prodotto3.setText(prodotto);    
                            editText_prodottodescr3.setText(descrizione);       
                            editText_igp3.setText(percigp);
                            editText_titoloalcoltot3.setText(titolo_alcol_tot);
                            editText_altrevarieta3.setText(altre_varieta);          
                            if(!metodope.equals(""))
                            {                                                                        
                                CodiceDescrizione ert = new CodiceDescrizione(metodope,descr_metodope.replace("null", ""));                                            
                                if ( ert != null)                            
                                    cmbx_metodope3.getSelectionModel().select(ert);                                            
                            }
                            else
                                cmbx_metodope3.getSelectionModel().selectFirst();    
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();    
                            lastID.add(false);
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov "
                                    + "FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                    + "WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");  
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                            if ( !data_select.contains("#ERR:"))
                            {                                    
                                double qta = 0;
                                final JSONArray arrayo =  FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);                                       
                                if (arrayo.length() > 0 )
                                {                                
                                    for (int k = 0; k < arrayo.length(); k++) 
                                    {                   
                                        try {
                                            final JSONObject recr = arrayo.getJSONObject(k);                        
                                            qta = recr.getDouble("qta_mov");
                                            int id = recr.getInt("id");        
                                            JSONArray array = null;
                                            if ( GESTIONE_VASCHE)
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' AND ente_cert='"+sqlLiteral(ente_cert)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                                            else
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0,residuo = 0;
                                            for (int j = 0; j < array.length(); j++) {
                                                final JSONObject recd= array.getJSONObject(j);                        
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);                        
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);  
                                            }  
                                            boolean relbool = false;              
                                            if ( recr.getInt("flg_invio_sian") == 1)
                                                relbool = true;
                                            double kg = 0;
                                            if ( massa > 0 && massa < 99)
                                                kg = FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                            else
                                                kg = qta;
                                            double L = qta;
                                            boolean KG_ROUNDUP = (Boolean)lis.get("KG_ROUNDUP");
                                            if ( KG_ROUNDUP)
                                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);                                            
                                            this.lista_3.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita));                                         
                                        } catch (JSONException ex) {
                                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "", ex.toString());
                                            return;
                                        }            
                                    } 
                                } 
                                else
                                {
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);                    
                                    double giacenza_back = 0;
                                    for (int j = 0; j < ar.length(); j++) 
                                    {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);                            
                                    } 
                                    this.lista_3.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound(qta,3),false,"","",null,null,cod_prod_mx,"","",0,"","","","","","","","","",0));                    
                                }
                            }
                        }          
                     } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString(); 
                        return;
                     }
                }                      
                this.flag_modifica = true;  
            }
            else
            {  
                wd.labelWord = "#ERR:" + data_select;   
                return;
            } 
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.toString(); 
            return;
        }
    }
}
