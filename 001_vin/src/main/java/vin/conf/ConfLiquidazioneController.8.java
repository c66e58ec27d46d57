package vin.conf;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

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
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import org.json.JSONException;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableLiquidazione;
import vin.Wbs;
import vin.controller.FXMLDocumentController;

public class ConfLiquidazioneController implements Initializable {

    @FXML
    private TableView<ColumnTableLiquidazione> table;
    @FXML
    private JFXCheckBox chk_montegradi;

    /**
     * Backing list for the table. Selection and slot state are read from its row objects, not from
     * the table's selection model.
     */
    private ObservableList<ColumnTableLiquidazione> lista_table = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_docrevedit = FXCollections.observableArrayList();
    /**
     * Combo shared between the dialogs and the fill methods. Each button handler rebuilds it
     * before the matching fill method runs.
     */
    ComboBox<String> edit = null;
    /**
     * Combo whose items the revision-document fill checks against. It must be set before
     * fillaCampiComboBoxRevisioneDoc is called.
     */
    ComboBox<CodiceDescrizioneComboBox> edit_rev = null;

    @FXML
    private StackPane stack;    
    
    /**
     * Adds one entry to lista_docrevedit for each document slot C1 to C10 and S that has an id.
     * The slot code is the description and the document id is the code. A value that is empty, or
     * holds only the text "null", counts as no document. Slots are checked in a fixed order, C1
     * first and S last, so entries appear in that order.
     */
    private void fillaCampiComboBoxRevisioneDoc(ColumnTableLiquidazione liqui) {

        // replace("null", "") makes a value stored as the text "null" count the same as an empty
        // one. A real Java null here would throw a NullPointerException.
        if (!liqui.getColumn_idDoc1().replace("null", "").equals("")) {
            // The entry is added only when the slot code is not already listed among edit_rev's
            // items. edit_rev must be set before this runs, or getItems() throws.
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C1")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc1(),
                                    "C1"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc1(),
                                "C1"));
            }
        }

        if (!liqui.getColumn_idDoc2().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C2")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc2(),
                                    "C2"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc2(),
                                "C2"));
            }
        }

        if (!liqui.getColumn_idDoc3().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C3")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc3(),
                                    "C3"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc3(),
                                "C3"));
            }
        }

        if (!liqui.getColumn_idDoc4().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C4")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc4(),
                                    "C4"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc4(),
                                "C4"));
            }
        }

        if (!liqui.getColumn_idDoc5().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C5")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc5(),
                                    "C5"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc5(),
                                "C5"));
            }
        }

        if (!liqui.getColumn_idDoc6().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C6")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc6(),
                                    "C6"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc6(),
                                "C6"));
            }
        }

        if (!liqui.getColumn_idDoc7().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C7")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc7(),
                                    "C7"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc7(),
                                "C7"));
            }
        }

        if (!liqui.getColumn_idDoc8().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C8")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc8(),
                                    "C8"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc8(),
                                "C8"));
            }
        }

        if (!liqui.getColumn_idDoc9().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C9")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc9(),
                                    "C9"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc9(),
                                "C9"));
            }
        }

        if (!liqui.getColumn_idDoc10().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("C10")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDoc10(),
                                    "C10"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDoc10(),
                                "C10"));
            }
        }

        if (!liqui.getColumn_idDocS().replace("null", "").equals("")) {
            if (edit_rev.getItems() != null) {
                int items = 1;
                if (!edit_rev.getItems().contains("S")) {
                    items = 2;
                }

                if (items == 2) {
                    lista_docrevedit.add(
                            new CodiceDescrizioneComboBox(
                                    liqui.getColumn_idDocS(),
                                    "S"));
                }
            } else {
                lista_docrevedit.add(
                        new CodiceDescrizioneComboBox(
                                liqui.getColumn_idDocS(),
                                "S"));
            }
        }
    }    
    /**
     * Fills the edit combo with the slot codes C1 to C10 and S that at least one checked row can
     * still act on. For a slot to qualify, its flag on that row must be false and its amount must
     * be greater than zero. Each code is added at most once, however many rows qualify. The order
     * follows the first row that qualifies, then the slot order within that row.
     */
    private void fillaCampiComboBoxPulisci() {
        for (int i = 0; i < lista_table.size(); i++) {

            if (lista_table.get(i).getColumn_checked()) {

                if (!lista_table.get(i).getColumn_c1()) {
                    // The amount is stored as text. Double.parseDouble throws
                    // NumberFormatException on non-numeric text and NullPointerException on null,
                    // which aborts the whole fill. Zero or negative amounts never add a code.
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc1()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            // The contains check keeps each code unique in the combo.
                            if (!edit.getItems().contains("C1")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C1");
                            }
                        } else {
                            edit.getItems().add("C1");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c2()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc2()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C2")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C2");
                            }
                        } else {
                            edit.getItems().add("C2");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c3()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc3()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C3")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C3");
                            }
                        } else {
                            edit.getItems().add("C3");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c4()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc4()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C4")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C4");
                            }
                        } else {
                            edit.getItems().add("C4");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c5()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc5()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C5")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C5");
                            }
                        } else {
                            edit.getItems().add("C5");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c6()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc6()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C6")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C6");
                            }
                        } else {
                            edit.getItems().add("C6");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c7()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc7()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C7")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C7");
                            }
                        } else {
                            edit.getItems().add("C7");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c8()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc8()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C8")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C8");
                            }
                        } else {
                            edit.getItems().add("C8");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c9()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc9()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C9")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C9");
                            }
                        } else {
                            edit.getItems().add("C9");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_c10()) {
                    if (Double.parseDouble(lista_table.get(i).getColumn_acc10()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("C10")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("C10");
                            }
                        } else {
                            edit.getItems().add("C10");
                        }
                    }
                }
            }

            if (lista_table.get(i).getColumn_checked()) {
                if (!lista_table.get(i).getColumn_s()) {
                    // The S slot uses the saldo amount and the s flag, not an acc field.
                    if (Double.parseDouble(lista_table.get(i).getColumn_saldo()) > 0) {
                        if (edit.getItems() != null) {
                            int items = 1;
                            if (!edit.getItems().contains("S")) {
                                items = 2;
                            }

                            if (items == 2) {
                                edit.getItems().add("S");
                            }
                        } else {
                            edit.getItems().add("S");
                        }
                    }
                }
            }
        }
    }
    /**
     * Runs the chosen operation on the checked rows, then reloads the rows and reports the
     * outcome. If no row is checked, nothing happens: no temporary table work, no window and no
     * message.
     */
    private void contabilizza(String tipologia) throws JSONException, ParseException, IOException {
        int tui = 0;
        for (int i = 0; i < lista_table.size(); i++) {
            if (lista_table.get(i).getColumn_checked()) {
                tui++;
            }
        }

        if (tui > 0) {
            // The temporary table is emptied before it is filled, so rows from an earlier run
            // never mix with the current selection.
            deleteTemporaryTableSelected();
            createTemporaryTableSelected(tipologia);

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/conf/ConfFinestraAccontoSaldo.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setScene(new Scene((Pane) loader.load()));
            ConfFinestraAccontoSaldoController controller = loader.<ConfFinestraAccontoSaldoController>getController();

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.DECORATED);
            stage.setResizable(false);
            // showAndWait blocks until the modal window closes, so the state read next is always
            // the one left by that window.
            stage.showAndWait();

            String state = controller.getState();

            // The temporary table is emptied again once the window closes, so the selection does
            // not outlive this operation.
            deleteTemporaryTableSelected();
            String ander = "";

            // The bound is <= size on purpose: the extra pass closes the parenthesis. With ids 4,
            // 7 and 9 the filter is " AND ( id=4 OR id=7 OR id=9 )". Every row in the list is
            // included, checked or not, so the whole view is reloaded. The caller only gets here
            // when the list holds at least one row, so index 0 exists.
            for (int i = 0; i <= lista_table.size(); i++) {
                if (i == 0) {
                    ander += " AND ( id=" + lista_table.get(i).getColumn_id();
                } else if (i == lista_table.size()) {
                    ander += " )";
                } else {
                    ander += " OR id=" + lista_table.get(i).getColumn_id();
                }
            }

            settaLista(ander, true);

            // An empty state means success and shows a toast. A state containing "#ERR" opens an
            // error alert. Any other text is shown as information.
            if (!state.equals("")) {
                if (state.contains("#ERR")) {
                    FXMLDocumentController.util.alertWindow(stack, state, "ERRORE", "ERRORE");
                } else {
                    FXMLDocumentController.util.alertWindow(stack, state, "information", "information");
                }
            } else {
                FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
            }
        }
    }    
    /**
     * Opens a dialog where the user picks the operation type, then runs contabilizza with the
     * choice. A fresh combo replaces edit each time, so items from an earlier dialog never carry
     * over.
     */
    @FXML
    void btnAccontoSaldo(ActionEvent event) throws IOException, ParseException, JSONException {

        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("Quale tipo di operazione si vuole effettuare ?"));
        edit = new ComboBox();
        fillaCampiComboBoxContabilizza();
        edit.setCursor(Cursor.HAND);

        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);

        dialogLayout.setBody(lolo2);

        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(
                new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                String tipo = "";
                // With no selection, the type passed on is the empty string rather than null.
                if (edit.getSelectionModel().getSelectedItem() != null)
                {
                    tipo = edit.getSelectionModel().getSelectedItem();
                }

                try {
                    // Checked exceptions are only logged, and the dialog closes either way. A
                    // failure therefore shows the user no message from this handler.
                    contabilizza(tipo);
                } catch (JSONException | ParseException | IOException ex) {
                    Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - initialize()" + ex.getMessage());
                }

                // The dialog closes only after contabilizza returns. That includes the modal
                // window it opens, so this dialog stays behind it until then.
                dialog.close();
            };
        });

        JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        btn2.setOnAction(
                new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                dialog.close();
            };
        });

        btn.setPadding(new Insets(5, 5, 5, 5));
        btn2.setPadding(new Insets(5, 5, 5, 5));

        btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
        btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

        HBox lolo = new HBox();
        lolo.getChildren().add(btn);
        lolo.getChildren().add(btn2);
        lolo.setSpacing(5);

        dialogLayout.setActions(lolo);

        // The dialog is attached to stack, which also hosts the alerts shown by contabilizza.
        dialog.setDialogContainer(stack);
        dialog.show();
    }
    /**
     * Clears the check on every row. Rows hold their own checked state, so refresh() is needed for
     * the table to redraw them. The montegradi checkbox is left as it is.
     */
    @FXML
    void btnDeseleziona(ActionEvent event) {
        for (int i = 0; i < lista_table.size(); i++) {
            lista_table.get(i).setColumn_checked(false);
        }
        table.refresh();
    }
    /**
     * Checks every row. The montegradi checkbox is turned on if any row has the montegradi flag.
     * This method never turns it off, so an earlier selection stays in place.
     */
    @FXML
    void btnSeleziona(ActionEvent event) {

        for (int i = 0; i < lista_table.size(); i++) {

            if (lista_table.get(i).getColumn_montegradiboolean()) {
                chk_montegradi.setSelected(true);
            }

            lista_table.get(i).setColumn_checked(true);
        }
        // Redraws the table, since changing a row object does not notify the table by itself.
        table.refresh();
    }
    /**
     * Same dialog layout as btnAccontoSaldo, but the combo is filled with delete options and OK
     * runs elimnina.
     */
    @FXML
    void btnElimina(ActionEvent event) {

        JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("Quale tipo di operazione si vuole effettuare ?"));
        edit = new ComboBox();
        fillaCampiComboBoxDelete();
        edit.setCursor(Cursor.HAND);

        HBox lolo2 = new HBox();
        lolo2.getChildren().add(edit);
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);

        dialogLayout.setBody(lolo2);

        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn = new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
        btn.setOnAction(
                new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                // Unlike the acconto/saldo dialog, no default is applied here, so the type is null
                // when nothing is selected.
                String tipo = edit.getSelectionModel().getSelectedItem();

                try {
                    elimnina(tipo);
                } catch (Exception ex) {
                    Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - initialize()" + ex.getMessage());
                }

                dialog.close();
            };
        });

        JFXButton btn2 = new JFXButton("ANNULLA");
        btn2.setCursor(Cursor.HAND);
        btn2.setOnAction(
                new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                dialog.close();
            };
        });

        btn.setPadding(new Insets(5, 5, 5, 5));
        btn2.setPadding(new Insets(5, 5, 5, 5));

        btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
        btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

        HBox lolo = new HBox();
        lolo.getChildren().add(btn);
        lolo.getChildren().add(btn2);
        lolo.setSpacing(5);

        dialogLayout.setActions(lolo);

        dialog.setDialogContainer(stack);
        dialog.show();
    }
}
