package evviren.controller;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.StringProperty;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import org.json.JSONException;

import vin.Class.ColumnTablePoolCompleta;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.controller.FXMLDocumentController;
import vin.operazioni.TabPIGIController;
import java.math.BigDecimal;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import org.json.JSONArray;
import org.json.JSONObject;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.time.LocalDate;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXRadioButton;
import java.util.ArrayList;
import java.util.List;
import javafx.scene.Node;
import javafx.scene.control.ToggleGroup;
import vin.Class.Product;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.RadioButton;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;
import javafx.scene.layout.StackPane;
import vin.Class.WorkIndicatorDialog;
import java.io.FileNotFoundException;
import java.util.Optional;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextInputDialog;

public class OperazioneVinificazioneAutomaticaController  implements Initializable {
    
    @FXML
    private JFXDatePicker dtp_oper_pigi;
    @FXML
    private JFXTextField editText_prodsc_pigi;
    //da qui pigi soutirage
    @FXML
    private JFXTextField editText_qtasc_pigi;
    @FXML
    private JFXTextField editText_qtaraspi_pigi;
    @FXML
    private JFXTextField editText_qtavinacce_pigi;
    @FXML
    private JFXTextField editText_qtaca_pigi;
    
    //da qui soutirage feccia
    @FXML
    private JFXDatePicker dtp_oper_svin;
    @FXML
    private JFXTextField editText_qtasc_svin;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vascasc_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvascaosc_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_inviosc_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevascasc_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvascasc_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavascasc_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitasc_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovascasc_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg1sc_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaLsc_svin;
    @FXML
    private JFXTextField editText_qtafeccia_svin;
    @FXML
    private JFXTextField editText_qtavinacce_svin;
    @FXML
    private JFXTextField editText_qtaca_svin;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vascaca_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvascaca_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invioca_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevascaca_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvascaca_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavascaca_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitaca_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovascaca_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKgca_svin;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaLca_svin;
    
    //da qui soutirage
    @FXML
    private JFXDatePicker dtp_oper_sfec;
    @FXML
    private JFXTextField editText_qtasc_sfec;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vascasc_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvassca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_inviosca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevascasca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvascasca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavascasca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitasca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovascasca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKgsca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaLsca_sfec;
    @FXML
    private JFXTextField editText_qtafeccia_sfec;
    @FXML
    private JFXTextField editText_qtaca_sfec;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vascaca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvascaca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invioca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevascaca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvascaca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavascaca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitaca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovascaca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKgca_sfec;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaLca_sfec;
    
    boolean VNF_CANTINESOCIALI = false;
    @FXML
    private VBox box_svin2;
    
