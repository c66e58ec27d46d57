/*
 * Saves the MVV transport document whose id is in id_mvv as an outgoing operation in the database,
 * and can first create an MX document for it. Saving runs salva inside a WorkIndicatorDialog task.
 * When a sigla is chosen and chk_mexal is ticked, scrivoMexal reads the MVV lines and asks
 * util.createDocMX for a document, whose pipe-separated description goes on to
 * insertOperazioneUSSD. That method reads the lines again, builds one batch of SQL statements
 * through the shared sqlUtil builders and sends the batch in a single server request. Errors
 * travel through wd.labelWord, which the task-end handler checks to show either an error alert or
 * a success toast that closes the dialog.
 */
package vin.mvv;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * FXML Controller class
 *
 */
public class MVVDocumentoController implements Initializable {

    /**
     * Id of the mvv_testata row to save, parsed with Long.parseLong after trimming. With the empty
     * default, saving throws NumberFormatException, and that text ends up in wd.labelWord.
     */
    String id_mvv = "";

    /**
     * Document codes added by fillComboBox. An empty or null selection makes salva use MVV and
     * skip the MX document.
     */
    @FXML
    private JFXComboBox<String> cmbx_sigla;

    /**
     * Series copied unchanged into the operation header.
     */
    @FXML
    private TextField editText_serie;

    /**
     * Number for the operation header; when it is non-empty it is replaced by the number of the
     * first MX document. Its scene also gives the window that both buttons close.
     */
    @FXML
    private TextField editText_numero;

    /**
     * Only has an effect together with a non-empty sigla, in which case salva creates the MX
     * document before writing the operation.
     */
    @FXML
    private JFXCheckBox chk_mexal;
    /**
     * Progress dialog of the save in progress. salva and scrivoMexal write error text into its
     * labelWord, so they can only run while btnSalva has set it; the end handler sets it back to
     * null.
     */
    WorkIndicatorDialog wd = null;

    /**
     * @param id_mvv the id_mvv to set
     */
    public void setId_mvv(String id_mvv) {
        // Must be called before saving, since both queries embed this id.
        this.id_mvv = id_mvv;
    }

    /**
     * Closes the dialog without saving, using the window that owns the number field.
     */
    @FXML
    void btnAnnulla(ActionEvent event) {
        // close this dialog
        Stage stage = (Stage) editText_numero.getScene().getWindow();
        stage.close();
    }

