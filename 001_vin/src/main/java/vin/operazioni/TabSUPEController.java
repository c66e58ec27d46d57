/*
 * Handles a cellar operation with code "SU" that takes product out of one or more source vessels
 * (scarico rows in table_vasca1, backed by lista_1) and loads a single destination product into
 * destination vessels (carico rows in table_vasca2, backed by lista_2). Edits to the quantity
 * cells go through the four Controllo handlers. These keep litres and kilograms in step using the
 * product's sian_massa_volumica and, for a new operation, cap each entry at the vessel's stock or
 * residual capacity. The save button runs lancio, which runs salva on a WorkIndicatorDialog: salva
 * validates the form, optionally creates the scarico and carico MX documents, and calls
 * insert_update to send one batched SQL request. modifica loads a stored operation back into the
 * form, and elimina removes one. Outcomes travel as text in wd.labelWord, where a "#ERR" marker
 * makes the end-of-task callback show an alert instead of resetting the form and reloading the
 * list.
 */
package vin.operazioni;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.ComboBoxCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoublePoolCompleta;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

public class TabSUPEController implements Initializable {

    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextArea note;
    /**
     * Built once, when the controller is instantiated, by concatenating the five
     * FXMLDocumentController globals in this order; later changes to those globals do not change
     * this value.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM + FXMLDocumentController.GLOBAL_MAGAZZINO;
    // IMPIEGATI AL CARICAMENTO DATI
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    /**
     * Columns of the scarico table. initialize binds each one to a ColumnTablePoolCompleta
     * property by its string name, so those strings must match the model's property names.
     */
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_percigp1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_altrevarieta1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    /**
     * Destination product code for the carico side. Typing a first character into the empty field
     * opens the product search, and a chosen code locks the field until btnNuovaOperazione or a
     * completed save or delete makes it editable again; modificaMovimentazione locks it while a
     * stored operation is shown.
     */
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescrizione2;
    /**
     * Carico table. After initialize its items are lista_2 itself; salva sums its quantities into
     * the destination totals, and insert_update writes one vessel movement per row.
     */
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_giacenzavasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_residuovasca2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL2;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg2;
    /**
     * Operations list. refreshLista and btnRicercaOperazione replace its contents, and its
     * selected row drives editing, deleting and the MX-document lookup.
     */
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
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
     * True while the form holds a stored operation loaded by modifica. It lifts the quantity caps
     * in the four Controllo handlers, enables the overwrite question in lancio, makes salva
     * consider relinking the existing documents, and makes insert_update prepend a DELETE of the
     * old row. resetta and a successful save set it back to false.
     */
    public boolean flag_modifica = false;
    /**
     * Copy of the GESTIONE_VASCHE parameter, read once in initialize. btnAggiungi1, btnAggiungi2
     * and modifica shadow it with a local copy read again from getParameters.
     */
    boolean GESTIONE_VASCHE = false;
    /**
     * Copy of the KG_ROUNDUP parameter. When it is true, a kilogram value derived from litres goes
     * through RoundUpCeiling before it is stored on a row.
     */
    boolean KG_ROUNDUP = false;
    /**
     * Backing list of table_operazioni. refreshLista replaces the object, so code should reach the
     * list through this field rather than keep an earlier reference.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    /**
     * Set in lancio from the overwrite confirmation. salva reads it to choose between creating new
     * MX documents and reusing the ones already linked to the edited operation.
     */
    boolean flg_richiestamodificamexaldoc = false;
    /**
     * Progress dialog of the task that is running. salva, insert_update, modifica, setIdSIAN and
     * elimina write their outcome to wd.labelWord, and each end-of-task callback reads that text
     * and then sets the field back to null.
     */
    WorkIndicatorDialog wd = null;
    /**
     * lista_1 holds the scarico (source) rows and lista_2 the carico (destination) rows.
     * btnAggiungi1 and btnAggiungi2 refuse a vessel code that is already listed, and resetta
     * empties both lists.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    /**
     * Option list handed to each ComboBoxCell created by the cellComboBox factory in initialize.
     */
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Result strings of createDocMX for the current save, or the stored documents when an edit
     * keeps them. salva assigns a fresh list before reaching insert_update, which uses its size
     * when sizing the batch and splits each entry on '|'.
     */
    List<String> docsMX = null;
    /**
     * Id of the operation loaded for editing, or 0 for a new one. resetta zeroes it and modifica
     * sets it. salva passes it to getNumeroDocumentoMX and createDocMX, and insert_update deletes
     * that row when flag_modifica is set.
     */
    int idRowSelected = 0;
    /**
     * Parameter read in initialize; refreshLista passes its negation to refreshListaOperazioni.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    /**
     * Set by btnSalvaMovimento just before lancio. It is true only when the user typed PROCEDI
     * after changing the date of an edited operation whose SIAN box is unticked; insert_update
     * then writes SIAN id 0 instead of keeping the stored id.
     */
    boolean controlIfChangeDate = false;

