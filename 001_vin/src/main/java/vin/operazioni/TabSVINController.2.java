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

public class TabSVINController implements Initializable {

    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    public TextField editText_prodotto4;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca4;

    // Contengono le righe presenti nell'anteprima
    // 1 - Carico da vasche
    // 4 - Scarico a vasche
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    boolean GESTIONE_VASCHE = false;

    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            /*
             *
             * aggiunge lo stesso prodotto con il riferimento dello stesso prodotto
             *
             *
             */
            // legge i parametri di funzionamento
            HashMap map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (Boolean) map.get("GESTIONE_VASCHE");
            String prodotto = editText_prodotto1.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            // Torna UM in base al prodotto
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            // recupoera la massa volumica del prodotto per la conversione in lt
            double massa = 0;
            if (prodotto.equals("")) {
                return;
            }
            // lavoro sulla massa volumica senza il riferimento dello stesso prodotto
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
            /*
             *
             * Categorie che non hanno vasche
             *
             */
            if (categoria.equals("01") || categoria.equals("02") || categoria.equals("03")
                    || categoria.equals("200")) {
                // recupera la giacenza del prodotto
                JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                Double giacenza = 0.d;
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        giacenza = rec.getDouble("litri");
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
                lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "",
                        "", "",
                        giacenza,
                        0d, "",
                        "",
                        "",
                        "",
                        null,
                        FXMLDocumentController.util.MyMathRound(0, 3),
                        FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                table_vasca1.setItems(lista_1);
            } else if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                //se la gestione vasche e' attivata allora cerco le vasche della giacenza
                // altrimenti valuto tutte le vasche
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchVasca_2 controller2 = loader.getController();
                if (GESTIONE_VASCHE) {
                    // apici raddoppiati per non alterare la query
                    String prodottoSql = prodotto.replace("'", "''");
                    String src = "WHERE giacenza>0 AND  cod_tipo_vino='" + prodottoSql + "'  AND num_prot_ido='' AND data_ido='' AND ente_cert='' GROUP BY a.id,a.cod_tipo_vino ";
                    controller2.setSearchCaricoScarico(src);
                } else {
                    String src = " GROUP BY codice_vaso ";
                    controller2.setSearch(src, "");
                }
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                // ricerco se ci sono nella lise vasche da aggiungere alla quantita.
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                if (listas != null) {
                    // inserisco la vasca nell'elenco
                    for (int o = 0; o < listas.size(); o++) {
                        String codice = listas.get(o).getColumn_codice_vaso();
                        String descr = listas.get(o).getColumn_descr_vaso();
                        Double capacita = listas.get(o).getColumn_capacita();
                        Double residuo = listas.get(o).getColumn_residuo();
                        Double giacenza = listas.get(o).getColumn_esi();
                        int id = listas.get(o).getColumn_id();
                        if (!codice.equals("")) {
                            // ricerco se il codice vasca e' presente nella tabella
                            int s = 0;
                            for (int i = 0; i < lista_1.size(); i++) {
                                if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                    s++;
                                }
                            }
                            if (s != 0) {
                                FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.", "INFORMAZIONE", "INFORMAZIONE");
                            } else {
                                lista_1.add(new ColumnTablePoolCompleta(id, prodotto, "",
                                        codice, descr,
                                        giacenza,
                                        residuo, "",
                                        "",
                                        "",
                                        "",
                                        null,
                                        FXMLDocumentController.util.MyMathRound(0, 3),
                                        FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", capacita));
                                table_vasca1.setItems(lista_1);
                            }
                        }
                    }
                }
            } else {
                /*
                 *
                 * Prodotti che non hanno bisogno di scegliere la vasca
                 *
                 */
                JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                Double giacenza = 0.d;
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        giacenza = rec.getDouble("litri");
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
                lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "",
                        "", "",
                        giacenza,
                        0d, "",
                        "",
                        "",
                        "",
                        null,
                        FXMLDocumentController.util.MyMathRound(0, 3),
                        FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                table_vasca1.setItems(lista_1);
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    @FXML
    void btnElimina1(ActionEvent event) {
        try {
            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_1.remove(idriga);
                table_vasca1.setItems(lista_1);
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    @FXML
    void btnAggiungi4(ActionEvent event) {
        try {
            /*
             *
             * controlla se la totale vasca di carico e' uguale a quello
             * di scarico (unica vasca) e in questo caso ricerco le vasche vuote
             * e il corrispondente tutta vasca.
             * Altrimenti considero tutte le possibili vasche.
             *
             *
             */
            // elenco degli id dei tutta vasca da prendere in caso di tutto
            List<Integer> id_vasca = new ArrayList<>();
            for (int i = 0; i < lista_1.size(); i++) {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                if (val == val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            // legge i parametri di funzionamento
            HashMap map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (Boolean) map.get("GESTIONE_VASCHE");
            String prodotto = editText_prodotto4.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            // Torna UM in base al prodotto
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            // recupoera la massa volumica del prodotto per la conversione in lt
            double massa = 0;
            if (prodotto.equals("")) {
                return;
            }
            // lavoro sulla massa volumica senza il riferimento dello stesso prodotto
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
            /*
             *
             * Categorie che non hanno vasche
             *
             */
            if (categoria.equals("01") || categoria.equals("02") || categoria.equals("03")
                    || categoria.equals("200")) {
                // recupera la giacenza del prodotto
                JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                Double giacenza = 0.d;
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        giacenza = rec.getDouble("litri");
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
                lista_4.add(new ColumnTablePoolCompleta(0, prodotto, "",
                        "", "",
                        giacenza,
                        0d, "",
                        "",
                        "",
                        "",
                        null,
                        FXMLDocumentController.util.MyMathRound(0, 3),
                        FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                table_vasca4.setItems(lista_4);
            } else if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                //se la gestione vasche e' attivata allora cerco le vasche della giacenza
                // altrimenti valuto tutte le vasche
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchVasca_2 controller2 = loader.getController();
                if (GESTIONE_VASCHE) {
                    /*
                     *
                             1. Tutti i record vuoti - @OK@
                             2. tutti i record con giacenza = 0 - @OK@
                             3. tutte le vasche di gruppo - @OK@
                             4. I record di cui sono presenti nell'elenco la totale vasca -@OK@
                     */
                    // apici raddoppiati per non alterare la query
                    String prodottoSql = prodotto.replace("'", "''");
                    String src = "  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='" + prodottoSql + "' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'"
                              + "  AND  num_prot_ido='' AND ente_cert='' AND data_ido='' AND codice_vaso<>'@VASOWBS@') "
                            + " OR \n (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@' ) "
                            + "OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";
                    for (int i = 0; i < id_vasca.size(); i++) {
                        src += " OR id=" + id_vasca.get(i) + " ";
                    }
                    src += " GROUP BY codice_vaso";
                    controller2.setSearchCaricoScarico(src);
                } else {
                    String src = " GROUP BY codice_vaso ";
                    controller2.setSearch(src, "");
                }
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                // ricerco se ci sono nella lise vasche da aggiungere alla quantita.
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                if (listas != null) {
                    // inserisco la vasca nell'elenco
                    for (int o = 0; o < listas.size(); o++) {
                        String codice = listas.get(o).getColumn_codice_vaso();
                        String descr = listas.get(o).getColumn_descr_vaso();
                        Double capacita = listas.get(o).getColumn_capacita();
                        Double residuo = listas.get(o).getColumn_residuo();
                        Double giacenza = listas.get(o).getColumn_esi();
                        int id = listas.get(o).getColumn_id();
                        if (!codice.equals("")) {
                            // ricerco se il codice vasca e' presente nella tabella
                            int s = 0;
                            for (int i = 0; i < lista_4.size(); i++) {
                                if (lista_4.get(i).getColumn_codiceVasca().equals(codice)) {
                                    s++;
                                }
                            }
                            if (s != 0) {
                                FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                return;
                            } else {
                                //ricerco se e' presente anche nella tabella 1
                                boolean rer = false;
                                for (int i = 0; i < lista_1.size(); i++) {
                                    if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                        rer = true;
                                    }
                                }
                                /*
                                 * si tratta della stessa vasca che e' in carico
                                 */
                                if (rer) {
                                    for (int i = 0; i < lista_1.size(); i++) {
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                            // detraggo alla quantita di scarico quella di carico
                                            giacenza = (giacenza - lista_1.get(i).getColumn_qtaL());
                                            // aggiungo il residuo
                                            double capacitac = FXMLDocumentController.util.MyMathRound((residuo * 100 + lista_1.get(i).getColumn_qtaL()) / 100, 3);
                                            lista_4.add(new ColumnTablePoolCompleta(id, prodotto, "",
                                                    codice, descr,
                                                    giacenza,
                                                    capacitac, "",
                                                    "",
                                                    "",
                                                    "",
                                                    null,
                                                    FXMLDocumentController.util.MyMathRound(0, 3),
                                                    FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", capacita));
                                        }
                                    }
                                } else {
                                    lista_4.add(new ColumnTablePoolCompleta(id, prodotto, "",
                                            codice, descr,
                                            giacenza,
                                            residuo, "",
                                            "",
                                            "",
                                            "",
                                            null,
                                            FXMLDocumentController.util.MyMathRound(0, 3),
                                            FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", capacita));
                                }
                                table_vasca4.setItems(lista_4);
                            }
                        }
                    }
                }
            } else {
                /*
                 *
                 * Prodotti che non hanno bisogno di scegliere la vasca
                 *
                 */
                JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                Double giacenza = 0.d;
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        giacenza = rec.getDouble("litri");
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
                lista_4.add(new ColumnTablePoolCompleta(0, prodotto, "",
                        "", "",
                        giacenza,
                        0d, "",
                        "",
                        "",
                        "",
                        null,
                        FXMLDocumentController.util.MyMathRound(0, 3),
                        FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                table_vasca4.setItems(lista_4);
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    @FXML
    void btnElimina4(ActionEvent event) {
        try {
            int idriga = table_vasca4.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_4.remove(idriga);
                table_vasca4.setItems(lista_4);
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

}
