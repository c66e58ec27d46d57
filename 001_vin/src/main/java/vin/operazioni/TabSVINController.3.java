package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CheckBoxTableCell;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.controller.FXMLDocumentController;

public class TabSVINController implements Initializable {
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg1;

    @FXML
    TableColumn<ColumnTableOperazioniCantina, Boolean> checked;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Integer> column_id;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Integer> column_progressivo;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_data;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_operazione;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_codicetipovino;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Double> column_qta;
    
    /**
     * When true, the edit handlers skip the stock check and accept any quantity.
     */
    public boolean flag_modifica = false;

    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodotto4;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca4;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Boolean> column_invio4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca4;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_capacita4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg4;
    
    /**
     * These defaults hold only until initialize reads the parameters; afterwards they hold the
     * loaded values.
     */
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // carica i parametri
            HashMap lis = FXMLDocumentController.util.getParameters();
            // These casts throw if a parameter is missing or has another type; a missing Boolean
            // would unbox to a NullPointerException, which the catch below does not handle.
            GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            //--------------------------------------------------------------------------
            // mappa le colonne
            checked.setCellValueFactory(
                    new PropertyValueFactory<ColumnTableOperazioniCantina, Boolean>("checked"));
            column_id.setCellValueFactory(
                    new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_id"));
            column_data.setCellValueFactory(
                    new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_data"));
            column_operazione.setCellValueFactory(
                    new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_operazione"));
            column_codicetipovino.setCellValueFactory(
                    new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_codicetipovino"));
            column_qta.setCellValueFactory(
                    new PropertyValueFactory<ColumnTableOperazioniCantina, Double>("column_qta"));
            column_progressivo.setCellValueFactory(
                    new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_progressivo"));
            
                        
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> column) {
                    return new CheckBoxTableCell<>();
                }
            });
            //--------------------------------------------------------------------------            
            // TabPool
            //--------------------------------------------------------------------------
            // mappa le colonne
            column_invio1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_idvasca1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_codicevasca1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvasca1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));

