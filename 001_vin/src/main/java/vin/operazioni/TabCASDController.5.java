package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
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
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniDocumenti;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.IdoneitaImbSfuso;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

/**
 * FXML Controller class
 *
 */
public class TabCASDController implements Initializable {

    public ObservableList<ColumnTablePoolCompleta> lista_vasca_aq = FXCollections.observableArrayList();
    public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_aq = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_kg_aq = FXCollections.observableArrayList();
    boolean GESTIONE_VASCHE = false;

    /* TAB OPERAZIONI */
    public ObservableList<ColumnTableOperazioniDocumenti> lista_operazioni = FXCollections.observableArrayList();
    @FXML
    public TableView<ColumnTableOperazioniDocumenti> table_operazioni;

     /* TAB AQ TABLE*/
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca_aq;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_kg_aq;

    @FXML
    private StackPane stackmaster;

    boolean BLOCCO_15_ART_OPER = false;

    @FXML
    private void btnRicercaOperazione(ActionEvent event) throws IOException, JSONException {
        //apro la ricerca  file RicercaStampaOperazione.fxml
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Ricerca");
        stage.setScene(new Scene((Pane) loader.load()));

        stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
        final RicercaStampaOperazioneController controller = loader.getController();
        String oper = "CASD";
        controller.setOperazione(oper);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String resultJSON = controller.getResult();

        List<String> input = new ArrayList<>();
        List<String> aggiuntivi = new ArrayList<>();
        List<String> cripto = new ArrayList<>();

        // An empty result means the search dialog was closed without a choice, so the tab is
        // reset; a result starting with "#ERR:" carries an error text to show after the prefix is
        // stripped.
        if (resultJSON.equals("")) {
            resetta();
        } else {
            String r = "";
            if (!resultJSON.equals("#ERR:")) {
                // The list is cleared only on a real result, so an error leaves the previously
                // shown operations in place.
                lista_operazioni.clear();
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));

                        lista_operazioni.add(new ColumnTableOperazioniDocumenti(Boolean.FALSE, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getString("sigla"), rec.getInt("serie"), rec.getInt("numero"), rec.getInt("progressivo")));
                    } catch (JSONException | ParseException e) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
                        return;
                    }
                }
                table_operazioni.setItems(lista_operazioni);
            } else {
                //mostra messaggio di errore
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
            }
        }
    }

    @FXML
    private void btnAggiungiKgAQ() throws IOException, JSONException {
        int sizeProdotti = getCountsizeListeProdotti();
        // The limit applies only when BLOCCO_15_ART_OPER is set, and the check is equality, so a
        // count already above 15 is not blocked.
        if (sizeProdotti == 15 && BLOCCO_15_ART_OPER) {
            FXMLDocumentController.util.alertWindow(stackmaster, "Raggiunto limite massimo articoli per operazione", "INFORMATION", "INFORMATION");
            return;
        }
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchProdottoController_2 controller = loader.getController();
        // Restricts the product search to kilogram products in the listed category ranges whose
        // density is zero; the category code is cast to a number, so "07" matches 7.
        controller.setSearch("", "   AND (((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_um='Kg' ) AND   (((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_massa_volumica=0 )", "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String codiceProdotto = controller.getCodice();
        String descrProdotto = controller.getDesString();
        final String lotto = "";
        // An empty code means the dialog was closed without picking a product, and nothing is
        // added.
        if (!codiceProdotto.equals("")) {
            // Kilogram rows carry no tank, so tank code, description and quantities stay empty or
            // zero.
            lista_kg_aq.add(new ColumnTablePoolCompleta(0,
                    codiceProdotto,
                    descrProdotto,
                    "", "",
                    0.0,
                    0.0,
                    "", "", "", "", null, 0.0, 0.0, false, "", "", null, null, "",
                    "", "", 0.0, "", "", "", "", "", "", "", "", "", 0.0));
        }
        table_kg_aq.setItems(lista_kg_aq);
    }

    @FXML
    private void btnEliminaKgAQ() {
        // getSelectedIndex returns -1 when no row is selected, in which case nothing is removed.
        int idriga = table_kg_aq.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_kg_aq.remove(idriga);
            table_kg_aq.setItems(lista_kg_aq);
        }
    }

    @FXML
    private void btnAggiungiVascaAQ() {
        try {
            int sizeProdotti = getCountsizeListeProdotti();
            if (sizeProdotti == 15 && BLOCCO_15_ART_OPER) {
                FXMLDocumentController.util.alertWindow(stackmaster, "Raggiunto limite massimo articoli per operazione", "INFORMATION", "INFORMATION");
                return;
            }
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.getController();

            HashMap lis = FXMLDocumentController.util.getParameters();
            // This local hides the field of the same name; the parameter map must hold a Boolean
            // under this key, or the unboxing throws.
            boolean GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");

            // Unlike the kilogram search, this accepts liquid-state products measured in litres or
            // with a positive density, adds categories 41, 42 and 131 to 134, and always admits
            // category 116.
            String src = " AND ((CAST(sian_cod_stato_fisico AS UNSIGNED)=1  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=131 AND CAST(sian_cat_prodotto AS UNSIGNED)<=133) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209))  AND sian_um='l' ) OR (CAST(sian_cod_stato_fisico AS UNSIGNED)=1  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=131 AND CAST(sian_cat_prodotto AS UNSIGNED)<=133) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209)) AND sian_massa_volumica>0 ) OR CAST(sian_cat_prodotto AS UNSIGNED)= 116)";
            controller.setSearch("", src, "");

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            String codiceProdotto = controller.getCodice();
            String descrizioneProdotto = controller.getDesString();
            String atto_cert = controller.getAttoCert();

            if (!codiceProdotto.equals("")) {
                String ido = "";
                // Only products whose certification flag is "2" ask for a suitability choice; for
                // others ido stays empty and the tank search ignores suitability.
                if (atto_cert.equals("2")) {
                    // The literal text "null" is removed before parsing, so null fields become
                    // empty strings.
                    String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(codiceProdotto).replace("null", "");
                    if (res.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
                        return;
                    }
                    if (!res.equals("[]")) {
                        // Each entry is split on the "#@" separator; the -1 limit keeps trailing
                        // empty fields, so a row with a blank last field still yields three parts.
                        String[] row = res.replace("[", "").replace("]", "").split(",");

                        for (int i = 0; i < row.length; i++) {
                            String[] rowinrow = row[i].split("\\#@", -1);
                            if (rowinrow.length > 0) {
                                // Entries keep adding to the field list and are never cleared
                                // here, so choices from an earlier product stay in the dialog.
                                lista_cmbxidoneita_aq.add(new IdoneitaImbSfuso(rowinrow[0], rowinrow[1], rowinrow[2]));
                            }
                        }

                        int ui = 0;
                        if (lista_cmbxidoneita_aq.size() > 0) {
                            List l = new ArrayList();
                            for (int i = 0; i < lista_cmbxidoneita_aq.size(); i++) {
                                // The dialog shows "code | description | body", and the parsing
                                // below depends on that order of fields.
                                l.add(lista_cmbxidoneita_aq.get(ui).getCodice() + " | " + lista_cmbxidoneita_aq.get(ui).getDescrizione() + " | " + lista_cmbxidoneita_aq.get(ui).getEntecert());
                                ui++;
                            }

                            ido = choiceInputDialog("Idoneita", "Scegli l'idoneit\u00e0", "Idoneita ", l);
                        }
                    }
                }

                CodiceDescrizione ente_cert = null;
                String data_ido = "";
                String num_prot = "";
                String ente = "";
                if (!ido.equals("")) {
                    // The chosen label is split back on "|": the first part goes into num_prot,
                    // the second into data_ido and the third is the certifying body, matched by
                    // its name to get its id.
                    final String[] val = ido.split("\\|");
                    num_prot = val[0].trim();
                    data_ido = val[1].trim();
                    ente = val[2].trim();
                    String rest = FXMLDocumentController.ricerca.getIdEnteCertificatore(val[2].trim());
                    // If no id is found, ente_cert stays null while the body name is still used in
                    // the tank filter.
                    if (!rest.equals("")) {
                        ente_cert = new CodiceDescrizione(rest, val[2].trim());
                    }
                }

                final FXMLLoader loader2 = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                final Stage stage2 = new Stage();
                stage2.setMaximized(false);
                stage2.setTitle("Vasca");
                stage2.setScene(new Scene((Pane) loader2.load()));
                SearchVasca_2 controller2 = loader2.getController();

                lis = FXMLDocumentController.util.getParameters();
                // Parameters are read again here, so a change made while the product dialog was
                // open is seen.
                GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");

                // With tank management on, the search offers three groups: tanks holding this
                // product with the chosen suitability, completely empty tanks, and group tanks
                // holding stock. The @VASOWBS@ tank is excluded from all three.
                if (GESTIONE_VASCHE) {
                    // vasche con giacenza del prodotto e idoneita scelti, vasche vuote e vasche di gruppo
                    String src2 = "  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='" + sqlText(codiceProdotto)
                            + "' AND a.azienda='" + sqlText(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND a.sotto_az='"
                            + sqlText(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "' AND a.icqrf='"
                            + sqlText(FXMLDocumentController.GLOBAL_ICQRF) + "' AND a.cod_committente='"
                            + sqlText(FXMLDocumentController.GLOBAL_CODCOMM) + "'  AND  num_prot_ido='" + sqlText(num_prot)
                            + "' AND ente_cert='" + sqlText(ente) + "' AND data_ido='" + sqlText(data_ido)
                            + "' AND codice_vaso<>'@VASOWBS@')  OR \n (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='"
                            + sqlText(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND a.sotto_az='"
                            + sqlText(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "' AND a.icqrf='"
                            + sqlText(FXMLDocumentController.GLOBAL_ICQRF)
                            + "' AND codice_vaso<>'@VASOWBS@' ) OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='"
                            + sqlText(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND a.sotto_az='"
                            + sqlText(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "' AND a.icqrf='"
                            + sqlText(FXMLDocumentController.GLOBAL_ICQRF)
                            + "' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";
                    // GROUP BY keeps one row per tank code even when a tank matches more than one
                    // group.
                    src2 += " GROUP BY codice_vaso";

                    controller2.setSearchCaricoScarico(src2);

                } else {
                    controller2.setSearch(" GROUP BY codice_vaso ", "");
                }

                stage2.initModality(Modality.APPLICATION_MODAL);
                stage2.setResizable(false);
                stage2.showAndWait();

                // A null list means the tank dialog returned no selection.
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                if (listas != null) {
                    for (int o = 0; o < listas.size(); o++) {
                        final String codicevasca = listas.get(o).getColumn_codice_vaso();
                        final String descrvasca = listas.get(o).getColumn_descr_vaso();
                        final Double capacita = listas.get(o).getColumn_capacita();
                        final Double residuo = listas.get(o).getColumn_residuo();
                        final Double giacenza = listas.get(o).getColumn_esi();
                        final int id_vasca = listas.get(o).getColumn_id();
                        int s = 0;
                        if (!codicevasca.equals("")) {
                            for (int i = 0; i < lista_vasca_aq.size(); i++) {
                                String cod = lista_vasca_aq.get(i).getColumn_codiceVasca();
                                // A duplicate tank code stops the whole loop, so tanks listed
                                // after it in the same selection are dropped as well.
                                if (cod.equals(codicevasca)) {
                                    FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    return;
                                }
                            }
                            Date dt = null;
                            if (!data_ido.equals("")) {
                                // The date text uses "-" as its separator, and it is rewritten
                                // with "/" before parsing.
                                data_ido = data_ido.replace("-", "/");
                                dt = FXMLDocumentController.util.parseStringToDate(data_ido);
                            }
                            lista_vasca_aq.add(new ColumnTablePoolCompleta(id_vasca,
                                    codiceProdotto,
                                    descrizioneProdotto,
                                    codicevasca,
                                    descrvasca,
                                    FXMLDocumentController.util.MyMathRound(giacenza, 3),
                                    FXMLDocumentController.util.MyMathRound(residuo, 3),
                                    "", "", "", "", null, 0.0, 0.0, false, "",
                                    num_prot, ente_cert,
                                    dt,
                                    "", "", "",
                                    0.0, "", "", "", "", "", "", "", "", "", capacita));
                            table_vasca_aq.setItems(lista_vasca_aq);
                        }
                    }
                }
            }
        } catch (final IOException | JSONException |
                ParseException | URISyntaxException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
            return;
        }
    }

    /**
     * Doubles backslashes and single quotes so a value can sit inside a single-quoted SQL literal;
     * String.valueOf turns null into the text "null" rather than failing. Every value spliced into
     * the tank query below goes through here.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    @FXML
    private void btnEliminaVascaAQ() {
        // Without a selected row the index is -1, and nothing is removed.
        int idriga = table_vasca_aq.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_vasca_aq.remove(idriga);
            table_vasca_aq.setItems(lista_vasca_aq);
        }
    }
    
    
}
