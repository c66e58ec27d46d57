package vin.operazioni;

import com.jfoenix.controls.JFXButton;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CheckBoxTableCell;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTablePoolImboCarico;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleProdottoImbCKg;
import vin.Class.EditingCellDoubleProdottoImbCL;
import vin.Class.EditingCellDoubleQtaProdottoImb;
import vin.Class.EditingCellDoubleVascheImbKg;
import vin.Class.EditingCellDoubleVascheImbL;
import vin.Class.EditingCellIntegerAFascetteImb;
import vin.Class.EditingCellIntegerDAFascetteImb;
import vin.Class.EditingCellStringFascetteImb;
import vin.Class.EditingCellStringLottoProdottoImb;
import vin.Uility.Utility;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;

public class TabIMBOController implements Initializable {

    public ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolImboCarico> lista_2 = FXCollections.observableArrayList();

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
    EditingCellDoubleProdottoImbCL editingCellDoubleQtaImbCL;
    EditingCellDoubleProdottoImbCKg editingCellDoubleQtaImbCKg;
    EditingCellDoubleQtaProdottoImb editingCellDoubleNConfezioniImb;
    EditingCellStringLottoProdottoImb editingCellStringLottoImb;
    EditingCellIntegerAFascetteImb editingCellIntegerAFascetteImb;
    EditingCellIntegerDAFascetteImb editingCellIntegerDAFascetteImb;
    EditingCellStringFascetteImb editingCellStringFascetteImb;

    @FXML
    public TextField editText_prodotto1;
    @FXML
    public Label editText_qtalitritotsfusi_imb;
    @FXML
    public Label editText_qtalitritotimbottigliati_imb;
    @FXML
    public Label editText_qtalitricali_imb;

