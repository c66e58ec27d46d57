package vin.operazioni;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Optional;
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
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;

public class TabSFECController implements Initializable {

//  variabile di modifica è quella che segna la riga associata alla  modifica
    int idRowSelected = 0;
    
    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    
    
    @FXML
    public DatePicker dtp_dataoper;
    
    
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodotto2;
    
     //tabella di esposizione
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
       
    //flag per comprendere se siamo in modifica operazione oppure no
    public boolean flag_modifica = false;
    
    /**
     * When true, new quantities are limited by the tank residual.
     */
    boolean GESTIONE_VASCHE = false;
    /**
     * When true, kilograms derived from litres are rounded up.
     */
    boolean KG_ROUNDUP = false;
    
    //lista delle operazioni mostrate in tabella
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
  
    boolean flg_richiestamodificamexaldoc = false;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    
    /**
     * True only when the user confirmed changing the date of an edited operation with PROCEDI.
     */
    boolean controlIfChangeDate = false;

    /**
     * Holds the dialog for the running task. It is set back to null when the task ends.
     */
    WorkIndicatorDialog wd = null;
    
//<editor-fold defaultstate="collapsed" desc="Metodi">   

    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        ColumnTablePoolCompleta d = ((ColumnTablePoolCompleta) t.getRowValue());

        d.getColumn_giacenza();

        //lt o kg
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();

        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";

