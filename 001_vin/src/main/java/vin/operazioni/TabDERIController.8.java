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
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTablePoolCompletaImbottigliato;
import vin.Class.ColumnTablePoolSimple;
import vin.Class.IdoneitaImbSfuso;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * JavaFX controller for the declassification/reclassification tab. It shows one operation with two
 * sides: the unloaded product (S fields and tables) and the loaded product (C fields and tables).
 * Each side shows either a tank table or a lot table, depending on the product's unit and physical
 * state.
 */
public class TabDERIController implements Initializable {
    
    
    /**
     * This is set to true only after modifica has finished its query loop without an early return.
     * The caller can read it to tell whether the form holds an operation being edited.
     */
    public boolean flag_modifica = false;
    /**
     * This is cleared at the start of every modifica call, so nothing from an earlier operation
     * carries over.
     */
    String num_prot_vecchio = "";
    
    
    /**
     * These instance fields are shadowed by locals with the same names inside modifica, so that
     * method never writes them.
     */
    String tipo_mov = "", prodotto = "", qta = "", litri = "", prod_stato = "", data_ido = "";
    String titolo_alcol_tot= "",titolo_alcol_pot= "",titolo_alcol_eff= "",tenore_zucchero = "";
    
    @FXML public ComboBox cmbx_esoneroderoga_deri;
    @FXML public TextArea txtArea_note_deri;
    @FXML public ComboBox cmbx_idoneita_deri;
    @FXML public TextField editText_prodottoS_deri,editText_prodottodescrS_deri,editText_prodottoC_deri,editText_prodottodescrC_deri;
    @FXML public DatePicker dtp_data_deri;
    @FXML public VBox v_boxlottiC_deri, v_boxvascaC_deri, v_boxlottiS_deri, v_boxvascaS_deri;
    @FXML public ComboBox<CodiceDescrizioneComboBox> cmbx_entecert_deri;
    @FXML public TextField editText_numprot_deri;
    @FXML public DatePicker dtp_dataido_deri;
    @FXML public DatePicker dtp_datadocgiust_deri;
    @FXML public TextField editText_numdocgiust_deri;
    @FXML public TextField editText_titoloalcoltotS_deri;
    @FXML public TextField editText_titoloalcoleffS_deri;
    @FXML public TextField editText_percigpS_deri;
    @FXML public TextField editText_titoloalcoltotC_deri;
    @FXML public TextField editText_titoloalcoleffC_deri;
    @FXML public TextField editText_percigpC_deri;
    @FXML public ComboBox cmbx_tenorezuccheroC_deri;
    @FXML public ComboBox cmbx_tenorezuccheroS_deri;
    
    @FXML public TableView<ColumnTablePoolSimple> table_vascaS_deri;
    @FXML public TableView<ColumnTablePoolSimple> table_vascaC_deri;
    @FXML public TableView<ColumnTablePoolCompletaImbottigliato> table_lottoS_deri;
    @FXML public TableView<ColumnTablePoolCompletaImbottigliato> table_lottoC_deri;
    
    /**
     * These backing lists are bound to the four tables with setItems. modifica appends to them, so
     * they must be emptied before a new load, or rows from the previous operation stay visible.
     */
    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoS_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoC_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaS_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaC_deri = FXCollections.observableArrayList();
    /**
     * This list is refilled on the FX thread inside the Platform.runLater block, after modifica
     * has already returned.
     */
    public ObservableList<IdoneitaImbSfuso> lista_cmbx_idoneita_deri = FXCollections.observableArrayList();
    /**
     * This is read as wd.labelWord on every error path. If it is still null there, that error path
     * throws a NullPointerException instead of reporting the error.
     */
    WorkIndicatorDialog wd = null;
    /**
     * This holds the id of the operation loaded by modifica. It is put back after the inner
     * resetta() call, in case that call clears it.
     */
    int idRowSelected = 0;