    public void initialize(URL url, ResourceBundle rb) {
        try {
            
            column_idvasca_capigi.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_capacitapigi_capigi.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_codicevascapigi_capigi.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvascapigi_capigi.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavascapigi_capigi.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_inviopigi_capigi.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_residuovascapigi_capigi.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascaLpigi_capigi.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtavascaKgpigi_capigi.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> cellFactoryinvio
                = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                    @Override
                    public TableCell call( final TableColumn param) {
                        final EditingCellBoolean cell = new EditingCellBoolean();
                        
                        return cell;
                    }
                    
                };
            column_inviopigi_capigi.setCellFactory(cellFactoryinvio);
            column_inviopigi_capigi.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                boolean ret = controllaQtaTotaleListaPigi(editText_qtaca_pigi.getText().trim());
                if (!ret) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                    .setColumn_invio(false);
                }
                
            });
            
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellFactoryqtavasca
                = (TableColumn<ColumnTablePoolCompleta, Double> p) -> {
                    final EditingCellDoubleCarico3 cell = new EditingCellDoubleCarico3("");
                    
                    return cell;
                };
            column_qtavascaKgpigi_capigi.setCellFactory(cellFactoryqtavasca);
            column_qtavascaKgpigi_capigi.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        
                        double qtal_old = t.getTableView().getItems().get(t.getTablePosition().getRow()).getColumn_qtaL();
                        double qtakg_old = t.getTableView().getItems().get(t.getTablePosition().getRow()).getColumn_qtaKg();
                        //calcolo capienza
                        caricoControlloKg(t);
                        
                        boolean ret = controllaQtaTotaleListaPigi(editText_qtaca_pigi.getText().trim());
                        
                        if (!ret) {
                            //reimposto valori a valore di default
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(qtal_old);
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(qtakg_old);
                            FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                            
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
            });
            column_qtavascaLpigi_capigi.setCellFactory(cellFactoryqtavasca);
            column_qtavascaLpigi_capigi.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                
                boolean ret = controllaQtaTotaleListaPigi(editText_qtaca_pigi.getText().trim());
                
                if (!ret) {
                    //reimposto valori a valore di default
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(0.0);
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(0.0);
                    FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                    
                }
            });
            
            column_idvascaca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_capacitaca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_codicevascaca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvascaca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavascaca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_invioca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_residuovascaca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascaKgca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_qtavascaLca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtavascaKgca_sfec.setCellFactory(cellFactoryqtavasca);
            column_qtavascaKgca_sfec.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        
                        double qtal_old = t.getTableView().getItems().get(t.getTablePosition().getRow()).getColumn_qtaL();
                        double qtakg_old = t.getTableView().getItems().get(t.getTablePosition().getRow()).getColumn_qtaKg();
                        //calcolo capienza
                        caricoControlloKg(t);
                        
                        boolean ret = controllaQtaTotaleListaSfecCA(editText_qtaca_sfec.getText().trim());
                        
                        if (!ret) {
                            //reimposto valori a valore di default
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(qtal_old);
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(qtakg_old);
                            FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                            
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
            });
            column_qtavascaLca_sfec.setCellFactory(cellFactoryqtavasca);
            column_qtavascaLca_sfec.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                
                boolean ret = controllaQtaTotaleListaSfecCA(editText_qtaca_sfec.getText().trim());
                
                if (!ret) {
                    //reimposto valori a valore di default
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(0.0);
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(0.0);
                    FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                    
                }
            });
            
            column_inviosca_sfec.setCellFactory(cellFactoryinvio);
            column_inviosca_sfec.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                boolean ret = controllaQtaTotaleListaSfecSCA(editText_qtasc_sfec.getText().trim());
                if (!ret) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                    .setColumn_invio(false);
                }
                
            });
            
            column_invioca_sfec.setCellFactory(cellFactoryinvio);
            column_invioca_sfec.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                boolean ret = controllaQtaTotaleListaSfecCA(editText_qtaca_sfec.getText().trim());
                if (!ret) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                    .setColumn_invio(false);
                }
                
            });
            
            column_idvassca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_capacitasca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_codicevascasca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvascasca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavascasca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_inviosca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_residuovascasca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascaKgsca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_qtavascaLsca_sfec.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtavascaKgsca_sfec.setCellFactory(cellFactoryqtavasca);
            column_qtavascaKgsca_sfec.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        
                        double qtal_old = t.getTableView().getItems().get(t.getTablePosition().getRow()).getColumn_qtaL();
                        double qtakg_old = t.getTableView().getItems().get(t.getTablePosition().getRow()).getColumn_qtaKg();
                        //calcolo capienza
                        scaricoControlloKg(t);
                        
                        boolean ret = controllaQtaTotaleListaSfecSCA(editText_qtasc_sfec.getText().trim());
                        
                        if (!ret) {
                            //reimposto valori a valore di default
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(qtal_old);
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(qtakg_old);
                            FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                            
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
            });
            column_qtavascaLsca_sfec.setCellFactory(cellFactoryqtavasca);
            column_qtavascaLsca_sfec.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                
                boolean ret = controllaQtaTotaleListaSfecSCA(editText_qtasc_sfec.getText().trim());
                
                if (!ret) {
                    //reimposto valori a valore di default
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(0.0);
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(0.0);
                    FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                    
                }
            });
            
            column_idvascaca_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_capacitaca_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_codicevascaca_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvascaca_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavascaca_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_invioca_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_residuovascaca_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascaKgca_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_qtavascaLca_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtavascaKgca_svin.setCellFactory(cellFactoryqtavasca);
            column_qtavascaKgca_svin.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        
                        double qtal_old = t.getTableView().getItems().get(t.getTablePosition().getRow()).getColumn_qtaL();
                        double qtakg_old = t.getTableView().getItems().get(t.getTablePosition().getRow()).getColumn_qtaKg();
                        //calcolo capienza
                        caricoControlloKg(t);
                        
                        boolean ret = controllaQtaTotaleListaSvinCA(editText_qtaca_svin.getText().trim());
                        
                        if (!ret) {
                            //reimposto valori a valore di default
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(qtal_old);
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(qtakg_old);
                            FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                            
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
            });
            column_qtavascaLca_svin.setCellFactory(cellFactoryqtavasca);
            column_qtavascaLca_svin.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                
                boolean ret = controllaQtaTotaleListaSvinCA(editText_qtaca_svin.getText().trim());
                
                if (!ret) {
                    //reimposto valori a valore di default
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(0.0);
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(0.0);
                    FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                    
                }
            });
            
            column_invioca_svin.setCellFactory(cellFactoryinvio);
            column_invioca_svin.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                boolean ret = controllaQtaTotaleListaSvinCA(editText_qtaca_svin.getText().trim());
                if (!ret) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                    .setColumn_invio(false);
                }
                
            });
            
            column_idvascaca_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_capacitaca_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_codicevascaca_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvascaca_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavascaca_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_invioca_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_residuovascaca_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascaKgca_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_qtavascaLca_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtavascaKgca_svin1.setCellFactory(cellFactoryqtavasca);
            column_qtavascaKgca_svin1.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        
                        double qtal_old = t.getTableView().getItems().get(t.getTablePosition().getRow()).getColumn_qtaL();
                        double qtakg_old = t.getTableView().getItems().get(t.getTablePosition().getRow()).getColumn_qtaKg();
                        //calcolo capienza
                        caricoControlloKg(t);
                        
                        boolean ret = controllaQtaTotaleListaSvinCA1(editText_qtaca_svin.getText().trim());
                        
                        if (!ret) {
                            //reimposto valori a valore di default
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(qtal_old);
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(qtakg_old);
                            FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                            
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
            });
            column_qtavascaLca_svin1.setCellFactory(cellFactoryqtavasca);
            column_qtavascaLca_svin1.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                
                boolean ret = controllaQtaTotaleListaSvinCA1(editText_qtaca_svin.getText().trim());
                
                if (!ret) {
                    //reimposto valori a valore di default
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(0.0);
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(0.0);
                    FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                    
                }
            });
            
            column_invioca_svin1.setCellFactory(cellFactoryinvio);
            column_invioca_svin1.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                boolean ret = controllaQtaTotaleListaSvinCA1(editText_qtaca_svin.getText().trim());
                if (!ret) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                    .setColumn_invio(false);
                }
                
            });
            
            column_idvascaosc_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_capacitasc_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_codicevascasc_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvascasc_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavascasc_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_inviosc_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_residuovascasc_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascaKg1sc_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_qtavascaLsc_svin.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtavascaKg1sc_svin.setCellFactory(cellFactoryqtavasca);
            column_qtavascaKg1sc_svin.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        
                        double qtal_old = t.getTableView().getItems().get(t.getTablePosition().getRow()).getColumn_qtaL();
                        double qtakg_old = t.getTableView().getItems().get(t.getTablePosition().getRow()).getColumn_qtaKg();
                        //calcolo capienza
                        scaricoControlloKg(t);
                        
                        boolean ret = controllaQtaTotaleListaSvinSC(editText_qtasc_svin.getText().trim());
                        
                        if (!ret) {
                            //reimposto valori a valore di default
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(qtal_old);
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(qtakg_old);
                            FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                            
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
            });
            column_qtavascaLsc_svin.setCellFactory(cellFactoryqtavasca);
            column_qtavascaLsc_svin.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                
                boolean ret = controllaQtaTotaleListaSvinSC(editText_qtasc_svin.getText().trim());
                
                if (!ret) {
                    //reimposto valori a valore di default
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(0.0);
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(0.0);
                    FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                    
                }
            });
            
            column_inviosc_svin.setCellFactory(cellFactoryinvio);
            column_inviosc_svin.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                boolean ret = controllaQtaTotaleListaSvinSC(editText_qtasc_svin.getText().trim());
                if (!ret) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                    .setColumn_invio(false);
                }
                
            });
            
            column_idvascaosc_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_capacitasc_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_codicevascasc_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvascasc_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavascasc_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_inviosc_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_residuovascasc_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascaKg1sc_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_qtavascaLsc_svin1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtavascaKg1sc_svin1.setCellFactory(cellFactoryqtavasca);
            column_qtavascaKg1sc_svin1.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        
                        double qtal_old = t.getTableView().getItems().get(t.getTablePosition().getRow()).getColumn_qtaL();
                        double qtakg_old = t.getTableView().getItems().get(t.getTablePosition().getRow()).getColumn_qtaKg();
                        //calcolo capienza
                        scaricoControlloKg(t);
                        
                        boolean ret = controllaQtaTotaleListaSvinSC1(editText_qtasc_svin.getText().trim());
                        
                        if (!ret) {
                            //reimposto valori a valore di default
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(qtal_old);
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(qtakg_old);
                            FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                            
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
            });
            column_qtavascaLsc_svin1.setCellFactory(cellFactoryqtavasca);
            column_qtavascaLsc_svin1.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                
                boolean ret = controllaQtaTotaleListaSvinSC1(editText_qtasc_svin.getText().trim());
                
                if (!ret) {
                    //reimposto valori a valore di default
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(0.0);
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(0.0);
                    FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                    
                }
            });
            
            column_inviosc_svin1.setCellFactory(cellFactoryinvio);
            column_inviosc_svin1.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                boolean ret = controllaQtaTotaleListaSvinSC1(editText_qtasc_svin.getText().trim());
                if (!ret) {
                    t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                    .setColumn_invio(false);
                }
                
            });
            
            HashMap map = FXMLDocumentController.util.getParameters();
            
            VNF_CANTINESOCIALI= Boolean.parseBoolean(map.get("VNF_CANTINESOCIALI").toString());
            VNF_CREA_ARTICOLI_MEXAL = Boolean.parseBoolean(map.get("VNF_CREA_ARTICOLI_MEXAL").toString());
            VNF_DATAOPER_PLUS_SFEC_ROSSO =  map.get("VNF_DATAOPER_PLUS_SFEC_ROSSO").toString();
            VNF_DATAOPER_PLUS_SVIN_ROSSO =  map.get("VNF_DATAOPER_PLUS_SVIN_ROSSO").toString();
            VNF_PERCRASPI_PIGI_ROSSO =  map.get("VNF_PERCRASPI_PIGI_ROSSO").toString();
            VNF_PERCVINACCE_PIGI_ROSSO =   map.get("VNF_PERCVINACCE_PIGI_ROSSO").toString();
            VNF_PERCFECCE_SVIN_ROSSO =  map.get("VNF_PERCFECCE_SVIN_ROSSO").toString();
            VNF_PERCVINACCE_SVIN_ROSSO =  map.get("VNF_PERCVINACCE_SVIN_ROSSO").toString();
            VNF_PERCFECCE_SFEC_ROSSO =   map.get("VNF_PERCFECCE_SFEC_ROSSO").toString();
            
            VNF_DATAOPER_PLUS_SFEC_BIANCO =  map.get("VNF_DATAOPER_PLUS_SFEC_BIANCO").toString();
            VNF_DATAOPER_PLUS_SVIN_BIANCO =  map.get("VNF_DATAOPER_PLUS_SVIN_BIANCO").toString();
            VNF_PERCRASPI_PIGI_BIANCO =  map.get("VNF_PERCRASPI_PIGI_BIANCO").toString();
            VNF_PERCVINACCE_PIGI_BIANCO =   map.get("VNF_PERCVINACCE_PIGI_BIANCO").toString();
            VNF_PERCFECCE_SVIN_BIANCO =  map.get("VNF_PERCFECCE_SVIN_BIANCO").toString();
            VNF_PERCVINACCE_SVIN_BIANCO =  map.get("VNF_PERCVINACCE_SVIN_BIANCO").toString();
            VNF_PERCFECCE_SFEC_BIANCO =   map.get("VNF_PERCFECCE_SFEC_BIANCO").toString();

            VNF_DATAOPER_PLUS_SFEC_ROSATO =  map.get("VNF_DATAOPER_PLUS_SFEC_ROSATO").toString();
            VNF_DATAOPER_PLUS_SVIN_ROSATO =  map.get("VNF_DATAOPER_PLUS_SVIN_ROSATO").toString();
            VNF_PERCRASPI_PIGI_ROSATO =  map.get("VNF_PERCRASPI_PIGI_ROSATO").toString();
            VNF_PERCVINACCE_PIGI_ROSATO =   map.get("VNF_PERCVINACCE_PIGI_ROSATO").toString();
            VNF_PERCFECCE_SVIN_ROSATO =  map.get("VNF_PERCFECCE_SVIN_ROSATO").toString();
            VNF_PERCVINACCE_SVIN_ROSATO =  map.get("VNF_PERCVINACCE_SVIN_ROSATO").toString();
            VNF_PERCFECCE_SFEC_ROSATO =   map.get("VNF_PERCFECCE_SFEC_ROSATO").toString();
            
            GESTIONE_VASCHE= (boolean)map.get("GESTIONE_VASCHE");
            KG_ROUNDUP= (boolean)map.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI= (int)map.get("WBS_SHOW_LISTE_OPERAZIONI");
            
            dtp_oper_pigi.setEditable(false);
            dtp_oper_sfec.setEditable(false);
            dtp_oper_svin.setEditable(false);
            editText_prodsc_pigi.setEditable(false);
            
            dtp_oper_pigi.valueProperty().addListener((given0, given1, given2) -> {
                String data;
                
                Date da;
                Date a;
                if (given1 == null) {
                    da = Date.valueOf(given2);
                    a = null;
                    data = da.toString();
                    
                } else {
                    da = Date.valueOf(given1);
                    a = Date.valueOf(given2);
                    data = a.toString() + " " + da.toString();
                }
                
                switch (given2.getDayOfWeek()) {
                        case MONDAY:
                            data = "lunedì " + data;
                            break;
                        case TUESDAY:
                            data = "martedì " + data;
                            break;
                        case WEDNESDAY:
                            data = "mercoledì " + data;
                            break;
                        case THURSDAY:
                            data = "giovedì " + data;
                            break;
                        case FRIDAY:
                            data = "venerdì " + data;
                            break;
                        case SATURDAY:
                            data = "sabato " + data;
                            break;
                        case SUNDAY:
                            data = "domenica " + data;
                            break;
                    }
                
                dtp_oper_pigi.setPromptText(data);
                
            });
            
            dtp_oper_svin.valueProperty().addListener((given0, given1, given2) -> {
                String data;
                
                Date da;
                Date a;
                if (given1 == null) {
                    da = Date.valueOf(given2);
                    a = null;
                    data = da.toString();
                    
                } else {
                    da = Date.valueOf(given1);
                    a = Date.valueOf(given2);
                    data = a.toString() + " " + da.toString();
                }
                
                switch (given2.getDayOfWeek()) {
                        case MONDAY:
                            data = "lunedì " + data;
                            break;
                        case TUESDAY:
                            data = "martedì " + data;
                            break;
                        case WEDNESDAY:
                            data = "mercoledì " + data;
                            break;
                        case THURSDAY:
                            data = "giovedì " + data;
                            break;
                        case FRIDAY:
                            data = "venerdì " + data;
                            break;
                        case SATURDAY:
                            data = "sabato " + data;
                            break;
                        case SUNDAY:
                            data = "domenica " + data;
                            break;
                    }
                
                dtp_oper_svin.setPromptText(data);
                
            });
            
            dtp_oper_svin1.valueProperty().addListener((given0, given1, given2) -> {
                String data;
                
                Date da;
                Date a;
                if (given1 == null) {
                    da = Date.valueOf(given2);
                    a = null;
                    data = da.toString();
                    
                } else {
                    da = Date.valueOf(given1);
                    a = Date.valueOf(given2);
                    data = a.toString() + " " + da.toString();
                }
                
                switch (given2.getDayOfWeek()) {
                        case MONDAY:
                            data = "lunedì " + data;
                            break;
                        case TUESDAY:
                            data = "martedì " + data;
                            break;
                        case WEDNESDAY:
                            data = "mercoledì " + data;
                            break;
                        case THURSDAY:
                            data = "giovedì " + data;
                            break;
                        case FRIDAY:
                            data = "venerdì " + data;
                            break;
                        case SATURDAY:
                            data = "sabato " + data;
                            break;
                        case SUNDAY:
                            data = "domenica " + data;
                            break;
                    }
                
                dtp_oper_svin1.setPromptText(data);
                
            });
            
            box_svin2.setVisible(false);
            box_svin2.setManaged(false);
            
            editText_qtasc_pigi.textProperty().addListener((given0, given1, given2) -> {
                try {
                    if (("").equals(given2.replace(",", "."))) {
                        editText_qtasc_pigi.setText("0.000");
                    }
                } catch (Exception ex) {
                }
                
                try {
                    double edt = Double.parseDouble(given2.replace(",", "."));
                    editText_qtasc_pigi.setText(df.format(edt));
                    
                } catch (NumberFormatException e) {
                    ((StringProperty) given0).setValue(given1);
                    
                }
            });
            
            editText_qtaca_pigi.textProperty().addListener((given0, given1, given2) -> {
                try {
                    if (("").equals(given2.replace(",", "."))) {
                        editText_qtaca_pigi.setText("0.000");
                    }
                } catch (Exception ex) {
                }
                
                try {
                    double edt = Double.parseDouble(given2.replace(",", "."));
                    editText_qtaca_pigi.setText(df.format(edt));
                    
                } catch (NumberFormatException e) {
                    ((StringProperty) given0).setValue(given1);
                    
                }
            });
            
            editText_qtavinacce_pigi.textProperty().addListener((given0, given1, given2) -> {
                try {
                    if (("").equals(given2.replace(",", "."))) {
                        editText_qtavinacce_pigi.setText("0.000");
                    }
                } catch (Exception ex) {
                }
                
                try {
                    double edt = Double.parseDouble(given2.replace(",", "."));
                    editText_qtavinacce_pigi.setText(df.format(edt));
                    
                } catch (NumberFormatException e) {
                    ((StringProperty) given0).setValue(given1);
                    
                }
            });
            
            editText_qtaraspi_pigi.textProperty().addListener((given0, given1, given2) -> {
                try {
                    if (("").equals(given2.replace(",", "."))) {
                        editText_qtaraspi_pigi.setText("0.000");
                    }
                } catch (Exception ex) {
                }
                
                try {
                    double edt = Double.parseDouble(given2.replace(",", "."));
                    editText_qtaraspi_pigi.setText(df.format(edt));
                    
                } catch (NumberFormatException e) {
                    ((StringProperty) given0).setValue(given1);
                    
                }
            });
            
            editText_qtasc_svin.textProperty().addListener((given0, given1, given2) -> {
                try {
                    if (("").equals(given2.replace(",", "."))) {
                        editText_qtasc_svin.setText("0.000");
                    }
                } catch (Exception ex) {
                }
                
                try {
                    double edt = Double.parseDouble(given2.replace(",", "."));
                    editText_qtasc_svin.setText(df.format(edt));
                    
                } catch (NumberFormatException e) {
                    ((StringProperty) given0).setValue(given1);
                    
                }
            });
            
            editText_qtavinacce_svin.textProperty().addListener((given0, given1, given2) -> {
                try {
                    if (("").equals(given2.replace(",", "."))) {
                        editText_qtavinacce_svin.setText("0.000");
                    }
                } catch (Exception ex) {
                }
                
                try {
                    double edt = Double.parseDouble(given2.replace(",", "."));
                    editText_qtavinacce_svin.setText(df.format(edt));
                    
                } catch (NumberFormatException e) {
                    ((StringProperty) given0).setValue(given1);
                    
                }
            });
            
            editText_qtafeccia_svin.textProperty().addListener((given0, given1, given2) -> {
                try {
                    if (("").equals(given2.replace(",", "."))) {
                        editText_qtafeccia_svin.setText("0.000");
                    }
                } catch (Exception ex) {
                }
                
                try {
                    double edt = Double.parseDouble(given2.replace(",", "."));
                    editText_qtafeccia_svin.setText(df.format(edt));
                    
                } catch (NumberFormatException e) {
                    ((StringProperty) given0).setValue(given1);
                    
                }
            });
            
            editText_qtaca_svin.textProperty().addListener((given0, given1, given2) -> {
                try {
                    if (("").equals(given2.replace(",", "."))) {
                        editText_qtaca_svin.setText("0.000");
                    }
                } catch (Exception ex) {
                }
                
                try {
                    double edt = Double.parseDouble(given2.replace(",", "."));
                    editText_qtaca_svin.setText(df.format(edt));
                    
                } catch (NumberFormatException e) {
                    ((StringProperty) given0).setValue(given1);
                    
                }
            });
            
            editText_qtasc_svin1.textProperty().addListener((given0, given1, given2) -> {
                try {
                    if (("").equals(given2.replace(",", "."))) {
                        editText_qtasc_svin1.setText("0.000");
                    }
                } catch (Exception ex) {
                }
                
                try {
                    double edt = Double.parseDouble(given2.replace(",", "."));
                    editText_qtasc_svin1.setText(df.format(edt));
                    
                } catch (NumberFormatException e) {
                    ((StringProperty) given0).setValue(given1);
                    
                }
            });
            
            editText_qtaca_svin1.textProperty().addListener((given0, given1, given2) -> {
                try {
                    if (("").equals(given2.replace(",", "."))) {
                        editText_qtaca_svin1.setText("0.000");
                    }
                } catch (Exception ex) {
                }
                
                try {
                    double edt = Double.parseDouble(given2.replace(",", "."));
                    editText_qtaca_svin1.setText(df.format(edt));
                    
                } catch (NumberFormatException e) {
                    ((StringProperty) given0).setValue(given1);
                    
                }
            });
            
            editText_qtasc_sfec.textProperty().addListener((given0, given1, given2) -> {
                try {
                    if (("").equals(given2.replace(",", "."))) {
                        editText_qtasc_sfec.setText("0.000");
                    }
                } catch (Exception ex) {
                }
                
                try {
                    double edt = Double.parseDouble(given2.replace(",", "."));
                    editText_qtasc_sfec.setText(df.format(edt));
                    
                } catch (NumberFormatException e) {
                    ((StringProperty) given0).setValue(given1);
                    
                }
            });
            
            editText_qtafeccia_sfec.textProperty().addListener((given0, given1, given2) -> {
                try {
                    if (("").equals(given2.replace(",", "."))) {
                        editText_qtafeccia_sfec.setText("0.000");
                    }
                } catch (Exception ex) {
                }
                
                try {
                    double edt = Double.parseDouble(given2.replace(",", "."));
                    editText_qtafeccia_sfec.setText(df.format(edt));
                    
                } catch (NumberFormatException e) {
                    ((StringProperty) given0).setValue(given1);
                    
                }
            });
            
            table_vasca_ca_pigi.setItems(lista_capigi);
            
            table_vascaca_svin.setItems(lista_casvin);
            
            table_vascasc_svin.setItems(lista_scasvin);
            
            table_vascasc_sfec.setItems(lista_scasfec);
            
            table_vascaca_sfec.setItems(lista_casfec);
            table_vascasc_svin1.setItems(lista_scasvin1);
            table_vascaca_svin1.setItems(lista_casvin1);
            
        } catch (JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException | URISyntaxException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    


    ObservableList<ColumnTablePoolCompleta> lista_capigi= FXCollections.observableArrayList(); //lista carico in auto

    ObservableList<ColumnTablePoolCompleta> lista_scasvin= FXCollections.observableArrayList(); //lista scarico in auto

    ObservableList<ColumnTablePoolCompleta> lista_scasvin1= FXCollections.observableArrayList(); //lista scarico in auto

    ObservableList<ColumnTablePoolCompleta> lista_casvin= FXCollections.observableArrayList(); //lista carico in auto

    ObservableList<ColumnTablePoolCompleta> lista_casvin1= FXCollections.observableArrayList(); //lista carico in auto

    ObservableList<ColumnTablePoolCompleta> lista_scasfec= FXCollections.observableArrayList(); //lista scarico in auto

    ObservableList<ColumnTablePoolCompleta> lista_casfec= FXCollections.observableArrayList(); //lista carico in auto

    boolean GESTIONE_VASCHE = false;

    boolean KG_ROUNDUP = false;

    int WBS_SHOW_LISTE_OPERAZIONI = 0;

    // df formats the quantity fields with three decimals and a point, the form new BigDecimal(getText()) reads.
    DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.ROOT));

    private boolean controllaQtaTotaleListaSvinCA1(String qta_totale) {
        boolean ret = false;
        if (qta_totale.equals("")) {
            qta_totale = "0";
        }
        BigDecimal totale = new BigDecimal(0);
        for (int i = 0; i < lista_casvin1.size(); i++) {
            ColumnTablePoolCompleta vasca = lista_casvin1.get(i);
            BigDecimal qtas = new BigDecimal(vasca.getColumn_qtaL());
            totale = totale.add(qtas);
        }
        if (new BigDecimal(qta_totale).doubleValue() < totale.doubleValue()) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    private boolean controllaQtaTotaleListaSvinCA(String qta_totale) {
        boolean ret = false;
        if (qta_totale.equals("")) {
            qta_totale = "0";
        }
        BigDecimal totale = new BigDecimal(0);
        for (int i = 0; i < lista_casvin.size(); i++) {
            ColumnTablePoolCompleta vasca = lista_casvin.get(i);
            BigDecimal qtas = new BigDecimal(vasca.getColumn_qtaL());
            totale = totale.add(qtas);
        }
        if (new BigDecimal(qta_totale).doubleValue() < totale.doubleValue()) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    private boolean controllaQtaTotaleListaSfecSCA(String qta_totale) {
        boolean ret = false;
        if (qta_totale.equals("")) {
            qta_totale = "0";
        }
        BigDecimal totale = new BigDecimal(0);
        for (int i = 0; i < lista_scasfec.size(); i++) {
            ColumnTablePoolCompleta vasca = lista_scasfec.get(i);
            BigDecimal qtas = new BigDecimal(vasca.getColumn_qtaL());
            totale = totale.add(qtas);
        }
        if (new BigDecimal(qta_totale).doubleValue() < totale.doubleValue()) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    private boolean controllaQtaTotaleListaSfecCA(String qta_totale) {
        boolean ret = false;
        if (qta_totale.equals("")) {
            qta_totale = "0";
        }
        BigDecimal totale = new BigDecimal(0);
        for (int i = 0; i < lista_casfec.size(); i++) {
            ColumnTablePoolCompleta vasca = lista_casfec.get(i);
            BigDecimal qtas = new BigDecimal(vasca.getColumn_qtaL());
            totale = totale.add(qtas);
        }
        if (new BigDecimal(qta_totale).doubleValue() < totale.doubleValue()) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    private boolean controllaQtaTotaleListaPigi(String qta_totale) {
        boolean ret = false;
        if (qta_totale.equals("")) {
            qta_totale = "0";
        }
        BigDecimal totale = new BigDecimal(0);
        for (int i = 0; i < lista_capigi.size(); i++) {
            ColumnTablePoolCompleta vasca = lista_capigi.get(i);
            BigDecimal qtas = new BigDecimal(vasca.getColumn_qtaL());
            totale = totale.add(qtas);
        }
        if (new BigDecimal(qta_totale).doubleValue() < totale.doubleValue()) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    private boolean controllaQtaTotaleListaSvinSC(String qta_totale) {
        boolean ret = false;
        if (qta_totale.equals("")) {
            qta_totale = "0";
        }
        BigDecimal totale = new BigDecimal(0);
        for (int i = 0; i < lista_scasvin.size(); i++) {
            ColumnTablePoolCompleta vasca = lista_scasvin.get(i);
            BigDecimal qtas = new BigDecimal(vasca.getColumn_qtaL());
            totale = totale.add(qtas);
        }
        if (new BigDecimal(qta_totale).doubleValue() < totale.doubleValue()) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    private boolean controllaQtaTotaleListaSvinSC1(String qta_totale) {
        boolean ret = false;
        if (qta_totale.equals("")) {
            qta_totale = "0";
        }
        BigDecimal totale = new BigDecimal(0);
        for (int i = 0; i < lista_scasvin1.size(); i++) {
            ColumnTablePoolCompleta vasca = lista_scasvin1.get(i);
            BigDecimal qtas = new BigDecimal(vasca.getColumn_qtaL());
            totale = totale.add(qtas);
        }
        if (new BigDecimal(qta_totale).doubleValue() < totale.doubleValue()) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        //chk la UM della categoria prodotto:
        //SE è KG estraggo la massa_volumica x calcolare l'omogenizzamento
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;
        if (!prodotto.toString().equals("")) {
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
        //la nuova qtaL e qtaKg finali da inserire nel "Modifica":
        double qtaKg = 0;
        double qtaL = 0;
        //a questo punto se modifico la colonna Kg devo omogeneizzare a L e pescare qtaL da fissare 
        //altrimenti se modifico la colonna L, sempre x omogeneizzare  pesco qtaKg prendendo la massa_volumica del prodotto
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaL = qtaKg;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaKg = qtaL;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaKg = qtaL;
            }
        }
        //aggiorno la qtaKg della riga editata, controllando la giacenza se gestisco le vasche
        if (GESTIONE_VASCHE) {
            if (!flg_gruppoVaso) {
                //in questo caso posso essere Kg o L
                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    //la giacenza si confronta con la qta in L
                    double fr = giacenza;
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore alla Giacenza.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    //non è previsto un omogeneizzamento: nessun controllo sulla giacenza
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
            }
        } else {
            //ho la gestione libera dei vasi:
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
        }
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        //chk la UM della categoria prodotto:
        //SE è KG estraggo la massa_volumica x calcolare l'omogenizzamento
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
            massa = 0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        //la nuova qtaL e qtaKg finali da inserire nel "Modifica":
        double qtaKg = 0;
        double qtaL = 0;
        //a questo punto se modifico la colonna Kg devo omogeneizzare a L e pescare qtaL da fissare 
        //altrimenti se modifico la colonna L, sempre x omogeneizzare  pesco qtaKg prendendo la massa_volumica del prodotto
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaL = qtaKg;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaKg = qtaL;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaKg = qtaL;
            }
        }
        //aggiorno la qtaL della riga editata, controllando la giacenza se gestisco le vasche
        if (GESTIONE_VASCHE) {
            if (!flg_gruppoVaso) {
                //in questo caso posso essere Kg o L
                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    //la giacenza si confronta con la qta in L
                    double fr = giacenza;
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore alla Giacenza.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    //non è previsto un omogeneizzamento: nessun controllo sulla giacenza
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
            }
        } else {
            //ho la gestione libera dei vasi:
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
        }
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        //chk la UM della categoria prodotto:
        //SE è KG estraggo la massa_volumica x calcolare l'omogenizzamento
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;
        if (!prodotto.toString().equals("")) {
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
        //la nuova qtaL e qtaKg finali da inserire nel "Modifica":
        double qtaKg = 0;
        double qtaL = 0;
        //a questo punto se modifico la colonna Kg devo omogeneizzare a L e pescare qtaL da fissare 
        //altrimenti se modifico la colonna L, sempre x omogeneizzare  pesco qtaKg prendendo la massa_volumica del prodotto
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaL = qtaKg;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaKg = qtaL;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaKg = qtaL;
            }
        }
        //aggiorno la qtaL della riga editata, controllando il residuo se gestisco le vasche
        if (GESTIONE_VASCHE) {
            if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                //il residuo si confronta con la qta in L
                double fr = FXMLDocumentController.util.MyMathRound((residuo * 100), 3);
                if (qtaL <= fr) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                } else {
                    error = "La Qta inserita non può essere superiore al Residuo.";
                    FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                    return;
                }
            } else {
                //non è previsto un omogeneizzamento: nessun controllo sul residuo
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
            }
        } else {
            //ho la gestione libera dei vasi:
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
        }
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        //chk la UM della categoria prodotto:
        //SE è KG estraggo la massa_volumica x calcolare l'omogenizzamento
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;
        if (!prodotto.toString().equals("")) {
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
        //la nuova qtaL e qtaKg finali da inserire nel "Modifica":
        double qtaKg = 0;
        double qtaL = 0;
        //a questo punto se modifico la colonna Kg devo omogeneizzare a L e pescare qtaL da fissare 
        //altrimenti se modifico la colonna L, sempre x omogeneizzare  pesco qtaKg prendendo la massa_volumica del prodotto
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaL = qtaKg;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaKg = qtaL;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaKg = qtaL;
            }
        }
        //aggiorno la qtaKg della riga editata, controllando il residuo se gestisco le vasche
        if (GESTIONE_VASCHE) {
            if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                //il residuo si confronta con la qta in L
                double fr = FXMLDocumentController.util.MyMathRound((residuo * 100), 3);
                if (qtaL <= fr) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                } else {
                    error = "La Qta inserita non può essere superiore al Residuo.";
                    FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                    return;
                }
            } else {
                //non è previsto un omogeneizzamento: nessun controllo sul residuo
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
            }
        } else {
            //ho la gestione libera dei vasi:
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
        }
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    @FXML
    private JFXTextField editText_vinacce_pigi;  //componente per inserire il tipo di vinacce dall'ingrediente

    @FXML
    private JFXTextField editText_feccia_svin;  //componente per inserire il tipo di feccia dall'ingrediente

    @FXML
    private JFXTextField editText_vinacce_svin;  //componente per inserire il tipo di vinacce dall'ingrediente

    // percentuali di riferimento
    String VNF_PERCVINACCE_SVIN_ROSSO = "";  // percentuale di vinacce operazione SVINATURA (ROSSO)

    String VNF_PERCFECCE_SFEC_ROSSO = ""; // percentuale di fecce operazione SFECCIATURA (ROSSO)

    String VNF_PERCFECCE_SVIN_BIANCO = "";  // percentuale di fecce operazione SVINATURA (BIANCO)

    String VNF_PERCFECCE_SFEC_BIANCO = ""; // percentuale di fecce operazione SFECCIATURA (BIANCO)

    String VNF_PERCVINACCE_SVIN_ROSATO = "";  // percentuale di vinacce operazione SVINATURA (ROSATO)

    String VNF_PERCFECCE_SFEC_ROSATO = ""; // percentuale di fecce operazione SFECCIATURA (ROSATO)

    String VNF_PERCVINACCE_PIGI_ROSSO = "";

    String VNF_PERCFECCE_SVIN_ROSSO = "";

    String VNF_PERCVINACCE_SVIN_BIANCO = "";

    String VNF_PERCVINACCE_PIGI_ROSATO = "";

    String VNF_PERCFECCE_SVIN_ROSATO = "";

    @FXML
    private JFXTextField editText_qtasc_svin1;

    @FXML
    private JFXTextField editText_qtaca_svin1;

	public void setQuantitaRaspiPigi(String qta_raspi,String tipo_vinificazione,String svin_tipo_rosato) {
		BigDecimal qta_ = new BigDecimal(editText_qtasc_pigi.getText());
		BigDecimal raspi = new BigDecimal(qta_raspi);
		String vin = editText_qtavinacce_pigi.getText();
		if(vin.equals("")) vin="0";
		BigDecimal vinacce = new BigDecimal(vin) ;
		BigDecimal fecce = new BigDecimal(0) ;
		//VNRASPAPIGI
		
		BigDecimal qtacarico=new BigDecimal(0);
		BigDecimal qtacaricosvin=new BigDecimal(0);
		BigDecimal qtacaricosfec=new BigDecimal(0);
		switch(tipo_vinificazione) {
			case "VNBIANCO":
				qtacarico = qta_.subtract(raspi).subtract(vinacce);
				editText_qtaca_pigi.setText(qtacarico.toString());
				
				//VNSVIN carico
				editText_qtasc_svin.setText(qtacarico.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SVIN_BIANCO).multiply(qtacarico).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				editText_qtafeccia_svin.setText(fecce.toString());
				qtacaricosvin = qtacarico.subtract(fecce);
				editText_qtaca_svin.setText(qtacaricosvin.toString());
				
				//VNSFEC carico
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosfec = qtacaricosvin.subtract(fecce);
				editText_qtafeccia_sfec.setText(fecce.toString());
				editText_qtaca_sfec.setText(qtacaricosfec.toString());
				
				editText_qtavinacce_svin.setText("");
				editText_vinacce_svin.setText("");
				break;
			case "VNROSSO":
				qtacarico = qta_.subtract(raspi).subtract(vinacce);
				editText_qtaca_pigi.setText(qtacarico.toString());
				
				//VNSVIN carico
				editText_qtasc_svin.setText(qtacarico.toString());
				vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSSO).multiply(qtacarico).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
				editText_qtavinacce_svin.setText(vinacce.toString());
				editText_qtaca_svin.setText(qtacaricosvin.toString());
				
				//VNSFEC carico
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosfec = qtacaricosvin.subtract(fecce);
				editText_qtafeccia_sfec.setText(fecce.toString());
				editText_qtaca_sfec.setText(qtacaricosfec.toString());
				
				editText_qtavinacce_pigi.setText("");
				editText_vinacce_pigi.setText("");
				editText_qtafeccia_svin.setText("");
				editText_feccia_svin.setText("");
				break;
			case "VNROSATO":
				qtacarico = qta_.subtract(raspi).subtract(vinacce);
				editText_qtaca_pigi.setText(qtacarico.toString());
				
				//VNSVIN carico
				editText_qtasc_svin.setText(qtacarico.toString());
				vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSATO).multiply(qtacarico).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
				editText_qtavinacce_svin.setText(vinacce.toString());
				editText_qtaca_svin.setText(qtacaricosvin.toString());
				
				//VNSVIN1 carico
				if(svin_tipo_rosato.equals("2")) {
					editText_qtasc_svin1.setText(qtacarico.toString());
					editText_qtaca_svin1.setText(qtacaricosvin.toString());
				}
					
				
				//VNSFEC carico
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosfec = qtacaricosvin.subtract(fecce);
				editText_qtafeccia_sfec.setText(fecce.toString());
				editText_qtaca_sfec.setText(qtacaricosfec.toString());
				
				editText_qtavinacce_pigi.setText("");
				editText_vinacce_pigi.setText("");
				editText_qtafeccia_svin.setText("");
				editText_feccia_svin.setText("");
				break;
		}
		
	}

	public void setQuantitaScaricoSvin1(String qta,String tipo_vinificazione,String svin_tipo_rosato) {
		BigDecimal qta_ = new BigDecimal(qta);

		BigDecimal vinacce = new BigDecimal(0) ;
		BigDecimal fecce = new BigDecimal(0) ;

		BigDecimal qtacarico=qta_;
		BigDecimal qtacaricosvin=new BigDecimal(editText_qtaca_svin.getText());
		BigDecimal qtacaricosfec=new BigDecimal(0);
		switch(tipo_vinificazione) {
			case "VNBIANCO":
				break;
			case "VNROSSO":
				break;
			case "VNROSATO":
				//VNSVIN1 carico
				if(svin_tipo_rosato.equals("2")) {
					editText_qtasc_svin1.setText(qtacaricosvin.toString());
					editText_qtaca_svin1.setText(qtacaricosvin.toString());
				}
				
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosfec = qtacaricosvin.subtract(fecce);
				editText_qtafeccia_sfec.setText(fecce.toString());
				editText_qtaca_sfec.setText(qtacaricosfec.toString());						
				
				
				editText_qtavinacce_pigi.setText("");
				editText_vinacce_pigi.setText("");
				editText_qtafeccia_svin.setText("");
				editText_feccia_svin.setText("");
				break;
			}
		}

	public void setQuantitaScaricoSfecc(String qta,String tipo_vinificazione,String svin_tipo_rosato) {
		BigDecimal qta_ = new BigDecimal(qta);

		BigDecimal vinacce = new BigDecimal(0) ;
		BigDecimal fecce = new BigDecimal(0) ;
		BigDecimal qtacarico=qta_;
		BigDecimal qtacaricosvin=qta_;
		BigDecimal qtacaricosfec=new BigDecimal(0);
		switch(tipo_vinificazione) {
		case "VNBIANCO":
			fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtafeccia_sfec.setText(fecce.toString());
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_svin.setText("");
			editText_vinacce_svin.setText("");
			break;
		case "VNROSSO":
			fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtafeccia_sfec.setText(fecce.toString());
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_pigi.setText("");
			editText_vinacce_pigi.setText("");
			editText_qtafeccia_svin.setText("");
			editText_feccia_svin.setText("");
			break;
		case "VNROSATO":

			fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtafeccia_sfec.setText(fecce.toString());
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_pigi.setText("");
			editText_vinacce_pigi.setText("");
			editText_qtafeccia_svin.setText("");
			editText_feccia_svin.setText("");
			break;		
		}
	}

	public void setQuantitaFecceSfecc(String qta,String tipo_vinificazione,String svin_tipo_rosato) {
		BigDecimal qta_ = new BigDecimal(qta);
		BigDecimal fecce = qta_;
		BigDecimal qtacaricosvin=new BigDecimal(editText_qtasc_sfec.getText());
		BigDecimal qtacaricosfec=new BigDecimal(0);
		switch(tipo_vinificazione) {
		case "VNBIANCO":
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_svin.setText("");
			editText_vinacce_svin.setText("");
			break;
		case "VNROSSO":
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_pigi.setText("");
			editText_vinacce_pigi.setText("");
			editText_qtafeccia_svin.setText("");
			editText_feccia_svin.setText("");
			break;
		case "VNROSATO":
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_pigi.setText("");
			editText_vinacce_pigi.setText("");
			editText_qtafeccia_svin.setText("");
			editText_feccia_svin.setText("");
			break;
		}
		

	}

	public void setQuantitaCaricoSvin1(String qta,String tipo_vinificazione,String svin_tipo_rosato) {
		BigDecimal qta_ = new BigDecimal(qta);

		BigDecimal vinacce = new BigDecimal(0) ;
		BigDecimal fecce = new BigDecimal(0) ;
		BigDecimal qtacarico=qta_;
		BigDecimal qtacaricosvin=new BigDecimal(editText_qtasc_svin1.getText());
		BigDecimal qtacaricosfec=new BigDecimal(0);
		switch(tipo_vinificazione) {
			case "VNBIANCO":
				break;
			case "VNROSSO":
				break;
			case "VNROSATO":
				//VNSVIN1 carico
				if(svin_tipo_rosato.equals("2")) {
					editText_qtaca_svin1.setText(qtacaricosvin.toString());
				}
				
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosfec = qtacaricosvin.subtract(fecce);
				editText_qtafeccia_sfec.setText(fecce.toString());
				editText_qtaca_sfec.setText(qtacaricosfec.toString());						
				
				editText_qtavinacce_pigi.setText("");
				editText_vinacce_pigi.setText("");
				editText_qtafeccia_svin.setText("");
				editText_feccia_svin.setText("");
				break;
			}
		}

	public void setQuantitaScaricoSvin(String qta,String tipo_vinificazione,String svin_tipo_rosato) {
		BigDecimal qta_ = new BigDecimal(qta);

		BigDecimal vinacce = new BigDecimal(0) ;
		BigDecimal fecce = new BigDecimal(0) ;
		BigDecimal qtacarico=qta_;
		BigDecimal qtacaricosvin=new BigDecimal(0);
		BigDecimal qtacaricosfec=new BigDecimal(0);
		switch(tipo_vinificazione) {
			case "VNBIANCO":
				//VNSVIN carico
				fecce = new BigDecimal(VNF_PERCFECCE_SVIN_BIANCO).multiply(qtacarico).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				editText_qtafeccia_svin.setText(fecce.toString());
				qtacaricosvin = qtacarico.subtract(fecce);
				editText_qtaca_svin.setText(qtacaricosvin.toString());
				
				//VNSFEC carico
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosfec = qtacaricosvin.subtract(fecce);
				editText_qtafeccia_sfec.setText(fecce.toString());
				editText_qtaca_sfec.setText(qtacaricosfec.toString());
				
				editText_qtavinacce_svin.setText("");
				editText_vinacce_svin.setText("");
				break;
			case "VNROSSO":
				//VNSVIN carico
				vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSSO).multiply(qtacarico).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
				editText_qtavinacce_svin.setText(vinacce.toString());
				editText_qtaca_svin.setText(qtacaricosvin.toString());
				
				//VNSFEC carico
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosfec = qtacaricosvin.subtract(fecce);
				editText_qtafeccia_sfec.setText(fecce.toString());
				editText_qtaca_sfec.setText(qtacaricosfec.toString());
				
				editText_qtavinacce_pigi.setText("");
				editText_vinacce_pigi.setText("");
				editText_qtafeccia_svin.setText("");
				editText_feccia_svin.setText("");
				break;
			case "VNROSATO":
				//VNSVIN carico
				vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSATO).multiply(qtacarico).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
				editText_qtavinacce_svin.setText(vinacce.toString());
				editText_qtaca_svin.setText(qtacaricosvin.toString());
				
				//VNSVIN1 carico
				if(svin_tipo_rosato.equals("2")) {
					editText_qtasc_svin1.setText(qtacarico.toString());
					editText_qtaca_svin1.setText(qtacaricosvin.toString());
				}
					
				
				//VNSFEC carico
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosfec = qtacaricosvin.subtract(fecce);
				editText_qtafeccia_sfec.setText(fecce.toString());
				editText_qtaca_sfec.setText(qtacaricosfec.toString());
				
				editText_qtavinacce_pigi.setText("");
				editText_vinacce_pigi.setText("");
				editText_qtafeccia_svin.setText("");
				editText_feccia_svin.setText("");
				break;
		}

		
	}

	public void setQuantitaCaricoSvin(String qta,String tipo_vinificazione,String svin_tipo_rosato) {
		BigDecimal qta_ = new BigDecimal(qta);

		BigDecimal vinacce = new BigDecimal(0) ;
		BigDecimal fecce = new BigDecimal(0) ;

		BigDecimal qtacarico=qta_;
		BigDecimal qtacaricosvin=qta_;
		BigDecimal qtacaricosfec=new BigDecimal(0);
		switch(tipo_vinificazione) {
		case "VNBIANCO":
			//VNSFEC carico
			editText_qtasc_sfec.setText(qtacaricosvin.toString());
			fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtafeccia_sfec.setText(fecce.toString());
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_svin.setText("");
			editText_vinacce_svin.setText("");
			break;
		case "VNROSSO":
			//VNSFEC carico
			editText_qtasc_sfec.setText(qtacaricosvin.toString());
			fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtafeccia_sfec.setText(fecce.toString());
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_pigi.setText("");
			editText_vinacce_pigi.setText("");
			editText_qtafeccia_svin.setText("");
			editText_feccia_svin.setText("");
			break;

		case "VNROSATO":
			//VNSVIN carico
			editText_qtaca_svin.setText(qtacaricosvin.toString());
			
			//VNSVIN1 carico
			if(svin_tipo_rosato.equals("2")) {
				editText_qtasc_svin1.setText(qtacarico.toString());
				editText_qtaca_svin1.setText(qtacaricosvin.toString());
			}
			
			
			editText_qtasc_sfec.setText(qtacaricosvin.toString());
			fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtafeccia_sfec.setText(fecce.toString());
			editText_qtaca_sfec.setText(qtacaricosfec.toString());						
			
			editText_qtavinacce_pigi.setText("");
			editText_vinacce_pigi.setText("");
			editText_qtafeccia_svin.setText("");
			editText_feccia_svin.setText("");
			break;
		}
		

	}

    // ##################################################################################
    // IMPOSTAZIONE DELLE QUANTITA' QUANDO VIENE VARIATA LA QUANTITA' NEL CAMPO FECCE >>>
    // ##################################################################################
    public void setQuantitaFecceSvin(String qta, String tipo_vinificazione, String svin_tipo_rosato) {

        BigDecimal qta_ = new BigDecimal(editText_qtasc_svin.getText().trim());
        BigDecimal raspi = new BigDecimal(0.0);
        BigDecimal vinacce = new BigDecimal(0.0);
        BigDecimal fecce = new BigDecimal(qta);
        BigDecimal qtacarico = qta_;
        BigDecimal qtacaricosvin = new BigDecimal(0.0);
        BigDecimal qtacaricosfec = new BigDecimal(0.0);

        switch (tipo_vinificazione) {

            case "VNBIANCO":
                qtacaricosvin = qtacarico.subtract(fecce);
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_svin.setText("");
                editText_vinacce_svin.setText("");

                break;

            case "VNROSSO":
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;

            case "VNROSATO":
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                if (svin_tipo_rosato.equals("2")) {
                    editText_qtasc_svin1.setText(qtacarico.toString());
                    editText_qtaca_svin1.setText(qtacaricosvin.toString());
                }

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;
            default:
                break;
        }
    } // fine -> setQuantitaFecceSvin

    // ############################################################################################
    // IMPOSTAZIONE DELLE QUANTITA' QUANDO VIENE VARIATA LA QUANTITA' NEL CAMPO VINACCE >>>
    // ############################################################################################
    public void setQuantitaVinacciaSvin(String qta, String tipo_vinificazione, String svin_tipo_rosato) {

        BigDecimal qta_ = new BigDecimal(editText_qtasc_svin.getText().trim());
        BigDecimal raspi = new BigDecimal(0.0);
        BigDecimal vinacce = new BigDecimal(qta);
        BigDecimal fecce = new BigDecimal(0.0);
        BigDecimal qtacarico = qta_;
        BigDecimal qtacaricosvin = new BigDecimal(0.0);
        BigDecimal qtacaricosfec = new BigDecimal(0.0);

        switch (tipo_vinificazione) {

            case "VNBIANCO":
                fecce = new BigDecimal(VNF_PERCFECCE_SVIN_BIANCO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                editText_qtafeccia_svin.setText(fecce.toString());
                qtacaricosvin = qtacarico.subtract(fecce);
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_svin.setText("");
                editText_vinacce_svin.setText("");
                break;

            case "VNROSSO":
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;

            case "VNROSATO":
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                if (svin_tipo_rosato.equals("2")) {
                    editText_qtasc_svin1.setText(qtacarico.toString());
                    editText_qtaca_svin1.setText(qtacaricosvin.toString());
                }

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;
            default:
                break;
        }
    } // fine -> setQuantitaVinacciaSvin

    // ##################################################################################
    // IMPOSTAZIONE DELLE QUANTITA' QUANDO VIENE VARIATA LA QUANTITA' DI VINACCE IN PIGIATURA >>>
    // ##################################################################################
    public void setQuantitaVinaccePigi(String qta_vinacce, String tipo_vinificazione, String svin_tipo_rosato) {

        BigDecimal qta_ = new BigDecimal(editText_qtasc_pigi.getText());
        String rasp = editText_qtaraspi_pigi.getText();
        if (rasp.equals("")) rasp = "0";
        if (qta_vinacce.equals("")) qta_vinacce = "0";
        BigDecimal raspi = new BigDecimal(rasp);
        BigDecimal vinacce = new BigDecimal(qta_vinacce);
        BigDecimal fecce = new BigDecimal(0.0);
        BigDecimal qtacarico = new BigDecimal(0.0);
        BigDecimal qtacaricosvin = new BigDecimal(0.0);
        BigDecimal qtacaricosfec = new BigDecimal(0.0);

        switch (tipo_vinificazione) {

            case "VNBIANCO":
                qtacarico = qta_.subtract(raspi).subtract(vinacce);
                editText_qtaca_pigi.setText(qtacarico.toString());

                editText_qtasc_svin.setText(qtacarico.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SVIN_BIANCO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                editText_qtafeccia_svin.setText(fecce.toString());
                qtacaricosvin = qtacarico.subtract(fecce);
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_svin.setText("");
                editText_vinacce_svin.setText("");

                break;

            case "VNROSSO":
                qtacarico = qta_.subtract(raspi).subtract(vinacce);
                editText_qtaca_pigi.setText(qtacarico.toString());

                editText_qtasc_svin.setText(qtacarico.toString());
                vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSSO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;

            case "VNROSATO":
                qtacarico = qta_.subtract(raspi).subtract(vinacce);
                editText_qtaca_pigi.setText(qtacarico.toString());

                editText_qtasc_svin.setText(qtacarico.toString());
                vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSATO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                if (svin_tipo_rosato.equals("2")) {
                    editText_qtasc_svin1.setText(qtacarico.toString());
                    editText_qtaca_svin1.setText(qtacaricosvin.toString());
                }

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;
            default:
                break;
        }
    } // fine -> setQuantitaVinaccePigi

    // ##################################################################################
    // IMPOSTAZIONE DELLE QUANTITA' QUANDO VARIA LA QUANTITA' DI CARICO >>>
    // ##################################################################################
    public void setQuantitaCaricoPigi(String qta, String tipo_vinificazione, String svin_tipo_rosato) {

        BigDecimal qta_ = new BigDecimal(qta);
        BigDecimal raspi = new BigDecimal(0.0);
        BigDecimal vinacce = new BigDecimal(0.0);
        BigDecimal fecce = new BigDecimal(0.0);
        BigDecimal qtacarico = new BigDecimal(0.0);
        BigDecimal qtacaricosvin = new BigDecimal(0.0);
        BigDecimal qtacaricosfec = new BigDecimal(0.0);

        switch (tipo_vinificazione) {

            case "VNBIANCO":
                qtacarico = qta_.subtract(raspi).subtract(vinacce);
                editText_qtasc_svin.setText(qtacarico.toString());

                fecce = new BigDecimal(VNF_PERCFECCE_SVIN_BIANCO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                editText_qtafeccia_svin.setText(fecce.toString());
                qtacaricosvin = qtacarico.subtract(fecce);
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_svin.setText("");
                editText_vinacce_svin.setText("");

                break;

            case "VNROSSO":
                qtacarico = qta_.subtract(raspi).subtract(vinacce);
                editText_qtasc_svin.setText(qtacarico.toString());

                vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSSO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;

            case "VNROSATO":
                qtacarico = qta_.subtract(raspi).subtract(vinacce);
                editText_qtasc_svin.setText(qtacarico.toString());

                vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSATO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                if (svin_tipo_rosato.equals("2")) {
                    editText_qtasc_svin1.setText(qtacarico.toString());
                    editText_qtaca_svin1.setText(qtacaricosvin.toString());
                }

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;
            default:
                break;
        }
    } // fine -> setQuantitaCaricoPigi

    String VNF_DATAOPER_PLUS_SVIN_ROSSO = "";

    String VNF_DATAOPER_PLUS_SFEC_ROSSO = "";

    String VNF_PERCRASPI_PIGI_ROSSO = "";

    //Bianco
    String VNF_DATAOPER_PLUS_SVIN_BIANCO = "";

    String VNF_DATAOPER_PLUS_SFEC_BIANCO = "";

    String VNF_PERCRASPI_PIGI_BIANCO = "";

    String VNF_PERCVINACCE_PIGI_BIANCO = "";

    //rosato
    String VNF_DATAOPER_PLUS_SVIN_ROSATO = "";

    String VNF_DATAOPER_PLUS_SFEC_ROSATO = "";

    String VNF_PERCRASPI_PIGI_ROSATO = "";

    @FXML
    private JFXDatePicker dtp_oper_svin1;

    //calcola a cascata le quantità di ogni fase applicando le percentuali configurate per il tipo di vinificazione
    public void setQuantitaScaricoPigi(String qta,String tipo_vinificazione,String svin_tipo_rosato){
        editText_qtasc_pigi.setText(qta);
        BigDecimal qta_=new BigDecimal(qta);
        BigDecimal raspi=new BigDecimal(0);
        BigDecimal vinacce=new BigDecimal(0);
        BigDecimal fecce=new BigDecimal(0);
        BigDecimal qtacarico=new BigDecimal(0);
        BigDecimal qtacaricosvin=new BigDecimal(0);
        BigDecimal qtacaricosfec=new BigDecimal(0);
        switch (tipo_vinificazione){
            case "VNBIANCO":
                raspi=new BigDecimal(VNF_PERCRASPI_PIGI_BIANCO).multiply(qta_).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                vinacce=new BigDecimal(VNF_PERCVINACCE_PIGI_BIANCO).multiply(qta_).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                editText_qtaraspi_pigi.setText(raspi.toString());
                editText_qtavinacce_pigi.setText(vinacce.toString());
                qtacarico=qta_.subtract(raspi).subtract(vinacce);
                editText_qtaca_pigi.setText(qtacarico.toString());
                editText_qtasc_svin.setText(qtacarico.toString());
                fecce=new BigDecimal(VNF_PERCFECCE_SVIN_BIANCO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                editText_qtafeccia_svin.setText(fecce.toString());
                qtacaricosvin=qtacarico.subtract(fecce);
                editText_qtaca_svin.setText(qtacaricosvin.toString());
                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce=new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec=qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());
                //ho bisogno che non si veda la voce vinacce quindi la lascio vuota
                editText_qtavinacce_svin.setText("");
                editText_vinacce_svin.setText("");
              break;
            case "VNROSSO":
                //nel rosso non c*è feccia quindi andiamo diretti al apigeage
                raspi=new BigDecimal(VNF_PERCRASPI_PIGI_ROSSO).multiply(qta_).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                editText_qtaraspi_pigi.setText(raspi.toString());
                qtacarico=qta_.subtract(raspi).subtract(vinacce);
                editText_qtaca_pigi.setText(qtacarico.toString());
                editText_qtasc_svin.setText(qtacarico.toString());
                vinacce=new BigDecimal(VNF_PERCVINACCE_SVIN_ROSSO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosvin=qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());
                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce=new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec=qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());
                //ho bisogno che non si veda la voce vinacce e feccia quindi la lascio vuota
                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");
                break;
            case "VNROSATO":
                raspi=new BigDecimal(VNF_PERCRASPI_PIGI_ROSATO).multiply(qta_).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                editText_qtaraspi_pigi.setText(raspi.toString());
                qtacarico=qta_.subtract(raspi).subtract(vinacce);
                editText_qtaca_pigi.setText(qtacarico.toString());
                editText_qtasc_svin.setText(qtacarico.toString());
                vinacce=new BigDecimal(VNF_PERCVINACCE_SVIN_ROSATO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosvin=qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());
                if(svin_tipo_rosato.equals("2")){
                    editText_qtasc_svin1.setText(qtacarico.toString());
                    editText_qtaca_svin1.setText(qtacaricosvin.toString());
                }
                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce=new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec=qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());
                //ho bisogno che non si veda la voce vinacce e feccia quindi la lascio vuota
                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");
                break;
            default:
                break;
        }
    }

    //ogni fase parte dalla data della fase precedente più i giorni configurati
    public void setDataOperazione(String data_operazione,String tipo_operazione,String svin_tipo_rosato){
        LocalDate data_oper=LocalDate.parse(data_operazione);
        dtp_oper_pigi.setValue(data_oper);
        switch (tipo_operazione){
            case "VNBIANCO":
                if(!VNF_DATAOPER_PLUS_SVIN_BIANCO.equals("")){
                    LocalDate date_svin=data_oper.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SVIN_BIANCO));
                    dtp_oper_svin.setValue(date_svin);
                    if(!VNF_DATAOPER_PLUS_SFEC_BIANCO.equals("")){
                        LocalDate date_sfec=date_svin.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_BIANCO));
                        dtp_oper_sfec.setValue(date_sfec);
                    }
                }
                break;
            case "VNROSSO":
                if(!VNF_DATAOPER_PLUS_SVIN_ROSSO.equals("")){
                    LocalDate date_svin=data_oper.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SVIN_ROSSO));
                    dtp_oper_svin.setValue(date_svin);
                    if(!VNF_DATAOPER_PLUS_SFEC_ROSSO.equals("")){
                        LocalDate date_sfec=date_svin.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_ROSSO));
                        dtp_oper_sfec.setValue(date_sfec);
                    }
                }
                break;
            case "VNROSATO":
                if(!VNF_DATAOPER_PLUS_SVIN_ROSATO.equals("")){
                    LocalDate date_svin=data_oper.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SVIN_ROSATO));
                    dtp_oper_svin.setValue(date_svin);
                    if(svin_tipo_rosato.equals("2")){
                        date_svin=date_svin.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SVIN_ROSATO));
                        dtp_oper_svin1.setValue(date_svin);
                    }
                    if(!VNF_DATAOPER_PLUS_SFEC_ROSATO.equals("")){
                        LocalDate date_sfec=date_svin.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_ROSATO));
                        dtp_oper_sfec.setValue(date_sfec);
                    }
                }
                break;
            default:
                break;
        }
    }

    @FXML
    private JFXButton btncercaprodotto;

    @FXML
    private JFXTextField editText_raspi_pigi;

    @FXML
    private JFXTextField editText_prodca_pigi;

    //SFEC E SVIN -- PRODOTTO
    @FXML
    private JFXTextField editText_prodsc_svin;

    @FXML
    private JFXTextField editText_prodca_svin;

    @FXML
    private JFXTextField editText_prodsc_sfec;

    @FXML
    private JFXTextField editText_feccia_sfec;

    @FXML
    private JFXTextField editText_prodca_sfec;

    @FXML
    private ToggleGroup rdvini;

    @FXML
    private JFXRadioButton rdb_vnfb;

    @FXML
    private JFXRadioButton rdb_vnfr;

    @FXML
    private JFXRadioButton rdb_vnfrosato;

    @FXML
    private JFXTextField editText_prodsc_svin1;

    @FXML
    private JFXTextField editText_prodca_svin1;

    @FXML
    private JFXRadioButton rdb_vnfrosato1;

    public void setFillProdotto(String codice_uva,String tipo_vinificazione,String svin_tipo_rosato) throws JSONException 
    {
        box_svin2.setVisible(false);
        box_svin2.setManaged(false);
        switch(tipo_vinificazione)
        {
            case "VNBIANCO":
                rdb_vnfb.selectedProperty().set(true);
                break;
            case "VNROSSO":
                rdb_vnfr.selectedProperty().set(true);
                break;
            case "VNROSATO":
                if(svin_tipo_rosato.equals("1"))
                {
                    rdb_vnfrosato.selectedProperty().set(true);
                }    
                else
                {
                    box_svin2.setVisible(true);
                    box_svin2.setManaged(true);
                    rdb_vnfrosato1.selectedProperty().set(true);
                }        
                break;
        }  
        
        
        boolean res_fromvinauto=true;
        if(res_fromvinauto)
        {
            rdvini.getToggles().forEach((toggle) -> {
                Node node = (Node) toggle;
                node.setDisable(true);
            });  
            
            
            btncercaprodotto.setDisable(true);
        } 
        
        String ret=""; 
        /*
        INIZIALIZZO LA LISTA DEI PRODOTTI
        */  
        //Costruisco il path per aprire il file di matrice contenente
        //le informazioni sulle categorie di consumo       
        String br=FXMLDocumentController.util.getPathSO();
        String workingDir = System.getProperty("user.dir");
        String filename=workingDir +br+"doc"+br+"Matrice.csv";  
        //Carico il file di matrice
        HashMap<String, Product> map = FXMLDocumentController.util.importMatrix(filename);

        List <String> tipoSQL=new ArrayList();
        List<String>strSQLC=new ArrayList();
        List<Integer> lenghtBidimensionalArray=new ArrayList();
        List<Boolean>lastID= new ArrayList();
        String data_select="";
        int i;
                                
        String str="";
        lastID.add(false);
        //escape del codice prima di inserirlo nella query
        String codice_uva_sql = codice_uva == null ? null : codice_uva.replace("\\", "\\\\").replace("'", "''");
        str="SELECT  c.id,c.azienda,c.sotto_az,c.cod_committente,c.icqrf,\n"
        + "c.sian_cat_prodotto, c.sian_cod_stato_fisico,c.sian_annata,c.sian_classificazione,c.sian_atto_certificato,c.sian_codice_dop_igp,\n"
        + "c.sian_colore,c.sian_biologico,c.sian_cod_ebac,c.sian_origine_uve,c.sian_paese,c.sian_paese_provenienza,sian_cod_zona_viticola,\n"
        + "c.sian_varieta,c.sian_perc_varieta,sian_altre_varieta,c.sian_cod_sottozona,\n"
        + "c.sian_cod_vigna,c.sian_menzioni, c.sian_pratiche_eno,c.sian_massa_volumica,c.sian_annata_percentuale,c.sian_cod_partita_gg_inv,"
        + "                             \n"
        + " CONCAT(c.sian_cat_prodotto,c.sian_classificazione,c.sian_atto_certificato,c.sian_cod_stato_fisico,c.sian_colore,c.sian_biologico,\n"
        + "c.sian_codice_dop_igp,c.sian_cod_sottozona, c.sian_cod_vigna,sian_menzioni,c.sian_cod_ebac,c.sian_annata,CAST(c.sian_annata_percentuale AS CHAR), \n"
        + "sian_varieta, sian_perc_varieta, c.sian_origine_uve,sian_paese_provenienza,c.sian_paese, c.sian_cod_zona_viticola,sian_pratiche_eno, c.sian_cod_partita_gg_inv\n"
        + ",sian_altre_varieta,c.cod_committente ) AS keycode,c.codice  \n"
        + "FROM gen_tipo_vino_ana AS c \n"
        + "WHERE c.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA +"' AND c.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND c.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' "
        + "AND c.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND c.codice='"+codice_uva_sql+"'  "; 
        strSQLC.add(str);
        tipoSQL.add("selectRS");
        lenghtBidimensionalArray.add(0);        
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQLC,null,null,lastID,lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);                                    
        if(!data_select.contains("#ERR:"))
        { 
            //Costruzione del vettore di JOSNOBJECT
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(i=0;i<arrayJson.length();i++)
            {
                JSONObject rec=arrayJson.getJSONObject(i);
                String sian_cat_prodotto=rec.get("sian_cat_prodotto").toString();
                String sian_cod_stato_fisico=rec.get("sian_cod_stato_fisico").toString();
                String sian_classificazione=rec.get("sian_classificazione").toString();
                String sian_atto_certificato=rec.get("sian_atto_certificato").toString();
                String sian_codice_dop_igp=rec.get("sian_codice_dop_igp").toString();
                String sian_colore=rec.get("sian_colore").toString();
                String sian_biologico=rec.get("sian_biologico").toString();
                String sian_cod_ebac=rec.get("sian_cod_ebac").toString();
                String sian_origine_uve=rec.get("sian_origine_uve").toString();
                String sian_paese=rec.get("sian_paese").toString();
                String sian_paese_provenienza=rec.get("sian_paese_provenienza").toString();
                String sian_cod_zona_viticola=rec.get("sian_cod_zona_viticola").toString();
                String sian_varieta=rec.get("sian_varieta").toString();
                String sian_perc_varieta=rec.get("sian_perc_varieta").toString(); 
                String sian_altre_varieta=rec.get("sian_altre_varieta").toString(); 
                String sian_cod_sottozona=rec.get("sian_cod_sottozona").toString(); 
                String sian_cod_vigna=rec.get("sian_cod_vigna").toString(); 
                String sian_menzioni =rec.get("sian_menzioni").toString(); 
                String sian_pratiche_eno =rec.get("sian_pratiche_eno").toString(); 
                String sian_massa_volumica =rec.get("sian_massa_volumica").toString(); 
                String sian_annata=rec.get("sian_annata").toString();
                String sian_annata_percentuale=rec.get("sian_annata_percentuale").toString();
                String sian_cod_partita_gg_inv=rec.get("sian_cod_partita_gg_inv").toString();
                
                
    
       
                
                
                String categoria_cambio="16";
                //CREO IL PRODOTTO "VINACCE" DI PIGIATURA
                String vinaccia=creaProdottoInside( map,  sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio);
                //CREO IL PRODOTTO "RASPI" DI PIGIATURA
                categoria_cambio="18";
                String raspi=creaProdottoInside( map, sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio);
                //CREO IL PRODOTTO "UVA" DI PIGIATURA
                categoria_cambio="01";
                String uva=creaProdottoInside( map, sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio);               
                //CREO IL PRODOTTO "VINO FLE" DESTINATO ALLA TRAFILA
                categoria_cambio="23";
                String vnf=creaProdottoInside( map, sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio); 
                //CREO IL PRODOTTO "MOSTO FIORE" DESTINATO ALLA TRAFILA
                categoria_cambio="41";
                String mosto=creaProdottoInside( map, sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio);                
                //CREO IL PRODOTTO "MOSTO PRESSATURA" DESTINATO ALLA TRAFILA
                categoria_cambio="08";
                String mpf=creaProdottoInside( map, sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio);                  
               //CREO IL PRODOTTO "VINO" DESTINATO ALLA TRAFILA
                categoria_cambio="21";
                String vino=creaProdottoInside( map, sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio);                
                //CREO IL PRODOTTO "FECCIA" DESTINATO ALLA TRAFILA
                categoria_cambio="15";
                String feccia=creaProdottoInside( map,  sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio);
                
                editText_prodsc_pigi.setText(uva);
                
                editText_vinacce_pigi.setText(vinaccia);
                editText_raspi_pigi.setText(raspi);
                
                editText_prodsc_svin.setText(mosto);
                editText_vinacce_svin.setText(vinaccia);
                editText_feccia_svin.setText(feccia);
                editText_prodca_svin.setText(vnf);
                
                editText_prodsc_sfec.setText(vnf);
                editText_feccia_sfec.setText(feccia);
                editText_prodca_sfec.setText(vino);
                
                //campo prodotto caricato pigiatura
                switch(tipo_vinificazione)
                {
                    case "VNBIANCO":
                        editText_prodca_pigi.setText(mpf);
                        break;
                    case "VNROSSO":
                        editText_prodca_pigi.setText(mosto);
                        break;
                    case "VNROSATO":
                        editText_prodca_pigi.setText(mosto);
                        if(svin_tipo_rosato.equals("1"))
                        {
                            editText_prodsc_svin.setText(mosto);
                            editText_prodca_svin.setText(vnf);
                        }    
                        else
                        {
                            editText_prodsc_svin.setText(mosto);
                            editText_prodca_svin.setText(mpf);
                            editText_prodsc_svin1.setText(mpf);
                            editText_prodca_svin1.setText(vnf);
                        }        
                        break;
                }  
            }
        }
    }

    boolean VNF_CREA_ARTICOLI_MEXAL=false;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca_ca_pigi;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca_capigi;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_inviopigi_capigi;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevascapigi_capigi;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvascapigi_capigi;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavascapigi_capigi;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitapigi_capigi;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovascapigi_capigi;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKgpigi_capigi;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaLpigi_capigi;

    private static String sqlText(String value)
    {
        return value==null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    private String creaProdottoInside(HashMap<String, Product> map, String sian_cat_prodotto,String sian_cod_stato_fisico,String sian_classificazione,String sian_atto_certificato,String sian_codice_dop_igp,
            String sian_colore,String sian_biologico,String sian_cod_ebac,String sian_origine_uve,String sian_paese,String sian_paese_provenienza,
            String sian_cod_zona_viticola,String sian_varieta,String sian_perc_varieta,String sian_altre_varieta,String sian_cod_sottozona,String sian_cod_vigna,
            String sian_menzioni,String sian_pratiche_eno,String sian_massa_volumica,String sian_annata,String sian_annata_percentuale,String sian_cod_partita_gg_inv,String categoria_cambio) throws JSONException
    {
        
        String ret="";
        //creao nuovo prodotto
        Product prod=map.get(categoria_cambio);
        
        if(!prod.isStato_fisico())
         sian_cod_stato_fisico="";

        if(!prod.isAnnata())
         sian_annata="";

        if(!prod.isClassificazione())
         sian_classificazione="";

        if(!prod.isAtto_certificato())
         sian_atto_certificato="";

        if(!prod.isCodice_dop_igp())
         sian_codice_dop_igp="";

        if(!prod.isColore())
         sian_colore="";

        if(!prod.isBiologico())
         sian_biologico="";

        if(!prod.isEbacchus())
         sian_cod_ebac="";

        if(!prod.isOrigine_uve())
         sian_origine_uve="";

        if(!prod.isProvenienza())
         sian_paese_provenienza="";

        if(!prod.isZona_viticola())
         sian_cod_zona_viticola="";

        if(!prod.isAltre_varieta())
         sian_altre_varieta="";

        if(!prod.isSottozona())
         sian_cod_sottozona="";

        if(!prod.isVigna())
         sian_cod_vigna="";

        if(!prod.isMassa())
         sian_massa_volumica="";

        if(!prod.isPerc_annata())
         sian_annata_percentuale="";

        if(!prod.isVolume())
         sian_annata_percentuale="";

        if(!prod.isPartita())
         sian_cod_partita_gg_inv="";
           
        if(!prod.isMenzione())
         sian_menzioni=""; 
        
        if(!prod.isPratiche_enologiche())
            sian_pratiche_eno=""; 
        
        if(!prod.isPaese())
            sian_paese=""; 
        
        if(!prod.isVarieta())
            sian_varieta="";
        
        String prodotto=FXMLDocumentController.ricerca.checkIfExistProdottoSianAnagraficaWBS(categoria_cambio,sian_cod_stato_fisico, sian_classificazione, sian_atto_certificato, sian_codice_dop_igp, sian_colore, sian_biologico, sian_cod_ebac, sian_origine_uve, sian_paese, sian_paese_provenienza, sian_cod_zona_viticola, sian_varieta, sian_perc_varieta, sian_altre_varieta, sian_cod_sottozona, sian_cod_vigna, sian_menzioni, sian_pratiche_eno, sian_massa_volumica, sian_annata, sian_annata_percentuale, sian_cod_partita_gg_inv);                  
        if(prodotto.equals("")){
            

                String tt=String.valueOf(LocalDate.now().getDayOfMonth());
                String mm=String.valueOf(LocalDate.now().getMonthValue());
                String yy=String.valueOf(LocalDate.now().getYear());
                yy=yy.substring(yy.length()-2, yy.length());
                prodotto=FXMLDocumentController.ricerca.getCodiceVinificazioneAutomatica(categoria_cambio);                      
                String descrizione="Prodotto "+categoria_cambio+" creato con automatismo vinificazione ";
                
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL  = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray  = new ArrayList<>();
                List<Boolean> lastID  = new ArrayList<>();

                String data_select="";
                
                if(sian_massa_volumica.equals(""))
                    sian_massa_volumica="0";
                
                if(sian_annata_percentuale.equals(""))
                    sian_annata_percentuale="0";


                String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria_cambio);
        
                String str = "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_annata,sian_titolo_alcol_tot,sian_titolo_alcol_eff,sian_titolo_alcol_pot,sian_classificazione,sian_atto_certificato,"
                     + "sian_codice_dop_igp,sian_percentuale_igp,sian_colore,sian_biologico,sian_cod_ebac,sian_origine_uve,sian_paese,sian_paese_provenienza,sian_cod_zona_viticola,sian_varieta,sian_perc_varieta,sian_altre_varieta,"
                     + "sian_cod_sottozona,sian_cod_vigna,sian_menzioni,sian_cod_tenore_zuccherino,sian_pratiche_eno,sian_metodo_pratica_eno,sian_massa_volumica,sian_annata_percentuale,sian_volume_nominale,sian_cod_partita_gg_inv,altre_raspi,altre_vinacce,altre_cali_uva,altre_cali_mosto,icqrf,cod_committente,cancellato)"
                     + " VALUES ('" + FXMLDocumentController.GLOBAL_AZIENDA + "','" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "','"+ sqlText(prodotto)+"','"+ sqlText(descrizione)+"','"+ sqlText(categoria_cambio)+"','"+ sqlText(sian_cod_stato_fisico)+"',"
                     + "'"+ sqlText(sian_annata)+"',0.0,0.0,0.0,  '"+ sqlText(sian_classificazione)+"','"+ sqlText(sian_atto_certificato)+"'," +
                    "'"+ sqlText(sian_codice_dop_igp)+"',0.0,'"+ sqlText(sian_colore)+"','"+ sqlText(sian_biologico)+"','"+ sqlText(sian_cod_ebac)+"','"+ sqlText(sian_origine_uve)+"','"+ sqlText(sian_paese)+"','"+ sqlText(sian_paese_provenienza)+"','"+ sqlText(sian_cod_zona_viticola)+"','"+ sqlText(sian_varieta)+"','"+ sqlText(sian_perc_varieta)+"','"+ sqlText(sian_altre_varieta)+"',"+
                    "'"+ sqlText(sian_cod_sottozona)+"','"+ sqlText(sian_cod_vigna)+"','"+ sqlText(sian_menzioni)+"','','"+ sqlText(sian_pratiche_eno)+"','','"+ sqlText(sian_massa_volumica)+"','"+ sqlText(sian_annata_percentuale)+"','0','"+ sqlText(sian_cod_partita_gg_inv)+"',0.0,0.0,0.0,0.0,'"+ FXMLDocumentController.GLOBAL_ICQRF+"','"+ FXMLDocumentController.GLOBAL_CODCOMM+"','0');  \n \n";

                if(VNF_CREA_ARTICOLI_MEXAL)
                str 	+= "INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,id_tipo_vino_ana,codice,descrizione,iva,um,cod_alternativo,icqrf,cod_committente) VALUES('"+ FXMLDocumentController.GLOBAL_AZIENDA+"','"+ FXMLDocumentController.GLOBAL_SOTTOAZZ+"',LAST_INSERT_ID(),'"+ sqlText(prodotto)+"','"+sqlText(descrizione)+"','22','"+ sqlText(um)+"','','"+FXMLDocumentController.GLOBAL_ICQRF+"','"+ FXMLDocumentController.GLOBAL_CODCOMM+"');";

                    lastID.add(false);
                    tipoSQL.add("selectRS");
                    lenghtBidimensionalArray.add(0);
                    lastID.add(false);
                    strSQL.add(str);
                    String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                    
                if(!data_select.contains("#ERR:"))
                         ret=prodotto;  
                 
                }else
                {
                    ret=prodotto; 
                }
        
        
        return ret;
    }

    @FXML
    private void btnCercaProdotto(ActionEvent event) {
        
        try {
                        
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Parent rootLayout = loader.load();
            Scene scene = new Scene(rootLayout);

            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(scene);

            SearchProdottoController_2 controller = loader.getController();    //fondamentale per rendere visibile all'esterno le variaibli interne               
            controller.setSearch("", " AND (CAST(a.sian_cat_prodotto AS UNSIGNED)>=1) ","");

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            String codice=controller.getCodice(); 
            String descrizione=controller.getDesString();
            String sian_cod_stato_fisico=controller.getStatoFisico();
            String sian_atto_certificato=controller.getAttoCert();


            if(!codice.equals("")){
                
                editText_prodsc_pigi.setText(codice);     
                
                RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
                String toogleGroupValue = selectedRadioButton.getText();
                
                String name=toogleGroupValue;
                
                String tipo_vinificazione="";
                String tipo="";
                
                if(name.equals("Vinificazione in Rosso"))
                   tipo_vinificazione="VNROSSO";
                else if(name.equals("Vinificazione in Bianco"))
                   tipo_vinificazione="VNBIANCO";
                else if(name.equals("Vinificazione in Rosato (1)"))
                {   tipo_vinificazione="VNROSATO";
                    tipo="1";}
                else if(name.equals("Vinificazione in Rosato (2)"))
                     {tipo_vinificazione="VNROSATO";
                     tipo="2";}
                
                setFillProdotto(codice,tipo_vinificazione,tipo); 
        
                
            } 


        } catch (IOException ex) {
                    Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
                    Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }
           
    }

    @FXML
    private void btnAggiungiCaricoPigi(ActionEvent event) {
        
        try {
            String prodotto  = editText_prodca_pigi.getText().trim();
            
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa=0.0;
            
            if(!prodotto.equals("")  && !sian.contains("#ERR"))
            {               
                
                       JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                 
                       for(int i=0;i<ar.length();i++)
                       {
                            JSONObject obj=ar.getJSONObject(i);
                            massa=obj.getDouble("sian_massa_volumica");
                       }
                 
            }
            
            
            if(um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg")&& massa>0))
            {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene(loader.load()));
            
            
            SearchVasca_2 controller = loader.getController(); 
            
            
            HashMap lis=FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE=(boolean)lis.get("GESTIONE_VASCHE");
                
            if(GESTIONE_VASCHE) 
            {
            // quote-escaped product code for the SQL filter
            String prodottoSql=sqlText(prodotto);
            String src="  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='"+prodottoSql+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'  AND  num_prot_ido='' AND ente_cert='' AND data_ido='' AND codice_vaso<>'@VASOWBS@')  OR \n"
                                                + " (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@' ) OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";
                          
                    src+=" GROUP BY codice_vaso";
            controller.setSearchCaricoScarico(src);
            }
            else
            {
                controller.setSearch(" GROUP BY codice_vaso ","");
            }
            
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();
            if(listas!=null)
            {
                for(int o=0;o<listas.size();o++)
                {
                    String codice=listas.get(o).getColumn_codice_vaso();
                    String descr=listas.get(o).getColumn_descr_vaso();
                    Double capacita=listas.get(o).getColumn_capacita();
                    Double residuo=listas.get(o).getColumn_residuo();
                    Double giacenza=listas.get(o).getColumn_esi();
                    int id=listas.get(o).getColumn_id();
                    
                    if(!codice.equals(""))
                    {    
                        int s=0;
                        for(int i=0;i<lista_capigi.size();i++)
                        {
                          if(lista_capigi.get(i).getColumn_codiceVasca().equals(codice))
                          s++;
                        }
                        
                        if(s==0)
                        lista_capigi.add(new ColumnTablePoolCompleta(id,prodotto,"",codice,descr,giacenza,residuo,"","","","",null,FXMLDocumentController.util.MyMathRound(0.00,3),FXMLDocumentController.util.MyMathRound(0.00,3),false,"","",null,null,"","","",0.00,"","","","","","","","","",capacita));
                        else 
                        {
                           FXMLDocumentController.toast.startToast("Vasca già inserita.","INFORMAZIONE", "INFORMAZIONE");
                        }
                    }
                }  
                
                    table_vasca_ca_pigi.refresh();
            }
            
            }

        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        
    }

    @FXML
    private void btnEliminaCaricoPigi(ActionEvent event) {
        
        ColumnTablePoolCompleta oper=table_vasca_ca_pigi.getSelectionModel().getSelectedItem();
        if(oper!=null)
        {
            lista_capigi.remove(oper);    
        }
          
         table_vasca_ca_pigi.refresh(); 
    }

    @FXML
    private void btnAggiungiScaricoSvin(ActionEvent event) {
        try {
            String prodotto = (editText_prodsc_svin.getText().trim());

            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                    String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                    String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    double massa = 0;
                    
                    if (!prodotto.equals("") && !sian.contains("#ERR")) {
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0.0)) {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));

            // Create the Pane and all Details with the Loader
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene((Pane) loader.load()));

            SearchVasca_2 controller = loader.<SearchVasca_2>getController();

             HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            if (GESTIONE_VASCHE) {
                String src = "WHERE giacenza>0 AND  cod_tipo_vino='" + prodotto + "'  AND num_prot_ido=''"
                        + " AND data_ido='' AND ente_cert=''  AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                        + " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                        + " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' GROUP BY a.id,a.cod_tipo_vino ";
                controller.setSearchCaricoScarico(src);
            } else {
                controller.setSearch(" GROUP BY codice_vaso ", "");
            }
            
            // Block the other windows until the selection is done
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();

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
                        for (int i = 0; i < lista_scasvin.size(); i++) {
                            if (lista_scasvin.get(i).getColumn_codiceVasca().equals(codice)) {
                                s++;
                            }
                        }
                        if (s == 0) {

                            lista_scasvin.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null,
                                    FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                        } else {
                            FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                        }
                    }
                }
                table_vascasc_svin.refresh();
            }   
                    }
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    private void btnEliminaScaricoSvin(ActionEvent event) {
        ColumnTablePoolCompleta oper = table_vascasc_svin.getSelectionModel().getSelectedItem();
        if (oper != null) {
            lista_scasvin.remove(oper);
        }
        table_vascasc_svin.refresh();
    }

    @FXML
    private void btnAggiungiCaricoSvin(ActionEvent event) {
        try {
            String prodotto = (editText_prodca_svin.getText().trim());

            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                    String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                    String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    double massa = 0;
                    
                    if (!prodotto.equals("") && !sian.contains("#ERR")) {
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0.0)) {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));

            // Create the Pane and all Details with the Loader
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene((Pane) loader.load()));

            SearchVasca_2 controller = loader.<SearchVasca_2>getController();

            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            if (GESTIONE_VASCHE) {
                String src = "  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='" + prodotto + "' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'  AND  num_prot_ido='' AND ente_cert='' AND data_ido='' AND codice_vaso<>'@VASOWBS@')  OR \n"
                        + " (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@' ) OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";

                src = src + " GROUP BY codice_vaso";

                controller.setSearchCaricoScarico(src);
            } else {
                controller.setSearch(" GROUP BY codice_vaso ", "");
            }

            // Block the other windows until the selection is done
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();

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
                        for (int i = 0; i < lista_casvin.size(); i++) {
                            if (lista_casvin.get(i).getColumn_codiceVasca().equals(codice)) {
                                s++;
                            }
                        }
                        if (s == 0) {

                            lista_casvin.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null,
                                    FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                        } else {
                            FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                        }
                    }
                   
                }
                table_vascaca_svin.refresh();
            }
                    }
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @FXML
    private void btnEliminaCaricoSvin(ActionEvent event) {
        ColumnTablePoolCompleta oper = table_vascaca_svin.getSelectionModel().getSelectedItem();
        if (oper != null) {
            lista_casvin.remove(oper);
        }
        table_vascaca_svin.refresh();
    }

    @FXML
    private void btnAggiungiScaricoSfec(ActionEvent event) {
        try {
            String prodotto = (editText_prodsc_sfec.getText().trim());

            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                    String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                    String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    double massa = 0;
                    
                    if (!prodotto.equals("") && !sian.contains("#ERR")) {
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0.0)) {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));

            // Create the Pane and all Details with the Loader
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene((Pane) loader.load()));

            SearchVasca_2 controller = loader.<SearchVasca_2>getController();

            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            if (GESTIONE_VASCHE) {
                String src = "WHERE giacenza>0 AND  cod_tipo_vino='" + prodotto + "'  AND num_prot_ido=''"
                        + " AND data_ido='' AND ente_cert=''  AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                        + " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                        + " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' GROUP BY a.id,a.cod_tipo_vino ";
                controller.setSearchCaricoScarico(src);
            } else {
                controller.setSearch(" GROUP BY codice_vaso ", "");
            }

            // Block the other windows until the selection is done
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();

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
                        for (int i = 0; i < lista_scasfec.size(); i++) {
                            if (lista_scasfec.get(i).getColumn_codiceVasca().equals(codice)) {
                                s++;
                            }
                        }
                        if (s == 0) {

                            lista_scasfec.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null,
                                    FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                        } else {
                            FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                        }
                    }
                }
                table_vascasc_sfec.refresh();
            } 
                    }
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @FXML
    private void btnEliminaScaricoSfec(ActionEvent event) {
        ColumnTablePoolCompleta oper = table_vascasc_sfec.getSelectionModel().getSelectedItem();
        if (oper != null) {
            lista_scasfec.remove(oper);
        }
        table_vascasc_sfec.refresh();
    }

    @FXML
    private void btnAggiungiCaricoSfec(ActionEvent event) {
        try {
            String prodotto = editText_prodca_sfec.getText().trim();

            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                    String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                    String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    double massa = 0;
                    
                    if (!prodotto.equals("") && !sian.contains("#ERR")) {
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0.0)) {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));

            // Create the Pane and all Details with the Loader
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene((Pane) loader.load()));

            SearchVasca_2 controller = loader.<SearchVasca_2>getController();

            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            if (GESTIONE_VASCHE) {

                String src = "  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='" + prodotto + "' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'  AND  num_prot_ido='' AND ente_cert='' AND data_ido='' AND codice_vaso<>'@VASOWBS@')  OR \n"
                        + " (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@' ) OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";

                src = src + " GROUP BY codice_vaso";

                controller.setSearchCaricoScarico(src);
            } else {
                controller.setSearch(" GROUP BY codice_vaso ", "");
            }

            // Block the other windows until the selection is done
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();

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
                        for (int i = 0; i < lista_casfec.size(); i++) {
                            if (lista_casfec.get(i).getColumn_codiceVasca().equals(codice)) {
                                s++;
                            }
                        }
                        if (s == 0) {

                            lista_casfec.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null,
                                    FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                        } else {
                            FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                        }
                    }
                  
                }
                table_vascaca_sfec.refresh();
            }
                    }
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @FXML
    private JFXTextField editText_qtafeccia_svin1;

    @FXML
    private JFXTextField editText_qtavinacce_svin1;

    WorkIndicatorDialog wd = null;

    @FXML
    private StackPane satck;

    /**
     * Permette la cancellazione di un singola riga dalla lista del carico in vasca automatico
     * @param event 
     */
    @FXML                                    
    private void btnEliminaCaricoSfec(ActionEvent event) {
        ColumnTablePoolCompleta oper = table_vascaca_sfec.getSelectionModel().getSelectedItem();
        if (oper!=null) {
            lista_casfec.remove(oper);
        }
        table_vascaca_sfec.refresh();

    }   

    /**
     * Controlla le quantita' inserite rispetto alle liste e avvia il salvataggio della vinificazione
     */
    private void lancio() {
        wd=new WorkIndicatorDialog(table_vasca_ca_pigi.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if ((wd != null) &&(wd.labelWord!=null) && (!wd.labelWord.equals(""))) {
                FXMLDocumentController.util.alertWindow(satck, wd.labelWord, "ERRORE", "ERRORE");
            }
        });
        wd.exec("123", inputParam -> {
            try {
                
                
                String data_operazione_pigi="";
                String data_operazione_svin="";
                String data_operazione_svin1="";
                String data_operazione_sfec="";

                LocalDate dtp_d=dtp_oper_pigi.getValue();
                if (dtp_d!=null) {
                     data_operazione_pigi=dtp_d.toString();
                }
                
                dtp_d=dtp_oper_svin.getValue();
                if (dtp_d!=null) {
                     data_operazione_svin=dtp_d.toString();
                }                
                
             
                dtp_d=dtp_oper_svin1.getValue();
                if (dtp_d!=null) {
                     data_operazione_svin1=dtp_d.toString();
                }              
                    
                dtp_d=dtp_oper_sfec.getValue();
                if (dtp_d!=null) {
                     data_operazione_sfec=dtp_d.toString();
                }                  
                  
                RadioButton selectedRadioButton =(RadioButton)rdvini.getSelectedToggle ();
                String toogleGroupValue = selectedRadioButton.getText();
                String name=toogleGroupValue;
                 
                 
                String tipo_vinificazione="";
                String tipo="";
                
                if (name.equals("Vinificazione in Rosso")) {
                    tipo_vinificazione="VNROSSO";   
                }else if (name.equals("Vinificazione in Bianco")) {
                    tipo_vinificazione="VNBIANCO";  
                }else if (name.equals("Vinificazione in Rosato (1)")) {
                    tipo_vinificazione="VNROSATO";
                    tipo="1";
                }else if (name.equals("Vinificazione in Rosato (2)")) {
                    tipo_vinificazione="VNROSATO";
                    tipo="2";
                }
                
                
                String prodotto_scpigi=editText_prodsc_pigi.getText().trim();
                String prodotto_capigi=editText_prodca_pigi.getText().trim();
                String prodotto_raspi_pigi=editText_raspi_pigi.getText().trim();
                String prodotto_vinacce_pigi=editText_vinacce_pigi.getText().trim();
                
                
                String prodotto_scsvin=editText_prodsc_svin.getText().trim();
                String prodotto_casvin=editText_prodca_svin.getText().trim();
                
                String prodotto_scsvin1=editText_prodsc_svin1.getText().trim();
                String prodotto_casvin1=editText_prodca_svin1.getText().trim();
                
                String prodotto_fecce_svin=editText_feccia_svin.getText().trim();
                String prodotto_vinacce_svin=editText_vinacce_svin.getText().trim();

                String prodotto_scsfec=editText_prodsc_sfec.getText().trim();
                String prodotto_casfec=editText_prodca_sfec.getText().trim();
                
                String prodotto_fecce_sfec=editText_feccia_sfec.getText().trim();
                
                
                
                String qta_scpigi=editText_qtasc_pigi.getText().trim();
                String qta_capigi=editText_qtaca_pigi.getText().trim();
                String qta_raspi_pigi=editText_qtaraspi_pigi.getText().trim();
                String qta_vinacce_pigi=editText_qtavinacce_pigi.getText().trim();
                
                String qta_scsvin=editText_qtasc_svin.getText().trim();
                String qta_casvin=editText_qtaca_svin.getText().trim();
                
                String qta_vinacce_svin=editText_qtavinacce_svin.getText().trim();
                String qta_fecce_svin=editText_qtafeccia_svin.getText().trim();
                
                
                String qta_scsvin1=editText_qtasc_svin1.getText().trim();
                String qta_casvin1=editText_qtaca_svin1.getText().trim();
                
                String qta_vinacce_svin1=editText_qtavinacce_svin1.getText().trim();
                String qta_fecce_svin1=editText_qtafeccia_svin1.getText().trim();
                
                String qta_fecce_sfec=editText_qtafeccia_sfec.getText().trim();
                String qta_scsfec=editText_qtasc_sfec.getText().trim();
                
                String qta_casfec=editText_qtaca_sfec.getText().trim();
                
                
                if (qta_scpigi.equals("")) {
                    qta_scpigi="0";
                }

                if (qta_capigi.equals("")) {
                    qta_capigi="0";
                }
                
                if (qta_raspi_pigi.equals("")) {
                    qta_raspi_pigi="0";
                }
                
                if (qta_vinacce_pigi.equals("")) {
                    qta_vinacce_pigi="0";
                }
               
                if (qta_scsvin.equals("")) {
                    qta_scsvin="0";
                }  
                
                if (qta_casvin.equals("")) {
                    qta_casvin="0";
                } 
                
                if (qta_vinacce_svin.equals("")) {
                    qta_vinacce_svin="0";
                }
                
                if (qta_fecce_svin.equals("")) {
                    qta_fecce_svin="0";
                }
                
                
                if (qta_scsvin1.equals("")) {
                    qta_scsvin1="0";
                }  
                
                if (qta_casvin1.equals("")) {
                    qta_casvin1="0";
                }                 
                
          
                
                if (qta_vinacce_svin1.equals("")) {
                    qta_vinacce_svin1="0";
                }
                
                if (qta_fecce_svin1.equals("")) {
                    qta_fecce_svin1="0";
                }                
                
                if (qta_fecce_sfec.equals("")) {
                    qta_fecce_sfec="0";
                }
                
                if (qta_scsfec.equals("")) {
                    qta_scsfec="0";
                }
               
                if (qta_casfec.equals("")) {
                    qta_casfec="0";
                }                
                
              
                String[] campi_vuoti=new String[30];
                
                int count=0;
                
                BigDecimal qta_test=new BigDecimal(0);
                
                if (getIFLtrueProdottoKgfalse(prodotto_capigi)) {
                    qta_test=new BigDecimal(qta_capigi);
                    BigDecimal lt= new BigDecimal(0);
                    
                    for (int i=0; i < lista_capigi.size(); i++) {
                        Double vl=lista_capigi.get(i).getColumn_qtaL();
                        lt=lt.add((new BigDecimal(vl)));
                    }
                    
                    if ((qta_test.doubleValue() < lt.doubleValue()) || (qta_test.doubleValue() > lt.doubleValue())) {
                         campi_vuoti[count]="Qta carico Pigiatura diversa da quella in lista";
                         count++; 
                    }
                }
                

                if (getIFLtrueProdottoKgfalse(prodotto_scsvin)) {
                    qta_test=new BigDecimal(qta_scsvin);
                    BigDecimal lt= new BigDecimal(0);
                 
                    for (int i=0; i < lista_scasvin.size(); i++) {
                        Double vl=lista_scasvin.get(i).getColumn_qtaL();
                        lt=lt.add((new BigDecimal(vl)));
                    }
                 
                    if ((qta_test.doubleValue() < lt.doubleValue()) || (qta_test.doubleValue() > lt.doubleValue())) {
                         campi_vuoti[count]="Qta scarico Svinatura diversa da quella in lista";
                         count++; 
                    }
                }
                
                
                if (getIFLtrueProdottoKgfalse(prodotto_casvin)) {
                    qta_test=new BigDecimal(qta_casvin);
                    BigDecimal lt= new BigDecimal(0);
                   
                    for (int i=0; i < lista_casvin.size(); i++) {
                        Double vl=lista_casvin.get(i).getColumn_qtaL();
                        lt=lt.add((new BigDecimal(vl)));
                    }
                   
                    if ((qta_test.doubleValue() < lt.doubleValue()) || (qta_test.doubleValue() > lt.doubleValue())) {
                         campi_vuoti[count]="Qta carico Svinatura diversa da quella in lista";
                         count++; 
                    }
                }           
                
               if (tipo.equals("2")) {
                    
                    if (getIFLtrueProdottoKgfalse(prodotto_scsvin1)) {
                        qta_test=new BigDecimal(qta_scsvin1);
                        BigDecimal lt= new BigDecimal(0);
                        
                        for (int i=0; i < lista_scasvin1.size(); i++) {
                            Double vl=lista_scasvin1.get(i).getColumn_qtaL();
                            lt=lt.add((new BigDecimal(vl)));
                        }
                        
                        if ((qta_test.doubleValue() < lt.doubleValue()) || (qta_test.doubleValue() > lt.doubleValue())) {
                             campi_vuoti[count]="Qta scarico Svinatura diversa da quella in lista";
                             count++; 
                        }
                    }
                    
                    
                    if (getIFLtrueProdottoKgfalse(prodotto_casvin1)) {
                        qta_test=new BigDecimal(qta_casvin1);
                        BigDecimal lt= new BigDecimal(0);
                       
                        for (int i=0; i < lista_casvin1.size(); i++) {
                            Double vl=lista_casvin1.get(i).getColumn_qtaL();
                            lt=lt.add((new BigDecimal(vl)));
                        }
                       
                        if ((qta_test.doubleValue() < lt.doubleValue()) || (qta_test.doubleValue() > lt.doubleValue())) {
                             campi_vuoti[count]="Qta carico Svinatura diversa da quella in lista";
                             count++; 
                        }
                    }                      
                   
                }             
                
                
                if (getIFLtrueProdottoKgfalse(prodotto_scsfec)) {
                    qta_test=new BigDecimal(qta_scsfec);
                    BigDecimal lt= new BigDecimal(0);
                   
                    for (int i=0; i < lista_scasfec.size(); i++) {
                        Double vl=lista_scasfec.get(i).getColumn_qtaL();
                        lt=lt.add((new BigDecimal(vl)));
                    }
                   
                    if ((qta_test.doubleValue() < lt.doubleValue()) || (qta_test.doubleValue() > lt.doubleValue())) {
                         campi_vuoti[count]="Qta scarico Sfecciatura diversa da quella in lista";
                         count++; 
                    }
                }
                
                
                if (getIFLtrueProdottoKgfalse(prodotto_casfec)) {
                    qta_test=new BigDecimal(qta_casfec);
                    BigDecimal lt= new BigDecimal(0);
                  
                    for (int i=0; i < lista_casfec.size(); i++) {
                        Double vl=lista_casfec.get(i).getColumn_qtaL();
                        lt=lt.add((new BigDecimal(vl)));
                    }
                  
                    if ((qta_test.doubleValue() < lt.doubleValue()) || (qta_test.doubleValue() > lt.doubleValue())) {
                         campi_vuoti[count]="Qta carico Sfecciatura diversa da quella in lista";
                         count++; 
                    }
                }  
                    
                if (campi_vuoti[0]!=null) {
                        StringBuilder builder = new StringBuilder();
                        for(String s: campi_vuoti) {
                            if (s!=null) {
                                builder.append(s + "\r\n");
                            } 
                        }                
                        wd.labelWord=new StringBuilder().append(wd.labelWord).append("#ERR:").append(builder.toString()).toString();
                        return 1; 
                }   
                
                salva(data_operazione_pigi, data_operazione_svin, data_operazione_svin1,
                      data_operazione_sfec, prodotto_scpigi,  
                      prodotto_capigi,  prodotto_raspi_pigi,  
                      prodotto_vinacce_pigi,  prodotto_scsvin,  
                      prodotto_casvin,  prodotto_scsvin1,  
                      prodotto_casvin1,  prodotto_fecce_svin, 
                      prodotto_vinacce_svin,  prodotto_scsfec,  
                      prodotto_casfec,  prodotto_fecce_sfec,
                      qta_scpigi,  qta_capigi,  qta_raspi_pigi,  
                      qta_vinacce_pigi,  qta_scsvin,  qta_casvin,  
                      qta_scsvin1,  qta_casvin1,  qta_vinacce_svin, 
                      qta_fecce_svin,  qta_vinacce_svin1,  
                      qta_fecce_svin1,  qta_fecce_sfec,  
                      qta_scsfec,  qta_casfec,
                      tipo);               
             
                                
            } catch (Exception ex) {
                    wd.labelWord=ex.getMessage();
            }
            
            return 1;
        });

    }

    /*
     * Records pigiatura, svinatura, the optional second svinatura (tipo "2") and sfecciatura:
     * creates the Mexal documents, collects the SQL statements and sends them to the server.
     * The outcome (or the error) is left in wd.labelWord.
     */
    private void salva(String data_operazione_pigi, String data_operazione_svin, String data_operazione_svin1, String data_operazione_sfec,
                              String prodotto_scpigi, String prodotto_capigi, String prodotto_raspi_pigi, String prodotto_vinacce_pigi, String prodotto_scsvin, String prodotto_casvin, String prodotto_scsvin1,
                              String prodotto_casvin1, String prodotto_fecce_svin, String prodotto_vinacce_svin, String prodotto_scsfec, String prodotto_casfec, String prodotto_fecce_sfec,
                              String qta_scpigi, String qta_capigi, String qta_raspi_pigi, String qta_vinacce_pigi, String qta_scsvin, String qta_casvin, String qta_scsvin1, String qta_casvin1, String qta_vinacce_svin, String qta_fecce_svin, String qta_vinacce_svin1, String qta_fecce_svin1,
                              String qta_fecce_sfec, String qta_scsfec, String qta_casfec, String tipo) throws JSONException, IOException, FileNotFoundException, URISyntaxException {
        int iterator = 0;
        Double lenghtGlobale = 0d, lenghtPartial = 0d;
        int iteratorVasca = 0;
        int iteratorProdotto = 0;
        double qtaKg = 0;
        String num_protC = "";
        String data_idoC = "";
        String ente_certC = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String str = "";
        String data_select = "";
        String resulT = "";
        String[] ress = new String[1];
        String[][] tipo_ins = null;
        String[][] valore = null;
        HashMap<Integer, String[]> ipos = new HashMap();
        HashMap<Integer, String[]> alores = new HashMap();
        List<String> iva_prodotto = new ArrayList();
        List<String> prodotto = new ArrayList();
        List<Double> qta = new ArrayList();
        List<String> lotto = new ArrayList();
        List<Double> lotto_qta = new ArrayList();
        List<String> docsMX_casd = new ArrayList();
        List<String> docsMX_pigi = new ArrayList();
        List<String> docsMX_svin = new ArrayList();
        List<String> docsMX_svin1 = new ArrayList();
        List<String> docsMX_sfec = new ArrayList();
        String cod_prod_mx = "";
        String res = "";
        String stato_fisico = "";
        String categoria = "";
        String um = "";
        String sian = "";
        JSONArray ar = null;
        HashMap lis = FXMLDocumentController.util.getParameters();
        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
        double massa = 0d;

        if (!VNF_CANTINESOCIALI) {
            /*CREAZIONE DEL DOCUMENTO DI MOSTO*/
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();

            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scpigi);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scpigi);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_scpigi);

            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }

            int collegato = Integer.parseInt(resulT);
            if (collegato > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi)));
                    qta.add(Double.parseDouble(qta_scpigi));
                    lotto.add("");
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi)));
                    qta.add(Double.parseDouble(qta_scpigi));
                    lotto.add("");
                    lotto_qta.add(0d);
                } // um kg 
            }

            if (prodotto.size() > 0) {
                String sigla = "", tipo_mov = "", numero = "";
                try {
                    sigla = SIGLA_WBS_MEXAL_CR;
                    tipo_mov = "CAR";
                    numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_pigi, qta, prodotto, sigla,
                            tipo_mov, "CASD", lotto, iva_prodotto, lotto_qta, 0, false, false, "",
                            FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX_casd.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                } catch (IOException ex) {
                    Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            if (!wd.labelWord.equals("")) {
                /*elimino tutto quello che ho aggiunto*/
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX_casd);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }

            /*INSERIMENTO NEL DATABASE DI UNA NUOVA VINIFICAZIONE*/
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "CA",
                    data_operazione_pigi, "0", "CL", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1", "", "", "", "0", "", "", "",
                    "");

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            //ultimoprogressivo 
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            ress[0] = "";
            ipos.put(iterator, ress);
            alores.put(iterator, ress);
            iterator++;

            /*INSERISCO IL CARICO DI MOSTO*/
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_scpigi);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scpigi);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scpigi);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }

            BigDecimal numKg = new BigDecimal(qta_capigi);
            BigDecimal numL = new BigDecimal(qta_capigi);
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto_scpigi, "", "", "", "0",
                    numKg.toString(), numL.toString(), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0",
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "", "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            //MR SQL insert, amministrativo e commerciale
            for (int i = 0; i < docsMX_casd.size(); i++) {
                String[] a = docsMX_casd.get(i).trim().split("\\|");
                String sigla = a[0];
                int serie = (int) Math.floor(Double.parseDouble(a[1]));
                int numero = (int) Math.floor(Double.parseDouble(a[2]));
                int causale = (int) Math.floor(Double.parseDouble(a[5]));
                int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
                String anno = a[3].substring(0, 4);
                String mese = a[3].substring(5, 7);
                String gg = a[3].substring(8, 10);
                String data = anno + "-" + mese + "-" + gg;
                String tipo_mov = a[4];
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla,
                        serie + "", numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }
        }
        boolean ret = true;

        /*EFFETTUO LO SCARICO DI MOSTO*/
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scpigi);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scpigi);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_scpigi);
        if (resulT.contains("#ERR:")) {
            wd.labelWord = resulT.trim();
            return;
        }

        int collegato = Integer.parseInt(resulT);
        if (collegato > 0) {
            massa = 0d;
            double volume_nominale = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (um.toLowerCase().equals("l")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi));
                qta.add(Double.parseDouble(qta_scpigi));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi)));
                lotto.add("");
                lotto_qta.add(0d);
            } else if (um.toLowerCase().equals("kg")) {
                qta.add(Double.parseDouble(qta_scpigi));
                lotto.add("");
                lotto_qta.add(0d);
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi)));
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scpigi));
            } // um kg 
        }

        if (Double.parseDouble(qta_raspi_pigi) > 0) {
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_raspi_pigi);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_raspi_pigi);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_raspi_pigi);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }
            int collegato1 = Integer.parseInt(resulT);
            if (collegato1 > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_raspi_pigi));
                    qta.add(Double.parseDouble(qta_raspi_pigi));
                    lotto.add("");
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_raspi_pigi)));
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_raspi_pigi));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_raspi_pigi)));
                    qta.add(Double.parseDouble(qta_raspi_pigi));
                    lotto.add("");
                    lotto_qta.add(0d);
                } // um kg 
            }
        }

        if (Double.parseDouble(qta_vinacce_pigi) > 0) {
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_vinacce_pigi);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_vinacce_pigi);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_vinacce_pigi);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }
            int collegato1 = Integer.parseInt(resulT);
            if (collegato1 > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_pigi));
                    qta.add(Double.parseDouble(qta_vinacce_pigi));
                    lotto.add("");
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_pigi)));
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_pigi));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_pigi)));
                    qta.add(Double.parseDouble(qta_vinacce_pigi));
                    lotto.add("");
                    lotto_qta.add(0d);
                } // um kg 
            }
        }

        if (prodotto.size() > 0) {
            String sigla = "", tipo_mov = "", numero = "";
            sigla = SIGLA_WBS_MEXAL_SC;
            tipo_mov = "SCA";
            numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
            wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_pigi, qta, prodotto, sigla, tipo_mov,
                    "PIGI", lotto, iva_prodotto, lotto_qta, 0, false, false, "",
                    FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
            if (!wd.labelWord.contains("#ERR")) {
                docsMX_pigi.add(wd.labelWord);
                wd.labelWord = "";
            }
        }

        if (!wd.labelWord.equals("")) {
            /*elimino tutto quello che ho aggiunto*/
            String trw = FXMLDocumentController.util.deleteDocMX(docsMX_pigi);
            if (trw.contains("#ERR")) {
                wd.labelWord = trw;
            }
            return;
        }

        /*EFFETTUO IL CARICO DI CAPPELLO IN VASCA*/
        /*definisco un documento mex*/
        prodotto.clear();
        qta.clear();
        lotto.clear();
        lotto_qta.clear();
        iva_prodotto.clear();

        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_capigi);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_capigi);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_capigi);
        if (resulT.contains("#ERR:")) {
            wd.labelWord = resulT.trim();
            return;
        }

        int collegato1 = Integer.parseInt(resulT);
        if (collegato1 > 0) {
            massa = 0d;
            double volume_nominale = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (um.toLowerCase().equals("l")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_capigi));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_capigi)));
                qta.add(Double.parseDouble(qta_capigi));
                lotto.add("");
                lotto_qta.add(0d);
            } else if (um.toLowerCase().equals("kg")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_capigi));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_capigi)));
                qta.add(Double.parseDouble(qta_capigi));
                lotto.add("");
                lotto_qta.add(0d);
            } // um kg 
        }
        if (prodotto.size() > 0) {
            String sigla = "", tipo_mov = "", numero = "";
            try {
                sigla = SIGLA_WBS_MEXAL_CR;
                tipo_mov = "CAR";
                numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_pigi, qta, prodotto, sigla,
                        tipo_mov, "PIGI", lotto, iva_prodotto, lotto_qta, 0, false, false, "",
                        FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX_pigi.add(wd.labelWord);
                    wd.labelWord = "";
                }
            } catch (IOException ex) {
                Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (!wd.labelWord.equals("")) {
            /*elimino tutto quello che ho aggiunto*/
            String trw = FXMLDocumentController.util.deleteDocMX(docsMX_pigi);
            if (trw.contains("#ERR")) {
                wd.labelWord = trw;
            }
            return;
        }

        /*ESEGUO LA PIGIATURA SULL'ARCHIVIO*/
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "PI", data_operazione_pigi,
                "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0",
                FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1", "", "", "", "0", "", "", "", "");

        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        /*INSERISCO LO SCARICO DI MOSTO*/
        cod_prod_mx = "";
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_scpigi);
        if (res.equals("#ERR")) {
            return;
        }
        cod_prod_mx = res.replace("null", "");
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scpigi);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scpigi);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0d;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
        }
        BigDecimal numKg = new BigDecimal(qta_capigi);
        numKg = numKg.multiply(new BigDecimal(-1));
        BigDecimal numL = new BigDecimal(qta_capigi);
        numL = numL.multiply(new BigDecimal(-1));
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_scpigi, "", "", "", "0",
                numKg.toString(), numL.toString(), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0",
                FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "", "0");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        numKg = new BigDecimal(qta_raspi_pigi);
        if (numKg.doubleValue() > 0) {
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_raspi_pigi);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_raspi_pigi);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_raspi_pigi);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            numKg = new BigDecimal(qta_raspi_pigi);
            numKg = numKg.multiply(new BigDecimal(-1));
            numL = new BigDecimal(qta_raspi_pigi);
            numL = numL.multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_raspi_pigi, "", "", "", "0",
                    numKg.toString(), numL.toString(), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I1", "0",
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "",
                    "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }
        numKg = new BigDecimal(qta_vinacce_pigi);
        if (numKg.doubleValue() > 0) {
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_vinacce_pigi);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_vinacce_pigi);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_vinacce_pigi);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            numKg = new BigDecimal(qta_vinacce_pigi);
            numKg = numKg.multiply(new BigDecimal(-1));
            numL = new BigDecimal(qta_vinacce_pigi);
            numL = numL.multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_vinacce_pigi, "", "", "", "0",
                    numKg.toString(), numL.toString(), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I2", "0",
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "",
                    "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /*carico il mosto sulla vasca*/
        cod_prod_mx = "";
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_capigi);
        if (res.equals("#ERR")) {
            return;
        }
        cod_prod_mx = res.replace("null", "");
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_capigi);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_capigi);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0d;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
        }
        numKg = new BigDecimal(qta_capigi);
        numL = new BigDecimal(qta_capigi);
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto_capigi, "", "", "", "0",
                numKg.toString(), numL.toString(), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F", "0",
                FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "",
                "0");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        for (int i = 0; i < lista_capigi.size(); i++) {
            int flg_invio = 1;
            if (lista_capigi.get(i).getColumn_invio()) {
                flg_invio = 1;
            }
            BigDecimal litri = new BigDecimal(lista_capigi.get(i).getColumn_qtaL());
            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                    String.valueOf(lista_capigi.get(i).getColumn_id()), "0", "PI",
                    prodotto_capigi, litri.toString(), FXMLDocumentController.GLOBAL_ICQRF,
                    FXMLDocumentController.GLOBAL_CODCOMM, String.valueOf(flg_invio));
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        //MR SQL insert, amministrativo e commerciale
        for (int i = 0; i < docsMX_pigi.size(); i++) {
            String[] a = docsMX_pigi.get(i).trim().split("\\|");
            String sigla = a[0];
            int serie = (int) Math.floor(Double.parseDouble(a[1]));
            int numero = (int) Math.floor(Double.parseDouble(a[2]));
            int causale = (int) Math.floor(Double.parseDouble(a[5]));
            int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
            String anno = a[3].substring(0, 4);
            String mese = a[3].substring(5, 7);
            String gg = a[3].substring(8, 10);
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = a[4];
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper",
                    sigla, serie + "", numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /********************************************************************SVINATURA DI MOSTO********************************************************************************************************/
        /*SCARICO MOSTO*/
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scsvin);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scsvin);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_scsvin);
        if (resulT.contains("#ERR:")) {
            wd.labelWord = resulT.trim();
            return;
        }

        int collegato2 = Integer.parseInt(resulT);
        if (collegato2 > 0) {
            massa = 0d;
            double volume_nominale = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (um.toLowerCase().equals("l")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin));
                qta.add(Double.parseDouble(qta_scsvin));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin)));
                lotto.add("");
                lotto_qta.add(0d);
            } else if (um.toLowerCase().equals("kg")) {
                qta.add(Double.parseDouble(qta_scsvin));
                lotto.add("");
                lotto_qta.add(0d);
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin)));
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin));
            } // um kg 
        }

        /*FECCE DI SVINATURA*/
        if (Double.parseDouble(qta_fecce_svin) > 0) {
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_fecce_svin);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_fecce_svin);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_fecce_svin);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }
            int collegato3 = Integer.parseInt(resulT);
            if (collegato3 > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_svin));
                    qta.add(Double.parseDouble(qta_fecce_svin));
                    lotto.add("");
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_svin)));
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_svin));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_svin)));
                    qta.add(Double.parseDouble(qta_fecce_svin));
                    lotto.add("");
                    lotto_qta.add(0d);
                } // um kg 
            }
        }

        /*VINACCE DI SVINATURA*/
        if (Double.parseDouble(qta_vinacce_svin) > 0) {
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_vinacce_svin);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_vinacce_svin);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_vinacce_svin);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }
            int collegato3 = Integer.parseInt(resulT);
            if (collegato3 > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_svin));
                    qta.add(Double.parseDouble(qta_vinacce_svin));
                    lotto.add("");
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_svin)));
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_svin));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_vinacce_svin)));
                    qta.add(Double.parseDouble(qta_vinacce_svin));
                    lotto.add("");
                    lotto_qta.add(0d);
                } // um kg 
            }
        }

        if (prodotto.size() > 0) {
            String sigla = "", tipo_mov = "", numero = "";
            sigla = SIGLA_WBS_MEXAL_SC;
            tipo_mov = "SCA";
            numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
            wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_svin, qta, prodotto, sigla,
                    tipo_mov, "SVIN", lotto, iva_prodotto, lotto_qta, 0, false, false, "",
                    FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
            if (!wd.labelWord.contains("#ERR")) {
                docsMX_svin.add(wd.labelWord);
                wd.labelWord = "";
            }
        }

        if (!wd.labelWord.equals("")) {
            /*elimino tutto quello che ho aggiunto*/
            String trw = FXMLDocumentController.util.deleteDocMX(docsMX_svin);
            if (trw.contains("#ERR")) {
                wd.labelWord = trw;
            }
            return;
        }

        /*CARICO DI CAPPELLO DI VINO ROSSO SULLE VASCHE*/
        /*Costruisco il documento mexal*/
        prodotto.clear();
        qta.clear();
        lotto.clear();
        lotto_qta.clear();
        iva_prodotto.clear();

        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_casvin);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_casvin);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_casvin);
        if (resulT.contains("#ERR:")) {
            wd.labelWord = resulT.trim();
            return;
        }
        int collegato3 = Integer.parseInt(resulT);
        if (collegato3 > 0) {
            massa = 0d;
            double volume_nominale = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (um.toLowerCase().equals("l")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin)));
                qta.add(Double.parseDouble(qta_casvin));
                lotto.add("");
                lotto_qta.add(0d);
            } else if (um.toLowerCase().equals("kg")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin)));
                qta.add(Double.parseDouble(qta_casvin));
                lotto.add("");
                lotto_qta.add(0d);
            } // um kg
        }

        if (prodotto.size() > 0) {
            String sigla = "", tipo_mov = "", numero = "";
            try {
                sigla = SIGLA_WBS_MEXAL_CR;
                tipo_mov = "CAR";
                numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_svin, qta, prodotto,
                        sigla, tipo_mov, "SVIN", lotto, iva_prodotto, lotto_qta, 0, false, false, "",
                        FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX_svin.add(wd.labelWord);
                    wd.labelWord = "";
                }
            } catch (IOException ex) {
                Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (!wd.labelWord.equals("")) {
            /*elimino tutto quello che ho aggiunto*/
            String trw = FXMLDocumentController.util.deleteDocMX(docsMX_svin);
            if (trw.contains("#ERR")) {
                wd.labelWord = trw;
            }
            return;
        }

        /*ESEGUO LA SVINATURA SULL'ARCHIVIO*/
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "SV",
                data_operazione_svin, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1", "", "", "", "0", "",
                "", "", "");

        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        /*INSERISCO LO SCARICO DI MOSTO PER LA SVINATURA*/
        cod_prod_mx = "";
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_scsvin);
        if (res.equals("#ERR")) {
            return;
        }
        cod_prod_mx = res.replace("null", "");
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scsvin);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scsvin);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0d;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
        }
        numKg = new BigDecimal(qta_scsvin);
        numKg = numKg.multiply(new BigDecimal(-1));
        numL = new BigDecimal(qta_scsvin);
        numL = numL.multiply(new BigDecimal(-1));
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_scsvin, "", "", "", "0",
                numKg.toString(), numL.toString(), stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B",
                "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "", "",
                "", "", "0");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        for (int i = 0; i < lista_scasvin.size(); i++) {
            int flg_invio = 1;
            if (lista_scasvin.get(i).getColumn_invio()) {
                flg_invio = 1;
            }
            BigDecimal litri = new BigDecimal(lista_scasvin.get(i).getColumn_qtaL()).multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                    String.valueOf(lista_scasvin.get(i).getColumn_id()), "0",
                    "SV", prodotto_scsvin, litri.toString(), FXMLDocumentController.GLOBAL_ICQRF,
                    FXMLDocumentController.GLOBAL_CODCOMM, String.valueOf(flg_invio));
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /*INSERISCO LO SCARICO DI VINACCE*/
        numKg = new BigDecimal(qta_vinacce_svin);
        if (numKg.doubleValue() > 0) {
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_vinacce_svin);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_vinacce_svin);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_vinacce_svin);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            numKg = new BigDecimal(qta_vinacce_svin);
            numKg = numKg.multiply(new BigDecimal(-1));
            numL = new BigDecimal(qta_vinacce_svin);
            numL = numL.multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_vinacce_svin, "", "", "",
                    "0", numKg.toString(), numL.toString(), stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF, "I1", "0", FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "", "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /*INSERISCO LO SCARICO DI FECCE*/
        numKg = new BigDecimal(qta_fecce_svin);
        if (numKg.doubleValue() > 0) {
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_fecce_svin);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_fecce_svin);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_fecce_svin);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            numKg = new BigDecimal(qta_fecce_svin);
            numKg = numKg.multiply(new BigDecimal(-1));
            numL = new BigDecimal(qta_fecce_svin);
            numL = numL.multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_fecce_svin, "", "", "",
                    "0", numKg.toString(), numL.toString(), stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF, "I2", "0", FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "", "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /*carico il vino sulla vasca*/
        cod_prod_mx = "";
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_casvin);
        if (res.equals("#ERR")) {
            return;
        }
        cod_prod_mx = res.replace("null", "");
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_casvin);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_casvin);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0d;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
        }
        numKg = new BigDecimal(qta_casvin);
        numL = new BigDecimal(qta_casvin);
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto_casvin, "", "", "",
                "0", numKg.toString(), numL.toString(), stato_fisico,
                FXMLDocumentController.GLOBAL_ICQRF, "F", "0", FXMLDocumentController.GLOBAL_CODCOMM,
                cod_prod_mx, "", "0", "0", "0", "0", "", "", "", "", "", "0");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        //VASCA VINO
        for (int i = 0; i < lista_casvin.size(); i++) {
            int flg_invio = 1;
            if (lista_casvin.get(i).getColumn_invio()) {
                flg_invio = 1;
            }
            BigDecimal litri = new BigDecimal(lista_casvin.get(i).getColumn_qtaL());
            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                    String.valueOf(lista_casvin.get(i).getColumn_id()), "0",
                    "SV", prodotto_casvin, litri.toString(), FXMLDocumentController.GLOBAL_ICQRF,
                    FXMLDocumentController.GLOBAL_CODCOMM, String.valueOf(flg_invio));
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        //MR SQL insert, amministrativo e commerciale
        for (int i = 0; i < docsMX_svin.size(); i++) {
            String[] a = docsMX_svin.get(i).trim().split("\\|");
            String sigla = a[0];
            int serie = (int) Math.floor(Double.parseDouble(a[1]));
            int numero = (int) Math.floor(Double.parseDouble(a[2]));
            int causale = (int) Math.floor(Double.parseDouble(a[5]));
            int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
            String anno = a[3].substring(0, 4);
            String mese = a[3].substring(5, 7);
            String gg = a[3].substring(8, 10);
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = a[4];
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                    "@id_oper", sigla, serie + "", numero + "", data, causale + "", magazzino + "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov,
                    FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /*******************************************************************SECONDA SVINATURA (tipo "2")*********************************************************************************************************/
        if (tipo.equals("2")) {
            /*SCARICO DI MOSTO*/
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scsvin1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scsvin1);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_scsvin1);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }

            int collegato4 = Integer.parseInt(resulT);
            if (collegato4 > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin1));
                    qta.add(Double.parseDouble(qta_scsvin1));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin1)));
                    lotto.add("");
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    qta.add(Double.parseDouble(qta_scsvin1));
                    lotto.add("");
                    lotto_qta.add(0d);
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin1)));
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsvin1));
                } // um kg 
            }

            if (prodotto.size() > 0) {
                String sigla = "", tipo_mov = "", numero = "";
                sigla = SIGLA_WBS_MEXAL_SC;
                tipo_mov = "SCA";
                numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_svin1, qta,
                        prodotto, sigla, tipo_mov, "SVIN", lotto, iva_prodotto, lotto_qta, 0, false,
                        false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX_svin1.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }

            if (!wd.labelWord.equals("")) {
                /*elimino tutto quello che ho aggiunto*/
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX_svin1);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }

            /*CARICO TRAVASATO IN VASCA DI VINO*/
            /*Costruisco il documento mexal*/
            prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();

            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_casvin1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_casvin1);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_casvin1);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }

            int collegato5 = Integer.parseInt(resulT);
            if (collegato5 > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin1));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin1)));
                    qta.add(Double.parseDouble(qta_casvin1));
                    lotto.add("");
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin1));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casvin1)));
                    qta.add(Double.parseDouble(qta_casvin1));
                    lotto.add("");
                    lotto_qta.add(0d);
                } // um kg 
            }

            if (prodotto.size() > 0) {
                String sigla = "", tipo_mov = "", numero = "";
                try {
                    sigla = SIGLA_WBS_MEXAL_CR;
                    tipo_mov = "CAR";
                    numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_svin1, qta,
                            prodotto, sigla, tipo_mov, "SVIN", lotto, iva_prodotto, lotto_qta, 0, false,
                            false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX_svin1.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                } catch (IOException ex) {
                    Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            if (!wd.labelWord.equals("")) {
                /*elimino tutto quello che ho aggiunto*/
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX_svin1);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }

            /*ESEGUO IL TRAVASO SULL'ARCHIVIO*/
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "SV",
                    data_operazione_svin1, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1",
                    "", "", "", "0", "", "", "", "");

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            //ultimoprogressivo 
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            ress[0] = "";
            ipos.put(iterator, ress);
            alores.put(iterator, ress);
            iterator++;

            /*INSERISCO LO SCARICO DI MOSTO PER LA SVINATURA*/
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_scsvin1);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scsvin1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scsvin1);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            numKg = new BigDecimal(qta_scsvin1);
            numKg = numKg.multiply(new BigDecimal(-1));
            numL = new BigDecimal(qta_scsvin1);
            numL = numL.multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_scsvin1, "", "",
                    "", "0", numKg.toString(), numL.toString(), stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF, "B", "0",
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "",
                    "", "", "", "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            //ultimoprogressivo 
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            ress[0] = "";
            ipos.put(iterator, ress);
            alores.put(iterator, ress);
            iterator++;

            for (int i = 0; i < lista_scasvin1.size(); i++) {
                int flg_invio = 1;
                if (lista_scasvin1.get(i).getColumn_invio()) {
                    flg_invio = 1;
                }
                BigDecimal litri = new BigDecimal(lista_scasvin1.get(i).getColumn_qtaL()).multiply(new BigDecimal(-1));
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                        String.valueOf(lista_scasvin1.get(i).getColumn_id()),
                        "0", "SV", prodotto_scsvin1, litri.toString(),
                        FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                        String.valueOf(flg_invio));
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }

            /*INSERISCO LO SCARICO DI VINACCE*/
            numKg = new BigDecimal(qta_vinacce_svin1);
            if (numKg.doubleValue() > 0) {
                cod_prod_mx = "";
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(qta_vinacce_svin1);
                if (res.equals("#ERR")) {
                    return;
                }
                cod_prod_mx = res.replace("null", "");
                stato_fisico = "";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(qta_vinacce_svin1);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(qta_vinacce_svin1);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                }
                numKg = new BigDecimal(qta_vinacce_svin1);
                numKg = numKg.multiply(new BigDecimal(-1));
                numL = new BigDecimal(qta_vinacce_svin1);
                numL = numL.multiply(new BigDecimal(-1));
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", qta_vinacce_svin1, "",
                        "", "", "0", numKg.toString(), numL.toString(), stato_fisico,
                        FXMLDocumentController.GLOBAL_ICQRF, "I1", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "",
                        "", "", "", "", "0");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }

            /*INSERISCO LO SCARICO DI FECCE*/
            numKg = new BigDecimal(qta_fecce_svin1);
            if (numKg.doubleValue() > 0) {
                cod_prod_mx = "";
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(qta_fecce_svin1);
                if (res.equals("#ERR")) {
                    return;
                }
                cod_prod_mx = res.replace("null", "");
                stato_fisico = "";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(qta_fecce_svin1);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(qta_fecce_svin1);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                }
                numKg = new BigDecimal(qta_fecce_svin1);
                numKg = numKg.multiply(new BigDecimal(-1));
                numL = new BigDecimal(qta_fecce_svin1);
                numL = numL.multiply(new BigDecimal(-1));
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", qta_fecce_svin1, "",
                        "", "", "0", numKg.toString(), numL.toString(), stato_fisico,
                        FXMLDocumentController.GLOBAL_ICQRF, "I2", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "",
                        "", "", "", "", "0");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }

            /*carico il vino sulla vasca*/
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_casvin1);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_casvin1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_casvin1);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            numKg = new BigDecimal(qta_casvin1);
            numL = new BigDecimal(qta_casvin1);
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto_casvin1, "", "",
                    "", "0", numKg.toString(), numL.toString(), stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF, "F", "0",
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "",
                    "", "", "", "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

            //ultimoprogressivo 
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            ress[0] = "";
            ipos.put(iterator, ress);
            alores.put(iterator, ress);
            iterator++;

            for (int i = 0; i < lista_casvin1.size(); i++) {
                int flg_invio = 1;
                if (lista_casvin1.get(i).getColumn_invio()) {
                    flg_invio = 1;
                }
                BigDecimal litri = new BigDecimal(lista_casvin1.get(i).getColumn_qtaL());
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                        String.valueOf(lista_casvin1.get(i).getColumn_id()),
                        "0", "SV", prodotto_casvin1, litri.toString(),
                        FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                        String.valueOf(flg_invio));
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }

            //MR SQL insert, amministrativo e commerciale
            for (int i = 0; i < docsMX_svin1.size(); i++) {
                String[] a = docsMX_svin1.get(i).trim().split("\\|");
                String sigla = a[0];
                int serie = (int) Math.floor(Double.parseDouble(a[1]));
                int numero = (int) Math.floor(Double.parseDouble(a[2]));
                int causale = (int) Math.floor(Double.parseDouble(a[5]));
                int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
                String anno = a[3].substring(0, 4);
                String mese = a[3].substring(5, 7);
                String gg = a[3].substring(8, 10);
                String data = anno + "-" + mese + "-" + gg;
                String tipo_mov = a[4];
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                        "@id_oper", sigla, serie + "", numero + "", data, causale + "", magazzino + "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov,
                        FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }
        }

        /*******************************************************************FECCIATURA DEL VINO**********************************************************************************************************/
        /*SCARICO DEL VINO*/
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scsfec);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scsfec);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_scsfec);
        if (resulT.contains("#ERR:")) {
            wd.labelWord = resulT.trim();
            return;
        }

        int collegato4 = Integer.parseInt(resulT);
        if (collegato4 > 0) {
            massa = 0d;
            double volume_nominale = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (um.toLowerCase().equals("l")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsfec));
                qta.add(Double.parseDouble(qta_scsfec));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsfec)));
                lotto.add("");
                lotto_qta.add(0d);
            } else if (um.toLowerCase().equals("kg")) {
                qta.add(Double.parseDouble(qta_scsfec));
                lotto.add("");
                lotto_qta.add(0d);
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsfec)));
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_scsfec));
            } // um kg 
        }

        /*FECCIA DI VINO*/
        if (Double.parseDouble(qta_fecce_sfec) > 0) {
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_fecce_sfec);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_fecce_sfec);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_fecce_sfec);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            }

            int collegato5 = Integer.parseInt(resulT);
            if (collegato5 > 0) {
                massa = 0d;
                double volume_nominale = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_sfec));
                    qta.add(Double.parseDouble(qta_fecce_sfec));
                    lotto.add("");
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_sfec)));
                    lotto_qta.add(0d);
                } else if (um.toLowerCase().equals("kg")) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_sfec));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_fecce_sfec)));
                    qta.add(Double.parseDouble(qta_fecce_sfec));
                    lotto.add("");
                    lotto_qta.add(0d);
                } // um kg 
            }
        }

        if (prodotto.size() > 0) {
            String sigla = "", tipo_mov = "", numero = "";
            sigla = SIGLA_WBS_MEXAL_SC;
            tipo_mov = "SCA";
            numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
            wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_sfec, qta, prodotto,
                    sigla, tipo_mov, "SFEC", lotto, iva_prodotto, lotto_qta, 0, false, false, "",
                    FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
            if (!wd.labelWord.contains("#ERR")) {
                docsMX_sfec.add(wd.labelWord);
                wd.labelWord = "";
            }
        }

        if (!wd.labelWord.equals("")) {
            /*elimino tutto quello che ho aggiunto*/
            String trw = FXMLDocumentController.util.deleteDocMX(docsMX_sfec);
            if (trw.contains("#ERR")) {
                wd.labelWord = trw;
            }
            return;
        }

        /*CARICO FECCIATO IN VASCA*/
        /*definisco un documento mex*/
        prodotto.clear();
        qta.clear();
        lotto.clear();
        lotto_qta.clear();
        iva_prodotto.clear();

        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_casfec);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_casfec);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto_casfec);
        if (resulT.contains("#ERR:")) {
            wd.labelWord = resulT.trim();
            return;
        }

        int collegato5 = Integer.parseInt(resulT);
        if (collegato5 > 0) {
            massa = 0d;
            double volume_nominale = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if (um.toLowerCase().equals("l")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casfec));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casfec)));
                qta.add(Double.parseDouble(qta_casfec));
                lotto.add("");
                lotto_qta.add(0d);
            } else if (um.toLowerCase().equals("kg")) {
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casfec));
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto_casfec)));
                qta.add(Double.parseDouble(qta_casfec));
                lotto.add("");
                lotto_qta.add(0d);
            } // um kg 
        }

        /*EFFETTUO IL CARICO DI FECCIATO IN VASCA DI VINO*/
        if (prodotto.size() > 0) {
            String sigla = "", tipo_mov = "", numero = "";
            try {
                sigla = SIGLA_WBS_MEXAL_CR;
                tipo_mov = "CAR";
                numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione_sfec, qta,
                        prodotto, sigla, tipo_mov, "SFEC", lotto, iva_prodotto, lotto_qta, 0, false,
                        false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX_sfec.add(wd.labelWord);
                    wd.labelWord = "";
                }
            } catch (IOException ex) {
                Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (!wd.labelWord.equals("")) {
            /*elimino tutto quello che ho aggiunto*/
            String trw = FXMLDocumentController.util.deleteDocMX(docsMX_sfec);
            if (trw.contains("#ERR")) {
                wd.labelWord = trw;
            }
            return;
        }

        /*ESEGUO LA SFECCIATURA SULL'ARCHIVIO*/
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "SF",
                data_operazione_sfec, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", "", "1", "", "",
                "", "0", "", "", "", "");

        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        /*INSERISCO LO SCARICO DI VINO PER LA SFECCIATURA*/
        cod_prod_mx = "";
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_scsfec);
        if (res.equals("#ERR")) {
            return;
        }
        cod_prod_mx = res.replace("null", "");
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_scsfec);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_scsfec);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0d;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
        }
        numKg = new BigDecimal(qta_scsfec);
        numKg = numKg.multiply(new BigDecimal(-1));
        numL = new BigDecimal(qta_scsfec);
        numL = numL.multiply(new BigDecimal(-1));
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_scsfec, "", "",
                "", "0", numKg.toString(), numL.toString(), stato_fisico,
                FXMLDocumentController.GLOBAL_ICQRF, "B", "0",
                FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "", "",
                "", "", "", "0");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        for (int i = 0; i < lista_scasfec.size(); i++) {
            int flg_invio = 1;
            if (lista_scasfec.get(i).getColumn_invio()) {
                flg_invio = 1;
            }
            BigDecimal litri = new BigDecimal(lista_scasfec.get(i).getColumn_qtaL()).multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                    String.valueOf(lista_scasfec.get(i).getColumn_id()),
                    "0", "SV", prodotto_scsfec, litri.toString(),
                    FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                    String.valueOf(flg_invio));
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /*INSERISCO LO SCARICO DI FECCE*/
        numKg = new BigDecimal(qta_fecce_sfec);
        if (numKg.doubleValue() > 0) {
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_fecce_sfec);
            if (res.equals("#ERR")) {
                return;
            }
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_fecce_sfec);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_fecce_sfec);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            numKg = new BigDecimal(qta_fecce_sfec);
            numKg = numKg.multiply(new BigDecimal(-1));
            numL = new BigDecimal(qta_fecce_sfec);
            numL = numL.multiply(new BigDecimal(-1));
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto_fecce_sfec, "", "",
                    "", "0", numKg.toString(), numL.toString(), stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF, "I1", "0",
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "",
                    "", "", "", "", "0");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        /*carico il vino sulla vasca*/
        cod_prod_mx = "";
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto_casfec);
        if (res.equals("#ERR")) {
            return;
        }
        cod_prod_mx = res.replace("null", "");
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto_casfec);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto_casfec);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0d;
        for (int j = 0; j < ar.length(); j++) {
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
        }
        numKg = new BigDecimal(qta_casfec);
        numL = new BigDecimal(qta_casfec);
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto_casfec, "",
                "", "", "0", numKg.toString(), numL.toString(), stato_fisico,
                FXMLDocumentController.GLOBAL_ICQRF, "F", "0",
                FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "0", "0", "0", "0", "",
                "", "", "", "", "0");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //ultimoprogressivo 
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        ress[0] = "";
        ipos.put(iterator, ress);
        alores.put(iterator, ress);
        iterator++;

        for (int i = 0; i < lista_casfec.size(); i++) {
            int flg_invio = 1;
            if (lista_casfec.get(i).getColumn_invio()) {
                flg_invio = 1;
            }
            BigDecimal litri = new BigDecimal(lista_casfec.get(i).getColumn_qtaL());
            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                    String.valueOf(lista_casfec.get(i).getColumn_id()), "0", "SF", prodotto_casfec, litri.toString(),
                    FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                    String.valueOf(flg_invio));
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        //MR SQL insert, amministrativo e commerciale
        for (int i = 0; i < docsMX_sfec.size(); i++) {
            String[] a = docsMX_sfec.get(i).trim().split("\\|");
            String sigla = a[0];
            int serie = (int) Math.floor(Double.parseDouble(a[1]));
            int numero = (int) Math.floor(Double.parseDouble(a[2]));
            int causale = (int) Math.floor(Double.parseDouble(a[5]));
            int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
            String anno = a[3].substring(0, 4);
            String mese = a[3].substring(5, 7);
            String gg = a[3].substring(8, 10);
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = a[4];
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                    "@id_oper", sigla, serie + "", numero + "", data, causale + "",
                    magazzino + "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                    tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
        }

        tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
        str = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        wd.labelWord = data_select;
        return;
    }

    @FXML
    private TableView<ColumnTablePoolCompleta> table_vascasc_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvascaosc_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_inviosc_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevascasc_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvascasc_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavascasc_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitasc_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovascasc_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg1sc_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaLsc_svin1;

    @FXML
    private void btnSalva(ActionEvent event) {    
        
       TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare operazione automatica di vinificazione.\nConfermi la creazione automatica dei movimenti di vinificazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    // Traditional way to get the response value.
                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
                         lancio();
                         
                    } 
    }

     private boolean getIFLtrueProdottoKgfalse(String prodotto) throws JSONException {
        
        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
        String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        double massa = 0;
        if (!prodotto.equals("") && !sian.contains("#ERR")) {
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            for (int i = 0; i < ar.length(); i++) {
                JSONObject obj = ar.getJSONObject(i);
                massa = obj.getDouble("sian_massa_volumica");
                
            }
        }
       
        if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
              return true;
           
        }
        
        
        return false;
    
    }

    @FXML
    private void btnAggiungiScaricoSvin1(ActionEvent event) {
        try {
              String prodotto = editText_prodsc_svin1.getText().trim();
            
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
             String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa = 0;
                if(!prodotto.equals("") && !sian.contains("#ERR")){
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for(int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                         massa =   obj.getDouble("sian_massa_volumica");
                      
                    }
                }
                
                
                
                
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
               
              
             FXMLLoader loader;

            loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
            Stage stage = new Stage();
                        stage.setMaximized(false);
            stage.setTitle("Vasca");
          
            stage.setScene(new Scene((Pane) loader.load()));

             SearchVasca_2 controller = loader.getController();
               
             
                  HashMap lis = FXMLDocumentController.util.getParameters();
                    boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
             
             
           if(GESTIONE_VASCHE){
               controller.setSearchCaricoScarico(""
                      + "WHERE "
                      + "giacenza>0 AND "
                       + " cod_tipo_vino='" + prodotto.replace("'", "''") + "'"
                       + "  AND num_prot_ido=''"
                       + " AND data_ido=''"
                       + " AND ente_cert=''"
                       + "  AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                       + " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
                       + " AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                       + " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' GROUP BY a.id,a.cod_tipo_vino ");
           }else{
                controller.setSearch(" GROUP BY codice_vaso ", "");
           }
   
                    
            stage.initModality(Modality.APPLICATION_MODAL);
              stage.setResizable(false);
            stage.showAndWait();
           
              List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();
            
            if (listas != null) {
               
             //RECUPERO Vasche Selezionare
                  
                 for (int o = 0; o < listas.size(); o++) {
                      
              
                     String codice =  listas.get(o).getColumn_codice_vaso();
                        String descr =  listas.get(o).getColumn_descr_vaso();
                         Double capacita =  listas.get(o).getColumn_capacita();
                         Double residuo =  listas.get(o).getColumn_residuo();
                           Double giacenza =  listas.get(o).getColumn_esi();
                            int id =  listas.get(o).getColumn_id();
                                
                                 if (!codice.equals("")) {
                                     
                                       int s = 0;
                                            for (int i = 0; i < lista_scasvin1.size(); i++) {
                                                if (lista_scasvin1.get(i).getColumn_codiceVasca().equals(codice)) {
                                                    s++;
                                                }
                                            }
                                            if (s == 0) {
                     
                                                        lista_scasvin1.add(
                                                                new ColumnTablePoolCompleta(id,
                                                                        prodotto, "", codice,
                                                                        descr,
                                                                        giacenza,
                                                                        residuo, "", "",
                                                                        "", "", null,
                                                                        FXMLDocumentController.util.MyMathRound(0, 3),
                                                                        FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "",
                                                                        capacita));
                                           
                                            } else {

                                                FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                            }
                  
                     }
                   
                 }
                 
                 table_vascasc_svin1.refresh();
                 
            }
              
             }
            
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML 
    private void btnEliminaScaricoSvin1(ActionEvent event) {
        ColumnTablePoolCompleta oper=table_vascasc_svin1.getSelectionModel().getSelectedItem();
        if(oper!=null)
         lista_scasvin1.remove(oper);
        table_vascasc_svin1.refresh();
    }

     @FXML
    private TableView<ColumnTablePoolCompleta> table_vascaca_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_idvascaca_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invioca_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevascaca_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvascaca_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavascaca_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitaca_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovascaca_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKgca_svin1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaLca_svin1;

    @FXML
    private void btnAggiungiCaricoSvin1(ActionEvent event) {
        try {
                String prodotto = editText_prodca_svin1.getText().trim();
            
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
             String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa = 0;
                if(!prodotto.equals("") && !sian.contains("#ERR")){
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for(int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                         massa =   obj.getDouble("sian_massa_volumica");
                      
                    }
                }
                
                
                
                
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
               
               
              
             FXMLLoader loader;

            loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
            Stage stage = new Stage();
                        stage.setMaximized(false);
            stage.setTitle("Vasca");
          
            stage.setScene(new Scene((Pane) loader.load()));

             SearchVasca_2 controller = loader.getController();

              
          HashMap lis = FXMLDocumentController.util.getParameters();
                    boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
             
                   
           if(GESTIONE_VASCHE){
               
               String src ="  WHERE   ("
                       + "giacenza>0 AND residuo>0"
                  + " AND cod_tipo_vino='" + prodotto.replace("'", "''") + "'"
                        + " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                       + " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
                       + " AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                       + " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'"
                       + "  AND  num_prot_ido=''"
                       + " AND ente_cert=''"
                       + " AND data_ido=''"
                       + " AND codice_vaso<>'@VASOWBS@')  OR \n ";                
                       
                  src+=  "(giacenza=0 AND (capacita-residuo)=0"
                       + " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                       + " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
                       + " AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                       + " AND codice_vaso<>'@VASOWBS@' ) OR ";
                       
                       src+="(giacenza>0 AND residuo>0"
                       + " AND flg_gruppo=1"
                       + " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                       + " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
                       + " AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                       + " AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";
                 
                 src+= " GROUP BY codice_vaso";
                     
               controller.setSearchCaricoScarico(src);
           }else{
                controller.setSearch(" GROUP BY codice_vaso ", "");
           }
   
                    
            stage.initModality(Modality.APPLICATION_MODAL);
              stage.setResizable(false);
            stage.showAndWait();
           
              List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();
            
            if (listas != null) {
               
             //RECUPERO Vasche Selezionare
                  
                 for (int o = 0; o < listas.size(); o++) {
                      
              
                     String codice =  listas.get(o).getColumn_codice_vaso();
                        String descr =  listas.get(o).getColumn_descr_vaso();
                         Double capacita =  listas.get(o).getColumn_capacita();
                         Double residuo =  listas.get(o).getColumn_residuo();
                           Double giacenza =  listas.get(o).getColumn_esi();
                            int id =  listas.get(o).getColumn_id();
                                
                                 if (!codice.equals("")) {
                                     
                                       int s = 0;
                                            for (int i = 0; i < lista_casvin1.size(); i++) {
                                                if (lista_casvin1.get(i).getColumn_codiceVasca().equals(codice)) {
                                                    s++;
                                                }
                                            }
                                            if (s == 0) {
                     
                                                        lista_casvin1.add(
                                                                new ColumnTablePoolCompleta(id,
                                                                        prodotto, "", codice,
                                                                        descr,
                                                                       giacenza,
                                                                        residuo, "", "",
                                                                        "", "", null,
                                                                        FXMLDocumentController.util.MyMathRound(0, 3),
                                                                        FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "",
                                                                        capacita));
                                           
                                            } else {

                                                FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                            }
                  
                     }
                   
                 }
                 
                 table_vascaca_svin1.refresh();
                 
            }
              
             }
            
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    private void btnEliminaCaricoSvin1(ActionEvent event) {
        
        ColumnTablePoolCompleta oper=table_vascaca_svin1.getSelectionModel().getSelectedItem();
       
        if(oper!=null)
         lista_casvin1.remove(oper);
        
        table_vascaca_svin1.refresh();
    }

    // Quantity listeners: map the selected vinification radio button to its type code and recalculate.
    private void _lambda$initialize$28(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaFecceSfecc(newValue, tipo_vinificazione, tipo);
        }
    }

    private void _lambda$initialize$27(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaScaricoSfecc(newValue, tipo_vinificazione, tipo);
        }
    }

    private void _lambda$initialize$26(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaCaricoSvin1(newValue, tipo_vinificazione, tipo);
        }
    }

    private void _lambda$initialize$25(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaScaricoSvin1(newValue, tipo_vinificazione, tipo);
        }
    }

    private void _lambda$initialize$24(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaCaricoSvin(newValue, tipo_vinificazione, tipo);
        }
    }

    private void _lambda$initialize$23(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaFecceSvin(newValue, tipo_vinificazione, tipo);
        }
    }

    private void _lambda$initialize$22(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaVinacciaSvin(newValue, tipo_vinificazione, tipo);
        }
    }

    private void _lambda$initialize$21(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaScaricoSvin(newValue, tipo_vinificazione, tipo);
        }
    }

    private void onQuantitaRaspiPigiChanged(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if(name.equals("Vinificazione in Rosso")){
                tipo_vinificazione =  "VNROSSO";
            }else if(name.equals("Vinificazione in Bianco")){
                tipo_vinificazione =  "VNBIANCO";
            }else if(name.equals("Vinificazione in Rosato (1)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "1";
            }else if(name.equals("Vinificazione in Rosato (2)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "2";
            }
            setQuantitaRaspiPigi(newValue, tipo_vinificazione, tipo);
        }
    }

    private void onQuantitaVinacceChangedPigi(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if(name.equals("Vinificazione in Rosso")){
                tipo_vinificazione =  "VNROSSO";
            }else if(name.equals("Vinificazione in Bianco")){
                tipo_vinificazione =  "VNBIANCO";
            }else if(name.equals("Vinificazione in Rosato (1)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "1";
            }else if(name.equals("Vinificazione in Rosato (2)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "2";
            }
            setQuantitaVinaccePigi(newValue, tipo_vinificazione, tipo);
        }
    }

    private void onQuantitaCaricoPigiChanged(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if(name.equals("Vinificazione in Rosso")){
                tipo_vinificazione =  "VNROSSO";
            }else if(name.equals("Vinificazione in Bianco")){
                tipo_vinificazione =  "VNBIANCO";
            }else if(name.equals("Vinificazione in Rosato (1)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "1";
            }else if(name.equals("Vinificazione in Rosato (2)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "2";
            }
            setQuantitaCaricoPigi(newValue, tipo_vinificazione, tipo);
        }
    }

    private void onQuantitaScaricoPigiChanged(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if(name.equals("Vinificazione in Rosso")){
                tipo_vinificazione =  "VNROSSO";
            }else if(name.equals("Vinificazione in Bianco")){
                tipo_vinificazione =  "VNBIANCO";
            }else if(name.equals("Vinificazione in Rosato (1)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "1";
            }else if(name.equals("Vinificazione in Rosato (2)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "2";
            }
            setQuantitaScaricoPigi(newValue, tipo_vinificazione, tipo);
        }
    }

    private void onDataOperazioneSfecChanged(ObservableValue observable, LocalDate oldValue, LocalDate newValue) {
        
        // Shift the following operation date by the configured number of days
        RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
        String name = selectedRadioButton.getText();
        if(name.equals("Vinificazione in Rosso")){
            if(!VNF_DATAOPER_PLUS_SFEC_ROSSO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_ROSSO));
                dtp_oper_sfec.setValue(date_sfec);
            }
        }else if(name.equals("Vinificazione in Bianco")){
            if(!VNF_DATAOPER_PLUS_SFEC_BIANCO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_BIANCO));
                dtp_oper_sfec.setValue(date_sfec);
            }
        }else if(name.equals("Vinificazione in Rosato (1)")){
            if(!VNF_DATAOPER_PLUS_SFEC_ROSATO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_ROSATO));
                dtp_oper_sfec.setValue(date_sfec);
            }
        }else if(name.equals("Vinificazione in Rosato (2)")){
            if(!VNF_DATAOPER_PLUS_SFEC_ROSATO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_ROSATO));
                dtp_oper_sfec.setValue(date_sfec);
            }
        }
    }

    private void onDataOperazioneSvinChanged(ObservableValue observable, LocalDate oldValue, LocalDate newValue) {
       
        RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
        String name = selectedRadioButton.getText();
        if(name.equals("Vinificazione in Rosso")){
            if(!VNF_DATAOPER_PLUS_SFEC_ROSSO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_ROSSO));
                dtp_oper_sfec.setValue(date_sfec);
            }
        }else if(name.equals("Vinificazione in Bianco")){
            if(!VNF_DATAOPER_PLUS_SFEC_BIANCO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_BIANCO));
                dtp_oper_sfec.setValue(date_sfec);
            }
        }else if(name.equals("Vinificazione in Rosato (1)")){
            if(!VNF_DATAOPER_PLUS_SFEC_ROSATO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_ROSATO));
                dtp_oper_sfec.setValue(date_sfec);
            }
        }else if(name.equals("Vinificazione in Rosato (2)")){
            if(!VNF_DATAOPER_PLUS_SVIN_ROSATO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SVIN_ROSATO));
                dtp_oper_svin1.setValue(date_sfec);
            }
        }
    }

    private void onDataOperazioneChanged(ObservableValue observable, LocalDate oldValue, LocalDate newValue) {
        RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if(name.equals("Vinificazione in Rosso")){
                tipo_vinificazione =  "VNROSSO";
            }else if(name.equals("Vinificazione in Bianco")){
                tipo_vinificazione =  "VNBIANCO";
            }else if(name.equals("Vinificazione in Rosato (1)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "1";
            }else if(name.equals("Vinificazione in Rosato (2)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "2";
            }
        setDataOperazione(newValue.toString(), tipo_vinificazione, tipo);
    }

    private static void onInvioEditedA(TableColumn.CellEditEvent event) {
        ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_invio((Boolean) event.getNewValue());
    }

    private void onScaricoQtaEditedSvinSC1(TableColumn.CellEditEvent event) {
        try {
            double qta_old = ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaL();
            scaricoControlloL(event);
            boolean ret = this.controllaQtaTotaleListaSvinSC1(this.editText_qtasc_svin.getText().trim());
            if (!ret) {
                ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaL(qta_old);
                FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
            }
        } catch (JSONException ex) {
            Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static void onInvioEditedB(TableColumn.CellEditEvent event) {
        ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_invio((Boolean) event.getNewValue());
    }

    private void onScaricoQtaEditedSvinSC(TableColumn.CellEditEvent event) {
        try {
            double qta_old = ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaL();
            scaricoControlloL(event);
            boolean ret = this.controllaQtaTotaleListaSvinSC(this.editText_qtasc_svin.getText().trim());
            if (!ret) {
                ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaL(qta_old);
                FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
            }
        } catch (JSONException ex) {
            Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static void onInvioEditedC(TableColumn.CellEditEvent event) {
        ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_invio((Boolean) event.getNewValue());
    }

    private void onCaricoQtaEditedSvinCA1(TableColumn.CellEditEvent event) {
        try {
            double qtal_old = ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaL();
            double qtakg_old = ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaKg();
            caricoControlloL(event);
            boolean ret = this.controllaQtaTotaleListaSvinCA1(this.editText_qtaca_svin.getText().trim());
            if (!ret){
                ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
                ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
                FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
            }
        } catch (JSONException ex) {
            Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static void onInvioEditedD(TableColumn.CellEditEvent event) {
        ((ColumnTablePoolCompleta) event.getTableView ().getItems ().get (event.getTablePosition ().getRow ())).setColumn_invio ((Boolean) event.getNewValue ());
    }

    private void onCaricoQtaEditedSvinCA(TableColumn.CellEditEvent event) {
        try {
           double qtal_old = ((ColumnTablePoolCompleta) event.getTableView ().getItems ().get (event.getTablePosition ().getRow ())).getColumn_qtaL ();
           double qtakg_old = ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaKg();
           caricoControlloL(event);
           boolean ret = this.controllaQtaTotaleListaSvinCA(this.editText_qtaca_svin.getText().trim());
            if (!ret) {
                ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
                ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
                FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
            }
        } catch (JSONException ex) {
            Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void onScaricoQtaEditedSfecSCA(TableColumn.CellEditEvent event) {
    try {
           double qtal_old = ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaL();
           double qtakg_old = ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaKg();
           scaricoControlloL(event);
            boolean ret = this.controllaQtaTotaleListaSfecSCA(this.editText_qtasc_sfec.getText().trim());
           if (!ret) {
               ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
               ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
               FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
           }
       } catch (JSONException ex) {
           Logger.getLogger(TabPIGIController.class.getName ()).log (Level.SEVERE, null, ex);
       }
    }

    private static void onInvioEditedE(TableColumn.CellEditEvent event) {
        ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_invio((Boolean) event.getNewValue());
    }

    private static void onInvioEditedF(TableColumn.CellEditEvent event) {
        ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_invio((Boolean) event.getNewValue());
    }

    private void onCaricoQtaEditedSfecCA(TableColumn.CellEditEvent event) {
        try {
            double qtal_old = ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaL();
           double qtakg_old = ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaKg();
           caricoControlloL(event);
           boolean ret = this.controllaQtaTotaleListaSfecCA(this.editText_qtaca_sfec.getText().trim());
           if (!ret) {
               ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
               ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
               FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
           }
       } catch (JSONException ex) {
           Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
       }
    }

    private void onCaricoQtaEditedPigi(TableColumn.CellEditEvent event) {
        try {
            double qtal_old = ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaL();
            double qtakg_old = ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaKg();
            caricoControlloL(event);
            boolean ret = controllaQtaTotaleListaPigi(editText_qtaca_pigi.getText().trim());
            if (!ret){
                ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
                ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
                FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
            }
        } catch (JSONException ex) {
            Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static void onInvioEditedG(TableColumn.CellEditEvent event) {
        ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_invio((Boolean) event.getNewValue());
    }
}
