package vin.conf;
import com.jfoenix.controls.JFXTextField;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import org.json.JSONException;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableLiquidazione;
import vin.Class.EditingCellBoolean;
import vin.Wbs;
import vin.controller.FXMLDocumentController;

public class ConfLiquidazioneController implements Initializable {

    @FXML
    private TableView<ColumnTableLiquidazione> table;

    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_serie;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_numero;

    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_data;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_conferente;

    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_prodotto;

    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_pesonetto;

    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_prezzo;

    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val1;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc1;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c1;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val2;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc2;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c2;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val3;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc3;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c3;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val4;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc4;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c4;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val5;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc5;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c5;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val6;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc6;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c6;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val7;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc7;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c7;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val8;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc8;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c8;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val9;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc9;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c9;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_s;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_val10;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_acc10;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_c10;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, Boolean> column_checked;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_saldo;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_vals;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, Integer> column_id;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, Integer> column_obbliqui;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio1;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio2;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio3;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio4;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio5;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio6;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio7;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio8;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio9;
    
    @FXML
    private TableColumn<ColumnTableLiquidazione, String> column_przmedio10;
    
    @FXML
    private JFXTextField editText_valore;
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        try {
            // Each PropertyValueFactory name must match a property or getter of
            // ColumnTableLiquidazione, such as column_checkedProperty() or getColumn_checked(). A
            // misspelt name gives no error here and just leaves that column's cells empty.
            column_checked.setCellValueFactory(new PropertyValueFactory("column_checked"));
            column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            
            column_przmedio1.setCellValueFactory(new PropertyValueFactory("column_przmedio1"));
            column_przmedio2.setCellValueFactory(new PropertyValueFactory("column_przmedio2"));
            column_przmedio3.setCellValueFactory(new PropertyValueFactory("column_przmedio3"));
            column_przmedio4.setCellValueFactory(new PropertyValueFactory("column_przmedio4"));
            column_przmedio5.setCellValueFactory(new PropertyValueFactory("column_przmedio5"));
            column_przmedio6.setCellValueFactory(new PropertyValueFactory("column_przmedio6"));
            column_przmedio7.setCellValueFactory(new PropertyValueFactory("column_przmedio7"));
            column_przmedio8.setCellValueFactory(new PropertyValueFactory("column_przmedio8"));
            column_przmedio9.setCellValueFactory(new PropertyValueFactory("column_przmedio9"));
            column_przmedio10.setCellValueFactory(new PropertyValueFactory("column_przmedio10"));
            // The property name here differs from the column's field name. It reads
            // column_przmediosaldo from the row.
            column_przsaldo.setCellValueFactory(new PropertyValueFactory("column_przmediosaldo"));
            
            column_acc1.setCellValueFactory(new PropertyValueFactory("column_acc1"));
            column_acc2.setCellValueFactory(new PropertyValueFactory("column_acc2"));
            column_acc3.setCellValueFactory(new PropertyValueFactory("column_acc3"));
            column_acc4.setCellValueFactory(new PropertyValueFactory("column_acc4"));
            column_acc5.setCellValueFactory(new PropertyValueFactory("column_acc5"));
            column_acc6.setCellValueFactory(new PropertyValueFactory("column_acc6"));
            column_acc7.setCellValueFactory(new PropertyValueFactory("column_acc7"));
            column_acc8.setCellValueFactory(new PropertyValueFactory("column_acc8"));
            column_acc9.setCellValueFactory(new PropertyValueFactory("column_acc9"));
            column_acc10.setCellValueFactory(new PropertyValueFactory("column_acc10"));
            
            column_c1.setCellValueFactory(new PropertyValueFactory("column_c1"));
            column_c2.setCellValueFactory(new PropertyValueFactory("column_c2"));
            column_c3.setCellValueFactory(new PropertyValueFactory("column_c3"));
            column_c4.setCellValueFactory(new PropertyValueFactory("column_c4"));
            column_c5.setCellValueFactory(new PropertyValueFactory("column_c5"));
            column_c6.setCellValueFactory(new PropertyValueFactory("column_c6"));
            column_c7.setCellValueFactory(new PropertyValueFactory("column_c7"));
            column_c8.setCellValueFactory(new PropertyValueFactory("column_c8"));
            column_c9.setCellValueFactory(new PropertyValueFactory("column_c9"));
            // The saldo flag column_s is bound between the c9 and c10 flags. Its position in this
            // list has no effect on the column order, which comes from the layout.
            column_s.setCellValueFactory(new PropertyValueFactory("column_s"));
            column_c10.setCellValueFactory(new PropertyValueFactory("column_c10"));
            
            column_val1.setCellValueFactory(new PropertyValueFactory("column_val1"));
            column_val2.setCellValueFactory(new PropertyValueFactory("column_val2"));
            column_val3.setCellValueFactory(new PropertyValueFactory("column_val3"));
            column_val4.setCellValueFactory(new PropertyValueFactory("column_val4"));
            column_val5.setCellValueFactory(new PropertyValueFactory("column_val5"));
            column_val6.setCellValueFactory(new PropertyValueFactory("column_val6"));
            column_val7.setCellValueFactory(new PropertyValueFactory("column_val7"));
            column_val8.setCellValueFactory(new PropertyValueFactory("column_val8"));
            column_val9.setCellValueFactory(new PropertyValueFactory("column_val9"));
            column_val10.setCellValueFactory(new PropertyValueFactory("column_val10"));
            column_vals.setCellValueFactory(new PropertyValueFactory("column_vals"));

            column_conferente.setCellValueFactory(new PropertyValueFactory("column_conferente"));
            column_data.setCellValueFactory(new PropertyValueFactory("column_data"));
            column_numero.setCellValueFactory(new PropertyValueFactory("column_numero"));
            column_pesonetto.setCellValueFactory(new PropertyValueFactory("column_pesonetto"));
            column_prezzo.setCellValueFactory(new PropertyValueFactory("column_prezzo"));
            column_prodotto.setCellValueFactory(new PropertyValueFactory("column_prodotto"));

            column_saldo.setCellValueFactory(new PropertyValueFactory("column_saldo"));
            column_serie.setCellValueFactory(new PropertyValueFactory("column_serie"));
            column_obbliqui.setCellValueFactory(new PropertyValueFactory("column_obbliqui"));
            
            // One factory serves all the Boolean columns. Each call builds a fresh
            // EditingCellBoolean, because a cell instance cannot be shared between columns or
            // rows.
            Callback<TableColumn<ColumnTableLiquidazione, Boolean>, TableCell<ColumnTableLiquidazione, Boolean>> invioflag = new Callback<TableColumn<ColumnTableLiquidazione, Boolean>, TableCell<ColumnTableLiquidazione, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };

