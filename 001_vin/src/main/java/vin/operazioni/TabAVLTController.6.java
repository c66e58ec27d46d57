package vin.operazioni;
import java.io.FileNotFoundException;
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

public class TabAVLTController implements Initializable {

    @FXML
    public ComboBox<CodiceDescrizione> cmbx_esonero_deroga;
    @FXML
    public DatePicker dtp_data_doc_giust;
    @FXML
    public TextField numero_doc_giust;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescrizione2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescrizione3;
    @FXML
    public TextField editText_titolo_alcol_tot3;
    @FXML
    public TextArea note;

    @FXML
    public DatePicker dtp_data;
    public boolean flag_modifica = false;
    boolean KG_ROUNDUP = false;
    WorkIndicatorDialog wd = null;
    
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();

    int idRowSelected = 0;

  

    public void modifica(int rowID) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        
        HashMap lis = FXMLDocumentController.util.getParameters();
        lis.get("MEXAL_COLLEGAMENTO").toString();
        lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        lis.get("MEXAL_PRODUZIONE").toString();
        boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

        int id_mov = 0;

        List<String> tipoSQL = new ArrayList<>();

        List<String> strSQL = new ArrayList<>();

        List<Integer> lenghtBidimensionalArray = new ArrayList<>();

        List<Boolean> lastID = new ArrayList<>();

        String str = "", data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;

        String ente_cert_vecchio = "";
        String ente_cert = "";
        String data_ido_vecchio = "";

        // Queued on the FX thread, so the SIAN id is set after this method has moved on, not
        // before the query.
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

        tipoSQL = new ArrayList<>();
        strSQL = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID = new ArrayList<>();

