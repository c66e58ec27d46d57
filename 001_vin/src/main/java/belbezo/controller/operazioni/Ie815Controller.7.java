package belbezo.controller.operazioni;
import belbezo.classi.ColumnTableCertificati;
import belbezo.classi.ColumnTableDettDAA;
import belbezo.classi.ColumnTableDettTrasp;
import belbezo.classi.ColumnTableSoggettiEAD;
import belbezo.classi.RicercaClassiOperazioni;
import com.jfoenix.controls.JFXTimePicker;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.controller.FXMLDocumentController;

public class Ie815Controller implements Initializable {

    
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tipodestinazione;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_unitatrasporto;
    @FXML
    private TextField editText_duratatrasp;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_responsabiletrasp;
    @FXML
    private CheckBox chk_differita;
    @FXML
    private TextField editText_codicesped;
    @FXML
    private TextField editText_denominazionesped;
    @FXML
    private TextField editText_codiceidentifsped;
    @FXML
    private TextField editText_indirizzosped;
    @FXML
    private TextField editText_numerocivicosped;
    @FXML
    private TextField editText_capsped;
    @FXML
    private TextField editText_cittasped;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrsped;
    @FXML
    private TextField editText_codicelsped;
    @FXML
    private TextField editText_denominazionelsped;
    @FXML
    private TextField editText_codidentificativolsped;
    @FXML
    private TextField editText_indirizzolsped;
    @FXML
    private TextField editText_numerocivicolsped;
    @FXML
    private TextField editText_caplsped;
    @FXML
    private TextField editText_cittalsped;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrlsped;
    @FXML
    private TextField editText_codicedest;
    @FXML
    private TextField editText_denominazionedest;
    @FXML
    private TextField editText_codiceeoridest;
    @FXML
    private TextField editText_indirizzodest;
    @FXML
    private TextField editText_numerocivicodest;
    @FXML
    private TextField editText_capdest;
    @FXML
    private TextField editText_cittadest;
    @FXML
    private TextField editText_codicestatomembro;
    @FXML
    private TextField editText_numeroseriecert;
    @FXML
    private TextField editText_codiceldest;
    @FXML
    private TextField editText_denominazioneldest;
    @FXML
    private TextField editText_identificativoldest;
    @FXML
    private TextField editText_indirizzoldest;
    @FXML
    private TextField editText_numerocivicoldest;
    @FXML
    private TextField editText_capldest;
    @FXML
    private TextField editText_cittaldest;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrldest;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_codicemodtrasp;
    @FXML
    private TextField editText_infaggtrasp;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguainfaggtrasp;
    @FXML
    private TextField editText_codiceaziendatrasp;
    @FXML
    private TextField editText_denominazioneaztrasp;
    @FXML
    private TextField editText_identificativoaztrasp;
    @FXML
    private TextField editText_indirizzoaztrasp;
    @FXML
    private TextField editText_numeroaztrasp;
    @FXML
    private TextField editText_capaztrasp;
    @FXML
    private TextField editText_cittaaztrasp;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguatrasp;
    @FXML
    private TextField editText_codiceprimotrasp;
    @FXML
    private TextField editText_denominazioneprimotrasp;
    @FXML
    private TextField editText_identificativoprimotrasp;
    @FXML
    private TextField editText_indirizzoprimotrasp;
    @FXML
    private TextField editText_numerocivicoprimotrasp;
    @FXML
    private TextField editText_capprimotrasp;
    @FXML
    private TextField editText_cittaprimotrasp;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrprimotrasp;
    @FXML
    private TextField editText_numerodocdaae;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tipologiaspeddaae;
    @FXML
    private DatePicker dtp_datadocsped;
    @FXML
    private JFXTimePicker dtp_oradocsped;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_tipologiagaranti;
    @FXML
    private TextField editText_codicecontogarsped;
    @FXML
    private TextField editText_tipologiagarsped;
    @FXML
    private TextField editText_importogarsped;
    @FXML
    private TextField editText_codicecontogardest;
    @FXML
    private TextField editText_tipologiagardest;
    @FXML
    private TextField editText_importogardest;
    @FXML
    private TextField editText_codicecontogartrasp;
    @FXML
    private TextField editText_tipologiagartrasp;
    @FXML
    private TextField editText_importogartrasp;
    @FXML
    private TextField editText_codicecontogarprop;
    @FXML
    private TextField editText_tipologiagarprop;
    @FXML
    private TextField editText_importogarprop;
    @FXML
    private TextField editText_numerodaa;
    
