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
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniDocumenti;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * FXML Controller class
 */
public class TabCASDController implements Initializable {
    @FXML
    public javafx.scene.control.ComboBox cmbx_sigla_aq;
    @FXML
    public javafx.scene.control.TextField editText_serie_aq;
    @FXML
    public javafx.scene.control.TextField editText_numero_aq;
    @FXML
    public javafx.scene.control.DatePicker dtp_data_aq;

    @FXML
    public javafx.scene.control.Label label_Sian_aq;
    @FXML
    public javafx.scene.control.CheckBox check_idSian_aq;
    @FXML
    public javafx.scene.control.ComboBox cmbx_esoneroderoga_aq;
    @FXML
    public javafx.scene.control.TextField editText_numerodocgiust_casd;
    @FXML
    public javafx.scene.control.DatePicker dtp_docgiustificativo_casd;
    @FXML
    public javafx.scene.control.TextArea note_casd;
    /**
     * Descriptors of the external documents created during one save, used to remove them again if
     * a later step fails.
     */
    List<String> docsMX = null;
    int mx_id = Integer.MAX_VALUE;
    
    /**
     * Row being edited in table_operazioni, or -1 when creating a new record.
     */
    public int idRowSelected = -1;

    public ObservableList<ColumnTablePoolCompleta> lista_vasca_aq = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_aq = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_kg_aq = FXCollections.observableArrayList();

    public HashMap<String, List> mapMexalCliFor = new HashMap<String, List>();

    public boolean flag_modifica = false;
    
    @FXML
    public TableView<ColumnTableOperazioniDocumenti> table_operazioni;

    @FXML
    private javafx.scene.control.TextField editText_codcli_casd;
    @FXML
    private javafx.scene.control.Label txt_descrcli;

    String id_conferimento = "";
    String mx_doc_clifor_key = "";
    String data_doc = "";
    String data_inizio_trasp = "";

    WorkIndicatorDialog wd = null;

