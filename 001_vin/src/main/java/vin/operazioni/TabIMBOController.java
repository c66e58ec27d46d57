package vin.operazioni;

import com.jfoenix.controls.JFXButton;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableMovimentiFascette;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTablePoolImboCarico;
import vin.Class.EditingCellDoubleProdottoImbCKg;
import vin.Class.EditingCellDoubleProdottoImbCL;
import vin.Class.EditingCellDoubleQtaProdottoImb;
import vin.Class.EditingCellDoubleVascheImbKg;
import vin.Class.EditingCellDoubleVascheImbL;
import vin.Class.EditingCellIntegerAFascetteImb;
import vin.Class.EditingCellIntegerDAFascetteImb;
import vin.Class.EditingCellStringFascetteImb;
import vin.Class.EditingCellStringLotto;
import vin.Class.EditingCellStringLottoProdottoImb;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;

public class TabIMBOController implements Initializable {

    public ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolImboCarico> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();

    boolean controlIfChangeDate = false;
    
    @FXML
    private AnchorPane anchormaster;
    
    List<String> docsMX = null;
    int idRowSelected = 0;   
    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;   
    @FXML
    public DatePicker dtp_dataoper;
    @FXML
    public TextArea note;    
    @FXML
    public TableView<ColumnTablePoolImboCarico> table_2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, Integer> column_idlotto2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_codicelotto2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_codice_mx2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_descrizionelotto2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_seriefascette2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_dafascette2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_afascette2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_totalefascette2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_lottolotto2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, Integer> column_nconfezionilotto2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, Double> column_volumenominalelotto2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, Double> column_qtaLlotto2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, Double> column_qtaKglotto2;
    
    @FXML
    public TableView<ColumnTablePoolCompleta> table_1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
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
    
    double campo_qta_imb = 0;
    EditingCellDoubleProdottoImbCL editingCellDoubleQtaImbCL;
    EditingCellDoubleVascheImbKg editingCellDoubleVascheImbKg;
    EditingCellDoubleVascheImbL editingCellDoubleVascheImbL;
    EditingCellDoubleProdottoImbCKg editingCellDoubleQtaImbCKg;
    EditingCellDoubleQtaProdottoImb editingCellDoubleNConfezioniImb;
    EditingCellStringLottoProdottoImb editingCellStringLottoImb;
    EditingCellStringLotto editingCellStringLotto;
    EditingCellIntegerAFascetteImb editingCellIntegerAFascetteImb;
    EditingCellIntegerDAFascetteImb editingCellIntegerDAFascetteImb;
    EditingCellStringFascetteImb editingCellStringFascetteImb;
    private boolean flag_modifica = false;
       
    public ComboBox cmbx_magazzino_imb;
    @FXML
    public TextField editText_prodotto1;    
    @FXML
    public Label label_idoneita_imb;
    @FXML
    public Label editText_qtalitritotsfusi_imb;
    @FXML
    public Label editText_qtalitritotimbottigliati_imb;
    @FXML
    public Label editText_qtalitricali_imb;
    @FXML
    public ComboBox cmb_idoneita1;
    @FXML
    public Button btnCreaTipoVino1;
    @FXML
    public TextField editText_prodottodescr1;
    @FXML
    public TextField editText_titoloalcoltot1;
    @FXML
    public TextField editText_titoloalcoltot2;
    @FXML
    public TextField editText_titoloalcolpot1;
    @FXML
    public TextField editText_titoloalcolpot2;
    @FXML
    public TextField editText_titoloalcoleff1;
    @FXML
    public TextField editText_titoloalcoleff2;
    @FXML
    public TextField editText_percigp1;
        
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
       

    @FXML
    private StackPane stackmaster;    
    @FXML
    private JFXButton btn_nuovoMovimento;
    @FXML
    private JFXButton btn_cancella_movimento;
    @FXML
    private JFXButton btn_modifica_movimento;
    @FXML
    private CheckBox cmbx_mexal_imbo1;
    @FXML
    private JFXButton btn_fascette;      
    @FXML
    private StackPane stack;        
    @FXML
    private JFXButton btn_vifascette;

    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;  
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM + FXMLDocumentController.GLOBAL_MAGAZZINO;
    ObservableList<ColumnTableMovimentiFascette> lista_fascette = FXCollections.observableArrayList();
  
    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
    
