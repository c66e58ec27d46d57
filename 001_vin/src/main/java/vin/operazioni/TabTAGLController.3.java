package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

public class TabTAGLController  implements Initializable {

@FXML
private TableView<ColumnTablePoolCompleta> table_vasca1;

@FXML
public TableView<ColumnTableOperazioniCantina> table_operazioni;

    boolean GESTIONE_VASCHE = false;
    
    WorkIndicatorDialog wd = null;
    
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    

    @FXML
    void btnAggiungi1(ActionEvent event) {
       try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.getController();
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            
            if (GESTIONE_VASCHE) {
                controller.setSearch("", " AND ((CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=1) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=2) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=3) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=5) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=6) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=14) OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)) ))",">0");
            } else {
                controller.setSearch("", " AND ((CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=1) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=2) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=3) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=5) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=6) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=14) OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)) ))","");
            }

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String prodotto = controller.getCodice();
            String descr = controller.getDesString();
            String atto_cert = controller.getAttoCert();
            String categoria = controller.getCategoriaProd();
            controller.getAnno();
            Double capacita = controller.getCapacita();
            controller.getID();
            stage.close();
            if (!prodotto.equals("")) {
                String atto = "";
                CertificazioneComboBox idox = null;
                if (atto_cert.equals("2")) {
                    riempiComboBoxCertificazione(prodotto);
                    idox = choiceInputDialog("Idoneita", "Scegli l\'idoneità", "Idoneita ", items);
                }
                // effectively final copy, used by the lambdas below
                CertificazioneComboBox ido = idox;
                double perc = 0.0;
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                Double massa = FXMLDocumentController.ricerca.getMassaFromProdottoReturn(prodotto);
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                    FXMLLoader loader2 = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage2 = new Stage();
                    stage2.setMaximized(false);
                    stage2.setTitle("Vasca");
                    stage2.setScene(new Scene((Pane) loader2.load()));
                    SearchVasca_2 controller2 = loader2.getController();

                        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                        
                        wd.addTaskEndNotification(result -> {
                            if (wd.labelWord.contains("#ERR")) {
                                        String h = wd.labelWord;
                                        wd = null;
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                            } else {
                            try {
                                    wd = null;
                                    stage2.showAndWait();
                                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                                    if (listas != null) {
                                        for (int o = 0; o < listas.size(); o++) {
                                            String codice = listas.get(o).getColumn_codice_vaso();
                                            String descr_vaso = listas.get(o).getColumn_descr_vaso();
                                            Double capacita_Vaso = listas.get(o).getColumn_capacita();
                                            Double residuo = listas.get(o).getColumn_residuo();
                                            Double giacenza = listas.get(o).getColumn_esi();
                                            int id_vaso = listas.get(o).getColumn_id();
                                            if (!codice.equals("")) {
                                                int s = 0;
                                                for (int i = 0; i < lista_1.size(); i++) {
                                                    if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                                        s = s + 1;
                                                    }
                                                }
                                                CodiceDescrizione ente_cert = null;
                                                if (s == 0) {
                                                    Date dt = null;
                                                    String data_ido = "";
                                                    String num_prot = "";
                                                    String ente = "";

                                                    if (ido != null) {
                                                        num_prot = ido.getCodice();
                                                        data_ido = ido.getDescrizione();
                                                        ente = ido.getEntecert();
                                                        String resw = FXMLDocumentController.ricerca.getIdEnteCertificatore(ido.getEntecert());
                                                        if (!resw.equals("")) {
                                                            ente_cert = new CodiceDescrizione(resw, ido.getEntecert());
                                                        }
                                                    }
                                                    if (!data_ido.equals("")) {
                                                        dt = FXMLDocumentController.util.parseStringToDate(data_ido.replace("-", "/"));
                                                    }
                                                    ColumnTablePoolCompleta pool = new ColumnTablePoolCompleta(id_vaso, prodotto, descr, codice, descr_vaso, giacenza, residuo, atto, "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", num_prot, ente_cert, dt, "", "", "", perc, "", "", "", "", "", "", "", "", "", capacita_Vaso);
                                                    lista_1.add(pool);
                                                    table_vasca1.setItems(lista_1);
                                                } else {
                                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    System.out.println(ex.toString());
                                }
                            }
                        });

                        wd.exec("123", inputParam -> {
                            try {
                                String data_ido = "";
                                String num_prot = "";
                                String ente = "";
                                if (ido != null) {
                                    num_prot = ido.getCodice();
                                    data_ido = ido.getDescrizione();
                                    ente = ido.getEntecert();
                                }
                                if (GESTIONE_VASCHE) {
                                    String str="WHERE giacenza>0 AND  cod_tipo_vino='" + prodotto + "'" + " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' " + " AND  num_prot_ido='" + num_prot + "' AND ente_cert='" + ente + "' AND data_ido='" + data_ido + "' " + " GROUP BY a.id,a.cod_tipo_vino ";
                                    controller2.setSearchCaricoScarico(str);
                                } else {
                                    controller2.setSearch(" GROUP BY codice_vaso ", "");
                                }
                                stage2.initModality(Modality.APPLICATION_MODAL);
                                stage2.setResizable(false);
                            } catch (Exception ex) {

                            }
                            return 1;
                        });

                } else {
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
                    Date dt = null;
                    String data_ido = "";
                    String num_prot = "";
                    String ente = "";
                    CodiceDescrizione ente_cert = null;
                    if (ido != null) {
                        num_prot = ido.getCodice();
                        data_ido = ido.getDescrizione();
                        ente = ido.getEntecert();
                        String resw = FXMLDocumentController.ricerca.getIdEnteCertificatore(ido.getEntecert());
                        if (!resw.equals("")) {
                            ente_cert = new CodiceDescrizione(resw, ido.getEntecert());
                        }
                    }
                    if (!data_ido.equals("")) {
                        dt = FXMLDocumentController.util.parseStringToDate(data_ido);
                    }
                    lista_1.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza, 0.0, atto, "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", num_prot, ente_cert, dt, "", "", "", perc, "", "", "", "", "", "", "", "", "", capacita));
                    table_vasca1.setItems(lista_1);
                }

                table_vasca1.refresh();
            }
        } catch (IOException | URISyntaxException | JSONException | ParseException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    public CertificazioneComboBox choiceInputDialog(String title, String headerText, String contentText,
            ObservableList<CertificazioneComboBox> choices) {
        ChoiceDialog<CertificazioneComboBox> choice = new ChoiceDialog<>(null, choices);
        choice.setResultConverter(buttonType -> _lambda$choiceInputDialog$8(choice, (ButtonType) buttonType));
        choice.setTitle(title);
        choice.setHeaderText(headerText);
        choice.setContentText(contentText);
        Optional<CertificazioneComboBox> result = choice.showAndWait();
        if (result.isPresent()) {
            return choice.getSelectedItem();
        }
        return null;
    }

}
