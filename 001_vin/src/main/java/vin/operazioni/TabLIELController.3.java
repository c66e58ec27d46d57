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
import javafx.scene.control.Alert;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

/**
 * Controller for three product/tank lists (lista_1..lista_3), each backing its own table; rows are
 * ColumnTablePoolCompleta records built here with mostly empty placeholder fields.
 */
public class TabLIELController implements Initializable {
    @FXML
    public TextField editText_prodotto3;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca3;

    /**
     * The field is shadowed by a local of the same name in each add handler, which reads the live
     * value from the parameters map instead, so this field is never consulted there.
     */
    boolean GESTIONE_VASCHE = false;

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();

    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.getController();

            final HashMap lis = FXMLDocumentController.util.getParameters();
            // Unboxing cast: if the parameters map has no "GESTIONE_VASCHE" entry this throws
            // NullPointerException, which the catch below does not handle.
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            String rt = "";
            // With tank management on, the product search gets ">0" so it only offers products
            // that have stock; otherwise the third argument stays empty and adds no condition.
            if (GESTIONE_VASCHE) {
                rt = ">0";
            }

            // Restricts the picker to physical state 1 and the listed category codes; the set
            // differs from btnAggiungi2, so each table accepts a different group of products.
            controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=22) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=14) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21)) ", rt);

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            // Blocks until the picker closes; the getters below read whatever the user chose, with
            // an empty code meaning nothing was chosen.
            stage.showAndWait();

            final String prodotto = controller.getCodice();
            final String descrd = controller.getDesString();
            // These getter results are discarded; only code and description are used.
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();

            stage.close();

            //vasche
            if (!prodotto.equals("")) {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

                JSONArray ar;
                JSONObject obj;

                double massa = 0;
                // Always true here, since the enclosing check already rejected an empty code.
                if (!prodotto.equals("")) {
                    // A lookup result containing "#ERR" is skipped, leaving massa at 0, which
                    // sends "kg" products to the first branch below.
                    if (!sian.contains("#ERR")) {
                        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        // If several records come back, the last one's density wins.
                        for (int i = 0; i < ar.length(); i++) {
                            obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }

                    // Products measured in neither litres nor kilograms, and kilogram products
                    // without a positive density, are not held in tanks: they get a single row
                    // with the stock from giacenzaVino. Litre products, and kg products with
                    // density > 0, go through tank selection instead. Example: um "KG", massa 0
                    // takes this branch; um "kg", massa 1.2 opens the tank picker.
                    if (!um.toLowerCase().equals("l") && (!um.toLowerCase().equals("kg") || !(massa > 0))) {
                        JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);

                        Double giacenza = 0.0;
                        // Each record overwrites giacenza, so only the last record's "litri" is
                        // kept; a bad record shows an error but does not stop the loop.
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                final JSONObject rec = arrayJson.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }

                        // Pseudo-row with id 0, no tank code and flag false; the tank-based rows
                        // below use true. Duplicates of such rows are not checked.
                        lista_1.add(
                                new ColumnTablePoolCompleta(
                                        0, prodotto, "", "", "",
                                        giacenza, 0.0, "", "", "",
                                        "", null,
                                        FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3),
                                        false,
                                        "",
                                        "",
                                        null,
                                        null,
                                        "",
                                        "",
                                        "",
                                        0.0,
                                        "",
                                        "",
                                        "", "", "0.0", "0.0", "", "", "", 0.0)
                        );
                    } else {

                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVasca_2 controller2 = loader.getController();

                        if (GESTIONE_VASCHE) {
                            // Shows only tanks holding stock of this product. The code is escaped
                            // for backslash and quote before being placed inside the quoted SQL
                            // literal, so a product code like O'X does not break the string.
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "' GROUP BY codice_vaso ");
                        } else {
                            // Without tank management, every tank is offered, grouped by tank
                            // code, with no stock filter.
                            controller2.setSearch(" GROUP BY codice_vaso ", "");
                        }

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                        final List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                        // A null list means the tank picker returned no selection; nothing is
                        // added.
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {
                                final String codice = listas.get(o).getColumn_codice_vaso();
                                final String descr = listas.get(o).getColumn_descr_vaso();
                                final Double capacitav = listas.get(o).getColumn_capacita();
                                final Double residuo = listas.get(o).getColumn_residuo();
                                final Double giacenza = listas.get(o).getColumn_esi();
                                final int idd = listas.get(o).getColumn_id();

                                // Entries with an empty tank code are ignored.
                                if (!codice.equals("")) {
                                    int s = 0;
                                    // Counts rows already using this tank code; any match (s > 0)
                                    // rejects the tank with a toast, so each tank appears at most
                                    // once per table. This also compares against pseudo-rows whose
                                    // tank code is "".
                                    for (int i = 0; i < lista_1.size(); i++) {
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                            s++;
                                        }
                                    }
                                    if (s == 0) {
                                        // Row values are taken from the tank: giacenza from
                                        // getColumn_esi, residuo as residual, capacity last; the
                                        // two rounded quantities start at 0.0.
                                        lista_1.add(new ColumnTablePoolCompleta(
                                                idd,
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
                                                null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                                                FXMLDocumentController.util.MyMathRound(0.0, 3),
                                                true,
                                                "",
                                                "",
                                                null,
                                                null,
                                                "",
                                                "",
                                                "",
                                                0.0,
                                                "",
                                                "",
                                                "", "", "0.0", "0.0", "", "", "", capacitav));
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            // Any load, URI or JSON failure aborts the whole add with one error dialog; rows
            // already added before the failure stay in the list.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    @FXML
    void btnAggiungi2(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.getController();

            final HashMap lis = FXMLDocumentController.util.getParameters();
            // Same unboxing rule as in btnAggiungi1: a missing parameter throws
            // NullPointerException, which is not caught here.
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            String rt = "";
            if (GESTIONE_VASCHE) {
                rt = ">0";
            }

            // Same flow as btnAggiungi1 but for table 2, with a different set of category codes.
            controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=113)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=114)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=115)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=124)OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=125)) ", rt);

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            final String prodotto = controller.getCodice();
            final String descrd = controller.getDesString();
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();

            stage.close();

            //vasche
            if (!prodotto.equals("")) {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

                JSONArray ar;
                JSONObject obj;

                double massa = 0;
                if (!prodotto.equals("")) {
                    if (!sian.contains("#ERR")) {
                        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }

                    // Same unit/density routing as in btnAggiungi1: only litre products or kg
                    // products with positive density get tank rows.
                    if (!um.toLowerCase().equals("l") && (!um.toLowerCase().equals("kg") || !(massa > 0))) {
                        JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);

                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                final JSONObject rec = arrayJson.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }

                        lista_2.add(
                                new ColumnTablePoolCompleta(
                                        0, prodotto, "", "", "",
                                        giacenza, 0.0, "", "", "",
                                        "", null,
                                        FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3),
                                        false,
                                        "",
                                        "",
                                        null,
                                        null,
                                        "",
                                        "",
                                        "",
                                        0.0,
                                        "",
                                        "",
                                        "", "", "0.0", "0.0", "", "", "", 0.0)
                        );
                    } else {

                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVasca_2 controller2 = loader.getController();

                        if (GESTIONE_VASCHE) {
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "' GROUP BY codice_vaso ");
                        } else {
                            controller2.setSearch(" GROUP BY codice_vaso ", "");
                        }

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                        final List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {
                                final String codice = listas.get(o).getColumn_codice_vaso();
                                final String descr = listas.get(o).getColumn_descr_vaso();
                                final Double capacitav = listas.get(o).getColumn_capacita();
                                final Double residuo = listas.get(o).getColumn_residuo();
                                final Double giacenza = listas.get(o).getColumn_esi();
                                final int idd = listas.get(o).getColumn_id();

                                if (!codice.equals("")) {
                                    int s = 0;
                                    // Duplicate check is per table: the same tank may sit in table
                                    // 1 and table 2 at once.
                                    for (int i = 0; i < lista_2.size(); i++) {
                                        if (lista_2.get(i).getColumn_codiceVasca().equals(codice)) {
                                            s++;
                                        }
                                    }
                                    if (s == 0) {
                                        lista_2.add(new ColumnTablePoolCompleta(
                                                idd,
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
                                                null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                                                FXMLDocumentController.util.MyMathRound(0.0, 3),
                                                true,
                                                "",
                                                "",
                                                null,
                                                null,
                                                "",
                                                "",
                                                "",
                                                0.0,
                                                "",
                                                "",
                                                "", "", "0.0", "0.0", "", "", "", capacitav));
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    @FXML
    void btnElimina1(ActionEvent event) {

        try {
            // Index is into the table's current view; removal uses it directly on lista_1, which
            // matches as long as the table shows lista_1 unsorted and unfiltered.
            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();

            // -1 means no row is selected, so nothing happens.
            if (idriga != -1) {
                lista_1.remove(idriga);
                table_vasca1.refresh();
            }

        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }

    }

    /**
     * Adds rows for table 3, whose product comes from the text field rather than a picker, and
     * whose tank choice depends on table 1.
     */
    @FXML
    void btnAggiungi3(ActionEvent event) {
        try {
            // Collects ids of table-1 rows whose stock equals the quantity in column qtaL, using
            // exact double equality; these tanks are re-offered below even though they are not
            // empty. Example: giacenza 500.0 and qtaL 500.0 qualify; 500.0 and 499.999 do not.
            // Pseudo-rows carry id 0.
            List<Integer> id_vasca = new ArrayList();
            for (int i = 0; i < lista_1.size(); i++) {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                if (val == val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }

            final HashMap map = FXMLDocumentController.util.getParameters();
            // Unboxing cast as in the other handlers; a missing parameter throws
            // NullPointerException, which is not caught here.
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");

            // Trimmed, but the product lookups below still run before the empty check, so an empty
            // field still triggers three lookups.
            String prodotto = editText_prodotto3.getText().trim();

            //cerco il prodotto
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            JSONArray ar;
            JSONObject obj;

            double massa = 0;
            // Unlike the add handlers, an empty product silently adds nothing.
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }

                if (!um.toLowerCase().equals("l") && (!um.toLowerCase().equals("kg") || !(massa > 0))) {
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);

                    Double giacenza = 0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            final JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }

                    // Unlike the pseudo-rows of tables 1 and 2, this one uses flag true and leaves
                    // the two numeric-text fields empty instead of "0.0".
                    lista_3.add(new ColumnTablePoolCompleta(
                            0,
                            prodotto,
                            "",
                            "",
                            "",
                            giacenza,
                            0.0,
                            "",
                            "",
                            "",
                            "",
                            null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3),
                            true,
                            "",
                            "",
                            null,
                            null,
                            "",
                            "",
                            "",
                            0.0,
                            "",
                            "",
                            "", "", "", "", "", "", "", 0.0));
                } else {

                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = loader.getController();

                    if (GESTIONE_VASCHE) {
                        // First filter lists empty tanks plus the collected table-1 tanks. Example
                        // with ids 5 and 9: " WHERE giacenza=0  OR id=5  OR id=9  GROUP BY
                        // codice_vaso".
                        String src = " WHERE giacenza=0 ";
                        for (int i = 0; i < id_vasca.size(); i++) {
                            src += " OR id=" + id_vasca.get(i) + " ";
                        }
                        src += " GROUP BY codice_vaso";

                        // Second filter allows tanks with residual capacity that already hold this
                        // product (flg_gruppo '0') or any group tank with residual (flg_gruppo
                        // '1'). The code is escaped the same way as in the add handlers.
                        controller2.setSearch(src, " WHERE (residuo>0 AND cod_tipo_vino='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "' AND flg_gruppo='0') OR (residuo>0 AND flg_gruppo='1') GROUP BY codice_vaso ");
                    } else {
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }

                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();

                    final List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    if (listas != null) {
                        for (int o = 0; o < listas.size(); o++) {
                            final String codice = listas.get(o).getColumn_codice_vaso();
                            final String descr = listas.get(o).getColumn_descr_vaso();
                            final Double capacita = listas.get(o).getColumn_capacita();
                            final Double residuo = listas.get(o).getColumn_residuo();
                            final Double giacenza = listas.get(o).getColumn_esi();
                            final int id = listas.get(o).getColumn_id();

                            if (!codice.equals("")) {
                                int s = 0;
                                // Each tank code may appear only once in table 3; repeats trigger
                                // the toast.
                                for (int i = 0; i < lista_3.size(); i++) {
                                    if (lista_3.get(i).getColumn_codiceVasca().equals(codice)) {
                                        s++;
                                    }
                                }

                                if (s == 0) {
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
                                            null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                                            FXMLDocumentController.util.MyMathRound(0.0, 3),
                                            true,
                                            "",
                                            "",
                                            null,
                                            null,
                                            "",
                                            "",
                                            "",
                                            0.0,
                                            "",
                                            "",
                                            "", "", "", "", "", "", "", capacita));
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }

                }
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            // Any load, URI or JSON failure aborts with one error dialog; rows added before the
            // failure stay in the list.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    @FXML
    void btnElimina2(ActionEvent event) {

        try {
            // Same rule as btnElimina1: the view index must line up with lista_2.
            int idriga = table_vasca2.getSelectionModel().getSelectedIndex();

            if (idriga != -1) {
                lista_2.remove(idriga);
                table_vasca2.refresh();
            }

        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());

        }

    }

    @FXML
    void btnElimina3(ActionEvent event) {

        try {
            // Same rule as btnElimina1: the view index must line up with lista_3.
            int idriga = table_vasca3.getSelectionModel().getSelectedIndex();

            if (idriga != -1) {
                lista_3.remove(idriga);
                table_vasca3.refresh();
            }

        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());

        }

    }

}
