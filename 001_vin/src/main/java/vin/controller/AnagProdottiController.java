package vin.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableTipoVinoAna;

/**
 * ANAGRAFICA PRODOTTI (/vin/view/AnagProdotti.fxml): the wine products (gen_tipo_vino_ana) of the
 * company, sub-company, ICQRF and committente in use, each with its Mexal article
 * (gen_tipo_vino_ana_mx). It opens as a tab (menu, launch mode MA, the "modifica prodotto" buttons
 * of the operation tabs) or as a modal window from the operation tabs' "crea" buttons, which read
 * the saved product through the getters once the window has closed.
 */
public class AnagProdottiController implements Initializable {

    /** SIAN columns of gen_tipo_vino_ana edited here, one text field each; the last two are DOUBLE. */
    static final String[] COLONNE_SIAN = {"sian_cat_prodotto", "sian_cod_stato_fisico", "sian_annata", "sian_classificazione",
        "sian_atto_certificato", "sian_codice_dop_igp", "sian_colore", "sian_biologico", "sian_cod_ebac", "sian_origine_uve",
        "sian_paese", "sian_paese_provenienza", "sian_cod_zona_viticola", "sian_varieta", "sian_perc_varieta", "sian_altre_varieta",
        "sian_cod_sottozona", "sian_cod_vigna", "sian_menzioni", "sian_pratiche_eno", "sian_annata_percentuale",
        "sian_cod_partita_gg_inv", "sian_massa_volumica", "sian_volume_nominale"};

    @FXML
    TextField editText_search;
    @FXML
    TableView<ColumnTableTipoVinoAna> table_prodotti;
    @FXML
    TableColumn<ColumnTableTipoVinoAna, String> column_codice;
    @FXML
    TableColumn<ColumnTableTipoVinoAna, String> column_descrizione;
    @FXML
    TableColumn<ColumnTableTipoVinoAna, String> column_mexal;
    @FXML
    TextField editText_codice;
    @FXML
    TextField editText_descrizione;
    @FXML
    TextField editText_codice_mx;
    @FXML
    CheckBox chk_cancellato;
    @FXML
    TextField editText_sian_cat_prodotto;
    @FXML
    TextField editText_sian_cod_stato_fisico;
    @FXML
    TextField editText_sian_annata;
    @FXML
    TextField editText_sian_classificazione;
    @FXML
    TextField editText_sian_atto_certificato;
    @FXML
    TextField editText_sian_codice_dop_igp;
    @FXML
    TextField editText_sian_colore;
    @FXML
    TextField editText_sian_biologico;
    @FXML
    TextField editText_sian_cod_ebac;
    @FXML
    TextField editText_sian_origine_uve;
    @FXML
    TextField editText_sian_paese;
    @FXML
    TextField editText_sian_paese_provenienza;
    @FXML
    TextField editText_sian_cod_zona_viticola;
    @FXML
    TextField editText_sian_varieta;
    @FXML
    TextField editText_sian_perc_varieta;
    @FXML
    TextField editText_sian_altre_varieta;
    @FXML
    TextField editText_sian_cod_sottozona;
    @FXML
    TextField editText_sian_cod_vigna;
    @FXML
    TextField editText_sian_menzioni;
    @FXML
    TextField editText_sian_pratiche_eno;
    @FXML
    TextField editText_sian_annata_percentuale;
    @FXML
    TextField editText_sian_cod_partita_gg_inv;
    @FXML
    TextField editText_sian_massa_volumica;
    @FXML
    TextField editText_sian_volume_nominale;

    /** Text field of each column of COLONNE_SIAN, in that order. */
    Map<String, TextField> campi = new LinkedHashMap<>();
    ObservableList<ColumnTableTipoVinoAna> lista = FXCollections.observableArrayList();
    Stage myPrimaryStage = null;
    /** id of the product in the form; 0 = a new product. */
    int id = 0;

    // campi di ritorno: the last product saved
    String codiceTipoVino = "";
    String descrizioneTipoVino = "";
    String attocert = "";
    String codMexal = "";
    String statoFisico = "";