            column_c1.setCellFactory(invioflag);
            column_c2.setCellFactory(invioflag);
            column_c3.setCellFactory(invioflag);
            column_c4.setCellFactory(invioflag);
            column_c5.setCellFactory(invioflag);
            column_c6.setCellFactory(invioflag);
            column_c7.setCellFactory(invioflag);
            column_c8.setCellFactory(invioflag);
            column_c9.setCellFactory(invioflag);
            column_c10.setCellFactory(invioflag);
            column_s.setCellFactory(invioflag);
            column_checked.setCellFactory(invioflag);
            
            // Only the column_checked column gets a commit handler. The rows it marks are the ones
            // createTemporaryTableSelected later considers.
            column_checked.setOnEditCommit(t -> _lambda$initialize$2(t));
            
            // Only digits with an optional decimal part are accepted
            Pattern validEditingState6 = Pattern.compile("\\d*|\\d+\\.\\d*");
            // Returning null rejects the whole edit, and the field keeps its previous text. The
            // check is made against the full text as it would be after the change, not against the
            // typed characters alone.
            UnaryOperator<TextFormatter.Change> filter6 = c -> {
                String text = c.getControlNewText();
                // The empty string and a trailing point such as "12." match, so the user can clear
                // the field or type a decimal part step by step. ".5", "-3" and "1,5" do not match
                // and are refused.
                if (validEditingState6.matcher(text).matches()) {
                    return c;
                } else {
                    return null;
                }
            };

            // A TextFormatter can be attached to only one control. It is installed on
            // editText_valore further down.
            TextFormatter<String> textFormatter6 = new TextFormatter<>(filter6);
            
