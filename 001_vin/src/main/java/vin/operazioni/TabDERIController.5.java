package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompletaImbottigliato;
import vin.Class.ColumnTablePoolSimple;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCDERI;
import vin.Class.EditingCellDoubleSDERI;
import vin.Class.EditingCellIntegerADERI;
import vin.Class.EditingCellIntegerADERIC;
import vin.Class.EditingCellIntegerDADERI;
import vin.Class.EditingCellIntegerDADERIC;
import vin.Class.EditingCellLottoCDeri;
import vin.Class.EditingCellLottoSDeri;
import vin.Class.EditingCellStringFascette;
import vin.Class.EditingCellStringLotto;
import vin.Class.IdoneitaImbSfuso;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;

/**
 * FXML Controller class
 *
 */
public class TabDERIController implements Initializable {
    String stato_fisico="";
    
    @FXML
    public TextArea txtArea_note_deri;
    @FXML
    public ComboBox  cmbx_idoneita_deri;
    
    @FXML
    public  TextField editText_prodottoS_deri;
    @FXML
    public  TextField editText_prodottodescrS_deri;
     @FXML
    public  TextField editText_prodottoC_deri;
    @FXML
    public  TextField editText_prodottodescrC_deri;
    
    @FXML
    public VBox  v_boxlottiC_deri;
    @FXML
    public VBox  v_boxvascaC_deri;
    @FXML
    public VBox v_boxlottiS_deri;
    @FXML
    public VBox  v_boxvascaS_deri;
    
    @FXML
    public   ComboBox<CodiceDescrizioneComboBox> cmbx_entecert_deri;
    ObservableList<CodiceDescrizioneComboBox> lista_entecertificatore= FXCollections.observableArrayList();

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
    @FXML
    TableColumn<ColumnTablePoolSimple, Integer> column_idvascaS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, String> column_codicevascaS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, String> column_descrvascaS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_qtavascaKgS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_qtavascaLS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_capacitavascaS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_giacenzavascaS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Boolean> column_invioS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_capacitaS_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Integer> column_idvascaC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, String> column_codicevascaC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, String> column_descrvascaC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_qtavascaKgC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_qtavascaLC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_capacitavascaC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_giacenzavascaC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Boolean> column_invioC_deri;
    @FXML
    TableColumn<ColumnTablePoolSimple, Double> column_capacitaC_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_codicemxS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_codicelottoS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_descrizionelottoS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_serieS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_aS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_daS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_totaleS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, Double> column_qtalottoS_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_codicemxC_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_codicelottoC_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_descrizionelottoC_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_serieC_deri;
    @FXML
    TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_aC_deri;

