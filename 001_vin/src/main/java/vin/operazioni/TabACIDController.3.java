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
import vin.controller.SearchVasca_2;

/**
 * Controller for two vessel tables: table 1 holds the vessels picked for the product, table 3 the
 * vessels picked as destinations. Each table has one list that every add and remove changes.
 */
public class TabACIDController implements Initializable {

    @FXML
    public TextField editText_prodotto1;


    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    public TableView<ColumnTablePoolCompleta>table_vasca3;

    /**
     * The handlers below read the flag from the parameters map on every click, so this field is
     * never consulted.
     */
    boolean GESTIONE_VASCHE = false;

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    /**
     * Opens the vessel search for the product typed in and appends the chosen vessels to table 1.
     * If the product field is blank, nothing happens.
     */
    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            HashMap<String, Object> map = FXMLDocumentController.util.getParameters();
            // The map must hold a Boolean under this key; unboxing a missing entry throws
            // NullPointerException, which the catch below does not cover.
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
            String prodotto = editText_prodotto1.getText().trim();



            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0.0;
            if(!prodotto.equals("")) {
                // A "#ERR" marker in the reply means no analysis data, so parsing is skipped and
                // the density stays 0.0.
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    // With several records, the value from the last one wins.
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }


                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchVasca_2 controller2 = loader.getController();
                // When vessel management is on, only vessels that still hold this product are
                // offered. Otherwise every vessel is listed, grouped by code.
                if (GESTIONE_VASCHE) {
                    // quotes in the product code are doubled so they stay inside the SQL literal
                    controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("'", "''") + "'  GROUP BY codice_vaso ");
                } else {
                    controller2.setSearch(" GROUP BY codice_vaso ", "");
                }

                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                // Blocks until the dialog closes, so the selection below is final.
                stage.showAndWait();
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                // A null list means the dialog returned no selection.
                if (listas != null) {
                    for (int o = 0; o < listas.size(); o++) {
                        final String codice_final = listas.get(o).getColumn_codice_vaso();
                        final String descr=listas.get(o).getColumn_descr_vaso();
                        final Double capacita=listas.get(o).getColumn_capacita();
                        final Double residuo=listas.get(o).getColumn_residuo();
                        final Double giacenza=listas.get(o).getColumn_esi();
                        final int id=listas.get(o).getColumn_id();

                        // Rows with an empty vessel code are ignored.
                        if (!codice_final.equals("")) {
                            // Counts rows already in the table with the same vessel code. Any
                            // match makes the vessel a duplicate, so it is reported rather than
                            // added twice.
                            int s = 0;
                            for (int i = 0; i < lista_1.size(); i++) {
                                if (lista_1.get(i).getColumn_codiceVasca().equals(codice_final)) {
                                    s++;
                                }
                            }
                            if (s == 0) {
                                // A new row starts with both quantities rounded to 0.000 and the
                                // row flag set to true.
                                lista_1.add(new ColumnTablePoolCompleta(id, prodotto, "",
                                        codice_final, descr,
                                        giacenza, residuo,"","","","",null,
                                        FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3),true, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "",capacita));

                                table_vasca1.setItems(lista_1);
                            } else {
                                FXMLDocumentController.toast.startToast("Vasca già inserita.","INFORMAZIONE","INFORMAZIONE");
                            }
                        }
                    }
                }
            }
        }catch (IOException | URISyntaxException | JSONException e){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    /**
     * Same flow as the table 1 handler, but it fills table 3. The candidate destinations depend on
     * what table 1 is about to empty.
     */
    @FXML
    void btnAggiungi3(ActionEvent event) {
        try {
            List<Integer> id_vasca=new ArrayList<>();
            // Collects the ids of the table 1 vessels whose quantity equals their whole stock,
            // meaning they will be emptied. For example, stock 100.0 with quantity 100.0
            // qualifies, but 99.5 does not. The values are compared exactly as doubles.
            for (int i=0;i<lista_1.size();i++){
                final double val=lista_1.get(i).getColumn_giacenza();
                final double val2=lista_1.get(i).getColumn_qtaL();
                if(val == val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            HashMap<String, Object> map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
            String prodotto = editText_prodotto1.getText().trim();



            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0.0;
            if(!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }


                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchVasca_2 controller2 = loader.getController();
                if (GESTIONE_VASCHE) {
                    // empty vessels plus the vessels of table 1 that are being emptied completely
                    String src=" WHERE giacenza=0 ";
                    // Each emptied vessel adds " OR id=<n> ". So ids 4 and 9 give " WHERE
                    // giacenza=0  OR id=4  OR id=9 ".
                    for (int i=0;i<id_vasca.size();i++){
                        src=src+" OR id="+id_vasca.get(i)+" ";
                    }

                    // quotes in the product code are doubled so they stay inside the SQL literal
                    controller2.setSearch(src, " WHERE residuo>0 AND cod_tipo_vino='" + prodotto.replace("'", "''") + "' GROUP BY codice_vaso ");
                } else {
                    controller2.setSearch(" GROUP BY codice_vaso ", "");
                }

                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                if (listas != null) {
                    for (int o = 0; o < listas.size(); o++) {
                        final String codice_final = listas.get(o).getColumn_codice_vaso();
                        final String descr=listas.get(o).getColumn_descr_vaso();
                        final Double capacita=listas.get(o).getColumn_capacita();
                        final Double residuo=listas.get(o).getColumn_residuo();
                        final Double giacenza=listas.get(o).getColumn_esi();
                        final int id=listas.get(o).getColumn_id();

                        if (!codice_final.equals("")) {
                            int s = 0;
                            // Duplicates are checked only against table 3. The same vessel can
                            // therefore appear in both tables.
                            for (int i = 0; i < lista_3.size(); i++) {
                                if (lista_3.get(i).getColumn_codiceVasca().equals(codice_final)) {
                                    s++;
                                }
                            }
                            if (s == 0) {
                                lista_3.add(new ColumnTablePoolCompleta(id, prodotto, "",
                                        codice_final, descr,
                                        giacenza, residuo,"","","","",null,
                                        FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3),true, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "",capacita));

                                table_vasca3.setItems(lista_3);
                            } else {
                                FXMLDocumentController.toast.startToast("Vasca già inserita.","INFORMAZIONE","INFORMAZIONE");
                            }
                        }
                    }
                }
            }
        }catch (IOException | URISyntaxException | JSONException e){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    /**
     * Removes the selected row of table 3. Clicking with no selection does nothing.
     */
    @FXML
    void btnElimina3(ActionEvent event) {
        try {
            int idriga = table_vasca3.getSelectionModel().getSelectedIndex();
            // A selected index of -1 means no row is selected.
            if (idriga!=-1) {
                lista_3.remove(idriga);
                table_vasca3.setItems(lista_3);
            }
        }catch (Exception e){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    /**
     * Removes the selected row of table 1. Rows already added to table 3 are not recomputed.
     */
    @FXML
    void btnElimina1(ActionEvent event) {
        try {
            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
            if (idriga!=-1) {
                lista_1.remove(idriga);
                table_vasca1.setItems(lista_1);
            }
        }catch (Exception e){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }

    }
}