    /**
     * True while the form shows an existing record loaded for editing, and false for a new or
     * duplicated one.
     */
    boolean flg_modifica = false;
    /**
     * Id of the record being edited, or empty when the form holds a new or duplicated entry.
     */
    String id = "";
    /**
     * Value read from the record's arc column, kept only when editing. It is empty for a new or
     * duplicated entry.
     */
    String arc = "";

    /**
     * Loads record id from a_testata_ie815 and fills the form. With duplica true, the data is
     * copied into a new, unsaved entry with identifiers, detail rows and guarantee amounts
     * cleared.
     */
    private void modifica(String id, boolean duplica) throws JSONException {

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);

        long idTestata;
        try {
            // The id arrives as text, so it is parsed to a long before being concatenated into the
            // query. Only a value that parses as a number reaches the SQL, and a non-numeric or
            // blank id is logged and ends the method with no request sent and no field changed.
            idTestata = Long.parseLong(id.trim());
        } catch (NumberFormatException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }

        // The column list must match the keys read below. primotrasp_codiceidentificato is aliased
        // so it can be read as primotrasp_codiceidentificativo.
        String sql = "SELECT    a.azienda, \n"
                + "  a.sotto_az, \n"
                + "  a.cod_accisa, \n"
                + "  a.utente,\n"
                + "  a.tipo_messaggio,\n"
                + "  a.codice_messaggio,\n"
                + "  a.numero_localedraftdaa,\n"
                + "  a.tipo_destinazione,\n"
                + "  a.responsabile_trasp,\n"
                + "  a.unita_trasp,\n"
                + "  a.durata_trasp,\n"
                + "  a.flg_differita,\n"
                + "  a.sped_codice,\n"
                + "  a.sped_denominazione,\n"
                + "  a.sped_codiceidentificativo,\n"
                + "  a.sped_indirizzo,\n"
                + "  a.sped_numerocivico,\n"
                + "  a.sped_cap,\n"
                + "  a.sped_citta,\n"
                + "  a.sped_linguadescr,\n"
                + "  a.lsped_codice,\n"
                + "  a.lsped_denominazione,\n"
                + "  a.lsped_codiceidentificativo,\n"
                + "  a.lsped_indirizzo,\n"
                + "  a.lsped_numerocivico,\n"
                + "  a.lsped_cap,\n"
                + "  a.lsped_citta,\n"
                + "  a.lsped_linguadescr,\n"
                + "  a.sped_codiceufficio,\n"
                + "  a.sped_autoritafisc,\n"
                + "  a.dest_codice,\n"
                + "  a.dest_denominazione,\n"
                + "  a.dest_codiceidentificativo,\n"
                + "  a.dest_eori,\n"
                + "  a.dest_indirizzo,\n"
                + "  a.dest_numerocivico,\n"
                + "  a.dest_cap,\n"
                + "  a.dest_citta,\n"
                + "  a.dest_linguadescr,\n"
                + "  a.codice_statomembro,\n"
                + "  a.numeroserie_esenzione,\n"
                + "  a.ldest_codice,\n"
                + "  a.ldest_denominazione,\n"
                + "  a.ldest_codiceidentificativo,\n"
                + "  a.ldest_indirizzo,\n"
                + "  a.ldest_numerocivico,\n"
                + "  a.ldest_cap,\n"
                + "  a.ldest_citta,\n"
                + "  a.ldest_linguadescr,\n"
                + "  a.ufficio_esportazione,\n"
                + "  a.codice_modalitatrap,\n"
                + "  a.trasp_infagg,\n"
                + "  a.trasp_linguaingagg,\n"
                + "  a.aztrasp_codice,\n"
                + "  a.aztrasp_denominazione,\n"
                + "  a.aztrasp_codiceidentificativo,\n"
                + "  a.aztrasp_indirizzo,\n"
                + "  a.aztrasp_numerocivico,\n"
                + "  a.aztrasp_cap,\n"
                + "  a.aztrasp_citta,\n"
                + "  a.aztrasp_linguadescr,\n"
                + "  a.primotrasp_codice,\n"
                + "  a.primotrasp_denominazione,\n"
                + "   a.primotrasp_codiceidentificato AS primotrasp_codiceidentificativo,\n"
                + "  a.primotrasp_indirizzo,\n"
                + "  a.primotrasp_numerocivico,\n"
                + "  a.primotrasp_cap,\n"
                + "  a.primotrasp_citta,\n"
                + "  a.primotrasp_linguadescr,\n"
                + "  a.numero_doc,\n"
                + "  a.data_doc,\n"
                + "  a.tipo_speditore,\n"
                + "  a.data_sped,\n"
                + "  a.ora_sped,\n"
                + "  a.codice_tipgaranti,\n"
                + "  a.spedgarac_conto,\n"
                + "  a.spedgarac_tipologiagara,\n"
                + "  a.spedgarac_importocau,\n"
                + "  a.destgarac_conto,\n"
                + "  a.destgarac_tipologiagara,\n"
                + "  a.destgarac_importocau,\n"
                + "  a.traspgarac_conto,\n"
                + "  a.traspgarac_tipologiagara,\n"
                + "  a.traspgarac_importocau,\n"
                + "  a.propgarac_conto,\n"
                + "  a.propgarac_tipologiagara,\n"
                + "  a.propgarac_importocau,"
                + "  a.arc,"
                + "  a.nazione_accisa,"
                + "   a.tipo_doc FROM a_testata_ie815 AS a WHERE a.id=" + idTestata;

        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        // The three parallel lists describe one statement each and must stay the same length and
        // order. Here there is one "select" with the text above, a zero array length, and lastID
        // holding false.
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        // The request is sent synchronously to the server at the global address and port, prefixed
        // with "dbInteraction#@". The reply is a JSON array string, or text containing "#ERR:" on
        // failure.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // On an error reply nothing is read and the form keeps its current values. flg_modifica is
        // also left unchanged.
        if (!data_select.contains("#ERR:")) {

            // Converts the reply into an array of row objects, one JSONObject per row.
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select); // trasformo la stringa in un array