   @Override
    public void initialize(URL url, ResourceBundle rb) {        
         try {
              HashMap lis=FXMLDocumentController.util.getParameters();
              GESTIONE_VASCHE= (boolean)lis.get("GESTIONE_VASCHE");
              KG_ROUNDUP= (boolean)lis.get("KG_ROUNDUP");
             WBS_SHOW_LISTE_OPERAZIONI=(Integer)lis.get("WBS_SHOW_LISTE_OPERAZIONI"); 
             if(!GESTIONE_VASCHE){
                  column_capacitavascaC_deri.setVisible(false);
                 column_capacitavascaS_deri.setVisible(false);
                 column_giacenzavascaC_deri.setVisible(false);
                 column_giacenzavascaS_deri.setVisible(false);
             }
       
          resetta(); 
           editText_prodottoS_deri.setEditable(true);
          editText_prodottoC_deri.setEditable(true);
          invisibleVBoxDeri();
          refreshLista();         
        
        checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Boolean>("checked"));
        column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_id"));
        column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_data"));
        column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_operazione"));
        column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_codicetipovino"));
        column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Double>("column_qta"));
        column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_progressivo"));
        checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
            @Override
            public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                return new CheckBoxTableCell<>();
            }
        });
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> cellfacddetetica
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellIntegerADERIC(TabDERIController.this); 
            }
        };
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> celldfacdetedtica
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellIntegerDADERIC(TabDERIController.this);
            }
        };
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> cellFacddtoryetic
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellStringFascette(null);
            }
        };
        
        Callback<TableColumn<ColumnTablePoolSimple, Boolean>, TableCell<ColumnTablePoolSimple, Boolean>> cellFactorcydddgiacenza
        = new Callback<TableColumn<ColumnTablePoolSimple, Boolean>, TableCell<ColumnTablePoolSimple, Boolean>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellBoolean();
            }
        };
        
        Callback<TableColumn<ColumnTablePoolSimple, Double>, TableCell<ColumnTablePoolSimple, Double>> cellfacetderi
        = new Callback<TableColumn<ColumnTablePoolSimple, Double>, TableCell<ColumnTablePoolSimple, Double>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellDoubleSDERI(TabDERIController.this); 
            }
        };
        
        Callback<TableColumn<ColumnTablePoolSimple, Double>, TableCell<ColumnTablePoolSimple, Double>> cellfacetederi
        = new Callback<TableColumn<ColumnTablePoolSimple, Double>, TableCell<ColumnTablePoolSimple, Double>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellDoubleSDERI(TabDERIController.this);
            }
        };
        
        Callback<TableColumn<ColumnTablePoolSimple, Double>, TableCell<ColumnTablePoolSimple, Double>> cellface3tderi
        = new Callback<TableColumn<ColumnTablePoolSimple, Double>, TableCell<ColumnTablePoolSimple, Double>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellDoubleCDERI(TabDERIController.this); 
            }
        };
        
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> cellfacdetetica
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellIntegerADERI(TabDERIController.this);
            }
        };
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> cellfacdetedtica
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellIntegerDADERI(TabDERIController.this);
            }
        };
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> cellFacdtoryetic
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellStringFascette(null);
            }
        };
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> celdlFacdtoryetic 
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellStringLotto();
            }
        };

        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>> celdlqFacdtoryetic
        = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, String>, TableCell<ColumnTablePoolCompletaImbottigliato, String>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellStringLotto();
            }
        };
     
        
        column_codicevascaS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, String>("column_codiceVasca"));
        column_descrvascaS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, String>("column_descrVasca"));
        column_idvascaS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Integer>("column_id"));
        column_giacenzavascaS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_giacenza"));
        column_qtavascaKgS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_qtaKg"));
         column_qtavascaLS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_qtaL"));
        column_capacitavascaS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_residuo"));
        column_invioS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Boolean>("column_invio"));
        column_capacitaS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_capacita"));

// 'Salda' colonna con il Callback appropriato.
        column_invioS_deri.setCellFactory(cellFactorcydddgiacenza);
        column_invioS_deri.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolSimple,Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolSimple, Boolean> t) {
                ((ColumnTablePoolSimple) t.getTableView().
                getItems().
                get(t.getTablePosition().getRow()))
                        .setColumn_invio(t.getNewValue());
            }
        });
        // 'Salda' colonna con il Callback appropriato.
        column_qtavascaKgS_deri.setCellFactory(cellfacetderi);
        column_qtavascaKgS_deri.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolSimple,Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolSimple, Double> t) {
                ((ColumnTablePoolSimple) t.getTableView().
                getItems().
                get(t.getTablePosition().getRow()))
                        .setColumn_qtaKg(t.getNewValue());
            }
        });
        
         // 'Salda' colonna con il Callback appropriato.
        column_qtavascaLS_deri.setCellFactory(cellfacetederi);
        column_qtavascaLS_deri.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolSimple,Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolSimple, Double> t) {
                ((ColumnTablePoolSimple) t.getTableView().
                getItems().
                get(t.getTablePosition().getRow()))
                        .setColumn_qtaL(t.getNewValue());
            }
        });
  
        Callback<TableColumn<ColumnTablePoolSimple, Boolean>, TableCell<ColumnTablePoolSimple, Boolean>> cellFactorceydddgiacenza
        = new Callback<TableColumn<ColumnTablePoolSimple, Boolean>, TableCell<ColumnTablePoolSimple, Boolean>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellBoolean();
            }
        };
        
        column_codicevascaC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, String>("column_codiceVasca"));
        column_descrvascaC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, String>("column_descrVasca"));
        column_idvascaC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Integer>("column_id"));
        column_giacenzavascaC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_giacenza"));
        column_qtavascaKgC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_qtaKg"));
         column_qtavascaLC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_qtaL"));
        column_capacitavascaC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_residuo"));
        column_invioC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Boolean>("column_invio"));
        column_capacitaC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolSimple, Double>("column_capacita"));