    /**
     * Starts a save; the dialog only closes when labelWord is empty once the task has ended.
     */
    @FXML
    void btnSalva(ActionEvent event) {

        // A new progress dialog is made on each click, over the window of this dialog.
        wd = new WorkIndicatorDialog(editText_numero.getScene().getWindow(), "Caricamento in corso...");
        // Runs when the task ends. Any text in labelWord, whether left by salva or by a caught
        // exception, is shown as an error and the dialog stays open; empty text gives a success
        // toast and closes the dialog.
        wd.addTaskEndNotification((result) -> {
            if (!wd.labelWord.equals("")) {
                //mostro errore
                try {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "ERRORE", wd.labelWord);
                } catch (Exception ex) {
                    Logger.getLogger(MVVDocumentoController.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                //mostro successo
                FXMLDocumentController.toast.startToast("SUCCESSO", "SUCCESSO", "SUCCESSO");
                // close this dialog
                Stage stage = (Stage) editText_numero.getScene().getWindow();
                stage.close();
            }
            // Drops the dialog so the next click starts with a fresh one.
            wd = null;
        });
        //start the progress dialog
        wd.exec("123", inputParam -> {
            try {
                salva();
            } catch (Exception ex) {
                // Any exception, including NumberFormatException from the id or a quantity,
                // replaces labelWord with its text, so the end handler reports it.
                wd.labelWord = (ex.toString());
            }
            // The returned value is fixed; success or failure is signalled only through labelWord.
            return 1;
        });
    }

    /**
     * Reads the form and writes the operation. An empty sigla becomes MVV and no MX document is
     * made, whatever chk_mexal says. A chosen sigla with the box unticked makes no document but
     * keeps the chosen sigla. A chosen sigla with the box ticked makes the document first, and any
     * #ERR in labelWord stops before the database is touched.
     */
    private void salva() throws JSONException, IOException {
        String sigla = "";
        String serie = editText_serie.getText();
        String numero = editText_numero.getText();
        boolean mexal = chk_mexal.selectedProperty().getValue();
        // A missing selection is handled like the empty item.
        if (cmbx_sigla.getSelectionModel().getSelectedItem() != null) {
            sigla = cmbx_sigla.getSelectionModel().getSelectedItem();
        }
        List<String> docsMX = new ArrayList<>();

        if (!sigla.equals("")) {

            if (mexal) {
                try {
                    docsMX.addAll(scrivoMexal(sigla));
                    // scrivoMexal leaves the createDocMX error text in labelWord when the document
                    // fails, so the operation is not written.
                    if (wd.labelWord.contains("#ERR")) {
                        return;
                    }
                } catch (FileNotFoundException | URISyntaxException ex) {
                    // Appended rather than assigned, so any earlier text in labelWord is kept.
                    wd.labelWord += "#ERR:" + ex.toString();
                    return;
                }
            }

        } else {
            sigla = "MVV";
        }
        // Reached with an empty docsMX when no MX document was requested or none was produced.
        insertOperazioneUSSD(id_mvv, docsMX, sigla, serie, numero);

    }

    /**
     * Reads the MVV lines, keeps those that have a prodotto_mx, and asks createDocMX for one SCA
     * document covering all of them. Returns a list holding that document's description, or an
     * empty list. If the read answer contains #ERR: or no line has a prodotto_mx, nothing is
     * created and no error is set. A createDocMX error stays in wd.labelWord for salva to check.
     */
    private List<String> scrivoMexal(String sigla) throws JSONException, IOException, FileNotFoundException, URISyntaxException {
        List<String> docsMX = new ArrayList<>();
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> last_ID = new ArrayList<>();;
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();;
        String[][] tipo_ins = new String[100][100];
        String[][] valore = new String[100][100];
        int iterator = 0;
        List<String> ar = new ArrayList<>();
        String strd, data_select, str;
        //ACQUISISCO I DATI DELLA DICHIRAZIONE                                       
        tipo.add("select");
        // One row per body line. IFNULL turns missing values into '' or 0, and the customer falls
        // back to dest_codice when acq_codice is empty.
        str = "SELECT IFNULL(b.prodotto_mx,'') AS prodotto_mx,IFNULL(b.num_colli,0) AS pz,IFNULL(b.qta,0) AS qta,"
                + "IFNULL(c.sian_cod_stato_fisico,'') AS sian_cod_stato_fisico,IFNULL(sian_massa_volumica,'') AS sian_massa_volumica,"
                + "IFNULL(b.lotto,'') AS lotto,IF(a.acq_codice='',a.dest_codice,a.acq_codice) AS cliente,CAST(IFNULL(DATE_FORMAT(a.data_trasporto,'%Y-%m-%d'),'') AS CHAR) AS data_oper FROM "
                + "mvv_testata AS a LEFT JOIN "
                + "mvv_corpo AS b ON a.id=b.id_testata LEFT JOIN "
                + "gen_tipo_vino_ana AS c ON b.prodotto=c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente "
                + "WHERE a.id=" + Long.parseLong(id_mvv.trim());
        strSQL.add(str);

        Logger.getLogger(MVVDocumentoController.class.getName()).log(Level.FINE, str);

        last_ID.add(false);

        // Builds a read request with no value arrays; the answer is a JSON array of rows, or text
        // containing #ERR:.
        strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrays = new JSONArray(data_select);

            for (int i = 0; i < arrays.length(); i++) {
                JSONObject obj = arrays.getJSONObject(i);
                String prodotto_mx = obj.get("prodotto_mx").toString();
                // Lines without an MX article are left out of the document; insertOperazioneUSSD
                // still writes them.
                if (!prodotto_mx.equals("")) {
                    String sian_cod_stato_fisico = obj.get("sian_cod_stato_fisico").toString();
                    String pz = obj.get("pz").toString();
                    String qta = obj.get("qta").toString();
                    String sian_massa_volumica = obj.get("sian_massa_volumica").toString();
                    String lotto = obj.get("lotto").toString();
                    String cliente = obj.get("cliente").toString().replace("null", "");
                    String data_oper = obj.get("data_oper").toString();
                    // Packs the eight fields into one pipe-separated string, in the order they are
                    // unpacked below.
                    ar.add(prodotto_mx + "|" + sian_cod_stato_fisico + "|" + pz + "|" + qta + "|" + sian_massa_volumica + "|" + lotto + "|" + cliente + "|" + data_oper);

                }
            }
        }
        //DOCUMENTO PER SCARICO DA LOTTI
        if (ar.size() > 0) {
            List<String> prodotto = new ArrayList<>();
            List<Double> qtas = new ArrayList<>();
            List<String> lotto_b = new ArrayList<>();
            List<Double> lotto_qta = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();
            String tipo_mov;
            String numero;
            HashMap lis = FXMLDocumentController.util.getParameters();
            // Boolean.parseBoolean is true only for "true" in any letter case; a missing
            // WBS_MEXAL_LOTTI key makes toString throw.
            Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
            String cliente = "";
            String data_oper = "";
            for (int i = 0; i < ar.size(); i++) {
                // The -1 limit keeps trailing empty fields, so an empty data_oper still yields
                // eight entries.
                String[] res = ar.get(i).split("\\|", -1);
                String prodotto_mx = res[0];
                String sian_cod_stato_fisico = res[1];
                // Removing every '-' makes quantities positive ('-12' becomes '12'). An empty
                // value becomes '0' so the parsing below succeeds.
                String pz = res[2].replace("-", "");
                String qta = res[3].replace("-", "");
                if (qta.equals("")) {
                    qta = "0";
                }
                if (pz.equals("")) {
                    pz = "0";
                }
                String sian_massa_volumica = res[4];
                String lotto = res[5];
                // Overwritten on every line, so the document takes the customer and date of the
                // last line.
                cliente = res[6];
                data_oper = res[7];
                // Bulk lines, with stato fisico '1' or none, are moved by qta without a lot. Any
                // other state is moved by pz, which is also the lot quantity. Example: qta 750, pz
                // 12, lot L1, state '2' gives quantity 12 on lot L1 with 12.
                if (sian_cod_stato_fisico.equals("1") || sian_cod_stato_fisico.equals("")) {
                    prodotto.add(prodotto_mx);
                    qtas.add(Double.parseDouble(qta));
                    lotto_b.add("");
                    lotto_qta.add(0.);
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(prodotto_mx));
                } else {
                    prodotto.add(prodotto_mx);
                    qtas.add(Double.parseDouble(pz));
                    lotto_b.add(lotto);
                    lotto_qta.add(Double.parseDouble(pz));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(prodotto_mx));
                }
            }