            // The query filters on a single id, so normally at most one row comes back. If no row
            // is found, the loop body never runs, but the duplica/flg_modifica handling below
            // still applies.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject daa = arrayJson.getJSONObject(i);
                // get throws JSONException if a key is missing from the row. Every selected column
                // must therefore be present in the reply.
                String tipo_doc = daa.get("tipo_doc").toString();
                String nazione_accisa = daa.get("nazione_accisa").toString();
                String codice_messaggio = daa.get("codice_messaggio").toString();
                String tipo_messaggio = daa.get("tipo_messaggio").toString();
                String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString();
                String tipo_destinazione = daa.get("tipo_destinazione").toString();
                String responsabile_trasp = daa.get("responsabile_trasp").toString();
                String unitam_trasp = daa.get("unita_trasp").toString();
                String durata_trasp = daa.get("durata_trasp").toString();
                String flg_differita = daa.get("flg_differita").toString();
                String sped_codice = daa.get("sped_codice").toString();

                String sped_denominazione = daa.get("sped_denominazione").toString();
                String sped_codiceidentificativo = daa.get("sped_codiceidentificativo").toString();
                String sped_indirizzo = daa.get("sped_indirizzo").toString();
                String sped_numerocivico = daa.get("sped_numerocivico").toString();
                String sped_cap = daa.get("sped_cap").toString();
                String sped_citta = daa.get("sped_citta").toString();
                String sped_linguadescr = daa.get("sped_linguadescr").toString();
                String lsped_codice = daa.get("lsped_codice").toString();
                String lsped_denominazione = daa.get("lsped_denominazione").toString();
                String lsped_codiceidentificativo = daa.get("lsped_codiceidentificativo").toString();

