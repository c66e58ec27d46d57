package belbezo.controller.operazioni;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.fxml.Initializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the IE815 excise document. It rebuilds a saved document on the server from its
 * JSON form.
 */
public class Ie815Controller implements Initializable {

    /**
     * This is the progress dialog whose label receives the server reply at the end of update.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Each entry is one pipe-separated linked document that update stores as an mx row of the
     * header.
     */
    List<String> docsMX = null;
    
    // Reads the excise document from the JSON, queues the SQL that deletes its rows and
    // inserts them again, then sends the whole batch to the server.
    private void update(JSONObject daa, boolean forzata_accisa) throws JSONException{

        
        String progressivo_data = daa.get("progressivo_data").toString();
        String id = daa.get("id").toString();
        String tipo_mov = daa.get("tipo_mov").toString();
        String importo_accisa = daa.get("importo_accisa").toString();
        
        String codice_messaggio = daa.get("codice_messaggio").toString();
        String tipo_messaggio = daa.get("tipo_messaggio").toString();
        String numero_localedraftdaa = daa.get("numero_localedraftdaa").toString();
        String tipo_destinazione = daa.get("tipo_destinazione").toString();
        String responsabile_trasp = daa.get("responsabile_trasp").toString();
        String unitam_trasp = daa.get("unita_trasp").toString();
        String durata_trasp  = daa.get("durata_trasp").toString();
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
        String arc = daa.get("arc").toString();
        String nazione_accisa = daa.get("nazione_accisa").toString();
        String tipo_doc = daa.get("tipo_doc").toString();
        String tipologia_documento = "";
        // When the sender identifier is empty, tipologia_documento stays empty. When it equals the
        // current GLOBAL_ICQRF code, the document is SPEDITORE; any other non-empty code makes it
        // DESTINATARIO.
        if(!sped_codiceidentificativo.equals("")){
            if(FXMLDocumentController.GLOBAL_ICQRF.equals(sped_codiceidentificativo)){
                tipologia_documento = "SPEDITORE";
            } else {
                tipologia_documento = "DESTINATARIO";
            }
        }
        int iterator = 0;
        String res[] = new String[1];

            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";            
            
            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;
            HashMap<Integer, String[]> ipos = new HashMap<>();
            HashMap<Integer, String[]> alores = new HashMap<>();

            // Every sqlUtil call below refills sqlUtil.strSQL, tipoinsSQL, lengthSQL, lastID,
            // tipovaloreSQL and valoreSQL, and the five lines after it copy them out before the
            // next call. Those fields are read straight after each call, so a call that is not
            // followed by that copy block loses its statements from the batch. A copy block with
            // no call before it sends the previous statements twice.
            FXMLDocumentController.sqlUtil.delete_a_testata_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            // The old rows are deleted by the existing id before anything is inserted, so the
            // batch replaces the document rather than adding a second copy. These deletes are
            // queued, not run, and they execute in this order on the server.
            FXMLDocumentController.sqlUtil.delete_a_operazioni_mx(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            FXMLDocumentController.sqlUtil.delete_a_garanti_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            FXMLDocumentController.sqlUtil.delete_a_dau_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            FXMLDocumentController.sqlUtil.delete_a_traspdettagli_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            FXMLDocumentController.sqlUtil.delete_a_certificati_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            FXMLDocumentController.sqlUtil.delete_a_corpo_ie815(id);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            LocalDate data_oper = LocalDate.now();
            LocalTime ora_oper = LocalTime.now();
            // The time is zero-padded to HH:mm:ss, so 9:05:03 becomes "09:05:03". The date and
            // time are read separately from the clock, so a call made across midnight can pair the
            // new time with the old date.
            String ora_operazione = String.format("%02d", ora_oper.getHour()) + ':' +
                                    String.format("%02d", ora_oper.getMinute()) + ':' +
                                    String.format("%02d", ora_oper.getSecond());
            
            // Whatever progressivo_data the JSON carried is dropped here, so the re-inserted
            // header always gets "1".
            progressivo_data = "1";
            String forz_accisa = "0";
            
            // The boolean parameter is sent as "1" or "0", matching the string form the insert
            // expects.
            if(forzata_accisa){
                forz_accisa = "1";
            }
            
            FXMLDocumentController.sqlUtil.insert_a_testata_ie815(
                    FXMLDocumentController.GLOBAL_AZIENDA, 
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                    FXMLDocumentController.GLOBAL_ICQRF, 
                    FXMLDocumentController.GLOBAL_UTENTE, 
                    tipo_messaggio,
                    codice_messaggio,
                    numero_localedraftdaa,
                    tipo_destinazione,
                    responsabile_trasp,
                    unitam_trasp,
                    durata_trasp,
                    flg_differita,
                    sped_codice,
                    sped_denominazione,
                    sped_codiceidentificativo,
                    sped_indirizzo,
                    sped_numerocivico,
                    sped_cap,
                    sped_citta,
                    sped_linguadescr,
                    lsped_codice,
                    lsped_denominazione,
                    lsped_codiceidentificativo,
                    lsped_indirizzo,
                    lsped_numerocivico,
                    lsped_cap,
                    lsped_citta,
                    lsped_linguadescr,
                    sped_codiceufficio,
                    sped_autoritafisc,
                    dest_codice,
                    dest_denominazione,
                    dest_codiceidentificativo,
                    dest_eori,
                    dest_indirizzo,
                    dest_numerocivico,
                    dest_cap,
                    dest_citta,
                    dest_linguadescr,
                    codice_statomembro,
                    numeroserie_esenzione,
                    ldest_codice,
                    ldest_denominazione,
                    ldest_codiceidentificativo,
                    ldest_indirizzo,
                    ldest_numerocivico,
                    ldest_cap,
                    ldest_citta,
                    ldest_linguadescr,
                    ufficio_esportazione,
                    codice_modalitatrap,
                    trasp_infagg,
                    trasp_linguaingagg,
                    aztrasp_codice,
                    aztrasp_denominazione,
                    aztrasp_codiceidentificativo,
                    aztrasp_indirizzo,
                    aztrasp_numerocivico,
                    aztrasp_cap,
                    aztrasp_citta,
                    aztrasp_linguadescr,
                    primotrasp_codice,
                    primotrasp_denominazione,
                    primotrasp_codiceidentificativo,
                    primotrasp_indirizzo,
                    primotrasp_numerocivico,
                    primotrasp_cap,
                    primotrasp_citta,
                    primotrasp_linguadescr,
                    numero_doc,
                    data_doc,
                    tipo_speditore,
                    data_sped,
                    ora_sped,
                    codice_tipgaranti,
                    spedgarac_conto,
                    spedgarac_tipologiagara,
                    spedgarac_importocau,
                    destgarac_conto,
                    destgarac_tipologiagara,
                    destgarac_importocau,
                    traspgarac_conto,
                    traspgarac_tipologiagara,
                    traspgarac_importocau,
                    propgarac_conto,
                    propgarac_tipologiagara,
                    propgarac_importocau,
                    arc,
                    data_oper.toString(),
                    ora_operazione, 
                    nazione_accisa, 
                    tipo_doc,
                    importo_accisa,
                    tipo_mov,
                    progressivo_data,
                    tipologia_documento,
                    forz_accisa);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));//salvo inserimento testata

