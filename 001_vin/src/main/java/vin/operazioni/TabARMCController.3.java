package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchVasca_2;

public class TabARMCController implements Initializable {

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescr3;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_3;
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    boolean GESTIONE_VASCHE = false;
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

    Integer WBS_SHOW_LISTE_OPERAZIONI=0;

    /**
     * Escapes a value for use inside a single-quoted SQL literal: each backslash is doubled first,
     * then each single quote is doubled. The order matters, because doubling quotes first would
     * leave no backslash to protect. Example: O'Reilly\x becomes O''Reilly\\x.
     */
    private static String sqlLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
   
    public void refreshLista() throws JSONException
    {
        lista_operazioni.clear();
        // The list is replaced by a new instance, so the clear() above only empties the old list
        // object. The table is re-bound on the next line for that reason. The second argument is
        // the negated WBS_SHOW_LISTE_OPERAZIONI, so the default value 0 is passed as 0.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("AR",-WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * <b>Metodo che viene scatenato alla pressione del bottone "check doc. mexal" che permette di controllare i dovumenti mexal colegati al carico.</b><br><br>
     *
     *
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List<String> strSQL = new ArrayList<String>();
                List<String> tipoSQL = new ArrayList<String>();
                List<Boolean> lastID = new ArrayList<Boolean>();
                strSQL = new ArrayList<String>();
                tipoSQL = new ArrayList<String>();
                lastID = new ArrayList<Boolean>();
                lastID.add(false);
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx"
                        + " WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
                // The query is sent to the server with the prefix "dbInteraction#@". A reply that
                // contains "#ERR:" is shown as it is, in an error dialog.
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<String>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    // The printed form of the list is used as text: the brackets and every comma
                    // are removed. A comma inside a field value is also lost. Each entry already
                    // ends with a newline.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
        } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }
    /**
     * <b>Metodo che viene scatenato alla pressione del bottone per aggiungere una nuova vasca.</b><br><br>
     *
     *
     */
    @FXML
    void btnAddCarico3(ActionEvent event) {
        try {
            List<Integer> id_vasca = new ArrayList<Integer>();
            for (int i = 0; i < lista_1.size(); i++) {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                // A tank in lista_1 whose stock equals the quantity entered for it becomes empty
                // after the operation. Its id is collected so the tank search below also lists it,
                // next to the tanks that are already empty (giacenza=0).
                if (val == val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            String prodotto = editText_prodotto3.getText().trim();
            if (!prodotto.equals("")) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchVasca_2 controller2 = loader.getController();
                HashMap map = FXMLDocumentController.util.getParameters();
                // This local variable hides the field of the same name and is read from the
                // parameters on every call. A missing key makes the cast to boolean throw a
                // NullPointerException, which the catch clause does not handle.
                boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
                if (GESTIONE_VASCHE) {
                    // The filter starts from empty tanks and adds each collected id with OR.
                    // Example: ids 4 and 9 give " WHERE giacenza=0  OR id=4  OR id=9 ".
                    String src = " WHERE giacenza=0 ";
                    for (int i = 0; i < id_vasca.size(); i++) {
                        src = src + " OR id=" + id_vasca.get(i) + " ";
                    }
                    // The second filter uses sqlLiteral so that a quote in the product code cannot
                    // end the literal early.
                    controller2.setSearch(src, " WHERE ((residuo>0 AND a.cod_tipo_vino='" + sqlLiteral(prodotto) + "' AND  a.flg_gruppo=0) OR (residuo>0 AND a.flg_gruppo=1)) GROUP BY codice_vaso ");
                } else {
                    controller2.setSearch(" GROUP BY codice_vaso ", "");
                }
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                if (listas != null) {
                    for (int o = 0; o < listas.size(); o++) {
                        String codiceV = listas.get(o).getColumn_codice_vaso();
                        String descrV = listas.get(o).getColumn_descr_vaso();
                        Double capacitaV = listas.get(o).getColumn_capacita();
                        Double residuoV = listas.get(o).getColumn_residuo();
                        Double giacenzaV = listas.get(o).getColumn_esi();
                        int idV = listas.get(o).getColumn_id();
                        if (!codiceV.equals("")) {
                            // Counts the rows in lista_3 that already use this tank code. Any
                            // value other than 0 means the tank is a duplicate, and only a toast
                            // is shown.
                            int s = 0;
                            for (int i = 0; i < lista_3.size(); i++) {
                                if (lista_3.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                    s++;
                                }
                            }
                            if (s == 0) {
                                boolean rer = false;
                                for (int i = 0; i < lista_1.size(); i++) {
                                    if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                        rer = true;
                                    }
                                }
                                // When the same tank is also listed in lista_1 (the outgoing
                                // tanks), its stock is reduced by the quantity taken out. One row
                                // is added to lista_3 for each matching lista_1 row.
                                if (rer) {
                                    for (int i = 0; i < lista_1.size(); i++) {
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                            // giacenzaV carries over from one loop pass to the
                                            // next. If several lista_1 rows share the code, each
                                            // subtraction builds on the previous one.
                                            giacenzaV = giacenzaV - lista_1.get(i).getColumn_qtaL();
                                            // The residual is rounded to 3 decimals and equals
                                            // capacity + qtaL/100. Example: capacity 50 and qtaL
                                            // 200 give (5000+200)/100 = 52.0.
                                            double residuo = FXMLDocumentController.util.MyMathRound(((capacitaV * 100) + lista_1.get(i).getColumn_qtaL()) / 100, 3);
                                            lista_3.add(
                                                    new ColumnTablePoolCompleta(idV, prodotto, prodotto, codiceV, descrV,
                                                            giacenzaV, residuo, codiceV, codiceV, codiceV, codiceV,
                                                            null, 0, 0, true, codiceV, codiceV,
                                                            null, null, prodotto, descrV, prodotto,
                                                            0, codiceV, codiceV, codiceV, codiceV, codiceV, codiceV, "", "", "", capacitaV)
                                            );
                                        }
                                    }
                                } else {
                                    lista_3.add(
                                            new ColumnTablePoolCompleta(idV, prodotto, prodotto, codiceV, descrV,
                                                    giacenzaV, residuoV, codiceV, codiceV, codiceV, codiceV,
                                                    null, 0, 0, true, codiceV, codiceV,
                                                    null, null, prodotto, descrV, prodotto,
                                                    0, codiceV, codiceV, codiceV, codiceV, codiceV, codiceV, "", "", "", capacitaV)
                                    );
                                }
                                table_3.setItems(lista_3);
                            } else {
                                FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    /**
     * <b>Metodo che viene scatenato alla pressione del bottone per aggiungere una nuova vasca.</b><br><br>
     *
     *
     */
    @FXML
    void btnAddScarico1(ActionEvent event) {
        try {
            String prodotto = editText_prodotto1.getText().trim();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchVasca_2 controller = loader.getController();
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            if (GESTIONE_VASCHE) {
                // Only tanks that hold stock of the typed product are offered. The first filter is
                // left empty in this mode.
                controller.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + sqlLiteral(prodotto) + "' ");
            } else {
                controller.setSearch(" GROUP BY codice_vaso ", "");
            }
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();
            if (listas != null) {
                for (int o = 0; o < listas.size(); o++) {
                    String codiceV = listas.get(o).getColumn_codice_vaso();
                    String descrV = listas.get(o).getColumn_descr_vaso();
                    Double capacitaV = listas.get(o).getColumn_capacita();
                    Double residuoV = listas.get(o).getColumn_residuo();
                    Double giacenzaV = listas.get(o).getColumn_esi();
                    int idV = listas.get(o).getColumn_id();
                    // Rows with an empty tank code are skipped silently.
                    if (!codiceV.equals("")) {
                        int s = 0;
                        for (int i = 0; i < lista_1.size(); i++) {
                            if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                s++;
                            }
                        }
                        if (s == 0) {
                            // In this constructor call the capacity goes into the slot that
                            // lista_3 and lista_2 use for the residual, and residuoV goes into the
                            // last slot. Code that reads these columns has to respect this
                            // per-list order.
                            lista_1.add(new ColumnTablePoolCompleta(idV, prodotto, "", codiceV, descrV, giacenzaV, capacitaV, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0., 3), FXMLDocumentController.util.MyMathRound(0., 3), true, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", residuoV));
                            table_1.setItems(lista_1);
                        } else {
                            FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                        }
                    }
                }
            }
        } catch (IOException | JSONException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    /**
     * <b>Metodo che viene scatenato alla pressione del bottone "crea" permette di creare un nuovo prodotto in anagrafica prodotti.</b><br><br>
     *
     *
     */
    @FXML
    void btnCrea(ActionEvent event) {
        try {
            String prodotto1 = editText_prodotto1.getText().trim();
            // Nothing happens when the product field is empty.
            if (!prodotto1.equals("")) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent rootLayout = loader.load();
                Scene scene = new Scene(rootLayout);
                Stage stage = new Stage();
                stage.setTitle("ANAGRAFICA PRODOTTI");
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/registry.png")));
                stage.setScene(scene);
                AnagProdottiController controller = loader.getController();
                controller.setMyPrimaryStage(stage);
                controller.setTipoVinoCrea(prodotto1);
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setMaximized(true);
                stage.setResizable(true);
                stage.showAndWait();
                // showAndWait has already returned at this point. The getters below read whatever
                // the product dialog left in its controller.
                stage.close();
                String codice = controller.getCodiceTipoVino();
                controller.getAttocert();
                // A non-empty code locks editText_prodotto3 to the newly created product. An empty
                // code, for example when the dialog is cancelled, clears both fields and unlocks
                // the field again.
                if (!codice.equals("")) {
                    editText_prodotto3.setText(codice);
                    editText_prodottodescr3.setText(controller.getDescrizioneTipoVino());
                    editText_prodotto3.setEditable(false);
                } else {
                    editText_prodotto3.setText("");
                    editText_prodottodescr3.setText("");
                    editText_prodotto3.setEditable(true);
                }
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    /**
     * <b>Metodo che viene scatenato alla pressione del bottone insieme alle vasche 1 per eliminare una vasca dalla lista.</b><br><br>
     *
     *
     */
    @FXML
    void btnDelete1(ActionEvent event) {
        int idriga = table_1.getSelectionModel().getSelectedIndex();
        // getSelectedIndex returns -1 when no row is selected. Removing by index relies on the
        // table showing lista_1 unsorted and in the same order.
        if (idriga != -1) {
            lista_1.remove(idriga);
            table_1.setItems(lista_1);
            table_1.refresh();
        }
    }
    /**
     * <b>Metodo che viene scatenato alla pressione del bottone insieme alle vasche 3 per eliminare una vasca dalla lista.</b><br><br>
     *
     *
     */
    @FXML
    void btnDelete3(ActionEvent event) {
        int idriga = table_3.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_3.remove(idriga);
            table_3.setItems(lista_3);
            table_3.refresh();
        }
    }
    /**
     * <b>Metodo che viene scatenato alla pressione del bottone insieme alle vasche 2 che permette di aggiungere una vasca alla lista.</b><br><br>
     *
     *
     */
    @FXML
    void btnAggiungi2(ActionEvent event) {
        try {
            String prodotto = editText_prodotto2.getText().trim();
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            // The lookups run before the empty-product check, so they also run when the field is
            // blank.
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0;
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    // When the result holds several records, only the last sian_massa_volumica is
                    // kept.
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                // Tanks can be picked only for products measured in litres, or in kg with a known
                // density above 0. Any other product is added as a single row without a tank.
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = loader.getController();
                    if (GESTIONE_VASCHE) {
                        controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + sqlLiteral(prodotto) + "'  GROUP BY codice_vaso ");
                    } else {
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    if (listas != null) {
                        for (int o = 0; o < listas.size(); o++) {
                            String codiceV = listas.get(o).getColumn_codice_vaso();
                            String descrV = listas.get(o).getColumn_descr_vaso();
                            Double capacitaV = listas.get(o).getColumn_capacita();
                            Double residuoV = listas.get(o).getColumn_residuo();
                            Double giacenzaV = listas.get(o).getColumn_esi();
                            int idV = listas.get(o).getColumn_id();
                            if (!codiceV.equals("")) {
                                int s = 0;
                                for (int i = 0; i < lista_2.size(); i++) {
                                    if (lista_2.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                        s++;
                                    }
                                }
                                if (s == 0) {
                                    lista_2.add(new ColumnTablePoolCompleta(idV, prodotto, "", codiceV, descrV, giacenzaV, residuoV, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0., 3), FXMLDocumentController.util.MyMathRound(0., 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", capacitaV));
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                } else {
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza = 0.;
                    // When there are several records, only the last "litri" value is kept. A bad
                    // record shows an error and the loop moves on to the next record.
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    // This row has id 0 and an empty tank code. Because of that, the duplicate
                    // check above never matches it, and pressing the button again adds another
                    // such row. No setItems call follows, so the row is shown only if table 2 is
                    // already bound to lista_2.
                    lista_2.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0., "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0., 3), FXMLDocumentController.util.MyMathRound(0., 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                }
            }
        } catch (IOException | JSONException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

}
