package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

public class TabBABSController implements Initializable {

    //<editor-fold defaultstate="collapsed" desc="@FXML">
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    public  TextField editText_prodotto3;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca3;
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ListProgramma">
    boolean GESTIONE_VASCHE = false;
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_ente = FXCollections.observableArrayList();
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="table2">
    @FXML
    void btnAggiungi2(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.<SearchProdottoController_2>getController();
            HashMap parameters = FXMLDocumentController.util.getParameters();
            // This local hides the field of the same name; the value always comes from the shared
            // parameters, so the key must be present, since casting a missing value to boolean
            // throws.
            boolean GESTIONE_VASCHE = (boolean) parameters.get("GESTIONE_VASCHE");
            String filtro = "";
            if (GESTIONE_VASCHE) {
                filtro = ">0";
            }
            // Restricts the product search to physical state 0 or 1 and to the listed category
            // ranges, with the bounds inclusive. The third argument adds the ">0" stock filter
            // only when tank management is on.
            controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1 || CAST(a.sian_cod_stato_fisico AS UNSIGNED)=0) " + 
                    "AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=102) " + 
                "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=113 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=117) " + 
                "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=125) " + 
                "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=201 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=209) ) ", filtro);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            // The dialog has closed by now; an empty code means nothing was chosen and the method
            // ends without changes.
            String prodotto = controller.getCodice();
            String descrd = controller.getDesString();
            // These return values are discarded; the calls only read state from the dialog
            // controller.
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();
            stage.close();
            if (!prodotto.equals("")) {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa = 0;
                // Always true here, since the outer check already excluded an empty code.
                if (!prodotto.equals("")) {
                    if (!sian.contains("#ERR")) {
                        JSONArray jsonArray = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // If the lookup returns several records, the last one's density wins;
                            // it stays 0 when the lookup fails or is empty, which sends kg
                            // products to the tank-less branch.
                            massa=obj.getDouble("sian_massa_volumica");
                        }
                    }
                    // Branch on unit of measure: a product measured neither in litres nor in kg
                    // with a positive density gets one row with no tank (id 0, empty tank code);
                    // litres, or kg with a known density, go through tank selection instead.
                    if (!um.toLowerCase().equals("l") && (!um.toLowerCase().equals("kg") || !(massa > 0))) {
                        JSONArray arrayJson=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                        Double giacenza=0D;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec = arrayJson.getJSONObject(i);
                                // Only the last record's "litri" is kept, not a sum; a record that
                                // fails to parse is reported and the previous value stays. With no
                                // records the stock is 0.
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }
                        lista_2.add(new ColumnTablePoolCompleta(
                                0,
                                prodotto,
                                "",
                                "",
                                "",
                                giacenza,
                                Double.valueOf(0),
                                "",
                                "",
                                "",
                                "",
                                null,
                                FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                false,
                                "", "", null, null, 
                                "", "", "", Double.valueOf(0), "", "", "", "", 
                                "0.0","0.0", "", "", "", Double.valueOf(0)
                        ));
                    } else {
                        // Reuses the local loader and stage variables; the product dialog was
                        // already closed above.
                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVasca_2 controller2 = loader.<SearchVasca_2>getController();
                        if (GESTIONE_VASCHE) {
                            // With tank management on, only tanks already holding this product
                            // with positive stock are listed; the quote doubling keeps the code
                            // inside its literal.
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("'", "''") + "' GROUP BY codice_vaso ");
                        } else {
                            controller2.setSearch(" GROUP BY codice_vaso ", "");
                        }
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                        // A null list means the tank dialog returned no selection.
                        if (listas != null) {
                            for (int j = 0; j < listas.size(); j++) {
                                String codice = listas.get(j).getColumn_codice_vaso();
                                String descr = listas.get(j).getColumn_descr_vaso();
                                Double capacitav = listas.get(j).getColumn_capacita();
                                Double residuo = listas.get(j).getColumn_residuo();
                                Double giacenza = listas.get(j).getColumn_esi();
                                int idVasca = listas.get(j).getColumn_id();
                                // A selected row with an empty tank code is skipped without
                                // notice.
                                if (!codice.equals("")) {
                                    int count = 0;
                                    for (int i = 0; i < lista_2.size(); i++) {
                                        // A tank is added at most once per table, matched on tank
                                        // code; each duplicate selected triggers its own notice
                                        // and is not added.
                                        if (lista_2.get(i).getColumn_codiceVasca().equals(codice)) {
                                            count++;
                                        }
                                    }
                                    if (count == 0) {
                                        // Tank rows carry the chosen product's description, tank
                                        // stock, residual and capacity, and their flag is true,
                                        // unlike the tank-less row above, which is false.
                                        lista_2.add(new ColumnTablePoolCompleta(
                                                    idVasca,
                                                    prodotto,
                                                    descrd,
                                                    codice,
                                                    descr,
                                                    giacenza,
                                                    residuo,
                                                    "",
                                                    "",
                                                    "",
                                                    "",
                                                    null,
                                                    FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                                    FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                                    true,
                                                    "", "", null, null, 
                                                    "", "", "", Double.valueOf(0), "", "", "", "", 
                                                    "0.0","0.0", "", "", "", capacitav
                                            ));
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            // Any load, URI or JSON failure during either dialog ends the whole action with an
            // alert; rows added before the failure stay.
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    @FXML
    void btnElimina1(ActionEvent event) {
        try {
            //<editor-fold defaultstate="collapsed" desc="btnElimina">
            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
            // -1 means no row is selected; removing by index keeps the list and the table view in
            // step.
            if (idriga != -1) {
                lista_1.remove(idriga);
                // Forces the view to redraw rows after removal.
                table_vasca1.refresh();
            }
            //</editor-fold>
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="incroce">
    @FXML
    void btnAggiungi3(ActionEvent event) {
        try {
            //<editor-fold defaultstate="collapsed" desc="btnAggiungi3">
            // vasche completamente svuotate nella tabella 1: restano selezionabili
            List<Integer> id_vasca = new ArrayList<Integer>();
            for (int i = 0; i < lista_1.size(); i++) {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                if (val == val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            HashMap map = FXMLDocumentController.util.getParameters();
            // Read fresh on every click, shadowing the field; a missing key makes the cast throw.
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
            // The code is trimmed before use; if empty, the remote lookups still run, but no row
            // is added.
            String prodotto = editText_prodotto3.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0;
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray jsonArray = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // The last record's density wins; 0 means no usable density.
                        massa=obj.getDouble("sian_massa_volumica");
                    }
                }
                // Same split as in table 2: a product neither in litres nor in kg with a positive
                // density becomes a single tank-less row; otherwise the user picks tanks.
                if (!um.toLowerCase().equals("l") && (!um.toLowerCase().equals("kg") || !(massa > 0))) {
                    JSONArray arrayJson=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza=0D;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // Keeps the last record's litres only; a bad record leaves the
                            // previous value in place.
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    lista_3.add(new ColumnTablePoolCompleta(
                                0,
                                prodotto,
                                "",
                                "",
                                "",
                                giacenza,
                                Double.valueOf(0),
                                "",
                                "",
                                "",
                                "",
                                null,
                                FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                true,
                                "", "", null, null, 
                                "", "", "", Double.valueOf(0), "", "", "", "", 
                                "", "", "", "", "", Double.valueOf(0)
                        ));
                } else {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = loader.<SearchVasca_2>getController();
                    if (GESTIONE_VASCHE == true) {
                        // Destination tanks are empty ones plus the ids collected above, for
                        // example " WHERE giacenza=0  OR id=4  OR id=9  GROUP BY codice_vaso". The
                        // second filter allows tanks with room left that either hold this product
                        // or are flagged as a group.
                        String src = " WHERE giacenza=0 ";
                        for (int i = 0; i < id_vasca.size(); i++) {
                            src += " OR id=" + id_vasca.get(i) + " ";
                        }
                        src += " GROUP BY codice_vaso";
                        // Quotes in the product code are doubled so the code stays a single SQL
                        // string literal.
                        controller2.setSearch(src, " WHERE (residuo>0 AND cod_tipo_vino='" + prodotto.replace("'", "''") + "' AND flg_gruppo='0') OR (residuo>0 AND flg_gruppo='1') GROUP BY codice_vaso ");
                    } else {
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    if (listas != null) {
                        for (int j = 0; j < listas.size(); j++) {
                            String codice = listas.get(j).getColumn_codice_vaso();
                            String descr = listas.get(j).getColumn_descr_vaso();
                            Double capacita = listas.get(j).getColumn_capacita();
                            Double  residuo = listas.get(j).getColumn_residuo();
                            Double giacenza = listas.get(j).getColumn_esi();
                            int id = listas.get(j).getColumn_id();
                            if (!codice.equals("")) {
                                int count = 0;
                                for (int i = 0; i < lista_3.size(); i++) {
                                    // Stops the same tank code from appearing twice in table 3.
                                    if (lista_3.get(i).getColumn_codiceVasca().equals(codice)) {
                                        count++;
                                    }
                                }
                                if (count == 0) {
                                    // In table 3 the description field stays empty and the flag is
                                    // true for both kinds of row.
                                    lista_3.add(new ColumnTablePoolCompleta(
                                                id,
                                                prodotto,
                                                "",
                                                codice,
                                                descr,
                                                giacenza,
                                                residuo,
                                                "",
                                                "",
                                                "",
                                                "",
                                                null,
                                                FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                                FXMLDocumentController.util.MyMathRound(Double.valueOf(0), 3),
                                                true,
                                                "", "", null, null, 
                                                "", "", "", Double.valueOf(0), "", "", "", "", 
                                                "", "", "", "", "", capacita
                                        ));
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                }
            }
            //</editor-fold>
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    @FXML
    void btnElimina2(ActionEvent event) {
        try {
            //<editor-fold defaultstate="collapsed" desc="btnElimina">
            int idriga = table_vasca2.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_2.remove(idriga);
                table_vasca2.refresh();
            }
            //</editor-fold>
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    @FXML
    void btnElimina3(ActionEvent event) {
        try {
            //<editor-fold defaultstate="collapsed" desc="btnElimina">
            int idriga = table_vasca3.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_3.remove(idriga);
                table_vasca3.refresh();
            }
            //</editor-fold>
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="utilità">
    private ObservableList<CodiceDescrizione> riempiComboBoxEnteCertificatore() throws JSONException {
        //<editor-fold defaultstate="collapsed" desc="riempiComboBoxEnteCertificatore">
        lista_ente.clear();
        // The first entry is null, presumably an empty choice, so real entities start at index 1.
        lista_ente.add(null);
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[]> arraySet = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        // Company and sub-company values are put straight into the SQL text, unescaped.
        strSQL.add("SELECT id,descrizione FROM ente_certificatore "
                                + "WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ");
        String jsonRequest = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
        // The request is sent as the command name, then "#@", then the JSON payload; a reply
        // containing "#ERR:" is an error text that is shown as-is.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + jsonRequest);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // Numeric ids are stored as strings, for example 7 becomes "7".
                    lista_ente.add(new CodiceDescrizione(rec.getInt("id") + "", rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", data_select);
        }
        // Returns the shared field itself, so later calls clear and refill the same list that
        // earlier callers hold.
        return lista_ente;
        //</editor-fold>
    }
//</editor-fold>

}
