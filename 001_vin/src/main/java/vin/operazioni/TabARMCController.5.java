package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import org.json.JSONException;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;

/**
 * Controller for a cantina-operations tab. Save and delete run in a WorkIndicatorDialog, and the
 * end callback refreshes the form and the table only when no "#ERR" text was left in wd.labelWord.
 */
public class TabARMCController implements Initializable {

    @FXML
    private Label label_Sian;
    @FXML
    private CheckBox check_idSian;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    public boolean flag_modifica = false;

    WorkIndicatorDialog wd = null;

    boolean flg_richiestamodificamexaldoc = false;

    /**
     * Hides the Sian checkbox and label and puts the checkbox back to text "0", unselected.
     */
    public void clearCampi() {

        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    }

    /**
     * Asks about overwriting Mexal documents only when editing and the RICHIESTA_DOCMEXAL_MODIFICA
     * parameter is true. Otherwise the flag is forced to false, so an earlier answer never carries
     * over.
     */
    private void lancio() {

        try {

            HashMap lis = FXMLDocumentController.util.getParameters();

            // Throws NullPointerException if the parameter is absent, because toString() is called
            // on the map value with no null check.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());

            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // Closing the dialog or choosing Cancel leaves the flag as it was before this
                // call.
                if (result.isPresent() && result.get() == ButtonType.OK) {
                    flg_richiestamodificamexaldoc = true;
                }
            } else {
                flg_richiestamodificamexaldoc = false;
            }

            wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result1 -> {
                // The worker reports failure only through the "#ERR" prefix in labelWord, so this
                // check must stay in step with the prefix written in the catch blocks.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    // wd is cleared before the alert is shown. The assignment after the if/else
                    // clears it again on both paths.
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    // Action after work
                    try {
                        editText_prodotto1.setEditable(true);
                        editText_prodotto2.setEditable(true);
                        editText_prodotto3.setEditable(true);
                        clearCampi();
                        resetta();
                        refreshLista();
                        // Edit mode ends only after the form and the list have been reset.
                        flag_modifica = false;
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex1) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                }
                wd = null;
            });
            wd.exec("123", inputParam -> {
                try {
                    // Completable task
                    salva();
                } catch (Exception ex1) {
                    // The exception is caught here instead of being thrown from the task. The end
                    // callback then sees "#ERR" and shows the error.
                    wd.labelWord = "#ERR:" + ex1.toString();
                    Logger.getLogger(ConfStampaPrevisioniController.class
                            .getName()).log(Level.SEVERE, null, ex1);
                }
                return 1;
            });

        } catch (IOException ex) {
            // wd is still null if the failure happens before the dialog is built, so the message
            // is only logged.
            if (wd != null) {
                wd.labelWord = "#ERR:" + ex.toString();
            }
            Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            if (wd != null) {
                wd.labelWord = "#ERR:" + ex.toString();
            }
            Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            if (wd != null) {
                wd.labelWord = "#ERR:" + ex.toString();
            }
            Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Deletes the row with the id of oper.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                // Action after work
                try {
                    editText_prodotto2.setEditable(true);
                    editText_prodotto1.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    clearCampi();
                    resetta();
                    refreshLista();
                    flag_modifica = false;
                    // Repeats what clearCampi() just did.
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
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class
                        .getName()).log(Level.SEVERE, null, ex);
            }

            return 1;
        });

    }

}