    @FXML
    public Button btnCreaTipoVino1;
    @FXML
    private JFXButton btn_fascette;
    @FXML
    private JFXButton btn_vifascette;

    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {

            btnCreaTipoVino1.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        if (!editText_prodotto1.getText().equals("") && lista_1.size() > 0) {
                            double massa = 0, volume_nominale = 0;
                            String codi_tipovino = editText_prodotto1.getText().trim();

                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                            Parent rootLayout = loader.load();
                            Scene scene = new Scene(rootLayout);
                            Stage stage = new Stage();
                            stage.setTitle("ANAGRAFICA PRODOTTI");
                            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/registry.png")));
                            stage.setScene(scene);
                            AnagProdottiController controller = loader.getController();
                            controller.setMyPrimaryStage(stage);
                            controller.setTipoVinoCreaImbo(codi_tipovino);

                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setMaximized(true);
                            stage.setResizable(true);
                            stage.showAndWait();
                            stage.close();
                            String codice = controller.getCodiceTipoVino();
                            String codice_mx = controller.getCodMexal();
                            if (!codice.equals("") && !controller.getStatoFisico().equals("1")) {
                                List<String> strSQL = new ArrayList<String>();
                                List<String> tipoSQL = new ArrayList<String>();
                                List<Boolean> lastID = new ArrayList<Boolean>();
                                strSQL = new ArrayList<String>();
                                tipoSQL = new ArrayList<String>();
                                lastID = new ArrayList<Boolean>();
                                lastID.add(false);
                                strSQL.add("SELECT id,sian_massa_volumica,sian_volume_nominale,descrizione " + " FROM gen_tipo_vino_ana WHERE "
                                        + "codice='" + codice + "' AND "
                                        + "azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND "
                                        + "sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND "
                                        + "cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND "
                                        + "icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'");
                                tipoSQL.add("select");
                                String descr = "";
                                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                if (!data_select.contains("#ERR:")) {
                                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                    JSONObject rec;
                                    int id_ = 0, ok = 0;
                                    for (int i = 0; i < arrayJson.length(); i++) {
                                        rec = arrayJson.getJSONObject(i);
                                        id_ = rec.getInt("id");
                                        massa = rec.getDouble("sian_massa_volumica");
                                        volume_nominale = rec.getDouble("sian_volume_nominale");
                                        descr = rec.getString("descrizione");

                                    }
                                    String val = editText_qtalitritotsfusi_imb.getText();

                                    if (val.equals("")) {
                                        val = "0.0";

                                    }
                                    double sfusi = 0.0;
                                    BigDecimal n_conf = null;
                                    int res = 0;
                                    // number of packages that fit the remaining liters, rounded half up
                                    if (lista_2.size() == 0) {
                                        sfusi = Double.parseDouble(val);
                                        n_conf = new BigDecimal((double) sfusi / volume_nominale).setScale(0, BigDecimal.ROUND_HALF_UP);
                                        res = (int) Double.parseDouble(n_conf.toString());

                                    } else {
                                        sfusi = Double.parseDouble(editText_qtalitricali_imb.getText());
                                        n_conf = new BigDecimal((double) sfusi / volume_nominale).setScale(0, BigDecimal.ROUND_HALF_UP);
                                        res = (int) Double.parseDouble(n_conf.toString());
                                    }

                                    Double totlitri = (double) res * volume_nominale;
                                    Double kg = (double) 0.0;
                                    if (massa > 0 && massa < 99) {
                                        kg = totlitri * massa;
                                    } else {
                                        kg = totlitri;
                                    }
                                    lista_2.add(new ColumnTablePoolImboCarico(id_, codice, descr, res, volume_nominale, FXMLDocumentController.util.MyMathRound(kg, 3), FXMLDocumentController.util.MyMathRound(totlitri, 3), "", "", "", "", "", codice_mx));

                                    table_2.setItems(lista_2);
                                    double qta_imb = 0;
                                    for (int i = 0; i < lista_2.size(); i++) {
                                        qta_imb = qta_imb + lista_2.get(i).getColumn_qtaL();
                                    }
                                    editText_qtalitritotimbottigliati_imb.setText(FXMLDocumentController.util.MyMathRound(qta_imb, 3) + "");
                                    val = editText_qtalitritotsfusi_imb.getText();
                                    String val2 = editText_qtalitritotimbottigliati_imb.getText();
                                    double qta = Double.parseDouble(val) - Double.parseDouble(val2);
                                    editText_qtalitricali_imb.setText(FXMLDocumentController.util.MyMathRound(qta, 3) + "");
                                }
                            }
                        }
                    } catch (IOException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    } catch (NumberFormatException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
            });
            String GLOBAL_MODULOFASCETTE = String.valueOf(FXMLDocumentController.util.getModuloFascette(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_ICQRF));
            if (GLOBAL_MODULOFASCETTE.equals("true")) {
                btn_fascette.setVisible(true);
                btn_fascette.setManaged(true);
                btn_vifascette.setVisible(true);
                btn_vifascette.setManaged(true);
            } else {
                btn_fascette.setVisible(false);
                btn_fascette.setManaged(false);
                btn_vifascette.setVisible(false);
                btn_vifascette.setManaged(false);
            }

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
                    CheckBoxTableCell<ColumnTableOperazioniCantina, Boolean> cell = new CheckBoxTableCell<ColumnTableOperazioniCantina, Boolean>();
                    return cell;
                }
            });

            Utility.addTextLimiter(note, 250);
            HashMap lis = FXMLDocumentController.util.getParameters();
            GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");

            column_idvasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_capacitavasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));

            column_qtaL1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));

            column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));

            column_idlotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, Integer>("column_id"));
            column_codice_mx2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_codice_mx"));
            column_codicelotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_codice"));

            column_seriefascette2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_serie"));
            column_dafascette2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_da"));
            column_afascette2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_a"));
            column_totalefascette2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_totale"));

            column_descrizionelotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_descrizione"));
            column_lottolotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_lotto"));
            column_nconfezionilotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, Integer>("column_nconfezioni"));
            column_volumenominalelotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, Double>("column_volumenominale"));
            column_qtaKglotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, Double>("column_qtaKg"));
            column_qtaLlotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, Double>("column_qtaL"));

            editText_prodotto1.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
            
            if (!GESTIONE_VASCHE) {
                column_giacenzavasca1.setVisible(false);
                column_capacitavasca1.setVisible(false);
            } 
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleVascheImbL(TabIMBOController.this);
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scaricoK = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleVascheImbKg(TabIMBOController.this);
                }
            };
            column_invio1.setCellFactory(invioflag);
            column_invio1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                    ).setColumn_invio((t.getNewValue()));
                }
            }
            );

            column_qtaKg1.setCellFactory(scaricoK);
            column_qtaKg1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            );

            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloL(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            );

            Callback<TableColumn<ColumnTablePoolImboCarico, Double>, TableCell<ColumnTablePoolImboCarico, Double>> cellFactoryimb2 = new Callback<TableColumn<ColumnTablePoolImboCarico, Double>, TableCell<ColumnTablePoolImboCarico, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    editingCellDoubleQtaImbCL = new EditingCellDoubleProdottoImbCL(TabIMBOController.this);
                    return editingCellDoubleQtaImbCL;
                }
            };
            column_qtaLlotto2.setCellFactory(cellFactoryimb2);
            column_qtaLlotto2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolImboCarico, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolImboCarico, Double> t) {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((t.getNewValue()));

                }
            }
            );

            Callback<TableColumn<ColumnTablePoolImboCarico, Double>, TableCell<ColumnTablePoolImboCarico, Double>> cellFactoryfimb2 = new Callback<TableColumn<ColumnTablePoolImboCarico, Double>, TableCell<ColumnTablePoolImboCarico, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    editingCellDoubleQtaImbCKg = new EditingCellDoubleProdottoImbCKg(TabIMBOController.this);
                    return editingCellDoubleQtaImbCKg;
                }
            };
            column_qtaKglotto2.setCellFactory(cellFactoryfimb2);
            column_qtaKglotto2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolImboCarico, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolImboCarico, Double> t) {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((t.getNewValue()));

                }
            }
            );
            Callback<TableColumn<ColumnTablePoolImboCarico, Integer>, TableCell<ColumnTablePoolImboCarico, Integer>> cellFactorylottoimb = new Callback<TableColumn<ColumnTablePoolImboCarico, Integer>, TableCell<ColumnTablePoolImboCarico, Integer>>() {
                @Override
                public TableCell call(TableColumn p) {
                    editingCellDoubleNConfezioniImb = new EditingCellDoubleQtaProdottoImb(editText_qtalitritotimbottigliati_imb,
                            editText_qtalitricali_imb, editText_qtalitritotsfusi_imb, TabIMBOController.this);
                    return editingCellDoubleNConfezioniImb;
                }
            };
            column_nconfezionilotto2.setCellFactory(cellFactorylottoimb);
            Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>> cellFactorylottoimbs = new Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    editingCellStringLottoImb = new EditingCellStringLottoProdottoImb(TabIMBOController.this);
                    return editingCellStringLottoImb;
                }
            };
            column_lottolotto2.setCellFactory(cellFactorylottoimbs);
            column_lottolotto2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String> t) {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_lotto((t.getNewValue()));
                }
            }
            );

            Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>> celS = new Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    editingCellStringFascetteImb = new EditingCellStringFascetteImb(null, TabIMBOController.this);
                    return editingCellStringFascetteImb;
                }
            };
            column_seriefascette2.setCellFactory(celS);
            column_seriefascette2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String> t) {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_serie((t.getNewValue()));
                }
            }
            );
            Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>> celSs = new Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    editingCellIntegerAFascetteImb = new EditingCellIntegerAFascetteImb(null, null, null, TabIMBOController.this);
                    return editingCellIntegerAFascetteImb;
                }
            };
            column_afascette2.setCellFactory(celSs);
            column_afascette2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String> t) {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_a((t.getNewValue()));

                }
            }
            );

            Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>> celSsd = new Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    editingCellIntegerDAFascetteImb = new EditingCellIntegerDAFascetteImb(null, null, null, TabIMBOController.this);
                    return editingCellIntegerDAFascetteImb;
                }
            };
            column_dafascette2.setCellFactory(celSsd);
            column_dafascette2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String> t) {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_da((t.getNewValue()));

                }
            }
            );

            column_nconfezionilotto2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolImboCarico, Integer>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolImboCarico, Integer> t) {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_nconfezioni((t.getNewValue()));
                }
            }
            );
            dtp_dataoper.setValue(LocalDate.now());
            Utility.addTextLimiter(note, 250);
            editText_prodotto1.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                        _lambda$initialize$6(observable, oldValue, newValue);
            });
            table_1.setItems(lista_1);
            table_2.setItems(lista_2);
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

}
