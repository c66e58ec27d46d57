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
 * Controller for the tab with two unload tables (3 and 4) and one load table (5). Each table shows
 * its own observable list, and rows are added through the modal product and tank dialogs.
 */
public class TabSPABController implements Initializable {

    /**
     * Its rows are read only when choosing tanks to load, to find tanks that an unload fully
     * empties.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();

    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList(); //SCARICO 3
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList(); //SCARICO 4
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList(); //CARICO 5

    @FXML
    private TableView<ColumnTablePoolCompleta> table_scarico3;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_scarico4;

    @FXML
    public TextField editText_prodotto5;

    @FXML
    public TableView<ColumnTablePoolCompleta> table_carico5;

    boolean GESTIONE_VASCHE=false;

    @FXML
    private void btnAggiungiScaricoS3SPAB(ActionEvent event) throws IOException {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene(loader.load()));

            SearchProdottoController_2 controller = loader.getController();
            HashMap lis= FXMLDocumentController.util.getParameters();
            // This local reads the current setting on every click and shadows the field of the
            // same name. A missing key makes the unboxing throw a NullPointerException, which the
            // catch below does not handle.
            boolean GESTIONE_VASCHE= (boolean) lis.get("GESTIONE_VASCHE");
            if(GESTIONE_VASCHE) {
                // With tank management on, the third argument ">0" restricts the search to
                // products with stock. Both branches share the same category filter and differ
                // only in that argument.
                controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102)) ",">0");
            }
            else{controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102)) ","");}

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();


            // The results are read only after showAndWait returns, that is once the dialog is
            // closed. An empty code means nothing was chosen, and the method then adds nothing.
            String codice             = controller.getCodice();
            String descr              = controller.getDesString();
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();
            stage.close();

            if (!codice.equals("")) {
                FXMLDocumentController.util.getParameters();
                String prodotto=codice;
                String sian     = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria= FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um       = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa = 0.0;
                if(!prodotto.equals("")){
                    // A result containing "#ERR" is not parsed, so massa stays 0.0 and a kg
                    // product then follows the solid branch.
                    if (!sian.contains("#ERR")) {
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject obj = ar.getJSONObject(i);
                            // If the array has several records, the last density read wins. An
                            // array with no records leaves it at 0.0.
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }
                    // Tanks are chosen only for products measured in litres, or in kg with a
                    // positive density. Anything else, including an empty density, is handled as a
                    // solid without a tank.
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0)) {
                        //per i liquidi/vini
                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));

                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene(loader.load()));

                        SearchVasca_2 controller2 = loader.getController();
                        // With tank management on, only tanks holding this product with stock
                        // above zero are offered. Without it, every tank is listed.
                        if(GESTIONE_VASCHE)
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+prodotto.replace("'", "''")+"'  GROUP BY codice_vaso ");// imposto la finestra di dialogo per scegliere solo vino
                        else controller2.setSearch(" GROUP BY codice_vaso ", "");
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        // A null list means no tank was confirmed in the dialog, so no rows are
                        // added.
                        List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                        //elenco delle vasche
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {
                                String codiceV = listas.get(o).getColumn_codice_vaso();
                                String descrV = listas.get(o).getColumn_descr_vaso();
                                Double capacitaV = listas.get(o).getColumn_capacita();
                                Double residuoV = listas.get(o).getColumn_residuo();
                                Double giacenzaV = listas.get(o).getColumn_esi();
                                int idV = listas.get(o).getColumn_id();
                                if(!codice.equals("")) {
                                    int s=0;
                                    // Tanks are matched by codice_vaso, so the same tank picked
                                    // twice adds only one row and shows a toast instead.
                                    for (int i = 0; i < lista_3.size(); i++) {//controllo per impedire di caricare più volte la stessa vasca
                                        if((lista_3.get(i).getColumn_codiceVasca()).equals(codiceV))
                                            s++;
                                    }
                                    if(s==0) {
                                        lista_3.add(new ColumnTablePoolCompleta(idV, prodotto, descr, codiceV, descrV, giacenzaV,residuoV, "", "", "","", null, FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "","", "", "", "", "", "", "", "",  capacitaV));
                                        table_scarico3.setItems(lista_3);
                                    }
                                    else
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    } else {//per i solidi
                        // Solids have no tank, so the row is added with an empty tank code and its
                        // stock taken from the last "litri" record. No stock records gives 0.0,
                        // and a solid row is added on every click with no duplicate check.
                        JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec = arrayJson.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }

                        lista_3.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza, 0.0, "", "", "","", null, FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "","", "", "", "", "", "", "", "",  0.0));
                        table_scarico3.setItems(lista_3);
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            // Loading, URI and JSON errors are all shown as a single error alert, and any rows
            // already added stay in the list.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    @FXML
    private void btnEliminaScaricoS3SPAB(ActionEvent event) throws IOException {
        // -1 means no row is selected. The index is valid for lista_3 because that list is the one
        // shown in the table.
        int idriga = table_scarico3.getSelectionModel().getSelectedIndex();
        if (idriga != (-1)) {
            lista_3.remove(idriga);
            table_scarico3.setItems(lista_3);
            table_scarico3.refresh();
        }
    }

    @FXML
    private void btnAggiungiScaricoS4SPAB(ActionEvent event) throws IOException {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene(loader.load()));

            SearchProdottoController_2 controller = loader.getController();
            HashMap lis= FXMLDocumentController.util.getParameters();
            // This local reads the current setting on every click and shadows the field of the
            // same name. A missing key makes the unboxing throw a NullPointerException, which the
            // catch below does not handle.
            boolean GESTIONE_VASCHE= (boolean) lis.get("GESTIONE_VASCHE");
            if(GESTIONE_VASCHE) {
                // The category list here is wider than in the unload 3 search. Both branches share
                // it and differ only in the ">0" stock argument.
                controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=32) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102) ) ",">0");
            }
            else{controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=32) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102) ) ","");}

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();


            // The results are read only after showAndWait returns, that is once the dialog is
            // closed. An empty code means nothing was chosen, and the method then adds nothing.
            String codice             = controller.getCodice();
            String descr              = controller.getDesString();
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();
            stage.close();

            if (!codice.equals("")) {
                FXMLDocumentController.util.getParameters();
                String prodotto=codice;
                String sian     = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria= FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um       = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa = 0.0;
                if(!prodotto.equals("")){
                    if (!sian.contains("#ERR")) {
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject obj = ar.getJSONObject(i);
                            // If the array has several records, the last density read wins. An
                            // array with no records leaves it at 0.0.
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }
                    // Tanks are chosen only for products measured in litres, or in kg with a
                    // positive density. Anything else, including an empty density, is handled as a
                    // solid without a tank.
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0)) {
                        //per i liquidi/vini
                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));

                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene(loader.load()));

                        SearchVasca_2 controller2 = loader.getController();
                        // With tank management on, only tanks holding this product with stock
                        // above zero are offered. Without it, every tank is listed.
                        if(GESTIONE_VASCHE)
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+prodotto.replace("'", "''")+"'  GROUP BY codice_vaso ");// imposto la finestra di dialogo per scegliere solo vino
                        else controller2.setSearch(" GROUP BY codice_vaso ", "");
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        // A null list means no tank was confirmed in the dialog, so no rows are
                        // added.
                        List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                        //elenco delle vasche
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {
                                String codiceV = listas.get(o).getColumn_codice_vaso();
                                String descrV = listas.get(o).getColumn_descr_vaso();
                                Double capacitaV = listas.get(o).getColumn_capacita();
                                Double residuoV = listas.get(o).getColumn_residuo();
                                Double giacenzaV = listas.get(o).getColumn_esi();
                                int idV = listas.get(o).getColumn_id();
                                if(!codice.equals("")) {
                                    int s=0;
                                    // Tanks are matched by codice_vaso, so the same tank picked
                                    // twice adds only one row and shows a toast instead.
                                    for (int i = 0; i < lista_4.size(); i++) {//controllo per impedire di caricare più volte la stessa vasca
                                        if((lista_4.get(i).getColumn_codiceVasca()).equals(codiceV))
                                            s++;
                                    }
                                    if(s==0) {
                                        lista_4.add(new ColumnTablePoolCompleta(idV, prodotto, descr, codiceV, descrV, giacenzaV,residuoV, "", "", "","", null, FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "","", "", "", "", "", "", "", "",  capacitaV));
                                        table_scarico4.setItems(lista_4);
                                    }
                                    else
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    } else {//per i solidi
                        // Solids have no tank, so the row is added with an empty tank code and its
                        // stock taken from the last "litri" record. No stock records gives 0.0,
                        // and a solid row is added on every click with no duplicate check.
                        JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec = arrayJson.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }

                        lista_4.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza, 0.0, "", "", "","", null, FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "","", "", "", "", "", "", "", "",  0.0));
                        table_scarico4.setItems(lista_4);
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    @FXML
    private void btnEliminaScaricoS4SPAB(ActionEvent event) throws IOException {
        // -1 means no row is selected. The index is valid for lista_4 because that list is the one
        // shown in the table.
        int idriga = table_scarico4.getSelectionModel().getSelectedIndex();
        if (idriga != (-1)) {
            lista_4.remove(idriga);
            table_scarico4.setItems(lista_4);
            table_scarico4.refresh();
        }
    }

    @FXML
    private void btnAggiungiCaricoCSPAB(ActionEvent event) throws IOException {
        //nel rimuovere la vasca dello scarico 1 se tutto il prodotto è stato scaricato levo la vasca
        //anche dal search in caricoC altrimenti esiste scarico e c è capienza da riempire
        try {
            List<Integer> id_vasca = new ArrayList<>();
            for (int i = 0; i < lista_1.size(); i++) {
                double val=lista_1.get(i).getColumn_giacenza();
                double val2=lista_1.get(i).getColumn_qtaL();
                // Only rows whose whole stock is being unloaded (giacenza equal to qtaL) are
                // collected, because such a tank is about to be empty and may be offered as a
                // loading destination. The comparison is exact double equality, so 100.0 against
                // 99.9999 does not match.
                if(val==val2){
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }

            HashMap map= FXMLDocumentController.util.getParameters();
            // This local reads the current setting on every click and shadows the field of the
            // same name. A missing key makes the unboxing throw a NullPointerException, which the
            // catch below does not handle.
            boolean GESTIONE_VASCHE= (boolean) map.get("GESTIONE_VASCHE");
            // The product comes from the text field, trimmed. When it is empty, nothing is added,
            // but the lookups above have already been called with "".
            String prodotto=editText_prodotto5.getText().trim();
            String sian     = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria= FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um       = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0.0;
            if(!prodotto.equals("")){
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        // If the array has several records, the last density read wins. An array
                        // with no records leaves it at 0.0.
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                // Tanks are chosen only for products measured in litres, or in kg with a positive
                // density. Anything else, including an empty density, is handled as a solid
                // without a tank.
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0) ) {
                    //per i liquidi/vini
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));

                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene(loader.load()));

                    SearchVasca_2 controller2 = loader.getController();
                    FXMLDocumentController.util.getParameters();
                    if(GESTIONE_VASCHE) {
                        //controllo se c è una vasca da riutilizzare
                        String src=" WHERE giacenza=0 ";
                        // Builds a filter of empty tanks plus the tanks collected above. With ids
                        // 7 and 12 it reads " WHERE giacenza=0  OR id=7  OR id=12  GROUP BY
                        // codice_vaso"; with no ids it is just the empty-tank filter. GROUP BY
                        // must stay last, so ids are appended before it.
                        for(int i=0;i<id_vasca.size();i++){src=src+" OR id="+id_vasca.get(i)+" ";}src=src+" GROUP BY codice_vaso";
                        // The second filter offers tanks that already hold this product and still
                        // have free room (residuo>0). Single quotes in the code are doubled so the
                        // value stays one SQL string literal.
                        controller2.setSearch(src, " WHERE residuo>0 AND cod_tipo_vino='"+prodotto.replace("'", "''")+"'  GROUP BY codice_vaso ");// imposto la finestra di dialogo per scegliere solo vino
                    }
                    else controller2.setSearch(" GROUP BY codice_vaso ", "");
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    // A null list means no tank was confirmed in the dialog, so no rows are added.
                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    //elenco delle vasche
                    if (listas != null) {
                        for (int o = 0; o < listas.size(); o++) {
                            String codice      = listas.get(o).getColumn_codice_vaso();
                            String descr       = listas.get(o).getColumn_descr_vaso();
                            Double capacita    = listas.get(o).getColumn_capacita();
                            Double residuo     = listas.get(o).getColumn_residuo();
                            Double giacenza    = listas.get(o).getColumn_esi();
                            int id             = listas.get(o).getColumn_id();
                            if(!codice.equals("")){
                                int s=0;
                                // Tanks are matched by codice_vaso, so the same tank picked twice
                                // adds only one row and shows a toast instead.
                                for (int i = 0; i < lista_5.size(); i++) {//controllo per impedire di caricare più volte la stessa vasca
                                    if((lista_5.get(i).getColumn_codiceVasca()).equals(codice))
                                        s++;
                                }
                                if(s==0) {
                                    // Loading rows are the only ones built with the boolean flag
                                    // set to true, and they leave the product description empty.
                                    lista_5.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "","", null, FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", "", null, null, "", "", "", 0.0,"", "", "", "", "", "", "", "", "", capacita));
                                    table_carico5.setItems(lista_5);
                                }
                                else
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                            }
                        }
                    }
                } else {//per i solidi
                    // Solids have no tank, so the row is added with an empty tank code and its
                    // stock taken from the last "litri" record. No stock records gives 0.0, and a
                    // solid row is added on every click with no duplicate check.
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                    Double giacenza = 0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }

                    lista_5.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0.0, "", "" ,"","", null, FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0,"", "", "", "", "", "", "", "", "", 0.0));
                    table_carico5.setItems(lista_5);
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    @FXML
    private void btnEliminaCaricoCSPAB(ActionEvent event) throws IOException {
        // -1 means no row is selected. The index is valid for lista_5 because that list is the one
        // shown in the table.
        int idriga = table_carico5.getSelectionModel().getSelectedIndex();
        if (idriga != (-1)) {
            lista_5.remove(idriga);
            table_carico5.setItems(lista_5);
            table_carico5.refresh();
        }
    }

}
