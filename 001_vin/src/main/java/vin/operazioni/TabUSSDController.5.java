package vin.operazioni;

import java.io.FileNotFoundException;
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

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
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
 * Controller of the USSD operations tab.
 */
public class TabUSSDController implements Initializable {

    String num_prot_vecchio = "";
    /**
     * Integer.MAX_VALUE stands for "no mx_id". The query and the parse below map nulls to the same
     * number.
     */
    int mx_id = Integer.MAX_VALUE;
    public int idRowSelected = -1;
    /**
     * These lists are the vessel, lot and kilogram tables, and modifica appends one row per
     * movement to one of them.
     */
    public ObservableList<ColumnTablePoolCompleta> lista_vasca_ve = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_ve = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_kg_ve = FXCollections.observableArrayList();
    public boolean flag_modifica = false;
    boolean KG_ROUNDUP = false;
    String mx_doc_clifor_key = "";
    String data_doc = "";
    String data_inizio_trasp = "";

    /**
     * Loads the operation selected by idRowSelected from the server and fills the
     * form fields and the vessel, lot and kilogram tables.
     */
    public void modifica( int id_row) throws JSONException, ParseException, IOException, FileNotFoundException, URISyntaxException {
        
        // This is reset at the start of each load.
        num_prot_vecchio = "";
        
         // The application parameters are read once per call. The vessel branch takes KG_ROUNDUP
         // from this map.
         HashMap lis = FXMLDocumentController.util.getParameters();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List< Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        lastID.add(false);
        int id_sian = 0;
        String data_sian = "";
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID.add(false);
        String mx_doc_clifor = "";
        String mx_doc_cli_tipo = "";
        // The row is chosen by the field idRowSelected. GROUP BY b.id returns one row per
        // movement, so the loop below handles each movement of the operation once. IFNULL gives
        // mx_id the value 2147483647, the same as the field's default.
        strSQL.add("SELECT IFNULL(a.mx_id,2147483647) AS mx_id,IFNULL(a.data_inizio_trasp,'') AS data_inizio_trasp,IFNULL(a.data_doc,'') AS data_doc,IFNULL(a.mx_doc_clifor_key,'') AS mx_doc_clifor_key,a.mx_doc_sigla,a.mx_doc_ser,a.mx_doc_num,a.mx_doc_causale,a.mx_doc_clifor AS mx_doc_vech,IF(IFNULL(t.codice,'')='',tt.codice,t.codice) AS mx_doc_clifor,IF(IFNULL(tt.id,'')='',IF(IFNULL(t.rag_soc,'')='',CONCAT(IFNULL(t.cognome,''),IFNULL(t.nome,'')),t.rag_soc),\n"
                + "IF(IFNULL(tt.descrizione,'')='',IF(IFNULL(t.rag_soc,'')='',CONCAT(IFNULL(t.cognome,''),IFNULL(t.nome,'')),t.rag_soc),tt.descrizione)) AS rag_soc,a.mx_doc_magazzino,a.mx_doc_cli_cognome,a.mx_doc_cli_tipo,a.numero_doc_giustificativo,a.mx_doc_cli_nome,a.mx_doc_cli_ragsoc,a.mx_doc_cli_indirizzo,a.mx_doc_cli_cap,a.mx_doc_cli_cod_istat,a.data_doc_giustificativo,z.sian_volume_nominale,b.cod_prod_mx,b.gg_invecchiamento,a.cod_esonero_deroga,z.sian_massa_volumica,b.tenore_zucchero,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id AS id_movimento,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,IFNULL(dd.serie,'') AS fa_serie,IFNULL(dd.n_etic_mov_da,0) AS fa_da,IFNULL(dd.n_etic_mov_a,0) AS fa_a,IFNULL(dd.qta_mov,0) AS fa_qta FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN c_movimenti_etic AS dd ON b.id=dd.id_mov LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf AND z.cod_committente=b.cod_committente LEFT JOIN gen_ana_clifor  AS t ON a.azienda=t.azienda AND a.sotto_az=t.sotto_az AND a.mx_doc_clifor=t.codice LEFT JOIN gen_ana_indirizzi  AS tt ON a.azienda=tt.azienda AND a.sotto_az=tt.sotto_az AND a.mx_doc_clifor=tt.codice WHERE a.id=" + idRowSelected + " GROUP BY b.id ");
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // A reply is treated as failed when it contains "#ERR:" anywhere. The reply text is then
        // shown through wd.labelWord.
        if (!data_select.contains("#ERR:")) {
            JSONArray array; 
            array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int j = 0; j < array.length(); j++) {
                
                JSONObject obj = array.getJSONObject(j);

                String sigla = obj.getString("mx_doc_sigla");
                int serie = obj.getInt("mx_doc_ser");
                // If the server still sends a JSON null, its text "null" is turned into 2147483647
                // so parseInt does not fail. This matches Integer.MAX_VALUE, the initial value of
                // mx_id.
                mx_id = Integer.parseInt(obj.get("mx_id").toString().replace("null", "2147483647"));

              
                int numero = obj.getInt("mx_doc_num");
                String data_oper = obj.getString("data_oper");
             
                int id_movimento = obj.getInt("id_movimento");
                data_inizio_trasp = obj.get("data_inizio_trasp").toString();
                data_doc = obj.get("data_doc").toString();

                mx_doc_clifor = obj.getString("mx_doc_clifor");
                mx_doc_clifor_key = obj.getString("mx_doc_clifor_key");
                mx_doc_cli_tipo = obj.getString("mx_doc_cli_tipo").replace("null", "") + "";

                String prodotto = obj.getString("codice");

                String fa_serie = obj.getString("fa_serie");

                String fa_da = obj.get("fa_da").toString();
                String fa_a = obj.get("fa_a").toString();
                obj.get("fa_qta").toString();

                String rag_soc = obj.getString("rag_soc");

                 String prodottodescr = obj.getString("descrizione");

                String cod_prod_mx = obj.getString("cod_prod_mx");

                String stato_fisico = obj.getString("cod_stato_fisico");

                obj.getDouble("sian_volume_nominale");

                

                double massaVolumica = obj.getDouble("sian_massa_volumica");

                String titoloalcoltot = obj.getString("titolo_alcol_tot");

                String titoloalcolpot = obj.getString("titolo_alcol_pot");

                String titoloalcoleff = obj.getString("titolo_alcol_eff");

                String percigp = obj.getString("perc_igp");

                String tenorezucchero = obj.getString("tenore_zucchero");

                

                String codiceVasca = "";
                int id_vasca = 0;

                double giacenzaVasca = 0;
                 double capacitaVasca = 0;

               

                // Stored quantities are negated so the form shows them as positive. For example, a
                // stored -250 is shown as 250.
                double litri = obj.getDouble("litri") * -1;

                double qta = obj.getDouble("qta") * -1;

                double qta_mov = 0;

                String n_protocollo = obj.getString("num_prot_ido");
                String ente_cert = obj.getString("ente_cert");
                // Every occurrence of the text "null" is removed, so a missing date becomes empty
                // and no date is parsed below.
                String data_ido = obj.getString("data_ido").replace("null", "");
                String cod_esonero_deroga = obj.getString("cod_esonero_deroga");

                String data_docgiust = obj.getString("data_doc_giustificativo").replace("null", "");
                String num_docgiust = obj.getString("numero_doc_giustificativo").replace("null", "");
                String note = obj.getString("note");
                String gg_invecchiamento = obj.getString("gg_invecchiamento");
                
                 // A note that is exactly the text "null" becomes empty. Other text is left as it
                 // is.
                 if (note.equals("null")) {
                    note = note.replace("null", "");
                }

                CodiceDescrizione ente = null;

                if (!ente_cert.equals("")) {
                    String id_ente = FXMLDocumentController.ricerca.getIdEnteCertificatore(ente_cert);

                    if (!id_ente.equals("")) {
                        ente = new CodiceDescrizione(id_ente, ente_cert);

                    }
                }

                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

                // Each movement goes to exactly one table. A physical state that is neither "1"
                // nor empty goes to the lot table. Kilograms with a positive density, or litres,
                // go to the vessel table. Everything else goes to the kilogram table.
                if (!stato_fisico.equals("1") && !stato_fisico.equals("")) {
                    tipoSQL = new ArrayList<>();
                    strSQL = new ArrayList<>();

                    lastID = new ArrayList<>();
                    lastID.add(false);
                    tipoSQL.add("select");
                    strSQL.add("SELECT * FROM (SELECT b.qta AS kg,b.cod_prod_mx AS cod_prod_mx,IFNULL(c.serie,'') AS serie,IFNULL(c.qta_mov,0) AS qta_mov ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da,a.cod_lotto,b.cod_tipo_vino,b.num_prot_ido,b.confez,b.volume,b.qta,b.litri,b.azienda,b.sotto_az,b.icqrf,b.cod_committente  FROM c_movimenti_lotti As a LEFT JOIN c_movimenti AS b ON b.id=a.id_mov LEFT JOIN c_movimenti_etic AS c ON b.id=c.id_mov WHERE b.id=" + id_movimento + ") AS x LEFT JOIN gen_tipo_vino_ana AS y ON x.cod_tipo_vino=y.codice AND x.azienda=y.azienda AND x.sotto_az=y.sotto_az AND x.icqrf=y.icqrf AND x.cod_committente=y.cod_committente ");
                    str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                    String  codiceLotto  = "";
                   

                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJsofn = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                        // Only the last row's lot code and confez survive the loop, so one lot row
                        // is added per movement. A row that fails to parse writes its error to
                        // wd.labelWord and the loop moves on.
                        for (int k = 0; k < arrayJsofn.length(); k++) {

                            try {
                                JSONObject recd = arrayJsofn.getJSONObject(k);

                                codiceLotto = recd.getString("cod_lotto");
                               qta_mov = recd.getDouble("confez");

                             

                            } catch (Exception ex) {
                                wd.labelWord="#ERR:"+ex.toString();
                            }
                        }

                        // A ComboBox that is never shown resolves the sugar-content text to an
                        // item of lista_tenorezucchero. An empty value selects the first entry.
                        ComboBox g = new ComboBox();
                        g.setItems(lista_tenorezucchero);
                        if (tenorezucchero.equals("")) {
                            g.getSelectionModel().selectFirst();
                        } else {
                            g.getSelectionModel().select(tenorezucchero);
                        }
                        CodiceDescrizione s = (CodiceDescrizione) g.getSelectionModel().getSelectedItem();
                        Date date = null;

                        // A date is created only when data_ido is not empty. Otherwise the row
                        // gets a null date.
                        if (!data_ido.equals("")) {
                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            date = format.parse(data_ido);

                        }
                       
                        lista_lotto_ve.add(new ColumnTablePoolCompleta(0,prodotto, prodottodescr, "", "",  0.0, 0.0, percigp, titoloalcoltot, titoloalcolpot, titoloalcoleff, s, 0.0, 0.0, false, gg_invecchiamento, n_protocollo, ente, date, cod_prod_mx, "", codiceLotto,qta_mov, fa_serie, fa_da, fa_a, "", "", "", "","", "", 0.0));
                    } else {
                        wd.labelWord="#ERR:"+data_select;
                    }

                } else if ((um.toLowerCase().equals("kg") && massaVolumica > 0) || um.toLowerCase().equals("l")) {

                    tipoSQL = new ArrayList<>();
                    strSQL = new ArrayList<>();

                    lastID = new ArrayList<>();
                    lastID.add(false);
                    tipoSQL.add("select");
                    strSQL.add("SELECT x.flg_invio_sian,x.capacita,x.codice_vaso,x.descr_vaso,ABS(x.qta_mov) AS qta_mov,x.id,x.id_mov_gen,SUM(y.qta_mov) AS giacenza FROM (SELECT a.flg_invio_sian,a.qta_mov,b.codice_vaso,b.descr_vaso,b.capacita,b.id,a.id AS id_mov_gen FROM (SELECT flg_invio_sian,qta_mov,id_vaso,id_mov,id,cod_tipo_vino FROM gen_vasi_vinari_mov WHERE id_mov=" + id_movimento + ") AS a LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id GROUP BY a.id_vaso) AS x LEFT JOIN gen_vasi_vinari_mov AS y ON x.id=y.id_vaso GROUP BY y.id_vaso");
                    str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

                    if (!data_select.contains("#ERR:")) {
                      JSONArray arrayJsofn = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                        for (int k = 0; k < arrayJsofn.length(); k++) {

                            try {
                                JSONObject recd = arrayJsofn.getJSONObject(k);

                                id_vasca = recd.getInt("id");
                                codiceVasca = recd.getString("codice_vaso");
                                String descrVasca = recd.getString("descr_vaso");

                                capacitaVasca = 0;
                                giacenzaVasca = recd.getDouble("giacenza");

                                qta_mov = recd.getDouble("qta_mov");

                                double residuo = 0;

                                // The per-vessel stock query replaces the giacenza from the first
                                // query and supplies capacity and residual. If it returns several
                                // rows, the last one wins. If it returns none, capacity and
                                // residual stay 0.
                                JSONArray arrayd = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id_vasca + " AND cod_tipo_vino='" + sqlLiteral(prodotto) + "' GROUP BY id ", false);

                                for (int p = 0; p < arrayd.length(); p++) {
                                    JSONObject recde = arrayd.getJSONObject(p);
                                    recde.getInt("id");
                                    giacenzaVasca = recde.getDouble("giacenza");
                                    capacitaVasca = recde.getDouble("capacita");
                                    residuo = recde.getDouble("residuo");

                                }
                                Date date = null;

                                if (!data_ido.equals("")) {
                                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                    date = format.parse(data_ido);

                                }
                                double kg = 0;

                                if ((um.toLowerCase().equals("kg") && massaVolumica > 0)) {

                                   

                                    if (massaVolumica > 0) {
                                        // Litres times density gives kilograms. For example, 100 L
                                        // at 1.05 gives 105 kg.
                                        kg = qta_mov * massaVolumica;

                                    } else {
                                        kg = qta_mov;
                                    }

                                    // This local variable hides the field of the same name, so the
                                    // field is never updated here. The parameter map must hold a
                                    // Boolean under KG_ROUNDUP. A missing entry throws on
                                    // unboxing, and the per-row catch then records it.
                                    boolean KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");

                                    if (KG_ROUNDUP) {
                                        kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                    }

                                } else {

                                    kg = qta_mov;

                                }

                                boolean relbool = false;

                                // A value of 1 in flg_invio_sian marks the vessel row as already
                                // sent.
                                if (recd.getInt("flg_invio_sian") == 1) {
                                    relbool = true;
                                }

                                ComboBox g = new ComboBox();
                                g.setItems(lista_tenorezucchero);
                                if (tenorezucchero.equals("")) {
                                    g.getSelectionModel().selectFirst();
                                } else {
                                    g.getSelectionModel().select(tenorezucchero);
                                }
                                CodiceDescrizione s = (CodiceDescrizione) g.getSelectionModel().getSelectedItem();

                                lista_vasca_ve.add(new ColumnTablePoolCompleta(id_vasca, prodotto, prodottodescr, codiceVasca, descrVasca,FXMLDocumentController.util.MyMathRound(giacenzaVasca,3),FXMLDocumentController.util.MyMathRound(residuo,3), percigp, titoloalcoltot, titoloalcolpot, titoloalcoleff, s, FXMLDocumentController.util.MyMathRound(qta_mov,3),FXMLDocumentController.util.MyMathRound(kg,3), relbool, gg_invecchiamento, n_protocollo, ente, date, cod_prod_mx, "", "", 0.0, fa_serie, fa_da, fa_a, "", "", "", "", "", "", capacitaVasca));
                            } catch (Exception ex) {
                                wd.labelWord="#ERR:"+ex.toString();
                            }

                        }

                    } else {
                        wd.labelWord="#ERR:"+data_select;
                    }

                } else {

               // This is the same negated quantity. It is used for both the quantity and the kg
               // column of this table.
               qta_mov =obj.getDouble("qta")*-1;
                
                

                
                    ComboBox g = new ComboBox();
                    g.setItems(lista_tenorezucchero);
                    if (tenorezucchero.equals("")) {
                        g.getSelectionModel().selectFirst();
                    } else {
                        g.getSelectionModel().select(tenorezucchero);
                    }
                    CodiceDescrizione s = (CodiceDescrizione) g.getSelectionModel().getSelectedItem();

                   
                    lista_kg_ve.add(new ColumnTablePoolCompleta(id_movimento, prodotto, prodottodescr, "", "", 0.0, 0.0, "", "", "", "", s, qta_mov, qta_mov, false, gg_invecchiamento, "", null, null, cod_prod_mx, "", "", 0.0, fa_serie, fa_da, fa_a, "", "", "", "", "", "", 0.0));
                }
                
