package vin.mvv;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTableOperazioneMVV;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaMVVController;

public class MVV_OperazioneController implements Initializable {

    private ObservableList<ColumnTableOperazioneMVV> lista_operazioni = FXCollections.observableArrayList();

    ObservableList<ColumnTableCodiceDescrizione> lista_ebaccus = FXCollections.observableArrayList();

    @FXML
    private TableView<ColumnTableOperazioneMVV> table_operazioni;

    @FXML
    void btnResettaOperazione(ActionEvent event) {
         clear();
    }

    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try{
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaMVV.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene;
            scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaMVVController controller = (RicercaMVVController) loader.getController();
            stage.initModality(Modality.APPLICATION_MODAL);

            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON=(String) controller.getResult();
            if(resultJSON.equals("")){
                refreshLista();
            }else{
                 String r="";
                 if(resultJSON.equals("#ERR:") == false){
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    int i=0;
                    while(i<arrayJson.length()){
                        try{
                            JSONObject rec=(JSONObject) arrayJson.getJSONObject(i);
                            String data_trasp= rec.get("data_trasporto").toString().replace("null","");
                            String destinatario = rec.get("dest_codice").toString().replace("null","");
                            String numero_mvvtest = rec.get("numeromvvtest").toString().replace("null","");
                            String numero_mvvreale = rec.get("numeromvvreale").toString().replace("null","");
                            String marca_temptest = rec.get("marcatemporaletest").toString().replace("null","");
                            String marca_tempreale = rec.get("marcatemporalereale").toString().replace("null","");
                            String acquirente = rec.get("acq_codice").toString().replace("null","");
                            String statoinviomvvtest = rec.get("stato_inviotest").toString().replace("null","");
                            String statoinviomvvreale = rec.get("stato_invioreale").toString().replace("null","");
                            String id = rec.get("id").toString().replace("null","");
                            boolean invio=false;
                            if(numero_mvvreale.equals("")==false) {
                                invio=true;
                            }
                            lista_operazioni.add(new ColumnTableOperazioneMVV(Integer.parseInt(id),data_trasp, destinatario, numero_mvvtest, numero_mvvreale,acquirente,invio
                                  ));
                            i=i+1;
                        }catch(Exception ex){
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }
                    table_operazioni.setItems(lista_operazioni);
                  }else{
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",resultJSON.replace("#ERR:",""));
                    return;
                  }
            }
        }catch (IOException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
            return;
        }
    }


    // WorkIndicatorDialog variable
    WorkIndicatorDialog wd = null;

    @FXML
    void btnSalvaOperazione(ActionEvent event) {
        // 1 - Init the Asyc-object
        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        // 2 - Add the finish method-handler ( with implementation of the result )
        wd.addTaskEndNotification(result -> {
            try{
                if (wd.labelWord.contains("#ERR")) {
                    if (wd.labelWord.contains("#ERR: Validazione ")){
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "VALIDAZIONE", wd.labelWord);
                    }else{
                     FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                 }
            } else {
                    //ricarica la pagina
                    clear();
                    refreshLista();
                 FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
            }
                wd = null;
            }catch(Exception e){}

        });

        // 1 - Start the Async-task to execute the method and send his implementation (Worker Process)
        wd.exec("123", inputParam -> {
            try {
               salva();
            } catch (Exception ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
            }
            return 1;
        });
    }

    private void riempiEbacchus(String id_testata) throws JSONException{
        lista_ebaccus.clear();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select="";
        lastID.add(false);
        String str ="SELECT a.codice,b.PAESE AS descrizione FROM mvv_ebacchus AS a LEFT JOIN sian_t_ebacchus AS b ON a.codice=b.CODICE "+
                "WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' "+
                "AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' "+
                "AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' "+"AND id_testatamvv="+id_testata;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);
        data_select =FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        //controllo e reimposto dati in tabella
        if(data_select.contains("#ERR:")==false) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++) {
                JSONObject rec=(JSONObject) arrayJson.getJSONObject(i);
                String codice= rec.get("codice").toString().replace("null","");
                String descrizione = rec.get("descrizione").toString().replace("null","");
                lista_ebaccus.add(new ColumnTableCodiceDescrizione(i,codice,descrizione));
            }
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",  data_select);
        }
    }

    @FXML
    void btnModificaOperazione(ActionEvent event)  {
        ColumnTableOperazioneMVV oper=table_operazioni.getSelectionModel().getSelectedItem();
        if(oper!=null) {
            try {
                if (oper.getColumn_checked() == false) {
                    clear();
                    modifica(oper.getColumn_id(), false);
                }
            } catch (JSONException | ParseException ex) {
                Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    // =========== REFRESH LISTA =====================================================================
    private void refreshLista() throws JSONException {
        lista_operazioni.clear();
        table_operazioni.getItems().clear();

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select="";
        lastID.add(false);
        String str ="SELECT id,data_trasporto,dest_codice,acq_codice,"
                 + "stato_inviotest,marcatemporaletest,"
                + "stato_invioreale,marcatemporalereale,numeromvvtest,numeromvvreale FROM mvv_testata WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' "+
                 "AND sotto_az='"+ FXMLDocumentController.GLOBAL_SOTTOAZZ+"' "+
                 "AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);
        data_select =FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        //controllo e reimposto dati in tabella
        if(data_select.contains("#ERR:")==false) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++) {
               JSONObject rec = arrayJson.getJSONObject(i);
               String data_trasp= rec.get("data_trasporto").toString().replace("null","");
                String destinatario = rec.get("dest_codice").toString().replace("null","");
                String numero_mvv = rec.get("numeromvvtest").toString().replace("null","");
                String numero_mvvreale = rec.get("numeromvvreale").toString().replace("null","");
                String marca_temptest = rec.get("marcatemporaletest").toString().replace("null","");
                String marca_tempreale = rec.get("marcatemporalereale").toString().replace("null","");
                String acquirente = rec.get("acq_codice").toString().replace("null","");
                String statoinviomvvtest = rec.get("stato_inviotest").toString().replace("null","");
                String statoinviomvvreale = rec.get("stato_invioreale").toString().replace("null","");
                String id = rec.get("id").toString().replace("null","");
                   boolean invio=true;
               if( statoinviomvvreale.equals("") || statoinviomvvreale.equals("PRONTO") || statoinviomvvreale.equals("NON PRONTO")  ) {
                   invio=false;
               }
               lista_operazioni.add(new ColumnTableOperazioneMVV(Integer.parseInt(id),data_trasp, destinatario, numero_mvv, numero_mvvreale,acquirente,invio));
            }
            table_operazioni.refresh();
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",  data_select);
        }
    }
}