            iterator++;
            
            // This SET must come right after the testata insert, because LAST_INSERT_ID() returns
            // the key of the most recent insert on the connection. Every garanti, dau,
            // traspdettagli, certificati and mx row below refers to the header through
            // "@id_testata". Moving any insert between the header insert and this line would point
            // all of them at the wrong row.
            lastID.add(false);
            tipoSQL.add("insert");
            // lastID is false and tipoSQL is "insert" for this row, so the server runs it as a
            // plain statement with no values.
            strSQL.add("SET @id_testata:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);//recupero id testata

            // The SET statement has no bound parameters, so it takes length 0 and a one-element
            // placeholder row. The same res array is stored under both maps and reused for the
            // @id_corpo SET; this is harmless only because its single value is always the empty
            // string.
            res[0] = "";
            ipos.put(iterator, res);
            alores.put(iterator, res);
            
            iterator++;
            
            // getJSONArray throws when the key is missing or is not an array, so "garanti", "dau",
            // "dettagli_trasporto", "certificati" and "dettagli_daa" must all be present, even if
            // empty. An empty array just queues no inserts.
            JSONArray arrGaranti =  daa.getJSONArray("garanti");  

            for(int i=0;i<arrGaranti.length();i++){
                JSONObject obj = arrGaranti.getJSONObject(i);

                String codice_identificativo = obj.get("codice_identificativo").toString();
                String piva = obj.get("piva").toString();
                String descrizione = obj.get("descrizione").toString();
                String indirizzo= obj.get("indirizzo").toString();
                String numero_civico = obj.get("numero_civico").toString();
                String cap = obj.get("cap").toString();
                String citta = obj.get("citta").toString();
                String lingua_descrizione = obj.get("lingua_descrizione").toString();
                String codice = obj.get("codice").toString();
                
                // The value is discarded. The call still throws JSONException when the key is
                // absent, so every garante object must carry an "id" key.
                obj.get("id").toString();
                
                // The progressivo values are 1-based positions inside the JSON array, so the first
                // garante gets "1". Reordering the array renumbers the rows.
                int opids = i + 1;
                String progressivo = String.valueOf(opids);

                FXMLDocumentController.sqlUtil.insert_a_garanti_ie815(FXMLDocumentController.GLOBAL_AZIENDA, 
                                                                    FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                                                                    FXMLDocumentController.GLOBAL_ICQRF, 
                                                                    codice_identificativo,
                                                                    piva,
                                                                    descrizione,
                                                                    indirizzo,
                                                                    numero_civico,
                                                                    cap,
                                                                    citta,
                                                                    lingua_descrizione,
                                                                    "@id_testata",
                                                                    codice,
                                                                    progressivo);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                iterator++;

            }
            JSONArray arrDau =  daa.getJSONArray("dau");  

            for(int i=0;i<arrDau.length();i++){
                JSONObject obj = arrDau.getJSONObject(i);

                String codice = obj.get("codice").toString();
                
                int opids = i + 1;
                String progressivo = String.valueOf(opids);

                FXMLDocumentController.sqlUtil.insert_a_dau_ie815(FXMLDocumentController.GLOBAL_AZIENDA, 
                                                                    FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                                                                    FXMLDocumentController.GLOBAL_ICQRF, 
                                                                    codice,
                                                                    "@id_testata",
                                                                    progressivo
                                                                );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                iterator++;
            }
            JSONArray arrDettTrasp =  daa.getJSONArray("dettagli_trasporto");  

            for(int i=0;i<arrDettTrasp.length();i++){
                JSONObject obj = arrDettTrasp.getJSONObject(i);

                String unita_trasp = obj.get("unita_trasp").toString();
                String identificativo_unitatrasp = obj.get("identificativo_unitatrasp").toString();
                String identificazione_commsig = obj.get("identificazione_commsig").toString();
                String infsig = obj.get("infsig").toString();
                String infagg = obj.get("infagg").toString();
                String lingua_infsig = obj.get("lingua_infsig").toString();
                String lingua_infagg = obj.get("lingua_infagg").toString();
                
                int opids = i + 1;
                String progressivo = String.valueOf(opids);

                FXMLDocumentController.sqlUtil.insert_a_traspdettagli_ie815(FXMLDocumentController.GLOBAL_AZIENDA, 
                                                                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                                                    FXMLDocumentController.GLOBAL_ICQRF,
                                                                    unita_trasp,
                                                                    identificativo_unitatrasp,
                                                                    identificazione_commsig,
                                                                    infsig,
                                                                    lingua_infsig,
                                                                    infagg,
                                                                    lingua_infagg,
                                                                    "@id_testata",
                                                                    progressivo
                );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                iterator++;
            }
            
            JSONArray arrCertificati =  daa.getJSONArray("certificati");  

            for(int i=0;i<arrCertificati.length();i++){
                JSONObject obj = arrCertificati.getJSONObject(i);
                
                String breve_docdescr = obj.get("breve_docdescr").toString();
                String lingua_brevedocdescr = obj.get("lingua_brevedocdescr").toString();
                String rid_doc = obj.get("rid_doc").toString();
                String lingua_rifdoc = obj.get("lingua_rifdoc").toString();
                String tipo_docc = obj.get("tipo_doc").toString();
                String identificativo_doc = obj.get("identificativo_doc").toString();  
                
                int opids = i + 1;
                String progressivo = String.valueOf(opids);

                FXMLDocumentController.sqlUtil.insert_a_certificati_ie815(FXMLDocumentController.GLOBAL_AZIENDA, 
                                                                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                                                    FXMLDocumentController.GLOBAL_ICQRF,
                                                                    breve_docdescr,
                                                                    lingua_brevedocdescr,
                                                                    rid_doc,
                                                                    lingua_rifdoc,
                                                                    tipo_docc,
                                                                    identificativo_doc, 
                                                                    "@id_testata",
                                                                    progressivo
                );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                iterator++;
            }
            
            JSONArray arrDettagliDaa =  daa.getJSONArray("dettagli_daa");  
            
            
            //scorro i DATI CORPO
            for(int i=0;i<arrDettagliDaa.length();i++){
                JSONObject obj = arrDettagliDaa.getJSONObject(i);
                
                
                String idd = obj.get("id").toString();
                // This read is kept only for its check: an object without "id_testata" throws
                // before any statement is queued for it.
                obj.get("id_testata").toString();
                String cpa = obj.get("cpa").toString();
                String flg_sfuso = obj.get("flg_sfuso").toString();
                String codice_nc = obj.get("codice_nc").toString();
                String quantita = obj.get("quantita").toString();
                String peso_lordo = obj.get("peso_lordo").toString();
                String peso_netto = obj.get("peso_netto").toString();
                String densita= obj.get("densita").toString();
                String grado_alcolico= obj.get("grado_alcolico").toString();
                String grado_plato= obj.get("grado_plato").toString();
                String contrassegno_fiscale= obj.get("contrassegno_fiscale").toString();
                String lingua_contrfisc= obj.get("lingua_contrfisc").toString();
                String uso_contrfisc= obj.get("uso_contrfisc").toString();
                // An empty uso_contrfisc is stored as "0", so the column never receives an empty
                // string from this path.
                if(uso_contrfisc.equals("")){
                    uso_contrfisc = "0";
                }
                String flg_ = "0";
                // Boolean.parseBoolean gives true only for "true" in any letter case. "1", "yes"
                // or an empty value all store flg_ as "0".
                if(Boolean.parseBoolean(flg_sfuso)){
                    flg_ = "1";
                } 
                String denominazione_origine= obj.get("denominazione_origine").toString();
                String lingua_denominazione= obj.get("lingua_denominazione").toString();
                String dim_prod= obj.get("dim_prod").toString();
                String taric= obj.get("taric").toString();
                String cadd= obj.get("cadd").toString();
                String aams= obj.get("aams").toString();
                String descr_comm= obj.get("descr_comm").toString();
                String lingua_descrcomm= obj.get("lingua_descrcomm").toString();
                String marchio_prod= obj.get("marchio_prod").toString();
                String lingua_marchioprod= obj.get("lingua_marchioprod").toString();
                String codice= obj.get("codice").toString();
                String descrizione= obj.get("descrizione").toString();
                String categoria_vino= obj.get("categoria_vino").toString();
                String zona_coltivazione= obj.get("zona_coltivazione").toString();
                String paese_terzo= obj.get("paese_terzo").toString();
                String altre_inf= obj.get("altre_inf").toString();
                String lingua_altreinf= obj.get("lingua_altreinf").toString();
                String capacita= obj.get("capacita").toString();
                String accisa= obj.get("accisa").toString();
                String codice_prodotto= obj.get("codice_prodotto").toString();
                String tipo_stoccaggio= obj.get("tipo_stoccaggio").toString();   
                String nr_bottiglie= obj.get("nr_bottiglie").toString();
                
                // Rows without an id are new, so they have no packaging or treatment rows to
                // remove. Rows with an id have their children deleted by that id before the corpo
                // row is inserted again.
                if(!idd.equals("")){
                //cancello imballaggi e trattamenti della riga corpo
                    FXMLDocumentController.sqlUtil.delete_a_imballaggi_ie815(idd);
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                    iterator++;

                    FXMLDocumentController.sqlUtil.delete_a_trattamentovino_ie815(idd);
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                    iterator++;
                }
                
                
                int opids = i + 1;
                String progressivo = String.valueOf(opids);
                
                
                FXMLDocumentController.sqlUtil.insert_a_corpo_ie815(FXMLDocumentController.GLOBAL_AZIENDA, 
                                                                    FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                                                                    FXMLDocumentController.GLOBAL_ICQRF, 
                                                                    "@id_testata",
                                                                    cpa,
                                                                    codice_nc,
                                                                    quantita,
                                                                    peso_lordo,
                                                                    peso_netto,
                                                                    densita,
                                                                    grado_alcolico,
                                                                    grado_plato,
                                                                    contrassegno_fiscale,
                                                                    lingua_contrfisc,
                                                                    uso_contrfisc,
                                                                    denominazione_origine,
                                                                    lingua_denominazione,
                                                                    dim_prod,
                                                                    taric,
                                                                    cadd,
                                                                    aams,
                                                                    descr_comm,
                                                                    lingua_descrcomm,
                                                                    marchio_prod,
                                                                    lingua_marchioprod,
                                                                    codice,
                                                                    descrizione,
                                                                    categoria_vino,
                                                                    zona_coltivazione,
                                                                    paese_terzo,
                                                                    altre_inf,
                                                                    lingua_altreinf,
                                                                    capacita,
                                                                    accisa,
                                                                    codice_prodotto,
                                                                    progressivo,
                                                                    tipo_stoccaggio,
                                                                    nr_bottiglie,
                                                                    flg_
                                                                   );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);//fase insert corpo
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                
                iterator++;
                
                // @id_corpo is set again for each corpo row, and only the imballaggi and
                // trattamento_vino inserts of that same row follow before the next corpo insert.
                // Nesting those loops under a later corpo row, or moving them after the outer
                // loop, would attach them to the last corpo only.
                lastID.add(false);
                tipoSQL.add("insert");
                strSQL.add("SET @id_corpo:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);//salvo id inserimento corpo

                res[0] = "";
                ipos.put(iterator, res);
                alores.put(iterator, res);
                
                iterator++;
                
                
                JSONArray objImb =  obj.getJSONArray("imballaggi");  
                for(int j=0;j<objImb.length();j++){
                    JSONObject objj = objImb.getJSONObject(j);
                
                    String tipo_imb = objj.get("tipo_imb").toString();
                    String numero_imb = objj.get("numero_imb").toString();
                    String identificativo_commsig = objj.get("identificativo_commsig").toString();
                    String infsig= objj.get("infsig").toString();
                    String lingua_infsig= objj.get("lingua_infsig").toString();
                    String identificativo_imb= objj.get("identificativo_imb").toString();
                    
                    
                    // Packaging and treatment numbering restarts at 1 for every corpo row, because
                    // j is local to this row.
                    int opid = j + 1;
                    String progressivoc = String.valueOf(opid);


                    FXMLDocumentController.sqlUtil.insert_a_imballaggi_ie815(FXMLDocumentController.GLOBAL_AZIENDA,
                                                                        FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                                                                        FXMLDocumentController.GLOBAL_ICQRF, 
                                                                        "@id_corpo",
                                                                        tipo_imb,
                                                                        numero_imb,
                                                                        identificativo_commsig,
                                                                        infsig,
                                                                        lingua_infsig,
                                                                        identificativo_imb,
                                                                        progressivoc
                                                                        );
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                    iterator++;

                }  
                
                JSONArray objtvino =  obj.getJSONArray("trattamento_vino");  
                for(int j=0;j<objtvino.length();j++){
                    JSONObject objj = objtvino.getJSONObject(j);
                
                    String codice_trattamento = objj.get("codice").toString();
                    
                    
                    int opid = j + 1;
                    String progressivoc = String.valueOf(opid);


                    FXMLDocumentController.sqlUtil.insert_a_trattamentovino_ie815(FXMLDocumentController.GLOBAL_AZIENDA,
                                                                        FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                                                                        FXMLDocumentController.GLOBAL_ICQRF,
                                                                        "@id_corpo",
                                                                        codice_trattamento,
                                                                        progressivoc
                                                                        );
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                    iterator++;

                }
              
                
                
            }
            
            
            //documenti mx
            for(int i=0;i<docsMX.size();i++){
                // Each docsMX entry is pipe-separated and needs at least eight fields, or the
                // index reads throw. Fields 1 and 2 may hold decimals and are floored: "3.0"
                // becomes 3 and "7.9" becomes 7. Field 3 must start with a yyyy-MM-dd date,
                // because characters 0-4, 5-7 and 8-10 are sliced out and joined again with '-'.
                // Field 7 is the customer or supplier code.
                String[] parts = docsMX.get(i).trim().split("\\|");
                String sigla = parts[0];
                // The cast truncates the floored double, so values above Integer.MAX_VALUE are
                // clamped to that limit.
                int serie = (int) Math.floor(Double.parseDouble(parts[1]));
                int numero = (int) Math.floor(Double.parseDouble(parts[2]));
                // substring throws if field 3 is shorter than ten characters.
                String anno = parts[3].substring(0, 4);
                String mese = parts[3].substring(5, 7);
                String gg = parts[3].substring(8, 10); 
                
                String data = anno + '-' + mese + '-' + gg;
                
                String cod_clifor = parts[7];
                // GLOBAL_MAGAZZINO must parse as an int, or NumberFormatException stops the method
                // before anything is sent.
                int magazzino = Integer.parseInt(FXMLDocumentController.GLOBAL_MAGAZZINO);
                
                
                FXMLDocumentController.sqlUtil.insert_a_testataIE815_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                                                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                                    FXMLDocumentController.GLOBAL_ICQRF,
                                                    FXMLDocumentController.GLOBAL_UTENTE,
                                                    sigla,
                                                    String.valueOf(serie),
                                                    String.valueOf(numero),
                                                    data,
                                                    cod_clifor,
                                                    String.valueOf(magazzino),
                                                    "@id_testata"
                                                );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
            }
            
            // ipos and alores are keyed by the running iterator from 0 upwards, one key per
            // appended sqlUtil call or SET statement, so that both tables stay in step with strSQL
            // and tipoSQL. Each map is flattened here into a two-dimensional array in that key
            // order.
            tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

            // Everything is sent as one "dbInteraction" request, so nothing is written until this
            // line. No statement, delete or insert, reaches the server if any JSON read above
            // throws first.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);

            // The raw server reply is shown on the work indicator, so wd must be set before update
            // runs, or this line throws.
            wd.labelWord = data_select;
            
    }
    
    

}
