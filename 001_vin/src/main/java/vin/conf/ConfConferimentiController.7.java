package vin.conf;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Uility.JasperReport;
import vin.controller.SearchProdottoController_2;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_MAGAZZINO;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.util;

public class ConfConferimentiController implements Initializable {

    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_classificazione;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_attaa;
    @FXML
    private JFXDatePicker dtp_dataoper;
    @FXML
    private JFXTextField editText_conferente;
    @FXML
    private JFXComboBox<CodiceDescrizione> cmbx_vigneto;
    
    @FXML
    private JFXTextField editText_articolo;

    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_varieta;
    @FXML
    private JFXComboBox<String> cmbx_riobbiettivo;
    @FXML
    private JFXTextField editText_superoperc;
    @FXML
    private JFXTextField editText_qtamaxprod;
    @FXML
    private JFXTextField editText_superokg;

    List<String> strSQL = new ArrayList<>();
    List<String> tipoSQL = new ArrayList<>();
    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
    List<Boolean> lastID = new ArrayList<>();
    JasperReport jasperReport = new JasperReport();


    private void stampa(int id) throws JSONException, IOException {
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String data_oper = "";
        String ora_oper = "";
        String conferente = "";
        String qta_netto = "";
        String qta_lordo = "";
        String azienda_ragsoc = "";
        String azienda_indirizzo = "";
        String azienda_piva = "";
        String azienda_cap = "";
        String azienda_comune = "";
        String azienda_codfisc = "";
        String tara = "";
        String grado_babo = "";
        String varieta = "";
        String numero = "";
        String tipo_raccolta = "";
        String stato_uva = "";
        String percpiu = "";
        String percmeno = "";
        String obbiettivo = "";
        String rag_soc = "";
        String nome = "";
        String cognome = "";
        String piva = "";
        String indirizzo = "";
        String cap = "";
        String localita = "";
        String prodotto = "";
        String provincia = "";
        String str = "SELECT a.prodotto,a.numeratore,a.data_oper,a.ora_oper,a.conferente,a.qta_netto,a.qta_lordo,a.tara,IFNULL(a.grado_babo,0) AS grado_babo,a.cod_varieta,a.tipo_raccolta,"
                + "a.stato_uva,a.percpiu,a.percmeno,a.obbiettivo,b.rag_soc,b.nome,b.cognome,b.p_iva,b.indirizzo,b.cap,b.localita,b.provincia "
                + " FROM f_movimenti AS a LEFT JOIN gen_ana_clifor AS b ON a.conferente=b.codice AND a.azienda=b.azienda "
                + " AND a.sotto_az=b.sotto_az WHERE a.id=" + id;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    data_oper = rec.get("data_oper").toString().replace("null", "");
                    ora_oper = rec.get("ora_oper").toString().replace("null", "");
                    conferente = rec.get("conferente").toString().replace("null", "");
                    qta_netto = rec.get("qta_netto").toString().replace("null", "");
                    qta_lordo = rec.get("qta_lordo").toString().replace("null", "");
                    tara = rec.get("tara").toString().replace("null", "");
                    grado_babo = rec.get("grado_babo").toString().replace("null", "");
                    varieta = rec.get("cod_varieta").toString().replace("null", "");
                    numero = rec.get("numeratore").toString().replace("null", "");
                    tipo_raccolta = rec.get("tipo_raccolta").toString().replace("null", "");
                    stato_uva = rec.get("stato_uva").toString().replace("null", "");
                    percpiu = rec.get("percpiu").toString().replace("null", "");
                    percmeno = rec.get("percmeno").toString().replace("null", "");
                    obbiettivo = rec.get("obbiettivo").toString().replace("null", "");
                    rag_soc = rec.get("rag_soc").toString().replace("null", "");
                    nome = rec.get("nome").toString().replace("null", "");
                    cognome = rec.get("cognome").toString().replace("null", "");
                    piva = rec.get("p_iva").toString().replace("null", "");
                    indirizzo = rec.get("indirizzo").toString().replace("null", "");
                    cap = rec.get("cap").toString().replace("null", "");
                    localita = rec.get("localita").toString().replace("null", "");
                    provincia = rec.get("provincia").toString().replace("null", "");
                    prodotto = rec.get("prodotto").toString().replace("null", "");

                } catch (Exception ex) {
                    util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            util.alertWindow(AlertType.ERROR, "ERRORE", "", data_select);
        }
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "datiAzienda#@" + GLOBAL_AZIENDA);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    azienda_ragsoc = rec.get("ragsoc").toString().replace("null", "");
                    azienda_indirizzo = rec.get("indirizzo").toString().replace("null", "");
                    azienda_piva = rec.get("piva").toString().replace("null", "");
                    azienda_cap = rec.get("cap").toString().replace("null", "");
                    azienda_comune = rec.get("comune").toString().replace("null", "");
                    azienda_codfisc = rec.get("codfisc").toString().replace("null", "");

                } catch (Exception ex) {
                    util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            util.alertWindow(AlertType.ERROR, "ERRORE", "", data_select);
        }

        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();

        key.add("RAG_SOC");
        key.add("N_BOLLETTA");
        key.add("DATA_OPER");
        key.add("INDIRIZZO");
        key.add("PARTITA_IVA");
        key.add("MAGAZZINO");

        key.add("CONF_CODICE");
        key.add("CONF_RAGSOC");
        key.add("CONF_INDIRIZZO");
        key.add("CONF_ART");
        key.add("CONF_UM");
        key.add("CONF_QTA");
        key.add("CONF_TARA");
        key.add("CONF_LORDO");
        key.add("CONF_STATOPROD");
        key.add("CONF_VARIETA");
        key.add("CONF_GB");
        key.add("CONF_OBBIETTIVO");
        key.add("CONF_PERCPIU");
        key.add("CONF_PERCMENO");

        value.add(azienda_ragsoc);
        value.add(numero);
        value.add(data_oper);
        value.add(azienda_indirizzo);
        value.add(azienda_piva);
        value.add(GLOBAL_MAGAZZINO);
        value.add(conferente);
        value.add(rag_soc);
        value.add(indirizzo);
        value.add(prodotto);
        value.add("Kg");
        value.add(qta_netto);
        value.add(tara);
        value.add(qta_lordo);
        value.add(stato_uva);
        value.add(varieta);
        value.add(grado_babo);
        value.add(obbiettivo);
        value.add(percpiu);
        value.add(percmeno);
        
        String nomeFileJRXML = "cedolino_conf.jrxml";

        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, 1, "");
        String nomeFile = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "JasperReport#@" + resp);
        util.downloadFileTemp(nomeFile);
    }
    
    @FXML
    void btnCercaArticolo(ActionEvent event) throws IOException, JSONException {
        String cod_forn = editText_conferente.getText().trim();    
        String vigneto="";
        if(cmbx_vigneto.getSelectionModel().getSelectedItem()!=null){
            vigneto=cmbx_vigneto.getSelectionModel().getSelectedItem().getCodice().replace("null","");
        }
        if (!cod_forn.equals("") && !vigneto.equals("")) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.
                    <SearchProdottoController_2>getController();
            if (cmbx_varieta.getSelectionModel() == null) {
               return;
            }
            
            if(checkIfSceltaOrObbiettivo(editText_conferente.getText().trim())){
                controller.setSearch("", " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=1) "
                    + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=2) "
                    + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=3) "
                    + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=200) "
                    + " ) ", ""); 
            }else{
                String cod_class="";
                if(cmbx_attaa.getSelectionModel().getSelectedItem()!=null){
                    cod_class=((CodiceDescrizioneComboBox) cmbx_attaa.getSelectionModel().getSelectedItem()).getCodice();
                }else{
                    cod_class=((CodiceDescrizioneComboBox) cmbx_classificazione.getSelectionModel().getSelectedItem()).getCodice();
                }
                controller.setSearch("", " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=1) "
                    + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=2) "
                    + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=3) "
                    + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=200) "
                    + " ) ", ""); 
            }
            
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codice = controller.getCodice();
            if (!codice.equals("")) {
                editText_articolo.setText(codice);
                
                String codvign="";
                if(cmbx_vigneto.getSelectionModel().getSelectedItem()!=null){
                    codvign=cmbx_vigneto.getSelectionModel().getSelectedItem().getCodice();
                }
                
                if(checkIfSceltaOrObbiettivo(editText_conferente.getText().trim())){
                    calcolaQtaMaxProducibile(cmbx_varieta.getSelectionModel().getSelectedItem().getCodice(), codvign,editText_conferente.getText().trim());
                    String varieta=cmbx_varieta.getSelectionModel().getSelectedItem().getCodice();
                    LocalDate dt=dtp_dataoper.getValue();
                    calcolaQtaGiaConf(cod_forn, codvign, varieta,dt.toString());
                }else{
                    String cod_class="";
                    if(cmbx_attaa.getSelectionModel().getSelectedItem()!=null){
                        cod_class=((CodiceDescrizioneComboBox) cmbx_attaa.getSelectionModel().getSelectedItem()).getCodice();
                    }else{
                        cod_class=((CodiceDescrizioneComboBox) cmbx_classificazione.getSelectionModel().getSelectedItem()).getCodice();
                    }
                    
                    String obb="";
                    if(cmbx_riobbiettivo.getSelectionModel().getSelectedItem()!=null){
                        obb=cmbx_riobbiettivo.getSelectionModel().getSelectedItem().toString().trim();
                    }
                    
                    calcolaQtaMaxProducibileObbiettivo(cod_class, codvign, cod_forn,obb);
                    LocalDate dt=dtp_dataoper.getValue();
                    calcolaQtaGiaConf(cod_forn, codvign, "",dt.toString());
                }
            }
                
        } 
        }

    
    private void calcolaQtaMaxProducibile(String cod_varieta,String cod_vigna,String cod_forn) throws JSONException{
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();   
        String data_select = "";
        lastID.add(false);
        
        String str="SELECT c.nrpiante,c.kgpianta,SUM(c.nrpiante*c.kgpianta) AS qtamaxprod,c.supero,SUM((c.supero*(c.nrpiante*c.kgpianta))/100) AS supero_kg FROM f_ana_fornitore AS a "
                + "LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn "
                                + "LEFT JOIN f_ana_varieta AS c ON b.id=c.id_catastale "
                + " WHERE a.azienda='" + GLOBAL_AZIENDA + "' AND a.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + GLOBAL_ICQRF + "' AND c.cod_varieta='"+sqlString(cod_varieta)+"' AND a.cod_forn='"+sqlString(cod_forn)+"' AND b.cod_vigna='"+sqlString(cod_vigna)+"' AND ISNULL(b.data_mod) ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if(arrayJson.length()>0){
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        
                        editText_qtamaxprod.setText(rec.get("qtamaxprod").toString().replace("null",""));
                        editText_superokg.setText(rec.get("supero_kg").toString().replace("null",""));
                        editText_superoperc.setText(rec.get("supero").toString().replace("null", ""));
                        
                     
                    } catch (Exception ex) {
                        util.alertWindow(AlertType.ERROR, "ERRORE","", ex.toString());
                    }
                }
            }
        } else {
            util.alertWindow(AlertType.ERROR, "ERRORE","", data_select);
        }
    }
    
    private void calcolaQtaMaxProducibileObbiettivo(String classificazione,String cod_vigna,String cod_forn,String cod_obbiettivo) throws JSONException{
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();   
        String data_select = "";
        lastID.add(false);
        
        String str="SELECT c.nr_ceppi,h.kg_ceppo,SUM(c.nr_ceppi*h.kg_ceppo) AS qtamaxprod,h.suppercdisc,SUM((h.suppercdisc*(c.nr_ceppi*h.kg_ceppo))/100) AS supero_kg FROM f_ana_fornitore AS a "
                + "LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn "
                + "LEFT JOIN f_obb_catastale AS c ON b.id=c.id_ana_cata "
                + " LEFT JOIN f_ana_obbiettivi AS h ON c.cod_obb=h.obbiettivo AND c.azienda=h.azienda AND c.sotto_az=h.sotto_az "
                + " WHERE a.azienda='" + GLOBAL_AZIENDA + "' ANd a.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + GLOBAL_ICQRF + "' "
                + "AND  a.cod_forn='"+sqlString(cod_forn)+"' AND c.cod_vigna='"+sqlString(cod_vigna)+"' AND ISNULL(b.data_mod) AND c.cod_obb='"+sqlString(cod_obbiettivo)+"' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if(arrayJson.length()>0){
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        editText_qtamaxprod.setText(rec.get("qtamaxprod").toString().replace("null",""));
                        editText_superoperc.setText(rec.get("suppercdisc").toString().replace("null",""));
                        editText_superokg.setText(rec.get("supero_kg").toString().replace("null", ""));
                    } catch (Exception ex) {
                        util.alertWindow(AlertType.ERROR, "ERRORE","", ex.toString());
                    }
                }
            }
        } else {
            util.alertWindow(AlertType.ERROR, "ERRORE","", data_select);
        }
    }
    
    
    private static String sqlString(String s) {
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
    }
    
    private List<CodiceDescrizione> getVignetoFromConf(String cod) throws JSONException{
        List<CodiceDescrizione> ret=new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();   
        String data_select = "";
        lastID.add(false);
        
        String str="SELECT  f.descrizione,b.cod_vigna FROM f_ana_fornitore AS a "
                + "LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn "
                + "LEFT JOIN gen_vigneti_ana AS f ON b.cod_vigna=f.codice AND b.azienda=f.azienda AND b.sotto_az=f.sotto_az AND b.icqrf=f.icqrf "
                + "WHERE a.cod_forn='"+sqlString(cod)+"' AND ISNULL(b.data_mod) AND b.azienda='"+GLOBAL_AZIENDA+"' AND b.icqrf='"+GLOBAL_ICQRF+"' AND b.sotto_az='"+GLOBAL_SOTTOAZZ+"' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                        ret.add(new CodiceDescrizione(rec.getString("cod_vigna"), rec.getString("descrizione").replace("null", "")));
                } catch (Exception ex) {
                    util.alertWindow(AlertType.ERROR, "ERRORE","", ex.toString());
                }
            }
        } else {
            util.alertWindow(AlertType.ERROR, "ERRORE","", data_select);
        }
        return ret;
    }
    
}
