package vin.conf;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import org.json.JSONException;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableLiquidazione;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;
import vin.controller.StampaDocumentoLiquidazioneController;

/**
 * FXML Controller class
 *
 */
public class ConfLiquidazioneController implements Initializable {

    List<String> docsMX = new ArrayList<String>();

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
    private TableColumn<ColumnTableLiquidazione, String> column_przsaldo;

    @FXML
    private JFXTextField editText_valore;
    @FXML
    private JFXCheckBox chk_montegradi;
    @FXML
    private JFXCheckBox chk_przsugrado;
    @FXML
    private JFXCheckBox chk_przsugradoNota;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_tipo;
    private ObservableList<ColumnTableLiquidazione> lista_table = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_tipo = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_docrevedit = FXCollections.observableArrayList();

    JasperReport jasperReport = new JasperReport();

    ComboBox<String> edit = null;
    ComboBox<CodiceDescrizioneComboBox> edit_rev = null;

    @FXML
    private StackPane stack;
    WorkIndicatorDialog wd = null;
    @FXML

    void btnNuovaOperazione(ActionEvent event) {
        resetta();
        lista_table.clear();
    }

    @FXML
    void btnEsportaExcell(ActionEvent event) {

        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {

            System.out.println(result);
            wd = null;
        });
        wd.exec("123", inputParam -> {
            try {
                goesportaexcell();
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    private void goesportaexcell() throws JSONException, IOException {

        List<String> key = new ArrayList();
        List<Object> value = new ArrayList();

        int tipoStampa = 0;
        String nomeFileJRXML = "";
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");

        value.add("SELECT conferente,obbiettivoliqui,data_oper,qta_netto,serie,numeratore,cod_varieta AS varieta,val1,acc1,val2,acc2 ,val3,acc3,val4,acc4,val5,acc5,val6,acc6,val7,acc7,val8,acc8,val9,acc9,val10,acc10,vals,saldo,(acc1/qta_netto) AS valmedio1,(acc2/qta_netto) AS valmedio2,(acc3/qta_netto) AS valmedio3,(acc4/qta_netto) AS valmedio4,(acc5/qta_netto) AS valmedio5,(acc6/qta_netto) AS valmedio6,(acc7/qta_netto) AS valmedio7,(acc8/qta_netto) AS valmedio8,(acc9/qta_netto) AS valmedio9,(acc10/qta_netto) AS valmedio10,(saldo/qta_netto) AS valmediosaldo,prodotto,b.descrizione AS descrprodotto    FROM f_movimenti AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.prodotto=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf AND b.cod_committente='' WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'  ");
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);
        nomeFileJRXML = "conf_liquidazioneacc.jrxml";

        String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, 2, "");

        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
        FXMLDocumentController.util.downloadFileTemp(nomeFile);
    }

    @FXML
    void btnStampa(ActionEvent event) throws JSONException, IOException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/StampaDocumentoLiquidazione.fxml"));

        Stage stage = new Stage();
        stage.setMaximized(false);

        stage.setTitle("Ricerca");
        Scene scene = new Scene((Pane) loader.load());
        stage.setScene(scene);

        stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
        StampaDocumentoLiquidazioneController controller = (StampaDocumentoLiquidazioneController) loader.getController();

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

    }

}
