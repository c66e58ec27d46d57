package vin.Uility;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Wbs;
import vin.controller.FXMLDocumentController;

public class Utility {

    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();

    /**
     * Metodo che invia un documento a MEXAL con le righe dei prodotti indicati
     */
    public String createDocMX(String data_oper, List<Double> qta, List<String> cod_prod,
        String sigla, String tipo_mov, String nota, List<String> lotto_cod, List<String> iva_prod,
        List<Double> lotto_cod_qta, int id_oper, boolean collegamento_wbsmexallotti, boolean mexal_dbp,
        String cod_cli, String magazzino,String numero_) throws JSONException, IOException, IOException {

        String res="";
        int cod_pag=1;
        int tipo_put=1;
        double serie=1;
        // numero_ and magazzino must parse as numbers; a non-numeric or null value throws before
        // anything is sent.
        double numero=Double.parseDouble(numero_);
        int cod_causale=0;
        double mag_da=Double.parseDouble(magazzino);
        double mag_a=0;
        String sotto_az=FXMLDocumentController.GLOBAL_SOTTOAZZ;
        int stampa=0;

        List<HashMap<String,String>> map = new ArrayList<>();
        HashMap<String,String> mapper = new HashMap<>();

        String codice="",lotto="",lotto_qta="0",um="",descrizione="",prz="0";
        String note=nota;

        // cod_prod drives the loop, so qta, iva_prod and, when lots are linked, lotto_cod and
        // lotto_cod_qta must have at least as many entries, or get(i) throws
        // IndexOutOfBoundsException.
        for(int i=0;i<cod_prod.size();i++){

            if(mexal_dbp){
                // With mexal_dbp set, the lines for this product come from DBP and replace the
                // list built so far; the lot lists and iva_prod are not read in this branch.
                map=DBP(cod_prod.get(i),qta.get(i));
            }else{
                if(collegamento_wbsmexallotti){
                    lotto=lotto_cod.get(i);
                    // The lot quantity goes out as Double.toString text, so 12 becomes "12.0".
                    lotto_qta=lotto_cod_qta.get(i).toString();
                }else{
                    lotto="";
                    lotto_qta="0";
                }

                // A fresh map per row is needed because the list keeps references; reusing one map
                // would make every row show the last product's values.
                mapper = new HashMap<>();
                mapper.put("tipo_riga","R");
                mapper.put("cod_art",(cod_prod.get(i)));
                mapper.put("descrizione",descrizione);
                mapper.put("sconto","0");
                mapper.put("riga_desc","");
                mapper.put("um",um);
                mapper.put("iva",iva_prod.get(i));
                mapper.put("prz",prz);
                mapper.put("qta",(qta.get(i).toString()));
                // The warehouse numbers are sent as double text, so magazzino "3" becomes "3.0" in
                // magr_da and magr_a.
                mapper.put("magr_da",String.valueOf(mag_da));
                mapper.put("magr_a",String.valueOf(mag_a));
                mapper.put("lotto",lotto);
                mapper.put("lotto_qta",lotto_qta);
                mapper.put("controp_articolo","");
                mapper.put("controp_iva","");
                map.add(mapper);
            }
        }

        String ret=sk1Comm.putDocDBMXS(tipo_mov,tipo_put, sigla, serie, numero, data_oper, cod_causale,
        cod_cli, note, mag_da, mag_a, cod_pag, sotto_az, map, stampa);

        // Any reply containing "#ERR" is returned unchanged to the caller; otherwise the caller
        // gets sigla|serie|returned number|date|movement|causale|warehouse.
        if(!ret.contains("#ERR")){
            // serie and mag_da are doubles, so with sigla "BC", reply "15", date "2024-01-10",
            // tipo_mov "S" and warehouse 3 the result is "BC|1.0|15|2024-01-10|S|0|3.0".
            String sty=sigla+"|"+serie+"|"+ret+"|"+data_oper+"|"+tipo_mov+"|"+cod_causale+"|"+mag_da;
            res=sty;
        }else{
            res=ret;
        }

        return res;
    }

