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

/**
 * FXML Controller class
 */
public class TabAPRTController implements Initializable {

    /**
     * Rows of the unload product table, which are summed into qtaKg1 and qtaL1.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    /**
     * Rows of the load product table, which are summed into qtaKg3 and qtaL3.
     */
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();

    /**
     * Holds the Mexal documents created or reloaded by the current save. salva replaces it on
     * every call.
     */
    List<String> docsMX = null;
    int idRowSelected = 0;

    @javafx.fxml.FXML
    public DatePicker dtp_dataoper;

    @FXML
    private TextField editText_numprot3;
    @FXML
    private DatePicker cmbx_datacert3;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_entecert3;

    @FXML
    public TextArea note_aprt;

    @FXML
    public TextField editText_prodotto1;

    @FXML
    public TextField editText_igp1;

    @FXML
    public TextField editText_titoloalcoleff1;

    @FXML
    public TextField editText_titoloalcolpot1;

    @FXML
    public TextField editText_titoloalcoltot1;

    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;

    @FXML
    public TextField editText_altrevarieta1;

    @FXML
    public TextField editText_prodotto2;

    @FXML
    public TextField editText_qta2;

    @FXML
    public TextField editText_prodotto3;

    @FXML
    private TextField editText_igp3;

    @FXML
    private TextField editText_titoloalcoleff3;

    @FXML
    private ComboBox<CertificazioneComboBox> cmbx_certificazione1;

    @FXML
    private TextField editText_titoloalcolpot3;

    @FXML
    private TextField editText_titoloalcoltot3;

    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;

    @FXML
    private ComboBox<CodiceDescrizione> cmbx_trattamenti3;

    @FXML
    private TextField editText_altrevarieta3;
    

    public boolean flag_modifica = false;
    
    WorkIndicatorDialog wd=null;
    /**
     * When set, an edit goes on to rewrite the Mexal documents even if a request is required for
     * changes.
     */
    boolean flg_richiestamodificamexaldoc=false;
    