    // Loads the operation with the given id and fills the form for editing
     public void modifica(int id_oper) throws JSONException, IOException, FileNotFoundException, URISyntaxException{
        // This keeps the id of the last movement row read. The tank and lot queries below are
        // filtered by it.
        int id_mov = 0;
        num_prot_vecchio = "";
        // These lookups run only for their side effects. If any of these parameter keys is
        // missing, the toString() or cast throws, so modifica fails before it loads anything.
        HashMap lis = FXMLDocumentController.util.getParameters();
        lis.get("MEXAL_COLLEGAMENTO").toString();
        lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        lis.get("MEXAL_PRODUZIONE").toString();
        ((Boolean) lis.get("GESTIONE_VASCHE")).booleanValue();
        
        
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
        
        int id_sian = 0;
        String data_sian = "";
       
        
        // Both reset calls must run before idRowSelected is set. Otherwise the reset could wipe
        // the id that the query below depends on.
        resetta();
        ClearCampiDeclassamentoRiclassamento();
        idRowSelected = id_oper;
        
        
        tipoSQL = new ArrayList<>();
        strSQL = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID = new ArrayList<>();
        // There is one flag per statement, in the same order as strSQL. False means the caller
        // does not ask for the last inserted id.
        lastID.add(false);

        tipoSQL.add("select");
        // This returns one row per movement of the operation, usually one "S" row and one "C" row.
        // The z.* conditions sit in the WHERE clause, so a movement with no matching wine-type
        // record is dropped, even though the join is a LEFT JOIN. The values are concatenated
        // straight into the SQL text.
        strSQL.add("SELECT IFNULL(l.id,0) AS id_ente,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf "
                + "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE "
                + "LEFT JOIN ente_certificatore AS l ON b.ente_cert=l.descrizione AND a.azienda=l.azienda "
                + "WHERE a.id="+idRowSelected+" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND "
                + "z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");

       str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);
        // The server marks failure by putting "#ERR:" in the response text. Every call below
        // checks for that marker instead of catching an exception.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            String tipo_mov = "", cod_stato_fisico = "", num_prot = "", prodotto = "", tipovino_car = "",prod_stato = "", descrizione = "", percigp = "", titolo_alcol_tot = "",
                    titolo_alcol_pot = "", titolo_alcol_eff = "", data_ido = "";
            id_mov = 0;
            int id_ente = 0;
            String note = "";
            String prodottoMexal = "";
            double qta_mov = 0, litri = 0;
            String prodottoS = "", esonero_deroga = "", tenore_zucchero = "",
                     prodottodescr = "", data_documento_giust = "", descr_tenore_zucchero = "", num_doc_giust = "", atto_cert = "";
            