    /**
     * Metodo che invia un documento a MEXAL con le righe dei prodotti indicati,
     * usando la serie passata
     */
    public String createDocMXBelbezo(String data_oper, List<Double> qta, List<String> cod_prod,
            String sigla, String tipo_mov, String nota, List<String> lotto_cod,List<String> iva_prod,
            List<Double> lotto_cod_qta, int id_oper, boolean collegamento_wbsmexallotti, boolean mexal_dbp,
            String cod_cli, String magazzino, String numero_,double serie) throws JSONException, IOException, IOException {

        String res="";
        int cod_pag=1;
        int tipo_put=1;
        double numero=Double.parseDouble(numero_);
        int cod_causale=0;
        double mag_da=Double.parseDouble(magazzino);
        double mag_a=0;
        String sotto_az=FXMLDocumentController.GLOBAL_SOTTOAZZ;
        int stampa=0;

        List<HashMap<String,String>> map = new ArrayList<>();
        HashMap<String,String> mapper = new HashMap<>();

        String codice="",lotto="",lotto_qta="0",um="",descrizione="",prz="0";
        String note=nota;

        for(int i=0;i<cod_prod.size();i++){

            if(mexal_dbp){
                map=DBP(cod_prod.get(i),qta.get(i));
            }else{
                if(collegamento_wbsmexallotti){
                    lotto=lotto_cod.get(i);
                    lotto_qta=lotto_cod_qta.get(i).toString();
                }else{
                    lotto="";
                    lotto_qta="0";
                }

                mapper = new HashMap<>();
                mapper.put("tipo_riga","R");
                mapper.put("cod_art",(cod_prod.get(i)));
                mapper.put("descrizione",descrizione);
                mapper.put("sconto","0");
                mapper.put("riga_desc","");
                mapper.put("um",um);
                mapper.put("iva",iva_prod.get(i));
                mapper.put("prz",prz);
                mapper.put("qta",(qta.get(i).toString()));
                mapper.put("magr_da",String.valueOf(mag_da));
                mapper.put("magr_a",String.valueOf(mag_a));
                mapper.put("lotto",lotto);
                mapper.put("lotto_qta",lotto_qta);
                mapper.put("controp_articolo","");
                mapper.put("controp_iva","");
                map.add(mapper);
            }
        }

        String ret=sk1Comm.putDocDBMXS(tipo_mov,tipo_put, sigla, serie, numero, data_oper, cod_causale,
            cod_cli, note, mag_da, mag_a, cod_pag, sotto_az, map, stampa);

        if(!ret.contains("#ERR")){
            // With serie 2 and cod_cli "C01" the string ends "...|2.0|...|3.0|C01".
            String sty=sigla+"|"+serie+"|"+ret+"|"+data_oper+"|"+tipo_mov+"|"+cod_causale+"|"+mag_da+"|"+cod_cli;
            res=sty;
        }else{
            res=ret;
        }

        return res;
    }

    /**
     * Metodo che invia un documento di trasferimento a MEXAL
     */
    public String createDocMXTrasf(String data_oper,String sigla_trasf, String sigla, String tipo_mov, String nota,
            String cod_cli, String magazzino, String numero, String serie) throws JSONException, IOException, IOException {

        String res="";
        int tipo_put=1;

        int cod_causale=0;

        String sotto_az=FXMLDocumentController.GLOBAL_SOTTOAZZ;
        String azienda=FXMLDocumentController.GLOBAL_AZIENDA;

        String note=nota;

        String ret=sk1Comm.putDocDBMXSTRASF(tipo_mov,tipo_put, sigla, serie, numero, data_oper,
                                            cod_cli, note, sotto_az, azienda, sigla_trasf);

        if(!ret.contains("#ERR")){
            // The double bar leaves an empty field between the reply and the warehouse, so readers
            // of this string must split on "|" keeping empty fields.
            res=ret+"||"+magazzino+"|"+cod_cli;
        }else{
            res=ret;
        }

        return res;
    }

