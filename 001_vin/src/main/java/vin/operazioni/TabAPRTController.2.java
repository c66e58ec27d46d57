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
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;

public class TabAPRTController implements Initializable {

    int idRowSelected = 0;

    @FXML
    public CheckBox check_idSian;

    @FXML
    public DatePicker dtp_dataoper;

    @FXML
    public TextField editText_prodotto1;

    @FXML
    public TextField editText_prodotto2;

    @FXML
    public TextField editText_prodotto3;

    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    public boolean flag_modifica = false;

    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;

    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

    WorkIndicatorDialog wd = null;

    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    boolean controlIfChangeDate = false;

    /**
     * This is the cell-edit handler for the litre column of the pool table. It converts between kg
     * and litres using the product's sian_massa_volumica and, when not modifying and
     * GESTIONE_VASCHE is on, enforces the residuo limit.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();

        d.getColumn_giacenza();

        String nomeColonna = t.getTableColumn().getText();

        double residuo = d.getColumn_residuo();

        String prodotto = d.getColumn_prodotto();

        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;

        // An empty product skips every lookup, so um stays "" and massa stays 0. The kg and litre
        // values then become equal, and the residuo check is skipped even with GESTIONE_VASCHE on.
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;

            if (!sian.contains("#ERR")) {

                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                // If the array holds several records, massa ends up with the value of the last
                // one. An empty array leaves massa at 0, which disables every conversion below.
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }

            }
        }

        double qtaKg = 0;
        double qtaL = 0;

        // The direction of conversion is chosen by the column header text, not by which handler
        // runs. Renaming a header so it no longer contains "kg" flips the conversion.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (Double) t.getNewValue();
            // Conversion happens only when the category's unit is kg and a positive massa was
            // found. For example, 100 kg with massa 1.25 gives 80.000 L. With massa 99 or more the
            // two quantities are copied unchanged.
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
            qtaL = (Double) t.getNewValue();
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

        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                // Rows with a unit other than "l", and not a kg unit with a positive massa, store
                // the value without the residuo check.
                if (!(um.toLowerCase().equals("kg") && massa > 0) && !um.toLowerCase().equals("l")) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());

                } else {

                    // The entered litres are compared against residuo scaled by 100 and rounded to
                    // 3 decimals: residuo 0.456 gives a limit of 45.6, so 45.6 passes and 45.601
                    // is rejected.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);

                    // The comparison always uses the litre value, even when the edit was made in
                    // the kg column, so a kg entry is checked after conversion through massa.
                    if (qtaL <= fr) {

                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        // Returning here leaves both the edited cell and the paired column
                        // untouched, so the row keeps its previous quantities.
                        return;
                    }

                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());

                }

            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
            }
        } else {
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());

        }

        // After the edited cell is stored, the other column of the pair is filled: a kg edit
        // writes the litres and a litre edit writes the kg.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            // KG_ROUNDUP is applied only on the litre-to-kg path. A kg typed directly in the kg
            // column is stored as entered.
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }

    }

    /**
     * This handler shares its conversion and residuo check with caricoControlloL. It differs only
     * in writing the new value to the kg column of the edited row.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();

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

        // The conversion rules match those of caricoControlloL, including the example of 100 kg
        // with massa 1.25 giving 80.000 L.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (Double) t.getNewValue();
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
            qtaL = (Double) t.getNewValue();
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

        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!(um.toLowerCase().equals("kg") && massa > 0) && !um.toLowerCase().equals("l")) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());

                } else {

                    // The limit is residuo times 100, rounded to 3 decimals, and the litre value
                    // is compared against it, as in caricoControlloL.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);

                    if (qtaL <= fr) {

                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }

                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());

                }

            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());
            }
        } else {
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());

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

    @FXML
    void btnEliminaMovimento(ActionEvent event) {

        ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {

            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            // Deletion runs only when the typed text, after trimming, is exactly PROCEDI. The
            // comparison is case-sensitive, and cancelling returns an empty Optional.
            if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
                lancioElimina(oper);
            }
        }
    }

    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {

                String br = FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                // The manual is opened from the doc folder under the working directory, using the
                // separator returned by getPathSO. A missing file surfaces through the error
                // alert.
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
            editText_prodotto2.setEditable(true);
            editText_prodotto1.setEditable(true);
            editText_prodotto3.setEditable(true);

            clearCampi();
            resetta();
            refreshLista();

        } catch (Exception ex) {
        }
    }

    @FXML
    void btnRicercaOperazione(ActionEvent event) {

        FXMLLoader loader;

        try {
            loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));

            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
            // "AP" restricts the search window to this tab's operation code, the same code used by
            // refreshLista.
            controller.setOperazione("AP");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);

            stage.showAndWait();
            String
                    resultJSON = controller.getResult();

            // An empty result means the search window closed without a selection, so the default
            // list is reloaded instead.
            if (resultJSON.equals("")) {
                editText_prodotto1.setEditable(true);

                refreshLista();
            } else {
                String r = "";
                // The result is checked only against exactly "#ERR:". Any other text is parsed as
                // a JSON array of operations.
                if (!resultJSON.equals("#ERR:")) {

                    lista_operazioni.clear();

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);

                    int i = 0;
                    // i advances only after a record is added. A bad record or date aborts the
                    // whole load with an alert, leaving lista_operazioni partly filled and the
                    // table not yet rebound.
                    while (i < arrayJson.length()) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // The stored date comes as year-month-day and is shown as
                            // day-month-year.
                            String currentDate
                                    = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));

                            lista_operazioni.add(new ColumnTableOperazioniCantina(
                                    false,
                                    rec.getInt("id"),
                                    currentDate,
                                    rec.getString("cod_oper"),
                                    rec.getDouble("qta"),
                                    rec.getString("cod_tipo_vino"),
                                    rec.getInt("progressivo")
                            ));
                            i++;
                        } catch (org.json.JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        } catch (ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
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
        } catch (IOException ex) {
            Logger.getLogger(TabCERTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabCERTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        }

    }

    @FXML
    void btnSalvaMovimento(ActionEvent event) {

        try {

            controlIfChangeDate = false;

            // A date-change confirmation is asked only when editing. New operations always proceed
            // straight to lancio with controlIfChangeDate false.
            if (flag_modifica) {

                String data_oper = "";

                LocalDate enddtp = dtp_dataoper.getValue();

                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }

                boolean trap = check_idSian.isSelected();

                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);

                // If check_idSian is ticked, or the date is unchanged for the selected row, saving
                // needs no confirmation.
                if (trap || dater) {
                    controlIfChangeDate = false;

                    lancio();
                } else {
                    Optional<String> resultim;

                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");

                    resultim = dialogim.showAndWait();

                    // Every outcome of the dialog still calls lancio. Only the exact text PROCEDI
                    // (trimmed) sets controlIfChangeDate to true; a wrong word or a cancelled
                    // dialog saves with false.
                    if (resultim.isPresent()) {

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
                }
            } else {
                controlIfChangeDate = false;
                lancio();
            }
        } catch (org.json.JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        } catch (ParseException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    @FXML
    void modificaMovimentazione(ActionEvent event) {

        ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();

        if (oper != null) {
            try {

                // Product fields are locked while editing an existing operation.
                // btnNuovaOperazione unlocks them again.
                editText_prodotto2.setEditable(false);
                editText_prodotto1.setEditable(false);
                editText_prodotto3.setEditable(false);

                clearCampi();
                resetta();

                wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

                // This callback runs when the background task ends. wd is cleared in both branches
                // so the next edit creates a fresh dialog, and the error text is copied first
                // because wd is nulled before the alert.
                wd.addTaskEndNotification(result
                        -> {

                    if (wd.labelWord.contains("#ERR")) {

                        String h = wd.labelWord;

                        wd = null;
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                    }

                    wd = null;

                });

                wd.exec("123",
                        inputParam
                        -> {

                    try {
                        // idRowSelected is set inside the task, so the later date check in
                        // btnSalvaMovimento refers to the last row loaded for editing.
                        idRowSelected = oper.getColumn_id();

                        modifica(idRowSelected);

                    } catch (Exception ex) {
                        Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    return 1;
                });
            } catch (Exception ex) {
                Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);

            }
        }

    }

    public void refreshLista() throws JSONException {

        lista_operazioni.clear();

        // The list is replaced by a new instance rather than filled, so setItems must follow to
        // rebind the table. The negated WBS_SHOW_LISTE_OPERAZIONI is passed as the second
        // argument, which is 0 by default.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("AP", -WBS_SHOW_LISTE_OPERAZIONI);

        table_operazioni.setItems(lista_operazioni);

    }

    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();

            if (oper != null) {
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();

                List<Boolean> lastID = new ArrayList<>();
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                lastID.add(false);  //se mettere getlastID a true altrimento false

                // One select query is sent, and lastID holds a matching single false entry, so
                // each list passed to makeStringJsonDB has one item per query.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();

                    for (int i = 0; i < arrayJson.length(); i++) {

                        JSONObject rec = arrayJson.getJSONObject(i);

                        // Each linked document becomes "sigla ser/num date" followed by a newline.
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");

                    }

                    // Brackets and commas from List.toString are stripped so only the
                    // newline-separated lines remain. An empty result shows an empty message.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());

                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }

            }

        } catch (org.json.JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        } catch (java.text.ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }

    }
}
