package vin.operazioni;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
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
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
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
import vin.Class.ColumnTableAcidProd2;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;

public class TabACIDController implements Initializable {

    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca3;

    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    public boolean flag_modifica = false;
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;

    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    int idRowSelected = 0;

    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    boolean controlIfChangeDate = false;

    WorkIndicatorDialog wd = null;

    /**
     * Handles a cell edit in the product table. It works out the other quantity from the one the
     * user typed, using the product's unit and density. No residue check is made here.
     */
    public void scaricoControlloLAcid(TableColumn.CellEditEvent<ColumnTableAcidProd2, Double> t) throws JSONException {

        double qtaKg = 0, qtaL = 0;
        String error = "";
        ColumnTableAcidProd2 d = t.getRowValue();

        String nomeColonna = t.getTableColumn().getText();
        String prodotto = d.getColumn_codice();
        String sian = "";
        String categoria = "";
        String um = "";
        double massa = 0;
        if (!prodotto.equals("")) {
            //prendo la massa volumica dal prodotto
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR")) {

                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);

                    // massa ends up as the value from the last element of the array. An empty
                    // array, or a lookup result containing "#ERR", leaves it at 0, which sends the
                    // conversion below down the one-to-one branch.
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        // The column header decides the direction. A header containing "kg" (case ignored) means
        // the user typed kilograms; anything else means litres. Renaming a column changes which
        // branch runs.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                // A density under 99 is used as a factor. For example, 100 kg at massa 1.25 gives
                // 80.000 L, rounded to 3 decimals. At 99 or more, kilograms and litres are taken
                // as equal.
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg / massa), 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                // Without a "kg" unit or a positive density, the two quantities are kept equal.
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();

            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL * massa), 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());

        // Only the quantity the user did not type is derived here. On a kg edit, the qtaL written
        // just above is replaced by the converted litres.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            // KG_ROUNDUP applies only to kilograms derived from litres, never to kilograms the
            // user typed.
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }

    }

    /**
     * Handles a litre edit on a tank row. It derives kilograms like the method above. For a new
     * operation with tank management on, it also refuses a quantity above the tank residue.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        double qtaKg = 0, qtaL = 0;
        String error = "";
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        double massa = 0;
        if (!prodotto.equals("")) {
            //prendo la massa volumica dal prodotto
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

        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg / massa), 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL * massa), 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        // The residue check runs only when flag_modifica is false, GESTIONE_VASCHE is on, and the
        // unit is "l", or "kg" with a known density. In edit mode, and for other units, the typed
        // value is accepted as is.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE == true) {

                if ((um.toLowerCase().equals("kg") && massa > 0)
                        || (um.toLowerCase().equals("l"))) {
                    // la qta non può superare il residuo della vasca
                    double fr = FXMLDocumentController.util.MyMathRound((residuo * 100), 3);
                    if (qtaL <= fr) {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        // Returning here leaves both quantities of the row unchanged; only the
                        // toast reports the rejection.
                        return;
                    }
                } else {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                }
            } else {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
            }
        } else {
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
        }

        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Same as caricoControlloL, but the typed value is written to the kg field. The residue check
     * still compares the litre equivalent.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        double qtaKg = 0, qtaL = 0;
        String error = "";
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        double massa = 0;
        if (!prodotto.equals("")) {
            //prendo la massa volumica dal prodotto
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

        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg / massa), 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL * massa), 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        // The same conditions as the litre handler decide whether the residue limit applies.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE == true) {

                if ((um.toLowerCase().equals("kg") && massa > 0)
                        || (um.toLowerCase().equals("l"))) {
                    // la qta non può superare il residuo della vasca
                    double fr = FXMLDocumentController.util.MyMathRound((residuo * 100), 3);
                    if (qtaL <= fr) {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                }
            } else {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
            }
        } else {
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
        }

        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Deletion runs only after the user types PROCEDI exactly; surrounding spaces are ignored.
     * Cancel or any other text leaves the operation in place.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");

            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent() == true) {
                if (resultim.get().trim().trim().equals("PROCEDI")) {
                    lancioElimina(oper);
                }
            }

        }
    }

    /**
     * Opens the manual from the "doc" folder under the working directory. Nothing happens where
     * Desktop is unsupported, and any failure, such as a missing file, is shown in an alert.
     */
    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {

                String br = FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Re-enables the product fields, because modificaMovimentazione locks them, and then reloads
     * the list.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_prodotto3.setEditable(true);
            editText_prodotto1.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {

        }
    }

    /**
     * Opens a modal search limited to "AD" operations and waits for it to close. An empty result
     * reloads the default list. A result of exactly "#ERR:" shows an alert. Anything else is
     * parsed as the records to show.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {

        try {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
            controller.setOperazione("AD");
            stage.initModality(Modality.APPLICATION_MODAL);

            stage.setResizable(false);

            stage.showAndWait();
            String resultJSON = controller.getResult();
            if (resultJSON.equals("")) {
                
                refreshLista();
                
            } else {
                String r = "";
                if (!resultJSON.equals("#ERR:")) {

                    // The list is cleared before parsing, so a bad record leaves only the records
                    // parsed before it.
                    lista_operazioni.clear();

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);

                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false,
                                    rec.getInt("id"),
                                    currentDate,
                                    rec.getString("cod_oper"),
                                    rec.getDouble("qta"),
                                    rec.getString("cod_tipo_vino"),
                                    rec.getInt("progressivo")));
                            
                        } catch (JSONException | java.text.ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            // Returning here also skips setItems and the field reset below.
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

    /**
     * When editing, the user is asked to confirm the loss of the progressive number only if
     * check_idSian is unchecked and checkIFSameDate reports a different date. lancio runs on every
     * path; controlIfChangeDate is true only after PROCEDI.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        
        try {
            controlIfChangeDate = false;
            if (flag_modifica) {
                String data_oper = "";
                // With no date chosen, an empty string is passed to the date comparison.
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                boolean trap = check_idSian.isSelected();
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                if (trap == false && dater == false) {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");

                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent() == true) {
                        if (resultim.get().trim().trim().equals("PROCEDI")) {
                            controlIfChangeDate = true;
                            lancio();
                        } else {
                            controlIfChangeDate = false;
                            lancio();

                        }
                    } else {
                        controlIfChangeDate = false;
                        lancio();
                    }

                } else {
                    controlIfChangeDate = false;
                    lancio();
                }
            } else {
                controlIfChangeDate = false;
                lancio();
            }
        } catch (ParseException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Loads the selected operation for editing on a background task. The product fields stay
     * locked until a new operation is started.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            try {
                editText_prodotto3.setEditable(false);
                editText_prodotto1.setEditable(false);
                clearCampi();
                resetta();
                refreshLista();
                // Kept in a field because the background task and a later save both read it.
                idRowSelected = oper.getColumn_id();
                wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                // Runs when the task ends. An "#ERR" label is shown as an alert, and both tank
                // tables are refreshed in every case.
                wd.addTaskEndNotification(result -> {
                    if (wd.labelWord.contains("#ERR")) {
                        String h = wd.labelWord;
                        wd = null;
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                    }
                    table_vasca1.refresh();
                    table_vasca3.refresh();
                    wd = null;
                });

                // Exceptions from modifica are only logged, so the task always returns 1 and the
                // end notification still runs.
                wd.exec("123", inputParam -> {
                    try {
                        modifica(idRowSelected);
                    } catch (Exception ex) {
                        java.util.logging.Logger.getLogger(ConfStampaPrevisioniController.class
                                .getName()).log(Level.SEVERE, null, ex);
                    }
                    return 1;
                });

            } catch (JSONException ex) {
                Logger.getLogger(TabACIDController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    /**
     * Reloads the "AD" operations from the lookup, with WBS_SHOW_LISTE_OPERAZIONI passed negated.
     */
    public void refreshLista() throws JSONException {

        lista_operazioni.clear();
        // The field now holds a new list instance, so the table must be given it again; the clear
        // above affects only the old list.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("AD", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
      
    }

    /**
     * Lists the documents linked to the selected operation in the accounting system, one per line,
     * in the form sigla ser/num date. Without a selection, nothing happens.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            //verifico se c'è il riferimento al documento collegato su mexal
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();

                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                // A single select statement, with no generated id requested.
                lastID.add(false);
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction" + "#@" + strJson);
                // Any reply containing "#ERR:" is shown as returned, including the marker.
                if (!data_select.contains("#ERR:")) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        stringa.add(rec.getString("mx_doc_sigla") + " "
                                + rec.getInt("mx_doc_ser") + "/"
                                + rec.getInt("mx_doc_num") + " "
                                + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))
                                + "\n");

                    }

                    // The brackets and commas from List.toString are stripped to leave plain
                    // lines. Commas inside field values are removed as well.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString()
                            .replace("[", "")
                            .replace("]", "")
                            .replace(",", "").trim());

                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }

            }
        } catch (JSONException | java.text.ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

}
