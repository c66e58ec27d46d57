package vin.operazioni;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.ColumnTableMovimentiFascette;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTablePoolImboCarico;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchVasca_2;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;

public class TabIMBOController implements Initializable {

    public ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolImboCarico> lista_2 = FXCollections.observableArrayList();

    @FXML
    public TableView<ColumnTablePoolImboCarico> table_2;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_1;
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    private boolean flag_modifica = false;

    @FXML
    public TextField editText_prodotto1;
    @FXML
    public Label editText_qtalitritotsfusi_imb;
    @FXML
    public Label editText_qtalitritotimbottigliati_imb;
    @FXML
    public Label editText_qtalitricali_imb;
    @FXML
    public ComboBox cmb_idoneita1;

    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;
    ObservableList<ColumnTableMovimentiFascette> lista_fascette = FXCollections.observableArrayList();

    @FXML
    private void btnDeleteProdottoImb(ActionEvent event) throws IOException {
        int idriga = table_2.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_2.remove(idriga);
            table_2.setItems(lista_2);
            table_2.refresh();
            double qta_imb = 0d;
            for (int i = 0; i < lista_2.size(); i++) {
                qta_imb = lista_2.get(i).getColumn_qtaL() + qta_imb;
            }
            editText_qtalitritotimbottigliati_imb.setText(util.MyMathRound(qta_imb, 3) + "");
            String val = editText_qtalitritotsfusi_imb.getText();
            String val2 = editText_qtalitritotimbottigliati_imb.getText();
            double qta = Double.parseDouble(val) - Double.parseDouble(val2);
            editText_qtalitricali_imb.setText(util.MyMathRound(qta, 3) + "");
        }
    }

    @FXML
    private void btnAddVaso_imb(ActionEvent event) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        CertificazioneComboBox val = (CertificazioneComboBox) cmb_idoneita1.getSelectionModel().getSelectedItem();
        String num_prot = "";
        String ente_cert = "";
        String data_ido = "";

        if (val != null) {
            num_prot = val.getCodice();
            ente_cert = val.getEntecert();
            data_ido = val.getDescrizione();
        }
        String prodotto = editText_prodotto1.getText().trim();

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Vasca");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchVasca_2 controller = loader.<SearchVasca_2>getController();
        HashMap lis = util.getParameters();
        boolean GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
        if (GESTIONE_VASCHE == true) {
            controller.setSearchCaricoScarico("WHERE giacenza>0 AND  cod_tipo_vino='" + prodotto + "'  AND num_prot_ido='" + num_prot + "' AND data_ido='" + data_ido + "' AND ente_cert='" + ente_cert + "'  AND a.azienda='" + GLOBAL_AZIENDA + "' AND a.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + GLOBAL_ICQRF + "' AND a.cod_committente='" + GLOBAL_CODCOMM + "' GROUP BY a.id,a.cod_tipo_vino ");
        } else {
            controller.setSearch(" GROUP BY codice_vaso ","");
        }
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();
        if (listas != null) {
            for (int o = 0; o < listas.size(); o++) {
                String codiceS = listas.get(o).getColumn_codice_vaso();
                String descr = listas.get(o).getColumn_descr_vaso();
                Double capacita = listas.get(o).getColumn_capacita();
                Double residuo = listas.get(o).getColumn_residuo();
                Double giacenza = listas.get(o).getColumn_esi();
                int id = listas.get(o).getColumn_id();
                if (!codiceS.equals("")) {
                    int s = 0;
                    for (int i = 0; i < lista_1.size(); i++) {
                        if (lista_1.get(i).getColumn_codiceVasca().equals(codiceS)) {
                            s++;
                        }
                    }
                    if (s == 0) {
                        String sian = ricerca.getSianAnaProdotto(prodotto);
                        String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
                        String um = ricerca.getUMfromCategoriaProdotto(categoria);
                        double massa = 0d;
                        if (!sian.contains("#ERR")) {
                            JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject obj = ar.getJSONObject(i);
                                massa = obj.getDouble("sian_massa_volumica");
                            }
                        }

                        // Weight from the density when a plausible one is known, otherwise the quantity as is
                        double kg = 0d;
                        if (massa > 0 && massa < 99) {
                            kg = massa * giacenza;
                        } else {
                            kg = giacenza;
                        }
                        lista_1.add(new ColumnTablePoolCompleta(id, "", "", codiceS, descr, util.MyMathRound(giacenza, 3), util.MyMathRound(residuo, 3), num_prot, num_prot, num_prot, codiceS, null, util.MyMathRound(giacenza, 3), util.MyMathRound(kg, 3), true, codiceS, num_prot, null, null, prodotto, descr, prodotto, 0.0, num_prot, um, um, num_prot, num_prot, categoria, num_prot, num_prot, categoria,capacita));
                        table_1.setItems(lista_1);
                        Double litri = 0d;
                        for (int i = 0; i < lista_1.size(); i++) {
                            litri = lista_1.get(i).getColumn_qtaL() + litri;
                        }

                        editText_qtalitritotsfusi_imb.setText(util.MyMathRound(litri, 3) + "");
                        Double qtaimb = 0d;
                        Double cali = 0d;
                        if (editText_qtalitritotimbottigliati_imb.getText().equals("")) {
                            qtaimb = 0d;
                            editText_qtalitricali_imb.setText("0.0");
                        } else {
                            qtaimb = Double.parseDouble(editText_qtalitritotimbottigliati_imb.getText());
                            if (litri >= qtaimb) {
                                cali = litri - qtaimb;
                                editText_qtalitricali_imb.setText(util.MyMathRound(cali, 3) + "");
                            } else {
                                editText_qtalitricali_imb.setText("0.0");
                            }
                        }
                    } else {
                        toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                    }
                }
            }
        }

    }

    @FXML
    private void btnDeleteVaso_imb(ActionEvent event) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        int idriga = table_1.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_1.remove(idriga);
            if (lista_fascette.size() > 0) {
                lista_fascette.remove(idriga);
            }
            table_1.setItems(lista_1);
            table_1.refresh();
            double qta_va = 0d;
            for (int i = 0; i < lista_1.size(); i++) {
                String prodotto = lista_1.get(i).getColumn_prodotto();

                String sian = ricerca.getSianAnaProdotto(prodotto);
                String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = ricerca.getUMfromCategoriaProdotto(categoria);

                String massa = "";
                if (!sian.contains("#ERR")) {
                    JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                    for (int o1 = 0; o1 < ar.length(); o1++) {
                        JSONObject obj = ar.getJSONObject(o1);

                        massa = obj.getDouble("sian_massa_volumica") + "";
                    }
                }

                if (um.toLowerCase().equals("l")) {
                    qta_va = lista_1.get(i).getColumn_qtaL() + qta_va;
                } else {
                    qta_va = lista_1.get(i).getColumn_qtaL() * Double.parseDouble(massa) + qta_va;
                }
            }
            editText_qtalitritotsfusi_imb.setText(util.MyMathRound(qta_va, 3) + "");
            String val = editText_qtalitritotsfusi_imb.getText();
            String val2 = editText_qtalitritotimbottigliati_imb.getText();
            if (val.equals("")) {
                val = "0.0";
            }
            if (val2.equals("")) {
                val2 = "0.0";
            }
            double qta = Double.parseDouble(val) - Double.parseDouble(val2);
            editText_qtalitricali_imb.setText(util.MyMathRound(qta, 3) + "");
        }
    }

    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if ((resultim.isPresent()) && (resultim.get().trim().trim().equals("PROCEDI"))) {
                lancioElimina(oper);
            }
        }
    }

    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {
                String br = util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {

            editText_prodotto1.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {
        }
    }

    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = loader.<RicercaStampaOperazioneController>getController();
            controller.setOperazione("IM");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();
            if (resultJSON.equals("")) {
                editText_prodotto1.setEditable(true);
                refreshLista();
            } else {
                String r = "";
                JSONArray arrayJson;
                if (!resultJSON.equals("#ERR:")) {
                    lista_operazioni.clear();
                    arrayJson = jsonUtil.strJsonToJSONArray(resultJSON);
                    JSONObject rec;
                    String currentDate;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            rec = arrayJson.getJSONObject(i);
                            currentDate = util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
                        } catch (JSONException | ParseException ex) {
                            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }
                    table_operazioni.setItems(lista_operazioni);
                } else {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    private void lancio() {
        try {
            HashMap lis = util.getParameters();
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if ((flag_modifica == true) && (RICHIESTA_DOCMEXAL_MODIFICA == true)) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                if (result.isPresent() && result.get() == ButtonType.OK) {
                    flg_richiestamodificamexaldoc = true;
                }
            } else {
                flg_richiestamodificamexaldoc = false;
            }
            wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification((result) -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                    try {
                        util.writeLog(h);
                    } catch (IOException ex1) {
                        Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                } else {
                    try {
                        toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                        resetta();
                        clearCampi();
                        editText_prodotto1.setEditable(true);
                        flag_modifica = false;
                        clearCampi();
                        resetta();
                        refreshLista();
                    } catch (JSONException ex1) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                }
               wd = null;
            });

            // The save runs in the background; errors are reported through labelWord
            wd.exec("123", inputParam -> {
                try {
                    salva();
                } catch (Exception ex1) {
                    wd.labelWord = "#ERR:" + ex1.toString();
                }
                return 1;
            });
        } catch (IOException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