    // statements of the request being built by btnSalva
    List<String> tipoSQL, strSQL;
    List<Boolean> lastID;
    List<Integer> lenghtBidimensionalArray;
    List<String[]> tipi, valori;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        TextField[] f = {editText_sian_cat_prodotto, editText_sian_cod_stato_fisico, editText_sian_annata, editText_sian_classificazione,
            editText_sian_atto_certificato, editText_sian_codice_dop_igp, editText_sian_colore, editText_sian_biologico, editText_sian_cod_ebac,
            editText_sian_origine_uve, editText_sian_paese, editText_sian_paese_provenienza, editText_sian_cod_zona_viticola, editText_sian_varieta,
            editText_sian_perc_varieta, editText_sian_altre_varieta, editText_sian_cod_sottozona, editText_sian_cod_vigna, editText_sian_menzioni,
            editText_sian_pratiche_eno, editText_sian_annata_percentuale, editText_sian_cod_partita_gg_inv, editText_sian_massa_volumica,
            editText_sian_volume_nominale};
        // f is paired with COLONNE_SIAN by index. A new SIAN column needs its field at the same
        // position in both arrays, and arrays of different length throw here.
        for (int i = 0; i < COLONNE_SIAN.length; i++) {
            campi.put(COLONNE_SIAN[i], f[i]);
        }
        column_codice.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
        column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
        column_mexal.setCellValueFactory(new PropertyValueFactory<>("column_mexal"));
        table_prodotti.setItems(lista);

        // every change of the search text lists the matching products again
        editText_search.textProperty().addListener((observable, oldValue, newValue) -> cerca(newValue.trim()));