        //INIZIO RIEMPIMENTO CAMPI SE MODIFICA
        lastID.add(false);
        tipoSQL.add("select");
        // The filter on z.* makes the LEFT JOIN on gen_tipo_vino_ana act as an inner join.
        // Movements whose wine type is not registered for the current company, sub-company, ICQRF
        // and client are left out.
        strSQL.add("SELECT u.descrizione AS descr_cod_esonero_deroga,a.invio_sian_operazione,k.DESCRIZIONE AS descr_tenore_zucchero,"
                + "z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,"
                + "z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume "
                + "FROM c_operazioni AS a "
                
                + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf "
                + "LEFT JOIN sian_t_tenore_zuccheri AS k ON k.CODICE=b.tenore_zucchero "
                + "LEFT JOIN sian_t_causale_obbligo_deroga AS u ON a.cod_esonero_deroga=u.codice "
                + "WHERE a.id=" + idRowSelected + " "
                + "AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                + "AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + "AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                + "AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

        // Each request counts as failed only when the reply contains "#ERR:". A failed vessel
        // query for one movement is skipped silently, and the other movements are still loaded.
        if (!data_select.contains("#ERR:")) {
            org.json.JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            String tipo_mov = "";
            String cod_stato_fisico = "";
            String num_prot = "";
            id_mov = 0;
            String prodotto = "";
            String tipovino_car = "";

            String prod_stato = "";
            String descrizione_mov = "";
            String percigp = "";
            String titolo_alcol_tot = "";
            String titolo_alcol_pot = "";
            String titolo_alcol_eff = "";
            String data_ido = "";
            String prodottoMexal = "";

            double qta_mov = 0, litri = 0;
            int invio_sian_operazione = 0;

            String prodottoS = "";
            String tenore_zucchero = "", 
            descr_tenore_zucchero = "", 
            prodottodescr = "", 
            cod_prod_mx="";
            boolean relbool = false;
            String atto_cert="";
            double massa=0.0;
            int ls=0;
          
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);

                    //DATI MODIFICA
                    tipo_mov = rec.getString("tipo_mov");
                    prod_stato = rec.getString("prod_stato");
                    descrizione_mov = rec.getString("descrizione");
                    cod_prod_mx = rec.getString("cod_prod_mx");
                    descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");
                    
                    percigp = rec.getString("perc_igp");
                    qta_mov = rec.getDouble("qta");
                    litri = rec.getDouble("litri");

                    invio_sian_operazione = rec.getInt("invio_sian_operazione");
                    
                    titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                    titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                    titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                    
                    id_mov = rec.getInt("id");
                    atto_cert = rec.getString("sian_atto_certificato");
                    
                    num_prot =  rec.getString("num_prot_ido");
                    ente_cert =  rec.getString("ente_cert");
                    // The text "null" is removed so that a database NULL, which comes back as that
                    // string, becomes empty. Any value that really contains "null" loses that part
                    // too.
                    data_ido = rec.getString("data_ido").replace("null", "");
                    
                    String data_oper =  rec.getString("data_oper");
                    percigp = rec.getString("perc_igp");
                    prodotto = rec.getString("cod_tipo_vino");
                    prodottodescr = rec.getString("descrizione");
                    massa = rec.getDouble("sian_massa_volumica");
                    tenore_zucchero = rec.getString("tenore_zucchero");
                    
                    String esonero_deroga=rec.getString("cod_esonero_deroga");
                    String descr_esonero_deroga=rec.getString("descr_cod_esonero_deroga");
                    
                    // Empty means no date; the UI step below then clears the picker instead of
                    // parsing.
                    String data_documento_giust =rec.getString("data_doc_giustificativo").replace("null", "");
                    String num_doc_giust =rec.getString("numero_doc_giustificativo").replace("null", "");
                    String notes =rec.getString("note").replace("null", "");
                    
                    
                    // Three kinds of movement row fill three tables: "S"/"B" goes to lista_1,
                    // "S"/"I1" to lista_2 and the first field group, "C"/"F" to lista_3 and the
                    // third field group. Any other combination only sets the shared fields below.
                    if (tipo_mov.equals("S") && prod_stato.equals("B")) {
                        // Outgoing quantities are negated here, so the fallback row without
                        // vessels adds back a positive amount. Example: qta 100 read as -100
                        // becomes 100, and giacenza 500 shows as 500 + (-100 * -1) = 600.
                        qta_mov = qta_mov * -1;
                        tipoSQL = new ArrayList<>();

                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lastID.add(false);

                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov "
                                + "FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov "
                                + "FROM gen_vasi_vinari_ana AS a "
                                + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                + "WHERE b.id_mov=" + id_mov + " "
                                + "GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");

                        tipoSQL.add("select");
                        String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                        if (!data_select.contains("#ERR:")) {
                            double qta;
                            org.json.JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            qta = 0;
                            //Provo lettura dati
                            if (arrayo.length() > 0) {

                                for (int k = 0; k < arrayo.length(); k++) {

                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);

                                        // The stored vessel quantity is negated before use, so the
                                        // shown balance is the current one with this movement's
                                        // amount added back, as it stood before the operation.
                                        qta = recr.getDouble("qta_mov") * -1;
                                       
                                        int id = recr.getInt("id");
                                        JSONArray array = null;
                                        
                                        if (GESTIONE_VASCHE) {                                         
                                             // With tank management on, a grouped vessel
                                             // (flg_gruppo 1) counts only the stock that matches
                                             // this wine, protocol, certifying body and date. An
                                             // ungrouped vessel counts all its stock.
                                             array = FXMLDocumentController.ricerca.giacenzaVasi("",  
                                                     " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND num_prot_ido='" + sqlText(num_prot) + "' "
                                                    + "AND ente_cert='" + sqlText(ente_cert) + "' AND data_ido='" + sqlText(data_ido) + "' AND id=" + id + " AND flg_gruppo='1') "
                                                    + "OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                        }else{ 
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }                                       

                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0,
                                                residuo_back = 0;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);
                                            // Only the last row of the balance query is kept; the
                                            // query groups by id, so normally one row comes back.
                                            // Example: giacenza 800, qta_mov -200 gives qta 200
                                            // and a shown balance of 1000.
                                            giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza") + qta, 3);
                                            // Residuo is shifted by qta / 100, rounded to 2
                                            // decimals. Example: qta 250 adds 2.5.
                                            residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo") + (qta / 100), 2);
                                            
                                        }
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }
                                        
                                        double kg = 0;
                                        // Only a mass per volume strictly between 0 and 99
                                        // converts litres to kilograms; otherwise kilograms equal
                                        // litres. Example: 100 L at 0.992 gives 99.2 kg.
                                        if (massa > 0 && massa < 99) {
                                            kg = FXMLDocumentController.util.MyMathRound(qta * massa, 3);
                                        } else {
                                            kg = qta;
                                        }
                                        
                                        double L = qta;
                                        // This local copy shadows the field of the same name, and
                                        // it is read on every vessel row. The cast fails if the
                                        // parameter is missing or not a Boolean.
                                        boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                        
                                        if (KG_ROUNDUP) {
                                            // With rounding up switched on, kilograms are raised
                                            // by RoundUpCeiling after the 3-decimal rounding, and
                                            // the shown kg column uses the raised value.
                                            kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                        }

                                        lista_1.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"),
                                                recr.getString("descr_vaso"),
                                                giacenza_back,
                                                residuo_back, percigp+"", titolo_alcol_tot, 
                                                titolo_alcol_pot, titolo_alcol_eff, null, 
                                                FXMLDocumentController.util.MyMathRound(L,3),
                                                FXMLDocumentController.util.MyMathRound(kg,3),
                                                relbool, "", "", null, null,cod_prod_mx, 
                                                "", "", 0.0, "", "", "", "", "", "", "", "", "",  capacita));//l'ultimo parametro è la capacità
                                     } catch (JSONException ex) {
                                        // If one vessel row fails to parse, the whole load stops.
                                        // flag_modifica stays false, and rows already added remain
                                        // in the list.
                                        wd.labelWord="#ERR:" + ex.toString();
                                        return;
                                    }

                                }
                            } else {
                                //Senza vasi: riga del vino con la giacenza complessiva
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back=0;      
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    // Without vessels, the total stock for the wine is used with
                                    // this movement added back. The last row returned wins.
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri")+(qta_mov*-1), 3);  
                                
                                }
                                lista_1.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",
                                        giacenza_back,
                                        0,percigp, titolo_alcol_tot,titolo_alcol_pot,
                                        titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),
                                        FXMLDocumentController.util.MyMathRound(qta,3),
                                        false,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",0.0));
                            }
                        }

                    }
                    else  if (tipo_mov.equals("S") && prod_stato.equals("I1")) {
                        
                        editText_prodotto2.setText(prodotto);
                        editText_prodottodescrizione2.setText(descrizione_mov);
                        tipoSQL = new ArrayList<>();
                        

                        strSQL = new ArrayList<>();
                         lastID = new ArrayList<>();
                        lastID.add(false);

                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov "
                                + "FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov "
                                + "FROM gen_vasi_vinari_ana AS a "
                                + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                + "WHERE b.id_mov=" + id_mov + " "
                                + "GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");

                        tipoSQL.add("select");
                        String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                        if (!data_select.contains("#ERR:")) {
                            double qta;
                            org.json.JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            qta = 0;
                            // The second and third lists are cleared before refilling. lista_1 is
                            // never cleared here, so calling modifica twice adds its rows again.
                            lista_2.clear();
                            //Provo lettura dati
                            if (arrayo.length() > 0) {

                                for (int k = 0; k < arrayo.length(); k++) {

                                    try {
                                         JSONObject recr = arrayo.getJSONObject(k);

                                        qta = recr.getDouble("qta_mov") * -1;
                                        
                                        int id = recr.getInt("id");
                                        JSONArray array =null;
                                        
                                        if (GESTIONE_VASCHE) {                                         
                                             // The second and third branches filter grouped
                                             // vessels by wine code only, not by the certification
                                             // fields.
                                             array = FXMLDocumentController.ricerca.giacenzaVasi("",
                                                    " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND id=" + id + " AND flg_gruppo='1' ) "
                                                    + "OR (id=" + id + " AND flg_gruppo='0' )   GROUP BY id ", false);
                                        }else{
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0,
                                                residuo_back = 0;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);
                                            // Here the balance subtracts qta rather than adding
                                            // it, while residuo still adds qta / 100. Keep the
                                            // sign rules of the three branches apart when editing
                                            // one of them.
                                            giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza") - qta, 3);
                                            residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo") + (qta / 100), 2);
                                            
                                        }
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }
                                        
                                        double kg = 0;
                                        if (massa > 0 && massa < 99) {
                                            kg = FXMLDocumentController.util.MyMathRound(qta * massa, 3);
                                        } else {
                                            kg = qta;
                                        }
                                        
                                        double L = qta;
                                        boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                        
                                        if (KG_ROUNDUP) {
                                            kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                        }

                                        lista_2.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"),
                                                recr.getString("descr_vaso"),
                                                giacenza_back,
                                                residuo_back, percigp+"", titolo_alcol_tot, 
                                                titolo_alcol_pot, titolo_alcol_eff, null, 
                                                FXMLDocumentController.util.MyMathRound(L,3),
                                                FXMLDocumentController.util.MyMathRound(kg,3),
                                                relbool, "", "", null, null,cod_prod_mx, 
                                                "", "", 0.0, "", "", "", "", "", "", "", "", "",  capacita));//l'ultimo parametro è la capacità
                               
                                    } catch (JSONException ex) {
                                        wd.labelWord="#ERR:" + ex.toString();
                                        return;
                                    }

                                }
                            } else {
                                //Senza vasi: riga del vino con la giacenza complessiva
                                qta_mov = qta_mov * -1;
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back=0;      
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri")+(qta_mov*-1), 3);  
                                
                                }
                                lista_2.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",
                                        giacenza_back,
                                        0,percigp, titolo_alcol_tot,titolo_alcol_pot,
                                        titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),
                                        FXMLDocumentController.util.MyMathRound(qta_mov,3),
                                        false,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",0.0));
                            }
      
                        }
                        
                    } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {
                        
                        editText_prodotto3.setText(prodotto);
                        editText_prodottodescrizione3.setText(descrizione_mov);
                        editText_titolo_alcol_tot3.setText(titolo_alcol_tot);

                        tipoSQL = new ArrayList<>();

                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lastID.add(false);

                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov "
                                + "FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov "
                                + "FROM gen_vasi_vinari_ana AS a "
                                + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                + "WHERE b.id_mov=" + id_mov + " "
                                + "GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");

                        tipoSQL.add("select");
                        String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                        if (!data_select.contains("#ERR:")) {
                            double qta;
                            org.json.JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            qta = 0;
                            lista_3.clear();
                            //Provo lettura dati
                            if (arrayo.length() > 0) {

                                for (int k = 0; k < arrayo.length(); k++) {

                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);

                                        // In the "C"/"F" branch the vessel quantity is used as
                                        // stored, without the sign flip used for "S" movements.
                                        qta = recr.getDouble("qta_mov");

                                        int id = recr.getInt("id");
                                        JSONArray array =null;
                                        if (GESTIONE_VASCHE) {                                         
                                             array = FXMLDocumentController.ricerca.giacenzaVasi("", 
                                                     " WHERE (cod_tipo_vino='" + sqlText(prodotto) + "' AND id=" + id + " AND flg_gruppo='1' ) "
                                                    + "OR (id=" + id + " AND flg_gruppo='0' )   GROUP BY id ", false);
                                        }else{
                                             array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }
                                        
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0,
                                                residuo_back = 0;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);
                                            giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza") - qta, 3);
                                            residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo") + (qta / 100), 2);
                                            
                                        }
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }
                                        
                                        double kg = 0;
                                        if (massa > 0 && massa < 99) {
                                            kg = FXMLDocumentController.util.MyMathRound(qta * massa, 3);
                                        } else {
                                            kg = qta;
                                        }
                                        
                                        double L = qta;
                                        boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                        
                                        if (KG_ROUNDUP) {
                                            kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                        }
                                        
                                        lista_3.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"),
                                                recr.getString("descr_vaso"),
                                                giacenza_back,
                                                residuo_back, percigp+"", titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, 
                                                FXMLDocumentController.util.MyMathRound(L,3),
                                                FXMLDocumentController.util.MyMathRound(kg,3),
                                                relbool, "", "", null, null,cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "", "",  capacita));//l'ultimo parametro è la capacità
                                    } catch (JSONException ex) {
                                        // This branch reports a parse error in an alert instead of
                                        // through wd.labelWord.
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                        return;

                                    }

                                }

                            } else {
                                //Senza vasi: riga del vino con la giacenza complessiva
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back=0;      
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri")+(qta_mov*-1), 3);  
                                
                                }
                                lista_3.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",
                                        giacenza_back,
                                        0,percigp, titolo_alcol_tot,titolo_alcol_pot,
                                        titolo_alcol_eff,null,
                                        FXMLDocumentController.util.MyMathRound(litri,3),
                                        FXMLDocumentController.util.MyMathRound(qta,3),
                                        false,"","",null,null,cod_prod_mx,"","",0.0,"","","","","","","","","",0.0));
                            }
      
                        }

                    }

                    // The form fields are updated on the FX thread because this method may run off
                    // it. The lambda captures this record's values, so with several records the
                    // last queued update wins.
                    Runnable looperala = () -> {

                        note.setText(notes);
                        // data_oper must be ISO yyyy-MM-dd, or LocalDate.parse throws on the FX
                        // thread.
                        dtp_data.setValue(LocalDate.parse(data_oper));
               
                        // An empty code selects the first entry. Otherwise a new CodiceDescrizione
                        // is selected, which can only match an existing item if that class defines
                        // equality by value.
                        if(!esonero_deroga.equals("")){
                             CodiceDescrizione ds = new CodiceDescrizione(esonero_deroga, descr_esonero_deroga);
                             cmbx_esonero_deroga.getSelectionModel().select(ds);
                        }else{
                             // The first combo entry serves as the default when no exemption code
                             // is stored.
                             cmbx_esonero_deroga.getSelectionModel().selectFirst();
                        }
                        numero_doc_giust.setText(num_doc_giust);
                        if(!data_documento_giust.equals(""))
                            dtp_data_doc_giust.setValue(LocalDate.parse(data_documento_giust));
                        else
                            dtp_data_doc_giust.setValue(null);

                    };
                    Platform.runLater(looperala);
                                                                                        
                        } catch (JSONException ex) {
                            wd.labelWord="#ERR:" + ex.toString();
                            return;
                    }
            }

            // Edit mode is set only when the main query succeeded and every record was read
            // without a parse error.
            flag_modifica = true;   
        }else{
            // A server reply containing "#ERR:" is passed on as it is; this and the other error
            // paths assume wd has been set beforehand.
            wd.labelWord="#ERR:" + data_select;
        }
        
    }

    /**
     * Prepares a value for a single-quoted SQL literal. Null gives an empty string, so a missing
     * field matches the empty value in the query rather than failing.
     */
    private static String sqlText(String value) {
        if (value == null) {
            return "";
        }
        // Doubles backslashes before quotes so a value ending in a backslash cannot escape the
        // closing quote; each single quote becomes two so it stays inside the SQL literal.
        // Example: O'Neil becomes O''Neil.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    
}
