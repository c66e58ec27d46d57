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
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabTAGLController implements Initializable {

    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextArea note;            //DESCRIZIONE

    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;

    //TITOLO PRODOTTO
    @FXML
    public TextField editText_prodotto2;

    //DESCRIZIONE TITOLO PRODOTTO
    @FXML
    public TextField editText_prodottodescrizione2;
    @FXML
    public TextField editText_percigp2;
    @FXML
    public TextField editText_titolo_alcol_tot2;
    @FXML
    public TextField editText_titolo_alcol_eff2;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero2;
    @FXML
    public TextField editText_nprotidoneita2;
    @FXML
    public DatePicker dtp_dataidoneita2;
    @FXML
    public ComboBox<CodiceDescrizioneComboBox> cmbx_entecertificatore;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    public Label label_Sian;

    public boolean flag_modifica = false;

    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();

    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();

    List<String> docsMX = null;
    int idRowSelected = 0;

    /**
     * Rebuilds the certification list for the product. A null entry always goes first so the combo
     * offers an empty choice. An error reply leaves only that null entry and shows an alert.
     */
    private void riempiComboBoxCertificazione(String prodotto) throws JSONException {
        //riempie la lista delle certificazioni del prodotto
        String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto);
        items.clear();
        items.add(null);
        if (!res.contains("#ERR:")) {
            // if result is not []
            if ((res.contains("[|null|]") || (res.contains("[]")))) {
                //do nothing
            } else {
                // The reply has the form "[a#@b#@c,d#@e#@f]": the brackets are removed, rows are
                // split on commas and fields on "#@". A comma inside a field would break the row
                // apart.
                String row[] = res.replace("[", "").replace("]", "").split(",");
                for (int i = 0; i < row.length; i++) {
                    // The -1 limit keeps trailing empty fields, so a row whose last field is empty
                    // still has 3 parts. Rows with any other field count are dropped without
                    // notice.
                    String rowinrow[] = row[i].split("\\#@", -1);
                    if (rowinrow.length == 3) {
                         items.add(new CertificazioneComboBox(rowinrow[0].trim(), rowinrow[1].trim(), rowinrow[2].trim()));
                    }
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",res);
        }
    }

    public void clearCampi() {
        
        // Hides the SIAN marker and returns it to its "no id" state, which is text "0" and not
        // selected.
        check_idSian.setVisible(false); label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    }

    public void salva() throws ParseException {
        try {

            String prodotto1 = ""; //titolo prodotto vasca scarico selezionata dalla tabella
            String prodotto2 = ""; //titolo prodotto vasca carico selezionata dalla tabella
            String prodotto3 = ""; //titolo prodotto vasca scarico selezionata dalla tabella
            String titoloalcoltot1 = "";    //TITOLO ALCOLOMETRICO VASCA SCARICO
            String titoloalcoleff2 = "";    //TITOLO ALCOLOMETRICO EFFETTIVO
            String titoloalcoltot2 = "";    //TITOLO ALCOLOMETRICO TOTALE (IL POTENZILAE) TITOLO ALCOLOMETRICO VASCA CARICO
            String titoloalcoltot3 = "";    //TITOLO ALCOLOMETRICO VASCA SCARICO

            String titoloalcolpot2 = "";    //TITOLO ALCOLOMETRICO POTENZIALE SCARICO
            String titoloalcolpot3 = "";
            String perc_igp1 = "";          //PERCENTUALE IGP TOTALE
            String perc_igp2 = "";          //PERCENTUALE IGP TOTALE
            String perc_igp3 = "";          //PERCENTUALE IGP TOTALE
            String ente_cert1 = "";         //ENTE CERTIFICATORE 
            String num_prot1 = "";          // # PROTOCOLLO IDONEITA
            String data_ido2 = "";           // DATA IDONEITA
            String ente_cert3 = "";         //ENTE CERTIFICATORE 
            String num_prot3 = "";          // # PROTOCOLLO IDONEITA
            String data_ido3 = "";           // DATA IDONEITA
            String data_operazione = "";
            String temp_double = "";
            double qtaL1 = 0;
            double qtaKg1 = 0;
            double qtaL2 = 0;
            double qtaKg2 = 0;
            double qtaL3 = 0;
            double qtaKg3 = 0;
            String tenore_zucchero1 = "";
            String tenore_zucchero2 = "";
            String note = "";
            String ente_cert2 = "";
            // Each optional input becomes an empty string when nothing is selected or entered, so
            // the saved values are never null.
            CodiceDescrizioneComboBox we = cmbx_entecertificatore.getSelectionModel().getSelectedItem();
            if (we != null) {
                ente_cert2 = we.getDescrizione();
            }
            String num_prot2 = editText_nprotidoneita2.getText().trim();
            LocalDate dr = dtp_dataidoneita2.getValue();
            if (dr != null) {
                data_ido2 = dr.toString();
            }
            CodiceDescrizione er = cmbx_tenorezucchero2.getSelectionModel().getSelectedItem();
            if (er != null) {
                tenore_zucchero2 = er.getCodice();
            }
            prodotto2 = editText_prodotto2.getText().trim();
            titoloalcoltot2 = editText_titolo_alcol_tot2.getText().trim();
            titoloalcoleff2 = editText_titolo_alcol_eff2.getText().trim();
            perc_igp2 = editText_percigp2.getText().trim();
            // Unload and load totals are the sums of the table rows; for example rows of 100 L and
            // 50 L give qtaL1 = 150.
            for (int i = 0; i < lista_1.size(); i++) {
                qtaKg1 += lista_1.get(i).getColumn_qtaKg();
                qtaL1 += lista_1.get(i).getColumn_qtaL();
            }
            for (int i = 0; i < lista_2.size(); i++) {
                qtaKg2 += lista_2.get(i).getColumn_qtaKg();
                qtaL2 += lista_2.get(i).getColumn_qtaL();
            }

            //DATA OPERAZIONE
            LocalDate dat = dtp_data.getValue();
            if (dat != null) {
                data_operazione = dat.toString();
            }
            note = this.note.getText().trim();
            //CONTROLLO CAMPI
            String campi_vuoti[] = new String[30];
            int count = 0;
            for (int i = 0; i < lista_1.size(); i++) {
                prodotto1 = lista_1.get(i).getColumn_prodotto();
                if (prodotto1.equals("")) {
                    campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                    count++;
                } else {
                    //CONTROLLO LA CLASSIFICAZIONE, LO STATO FISICO DEVE ESSERE 1-LIQUIDO
                    String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                    JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    String stato_fisico = "";
                    String pratica_enologica = "";
                    String classificazione = "";
                    // With more than one record only the last one counts. With no records the
                    // physical state stays "", which fails the liquid check below.
                    for (int j = 0; j < ret.length(); j++) {
                        JSONObject obj = ret.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        pratica_enologica = obj.getString("sian_pratiche_eno");
                        classificazione = obj.getString("sian_classificazione");
                    }
                    // Only physical state code "1" (liquid) is accepted, as the existing comment
                    // states.
                    if (!stato_fisico.equals("1")) {
                        campi_vuoti[count] = "(Stato fisico Scarico) Campo bloccante";
                        count++;
                    }
                    if (classificazione.equals("")) {
                        campi_vuoti[count] = "(Classificazione Scarico) Campo bloccante";
                        count++;
                    }
                }
            }
            if (prodotto2.equals("")) {
                campi_vuoti[count] = "(Prodotto Carico) Campo bloccante ";
                count++;
            } else {
                //LO STATO FISICO DEVE ESSERE 1-LIQUIDO
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";
                String pratica_enologica = "";
                String classificazione = "";
                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    classificazione = obj.getString("sian_classificazione");
                }
                if (!stato_fisico.equals("1")) {
                    campi_vuoti[count] = "(Stato fisico Carico) Campo bloccante";
                    count++;
                }
            }
            //LETTURA PARAMETRI COLLEGAMENTO MEXAL
            HashMap lis = FXMLDocumentController.util.getParameters();
            String collegamento_wbsmexal = lis.get("MEXAL_COLLEGAMENTO").toString();
            String collegamento_prodottoconf = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String produzione_mexal = lis.get("MEXAL_PRODUZIONE").toString();
            Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());

            String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
            //PER IL TAGLIO QTA SCARICO E QTA CARICO OBBLIGATORIE
            if (qtaL1 == 0) {
                campi_vuoti[count] = "(Qta Scarico) campo bloccante ";
                count++;
            }
            if (qtaL2 == 0) {
                campi_vuoti[count] = "(Qta Carico) campo bloccante ";
                count++;
            }
            //CONTROLLA ALMENO DUE PRODOTTI NELLO SCARICO
            int size1 = lista_1.size();
            // A cut needs at least two unload rows; with one row or an empty table the operation
            // is rejected.
            if (size1 <= 1) {
                campi_vuoti[count] = "(Prodotti) inserire almeno due o più prodotti nello scarico ";
                count++;
            }
            // Only the first slot is tested, which is enough because messages are always written
            // from slot 0 upward.
            if (campi_vuoti[0] != null) {
                StringBuilder builder = new StringBuilder();
                for (String s : campi_vuoti) {
                    if (s != null) {
                        builder.append(s + "\r\n");
                    }
                }
                // Errors go back through the work dialog's label with the "#ERR:" prefix, not
                // through an alert, and the method returns before any MEXAL document is written or
                // any record saved.
                wd.labelWord = "#ERR:" + builder.toString();
                return;
            }
            String ret = "";
            String resulT = "";
            docsMX = new ArrayList<>();
            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();
            List<String> lotto = new ArrayList<>();
            List<Double> lotto_qta = new ArrayList<>();

            //CREAZIONE DOCUMENTO MEXAL SCARICO E CARICO
            boolean scriviMexal = false;
            // When the setting is on, an edit rewrites the MEXAL documents only if a rewrite was
            // requested; otherwise the existing documents for this row are reloaded into docsMX
            // and nothing new is created.
            if(RICHIESTA_DOCMEXAL_MODIFICA) {// due parametri uno sulla classe ed uno sul settings
                if(flg_richiestamodificamexaldoc) {
                    scriviMexal=true;
                } else if(flag_modifica) {
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(this.idRowSelected));
                } else {
                   scriviMexal=true;    //nuova operazione: il documento MEXAL viene creato
                }
            } else {
                scriviMexal=true;   //parametro disattivo: il documento MEXAL viene sempre creato
            }

            if(scriviMexal)
            {
                //SCARICO
                prodotto.clear(); qta.clear(); lotto.clear(); lotto_qta.clear(); iva_prodotto.clear();
                // Only products that checkArtMexal reports as linked (a value above 0) go on the
                // unload document. The others are skipped without error, so the document may hold
                // fewer lines than the table.
                for (int ii = 0; ii < table_vasca1.getItems().size(); ii++) {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table_vasca1.getItems().get(ii).getColumn_prodotto());
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT;
                        return;
                    } else {
                        // Any reply without "#ERR:" is expected to be an integer; anything else
                        // throws NumberFormatException, which the catch below does not handle.
                        int collegato = Integer.parseInt(resulT);
                        if (collegato > 0) {
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_vasca1.getItems().get(ii).getColumn_prodotto()));
                            // The MEXAL documents carry quantities in kilograms, not litres.
                            qta.add(table_vasca1.getItems().get(ii).getColumn_qtaKg());
                            lotto.add("");
                            lotto_qta.add(0d);
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_vasca1.getItems().get(ii).getColumn_prodotto())));
                        }
                    }
                }
                // If no product is linked, no unload document is created and the load step runs
                // anyway.
                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, this.idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "TAGL",
                            lotto, iva_prodotto, lotto_qta, this.idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                    // On success createDocMX returns the document reference, which is kept in
                    // docsMX for a later rollback, and the label is cleared so that the empty
                    // check below means success.
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }
                // check result
                if (!wd.labelWord.equals("")) {
                    //CANCELLO I DOCUMENTI CREATI FINO AD ORA
                    String trw=FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
                //CARICO
                prodotto.clear(); qta.clear(); lotto.clear(); iva_prodotto.clear();  lotto_qta.clear();
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT;
                    return;
                } else {
                    int collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                        // The load document has one line: the target product with the summed
                        // kilograms of the load table.
                        qta.add(qtaKg2);
                        lotto.add("");
                        lotto_qta.add(0d);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    }
                }
                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, this.idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "TAGL",
                            lotto, iva_prodotto, lotto_qta, this.idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }
                // check result
                if (!wd.labelWord.equals("")) {                
                    //CANCELLO I DOCUMENTI CREATI FINO AD ORA
                    String trw= FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
            }
            //inserisco o update
            this.insert_update(data_operazione, prodotto2,
                    qtaKg1, qtaL1, qtaKg2, qtaL2,
                    perc_igp2, titoloalcoltot2, titoloalcoleff2,
                    tenore_zucchero2, num_prot2, data_ido2, ente_cert2, note);
        } catch (JSONException | IOException | URISyntaxException ex) {
            
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    public void resetta() {
        note.setText("");        
        editText_prodotto2.setText("");
        editText_prodottodescrizione2.setText("");
        editText_percigp2.setText("");
        // selectFirst puts the combos back on their first entry rather than leaving them with no
        // selection.
        cmbx_tenorezucchero2.getSelectionModel().selectFirst();
        editText_titolo_alcol_tot2.setText("");
        editText_titolo_alcol_eff2.setText("");
        cmbx_entecertificatore.getSelectionModel().selectFirst();
        
        editText_nprotidoneita2.setText("");
        dtp_dataidoneita2.setValue(null);        
        flag_modifica = false;
        // A reset operation defaults to today's date and to a new record (id 0, not in edit mode).
        dtp_data.setValue(LocalDate.now());
        
        idRowSelected=0;
        table_vasca1.getItems().clear();
        table_vasca2.getItems().clear();
        items.clear();
        clearCampi();
    }
    /**
     * Reads the SIAN send state of operation idRowSelected and shows the checkbox only when a SIAN
     * id exists. The checkbox text holds the id.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();;
        List<Boolean> lastID = new ArrayList<>();;
        //GESTISCE LA CHECKBOX RELATIVA ALL'ID SIAN
        String str = "";
        String data_select = "";
        String[][] tipo_ins =null;
        String[][] valore =null;
        String ente_cert_vecchio = "";
        String ente_cert = "";
        lastID.add(false);
        //DATA IDONEITA VINO
        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";
        lastID.add(false);
        tipoSQL.add("select");
        // The query turns the zero date into SQL NULL, so an unsent record reaches the client as
        // null or "null" and not as a real date.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL,  tipo_ins,valore, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // If several rows come back, the last one wins. With no rows id_sian stays 0 and the
            // marker is hidden.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            if (id_sian > 0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian + "");
                // The box is checked only when the date is not empty, not the zero date and not
                // "null", which means an actual send date is stored.
                if (!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        if (data_sian.equals("null")) {
                            check_idSian.setSelected(false);
                        } else {
                            check_idSian.setSelected(true);
                        }
                    } else {
                        check_idSian.setSelected(false);
                    }
                } else {
                    check_idSian.setSelected(false);
                }
            } else {
                check_idSian.setSelected(false);
                check_idSian.setText("0");
                label_Sian.setVisible(false);  check_idSian.setVisible(false);
            }
        }else {
            // As in salva, the failure is passed to the work dialog label instead of being shown
            // directly.
            wd.labelWord = "#ERR:" + data_select;
        }
    }
    
}