        String prodotto = editText_prodotto1.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = ((TabPane) er.getTabPane());
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                final Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                tabe.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
        }
    
    
    }      
    @FXML
    private void btnAddProdottoImb(ActionEvent event) throws IOException, JSONException {

        try {
            List<String> tipoSQL = new ArrayList<String>();
            List<String> strSQL = new ArrayList<String>();
            List<Boolean> lastID = new ArrayList<Boolean>();
            String str = "";
            String[][] formatField = null;
            String[][] fieldList = null;
            String classificazione = "";
            String annata = "";
            String atto_cert = "";
            
            if (!editText_prodotto1.getText().equals("") && lista_1.size() > 0) {
                tipoSQL = new ArrayList<String>();
                strSQL = new ArrayList<String>();
                lastID = new ArrayList<Boolean>();

                lastID.add(false);
                tipoSQL.add("select");

                strSQL.add("SELECT * FROM gen_tipo_vino_ana WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice='" + editText_prodotto1.getText().replace("\\", "\\\\").replace("'", "''") + "'");
                str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, formatField, fieldList, lastID, null);
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                String cod_atto = "";
                if (!data_select.contains("#ERR:")) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            cod_atto = rec.getString("sian_atto_certificato");
                            classificazione = rec.getString("sian_classificazione");
                            annata = rec.getString("sian_annata");
                            atto_cert = rec.getString("sian_atto_certificato");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                    return;
                }

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Parent rootLayout = (Parent) loader.load();
                Scene scene = new Scene(rootLayout);
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(scene);

                SearchProdottoController_2 controller = loader.getController();

                // restrict the search to packaged product categories, excluding physical state 1
                controller.setSearch("",
                        " AND (((CAST(a.sian_cat_prodotto AS UNSIGNED)>=4) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=12)) "
                                + " OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)) "
                                + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=35) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=39) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=40) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=131) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=132) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=133) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=134) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) )"
                                + " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)<>1) ", "");

                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();

                String codice = controller.getCodice();
                String descr = controller.getDesString();
                String stato_fisico = controller.getStatoFisico();
                controller.getAttoCert();
                String id = controller.getID();
                String volume_nom = FXMLDocumentController.ricerca.getSianVolumeNominaleProdotto(codice);
                String codice_mx = controller.getCodiceMX().replace("null", "");
                
                int ok = 0;
                if (!codice.equals("")) {
                    
                    // all products in the list must share the same physical state
                    for (int i = 0; i < lista_2.size(); i++) {

                        String prodotto = lista_2.get(i).getColumn_codice();
                        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                        JSONArray ae = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        String stat = "";
                        for (int j = 0; j < ae.length(); j++) {
                            stat = ae.getJSONObject(j).getString("sian_cod_stato_fisico");
                        }
                        
                        if (!stat.equals(stato_fisico)) {
                            FXMLDocumentController.toast.startToast("Inserire lo stesso tipo di prodotto !", "ERRORE", "ERRORE");
                            return;
                        }

                    }

                    lista_2.add(new ColumnTablePoolImboCarico(Integer.parseInt(id), codice, descr, 0, new Double(volume_nom), FXMLDocumentController.util.MyMathRound(0, 3), FXMLDocumentController.util.MyMathRound(0, 3), "", "", "", "", "", codice_mx));
                    table_2.setItems(lista_2);

                    double qta_imb = 0;
                    for (int i = 0; i < lista_2.size(); i++) {
                        qta_imb += lista_2.get(i).getColumn_qtaL();
                    }
                    editText_qtalitritotimbottigliati_imb.setText(FXMLDocumentController.util.MyMathRound(qta_imb, 3) + "");
                    String val = editText_qtalitritotsfusi_imb.getText();
                    String val2 = editText_qtalitritotimbottigliati_imb.getText();
                    double qta = Double.parseDouble(val) - Double.parseDouble(val2);
                    editText_qtalitricali_imb.setText(FXMLDocumentController.util.MyMathRound(qta, 3) + "");

                }

                stage.close();
            }

        } catch (IOException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

}
