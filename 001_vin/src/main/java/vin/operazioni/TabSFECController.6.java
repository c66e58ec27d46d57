package vin.operazioni;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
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
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller for an operation's edit form. It fills lista_1 with the source-side rows ("S"/"B")
 * and lista_3 with the destination-side rows ("C"/"F"), one row per vessel, or one row without a
 * vessel when the movement names none.
 */
public class TabSFECController implements Initializable {
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    int idRowSelected=0;
@FXML public TextArea note;
    /**
     * Loads operation rowID into the form for editing. It resets the form first, runs one query
     * for the operation joined with its movements, then one vessel query per matching movement. On
     * any failure it writes "#ERR:..." into wd.labelWord and leaves flag_modifica false, so the
     * form may be left partly filled.
     */
    public void modifica(int rowID) throws JSONException{
        try {
            // Parameter values are cast unchecked. A missing MEXAL_*, GESTIONE_VASCHE or
            // KG_ROUNDUP key throws NullPointerException, which the catch clauses below do not
            // handle.
            HashMap lis= FXMLDocumentController.util.getParameters();
            String mexal_codice=lis.get("MEXAL_COLLEGAMENTO").toString();
            String mexal_codice_conf=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String mexal_ditta=lis.get("MEXAL_PRODUZIONE").toString();
            boolean GESTIONE_VASCHE=(boolean) lis.get("GESTIONE_VASCHE");
            // resetta must run before idRowSelected is set and before rows are added, so no data
            // from an earlier load is mixed in.
            resetta();
            idRowSelected=rowID;
            int id_mov=0;
            List<String> tipoSQL =new ArrayList<>(); List<String> strSQL=new ArrayList<>();List<Integer> lenghtBidimensionalArray=new ArrayList<>(); 
            List<Boolean> lastID=new ArrayList<>();   
            String str="",data_select="";
            String tipo_ins[][]=null,valore[][]=null;
            String ente_cert_vecchio="",ente_cert="";
           // setIdSIAN is deferred to the FX thread and reads the field idRowSelected, not rowID.
           // If modifica is called again before it runs, it sees the newer id.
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
            // Fresh request lists are built for each query. makeStringJsonDB takes parallel lists,
            // one entry per statement, and lastID needs one flag per statement.
            tipoSQL =new ArrayList<>(); 
            strSQL=new ArrayList<>();
            lenghtBidimensionalArray=new ArrayList<>(); 
            lastID=new ArrayList<>();
            lastID.add(false);
            tipoSQL.add("select");
            // The z.* filters sit in the WHERE clause, so movements with no matching
            // gen_tipo_vino_ana row are dropped even though the join is LEFT. Note that a.note is
            // selected twice.
            strSQL.add("SELECT h.descrizione AS descr_cod_esonero_deroga,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,"
                    + "b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,"
                    + "z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,"
                    + "a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,"
                    + "b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a "
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                    + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND "
                    + "z.icqrf=b.icqrf "
                    + "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE "
                    + "LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice "
                    + "WHERE a.id="+idRowSelected+" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND "
                    + "z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
            str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore,lastID,null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
            // The server signals failure by putting "#ERR:" in the response text, not by an
            // exception. That is why every reply is checked this way before it is parsed.
            if(data_select.contains("#ERR:")==false){
                JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);   
                String prod_stato="",num_prot,
                        tipo_mov,cod_stato_fisico,data_oper;
                String tipovino_car="",prodotto;
                String percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff;
                double qta_mov=0,litri;
                String descrizione,data_ido,note;
                String prodottoMexal,prodottodescr;
                String tenore_zucchero,descr_tenore_zucchero,esonero_deroga,cod_prod_mx,
                        data_documento_giust,descr_esonero,num_doc_giust,atto_cert;
                double massa;
                int ls=0;
                // There is one record per movement of the operation. Each record's
                // tipo_mov/prod_stato pair decides which form section or list it feeds.
                for(int i=0;i<arrayJson.length();i++){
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
                        // The server returns SQL NULL as the text "null". The replace turns it
                        // into an empty string, so the later equals("") checks treat it as absent.
                        data_ido=rec.getString("data_ido").replace("null", "");
                        data_oper=rec.getString("data_oper");
                        percigp=rec.getString("perc_igp");
                        prodotto=rec.getString("cod_tipo_vino");
                        prodottodescr=rec.getString("descrizione");
                        massa=rec.getDouble("sian_massa_volumica");
                        tenore_zucchero=rec.getString("tenore_zucchero");
                        descr_tenore_zucchero=rec.getString("descr_tenore_zucchero");
                        esonero_deroga=rec.getString("cod_esonero_deroga");
                        descr_esonero=rec.getString("descr_cod_esonero_deroga");
                        data_documento_giust=rec.getString("data_doc_giustificativo").replace("null", "");
                        num_doc_giust=rec.getString("numero_doc_giustificativo").replace("null", "");
                        note=rec.getString("note").replace("null", "");
                        // All records share the operation's columns, so the note and the date are
                        // simply rewritten with the same value on every pass.
                        this.note.setText(note);
                        
                        if(!data_oper.equals("")){
                            // LocalDate.parse needs ISO form, e.g. "2023-04-15". Any other shape
                            // throws DateTimeParseException, which is not caught here.
                            dtp_dataoper.setValue(LocalDate.parse(data_oper));
                        }
                        // ente stays null unless the certifier lookup returns a non-empty id. A
                        // null ente is passed on as is to the destination rows.
                        CodiceDescrizione ente=null;
                        if(!ente_cert.equals("")){
                             String id_ente=FXMLDocumentController.ricerca.getIdEnteCertificatore(ente_cert);
                            if(!id_ente.equals("")){
                                    ente=new CodiceDescrizione(id_ente,ente_cert);
                            }
                        }
                         // um is the unit of the product's category. When it is "kg", the
                         // KG_ROUNDUP parameter below applies to the weight.
                         String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                        
                        
                       // Source side of the operation. Fills section 1 and the lista_1 rows.
                       if(tipo_mov.equals("S")&&prod_stato.equals("B")){
                            editText_percigp1.setText(percigp);
                           editText_prodotto1.setText(prodotto);
                           editText_prodottodescr1.setText(descrizione);
                          // The combo must be filled before the saved certification is selected.
                          // Selecting by a new CertificazioneComboBox only takes effect if that
                          // class's equals matches an existing item.
                          riempiComboBoxCertificazione(prodotto);
                            if(!num_prot.equals("")){
                                CertificazioneComboBox r=new CertificazioneComboBox(num_prot,data_ido,ente_cert);
                                        cmbx_certificazione1.getSelectionModel().select(r);   
                            } else
                                cmbx_certificazione1.getSelectionModel().selectFirst();
                           // Vessels moved by this movement. The inner GROUP BY yields one row per
                           // vessel.
                           tipoSQL =new ArrayList<>(); 
                    strSQL=new ArrayList<>();
                    lastID=new ArrayList<>();
                    lastID.add(false);
                        // vessels moved by this movement
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,"
                            + "b.qta_mov FROM ("
                            + "SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                + "WHERE b.id_mov="+id_mov+""
                                + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        tipoSQL.add("select");
                        String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore,lastID,null);
                        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                        if(data_select.contains("#ERR:")==false){
                            double qta=0;
                            JSONArray arrayo=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            if(arrayo.length()>0){
                                for(int k=0;k<arrayo.length();k++){
                                try {
                                          JSONObject recr=arrayo.getJSONObject(k);
                                          // Quantities are stored negative on the source side, so
                                          // the sign is flipped for display. For example, -250
                                          // becomes 250.
                                          qta=recr.getDouble("qta_mov")*-1; 
                                        int id=recr.getInt("id");
                                        JSONArray array=null;
                                        // With vessel management on, stock is narrowed to the same
                                        // product and certification when the vessel is grouped
                                        // (flg_gruppo '1'). Otherwise it is by vessel id alone.
                                        if(GESTIONE_VASCHE){
                                            array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlText(prodotto)+"' AND num_prot_ido='"+sqlText(num_prot)+"' AND "
                                            + "ente_cert='"+sqlText(ente_cert)+"' AND "
                                                    + "data_ido='"+sqlText(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0') "
                                                    + " GROUP BY id ",false); 
                                    } else {
                                           array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false); 
                                    }            
                                          double capacita=recr.getDouble("capacita"),kg=0;
                                          double giacenza=0,residuo=0; 
                                          // If several stock rows come back, only the last one's
                                          // values are kept. If none come back, giacenza and
                                          // residuo stay 0.
                                          for(int j=0;j<array.length();j++){
                                             JSONObject recd=array.getJSONObject(j);
                                          giacenza=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                          residuo=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                                        }
                                          boolean relbool=false;  
                                          if(recr.getInt("flg_invio_sian")==1)
                                              relbool=true;
                                          double L=0;
                                          // A density strictly between 0 and 99 converts litres to
                                          // kg. For example, 100 L at 0.998 gives 99.8 kg. Any
                                          // other value, including 0, takes kg equal to litres.
                                          if((massa>(0)&&(massa<99))){
                                            kg=FXMLDocumentController.util.MyMathRound(qta*massa,3);
                                            L=qta;
                                          }
                                          else {
                                               kg=qta;
                                            L=qta;
                                          }
                                          if(um.toLowerCase().equals("kg")){
                                             // A missing KG_ROUNDUP key makes this cast throw
                                             // NullPointerException.
                                             boolean KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");
                                             if(KG_ROUNDUP)
                                             kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                          }
                                      lista_1.add(new ColumnTablePoolCompleta(id,prodotto,
                                                    prodottodescr,
                                                    recr.getString("codice_vaso"),
                                                    recr.getString("descr_vaso"),
                                                    giacenza,
                                                    residuo,
                                                    percigp,  
                                                    titolo_alcol_tot,
                                                    titolo_alcol_pot,
                                                    titolo_alcol_eff,
                                                    null,
                                                    FXMLDocumentController.util.MyMathRound(L, 3) ,
                                                    FXMLDocumentController.util.MyMathRound(kg, 3) ,
                                                    relbool,
                                                "","",null,null,  
                                                    cod_prod_mx,"",
                                                "",0,"","","","","","","","","",capacita));

                                              } catch (JSONException ex) {
                                                // A JSON error in one vessel row stops the whole
                                                // load and skips flag_modifica. Rows already added
                                                // stay in the list.
                                                wd.labelWord="#ERR:"+ex.toString();
                                                    return;
                                            }
                               }
                            }
                            else {
                                // This is the path for no vessels. One row is built from overall
                                // wine stock, keyed by the movement id instead of a vessel id,
                                // with capacity 0.
                                JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                                double giacenza_back=0;
                                for(int j=0;j<ar.length();j++){
                                    JSONObject obj=ar.getJSONObject(j);
                                    giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                }
                                // Both litri and qta are negated here, as on the vessel path, so
                                // the source quantities display as positive.
                                lista_1.add(new ColumnTablePoolCompleta(id_mov,prodotto,
                                        prodottodescr,
                                        "",
                                        "",
                                        giacenza_back,
                                        0,
                                        percigp,  //perc_igp
                                        titolo_alcol_tot,
                                        titolo_alcol_pot,
                                        titolo_alcol_eff,
                                        null,
                                        FXMLDocumentController.util.MyMathRound((litri*-1), 3) ,
                                        FXMLDocumentController.util.MyMathRound((qta_mov*-1), 3) ,
                                        false,
                                    "","",null,null,cod_prod_mx,
                                    "","",0,"","","","","","","","","",0));
                            }
                        }
                         
                          }
                        else if(tipo_mov.equals("C")&&prod_stato.equals("I1")){
                           editText_prodotto2.setText(prodotto);
                            editText_prodottodescr2.setText(descrizione);
                            // Prints the raw double, e.g. 150.0, with no rounding.
                            editText_qta2.setText(String.valueOf(qta_mov));
                        }
                        else if(tipo_mov.equals("C")&&prod_stato.equals("F")){
                          tipoSQL =new ArrayList<>(); 
                    strSQL=new ArrayList<>();
                    lastID=new ArrayList<>();
                    lastID.add(false);
                    strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,"
                                    + "b.qta_mov FROM ("
                                    + "SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                    + "WHERE b.id_mov="+id_mov+""
                                    + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        tipoSQL.add("select");
                        String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore,lastID,null);
                        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                        if(data_select.contains("#ERR:")==false){
                            double qta=0;
                            JSONArray arrayo=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            if(arrayo.length()>0){
                                for(int k=0;k<arrayo.length();k++){
                                try {
                                          JSONObject recr=arrayo.getJSONObject(k);
                                          // Destination quantities are already positive, so no
                                          // sign flip is applied.
                                          qta=recr.getDouble("qta_mov"); 
                                        int id=recr.getInt("id");
                                        JSONArray array=null;
                                        if(GESTIONE_VASCHE){
                                            array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlText(prodotto)+"' AND num_prot_ido='"+sqlText(num_prot)+"' AND "
                                            + "ente_cert='"+sqlText(ente_cert)+"' AND "
                                                    + "data_ido='"+sqlText(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0') "
                                                    + " GROUP BY id ",false); 
                                    } else {
                                           array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false); 
                                    }            
                                          double capacita=recr.getDouble("capacita"),kg=0;
                                          double giacenza=0,residuo=0; 
                                          for(int j=0;j<array.length();j++){
                                             JSONObject recd=array.getJSONObject(j);
                                             int id_vasofinale=recd.getInt("id");
                                          giacenza=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                        residuo=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                                        }
                                          boolean relbool=false;  
                                          if(recr.getInt("flg_invio_sian")==1)
                                              relbool=true;
                                          double L=0;
                                          if((massa>(0)&&(massa<99))){
                                            kg=FXMLDocumentController.util.MyMathRound(qta*massa,3);
                                            L=qta;
                                          }
                                          else {
                                               kg=qta;
                                            L=qta;
                                          }
                                           if(um.toLowerCase().equals("kg")){
                                             boolean KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");
                                             if(KG_ROUNDUP)
                                             kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                          }
                                          Date date=null;
                                          if(!data_ido.equals("")){
                                                // SimpleDateFormat is lenient by default, so
                                                // out-of-range values such as month 13 roll over
                                                // instead of failing.
                                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                               date = format.parse(data_ido);
                                          }
                                      lista_3.add(new ColumnTablePoolCompleta(id,prodotto,
                                                    prodottodescr,
                                                    recr.getString("codice_vaso"),
                                                    recr.getString("descr_vaso"),
                                                     giacenza,
                                                    residuo, 
                                                    percigp,  
                                                    titolo_alcol_tot,
                                                    titolo_alcol_pot,
                                                    titolo_alcol_eff,
                                                    null,
                                                    FXMLDocumentController.util.MyMathRound(L, 3) ,
                                                    FXMLDocumentController.util.MyMathRound(kg, 3) ,
                                                    relbool,
                                                "",
                                                    num_prot,ente,date,cod_prod_mx,"",
                                                "",0,"","","","","","","","","",capacita)); 

                                              } catch (JSONException ex) {
                                                wd.labelWord="#ERR:"+ex.toString();
                                                    return;
                                            } catch (ParseException ex) {
                                            wd.labelWord="#ERR:"+ex.toString();
                                       }
                               }
                            }
                            else {
                                 JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                                double giacenza_back=0;
                                for(int j=0;j<ar.length();j++){
                                    JSONObject obj=ar.getJSONObject(j);
                                    giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                }
                                 // A ParseException here goes to the outer catch, which also skips
                                 // this movement's row and moves on to the next record.
                                 Date date=null;
                                          if(!data_ido.equals("")){
                                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                               date = format.parse(data_ido);
                                          }
                                lista_3.add(new ColumnTablePoolCompleta(id_mov,prodotto,
                                        prodottodescr,
                                        "",
                                        "",
                                        giacenza_back,
                                        0,
                                        percigp,  //perc_igp
                                        titolo_alcol_tot,
                                        titolo_alcol_pot,
                                        titolo_alcol_eff,
                                        null,
                                        FXMLDocumentController.util.MyMathRound(litri, 3) ,
                                        FXMLDocumentController.util.MyMathRound(qta_mov, 3) ,
                                        false,
                                    "",num_prot,ente,date,cod_prod_mx,"",
                                "",0,"","","","","","","","","",0));
                            }
                        }
                        
                        }
                  
                        
                    } catch (JSONException ex) {
                        wd.labelWord="#ERR:"+ex.toString();
                        return;
                    } catch (ParseException ex) {
                        wd.labelWord="#ERR:"+ex.toString();
                    }
                }
                
            
                // Set only when the main query succeeded and no JSON error returned early. Until
                // then the form is not in edit mode.
                flag_modifica=true;
            } else
                wd.labelWord="#ERR:"+data_select;
        } catch (IOException | URISyntaxException | JSONException ex) {
              wd.labelWord="#ERR:"+ex.toString();
        } 
       
    }
    @FXML public DatePicker dtp_dataoper;
     @FXML 
    ComboBox<CertificazioneComboBox> cmbx_certificazione1;   
        @FXML 
        public TextField editText_prodotto1;
       @FXML 
        public TextField editText_prodottodescr1;
       @FXML 
        public TextField editText_percigp1;
     @FXML 
        public TextField editText_prodotto2;
       @FXML 
        public TextField editText_prodottodescr2;
   @FXML 
        public TextField editText_qta2;
    
    public boolean flag_modifica=false;
/**
 * These fields are never read by modifica, which uses local copies taken from the parameters
 * instead.
 */
boolean GESTIONE_VASCHE=false;
boolean KG_ROUNDUP=false;
    /**
     * All errors are reported through wd.labelWord, so wd must be set before modifica is called,
     * or the first error throws NullPointerException.
     */
    WorkIndicatorDialog wd=null;

    /**
     * Escapes a value for a single-quoted SQL literal. Backslashes are doubled first, so the
     * backslashes that escaping quotes would add are not doubled again. For example, O'B\ becomes
     * O''B\\. A null input returns null, which concatenates as the text "null".
     */
    private static String sqlText(String value){
        if(value==null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