    /**
     * Ottiene il JSONArray ordinato per la chiave specificata
     */
    public JSONArray getSortedJSONArray(JSONArray jsonArr, String keyforsort) throws JSONException {
        JSONArray sortedJsonArray = new JSONArray();
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();

        for (int i = 0; i < jsonArr.length(); i++) {
            jsonValues.add(jsonArr.getJSONObject(i));
        }

        // Both values are cast to String, so a numeric value under the key throws
        // ClassCastException instead of being compared.
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {

                String valA = new String();
                String valB = new String();
                try {
                    valA = (String) a.get(keyforsort);
                    valB = (String) b.get(keyforsort);
                }
                catch (JSONException e) {
                    // chiave mancante: si confrontano i valori letti fin qui
                }
                return valA.compareTo(valB);
            }
        });

        // The source length is reused because the sorted list holds exactly the same objects.
        for (int i = 0; i < jsonArr.length(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }
        return sortedJsonArray;
    }

    /**
     * Memorizza le informazioni sulle trasmissioni dei dettagli degli invii fatti
     */
    public boolean insertInvioSogg(String codice,String id_mvv,String id_trasmissione,
            String codice_errore,String messaggio_errore,String tipoInvio,
            String operazione) throws JSONException{

        boolean ret=false;

        List <String> tipo = new ArrayList <String>();
        List <String> strSQL = new ArrayList <String>();
        List <Boolean> last_ID=new ArrayList <Boolean> ();
        List <Integer> lengthSQL=new ArrayList <Integer> ();

        String [][] tipoval = new String [1][9];
        String [][] val = new String [1][9];

        tipo.add("insert");
        // tipoInvio picks the table by suffix, lowered to match table names; it must come from a
        // known set because it is concatenated into the SQL.
        String str="INSERT INTO gen_t_inviisogg"+tipoInvio.toLowerCase()+" (codice_soggetto,id_trasmissione,id_mvv,azienda,sotto_az,icqrf,codice_errore,messaggio_errore,operazione) VALUES (?,?,?,?,?,?,?,?,?) ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(9);

        tipoval[0][0]="string"; val[0][0]=codice;
        tipoval[0][1]="string"; val[0][1]=id_trasmissione;
        // id_mvv is sent typed as int, so it must be numeric text.
        tipoval[0][2]="int";    val[0][2]=id_mvv ;
        tipoval[0][3]="string"; val[0][3]=FXMLDocumentController.GLOBAL_AZIENDA ;
        tipoval[0][4]="string"; val[0][4]=FXMLDocumentController.GLOBAL_SOTTOAZZ;
        tipoval[0][5]="string"; val[0][5]=FXMLDocumentController.GLOBAL_ICQRF ;
        tipoval[0][6]="string"; val[0][6]=codice_errore;
        tipoval[0][7]="string"; val[0][7]=messaggio_errore;
        tipoval[0][8]="string"; val[0][8]=operazione;

        // The array widths must match the nine placeholders and lengthSQL, since the values are
        // bound by position.
        String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID,lengthSQL);

        // Success is decided only by the absence of "#ERR:" in the server reply; any other text
        // counts as stored.
        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strd);
        if(!data_select.contains("#ERR:")){
            ret=true;
        }

        return ret;
    }

    /**
     * Memorizza le informazioni sulle trasmissioni degli invii fatti
     */
    public boolean insertInvio(String id_trasmissione,String codice_errore,String messaggio_errore,
    String tipoInvio,String operazione,String nrinviitot,
    String numero_ricevutaacc, byte [] pdf ) throws JSONException{

        boolean ret=false;

        List <String> tipo = new ArrayList <String>();
        List <String> strSQL = new ArrayList <String>();
        List <Boolean> last_ID=new ArrayList <Boolean> ();
        List <Integer> lengthSQL=new ArrayList <Integer> ();

        String [][] tipoval = new String [1][13];
        String [][] val = new String [1][13];

        tipo.add("insert");
        String str="INSERT INTO gen_t_invii (id_trasmissione,azienda,sotto_az,icqrf,codice_errore,"
            + "messaggio_errore,operazione,datainvio,orainvio,ninviitot,tipo,numero_ricevutaacc,pdf) "
            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?) ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(13);

        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
        // The current time is formatted then parsed back, giving the ISO local time text sent in
        // orainvio.
        LocalTime time1 = LocalTime.parse(LocalTime.now().toString(), dateTimeFormatter);

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // LocalDate.toString already uses yyyy-MM-dd, so this parse always succeeds.
        LocalDate date = LocalDate.parse(LocalDate.now().toString(), formatter);

        tipoval[0][0]="string"; val[0][0]=id_trasmissione;
        tipoval[0][1]="string"; val[0][1]=FXMLDocumentController.GLOBAL_AZIENDA ;
        tipoval[0][2]="string"; val[0][2]=FXMLDocumentController.GLOBAL_SOTTOAZZ;
        tipoval[0][3]="string"; val[0][3]=FXMLDocumentController.GLOBAL_ICQRF ;
        tipoval[0][4]="string"; val[0][4]=codice_errore;
        tipoval[0][5]="string"; val[0][5]=messaggio_errore;
        tipoval[0][6]="string"; val[0][6]=operazione;
        tipoval[0][7]="date"; val[0][7]=date.toString();
        tipoval[0][8]="time"; val[0][8]=time1.toString();
        tipoval[0][9]="int"; val[0][9]=nrinviitot;
        // Stored upper case here, while insertInvioSogg lowers the same value for its table name.
        tipoval[0][10]="string"; val[0][10]=tipoInvio.toUpperCase();
        tipoval[0][11]="string"; val[0][11]=numero_ricevutaacc;
        tipoval[0][12]="blob";
        if(pdf!=null){
            // The PDF goes out as the text form of the byte array, for example "[37, 80, 68]", and
            // an absent PDF as an empty string.
            val[0][12]=Arrays.toString(pdf);
        }else{
            val[0][12]="";
        }

        String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID,lengthSQL);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strd);
        if(!data_select.contains("#ERR:")){
            ret=true;
        }

        return ret;
    }

    /**
     * Memorizza le informazioni sulle trasmissioni delle operazioni degli invii fatti
     */
    public boolean insertOperazioniInvio(String id_trasmissione,JSONObject json) throws JSONException{

        boolean ret=false;

        String[] res=new String[1];
        List<String> tipoSQL=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<Integer> ();
        List<Boolean> lastID=new ArrayList<Boolean> ();

        String str="";
        String data_select="";

        String [][] tipo_ins=null;
        String [][] valore=null;

        HashMap<Integer,String[]> ipos=new HashMap<Integer, String[]> ();
        HashMap<Integer,String[]> alores=new HashMap<Integer, String[]> ();
        int iterator=0;

        // The JSON must hold an array under "lista" whose objects each have an "id", or
        // JSONException is thrown.
        JSONArray ar = json.getJSONArray("lista");
        for (int i = 0; i < ar.length(); i++) {
            JSONObject obj = ar.getJSONObject(i);

            String id_oper=obj.get("id").toString();
            // insert_t_invii_opers fills the shared buffers of sqlUtil, which are copied right
            // after; the statement lists and the per-row value arrays must stay aligned by index.
            FXMLDocumentController.sqlUtil.insert_t_invii_opers(id_trasmissione, id_oper);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            // The iterator key keeps rows in the same order as the statements added to strSQL.
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

            iterator++;
        }

        tipo_ins=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

        // All operations go in one request, so one reply decides the result for the whole list.
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strd);
        if(!data_select.contains("#ERR:")){
            ret=true;
        }

        return ret;
    }

    /**
     * Cancella l'elemento nella tabella delle chiusure giacenza
     */
    public Boolean deleteChiusureGiacenzaWBS(String azienda, String dadata,
            String adata, String icqrf) throws JSONException {

        boolean ret=false;

        List<String> tipo = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List <Boolean> last_ID=new ArrayList <Boolean> ();

        tipo.add("delete");

        // gli apici nei valori vengono raddoppiati per non alterare la query
        String str = "DELETE FROM gen_t_chiusuragiacenze WHERE azienda='"+String.valueOf(azienda).replace("'", "''") +"' AND icqrf='"+ String.valueOf(icqrf).replace("'", "''")+"' "
                   + "AND dadata='"+ String.valueOf(dadata).replace("'", "''")+"' AND adata='"+ String.valueOf(adata).replace("'", "''")+"' ";

        strSQL.add(str);
        last_ID.add(false);

        String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, null, null, last_ID,null);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strd);
        if(!data_select.contains("#ERR:")){
            ret=true;
        }

        return ret;
    }

    /**
     * Inserisce le informazioni sulla chiusura giacenza effettuata, sostituendo
     * quella già presente per lo stesso periodo.
     */
    public boolean insertChiusureGiacenzaWBS(String codice, String messaggio, String stato, String azienda, String sotto_az,
        String icqrf, String utente,String dadata, String adata) throws JSONException{

        // Any row for the same company, register and period is removed first, so re-running a
        // closure replaces it; the delete's result is ignored and the insert runs anyway.
        deleteChiusureGiacenzaWBS(azienda, dadata, adata, icqrf);

        boolean ret=false;

        List <String> tipo = new ArrayList <String>();
        List <String> strSQL = new ArrayList <String>();
        List <Boolean> last_ID=new ArrayList <Boolean> ();
        List <Integer> lengthSQL=new ArrayList <Integer> ();

        // The arrays are sized 11 while only ten placeholders and ten values are used; lengthSQL
        // 10 tells the builder how many to read.
        String [][] tipoval = new String [1][11];
        String [][] val = new String [1][11];

        tipo.add("insert");
        String str="INSERT INTO gen_t_chiusuragiacenze (codice,messaggio,data,stato,azienda,sotto_az,icqrf,utente,dadata,adata) "
        + "VALUES (?,?,?,?,?,?,?,?,?,?) ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(10);

        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_TIME;
        LocalTime time1 = LocalTime.parse(LocalTime.now().toString(), dateTimeFormatter);

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate date = LocalDate.parse(LocalDate.now().toString(), formatter);

        tipoval[0][0]="string"; val[0][0]=codice;
        tipoval[0][1]="string"; val[0][1]=messaggio;
        tipoval[0][2]="date";   val[0][2]=date.toString() ;
        tipoval[0][3]="string"; val[0][3]=stato;
        tipoval[0][4]="string"; val[0][4]=azienda;
        tipoval[0][5]="string"; val[0][5]=sotto_az;
        tipoval[0][6]="string"; val[0][6]=icqrf;
        tipoval[0][7]="string"; val[0][7]=utente;
        // dadata and adata are sent as date values, so they must be in a date format the server
        // accepts.
        tipoval[0][8]="date"; val[0][8]=dadata;
        tipoval[0][9]="date"; val[0][9]=adata;

        String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipoval, val, last_ID,lengthSQL);

        String data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strd);
        if(!data_select.contains("#ERR:")){
            ret=true;
        }

        return ret;
    }

    /**
     * Sends a subject to the registry service and, on success, records the transmission with the
     * returned code and id.
     */
    public void sendSoggetto(int id_mvv, String stato_mvv, String cuaa, String tipo_pers, String nome,
            String cognome, String rag_soc, String codiceSoggetto, String indirizzo, String cap, String provincia,
            String comune, String stato, String tipo, String icqrfsogg, int flag_dest, String tipoInvio,
            String tipooperazione, String operazione) throws JSONException{

        String string="";

        // invio reale oppure di test, secondo tipoInvio
        if(tipoInvio.toUpperCase().equals("REALE")){
            // Fields are joined with "#@", so a value containing that sequence would shift every
            // later field.
            string="SoggSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"
            +FXMLDocumentController.GLOBAL_ICQRF+"#@"+tipooperazione+"#@"+cuaa+"#@"+tipo_pers+"#@"+nome+"#@"+cognome+"#@"
            +rag_soc+"#@"+codiceSoggetto+"#@"+indirizzo+"#@"+cap+"#@"+provincia+"#@"+comune+"#@"+stato+"#@"+tipo+"#@"+icqrfsogg+"#@"+flag_dest;
        }else{
            string="TESTSoggSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"
                +FXMLDocumentController.GLOBAL_ICQRF+"#@"+tipooperazione+"#@"+cuaa+"#@"+tipo_pers+"#@"+nome+"#@"+cognome+"#@"
                +rag_soc+"#@"+codiceSoggetto+"#@"+indirizzo+"#@"+cap+"#@"+provincia+"#@"+comune+"#@"+stato+"#@"+tipo+"#@"+icqrfsogg+"#@"+flag_dest;

        }

        String data_select=sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, string);

        if(!data_select.contains("#ERR:")){

            // A success reply must be JSON with "codice" and "id_trasmissione", or JSONException
            // reaches the caller.
            JSONObject rec=new JSONObject(data_select);
            String codice=rec.get("codice").toString();
            String id_trasmissione=rec.get("id_trasmissione").toString();

            // The returned codice is stored as the error code with an empty message.
            insertInvioSogg(codiceSoggetto,String.valueOf(id_mvv),id_trasmissione,codice,"",tipoInvio,operazione);
        }else{
            // A failed send is only logged; nothing is stored and no error reaches the caller.
            Wbs.log.error("Class:MVV-Speditore - "+FXMLDocumentController.GLOBAL_UTENTE+" - "+data_select);
        }

    }

}