    // CONTROLLO DIFFERENTE PER LA SCARICO CONSENTENDO UN UTILIZZO BEN CONTROLLATO DELLE VASCHE
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        // Commit handler for the scarico kg column. It looks up the product's unit and
        // sian_massa_volumica and derives the litre partner of the entered value. For a new
        // operation with vessel tracking, on a vessel that is not a group vessel, it refuses a
        // litre amount above the row's giacenza with a toast and leaves the row unchanged.
        // Otherwise it stores the entered value and the derived one on the same row object.
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        // Whether the vessel is a group vessel; group vessels skip the stock cap below.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;
        // An empty product code leaves um empty and massa at 0, so no conversion and no cap apply,
        // and both quantities end up equal to the entered value.
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            // The record is parsed only when the lookup has no "#ERR" marker. massa comes from the
            // last array element: with several elements the final one wins, and with none it stays
            // 0.
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        // TIENE TRACCIA PER INVIO ALLA QTA IN LITRI
        double qtaKg = 0.0;
        double qtaL = 0.0;
        // The conversion direction comes from the column's header text, not from which handler is
        // wired to the column. Renaming a header so that it gains or loses "kg" therefore swaps
        // the direction.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue(); // TIENE TRACCIA DEL VALORE IN KG 
            // Conversion applies only to kg-measured products with a positive density: 100 kg with
            // massa 1.25 gives 100 / 1.25 = 80 L through MyMathRound with 3. A massa of 99 or
            // more, or any other unit, keeps litres equal to kilograms.
            if (um.toLowerCase().equals("kg") && massa > 0.0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            // Reverse direction for a header without "kg": 80 L with massa 1.25 gives 80 × 1.25 =
            // 100 kg, passed through MyMathRound with 3.
            if (um.toLowerCase().equals("kg") && massa > 0.0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }
        // The cap applies only when creating, with GESTIONE_VASCHE on, for a non-group vessel, and
        // for products measured in litres or in kg with a density. Every other path stores the
        // entered value without a check.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso) {
                    if ((um.toLowerCase().equals("kg") && massa > 0.0) || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        // The comparison is always in litres, so a kg entry is checked after
                        // conversion. With giacenza 80 L and massa 1.25, 100 kg (80 L) passes and
                        // 101 kg (80.8 L) is refused.
                        if (qtaL <= fr) {
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            // Returning here skips both writes at the end, so the row keeps the
                            // quantities it had before the edit.
                            return;
                        }
                    } else {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                    }
                } else {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                }
            } else {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
            }
        } else {
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
        }
        // TENGO TRACCIA DELLA QTA IN LITRI
        if (nomeColonna.toLowerCase().contains("kg")) {
            // A kg edit only needs its litre partner written. A litre edit recomputes the kg field
            // instead, optionally rounded up by RoundUpCeiling.
            d.setColumn_qtaL(qtaL);
        } else {
            // In this handler the else path runs only when the header lacks "kg"; the kg field
            // written above is then replaced by the derived value, e.g. 80 entered with massa 1.25
            // ends as 100 kg.
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        // Litre-column counterpart of scaricoControlloKg, wired to column_qtaL1. It performs the
        // same density lookup, conversion and giacenza cap, but writes the accepted entry with
        // setColumn_qtaL.
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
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
            massa = 0.0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        // TIENE TRACCIA PER INVIO ALLA QTA IN LITRI
        double qtaKg = 0;
        double qtaL = 0;
        // As in the kg handler, the header text decides the direction. A header without "kg"
        // treats the entry as litres, so 80 L with massa 1.25 yields 100 kg.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue(); // TIENE TRACCIA DEL VALORE IN KG 
            if (um.toLowerCase().equals("kg") && massa > 0.0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso) {
                    // Same cap rule as for kg: it applies only when creating, with GESTIONE_VASCHE
                    // on, for a non-group vessel and a volumetric unit. 80.5 L against a giacenza
                    // of 80 is refused with a toast and nothing is written.
                    if ((um.toLowerCase().equals("kg") && massa > 0.0) || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                    }
                } else {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                }
            } else {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
            }
        } else {
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
        }
        // TENGO TRACCIA DELLA QTA IN LITRI
        if (nomeColonna.toLowerCase().contains("kg")) {
            // After a litre edit the kg partner is recomputed and, with KG_ROUNDUP, rounded up; 80
            // L at massa 1.25 stores 100 kg. A "kg" header would instead store a derived litre
            // value.
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    // CONTROLLO PER LA LISTA CARICHI SE IL NUOVO QTA ESEGUE IL RESIDUO
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        // Commit handler for the carico litre column. It converts between litres and kilograms in
        // the same way as the scarico handlers, but its cap is the row's residuo multiplied by
        // 100, and it has no group-vessel exemption.
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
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
            massa = 0.0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        // TIENE TRACCIA PER INVIO ALLA QTA IN LITRI
        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue(); // TIENE TRACCIA DEL VALORE IN KG 
            if (um.toLowerCase().equals("kg") && massa > 0.0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                // Unlike the scarico handlers, only the unit decides here whether the cap applies;
                // group and non-group vessels are treated alike.
                if ((um.toLowerCase().equals("kg") && massa > 0.0) || um.toLowerCase().equals("l")) {
                    // The limit is residuo × 100 through MyMathRound with 3. A residuo of 12.5
                    // allows up to 1250 L, and 1250.5 L is refused with a toast.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
                }
            } else {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
            }
        } else {
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
        }
        // TENGO TRACCIA DELLA QTA IN LITRI
        if (nomeColonna.toLowerCase().contains("kg")) {
            // A kg-titled column gets only its litre partner. Otherwise the kg value is derived
            // from litres and rounded up when KG_ROUNDUP is set.
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    // CONTROLLO PER LA LISTA CARICHI SE IL NUOVO QTA ESEGUE IL RESIDUO
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        // Kg counterpart of caricoControlloL, wired to column_qtavascaKg2. A kg entry is converted
        // to litres before the residuo × 100 cap is applied, then stored with setColumn_qtaKg, and
        // the litre partner is written afterwards.
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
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
            massa = 0.0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        // TIENE TRACCIA PER INVIO ALLA QTA IN LITRI
        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue(); // TIENE TRACCIA DEL VALORE IN KG 
            if (um.toLowerCase().equals("kg") && massa > 0.0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0.0) || um.toLowerCase().equals("l")) {
                    // With residuo 1.0 the limit is 100 L. At massa 1.25, 125 kg converts to 100 L
                    // and passes, while 126 kg converts to 100.8 L and is refused.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
                }
            } else {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
            }
        } else {
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
        }
        // Final sync: a kg header writes the litre partner; any other header recomputes kg from
        // litres, with the optional rounding up.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    //
    // BOTTONI
    //
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        // Deletes the selected operation after a typed confirmation; with no row selected nothing
        // happens.
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            // The entry must equal PROCEDI exactly after trimming. Cancel or any other text aborts
            // silently. The deletion itself runs through lancioElimina on a progress dialog.
            if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {
                // Procedo con la cancellazione
                lancioElimina(oper);
            }
        }
    }

    @FXML
    private void btnInfoAction(ActionEvent event) {
        // Opens doc/manuale_cert.pdf under the working directory with the desktop handler, joining
        // the path parts with the separator from getPathSO. On platforms without Desktop support
        // nothing happens. Any failure, for example when the file is absent and Desktop.open
        // throws, is shown in an error alert.
        try {
            if (Desktop.isDesktopSupported()) {
                String br = FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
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
        // Unlocks the product field, hides the SIAN controls, clears the form and both vessel
        // lists, and reloads the operations list. Any exception is caught and dropped without a
        // message.
        try {
            editText_prodotto2.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {
        }
    }

    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        // Opens the modal operation search for code SU. When it closes, an empty result reloads
        // the default list, and any other result refills table_operazioni from the returned JSON.
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = (new Scene((Pane) loader.load()));
            stage.setScene(scene);
            stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
            controller.setOperazione("SU");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();
            if (resultJSON.equals("")) {
                refreshLista();
            } else {
                String r = "";
                // Each record becomes an unchecked row whose data_oper is converted by
                // AnnoMeseGiornoTOGiornoMeseAnno. A record that fails to parse shows an alert and
                // returns at once, before clearCampi and resetta run.
                if (!resultJSON.contains("#ERR:")) {
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
                        } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }
                    table_operazioni.setItems(lista_operazioni);
                } else {
                    // A result containing "#ERR:" is shown with that marker removed, and the form
                    // is still cleared below.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            // Every search that completes, successful or not, leaves the form in the new-operation
            // state.
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //
    // BOTTONE SALVA ( VISUALIZZA )
    //
    private void lancio() {
        // Prepares and starts a save. When editing with the RICHIESTA_DOCMEXAL_MODIFICA parameter
        // true, the user is asked whether the MX documents should be overwritten, and only an OK
        // answer sets flg_richiestamodificamexaldoc. In every other case the flag is false.
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                flg_richiestamodificamexaldoc = result.isPresent() && result.get() == ButtonType.OK;
            } else {
                flg_richiestamodificamexaldoc = false;
            }
            // The end notification is registered before exec so it can read whatever salva leaves
            // in wd.labelWord. Text containing "#ERR" shows an alert. Any other text resets the
            // form, unlocks the product field, clears flag_modifica, reloads the list and shows a
            // success toast.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result1 -> {
                // avvisa di eventuale risultato
                if (wd.labelWord.contains("#ERR")) {
                    // The message is copied first because wd is set to null before the alert is
                    // shown.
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
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;
            });
            // The task body only calls salva. An exception is logged and turned into an "#ERR:"
            // label, so the end callback reports it like any validation error.
            wd.exec("123", inputParam -> {
                try {
                    salva();
                } catch (Exception ex1) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex1);
                    wd.labelWord = "#ERR:" + ex1.toString();
                }
                return 1;
            });
        } catch (IOException ex) {
            Logger.getLogger(TabSUPEController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabSUPEController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabSUPEController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        // Runs elimina for the given operation on a progress dialog. Unless wd.labelWord then
        // holds "#ERR", it hides and resets the SIAN controls, clears the form and reloads the
        // list. The id is read inside the task, and any exception from elimina becomes an "#ERR:"
        // label.
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            // avvisa di eventuale risultato
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    resetta();
                    editText_prodotto2.setEditable(true);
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
        wd.exec("123", inputParam -> {
            try {
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception e) {
                wd.labelWord = "#ERR:" + e.toString();
            }
            return 1;
        });
    }

    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        // Entry point of the save button. Only an edit can raise the extra question, and every
        // branch ends in lancio. The dialog therefore decides the value of controlIfChangeDate,
        // not whether the save happens.
        try {
            controlIfChangeDate = false;
            if (flag_modifica) {
                String data_oper = "";
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                // trap is the SIAN box state and dater the result of checkIFSameDate for the
                // stored row and the chosen date. The question is asked only when the box is
                // unticked and checkIFSameDate returns false. An empty date picker passes an empty
                // string.
                boolean trap = check_idSian.isSelected();
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                if (!trap && !dater) {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent()) {
                        // Typing PROCEDI, after trimming, makes insert_update write invio_sian_id
                        // 0 and the zero date. Any other answer, or cancel, keeps the stored id
                        // and stamps today's date.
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
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void modificaMovimentazione(ActionEvent event) {
        // Loads the selected operation into the form for editing. The row is captured before the
        // task starts because refreshLista inside the task replaces the list, which drops the
        // selection.
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                // avvisa di eventuale risultato
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                wd = null;
            });
            wd.exec("123", inputParam -> {
                // The form work is wrapped in a FutureTask, posted with Platform.runLater and
                // awaited with get(). All control updates therefore happen on the JavaFX thread,
                // and the task body returns only after modifica has finished.
                FutureTask<Void> ui = new FutureTask<>(() -> {
                    editText_prodotto2.setEditable(false);
                    clearCampi();
                    resetta();
                    refreshLista();
                    // idRowSelected is set after resetta, which zeroes it. modifica resets the
                    // form again and sets the field from its argument.
                    idRowSelected = oper.getColumn_id();
                    modifica(idRowSelected);
                    return null;
                });
                Platform.runLater(ui);
                try {
                    // Exceptions thrown inside modifica reach this point wrapped by get() and are
                    // only logged. Problems that modifica records in wd.labelWord are shown by the
                    // end callback instead.
                    ui.get();
                } catch (Exception ex) {
                    Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        }
    }

    //
    // RIEMPIMENTO DEI CAMPI CON LA MASCHERA ORIGINALE
    //
    public void refreshLista() throws JSONException {
        // The old list is cleared first, which empties the table that still shows it. The field
        // then points to the list returned by refreshListaOperazioni for code SU, and setItems
        // installs it. Any reference to the old list sees an empty list afterwards.
        lista_operazioni.clear();
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("SU", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        // Shows the MX documents linked to the selected operation, one per line as sigla,
        // serie/numero and the date converted by AnnoMeseGiornoTOGiornoMeseAnno. With no row
        // selected nothing happens.
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                // strSQL, tipoSQL and lastID are parallel lists with one entry per statement; this
                // request holds a single select, so each list gets exactly one entry.
                lastID.add(false);
                // documenti Mexal collegati all'operazione
                String strp = "SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id() + "";
                strSQL.add(strp);
                tipoSQL.add("select");
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    // trasformo la risposta in json array
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    // List.toString wraps the entries in brackets and separates them with ", ".
                    // Removing the brackets and commas leaves lines joined by a newline plus a
                    // space, so "[A 1/5 d\n, B 1/6 e\n]" becomes "A 1/5 d\n B 1/6 e". A comma
                    // inside a field is removed as well.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                } else {
                    // The server text is shown as received, with its "#ERR:" marker.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
        } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    @FXML
    void btnAggiungi1(ActionEvent event) {
        // Adds source rows to lista_1. The user first picks a product. For products measured in
        // litres, or in kg with a density, the user then picks one or more vessels; any other
        // product gets a single row with no vessel.
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
            HashMap lis = FXMLDocumentController.util.getParameters();
            // A local copy read fresh from the parameters shadows the field. When it is on, the
            // product search receives ">0" as its third argument, and the vessel search is limited
            // to vessels whose giacenza is above 0 and that hold this product.
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            String rt = "";
            if (GESTIONE_VASCHE) {
                rt = ">0";
            }
            controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1 OR CAST(a.sian_cod_stato_fisico AS UNSIGNED)=0) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=1 OR CAST(a.sian_cat_prodotto AS UNSIGNED)<=14) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=19 OR CAST(a.sian_cat_prodotto AS UNSIGNED)<=31) ) ", rt);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String prodotto = controller.getCodice();
            String descrd = controller.getDesString();
            String atto_cert = controller.getAttoCert();
            String anno = controller.getAnno();
            Double capacita = controller.getCapacita();
            String id = controller.getID(); // was int: getID returns the id as text
            stage.close();
            // An empty code means the search was closed without a choice, and nothing is added.
            if (!prodotto.equals("")) {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa = 0.0;
                if (!prodotto.equals("")) {
                    if (!sian.contains("#ERR")) {
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }
                    // Volumetric test used throughout the class: unit "l", or unit "kg" with a
                    // positive massa.
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();
                        if (GESTIONE_VASCHE) {
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto + "' GROUP BY codice_vaso ");
                        } else {
                            controller2.setSearch(" GROUP BY codice_vaso ", "");
                        }
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {
                                String codice = listas.get(o).getColumn_codice_vaso();
                                String descr = listas.get(o).getColumn_descr_vaso();
                                capacita = listas.get(o).getColumn_capacita();
                                Double residuo = listas.get(o).getColumn_residuo();
                                Double giacenza = listas.get(o).getColumn_esi();
                                int idd = listas.get(o).getColumn_id();
                                // New rows start with both quantities at 0 and the send flag true.
                                // The product description goes on the row, and the vessel's
                                // capacity from the search replaces the product's capacita.
                                if (!codice.equals("")) {
                                    int s = 0;
                                    // Duplicates are detected by vessel code. With V01 already
                                    // listed, choosing V01 and V02 adds only V02 and shows one
                                    // toast.
                                    for (int i = 0; i < lista_1.size(); i++) {
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                            s++;
                                        }
                                    }
                                    if (s == 0) {
                                        lista_1.add(new ColumnTablePoolCompleta(idd, prodotto, descrd, codice, descr, giacenza, capacita, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", "", null, null, "", "", "", 0.0, "", "", "", "", "0.0", "0.0", "", "", "", 0.0));
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    } else {
                        // A non-volumetric product has no vessels. It gets one row with id 0, no
                        // vessel code and the send flag false, and its giacenza is the litri field
                        // of the last giacenzaVino record, or 0 when there is none.
                        JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec = arrayJson.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }
                        lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0.0, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "0.0", "0.0", "", "", "", 0.0));
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    @FXML
    void btnElimina1(ActionEvent event) {
        try {
            // Removes the selected scarico row. getSelectedIndex returns -1 when nothing is
            // selected, and then nothing changes.
            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_1.remove(idriga);
                table_vasca1.refresh();
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    @FXML
    void btnAggiungi2(ActionEvent event) {
        // Adds destination rows to lista_2 for the product typed in editText_prodotto2, using
        // vessel searches that differ from the scarico side.
        try {
            List<Integer> id_vasca = new ArrayList<>();
            // Collects the ids of scarico rows whose qtaL equals their giacenza exactly, meaning
            // vessels this operation empties completely, so they can be offered as destinations.
            // giacenza 500 with qtaL 500 qualifies; qtaL 499.999 does not.
            for (int i = 0; i < lista_1.size(); i++) {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                if (val == val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }

            HashMap map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
            String prodotto = (editText_prodotto2.getText()).trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0.0;
            // With an empty product code nothing is added, although the three lookups above have
            // already run with the empty code.
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();
                    if (GESTIONE_VASCHE) {
                        // The ids are ORed onto the empty-vessel condition. With ids 7 and 9 the
                        // text becomes " WHERE giacenza=0  OR id=7  OR id=9  GROUP BY
                        // codice_vaso".
                        String src = " WHERE giacenza=0 ";
                        for (int i = 0; i < id_vasca.size(); i++) {
                            src = src + " OR id=" + id_vasca.get(i) + " ";
                        }
                        // The second filter passed below selects vessels with residuo above 0 that
                        // either are non-group and already hold this product, or are group
                        // vessels.
                        src = src + " GROUP BY codice_vaso";
                        // e comunque devo anche sommare le vasche che possiede del gruppo proprio
                        controller2.setSearch(src, " WHERE (residuo>0 AND cod_tipo_vino='" + prodotto + "' AND flg_gruppo='0') OR (residuo>0 AND flg_gruppo='1') GROUP BY codice_vaso ");
                    } else {
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    if (listas != null) {
                        for (int o = 0; o < listas.size(); o++) {
                            String codice = listas.get(o).getColumn_codice_vaso();
                            String descr = listas.get(o).getColumn_descr_vaso();
                            Double capacita = listas.get(o).getColumn_capacita();
                            Double residuo = listas.get(o).getColumn_residuo();
                            Double giacenza = listas.get(o).getColumn_esi();
                            int id = listas.get(o).getColumn_id();
                            if (!codice.equals("")) {
                                int s = 0;
                                // Duplicate check by vessel code, as in btnAggiungi1: a vessel
                                // already in lista_2 triggers a toast instead of a second row.
                                for (int i = 0; i < lista_2.size(); i++) {
                                    if (lista_2.get(i).getColumn_codiceVasca().equals(codice)) {
                                        s++;
                                    }
                                }
                                if (s == 0) {
                                    lista_2.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, capacita, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", 0.0));
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                } else {
                    // A non-volumetric destination gets one vessel-less row with id 0 and its
                    // stock taken from the last giacenzaVino record. Unlike the scarico side, its
                    // send flag is true.
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza = 0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    lista_2.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0.0, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", 0.0));
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    @FXML
    void btnElimina2(ActionEvent event) {
        try {
            // Removes the selected carico row; an index of -1 means nothing is selected and leaves
            // the list unchanged.
            int idriga = table_vasca2.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_2.remove(idriga);
                table_vasca2.refresh();
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Runs once after FXML injection. It reads the parameters, binds every column to a model
        // property by name, hides the stock columns when vessels are not tracked, resets the form,
        // installs the editing cell factories and commit handlers, and finally binds the two
        // vessel tables to lista_1 and lista_2. Any exception shows an alert and skips the rest of
        // the setup, including those bindings.
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // The casts expect a Boolean for these two keys and an Integer for
            // WBS_SHOW_LISTE_OPERAZIONI. A missing boolean key yields null, and unboxing it
            // throws.
            GESTIONE_VASCHE = ((boolean) lis.get("GESTIONE_VASCHE"));
            KG_ROUNDUP = ((boolean) lis.get("KG_ROUNDUP"));
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            // PropertyValueFactory looks up each value by the given property name on the row
            // object, so a name that does not match shows an empty column rather than raising an
            // error.
            checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
            // The checked column of the operations list draws each row with a new
            // CheckBoxTableCell.
            checked.setCellFactory(
                    new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>,
                            TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                        @Override
                        public TableCell<ColumnTableOperazioniCantina, Boolean> call(
                                TableColumn<ColumnTableOperazioniCantina, Boolean> column) {
                            return new CheckBoxTableCell();
                        }
                    });
// TABELLA 1
            column_invio1.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_idvasca1.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrvasca1.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            // column_capacitavasca1 displays the residuo property, while column_capacita1 and
            // column_capacita2 display capacita.
            column_capacitavasca1.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_prodotto1.setCellValueFactory(new PropertyValueFactory<>("column_prodotto"));
            column_prodottodescr1.setCellValueFactory(new PropertyValueFactory<>("column_prodottodescr"));
            column_titoloalcolpot1.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcolpot"));
            column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoleff"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
// COLONNE OBBLIGATORIE PER LAVORAZIONE A GRADO 
            column_altrevarieta1.setCellValueFactory(new PropertyValueFactory<>("column_altrevarieta"));
            column_titoloalcoltot1.setCellValueFactory(new PropertyValueFactory<>("column_titoloalcoltot"));
            column_percigp1.setCellValueFactory(new PropertyValueFactory<>("column_percigp"));

            column_capacita1.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_capacita2.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
// TABELLA 2

            column_invio2.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            column_idvasca2.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codicevasca2.setCellValueFactory(new PropertyValueFactory<>("column_codiceVasca"));
            column_descrizionevasca2.setCellValueFactory(new PropertyValueFactory<>("column_descrVasca"));
            column_giacenzavasca2.setCellValueFactory(new PropertyValueFactory<>("column_giacenza"));
            column_residuovasca2.setCellValueFactory(new PropertyValueFactory<>("column_residuo"));
            column_qtavascaKg2.setCellValueFactory(new PropertyValueFactory<>("column_qtaKg"));
            column_qtavascaL2.setCellValueFactory(new PropertyValueFactory<>("column_qtaL"));
// NON GESTITO LE VASCHE
            if (!GESTIONE_VASCHE) {
                // Without vessel tracking, the stock and residuo columns are only hidden; the rows
                // still carry those values and the handlers still read them.
                column_giacenzavasca1.setVisible(false);
                column_giacenzavasca2.setVisible(false);
                column_residuovasca2.setVisible(false);
                column_capacitavasca1.setVisible(false);
            }
// form
            editText_prodotto2.setEditable(true);
            // The list is refreshed and the form reset before the edit handlers are installed;
            // resetta also sets today's date and clears both vessel lists.
            clearCampi();
            refreshLista();
            flag_modifica = false;
            resetta();
            // Each factory returns a new cell on every call, because a TableView needs a separate
            // cell object for each visible row.
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn column
                ) {
                    return new EditingCellBoolean();
                }
            };
            // Scarico quantity columns use EditingCellDoubleScarico3 cells, built with an empty
            // string argument.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn column
                ) {
                    return new EditingCellDoubleScarico3("");
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn column
                ) {
                    return new EditingCellDoubleCarico3("");
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDoubleString = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn column
                ) {
                    return new EditingCellDoubleString();
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellDoublePools = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn column
                ) {
                    return new EditingCellDoublePoolCompleta();
                }
            };
            // Factory producing combo cells over lista_cmbx_tenorezucchero; each call builds a new
            // ComboBoxCell on the same shared option list.
            Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>> cellComboBox = new Callback<TableColumn<ColumnTablePoolCompleta, CodiceDescrizione>, TableCell<ColumnTablePoolCompleta, CodiceDescrizione>>() {
                @Override
                public TableCell call(TableColumn column
                ) {
                    return new ComboBoxCell(lista_cmbx_tenorezucchero);
                }
            };
            column_invio1.setCellFactory(invioflag); // BOOL
            // Commits on the send-flag column store the new value directly on the row, with no
            // check.
            column_invio1.setOnEditCommit(
                    (CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio(t.getNewValue());
                    }
            );

            column_qtaKg1.setCellFactory(scarico);
            // Quantity commits go through the Controllo handlers. Any exception they throw, such
            // as a JSONException from the density lookup, is caught and dropped, and the row keeps
            // whatever the handler had written before the failure.
            column_qtaKg1.setOnEditCommit(
                    (CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                        try {
                            scaricoControlloKg(t);
                        } catch (Exception e) {
                        }
                    }
            );

            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit(
                    (CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                        try {
                            scaricoControlloL(t);
                        } catch (Exception e) {
                        }
                    }
            );

            // The alcohol-title, variety and percentage columns store the edited text exactly as
            // entered; insert_update passes these strings unchanged into the scarico movement
            // rows.
            column_titoloalcolpot1.setCellFactory(cellDoubleString);
            column_titoloalcolpot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t
                        ) {
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcolpot(t.getNewValue());
                        }
                    }
            );
            column_titoloalcoleff1.setCellFactory(cellDoubleString);
            column_titoloalcoleff1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t
                        ) {
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcoleff(t.getNewValue());
                        }
                    }
            );

// COLONNE NECESSARIE PER CONTROLLO LAVORAZIONE PER GRADO
            column_altrevarieta1.setCellFactory(cellDoubleString);
            column_altrevarieta1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t
                        ) {
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_altrevarieta(t.getNewValue());
                        }
                    }
            );
            column_titoloalcoltot1.setCellFactory(cellDoubleString);
            column_titoloalcoltot1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t
                        ) {
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_titoloalcoltot(t.getNewValue());
                        }
                    }
            );
            column_percigp1.setCellFactory(cellDoubleString);
            column_percigp1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                        @Override
                        public void handle(CellEditEvent<ColumnTablePoolCompleta, String> t
                        ) {
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_percigp(t.getNewValue());
                        }
                    }
            );

            column_invio2.setCellFactory(invioflag);
            column_invio2.setOnEditCommit(
                    (CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio(t.getNewValue());
                    }
            );

            // Carico quantity columns use EditingCellDoubleCarico3 cells, and their commits go to
            // the residuo-capped carico handlers, whose exceptions are likewise dropped.
            column_qtavascaKg2.setCellFactory(carico);
            column_qtavascaKg2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t
                        ) {
                            try {
                                caricoControlloKg(t);
                            } catch (Exception e) {
                            }
                        }
                    }
            );
            column_qtavascaL2.setCellFactory(carico);
            column_qtavascaL2.setOnEditCommit(
                    (CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                        try {
                            caricoControlloL(t);
                        } catch (Exception e) {
                        }
                    }
            );

