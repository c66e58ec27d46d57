package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabSPABController implements Initializable {
    
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();

    List<String> docsMX = null;

    /**
     * Row id of the operation being edited. It is used to fetch the existing Mexal documents and
     * to number new ones.
     */
    int idRowSelected = 0;

    @FXML
    public TableView<ColumnTablePoolCompleta> table_scarico1;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
    @FXML
    public DatePicker dtp_datadocgiust;
    @FXML
    public TextField editText_numdocgiust;
    @FXML
    public TextArea note;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_titoloalcoltot2;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_scarico3;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_scarico4;
    @FXML
    public TextField editText_prodotto5;
    @FXML
    public TextField editText_percigp5;
    @FXML
    public TextField editText_titoloalcoltot5;
    @FXML
    public TextField editText_titoloalcolpot5;
    @FXML
    public TextField editText_titoloalcoleff5;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero5;
    public boolean flag_modifica = false;
    /**
     * Must be assigned before salva() runs. It is the channel used to report both errors and
     * results.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Set when an edit should also rewrite the Mexal documents. It is read only when
     * RICHIESTA_DOCMEXAL_MODIFICA is enabled.
     */
    boolean flg_richiestamodificamexaldoc = false;

    /**
     * Validates the SPAB form, creates the Mexal unload (SCA) and load (CAR) documents when
     * required, then saves the operation. Validation errors are reported through wd.labelWord with
     * an "#ERR:" prefix, and Mexal article errors through an alert window.
     */
    public void salva() throws ParseException {
        try {
            String trw = "";

            String prodotto1 = "";
            String prodotto2 = "";
            String prodotto3 = "";
            String prodotto4 = "";
            String prodotto5 = "";
            String titoloalcoltot1 = "";
            String titoloalcolpot1 = "";
            String titoloalcoltot2 = "";
            String titoloalcoltot3 = "";
            String titoloalcoltot4 = "";
            String titoloalcoltot5 = "";
            String titoloalcolpot2 = "";
            String titoloalcolpot3 = "";
            String titoloalcolpot4 = "";
            String titoloalcolpot5 = "";
            String titoloalcoleff5 = "";
            String perc_igp1 = "";
            String perc_igp2 = "";
            String perc_igp5 = "";
            String perc_igp3 = "";
            String ente_cert1 = "";
            String num_prot1 = "";
            String data_ido1 = "";
            String ente_cert3 = "";
            String num_prot3 = "";
            String data_ido3 = "";
            String note_ = "";

            String data_operazione = "";
            String temp_double = "";

            double qtaL1 = 0;
            double qtaKg1 = 0;
            double qtaL2 = 0;
            double qtaKg2 = 0;
            double qtaL3 = 0;
            double qtaKg3 = 0;
            double qtaL4 = 0;
            double qtaKg4 = 0;
            double qtaL5 = 0;
            double qtaKg5 = 0;

            String tenore_zucchero1 = "";
            String tenore_zucchero3 = "";
            String tenore_zucchero5 = "";
            String esonero_deroga = "";
            String num_doc_giust = "";
            String data_doc_giust = "";

            prodotto2 = editText_prodotto2.getText().trim();
            prodotto5 = editText_prodotto5.getText().trim();
            note_ = note.getText().trim();
            titoloalcoltot2  = editText_titoloalcoltot2.getText().trim();
            titoloalcoltot5  = editText_titoloalcoltot5.getText().trim();
            titoloalcolpot5  = editText_titoloalcolpot5.getText().trim();
            titoloalcoleff5  = editText_titoloalcoleff5.getText().trim();

            CodiceDescrizione drt = cmbx_tenorezucchero5.getSelectionModel().getSelectedItem();
            if (drt != null) {
                tenore_zucchero5 = drt.getCodice();
            }
            drt = cmbx_esoneroderoga.getSelectionModel().getSelectedItem();
            if (drt != null) {
                esonero_deroga = drt.getCodice();
            }
            LocalDate fty = dtp_datadocgiust.getValue();
            if (fty != null) {
                data_doc_giust = fty.toString();
            }
            fty = dtp_data.getValue();
            if (fty != null) {
                data_operazione = fty.toString();
            }

            num_doc_giust = editText_numdocgiust.getText().trim();
            perc_igp5        = editText_percigp5.getText().trim();

            // Each list is totalled separately in kilograms and litres. An empty list gives 0 for
            // both.
            for (int i = 0; i < lista_1.size(); i++) {
                qtaKg1 += lista_1.get(i).getColumn_qtaKg();
                qtaL1 += lista_1.get(i).getColumn_qtaL();
            }

            for (int i = 0; i < lista_2.size(); i++) {
                qtaKg2 += lista_2.get(i).getColumn_qtaKg();
                qtaL2 += lista_2.get(i).getColumn_qtaL();

            }

            for (int i = 0; i < lista_3.size(); i++) {
                qtaKg3 += lista_3.get(i).getColumn_qtaKg();
                qtaL3 += lista_3.get(i).getColumn_qtaL();

            }

            for (int i = 0; i < lista_4.size(); i++) {
                qtaKg4 += lista_4.get(i).getColumn_qtaKg();
                qtaL4 += lista_4.get(i).getColumn_qtaL();

            }

            for (int i = 0; i < lista_5.size(); i++) {
                qtaKg5 += lista_5.get(i).getColumn_qtaKg();
                qtaL5 += lista_5.get(i).getColumn_qtaL();

            }

            // There is one slot per failed check and no bounds guard. Six checks per row in
            // table_scarico1, plus the later checks, can go past 30 entries, and then the write
            // throws ArrayIndexOutOfBoundsException.
            String[] campi_vuoti = new String[30];
            int count = 0;
            for (int i = 0; i < table_scarico1.getItems().size(); i++) {
                String prod = table_scarico1.getItems().get(i).getColumn_prodotto();
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prod);

                JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String atto_cert = "";
                String classificazione = "";
                String codice_zona_viticola = "";
                String pratica_enologica = "";
                String stato_fisico = "";

                // Only the values from the last object in the array are kept. An empty array
                // leaves every field as "", so each check below reports that row as blocking.
                for (int j = 0; j < arr.length(); j++) {
                    JSONObject obj = arr.getJSONObject(j);
                    atto_cert = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                if (prod.equals("")) {
                    campi_vuoti[count] = "(Prodotto scarico)  Campo bloccante";
                    count++;
                }
                if (atto_cert.equals("")) {
                    campi_vuoti[count] = "(Atto/Certificato scarico)  Campo bloccante";
                    count++;
                }

                if (pratica_enologica.equals("")) {
                    campi_vuoti[count] = "(Pratica Enologica scarico)  Campo bloccante";
                    count++;
                }

                if (codice_zona_viticola.equals("")) {
                    campi_vuoti[count] = "(Zona Viticola scarico)  Campo bloccante";
                    count++;
                }
                // The state field must be exactly "1". Empty or any other code blocks the save.
                // The same rule applies to scarico2 and to carico.
                if (!stato_fisico.equals("1")) {
                    campi_vuoti[count] = "(Stato Fisico scarico)  Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione scarico)  Campo bloccante";
                    count++;
                }

            }

            if (!prodotto2.equals("")) {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);

                JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String atto_cert = "";
                String classificazione = "";
                String codice_zona_viticola = "";
                String pratica_enologica = "";
                String stato_fisico = "";

                for (int j = 0; j < arr.length(); j++) {
                    JSONObject obj = arr.getJSONObject(j);
                    atto_cert = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                // A typed value of "0.0" counts as missing, but "0" or "0,0" pass this text check.
                if (titoloalcoltot2.equals("") || titoloalcoltot2.equals("0.0")) {
                    campi_vuoti[count] = "(Titolo Alcol Tot scarico2)  Campo bloccante";
                    count++;
                }

                if (!stato_fisico.equals("1")) {
                    campi_vuoti[count] = "(Stato Fisico scarico2)  Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione scarico2)  Campo bloccante";
                    count++;
                }
            }
            for (int i = 0; i < table_scarico3.getItems().size(); i++) {
                String prod = table_scarico3.getItems().get(i).getColumn_prodotto();
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prod);

                JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";

                for (int j = 0; j < arr.length(); j++) {
                    JSONObject obj = arr.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                // Scarico3 and scarico4 rows are only checked for a non-empty state code. Any
                // value passes here, not just "1".
                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(Stato Fisico scarico3)  Campo bloccante";
                    count++;
                }
            }

            for (int i = 0; i < table_scarico4.getItems().size(); i++) {
                String prod = table_scarico4.getItems().get(i).getColumn_prodotto();
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prod);

                JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";

                for (int j = 0; j < arr.length(); j++) {
                    JSONObject obj = arr.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(Stato Fisico scarico4)  Campo bloccante";
                    count++;
                }
            }

            // The carico product is required. Scarico2 is optional and is only checked when its
            // product field is filled.
            if (prodotto5.equals("")) {
                campi_vuoti[count] = "(Prodotto Carico) Campo bloccante";
                count++;
            } else {

                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto5);

                JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String atto_cert = "";
                String classificazione = "";
                String codice_zona_viticola = "";
                String pratica_enologica = "";
                String stato_fisico = "";

                for (int j = 0; j < arr.length(); j++) {
                    JSONObject obj = arr.getJSONObject(j);
                    atto_cert = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                if (titoloalcoltot5.equals("") || titoloalcoltot5.equals("0.0")) {
                    campi_vuoti[count] = "(Titolo Alcol Tot carico)  Campo bloccante";
                    count++;
                }

                if (atto_cert.equals("")) {
                    campi_vuoti[count] = "(Atto/Certificato carico)  Campo bloccante";
                    count++;
                }
                if (!stato_fisico.equals("1")) {
                    campi_vuoti[count] = "(Stato Fisico carico)  Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione carico)  Campo bloccante";
                    count++;
                }
            }

            //Parametri di collegamento con Mexal
            HashMap lis = FXMLDocumentController.util.getParameters();

            // A missing key here throws NullPointerException. That is not among the caught
            // exceptions, so it leaves salva() uncaught.
            String collegamento_mexal = lis.get("MEXAL_COLLEGAMENTO").toString();
            String mexal_collegamento_prodotto_conf = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String mexal_produzione = lis.get("MEXAL_PRODUZIONE").toString();
            // This is cast directly, so the parameter must be a Boolean object. The other flags
            // are parsed from their text form.
            boolean gestione_vasche = (boolean) lis.get("GESTIONE_VASCHE");
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
            String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();

            String resulT = "";

            // The quantity checks use litres only. A row with kilograms and no litres still totals
            // 0 and blocks the save.
            if (qtaL1 == 0) {
                campi_vuoti[count] = "(Qta Scarico) campo bloccante ";
                count++;
            }
            if (qtaL5 == 0) {
                campi_vuoti[count] = "(Qta Carico) campo bloccante ";
                count++;
            }

            // Error lines are stored in order from index 0 with no gaps, so a non-null first slot
            // means at least one check failed. The messages go back through wd.labelWord with an
            // "#ERR:" prefix and nothing is saved or sent to Mexal.
            if (campi_vuoti[0] != null) {
                StringBuilder builder = new StringBuilder();
                for (String s : campi_vuoti) {
                    if (s != null) {
                        builder.append(s + "\r\n");
                    }
                }

                wd.labelWord = "#ERR:" + builder.toString();
                return;
            }

            //creo i documenti Mexal
            String ret = "";
            String numero = "";
            resulT = "";
            // Collects the numbers of the Mexal documents created in this run. If a later step
            // fails, these are deleted together.
            docsMX = new ArrayList<>();
            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();
            List<String> lotto = new ArrayList<>();
            List<Double> lotto_qta = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();

            //--------------------------------------- SCARICO PRODOTTI------------------------------------
            //verifica se ho bisogno di creare/modificare i doc.
            //Se sono in modifica devo verificare se devo modificare lo scarico.
            //Se ho modificato lo scarico devo modificare il carico.
            //Se sto in inserimento creo direttamente lo scarico accompagnato dal carico.
            boolean scriviMexal = false;
            // When RICHIESTA_DOCMEXAL_MODIFICA is off, documents are always written. When it is
            // on, an edit without requested Mexal changes skips the writes and reloads the
            // existing document numbers for this row instead.
            if (RICHIESTA_DOCMEXAL_MODIFICA) {
                // * e richieste modifiche
                if (flg_richiestamodificamexaldoc) {
                    // *** se ho fatto modifiche
                    scriviMexal = true;
                } else if (flag_modifica) {
                    // *** se non ho fatto modifiche
                    // *** recupero i numeri dei documenti MX
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                } else {
                    scriviMexal = true;
                }
            } else {
                scriviMexal = true;
            }
            if (scriviMexal == true) {
                //SCARICO DEI PRODOTTI
                prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();

                //Scarico 1
                for (int i = 0; i < table_scarico1.getItems().size(); i++) {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table_scarico1.getItems().get(i).getColumn_prodotto());
                    if (resulT.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "", resulT.toString());
                        // An error on any scarico article stops the save with an alert, before any
                        // Mexal document is created in this run.
                        return;
                    } else {
                        // checkArtMexal returns either an "#ERR:" text or a count. A value of 0
                        // means the article has no Mexal link, and the row is silently left out of
                        // the document.
                        int collegato = Integer.parseInt(resulT);
                        if (collegato > 0) {
                            String h = "";
                            // prodotto, qta, lotto, lotto_qta and iva_prodotto are parallel lists
                            // handed to createDocMX, so each must get exactly one entry per linked
                            // row. Rows from tables 1, 3 and 4 send kilograms.
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scarico1.getItems().get(i).getColumn_prodotto())));
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scarico1.getItems().get(i).getColumn_prodotto()));
                            qta.add(table_scarico1.getItems().get(i).getColumn_qtaKg());
                            lotto.add("");
                            lotto_qta.add(0.0);
                        }
                    }
                }
                //Scarico 2
                if (!prodotto2.equals("")) {
                    Double massa = 0.0;
                    String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
                    String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
                    if (resulT.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "", resulT.toString());
                        return;
                    } else {
                        int collegato = Integer.parseInt(resulT);
                        if (collegato > 0) {
                            String h = "";
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                            // For scarico2, litres are sent when the unit of the product category
                            // is "l", or when the product has a positive sian_massa_volumica.
                            // Otherwise kilograms are sent.
                            if (um.toLowerCase().equals("l")) {
                                qta.add(qtaL2);
                            } else {
                                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);

                                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    massa = obj.getDouble("sian_massa_volumica");
                                }
                                if (massa > 0) {
                                    qta.add(qtaL2);
                                } else {
                                    qta.add(qtaKg2);
                                }
                            }
                            lotto.add("");
                            lotto_qta.add(0.0);
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                        }
                    }
                }
                //Scarico 3
                for (int i = 0; i < table_scarico3.getItems().size(); i++) {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table_scarico3.getItems().get(i).getColumn_prodotto());
                    if (resulT.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "", resulT.toString());
                        return;
                    } else {
                        int collegato = Integer.parseInt(resulT);
                        if (collegato > 0) {
                            String h = "";
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scarico3.getItems().get(i).getColumn_prodotto()));
                            qta.add(table_scarico3.getItems().get(i).getColumn_qtaKg());
                            lotto.add("");
                            lotto_qta.add(0.0);
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scarico3.getItems().get(i).getColumn_prodotto())));
                        }
                    }
                }
                //Scarico 4
                for (int i = 0; i < table_scarico4.getItems().size(); i++) {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table_scarico4.getItems().get(i).getColumn_prodotto());
                    if (resulT.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "", resulT.toString());
                        return;
                    } else {
                        int collegato = Integer.parseInt(resulT);
                        if (collegato > 0) {
                            String h = "";
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scarico4.getItems().get(i).getColumn_prodotto()));
                            qta.add(table_scarico4.getItems().get(i).getColumn_qtaKg());
                            lotto.add("");
                            lotto_qta.add(0.0);
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_scarico4.getItems().get(i).getColumn_prodotto())));
                        }
                    }
                }

                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    // On success, createDocMX returns the document number, which is recorded and
                    // the label cleared. Any "#ERR" text stays in wd.labelWord and triggers the
                    // rollback below.
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "SPAB", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }
                // If the scarico document fails, every document collected so far is deleted and
                // the save stops. If the delete also fails, its error replaces the original
                // message.
                if (!wd.labelWord.equals("")) {
                    //Delete dei doc
                    trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
                //CARICO DEL PRODOTTO
                prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();
                iva_prodotto.clear();
                // The carico is built only after the scarico succeeded, so a failure here must
                // also remove the scarico document.
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto5);
                if (resulT.contains("#ERR:")) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE:", "", resulT.toString());
                    return;
                } else {
                    int collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {
                        String h = "";
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto5));
                        // The carico always sends the kilogram total of lista_5, even though the
                        // blocking check above uses litres.
                        qta.add(qtaKg5);
                        lotto.add("");
                        lotto_qta.add(0.0);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto5)));
                    }
                }

                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "SPAB", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }

                // Same rollback as for the scarico. docsMX now holds the scarico number too, so a
                // failed carico deletes both documents.
                if (!wd.labelWord.equals("")) {
                    //Delete dei doc
                    trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
            }
            // The database is written only after every Mexal step succeeded or was skipped, which
            // keeps the local row from pointing to documents that were rolled back.
            insert_update(data_operazione, prodotto2, prodotto5, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, qtaKg4, qtaL4, qtaKg5, qtaL5, perc_igp5, titoloalcoltot2, titoloalcoltot5, titoloalcolpot5, titoloalcoleff5, tenore_zucchero5, note_, esonero_deroga, num_doc_giust, data_doc_giust);
        } catch (JSONException | IOException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }
}