                String lsped_indirizzo = daa.get("lsped_indirizzo").toString();
                String lsped_numerocivico = daa.get("lsped_numerocivico").toString();
                String lsped_cap = daa.get("lsped_cap").toString();
                String lsped_citta = daa.get("lsped_citta").toString();
                String lsped_linguadescr = daa.get("lsped_linguadescr").toString();
                String sped_codiceufficio = daa.get("sped_codiceufficio").toString();
                String sped_autoritafisc = daa.get("sped_autoritafisc").toString();
                String dest_codice = daa.get("dest_codice").toString();
                String dest_denominazione = daa.get("dest_denominazione").toString();
                String dest_codiceidentificativo = daa.get("dest_codiceidentificativo").toString();

                String dest_eori = daa.get("dest_eori").toString();
                String dest_indirizzo = daa.get("dest_indirizzo").toString();
                String dest_numerocivico = daa.get("dest_numerocivico").toString();
                String dest_cap = daa.get("dest_cap").toString();
                String dest_citta = daa.get("dest_citta").toString();
                String dest_linguadescr = daa.get("dest_linguadescr").toString();
                String codice_statomembro = daa.get("codice_statomembro").toString();
                String numeroserie_esenzione = daa.get("numeroserie_esenzione").toString();
                String ldest_codice = daa.get("ldest_codice").toString();
                String ldest_denominazione = daa.get("ldest_denominazione").toString();

                String ldest_codiceidentificativo = daa.get("ldest_codiceidentificativo").toString();
                String ldest_indirizzo = daa.get("ldest_indirizzo").toString();
                String ldest_numerocivico = daa.get("ldest_numerocivico").toString();
                String ldest_cap = daa.get("ldest_cap").toString();
                String ldest_citta = daa.get("ldest_citta").toString();
                String ldest_linguadescr = daa.get("ldest_linguadescr").toString();
                String ufficio_esportazione = daa.get("ufficio_esportazione").toString();
                String codice_modalitatrap = daa.get("codice_modalitatrap").toString();
                String trasp_infagg = daa.get("trasp_infagg").toString();
                String trasp_linguaingagg = daa.get("trasp_linguaingagg").toString();

                String aztrasp_codice = daa.get("aztrasp_codice").toString();
                String aztrasp_denominazione = daa.get("aztrasp_denominazione").toString();
                String aztrasp_codiceidentificativo = daa.get("aztrasp_codiceidentificativo").toString();
                String aztrasp_indirizzo = daa.get("aztrasp_indirizzo").toString();
                String aztrasp_numerocivico = daa.get("aztrasp_numerocivico").toString();
                String aztrasp_cap = daa.get("aztrasp_cap").toString();
                String aztrasp_citta = daa.get("aztrasp_citta").toString();
                String aztrasp_linguadescr = daa.get("aztrasp_linguadescr").toString();

                String primotrasp_codice = daa.get("primotrasp_codice").toString();
                String primotrasp_denominazione = daa.get("primotrasp_denominazione").toString();

                String primotrasp_codiceidentificativo = daa.get("primotrasp_codiceidentificativo").toString();
                String primotrasp_indirizzo = daa.get("primotrasp_indirizzo").toString();
                String primotrasp_numerocivico = daa.get("primotrasp_numerocivico").toString();
                String primotrasp_cap = daa.get("primotrasp_cap").toString();
                String primotrasp_citta = daa.get("primotrasp_citta").toString();
                String primotrasp_linguadescr = daa.get("primotrasp_linguadescr").toString();
                String numero_doc = daa.get("numero_doc").toString();
                String data_doc = daa.get("data_doc").toString();
                String tipo_speditore = daa.get("tipo_speditore").toString();
                String data_sped = daa.get("data_sped").toString();