// TESTATA
            dtp_data.setValue(LocalDate.now());
            // The note is limited to 250 characters by addTextLimiter; the date picker was set to
            // today just before.
            FXMLDocumentController.util.addTextLimiter(note, 250);
            // ricerca prodotto 2
            editText_prodotto2.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                try {
                    // The search opens when the text changes to exactly one character, which is
                    // the first keystroke in an empty field. A setText call with a one-character
                    // value opens it too, while clearing the field to "" is ignored.
                    if (!newValue.equals("")) {
                        if (newValue.length() == 1) {
                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Prodotto");
                            stage.setScene(new Scene((Pane) loader.load()));
                            SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                            String rt = "";
                            controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1 OR CAST(a.sian_cod_stato_fisico AS UNSIGNED)=0) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=1 OR CAST(a.sian_cat_prodotto AS UNSIGNED)<=14) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=19 OR CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) ) ", rt);
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();
                            String codice = controller.getCodice();
                            String descr = controller.getDesString();
                            String atto_cert = controller.getAttoCert();
                            String stato_fisico = controller.getStatoFisico();
                            String anno = controller.getAnno();
                            Double capacita = controller.getCapacita();
                            String id = controller.getID(); // was int: getID returns the id as text
                            // A chosen code fills the code and description and locks the field.
                            // Closing without a choice empties both and keeps the field editable.
                            // The setText calls here fire the listener again, but the new text is
                            // either empty or, for codes longer than one character, fails the
                            // length test.
                            if (!codice.equals("")) {
                                editText_prodotto2.setText(codice);
                                editText_prodotto2.setEditable(false);
                                editText_prodottodescrizione2.setText(descr);
                            } else {
                                editText_prodotto2.setText("");
                                editText_prodotto2.setEditable(true);
                                editText_prodottodescrizione2.setText("");
                            }
                            stage.close();
                        }
                    }
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });
// TABELLA
            table_vasca1.setItems(lista_1);
            // The tables are bound to the shared lists last, so every later addition through
            // lista_1 or lista_2 appears in the tables.
            table_vasca2.setItems(lista_2);
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    public void clearCampi() {
        // Hides the SIAN controls and resets the box to unticked with text "0". insert_update
        // parses that text with Integer.parseInt, so it must always hold an integer.
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    }

    //
    // CONTROLLO FORMALE SUL FORM ED INSERIMENTO DATI SU MYSQL DALLA MASCHERA
    //
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        // Validates the form, creates the MX documents when needed, and finally calls
        // insert_update. It runs inside wd.exec, reports every failure through wd.labelWord, and
        // returns without writing anything when validation or a document step fails.
        String prodotto1 = "";
        String prodotto2 = "";
        String prodotto3 = "";
        String prodotto4 = "";
        String titoloalcoltot1 = "";
        String titoloalcolpot1 = "";
        String titoloalcoleff1 = "";
        String num_prot1 = "";
        String ente_cert1 = "";
        String data_ido1 = "";
        String tenore_zucchero1 = "";
        String tenore_zucchero3 = "";
        String titoloalcoltot2 = "";
        String titoloalcoltot3 = "";
        String titoloalcolpot2 = "";
        String titoloalcolpot4 = "";
        String titoloalcoleff2 = "";
        String tenore_zucchero2 = "";
        String montegradi = "";
        String perc_igp1 = "";
        String perc_igp2 = "";
        String perc_igp3 = "";
        String note = "";
        String data_operazione = "";
        String temp_double = "";
        double qtaL1 = 0, qtaKg2 = 0, qtaL2 = 0, qtaKg1 = 0, qtaL3 = 0, qtaKg3 = 0;
        String invio_sian_oper = "";
        String altre_varieta2 = "";
        String num_doc_giust = "";
        String data_doc_giust = "";

        prodotto2 = (editText_prodotto2.getText()).trim();  // CARICO
        note = this.note.getText().trim();
        // Totals over both tables: qtaKg1 and qtaL1 for scarico, qtaKg2 and qtaL2 for carico. Two
        // carico rows of 300 L and 200 L give qtaL2 = 500.
        for (int i = 0; i < lista_1.size(); i++) {
            qtaKg1 = qtaKg1 + lista_1.get(i).getColumn_qtaKg();
            qtaL1 = qtaL1 + lista_1.get(i).getColumn_qtaL();
        }
        for (int i = 0; i < lista_2.size(); i++) {
            qtaKg2 = qtaKg2 + lista_2.get(i).getColumn_qtaKg();
            qtaL2 = qtaL2 + lista_2.get(i).getColumn_qtaL();
        }
        //
        // CONTROLLO FORM
        //
        LocalDate dat = dtp_data.getValue();
        if (dat != null) {
            data_operazione = dat.toString();
        }
