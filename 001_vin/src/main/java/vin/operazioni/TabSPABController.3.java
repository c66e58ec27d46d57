package vin.operazioni;
import static javafx.scene.control.Alert.AlertType.ERROR;
import static javafx.scene.control.Alert.AlertType.INFORMATION;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;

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
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

// Event handlers that add and remove discharge rows for the two SPAB tables, and the
// handler that lists the Mexal documents linked to a cellar operation.
public class TabSPABController implements Initializable {

        /**
         * Backing list of table_scarico1. Rows are appended and removed by index here, so its
         * order always matches the table's visible order.
         */
        ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
        /**
         * Backing list of table_scarico2, kept in step with that table the same way lista_1 is
         * kept with table_scarico1.
         */
        ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();

        @FXML
        public TableView<ColumnTablePoolCompleta> table_scarico1;
        @FXML
        public TextField editText_prodotto2;
        @FXML
        private TableView<ColumnTablePoolCompleta> table_scarico2;
        @FXML
        public TableView<ColumnTableOperazioniCantina> table_operazioni;

        /**
         * The handlers below declare a local GESTIONE_VASCHE that hides this field, so this value
         * is never read by the shown methods.
         */
        boolean GESTIONE_VASCHE=false;
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        // Looks up the Mexal documents recorded for the selected operation and lists them in one
        // information alert. Nothing happens when no row is selected.
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if(oper!=null){
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                // The operation id is concatenated straight into the query, so this relies on
                // getColumn_id returning a numeric value.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id());
                tipoSQL.add("select");
                String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID,null);
                String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                // The server signals failure in-band with "#ERR:" in the reply text. In that case
                // the reply itself is shown as the error message.
                if(!data_select.contains("#ERR:")){
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);                    
                        // Each line has the form sigla ser/num date, with the date reformatted.
                        // For example, "FT 1/25 31/12/2023". getInt throws when ser or num is not
                        // numeric.
                        stringa.add( rec.getString("mx_doc_sigla") + " " +
                                        rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") +
                                    " " + util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    // The brackets and commas from List.toString are stripped to leave one
                    // document per line. Any comma inside a sigla is removed as well, and every
                    // line after the first starts with a space.
                    util.alertWindow(INFORMATION, "INFORMAZIONE", 
                            "Documenti collegati su Mexal", 
                            stringa.toString().replace("[","").replace("]","").replace(",","").trim());
                } else {
                    util.alertWindow(ERROR, "ERRORE", "", data_select);
                }
            } 
        } catch (JSONException | ParseException e) {
            util.alertWindow(ERROR, "ERRORE", "", e.toString());
        } 
    }

        
         /**
          * Opens the product picker, then either adds one row with the product's total stock or
          * lets the user pick tanks, one row per tank not already listed. Nothing is added when
          * the picker closes without a code.
          */
         @FXML
        private void btnAggiungiScaricoSPAB(ActionEvent event) {
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2 controller = loader.getController();
                HashMap lis = util.getParameters();
                // The cast throws ClassCastException if the parameter is not a Boolean, and
                // NullPointerException if it is missing. Neither is caught by the handler's catch
                // clause.
                boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
                // Both branches allow the same product categories in a different order. The only
                // difference is the third argument, ">0" versus "", passed to the picker.
                if (GESTIONE_VASCHE) {
                    controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1)"
                            + " AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=1) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) "                            
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=30) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=31))",">0");
                } else {
                    controller.setSearch("", " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1)"
                            + " AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=1) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=30) "
                            + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=31))", "");
                }
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();                
                // These getters are read only after showAndWait returns, so the values reflect
                // what the user chose before the modal window closed.
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                // The results of these four getters are discarded. The calls are kept exactly as
                // written.
                controller.getAttoCert();
                controller.getAnno();
                controller.getCapacita();
                controller.getID();
                stage.close();
                // The picker returns an empty code when the user cancels, and in that case the
                // handler adds nothing.
                if(!codice.equals("")){
                    util.getParameters();
                    String prodotto = codice;
                    String sian = ricerca.getSianAnaProdotto(prodotto);
                    String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
                    String um = ricerca.getUMfromCategoriaProdotto(categoria);
                    double massa = 0;
                    if (!prodotto.equals("")) {
                        if(!sian.contains("#ERR")){
                            JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                            // When the array holds several records, the last one's density wins.
                            // If sian carries an error marker, the density stays 0.
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject obj = ar.getJSONObject(i);
                                // getDouble throws JSONException when the field is missing or not
                                // numeric, which ends the whole handler through the outer catch.
                                massa = obj.getDouble("sian_massa_volumica");
                            }
                        }
                        // Liquid products (litres, or kg with a known density) are picked from tanks
                        if (!(um.toLowerCase().equals("l")
                                || (um.toLowerCase().equals("kg") && massa > 0))) {
                            // For products that are not handled by tank, the row holds only the
                            // stock total. Its tank code is empty, its id is 0, and the tank flag
                            // is false.
                            JSONArray arrayJson = ricerca.giacenzaVino(prodotto, "", "", false);
                            Double giacenza = 0.0;
                            // Only the last record's "litri" is kept. For example, records 120
                            // then 80 give 80, not 200. An empty array leaves 0.0.
                            for (int i = 0; i < arrayJson.length(); i++) {
                                try {
                                    JSONObject rec = arrayJson.getJSONObject(i);
                                    giacenza = rec.getDouble("litri");
                                } catch (JSONException ex) {
                                    
                                    // A malformed record only shows an alert, and the loop
                                    // continues with the next record.
                                    util.alertWindow(ERROR, "ERRORE", "", ex.toString());
                                }
                            }
                            lista_1.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza,0.0,"",
                                    "", "", "", null, util.MyMathRound(0.0, 3), util.MyMathRound(0.0, 3), false, "","",null,null,"","","",0.0,"","","","","","","","","",0));
                            table_scarico1.setItems(lista_1);
                        } else {
                            loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                            stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Vasca");
                            stage.setScene(new Scene((Pane) loader.load()));
                            SearchVasca_2 controller2 = loader.getController();
                            if (GESTIONE_VASCHE) {
                                // Backslashes are doubled before quotes are doubled, so the
                                // product code stays a single SQL string literal. For example, O'X
                                // becomes O''X.
                                controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+ prodotto.replace("\\", "\\\\").replace("'", "''") +"'  GROUP BY codice_vaso ");
                            } else {
                                // Without tank management, every tank is offered regardless of
                                // product or stock. Here the filter goes in the first argument
                                // instead of the second.
                                controller2.setSearch(" GROUP BY codice_vaso ", "");
                            }
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();
                            List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                            // A null list means the tank window was closed without confirming, so
                            // no rows are added.
                            if (listas != null) {
                                for (int o = 0; o < listas.size(); o++) {

                                    String codiceV = listas.get(o).getColumn_codice_vaso();
                                    String descrV = listas.get(o).getColumn_descr_vaso();
                                    Double capacitaV = listas.get(o).getColumn_capacita();
                                    Double residuoV = listas.get(o).getColumn_residuo();
                                    Double giacenzaV = listas.get(o).getColumn_esi();
                                    int idV = listas.get(o).getColumn_id();

                                    // This tests the product code, not the tank code. In the
                                    // second handler the same check tests the tank code.
                                    if (!codice.equals("")) {
                                        int s = 0;
                                        // A tank may appear only once in table_scarico1. A tank
                                        // already listed is reported with a toast and skipped,
                                        // while the other selected tanks are still added.
                                        for (int i = 0; i < lista_1.size(); i++) {
                                            if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                                s++;
                                            }
                                        }
                                        if (s == 0) {
                                            // The last constructor argument is the tank capacity.
                                            // In the non-tank row above the same slot receives 0
                                            // as an int, but here it receives capacitaV.
                                            lista_1.add(new ColumnTablePoolCompleta(idV, prodotto, descr, codiceV, descrV, giacenzaV,residuoV,"",
                                                    "", "", "", null, util.MyMathRound(0.0, 3), util.MyMathRound(0.0, 3), true, "","",null,null,"","","",0.0,"","","","","","","","","",capacitaV));
                                            table_scarico1.setItems(lista_1);
                                        } else {
                                            toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException | URISyntaxException | JSONException e) {
                util.alertWindow(ERROR, "ERRORE", "", e.toString());
            }
        }

        @FXML
        private void btnEliminaScaricoSPAB(ActionEvent event) throws IOException {
            // getSelectedIndex returns -1 when no row is selected. That case does nothing, so
            // removal never throws for an empty selection.
            int idriga = table_scarico1.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_1.remove(idriga);
                // setItems is given the same list. The refresh call then redraws the rows after
                // the removal.
                table_scarico1.setItems(lista_1);
                table_scarico1.refresh();
            }
        }


        /**
         * This handler mirrors btnAggiungiScaricoSPAB for table_scarico2, but it takes the product
         * from editText_prodotto2 instead of a picker, and its rows carry an empty description.
         */
        @FXML
        private void btnAggiungiScaricoS2SPAB(ActionEvent event) throws IOException {
            try {
                    HashMap map = util.getParameters();
                    boolean GESTIONE_VASCHE = (boolean) (map.get("GESTIONE_VASCHE"));
                    // The text is trimmed, so input made only of spaces counts as empty and adds
                    // nothing. The lookups on the two lines before the empty check still run even
                    // with an empty product.
                    String prodotto = editText_prodotto2.getText().trim();
                    String sian = ricerca.getSianAnaProdotto(prodotto);
                    String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
                    String um = ricerca.getUMfromCategoriaProdotto(categoria);
                    double massa = 0;
                    if (!prodotto.equals("")) {
                        if (!sian.contains("#ERR")) {
                            JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject obj = ar.getJSONObject(i);
                                massa = obj.getDouble("sian_massa_volumica");
                            }
                        }
                        // Liquid products (litres, or kg with a known density) are picked from tanks
                        if (!(um.toLowerCase().equals("l")
                                || (um.toLowerCase().equals("kg") && massa > 0))) {
                            JSONArray arrayJson = ricerca.giacenzaVino(prodotto, "", "", false);
                            Double giacenza = 0.0;
                            for (int i = 0; i < arrayJson.length(); i++) {
                                try {
                                    JSONObject rec = arrayJson.getJSONObject(i);
                                    giacenza = rec.getDouble("litri");
                                } catch (JSONException ex) {
                                    util.alertWindow(ERROR, "ERRORE", "", ex.toString());
                                }
                            }
                            lista_2.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza,0.0,"",
                                    "", "", "", null, util.MyMathRound(0.0, 3), util.MyMathRound(0.0, 3), false, "","",null,null,"","","",0.0,"","","","","","","","","",0.0));
                            table_scarico2.setItems(lista_2);
                        } else {
                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Vasca");
                            stage.setScene(new Scene((Pane) loader.load()));
                            SearchVasca_2 controller2 = loader.getController();
                            util.getParameters();
                            if (GESTIONE_VASCHE) {
                                // Unlike the first handler, this filter qualifies the column as
                                // a.cod_tipo_vino. The escaping is the same: backslashes first,
                                // then single quotes.
                                controller2.setSearch("", " WHERE giacenza>0 AND a.cod_tipo_vino='"+ prodotto.replace("\\", "\\\\").replace("'", "''") +"' GROUP BY codice_vaso ");
                            } else {
                                controller2.setSearch(" GROUP BY codice_vaso ", "");
                            }
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();
                            List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                            if (listas != null) {
                                for (int o = 0; o < listas.size(); o++) {
                                    String codice = listas.get(o).getColumn_codice_vaso();
                                    String descr = listas.get(o).getColumn_descr_vaso();
                                    Double capacita = listas.get(o).getColumn_capacita();
                                    Double residuo = listas.get(o).getColumn_residuo();
                                    Double giacenza = listas.get(o).getColumn_esi();
                                    int id = listas.get(o).getColumn_id();
                                    // Rows whose tank code is empty are skipped silently, with no
                                    // toast.
                                    if (!codice.equals("")) {
                                        int s = 0;
                                        // The same duplicate rule applies as for table_scarico1:
                                        // each tank code may appear at most once in lista_2.
                                        for (int i = 0; i < lista_2.size(); i++) {
                                            if (lista_2.get(i).getColumn_codiceVasca().equals(codice)) {
                                                s++;
                                            }
                                        }
                                        if (s == 0) {
                                            lista_2.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza,residuo,"",
                                                    "", "", "", null, util.MyMathRound(0.0, 3), util.MyMathRound(0.0, 3), true, "","",null,null,"","","",0.0,"","","","","","","","","",capacita));
                                            table_scarico2.setItems(lista_2);
                                        } else {
                                            toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                        }
                                    }
                                }
                            }
                        }
                    }
            } catch (IOException | URISyntaxException | JSONException e) {
                // Here the alert shows only e.getMessage(), which may be null, whereas the first
                // handler shows e.toString().
                util.alertWindow(ERROR, "ERRORE", "", e.getMessage());
            }
        }

        @FXML
        private void btnEliminaScaricoS2SPAB(ActionEvent event) throws IOException {
            // A selection index of -1 means nothing is selected. Removal by index relies on
            // lista_2 being exactly the table's item list.
            int idriga = table_scarico2.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_2.remove(idriga);
                table_scarico2.setItems(lista_2);
                table_scarico2.refresh();
            }
        }
}
