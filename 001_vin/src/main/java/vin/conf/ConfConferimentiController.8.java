package vin.conf;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Wbs;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaConferentiController;

public class ConfConferimentiController implements Initializable {
    private ObservableList<CodiceDescrizioneComboBox> lista_varieta = FXCollections.observableArrayList();
    @FXML private JFXTextField editText_numdocgiust;

    @FXML private JFXDatePicker dtp_datadocgiust;
    @FXML private JFXTextField editText_conferente;
    @FXML private JFXComboBox<CodiceDescrizione> cmbx_vigneto;
    @FXML private JFXComboBox<CodiceDescrizioneComboBox> cmbx_varieta;

    List<String> tipoSQL = new ArrayList<String>();
    List<String> strSQL = new ArrayList<String>();
    List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
    List<Boolean> lastID = new ArrayList<Boolean>();
    
    private List<CodiceDescrizioneComboBox> getVarietaFromVignetoConf(String cod_conf,String vigneto) throws JSONException{
        List<CodiceDescrizioneComboBox> ret = new ArrayList<CodiceDescrizioneComboBox>();
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select="";
        lastID.add(false);

        String sql="SELECT  "
                + "c.cod_varieta,h.DESCRIZIONE,l.varieta,p.DESCRIZIONE AS varieta_descr FROM f_ana_fornitore AS a "
                +"LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn " 
                +"LEFT JOIN f_ana_varieta AS c ON b.id=c.id_catastale "   
                +"LEFT JOIN f_obb_catastale AS o ON b.id=o.id_ana_cata "   
                +"LEFT JOIN f_ana_obbiettivi AS l ON o.cod_obb=l.obbiettivo "    
                +"LEFT JOIN sian_t_varieta AS h ON c.cod_varieta=h.CODICE "   
                +"LEFT JOIN sian_t_varieta AS p ON l.varieta=p.CODICE "    
                +"WHERE a.cod_forn='"+ cod_conf+"' AND b.cod_vigna='"+vigneto+"' "
                    + "AND ISNULL(b.data_mod) AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+ FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+ FXMLDocumentController.GLOBAL_ICQRF + "' "
                +"GROUP BY cod_varieta,varieta";
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);   
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if(arrayJson.length()>0){
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        String cod_varieta =rec.getString("cod_varieta").replace("null", ""); 
                        String cod_varietadescrizione =rec.getString("descrizione").replace("null", ""); 
                        String varieta =rec.getString("varieta").replace("null", ""); 
                        String varieta_descr =rec.getString("varieta_descr").replace("null", ""); 
                        String codice = "";
                        String descrizione ="";

                        if(!cod_varieta.equals("")) {
                            codice=cod_varieta;
                            descrizione=cod_varietadescrizione;
                        }else{
                            codice=varieta;
                            descrizione= varieta_descr;
                        }

                        ret.add(new CodiceDescrizioneComboBox(codice,descrizione));
                    } catch (Exception ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                    }
                }
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        if(ret.size()==1 && ret.get(0).equals("")){
            ret = new ArrayList<CodiceDescrizioneComboBox>();
            tipoSQL = new ArrayList<String>();
            strSQL = new ArrayList<String>();
            lenghtBidimensionalArray = new ArrayList<Integer>();
            lastID = new ArrayList<Boolean>();
            data_select="";
            lastID.add(false);

            sql="SELECT  "
                    + "f.varieta,h.DESCRIZIONE FROM f_ana_fornitore AS a "
                    +"LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn " 
                    +"LEFT JOIN f_obb_catastale AS d ON b.id=d.id_ana_cata "  
                    +"LEFT JOIN f_ana_obbiettivi AS f ON d.azienda=f.azienda AND d.sotto_az=f.sotto_az AND d.icqrf=f.icqrf AND d.cod_obb=f.obbiettivo "
                    +"LEFT JOIN sian_t_varieta AS h ON f.varieta=h.CODICE "
                    +"WHERE a.cod_forn='"+ cod_conf+"' AND b.cod_vigna='"+vigneto+"' "
                        + "AND ISNULL(b.data_mod) AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+ FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+ FXMLDocumentController.GLOBAL_ICQRF + "' "
                    +"GROUP BY f.varieta";
            strSQL.add(sql);
            tipoSQL.add("select");
            lenghtBidimensionalArray.add(0);   
            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        ret.add(new CodiceDescrizioneComboBox(rec.getString("varieta"),rec.getString("descrizione")));
                    } catch (Exception ex) {
                        Wbs.log.error("Class:ConfConferimentiController - "+ FXMLDocumentController.GLOBAL_UTENTE+" - initialize()"+ex.toString());
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                    }
                }
            }else{
                Wbs.log.error("Class:ConfConferimentiController - "+ FXMLDocumentController.GLOBAL_UTENTE+" - initialize()"+data_select);
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
            }
        }
        return ret;    
    }
    
    @FXML
    void btnCercaConferente(ActionEvent event) throws IOException, JSONException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaConferenti.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CONFERENTI");            
        stage.setScene(new Scene((Pane)loader.load()));
        RicercaConferentiController controller =((RicercaConferentiController)loader.getController());
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.DECORATED);
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        if (!codice.equals("")) {
            if(checkifconfkm(codice)){
                editText_numdocgiust.setVisible(false);
                dtp_datadocgiust.setVisible(false);
                editText_numdocgiust.setManaged(false);
                dtp_datadocgiust.setManaged(false);
            }else{
                editText_numdocgiust.setVisible(true);
                dtp_datadocgiust.setVisible(true);
                editText_numdocgiust.setManaged(true);
                dtp_datadocgiust.setManaged(true);
            }
            cmbx_vigneto.getItems().clear();
            editText_conferente.setText(codice);
            cmbx_varieta.getSelectionModel().selectFirst();
            lista_varieta.clear();
            List<CodiceDescrizione> vigneti =(List<CodiceDescrizione>)getVignetoFromConf(codice);
            for (int i=0;i<vigneti.size();i++){
                cmbx_vigneto.getItems().add(vigneti.get(i));
            }
        }
    }
    
    private boolean checkifconfkm(String cod) throws JSONException{
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select="";
        lastID.add(false);
        
        String sql="SELECT entrokm FROM f_ana_fornitore WHERE cod_forn='"+cod+"' AND icqrf='"+  FXMLDocumentController.GLOBAL_ICQRF+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ";
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);   
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    ret=Boolean.parseBoolean(rec.getString("entrokm"));
                } catch (Exception ex) {
                    Wbs.log.error("Class:ConfConferimentiController - "+ FXMLDocumentController.GLOBAL_UTENTE+" - initialize()"+ex.getMessage());
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            Wbs.log.error("Class:checkifconfkm - "+ FXMLDocumentController.GLOBAL_UTENTE+" - initialize()"+data_select);
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
        return ret;
    }
    
    private boolean checkIfSceltaOrObbiettivo(String cod) throws JSONException{
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select="";
        lastID.add(false);
        
        String sql="SELECT COUNT(c.id) AS rows FROM f_ana_fornitore AS a "
                    +"LEFT JOIN f_ana_catastale AS b ON a.id=b.id_forn " 
                    +"LEFT JOIN f_ana_varieta AS c ON b.id=c.id_catastale " 
                    +"WHERE a.cod_forn='"+cod+"' AND a.icqrf='"+  FXMLDocumentController.GLOBAL_ICQRF+"' "
                            + "AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ";
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);   
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    int count=rec.getInt("rows");
                    if(count>0){
                        ret = true;
                    }
                } catch (Exception ex) {
                    Wbs.log.error("Class:ConfConferimentiController - "+ FXMLDocumentController.GLOBAL_UTENTE+" - initialize()"+ex.getMessage());
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                }
            }
        }else{
            Wbs.log.error("Class:checkifconfkm - "+ FXMLDocumentController.GLOBAL_UTENTE+" - initialize()"+data_select);
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
        
        return ret;
    }
}
