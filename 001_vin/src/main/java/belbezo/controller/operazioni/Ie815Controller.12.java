package belbezo.controller.operazioni;
import belbezo.classi.ColumnTableCertificati;
import belbezo.classi.ColumnTableDettTrasp;
import belbezo.classi.ColumnTableOperazioniBelbezo;
import belbezo.controller.FinestraCertificatiController;
import belbezo.controller.FinestraDettTraspController;

import com.jfoenix.controls.JFXButton;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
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
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import org.json.JSONException;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class Ie815Controller implements Initializable {

    @FXML
    private TextField editText_codicesped;
    

    
    @FXML
    private TableView<ColumnTableDettTrasp> table_dettt;
    @FXML
    private TableView<ColumnTableCertificati> table_cert;

    ObservableList<ColumnTableDettTrasp> lista_detttrasp = FXCollections.observableArrayList();
    ObservableList<ColumnTableCertificati> lista_certificati = FXCollections.observableArrayList();

    WorkIndicatorDialog wd = null;
    boolean flg_modifica = false;
    
    double xOffset = 0;
    double yOffset = 0;

    String arc = "";

    @FXML
    private TableView<ColumnTableOperazioniBelbezo> table;
    @FXML
    private StackPane stack;
    
    boolean flg_docmexaloc = false;
    @FXML
    private JFXButton btn_salva;

    @FXML
    private void btnElimina(ActionEvent event) {
        ColumnTableOperazioniBelbezo oper = table.getSelectionModel().getSelectedItem();

        if (oper != null) {
            String arc = oper.getColumn_arc();
            String numero = oper.getColumn_numero();

            // Only operations with an empty arc or a numero shorter than 21 characters can be
            // deleted. If numero is null this throws before the dialog opens.
            if (arc.equals("") || numero.length() < 21) {
                String operazione = oper.getColumn_tipooperazione() + "/" + oper.getColumn_numero() + " del " + oper.getColumn_data();

                TextInputDialog dialogim = new TextInputDialog("");
                dialogim.setTitle("SICUREZZA");
                dialogim.setHeaderText("Confermare la cancellazione dell'operazione " + operazione + " ?");
                dialogim.setContentText("Password (PROCEDI):");

                // Traditional way to get the response value.
                Optional<String> resultim = dialogim.showAndWait();
                // Deletion goes ahead only when the user types the literal word PROCEDI.
                // Cancelling the dialog or entering anything else does nothing.
                if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {

                    wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                    // This runs when the background task ends. wd is cleared here, so a later
                    // action builds a new dialog.
                    wd.addTaskEndNotification((result) -> {
                        if (wd.labelWord.contains("#ERR")) {
                            String h = wd.labelWord;
                            wd = null;
                            FXMLDocumentController.util.alertWindow(stack, h, "ERRORE", "ERRORE");
                        } else {
                           flg_modifica=false;
                            FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");

                            // resetta is deferred to the FX thread with runLater, while
                            // refreshList runs directly in the handler.
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    resetta();
                                }
                            });
                            wd = null;
                            refreshList("");
                        }
                    });
                    // Any exception from elimina is swallowed. In that case labelWord is never set
                    // to an error, so the success branch above runs.
                    wd.exec("123", inputParam -> {

                        try {
                            elimina(oper.getColumn_id());
                        } catch (Exception e) {
                        }

                        return 1;
                    });

                }
            }

        }

    }

  
    /**
     * Builds one batch of DELETE statements for operation id and sends it to the server in a
     * single "dbInteraction" request. Each sqlUtil.delete_* call refills sqlUtil's shared lists,
     * so they must be copied into the local lists right after each call and before the next one,
     * or the earlier statement is lost.
     */
    private void elimina(String id) throws JSONException {

        int iterator = 0;
        String res[] = new String[1];

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();

        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";

        String[][] tipo_ins = null, valore = null;

        HashMap< Integer, String[]> ipos = new HashMap<>();
        HashMap< Integer, String[]> alores = new HashMap<>();
        
           
            FXMLDocumentController.sqlUtil.delete_a_testata_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            // The key in ipos and alores is the position of the statement batch just added.
            // tipo_ins and valore rows must line up with the order of strSQL, so the iterator has
            // to be incremented after every delete call, in the same order.
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            
            
            
            FXMLDocumentController.sqlUtil.delete_a_testata_ie815mx(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            
            
            
            FXMLDocumentController.sqlUtil.delete_a_garanti_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            
            
            
            FXMLDocumentController.sqlUtil.delete_a_dau_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            
            
            FXMLDocumentController.sqlUtil.delete_a_traspdettagli_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            
            
            
            FXMLDocumentController.sqlUtil.delete_a_certificati_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            
            
            
            FXMLDocumentController.sqlUtil.delete_a_corpo_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            
            
            // The ids are read from the corpo rows, but the delete for the corpo rows is only
            // queued above and runs later on the server. So this lookup still sees the rows.
            // Moving the query after the request is sent would return nothing and leave the
            // imballaggi and trattamentovino rows in place.
            List<String> ids_oper = getIdsFromCorpo(id);
            
            // Each id contributes two statement batches, for imballaggi and trattamentovino. With
            // zero ids the request holds only the seven fixed deletes.
            for (int i = 0; i < ids_oper.size(); i++) {
                FXMLDocumentController.sqlUtil.delete_a_imballaggi_ie815(ids_oper.get(i));
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;

                FXMLDocumentController.sqlUtil.delete_a_trattamentovino_ie815(ids_oper.get(i));
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }

       
        // This converts the per-statement maps into the 2D arrays that makeStringJsonDB expects.
        // Row i has to match entry i of strSQL.
        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The server reply is left in wd.labelWord. The task-end handler in btnElimina reads it
        // and treats any reply that contains "#ERR" as a failure.
        wd.labelWord = data_select;

    }

    @FXML
    private void btnModifica(ActionEvent event) {
        ColumnTableOperazioniBelbezo oper = table.getSelectionModel().getSelectedItem();

        if (oper != null) {
            String arc = oper.getColumn_arc();
            String numero = oper.getColumn_numero();

            // The same editability rule as for deletion applies here: an empty arc or a numero
            // shorter than 21 characters.
            if (arc.equals("") || numero.length() < 21) {

                
               
            wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification((result) -> {
                // Any non-empty labelWord is shown as an error. The catch below puts the exception
                // message there.
                if (wd != null && wd.labelWord != null && !wd.labelWord.equals("")) {

                    FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            });
            wd.exec("123", inputParam -> {
                try {
                    if (oper != null) {
                        
                        // A record that has an arc value is opened with Save disabled. This branch
                        // runs only when numero is shorter than 21 characters.
                        if(!oper.getColumn_arc().equals("")){
                            
                            btn_salva.setDisable(true);
                            
                        }
                          // The false argument is passed unchanged to modifica.
                          modifica(oper.getColumn_id(),false);
                          
                    }
                } catch (Exception ex) {
                    wd.labelWord = ex.getMessage();
                }
                return 1;
            });

            }
        }

    }
    
 
    
    
    
    
    
    
    
    
    
     @FXML
    void btnAggiungiCertificati(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraCertificati.fxml"));

        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        FinestraCertificatiController controller
                = loader.getController();

        // The window has no title bar, so it is dragged by its content. The press records the grab
        // point relative to the scene, and each drag moves the stage so that point stays under the
        // cursor. The xOffset and yOffset fields are shared with the other popup.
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
                // The window is dimmed while it is being dragged. Both the drag-done and
                // mouse-released handlers restore full opacity.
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
        stage.initOwner(editText_codicesped.getScene().getWindow());
        stage.setResizable(false);

        stage.showAndWait();

        String brevedescr = controller.getBrevedescrdoc();
        String linguabrevedescrdoc = controller.getCodice_linguabrevedescrdoc();
        String linguarifdoc = controller.getCodice_linguarifdoc();
        String identificativodoc = controller.getIdentificativodoc();
        String rifdoc = controller.getRifdoc();
        String tipodoc = controller.getTipo_doc();

        /* AGGIUNGO QUESTO CERTIFICATO ALLA LISTA DA VISUALIZZARE */
        if (!tipodoc.equals("")) {
            lista_certificati.add(new ColumnTableCertificati("", brevedescr, linguabrevedescrdoc, rifdoc, linguarifdoc, tipodoc, identificativodoc));

        }

    }
    
    
    
    
     @FXML
    void btnAggiungiDettTrasp(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraDettTrasp.fxml"));

        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        FinestraDettTraspController controller
                = loader.getController();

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
        stage.initOwner(editText_codicesped.getScene().getWindow());
        stage.setResizable(false);

        stage.showAndWait();

        String idcommsig = controller.getIdcommsig();
        String codice_linguainfagg = controller.getCodice_linguainfagg();
        String codice_linguainfsig = controller.getCodice_linguainfsig();
        String unitatrasp = controller.getCodice_unitatrasp();
        String infsig = controller.getInfsig();
        String infagg = controller.getInfagg();
        String identiunitatrasp = controller.getIdunitatrasp();

        /* AGGIUNGO QUESTO DETTAGLIO DI TRASPORTO ALLA LISTA DA VISUALIZZARE */
        if (!unitatrasp.equals("")) {
            lista_detttrasp.add(new ColumnTableDettTrasp("0", unitatrasp, identiunitatrasp, idcommsig, infsig, codice_linguainfsig, infagg, codice_linguainfagg));

        }

    }
    
     @FXML
    void btnEliminaCertificati(ActionEvent event) {
        ColumnTableCertificati oper = table_cert.getSelectionModel().getSelectedItem();
        if (oper != null) {
         lista_certificati.remove(oper);
        }

        table_cert.refresh();

    }
    
 @FXML
    void btnEliminaDettTrasp(ActionEvent event) {
                ColumnTableDettTrasp oper = table_dettt.getSelectionModel().getSelectedItem();
        if (oper != null) {
    lista_detttrasp.remove(oper);
        }

        table_dettt.refresh();

    }
    
    
    
    
    

    @FXML
    private void btnResetta(ActionEvent event) {

     
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            if (wd != null && wd.labelWord != null && !wd.labelWord.equals("")) {

                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }

            // The list is refreshed even after an error, because this line sits outside the error
            // check.
            refreshList("");
        });
        wd.exec("123", inputParam -> {

            try {
                if (flg_docmexaloc) {
                    FXMLDocumentController.util.cancellaTMPDoc(FXMLDocumentController.GLOBAL_UTENTE);

                }

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            resetta();

                            // This call must follow resetta, so the sender company is set again
                            // after the fields are cleared. The parameter defaults are then loaded
                            // on top of that.
                            selectAziendaSpeditore();

                         
                            /*CARICO I PARAMETRI*/
                             fillCampiLoadParametri(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF);


                        } catch (JSONException ex) {
                            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                });

            } catch (Exception ex) {
                  wd.labelWord = ex.getMessage();
                
            }
            return 1;
        });

    }

}