            tipo_mov = "SCA";
            // Gets the next document number for this sigla and the SCA movement type before the
            // document is created.
            numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, 0);

            // createDocMX returns either the new document's pipe-separated description or text
            // containing #ERR; the result goes into labelWord in both cases.
            wd.labelWord = FXMLDocumentController.util.createDocMX(data_oper, qtas, prodotto, sigla, tipo_mov, "MVV",
                    lotto_b, iva_prodotto, lotto_qta, 0, collegamento_wbsmexallotti, false,
                    cliente, FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
            // On success the description is kept and labelWord is emptied, so the end handler does
            // not treat it as an error.
            if (!wd.labelWord.contains("#ERR")) {
                docsMX.add(wd.labelWord);
                wd.labelWord = "";
            }
        }
        return docsMX;
    }

    /**
     * INSERISCO IN JSON IN FORMA STRINGA L'ISTRUZIONE DI INSERT SQL
     *
     * @throws JSONException
     * @throws IOException
     */
    private void insertOperazioneUSSD(String id_mvv, List<String> docsMX, String sigla, String seriex, String numerox) throws JSONException, IOException {
        // Reads every MVV body line again and queues one batch. The batch holds the operation
        // header, the link from mvv_testata, each MX document and, for every line, a movement plus
        // an optional vessel movement and an optional lot row. It is sent only if every line
        // belongs to GLOBAL_CODCOMM.
        String prodotto, sian_cod_stato_fisico, invio_vaso = "", titolo_alcoltot, id_vaso, gg_invecchiamento, dest_codice, note;
        String titolo_alcoleff, titolo_alcolpot, tenore_zucchero, num_colli, qta, pz, um_mis, capacita_imballi;
        String data_cert, num_prot, ente_cert, prodotto_mx, lotto, codice_vasca, acq_nome, acq_cuaa;
        String strd, data_select, data_oper = "",mx_doc_clifor;        
        String numeromvv;
        String numero_doc_giustificativo, data_doc_giusitficativo;
        String litri;
        String percigp;
        // Parallel batch lists: entry k of strSQLmx, tipoSQLmx, lenghtBidimensionalArraymx and
        // lastIDmx describe the same statement. ipos and alores hold value types and values keyed
        // by iterator, one key per builder call or SET statement.
        List<String> tipoSQLmx = new ArrayList<>();
        List<String> strSQLmx = new ArrayList<>();
        List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
        List<Boolean> lastIDmx = new ArrayList<>();
        double massa;
        String tipovalore[][] = null, valore[][] = null;
        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();
        int iterator = 0;
        boolean errata_postazione = false;
        boolean cod_fornesi = false;
        String str;
        mx_doc_clifor = "";
        numero_doc_giustificativo = "";
        data_doc_giusitficativo = "";
        // Single-entry placeholder value row, reused for each statement that takes no values.
        String[] res = new String[1];        

        // estraggo movimenti dalla digh MVV
        str = "SELECT acq_cuaa,IF(a.acq_ragsoc='',IF(a.acq_nome ='','',CONCAT(a.acq_nome,'-' ,a.acq_cognome)),a.acq_ragsoc ) AS acq_nome "
                + ",IFNULL(DATE_FORMAT(a.data_trasporto,'%Y-%m-%d'),'') AS data_oper,IFNULL(c.sian_massa_volumica,0) AS sian_massa_volumica,b.invio_vaso,"
                + "c.sian_cod_stato_fisico,a.numeromvvreale,a.data_trasporto,IF(IFNULL(a.ldest_codice,\'\')=\'\',a.dest_codice,a.ldest_codice) AS dest_codice,"
                + "b.prodotto,b.titolo_alcoltot,b.titolo_alcolpot,b.titolo_alcoleff,b.tenore_zucchero,b.num_colli,b.numero_imballi,b.qta,b.um_imballi,"
                + "b.um,b.capacita_imballi,b.data_cert,b.num_prot,b.ente_cert,b.gg_invecchiamento,b.prodotto_mx,b.lotto,b.codice_vasca,"
                + "IFNULL(g.id,0) AS id_vaso,b.numero_imballi AS pz,b.percigp,a.cod_committente,a.vend_codice "
                + "FROM mvv_testata AS a LEFT JOIN mvv_corpo AS b ON a.id=b.id_testata LEFT JOIN gen_tipo_vino_ana AS c ON b.prodotto=c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az "
                + "AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente "
                + "LEFT JOIN gen_vasi_vinari_ana AS g ON b.azienda=g.azienda AND b.codice_vasca=g.codice_vaso  AND b.icqrf=g.icqrf "
                + " WHERE a.id=" + Long.parseLong(id_mvv.trim()) +" GROUP BY b.id ";

        // The read is queued in the same list format with a placeholder row. GROUP BY b.id returns
        // one row per body line; the buyer name is the company name or else first and last name,
        // and ldest_codice is preferred over dest_codice.
        lastIDmx.add(false);
        tipoSQLmx.add("select");
        strSQLmx.add(str);
        lenghtBidimensionalArraymx.add(0);
        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        iterator++;

        tipovalore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        // Sent with OFF and null value arrays, as in scrivoMexal.
        strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQLmx, strSQLmx, null, null, lastIDmx, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);

        if (!data_select.contains("#ERR:")) {

            // After a successful read every list and the counter are reset, so the write batch
            // starts empty with keys from 0.
            ipos.clear();
            alores.clear();
            strSQLmx.clear();
            lastIDmx.clear();
            lenghtBidimensionalArraymx.clear();
            tipoSQLmx.clear();
            tipovalore = null;
            valore = null;
            iterator = 0;
            // INIZIO CICLO -------------------------------------------------------------------------------------
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            // Committente codes for the current company, sub-company and ICQRF.
            List<String> codcomm = FXMLDocumentController.ricerca.getCommittentiFromDB(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                data_oper = obj.get("data_oper").toString();
                String vend_codice = obj.get("vend_codice").toString().replace("null", "");

                // cod_fornesi becomes true once a row's vend_codice is in that list and stays true
                // for the later rows.
                for (int j = 0; j < codcomm.size(); j++) {
                    if (vend_codice.equals(codcomm.get(j))) {
                        cod_fornesi = true;
                    }
                }
                // Both alternatives require vend_codice to equal GLOBAL_CODCOMM, so a line is
                // processed exactly when it does. Any other line marks the whole save as coming
                // from the wrong workstation.
                if ((vend_codice.equals(FXMLDocumentController.GLOBAL_CODCOMM) && cod_fornesi) || (!cod_fornesi && vend_codice.equals(FXMLDocumentController.GLOBAL_CODCOMM))) {
                    // replace turns JSON nulls, which print as "null", into empty strings.
                    prodotto = obj.get("prodotto").toString().replace("null", "");
                    sian_cod_stato_fisico = obj.get("sian_cod_stato_fisico").toString().replace("null", "");
                    invio_vaso = obj.get("invio_vaso").toString().replace("null", "");
                    titolo_alcoltot = obj.get("titolo_alcoltot").toString().replace("null", "");
                    id_vaso = obj.get("id_vaso").toString().replace("null", "");
                    titolo_alcoleff = obj.get("titolo_alcoleff").toString().replace("null", "");
                    titolo_alcolpot = obj.get("titolo_alcolpot").toString().replace("null", "");
                    tenore_zucchero = obj.get("tenore_zucchero").toString().replace("null", "");
                    num_colli = obj.get("num_colli").toString().replace("null", "");
                    pz = obj.get("numero_imballi").toString().replace("null", "");
                    qta = obj.get("qta").toString().replace("null", "");
                    um_mis = obj.get("um_imballi").toString().replace("null", "");
                    // This second assignment wins, so the conversion below uses the um column.
                    um_mis = obj.get("um").toString().replace("null", "");
                    capacita_imballi = obj.get("capacita_imballi").toString().replace("null", "");
                    data_cert = obj.get("data_cert").toString().replace("null", "");
                    num_prot = obj.get("num_prot").toString().replace("null", "");
                    ente_cert = obj.get("ente_cert").toString().replace("null", "");
                    gg_invecchiamento = obj.get("gg_invecchiamento").toString().replace("null", "");
                    prodotto_mx = obj.get("prodotto_mx").toString().replace("null", "");
                    lotto = obj.get("lotto").toString().replace("null", "");
                    codice_vasca = obj.get("codice_vasca").toString().replace("null", "");
                    acq_nome = obj.get("acq_nome").toString().replace("null", "");
                    acq_cuaa = obj.get("acq_cuaa").toString().replace("null", "");
                    pz = obj.get("pz").toString().replace("null", "");
                    litri = obj.get("qta").toString().replace("null", "");
                    percigp = obj.get("percigp").toString().replace("null", "");
                    numeromvv = obj.get("numeromvvreale").toString().replace("null", "");                    
                    dest_codice = obj.get("dest_codice").toString().replace("null", "");
                    // A missing density arrives as 0 through IFNULL, so this parse sees a number.
                    massa = Double.parseDouble(obj.get("sian_massa_volumica").toString().replace("null", ""));

                    // The header is queued while handling the first row. If that row fails the
                    // GLOBAL_CODCOMM check, errata_postazione blocks the send, so a sent batch
                    // always begins with the header.
                    if (i == 0) {
                        //HEADER------------------------------------------------------------------------------------
                        //---------------------------------------------------------------------------------------    

                        note = "";
                        if (!acq_nome.equals("")) {
                            note = "ACQUIRENTE: " + acq_nome + " - " + acq_cuaa;
                        }
                        
                        // The typed number is replaced by the MX document number (third field)
                        // only when the user typed one; an empty number stays empty even when a
                        // document exists.
                        if (!numerox.equals("") && docsMX.size() > 0) {
                            //riprendo il numero documento dall'array
                            String[] a = docsMX.get(0).trim().split("\\|");
                            numerox = a[2];
                        }
                        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "SR", data_oper,
                                "0", sigla, seriex, numerox, "0", "0",
                                dest_codice, "", "", "", "", "", "", "", "",
                                "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "",
                                note, "1", data_oper, data_oper, numeromvv, "2147483647", "", "", "", "");

                        // Each builder call leaves its statements and value arrays in sqlUtil's
                        // lists. They are copied here before the next builder call, under one new
                        // ipos and alores key.
                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                        iterator += 1;

                        // Stores the header id in the session variable @id_oper, so it must
                        // directly follow the header insert. Later statements refer to '@id_oper'
                        // and would otherwise pick up another insert's id.
                        lastIDmx.add(false);
                        tipoSQLmx.add("insert");
                        strSQLmx.add("SET @id_oper:=(LAST_INSERT_ID());");
                        lenghtBidimensionalArraymx.add(0);
                        res[0] = "";
                        ipos.put(iterator, res);
                        alores.put(iterator, res);
                        iterator += 1;

                        // Links the MVV header to the new operation through @id_oper.
                        FXMLDocumentController.sqlUtil.update_mvv_testata(id_mvv, "@id_oper");

                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                        iterator += 1;

                        //TABELLA DOCUMENTI
                        for (int j = 0; j < docsMX.size(); j++) {
                            // Description fields: 0 sigla, 1 series, 2 number, 3 date, 4 movement
                            // type, 5 causale, 6 warehouse.
                            String[] a = docsMX.get(j).trim().split("\\|");
                            String siglas = a[0];
                            // Numbers may come as decimals; floor and the int cast drop the
                            // fraction, so '15.0' gives 15.
                            int serie = (int) Math.floor(Double.parseDouble(a[1]));
                            int numero = (int) Math.floor(Double.parseDouble(a[2]));
                            int causale = (int) Math.floor(Double.parseDouble(a[5]));
                            int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
                            // Takes characters 0–3, 5–6 and 8–9 and joins them with '-', dropping
                            // anything after the day. A date shorter than ten characters throws
                            // here.
                            String anno = a[3].substring(0, 4);
                            String mese = a[3].substring(5, 7);
                            String gg = a[3].substring(8, 10);
                            String data = anno + "-" + mese + "-" + gg;
                            String tipo_mov = a[4];
                            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", siglas,
                                    serie + "", numero + "", data, causale + "", magazzino + "",
                                    "", "", "", "", "",
                                    "", "", "", "", "",
                                    "", "", "",
                                    tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);

                            strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                            tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                            lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                            iterator += 1;

                        }//fine docs
                    }

//                    ------------------------------------------  ANALIZZO MOV E LOS -----------------------------------  
                    String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                    // The category unit um is used only by the vessel rule below; the conversion
                    // uses the line's own um_mis.
                    String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);  
                    // Converts by unit, tested in this order. kg with a density gives litri = qta
                    // × massa (100 at 1.02 gives 102). ton multiplies qta by 1000 first (2 at 1.5
                    // gives qta 2000, litri 3000). hl multiplies by 100 with or without a density
                    // (3 gives 300). Anything else keeps qta. Since && binds first, the l branch
                    // means l with a density, or stato fisico '1'.
                    if ((um_mis.toLowerCase().equals("kg") && massa > 0)){                                                
                        litri = String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(qta) * massa, 3));                                                                       
                    } else if (um_mis.toLowerCase().equals("ton") && massa > 0) {
                        qta = String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(qta) * 1000, 3));
                        litri = String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(qta) * massa, 3));                                                
                    } else if (um_mis.toLowerCase().equals("hl") && massa > 0) {                        
                        qta = String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(qta) * 100, 3));
                        litri = qta;                                                
                    } else if (um_mis.toLowerCase().equals("l") && massa > 0 || sian_cod_stato_fisico.equals("1") ) {                                                
                        litri = qta;                        
                    } else if (um_mis.toLowerCase().equals("ton") && massa <= 0) {                        
                        qta = String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(qta) * 1000, 3));
                        litri = qta;                                                
                    } else if (um_mis.toLowerCase().equals("hl") && massa <= 0) {
                        qta = String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(qta) * 100, 3));
                        litri = qta;                                                
                    } else {                        
                        litri = qta;                                                
                    }
                    // The movement gets qta, scaled by 1000 for ton and 100 for hl. An empty qta
                    // throws NumberFormatException here or in the conversion above, which ends the
                    // save before anything is sent.
                    FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper",
                            "S", prodotto, num_prot, ente_cert, data_cert,
                            capacita_imballi, Double.parseDouble(qta) + "", Double.parseDouble(qta) + "", sian_cod_stato_fisico, FXMLDocumentController.GLOBAL_ICQRF,
                            "B", pz, FXMLDocumentController.GLOBAL_CODCOMM, prodotto_mx, gg_invecchiamento, percigp,
                            titolo_alcoltot, titolo_alcolpot, titolo_alcoleff, tenore_zucchero, "",
                            "", "", "", "");
                    strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator += 1;

                    // Stores this movement's id as @id_mov for the vessel and lot rows that
                    // follow, so those rows must stay after it.
                    lastIDmx.add(false);
                    tipoSQLmx.add("insert");
                    strSQLmx.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArraymx.add(0);
                    res[0] = "";
                    ipos.put(iterator, res);
                    alores.put(iterator, res);
                    iterator += 1;

                    //INSERISCO IL MOVIMENTO DEL VASO VINARIO
                    if ((um.toLowerCase().equals("l") && sian_cod_stato_fisico.equals("1")) || um.toLowerCase().equals("kg") && massa > 0) {
                        // Queued only when the category unit is l and the line is bulk (stato
                        // '1'), or the unit is kg and a density is known.
                        FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                                id_vaso, "0", "MVV", prodotto, Double.parseDouble(qta) + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, invio_vaso);
                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                        iterator += 1;
                    }
                    //inserisco lotti per prodotti non sfusi
                    if (!sian_cod_stato_fisico.equals("1") && !sian_cod_stato_fisico.equals("")) {     
                        // An empty piece count becomes 0, and the lot quantity is negated: pz '12'
                        // gives '-12.0'.
                        if(pz.equals(""))pz="0";
                        FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                lotto, String.valueOf(-1*Double.parseDouble(pz)), FXMLDocumentController.GLOBAL_ICQRF, prodotto_mx, FXMLDocumentController.GLOBAL_CODCOMM);
                        strSQLmx.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQLmx.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArraymx.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastIDmx.addAll(FXMLDocumentController.sqlUtil.lastID);
                        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                        iterator += 1;
                    }
                } else {
                    // A line of another committente is skipped, and it also cancels the whole send
                    // below.
                    errata_postazione = true;

                }
            }
        }

        // Every statement goes in this one request, so nothing is written when any line failed the
        // check.
        if (!errata_postazione) {
            //carico array
            tipovalore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

            // Sent with ON, the value arrays and the lengths, unlike the reads.
            strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipovalore, valore, lastIDmx, lenghtBidimensionalArraymx);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
            if (data_select.contains("#ERR:")) {
                // A server error is appended to labelWord, so the end handler shows it and keeps
                // the dialog open.
                wd.labelWord += data_select;
            }
        } else {
            // Shown as an error by the end handler; the dialog stays open.
            wd.labelWord += "#ERR: Errata postazione, eseguire operazione dal committente";
        }

    }

    /**
     * The empty first item lets the user choose no code, which salva turns into MVV.
     */
    private void fillComboBox() {
        cmbx_sigla.getItems().add("");
        cmbx_sigla.getItems().add("SL");
        cmbx_sigla.getItems().add("BC");
        cmbx_sigla.getItems().add("FT");
        cmbx_sigla.getItems().add("BS");
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // FXMLLoader calls initialize after injecting the @FXML fields, so cmbx_sigla is already
        // set here.
        fillComboBox();
    }

}