// CONTROLLO CAMPI FORM
        String campi_vuoti[] = new String[20];
        // Messages go into 20 slots in order, with count as the next free index. Each scarico row
        // adds one message when its product is empty, or up to two for missing classification and
        // stato fisico; the carico product adds up to two more.
        int count = 0;
        for (int i = 0; i < lista_1.size(); i++) {
            prodotto1 = lista_1.get(i).getColumn_prodotto();
            if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            } else {
                // The product record's last array element supplies the fields checked below. An
                // empty array leaves them empty, which counts as missing.
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";
                String atto_certificato = "";
                String classificazione = "";
                String pratica_enologica = "";
                for (int k = 0; k < ret.length(); k++) {
                    JSONObject obj = ret.getJSONObject(k);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    atto_certificato = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                }
                titoloalcolpot1 = lista_1.get(i).getColumn_titoloalcolpot();
                titoloalcoleff1 = lista_1.get(i).getColumn_titoloalcoleff();
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione Scarico) Campo bloccante";
                    count++;
                }

                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(StatoFisico Scarico) Campo bloccante";
                    count++;
                }

            }
        }
        // CONTROLLO CARICO
        if (prodotto2.equals("")) {
            campi_vuoti[count] = "(Prodotto Carico) Campo bloccante ";
            count++;
        } else {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String stato_fisico = "";
            String pratica_enologica = "";
            String classificazione = "";
            for (int i = 0; i < ret.length(); i++) {
                JSONObject obj = ret.getJSONObject(i);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                classificazione = obj.getString("sian_classificazione");
            }
            if (stato_fisico.equals("")) {
                campi_vuoti[count] = "(Prodotto carico) Stato Fisico Campo bloccante";
                count++;
            }
            if (classificazione.equals("")) {
                campi_vuoti[count] = "(Prodotto carico) Classificazione Campo bloccante";
                count++;
            }
        }

        HashMap lis = FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        // SIGLA_WBS_MEXAL_SC and SIGLA_WBS_MEXAL_CR give the document sigla of the scarico and
        // carico documents, and WBS_MEXAL_LOTTI becomes the collegamento_wbsmexallotti argument of
        // createDocMX.
        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();