        String um = "";
        String error = "";
        double massa = 0;
        if (!prodotto.equals("")) {
            //recuperaimo il sian,  categoria e la unità di misura del prodottoe la massa volumica
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            // The density stays 0 when the lookup returns an error or the product is empty; the
            // quantities then stay equal. If the array holds several records, the last one's
            // density is used.
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0;
        double qtaL = 0;

        // The column header text picks the direction: any header containing "kg" means kilograms
        // were typed and litres are derived; any other header means the reverse.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                // A density of 99 or more is not used for conversion, and the two quantities are
                // kept equal. Below that, litres = kg / density, rounded to 3 decimals. For
                // example, 100 kg at density 0.99 gives 101.01 L.
                if (massa < 99) {

                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
            
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {

                    // Kilograms = litres × density, rounded to 3 decimals. For example, 200 L at
                    // density 0.98 gives 196 kg.
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        // Outside edit mode with GESTIONE_VASCHE on, a quantity above the limit is refused; in
        // edit mode the limit is not checked at all, so an existing operation can be rewritten
        // with any quantity.
        if (!flag_modifica) {
            //Se la Prop gestione vasche è a true posso inserire solo qta <= residuo
            if (GESTIONE_VASCHE) {

                // The limit applies only when litres can be worked out: the unit is "l", or the
                // unit is "kg" with a known density. Any other unit skips the check.
                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    // The limit is residuo times 100, rounded to 3 decimals, and compared with the
                    // litre value even when kilograms were typed. For example, residuo 12.5 gives
                    // a limit of 1250, so 1250 L passes and 1250.001 L is refused.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {

                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());

                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        // Returning here leaves the row's quantities as they were, so neither the
                        // typed cell nor the derived column is written.
                        return;
                    }
                } else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                }
            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());

            }
        } else {
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());

        }
        //-------------------------------------------------------------------------------------
        // Aggiorno i valori della tabella pool completa
        //-------------------------------------------------------------------------------------
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);

        } else {
            // Rounding up applies only when kilograms were derived from litres. A typed kilogram
            // value is stored exactly as entered.
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);

        }
    }

    /**
     * Same as caricoControlloL, but the cell written from the raw input is the kilogram one. If
     * the header has no "kg", the typed value goes into the kilogram cell while the derived
     * kilograms overwrite it afterwards.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        ColumnTablePoolCompleta d = ((ColumnTablePoolCompleta) t.getRowValue());

        d.getColumn_giacenza();

        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();

        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";

        String um = "";
        String error = "";
        double massa = 0;
        if (!prodotto.equals("")) {
            //recuperaimo il sian,  categoria e la unità di misura del prodottoe la massa volumica
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;

            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0;
        double qtaL = 0;

        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {

                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
            
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {

                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        if (!flag_modifica) {
            //Se la Prop gestione vasche è a true posso inserire solo qta <= residuo
            if (GESTIONE_VASCHE) {

                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {

                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());

                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;

                    }
                } else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());

                }
            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());

            }
        } else {
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());

        }
        //-------------------------------------------------------------------------------------
        // Aggiorno i valori della tabella pool completa
        //-------------------------------------------------------------------------------------
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);

        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);

        }
    }

    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        //ottengo i dati elaborati selezionati
        ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {

            //chiedo conferma della cancellazione
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent()) {

                // Deletion runs only when the typed text is exactly PROCEDI after trimming.
                // Cancelling or any other text does nothing.
                if (resultim.get().trim().trim().equals("PROCEDI")) {

                    lancioElimina(oper);

                }
            }
        }
    }

    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {

            if (Desktop.isDesktopSupported()) {

                String br = FXMLDocumentController.util.getPathSO();

                String workingDir = System.getProperty("user.dir");

                // The manual is looked for as doc/manuale_cert.pdf under the working directory. On
                // platforms without Desktop support, the button does nothing.
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";

                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);

            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            // Order matters: the fields are cleared, then the state is reset, then the list is
            // reloaded. Any failure is ignored.
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {

        }

    }

    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);

            stage.setTitle("Ricerca");
            Scene scene;

            scene = new Scene((Pane) loader.load());

            stage.setScene(scene);
            stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = loader.getController();
            controller.setOperazione("SF");

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();

            //resultJSON  è un jsonarray
            if (resultJSON.equals("")) {
                //refresh normale
                refreshLista();
            } else {
                String r = "";
                if (!resultJSON.equals("#ERR:")) {

                    //clear list
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);

                            // Stored dates come as year-month-day and are shown as day-month-year.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));

                            lista_operazioni.add(new ColumnTableOperazioniCantina(
                                    false,
                                    rec.getInt("id"),
                                    currentDate,

                                    rec.getString("cod_oper"),
                                    rec.getDouble("qta"),
                                    rec.getString("cod_tipo_vino"),
                                    rec.getInt("progressivo")));

                        } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

                            // On the first bad record, the method returns with the list holding
                            // only the rows read so far, and the form is not cleared.
                            return;
                        }
                    }
                    table_operazioni.setItems(lista_operazioni);
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }

            }

            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void lancio() {
        try {

            HashMap lis = FXMLDocumentController.util.getParameters();

            // The parameter must exist in the settings map; otherwise toString fails on a missing
            // entry.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            //se sono in modifica vendo alert
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);

                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);

                Optional<ButtonType> result = alert.showAndWait();
                // The overwrite flag is set to true only when the user presses OK.
                if (result.isPresent() && (result.get() == ButtonType.OK)) {
                    flg_richiestamodificamexaldoc = true;

                }

            } else {
                flg_richiestamodificamexaldoc = false;
            }

            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

            // azioni al termine del task
            wd.addTaskEndNotification(result1 -> {
                // The background task reports failure only through labelWord containing "#ERR". An
                // error shows an alert and leaves the form as it is. Success returns the form to
                // insert mode and reloads the list.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        resetta();
                        editText_prodotto2.setEditable(true);
                        editText_prodotto1.setEditable(true);

                        flag_modifica = false;
                        clearCampi();

                        refreshLista();

                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
                wd = null;
            });

            // avvio del task asincrono
            wd.exec("123", inputParam -> {

                try {
                    salva();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });

        } catch (IOException ex) {
            Logger.getLogger(TabSFECController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabSFECController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabSFECController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void lancioElimina(ColumnTableOperazioniCantina oper) {

        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

        // azioni al termine del task
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);

                    resetta();
                    editText_prodotto2.setEditable(true);
                    editText_prodotto1.setEditable(true);

                    flag_modifica = false;
                    clearCampi();

                    refreshLista();

                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
            wd = null;
        });

        // avvio del task asincrono
        wd.exec("123", inputParam -> {
            // Errors from elimina are swallowed here. The end-of-task handler then takes the
            // success path unless labelWord carries "#ERR".
            try {
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception e) {

            }

            return 1;
        });

    }

    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            // This flag is reset on every save, so a confirmation given earlier never carries
            // over.
            controlIfChangeDate = false;

            if (flag_modifica) {
                String data_oper = "";
                // gestione date
                LocalDate enddtp = dtp_dataoper.getValue();

                // With no date chosen, data_oper stays empty, and that empty string is what gets
                // compared with the stored date.
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                // In edit mode, no prompt is shown when the checkbox is ticked or the date is the
                // same as the stored one for idRowSelected, so the save runs straight away.
                boolean trap = check_idSian.isSelected();
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                //se è trap oppure la data è uguale procedo senza conferma
                if (trap || dater) {
                    controlIfChangeDate = false;
                    lancio();
                } else {
                    //lancio alert
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent()) {
                        // Only the exact word PROCEDI sets controlIfChangeDate, which accepts
                        // losing the progressive number. Any other text, or cancelling, still
                        // saves, but with the flag false.
                        if (resultim.get().trim().trim().equals("PROCEDI")) {
                            controlIfChangeDate = true;
                            lancio();
                        } else {
                            //in questo caso non devo modificare la data di op
                            controlIfChangeDate = false;
                            lancio();
                        }
                    } else {
                        //in questo caso non devo modificare la data di op
                        controlIfChangeDate = false;
                        lancio();
                    }
                }
            } else {
                controlIfChangeDate = false;
                lancio();
            }
        } catch (ParseException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void modificaMovimentazione(ActionEvent event) {

        //ottengo i dati elaborati selezionati
        ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            // azioni al termine del task
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                wd = null;
            });
            // avvio del task asincrono
            wd.exec("123", inputParam -> {
                try {

                    // These fields are locked while editing, so the product cannot be changed.
                    // New, save and delete make them editable again.
                    editText_prodotto1.setEditable(false);
                    editText_prodotto2.setEditable(false);

                    clearCampi();
                    resetta();
                    refreshLista();
                    // idRowSelected must be set before modifica runs, because btnSalvaMovimento
                    // later uses it to check whether the date changed.
                    idRowSelected = oper.getColumn_id();
                    modifica(idRowSelected);
                } catch (JSONException ex) {
                    Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
                }

                return 1;
            });

        }
    }

    public void refreshLista() throws JSONException {

        lista_operazioni.clear();
        // The minus sign flips WBS_SHOW_LISTE_OPERAZIONI before the lookup. The list reference is
        // replaced rather than refilled, so the table must be re-bound to the new list.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("SF",-WBS_SHOW_LISTE_OPERAZIONI);

        table_operazioni.setItems(lista_operazioni);

    }

// </editor-fold>
    
}
