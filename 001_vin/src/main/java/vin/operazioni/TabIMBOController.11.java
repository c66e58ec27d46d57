package vin.operazioni;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;

import vin.Class.CertificazioneComboBox;
import vin.Class.ColumnTableMovimentiFascette;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTablePoolImboCarico;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;
import vin.fascette.controller.FinestraFascetteDisponibiliController;
import vin.fascette.controller.FinestraSelezionaFascetteController;
import vin.fascette.controller.OperazioneFascetteController;

/**
 * Controller for the bottling tab: builds the list of bottled items in lista_2 and, alongside it,
 * the band movements in lista_fascette, which are appended together for each confirmed band range.
 */
public class TabIMBOController implements Initializable {

    public ObservableList<ColumnTablePoolImboCarico> lista_2 = FXCollections.observableArrayList();

    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();

    @FXML
    public DatePicker dtp_dataoper;

    @FXML
    public TableView<ColumnTablePoolImboCarico> table_2;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_1;

    @FXML
    public TextField editText_prodotto1;
    @FXML
    public Label editText_qtalitritotsfusi_imb;
    @FXML
    public Label editText_qtalitritotimbottigliati_imb;
    @FXML
    public Label editText_qtalitricali_imb;
    @FXML
    public ComboBox cmb_idoneita1;
    @FXML
    public TextField editText_prodottodescr1;

    @FXML
    private StackPane stackmaster;
    @FXML
    private StackPane stack;

    WorkIndicatorDialog wd = null;
    boolean GESTIONE_VASCHE = false;
    ObservableList<ColumnTableMovimentiFascette> lista_fascette = FXCollections.observableArrayList();

