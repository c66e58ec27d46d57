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

public class TabSPABController implements Initializable {

    int idRowSelected = 0;
    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;

    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodotto5;

    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    public boolean flag_modifica = false;
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    boolean controlIfChangeDate = false;

    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "", categoria = "", um = "", error = "";
        double massa = 0;
        // An empty product name skips all lookups, so the unit stays "" and no conversion or
        // residue check applies.
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            // When the product lookup returns an "#ERR" string, the density stays 0 and every
            // later branch treats kg and L as the same number.
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    // If the array holds several records, the last one's density wins; an empty
                    // array leaves the density at 0.
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        // kg <-> L conversion through the product's density
        double qtaKg = 0, qtaL = 0;
        // The edited column's header text decides the direction: a header containing "kg" means
        // the new value is kilograms and litres are derived, otherwise the value is litres and
        // kilograms are derived.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                // A density of 99 or more is not used as a divisor; the quantity is copied
                // unchanged, so kg and L end up equal.
                if (massa < 99) {
                    // Example: 150 kg with a density of 0.75 gives 200.000 L, rounded to 3
                    // decimals.
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg) / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL) * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        // The residue check runs only for new operations; while editing an existing one the value
        // is stored without it.
        if (!flag_modifica) {

            if (GESTIONE_VASCHE) {
                // The check applies only when the quantity can be expressed in litres: either the
                // unit is litres or it is kilograms with a known density.
                if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                    // The residue is scaled by 100 before comparing. Example: a residue of 12.5
                    // allows up to 1250.000 L.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    // The comparison always uses litres, so a value typed in kg is first converted
                    // through the density.
                    if (qtaL <= fr) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((Double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast((String) error, "ERRORE", "ERRORE");
                        // On rejection nothing is written to the row, so the cell keeps its
                        // previous value.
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

        // Only the counterpart column is recomputed here; the edited column was already set from
        // the raw new value above.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            // Rounding up applies only to the derived kg value, never to a kg value typed in
            // directly.
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling((qtaKg));
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Same flow as the litre handler, except the raw value is written into the kg column; the
     * final block then fills the other unit.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "", categoria = "", um = "", error = "";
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

        double qtaKg = 0, qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg) / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL) * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        // As in the litre handler, editing an existing operation bypasses the residue limit.
        if (!flag_modifica) {

            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                    // Residue times 100, compared against litres, as in the litre handler.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((Double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast((String) error, "ERRORE", "ERRORE");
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

        // The derived unit overwrites the counterpart column; with KG_ROUNDUP the derived kg is
        // rounded up.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling((qtaKg));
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
            if (resultim.isPresent()) {
                // Deletion goes ahead only when the typed text is exactly "PROCEDI" after
                // trimming; cancelling or any other text does nothing.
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
                // Opens the manual from the "doc" folder under the working directory, joined with
                // the separator the utility returns for the OS.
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
            editText_prodotto5.setEditable(true);
            editText_prodotto2.setEditable(true);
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
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);

            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));

            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
            // "SB" selects which operation type the search dialog lists, matching the code used by
            // refreshLista.
            controller.setOperazione("SB");

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            // showAndWait blocks until the modal search dialog closes, so the result below is read
            // only after the user has finished.
            stage.showAndWait();

            String resultJSON = (String) controller.getResult();
            // An empty result means nothing was chosen, so the normal list is reloaded.
            if (resultJSON.equals("")) {
                refreshLista();
            } else {
                String r = "";
                if (!resultJSON.equals("#ERR:")) {
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
                        } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            // A malformed record stops the load with the list partly filled, and
                            // the table is not rebound to it.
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

    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            try {
                // Reset on every save so a confirmation from an earlier edit cannot carry over.
                controlIfChangeDate = false;
                if (!flag_modifica) {
                    controlIfChangeDate = false;
                    lancio();
                } else {
                    String data_oper = "";
                    LocalDate enddtp = dtp_data.getValue();
                    if (enddtp != null) {
                        data_oper = enddtp.toString();
                    }
                    boolean trap = check_idSian.isSelected();
                    boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                    // Only an edit that is not flagged by the checkbox and whose date differs from
                    // the stored one asks for confirmation.
                    if (!trap && !dater) {
                        TextInputDialog dialogim = new TextInputDialog("");
                        dialogim.setTitle("SICUREZZA");
                        dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                        dialogim.setContentText("Password (PROCEDI):");
                        Optional<String> resultim = dialogim.showAndWait();
                        if (resultim.isPresent()) {
                            if (resultim.get().trim().trim().equals("PROCEDI")) {
                                // Typing "PROCEDI" sets controlIfChangeDate, which salva reads;
                                // any other answer still saves, just without that flag.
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
                }
            } catch (ParseException | JSONException ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
            }
        } catch (Exception ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;

    private void lancio() {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // Throws a NullPointerException if the parameter is missing, which the catch blocks
            // below do not handle.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);

                Optional<ButtonType> result = alert.showAndWait();
                // The overwrite flag is set only on OK; cancelling leaves it at its previous
                // value, not false.
                if (result.isPresent() && result.get() == ButtonType.OK) {
                    flg_richiestamodificamexaldoc = true;
                }
            } else {
                flg_richiestamodificamexaldoc = false;
            }
            // The dialog runs the save as a background task; the notification below runs when it
            // ends.
            wd = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result1 -> {
                // Errors come back through the dialog's label text with an "#ERR" marker rather
                // than as exceptions.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        resetta();
                        editText_prodotto2.setEditable(true);
                        clearCampi();
                        // The form goes back to insert mode only after a successful save; after an
                        // error the edit state is kept.
                        flag_modifica = false;
                        editText_prodotto5.setEditable(true);
                        refreshLista();
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex1) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                }
                wd = null;
            });
            wd.exec("123", inputParamm -> {
                try {
                    // Exceptions from salva are only logged; the task still returns 1, so the end
                    // notification runs anyway.
                    salva();
                } catch (Exception ex1) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex1);
                }
                return 1;
            });
        } catch (IOException ex) {
            Logger.getLogger(TabSPABController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabSPABController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabSPABController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        wd = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    resetta();
                    editText_prodotto2.setEditable(true);
                    clearCampi();
                    flag_modifica = false;
                    refreshLista();
                    editText_prodotto5.setEditable(true);
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex1) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                }
            }
            wd = null;
        });
        wd.exec("123", inputParamm -> {
            try {
                try {
                    // Any failure during deletion is swallowed, so success is signalled only by
                    // the absence of "#ERR" in the label.
                    int id_delete = oper.getColumn_id();
                    elimina(id_delete);
                } catch (Exception e) {
                }
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            try {
                // Product fields are locked while editing so the product of an existing operation
                // cannot be changed.
                editText_prodotto5.setEditable(false);
                editText_prodotto2.setEditable(false);
                clearCampi();
                resetta();
                refreshLista();
                // idRowSelected is kept for the later save, where it is used to compare dates.
                idRowSelected = oper.getColumn_id();
                wd = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    if (wd.labelWord.contains("#ERR")) {
                        String h = wd.labelWord;
                        wd = null;
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                    }
                    wd = null;
                });
                wd.exec("123", inputParamm -> {
                    try {
                        modifica(idRowSelected);
                    } catch (Exception ex1) {
                        Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                    return 1;
                });
            } catch (JSONException ex) {
                Logger.getLogger(TabSPABController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        // The list object is replaced rather than refilled, so the table is rebound to the new
        // instance; a negative setting value is passed negated.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("SB", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }
}
