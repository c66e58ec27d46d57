/*
 * Lets the user build a list of tanks to zero out and saves the whole list to the server as one
 * batch. btnAggiungi asks for a product, then for one or more tanks, and adds one row per tank.
 * Each row starts with the tank's stock as its quantity. When the product's atto_cert is "2", the
 * row also carries a certificate the user picks in a choice dialog. Rows can be removed with
 * btnElimina, and the quantity can be edited in the table. btnSalva turns the rows into an ordered
 * list of SQL inserts linked through SQL session variables, sends them as JSON through the server
 * connection, and clears the list only when the reply carries no error marker.
 */
package vin.controller;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableAzzeramentoVasi;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.EditingCellDoublePool;
import vin.Class.IdoneitaImbSfuso;

public class AzzeramentoVascheController implements Initializable {

    /**
     * Created in initialize and bound to the table, so adding or removing rows here updates the
     * view. btnSalva iterates it and clears it after a successful save.
     */
    ObservableList<ColumnTableAzzeramentoVasi> lista = null;
    FilteredList<ColumnTableAzzeramentoVasi> filteredData = null;

    @FXML
    private TableView<ColumnTableAzzeramentoVasi> table;
    @FXML
    private TableColumn<ColumnTableAzzeramentoVasi, Integer> column_id;
    @FXML
    private TableColumn<ColumnTableAzzeramentoVasi, String> column_prodotto;
    @FXML
    private TableColumn<ColumnTableAzzeramentoVasi, String> column_codicevaso;

    @FXML
    private TableColumn<ColumnTableAzzeramentoVasi, Double> column_qta;
    @FXML
    private TableColumn<ColumnTableAzzeramentoVasi, String> column_numprot;
    @FXML
    private TableColumn<ColumnTableAzzeramentoVasi, String> column_dataido;
    @FXML
    private TableColumn<ColumnTableAzzeramentoVasi, String> columnentecert;
    @FXML
    private TableColumn<ColumnTableAzzeramentoVasi, String> column_descrizione;

    /**
     * Holds the certificates of the product being added. btnAggiungi rebuilds it for each tank
     * before building the choice list from it.
     */
    public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_ve = FXCollections.observableArrayList();

    /**
     * Shows a modal choice dialog and returns the selected item's text, or an empty string when
     * the dialog gives no result. The result converter only decides whether there is a result:
     * Cancel, closing the window, or OK with nothing selected all give null, so showAndWait
     * returns an empty Optional. The prefixed strings the converter builds are not what this
     * method returns, because it reads getSelectedItem directly.
     */
    public String choiceInputDialog(String title, String headerText, String contentText, List choices) {
        ChoiceDialog<String> choice = new ChoiceDialog(null, choices);
        // il converter restituisce comando@valore in base al pulsante premuto
        choice.setResultConverter(buttonObj -> {
            ButtonType type = buttonObj;
            ButtonBar.ButtonData data = type == null ? null : type.getButtonData();
            if (data == ButtonBar.ButtonData.HELP) {
                return "DEBUG@" + choice.getSelectedItem();
            } else if (data == ButtonBar.ButtonData.OK_DONE) {
                // OK with no selection gives no result, like a dismissal.
                return choice.getSelectedItem() == null ? null : "OK@" + choice.getSelectedItem();
            } else if (data == ButtonBar.ButtonData.CANCEL_CLOSE) {
                return null;
            } else {
                return null;
            }
        });
        choice.setTitle(title);
        choice.setHeaderText(headerText);
        choice.setContentText(contentText);

        // Traditional way to get the response value.
        Optional<String> result = choice.showAndWait();

        if (result.isPresent()) {
            return choice.getSelectedItem();
        } else {
            return "";
        }
    }