                // This is copied into a local so the Runnable can capture it, because
                // mx_doc_clifor is reassigned on every iteration.
                String codf=mx_doc_clifor;
              
                // UI fields are set on the JavaFX thread and run after this loop. With several
                // movements, the last queued row's header values are the ones left on screen.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        editText_codcli_ussd.setText(codf);
                        txt_descrcli.setText(rag_soc);
                        // LocalDate.parse expects ISO yyyy-MM-dd and throws on any other form.
                        LocalDate lt= LocalDate.parse(data_oper);
                        
                         if(!data_docgiust.equals("")){
                        LocalDate lwt= LocalDate.parse(data_docgiust);
                        if(lwt!=null){
                            dtp_docgiustificativo_ussd.setValue(lwt);
                        
                      }
                        
                        }else{
                         dtp_docgiustificativo_ussd.setValue(null);
                        }
                        
                        dtp_data_ve.setValue(lt);
                        
                        
                        
                         
                         // Both an empty code and "0" select the first entry.
                         if(cod_esonero_deroga.equals("")){
                    cmbx_esoneroderoga_ve.getSelectionModel().selectFirst();
                    }else if(cod_esonero_deroga.equals("0")){
                     cmbx_esoneroderoga_ve.getSelectionModel().selectFirst();   
                    }else{
                         cmbx_esoneroderoga_ve.getSelectionModel().select(cod_esonero_deroga);
                        
                    }
                        editText_numerodocgiust_ussd.setText(num_docgiust);
                        cmbx_sigla_ve.getSelectionModel().select(sigla);
                        editText_numero_ve.setText(numero+"");
                        editText_serie_ve.setText(serie+"");
                    }
                });
               
                // Unlike the fields above, the notes are set on the calling thread straight away.
                note_ussd.setText(note);
            }
 
            // The lists are not cleared here, so rows are appended to whatever they already hold.
            table_vasca_ve.setItems(lista_vasca_ve);
            table_lotto_ve.setItems(lista_lotto_ve);
            table_kg_ve.setItems(lista_kg_ve);

            // This is set only when the main query succeeds.
            flag_modifica = true;
            
           
            
        } else {
            wd.labelWord="#ERR:"+data_select;
        }
    }

    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca_ve;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_kg_ve;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_lotto_ve;

    WorkIndicatorDialog wd = null;

    @FXML
    public ComboBox cmbx_sigla_ve;
    @FXML
    public TextField editText_serie_ve;
    @FXML
    public TextField editText_numero_ve;
    @FXML
    public DatePicker dtp_data_ve;
    @FXML
    public ComboBox cmbx_esoneroderoga_ve;
    @FXML
    private TextField editText_codcli_ussd;
    @FXML
    public TextField editText_numerodocgiust_ussd;
    @FXML
    public DatePicker dtp_docgiustificativo_ussd;
    @FXML
    public TextArea note_ussd;
    @FXML
    private Label txt_descrcli;

    /**
     * Backslashes are doubled and single quotes are doubled before the value goes into a quoted
     * SQL literal. For example, O'Neil becomes O''Neil and a\b becomes a\\b.
     */
    private static String sqlLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
   
}
