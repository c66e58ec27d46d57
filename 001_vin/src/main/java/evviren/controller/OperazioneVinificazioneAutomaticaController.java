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

public class OperazioneVinificazioneAutomaticaController  implements Initializable {
    
    @FXML
    private JFXDatePicker dtp_oper_pigi;
    @FXML
    private JFXTextField editText_prodsc_pigi;
    @FXML
    private JFXTextField editText_qtasc_pigi;
    @FXML
    private JFXTextField editText_qtaraspi_pigi;
    @FXML
    private JFXTextField editText_qtavinacce_pigi;
    @FXML
    private JFXTextField editText_qtaca_pigi;
    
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
            
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> cellFactorceydddgiacenza
                = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                    @Override
                    public TableCell call( final TableColumn param) {
                        final EditingCellBoolean cell = new EditingCellBoolean();
                        
                        return cell;
                    }
                    
                };
            column_inviopigi_capigi.setCellFactory(cellFactorceydddgiacenza);
            column_inviopigi_capigi.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                boolean ret = controllaQtaTotaleListaPigi(editText_qtaca_pigi.getText().trim());
                if (!ret) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                    ).setColumn_invio(false);
                }
                
            });
            
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> cellface3tderi
                = (TableColumn<ColumnTablePoolCompleta, Double> p) -> {
                    final EditingCellDoubleCarico3 cell = new EditingCellDoubleCarico3("");
                    
                    return cell;
                };
            column_qtavascaKgpigi_capigi.setCellFactory(cellface3tderi);
            column_qtavascaKgpigi_capigi.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        
                        double qtal_old = ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).getColumn_qtaL();
                        double qtakg_old = ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).getColumn_qtaKg();
                        //calcolo capienza
                        caricoControlloKg(t);
                        
                        boolean ret = controllaQtaTotaleListaPigi(editText_qtaca_pigi.getText().trim());
                        
                        if (!ret) {
                            //reimposto valori a valore di default
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
                            FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                            
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
            });
            column_qtavascaLpigi_capigi.setCellFactory(cellface3tderi);
            column_qtavascaLpigi_capigi.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                
                boolean ret = controllaQtaTotaleListaPigi(editText_qtaca_pigi.getText().trim());
                
                if (!ret) {
                    //reimposto valori a valore di default
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(0.0);
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(0.0);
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
            column_qtavascaKgca_sfec.setCellFactory(cellface3tderi);
            column_qtavascaKgca_sfec.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        
                        double qtal_old = ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).getColumn_qtaL();
                        double qtakg_old = ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).getColumn_qtaKg();
                        //calcolo capienza
                        caricoControlloKg(t);
                        
                        boolean ret = controllaQtaTotaleListaSfecCA(editText_qtaca_sfec.getText().trim());
                        
                        if (!ret) {
                            //reimposto valori a valore di default
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
                            FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                            
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
            });
            column_qtavascaLca_sfec.setCellFactory(cellface3tderi);
            column_qtavascaLca_sfec.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                
                boolean ret = controllaQtaTotaleListaSfecCA(editText_qtaca_sfec.getText().trim());
                
                if (!ret) {
                    //reimposto valori a valore di default
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(0.0);
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(0.0);
                    FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                    
                }
            });
            
            column_inviosca_sfec.setCellFactory(cellFactorceydddgiacenza);
            column_inviosca_sfec.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                boolean ret = controllaQtaTotaleListaSfecSCA(editText_qtasc_sfec.getText().trim());
                if (!ret) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                    ).setColumn_invio(false);
                }
                
            });
            
            column_invioca_sfec.setCellFactory(cellFactorceydddgiacenza);
            column_invioca_sfec.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                boolean ret = controllaQtaTotaleListaSfecCA(editText_qtaca_sfec.getText().trim());
                if (!ret) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                    ).setColumn_invio(false);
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
            column_qtavascaKgsca_sfec.setCellFactory(cellface3tderi);
            column_qtavascaKgsca_sfec.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        
                        double qtal_old = ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).getColumn_qtaL();
                        double qtakg_old = ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).getColumn_qtaKg();
                        //calcolo capienza
                        scaricoControlloKg(t);
                        
                        boolean ret = controllaQtaTotaleListaSfecSCA(editText_qtasc_sfec.getText().trim());
                        
                        if (!ret) {
                            //reimposto valori a valore di default
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
                            FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                            
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
            });
            column_qtavascaLsca_sfec.setCellFactory(cellface3tderi);
            column_qtavascaLsca_sfec.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                
                boolean ret = controllaQtaTotaleListaSfecSCA(editText_qtasc_sfec.getText().trim());
                
                if (!ret) {
                    //reimposto valori a valore di default
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(0.0);
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(0.0);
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
            column_qtavascaKgca_svin.setCellFactory(cellface3tderi);
            column_qtavascaKgca_svin.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        
                        double qtal_old = ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).getColumn_qtaL();
                        double qtakg_old = ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).getColumn_qtaKg();
                        //calcolo capienza
                        caricoControlloKg(t);
                        
                        boolean ret = controllaQtaTotaleListaSvinCA(editText_qtaca_svin.getText().trim());
                        
                        if (!ret) {
                            //reimposto valori a valore di default
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
                            FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                            
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
            });
            column_qtavascaLca_svin.setCellFactory(cellface3tderi);
            column_qtavascaLca_svin.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                
                boolean ret = controllaQtaTotaleListaSvinCA(editText_qtaca_svin.getText().trim());
                
                if (!ret) {
                    //reimposto valori a valore di default
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(0.0);
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(0.0);
                    FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                    
                }
            });
            
            column_invioca_svin.setCellFactory(cellFactorceydddgiacenza);
            column_invioca_svin.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                boolean ret = controllaQtaTotaleListaSvinCA(editText_qtaca_svin.getText().trim());
                if (!ret) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                    ).setColumn_invio(false);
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
            column_qtavascaKgca_svin1.setCellFactory(cellface3tderi);
            column_qtavascaKgca_svin1.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        
                        double qtal_old = ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).getColumn_qtaL();
                        double qtakg_old = ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).getColumn_qtaKg();
                        //calcolo capienza
                        caricoControlloKg(t);
                        
                        boolean ret = controllaQtaTotaleListaSvinCA1(editText_qtaca_svin.getText().trim());
                        
                        if (!ret) {
                            //reimposto valori a valore di default
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
                            FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                            
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
            });
            column_qtavascaLca_svin1.setCellFactory(cellface3tderi);
            column_qtavascaLca_svin1.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                
                boolean ret = controllaQtaTotaleListaSvinCA1(editText_qtaca_svin.getText().trim());
                
                if (!ret) {
                    //reimposto valori a valore di default
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(0.0);
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(0.0);
                    FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                    
                }
            });
            
            column_invioca_svin1.setCellFactory(cellFactorceydddgiacenza);
            column_invioca_svin1.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                boolean ret = controllaQtaTotaleListaSvinCA1(editText_qtaca_svin.getText().trim());
                if (!ret) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                    ).setColumn_invio(false);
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
            column_qtavascaKg1sc_svin.setCellFactory(cellface3tderi);
            column_qtavascaKg1sc_svin.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        
                        double qtal_old = ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).getColumn_qtaL();
                        double qtakg_old = ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).getColumn_qtaKg();
                        //calcolo capienza
                        scaricoControlloKg(t);
                        
                        boolean ret = controllaQtaTotaleListaSvinSC(editText_qtaca_svin.getText().trim());
                        
                        if (!ret) {
                            //reimposto valori a valore di default
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
                            FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                            
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
            });
            column_qtavascaLsc_svin.setCellFactory(cellface3tderi);
            column_qtavascaLsc_svin.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                
                boolean ret = controllaQtaTotaleListaSvinSC(editText_qtaca_svin.getText().trim());
                
                if (!ret) {
                    //reimposto valori a valore di default
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(0.0);
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(0.0);
                    FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                    
                }
            });
            
            column_inviosc_svin.setCellFactory(cellFactorceydddgiacenza);
            column_inviosc_svin.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                boolean ret = controllaQtaTotaleListaSvinSC(editText_qtaca_svin.getText().trim());
                if (!ret) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                    ).setColumn_invio(false);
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
            column_qtavascaKg1sc_svin1.setCellFactory(cellface3tderi);
            column_qtavascaKg1sc_svin1.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    
                    try {
                        
                        double qtal_old = ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).getColumn_qtaL();
                        double qtakg_old = ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).getColumn_qtaKg();
                        //calcolo capienza
                        scaricoControlloKg(t);
                        
                        boolean ret = controllaQtaTotaleListaSvinSC1(editText_qtaca_svin.getText().trim());
                        
                        if (!ret) {
                            //reimposto valori a valore di default
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
                            FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                            
                        }
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    
                }
            });
            column_qtavascaLsc_svin1.setCellFactory(cellface3tderi);
            column_qtavascaLsc_svin1.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                
                boolean ret = controllaQtaTotaleListaSvinSC1(editText_qtaca_svin.getText().trim());
                
                if (!ret) {
                    //reimposto valori a valore di default
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(0.0);
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(0.0);
                    FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
                    
                }
            });
            
            column_inviosc_svin1.setCellFactory(cellFactorceydddgiacenza);
            column_inviosc_svin1.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                boolean ret = controllaQtaTotaleListaSvinSC1(editText_qtaca_svin.getText().trim());
                if (!ret) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(
                    t.getTablePosition().getRow())
                    ).setColumn_invio(false);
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
            
        } catch (JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException | URISyntaxException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    

}