// INIZIALMENTE ARRIVANO TUTTI I MESSAGGI
        if (campi_vuoti[0] != null) {
            // Checking slot 0 is enough because messages fill the array from index 0. All messages
            // are joined with CRLF behind "#ERR:", and the save stops before any document or SQL
            // is produced.
            StringBuilder builder = new StringBuilder();
            for (String s : campi_vuoti) {
                if (s != null) {
                    builder.append(s + "\r\n");
                }
            }
            wd.labelWord = "#ERR:" + builder.toString();
            return;
        }
        String ret = "";
        String resulT = "";
        // COLLEGAMENTO     
        docsMX = new ArrayList<>();
        List<String> iva_prodotto = new ArrayList<>();
        List<String> prodotto = new ArrayList<>();
        List<Double> qta = new ArrayList<>();
        List<String> lotto = new ArrayList<>();
        List<Double> lotto_qta = new ArrayList<>();
        boolean scriviMexal = false;
        // scriviMexal is false only when editing with RICHIESTA_DOCMEXAL_MODIFICA on and the
        // overwrite question answered other than OK. In that case the stored documents of
        // idRowSelected are loaded into docsMX, so insert_update relinks them to the rewritten
        // operation. A new operation, a confirmed overwrite, or the parameter off all create new
        // documents.
        if (RICHIESTA_DOCMEXAL_MODIFICA) {
            if (flg_richiestamodificamexaldoc) {
                scriviMexal = true;
            } else {
                if (flag_modifica) {
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                } else {
                    scriviMexal = true;
                }
            }
        } else {
            scriviMexal = true;
        }
        if (scriviMexal) {
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();
            // SCARICO
            for (ColumnTablePoolCompleta liss : lista_1) {
                // One document line per scarico row whose product checkArtMexal reports as linked,
                // that is, a positive number. An "#ERR:" answer stops the save. A non-numeric
                // answer makes parseInt throw, which lancio turns into an error label.
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(liss.getColumn_prodotto());
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                Double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(liss.getColumn_prodotto());
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(liss.getColumn_prodotto());
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                } else {
                    int collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {
                        String h = "";
                        // Volumetric products send their litre quantity and all others their kg
                        // quantity; the lot is empty with quantity 0.
                        if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                            qta.add(liss.getColumn_qtaL());
                            lotto.add("");
                            lotto_qta.add(0.0);
                        } else {
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto())));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(liss.getColumn_prodotto()));
                            qta.add(liss.getColumn_qtaKg());
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }
                    }
                }

            }
            // GENERO SCARICO
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_SC; // WBS_SCARICO
                String tipo_mov = "SCA";
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "SUPE", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            // The carico step runs only when the label is empty. Otherwise the branch at the end
            // tries to delete the documents created so far and returns; the deletion error
            // replaces the label only if deleteDocMX itself fails.
            if (wd.labelWord.equals("")) {
                prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();
                iva_prodotto.clear();
                // The carico is a single line for the destination product with the summed qtaL2 or
                // qtaKg2, not one line per destination vessel.
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                Double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto2);
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                } else {
                    int collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {
                        String h = "";
                        if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                            qta.add(qtaL2);
                            lotto.add("");
                            lotto_qta.add(0.0);
                        } else {
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                            qta.add(qtaKg2);
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }

                    }
                }
                // GENERO CARICO
                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "SUPE", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }
                // A failed carico document leads to an attempt to delete the scarico document
                // already kept in docsMX before returning, so the operation is not written.
                if (!wd.labelWord.equals("")) {
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
            } else {
                // Reached when the scarico document step left a non-empty label. Any documents
                // already in docsMX are passed to deleteDocMX, and the save stops without writing.
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }
        }
        // Reached when documents were created, reused or not needed. The summed quantities go to
        // insert_update, which writes the operation and leaves the server reply in wd.labelWord.
        insert_update(data_operazione, prodotto2, qtaKg1, qtaL1, qtaKg2, qtaL2, note);
    }

    //
    // CLEAR CAMPI
    //
    public void resetta() {
        // Puts the form in the new-operation state: empty note and product, today's date, both
        // vessel lists emptied, flag_modifica false and idRowSelected 0. It does not touch the
        // SIAN controls or whether the product field is editable, so callers pair it with
        // clearCampi and setEditable.
        note.setText("");
        //
        // TESTATA
        //
        editText_prodotto2.setText("");
        editText_prodottodescrizione2.setText("");
        flag_modifica = false;
        dtp_data.setValue(LocalDate.now());
        lista_1.clear();
        lista_2.clear();
        // After initialize the tables' items are lista_1 and lista_2 themselves, so these calls
        // act on the lists just cleared before the tables are refreshed.
        table_vasca1.getItems().clear();
        table_vasca2.getItems().clear();
        table_vasca1.refresh();
        table_vasca2.refresh();
        idRowSelected = 0;
        note.setText("");
    }

    private void setIdSIAN(int idRowSelected) throws JSONException {
        // Reads invio_sian_id and invio_sian_data of the stored operation and mirrors them on the
        // SIAN controls. A query error is written to wd.labelWord as "#ERR:" plus the server text.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String requestJson = "";
        String data_select = "";
        String tipo_ins[][] = null;
        String valore[][] = null;
        String ente_cert_vecchio = "";
        String ente_cert = "";
        lastID.add(false);
        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";
        lastID.add(false);
        tipoSQL.add("select");
        // The SQL IF maps the zero date to NULL, so a record stamped with the zero date and one
        // never stamped are both shown unticked.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data "
                + "FROM c_operazioni "
                + "WHERE id=" + idRowSelected + "");
        requestJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + requestJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            // A zero id hides the controls and resets the text to "0". A positive id such as 15
            // shows them with text "15" and ticks the box only when the date is non-empty, not the
            // zero date, and not the text "null".
            if (id_sian > 0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian + "");
                if (!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        if (data_sian.equals("null")) {
                            check_idSian.setSelected(false);
                        } else {
                            check_idSian.setSelected(true);
                        }
                    } else {
                        check_idSian.setSelected(false);
                    }
                } else {
                    check_idSian.setSelected(false);
                }
            } else {
                check_idSian.setSelected(false);
                check_idSian.setText("0");
                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }
        } else {
            wd.labelWord = "#ERR:" + data_select;
        }
    }

    public void modifica(int rowID) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        // Rebuilds the form from a stored operation. It resets the form, schedules setIdSIAN, and
        // reads the operation with all its movements in one query. Each movement adds vessel rows
        // to lista_1 (scarico) or to lista_2 (carico, which also fills the product fields).
        // Finally it sets the note and date and switches flag_modifica on. Problems stop the load
        // and are written to wd.labelWord.
        HashMap lis = FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
        // resetta zeroes idRowSelected, so the field is set again from rowID right after.
        resetta();
        idRowSelected = rowID;
        JSONArray arrayJson = null;
        int id_mov = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String requestJson = "";
        String data_select = "";
        String tipo_ins[][] = null;
        String valore[][] = null;
        String ente_cert_vecchio = "";
        String ente_cert = "";
        //
        // CONTROLLO LA DATA DI INVIO SIAN
        //
        Platform.runLater(
                new Runnable() {
            @Override
            public void run() {
                try {
                    // This runs on the JavaFX thread through Platform.runLater. When modifica
                    // itself already runs there, as from modificaMovimentazione, this call
                    // executes only after modifica returns.
                    setIdSIAN(idRowSelected);
                } catch (JSONException ex) {
                    Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        );

        //
        // TAB PRODOTTI
        //
        tipoSQL = new ArrayList<>();
        strSQL = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        // One row per c_movimenti record of the operation, joined to the product master,
        // sugar-content and derogation tables and filtered by the global company keys. Because
        // columns of z appear in the WHERE clause, a movement whose product has no master row for
        // these keys drops out of the result.
        strSQL.add("SELECT b.altre_varieta,IFNULL(b.montegradi,0) AS montegradi,IFNULL(b.grado_acidita,0) AS grado_acidita,u.descrizione AS descr_cod_esonero_deroga,a.invio_sian_operazione,k.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a "
                + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf LEFT JOIN sian_t_tenore_zuccheri AS k ON k.CODICE=b.tenore_zucchero LEFT JOIN sian_t_causale_obbligo_deroga AS u ON a.cod_esonero_deroga=u.codice WHERE a.id=" + idRowSelected + ""
                + " AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");
        requestJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + requestJson);
        if (!data_select.contains("#ERR:")) {
            arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            String tipo_mov = "", percigp = "", cod_stato_fisico = "", num_prot = "";
            id_mov = 0;
            String prodotto = "", tipovino_car = "", prod_stato = "", descrizione = "", titolo_alcol_tot = "", titolo_alcol_pot = "", titolo_alcol_eff = "", data_ido = "", note = "";
            String prodottoMexal = "";
            double qta_mov = 0.0;
            double litri = 0.0;
            int invio_sian_operazione = 0;
            String prodottoS = "";
            String esonero_deroga = "", descr_esonero_deroga = "", tenore_zucchero = "", descr_tenore_zucchero = "", prodottodescr = "";
            String data_documento_giust = "", num_doc_giust = "", altre_varieta = "";
            String cod_prod_mx = "";
            Boolean relbool = false;
            String atto_cert = "", data_oper = "";
            double massa = 0.0;
            int ls = 0;
            double grado_acidita = 0.0;
            double montegradi = 0.0;
            // Header fields such as note and data_oper repeat on every row; the values of the last
            // row are the ones used after the loop.
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    tipo_mov = rec.getString("tipo_mov");
                    prod_stato = rec.getString("prod_stato");
                    descrizione = rec.getString("descrizione");
                    cod_prod_mx = rec.getString("cod_prod_mx");
                    descr_tenore_zucchero = rec.getString("descr_tenore_zucchero").replace("null", "");
                    percigp = rec.getString("perc_igp");
                    qta_mov = rec.getDouble("qta");
                    litri = rec.getDouble("litri");
                    invio_sian_operazione = rec.getInt("invio_sian_operazione");
                    montegradi = rec.getDouble("montegradi");
                    grado_acidita = rec.getDouble("grado_acidita");
                    titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                    titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                    titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                    id_mov = rec.getInt("id");
                    atto_cert = rec.getString("sian_atto_certificato");
                    num_prot = rec.getString("num_prot_ido");
                    ente_cert = rec.getString("ente_cert");
                    data_ido = rec.getString("data_ido").replace("null", "");
                    data_oper = rec.getString("data_oper");
                    percigp = rec.getString("perc_igp");
                    prodotto = rec.getString("cod_tipo_vino");
                    prodottodescr = rec.getString("descrizione");
                    altre_varieta = rec.getString("altre_varieta");
                    massa = rec.getDouble("sian_massa_volumica");
                    tenore_zucchero = rec.getString("tenore_zucchero").replace("null", "");
                    esonero_deroga = rec.getString("cod_esonero_deroga");
                    descr_esonero_deroga = rec.getString("descr_cod_esonero_deroga");
                    data_documento_giust = rec.getString("data_doc_giustificativo").replace("null", "");
                    num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null", "");
                    note = rec.getString("note").replace("null", "");
                    // S with prod_stato B is the scarico movement, as insert_update writes it, and
                    // C with F the carico one. Stored scarico quantities are negative and are
                    // negated for display, so -200 becomes 200.
                    if (tipo_mov.equals("S") && prod_stato.equals("B")) {
                        qta_mov = qta_mov * -1;
                        tipoSQL = new ArrayList<>();
                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        // select
                        lastID.add(false);
                        // Vessel movements of this movement, one per vessel code because of the
                        // GROUP BY, with flg_invio_sian defaulting to 0.
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        tipoSQL.add("select");
                        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (!data_select.contains("#ERR:")) {
                            double qta = 0.0;
                            JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            if (arrayo.length() > 0) {
                                for (int k = 0; k < arrayo.length(); k++) {
                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);
                                        qta = recr.getDouble("qta_mov") * -1;
                                        int id = recr.getInt("id");
                                        JSONArray array = null;
                                        // With vessel tracking, a group vessel matches only when
                                        // it holds the same product with the same num_prot_ido,
                                        // ente_cert and data_ido, while a non-group vessel matches
                                        // by id alone. The last matching record supplies the stock
                                        // (MyMathRound with 3) and the residuo (MyMathRound with
                                        // 2).
                                        if (GESTIONE_VASCHE) {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + prodotto + "' AND num_prot_ido='" + num_prot + "' AND ente_cert='" + ente_cert + "' AND data_ido='" + data_ido + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                        } else {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0.0, residuo_back = 0.0;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);
                                            int idf = recd.getInt("id");
                                            giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                            residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 2);
                                        }
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }
                                        // TRASFORMAZIONE DA LITRI A KG
                                        double kg = 0.0;
                                        // Kilograms are derived from litres only for a massa
                                        // strictly between 0 and 99: 200 L at massa 1.25 gives 250
                                        // kg. Otherwise kg equals litres, and KG_ROUNDUP then
                                        // applies RoundUpCeiling.
                                        if (massa > 0 && massa < 99) {
                                            kg = FXMLDocumentController.util.MyMathRound(qta * massa, 3);
                                        } else {
                                            kg = qta;
                                        }
                                        double L = qta;
                                        boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                        if (KG_ROUNDUP) {
                                            kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                        }
                                        // The row uses the computed quantities, the send flag
                                        // taken from flg_invio_sian, and grado_acidita and
                                        // montegradi as text. The vessel's capacity goes in the
                                        // last argument.
                                        lista_1.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza_back, residuo_back, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", grado_acidita + "", montegradi + "", "", "", altre_varieta, capacita));
                                    } catch (JSONException ex) {
                                        wd.labelWord = "#ERR:" + ex.toString();
                                        return;
                                    }
                                }
                            } else {
                                // A scarico with no vessel movements becomes one row keyed by the
                                // movement id. Its litres are litri negated, its kg is the already
                                // negated qta_mov, and its stock is the product's total litri from
                                // giacenzaVino.
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0.0;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }
                                lista_1.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri * -1, 3), FXMLDocumentController.util.MyMathRound(qta_mov, 3), false, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", String.valueOf(grado_acidita), String.valueOf(montegradi), "", "", "", 0.0));
                            }
                        }
                    } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {
                        // Filling the product field also runs its text listener; a one-character
                        // code would open the product search.
                        editText_prodotto2.setText(prodotto);
                        editText_prodottodescrizione2.setText(descrizione);
                        tipoSQL = new ArrayList<>();
                        strSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        // select
                        lastID.add(false);
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        tipoSQL.add("select");
                        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (!data_select.contains("#ERR:")) {
                            double qta = 0.0;
                            JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            if (arrayo.length() > 0) {
                                for (int k = 0; k < arrayo.length(); k++) {
                                    try {
                                        JSONObject recr = arrayo.getJSONObject(k);
                                        // Carico quantities are stored positive, so no negation is
                                        // applied here.
                                        qta = recr.getDouble("qta_mov");
                                        int id = recr.getInt("id");
                                        JSONArray array = null;
                                        if (GESTIONE_VASCHE) {
                                            // For the carico side, a group vessel matches on
                                            // product and id only, without the certification
                                            // fields used for scarico.
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + prodotto + "' AND id=" + id + " AND flg_gruppo='1' ) OR (id=" + id + " AND flg_gruppo='0' )   GROUP BY id ", false);
                                        } else {
                                            array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                        }
                                        double capacita = recr.getDouble("capacita");
                                        double giacenza_back = 0.0, residuo_back = 0.0;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd = array.getJSONObject(j);
                                            giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                            residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 2);
                                        }
                                        relbool = false;
                                        if (recr.getInt("flg_invio_sian") == 1) {
                                            relbool = true;
                                        }
                                        // TRASFORMAZIONE DA LITRI A KG
                                        double kg = 0.0;
                                        if (massa > 0 && massa < 99) {
                                            kg = FXMLDocumentController.util.MyMathRound(qta * massa, 3);
                                        } else {
                                            kg = qta;
                                        }
                                        double L = qta;
                                        boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                        if (KG_ROUNDUP) {
                                            kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                        }
                                        lista_2.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza_back, residuo_back, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", String.valueOf(grado_acidita), String.valueOf(montegradi), "", "", "", capacita));
                                    } catch (JSONException ex) {
                                        wd.labelWord = "#ERR:" + ex.toString();
                                        return;
                                    }
                                }
                            } else {
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0.0;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }
                                // A carico with no vessel movements becomes one row keyed by the
                                // movement id, with positive litri and qta_mov.
                                lista_2.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri, 3), FXMLDocumentController.util.MyMathRound(qta_mov, 3), false, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", String.valueOf(grado_acidita), String.valueOf(montegradi), "", "", "", 0.0));
                            }
                        }
                    }
                } catch (JSONException ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                    return;
                }
            }
            table_vasca1.refresh();
            table_vasca2.refresh();
            // TESTATA
            this.note.setText(note);
            // LocalDate.parse needs ISO yyyy-MM-dd text. If the query returned no rows, data_oper
            // stays empty and parse throws, and the exception reaches the caller.
            dtp_data.setValue(LocalDate.parse(data_oper));
            flag_modifica = true;
        } else {
            wd.labelWord = "#ERR:" + data_select;
            return;
        }
    }

    public boolean insert_update(String data_operazione, String prodotto2, double qtaKg1, double qtaL1, double qtaKg2, double qtaL2, String note) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        // Builds one batched request for the whole operation and sends it with
        // makeStringJsonDB("ON", ...). The batch holds, in order: on edit, a DELETE of the old
        // operation; the c_operazioni insert; for each scarico row, a negative c_movimenti insert
        // with its vessel movement; the carico movement with one vessel movement per lista_2 row;
        // the MX document links; and, when a SIAN id exists, its update.
        int iterator = 0;
        boolean rt = false;
        // inizializzo le variabili
        HashMap lis = FXMLDocumentController.util.getParameters();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String requestJson = "";
        String data_select = "";
        String tipo_ins[][] = null;
        String valore[][] = null;
        int size1 = table_vasca1.getItems().size();
        int size2 = table_vasca2.getItems().size();
        // mo counts the fixed rows: the insert plus SET @id_oper, and the DELETE as well when
        // editing.
        int mo = 2;
        if (flag_modifica) {
            mo = 3;
        }
        int idsi = 0;
        String stato_fisico = "";
        // check_idSian must hold integer text, as clearCampi and setIdSIAN ensure. A positive id
        // reserves one row for the UPDATE at the end.
        if (Integer.parseInt(check_idSian.getText()) > 0) {
            idsi = 1;
        }
        int mas2 = 0;
        // controllo se da grado
        stato_fisico = "";
        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
        String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        double massa = 0.0;
        double volume_nominale = 0.0;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }
        // mas2 counts the carico insert and its SET row, plus one vessel row per lista_2 row for
        // volumetric products.
        if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
            mas2 = mas2 + 2 + size2;
        } else {
            mas2 = mas2 + 2;
        }
        int mas = 0;
        // mas counts two rows for each scarico row (its insert and SET @id_mov), plus one for the
        // vessel movement of volumetric products.
        for (int i = 0; i < size1; i++) {
            stato_fisico = "";
            // controllo se da grado                
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                mas = mas + 3;
            } else {
                mas = mas + 2;
            }
        }
        // righe totali del batch SQL
        int num_righe = mas2 + mo + docsMX.size() + idsi + mas;
        // Worked count: a new operation with two volumetric scarico rows, one volumetric carico
        // vessel, two MX documents and no SIAN id gives mas2 3 + mo 2 + docs 2 + idsi 0 + mas 6 =
        // 13 rows, each with room for 35 parameters. Every row added below must be counted here,
        // since iterator indexes these fixed-size tables.
        tipo_ins = new String[num_righe][35];
        valore = new String[num_righe][35];
        // SE MODIFICA FLAG DI MODIFICA 
        if (flag_modifica) {
            // On edit the old operation row is removed first, and the operation is inserted anew,
            // so it receives a new id.
            strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
            tipoSQL.add("delete");
            lastID.add(false);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            lenghtBidimensionalArray.add(0);
            iterator++;
        }
        // The helper leaves its statement in the sqlUtil lists, which are appended to the batch
        // right after each call, together with its parameter types and values as one row.
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "SU", data_operazione, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", note, "1", "", "", "", "0", "", "", "0000-00-00", "0000-00-00");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        lastID.add(false);
        tipoSQL.add("insert");
        // LAST_INSERT_ID() must be captured right after the insert it belongs to. @id_oper then
        // ties the movements, the MX links and the final SIAN update to the new operation.
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;
        String cod_prod_mx = "";
        String res = "";
        // scarico
        for (int k = 0; k < size1; k++) {
            String prodotto1 = table_vasca1.getItems().get(k).getColumn_prodotto();
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            // When the lookup answers exactly "#ERR", cod_prod_mx keeps the value from the
            // previous row, which is empty for the first row.
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
            stato_fisico = "";
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            // Scarico quantities are stored negated, so 200 L and 250 kg become "-200.0" and
            // "-250.0", with movement type S and state B.
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, "", "", "", "0", (-1 * table_vasca1.getItems().get(k).getColumn_qtaKg()) + "", (-1 * table_vasca1.getItems().get(k).getColumn_qtaL()) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", table_vasca1.getItems().get(k).getColumn_percigp(), table_vasca1.getItems().get(k).getColumn_titoloalcoltot(), table_vasca1.getItems().get(k).getColumn_titoloalcolpot(), table_vasca1.getItems().get(k).getColumn_titoloalcoleff(), "", table_vasca1.getItems().get(k).getColumn_gradoacidita(), table_vasca1.getItems().get(k).getColumn_montegradi(), "", "", table_vasca1.getItems().get(k).getColumn_altrevarieta());
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            lastID.add(false);
            tipoSQL.add("insert");
            // @id_mov is reassigned after each movement insert, so the vessel movement that
            // follows refers to that movement.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            // inserisco anche il mov di vasca
            if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                // Only volumetric products get a vessel movement. It carries the same negated
                // litres and the row's send flag as 0 or 1.
                int flg_invio = 0;
                if (table_vasca1.getItems().get(k).getColumn_invio()) {
                    flg_invio = 1;
                }
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov", table_vasca1.getItems().get(k).getColumn_id() + "", "0", "SU", prodotto1, (-1 * table_vasca1.getItems().get(k).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }
        // CARICO
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
        if (!res.equals("#ERR")) {
            cod_prod_mx = res.replace("null", "");
        }
        stato_fisico = "";
        // controllo se da grado
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0.0;
        volume_nominale = 0.0;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }
        // The carico movement carries the summed qtaKg2 and qtaL2, with type C and state F and no
        // grading fields.
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto2, "", "", "", "0", qtaKg2 + "", qtaL2 + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "", "", "", "", "", "", "", "", "", "");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;
        // inserisco anche i mov di vasca
        if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
            // Each lista_2 row gets a vessel movement linked to the carico @id_mov, with positive
            // litres and its own send flag.
            for (int i = 0; i < size2; i++) {
                int flg_invio = 0;
                if (lista_2.get(i).getColumn_invio()) {
                    flg_invio = 1;
                }
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov", lista_2.get(i).getColumn_id() + "", "0", "SU", prodotto2, lista_2.get(i).getColumn_qtaL() + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }
        // Each docsMX entry is split on '|' into sigla, serie, numero, date, tipo_mov, causale and
        // magazzino at indexes 0 to 6. The numbers go through parseDouble and floor, so "12.0"
        // becomes 12.
        for (int i = 0; i < docsMX.size(); i++) {
            String campi[] = docsMX.get(i).trim().split("\\|");
            String sigla = campi[0];
            int serie = (int) Math.floor(Double.parseDouble(campi[1]));
            int numero = (int) Math.floor(Double.parseDouble(campi[2]));
            int causale = (int) Math.floor(Double.parseDouble(campi[5]));
            int magazzino = (int) Math.floor(Double.parseDouble(campi[6]));
            // The date is rebuilt from characters 0-3, 5-6 and 8-9 joined with '-', so the field
            // must start with a year-month-day pattern of at least ten characters.
            String anno = campi[3].substring(0, 4);
            String mese = campi[3].substring(5, 7);
            String gg = campi[3].substring(8, 10);
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = campi[4];
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla, serie + "", numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }
        // For a positive stored id: box ticked, or unticked without the PROCEDI confirmation,
        // keeps the id and stamps today's date. Unticked with the confirmation writes id 0 and the
        // zero date. WHERE id=@id_oper targets the row inserted above.
        if (Integer.parseInt(check_idSian.getText().trim()) > 0) {
            lastID.add(false);
            tipoSQL.add("update");
            boolean er = check_idSian.isSelected();
            String hj = "UPDATE c_operazioni SET invio_sian_id=";
            if (er) {
                hj = hj + Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
            } else if (!er && !controlIfChangeDate) {
                hj = hj + Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
            } else if (!er && controlIfChangeDate) {
                hj = hj + "0,invio_sian_data='0000-00-00' ";
            }
            hj = hj + "WHERE id=@id_oper";
            strSQL.add(hj);
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
        }

        // The four parallel lists and the two parameter tables are sent in statement order. The
        // server reply is stored as received, and rt is never changed, so the method always
        // returns false.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        wd.labelWord = data_select;
        return rt;
    }

    // FUNZIONE ELIMINA OPERAZIONE
    public boolean elimina(int id_delete) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        // Deletes an operation. It first deletes its MX documents one at a time, then, in one
        // batch, removes the c_operazioni row and, when invio_sian_id is positive, inserts a
        // minimal row with the same cod_oper, data_oper and SIAN id. Each failure writes "#ERR:"
        // to wd.labelWord and returns false. Success leaves the label untouched and also returns
        // false.
        int id_sian_deri = 0;
        String cod_oper_de = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String requestJson = "";
        String data_select = "";
        String tipo_ins[][] = null;
        String valore[][] = null;
        String strJson = "";
        String data_oper = "";
        List<String> idz = new ArrayList<>();
        List<String> idv = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        // documenti Mexal collegati all'operazione
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delete + "");
        tipoSQL.add("select");
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            // A literal "[]" reply means no linked documents, so the deletion loop is skipped.
            if (!data_select.equals("[]")) {
                JSONArray arrayJson2 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson2.length(); i++) {
                    try {
                        int mx_num[] = new int[1];
                        String mx_data[] = new String[1];
                        String mx_cod_cli[] = new String[1];
                        String mx_sigla[] = new String[1];
                        int mx_ser[] = new int[1];
                        int mx_mag[] = new int[1];
                        JSONObject rec = arrayJson2.getJSONObject(i);
                        mx_sigla[0] = rec.getString("mx_doc_sigla");
                        // The date loses its dashes for deleteDocMexal, turning "yyyy-mm-dd" into
                        // "yyyymmdd". Each call receives single-element arrays.
                        mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                        mx_mag[0] = rec.getInt("mx_doc_magazzino");
                        mx_num[0] = rec.getInt("mx_doc_num");
                        mx_ser[0] = rec.getInt("mx_doc_ser");
                        mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                        // cancello prima da mexal
                        String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                        // A reply containing "#OK:", or a not-found message in any letter case,
                        // counts as success. Any other reply stops the deletion, and documents
                        // removed earlier in the loop stay removed.
                        if (err.contains("#OK:") || err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {

                        } else {
                            wd.labelWord = "#ERR:" + err;
                            return false;
                        }
                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString();
                        return false;
                    }
                }
            }
