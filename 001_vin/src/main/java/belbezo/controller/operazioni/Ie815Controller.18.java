package belbezo.controller.operazioni;
import belbezo.classi.ColumnTableDocEadCheckImport;
import belbezo.classi.ColumnTableOperazioniBelbezo;
import belbezo.classi.IE815Import;
import belbezo.classi.ReadXMLFileEAD;
import belbezo.controller.DocEadCheckImportController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.ImportFileCSV;
import vin.controller.FXMLDocumentController;

public class Ie815Controller implements Initializable {

    WorkIndicatorDialog wd = null;

    boolean flg_modifica = false;
    double xOffset = 0;
    double yOffset = 0;

    @FXML
    private void btnImportaIE815(ActionEvent event) {
        try {
            doc_caricati.clear();
            ImportFileCSV csv = new ImportFileCSV();
            csv.getDircetoryFile();
            File files = csv.openDirectory();
            if (files != null) {
                wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {//azione di fine del procedimento
                    if (wd.labelWord.contains("#ERR")) {
                        String h = wd.labelWord;
                        wd = null;
                        FXMLDocumentController.util.alertWindow(stack, h, "ERRORE", "ERRORE");
                    } else {//busta importata correttamente
                        flg_modifica = false;
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                resetta();
                            }
                        });
                        wd = null;
                        refreshList("");
                        if (doc_caricati.size() > 0) {
                            try {
                                controllaDocCaricati(doc_caricati);
                            } catch (IOException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                        }
                    }
                });
                wd.exec("123", inputParam -> {
                    try {
                        ReadXMLFileEAD file = new ReadXMLFileEAD();
                        if (files.isDirectory()) {
                            File[] directoryListing = files.listFiles();
                            for (int i = 0; i < directoryListing.length; i++) {
                                File oi = directoryListing[i];
                                IE815Import ret = file.ReadXMLFileIE815(oi.getPath());
                                String arc = loadXMLIE815(ret);
                                if (!arc.equals("")) {
                                    doc_caricati.add(arc);
                                }
                            }
                        } else {
                            IE815Import ret = file.ReadXMLFileIE815(files.getPath());
                            String arc = loadXMLIE815(ret);
                            if (!arc.equals("")) {
                                doc_caricati.add(arc);
                            }
                        }
                    } catch (Exception ex) {
                        wd.labelWord += "#ERR:" + ex.toString();
                    }
                    return 1;
                });
            }
        } catch (IOException ex) {
            System.out.println(ex.toString());
        }
    }

    private ObservableList<ColumnTableDocEadCheckImport> getArticoliEADFromARC(String arc) throws JSONException {
        ObservableList<ColumnTableDocEadCheckImport> list = javafx.collections.FXCollections.observableArrayList();
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT b.id,a.sped_denominazione,a.dest_denominazione,numero_localedraftdaa,b.quantita,peso_netto,peso_lordo,cpa,codice_nc,grado_alcolico \n"
                + "FROM a_testata_ie815 AS a \n"
                + "LEFT JOIN a_corpo_ie815 AS b ON a.id=b.id_testata\n"
                + "WHERE arc='" + arc.replace("'", "''") + "' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String sped_denominazione = rec.get("sped_denominazione").toString();
                String dest_denominazione = rec.get("dest_denominazione").toString();
                String numero_localedraftdaa = rec.get("numero_localedraftdaa").toString();
                String quantita = rec.get("quantita").toString();
                String peso_netto = rec.get("peso_netto").toString();
                String peso_lordo = rec.get("peso_lordo").toString();
                String cpa = rec.get("cpa").toString();
                String codice_nc = rec.get("codice_nc").toString();
                String id = rec.get("id").toString();
                list.add(new ColumnTableDocEadCheckImport(id, "", "", cpa, codice_nc, quantita, peso_netto, peso_lordo, "0", "", sped_denominazione, dest_denominazione, numero_localedraftdaa, "0"));
            }
        }
        return list;
    }

    private void controllaDocCaricati(List<String> doc_caricati) throws IOException, JSONException {
        for (int i = 0; i < doc_caricati.size(); i++) {
            String arc = doc_caricati.get(i);
            final FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/belbezo/view/DocEADCheckImport.fxml"));
            Parent rootLayout = loader.load();
            Scene scene = new Scene(rootLayout);
            final Stage stage = new Stage();
            stage.setScene(scene);
            stage.setTitle("Import EAD");

            DocEadCheckImportController controller = (DocEadCheckImportController) loader.getController();
            controller.setLista(arc, getArticoliEADFromARC(arc));

            // finestra senza decorazioni: trascinamento manuale
            controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
            });
            controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                    stage.setOpacity(0.8f);
                }
            });
            controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
                @Override
                public void handle(DragEvent event) {
                    stage.setOpacity(1.0f);
                }
            });
            controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    stage.setOpacity(1.0f);
                }
            });
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initOwner(table.getScene().getWindow());
            stage.setResizable(false);

            stage.showAndWait();
        }
        FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
    }

    List<String> doc_caricati = new ArrayList<String>();

    @FXML
    private TableView<ColumnTableOperazioniBelbezo> table;
    @FXML
    private StackPane stack;

    String id = "";
    String arc="";

}