            column_giacenzavasca1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_residuovasca1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascaKg1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_qtavascaL1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_capacita1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));

            column_capacita4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_invio4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_idvasca4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_codicevasca4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvasca4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));

            column_giacenzavasca4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_residuovasca4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascaKg4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_qtavascaL4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));        
            
            // Without tank management the stock and remaining columns are hidden in both pool
            // tables; the stock check in the edit handlers is skipped in the same case.
            if (!GESTIONE_VASCHE)
            {
                column_giacenzavasca1.setVisible(false);
                column_giacenzavasca4.setVisible(false);
                column_residuovasca1.setVisible(false);
                column_residuovasca4.setVisible(false);
            }            
            //--------------------------------------------------------------------------            
            // tab nuovo travaso
            //--------------------------------------------------------------------------
            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);
            editText_prodotto4.setEditable(true);
            // clear tutti i campi
            clearCampi();
            resetta();

            // ricarica pool
            refreshLista();

            // Factory delle celle
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn column) {
                    return new EditingCellBoolean();
                }
            };
            //
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn column) {
                    return new EditingCellDoubleScarico3("");
                }
            };
            //
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn column) {
                    return new EditingCellDoubleCarico3("");
                }
            };
            //
            column_invio1.setCellFactory(invioflag);
            column_invio1.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                        _lambda$initialize$2(t);
            });
            //
            // Scarico: colonna KG
            column_qtavascaKg1.setCellFactory(scarico);
            column_qtavascaKg1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            // The handler catches every exception and logs it, so a failed lookup
                            // or bad JSON leaves the edit committed in the cell with no message
                            // for the user.
                            try {
                                scaricoControlloKg(t);
                            } catch (Exception ex) {
                                Logger.getLogger(TabSVINController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
            );
            // Scarico: colonna LITRI
            column_qtavascaL1.setCellFactory(scarico);
            column_qtavascaL1.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                        _lambda$initialize$3(t);

            });
            // --------
            // TRAVASO
            //
            column_invio4.setCellFactory(invioflag);
            column_invio4.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                        _lambda$initialize$4(t);
            });
            //
            // Carico: colonna KG
            column_qtavascaKg4.setCellFactory(carico);
            column_qtavascaKg4.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            try {
                                caricoControlloKg(t);
                            } catch (Exception ex) {
                                Logger.getLogger(TabSVINController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
            );
            // Carico: colonna LITRI
            column_qtavascaL4.setCellFactory(carico);
            column_qtavascaL4.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                        _lambda$initialize$5(t);
            });

            // data di default: oggi
            dtp_data.setValue(LocalDate.now());

            // listener sul testo dei prodotti
            editText_prodotto1.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                _lambda$initialize$6(observable, oldValue, newValue);
            });
            editText_prodotto2.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                _lambda$initialize$7(observable, oldValue, newValue);
            });
            editText_prodotto3.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                _lambda$initialize$8(observable, oldValue, newValue);
            });
            editText_prodotto4.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                _lambda$initialize$9(observable, oldValue, newValue);
            });

        } catch (IOException | URISyntaxException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Handles a committed edit in either the Kg or the Litri column of the first pool table; the
     * column is told apart only by whether its header text contains "kg", case-insensitive, so
     * renaming a header to drop or add "kg" flips which branch runs.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        //
        // Calcolo il nuovo valore della qta litri e della qta kg
        //
        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        //
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;
        //
        if (!prodotto.equals("")) {
            //
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            // A lookup reply containing "#ERR" leaves massa at 0, which later makes both
            // quantities equal, as if the product were measured in litres.
            if (!sian.contains("#ERR")) {
                //
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                // If the array has several rows, only the last row's sian_massa_volumica is kept;
                // an empty array leaves massa at 0.
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        //
        double qtaKg = 0.0, qtaL = 0.0;
        //
        // Colonna KG, calcolo qtaLitri in funzione della massa volumica
        //
        if (nomeColonna.toLowerCase().contains("kg")) {
            // calcola la qta LITRI
            qtaKg = (double) t.getNewValue();
            // Conversion only applies when the category unit is "kg" and a density is known; a
            // density of 99 or more is not divided by and the kilos are copied as litres. Example:
            // 100 kg at massa 0.992 gives 100.806 L after rounding to 3 decimals.
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } //
            else {
                // se UM = litri calcola la qtakg = qtal
                qtaL = qtaKg;
            }
        } //
        // Colonna LITRI, calcolo qtaKg in funzione della massa volumica
        //
        else {
            // calcolo qta KG
            qtaL = (double) t.getNewValue();
            // Mirror of the Kg case: 100 L at massa 0.992 gives 99.2 kg; without a usable density,
            // or at 99 or more, kilos equal litres.
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } //
            else {
                // se UM = litri calcola la qtakg = qtal
                qtaKg = qtaL;
            }
        }
        //
        //-----------------------------------------------------------------------
        //-----------------------------------------------------------------------
        //
        if (!flag_modifica) {
            //
            if (GESTIONE_VASCHE) {
                //
                if (!flg_gruppoVaso) {
                    //
                    if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                        // Stock is compared in litres, so a kilo entry is checked through its
                        // converted qtaL; an equal value is still accepted.
                        if (qtaL <= giacenza) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                    t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            // Returning here leaves the row unchanged in both columns, so the cell
                            // shows its old value once it refreshes.
                            return;
                        }
                    } //
                    else {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                    }
                } //
                else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                }
            } //
            else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                        t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
            }
        } //
        else {
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
        }
        // Salva il valore calcolato nell'altra colonna
        if (nomeColonna.toLowerCase().contains("kg")) {
            // salva la qtaL
            d.setColumn_qtaL(qtaL);
        } //
        else {
            // Rounding up is applied only to kilos computed from a litre entry; kilos typed in
            // directly are kept as entered.
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            // salva la qtaKg
            d.setColumn_qtaKg(qtaKg);
        }
        //
    }

    /**
     * Same logic as scaricoControlloKg, except the edited value is written with setColumn_qtaL
     * instead of setColumn_qtaKg; the paired quantity still comes from the header text, not from
     * which handler was called.
     */
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        //
        // Calcolo il nuovo valore della qta litri e della qta kg
        //
        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        //
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;
        //
        if (!prodotto.equals("")) {
            //
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            // Only the last row's sian_massa_volumica counts; an error reply or an empty array
            // leaves massa at 0.
            if (!sian.contains("#ERR")) {
                //
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        //
        double qtaKg = 0.0, qtaL = 0.0;
        //
        // Colonna KG, calcolo qtaLitri in funzione della massa volumica
        //
        if (nomeColonna.toLowerCase().contains("kg")) {
            // calcola la qta LITRI
            qtaKg = (double) t.getNewValue();
            // Kilos are turned into litres only for unit "kg" with a positive density below 99;
            // otherwise the value is copied unchanged.
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } //
            else {
                // se UM = litri calcola la qtakg = qtal
                qtaL = qtaKg;
            }
        } //
        // Colonna LITRI, calcolo qtaKg in funzione della massa volumica
        //
        else {
            // calcolo qta KG
            qtaL = (double) t.getNewValue();
            // Litres are turned into kilos only for unit "kg" with a positive density below 99;
            // otherwise the value is copied unchanged.
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } //
            else {
                // se UM = litri calcola la qtakg = qtal
                qtaKg = qtaL;
            }
        }
        //
        //-----------------------------------------------------------------------
        //-----------------------------------------------------------------------
        //
        if (!flag_modifica) {
            //
            if (GESTIONE_VASCHE) {
                //
                if (!flg_gruppoVaso) {
                    //
                    if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                        // The litre quantity must not go over the stock; a value equal to the
                        // stock is accepted.
                        if (qtaL <= giacenza) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                    t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            // Rejecting here skips the write-back too, so neither column of the
                            // row changes.
                            return;
                        }
                    } //
                    else {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                                t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                    }
                } //
                else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                            t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                }
            } //
            else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                        t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
            }
        } //
        else {
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
        }
        // Salva il valore calcolato nell'altra colonna
        if (nomeColonna.toLowerCase().contains("kg")) {
            // salva la qtaL
            d.setColumn_qtaL(qtaL);
        } //
        else {
            // Only computed kilos are rounded up; litres computed from kilos keep the 3-decimal
            // rounding.
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            // salva la qtaKg
            d.setColumn_qtaKg(qtaKg);
        }
        //
    }
}