                String ora_sped = daa.get("ora_sped").toString();
                String codice_tipgaranti = daa.get("codice_tipgaranti").toString();
                String spedgarac_conto = daa.get("spedgarac_conto").toString();
                String spedgarac_tipologiagara = daa.get("spedgarac_tipologiagara").toString();
                String spedgarac_importocau = daa.get("spedgarac_importocau").toString();
                String destgarac_conto = daa.get("destgarac_conto").toString();
                String destgarac_tipologiagara = daa.get("destgarac_tipologiagara").toString();
                String destgarac_importocau = daa.get("destgarac_importocau").toString();
                String traspgarac_conto = daa.get("traspgarac_conto").toString();
                String traspgarac_tipologiagara = daa.get("traspgarac_tipologiagara").toString();

                String traspgarac_importocau = daa.get("traspgarac_importocau").toString();
                String propgarac_conto = daa.get("propgarac_conto").toString();
                String propgarac_tipologiagara = daa.get("propgarac_tipologiagara").toString();
                String propgarac_importocau = daa.get("propgarac_importocau").toString();
                // This local shadows the field of the same name. The assignments below use
                // this.arc to tell them apart.
                String arc = daa.get("arc").toString();
                
                // When editing, the record's arc and id are kept so a later save targets this
                // record. When duplicating, both are cleared so the copy is treated as new.
                if(!duplica){
                    this.arc = arc;
                    this.id = id;
                }else{
                    this.arc = "";
                    this.id = "";
                }

                // The lookup helper is created per row and used only for the five related lists.
                RicercaClassiOperazioni ricer = new RicercaClassiOperazioni();
               
                // The related lists are read using the source record's id even when duplicating. A
                // copy therefore starts with the original's guarantors, certificates, transport
                // details and DAU entries.
                ObservableList<ColumnTableSoggettiEAD> garanti = ricer.getFromDBGaranti(id);
                ObservableList<ColumnTableCertificati> certificati = ricer.getFromDBCertificati(id);
                ObservableList<ColumnTableDettTrasp> trasp_dettagli = ricer.getFromDBTraspDett(id);
                ObservableList<CodiceDescrizione> dau = ricer.getFromDBDau(id);
                ObservableList<ColumnTableDettDAA> daadett = ricer.getFromDBDettDAA(id);
                
                // All description lookups run here, before Platform.runLater, so the UI thread
                // receives ready strings. Each lookup goes to the lookup service and may throw
                // JSONException, which leaves the method.
                String descr_primotrasp = FXMLDocumentController.ricerca.getDescrizioneT001(primotrasp_linguadescr);
                String descr_aztrasp = FXMLDocumentController.ricerca.getDescrizioneT001(aztrasp_linguadescr);
                String descr_lsped = FXMLDocumentController.ricerca.getDescrizioneT001(lsped_linguadescr);
                String descr_dest = FXMLDocumentController.ricerca.getDescrizioneT001(dest_linguadescr);
                String descr_ldest = FXMLDocumentController.ricerca.getDescrizioneT001(ldest_linguadescr);
                String descr_sped = FXMLDocumentController.ricerca.getDescrizioneT001(sped_linguadescr);
                String descr_trasp = FXMLDocumentController.ricerca.getDescrizioneT001(trasp_linguaingagg);
                
                String descr_modtrasp = FXMLDocumentController.ricerca.getDescrizioneT008(codice_modalitatrap);
                String descr_tipomess = FXMLDocumentController.ricerca.getDescrizioneT014(tipo_messaggio);
                String descr_resptrasp = FXMLDocumentController.ricerca.getDescrizioneT016(responsabile_trasp);
                String descr_tipogar = FXMLDocumentController.ricerca.getDescrizioneT007(codice_tipgaranti);
                String descr_tiposped = FXMLDocumentController.ricerca.getDescrizioneT017(tipo_speditore);
                String descr_unitatrasp = FXMLDocumentController.ricerca.getDescrizioneT002(unitam_trasp);
                String descr_tipodest = FXMLDocumentController.ricerca.getDescrizioneT015(tipo_destinazione);
                 String descr_nazaccisa = FXMLDocumentController.ricerca.getDescrizioneT005(nazione_accisa);
                 
                 

                // Control updates are posted to the JavaFX application thread. Every value used
                // inside is a final or effectively final local captured from this iteration.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Each list is cleared before refilling, so loading again replaces the
                        // rows rather than appending to them.
                        lista_certificati.clear();
                        lista_certificati.addAll(certificati);
                        
