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
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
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
    
    int idRowSelected = 0;
    @FXML
    private Label label_Sian;
    @FXML
    private CheckBox check_idSian;
    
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
    public TextField editText_prodotto3;
    
    @FXML
    private TextField editText_prodottodescr3;
        
    @FXML
    private TextField editText_titoloalcoleff3;
    
    
    public boolean flag_modifica = false;
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    WorkIndicatorDialog wd=null;
    
    // Shows the SIAN id of the operation and whether it has already been sent
    private void setIdSIAN(int idRowSelected) throws JSONException{
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        String str = "";
        String data_select = "";
        String tipo_ins[][]=null;
        String valore[][]=null;

         List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);
        String ente_cert_vecchio= "";
        String ente_cert = "";
        String data_ido_vecchio = "";
          int id_sian = 0;
        String data_sian ="";
        tipoSQL = new ArrayList<String>();
        strSQL = new ArrayList<String>();
        lastID.add(false);
        tipoSQL.add("select");
        // The IF turns the zero date into SQL null, so an unsent operation comes back either empty
        // or as null, never as a date.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
       if(!data_select.contains("#ERR:")){
           JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                   
         // If several rows come back, the last one wins; with no rows, id_sian stays 0 and the
         // SIAN controls are hidden.
         for(int i = 0; i < arrayJson.length(); i++) {
            JSONObject rec = arrayJson.getJSONObject(i);
            id_sian= rec.getInt("invio_sian_id");
            data_sian = rec.getString("invio_sian_data");
         }  
           if(id_sian>0){
                    label_Sian.setVisible(true);
                    check_idSian.setVisible(true);
                    check_idSian.setText(id_sian+"");
                  // The checkbox is ticked only when the date is not empty, not the zero date and
                  // not the text "null". Each of those three cases means the operation has not
                  // been sent.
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
                // Resets text and visibility as well as the tick, so a previously loaded operation
                // leaves nothing behind.
                check_idSian.setSelected(false);
                check_idSian.setText("0");
                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
                     
         }
       }else{
           // A server error is only reported through the work dialog label; the SIAN controls keep
           // whatever state they had.
           wd.labelWord="#ERR:"+data_select;
       }
    
    }
    
    
    
    /**
     * Escapes a value for use inside a single-quoted SQL literal. Backslashes are doubled first,
     * then quotes, so the backslashes added by the second step are not doubled again. For example,
     * O'B\ becomes O''B\\. A null value is returned as null.
     */
    private static String sqlString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Loads operation rowID for editing. Each movement of the operation goes to one of three
     * tables: source (S/B) to lista_1, I1 product (C/I1) to lista_2, F product (C/F) to lista_3.
     * Every failure is reported through wd.labelWord instead of being thrown. flag_modifica
     * becomes true only when the whole load completes.
     */
    public void modifica(int rowID) throws JSONException {
        try {
             HashMap lis = FXMLDocumentController.util.getParameters();
            String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
            String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
            // This local GESTIONE_VASCHE shadows the field and is the one the branches below read.
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            // The reset comes before idRowSelected is set, so the new id is not cleared by it.
            resetta();
            this.idRowSelected = rowID;
            int id_mov = 0;
            List<String> tipoSQL = new ArrayList<String>();
            List<String> strSQL = new ArrayList<String>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
            String str = "";
            String data_select = "";
            String tipo_ins[][]=null;
            String valore[][]=null;
            List<Boolean> lastID = new ArrayList<Boolean>();
            String ente_cert_vecchio= "";
            String ente_cert = "";
            String data_ido_vecchio = "";
              int id_sian = 0;
            String data_sian = "";
             // The SIAN lookup is deferred to the FX thread because it changes controls. It runs
             // after the call below has been queued, and it reads idRowSelected when it runs, not
             // when it is queued.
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
            tipoSQL = new ArrayList<String>();
            strSQL = new ArrayList<String>();
            lenghtBidimensionalArray = new ArrayList<Integer>();
            lastID = new ArrayList<Boolean>();
            lastID.add(false);
            tipoSQL.add("select");
            // One row per movement of the operation. The filter on z.* drops movements whose wine
            // type has no entry for the current company, sub-company, ICQRF and customer, even
            // though the join is a LEFT JOIN.
            strSQL.add("SELECT b.altre_varieta,b.trattamenti,u.DESCRIZIONE AS descr_trattamenti,h.descrizione AS descr_cod_esonero_deroga,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,b.metodope,t.DESCRIZIONE AS descr_metodope FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice LEFT JOIN sian_t_metodo_pratiche_enologiche AS t ON b.metodope=t.CODICE LEFT JOIN sian_t_trattamenti AS u ON b.trattamenti=u.CODICE WHERE a.id="+idRowSelected+" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID, null);
              data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                   
            if(!data_select.contains("#ERR:")){
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    
                String tipo_mov = "";
                String cod_stato_fisico ="";
                String num_prot ="";
                id_mov = 0;
                String prodotto ="";
                String tipovino_car="";
                String prod_stato ="";
                String descrizione ="";
                String percigp="";
                String titolo_alcol_tot ="";
                String titolo_alcol_pot ="";
                String titolo_alcol_eff = "";
                String data_ido ="";
                String note = "";
                String prodottoMexal="";
                double qta_mov = 0;
                double litri= 0;
                String prodottoS = "";
                String trattamenti = "";
                String esonero_deroga="";
                String tenore_zucchero="";
                String descr_tenore_zucchero="";
                String prodottodescr="";
                String data_documento_giust = "";
                String num_doc_giust = "";
                String cod_prod_mx= "";
                String atto_cert="";
                String data_oper="";
                String altre_varieta = "";
                String descr_esonero = "";
                String descr_trattamenti = "";
                String descr_metodope= "";
                String metodope= "";
                double massa  = 0.0;
                int ls = 0;
             
                 // Fields are read again for every movement. The note and the date therefore end
                 // up holding the values of the last row.
                 for(int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    tipo_mov = rec.getString("tipo_mov");    
                    prod_stato = rec.getString("prod_stato");
                    descrizione = rec.getString("descrizione");  
                    cod_prod_mx = rec.getString("cod_prod_mx");
                    percigp= rec.getString("perc_igp");
                    qta_mov = rec.getDouble("qta");
                    litri = rec.getDouble("litri");
                    titolo_alcol_pot= rec.getString("titolo_alcol_pot");
                    titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                    titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                    id_mov = rec.getInt("id");
                    atto_cert = rec.getString("sian_atto_certificato");
                    num_prot = rec.getString("num_prot_ido");
                    ente_cert = rec.getString("ente_cert");
                    // The server sends SQL null as the text "null". replace removes it, so the
                    // field appears empty instead of showing that word.
                    data_ido = rec.getString("data_ido").replace("null", "");
                    data_oper = rec.getString("data_oper");
                    percigp = rec.getString("perc_igp");
                    prodotto = rec.getString("cod_tipo_vino");
                    prodottodescr = rec.getString("descrizione");
                    massa = rec.getDouble("sian_massa_volumica");
                    tenore_zucchero = rec.getString("tenore_zucchero");
                    descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");
                    esonero_deroga = rec.getString("cod_esonero_deroga");
                    descr_esonero = rec.getString("descr_cod_esonero_deroga");
                    trattamenti = rec.getString("trattamenti").replace("null", "");
                    descr_trattamenti = rec.getString("descr_trattamenti").replace("null", "");
                    data_documento_giust = rec.getString("data_doc_giustificativo").replace("null", "");
                    num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null", "");
                    note = rec.getString("note").replace("null", "");
                    altre_varieta = rec.getString("altre_varieta").replace("null", "");
                    descr_metodope = rec.getString("descr_metodope").replace("null", "");
                    metodope = rec.getString("metodope").replace("null", "");
                    this.note.setText(note);
                   
                    // LocalDate.parse expects the ISO yyyy-MM-dd form; an empty date leaves the
                    // picker unchanged.
                    if(!data_oper.equals("")){
                        dtp_dataoper.setValue(LocalDate.parse(data_oper));
                    }
                    // The combination of tipo_mov and prod_stato decides which table the movement
                    // goes to. A movement matching none of the three combinations is skipped.
                    if(tipo_mov.equals("S")&&(prod_stato.equals("B"))){
                       tipoSQL = new ArrayList<String>();
                       strSQL = new ArrayList<String>();
                       lastID = new ArrayList<Boolean>();
                       lastID.add(false);
                      
                        // One row per vessel touched by this movement. IFNULL makes a missing SIAN
                        // flag read as 0, so getInt below never sees null.
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        tipoSQL.add("select");
                                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                       
                        
                        if(!data_select.contains("#ERR:")){
                            double qta=0;
                            JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            // With no vessel rows, the movement is shown as a single row without a
                            // vessel, using the wine stock instead of the vessel stock.
                            if(arrayo.length()>0){
                                for(int k = 0; k < arrayo.length(); k++) {
                            try {
                            JSONObject recr = arrayo.getJSONObject(k);
                            // Only the source side flips the sign of qta_mov; the two product
                            // sides use it as stored.
                            qta = recr.getDouble("qta_mov")*(-1);
                            int id = recr.getInt("id");
                            JSONArray array = null;
                            // When tank management is on, the stock lookup matches the vessel by
                            // wine type and IDO data for grouped vessels (flg_gruppo 1), or by id
                            // alone otherwise. When it is off, only the vessel id is used.
                            if(GESTIONE_VASCHE){                        
                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlString(prodotto)+"' AND num_prot_ido='"+sqlString(num_prot)+"' AND ente_cert='"+sqlString(ente_cert)+"' AND data_ido='"+sqlString(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                            }else{
                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                            }
                            double capacita = recr.getDouble("capacita");
                            double giacenza = 0.0;
                            double residuo = 0.0;
                            // If the lookup returns several rows, the last one sets giacenza and
                            // residuo; with none, both stay 0.0.
                            for(int j = 0; j < array.length(); j++) {                        
                                JSONObject recd = array.getJSONObject(j);
                                recd.getInt("id");
                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                            }
                            boolean relbool=false;
                            // The row is marked as already sent only when the flag is exactly 1.
                            if(recr.getInt("flg_invio_sian")==1){
                                relbool=true;
                            }
                            double kg = 0;
                            // A density strictly between 0 and 99 turns litres into kg. For
                            // example, 100 L at 0.985 gives 98.5 kg. Any other value, including 0,
                            // keeps kg equal to the litres.
                            if(massa>0d && massa<99d){                          
                                kg = FXMLDocumentController.util.MyMathRound(qta*massa,3);
                            }else{
                                kg = qta;
                            }
                            double L = qta;
                             // KG_ROUNDUP is read from the parameters for every vessel. A missing
                             // key fails the unboxing cast instead of counting as false.
                             boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                             if(KG_ROUNDUP){
                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                            }
                            // The list holds the vessel id, not the movement id. The fallback row
                            // below holds the movement id instead.
                            lista_1.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","",altre_varieta,capacita));
                          } catch (JSONException ex) {
                             // A malformed vessel row stops the whole load. The lists keep the
                             // rows already added, and flag_modifica stays false.
                             wd.labelWord="#ERR:"+ex.toString();
                             return;
                          }
                 }
                            }else{
                            // The wine stock used for the row is the litres of the last row that
                            // giacenzaVino returns, or 0.0 when it returns none.
                            JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
                            double giacenza_back = 0.0;
                            for(int j = 0; j < ar.length(); j++) {                        
                                JSONObject obj = ar.getJSONObject(j);
                                giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                            }
                            lista_1.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0.0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound(qta,3),false,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",0.0)); 
                            }
                        }
                       }else if(tipo_mov.equals("C")&&(prod_stato.equals("I1"))){
                         // The I1 product header fields take the values of the C/I1 movement. A
                         // later C/I1 row overwrites them.
                         editText_prodotto2.setText(prodotto); 
                         editText_prodottodescr2.setText(descrizione);
                         editText_titoloalcoleff2.setText(titolo_alcol_eff);
                        tipoSQL = new ArrayList<String>();
                        strSQL = new ArrayList<String>();
                        lastID = new ArrayList<Boolean>();
                        lastID.add(false);
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        tipoSQL.add("select");
                        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if(!data_select.contains("#ERR:")){
                            double qta=0;
                            JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                         if(arrayo.length()>0){
                                for(int k = 0; k < arrayo.length(); k++) {
                            try {
                            JSONObject recr = arrayo.getJSONObject(k);
                            // The sign is kept here, unlike on the source side.
                            qta = recr.getDouble("qta_mov");
                            int id = recr.getInt("id");
                            JSONArray array = null;
                            if(GESTIONE_VASCHE){                        
                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlString(prodotto)+"' AND num_prot_ido='"+sqlString(num_prot)+"' AND ente_cert='"+sqlString(ente_cert)+"' AND data_ido='"+sqlString(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                            }else{
                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                            }
                            double capacita = recr.getDouble("capacita");

                            double giacenza = 0.0;
                            double residuo = 0.0;
                            for(int j = 0; j < array.length(); j++) {                        
                                JSONObject recd = array.getJSONObject(j);
                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                            }
                            
                            boolean relbool=false;
                            if(recr.getInt("flg_invio_sian")==1){
                                relbool=true;
                            }
                            double kg = 0;
                            // Same density rule as on the source side: kg comes from the density
                            // only when it is strictly between 0 and 99.
                            if(massa>0d && massa<99d){                          
                                kg = FXMLDocumentController.util.MyMathRound(qta*massa,3);
                            }else{
                                kg = qta;
                            }
                            double L = qta;
                             boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                             if(KG_ROUNDUP){
                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                            }
                            lista_2.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",capacita));
                          } catch (JSONException ex) {
                             wd.labelWord="#ERR:"+ex.toString();
                             return;
                          }
                 }
                            }else{
                                 JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
                            double giacenza_back = 0.0;
                            for(int j = 0; j < ar.length(); j++) {                        
                                JSONObject obj = ar.getJSONObject(j);
                                giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                            }
                            // The fallback row takes its kg column from the movement's own qta,
                            // rounded to 3 decimals.
                            lista_2.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0.0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound(qta_mov,3),false,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",0.0));
                        } 
                      }  
                    }else if(tipo_mov.equals("C")&&(prod_stato.equals("F"))){
                         // The F product header fields are filled from the C/F movement, and the
                         // last such row wins.
                         editText_prodotto3.setText(prodotto); 
                         editText_prodottodescr3.setText(descrizione);
                         editText_titoloalcoleff3.setText(titolo_alcol_eff);
                               tipoSQL = new ArrayList<String>();
                                strSQL = new ArrayList<String>();
                                lastID = new ArrayList<Boolean>();
                                lastID.add(false);
                                strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                                tipoSQL.add("select");
                                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                if(!data_select.contains("#ERR:")){
                                    double qta=0;
                                    JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                    if(arrayo.length()>0){
                                       for(int k = 0; k < arrayo.length(); k++) {
                                       try{
                                            JSONObject recr = arrayo.getJSONObject(k);
                                            // The sign is kept, as on the I1 side.
                                            qta = recr.getDouble("qta_mov");
                                            int id = recr.getInt("id");
                                            JSONArray array = null;
                                            if(GESTIONE_VASCHE){                        
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlString(prodotto)+"' AND num_prot_ido='"+sqlString(num_prot)+"' AND ente_cert='"+sqlString(ente_cert)+"' AND data_ido='"+sqlString(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
                                            }else{
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
                                            }
                                            double capacita = recr.getDouble("capacita");
                                             
                                            double giacenza = 0.0;
                                            double residuo = 0.0;
                                            for(int j = 0; j < array.length(); j++) {                        
                                                JSONObject recd = array.getJSONObject(j);
                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),3);
                                            }
                                            boolean relbool=false;
                                            if(recr.getInt("flg_invio_sian")==1){
                                                relbool=true;
                                            }
                                            double kg = 0;
                                            // Same density range check as the other two branches.
                                            if(massa>0d && massa<99d){                          
                                                kg = FXMLDocumentController.util.MyMathRound(qta*massa,3);
                                            }else{
                                                kg = qta;
                                            }
                                            double L = qta;
                                             boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                             if(KG_ROUNDUP){
                                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                            }
                                            lista_3.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza,residuo,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",capacita));
                                           } catch (JSONException ex) {
                                                wd.labelWord="#ERR:"+ex.toString();
                                                return;
                                              }
                                         }
                                    }else{
                                             
                                        JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
                                        double giacenza_back = 0.0;
                                        for(int j = 0; j < ar.length(); j++) {                        
                                            JSONObject obj = ar.getJSONObject(j);
                                            giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                        }
                                        // The fallback row is built from the movement-level values
                                        // read above, with no vessel code or description.
                                        lista_3.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.0, percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri, 3), FXMLDocumentController.util.MyMathRound(qta, 3), false,"","", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "",0.0));
                                               
                                    }                   
                                } 
                    }
                } catch (JSONException ex) {
                    // A bad field in any movement aborts the load. Controls and lists already
                    // filled are left as they are.
                    wd.labelWord="#ERR:"+ex.toString();
                    return;
                }
              }
            
               // Reached only when every movement has been read without error.
               flag_modifica = true;
            }else{
                 wd.labelWord="#ERR:"+data_select;
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            // Network, URI and JSON failures are all reported the same way, through the dialog
            // label.
            wd.labelWord="#ERR:"+ex.toString();
        }
    }
}
