package vin.conf;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.text.ParseException;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableLiquidazione;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchFiltroLiquidazioneController;

import static vin.Wbs.log;
import static vin.controller.FXMLDocumentController.GLOBAL_UTENTE;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;

public class ConfLiquidazioneController implements Initializable {

    //************************************** dichiarazione per la dialog
    @FXML
    private StackPane stack;
    @FXML
    private JFXTextField editText_valore;
    @FXML
    private TableView<ColumnTableLiquidazione> table;
    /**
     * These are the rows behind the table. They are replaced on every search that returns a
     * result.
     */
    private ObservableList<ColumnTableLiquidazione> lista_table = FXCollections.observableArrayList();
    ComboBox<String> edit = null;
    WorkIndicatorDialog wd = null;

    @FXML
    void btnPulisciPrezzi(ActionEvent event) throws JSONException, IOException {
        try {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text("Quale tipo di operazione si vuole effettuare ?"));
            // edit is a field. It is recreated every time the dialog opens, and it has to exist
            // before fillaCampiComboBoxPulisci fills it with the operation choices.
            edit = new ComboBox<>();
            fillaCampiComboBoxPulisci();
            edit.setCursor(Cursor.HAND);
            HBox lolo2 = new HBox();
            lolo2.getChildren().add(edit);
            lolo2.setSpacing(5);
            lolo2.setAlignment(Pos.CENTER);
            dialogLayout.setBody(lolo2);
            // The dialog is drawn over the stack pane injected from the FXML, so stack has to be
            // set before this button is used.
            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
            JFXButton btn = new JFXButton("OK");
            btn.setCursor(Cursor.HAND);
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // The selection is read when OK is pressed. If nothing was chosen it is null,
                    // and that null is passed on to pulisci.
                    String tipo = edit.getSelectionModel().getSelectedItem();
                    try {
                        // wd is a field, so it is shared. It is set to null when the task ends.
                        // The toast still reads wd's label, so it has to run before that reset.
                        wd = new WorkIndicatorDialog<>(editText_valore.getScene().getWindow(), "Caricamento in corso...");
                        wd.addTaskEndNotification((result) -> {
                            System.out.println(result);
                            toast.startToast(wd.labelWord, "INFORMAZIONE", "INFORMAZIONE");
                            wd = null;
                        });
                        // pulisci runs inside the worker dialog's task, not on the click handler.
                        // Its JSON and parse errors are only logged, and the task still returns 1,
                        // so the end notification fires whether or not it succeeded.
                        wd.exec("123", inputParam -> {
                            try {
                                pulisci(tipo);
                            } catch (JSONException | ParseException ex1) {
                                log.error("Class:ConfLiquidazioneController - " + GLOBAL_UTENTE + " " + ex1.getMessage());
                            }
                            return 1;
                        });
                    } catch (Exception ex) {
                        log.error("Class:ConfLiquidazioneController - " + GLOBAL_UTENTE + " - initialize()" + ex.getMessage());
                    }
                    // The choice dialog closes right after the task is started, without waiting
                    // for pulisci to finish. It also closes if starting the task failed.
                    dialog.close();
                }
            });
            JFXButton btn2 = new JFXButton("ANNULLA");
            btn2.setCursor(Cursor.HAND);
            btn2.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Cancelling only closes the dialog. No task is started and the table is left
                    // as it was.
                    dialog.close();
                }
            });
            btn.setPadding(new Insets(5));
            btn2.setPadding(new Insets(5));
            btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
            btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.getChildren().add(btn2);
            lolo.setSpacing(5);
            dialogLayout.setActions(lolo);
            // The container is set again with the same stack passed to the constructor, just
            // before the dialog is shown.
            dialog.setDialogContainer(stack);
            dialog.show();
        } catch (Exception ex) {
            log.error("Class:ConfLiquidazioneController - " + GLOBAL_UTENTE + " - acconto()" + ex.getMessage());
        }
    }

    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/SearchFiltroLiquidazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            // The FXML root has to be a Pane, or this cast fails and the whole search is only
            // logged.
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));
            SearchFiltroLiquidazioneController controller = loader.getController();
            // The window blocks all other windows of the application until it is closed.
            stage.initModality(Modality.APPLICATION_MODAL);//other windows can't be used until the dialog is closed.
            stage.setResizable(false);
            // This call blocks until the search window closes. That is why the controller's
            // arrJSON can be read right after it.
            stage.showAndWait();//otherwise use `stage.show()` to let dialog window still stay on top but do not block the use of other windows.
            if (controller.arrJSON != null) {
                // The table is cleared only when the search window returned a result. If the
                // window is closed with arrJSON still null, the rows already shown are kept.
                lista_table.clear();
                // Each record is converted on its own. A record with a missing key or a bad date
                // shows an error alert and is skipped, and the remaining records are still loaded.
                for (int i = 0; i < controller.arrJSON.length(); i++) {
                    try {
                        JSONObject rec = controller.arrJSON.getJSONObject(i);
                        String currentDate = util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                        // Each price is the amount divided by qta_netto, rounded to 3 decimals.
                        // For example, saldo 1250.5 over qta_netto 100 gives 12.505. A JSON null
                        // becomes the text "null", so it is rewritten to "0" before parsing.
                        // Because the division is in doubles, a zero or null qta_netto does not
                        // throw: it yields Infinity, or NaN when the amount is also zero.
                        String przsaldo = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("saldo").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // SALDO PREZZO MEDIO DEFINITIVO
                        // The same rule applies to acc1 through acc10. Each one is divided by the
                        // same qta_netto and rounded to 3 decimals, so only the amount field and
                        // the variable name change from line to line.
                        String przmedio1 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc1").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO PRIMA CARICAMENTO 
                        String przmedio2 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc2").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO SECONDO CARICAMENTO 
                        String przmedio3 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc3").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO TERZO CARICAMENTO 
                        String przmedio4 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc4").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO QUARTO CARICAMENTO 
                        String przmedio5 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc5").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO QUINTO CARICAMENTO 
                        String przmedio6 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc6").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO SESTO CARICAMENTO 
                        String przmedio7 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc7").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO SETTIMO CARICAMENTO 
                        String przmedio8 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc8").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO OTTAVO CARICAMENTO 
                        String przmedio9 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc9").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO NONO CARICAMENTO 
                        String przmedio10 = String.valueOf(util.MyMathRound((Double.parseDouble(rec.get("acc10").toString().replace("null", "0")) / Double.parseDouble(rec.get("qta_netto").toString().replace("null", "0"))), 3)); // PREZZO MEDIO DECIMO CARICAMENTO         
                        // The note is taken as it comes. If the JSON value is null, its text form
                        // "null" is trimmed and stored without being replaced.
                        String nota = rec.get("nota").toString().trim();
                        // Here the "null" text is replaced with an empty string, not "0", so empty
                        // cells show blank. Boolean fields that are null become "" and parse as
                        // false. The saldo flag is always passed as true, and saldo itself is
                        // passed twice.
                        lista_table.add(
                                new ColumnTableLiquidazione(rec.getInt("id"), rec.get("serie").toString(), rec.get("numeratore").toString(), currentDate, rec.get("conferente").toString(), rec.get("prodotto").toString(),
                                        rec.get("qta_netto").toString(), rec.get("prezzo").toString().replace("null", ""), rec.get("val1").toString().replace("null", ""),
                                        rec.get("acc1").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c1").toString().replace("null", "")), rec.get("val2").toString().replace("null", ""),
                                        rec.get("acc2").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c2").toString().replace("null", "")), rec.get("val3").toString().replace("null", ""),
                                        rec.get("acc3").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c3").toString().replace("null", "")), rec.get("val4").toString().replace("null", ""),
                                        rec.get("acc4").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c4").toString().replace("null", "")), rec.get("val5").toString().replace("null", ""),
                                        rec.get("acc5").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c5").toString().replace("null", "")), rec.get("val6").toString().replace("null", ""),
                                        rec.get("acc6").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c6").toString().replace("null", "")), rec.get("val7").toString().replace("null", ""),
                                        rec.get("acc7").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c7").toString().replace("null", "")), rec.get("val8").toString().replace("null", ""),
                                        rec.get("acc8").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c8").toString().replace("null", "")), rec.get("val9").toString().replace("null", ""),
                                        rec.get("acc9").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c9").toString().replace("null", "")), rec.get("val10").toString().replace("null", ""),
                                        rec.get("acc10").toString().replace("null", ""), Boolean.parseBoolean(rec.get("c10").toString().replace("null", "")), rec.get("saldo").toString().replace("null", ""),
                                        Boolean.parseBoolean("true"), rec.get("vals").toString().replace("null", ""), Boolean.parseBoolean(rec.get("s").toString().replace("null", "")), rec.get("data_reg").toString().replace("null", ""),
                                        rec.get("data_doc").toString().replace("null", ""), rec.get("serie_d").toString().replace("null", ""), rec.get("numero_d").toString().replace("null", ""),
                                        rec.get("saldo").toString().replace("null", ""), rec.get("id_doc1").toString().replace("null", ""), rec.get("id_doc2").toString().replace("null", ""),
                                        rec.get("id_doc3").toString().replace("null", ""), rec.get("id_doc4").toString().replace("null", ""), rec.get("id_doc5").toString().replace("null", ""),
                                        rec.get("id_doc6").toString().replace("null", ""), rec.get("id_doc7").toString().replace("null", ""), rec.get("id_doc8").toString().replace("null", ""),
                                        rec.get("id_doc9").toString().replace("null", ""), rec.get("id_doc10").toString().replace("null", ""), rec.get("docs").toString().replace("null", ""),
                                        rec.get("grado_babo").toString().replace("null", ""), Boolean.parseBoolean(rec.get("montegradi_boolean").toString().replace("null", "")), rec.get("obbiettivoliqui").toString().replace("null", ""),
                                        przsaldo, przmedio1, przmedio2, przmedio3, przmedio4,
                                        przmedio5, przmedio6, przmedio7, przmedio8, przmedio9,
                                        przmedio10, nota));
                    } catch (JSONException | ParseException ex) {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        log.error("Class:ConfLiquidazioneController - btnRicercaOperazione() " + ex.getMessage());
                    }
                }
            }
            // The table is refreshed even when nothing was loaded, so cells already on screen
            // redraw against the current list.
            table.refresh();
        } catch (Exception ex) {
            log.error("Class:ConfLiquidazioneController - btnRicercaOperazione()" + ex.getMessage());
        }
    }

}
