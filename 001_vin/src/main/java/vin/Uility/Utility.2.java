package vin.Uility;
import com.jfoenix.controls.JFXComboBox;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Wbs;
import vin.controller.FXMLDocumentController;

public class Utility {

    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();

    /**
     * Loads the icqrf/warehouse pairs the user may access for the company and sub-company. Returns
     * an empty list when the server replies with "#ERR:". Returns null if any row lacks a field or
     * has the wrong type, which drops the rows already read.
     */
    public List<ColumnTableCodiceDescrizione> checkUtenteAziendaSottoAz(String utente, String azienda,String sotto_az) throws JSONException{
        List<ColumnTableCodiceDescrizione> res = new ArrayList<ColumnTableCodiceDescrizione>();

        List <String>tipoSQL=new ArrayList<String>();
        List <String>strSQL=new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List <Boolean>lastID=new ArrayList<Boolean>();
        String data_select = "";

        lastID.add(false);

        String sql = "SELECT a.icqrf,a.descrizione,a.cod_committente,a.mx_nmag,h.rag_soc,h.nome,h.cognome FROM gen_t_icqrf_mxmag AS a " +
                " LEFT JOIN gen_icqrf_conf AS b ON a.id=b.id_genicqrf " +
                "LEFT JOIN gen_utenti_conf AS g ON b.id_genutenticonf=g.id " +
                "LEFT JOIN gen_utenti AS k ON g.id_utente=k.id " +
                "LEFT JOIN gen_ana_clifor AS h ON a.cod_committente=h.codice AND a.azienda=h.azienda AND a.sotto_az=h.sotto_az " +
                "WHERE k.username='"+escapeSqlString(utente)+"' AND g.azienda='"+escapeSqlString(azienda)+"' AND g.sotto_az='"+escapeSqlString(sotto_az)+"' ";
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);



        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            res.clear();

            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);


            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);

                    // The replace removes every "null" substring, not only a whole null value, so
                    // a real text containing "null" loses that part too.
                    String cod_comm = rec.getString("cod_committente").replace("null", "");
                    String nome = rec.getString("nome").replace("null", "");
                    String cognome = rec.getString("cognome").replace("null", "");
                    String rag_soc = rec.getString("rag_soc").replace("null", "");
                    String adescr = rec.getString("descrizione").replace("null", "");

                    String descr = "";
                    String codice = "";
                    String icqrf = "";

                    // Prefers the company name. If it is empty, the person's name is used, which
                    // gives " " when both name parts are empty as well.
                    if(!rag_soc.equals(""))
                        descr = rag_soc;
                    else
                        descr = nome+" "+cognome;

                    // This tests the raw cod_committente value, not the "null"-stripped copy. A
                    // JSON null therefore takes the else branch and yields a trailing "-" in
                    // codice with an empty cod_comm.
                    if(rec.getString("cod_committente").equals("")){
                        // For example icqrf "A1", mx_nmag 3 and no committente give codice "A1-3".
                        // With committente "C9" it becomes "A1-3-C9".
                        icqrf = adescr+" ( "+rec.getString("icqrf")+"-"+rec.getInt("mx_nmag")+" )";
                        codice = rec.getString("icqrf")+"-"+rec.getInt("mx_nmag");
                    }else{
                        icqrf = adescr+"("+rec.getString("icqrf")+"-"+rec.getInt("mx_nmag")+"-"+descr+")";
                        codice = rec.getString("icqrf")+"-"+rec.getInt("mx_nmag")+"-"+cod_comm;
                    }
                    res.add(new ColumnTableCodiceDescrizione(0, codice, icqrf));

                } catch (JSONException exa) {
                    // A single bad row aborts the whole load with null, so callers must check for
                    // null as well as for an empty list.
                    return  null;
                }
            }

        }

        return  res;
    }

    /**
     * Editable combo box that narrows its items to those whose text starts with what was typed,
     * ignoring case. The full item list is captured once at construction, so items added to the
     * combo box later are never offered.
     */
    public class AutoCompleteComboBoxListenerJFX<T> implements EventHandler<KeyEvent> {

        private JFXComboBox<T> comboBox;
        private ObservableList<T> data;
        private boolean moveCaretToPos = false;
        private int caretPos;

        AutoCompleteComboBoxListenerJFX(JFXComboBox<T> comboBox) {
            this.comboBox = comboBox;
            data = comboBox.getItems();

            this.comboBox.setEditable(true);
            // Hides the popup on every key press. handle() reopens it on key release only when
            // matches remain.
            this.comboBox.setOnKeyPressed(event -> comboBox.hide());
            this.comboBox.setOnKeyReleased(this);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handle(KeyEvent event) {

            if (event.getCode() == KeyCode.UP) {
                // caretPos -1 tells moveCaret to put the caret at the end of the text instead of
                // at a saved position.
                caretPos = -1;
                moveCaret(comboBox.getEditor().getText().length());
                return;
            } else if (event.getCode() == KeyCode.DOWN) {
                if (!comboBox.isShowing()) {
                    comboBox.show();
                }
                caretPos = -1;
                moveCaret(comboBox.getEditor().getText().length());
                return;
            } else if (event.getCode() == KeyCode.BACK_SPACE) {
                moveCaretToPos = true;
                // Saves the caret so that, after the filter rewrites the editor text, the caret
                // goes back where the deletion happened rather than jumping to the end.
                caretPos = comboBox.getEditor().getCaretPosition();
            } else if (event.getCode() == KeyCode.DELETE) {
                moveCaretToPos = true;
                caretPos = comboBox.getEditor().getCaretPosition();
            }

            if (event.getCharacter().matches("[a-z]")) {
                // Upper-cases the value through String.valueOf, so a null value becomes "NULL".
                // The cast assumes T is String.
                comboBox.setValue((T) String.valueOf(comboBox.getValue()).toUpperCase());
            }

            // Navigation keys and Ctrl chords return before filtering so they do not reset the
            // item list or move the caret.
            if (event.getCode() == KeyCode.RIGHT || event.getCode() == KeyCode.LEFT
                    || event.isControlDown() || event.getCode() == KeyCode.HOME
                    || event.getCode() == KeyCode.END || event.getCode() == KeyCode.TAB) {
                return;
            }

            // Keep only the items that start with the typed text
            ObservableList<T> list = FXCollections.observableArrayList();
            for (T aData : data) {
                if (String.valueOf(aData).toLowerCase().startsWith(comboBox.getEditor().getText().toLowerCase())) {
                    list.add(aData);
                }
            }
            // The text is read before setItems, because replacing the items can change the editor
            // text. It is then written back.
            String t = comboBox.getEditor().getText();

            comboBox.setItems(list);
            comboBox.getEditor().setText(t);
            if (!moveCaretToPos) {
                caretPos = -1;
            }
            moveCaret(t.length());
            if (!list.isEmpty()) {
                comboBox.show();
            }
        }

        private void moveCaret(int textLength) {
            if (caretPos == -1) {
                comboBox.getEditor().positionCaret(textLength);
            } else {
                comboBox.getEditor().positionCaret(caretPos);
            }
            // The saved position is used for a single move only, then cleared.
            moveCaretToPos = false;
        }

    }

    /**
     * The dialog is opened on the JavaFX thread, so this may be called from any thread. The future
     * completes with null if the user cancels.
     */
    public static void openDialogSave(final Stage stage, CompletableFuture<File> future) {
        Platform.runLater(() -> {
            FileChooser fileChooser = new FileChooser();

            future.complete(fileChooser.showSaveDialog(stage));
        });
    }

    /**
     * Drops and recreates the per-user temporary import table, leaving it empty. JSON errors are
     * printed and swallowed, and a server error reply is ignored, so callers get no sign of
     * failure.
     */
    public void cancellaTMPDoc(String utente) {
        try {
            String[] res = new String[1];

            List <String>tipoSQL=new ArrayList<String>();
            List <String>strSQL=new ArrayList<String>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
            List <Boolean>lastID=new ArrayList<Boolean>();

            String sql = "";
            String data_select = "";

            String [][] tipo_ins=null;
            String [][] valore=null;
            HashMap<String, String> hashSystemInfo = new HashMap<String, String>();
            HashMap<String, String> hashMap = new HashMap<String, String>();
            int iterator = 0;

            lastID.add(false);

            // Recreates the current user's temporary document import table
            String tmpTable = quoteSqlIdentifier("belbezo_t_tmp_importdoc_"+FXMLDocumentController.GLOBAL_UTENTE);
            // The table name carries the current user from GLOBAL_UTENTE, not the utente
            // parameter, so each user drops and recreates only their own table. Both statements go
            // in one request string, so the server side must accept several statements at once.
            sql = "DROP TABLE IF EXISTS "+tmpTable+";\n" +
                    "CREATE TABLE "+tmpTable+" (\n" +
                    "  utente varchar(100) DEFAULT NULL,\n" +
                    "  azienda varchar(10) DEFAULT NULL,\n" +
                    "  sotto_az varchar(15) DEFAULT NULL,\n" +
                    "  sigla varchar(2) DEFAULT NULL,\n" +
                    "  serie smallint(2) DEFAULT NULL,\n" +
                    "  numero int(6) DEFAULT NULL,\n" +
                    "  data date DEFAULT NULL,\n" +
                    "  cod_clifor varchar(9) DEFAULT NULL,\n" +
                    "  num_crea_riga int(10) DEFAULT NULL,\n" +
                    "  trasformato tinyint(1) DEFAULT '0',\n" +
                    "  codice_articolo varchar(60) DEFAULT NULL,\n" +
                    "  qta decimal(22,5) DEFAULT '0.00000',\n" +
                    "  conf decimal(22,5) DEFAULT NULL,\n" +
                    "  cod_accisa varchar(20) DEFAULT NULL,\n" +
                    "  ordinamento int(100) DEFAULT '1'\n" +
                    ") ENGINE=InnoDB DEFAULT CHARSET=latin1;";
            strSQL.add(sql);
            // This request is sent with type "selectRS", not "select", and the result is not read,
            // so only the presence of "#ERR:" matters here.
            tipoSQL.add("selectRS");
            lenghtBidimensionalArray.add(0);

            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {

            }

        } catch (JSONException ex) {
            System.out.println(ex.toString());
        }
    }


    public String cancellaTrasp(JSONObject json,String tipoInvio) throws JSONException{
        JSONArray js = json.getJSONArray("lista");
        String id_trasmissione = FXMLDocumentController.util.sendCancTrasp(tipoInvio,json, "CancTrasSiRPV",String.valueOf(js.length()));
        // The transmission is checked only when the reply is neither an error nor empty. The raw
        // reply, including an error text, is still returned to the caller.
        if(!id_trasmissione.contains("#ERR") && id_trasmissione.equals("") == false) {
            verificaTrasmissione(tipoInvio,id_trasmissione,"CancTrasSiRPV");
        }
        return id_trasmissione;
    }

    public String cancellaSogg(JSONObject json,String tipoInvio) throws JSONException{
        JSONArray js = json.getJSONArray("lista");
        String id_trasmissione = FXMLDocumentController.util.sendCancSoggetto(tipoInvio,json, "CancSoggSiRPV",String.valueOf(js.length()));
        if(!id_trasmissione.contains("#ERR") && id_trasmissione.equals("") == false) {
            verificaTrasmissione(tipoInvio,id_trasmissione,"CancSoggSiRPV");
        }
        return id_trasmissione;
    }

    public String invioSogg(String tipooperazione,JSONObject json,String tipoInvio) throws JSONException{
        JSONArray js = json.getJSONArray("lista");
        String id_trasmissione = FXMLDocumentController.util.sendSoggetto(tipoInvio,tipooperazione,"SoggSiRPV", json,String.valueOf(js.length()));

        if(!id_trasmissione.contains("#ERR") && id_trasmissione.equals("") == false) {
            verificaTrasmissione(tipoInvio,id_trasmissione,"SoggSiRPV");
        }
        return id_trasmissione;
    }

    public String invioTrasp(String tipooperazione,JSONObject json,String tipoInvio) throws JSONException{

        JSONArray js = json.getJSONArray("lista");
        String id_trasmissione = FXMLDocumentController.util.sendTrasportatore(tipoInvio,tipooperazione,"TrasSiRPV", json,String.valueOf(js.length()));
        if(!id_trasmissione.contains("#ERR") && id_trasmissione.equals("") == false) {
            verificaTrasmissione(tipoInvio,id_trasmissione,"TrasSiRPV");
        }
        return id_trasmissione;
    }

    public String invioVigna(String tipooperazione,JSONObject json,String tipoInvio) throws JSONException{
        JSONArray js = json.getJSONArray("lista");
        String id_trasmissione = FXMLDocumentController.util.sendVigne(tipoInvio,tipooperazione,"VigneSiRPV", json,String.valueOf(js.length()));
        if(!id_trasmissione.contains("#ERR") && id_trasmissione.equals("") == false) {
            verificaTrasmissione(tipoInvio,id_trasmissione,"VigneSiRPV");
        }
        return id_trasmissione;
    }

    public List<String> getCodiciSoggSIAN(String tipo) throws JSONException{
        List<String> listas = new ArrayList<String>();

        String data_select = "";
        // Any tipo containing "test", ignoring case, goes to the test service. Every other value
        // goes to the real service.
        if(tipo.toLowerCase().contains("test"))
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"TESTVisSoggSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF);
        else
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"VisSoggSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF);

        if(!data_select.contains("#ERR:")){
            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            String messaggio = rec.get("messaggio").toString();

            // getJSONArray throws when "lista" is missing, so the null check below never fires on
            // that path.
            JSONArray lista = rec.getJSONArray("lista");
            String codiceSogg ="";
            if(lista!=null){
                int ch = 0;
                for(int j=0;j<lista.length();j++){

                    JSONObject obj = lista.getJSONObject(j);
                    codiceSogg = obj.getString("codice");

                    listas.add(codiceSogg);
                }
            }
        }
        return listas;
    }

    public List<String> getCodiciTraspSIAN(String tipo) throws JSONException{
        List<String> listas = new ArrayList<String>();

        String data_select = "";
        // The rule here is the reverse of getCodiciSoggSIAN: only a tipo containing "REALE" goes
        // to the real service, and everything else goes to the test one.
        if(tipo.toUpperCase().contains("REALE"))
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"VisTrasSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF+"#@");
        else
            data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"TESTVisTrasSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF+"#@");

        if(!data_select.contains("#ERR:")){
            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            String messaggio = rec.get("messaggio").toString();

            JSONArray lista = rec.getJSONArray("lista");
            String codiceSogg ="";
            if(lista!=null){
                int ch = 0;
                for(int j=0;j<lista.length();j++){

                    JSONObject obj = lista.getJSONObject(j);
                    codiceSogg = obj.getString("codice");

                    listas.add(codiceSogg);
                }
            }
        }
        return listas;
    }

    /**
     * Returns true only when the server reply has no "#ERR:" and parses as a JSON object.
     * nrinviitot is not used. The empty field between the two "#@" separators is part of the
     * request format.
     */
    public boolean generaNumeroProgressivo(JSONObject json,String nrinviitot) throws JSONException{
        String request = "";
        boolean ret = false;
        request = "generaProgressivoOperSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF+"#@"+FXMLDocumentController.GLOBAL_CODCOMM+"#@#@"+json.toString();
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,request);
        if(!data_select.contains("#ERR:")){
            JSONObject rec = new JSONObject(data_select);
            ret = true;
        }
        return ret;
    }

    public String sendOperazioniProva(String tipoInvio, String tipooperazione, String operazione, JSONObject json,String nrinviitot,boolean creaFile) throws JSONException{
        String request = "";
        String id_trasmissione = "";
        // Only an exact "REALE", ignoring case, selects the real service. Any other value sends to
        // the test one.
        if(tipoInvio.toUpperCase().equals("REALE"))
            request = "sendOperSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF+"#@"+FXMLDocumentController.GLOBAL_CODCOMM+"#@"+tipooperazione+"#@"+json.toString()+"#@"+String.valueOf(creaFile);
        else
            request = "TESTsendOperSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF+"#@"+FXMLDocumentController.GLOBAL_CODCOMM+"#@"+tipooperazione+"#@"+json.toString()+"#@"+String.valueOf(creaFile);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,request);
        if(!data_select.contains("#ERR:")){
            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            id_trasmissione = rec.get("idTrasmissione").toString();

            // A successful send is recorded with insertInvio. On an error, the error text itself
            // is returned in place of the transmission id.
            insertInvio(id_trasmissione,codice,"",tipoInvio,operazione,nrinviitot,"",null);
        }else{
            id_trasmissione = data_select;
        }
        return id_trasmissione;
    }

    /**
     * Builds {"lista":[{"id":...},...]} in list order. An empty list gives an empty "lista" array.
     */
    public JSONObject makeJSONOperIDS(List<String> lista) throws JSONException{

        JSONObject mainObj = new JSONObject();
        JSONArray arrayGeneral = new JSONArray();
        for(int i=0;i<lista.size();i++){
            JSONObject objTestata = new JSONObject();

            objTestata.put("id", lista.get(i));
            arrayGeneral.put(objTestata);

        }
        mainObj.put("lista", arrayGeneral);
        return mainObj;
    }

    /**
     * True when any matching system_information row has mdlcnf above zero. It is false when there
     * are no rows or the server replies with an error. A non-numeric value throws
     * NumberFormatException.
     */
    public boolean getModuloConf(String azienda, String icqrf) throws JSONException {
        boolean ret = false;
        List <String>tipo=new ArrayList<String>();
        List <String>strSQL=new ArrayList<String>();
        List <Boolean>last_ID=new ArrayList<Boolean>();

        tipo.add("select");
        String res = "";
        String sql = "SELECT mdlcnf FROM system_information  WHERE azienda='"+escapeSqlString(azienda)+"' AND icqrf='"+escapeSqlString(icqrf)+"' ";
        strSQL.add(sql);
        last_ID.add(false);

        String strd =  FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strd);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i=0;i<arrayJson.length();i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String  mdlcnf = onj.get("mdlcnf").toString();

                    if(Integer.parseInt(mdlcnf) > 0)
                        ret = true;
                }
            }
        } else
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        return ret;
    }

    /**
     * Same rule as getModuloConf, but for the mdlvv column.
     */
    public boolean getModuloMVV(String azienda, String icqrf) throws JSONException {
        boolean ret = false;
        List <String>tipo=new ArrayList<String>();
        List <String>strSQL=new ArrayList<String>();
        List <Boolean>last_ID=new ArrayList<Boolean>();

        tipo.add("select");
        String res = "";
        String sql = "SELECT mdlvv FROM system_information  WHERE azienda='"+escapeSqlString(azienda)+"' AND icqrf='"+escapeSqlString(icqrf)+"' ";
        strSQL.add(sql);
        last_ID.add(false);

        String strd =  FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strd);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i=0;i<arrayJson.length();i++) {
                    JSONObject onj = arrayJson.getJSONObject(i);
                    String  mdlvv = onj.get("mdlvv").toString();

                    if(Integer.parseInt(mdlvv) > 0)
                        ret = true;
                }
            }
        } else
            Wbs.log.error("Class:GeneraSoggetti - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + data_select);
        return ret;
    }

    private static String escapeSqlString(String value) {
        // Escapes backslash before doubling quotes so the backslashes added for quotes are not
        // escaped again; e.g. O'Neil becomes O''Neil and a\' becomes a\\''. A null value becomes
        // the literal text "null", not SQL NULL.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    private static String quoteSqlIdentifier(String name) {
        // Wraps the name in backticks and doubles any backtick inside it, so a name like a`b
        // becomes `a``b` and stays one identifier. A null name becomes `null`.
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }
}