    @FXML
    void btnSalva(ActionEvent event) throws ParseException {
        try {
            int iterator = 0;

            Double qta = 0.0;

            HashMap map = FXMLDocumentController.util.getParameters();
            boolean invio_sian = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
            Double qt_mov_imb = 0.0;
            int iteratorVasca = 0;
            int iteratorProdotto = 0;
            double qtaKg = 0.0;
            String num_protC = "";
            String data_idoC = "";
            String ente_certC = "";
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();

            String str = "";
            String A = "";
            String data_select = "";
            // Each table row needs three slots: the movement insert, its SET placeholder and the
            // tank movement insert. The operation insert and its SET need two more. With 2 rows
            // that is 2 + 3*2 = 8 slots, and all of them get filled. Rows are replaced by whole
            // arrays from sqlUtil, so the width of 35 only matters for the placeholder rows.
            String[][] tipo_ins = new String[2 + (3 * lista.size())][35];
            String[][] valore = new String[2 + (3 * lista.size())][35];
            JSONArray resjson = null;
            String cod_prod_mx = "";
            String res = "";
            String categoria = "";
            String um = "";
            String sian = "";
            JSONArray ar = null;
            double massa = 0;
            double volume_nominale = 0;
            String stato_fisico = "";

            // The insert helpers leave their statement, parameter types and values in sqlUtil's
            // lists. These are read right after each call and appended to the local batch.
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                    "AZZERAMENTO", LocalDate.now().toString(), "0", "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", "AZZERAMENTO VASI", "0", "", "", "", "0", "", "", "",
                    "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            lastID.add(false);
            tipoSQL.add("insert");
            // Stores the operation's generated key in a session variable. Every movement insert
            // below refers to it as @id_oper, so this statement must come right after the
            // operation insert.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);

            // The SET statement has no parameters, so its slot holds a single empty value to keep
            // the indices aligned.
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            for (int i = 0; i < lista.size(); i++) {
                String prodotto = lista.get(i).getColumn_prodotto();
                // If the lookup returns #ERR, cod_prod_mx keeps the previous row's value, which is
                // empty for the first row.
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
                if (!res.equals("#ERR")) {
                    cod_prod_mx = res.replace("null", "");
                };
                stato_fisico = "";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);//cod_cat_prod_ana
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);//cod_um_ana
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;
                volume_nominale = 0;
                // When the array has several entries the last one wins. With an empty array
                // stato_fisico stays empty.
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");//kg/l
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                qta = lista.get(i).getColumn_qta();
                String tipo = "";
                // A positive quantity gives movement type C; zero or a negative quantity gives S.
                if (qta > 0) {
                    tipo = "C";
                } else {
                    tipo = "S";
                }
                // Table dates are day-month-year with dashes. They are switched to slashes and
                // reordered to year-month-day for the database. An empty date, or the text null,
                // is sent as empty.
                String dts = lista.get(i).getColumn_dataido().replace("-", "/").replace("null", "");
                String data = "";
                if (!dts.equals("")) {
                    data = FXMLDocumentController.util.GiornoMeseAnnoToAnnoMeseGiorno(dts);
                }
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", tipo, prodotto,
                        lista.get(i).getColumn_numprot(), lista.get(i).getColumn_entecert(), data, "0", "0", "0",
                        stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "", "", "", "", "", "", "", "", "", ""
                );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(false);
                tipoSQL.add("insert");
                // The tank movement of this row links to its own movement through @id_mov, so this
                // SET must sit between the row's two inserts.
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;

                int flg_invio = 0;
                // Records the row's id and its possibly edited quantity as strings, with flg_invio
                // fixed at 0.
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, 
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                         lista.get(i).getColumn_id() + "", "0", "AZZERAMENTO", prodotto, qta + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
            // The server reply is checked only for the #ERR: marker.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                // Clearing only on success keeps the rows so the user can retry after an error.
                lista.clear();
                table.refresh();
                FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void btnElimina(ActionEvent event) {
        ColumnTableAzzeramentoVasi id = table.getSelectionModel().getSelectedItem();
        if (id != null) {
            lista.remove(id);
            table.refresh();
        }
    }

