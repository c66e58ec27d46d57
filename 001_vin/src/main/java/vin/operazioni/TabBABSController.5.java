package vin.operazioni;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;

public class TabBABSController implements Initializable {

    @FXML
    public Label label_Sian;

    @FXML
    public CheckBox check_idSian;

    @FXML
    public TextField editText_prodotto3;

    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    public boolean flag_modifica = false;

    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();

    WorkIndicatorDialog wd = null;

    boolean flg_richiestamodificamexaldoc = false;

    

    private void riempiEsoneroDeroga() throws JSONException {
        lista_esoneroderoga.clear();
        // The leading null entry gives the list an empty first choice, so real codes start at
        // index 1.
        lista_esoneroderoga.add(null);
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<List<String>> key_value_insert = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // The server reports failures in the response text with an "#ERR:" marker rather than by
        // throwing.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_esoneroderoga.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

    }

    public void clearCampi() {
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
        
    }

    private void lancio() {

        try {
            HashMap lis= FXMLDocumentController.util.getParameters();
            // Throws NullPointerException if the parameter map has no RICHIESTA_DOCMEXAL_MODIFICA
            // entry.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // Cancelling or closing the dialog leaves flg_richiestamodificamexaldoc unchanged
                // rather than resetting it to false.
                if (result.isPresent()) {
                    if (result.get() == ButtonType.OK) {
                        flg_richiestamodificamexaldoc = true;
                    }
                }
            } else {
                // Plain saves, or edits with the parameter off, never ask to overwrite the
                // documents.
                flg_richiestamodificamexaldoc = false;
            }

            // The dialog needs the table's window, so this runs only once the table is in a shown
            // scene.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            // Runs after the background task; errors are detected only through the "#ERR" text
            // left in labelWord.
            wd.addTaskEndNotification((result) -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    // Cleared before the alert so a new operation can start while the error is
                    // shown; it is cleared again below.
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        // The form is reset and flag_modifica dropped before refreshLista, so the
                        // reloaded list is not tied to the edited row.
                        resetta();
                        editText_prodotto3.setEditable(true);
                        clearCampi();
                        flag_modifica = false;
                        refreshLista();
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;
            });
            // Exceptions from salva are only logged and the task still returns 1, so completion is
            // always signalled; a failure reaches the user only if it sets labelWord.
            wd.exec("123", inputParam -> {

                try {
                    salva();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        } catch (IOException ex) {
            Logger.getLogger(TabBABSController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabBABSController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabBABSController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Deletes the given row in the background, then resets the form the same way a save does.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {

        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    editText_prodotto3.setEditable(true);
                    clearCampi();
                    resetta();
                    refreshLista();
                    flag_modifica = false;
                    // Repeats what clearCampi already set; the visible result is the same either
                    // way.
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);

                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
        wd.exec("123", inputParam -> {
            try {
                // The row id is read inside the task, so oper must stay valid until the task runs.
                int id_delete = oper.getColumn_id();
                elimina(id_delete);

            } catch (IOException | URISyntaxException | JSONException ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        }
        );

    }

}