            // resetta() runs a second time here, so idRowSelected is saved before the call and
            // restored after it.
            int temp=idRowSelected;
            resetta();
            double massa = 0;
            idRowSelected = temp;
            // Each row fills either the S side or the C side, based on tipo_mov and prod_stato.
            // The shared fields after the branch, such as document date, number, exemption and
            // notes, are overwritten on every pass. After the loop, they show the values from the
            // last row.
            for(int i = 0; i < arrayJson.length(); i++){
                try {
                    String ume = "";
                    JSONObject rec = arrayJson.getJSONObject(i);
                    tipo_mov = rec.getString("tipo_mov");
                    prod_stato = rec.getString("prod_stato");
                    descrizione = rec.getString("descrizione");
                    percigp = rec.getString("perc_igp");
                    qta_mov = rec.getDouble("qta");
                    litri = rec.getDouble("litri");
                    titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                    titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                    titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                    id_mov = rec.getInt("id");
                    // id_ente comes back as 0 when there is no certifying body, because of IFNULL.
                    // It is parsed through toString() so it works whether the server sends a
                    // number or a string.
                    id_ente = Integer.parseInt(rec.get("id_ente").toString());
                    atto_cert = rec.getString("sian_atto_certificato");
                    num_prot = rec.getString("num_prot_ido");
                    ente_cert = rec.getString("ente_cert");
                    // A SQL NULL may arrive as the text "null". Removing that text gives an empty
                    // string, which the date checks below treat as "no date".
                    data_ido = rec.getString("data_ido").replace("null", "");
                    // This expects the ISO format yyyy-MM-dd. Any other format throws
                    // DateTimeParseException, and the JSONException catch does not handle that.
                    dtp_data_deri.setValue(LocalDate.parse(rec.getString("data_oper")));
                    percigp = rec.getString("perc_igp");
                    prodotto = rec.getString("cod_tipo_vino");
                    prodottodescr = rec.getString("descrizione");
                    // This density comes from the wine-type record. The kg conversions below use
                    // it, not the per-product density read later into massaS and massaC.
                    massa = rec.getDouble("sian_massa_volumica");
                    tenore_zucchero = rec.getString("tenore_zucchero");
                    esonero_deroga = rec.getString("cod_esonero_deroga");
                    data_documento_giust = rec.getString("data_doc_giustificativo").replace("null", "");
                    num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null", "");
                    note = rec.getString("note").replace("null", "");
                    descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");

                    // "S" with state "B" is the unloaded side. Only this combination fills the S
                    // widgets.
                    if (tipo_mov.equals("S") && prod_stato.equals("B")) {

                        String categoriaS = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                        String umS = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoriaS);
                        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                        double massaS = 0;
                        String stato_fisicoS = "";
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        // If the product has more than one SIAN record, only the last one counts.
                        // If it has none, the state stays "" and the density stays 0.
                        for ( int j = 0; j < ar.length(); j++) {
                            JSONObject obj = ar.getJSONObject(j);
                            massaS = obj.getDouble("sian_massa_volumica");
                            stato_fisicoS = obj.getString("sian_cod_stato_fisico");
                            
                        }
                        // An empty state is treated the same as "1". Any other physical state goes
                        // to the lot branch.
                        if (stato_fisicoS.equals("1")||stato_fisicoS.equals("")) {
                            // This requires the unit and the density to agree: kg needs a positive
                            // density and l needs a density of 0. If they disagree, the code takes
                            // the single aggregate-stock row instead of per-tank rows.
                            if ((umS.toLowerCase().equals("kg") && massaS > 0) || (umS.toLowerCase().equals("l") && massaS == 0)) {
                                if (stato_fisicoS.equals("") || stato_fisicoS.equals("1")) {
                                    //VINO SFUSO
                                    tipoSQL = new ArrayList<>();
                                    strSQL = new ArrayList<>();
                                    lastID = new ArrayList<>();
                                    lastID.add(false);
                                    // The subquery groups by tank code, so each tank appears once
                                    // even if it has more than one movement row for this movement.
                                    strSQL.add("SELECT b.flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov+ " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                                    tipoSQL.add("select");
                                    String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                    if (!data_select.contains("#ERR:")) {
                                        double qta = 0;
                                        JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                        for(int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);
                                            // The unloaded quantity is stored as a negative
                                            // number. Negating it makes it positive so it can be
                                            // shown and added back. For example, qta_mov -150
                                            // gives qta 150.
                                            qta = (-1)*recr.getDouble("qta_mov");
                                                int id=recr.getInt("id");
                                                double kg = 0;
                                                JSONArray array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ",false);
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject recd = array.getJSONObject(j);
                                                    recd.getInt("id");
                                                    // These rebuild the tank as it was before the
                                                    // movement. Stock gets qta added back, and the
                                                    // residual drops by qta/100. For example, stock 850
                                                    // plus 150 gives 1000, and residual 20 minus 1.5
                                                    // gives 18.5.
                                                    double giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza") + qta, 3), residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo") - (qta / 100), 2);
                                                    // A density is used only inside the range (0, 99).
                                                    // Outside that range the quantity is copied to kg
                                                    // unchanged. For example, 150 × 1.05 = 157.5 kg.
                                                    if (massa > 0 && massa < 99) {
                                                        kg = qta * massa;
                                                    }
                                                    else{
                                                        kg =  qta;
                                                    }
                                                    boolean relbool = false;
                                                    // Any value other than 1 counts as not sent to SIAN.
                                                    if( recr.getInt("flg_invio_sian") == 1){
                                                        relbool = true;
                                                    }
                                                    lista_table_vascaS_deri.add(new ColumnTablePoolSimple(id, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza_back, residuo_back, FXMLDocumentController.util.MyMathRound(qta, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, recd.getDouble("capacita")));
                                                }
                                      
                                            }catch (JSONException ex) {
                                                // A malformed tank row stops the whole load. The
                                                // early return also skips setting flag_modifica.
                                                wd.labelWord ="#ERR:"+ex.toString();
                                                 return;
                                            }
                                     }

                                    }
                                }
                            } else {
                                // This branch has no tank breakdown, so a single row with id 0
                                // holds the total product stock. qta_mov is added to it to undo
                                // the movement. If stock returns several rows, the last one wins.
                                JSONArray are = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                                double giacenza_back = 0;
                                for (int j = 0; j < are.length(); j++) {
                                    JSONObject obj = are.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri") + qta_mov, 3);
                                }
                                // Litres and quantity are negated so the unloaded amounts show as
                                // positive values.
                                lista_table_vascaS_deri.add(new ColumnTablePoolSimple(0, "", "", giacenza_back, 0.0, FXMLDocumentController.util.MyMathRound(litri*-1, 3), FXMLDocumentController.util.MyMathRound(qta_mov*-1, 3), false,0.0));
                                
                            }
                            //IMPOSTA PROPRIETA TABELLA E VISTA AL CARICAMENTO DELLA TABELLA
                            table_vascaS_deri.setItems(lista_table_vascaS_deri);
                            // setManaged(false) takes the hidden box out of the layout, so it does
                            // not leave empty space.
                            v_boxlottiS_deri.setVisible(false);
                            v_boxvascaS_deri.setVisible(true);
                            v_boxlottiS_deri.setManaged(false);
                            v_boxvascaS_deri.setManaged(true);
                        }
                        else{
                            String h = "";
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);

                            tipoSQL.add("select");
                            // This returns one row per lot and label joined to the movement. A
                            // movement with both several lots and several label ranges produces
                            // the cross product of those rows.
                            strSQL.add("SELECT b.cod_lotto,a.id,IFNULL(d.codice,'') AS codice,IFNULL(d.descrizione,'') AS descrizione,IFNULL(c.serie,'') AS serie,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.qta_mov,0) AS n_etic_mov_tot,b.qta FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov LEFT JOIN c_movimenti_etic AS c ON a.id=c.id_mov "
                                    + "LEFT JOIN gen_tipo_vino_ana_mx AS d ON b.mx_art=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND a.cod_committente=d.cod_committente WHERE a.id="+id_mov);

                            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);

                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                            if(!data_select.contains("#ERR:")){

                                JSONArray arrayJsofn = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                for(int k = 0; k < arrayJsofn.length(); k++) {
                                    try{
                                    JSONObject recd = arrayJsofn.getJSONObject(k);
                                        // The lot quantity is negated to show as positive on the
                                        // unloaded side. getInt on the IFNULL columns never
                                        // returns null, so the "null" replacements on those values
                                        // have no effect.
                                        lista_table_lottoS_deri.add(new ColumnTablePoolCompletaImbottigliato(recd.getInt("id"),"", "", recd.getString("codice"), recd.getString("descrizione"), 
                                            recd.getString("serie"), String.valueOf(recd.getInt("n_etic_mov_da")).replace("null", ""), String.valueOf(recd.getInt("n_etic_mov_a")).replace("null", "")+"", 
                                            String.valueOf(recd.getInt("n_etic_mov_tot")).replace("null", ""), "","","","", "", recd.getString("cod_lotto"),-1*recd.getDouble("qta")));

                                    }
                                    catch (Exception ex) {
                                       FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                    }

                                }
                            }
                            else{
                                wd.labelWord ="#ERR:"+data_select;
                            }
                            v_boxlottiS_deri.setVisible(true);  v_boxvascaS_deri.setVisible(false);   v_boxlottiS_deri.setManaged(true);  v_boxvascaS_deri.setManaged(false); 
                        }      
                       
                        table_vascaS_deri.setItems(lista_table_vascaS_deri);
                        table_lottoS_deri.setItems(lista_table_lottoS_deri);    
                        editText_prodottoS_deri.setText(prodotto);
                        editText_prodottoS_deri.setEditable(false);
                        
                        editText_prodottodescrS_deri.setText(descrizione);
                        
                        editText_titoloalcoltotS_deri.setText(titolo_alcol_tot);
                        editText_titoloalcoleffS_deri.setText(titolo_alcol_eff);
                        editText_percigpS_deri.setText(percigp);
                        
                        // An empty sugar code selects the first entry in the combo. Otherwise the
                        // code relies on the combo's items treating a new CodiceDescrizione with
                        // the same values as equal.
                        if(tenore_zucchero.equals("")){
                            cmbx_tenorezuccheroS_deri.getSelectionModel().selectFirst();
                        }
                        else{
                            CodiceDescrizione sr = new CodiceDescrizione(tenore_zucchero, descr_tenore_zucchero);
                            cmbx_tenorezuccheroS_deri.getSelectionModel().select(sr);
                           
                        }
                          
                        // Certificate type "2" means the suitability combo must be filled from the
                        // stock suitability records. This is deferred with runLater, so it runs
                        // after modifica returns. It reads the captured row again, not the loop
                        // variables, which change on the next pass.
                        if (atto_cert.equals("2")) {
                            Platform.runLater(new Runnable(){
                                @Override
                                public void run() {
                                    try {
                    
                                        String num_prot = rec.getString("num_prot_ido");
                                        String ente_cert = rec.getString("ente_cert");
                                        String data_ido = rec.getString("data_ido").replace("null", "");
                                        rec.getString("perc_igp");
                                        String prodotto = rec.getString("cod_tipo_vino");
                                        rec.getString("descrizione");

                                        String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto);
                                        if (!res.contains("#ERR:")) {
                                            // A "null" marker or an empty list means no
                                            // suitability records. The combo is then left as it
                                            // is, and the selection below still runs.
                                            if (res.contains("[|null|]") || res.equals("[]")) {

                                            } else {
                                                // The response is a bracketed list. Each item is
                                                // split on commas, then on "#@" into exactly three
                                                // parts. A value containing a comma would break this
                                                // parsing.
                                                String[] row = res.replace("[", "").replace("]", "").split(",");
                                                lista_cmbx_idoneita_deri.clear();
                                                
                                                for (int K = 0; K < row.length; K++) {
                                                    // The limit -1 keeps trailing empty parts, so an
                                                    // empty last field still counts toward the required
                                                    // three.
                                                    String[] rowinrow = row[K].split("\\#@" , -1);
                                                   
                                                    if (rowinrow.length > 0) {
                                                        if (rowinrow.length == 3) {
                                                             
                                                            lista_cmbx_idoneita_deri.add(new IdoneitaImbSfuso(rowinrow[0].toString().trim(), rowinrow[1].toString().trim(), rowinrow[2].toString().trim()));
                                                        } else {
                                                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Certificazione incompleta : " + row[K]);
                                                            // An incomplete record stops the deferred fill. The
                                                            // later selection by protocol number is skipped.
                                                            return;
                                                        }
                                                    }
                                                }
                                                cmbx_idoneita_deri.setItems(lista_cmbx_idoneita_deri);
                                                cmbx_idoneita_deri.getSelectionModel().selectFirst();
                                            }
                                        } else {
                                            wd.labelWord ="#ERR:"+res;
                                            
                                        }

                                        // This selects the saved suitability by building an equal
                                        // IdoneitaImbSfuso from the stored number, date and body.
                                        // It falls back to the first item when there is no
                                        // protocol number.
                                        if (!num_prot.equals("")) {
                                            IdoneitaImbSfuso d = new IdoneitaImbSfuso(num_prot, data_ido, ente_cert);
                                            cmbx_idoneita_deri.getSelectionModel().select(d);
                                        } else {
                                            cmbx_idoneita_deri.getSelectionModel().selectFirst();
                                        }
                          
                                    }
                          
                                    catch (JSONException ex) {
                                       Logger.getLogger(TabDERIController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            });
                        }
                    
                        
                        
                    }
                    else if (tipo_mov.equals("C") && prod_stato.equals("F")) {
                    

                        String categoriaC = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                        String umC = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoriaC);
                        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                        double massaC = 0;
                        String stato_fisicoC = "";
                         
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for ( int j = 0; j < ar.length(); j++) {
                            JSONObject obj = ar.getJSONObject(j);
                            massaC = obj.getDouble("sian_massa_volumica");
                            stato_fisicoC = obj.getString("sian_cod_stato_fisico");
                 
                        }
                        if (stato_fisicoC.equals("1")||stato_fisicoC.equals("")) {
                            if ((umC.toLowerCase().equals("kg") && massaC > 0) || (umC.toLowerCase().equals("l") && massaC == 0)) {
                                if (stato_fisicoC.equals("") || stato_fisicoC.equals("1")) {
                                    //VINO SFUSO
                                    tipoSQL = new ArrayList<>();
                                    strSQL = new ArrayList<>();
                                    lastID = new ArrayList<>();
                                    lastID.add(false);
                                    strSQL.add("SELECT b.flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov+ " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b"); 
                                    tipoSQL.add("select");
                                    
                                    String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                    if (!data_select.contains("#ERR:")) {
                                        double qta = 0;
                                        JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                        //AGGIUNGO LA VASCA  CARICATA IN GIACENZA VASI
                                        for(int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);
                                            // Loaded quantities are already positive. Adding them
                                            // to stock and removing qta/100 from the residual
                                            // works the same way as on the S side, but this time
                                            // the direction is the opposite of the movement.
                                            qta = recr.getDouble("qta_mov");
                                                int id=recr.getInt("id");
                                                double kg = 0;
                                                JSONArray array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ",false);
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject recd = array.getJSONObject(j);
                                                    recd.getInt("id");
                                                    double giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza") + qta, 3), residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo") - (qta / 100), 2);

                                                    if (massa > 0 && massa < 99) {
                                                        kg = qta * massa;
                                                    }
                                                    else{
                                                        kg =  qta;
                                                    }
                                                    boolean relbool = false;
                                                    if( recr.getInt("flg_invio_sian") == 1){
                                                        relbool = true;
                                                    }
                                                    lista_table_vascaC_deri.add(new ColumnTablePoolSimple(id, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza_back, residuo_back, FXMLDocumentController.util.MyMathRound(qta, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, recd.getDouble("capacita")));
                                                }
                                      
                                            }catch (JSONException ex) {
                                                wd.labelWord ="#ERR:"+ex.toString();
                                                 return;
                                            }
                                     }

                                    }
                                }
                            } else {
                                JSONArray are = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                                double giacenza_back = 0;
                                for (int j = 0; j < are.length(); j++) {
                                    JSONObject obj = are.getJSONObject(j);
                                    // Here stock is reduced by the loaded quantity to get the
                                    // level before the load. For example, 1200 litres less a load
                                    // of 200 gives 1000.
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri") + (qta_mov*-1), 3);
                                }
                                lista_table_vascaC_deri.add(new ColumnTablePoolSimple(0, "", "", giacenza_back, 0.0, FXMLDocumentController.util.MyMathRound(litri*1, 3), FXMLDocumentController.util.MyMathRound(qta_mov*1, 3), false,0.0));
                                
                            }
                            //IMPOSTA PROPRIETA TABELLA E VISTA AL CARICAMENTO DELLA TABELLA
                            table_vascaC_deri.setItems(lista_table_vascaC_deri);
                            v_boxlottiC_deri.setVisible(false);
                            v_boxvascaC_deri.setVisible(true);
                            v_boxlottiC_deri.setManaged(false);
                            v_boxvascaC_deri.setManaged(true);

                        }
                        else{
                            String h = "";
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            tipoSQL.add("select");
                            

                            strSQL.add("SELECT b.cod_lotto,a.id,IFNULL(d.codice,'') AS codice,IFNULL(d.descrizione,'') AS descrizione,IFNULL(c.serie,'') AS serie,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.qta_mov,0) AS n_etic_mov_tot,b.qta FROM c_movimenti AS a LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov LEFT JOIN c_movimenti_etic AS c ON a.id=c.id_mov "
                                    + "LEFT JOIN gen_tipo_vino_ana_mx AS d ON b.mx_art=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND a.cod_committente=d.cod_committente WHERE a.id="+id_mov);

                            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);

                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                            if(!data_select.contains("#ERR:")){

                                JSONArray arrayJsofn = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                for(int k = 0; k < arrayJsofn.length(); k++) {
                                    try{
                                    JSONObject recd = arrayJsofn.getJSONObject(k);
                                        lista_table_lottoC_deri.add(new ColumnTablePoolCompletaImbottigliato(recd.getInt("id"),"", "", recd.getString("codice"), recd.getString("descrizione"), 
                                            recd.getString("serie"), String.valueOf(recd.getInt("n_etic_mov_da")).replace("null", ""), String.valueOf(recd.getInt("n_etic_mov_a")).replace("null", "")+"", 
                                            String.valueOf(recd.getInt("n_etic_mov_tot")).replace("null", ""), "","","","", "", recd.getString("cod_lotto"),recd.getDouble("qta")));

                                    }
                                    catch (Exception ex) {
                                       FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                    }

                                }
                            }
                            else{
                               // On the C side a server error raises an alert. The S side instead
                               // only writes to wd.labelWord.
                               FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                            }
                            v_boxlottiC_deri.setVisible(true);  v_boxvascaC_deri.setVisible(false);   v_boxlottiC_deri.setManaged(true);  v_boxvascaC_deri.setManaged(false); 
                        }      
                       
                        
                        // The protocol, certifying body and suitability date are set only from the
                        // loaded side. An S-only operation leaves these fields empty.
                        editText_numprot_deri.setText(num_prot);
                        if(ente_cert.equals("")){
                            cmbx_entecert_deri.getSelectionModel().selectFirst();
                        }
                        else{
                            // The body is selected by building a CodiceDescrizioneComboBox from id
                            // and description, which depends on how that class defines equality.
                            // The null check is always true, because the object was just created.
                            CodiceDescrizioneComboBox we = new CodiceDescrizioneComboBox(id_ente+"", ente_cert);
                            if(we != null){
                                cmbx_entecert_deri.getSelectionModel().select(we);
                            }
                            
                        }
                        if(data_ido.equals("")){
                            dtp_dataido_deri.setValue(null);
                        }
                        else{
                            dtp_dataido_deri.setValue(LocalDate.parse(data_ido));
                        }
                        
                        
                        table_vascaC_deri.setItems(lista_table_vascaC_deri);
                        table_lottoC_deri.setItems(lista_table_lottoC_deri);    
                        editText_prodottoC_deri.setText(prodotto);
                        editText_prodottoC_deri.setEditable(false);

                        editText_prodottodescrC_deri.setText(descrizione);
                    
                        editText_titoloalcoltotC_deri.setText(titolo_alcol_tot);
                        editText_titoloalcoleffC_deri.setText(titolo_alcol_eff);                       
                        editText_percigpC_deri.setText(percigp); 
                                                
                        if ((tenore_zucchero.equals(""))) {
                            cmbx_tenorezuccheroC_deri.getSelectionModel().selectFirst();
                        } else {
                            // This branch selects by the raw code string, unlike the S side, which
                            // builds a CodiceDescrizione.
                            cmbx_tenorezuccheroC_deri.getSelectionModel().select(tenore_zucchero);

                        }
                        
                    }
                            
                    
                    // The document date must be in ISO format as well. A non-empty, non-ISO value
                    // throws an exception that is not caught here.
                    if (data_documento_giust.equals("")) {
                        dtp_datadocgiust_deri.setValue(null);
                    } else {
                        dtp_datadocgiust_deri.setValue(LocalDate.parse(data_documento_giust));
                    }
                    editText_numdocgiust_deri.setText(num_doc_giust);
                    if (esonero_deroga.equals("")) {
                        cmbx_esoneroderoga_deri.getSelectionModel().selectFirst();
                    } else {
                        cmbx_esoneroderoga_deri.getSelectionModel().select(esonero_deroga);
                    }
                    txtArea_note_deri.setText(note);

                } catch (JSONException ex) {
                    // A JSON error on one row is shown and the loop moves on, so the form may be
                    // partly filled from the other rows.
                    wd.labelWord ="#ERR:"+ex.toString();
                }
    }
            // This is reached even when individual rows failed. Only the tank-branch returns skip
            // it.
            flag_modifica = true;
        
    }else{
            // If the main query fails, nothing is loaded and flag_modifica keeps its previous
            // value.
            wd.labelWord ="#ERR:"+data_select;
    }
}
}