    @FXML
    void btnAggiungi(ActionEvent event) throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
        HashMap lis = FXMLDocumentController.util.getParameters();
        boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
        // Restricts the product search to physical state code 1 with either unit l or a positive
        // mass density.
        controller.setSearch("", " AND ((CAST(sian_cod_stato_fisico AS UNSIGNED)=1 "
                + "  AND sian_um='l' ) OR (CAST(sian_cod_stato_fisico AS UNSIGNED)=1 "
                + "  AND sian_massa_volumica>0 ))", "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        String codiceProdotto = "";
        String descProdotto = "";
        String categoria = "";
        codiceProdotto = controller.getCodice();
        descProdotto = controller.getDesString();
        categoria = controller.getCategoriaProd();
        String atto_cert = controller.getAttoCert();

        if (!codiceProdotto.equals("")) {
            // Declared once per product, so when no dialog is shown for a tank, the previous
            // tank's choice is reused for that tank.
            String ido = "";
            loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
            stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();
            lis = FXMLDocumentController.util.getParameters();
            GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            // The tank search groups by tank code, so each tank appears at most once. A null
            // selection list adds nothing.
            controller2.setSearch(" GROUP BY codice_vaso ", "");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
            if (listas != null) {
                for (int o = 0; o < listas.size(); o++) {

                    ColumnTableSearchVascheGiacenza op = listas.get(o);

                    String codicevasca = op.getColumn_codice_vaso();
                    String descrvasca = op.getColumn_descr_vaso();
                    double capacita = op.getColumn_capacita();
                    double residuo = op.getColumn_residuo();
                    double giacenza = op.getColumn_esi();
                    int id_vasca = op.getColumn_id();
                    int s = 0;
                    // Tanks with an empty code are skipped.
                    if (!codicevasca.equals("")) {
                        // The zeroing quantity starts as the tank's current stock and can be
                        // edited in the table before saving.
                        double qta = giacenza;

                        if (atto_cert.equals("2")) {
                            String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(codiceProdotto);
                            res = res.replace("null", "");
                            // An error stops the whole add, but rows already added for earlier
                            // tanks stay in the list.
                            if (res.contains("#ERR:")) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
                                return;
                            }
                            if (!res.equals("[]")) {
                                lista_cmbxidoneita_ve.clear();
                                // For example, "[P1#@D1#@E1,P2#@D2#@E2]" loses its brackets and
                                // splits into "P1#@D1#@E1" and "P2#@D2#@E2". Each of these then
                                // splits into protocol number, date and certifier. A comma inside
                                // any field would split that row in two.
                                String[] row = res.replace("[", "").replace("]", "").split(",");//{row}
                                for (int i = 0; i < row.length; i++) {
                                    // The -1 limit keeps trailing empty fields, so a row whose
                                    // certifier is empty still yields three fields.
                                    String[] rowinrow = row[i].split("\\#@", -1);//{num_prot}{data_idoneita}{ente_cert}
                                    if (rowinrow.length > 0) {
                                        // lista_cmbxidoneita_ve is refilled for each tank
                                        // with the current product's certificates only.
                                        lista_cmbxidoneita_ve.add(new IdoneitaImbSfuso(rowinrow[0], rowinrow[1], rowinrow[2]));
                                    }
                                }
                                int ui = 0;
                                if (lista_cmbxidoneita_ve.size() > 0) {
                                    List l = new ArrayList<>();
                                    for (int i = 0; i < lista_cmbxidoneita_ve.size(); i++) {
                                        // Each entry reads "number | date | certifier". The split
                                        // below relies on the " | " separator to recover the three
                                        // parts.
                                        l.add(lista_cmbxidoneita_ve.get(ui).getCodice() + " | " + lista_cmbxidoneita_ve.get(ui).getDescrizione() + " | " + lista_cmbxidoneita_ve.get(ui).getEntecert());
                                        ui++;
                                    }
                                    ido = choiceInputDialog("Idoneita", "Scegli l'idoneità", "Idoneita ", l);
                                }
                            }
                        }
                        CodiceDescrizione ente_cert = null;
                        String data_ido = "";
                        String num_prot = "";
                        String ente = "";
                        if (!ido.equals("")) {
                            // Splits the chosen text back into its three parts and trims each one.
                            String[] val = ido.split(" \\| ");//num_prot | data_ido | ente certificatore
                            num_prot = val[0].trim();
                            data_ido = val[1].trim();
                            ente = val[2].trim();
                            // ente_cert is built only when an id is found for the certifier name.
                            String rest = FXMLDocumentController.ricerca.getIdEnteCertificatore(val[2].trim());//rest=id_ente{partendo dall'ente certificatore}
                            if (!rest.equals("")) {
                                ente_cert = new CodiceDescrizione(rest, val[2].trim());
                            }
                        }
                        if (!data_ido.equals("")) {
                            // The certificate date arrives as year-month-day. It is reordered to
                            // day-month-year with dashes, the form that btnSalva converts back.
                            data_ido = data_ido.replace("/", "-");
                            data_ido = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(data_ido).replace("/", "-");
                        }

                        lista.add(new ColumnTableAzzeramentoVasi(id_vasca, codicevasca, descrvasca, codiceProdotto, num_prot, data_ido, ente, qta));

                    }
                }
            }
        }
    }

    /**
     * Binds each column to the property of the same name in ColumnTableAzzeramentoVasi through
     * PropertyValueFactory. A getter renamed there leaves its column empty without any error.
     */
    public void initialize(URL url, ResourceBundle rb) {
        try {
            lista = FXCollections.observableArrayList();

            column_codicevaso.setCellValueFactory(new PropertyValueFactory<ColumnTableAzzeramentoVasi, String>("column_codicevaso"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory<ColumnTableAzzeramentoVasi, String>("column_descrizione"));
            column_numprot.setCellValueFactory(new PropertyValueFactory<ColumnTableAzzeramentoVasi, String>("column_numprot"));
            column_dataido.setCellValueFactory(new PropertyValueFactory<ColumnTableAzzeramentoVasi, String>("column_dataido"));
            // The fx:id is columnentecert, but the property it reads is column_entecert.
            columnentecert.setCellValueFactory(new PropertyValueFactory<ColumnTableAzzeramentoVasi, String>("column_entecert"));
            column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableAzzeramentoVasi, Double>("column_qta"));

            column_prodotto.setCellValueFactory(new PropertyValueFactory<ColumnTableAzzeramentoVasi, String>("column_prodotto"));
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableAzzeramentoVasi, Integer>("column_id"));

            Callback<TableColumn<ColumnTableAzzeramentoVasi, Double>, TableCell<ColumnTableAzzeramentoVasi, Double>> invioflag
                    = new Callback<TableColumn<ColumnTableAzzeramentoVasi, Double>, TableCell<ColumnTableAzzeramentoVasi, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoublePool();
                }
            };
            // Quantity cells use EditingCellDoublePool. The commit handler writes the new value
            // into the row object, which is the value btnSalva reads.
            column_qta.setCellFactory(invioflag);
            column_qta.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTableAzzeramentoVasi, Double> t) -> {
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow())
                        .setColumn_qta(t.getNewValue());
                    });

            // Until this runs, lista is null and the button handlers cannot use it.
            table.setItems(lista);

        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

}