    /**
     * Flow: product search, then available band series loaded in the background, then band range
     * selection, then one row added to each list. Nothing happens if the product field is empty or
     * no product is chosen.
     */
    @FXML
    private void btnFascette(ActionEvent event) {
        String prodotto = editText_prodotto1.getText().trim();
        try {

            if (!prodotto.equals("")) {

                //prima ricerca il prodotto
                FXMLLoader loader3 = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Parent rootLayout = loader3.load();
                Scene scene3 = new Scene(rootLayout);
                Stage stage3 = new Stage();
                stage3.setMaximized(false);
                stage3.setTitle("Prodotto");
                stage3.setScene(scene3);
                SearchProdottoController_2 controller3 = loader3.getController();
                // Unlike the product field search, this filter keeps only products whose physical
                // state code is not 1.
                String filtroProdotti = " AND (((CAST(a.sian_cat_prodotto AS UNSIGNED)>=4) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=12))  OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)) "
                        + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=35) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=39) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=40) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=131) "
                        + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=132) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=133) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=134) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) ) AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)<>1) ";
                controller3.setSearch("", filtroProdotti, "");
                stage3.initModality(Modality.APPLICATION_MODAL);
                stage3.setResizable(false);
                stage3.showAndWait();
                String codice = controller3.getCodice();
                String descr = controller3.getDesString();
                // Called only for their side effects, if any; the returned values are discarded.
                controller3.getStatoFisico();
                controller3.getAttoCert();
                String id = controller3.getID();

                // Looked up before the empty code check below, so this runs even when the search
                // was cancelled.
                String volume_nom = FXMLDocumentController.ricerca.getSianVolumeNominaleProdotto(codice);
                // The literal text "null" is removed wherever it appears in the code, not only
                // when the whole value is "null".
                String codice_mx = controller3.getCodiceMX().replace("null", "");
                if (!codice.equals("")) {
                    //apro altra finestra per ricerca fascette
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/fascette/view/FinestraFascetteDisponibili.fxml"));

                    Stage stage = new Stage();

                    stage.setMaximized(false);
                    stage.setTitle("Fascette");
                    stage.setScene(new Scene((Pane) loader.load()));
                    FinestraFascetteDisponibiliController controller = loader.getController();

                    // The band window is built now, but it is shown only after the background
                    // query below has filled its list.
                    wd = new WorkIndicatorDialog(table_1.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        try {
                            // An error text from the background task is shown, but the band window
                            // still opens afterwards.
                            if (wd.labelWord.contains("#ERR")) {
                                FXMLDocumentController.util.alertWindow(stackmaster, wd.labelWord, "ERRORE", "ERRORE");

                            }
                            wd = null;
                            // Runs in the task end notification, after refreshList has been called
                            // from exec, so the window opens already populated.
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();

                            String serie = controller.getSerie();
                            String da_ = "";
                            String a_ = "";
                            String da = controller.getDa();
                            String a = controller.getA();
                            // An empty series means the band window was closed without a choice,
                            // so no row is added.
                            if (!serie.equals("")) {
                                FXMLLoader loaderr = new FXMLLoader(getClass().getResource("/vin/fascette/view/FinestraSelezionaFascette.fxml"));

                                Stage stager = new Stage();

                                stager.setMaximized(false);
                                stager.setTitle("Fascette");
                                stager.setScene(new Scene((Pane) loaderr.load()));
                                FinestraSelezionaFascetteController controllerr = loaderr.getController();
                                controllerr.setLabelA(a);
                                controllerr.setLabelDa(da);
                                controllerr.setLabelSerie(serie);
                                stager.initModality(Modality.APPLICATION_MODAL);
                                stager.setResizable(false);
                                stager.showAndWait();
                                a_ = controllerr.getRitorno_a();
                                da_ = controllerr.getRitorno_da();

                                FXMLDocumentController.ricerca.getProdottoMXFromWBS(codice);

                                // An empty upper bound means the range selection was cancelled.
                                if (!a_.equals("")) {

                                    String lotto = "";
                                    String qta = "1";
                                    String num_prot = "";
                                    String ente_cert = "";
                                    String data_ido = "";
                                    // Without a selected certification, the protocol, body and
                                    // date are all empty strings. They are passed to the lookups
                                    // as they are.
                                    CertificazioneComboBox box = (CertificazioneComboBox) cmb_idoneita1.getSelectionModel().getSelectedItem();
                                    if (box != null) {
                                        num_prot = box.getCodice();
                                        ente_cert = box.getEntecert();
                                        data_ido = box.getDescrizione();
                                    }

                                    // These lookups and the SQL below share the same fixed date
                                    // interval, so all of them must be changed together.
                                    String totale_iniziale_fascette = FXMLDocumentController.ricerca.getTotaleSerieIniziale(serie, codice, num_prot, ente_cert, data_ido, "2021-08-01", "2022-07-31");
                                    String serie_a = FXMLDocumentController.ricerca.getSerieFascette_A(serie, codice, num_prot, ente_cert, data_ido, "2021-08-01", "2022-07-31");
                                    String serie_da = FXMLDocumentController.ricerca.getSerieFascette_DA(serie, codice, num_prot, ente_cert, data_ido, "2021-08-01", "2022-07-31");

                                    String lottoa = FXMLDocumentController.ricerca.getSerieLotto(serie, codice, num_prot, ente_cert, data_ido, "2021-08-01", "2022-07-31", serie_da, serie_a);

                                    // The range is inclusive, so from 101 to 150 gives 50 units. A
                                    // non-numeric bound throws here, is caught below and is only
                                    // logged, and no row is added.
                                    int numconf = Integer.parseInt(a_) - Integer.parseInt(da_) + 1;

                                    // Total litres are the nominal volume times the unit count,
                                    // for example 0.75 × 50 = 37.5. This needs volume_nom to be a
                                    // numeric string.
                                    BigDecimal bgd = new BigDecimal(volume_nom);
                                    BigDecimal bf = bgd.multiply(new BigDecimal(numconf));
                                    // The rounded total is passed twice, for two separate columns
                                    // of the row.
                                    lista_2.add(new ColumnTablePoolImboCarico(Integer.parseInt(id), codice, descr, numconf, new Double(volume_nom),
                                            FXMLDocumentController.util.MyMathRound(bf.doubleValue(), 3), FXMLDocumentController.util.MyMathRound(bf.doubleValue(), 3), lottoa, serie, serie_da, serie_a, totale_iniziale_fascette, codice_mx));

                                    // Throws if no operation date is picked. Because lista_2 has
                                    // already been updated, the two lists then no longer match.
                                    LocalDate dtpw = LocalDate.parse(dtp_dataoper.getValue().toString());
                                    // The type "IM" marks a bottling movement, and the trailing
                                    // "0" is passed as given.
                                    lista_fascette.add(new ColumnTableMovimentiFascette(dtpw.toString(), "IM", codice, num_prot, ente_cert, data_ido, serie, da_, a_, lottoa, "0"));
                                    table_2.refresh();
                                    double qta_imb = 0;
                                    // The bottled total is recomputed over all rows each time, not
                                    // built up step by step, so it stays in line with lista_2.
                                    for (int i = 0; i < lista_2.size(); i++) {
                                        qta_imb = lista_2.get(i).getColumn_qtaL() + qta_imb;
                                    }
                                    editText_qtalitritotimbottigliati_imb.setText((FXMLDocumentController.util.MyMathRound(qta_imb, 3) + ""));

                                    // The loose total is read from its label, and an empty label
                                    // counts as 0. A non-numeric label makes the parse throw.
                                    String val = editText_qtalitritotsfusi_imb.getText();
                                    String val2 = editText_qtalitritotimbottigliati_imb.getText();
                                    if (val.equals("")) {
                                        val = "0";
                                    }
                                    if (val2.equals("")) {
                                        val2 = "0";
                                    }
                                    // The loss is loose litres minus bottled litres, for example
                                    // 100 − 37.5 = 62.5. It is negative when more was bottled than
                                    // was loose.
                                    double qtas = Double.parseDouble(val) - Double.parseDouble(val2);
                                    editText_qtalitricali_imb.setText(FXMLDocumentController.util.MyMathRound(qtas, 3) + "");
                                }
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    });
                    // Runs in the background while the work dialog is shown. It always returns 1,
                    // because failures are only logged.
                    wd.exec("123", inputParam -> {
                        try {
                            //preleva dati da database
                            String str;
                            String data_select = "";

                            String codice_prodotto = codice;
                            String num_protocollo = "";
                            String data_ido = "";
                            String ente_cert = "";
                            CertificazioneComboBox combo = (CertificazioneComboBox) cmb_idoneita1.getSelectionModel().getSelectedItem();
                            if (combo != null) {
                                num_protocollo = combo.getCodice();
                                ente_cert = combo.getEntecert();
                                data_ido = combo.getDescrizione();
                            }
                            // escape the values placed inside SQL string literals
                            codice_prodotto = String.valueOf(codice_prodotto).replace("\\", "\\\\").replace("'", "''");
                            num_protocollo = String.valueOf(num_protocollo).replace("\\", "\\\\").replace("'", "''");
                            data_ido = String.valueOf(data_ido).replace("\\", "\\\\").replace("'", "''");
                            ente_cert = String.valueOf(ente_cert).replace("\\", "\\\\").replace("'", "''");
                            List<String> tipoSQL = new ArrayList<>();
                            List<String> strSQL = new ArrayList<>();
                            List<Integer> lenghtBidimensionalArray = new ArrayList<>();

                            List<Boolean> lastID = new ArrayList<>();
                            lastID.add(false);

                            // Reads every band movement for this product and certification within
                            // the fixed period, to work out which ranges are still free.
                            str = " SELECT * \n"
                                    + " FROM movimenti_fascette\n"
                                    + " WHERE codice_prodotto='" + codice_prodotto + "' AND num_protocollo='" + num_protocollo + "' AND data_ido='" + data_ido + "' AND ente_cert='" + ente_cert + "' "
                                    + " AND (data_operazione>='2021-08-01' AND data_operazione<='2022-07-31' )";
                            strSQL.add(str);
                            tipoSQL.add("select");
                            lenghtBidimensionalArray.add(0);
                            // The single-element lists travel in parallel: one query, its type
                            // "select", array length 0, and no last insert id wanted.
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                            // An error reply leaves the band window's list as it was.
                            if (!data_select.contains("#ERR:")) {
                                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> mappe = FXMLDocumentController.util.getRangeCertificazioneProdottoFascette(arrayJson);
                                controller.refreshList(mappe);
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        return 1;
                    });

                }
            }

        } catch (IOException ex) {
            Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    private void btnVisualizzaFascette(ActionEvent event) {

        String body = "";
        StringBuilder builder = new StringBuilder();

        // Each band movement becomes one text line, so an empty list gives an empty dialog body.
        for (int i = 0; i < lista_fascette.size(); i++) {

            String prodotto = lista_fascette.get(i).getColumn_prodotto();
            String num_prot = lista_fascette.get(i).getColumn_numprot();
            String data_ido = lista_fascette.get(i).getColumn_dataido();
            String ente = lista_fascette.get(i).getColumn_entecert();
            String da = lista_fascette.get(i).getColumn_da();
            String a = lista_fascette.get(i).getColumn_a();
            String serie = lista_fascette.get(i).getColumn_serie();
            String stringa = "Prodotto: " + prodotto + " Certificazione: " + num_prot + " | " + data_ido + " | " + ente + " Fascette: " + serie + " "
                    + da + " - " + a;
            builder.append(stringa + "\n");
        }

        body = builder.toString();

        FXMLDocumentController.util.alertWindow(stack, body, "Facette Utilizzate", "INFORMATION");

    }

    /**
     * Listener on the product field. It opens the search only when the first character is typed,
     * with that character as the search text, so later keystrokes do nothing.
     */
    private void onProdottoSearchChanged(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {

        try {

            if (!newValue.equals("")) {
                if (newValue.length() == 1) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    Parent rootLayout = loader.load();
                    Scene scene = new Scene(rootLayout);
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(scene);
                    String where = " ";
                    String mag = "";
                    SearchProdottoController_2 controller = loader.getController();
                    // Both filters require physical state code 1. The only difference is that,
                    // with GESTIONE_VASCHE set, the search also passes the ">0" quantity
                    // condition.
                    if (GESTIONE_VASCHE) {
                        where = " AND (((CAST(a.sian_cat_prodotto AS UNSIGNED)>=4) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=12))  OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)) "
                                + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=35) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=39) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=134) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=40) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=131) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=132) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=133) ) AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) ";
                        mag = ">0";
                    } else {
                        where = " AND (((CAST(a.sian_cat_prodotto AS UNSIGNED)>=4) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=12))  OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)) "
                                + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=35) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=39) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=40) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=134) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=131) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=132) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=133) ) AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) ";
                    }
                    controller.setSearch(newValue, where, mag);
                    stage.initModality(Modality.APPLICATION_MODAL);
                    String str = "";
                    stage.setResizable(false);
                    stage.showAndWait();
                    List<CertificazioneComboBox> dati = new ArrayList<>();
                    List<String> prod = new ArrayList<>();
                    List<String> vino = new ArrayList<>();
                    String codice = controller.getCodice();
                    String descr = controller.getDesString();
                    controller.getStatoFisico();
                    String atto = controller.getAttoCert();
                    // A chosen product locks the field against editing, which stops the
                    // one-character trigger from firing again.
                    if (!codice.equals("")) {
                        editText_prodotto1.setText(codice);
                        editText_prodotto1.setEditable(false);
                        editText_prodottodescr1.setText(descr);

                        // Certifications are loaded only when the certification act code is "2".
                        // Otherwise the combo box is emptied, so that no earlier certification
                        // stays selectable.
                        if (atto.equals("2")) {
                            riempiComboBoxCertificazione(codice);
                        } else {
                            items.clear();
                            cmb_idoneita1.setItems(items);
                        }

                    }
                    // showAndWait has already returned, so the window is closed at this point, if
                    // it is not closed yet.
                    stage.close();

                }
            }
        } catch (Exception ex) {
            // Any failure, including a failed layout load, is shown to the user instead of being
            // only logged.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

}