                        lista_garanti.clear();
                        lista_garanti.addAll(garanti);
                        
                        lista_detttrasp.clear();
                        lista_detttrasp.addAll(trasp_dettagli);
                        
                        lista_dau.clear();
                        lista_dau.addAll(dau);
                        
                        editText_codiceeidentificativodest.setText(dest_codiceidentificativo);
                        editText_codiceeoridest.setText(dest_eori);
                        
                        // A duplicate keeps party, place and transport data but clears the DAA
                        // number, the detail rows, and each guarantee's account and amount. The
                        // guarantee types are still copied further down.
                        if(duplica){
                            editText_numerodaa.setText("");
                            lista_dettdaa.clear();
                            editText_codicecontogardest.setText("");
                            editText_codicecontogarprop.setText("");
                            editText_codicecontogarsped.setText("");
                            editText_codicecontogartrasp.setText("");
                            editText_importogardest.setText("");
                            editText_importogarprop.setText("");
                            editText_importogarsped.setText("");
                            editText_importogartrasp.setText("");
                        }else{
                            editText_numerodaa.setText(numero_localedraftdaa);
                            lista_dettdaa.clear();
                            lista_dettdaa.addAll(daadett);
                            // The carrier company's postal code is set only in this branch. When
                            // duplicating, that field is not filled from the record.
                            editText_capaztrasp.setText(aztrasp_cap);
                            editText_codicecontogardest.setText(destgarac_conto);
                            editText_codicecontogarprop.setText(propgarac_conto);
                            editText_codicecontogarsped.setText(spedgarac_conto);
                            editText_codicecontogartrasp.setText(traspgarac_conto);
                            editText_importogardest.setText(destgarac_importocau);
                            editText_importogarprop.setText(propgarac_importocau);
                            editText_importogarsped.setText(spedgarac_importocau);
                            editText_importogartrasp.setText(traspgarac_importocau);
                        }
                        