//
// RECUPERO DATI ID_OPERAZIONE PER RINVIARE A SIAN SE PRESENTE
//
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            lastID.add(false);
            // The last record supplies invio_sian_id, cod_oper and data_oper; with no record they
            // stay 0 and empty.
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete + "");
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson2 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson2.length(); i++) {
                    JSONObject rec = arrayJson2.getJSONObject(i);
                    id_sian_deri = rec.getInt("invio_sian_id");
                    cod_oper_de = rec.getString("cod_oper");
                    data_oper = rec.getString("data_oper");
                }
                int id_mov_ = 0;
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete + "");
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson1.length(); i++) {
                        JSONObject rec = arrayJson1.getJSONObject(i);
                        id_mov_ = rec.getInt("id");
                    }
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lenghtBidimensionalArray = new ArrayList<>();
                    int iterator = 0;
                    // The parameter tables get one row for the DELETE, plus a second row for the
                    // re-insert when a SIAN id exists.
                    if (id_sian_deri > 0) {
                        tipo_ins = new String[2][14];
                        valore = new String[2][14];
                    } else {
                        tipo_ins = new String[1][14];
                        valore = new String[1][14];
                    }
                    lastID.add(false);
                    strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                    tipoSQL.add("delete");
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;
                    if (id_sian_deri > 0) {
                        // The re-insert binds 14 typed values in column order: the company keys,
                        // cod_oper, the date, empty or zero MX fields, icqrf, committente,
                        // tipo_oper "C" and the SIAN id.
                        strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        tipoSQL.add("insert");
                        lenghtBidimensionalArray.add(14);
                        lastID.add(false);
                        tipo_ins[iterator][0] = "string";
                        tipo_ins[iterator][1] = "string";
                        tipo_ins[iterator][2] = "string";
                        tipo_ins[iterator][3] = "date";
                        tipo_ins[iterator][4] = "string";
                        tipo_ins[iterator][5] = "int";
                        tipo_ins[iterator][6] = "int";
                        tipo_ins[iterator][7] = "int";
                        tipo_ins[iterator][8] = "string";
                        tipo_ins[iterator][9] = "int";
                        tipo_ins[iterator][10] = "string";
                        tipo_ins[iterator][11] = "string";
                        tipo_ins[iterator][12] = "string";
                        tipo_ins[iterator][13] = "int";
                        valore[iterator][0] = FXMLDocumentController.GLOBAL_AZIENDA;
                        valore[iterator][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                        valore[iterator][2] = cod_oper_de;
                        valore[iterator][3] = data_oper;
                        valore[iterator][4] = "";
                        valore[iterator][5] = "0";
                        valore[iterator][6] = "0";
                        valore[iterator][7] = "0";
                        valore[iterator][8] = "";
                        valore[iterator][9] = "0";
                        valore[iterator][10] = FXMLDocumentController.GLOBAL_ICQRF;
                        valore[iterator][11] = FXMLDocumentController.GLOBAL_CODCOMM;
                        valore[iterator][12] = "C";
                        valore[iterator][13] = id_sian_deri + "";
                        iterator++;
                    }
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    // A reply without "#ERR:" ends the method with no change to the label.
                    if (!data_select.contains("#ERR:")) {

                    } else {
                        wd.labelWord = "#ERR:" + data_select;
                        return false;
                    }
                } else {
                    wd.labelWord = "#ERR:" + data_select;
                    return false;
                }
            } else {
                wd.labelWord = "#ERR:" + data_select;
                return false;
            }
        } else {
            wd.labelWord = "#ERR:" + data_select;
            return false;
        }
        return false;
    }
}
