package vin.operazioni;

import java.io.FileNotFoundException;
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
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabSCDSController implements Initializable {

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    List<String> docsMX = null;
    int idRowSelected = 0;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
    @FXML
    public DatePicker dtp_datadocgiust;
    @FXML
    public TextField editText_numdocgiust;
    @FXML
    private TextArea note;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    private TextField editText_altrevarieta1;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;
    @FXML
    private TextField editText_titoloalcoleff1;
    @FXML
    private TextField editText_titoloalcoltot1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    private TextField editText_percigp3;
    @FXML
    private TextField editText_percigp1;
    @FXML
    private ComboBox<CertificazioneComboBox> cmbx_certificazione1;
    @FXML
    private TextField editText_altrevarieta3;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;
    @FXML
    private TextField editText_titoloalcoleff3;
    @FXML
    private TextField editText_titoloalcoltot3;

    @FXML
    private ComboBox<CertificazioneComboBox> cmbx_certificazione3;

    public boolean flag_modifica = false;
    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;

    /**
     * Validates the form fields, creates the Mexal unload and load documents when
     * required and then stores the operation through insert_update. Errors are
     * reported through wd.labelWord.
     */
    public void salva() throws ParseException, JSONException, IOException, FileNotFoundException, URISyntaxException {
        String prodotto1 = "";
        String prodotto3 = "";
        String note_ = "";
        String data_operazione = "";
        String esonero_deroga = "";
        String num_doc_giust = "";
        String data_doc_giust = "";
        double qtaKg1 = 0;
        double qtaL1 = 0;
        double qtaL3 = 0;
        double qtaPZ1 = 0;
        double qtaPZ3 = 0;
        String perc_igp1 = "";
        String perc_igp3 = "";
        String altrevarieta1 = "";
        String tenore_zucchero1 = "";
        String ente_cert1 = "";
        String num_prot1 = "";
        String data_ido1 = "";
        String titoloalcoltot1 = "";
        String titoloalcoleff1 = "";
        String altrevarieta3 = "";
        String tenore_zucchero3 = "";
        String ente_cert3 = "";
        String num_prot3 = "";
        String data_ido3 = "";
        String titoloalcoltot3 = "";
        String titoloalcoleff3 = "";
        String resulT = "";

        prodotto1 = editText_prodotto1.getText().trim();
        prodotto3 = editText_prodotto3.getText().trim();
        note_ = note.getText().trim();
        titoloalcoltot3 = editText_titoloalcoltot3.getText().trim();
        titoloalcoltot1 = editText_titoloalcoltot1.getText().trim();
        titoloalcoleff3 = editText_titoloalcoleff3.getText().trim();
        titoloalcoleff1 = editText_titoloalcoleff1.getText().trim();
        altrevarieta1 = editText_altrevarieta1.getText().trim();
        altrevarieta3 = editText_altrevarieta3.getText().trim();
        CertificazioneComboBox drtw = cmbx_certificazione1.getSelectionModel().getSelectedItem();
        if (drtw != null) {
            num_prot1 = drtw.getCodice();
            ente_cert1 = drtw.getEntecert();
            data_ido1 = drtw.getDescrizione();
        }
        drtw = cmbx_certificazione3.getSelectionModel().getSelectedItem();
        if (drtw != null) {
            num_prot3 = drtw.getCodice();
            ente_cert3 = drtw.getEntecert();
            data_ido3 = drtw.getDescrizione();
        }
        CodiceDescrizione drt = cmbx_tenorezucchero1.getSelectionModel().getSelectedItem();
        if (drt != null) {
            tenore_zucchero1 = drt.getCodice();
        }
        drt = cmbx_tenorezucchero3.getSelectionModel().getSelectedItem();
        if (drt != null) {
            tenore_zucchero3 = drt.getCodice();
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
        perc_igp1 = editText_percigp1.getText().trim();
        perc_igp3 = editText_percigp3.getText().trim();
        // Totals over the rows of each side; lista_2 gives only kg and litres, and no piece count
        // is kept for it.
        for (int i = 0; i < lista_1.size(); i++) {
            qtaKg1 += lista_1.get(i).getColumn_qtaKg();
            qtaL1 += lista_1.get(i).getColumn_qtaL();
            qtaPZ1 += lista_1.get(i).getColumn_nconfez();
        }
        double qtaL2 = 0;
        double qtaKg2 = 0;
        double qtaKg3 = 0;
        double qtaL4 = 0;
        for (int i = 0; i < lista_2.size(); i++) {
            qtaKg2 += lista_2.get(i).getColumn_qtaKg();
            qtaL2 += lista_2.get(i).getColumn_qtaL();
        }
        for (int i = 0; i < lista_3.size(); i++) {
            qtaKg3 += lista_3.get(i).getColumn_qtaKg();
            qtaL3 += lista_3.get(i).getColumn_qtaL();
            qtaPZ3 += lista_3.get(i).getColumn_nconfez();
        }
        // qtaKg5, qtaL4 and the per-row kg of lista_3 (qtaKg3) are kept separate from the totals
        // passed on below, except qtaKg3.
        double qtaKg5 = 0;

        /*------------------------*/
 /* CONTROLL CAMPI BLOCCANTI*/
        /*-----------------------*/
        String[] campi_vuoti = new String[30];
        int count = 0;

        if (prodotto1.equals("")) {
            campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante";
            count++;
        } else {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert = "";
            String classificazione = "";
            String codice_zona_viticola = "";
            String pratica_enologica = "";
            String stato_fisico = "";

            // If the lookup returns several rows, only the last row's values are kept; if it
            // returns none, every field stays empty and both checks below fail.
            for (int j = 0; j < arr.length(); j++) {
                JSONObject obj = arr.getJSONObject(j);

                atto_cert = obj.getString("sian_atto_certificato");
                classificazione = obj.getString("sian_classificazione");
                codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                pratica_enologica = obj.getString("sian_pratiche_eno");
                stato_fisico = obj.getString("sian_cod_stato_fisico");
            }
            if (stato_fisico.equals("")) {
                campi_vuoti[count] = "(Stato Fisico scarico)  Campo bloccante";
                count++;
            }
            if (classificazione.equals("")) {
                campi_vuoti[count] = "(Classificazione scarico)  Campo bloccante";
                count++;
            }

        }
        for (int i = 0; i < table_2.getItems().size(); i++) {
            String prod = table_2.getItems().get(i).getColumn_prodotto();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prod);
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
            // An empty product code is still looked up above before this check adds its message.
            if (prod.equals("")) {
                campi_vuoti[count] = "(Prodotto scarico2)  Campo bloccante";
                count++;
            }
            if (stato_fisico.equals("")) {
                campi_vuoti[count] = "(Stato Fisico scarico2)  Campo bloccante";
                count++;
            }
        }
        if (prodotto3.equals("")) {
            campi_vuoti[count] = "(Prodotto Carico) Campo bloccante";
            count++;
        } else {
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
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
            if (stato_fisico.equals("")) {
                campi_vuoti[count] = "(Stato Fisico carico)  Campo bloccante";
                count++;
            }
            if (classificazione.equals("")) {
                campi_vuoti[count] = "(Classificazione carico)  Campo bloccante";
                count++;
            }
        }

        // Configuration keys are read with toString or a cast, so a missing key raises an
        // exception before any document is written; GESTIONE_VASCHE must already be a Boolean.
        HashMap lis = FXMLDocumentController.util.getParameters();
        String MEXT = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXTCPR = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXP = lis.get("MEXAL_PRODUZIONE").toString();
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        boolean MEXAL_LOTTI_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
        resulT = "";

        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        // A side counts as missing only when both litres and pieces total zero, so a row with only
        // kilograms does not pass.
        if (qtaL1 == 0 && qtaPZ1 == 0) {
            campi_vuoti[count] = "(Qta Scarico) campo bloccante ";
            count++;
        }

        if (qtaL3 == 0 && qtaPZ3 == 0) {
            campi_vuoti[count] = "(Qta Carico) campo bloccante ";
            count++;
        }

        // Checking only the first slot is enough because messages are filled from index 0 upward
        // with no gaps.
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

        String ret = "";
        resulT = "";
        docsMX = new ArrayList<>();
        List<String> prodotto = new ArrayList<>();
        List<Double> qta = new ArrayList<>();
        List<String> lotto = new ArrayList<>();
        List<Double> lotto_qta = new ArrayList<>();
        List<String> iva_prodotto = new ArrayList<>();
        boolean scriviMexal = false;
        // Decides whether Mexal documents are written. With RICHIESTA_DOCMEXAL_MODIFICA on, an
        // edit (flag_modifica) without an explicit request keeps the documents already linked to
        // idRowSelected instead of writing new ones; every other case writes them.
        if (RICHIESTA_DOCMEXAL_MODIFICA) {
            if (flg_richiestamodificamexaldoc) {
                scriviMexal = true;
            } else if (flag_modifica) {
                // docsMX is replaced with the stored documents so insert_update can work with
                // them.
                docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
            } else {
                scriviMexal = true;
            }
        } else {
            scriviMexal = true;
        }

        // The list contents are rebuilt here; the lists stay index-aligned, one entry per document
        // line in each.
        if (scriviMexal) {
            //check if exists prodotti collegati to mexal 
            prodotto.clear();
            qta.clear();
            iva_prodotto.clear();
            lotto.clear();
            lotto_qta.clear();
            for (int i = 0; i < table_2.getItems().size(); i++) {
                // checkArtMexal returns either an "#ERR:" message or an integer count; a count
                // above zero means the product is linked to a Mexal article. Any other text makes
                // parseInt throw.
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table_2.getItems().get(i).getColumn_prodotto());
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT.trim();
                    return;
                } else {
                    int collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_2.getItems().get(i).getColumn_prodotto())));
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_2.getItems().get(i).getColumn_prodotto()));
                        // For table_2 rows the kg quantity is used with no lot, while rows from
                        // lista_1 and lista_3 below use the pack count as both quantity and lot
                        // quantity.
                        qta.add(table_2.getItems().get(i).getColumn_qtaKg());
                        lotto.add("");
                        lotto_qta.add(0.0);
                    }
                }
            }
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            } else {
                int collegato = Integer.parseInt(resulT);
                // When prodotto1 is not linked, no lista_1 rows go in the unload document even if
                // their own Mexal codes are set.
                if (collegato > 0) {
                    for (int i = 0; i < lista_1.size(); i++) {
                        iva_prodotto.add((FXMLDocumentController.util.getIvaArtMexal(lista_1.get(i).getColumn_prodottoMexal())));
                        prodotto.add(lista_1.get(i).getColumn_prodottoMexal());
                        qta.add(lista_1.get(i).getColumn_nconfez());
                        lotto.add(lista_1.get(i).getColumn_lotto());
                        lotto_qta.add(lista_1.get(i).getColumn_nconfez());
                    }

                }
            }
            // The unload document groups the linked table_2 rows and the lista_1 rows under
            // SIGLA_WBS_MEXAL_SC with movement type "SCA".
            if (prodotto.size() > 0) {//Inserisci documento di scarico solo se ci sono articoli collegati
                String SIGLA_MX = SIGLA_WBS_MEXAL_SC;
                String TIPO_MOV = "SCA";
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(SIGLA_MX, TIPO_MOV, idRowSelected);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, SIGLA_MX, TIPO_MOV, "SCDS", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                // On success createDocMX returns the new document reference, which is recorded for
                // rollback and the label cleared so the check below passes.
                if (wd.labelWord.contains("#ERR")) {

                } else {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            if (!wd.labelWord.equals("")) {
                // A failed document creation leaves the error text in wd.labelWord; any unload
                // document already created in this call is deleted so no half-written pair
                // remains, and a failing delete replaces the message with its own error.
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
                return;
            }

            // The lists are cleared so the load document holds only lista_3 rows.
            prodotto.clear();
            qta.clear();
            iva_prodotto.clear();
            lotto.clear();
            lotto_qta.clear();
            resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                // Returning here leaves the unload document already created in Mexal; only
                // failures of createDocMX trigger the delete.
                return;
            } else {
                int collegato = Integer.parseInt(resulT);
                if (collegato > 0) {
                    for (int i = 0; i < lista_3.size(); i++) {
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(lista_3.get(i).getColumn_prodottoMexal()));
                        prodotto.add(lista_3.get(i).getColumn_prodottoMexal());
                        qta.add(lista_3.get(i).getColumn_nconfez());
                        lotto.add(lista_3.get(i).getColumn_lotto());
                        lotto_qta.add(lista_3.get(i).getColumn_nconfez());
                    }

                }
            }
            // The load document uses SIGLA_WBS_MEXAL_CR with movement type "CAR".
            if (prodotto.size() > 0) {//Inserisci documento di carico solo se ci sono articoli collegati
                String SIGLA_MX = SIGLA_WBS_MEXAL_CR;
                String TIPO_MOV = "CAR";
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(SIGLA_MX, TIPO_MOV, idRowSelected);
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, SIGLA_MX, TIPO_MOV, "SCDS", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                if (wd.labelWord.contains("#ERR")) {

                } else {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            if (!wd.labelWord.equals("")) {
                // Same rollback as for the unload step: if the load document fails, every document
                // in docsMX, including the unload one created just before, is deleted before
                // returning.
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {

                    wd.labelWord = trw;
                }
                return;
            }

        }
        // Reached only when validation passed and, if written, both Mexal documents succeeded;
        // qtaKg2 and qtaL2 come from lista_2 while the table_2 check above reads table_2's items.
        insert_update(data_operazione, prodotto1, prodotto3, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, perc_igp1,
                perc_igp3, titoloalcoltot1, titoloalcoltot3, titoloalcoleff1, titoloalcoleff3, tenore_zucchero1, tenore_zucchero3,
                note_, esonero_deroga, num_doc_giust, data_doc_giust, num_prot1, ente_cert1, data_ido1,
                num_prot3, ente_cert3, 
                data_ido3, altrevarieta1,  altrevarieta3, qtaPZ1, qtaPZ3);
    }
}
