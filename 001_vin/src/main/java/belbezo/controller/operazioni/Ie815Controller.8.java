package belbezo.controller.operazioni;
import belbezo.classi.Condizioni;
import belbezo.classi.Regole;
import com.jfoenix.controls.JFXTimePicker;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the IE815 excise form. It reads every field, validates it in groups with
 * Condizioni, optionally creates the Mexal document, and then inserts or updates the record.
 */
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
   * wd is null until it is assigned elsewhere. The Mexal paths below write to wd.labelWord, so it
   * must be set before salva runs with Mexal linking on.
   */
  WorkIndicatorDialog wd = null;

  /**
   * When true, salva updates the existing record and skips Mexal document creation.
   */
  boolean flg_modifica = false;

  /**
   * Validates the IE815 form and saves it. When Mexal linking is on, it may first create the Mexal
   * document. On any validation error it returns early and leaves the messages in errori. On any
   * Mexal error it returns with the message in wd.labelWord, and nothing is saved.
   */
  private void salva(String sigla_documento, String serie_documento, boolean forzata_accisa) throws JSONException {

    try {
      //azzero la lista errori
      errori.clear();
      //inizializzo la classe comobobox per la ricerca del codice
      CodiceDescrizioneComboBox obj = null;
      CodiceDescrizione objd = null;

      //definisco tutte le variabili data dall'interfaccia grafica
      String numero_localedraftdaa = editText_numerodaa.getText().trim();
      String tipo_destinazione = "";
      String tipo_messaggio = "";
      String responsabile_trasp = "";
      String unita_trasp = "";
      String durata_trasp = editText_duratatrasp.getText().trim();
      String flg_differita = "";
      String nazione_accisa = "";
      // The document type is always "EAD" for this form.
      String tipo_doc = "EAD";

      if (numero_localedraftdaa.equals("")) {
        LocalDate dates = LocalDate.now();
        LocalTime times = LocalTime.now();
        // When no draft number is entered, one is built from the current date and time with
        // separators removed. yyyy-MM-dd gives 8 digits. LocalTime.toString omits zero seconds and
        // prints a variable number of fraction digits, so 09:05:00 yields "0905" and 09:05:07.25
        // yields "09050725". The length therefore varies.
        numero_localedraftdaa = dates.toString().replace("-", "") + times.toString().replace(":", "").replace(".", "");
      }
      //ricerco il check se inviare il messaggio in differita
      if (chk_differita.isSelected()) {
        flg_differita = "1";
      } else {
        flg_differita = "0";
      }
      //recupero i valori inseriti in combobox e le posiziono in variabili
      obj = cmbx_unitatrasporto.getSelectionModel().getSelectedItem();
      if (obj != null) {
        unita_trasp = obj.getCodice();
      }
      objd = cmbx_tipodestinazione.getSelectionModel().getSelectedItem();
      if (objd != null) {
        tipo_destinazione = objd.getCodice();
      }
      objd = cmbx_responsabiletrasp.getSelectionModel().getSelectedItem();
      if (objd != null) {
        responsabile_trasp = objd.getCodice();
      }
      objd = cmbx_tipomessaggio.getSelectionModel().getSelectedItem();
      if (objd != null) {
        tipo_messaggio = objd.getCodice();
      }
      objd = cmbx_nazioneimpaccisa.getSelectionModel().getSelectedItem();
      if (objd != null) {
        nazione_accisa = objd.getCodice();
      }

      //mittente
      String sped_codice = editText_codicesped.getText().trim();
      String sped_denominazione = editText_denominazionesped.getText().trim();
      String sped_codiceidentificativo = editText_codiceidentifsped.getText().trim();
      String sped_indirizzo = editText_indirizzosped.getText().trim();
      String sped_numerocivico = editText_numerocivicosped.getText().trim();
      String sped_cap = editText_capsped.getText().trim();
      String sped_citta = editText_cittasped.getText().trim();
      String sped_linguadescr = "";
      obj = cmbx_linguadescrsped.getSelectionModel().getSelectedItem();
      if (obj != null) {
        // Language codes are lowercased before validation and saving.
        sped_linguadescr = obj.getCodice().toLowerCase();
      }
      //luogo di spedizione
      String lsped_codice = editText_codicelsped.getText().trim();
      String lsped_denominazione = editText_denominazionelsped.getText().trim();
      String lsped_codiceidentificativo = editText_codidentificativolsped.getText().trim();
      String lsped_indirizzo = editText_indirizzolsped.getText().trim();
      String lsped_numerocivico = editText_numerocivicolsped.getText().trim();
      String lsped_cap = editText_caplsped.getText().trim();
      String lsped_citta = editText_cittalsped.getText().trim();
      String lsped_linguadescr = "";
      obj = cmbx_linguadescrlsped.getSelectionModel().getSelectedItem();
      if (obj != null) {
        lsped_linguadescr = obj.getCodice().toLowerCase();
      }
      //ufficio di spedizione
      String sped_codiceufficio = "";
      CodiceDescrizione opw = cmbx_codiceuffsped.getSelectionModel().getSelectedItem();
      if (opw != null) {
        sped_codiceufficio = opw.getCodice();
      }
      String sped_autoritafisc = "";
      CodiceDescrizione op = cmbx_codiceuffafiscale.getSelectionModel().getSelectedItem();
      if (op != null) {
        sped_autoritafisc = op.getCodice();
      }
      //destinatario
      String dest_codice = editText_codicedest.getText().trim();
      String dest_denominazione = editText_denominazionedest.getText().trim();
      String dest_codiceidentificativo = editText_codiceeidentificativodest.getText().trim();
      String dest_eori = editText_codiceeoridest.getText().trim();
      String dest_indirizzo = editText_indirizzodest.getText().trim();
      String dest_numerocivico = editText_numerocivicodest.getText().trim();
      String dest_cap = editText_capdest.getText().trim();
      String dest_citta = editText_cittadest.getText().trim();
      String dest_linguadescr = "";

      obj = cmbx_linguadescrdest1.getSelectionModel().getSelectedItem();
      if (obj != null) {
        dest_linguadescr = obj.getCodice().toLowerCase();
      }
      //informazioni aggiuntive destinatario
      String codice_statomembro = editText_codicestatomembro.getText().trim();
      String numeroserie_esenzione = editText_numeroseriecert.getText().trim();
      //luogo di consegna
      String ldest_codice = editText_codiceldest.getText().trim();
      String ldest_denominazione = editText_denominazioneldest.getText().trim();
      String ldest_codiceidentificativo = editText_identificativoldest.getText().trim();
      String ldest_indirizzo = editText_indirizzoldest.getText().trim();
      String ldest_numerocivico = editText_numerocivicoldest.getText().trim();
      String ldest_cap = editText_capldest.getText().trim();
      String ldest_citta = editText_cittaldest.getText().trim();
      String ldest_linguadescr = "";
      obj = cmbx_linguadescrldest.getSelectionModel().getSelectedItem();
      if (obj != null) {
        ldest_linguadescr = obj.getCodice().toLowerCase();
      }
      //ufficio presentazione/esportazione
      String ufficio_esportazione = editText_codiceufficioesp.getText();
      //infomazioni trasporto
      String codice_modalitatrap = "";
      String trasp_infagg = editText_infaggtrasp.getText().trim();
      String trasp_linguaingagg = "";
      obj = cmbx_codicemodtrasp.getSelectionModel().getSelectedItem();
      if (obj != null) {
        codice_modalitatrap = obj.getCodice();
      }
      obj = cmbx_linguainfaggtrasp.getSelectionModel().getSelectedItem();
      if (obj != null) {
        trasp_linguaingagg = obj.getCodice().toLowerCase();
      }
      //azienda di trasorto
      String aztrasp_codice = editText_codiceaziendatrasp.getText().trim();
      String aztrasp_denominazione = editText_denominazioneaztrasp.getText().trim();
      String aztrasp_codiceidentificativo = editText_identificativoaztrasp.getText().trim();
      String aztrasp_indirizzo = editText_indirizzoaztrasp.getText().trim();
      String aztrasp_numerocivico = editText_numeroaztrasp.getText().trim();
      String aztrasp_cap = editText_capaztrasp.getText().trim();
      String aztrasp_citta = editText_cittaaztrasp.getText().trim();
      String aztrasp_linguadescr = "";

      obj = cmbx_linguatrasp.getSelectionModel().getSelectedItem();
      if (obj != null) {
        aztrasp_linguadescr = obj.getCodice();
      }
      //primo trasportatore
      String primotrasp_codice = editText_codiceprimotrasp.getText().trim();
      String primotrasp_denominazione = editText_denominazioneprimotrasp.getText().trim();
      String primotrasp_codiceidentificativo = editText_identificativoprimotrasp.getText().trim();
      String primotrasp_indirizzo = editText_indirizzoprimotrasp.getText().trim();
      String primotrasp_numerocivico = editText_numerocivicoprimotrasp.getText().trim();
      String primotrasp_cap = editText_capprimotrasp.getText().trim();
      String primotrasp_citta = editText_cittaprimotrasp.getText().trim();
      String primotrasp_linguadescr = "";
      obj = cmbx_linguadescrprimotrasp.getSelectionModel().getSelectedItem();
      if (obj != null) {
        primotrasp_linguadescr = obj.getCodice().toLowerCase();
      }
      //dati documento delle belbezo
      String numero_doc = editText_numerodocdaae.getText().trim();
      LocalDate dtpdatadoc = dtp_datadocdaae.getValue();
      String data_doc = "";
      if (dtpdatadoc != null) {
        // LocalDate.toString gives ISO yyyy-MM-dd. An empty date stays "", which later blocks
        // Mexal document creation.
        data_doc = dtpdatadoc.toString();
      }
      //tipo speditore
      String tipo_speditore = "";
      objd = cmbx_tipologiaspeddaae.getSelectionModel().getSelectedItem();
      if (objd != null) {
        tipo_speditore = objd.getCodice();
      }
      //data ora spedizione
      String data_sped = "", ora_sped = "";
      LocalDate dtp_sped = dtp_datadocsped.getValue();
      if (dtp_sped != null) {
        data_sped = dtp_sped.toString();
      }
      LocalTime dtptime = dtp_oradocsped.getValue();
      if (dtptime != null) {
        // The time is padded to HH:mm:ss. For example, 9:05 becomes "09:05:00", and seconds are
        // always included, unlike LocalTime.toString.
        ora_sped = String.format("%02d", dtptime.getHour()) + ":" + String.format("%02d", dtptime.getMinute()) + ":" + String.format("%02d", dtptime.getSecond());
      }
      //tipologia di garnti
      String codice_tipgaranti = "";
      obj = cmbx_tipologiagaranti.getSelectionModel().getSelectedItem();
      if (obj != null) {
        codice_tipgaranti = obj.getCodice();
      }
      //dati garanzia di circolazione speditore
      String spedgarac_conto = editText_codicecontogarsped.getText().trim();
      String spedgarac_tipologiagara = editText_tipologiagarsped.getText().trim();
      String spedgarac_importocau = editText_importogarsped.getText().trim();
      //dati garanzia di circolazione destinatario
      String destgarac_conto = editText_codicecontogardest.getText().trim();
      String destgarac_tipologiagara = editText_tipologiagardest.getText().trim();
      String destgarac_importocau = editText_importogardest.getText().trim();
      //dati garanzia di circolazione trasportatore
      String traspgarac_conto = editText_codicecontogartrasp.getText().trim();
      String traspgarac_tipologiagara = editText_tipologiagartrasp.getText().trim();
      String traspgarac_importocau = editText_importogartrasp.getText().trim();
      //dati garanzia di circolazione proprietario
      String propgarac_conto = editText_codicecontogarprop.getText().trim();
      String propgarac_tipologiagara = editText_tipologiagarprop.getText().trim();
      String propgarac_importocau = editText_importogarprop.getText().trim();
      //inizializzo le variabili se non sono inserite
      if (codice_modalitatrap.equals("")) {
        codice_modalitatrap = "0";
      }
      if (tipo_destinazione.equals("")) {
        tipo_destinazione = "0";
      }
      if (responsabile_trasp.equals("")) {
        responsabile_trasp = "0";
      }
      if (tipo_speditore.equals("")) {
        tipo_speditore = "0";
      }
      if (codice_tipgaranti.equals("")) {
        codice_tipgaranti = "0";
      }
      if (tipo_messaggio.equals("")) {
        tipo_messaggio = "0";
      }

      // Condizioni is instantiated once and reused for every check below.
      Condizioni cond = new Condizioni();
      new Regole();
      String ret = "";
      /*****  TESTATA ********/
      /** luogo spedizione **/
      //codice identificativo
      ret = cond.C001(tipo_speditore, lsped_codiceidentificativo);
      if (ret.contains("#ERR:")) {
        // substring(4) drops the first four characters only. With a result such as "#ERR: campo
        // obbligatorio", the text appended is ": campo obbligatorio", so the colon stays after the
        // label. This relies on "#ERR:" being at the start of ret, although contains() would also
        // match it further in.
        ret = "LuogoSpedizione (Codice identificativo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //Denominazione
      ret = cond.C002(tipo_speditore, lsped_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "LuogoSpedizione (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //Indirizzo
      ret = cond.C002(tipo_speditore, lsped_indirizzo);
      if (ret.contains("#ERR:")) {
        ret = "LuogoSpedizione (Indirizzo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //numero civico
      ret = cond.C002(tipo_speditore, lsped_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "LuogoSpedizione (NumeroCivico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //cap
      ret = cond.C002(tipo_speditore, lsped_cap);
      if (ret.contains("#ERR:")) {
        ret = "LuogoSpedizione (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //citta
      ret = cond.C002(tipo_speditore, lsped_citta);
      if (ret.contains("#ERR:")) {
        ret = "LuogoSpedizione (Citta) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //lingua descrizione
      ret = cond.C002(tipo_speditore, lsped_linguadescr);
      if (ret.contains("#ERR:")) {
        ret = "LuogoSpedizione (Lingua descrizione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      // This counts the non-empty shipping place fields, leaving out the language, from 0 to 6.
      // C012 receives the count to relate the language to whether any descriptive field is filled.
      int sizerLsped = 0;
      if (!lsped_codiceidentificativo.equals("")) {
        sizerLsped++;
      }
      if (!lsped_denominazione.equals("")) {
        sizerLsped++;
      }
      if (!lsped_indirizzo.equals("")) {
        sizerLsped++;
      }
      if (!lsped_numerocivico.equals("")) {
        sizerLsped++;
      }
      if (!lsped_cap.equals("")) {
        sizerLsped++;
      }
      if (!lsped_citta.equals("")) {
        sizerLsped++;
      }

      //lingua descrizione
      ret = cond.C012(lsped_linguadescr, sizerLsped);
      if (ret.contains("#ERR:")) {
        ret = "LuogoSpedizione (NumeroCivico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

      /**  ufficio di spedizione **/
      //codice ufficio
      ret = cond.C003(tipo_speditore, sped_codiceufficio);
      if (ret.contains("#ERR:")) {
        ret = "Ufficio spedizione (Codice ufficio) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

      /*****  DESTINATARIO ********/
      //codice identificativo
      ret = cond.C004(tipo_messaggio, tipo_destinazione, dest_codiceidentificativo);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Codice Identificativo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //denominazione
      ret = cond.C005(tipo_messaggio, tipo_destinazione, dest_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      // C034 runs against the consignee identifier for each consignee field, in addition to the
      // C005/C006 check on the same field.
      ret = cond.C034(dest_codiceidentificativo, dest_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //indirizzo
      ret = cond.C005(tipo_messaggio, tipo_destinazione, dest_indirizzo);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Indirizzo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, dest_indirizzo);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Indirizzo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //numero civico
      ret = cond.C006(tipo_messaggio, tipo_destinazione, dest_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Numero civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, dest_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Numero civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //cap
      ret = cond.C005(tipo_messaggio, tipo_destinazione, dest_cap);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, dest_cap);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //citta
      ret = cond.C005(tipo_messaggio, tipo_destinazione, dest_citta);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Citta) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, dest_citta);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Citta) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //lingua descrizione
      ret = cond.C005(tipo_messaggio, tipo_destinazione, dest_linguadescr);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Lingua descrizione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, dest_linguadescr);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Lingua descrizione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //Eori
      ret = cond.C075(tipo_destinazione, dest_eori);
      if (ret.contains("#ERR:")) {
        ret = "Destinatario (Codice EORI) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      /** informazioni aggiuntive destinatario **/
      //codice stato membro
      ret = cond.C007(tipo_destinazione, codice_statomembro);
      if (ret.contains("#ERR:")) {
        ret = "Inf.Agg.Dest (Codice Stato Membro) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, codice_statomembro);
      if (ret.contains("#ERR:")) {
        ret = "Inf.Agg.Dest (Codice Stato Membro) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //numero seirie certificato esenzione
      ret = cond.C008(tipo_destinazione, numeroserie_esenzione);
      if (ret.contains("#ERR:")) {
        ret = "Inf.Agg.Dest (Numero seire certificato esenzione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, numeroserie_esenzione);
      if (ret.contains("#ERR:")) {
        ret = "Inf.Agg.Dest (Codice Stato Membro) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

      // This stops after the shipping place, office, consignee and consignee extra-info checks.
      // The delivery place, transport and guarantee checks below run only once these pass, so the
      // user sees errors one group at a time.
      if (errori.size() > 0) {
        return;
      }
      /**  luogo di consegna/carico **/
      //codice identificativo
      ret = cond.C009(tipo_destinazione, ldest_codiceidentificativo);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Codice Identificativo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      // From here on, each delivery place field is also checked with C034 against the consignee
      // identifier.
      ret = cond.C034(dest_codiceidentificativo, ldest_codiceidentificativo);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //denominazione
      int sizerLdest = 0;
      if (!ldest_codiceidentificativo.equals("")) {
        sizerLdest++;
      }
      if (!ldest_denominazione.equals("")) {
        sizerLdest++;
      }
      if (!ldest_indirizzo.equals("")) {
        sizerLdest++;
      }
      if (!ldest_numerocivico.equals("")) {
        sizerLdest++;
      }
      if (!ldest_cap.equals("")) {
        sizerLdest++;
      }
      if (!ldest_citta.equals("")) {
        sizerLdest++;
      }

      ret = cond.C010(tipo_destinazione, sizerLdest, ldest_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C015(tipo_destinazione, sizerLdest, ldest_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, ldest_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //indirizzo
      ret = cond.C011(tipo_destinazione, sizerLdest, ldest_indirizzo);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Indirizzo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, ldest_indirizzo);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Indirizzo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //numero civico
      ret = cond.C013(tipo_destinazione, ldest_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Numero civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C015(tipo_destinazione, sizerLdest, ldest_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Numero civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, ldest_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Numero civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //cap
      ret = cond.C011(tipo_destinazione, sizerLdest, ldest_cap);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C015(tipo_destinazione, sizerLdest, ldest_cap);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, ldest_cap);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //citta
      ret = cond.C011(tipo_destinazione, sizerLdest, ldest_citta);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Citt\u00e0) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C015(tipo_destinazione, sizerLdest, ldest_citta);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Citt\u00e0) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, ldest_citta);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (citt\u00e0) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //lingua
      ret = cond.C012(ldest_linguadescr, sizerLdest);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Lingua descrizioni) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, ldest_linguadescr);
      if (ret.contains("#ERR:")) {
        ret = "Luogo di Consegna (Lingua descrizioni) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

      /** Ufficio di destinazione/esportazione  **/
      //codice ufficio
      ret = cond.C016(tipo_destinazione, ufficio_esportazione);
      if (ret.contains("#ERR:")) {
        ret = "Ufficio destinazione/esportazione (Codice Ufficio) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C034(dest_codiceidentificativo, ufficio_esportazione);
      if (ret.contains("#ERR:")) {
        ret = "Ufficio destinazione/esportazione (Codice Ufficio) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      /**  informazioni trasporto  **/
      //informazioni aggiuntive
      ret = cond.C067(codice_modalitatrap, trasp_infagg);
      if (ret.contains("#ERR:")) {
        ret = "Trasporto (Informazioni aggiuntive) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      // Only one field is counted, so size_trasp is 0 or 1.
      int size_trasp = 0;
      if (!trasp_infagg.equals("")) {
        size_trasp++;
      }
      //lingua aggiuntiva
      ret = cond.C012(trasp_linguaingagg, size_trasp);
      if (ret.contains("#ERR:")) {
        ret = "Trasporto (Lingua Inf. aggiuntive) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      /**  azienda di Trasporto **/
      //piva
      ret = cond.C023(responsabile_trasp, aztrasp_codiceidentificativo);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (P.Iva) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //denominazione
      ret = cond.C024(responsabile_trasp, aztrasp_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

      //indirizzo
      ret = cond.C024(responsabile_trasp, aztrasp_indirizzo);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Indirizzo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //numero civico
      ret = cond.C023(responsabile_trasp, aztrasp_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Numero civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C021(aztrasp_indirizzo, aztrasp_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Numero civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //cap
      ret = cond.C024(responsabile_trasp, aztrasp_cap);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //citta
      ret = cond.C024(responsabile_trasp, aztrasp_citta);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Citta) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //lingua
      ret = cond.C024(responsabile_trasp, aztrasp_linguadescr);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Lingua descrizioni) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      // The count of filled transport company fields, from 0 to 6, is used for its language check.
      int sizeraztrasp = 0;
      if (!aztrasp_codiceidentificativo.equals("")) {
        sizeraztrasp++;
      }
      if (!aztrasp_denominazione.equals("")) {
        sizeraztrasp++;
      }
      if (!aztrasp_indirizzo.equals("")) {
        sizeraztrasp++;
      }
      if (!aztrasp_numerocivico.equals("")) {
        sizeraztrasp++;
      }
      if (!aztrasp_cap.equals("")) {
        sizeraztrasp++;
      }
      if (!aztrasp_citta.equals("")) {
        sizeraztrasp++;
      }
      ret = cond.C012(aztrasp_linguadescr, sizeraztrasp);
      if (ret.contains("#ERR:")) {
        ret = "Azienda Trasporto (Lingua descrizioni) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      /** Primo Trasportatore **/
      //conteggio dei campi compilati
      int numero_pieni = 5, numero_stessacond = 0;
      if (!primotrasp_denominazione.equals("")) {
        numero_pieni++;
      }
      if (!primotrasp_indirizzo.equals("")) {
        numero_pieni++;
      }
      if (!primotrasp_cap.equals("")) {
        numero_pieni++;
      }
      if (!primotrasp_citta.equals("")) {
        numero_pieni++;
      }
      if (!primotrasp_linguadescr.equals("")) {
        numero_pieni++;
      }

      //denominazione
      ret = cond.C025(numero_stessacond, numero_pieni, primotrasp_denominazione);
      if (ret.contains("#ERR:")) {
        ret = "Primo Trasportatore (Denominazione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

      //indirizzo
      ret = cond.C025(numero_stessacond, numero_pieni, primotrasp_indirizzo);
      if (ret.contains("#ERR:")) {
        ret = "Primo Trasportatore (Indirizzo) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //numero civico
      ret = cond.C021(primotrasp_indirizzo, primotrasp_numerocivico);
      if (ret.contains("#ERR:")) {
        ret = "Primo Trasportatore (Numero Civico) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //cap
      ret = cond.C025(numero_stessacond, numero_pieni, primotrasp_cap);
      if (ret.contains("#ERR:")) {
        ret = "Primo Trasportatore (Cap) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //citta
      ret = cond.C025(numero_stessacond, numero_pieni, primotrasp_citta);
      if (ret.contains("#ERR:")) {
        ret = "Primo Trasportatore (Citta) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      // This count differs from numero_pieni. It starts at 0, includes the identifier and house
      // number, and leaves out the language.
      int sizerprimotrasp = 0;
      if (!primotrasp_codiceidentificativo.equals("")) {
        sizerprimotrasp++;
      }
      if (!primotrasp_denominazione.equals("")) {
        sizerprimotrasp++;
      }
      if (!primotrasp_indirizzo.equals("")) {
        sizerprimotrasp++;
      }
      if (!primotrasp_numerocivico.equals("")) {
        sizerprimotrasp++;
      }
      if (!primotrasp_cap.equals("")) {
        sizerprimotrasp++;
      }
      if (!primotrasp_citta.equals("")) {
        sizerprimotrasp++;
      }
      ret = cond.C012(primotrasp_linguadescr, sizerprimotrasp);
      if (ret.contains("#ERR:")) {
        ret = "Primo Trasportatore (Lingua descrizioni) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      ret = cond.C025(numero_stessacond, numero_pieni, primotrasp_linguadescr);
      if (ret.contains("#ERR:")) {
        ret = "Primo Trasportatore (Lingua descrizioni) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

      /**  GARANZIA DI CIRCOLAZIONE SPEDITORE **/
      //conto garanzia
      ret = cond.C070(codice_tipgaranti, spedgarac_conto);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Speditore (Codice conto garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //importo
      ret = cond.C070(codice_tipgaranti, spedgarac_importocau);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Speditore (Importo cauzione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //tipogaranzia
      ret = cond.C070(codice_tipgaranti, spedgarac_tipologiagara);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Speditore (Tipologia Garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      /** GARANZIA DI CIRCOLAZIONE DESTINATARIO **/
      //contogaranzia
      ret = cond.C071(codice_tipgaranti, destgarac_conto);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Destinatario (Codice conto garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //importo garanzia
      ret = cond.C071(codice_tipgaranti, destgarac_importocau);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Destinatario (Importo cauzione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //tipo garanzia
      ret = cond.C071(codice_tipgaranti, destgarac_tipologiagara);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Destinatario (Tipologia Garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      /** GARANZIA DI CIRCOLAZIONE TRASPORTATORE **/
      //contogaranzia
      ret = cond.C072(codice_tipgaranti, traspgarac_conto);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Trasportatore (Codice conto garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //importo garanzia
      ret = cond.C072(codice_tipgaranti, traspgarac_importocau);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Trasportatore (Importo cauzione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //tipo garanzia
      ret = cond.C072(codice_tipgaranti, traspgarac_tipologiagara);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Trasportatore (Tipologia Garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      /** GARANZIA DI CIRCOLAZIONE PROPRIETARIO **/
      //contogaranzia
      ret = cond.C073(codice_tipgaranti, propgarac_conto);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Proprietario (Codice conto garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //importo garanzia
      ret = cond.C073(codice_tipgaranti, propgarac_importocau);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Proprietario (Importo cauzione) " + ret.substring(4, ret.length());
        errori.add(ret);
      }
      //tipo garanzia
      ret = cond.C073(codice_tipgaranti, propgarac_tipologiagara);
      if (ret.contains("#ERR:")) {
        ret = "Garanzia di circolazione - Proprietario (Tipologia Garanzia) " + ret.substring(4, ret.length());
        errori.add(ret);
      }

/*****  FINE PARTE CONDIZIONI    ******/
      if (errori.size() > 0) {
        return;
      }

      /******************************************************************************************************************************/
 /*****  INIZIO PARTE REGOLE    ******/
      if (spedgarac_importocau.equals("")) {
        spedgarac_importocau = "0";
      }
      if (destgarac_importocau.equals("")) {
        destgarac_importocau = "0";
      }
      if (propgarac_importocau.equals("")) {
        propgarac_importocau = "0";
      }
      if (traspgarac_importocau.equals("")) {
        traspgarac_importocau = "0";
      }
      // The four deposit amounts are summed and rounded to two decimals with HALF_UP. For example,
      // "10.005" + "0" + "0" + "0" gives 10.01. A non-numeric amount makes the BigDecimal
      // constructor throw NumberFormatException, and the catch at the end of the method does not
      // cover that exception.
      BigDecimal importo = new BigDecimal(spedgarac_importocau).add(new BigDecimal(traspgarac_importocau)).add(new BigDecimal(destgarac_importocau)).add(new BigDecimal(propgarac_importocau)).setScale(2, RoundingMode.HALF_UP);
      // The movement type is fixed to "S" for this form.
      String tipo_mov = "S";

      tipo_mov = "S";
      // The total is stored as negative for movement type "S". For example, 10.01 becomes -10.01.
      importo = importo.multiply(new BigDecimal("-1"));
      // docsMX is rebuilt on every save and collects the Mexal document references created during
      // this call.
      docsMX = new ArrayList<String>();
      // The parameters map comes from the shared util and is read without being cast to a typed
      // map.
      HashMap lis = FXMLDocumentController.util.getParameters();
      // MEXAL_COLLEGAMENTO must be present in the parameters, because toString() is called on the
      // value directly. Any text other than "true" (ignoring case) means no Mexal link.
      boolean scriviMexal = Boolean.parseBoolean(lis.get("MEXAL_COLLEGAMENTO").toString());
      if (!flg_modifica) {
        //verifico se collegmenato a mexal
        //verifico se devo creare ft/bc
        if (scriviMexal) {
          //mi verifico se sono un documento in locale con nome FT
          if (!flg_docmexaloc) {
            if (!flg_modifica) {
              List<String> prodotto = new ArrayList<String>();
              List<Double> qta = new ArrayList<Double>();
              List<String> iva_prodotto = new ArrayList<String>();
              List<String> lotto = new ArrayList<String>();
              List<Double> lotto_qta = new ArrayList<Double>();

              for (int i = 0; i < lista_dettdaa.size(); i++) {
                String prodotto_ = lista_dettdaa.get(i).getColumn_codice();
                String quantita = lista_dettdaa.get(i).getColumn_quantita();
                //check se l'articolo e collegato a MEXAL
                String resulT = FXMLDocumentController.sk1Comm.checkArtMexalBelbezo(prodotto_);
                // If any article check fails, the whole save stops before the JSON is built.
                if (resulT.contains("#ERR:")) {
                  // The error text is trimmed and left in wd.labelWord for display.
                  wd.labelWord = resulT.trim();
                  return;
                }
                // When there is no "#ERR:" prefix, the reply is expected to be an integer. A value
                // above 0 marks the article as linked to Mexal, and only linked articles go into
                // the Mexal document.
                int collegato = Integer.parseInt(resulT);
                if (collegato > 0) {
                  //estraggo il codice mexal
                  String codice_mexal = FXMLDocumentController.ricerca.getProdottoMXFromBelbezo(prodotto_);
                  String codice_lotto = "";
                  iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexalBelbezo(codice_mexal));
                  prodotto.add(codice_mexal);
                  // The quantity text is parsed through BigDecimal and then passed on as a double.
                  qta.add(new BigDecimal(quantita).doubleValue());
                  // No lot is tracked for these rows. Each product gets an empty lot and a lot
                  // quantity of 0, so all five lists stay the same length and are aligned by
                  // index.
                  lotto.add("");
                  lotto_qta.add(0d);;

                }
              }
              // A Mexal document is created only if at least one row was linked. Otherwise the
              // save continues without one.
              if (prodotto.size() > 0) {
                try {
                  // A Mexal document needs the header document date. Without it the method returns
                  // before anything is saved.
                  if (data_doc.equals("")) {
                    wd.labelWord = "#ERR: Data documento non presente inserire in testata !!";
                    return;
                  }
                  String sigla = sigla_documento;
                  // Any series code containing "FT" is collapsed to plain "FT" before being passed
                  // to Mexal.
                  if (sigla.contains("FT")) {
                    sigla = "FT";
                  }
                  String tipo_movs = "SCA";

                  // An empty id becomes "0" so that Integer.parseInt below does not fail on a new
                  // record.
                  if (id.equals("")) {
                    id = "0";
                  }
                  String numero = "0";
                  if (serie_documento.equals("")) {
                    // An empty series defaults to "1.0", which is then parsed as a double. A
                    // non-numeric series throws NumberFormatException.
                    serie_documento = "1.0";
                  }
                  double serie = Double.parseDouble(serie_documento);
                  // wd.labelWord carries the result back. It holds either an error containing
                  // "#ERR" or the created document's reference, which is then kept in docsMX and
                  // cleared from the label.
                  wd.labelWord = FXMLDocumentController.util.createDocMXBelbezo(data_doc, qta, prodotto, sigla, tipo_movs, "EAD-IE815", lotto, iva_prodotto, lotto_qta, Integer.parseInt(id), false, false, dest_codice, FXMLDocumentController.GLOBAL_MAGAZZINO, numero, serie);
                  if (wd.labelWord.contains("#ERR")) {
                    return;
                  }
                  docsMX.add(wd.labelWord);
                  wd.labelWord = "";
                } catch (IOException ex) {
                  // IO failures while creating the document are reported through the label as
                  // "#ERR:" plus the exception text.
                  wd.labelWord = "#ERR:" + ex.toString();
                  return;
                }
              }
            }
          } else if (flg_modifica) {
            List<String> prodotto = new ArrayList<String>();
            List<Double> qta = new ArrayList<Double>();
            List<String> iva_prodotto = new ArrayList<String>();
            List<String> lotto = new ArrayList<String>();
            List<Double> lotto_qta = new ArrayList<Double>();

            for (int i = 0; i < lista_dettdaa.size(); i++) {
              String prodotto_ = lista_dettdaa.get(i).getColumn_codice();
              String quantita = lista_dettdaa.get(i).getColumn_quantita();
              //check se l'articolo e collegato a MEXAL
              String resulT = FXMLDocumentController.sk1Comm.checkArtMexalBelbezo(prodotto_);
              if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
              }
              int collegato = Integer.parseInt(resulT);
              if (collegato > 0) {
                //estraggo il codice mexal
                String codice_mexal = FXMLDocumentController.ricerca.getProdottoMXFromBelbezo(prodotto_);
                String codice_lotto = "";
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexalBelbezo(codice_mexal));
                prodotto.add(codice_mexal);
                qta.add(new BigDecimal(quantita).doubleValue());
                lotto.add("");
                lotto_qta.add(0d);;

              }
            }
            if (prodotto.size() > 0) {
              try {
                String sigla = sigla_documento;
                if (sigla.contains("FT")) {
                  sigla = "FT";
                }
                String tipo_movs = "SCA";
                // Here the document number is looked up from the existing record instead of using
                // "0" as in the create branch.
                String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, Integer.parseInt(id));
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_doc, qta, prodotto, sigla, tipo_movs, "EAD-IE815", lotto, iva_prodotto, lotto_qta, Integer.parseInt(id), false, true, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                // An error here does not stop the save. The label keeps the message, and the
                // method goes on to build and store the JSON.
                if (!wd.labelWord.contains("#ERR")) {
                  docsMX.add(wd.labelWord);
                  wd.labelWord = "";
                }

              } catch (IOException ex) {
                wd.labelWord = "#ERR:" + ex.toString();
                return;
              }
            }
          } else {
            String sigla = sigla_documento;
            if (!sigla.equals("")) {
              if (sigla.contains("FT")) {
                sigla = "FT";
              }
              //trasformo il documento di accisa in FT per effettuare lo scarico
              wd.labelWord = trasformaDocumento(sigla);
              if (wd.labelWord.contains("#ERR:")) {
                return;
              } else {
                //inserisco il codice della ft in memoria
                docsMX.add(wd.labelWord);
              }
            }
          }
        }
      } else {
        // se sono in aggiornamento comunico che andare su mexal per modificare la FT/BC
        if (scriviMexal) {
          // In edit mode no Mexal document is created or changed. The user is only told to edit it
          // in Mexal, and the excise record is still updated.
          wd.labelWord = "#IFNORMATION: Andare su Mexal per modificare il documento FT/BC";
        }
      }

      // tipo_mov is always "S" here, and importo is already negative. Most trailing arguments are
      // fixed empty strings, nulls or "0".
      JSONObject daa = ricerca_classi.makeJSONDAA(id, tipo_messaggio, "IE815", numero_localedraftdaa, tipo_destinazione, responsabile_trasp, unita_trasp, durata_trasp, flg_differita, sped_codice, sped_denominazione, sped_codiceidentificativo, sped_indirizzo, sped_numerocivico, sped_cap, sped_citta, sped_linguadescr, lsped_codice, lsped_denominazione, lsped_codiceidentificativo, lsped_indirizzo, lsped_numerocivico, lsped_cap, lsped_citta, lsped_linguadescr, sped_codiceufficio, sped_autoritafisc, dest_codice, dest_denominazione, dest_codiceidentificativo, dest_eori, dest_indirizzo, dest_numerocivico, dest_cap, dest_citta, dest_linguadescr, codice_statomembro, numeroserie_esenzione, ldest_codice, ldest_denominazione, ldest_codiceidentificativo, ldest_indirizzo, ldest_numerocivico, ldest_cap, ldest_citta, ldest_linguadescr, ufficio_esportazione, codice_modalitatrap, trasp_infagg, trasp_linguaingagg, aztrasp_codice, aztrasp_denominazione, aztrasp_codiceidentificativo, aztrasp_indirizzo, aztrasp_numerocivico, aztrasp_cap, aztrasp_citta, aztrasp_linguadescr, primotrasp_codice, primotrasp_denominazione, primotrasp_codiceidentificativo, primotrasp_indirizzo, primotrasp_numerocivico, primotrasp_cap, primotrasp_citta, primotrasp_linguadescr, numero_doc, data_doc, tipo_speditore, data_sped, ora_sped, codice_tipgaranti, spedgarac_conto, spedgarac_tipologiagara, spedgarac_importocau, destgarac_conto, destgarac_tipologiagara, destgarac_importocau, traspgarac_conto, traspgarac_tipologiagara, traspgarac_importocau, propgarac_conto, propgarac_tipologiagara, propgarac_importocau, arc, lista_certificati, lista_dettdaa, lista_detttrasp, lista_garanti, lista_dau, nazione_accisa, tipo_doc, importo.toString(), tipo_mov, null, "", "", "", "", progressivo_data, "", "", null, "0", "", "");
      // flg_modifica decides whether this call updates the existing record or inserts a new one.
      if (flg_modifica) {
        update(daa, forzata_accisa);
      } else {
        insert(daa, forzata_accisa);
      }
    } catch (IOException | URISyntaxException ex) {
      // IO and URI errors are only logged. errori stays unchanged, so the caller sees no
      // validation message for them.
      Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
    }
  }
}