                        editText_capdest.setText(dest_cap);
                        editText_capldest.setText(ldest_cap);
                        editText_caplsped.setText(lsped_cap);
                        editText_capprimotrasp.setText(primotrasp_cap);
                        editText_capsped.setText(sped_cap);
                        editText_cittaaztrasp.setText(aztrasp_citta);
                        editText_cittadest.setText(dest_citta);
                        editText_cittaldest.setText(ldest_citta);
                        editText_cittalsped.setText(lsped_citta);
                        editText_cittaprimotrasp.setText(primotrasp_citta);
                        editText_cittasped.setText(sped_citta);
                        editText_codiceaziendatrasp.setText(aztrasp_codice);
                        editText_codicedest.setText(dest_codice);
                        editText_codiceldest.setText(ldest_codice);
                        editText_codicelsped.setText(lsped_codice);
                        editText_codiceprimotrasp.setText(primotrasp_codice);
                        editText_codicesped.setText(sped_codice);
                        editText_codicestatomembro.setText(codice_statomembro);
                        // An empty office code selects the first combo entry instead of matching a
                        // code. If the description lookup throws, de stays null and select(null)
                        // is called.
                        if(!sped_autoritafisc.equals("")){
                            CodiceDescrizione de = null;
                            try{
                            de = new CodiceDescrizione(sped_autoritafisc,FXMLDocumentController.ricerca.getDescrizioneTa03(sped_autoritafisc));
                            }catch(JSONException ex){
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            // Selection is made with a newly built object. It matches an existing
                            // combo item only through that class's equality rules.
                            cmbx_codiceuffafiscale.getSelectionModel().select(de);
                        }else{
                            cmbx_codiceuffafiscale.getSelectionModel().selectFirst();
                        }
                        
                        editText_codiceufficioesp.setText(ufficio_esportazione);

                        if(!sped_codiceufficio.equals("")){
                            CodiceDescrizione de = null;
                            try{
                            de = new CodiceDescrizione(sped_codiceufficio,FXMLDocumentController.ricerca.getDescrizioneTa03(sped_codiceufficio));
                            }catch(JSONException ex){
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            cmbx_codiceuffsped.getSelectionModel().select(de);
                        }else{
                            cmbx_codiceuffsped.getSelectionModel().selectFirst();
                        }
                        
                        editText_codidentificativolsped.setText(lsped_codiceidentificativo);
                        editText_codiceidentifsped.setText(sped_codiceidentificativo);
                        editText_identificativoaztrasp.setText(aztrasp_codiceidentificativo);
                        editText_identificativoldest.setText(ldest_codiceidentificativo);
                        editText_identificativoprimotrasp.setText(primotrasp_codiceidentificativo);
                        editText_denominazioneaztrasp.setText(aztrasp_denominazione);
                        editText_denominazionedest.setText(dest_denominazione);
                        editText_denominazioneldest.setText(ldest_denominazione);
                        editText_denominazionelsped.setText(lsped_denominazione);
                        editText_denominazioneprimotrasp.setText(primotrasp_denominazione);
                        editText_denominazionesped.setText(sped_denominazione);
                        editText_duratatrasp.setText(durata_trasp);
                        editText_indirizzoaztrasp.setText(aztrasp_indirizzo);
                        editText_indirizzodest.setText(dest_indirizzo);
                        editText_indirizzoldest.setText(ldest_indirizzo);
                        editText_indirizzolsped.setText(lsped_indirizzo);
                        editText_indirizzoprimotrasp.setText(primotrasp_indirizzo);
                        editText_indirizzosped.setText(sped_indirizzo);
                        editText_infaggtrasp.setText(trasp_infagg);
                        editText_numeroaztrasp.setText(aztrasp_numerocivico);
                        editText_numerocivicodest.setText(dest_numerocivico);
                        editText_numerocivicoldest.setText(ldest_numerocivico);
                        editText_numerocivicolsped.setText(lsped_numerocivico);
                        editText_numerocivicoprimotrasp.setText(primotrasp_numerocivico);
                        editText_numerocivicosped.setText(sped_numerocivico);
                        editText_numerodocdaae.setText(numero_doc);
                        editText_numeroseriecert.setText(numeroserie_esenzione);
                        editText_tipologiagardest.setText(destgarac_tipologiagara);
                        editText_tipologiagarprop.setText(propgarac_tipologiagara);
                        editText_tipologiagarsped.setText(spedgarac_tipologiagara);
                        editText_tipologiagartrasp.setText(traspgarac_tipologiagara);
                        // Dates and the time are parsed only when non-empty. A non-empty value
                        // must be in ISO form, for example 2020-01-31 or 14:30, or parse throws
                        // inside the Runnable.
                        if(!data_doc.equals("")){
                            dtp_datadocdaae.setValue(LocalDate.parse(data_doc));
                        }
                        if(!data_sped.equals("")){
                            dtp_datadocsped.setValue(LocalDate.parse(data_sped));
                        }
                        if(!ora_sped.equals("")){
                            dtp_oradocsped.setValue(LocalTime.parse(ora_sped));
                        }
                        // The checkbox is only ever set to true here. A record whose flag is not
                        // "1" leaves the checkbox in whatever state it already had.
                        if(flg_differita.equals("1")){
                            chk_differita.selectedProperty().setValue(true);
                        }
                        // Each combo below is selected only when its stored code is non-empty.
                        // Otherwise the combo keeps its previous selection.
                        if(!nazione_accisa.equals("")){
                           
                            try {
                                CodiceDescrizione dert = new CodiceDescrizione(nazione_accisa,descr_nazaccisa);
                                cmbx_nazioneimpaccisa.getSelectionModel().select(dert);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // The language combos use CodiceDescrizioneComboBox items, built from the
                        // stored code and the description looked up earlier.
                        if(!primotrasp_linguadescr.equals("")){
                           
                            try {
                                CodiceDescrizioneComboBox dert = new CodiceDescrizioneComboBox(primotrasp_linguadescr,descr_primotrasp);
                                cmbx_linguadescrprimotrasp.getSelectionModel().select(dert);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        
                        if(!aztrasp_linguadescr.equals("")){
                           
                            try {
                                CodiceDescrizioneComboBox dert = new CodiceDescrizioneComboBox(aztrasp_linguadescr,descr_aztrasp);
                                cmbx_linguatrasp.getSelectionModel().select(dert);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(!dest_linguadescr.equals("")){
                            try {
                                CodiceDescrizioneComboBox dert = new CodiceDescrizioneComboBox(dest_linguadescr,descr_dest);
                                cmbx_linguadescrdest1.getSelectionModel().select(dert);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(!sped_linguadescr.equals("")){
                            try {
                                CodiceDescrizioneComboBox dert = new CodiceDescrizioneComboBox(sped_linguadescr,descr_sped);
                                cmbx_linguadescrsped.getSelectionModel().select(dert);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(!ldest_linguadescr.equals("")){
                            try {
                                CodiceDescrizioneComboBox dert = new CodiceDescrizioneComboBox(ldest_linguadescr,descr_ldest);
                                cmbx_linguadescrldest.getSelectionModel().select(dert);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(!lsped_linguadescr.equals("")){
                            try {
                                CodiceDescrizioneComboBox dert = new CodiceDescrizioneComboBox(lsped_linguadescr,descr_lsped);
                                cmbx_linguadescrlsped.getSelectionModel().select(dert);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(!trasp_linguaingagg.equals("")){
                            try {
                                CodiceDescrizioneComboBox dert = new CodiceDescrizioneComboBox(trasp_linguaingagg,descr_trasp);
                                cmbx_linguainfaggtrasp.getSelectionModel().select(dert);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // These codes are compared numerically, so the stored value must be an
                        // integer string. A zero or negative code leaves the combo untouched. The
                        // try block covers only building and selecting the item, not the parse.
                        if(Integer.parseInt(codice_modalitatrap)>0){
                            try {
                                CodiceDescrizioneComboBox dert = new CodiceDescrizioneComboBox(codice_modalitatrap,descr_modtrasp);
                                cmbx_codicemodtrasp.getSelectionModel().select(dert);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(Integer.parseInt(codice_tipgaranti)>0){
                            try {
                                CodiceDescrizioneComboBox dert = new CodiceDescrizioneComboBox(codice_tipgaranti,descr_tipogar);
                                cmbx_tipologiagaranti.getSelectionModel().select(dert);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(Integer.parseInt(responsabile_trasp)>0){
                            try {
                                CodiceDescrizione dert = new CodiceDescrizione(responsabile_trasp,descr_resptrasp);
                                cmbx_responsabiletrasp.getSelectionModel().select(dert);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(Integer.parseInt(tipo_speditore)>0){
                            try {
                                CodiceDescrizione dert = new CodiceDescrizione(tipo_speditore,descr_tiposped);
                                cmbx_tipologiaspeddaae.getSelectionModel().select(dert);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(Integer.parseInt(tipo_destinazione)>0){
                            try {
                                CodiceDescrizione dert = new CodiceDescrizione(tipo_destinazione,descr_tipodest);
                                cmbx_tipodestinazione.getSelectionModel().select(dert);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if(Integer.parseInt(tipo_messaggio)>0){
                            try {
                                CodiceDescrizione dert = new CodiceDescrizione(tipo_messaggio,descr_tipomess);
                                cmbx_tipomessaggio.getSelectionModel().select(dert);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        // The transport unit is tested for emptiness rather than as a number,
                        // unlike the numeric codes above.
                        if(!unitam_trasp.equals("")){
                            try {
                                CodiceDescrizioneComboBox dert = new CodiceDescrizioneComboBox(unitam_trasp,descr_unitatrasp);
                                cmbx_unitatrasporto.getSelectionModel().select(dert);
                            } catch (Exception ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                     
                    }
                });
            }
            // This runs on the calling thread right after the Runnable is queued, so it can happen
            // before the fields above are filled. Editing sets flg_modifica. Duplicating clears it
            // and blanks the DAA number, so the next save takes the insert path.
            if(!duplica){
                flg_modifica = true;
            }else{
                editText_numerodaa.setText("");
                flg_modifica = false;
            }
        }
    }

    
}
