package vin.Uility;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import javafx.collections.ObservableList;
import org.apache.commons.lang3.SystemUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.controller.FXMLDocumentController;

public class Utility {

    Sk1SrvCommunicator sk1Comm=new Sk1SrvCommunicator();
    JsonUtils jsonUtil= new JsonUtils();
    
    //Parsa la data in formato stringa e restituisce un oggetto data
    public Date parseStringToDate(String string) throws ParseException {
        // Expects slashes, for example "2024/03/15"; text with dashes throws ParseException.
        // Locale.ENGLISH only affects names, which this all-numeric pattern does not use.
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        Date date = format.parse(string);

        return date;
    }

    //Formatta un oggetto data in una stringa yyyy-MM-dd
    public String parseDateToStringEngland(Date today) {
        // Uses dashes, the same pattern the date checks and conversions below parse, so its output
        // can be passed back to them.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String reportDate = df.format(today);

        return reportDate;
    }   
    
    //Restituisce il separatore di percorso del sistema operativo
    public String getPathSO(){
       // SystemUtils decides from the os.name system property; every non-Windows system gets "/".
       boolean isWindows = SystemUtils.IS_OS_WINDOWS;
        String br="";
        if(isWindows)
            br="\\";
        else
            br="/";
        return br;
    }
    