// 'Salda' colonna con il Callback appropriato.
        column_invioC_deri.setCellFactory(cellFactorceydddgiacenza);
        column_invioC_deri.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolSimple,Boolean>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolSimple, Boolean> t) {
                ((ColumnTablePoolSimple) t.getTableView().
                getItems().
                get(t.getTablePosition().getRow()))
                        .setColumn_invio(t.getNewValue());
            }
        });
        // 'Salda' colonna con il Callback appropriato.
        column_qtavascaKgC_deri.setCellFactory(cellface3tderi);
        column_qtavascaKgC_deri.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolSimple,Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolSimple, Double> t) {
                ((ColumnTablePoolSimple) t.getTableView().
                getItems().
                get(t.getTablePosition().getRow()))
                        .setColumn_qtaKg(t.getNewValue());
            }
        });
        
        // 'Salda' colonna con il Callback appropriato.
        column_qtavascaLC_deri.setCellFactory(cellface3tderi);
        column_qtavascaLC_deri.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolSimple,Double>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ColumnTablePoolSimple, Double> t) {
                ((ColumnTablePoolSimple) t.getTableView().
                getItems().
                get(t.getTablePosition().getRow()))
                        .setColumn_qtaL(t.getNewValue());
            }
        });
    
        column_codicemxS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_prodottomexal"));
        column_descrizionelottoS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_prodottodescrmexal"));
        column_codicelottoS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_lotto"));
        column_serieS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_serie"));
        column_aS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_a"));
        column_daS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_da"));
        column_totaleS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_tot"));
        column_qtalottoS_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, Double>("column_qta"));
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, Double>, TableCell<ColumnTablePoolCompletaImbottigliato, Double>> cellFactorylotto
            = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, Double>, TableCell<ColumnTablePoolCompletaImbottigliato, Double>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellLottoSDeri();
            }
        };
        column_qtalottoS_deri.setCellFactory(cellFactorylotto);
  
        column_qtalottoS_deri.setOnEditCommit(
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, Double>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, Double> t) {
                 ((ColumnTablePoolCompletaImbottigliato) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qta(t.getNewValue());
             }
         }
);
    
        column_aS_deri.setCellFactory(cellfacdetetica);  
  
        column_aS_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 ((ColumnTablePoolCompletaImbottigliato) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_a(t.getNewValue());
             }
         }
);
    
        column_daS_deri.setCellFactory(cellfacdetedtica);
    
        column_daS_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 ((ColumnTablePoolCompletaImbottigliato) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_da(t.getNewValue());
             }
         }
);
      
       column_serieS_deri.setCellFactory(cellFacdtoryetic);  
    
        column_serieS_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 ((ColumnTablePoolCompletaImbottigliato) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_serie(t.getNewValue());
             }
         }
);
 
        column_codicelottoS_deri.setCellFactory(celdlFacdtoryetic);
  
          column_codicelottoS_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 ((ColumnTablePoolCompletaImbottigliato) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_lotto(t.getNewValue());
             }
         }
);
   
      column_codicemxC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_prodottomexal"));
        column_descrizionelottoC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_prodottodescrmexal"));
        column_codicelottoC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_lotto"));
        column_serieC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_serie"));
        column_aC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_a"));
        column_daC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_da"));
        column_totaleC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, String>("column_tot"));
        column_qtalottoC_deri.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompletaImbottigliato, Double>("column_qta"));
        
        Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, Double>, TableCell<ColumnTablePoolCompletaImbottigliato, Double>> cellFactorylsotto
            = new Callback<TableColumn<ColumnTablePoolCompletaImbottigliato, Double>, TableCell<ColumnTablePoolCompletaImbottigliato, Double>>() {
            @Override
            public TableCell call(TableColumn p) {
                return new EditingCellLottoCDeri();
            }
        };
        column_qtalottoC_deri.setCellFactory(cellFactorylsotto);
  
        column_qtalottoC_deri.setOnEditCommit(
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, Double>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, Double> t) {
                 ((ColumnTablePoolCompletaImbottigliato) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qta(t.getNewValue());
             }
         }
);
    
        column_aC_deri.setCellFactory(cellfacddetetica);  
  
        column_aC_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 ((ColumnTablePoolCompletaImbottigliato) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_a(t.getNewValue());
             }
         }
);
    
        column_daC_deri.setCellFactory(celldfacdetedtica);
    
        column_daC_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 ((ColumnTablePoolCompletaImbottigliato) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_da(t.getNewValue());
             }
         }
);
     column_serieC_deri.setCellFactory(cellFacddtoryetic);  
       column_serieC_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 ((ColumnTablePoolCompletaImbottigliato) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_serie(t.getNewValue());
             }
         }
);
        column_codicelottoC_deri.setCellFactory(celdlqFacdtoryetic);
     column_codicelottoC_deri.setOnEditCommit( 
         new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String>>() {
             @Override
             public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompletaImbottigliato, String> t) {
                 ((ColumnTablePoolCompletaImbottigliato) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_lotto(t.getNewValue());
             }
         }
); 
        
         Utility util = FXMLDocumentController.util;
         Utility.addTextLimiter(txtArea_note_deri, 250);
         
         editText_prodottoS_deri.textProperty().addListener(new ChangeListener<String>() {
         @Override
         public void changed(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {
             try {
                 if(!newValue.equals("") )    {
                 if(newValue.length()==1){// solo quando editatto il primo carattere va in ricerca.
                FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                                
                Scene scene=new Scene((Pane)loader.load());
                stage.setScene(scene);
                                
                SearchProdottoController_2 controller=loader.getController();                   
                HashMap lis=FXMLDocumentController.util.getParameters();
                boolean GESTIONE_VASCHE= (boolean)lis.get("GESTIONE_VASCHE");
                if(GESTIONE_VASCHE){
                    controller.setSearch(editText_prodottoS_deri.getText(), " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=7 AND CAST(sian_cat_prodotto AS UNSIGNED)<=12)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=13 AND CAST(sian_cat_prodotto AS UNSIGNED)<=14)"
                            + "  OR (CAST(sian_cat_prodotto AS UNSIGNED)=35)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=37)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=39)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(sian_cat_prodotto AS UNSIGNED)<=31)) " , ">0");
                    
                    }
                else
                {                  
                   controller.setSearch(editText_prodottoS_deri.getText(), "  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=7 AND CAST(sian_cat_prodotto AS UNSIGNED)<=12)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=35)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=37) " +
                    " OR (CAST(sian_cat_prodotto AS UNSIGNED)=39)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=13 AND CAST(sian_cat_prodotto AS UNSIGNED)<=14)"
                            + "  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(sian_cat_prodotto AS UNSIGNED)<=31)) " , "");
               
                }
           
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
             
                String codice=controller.getCodice();
                String descr=controller.getDesString();
                String atto_cert = controller.getAttoCert();
                String stato_fisico = controller.getStatoFisico();
                controller.getAnno();
                controller.getCapacita();
                
                controller.getID();
                             
                if(!codice.equals("")){
                    
                    if(stato_fisico.equals("1"))
                    {
                        v_boxvascaS_deri.setManaged(true);
                        v_boxlottiS_deri.setVisible(false);
                        v_boxlottiS_deri.setManaged(false);
                        v_boxvascaS_deri.setVisible(true);
                    }
                    else
                    {
                        v_boxlottiS_deri.setManaged(true);
                        v_boxvascaS_deri.setManaged(false);
                        v_boxlottiS_deri.setVisible(true);
                        v_boxvascaS_deri.setVisible(false);
                    }
                    
                    if(atto_cert.equals("2"))
                    {
                        String res=FXMLDocumentController.ricerca.idoneitaAnagGiacenza(codice);
                        if(res.contains("#ERR:"))
                        {
                            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
                            
                        }
                        else
                        {
                            if(res.contains("[|null|]") || res.equals("[]")  )
                            {
                               
                            }
                            else
                            {
                                res=res.replace("[", "").replace("]","");
                                String[] row= res.split(",");
                                
                                 lista_cmbx_idoneita_deri.clear();
                                 for(int i=0;i<row.length;i++)
                                 {
                                     String[] rowinrow= row[i].split("\\#@", -1);
                                     if(rowinrow.length > 0 )
                            {
                                if(rowinrow.length!=3) 
                                {
                                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Certificazione incompleta : "+row[i]);
                                    return;
                                }
                                lista_cmbx_idoneita_deri.add(new IdoneitaImbSfuso(rowinrow[0].toString().trim(), rowinrow[1].toString().trim(), rowinrow[2].toString().trim()));
                            }
                        }
                                 cmbx_idoneita_deri.setItems(lista_cmbx_idoneita_deri);
                                cmbx_idoneita_deri.getSelectionModel().selectFirst();
                                
                           }
                                 
                        }
                    }else
                    {
                        lista_cmbx_idoneita_deri.clear();
                        cmbx_idoneita_deri.setItems(lista_cmbx_idoneita_deri);
                    }
                    editText_prodottoS_deri.setText(codice);
                    editText_prodottodescrS_deri.setText(descr);
                    editText_prodottoS_deri.setEditable(false);
                }
                else{
                     invisibleVBoxDeri();
                     editText_prodottoS_deri.setText("");
                     editText_prodottodescrS_deri.setText("");
                     editText_prodottoS_deri.setEditable(true);
                    
                }
                

                    stage.close();
                }
                }
             } catch (IOException | URISyntaxException | JSONException ex) {
                 util.alertWindow(Alert.AlertType.ERROR, "ERRORE" , "", ex.toString());
             }
         }
     });
         
         editText_prodottoC_deri.textProperty().addListener(new ChangeListener<String>() {
         @Override
         public void changed(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {
             try {
                 if(!newValue.equals("") )    {
                 if(newValue.length()==1){
                 
                 String  codiceProdottoC=editText_prodottoC_deri.getText().trim(), codiceProdottoS=editText_prodottoS_deri.getText().trim();
                 if(!codiceProdottoS.equals("")){
                     // Legge lo stato fisico del prodotto scelto nella parte S
                     List<String> tipoSQL=new ArrayList<>();
                    List<String> strSQL=new ArrayList<>();
                    List<Boolean> lastID=new ArrayList<>();
                    tipoSQL=new ArrayList<>();
                    strSQL=new ArrayList<>();
                    lastID=new ArrayList<>();
                    strSQL.add("SELECT * FROM gen_tipo_vino_ana WHERE codice='"+codiceProdottoS.replace("'", "''")+"'"); tipoSQL.add("select");lastID.add(false);
                    String str=util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                    String data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,  "dbInteraction#@"+str);
                    
                    String stato_fisico="";
                    if(!data_select.contains("#ERR:"))
                    {
                        JSONArray arrayJson= FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        for(int i=0;i<arrayJson.length();i++)
                        {
                            JSONObject rec=arrayJson.getJSONObject(i);
                         
                            stato_fisico=rec.getString("sian_cod_stato_fisico");
                        }
                    }
                    else
                    {
                        util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                    }
                                
                FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");               
                Scene scene=new Scene((Pane)loader.load());
                stage.setScene(scene);
                
                SearchProdottoController_2 controller=loader.getController();                   
                HashMap lis=FXMLDocumentController.util.getParameters();
                boolean GESTIONE_VASCHE= (boolean)lis.get("GESTIONE_VASCHE");
                if(GESTIONE_VASCHE)
                { 
                                    
                  controller.setSearch(codiceProdottoC, " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=7 AND CAST(sian_cat_prodotto AS UNSIGNED)<=11)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=13 AND CAST(sian_cat_prodotto AS UNSIGNED)<=14)"
                            + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(sian_cat_prodotto AS UNSIGNED)<=31))   " , "");
                   
                }
                else
                {                  
                   controller.setSearch(codiceProdottoC, " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)>=7 AND CAST(sian_cat_prodotto AS UNSIGNED)<=11)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41) "
                            + " OR (CAST(sian_cat_prodotto AS UNSIGNED)>=13 AND CAST(sian_cat_prodotto AS UNSIGNED)<=14)"
                            + " OR (CAST(sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(sian_cat_prodotto AS UNSIGNED)<=31))  " , "");
               
                }
           
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
             
                String codice=controller.getCodice();
                String descr=controller.getDesString();
                controller.getAttoCert();
                controller.getAnno();
                controller.getCapacita();
                controller.getID();
            
                if(!codice.equals("")){
                    if(stato_fisico.equals("1"))
                    {
                        v_boxvascaC_deri.setManaged(true);
                        v_boxlottiC_deri.setVisible(false);
                        v_boxlottiC_deri.setManaged(false);
                        v_boxvascaC_deri.setVisible(true);
                    }
                    else
                    {
                        v_boxlottiC_deri.setManaged(true);
                        v_boxvascaC_deri.setManaged(false);
                        v_boxlottiC_deri.setVisible(true);
                        v_boxvascaC_deri.setVisible(false);
                    }
                    
                    editText_prodottoC_deri.setText(codice);
                    editText_prodottodescrC_deri.setText(descr);
                    editText_prodottoC_deri.setEditable(false);
                }
                else{
                    
                      editText_prodottoC_deri.setText("");
                      editText_prodottodescrC_deri.setText("");
                      editText_prodottoC_deri.setEditable(true);
                }
                 stage.close();
                 }
                 }
                 }
             } catch (IOException ex) {
                 util.alertWindow(Alert.AlertType.ERROR, "ERRORE" , "", ex.toString());
                 
             } catch (JSONException ex) {
                  
             } catch (URISyntaxException ex) {
           }
         }
     });
  
       riempiComboBoxEnteCertificatore();
       cmbx_entecert_deri.setItems(lista_entecertificatore);
       
         } catch (IOException | URISyntaxException | JSONException ex) {
             Logger.getLogger(TabDERIController.class.getName()).log(Level.SEVERE, null, ex);
         } 
    }  

    
  
    int idRowSelected=  0;
    
       
        private void riempiComboBoxEnteCertificatore() throws JSONException
        {
            
            lista_entecertificatore.clear();
            lista_entecertificatore.add(null);
            List<String> tipoSQL=new ArrayList<>();
            List<String> strSQL=new ArrayList<>();
            List<String[]> filtro=new ArrayList<>();
            List<Boolean> lastID=new ArrayList<>();
            lastID.add(false);
            tipoSQL.add("select");
           strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ");
           String str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                     String data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);

                     if(data_select.contains("#ERR:"))
                     {
                         FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                     }
                     else
                     {
                        JSONArray arrayJson= FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        JSONObject rec;
                        for(int i=0;i<arrayJson.length();i++)
                        { 
                            try{
                                rec=arrayJson.getJSONObject(i);
                                lista_entecertificatore.add(new CodiceDescrizioneComboBox(rec.getInt("id")+"",rec.getString("descrizione")));
                            }catch(JSONException ex)
                            {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                                return;
                            }
                        }
                     }
        }  
        
    
    
}