    /**
     * Salvataggio documento
     * 
     * @throws JSONException
     * @throws IOException
     * @throws FileNotFoundException
     * @throws URISyntaxException
     * @throws ParseException
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        ArrayList<ColumnTablePoolCompleta> lista_lotto = new ArrayList<ColumnTablePoolCompleta>();
        ArrayList<ColumnTablePoolCompleta> lista_kg = new ArrayList<ColumnTablePoolCompleta>();
        ArrayList<ColumnTablePoolCompleta> lista_vasca = new ArrayList<ColumnTablePoolCompleta>();

        // Each of these parameters must be present. A missing key gives a null value, and toString
        // then throws.
        HashMap lis = FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        String mx_doc_rag_soc = "";
        String mx_doc_indirizzo = "";
        String mx_doc_localita = "";
        String mx_doc_cap = "";
        String mx_doc_provincia = "";
        String mx_doc_piva = "";
        String mx_doc_codfiscale = "";
        String mx_doc_persgiu = "";

        // Holds the validation messages in order. count is the next free slot, so at most 20
        // messages fit.
        String[] campi_vuoti = new String[20];

        int count = 0;

        int mx_doc_num_dbp[] = null;

        String data_oper = "";
        // The operation date is turned into ISO text (yyyy-MM-dd). An empty date leaves "", which
        // fails validation below.
        java.time.LocalDate enddtp = dtp_data_aq.getValue();
        if (enddtp != null)
            data_oper = enddtp.toString();

        String codicli = "";
        String mx_doc_clifor = "";
        String mx_doc_iso = "";
        String mx_cod_istat_prov_comune = "";
        String mx_cod_pag = "";
        String mx_web = "";
        String mx_email = "";
        String mx_fax = "";
        String mx_telefono = "";
        String mx_doc_cliforTipo = "";

        codicli = editText_codcli_casd.getText().trim();
        if (!codicli.equals("")) {
            mx_doc_clifor = codicli;
            if (!mx_doc_clifor.equals("")) {
                List list = new ArrayList();
                String ar = FXMLDocumentController.util.searchCliForDB(mx_doc_clifor, "");
                // Any reply containing "#ERR:" is ignored silently. The customer/supplier fields
                // then stay empty and the save goes on.
                if (!ar.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(ar);
                    // When the search returns more than one record, the fields are overwritten on
                    // each pass, so the last record wins.
                    for (int k = 0; k < arrayJson.length(); k++) {
                        list.clear();
                        JSONObject rec = arrayJson.getJSONObject(k);
                        String persona_giuridica = "";
                        // pers_fisica "S" (natural person) maps to legal-person flag "N", and any
                        // other value maps to "S".
                        if (rec.getString("pers_fisica").equals("S")) {
                            persona_giuridica = "N";
                        } else {
                            persona_giuridica = "S";
                        }

                        mx_doc_cliforTipo = rec.getString("tipo").trim();
                        mx_doc_rag_soc = rec.getString("rag_soc").trim();
                        mx_doc_clifor = rec.getString("codice").trim();
                        mx_doc_indirizzo = rec.getString("indirizzo").trim();
                        mx_doc_localita = rec.getString("localita").trim();
                        mx_doc_cap = rec.getString("cap").trim();
                        mx_doc_provincia = rec.getString("provincia").trim();
                        mx_doc_piva = rec.getString("p_iva").trim();
                        mx_doc_codfiscale = rec.getString("cod_fisc").trim();
                        mx_doc_persgiu = persona_giuridica.trim();
                        mx_doc_iso = rec.getString("paese_iso").trim();
                        mx_cod_istat_prov_comune = rec.getString("cod_istat_prov_comume").trim();
                        // cod_pag is read as an integer and turned into text. A non-numeric value
                        // makes getInt throw a JSONException out of salva.
                        mx_cod_pag = rec.getInt("cod_pag") + "";
                        mx_web = rec.getString("web").trim();
                        mx_email = rec.getString("email").trim();
                        mx_fax = rec.getString("fax").trim();
                        mx_telefono = rec.getString("telefono").trim();
                    }
                }
            }
        }

        String nota = note_casd.getText().trim();
        String data_docgiust = "";
        if (dtp_docgiustificativo_casd != null) {
            java.time.LocalDate enddtwp = dtp_docgiustificativo_casd.getValue();
            if (enddtwp != null)
                data_docgiust = enddtwp.toString();
        }
        String num_docgiust = editText_numerodocgiust_casd.getText().trim();
        CodiceDescrizione cd = (CodiceDescrizione) cmbx_sigla_aq.getSelectionModel().getSelectedItem();
        String sigla = "";
        if (cd != null)
            sigla = cd.getCodice();
        CodiceDescrizione cde = (CodiceDescrizione) cmbx_esoneroderoga_aq.getSelectionModel().getSelectedItem();
        String codice_esoneroderoga = "";
        if (cde != null)
            codice_esoneroderoga = cde.getCodice();
        String serie = editText_serie_aq.getText().trim();
        String numero = editText_numero_aq.getText().trim();

        if (data_oper.equals("")) {
            campi_vuoti[count] = "(DataOperazione) Campo obbligatorio";
            count++;
        }
        if (sigla.equals("")) {
            campi_vuoti[count] = "(Sigla) Campo obbligatorio";
            count++;
        }
        // MVV needs the supporting document's date and number. IC, CL, BD and DL need neither
        // numero nor serie, and an empty numero becomes "0" for them. Every other sigla needs both
        // numero and serie.
        if (sigla.equals("MVV")) {
            if (data_docgiust.equals("")) {
                campi_vuoti[count] = "(Data Doc.Giustificativo) Campo obbligatorio";
                count++;
            }
            if (num_docgiust.equals("")) {
                campi_vuoti[count] = "(Num. Doc.Giustificativo) Campo obbligatorio";
                count++;
            }
        } else if (!(sigla.equals("IC") || sigla.equals("CL") || sigla.equals("BD") || sigla.equals("DL"))) {
            if (numero.equals("")) {
                campi_vuoti[count] = "(Numero) Campo obbligatorio";
                count++;
            }
            if (serie.equals("")) {
                campi_vuoti[count] = "(Serie) Campo obbligatorio";
                count++;
            }
        } else {
            String h = "";
            if (numero.equals("")) numero = "0";
        }
        
        // At least one row is required across the three product lists: loose by kg, tanks, or
        // bottled lots.
        if (lista_lotto_aq.isEmpty() && lista_vasca_aq.isEmpty() && lista_kg_aq.isEmpty()) {
                campi_vuoti[count] = "(Prodotti) Inserire almeno una riga nel documento";
                count++;	
        }
        
        if (!lista_kg_aq.isEmpty()){
            double qta = 0;
            for (int i=0; i<lista_kg_aq.size();i++)
                qta = lista_kg_aq.get(i).getColumn_qtaKg();
            if (qta == 0) {
                campi_vuoti[count] = "(Prodotti Kg) Inserire almeno una qta per prodotto";
                count++;	
            }	
        }

         if (!lista_vasca_aq.isEmpty()){
            double litri = 0;
            double qta = 0;
            for (int i=0; i<lista_vasca_aq.size();i++)	{
                    litri += lista_vasca_aq.get(i).getColumn_qtaL();
                    qta += lista_vasca_aq.get(i).getColumn_qtaKg();
            }
            if (qta == 0) {
                    campi_vuoti[count] = "(Prodotti Sfusi) Inserire almeno una qta per prodotto";
                    count++;	
            }
         }
        
        if (!lista_lotto_aq.isEmpty()){
            double qta = 0;
            for (int i=0; i<lista_lotto_aq.size();i++)
                qta = lista_lotto_aq.get(i).getColumn_nconfez();
            if (qta == 0) {
                campi_vuoti[count] = "(Prodotti Imbottigliati) Inserire almeno una qta per prodotto";
                count++;	
            }	
        }

        String magazzino = FXMLDocumentController.GLOBAL_MAGAZZINO;
        // The global warehouse string carries an error in place of a code when it could not be
        // resolved. It is reported as one more validation message.
        if (magazzino.contains("#ERR")) {
            campi_vuoti[count] = magazzino;
            count++;
	}

        // Messages are filled from index 0 upward, so an empty first slot means every check
        // passed. Otherwise all messages are joined one per line, prefixed with "#ERR:", and
        // saving stops before anything is written.
        if (campi_vuoti[0] != null) {
			StringBuilder str = new StringBuilder();
   			for (String s: campi_vuoti) {
   				if (s != null){
   					str.append(s + "\r\n");
   				}
   			}	
        wd.labelWord = "#ERR:" + str.toString();
        
            return;	        
        }
        
        
        String ret = "";
        String resulT = "";

        docsMX = new ArrayList<String>();	

        /** carico per IC/CL consumi lotto */
        if (sigla.equals("CL") || sigla.equals("IC")) {
            List<String> prodotto = new ArrayList<String>();
            List<Double> qta = new ArrayList<Double>();
            List<String> iva_prodotto = new ArrayList<String>();	
            List<String> lotto = new ArrayList<String>();
            List<Double> lotto_qta = new ArrayList<Double>();	

            prodotto.clear();
            qta.clear();		
            lotto.clear();		
            lotto_qta.clear();		
            iva_prodotto.clear();

            if (!lista_kg_aq.isEmpty()) {					
                for (int i=0; i<lista_kg_aq.size();i++)	{
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal((lista_kg_aq.get(i).getColumn_prodotto()));
                    if (resulT.contains("#ERR:")){
                        wd.labelWord = resulT.trim();
                        return;
                    }
                    // checkArtMexal returns a count as text. Rows whose product is not linked (0)
                    // are skipped rather than rejected, so they do not appear in the document.
                    int collegato = Integer.parseInt(resulT);
                    if (collegato > 0 ) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_kg_aq.get(i).getColumn_prodotto()));
                        qta.add(lista_kg_aq.get(i).getColumn_qtaKg());
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_kg_aq.get(i).getColumn_prodotto())));
                        // Kg and tank rows carry no lot, so an empty lot and a lot quantity of 0
                        // keep the parallel lists aligned.
                        lotto.add("");
                        lotto_qta.add(0.0);
                    }
                }
            }

            if (!lista_vasca_aq.isEmpty()) {
                for (int i=0; i<lista_vasca_aq.size();i++)	{
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal((lista_vasca_aq.get(i).getColumn_prodotto()));
                    if (resulT.contains("#ERR:")){
                        wd.labelWord = resulT.trim();
                        return;
                    }
                    int collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_vasca_aq.get(i).getColumn_prodotto()));
                        qta.add(lista_vasca_aq.get(i).getColumn_qtaKg());
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(lista_vasca_aq.get(i).getColumn_prodotto())));
                        lotto.add("");
                        lotto_qta.add(0.0);
                    }
                }
            }

            if (!lista_lotto_aq.isEmpty()) {
                for (int i=0; i<lista_lotto_aq.size();i++)	{
                    // Bottled rows without an external product code are left out. For the rows
                    // that are kept, the number of packages serves as both the quantity and the
                    // lot quantity.
                    if (!(lista_lotto_aq.get(i).getColumn_prodottoMexal().equals(""))) {
                        prodotto.add(lista_lotto_aq.get(i).getColumn_prodottoMexal());
                        qta.add(lista_lotto_aq.get(i).getColumn_nconfez());
                        lotto.add(lista_lotto_aq.get(i).getColumn_lotto());
                        lotto_qta.add(lista_lotto_aq.get(i).getColumn_nconfez());
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(lista_lotto_aq.get(i).getColumn_prodottoMexal()));
                    }
                }
             }

            // If no row was linked, no external document is created and the save continues with
            // the form's own sigla, serie and numero.
            if (prodotto.size() > 0) {
                String siglas = "CL";
                if (sigla.equals("CL")) siglas = "CL";
                if (sigla.equals("IC")) siglas = "IC";
                String tipo_mov = "CAR";
                // The document number is fetched before creation. It depends on the selected row,
                // which is -1 when inserting a new record.
                String numeros =FXMLDocumentController.ricerca.getNumeroDocumentoMX(siglas, tipo_mov, idRowSelected);
                // createDocMX returns the created document's descriptor, or a string containing
                // "#ERR". Only a successful result is collected, and labelWord is then emptied so
                // the next check can tell success from failure.
                wd.labelWord = FXMLDocumentController.util.createDocMX(data_oper, qta, prodotto, siglas, tipo_mov, "CASD", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numeros);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";					
                }

                // A non-empty labelWord here means creation failed. Every document already
                // collected in docsMX is deleted so no partial set stays behind. The original
                // error message is kept unless the delete itself reports an error.
                if (!wd.labelWord.equals("")) {
                    String tr = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (tr.contains("#ERR")) wd.labelWord = tr; 
                    return;
                }
            }	
        }

        // Each entry in docsMX is a pipe-separated string read by position: 0 sigla, 1 serie, 2
        // numero, 3 date as yyyy-MM-dd at its start, 4 cli/for code, 5 causale, 6 magazzino. Serie
        // and numero may arrive as decimals, so "12.0" is floored to 12 before use.
        for (int i=0; i<docsMX.size();i++) { //scompongo il resto della stringa per prendere serie-numero e sigla
            String  a[] = docsMX.get(i).trim().split("\\|");
            String siglae = a[0].trim();
            int seriee = (int)Math.floor(Double.parseDouble(a[1].toString().trim()));
            int numeroe = (int)Math.floor(Double.parseDouble(a[2].toString().trim()));
            int causale = (int)Math.floor(Double.parseDouble(a[5].toString().trim()));
            int magazzinoe = (int)Math.floor(Double.parseDouble(a[6].toString().trim()));

            // The date is rebuilt from fixed character offsets, so a[3] must be at least 10
            // characters long with the year at 0-3, the month at 5-6 and the day at 8-9.
            String anno = a[3].toString().trim().substring(0, 4);
            String mese = a[3].toString().trim().substring(5, 7);
            String gg  = a[3].toString().trim().substring(8, 10);	
            String datae = anno + "-" + mese + "-" +  gg;
            String clie = a[4].toString().trim();

            // When several documents are listed, the last one decides the sigla, serie and numero
            // saved locally. When none were created, the values typed in the form are kept.
            serie = seriee + "";
            numero = numeroe + "";
            sigla = siglae;
        }						
        // Empty serie or numero is stored as "0", so insert_update always receives numeric text.
        if (serie.equals("")) serie = "0";
        if (numero.equals("")) numero = "0";

        insert_update(data_oper, sigla, serie, numero, idRowSelected, codice_esoneroderoga,  data_docgiust, num_docgiust, nota, mx_doc_rag_soc, mx_doc_indirizzo, mx_doc_localita, mx_doc_cap, mx_doc_provincia, mx_doc_codfiscale, mx_doc_piva, mx_doc_persgiu, codicli, mx_cod_istat_prov_comune, mx_doc_iso, mx_doc_cliforTipo);
        
    }

    /**
     * Brings the form back to its new-document state: selections, texts and product lists are
     * cleared, the date is set to today, and edit mode is turned off.
     */
    public void resetta() throws JSONException {
        mx_doc_clifor_key = "";
        data_doc = "";
        data_inizio_trasp = "";
        cmbx_esoneroderoga_aq.getSelectionModel().clearSelection();

        mapMexalCliFor.clear();
        id_conferimento = "";
        cmbx_sigla_aq.getSelectionModel().clearSelection();
        // The combo box lists are reloaded after their selections are cleared, so they start fresh
        // with nothing chosen.
        setListaComboboxSiglaAQ();
        setListaComboboxEsoneroDerogaAQ();
        dtp_docgiustificativo_casd.setValue(null);
        editText_codcli_casd.setText("");
        txt_descrcli.setText("");
        editText_numerodocgiust_casd.setText("");
        note_casd.setText("");
        editText_serie_aq.setText("");
        editText_numero_aq.setText("");
        
        check_idSian_aq.setVisible(false);
        label_Sian_aq.setVisible(false);
        // The SIAN checkbox is hidden and its text reset to "0", the value that stands for no SIAN
        // id.
        check_idSian_aq.setText("0");
        check_idSian_aq.setSelected(false);

        
        dtp_data_aq.setValue(LocalDate.now());
        lista_vasca_aq.clear();
        lista_lotto_aq.clear();
        lista_kg_aq.clear();
        
        // Both markers go back to their "nothing selected" values, so the next salva inserts
        // instead of updating.
        mx_id = Integer.MAX_VALUE;
        idRowSelected = -1;
        table_operazioni.getSelectionModel().clearSelection();
        
        flag_modifica = false;
    }
}