    //Verifica se la data indicata coincide con la data dell'operazione salvata
    public boolean checkIFSameDate(int id_oper,String data) throws JSONException, ParseException{
        boolean ret=false;
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String strJson="";
        String data_select="";
        lastID.add(false);
        String data_oper="";
        tipoSQL.add("select");
        // id_oper is an int, so joining it straight into the SQL text can only produce digits and
        // a sign.
        strSQL.add("SELECT data_oper FROM c_operazioni WHERE id="+id_oper);
         strJson=this.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
            // A server reply holding "#ERR:" leaves ret false, so a failed request looks the same
            // as a different date.
            if(data_select.contains("#ERR:")){
            }
            else{
                JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
                // If several rows come back, only the last data_oper is kept, since each pass
                // overwrites the previous value.
                for(int i=0;i<arrayJson.length();i++){
                    JSONObject obj=arrayJson.getJSONObject(i);
                    data_oper=obj.getString("data_oper");
                }
                // No rows, or an empty data_oper, leaves ret false, so an operation that does not
                // exist never counts as the same date.
                if(!data_oper.equals("")){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // Both strings must be in yyyy-MM-dd form; SimpleDateFormat is lenient by
                    // default, so "2024-02-30" is accepted and rolls over to a March date instead
                    // of failing.
                    Date date_nuova = sdf.parse(data);
                    Date date_vecchia = sdf.parse(data_oper);
                    // Both dates are parsed with the same pattern and time zone, so two equal day
                    // strings give equal Date values at midnight.
                    if(date_nuova.equals(date_vecchia)){
                        ret=true;
                    }
                }
                else{
                    ret=false;
                }
        }
        
        return ret;
    }
    /**
     * Appends to the list passed in, not to a copy, and returns that same list, so calling twice
     * without clearing adds the rows twice.
     */
    public ObservableList<CodiceDescrizione> EsoneroDerogaComboBox(ObservableList<CodiceDescrizione> obs) throws JSONException {
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String strJson="";
        String data_select="";
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT codice,descrizione FROM sian_t_causale_obbligo_deroga");
        strJson=this.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
            // On a server error the list is returned unchanged, with no empty first entry.
            if(data_select.contains("#ERR:")){
            }
            else{
                // A null entry is added first so the combo box has an empty choice before the
                // server rows; it is added only when the request did not fail.
                obs.add(null);
                JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0;i<arrayJson.length();i++){
                    JSONObject obj=arrayJson.getJSONObject(i);
                    String codice=obj.getString("codice");
                    String valore=obj.getString("descrizione");
                    
                    obs.add(new CodiceDescrizione(codice,valore));
                }
            }
        return obs;
    }
    
    public HashMap getParametersBelbezo() throws FileNotFoundException, IOException, URISyntaxException, JSONException {
        HashMap list = new HashMap();
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String strJson = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        boolean collegamento_mexal = false;
        boolean collegamento_imb_mexal = false;
        boolean invio_vasche_sian = false;
        boolean invio_lotti_sian = false;
        boolean produzione_mexal = false;
        boolean gestione_vasche = false;
        boolean kg_roundup = false;
        lastID.add(false);
        tipoSQL.add("select");
        // The company code is the only value put inside quotes in this query, so it goes through
        // escapeSqlLiteral before being joined into the SQL text.
        strSQL.add("SELECT codice,valore FROM gen_ini WHERE azienda='" + escapeSqlLiteral(FXMLDocumentController.GLOBAL_AZIENDA) + "' ");
        strJson = this.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        // This method uses the communicator and JSON helper held statically by
        // FXMLDocumentController, while getParameters uses the fields of this instance.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // A reply holding "[]" anywhere is treated as empty, so the returned map stays empty and
        // callers get null for every key.
        if (!data_select.contains("#ERR:") && !data_select.contains("[]")) {

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                String codice = obj.getString("codice");
                String valored = obj.getString("valore");
                String h = "";
                if (codice.equals("RICERCA_BELBEZO_MEXAL")) {
                    // valore must be an integer text: "1" gives true and any other number, for
                    // example "0" or "2", gives false, while a non-numeric value throws
                    // NumberFormatException and stops the whole load.
                    if (Integer.parseInt(valored) == 1) {
                        list.put("RICERCA_BELBEZO_MEXAL", true);
                    } else {
                        list.put("RICERCA_BELBEZO_MEXAL", false);
                    }
                }else if (codice.equals("RICERCA_CLIENTI_DUEM")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("RICERCA_CLIENTI_DUEM", true);
                    } else {
                        list.put("RICERCA_CLIENTI_DUEM", false);
                    }
                }
                else if (codice.equals("PRENDI_CIVICO_INDIRIZZO")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("PRENDI_CIVICO_INDIRIZZO", true);
                    } else {
                        list.put("PRENDI_CIVICO_INDIRIZZO", false);
                    }
                }
                else if (codice.equals("ORA_AVANTI_ORASPED")) {
                        list.put("ORA_AVANTI_ORASPED",valored);
                }
                else if (codice.equals("CODICE_CAMBIO_LCONS_ACC")) {
                        list.put("CODICE_CAMBIO_LCONS_ACC",valored);
                }
                 else if (codice.equals("PRENDI_LPAESE_MEXAL")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("PRENDI_LPAESE_MEXAL", true);
                    } else {
                        list.put("PRENDI_LPAESE_MEXAL", false);
                    }
                }
                 else if (codice.equals("CALCOLO_R_ACCISA_4")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("CALCOLO_R_ACCISA_4", true);
                    } else {
                        list.put("CALCOLO_R_ACCISA_4", false);
                    }
                }
                
               
            }
        }
        return list;
    }
    //Separa l'indirizzo dal numero civico usando il separatore indicato
    public HashMap getIndirizzoANDNumeroCivicoFromRow(String tpx,String value) throws FileNotFoundException, IOException, URISyntaxException, JSONException {
        HashMap<String,String> ret=new HashMap();
        // tpx is a regular expression, not plain text, so separators like "." or "|" need
        // escaping; the limit of -1 keeps trailing empty pieces, so "Via Roma," split on "," gives
        // an empty numero_civico.
        String [] stroi=value.split(tpx,-1);
        // With more than one piece, only the first and the last are kept: "Via Roma, 5, int 2"
        // split on "," gives indirizzo "Via Roma" and numero_civico " int 2", dropping the middle
        // piece and leaving leading spaces in place.
        if(stroi.length>1){
            ret.put("indirizzo", stroi[0]);
            ret.put("numero_civico", stroi[stroi.length-1]);
        }
        else{
            // When the separator is not found, the whole value becomes the address and the street
            // number is empty rather than null.
            ret.put("indirizzo", value);
            ret.put("numero_civico", "");
        }
        return ret;
    }
    public HashMap getParameters() throws FileNotFoundException, IOException, URISyntaxException, JSONException {
        HashMap list = new HashMap();
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String strJson = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        strSQL = new ArrayList<String>();
        tipoSQL = new ArrayList<String>();
        lastID = new ArrayList<Boolean>();
        boolean collegamento_mexal = false;
        boolean collegamento_imb_mexal = false;
        boolean invio_vasche_sian = false;
        boolean invio_lotti_sian = false;
        boolean produzione_mexal = false;
        boolean gestione_vasche = false;
        boolean kg_roundup = false;
        lastID.add(false);
        tipoSQL.add("select");
        // IFNULL turns NULL columns into empty strings so getString does not fail on a missing
        // value; an empty valore on a flag code still makes Integer.parseInt throw
        // NumberFormatException.
        strSQL.add("SELECT IFNULL(codice,'') AS codice,IFNULL(valore,'') AS valore FROM gen_ini WHERE azienda='" + escapeSqlLiteral(FXMLDocumentController.GLOBAL_AZIENDA) + "' ");
        strJson = this.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The same empty-reply check as in getParametersBelbezo: on an error or an empty result the
        // map comes back with no keys, and a missing flag reads as null rather than false.
        if (!data_select.contains("#ERR:") && !data_select.contains("[]")) {

            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            // If gen_ini holds the same codice twice, the later row overwrites the earlier one in
            // the map; codes not listed in this chain are skipped.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                String codice = obj.getString("codice");
                String valored = obj.getString("valore");
                String h = "";
                if (codice.equals("MEXAL_COLLEGAMENTO")) {
                    // Every flag in this chain follows the same rule: only the integer 1 maps to
                    // true, and a non-integer valore throws and leaves the rest of the rows
                    // unread.
                    if (Integer.parseInt(valored) == 1) {
                        list.put("MEXAL_COLLEGAMENTO", true);
                    } else {
                        list.put("MEXAL_COLLEGAMENTO", false);
                    }
                }else if (codice.equals("GESTISCI_AUTO_CERT_ETIC")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("GESTISCI_AUTO_CERT_ETIC", true);
                    } else {
                        list.put("GESTISCI_AUTO_CERT_ETIC", false);
                    }
                }
                 else if (codice.equals("CONTROLLO_SOLO_SFIMEST")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("CONTROLLO_SOLO_SFIMEST", true);
                    } else {
                        list.put("CONTROLLO_SOLO_SFIMEST", false);
                    }
                }
                else if (codice.equals("MEXAL_COLLEGAMENTO_PRODOTTO_CONF")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("MEXAL_COLLEGAMENTO_PRODOTTO_CONF", true);
                    } else {
                        list.put("MEXAL_COLLEGAMENTO_PRODOTTO_CONF", false);
                    }
                } else if (codice.equals("WBS_MEXAL_LOTTI")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("WBS_MEXAL_LOTTI", true);
                    } else {
                        list.put("WBS_MEXAL_LOTTI", false);
                    }
                } else if (codice.equals("RICHIESTA_DOCMEXAL_MODIFICA")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("RICHIESTA_DOCMEXAL_MODIFICA", true);
                    } else {
                        list.put("RICHIESTA_DOCMEXAL_MODIFICA", false);
                    }
                } else if (codice.equals("MEXAL_PRODUZIONE")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("MEXAL_PRODUZIONE", true);
                    } else {
                        list.put("MEXAL_PRODUZIONE", false);
                    }
                } else if (codice.equals("SIAN_INVIO_VASI")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("SIAN_INVIO_VASI", true);
                    } else {
                        list.put("SIAN_INVIO_VASI", false);
                    }
                } else if (codice.equals("OBBL_TITOLO_ALCOL_POT_MVV")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("OBBL_TITOLO_ALCOL_POT_MVV", true);
                    } else {
                        list.put("OBBL_TITOLO_ALCOL_POT_MVV", false);
                    }
                } else if (codice.equals("OBBL_TITOLO_ALCOL_TOT_MVV")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("OBBL_TITOLO_ALCOL_TOT_MVV", true);
                    } else {
                        list.put("OBBL_TITOLO_ALCOL_TOT_MVV", false);
                    }
                } else if (codice.equals("OBBL_TITOLO_ALCOL_EFF_MVV")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("OBBL_TITOLO_ALCOL_EFF_MVV", true);
                    } else {
                        list.put("OBBL_TITOLO_ALCOL_EFF_MVV", false);
                    }
                } else if (codice.equals("BLOCCO_15_ART_OPER")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("BLOCCO_15_ART_OPER", true);
                    } else {
                        list.put("BLOCCO_15_ART_OPER", false);
                    }
                } else if (codice.equals("SIAN_INVIO_LOTTI")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("SIAN_INVIO_LOTTI", true);
                    } else {
                        list.put("SIAN_INVIO_LOTTI", false);
                    }
                } else if (codice.equals("GESTIONE_VASCHE")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("GESTIONE_VASCHE", true);
                    } else {
                        list.put("GESTIONE_VASCHE", false);
                    }
                } else if (codice.equals("INVIO_SOGG_MVV")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("INVIO_SOGG_MVV", true);
                    } else {
                        list.put("INVIO_SOGG_MVV", false);
                    }
                } else if (codice.equals("KG_ROUNDUP")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("KG_ROUNDUP", true);
                    } else {
                        list.put("KG_ROUNDUP", false);
                    }
                } else if (codice.equals("IMBO_DALAB")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("IMBO_DALAB", true);
                    } else {
                        list.put("IMBO_DALAB", false);
                    }
                } else if (codice.equals("MEXAL_INVIO_LOTTI_SCARICO")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("MEXAL_INVIO_LOTTI_SCARICO", true);
                    } else {
                        list.put("MEXAL_INVIO_LOTTI_SCARICO", false);
                    }
                } else if (codice.equals("WBS_SHOW_LISTE_OPERAZIONI")) {
                    // This entry is stored as an Integer rather than a Boolean, so callers must
                    // cast it to Integer; the other non-flag entries are kept as raw strings.
                    list.put("WBS_SHOW_LISTE_OPERAZIONI", Integer.parseInt(valored));
                } else if (codice.equals("DESCR_AUTOMATICA_ARTICOLI_17P")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("DESCR_AUTOMATICA_ARTICOLI_17P", true);
                    } else {
                        list.put("DESCR_AUTOMATICA_ARTICOLI_17P", false);
                    }
                }
                 else if (codice.equals("RICERCA_BELBEZO_MEXAL")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("RICERCA_BELBEZO_MEXAL", true);
                    } else {
                        list.put("RICERCA_BELBEZO_MEXAL", false);
                    }
                } 
                else if (codice.equals("RAGGRUPPA_ARTICOLI_OC")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("RAGGRUPPA_ARTICOLI_OC", true);
                    } else {
                        list.put("RAGGRUPPA_ARTICOLI_OC", false);
                    }
                }
                else if (codice.equals("VNF_CANTINESOCIALI")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("VNF_CANTINESOCIALI", true);
                    } else {
                        list.put("VNF_CANTINESOCIALI", false);
                    }
                }
                else if (codice.equals("VNF_CREA_ARTICOLI_MEXAL")) {
                    if (Integer.parseInt(valored) == 1) {
                        list.put("VNF_CREA_ARTICOLI_MEXAL", true);
                    } else {
                        list.put("VNF_CREA_ARTICOLI_MEXAL", false);
                    }
                }
                else if (codice.equals("VNF_DATAOPER_PLUS_SVIN_ROSSO")) {
                        // The VNF_* and SIGLA_* entries are stored as the unparsed string from
                        // gen_ini, so any number conversion is left to whoever reads the map.
                        list.put("VNF_DATAOPER_PLUS_SVIN_ROSSO", valored);
                }
                 else if (codice.equals("VNF_DATAOPER_PLUS_SFEC_ROSSO")) {
                        list.put("VNF_DATAOPER_PLUS_SFEC_ROSSO", valored);
                }
                else if (codice.equals("VNF_PERCRASPI_PIGI_ROSSO")) {
                        list.put("VNF_PERCRASPI_PIGI_ROSSO", valored);
                }
                else if (codice.equals("VNF_PERCVINACCE_PIGI_ROSSO")) {
                        list.put("VNF_PERCVINACCE_PIGI_ROSSO", valored);
                }
                else if (codice.equals("VNF_PERCFECCE_SVIN_ROSSO")) {
                        list.put("VNF_PERCFECCE_SVIN_ROSSO", valored);
                }
                 else if (codice.equals("VNF_PERCVINACCE_SVIN_ROSSO")) {
                        list.put("VNF_PERCVINACCE_SVIN_ROSSO", valored);
                }
                else if (codice.equals("VNF_PERCFECCE_SFEC_ROSSO")) {
                        list.put("VNF_PERCFECCE_SFEC_ROSSO", valored);
                }
                 else if (codice.equals("VNF_DATAOPER_PLUS_SVIN_BIANCO")) {
                        list.put("VNF_DATAOPER_PLUS_SVIN_BIANCO", valored);
                }
                 else if (codice.equals("VNF_DATAOPER_PLUS_SFEC_BIANCO")) {
                        list.put("VNF_DATAOPER_PLUS_SFEC_BIANCO", valored);
                }
                else if (codice.equals("VNF_PERCRASPI_PIGI_BIANCO")) {
                        list.put("VNF_PERCRASPI_PIGI_BIANCO", valored);
                }
                else if (codice.equals("VNF_PERCVINACCE_PIGI_BIANCO")) {
                        list.put("VNF_PERCVINACCE_PIGI_BIANCO", valored);
                }
                else if (codice.equals("VNF_PERCFECCE_SVIN_BIANCO")) {
                        list.put("VNF_PERCFECCE_SVIN_BIANCO", valored);
                }
                 else if (codice.equals("VNF_PERCVINACCE_SVIN_BIANCO")) {
                        list.put("VNF_PERCVINACCE_SVIN_BIANCO", valored);
                }
                else if (codice.equals("VNF_PERCFECCE_SFEC_BIANCO")) {
                        list.put("VNF_PERCFECCE_SFEC_BIANCO", valored);
                }
                else if (codice.equals("VNF_DATAOPER_PLUS_SVIN_ROSATO")) {
                        list.put("VNF_DATAOPER_PLUS_SVIN_ROSATO", valored);
                }
                 else if (codice.equals("VNF_DATAOPER_PLUS_SFEC_ROSATO")) {
                        list.put("VNF_DATAOPER_PLUS_SFEC_ROSATO", valored);
                }
                else if (codice.equals("VNF_PERCRASPI_PIGI_ROSATO")) {
                        list.put("VNF_PERCRASPI_PIGI_ROSATO", valored);
                }
                else if (codice.equals("VNF_PERCVINACCE_PIGI_ROSATO")) {
                        list.put("VNF_PERCVINACCE_PIGI_ROSATO", valored);
                }
                else if (codice.equals("VNF_PERCFECCE_SVIN_ROSATO")) {
                        list.put("VNF_PERCFECCE_SVIN_ROSATO", valored);
                }
                 else if (codice.equals("VNF_PERCVINACCE_SVIN_ROSATO")) {
                        list.put("VNF_PERCVINACCE_SVIN_ROSATO", valored);
                }
                else if (codice.equals("VNF_PERCFECCE_SFEC_ROSATO")) {
                        list.put("VNF_PERCFECCE_SFEC_ROSATO", valored);
                }
                 else if (codice.equals("SIGLA_WBS_MEXAL_SC")) {
                     list.put("SIGLA_WBS_MEXAL_SC", valored);
                }
                 else if (codice.equals("SIGLA_WBS_MEXAL_CR")) {
                     list.put("SIGLA_WBS_MEXAL_CR", valored);
                }

            }
        }
        return list;
    }

    public String AnnoMeseGiornoTOGiornoMeseAnno(String currentDate) throws ParseException {
        String dataStr = "";
        // Null or empty input returns an empty string instead of throwing, so blank date fields
        // can be shown as they are.
        if (currentDate != null && !currentDate.equals("")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date tempDate = simpleDateFormat.parse(currentDate);

            // Example: "2024-03-15" becomes "15/03/2024".
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            dataStr = outputDateFormat.format(tempDate);
        }
        return dataStr;
    }

    //Rende il valore utilizzabile all'interno di una stringa SQL delimitata da apici
    private static String escapeSqlLiteral(Object value) {
        // String.valueOf turns a null company code into the text "null", so the WHERE clause then
        // matches the literal company "null" and no exception is thrown.
        String s = String.valueOf(value);
        // Backslashes are doubled first so the backslashes that appear when quotes are doubled are
        // not doubled again; a single quote becomes two quotes, so "l'olio" becomes "l''olio" and
        // cannot close the surrounding quoted literal.
        return s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Unlike the reverse conversion, null or empty input is not checked here: parse throws, for
     * example ParseException on "", so callers must pass a date in dd/MM/yyyy form.
     */
    public String GiornoMeseAnnoToAnnoMeseGiorno(String currentDate) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date tempDate = simpleDateFormat.parse(currentDate);

        // Example: "15/03/2024" becomes "2024-03-15", ready for the yyyy-MM-dd comparisons above.
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dataStr = outputDateFormat.format(tempDate);
        return dataStr;
    }
    
    
}