        // a double click loads the product into the form for modification
        table_prodotti.setOnMouseClicked(e -> {
            ColumnTableTipoVinoAna r = table_prodotti.getSelectionModel().getSelectedItem();
            if (e.getClickCount() == 2 && r != null) {
                caricaProdotto("a.id=?", "int", "" + r.getColumn_id());
            }
        });
    }

    /** Operation tabs ("modifica prodotto"): lists the product and loads it for modification. */
    public void setProdottoModificaOperazione(String prodotto) {
        editText_search.setText(prodotto);
        caricaProdotto("a.codice=?", "string", prodotto);
    }

    /** Launch mode MA: the product of the Mexal article for modification, or a new one linked to it. */
    public void modificacreaProdottodaMexal(String codiceMexal) {
        if (!caricaProdotto("b.codice=?", "string", codiceMexal)) {
            // With no product for the article, the form starts empty with the Mexal code already
            // filled in.
            pulisci();
            editText_codice_mx.setText(codiceMexal);
        }
    }

    /** Operation tabs ("crea"): a new product with the characteristics of the given one. */
    public void setTipoVinoCrea(String prodotto) {
        caricaProdotto("a.codice=?", "string", prodotto);
        // The product's values stay but id goes back to 0, so the save inserts a new product. If
        // the product is not found, the fields keep whatever they held before.
        id = 0;
        editText_codice.setText("");
        editText_codice.setEditable(true);
        editText_codice_mx.setText("");
        chk_cancellato.setSelected(false);
    }

    /** Bottling (IMBO): as setTipoVinoCrea, leaving physical state and nominal volume to be given. */
    public void setTipoVinoCreaImbo(String prodotto) {
        setTipoVinoCrea(prodotto);
        // Physical state and nominal volume are cleared so that the copied product's values do not
        // carry over.
        editText_sian_cod_stato_fisico.setText("");
        editText_sian_volume_nominale.setText("");
    }

    public void setMyPrimaryStage(Stage stage) {
        myPrimaryStage = stage;
    }

    /** The getters return "" until a product has been saved. */
    public String getCodiceTipoVino() {
        return codiceTipoVino;
    }

    public String getDescrizioneTipoVino() {
        return descrizioneTipoVino;
    }

    public String getAttocert() {
        return attocert;
    }

    public String getCodMexal() {
        return codMexal;
    }

    public String getStatoFisico() {
        return statoFisico;
    }

    @FXML
    void btnNuovo(ActionEvent event) {
        pulisci();
    }

    /**
     * Writes the form in one transaction: INSERT or UPDATE of gen_tipo_vino_ana, then the Mexal
     * article row rewritten. The saved product becomes what the getters return; a window opened by
     * an operation closes, a tab shows the saved product again.
     */
    @FXML
    void btnSalva(ActionEvent event) {
        try {
            String codice = editText_codice.getText().trim();
            String descrizione = editText_descrizione.getText().trim();
            String codice_mx = editText_codice_mx.getText().trim();
            // Only the code is required; an empty description is saved empty.
            if (codice.equals("")) {
                FXMLDocumentController.toast.startToast("Inserire il codice del prodotto", "ERRORE", "ERRORE");
                return;
            }
            // The lists are rebuilt on every save, so a request never carries statements left from
            // an earlier one.
            tipoSQL = new ArrayList<>();
            strSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            lenghtBidimensionalArray = new ArrayList<>();
            tipi = new ArrayList<>();
            valori = new ArrayList<>();

            List<String> t = new ArrayList<>(), v = new ArrayList<>();
            t.add("string");
            v.add(descrizione);
            t.add("int");
            v.add(chk_cancellato.isSelected() ? "1" : "0");
            String colonne = "", set = "", segni = "";
            for (String c : COLONNE_SIAN) {
                boolean numero = c.equals("sian_massa_volumica") || c.equals("sian_volume_nominale");
                String val = campi.get(c).getText().trim();
                t.add(numero ? "double" : "string");
                // A DOUBLE column cannot take an empty string, so an empty numeric field is sent
                // as 0. Text fields are sent as typed, even when empty.
                v.add(numero && val.equals("") ? "0" : val);
                colonne += "," + c;
                set += "," + c + "=?";
                segni += ",?";
            }
            if (id == 0) {
                // These go in front because azienda, sotto_az, icqrf, cod_committente and codice
                // come before descrizione in the INSERT. That makes 5 + 2 + 24 SIAN = 31 values,
                // one per placeholder.
                t.addAll(0, List.of("string", "string", "string", "string", "string"));
                v.addAll(0, List.of(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, codice));
                istruzione("insert", "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,cod_committente,codice,descrizione,cancellato"
                        + colonne + ") VALUES (?,?,?,?,?,?,?" + segni + ")", t, v);
            } else {
                // id goes last, for WHERE id=?, giving 2 + 24 + 1 = 27 values. codice is not in
                // the SET, so an existing product's code never changes on save.
                t.add("int");
                v.add("" + id);
                istruzione("update", "UPDATE gen_tipo_vino_ana SET descrizione=?,cancellato=?" + set + " WHERE id=?", t, v);
                // On update the article row is always deleted and is re-inserted below only when a
                // Mexal code is given. Saving with an empty Mexal field therefore unlinks the
                // article.
                istruzione("delete", "DELETE FROM gen_tipo_vino_ana_mx WHERE id_tipo_vino_ana=?", List.of("int"), List.of("" + id));
            }
            // For a new product this is queued right after its INSERT, so LAST_INSERT_ID() still
            // refers to the gen_tipo_vino_ana row.
            if (!codice_mx.equals("")) {
                List<String> tm = new ArrayList<>(List.of("string", "string", "string", "string"));
                List<String> vm = new ArrayList<>(List.of(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM));
                // @id_oper takes no bound value, so the article row carries 6 values for a new
                // product and 7 for an existing one.
                String id_testa = "?";
                if (id == 0) {
                    // the new product's id reaches the article row through @id_oper
                    istruzione("insert", "SET @id_oper:=(LAST_INSERT_ID());", List.of(), List.of());
                    id_testa = "@id_oper";
                } else {
                    tm.add("int");
                    vm.add("" + id);
                }
                tm.addAll(List.of("string", "string"));
                vm.addAll(List.of(codice_mx, descrizione));
                istruzione("insert", "INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,cod_committente,id_tipo_vino_ana,codice,descrizione)"
                        + " VALUES (?,?,?,?," + id_testa + ",?,?)", tm, vm);
            }
            String str = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipi.toArray(new String[0][]),
                    valori.toArray(new String[0][]), lastID, lenghtBidimensionalArray);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            // Any answer containing #ERR counts as failure. The return fields then keep the last
            // successfully saved product.
            if (data_select.contains("#ERR")) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                return;
            }
            // Set only after the server accepted the whole request. A caller that opened the modal
            // window reads these once it has closed.
            codiceTipoVino = codice;
            descrizioneTipoVino = descrizione;
            attocert = editText_sian_atto_certificato.getText().trim();
            statoFisico = editText_sian_cod_stato_fisico.getText().trim();
            codMexal = codice_mx;
            FXMLDocumentController.toast.startToast("Operazione correttamente eseguita.", "SUCCESSO", "SUCCESSO");
            // myPrimaryStage is set only for the modal window. In a tab the saved product is
            // reloaded, now with its id, and the list is refreshed.
            if (myPrimaryStage != null) {
                myPrimaryStage.close();
            } else {
                caricaProdotto("a.codice=?", "string", codice);
                cerca(editText_search.getText().trim());
            }
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /** Adds one statement to the request; a statement without values is sent as [""] with count 0. */
    private void istruzione(String tipo, String sql, List<String> t, List<String> v) {
        tipoSQL.add(tipo);
        strSQL.add(sql);
        lastID.add(false);
        lenghtBidimensionalArray.add(v.size());
        tipi.add(v.isEmpty() ? new String[]{""} : t.toArray(new String[0]));
        valori.add(v.isEmpty() ? new String[]{""} : v.toArray(new String[0]));
    }

    /** Empties the form for a new product. */
    private void pulisci() {
        id = 0;
        editText_codice.setText("");
        editText_codice.setEditable(true);
        editText_descrizione.setText("");
        editText_codice_mx.setText("");
        chk_cancellato.setSelected(false);
        for (TextField f : campi.values()) {
            f.setText("");
        }
    }

    /** Lists the products whose code, description or Mexal article contains the text. */
    private void cerca(String testo) {
        try {
            // An empty search text gives %%, which lists every product of the company,
            // sub-company, ICQRF and committente in use.
            String filtro = "%" + testo + "%";
            JSONArray arrayJson = select("SELECT a.id,a.codice,a.descrizione,a.cancellato,IFNULL(b.codice,'') AS mexal FROM gen_tipo_vino_ana AS a "
                    + "LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana WHERE a.azienda=? AND a.sotto_az=? AND a.icqrf=? AND a.cod_committente=? "
                    + "AND (a.codice LIKE ? OR a.descrizione LIKE ? OR b.codice LIKE ?) ORDER BY a.codice", "string", filtro, filtro, filtro);
            // When the select fails, the table keeps its previous rows.
            if (arrayJson != null) {
                lista.clear();
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista.add(new ColumnTableTipoVinoAna(rec.getInt("id"), rec.getString("codice"), rec.getString("descrizione"),
                            rec.getString("mexal"), rec.getInt("cancellato")));
                }
            }
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Loads into the form, for modification, the product matching the condition (on a =
     * gen_tipo_vino_ana, b = gen_tipo_vino_ana_mx) with one value; false when there is none.
     */
    private boolean caricaProdotto(String condizione, String tipo, String valore) {
        try {
            JSONArray arrayJson = select("SELECT a.id,a.codice,a.descrizione,a.cancellato,IFNULL(b.codice,'') AS codice_mx,a." + String.join(",a.", COLONNE_SIAN)
                    + " FROM gen_tipo_vino_ana AS a LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana"
                    + " WHERE a.azienda=? AND a.sotto_az=? AND a.icqrf=? AND a.cod_committente=? AND " + condizione, tipo, valore);
            // When the select fails or nothing matches, the form and id are left untouched.
            if (arrayJson == null || arrayJson.length() == 0) {
                return false;
            }
            // Only the first matching row is loaded.
            JSONObject rec = arrayJson.getJSONObject(0);
            id = rec.getInt("id");
            editText_codice.setText(rec.getString("codice"));
            // The code is locked because the UPDATE never changes it. pulisci and setTipoVinoCrea
            // unlock it.
            editText_codice.setEditable(false);
            editText_descrizione.setText(rec.getString("descrizione"));
            editText_codice_mx.setText(rec.getString("codice_mx"));
            chk_cancellato.setSelected(rec.getInt("cancellato") == 1);
            for (String c : COLONNE_SIAN) {
                // A NULL column comes back as JSON null, whose text "null" is shown as an empty
                // field.
                campi.get(c).setText(rec.get(c).toString().replace("null", ""));
            }
            return true;
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
            return false;
        }
    }

    /**
     * One select on the products in use: its first four ? take company, sub-company, ICQRF and
     * committente, the others the given values of type tipo. null (after an alert) on #ERR.
     */
    private JSONArray select(String sql, String tipo, String... val) throws JSONException {
        // The four company values come first, then the caller's. For example, cerca passes 3
        // filters for 7 values, and caricaProdotto passes 1 for 5.
        String[] t = new String[4 + val.length], v = new String[4 + val.length];
        v[0] = FXMLDocumentController.GLOBAL_AZIENDA;
        v[1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
        v[2] = FXMLDocumentController.GLOBAL_ICQRF;
        v[3] = FXMLDocumentController.GLOBAL_CODCOMM;
        for (int i = 0; i < t.length; i++) {
            t[i] = i < 4 ? "string" : tipo;
            if (i >= 4) {
                v[i] = val[i - 4];
            }
        }
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", List.of("select"), List.of(sql), new String[][]{t},
                new String[][]{v}, List.of(false), List.of(t.length));
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (data_select.contains("#ERR:")) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            return null;
        }
        return FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
    }
}
