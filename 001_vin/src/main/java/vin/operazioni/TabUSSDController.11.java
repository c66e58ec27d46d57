package vin.operazioni;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import java.io.IOException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.IdoneitaImbSfuso;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchClientiController;
import vin.controller.SearchProdottoController_2;
import vin.fascette.controller.RichiestaFascetteController;

public class TabUSSDController implements Initializable {

    public ObservableList<ColumnTablePoolCompleta> lista_lotto_ve = FXCollections.observableArrayList();
    public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_ve = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_entecertificatore = FXCollections.observableArrayList();
    boolean BLOCCO_15_ART_OPER = false;

    @FXML
    private StackPane stack;
    @FXML
    private StackPane stackmaster;
    @FXML
    public DatePicker dtp_data_ve;

    @FXML
    public TableView<ColumnTablePoolCompleta> table_lotto_ve;

    @FXML
    private Label txt_descrcli;

    @FXML
    private void btnAggiungiLottoVE() throws IOException, JSONException, ParseException {

        int sizeProdotti = getCountsizeListeProdotti();
        if (sizeProdotti == 15 && BLOCCO_15_ART_OPER) {
            FXMLDocumentController.util.alertWindow(stackmaster, "Raggiunto limite massimo articoli per operazione",
                    "INFORMATION", "INFORMATION");
        } else {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.<SearchProdottoController_2>getController();
            controller.setSearch("",
                    " AND CAST(sian_cod_stato_fisico AS UNSIGNED)>1  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR "
                    + "(CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR "
                    + "(CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR "
                    + "(CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR "
                    + "CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR "
                    + "CAST(sian_cat_prodotto AS UNSIGNED)= 134 OR "
                    + "(CAST(sian_cat_prodotto AS UNSIGNED)>=131 AND CAST(sian_cat_prodotto AS UNSIGNED)<=134) OR "
                    + "(CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) "
                    + ")", "");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codiceProdotto = controller.getCodice();
            String descrProdotto = controller.getDesString();
            String codmx = controller.getCodiceMX();
            String atto_cert = controller.getAttoCert();
            String statfisico = controller.getStatoFisico();
            String lotto = "";
            if (!codiceProdotto.equals("")) {
                String ido = "";
                if (atto_cert.equals("2") && statfisico.equals("3")) {
                    String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(codiceProdotto).replace("null", "");
                    if (res.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
                        return;
                    } else {
                        if (!res.equals("[]")) {
                            String[] row = res.replace("[", "").replace("]", "").split(",");
                            for (int i = 0; i < row.length; i++) {
                                String[] rowinrow = row[i].split("\\#@", -1);

                                if (rowinrow.length > 0) {
                                    lista_cmbxidoneita_ve.add(new IdoneitaImbSfuso(rowinrow[0], rowinrow[1], rowinrow[2]));
                                }
                            }
                            int ui = 0;
                            if (lista_cmbxidoneita_ve.size() > 0) {
                                List l = new ArrayList<>();
                                for (int i = 0; i < lista_cmbxidoneita_ve.size(); i++) {
                                    l.add(lista_cmbxidoneita_ve.get(ui).getCodice() + " | " + lista_cmbxidoneita_ve.get(ui).getDescrizione() + " | " + lista_cmbxidoneita_ve.get(ui).getEntecert());
                                    ui++;
                                }
                                ido = (String) choiceInputDialog("Idoneita", "Scegli l'idoneit\u00e0", "Idoneita ", l);
                            }
                        }
                    }
                }

                String data_ido = "";
                String num_prot = "";
                String ente = "";
                CodiceDescrizione ente_cert = null;
                if (!ido.equals("")) {
                    String[] val = ido.split(" \\| ");
                    num_prot = val[0].trim();
                    data_ido = val[1].trim();
                    ente = val[2].trim();
                    String rest = FXMLDocumentController.ricerca.getIdEnteCertificatore(val[2].trim());
                    if (!rest.equals("")) {
                        ente_cert = new CodiceDescrizione(rest, val[2].trim());
                    }
                }
                Date dt = null;
                if (!data_ido.equals("")) {
                    data_ido = data_ido.replace("-", "/");
                    dt = FXMLDocumentController.util.parseStringToDate(data_ido);
                }
                String lotti = FXMLDocumentController.ricerca.getLottiFromTableCMovimentiLotti(codiceProdotto);
                List<String> list = new ArrayList<>();
                if (!lotti.contains("#ERR")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(lotti);
                    list.add("");
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        list.add(rec.getString("cod_lotto"));
                    }
                    lotto = (String) choiceInputDialog("Lotto", "Scegli un Lotto", "Lotto", list);
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", lotti);
                }
                String lottos=lotto;
                FXMLDocumentController.GLOBAL_MODULOFASCETTE = "false";
                if (FXMLDocumentController.GLOBAL_MODULOFASCETTE.equals("true")) {

                    try {
                        final FXMLLoader loaders = new FXMLLoader(getClass().getResource("/vin/fascette/view/RichiestaFascette.fxml"));
                        Parent parent = loaders.load();
                        RichiestaFascetteController ctrl = loaders.<RichiestaFascetteController>getController();

                        JFXDialogLayout dialogLayout = new JFXDialogLayout();
                        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.BOTTOM);
                        dialogLayout.setBody(parent);
                        List<Node> actions = new ArrayList<>();

                        JFXButton btn = new JFXButton("OK");
                        btn.getStyleClass().add("button-raised-lori");
                        btn.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                try {
                                    String a = ctrl.editText_a.getText();
                                    String da = ctrl.editText_da.getText();
                                    String serie = ctrl.editText_serie.getText();
                                    if (da.equals("")) {
                                        da = "0";
                                    }
                                    if (a.equals("")) {
                                        a = "0";
                                    }
                                    if (Integer.parseInt(da) > Integer.parseInt(a) || Integer.parseInt(a) < Integer.parseInt(a)) {
                                        FXMLDocumentController.util.alertWindow(stack, "Controllare numeri da - a fascette", "INFORMATION", "INFORMATION");
                                    } else {
                                       
                                        String tipo = "S";
                                        String sigla = "FS";
                                       
                                        LocalDate dtp_oper = dtp_data_ve.getValue();
                                        String data_oper = "";
                                        if (dtp_oper != null) {
                                            data_oper = dtp_oper.toString();
                                        }
                                       
                                        lista_lotto_ve.add(new ColumnTablePoolCompleta(0, codiceProdotto, descrProdotto, "", "", 0.0, 0.0, "", "", "", "", null,
                                                0.0, 0.0, false, "", "", null, null, codmx, "", lottos, 0.0, "", "", "", "", "", "", "", "", "",0.0));
                                        table_lotto_ve.setItems(lista_lotto_ve);
                                        dialog.close();
                                    }
                                } catch (Exception ex) {
                                    Logger.getLogger(TabUSSDController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }

                        });
                        btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent event) {
                                ((Node) event.getSource()).setCursor(Cursor.HAND);
                            }
                        });
                        btn.setOnMouseExited(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent event) {
                                ((Node) event.getSource()).setCursor(Cursor.DEFAULT);
                            }
                        });
                        actions.add(btn);
                        dialogLayout.setActions(actions);

                        dialog.show();

                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                } else {
                    lista_lotto_ve.add(new ColumnTablePoolCompleta(0, codiceProdotto, descrProdotto, "", "", 0.0, 0.0, "", "", "", "", null,
                            0.0, 0.0, false, "", num_prot, ente_cert, dt, codmx, "", lotto, 0.0, "", "", "", "", "", "", "", "", "",0.0));
                    table_lotto_ve.setItems(lista_lotto_ve);
                }
            }
        }
    }

    @FXML
    private void btnEliminaLottoVE() {
        int idriga = table_lotto_ve.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_lotto_ve.remove(idriga);
            table_lotto_ve.setItems(lista_lotto_ve);
        }
    }

    private void riempiComboBoxEnteCertificatore() throws JSONException {
        lista_entecertificatore.clear();
        lista_entecertificatore.add(null);
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> paramSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);

        tipoSQL.add("select");
        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ");

        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
        final String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_entecertificatore.add(new CodiceDescrizione(rec.getInt("id") + "", rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }
    @FXML
    private TextField editText_codcli_ussd;

    @FXML
    private void btnCercaclienteForn(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchClientiController controller = loader.<SearchClientiController>getController();
        controller.setFillIndirizzo(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "C");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        String descrizione = controller.getDescrizione();
        if (!codice.equals("")) {
            editText_codcli_ussd.setText(codice);
            txt_descrcli.setText(descrizione);
        }
    }
    
    private static String choiceResultFromButton(ChoiceDialog choice, ButtonType type) {
        ButtonBar.ButtonData data = type == null ? null : type.getButtonData();
        if (data == ButtonBar.ButtonData.HELP) {
            return "DEBUG@" + (String) choice.getSelectedItem();
        } else if (data == ButtonBar.ButtonData.OK_DONE) {
            return "OK@" + ((String) choice.getSelectedItem()).toString();
        } else if (data == ButtonBar.ButtonData.CANCEL_CLOSE) {
            return "#ERR@Campo vuoto";
        } else {
            return null;
        }
    }
}