            cmbx_tipo.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
                @Override
                public void changed(ObservableValue<? extends Number> ov, Number value, Number new_value) {
                    // Index 11 is the SALDO entry added last in riempiTipo. Any other index hides
                    // both checkboxes. That includes 0 for the blank entry and -1 when the
                    // selection is cleared.
                    if (new_value.equals(11)) {
                        chk_przsugradoNota.setVisible(true);
                        chk_przsugrado.setVisible(true);
                    } else {
                        chk_przsugradoNota.setVisible(false);
                        chk_przsugrado.setVisible(false);
                    }
                }
            });
            
            // After this, every change to editText_valore passes through filter6, including text
            // set by code.
            editText_valore.setTextFormatter(textFormatter6);
            
            // The table and the combo show these lists directly. Later changes to lista_table and
            // lista_tipo, such as those made in riempiTipo, appear without a new setItems call.
            table.setItems(lista_table);
            cmbx_tipo.setItems(lista_tipo);

            // The listener only reacts to later selection changes. Both checkboxes therefore start
            // hidden here to match the initial state, in which SALDO is not selected.
            chk_przsugradoNota.setVisible(false);
            chk_przsugrado.setVisible(false);
            
            // The combo items are filled only after setItems. Filling them before would still show
            // up, because the same list object is bound.
            riempiTipo();
            
            // The row factory is set last, so every row the table creates from now on uses it.
            table.setRowFactory(tv -> _lambda$initialize$5(tv));
          
        } catch (Exception ex) {
            // Any exception in the setup above ends initialize at that point. The steps after it
            // are skipped, and only the message is logged together with the current user.
            Wbs.log.error("Class:ConfLiquidazioneController - " +
                                  FXMLDocumentController.GLOBAL_UTENTE +
                                  " - initialize()" + ex.getMessage());
        }
    }    

    private void riempiTipo() {
        lista_tipo.clear();
        // The empty first entry keeps the combo positions aligned with the codes. Position 0 means
        // no choice, positions 1 to 10 are ACCONTO1 to ACCONTO10, and position 11 is SALDO. The
        // selection listener in initialize tests for index 11, so inserting or reordering entries
        // here changes which choice shows the two checkboxes.
        lista_tipo.add(new CodiceDescrizioneComboBox("", ""));
        lista_tipo.add(new CodiceDescrizioneComboBox("1", "ACCONTO1"));
        lista_tipo.add(new CodiceDescrizioneComboBox("2", "ACCONTO2"));
        lista_tipo.add(new CodiceDescrizioneComboBox("3", "ACCONTO3"));
        lista_tipo.add(new CodiceDescrizioneComboBox("4", "ACCONTO4"));
        lista_tipo.add(new CodiceDescrizioneComboBox("5", "ACCONTO5"));
        lista_tipo.add(new CodiceDescrizioneComboBox("6", "ACCONTO6"));
        lista_tipo.add(new CodiceDescrizioneComboBox("7", "ACCONTO7"));
        lista_tipo.add(new CodiceDescrizioneComboBox("8", "ACCONTO8"));
        lista_tipo.add(new CodiceDescrizioneComboBox("9", "ACCONTO9"));
        lista_tipo.add(new CodiceDescrizioneComboBox("10", "ACCONTO10"));
        lista_tipo.add(new CodiceDescrizioneComboBox("11", "SALDO"));
    }
    
    /**
     * Collects the ids of table rows that are ready for the given instalment and sends them to the
     * server for this user. "C1" to "C10" select acconto 1 to 10, and "S" selects the saldo. A row
     * qualifies only if it is checked, its flag for that instalment is still false, and its amount
     * parses to a value above zero. For example, checked rows with ids 3 and 7 that qualify
     * produce the list [3, 7].
     */
    private void createTemporaryTableSelected(String tipologia) throws JSONException {
        // Ids are kept as strings, so rty.toString() gives the bracketed, comma-and-space
        // separated form, such as "[3, 7]", which goes into the request.
        List<String> rty = new ArrayList<>();
        boolean autof = false;
        switch (tipologia) {
            case "C1":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c1() == false) {
                            // Double.parseDouble throws NumberFormatException on an empty or
                            // non-numeric amount and NullPointerException on null. Either one
                            // leaves the method at once, so no request is sent for any row.
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc1()) > 0) {
                                rty.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C2":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c2() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc2()) > 0) {
                                rty.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C3":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c3() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc3()) > 0) {
                                rty.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C4":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c4() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc4()) > 0) {
                                rty.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C5":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c5() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc5()) > 0) {
                                rty.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C6":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c6() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc6()) > 0) {
                                rty.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C7":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c7() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc7()) > 0) {
                                rty.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C8":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c8() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc8()) > 0) {
                                rty.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C9":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c9() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc9()) > 0) {
                                rty.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            case "C10":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_c10() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_acc10()) > 0) {
                                rty.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            // The saldo case pairs the column_s flag with the column_saldo amount, not with an acc
            // column.
            case "S":
                for (int i = 0; i < lista_table.size(); i++) {
                    if (lista_table.get(i).getColumn_checked() == true) {
                        if (lista_table.get(i).getColumn_s() == false) {
                            if (Double.parseDouble(lista_table.get(i).getColumn_saldo()) > 0) {
                                rty.add(String.valueOf(lista_table.get(i).getColumn_id()));
                            }
                        }
                    }
                }
                break;
            // An unknown tipologia leaves rty empty, so the size check below skips the server
            // call.
            default:
                break;
        }
        
        // A request is made only when at least one row qualifies. An empty selection sends
        // nothing.
        if (rty.size() > 0) {
            // Request fields are joined with "#@" in this order: command name, current user, id
            // list. For user U and ids 3 and 7 the request is
            // "createTemporaryTableSelected#@U#@[3, 7]".
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                                                                 FXMLDocumentController.GLOBAL_PORT,
                                                                                 "createTemporaryTableSelected#@"+
                                                                                 FXMLDocumentController.GLOBAL_UTENTE+"#@"+
                                                                                 rty.toString());
            // The server reports failure by including "#ERR:" in its reply text.
            if (!data_select.contains("#ERR:")) {
            }
        }
    }
    
    private void deleteTemporaryTableSelected() {
        // Sends only the command name and the current user, "deleteTemporaryTableSelected#@U". The
        // server side therefore identifies what to remove by user alone.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                                                                 FXMLDocumentController.GLOBAL_PORT,
                                                                                 "deleteTemporaryTableSelected#@"+
                                                                                 FXMLDocumentController.GLOBAL_UTENTE);
        if (!data_select.contains("#ERR:")) {
        }
    }
}
