package vin.operazioni;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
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
import javafx.scene.control.Alert;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

public class TabDOLCController implements Initializable {

    @FXML
    private StackPane stackmaster;
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodotto1;

    boolean GESTIONE_VASCHE = false;

    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    int idRowSelected = 0;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    WorkIndicatorDialog wd = null;

    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            //MODIFICA
            editText_prodotto1.setEditable(false);
            editText_prodotto3.setEditable(false);
            clearCampi();
            resetta();
            wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification((result) -> {
                // Failures are detected only through the "#ERR" marker in the dialog label text.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                wd = null;
            });
            wd.exec("123", inputParam -> {

                try {
                    // The selected id is stored from inside the background task, before modifica
                    // runs with it.
                    idRowSelected = oper.getColumn_id();
                    modifica(idRowSelected);
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });

        }
    }

    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        // The sign of WBS_SHOW_LISTE_OPERAZIONI is flipped before it is passed. The call returns a
        // new list object, so the table must be rebound to it.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("DO", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                // Only the document fields are read for the selected operation, and the id is
                // concatenated as a number.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                // The server signals failure with "#ERR:" in the reply, and that reply is then
                // shown as is.
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " "+FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))+"\n");
                    }
                    // The list's brackets and separators are stripped so that each document shows
                    // on its own line. Any comma inside a value is removed as well.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }

            }
        } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }

    }

    @FXML
    void btnAggiungi2(ActionEvent event) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchProdottoController_2 controller = loader.<SearchProdottoController_2>getController();
        // Product search is limited to physical state '1' and the listed product categories, cast
        // to numbers so that values with leading zeros still match.
        controller.setSearch("", " AND a.sian_cod_stato_fisico='1' AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=7)"
                + "     OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9)"
                + "  OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11)"
                + "    )", "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        String descr = controller.getDesString();
        controller.getAttoCert();
        controller.getAnno();
        controller.getCapacita();
        controller.getID();
        stage.close();
        // An empty code means the product dialog was closed without choosing a product, so nothing
        // is added.
        if (!codice.equals("")) {
            HashMap map = FXMLDocumentController.util.getParameters();
            // This local flag hides the field of the same name. The parameter map must hold a
            // Boolean under this key, because unboxing a null throws NullPointerException.
            boolean GESTIONE_VASCHE = (Boolean) map.get("GESTIONE_VASCHE");

            String prodotto = codice;
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0;
            if (!prodotto.equals("")) {
                // If the lookup returned an error, massa stays 0, which sends kg products to the
                // stock-only branch.
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        // When several records come back, the last one's density wins.
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }

                // litres, or kg with a known density: pick the product per tank
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                    loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stages = new Stage();
                    stages.setMaximized(false);
                    stages.setTitle("Vasca");
                    stages.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = loader.<SearchVasca_2>getController();
                    FXMLDocumentController.util.getParameters();
                    wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification((result) -> {
                        System.out.println(result);
                        if (wd.labelWord.contains("#ERR")) {
                            FXMLDocumentController.util.alertWindow(stackmaster, wd.labelWord,"ERRORE", "ERRORE");
                        }

                        // wd is cleared before the modal wait, so a new WorkIndicatorDialog can be
                        // created while this one's dialog is open.
                        wd = null;

                        // The tank dialog is shown only when the background task ends, so the
                        // search set in exec has already run when the user sees it.
                        stages.initModality(Modality.APPLICATION_MODAL);
                        stages.setResizable(false);
                        stages.showAndWait();

                        List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {
                                String codicev = listas.get(o).getColumn_codice_vaso();
                                String descrv = listas.get(o).getColumn_descr_vaso();
                                Double capacitav = listas.get(o).getColumn_capacita();
                                Double residuo = listas.get(o).getColumn_residuo();
                                Double giacenza1 = listas.get(o).getColumn_esi();
                                int idv = listas.get(o).getColumn_id();

                                if (!codicev.equals("")) {
                                    int s = 0;
                                    for (int i = 0; i < lista_2.size(); i++) {
                                        if (lista_2.get(i).getColumn_codiceVasca().equals(codicev)) {
                                            s++;
                                        }
                                    }
                                    // A tank is added only when its code is not yet in lista_2. A
                                    // repeated pick shows a toast and changes nothing.
                                    if (s == 0) {
                                        // If the same tank code appears more than once in lista_1,
                                        // each match is applied in turn, each on top of the
                                        // residue already adjusted.
                                        for (int i = 0; i < lista_1.size(); i++) {
                                            if (lista_1.get(i).getColumn_codiceVasca().equals(codicev)) {
                                                Double litris = lista_1.get(i).getColumn_qtaL();
                                                // The tank's residue is scaled by 100, the litres
                                                // already booked for it in lista_1 are added, and
                                                // the sum is scaled back. For example, residuo 5.00
                                                // and litris 300 give 500 + 300 = 800, so 8.00.
                                                // Every step rounds HALF_UP to 2 decimals.
                                                BigDecimal ref = new BigDecimal(residuo).multiply(new BigDecimal(100)).add(new BigDecimal(litris)).setScale(2, RoundingMode.HALF_UP);
                                                residuo = ref.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).doubleValue();
                                                // Free space is recomputed from the adjusted residue
                                                // as (capacity - residue) * 100. For example,
                                                // capacity 10 and residue 8 give 200. This
                                                // overwrites the stock value that came from the
                                                // dialog.
                                                giacenza1 = new BigDecimal(capacitav).subtract(new BigDecimal(residuo)).multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).doubleValue();
                                            }
                                        }
                                        // Tank rows carry the tank id, the adjusted stock and
                                        // residue, the flag set to true and the capacity as the
                                        // last argument.
                                        lista_2.add(new ColumnTablePoolCompleta(idv, prodotto, "", codicev, descrv, giacenza1, residuo, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", capacitav));
                                        table_vasca2.setItems(lista_2);
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE","INFORMAZIONE");
                                    }
                                }
                            }
                        }

                    });
                    wd.exec("123", inputParam -> {
                        try {
                            // With tank management on, only tanks holding this product with stock
                            // above zero are offered. They must also have empty IDO protocol,
                            // certifying body and IDO date, and match the global company,
                            // sub-company, ICQRF and customer keys.
                            if (GESTIONE_VASCHE) {
                                controller2.setSearchCaricoScarico("WHERE giacenza>0 AND  cod_tipo_vino='" + sqlText(prodotto) + "'  AND  num_prot_ido=''"
                                        + " AND ente_cert='' AND data_ido=''"
                                        + " AND a.azienda='" + sqlText(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND a.sotto_az='" + sqlText(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "'"
                                        + " AND a.icqrf='" + sqlText(FXMLDocumentController.GLOBAL_ICQRF) + "' AND a.cod_committente='" + sqlText(FXMLDocumentController.GLOBAL_CODCOMM) + "'  GROUP BY a.id,a.cod_tipo_vino ");
                            } else {
                                // Without tank management, every tank is offered, one row per tank
                                // code.
                                controller2.setSearch(" GROUP BY codice_vaso ", "");
                            }
                        } catch (JSONException ex) {

                        }
                        return 1;
                    });

                    //cerca vasca
                } else {
                    // For products not tracked per tank, the stock is read directly. Only the last
                    // record's litres are kept, and an empty result leaves 0.
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza = 0d;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    // Rows not tied to a tank have id 0, an empty tank code, the flag set to false
                    // and capacity 0.
                    lista_2.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza, 0.0, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", 0.0));
                    table_vasca2.setItems(lista_2);
                }

            }
        }
    }

    /**
     * Makes a value fit inside a single-quoted SQL literal. Backslashes are doubled and quotes are
     * doubled, so O'Neil becomes O''Neil. A null value becomes the text "null" through
     * String.valueOf.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    @FXML
    void btnElimina2(ActionEvent event) {
        try {
            int idriga = table_vasca2.getSelectionModel().getSelectedIndex();
            // The selected index is -1 when no row is selected, and then nothing is removed.
            if (idriga != -1) {
                lista_2.remove(idriga);
                table_vasca2.setItems(lista_2);
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }


}