    /**
     * Validates the form, then optionally writes an unload (SCA) and a load (CAR) document to
     * Mexal, then saves the operation through insert_update. The outcome is reported only through
     * wd.labelWord: empty means success, and "#ERR" text means failure. wd must be assigned before
     * this runs.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        String prodotto1="";
        String prodotto2="";        
        String prodotto3="";
        String prodotto4="";
        String prodotto5="";
        String titoloalcoltot1 = "", titoloalcolpot1 = "", titoloalcoltot2 = "", titoloalcoltot3 = "",
                titoloalcoltot4 = "", titoloalcoltot5 = "", titoloalcolpot2 = "",
                titoloalcolpot3 = "", titoloalcolpot4 = "", titoloalcolpot5 = "", titoloalcoleff3 = "", titoloalcoleff1 = "", perc_igp1 = "", perc_igp2 = "", perc_igp5 = "", perc_igp3 = "";
        String ente_cert1 = "", num_prot1 = "", data_ido1 = "", ente_cert3 = "", num_prot3 = "", data_ido3 = "", note_ = "", data_operazione = "";
        String temp_double = "";
        double qtaL1 = 0, qtaKg1 = 0, qtaL2 = 0, qtaKg2 = 0, qtaL3 = 0, qtaKg3 = 0, qtaL4 = 0, qtaKg4 = 0, qtaL5 = 0, qtaKg5 = 0;
        String tenore_zucchero1 = "", tenore_zucchero3 = "", trattamenti3 = "", altre_varieta1 = "", altre_varieta3 = "", esonero_deroga = "", num_doc_giust = "", data_doc_giust = "";
        
        prodotto2=editText_prodotto2.getText().trim();
        prodotto1=editText_prodotto1.getText().trim();
        prodotto3=editText_prodotto3.getText().trim();
        altre_varieta1 = editText_altrevarieta1.getText().trim();
        altre_varieta3 = editText_altrevarieta3.getText().trim();
       
        note_=note_aprt.getText().trim();

        // LocalDate.toString gives ISO yyyy-MM-dd. With no date picked, an empty string is passed
        // on.
        final LocalDate dataPicker = dtp_dataoper.getValue();
        if (dataPicker != null) {
            data_operazione =dataPicker.toString();
        }
        
        perc_igp1 = editText_igp1.getText().trim();
        perc_igp3 = editText_igp3.getText().trim();
        
        titoloalcolpot1 = editText_titoloalcolpot1.getText().trim();
        titoloalcolpot3 = editText_titoloalcolpot3.getText().trim();
        titoloalcoleff1 = editText_titoloalcoleff1.getText().trim();
        titoloalcoleff3 = editText_titoloalcoleff3.getText().trim();
        titoloalcoltot1 = editText_titoloalcoltot1.getText().trim();
        titoloalcoltot3 = editText_titoloalcoltot3.getText().trim();
        
        CodiceDescrizione des = (CodiceDescrizione) cmbx_trattamenti3.getSelectionModel().getSelectedItem();
        if (des != null) {
            trattamenti3 = des.getCodice();
        }
        
        des = (CodiceDescrizione) cmbx_tenorezucchero1.getSelectionModel().getSelectedItem();
        if (des != null) {
            tenore_zucchero1 = des.getCodice();
        }
        
        des = (CodiceDescrizione) cmbx_tenorezucchero3.getSelectionModel().getSelectedItem();
        if (des != null) {
            tenore_zucchero3 = des.getCodice();
        }

        // Unload totals are summed from the rows in lista_1. An empty table gives 0 kg and 0 L.
        for (int i = 0; i < lista_1.size(); i++) {
            qtaKg1 = qtaKg1 + lista_1.get(i).getColumn_qtaKg();
            qtaL1 = qtaL1 + lista_1.get(i).getColumn_qtaL();
        }
        
        // An empty field leaves both quantities at 0. Non-numeric text makes parseDouble throw
        // NumberFormatException out of salva.
        String qta2Text = editText_qta2.getText().trim();
        if (!qta2Text.equals("")) {
            qtaKg2 = Double.parseDouble(qta2Text);
            // The single typed value is used for both the kg and litre totals. For example, 12.5
            // gives qtaKg2 = 12.5 and qtaL2 = 12.5.
            qtaL2 = qtaKg2;
        }
        
        // For the load side, the certifying body is stored by description, not by code.
        CodiceDescrizioneComboBox entecertificazione = (CodiceDescrizioneComboBox) cmbx_entecert3.getSelectionModel().getSelectedItem();
        if (entecertificazione != null) {
            ente_cert3 = entecertificazione.getDescrizione();
        }
        
        num_prot3 = editText_numprot3.getText().trim();
        
        final LocalDate dataCertificazione3 = cmbx_datacert3.getValue();
        if (dataCertificazione3 != null) {
            data_ido3 =dataCertificazione3.toString();
        }
        
        // Load totals come from lista_3 in the same way.
        for (int i = 0; i < lista_3.size(); i++) {
            qtaKg3 = qtaKg3 + lista_3.get(i).getColumn_qtaKg();
            qtaL3 = qtaL3 + lista_3.get(i).getColumn_qtaL();
        }

        // The selected certificate supplies three values: its code becomes the protocol number,
        // its entecert becomes the certifying body, and its description becomes the certificate
        // date text.
        CertificazioneComboBox certificazioneSelezionata = (CertificazioneComboBox) cmbx_certificazione1.getSelectionModel().getSelectedItem();
        if (certificazioneSelezionata != null) {
            num_prot1=certificazioneSelezionata.getCodice();
            ente_cert1=certificazioneSelezionata.getEntecert();
            data_ido1=certificazioneSelezionata.getDescrizione();
        }
        
        // Fixed size of 30. The checks below add at most seven messages, so adding checks must
        // keep count below 30 or the store will throw.
        String[] campi_vuoti = new String[30];
        int count = 0;
        
        if (prodotto1.equals("")) {
            campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante";
            count++;
        } else {
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray arr=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            // If several rows come back, the values of the last row win. With no rows, every field
            // stays "". That fails the classification and enological-practice checks, and also the
            // physical-state check, because "" is not "1".
            for (int j=0; j<arr.length(); j++){
                JSONObject obj=arr.getJSONObject(j);
                atto_cert=obj.getString("sian_atto_certificato");
                classificazione=obj.getString("sian_classificazione");
                codice_zona_viticola=obj.getString("sian_cod_zona_viticola");
                pratica_enologica=obj.getString("sian_pratiche_eno");   
                stato_fisico=obj.getString("sian_cod_stato_fisico");
            }
            if (classificazione.equals("")){
                campi_vuoti[count] = "(Prodotto scarico) Classificazione Campo bloccante";
                count++;
            }
            // Only physical state code "1" is accepted for the unload product.
            if (!stato_fisico.equals("1")){
                campi_vuoti[count] = "(Prodotto scarico) Stato Fisico Campo bloccante";
                count++;
            }
            if (pratica_enologica.equals("")){
                campi_vuoti[count] = "(Prodotto scarico) Pratica Enologica Campo bloccante";
                count++;
            }
        }
        
        if (prodotto3.equals("")) {
            campi_vuoti[count] = "(Prodotto Carico) Campo bloccante";
            count++;
        } else {
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            JSONArray arr=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            for (int j=0; j<arr.length(); j++){
                JSONObject obj=arr.getJSONObject(j);
                atto_cert=obj.getString("sian_atto_certificato");
                classificazione=obj.getString("sian_classificazione");
                codice_zona_viticola=obj.getString("sian_cod_zona_viticola");
                pratica_enologica=obj.getString("sian_pratiche_eno");   
                stato_fisico=obj.getString("sian_cod_stato_fisico");
            }                    
            if (!stato_fisico.equals("1")){
                campi_vuoti[count] = "(Prodotto carico) Stato Fisico Campo bloccante";
                count++;
            }
            if (pratica_enologica.equals("")){
                // This message names Atto/Certificato, but the value tested is sian_pratiche_eno.
                campi_vuoti[count] = "(Prodotto carico) Atto/Certificato Campo bloccante";
                count++;
            }
            if (classificazione.equals("")){
                campi_vuoti[count] = "(Prodotto carico) Classificazione Campo bloccante";
                count++;
            }
        }
        
        // The second unload product is optional. When it is given, only its quantity is checked: 0
        // or negative blocks the save.
        if (!prodotto2.equals("")) {
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            JSONArray arr=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            for (int j=0; j<arr.length(); j++){
                JSONObject obj=arr.getJSONObject(j);
                atto_cert=obj.getString("sian_atto_certificato");
                classificazione=obj.getString("sian_classificazione");
                codice_zona_viticola=obj.getString("sian_cod_zona_viticola");
                pratica_enologica=obj.getString("sian_pratiche_eno");
                stato_fisico=obj.getString("sian_cod_stato_fisico");
            }
            
            if (qtaKg2 <= 0) {
                campi_vuoti[count] = "(Prodotto scarico2) Qta Campo bloccante";
                count++;
            }
        }

        // Each key must be present, because toString on a missing value throws
        // NullPointerException before any document is written.
        HashMap parameters = FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO = parameters.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = parameters.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = parameters.get("MEXAL_PRODUZIONE").toString();
        String resultMexal = "";
        
        // Boolean.parseBoolean returns true only for "true", ignoring case. Any other text turns
        // the option off.
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(parameters.get("WBS_MEXAL_LOTTI").toString());
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(parameters.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        String SIGLA_WBS_MEXAL_SC = parameters.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = parameters.get("SIGLA_WBS_MEXAL_CR").toString();

        // Any failed check writes to index 0 first, because count starts at 0 and each message
        // fills the next free slot. A non-null first slot therefore means at least one blocking
        // error. When that happens, all messages are joined one per line after "#ERR:" and nothing
        // is written.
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

        final List<String> iva_prodotto;
        final List<String> prodotto;
        final List<Double> qta;
        final List<String> lotto;
        final List<Double> lotto_qta;
        final String causale;
                    
        causale = "APRT";
        String ret = "";
        resultMexal = "";
        docsMX = new ArrayList<>();
        
        // These five lists are parallel: entry i of each describes the same document line, so
        // every branch must add to all of them.
        iva_prodotto = new ArrayList<>();
        prodotto = new ArrayList<>();
        qta = new ArrayList<>();
        lotto = new ArrayList<>();
        lotto_qta = new ArrayList<>();
        
        //controllo se occorre fare passare per la richiesta la modifica del documento di mexal
            boolean scriviMexal = false;
            // With RICHIESTA_DOCMEXAL_MODIFICA on, an edit (flag_modifica) that has not been
            // cleared by flg_richiestamodificamexaldoc does not rewrite Mexal documents. Instead
            // it reloads the ones already linked to idRowSelected. A new operation, or the setting
            // being off, always writes them.
            if (RICHIESTA_DOCMEXAL_MODIFICA) {
                if (flg_richiestamodificamexaldoc) {
                    scriviMexal = true;
                } else if (flag_modifica) {
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
            } else {
                    scriviMexal = true;

                }
            } else {
                scriviMexal = true;

            }

        // When scriviMexal is false, this whole block is skipped and insert_update below still
        // runs.
        if (scriviMexal) {
        
        String stato_fisico="";
        String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
        String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
        JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        double massa=0, volume_nominale=0;

        // The result is either "#ERR:" text or a number. A value greater than 0 means the product
        // is linked to a Mexal article. A non-numeric reply without the error marker makes
        // parseInt throw.
        resultMexal = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
        if (resultMexal.contains("#ERR:")) {
            wd.labelWord = resultMexal.trim();
            return;
        }
        
        int collegato=Integer.parseInt(resultMexal);
        // An unlinked product adds no line. If no product is linked, the list stays empty and no
        // SCA document is created.
        if (collegato >0){
            
            for (int j=0; j<ar.length(); j++){
                JSONObject obj=ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            // The quantity column follows the category's unit: litres for "l", kilograms for "kg",
            // compared without case. Any other unit adds no line.
            if (um.toLowerCase().equals("l")){
                
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                qta.add(qtaL1);
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                lotto.add("");
                lotto_qta.add(0.0);
            }else if (um.toLowerCase().equals("kg")){
                
                qta.add(qtaKg1);
                lotto.add("");
                lotto_qta.add(0.0);        
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
            }
        }
        
               

        // prodotto2 goes into the same SCA document as prodotto1, as a second line.
        if (!prodotto2.equals("")) {
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            //CONTROLLO SE IL PRODOTTO E' COLLEGATO ALL'ARTICOLO
            resultMexal = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
        if (resultMexal.contains("#ERR:")) {
            wd.labelWord = resultMexal.trim();
            return;
        }
        
        int collegato1=Integer.parseInt(resultMexal);
        if (collegato1 >0){

                for (int j=0; j<ar.length(); j++){
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                    volume_nominale=obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")){
                    
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                    qta.add(qtaL2);
                    lotto.add("");                    
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    lotto_qta.add(0.0);
                }else if (um.toLowerCase().equals("kg")){
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));                    
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    qta.add(qtaKg2);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }
            }
        }
        
        // The document number is looked up from the sigla, the movement type and idRowSelected
        // before creation. On success, createDocMX's reply is kept in docsMX for a possible
        // rollback.
        if (prodotto.size() > 0) {
            String sigla = SIGLA_WBS_MEXAL_SC;
            String tipo_mov = "SCA";
            String numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
            wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, causale, lotto, iva_prodotto, lotto_qta,idRowSelected,collegamento_wbsmexallotti, false, "",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
            
            // Success is recognised only by the absence of "#ERR" in the reply.
            if (!wd.labelWord.contains("#ERR")) {
                docsMX.add(wd.labelWord);
                wd.labelWord="";
            }

        }    
        
            // in caso di errore annulla i documenti gia' creati
            if (!wd.labelWord.equals("")){
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
            return;
        }
        
        // The same lists are reused for the load document. Without clearing them, the unload lines
        // would be sent again in the CAR document.
        prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();
        
            // The load product is required by validation, so it is always looked up here. It still
            // adds a line only if it is linked and its unit is l or kg.
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            //CONTROLLO SE IL PRODOTTO E' COLLEGATO ALL'ARTICOLO
            resultMexal = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
        if (resultMexal.contains("#ERR:")) {
            wd.labelWord = resultMexal.trim();
            return;
            
        }
        
        int collegato1=Integer.parseInt(resultMexal);
        if (collegato1 >0){
                for (int j=0; j<ar.length(); j++){
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                    volume_nominale=obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")){
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));                    
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    qta.add(qtaL3);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }else if (um.toLowerCase().equals("kg")){
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));                   
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    qta.add(qtaKg3);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }
        }
        
        // The CAR document is created only when the load product contributed a line.
        if (prodotto.size() > 0) {
            String sigla = SIGLA_WBS_MEXAL_CR;
            String tipo_mov = "CAR";
            String numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
            wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, causale, lotto, iva_prodotto, lotto_qta,idRowSelected,collegamento_wbsmexallotti, false, "",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
            if (!wd.labelWord.contains("#ERR")) {
                docsMX.add(wd.labelWord);
                wd.labelWord="";
            }
        }    
        
            // A failure on the CAR document also deletes the SCA document created above, because
            // both ids share docsMX.
            if (!wd.labelWord.equals("")){
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
            return;
        }        
        
        
        }
        // The IGP percentages, alcohol strengths and sugar codes are passed exactly as typed or
        // selected. Empty fields arrive as "".
        insert_update(ente_cert1, num_prot1, data_ido1, ente_cert3, num_prot3, data_ido3, data_operazione, prodotto1, prodotto2, prodotto3, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, perc_igp1, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, tenore_zucchero1, perc_igp3, titoloalcoltot3, titoloalcolpot3, titoloalcoleff3, tenore_zucchero3, trattamenti3, note_,altre_varieta1,altre_varieta3);
    }
}
