package vin.conf;

import com.jfoenix.controls.JFXButton;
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
    
    /**
     * These are the rows shown in the table. The three fill methods read only the rows whose
     * checked flag is true.
     */
    private ObservableList<ColumnTableLiquidazione> lista_table = FXCollections.observableArrayList();
    
    /**
     * The revision combo box is bound to this list, so clearing it also empties the combo box.
     */
    private ObservableList<CodiceDescrizioneComboBox> lista_docrevedit = FXCollections.observableArrayList();
    
    /**
     * Every fill method writes into this combo box, so it must be created before any of them is
     * called.
     */
    ComboBox<String> edit = null;
    
    ComboBox<CodiceDescrizioneComboBox> edit_rev = null;
    
    @FXML
    private StackPane stack;
    
    //riempio resto campi combobox
    private void fillaCampiComboBox() {
        // Offers a code for each checked row whose flag for that code is true and whose amount is
        // above zero. Codes keep first-seen order: rows in table order, and within a row C1 to C10
        // and then S. Double.parseDouble throws NumberFormatException when an amount string is
        // null or not numeric, which stops the whole fill. The edit combo box must be created
        // before this runs.
        for (int i = 0; i < lista_table.size(); i++) {
            //C1
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c1() == true && Double.parseDouble(lista_table.get(i).getColumn_acc1()) > 0) {
                    if (edit.getItems() != null) {
                        // A result of 2 means the code is not yet in the list, so each code is
                        // added at most once across all rows.
                        int items = edit.getItems().contains("C1") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C1");
                        }
                    } else {
                        edit.getItems().add("C1");
                    }
                }
            }
            
            //C2
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c2() == true && Double.parseDouble(lista_table.get(i).getColumn_acc2()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C2") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C2");
                        }
                    } else {
                        edit.getItems().add("C2");
                    }
                }
            }
            //C3
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c3() == true && Double.parseDouble(lista_table.get(i).getColumn_acc3()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C3") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C3");
                        }
                    } else {
                        edit.getItems().add("C3");
                    }
                }
            }

            //C4
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c4() == true && Double.parseDouble(lista_table.get(i).getColumn_acc4()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C4") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C4");
                        }
                    } else {
                        edit.getItems().add("C4");
                    }
                }
            }
            
            //C5
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c5() == true && Double.parseDouble(lista_table.get(i).getColumn_acc5()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C5") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C5");
                        }
                    } else {
                        edit.getItems().add("C5");
                    }
                }
            }
            
            //C6
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c6() == true && Double.parseDouble(lista_table.get(i).getColumn_acc6()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C6") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C6");
                        }
                    } else {
                        edit.getItems().add("C6");
                    }
                }
            }
            
            //C7
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c7() == true && Double.parseDouble(lista_table.get(i).getColumn_acc7()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C7") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C7");
                        }
                    } else {
                        edit.getItems().add("C7");
                    }
                }
            }
            
            //C8
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c8() == true && Double.parseDouble(lista_table.get(i).getColumn_acc8()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C8") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C8");
                        }
                    } else {
                        edit.getItems().add("C8");
                    }
                }
            }
            
            //C9
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c9() == true && Double.parseDouble(lista_table.get(i).getColumn_acc9()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C9") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C9");
                        }
                    } else {
                        edit.getItems().add("C9");
                    }
                }
            }
            
            //C10
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c10() == true && Double.parseDouble(lista_table.get(i).getColumn_acc10()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C10") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C10");
                        }
                    } else {
                        edit.getItems().add("C10");
                    }
                }
            }
            
             //saldo
            if (lista_table.get(i).getColumn_checked() == true) {
                // The balance S follows the same rule as C1 to C10, using getColumn_s as the flag
                // and getColumn_saldo as the amount.
                if (lista_table.get(i).getColumn_s() == true && Double.parseDouble(lista_table.get(i).getColumn_saldo()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("S") ? 1 : 2;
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
    
    //riempio resto campi combobox
    private void fillaCampiComboBoxDelete() {
        // This is the delete variant. It offers every code whose flag is true on a checked row and
        // ignores the amounts entirely. Because no amount is parsed, a row with a blank or
        // non-numeric amount cannot make this method throw.
        for (int i = 0; i < lista_table.size(); i++) {
            
            ColumnTableLiquidazione dtp = lista_table.get(i);
            
            //aggiungo
            if (dtp.getColumn_checked() == true) {          
                //C1
                if (dtp.getColumn_c1() == true) {
                    if (edit.getItems() != null) {
                        // A result of 2 means the code is absent, so duplicates across rows are
                        // skipped.
                        int items = edit.getItems().contains("C1") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C1");
                        }
                    } else {
                        edit.getItems().add("C1");
                    }
                }

                //C2
                if (dtp.getColumn_c2() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C2") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C2");
                        }
                    } else {
                        edit.getItems().add("C2");
                    }
                }

                //C3
                if (dtp.getColumn_c3() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C3") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C3");
                        }
                    } else {
                        edit.getItems().add("C3");
                    }
                }

                //C4
                if (dtp.getColumn_c4() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C4") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C4");
                        }
                    } else {
                        edit.getItems().add("C4");
                    }
                }

                //C5
                if (dtp.getColumn_c5() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C5") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C5");
                        }
                    } else {
                        edit.getItems().add("C5");
                    }
                }

                //C6
                if (dtp.getColumn_c6() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C6") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C6");
                        }
                    } else {
                        edit.getItems().add("C6");
                    }
                }

                //C7
                if (dtp.getColumn_c7() == true ) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C7") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C7");
                        }
                    } else {
                        edit.getItems().add("C7");
                    }
                }

                //C8
                if (dtp.getColumn_c8() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C8") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C8");
                        }
                    } else {
                        edit.getItems().add("C8");
                    }
                }

                //C9
                if (dtp.getColumn_c9() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C9") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C9");
                        }
                    } else {
                        edit.getItems().add("C9");
                    }
                }

                //C10
                if (dtp.getColumn_c10() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C10") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C10");
                        }
                    } else {
                        edit.getItems().add("C10");
                    }
                }

                //saldo
                if (dtp.getColumn_s() == true) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("S") ? 1 : 2;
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

    /**
     * Shows a dialog asking which operation to revise for the selected row. It does nothing when
     * no row is selected.
     */
    @FXML
    void btnRevisioneDoc(ActionEvent event) {
        //prendo dati
        ColumnTableLiquidazione liqui = table.getSelectionModel().getSelectedItem();
        if (liqui != null) {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text("Quale tipo di operazione si vuole revisionare per questo documento ?"));

            edit_rev = new ComboBox<>();
            // The shared list is cleared before it is bound and filled, so codes from a previously
            // selected row do not carry over into this dialog.
            lista_docrevedit.clear();
            edit_rev.setItems(lista_docrevedit);
            // The combo box is filled from the selected row only, and this must happen after the
            // list is bound above.
            fillaCampiComboBoxRevisioneDoc(liqui);//riempio combobox
            edit_rev.setCursor(Cursor.HAND);
            HBox lolo2 = new HBox();
            lolo2.getChildren().add(edit_rev);
            lolo2.setSpacing(5d);
            lolo2.setAlignment(Pos.CENTER);
            dialogLayout.setBody(lolo2);
            final JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
            JFXButton btn = new JFXButton("OK");
            btn.setCursor(Cursor.HAND);
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    
                    //ricavo il codice del tipo selezionato
                    String tipo = "";
                    // If nothing is chosen in the combo box, tipo keeps its initial value and
                    // revisiona still runs with it.
                    if (edit_rev.getSelectionModel().getSelectedItem() != null) {
                        // Appending "" turns the code into a String whatever type getCodice
                        // returns.
                        tipo = edit_rev.getSelectionModel().getSelectedItem().getCodice() + "";
                    }

                    //lancio dialog console revisione doc diretto
                    try {
                        revisiona(tipo);
                    } catch (Exception ex) {
                        Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - initialize()" + ex.getMessage());
                    }
                    // The dialog is closed only after revisiona returns, which is once the modal
                    // revision window has been dismissed.
                    dialog.close();
                }
            }
            );

            JFXButton btn2 = new JFXButton("ANNULLA");
            btn2.setCursor(Cursor.HAND);
            btn2.setOnAction(new EventHandler<ActionEvent
            >() {
                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            }
            );

            btn.setPadding(new Insets(5));
            btn2.setPadding(new Insets(5));

            btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
            btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

            HBox lolo = new HBox();
            lolo.getChildren()
                    .add(btn);
            lolo.getChildren()
                    .add(btn2);
            lolo.setSpacing(5d);

            dialogLayout.setActions(lolo);

            // The container was already passed to the constructor and is set again here before
            // show.
            dialog.setDialogContainer(stack);
            dialog.show();
        }
    }
    
    /**
     * Opens the revision window for the given code and blocks until the user closes it. The loader
     * must run load() before getController(), because the controller only exists once the FXML has
     * been loaded.
     */
    private void revisiona(String id_doc) throws IOException, JSONException, ParseException {
        
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/ConfRevisioneDoc.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setScene(new Scene((Pane) loader.load()));
        ConfRevisioneDocController controller = loader.getController();
        // The id is set before the stage is shown, so the controller already has it when the
        // window appears. The code chosen in the revision combo box arrives here as id_doc.
        controller.setId(id_doc);
        
        // initModality and initStyle are only accepted before the stage is first shown, so they
        // must stay ahead of showAndWait.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.DECORATED);
        stage.setResizable(false);
        
        // showAndWait blocks this handler until the window closes, and the confirmation dialog is
        // closed only after that.
        stage.showAndWait();
        
    }

    //riempio resto campi combobox
    private void fillaCampiComboBoxContabilizza() {
        // This is the complement of fillaCampiComboBox. A code is offered only when its flag is
        // false and its amount is above zero on a checked row. For example, a row with c1 false
        // and acc1 "10.5" adds C1, but the same row with c1 true does not. Amounts of zero or
        // less, such as "0" or "-3", never add a code.
        for (int i = 0; i < lista_table.size(); i++) {

            //C1
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c1() == false && Double.parseDouble(lista_table.get(i).getColumn_acc1()) > 0) {
                    if (edit.getItems() != null) {
                        // A result of 2 means the code is absent. This keeps the list free of
                        // repeats even when several checked rows qualify for the same code.
                        int items = edit.getItems().contains("C1") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C1");
                        }
                    } else {
                        edit.getItems().add("C1");
                    }
                }
            }

            //C2
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c2() == false && Double.parseDouble(lista_table.get(i).getColumn_acc2()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C2") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C2");
                        }
                    } else {
                        edit.getItems().add("C2");
                    }
                }
            }
            //C3
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c3() == false && Double.parseDouble(lista_table.get(i).getColumn_acc3()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C3") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C3");
                        }
                    } else {
                        edit.getItems().add("C3");
                    }
                }
            }

            //C4
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c4() == false && Double.parseDouble(lista_table.get(i).getColumn_acc4()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C4") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C4");
                        }
                    } else {
                        edit.getItems().add("C4");
                    }
                }
            }

            //C5
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c5() == false && Double.parseDouble(lista_table.get(i).getColumn_acc5()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C5") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C5");
                        }
                    } else {
                        edit.getItems().add("C5");
                    }
                }
            }

            //C6
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c6() == false && Double.parseDouble(lista_table.get(i).getColumn_acc6()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C6") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C6");
                        }
                    } else {
                        edit.getItems().add("C6");
                    }
                }
            }

            //C7
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c7() == false && Double.parseDouble(lista_table.get(i).getColumn_acc7()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C7") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C7");
                        }
                    } else {
                        edit.getItems().add("C7");
                    }
                }
            }

            //C8
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c8() == false && Double.parseDouble(lista_table.get(i).getColumn_acc8()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C8") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C8");
                        }
                    } else {
                        edit.getItems().add("C8");
                    }
                }
            }

            //C9
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c9() == false && Double.parseDouble(lista_table.get(i).getColumn_acc9()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C9") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C9");
                        }
                    } else {
                        edit.getItems().add("C9");
                    }
                }
            }

            //C10
            if (lista_table.get(i).getColumn_checked() == true) {
                if (lista_table.get(i).getColumn_c10() == false && Double.parseDouble(lista_table.get(i).getColumn_acc10()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("C10") ? 1 : 2;
                        if (items == 2) {
                            edit.getItems().add("C10");
                        }
                    } else {
                        edit.getItems().add("C10");
                    }
                }
            }

            //saldo
            if (lista_table.get(i).getColumn_checked() == true) {
                // S is offered under the same rule, checked against getColumn_s and
                // getColumn_saldo.
                if (lista_table.get(i).getColumn_s() == false && Double.parseDouble(lista_table.get(i).getColumn_saldo()) > 0) {
                    if (edit.getItems() != null) {
                        int items = edit.getItems().contains("S") ? 1 : 2;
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
