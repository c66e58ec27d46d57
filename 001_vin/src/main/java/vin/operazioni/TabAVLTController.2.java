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

import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;

public class TabAVLTController implements Initializable {

    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    public boolean flag_modifica = false;
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;
    int idRowSelected = 0;

    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    boolean controlIfChangeDate = false;

    /**
     * Handles an edit in either quantity column of the pool table and keeps the kg and litre
     * values of the row consistent. The column is told apart only by whether its header text
     * contains "kg". The density comes from the product's SIAN record and is used only when the
     * product category's unit is kg.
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
        double massa = 0.0d;
        // An empty product skips the lookups, so um stays "" and massa stays 0. Both quantities
        // then take the typed value unchanged.
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0d;
            // Any "#ERR" in the lookup result leaves massa at 0. If the array has several records,
            // the last one's sian_massa_volumica wins.
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0.0;
        double qtaL = 0.0;

        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (Double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                // Densities of 99 or more are not used as a factor, and kg and L are taken as
                // equal. Otherwise, for example, 100 kg at a density of 1.25 gives 80.000 L,
                // rounded to 3 decimals.
                if (massa < 99.0d) {
                    qtaL = util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = (Double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.0d) {
                    qtaKg = util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        // The residuo limit applies only to new entries with tank handling on, and only when the
        // unit can be expressed in litres. Edits of an existing operation skip it.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    // residuo is scaled by 100 before the comparison. For example, a residuo of
                    // 2.5 allows up to 250 L, and the test is always made on the litre figure.
                    double fr = util.MyMathRound(residuo * 100.0d, 3);
                    if (qtaL <= fr) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        toast.startToast(error, "ERRORE", "ERRORE");
                        // On rejection, nothing is written to the row and the other column is not
                        // recomputed.
                        return;
                    }
                } else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
                }
            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
            }
        } else {
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
        }

        // Only the column that was not edited gets the derived value. The kg ceiling applies only
        // when the value was typed in litres.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Same conversion and residuo check as caricoControlloL, but the typed value is stored through
     * setColumn_qtaKg.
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
        double massa = 0.0d;
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto);
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0d;
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0.0;
        double qtaL = 0.0;

        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (Double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.0d) {
                    qtaL = util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = (Double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.0d) {
                    qtaKg = util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    // residuo times 100 is compared with the litre figure, even when the edit was
                    // made in kg.
                    double fr = util.MyMathRound(residuo * 100.0d, 3);
                    if (qtaL <= fr) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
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
                qtaKg = util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Deletes the operation on the work dialog's task. The end notification runs after the task.
     * An error is detected only through a "#ERR" text in wd.labelWord, because exceptions thrown
     * by elimina are logged inside the task and the task still returns 1.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {

        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {

                try {
                    editText_prodotto2.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    // The form reset, list reload and SIAN checkbox reset run only when the delete
                    // reported no error.
                    clearCampi();
                    resetta();
                    refreshLista();
                    flag_modifica = false;
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");

                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class
                            .getName()).log(Level.SEVERE, null, ex);
                }

            }
            // wd is cleared on both paths, so each launch builds a new dialog.
            wd = null;
        });

        wd.exec("123", inputParam -> {
            try {
                int id_delete = oper.getColumn_id();
                elimina(id_delete);

            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class
                        .getName()).log(Level.SEVERE, null, ex);
            }

            return 1;

        });

    }

    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();
        // Nothing happens with no selected row. The delete runs only when the dialog text,
        // trimmed, is exactly "PROCEDI". Cancel or any other text leaves the row in place.
        if (oper != null) {

            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent()) {
                if (resultim.get().trim().equals("PROCEDI")) {
                    lancioElimina(oper);
                }
            }

        }
    }

    @FXML
    private void btnInfoAction(ActionEvent event) {

        try {
            // Opens the manual from the doc folder under the working directory. When the desktop
            // API is unsupported, nothing happens and no message is shown.
            if (Desktop.isDesktopSupported()) {
                String br = util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);
            clearCampi();
            resetta();
            // Any failure while resetting the form is swallowed silently.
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
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = loader.getController();
            // "AV" selects which operations the search dialog covers. The dialog is modal, so
            // getResult is read only after it closes.
            controller.setOperazione("AV");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            String resultJSON = controller.getResult();

            // An empty result means no search was made, and the normal list is reloaded. A "#ERR:"
            // result is shown with the prefix stripped.
            if (resultJSON.equals("")) {
                refreshLista();
            } else {
                String r = "";
                if (!resultJSON.contains("#ERR:")) {

                    lista_operazioni.clear();
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {

                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String currentDate = util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(Boolean.FALSE, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
                        } catch (JSONException | ParseException ex) {
                            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            // One unparsable record aborts the whole load. The form is then not
                            // reset, and the table keeps its previous items while lista_operazioni
                            // stays partly filled.
                            return;
                        }

                    }
                    table_operazioni.setItems(lista_operazioni);
                } else {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }

            clearCampi();
            resetta();

        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * controlIfChangeDate becomes true only when editing, with the SIAN checkbox unticked, a date
     * different from the stored one, and "PROCEDI" confirmed. Every path still calls lancio, so
     * refusing only leaves the flag false and does not cancel the save.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            controlIfChangeDate = false;
            if (flag_modifica) {

                String data_oper = "";
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    // With no date picked, data_oper stays "" for the same-date check.
                    data_oper = enddtp.toString();
                }
                boolean trap = check_idSian.isSelected();
                boolean dater = util.checkIFSameDate(idRowSelected, data_oper);
                if (!trap && !dater) {

                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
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
                } else {
                    controlIfChangeDate = false;
                    lancio();
                }
            } else {
                controlIfChangeDate = false;
                lancio();
            }
        } catch (ParseException | JSONException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Saves on the work dialog's task. The Mexal overwrite question is asked only when editing and
     * when the RICHIESTA_DOCMEXAL_MODIFICA parameter parses as true. A missing parameter throws
     * before anything is saved.
     */
    private void lancio() {
        try {
            HashMap lis = util.getParameters();
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);

                Optional<ButtonType> result = alert.showAndWait();
                // Only an explicit OK sets the flag. Closing or cancelling the alert leaves
                // flg_richiestamodificamexaldoc as it was.
                if (result.isPresent() && result.get() == ButtonType.OK) {
                    flg_richiestamodificamexaldoc = true;
                }
            } else {
                flg_richiestamodificamexaldoc = false;
            }

            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification((result) -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {

                    try {
                        resetta();
                        editText_prodotto2.setEditable(true);
                        editText_prodotto3.setEditable(true);
                        clearCampi();
                        refreshLista();
                        flag_modifica = false;
                        toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");

                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class
                                .getName()).log(Level.SEVERE, null, ex);
                    }

                }
                wd = null;
            });

            // Exceptions from salva are logged inside the task, and the end notification then
            // takes the success path unless labelWord holds "#ERR".
            wd.exec("123", inputParam -> {
                try {
                    salva();

                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class
                            .getName()).log(Level.SEVERE, null, ex);
                }

                return 1;

            });
        } catch (IOException ex) {
            Logger.getLogger(TabAVLTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabAVLTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabAVLTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Locks the product fields so an edit cannot change the product, then loads the selected
     * operation through modifica on the work dialog.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {

        ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            try {

                editText_prodotto2.setEditable(false);
                editText_prodotto3.setEditable(false);
                clearCampi();
                resetta();
                refreshLista();

                // The id is kept in a field because btnSalvaMovimento later compares the picked
                // date with the date stored for this id.
                idRowSelected = oper.getColumn_id();

                wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification((result) -> {
                    if (wd.labelWord.contains("#ERR")) {
                        String h = wd.labelWord;
                        wd = null;
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                    }
                    wd = null;
                });

                wd.exec("123", inputParam -> {
                    try {
                        modifica(idRowSelected);
                    } catch (Exception ex) {
                        Logger.getLogger(ConfStampaPrevisioniController.class
                                .getName()).log(Level.SEVERE, null, ex);
                    }

                    return 1;

                });
            } catch (JSONException ex) {
                Logger.getLogger(TabAVLTController.class
                        .getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * The shown window is the last WBS_SHOW_LISTE_OPERAZIONI units, so the value is passed
     * negated. The field starts at 0 and is not changed in this class.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        // The search returns a new list object, so only the old list is cleared. The table must be
        // pointed at the new instance again, or it would keep showing the emptied one.
        lista_operazioni = ricerca.refreshListaOperazioni("AV", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

}
