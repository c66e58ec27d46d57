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

// This file is one section of a larger controller class. It shows the private method that
// takes an IE815 JSON document and queues the SQL statements that store its header, parties,
// guarantees, goods and related documents, then sends them to the server.
public class Ie815Controller implements Initializable {

    List<String> docsMX = null;
    WorkIndicatorDialog wd = null;

    private void insert(JSONObject daa, boolean forzata_accisa) throws JSONException {
            // Key into ipos and alores. It advances exactly once per queued statement group, so
            // the maps hold keys 0..iterator-1 in the order the statements run.
            int iterator = 0;
	    //stringa primo segmento (letti ma non salvati)
            daa.get("data_validazione").toString();
            daa.get("ora_validazione").toString();
	    //stringa secondo segmento
            String tipo_mov= daa.get("tipo_mov").toString();
            String importo_accisa= daa.get("importo_accisa").toString();
	    //stringa terzo segmento
	    String codice_messaggio= daa.get("codice_messaggio").toString();
	    String tipo_messaggio= daa.get("tipo_messaggio").toString();
	    String numero_localedraftdaa= daa.get("numero_localedraftdaa").toString();
	    String tipo_destinazione= daa.get("tipo_destinazione").toString();
	    //stringa per 84ln segmento
	    String responsabile_trasp= daa.get("responsabile_trasp").toString();
	    String unitam_trasp= daa.get("unita_trasp").toString();
	    String durata_trasp= daa.get("durata_trasp").toString();
	    String flg_differita= daa.get("flg_differita").toString();
	    //stringa per 2v06Sped segmento
	    String sped_codice= daa.get("sped_codice").toString();
	    String sped_denominazione= daa.get("sped_denominazione").toString();
	    String sped_codiceidentificativo= daa.get("sped_codiceidentificativo").toString();
	    String sped_indirizzo= daa.get("sped_indirizzo").toString();
	    String sped_numerocivico= daa.get("sped_numerocivico").toString();
	    String sped_cap= daa.get("sped_cap").toString();
	    String sped_citta= daa.get("sped_citta").toString();
	    String sped_linguadescr= daa.get("sped_linguadescr").toString();
	    //stringa per 2v06LSPEd segmento
	    String lsped_codice= daa.get("lsped_codice").toString();
	    String lsped_denominazione= daa.get("lsped_denominazione").toString();
	    String lsped_codiceidentificativo= daa.get("lsped_codiceidentificativo").toString();
            String lsped_indirizzo= daa.get("lsped_indirizzo").toString();
	    String lsped_numerocivico= daa.get("lsped_numerocivico").toString();
	    String lsped_cap= daa.get("lsped_cap").toString();
	    String lsped_citta= daa.get("lsped_citta").toString();
	    String lsped_linguadescr= daa.get("lsped_linguadescr").toString();
	    //stringa per nodo 99IV13
	    String sped_codiceufficio= daa.get("sped_codiceufficio").toString();
			String sped_autoritafisc= daa.get("sped_autoritafisc").toString();
	    //stringa per 2v16Dest segmento
	    String dest_codice= daa.get("dest_codice").toString();
            String dest_denominazione= daa.get("dest_denominazione").toString();
            String dest_codiceidentificativo= daa.get("dest_codiceidentificativo").toString();
	    String dest_eori= daa.get("dest_eori").toString();
            String dest_indirizzo= daa.get("dest_indirizzo").toString();
	    String dest_numerocivico= daa.get("dest_numerocivico").toString();
	    String dest_cap= daa.get("dest_cap").toString();
	    String dest_citta= daa.get("dest_citta").toString();
            String dest_linguadescr= daa.get("dest_linguadescr").toString();
	    //stringa per 2v17Dest segmento
	    String codice_statomembro= daa.get("codice_statomembro").toString();
	    String numeroserie_esenzione= daa.get("numeroserie_esenzione").toString();
	    //stringa per 2v18Dest segmento
	    String ldest_codice= daa.get("ldest_codice").toString();
            String ldest_denominazione= daa.get("ldest_denominazione").toString();
            String ldest_codiceidentificativo= daa.get("ldest_codiceidentificativo").toString();
            String ldest_indirizzo= daa.get("ldest_indirizzo").toString();
	    String ldest_numerocivico= daa.get("ldest_numerocivico").toString();
	    String ldest_cap= daa.get("ldest_cap").toString();
	    String ldest_citta= daa.get("ldest_citta").toString();
            String ldest_linguadescr= daa.get("ldest_linguadescr").toString();  
	     //stringa per 2v09DAU segmento        
	    String ufficio_esportazione= daa.get("ufficio_esportazione").toString();
            String codice_modalitatrap= daa.get("codice_modalitatrap").toString();
            String trasp_infagg= daa.get("trasp_infagg").toString();
            String trasp_linguaingagg= daa.get("trasp_linguaingagg").toString();
	     //stringa per 2v07Trasportatore segmento  
	    String aztrasp_codice= daa.get("aztrasp_codice").toString();
            String aztrasp_denominazione= daa.get("aztrasp_denominazione").toString();
            String aztrasp_codiceidentificativo= daa.get("aztrasp_codiceidentificativo").toString();
            String aztrasp_indirizzo= daa.get("aztrasp_indirizzo").toString();
	    String aztrasp_numerocivico= daa.get("aztrasp_numerocivico").toString();
	    String aztrasp_cap= daa.get("aztrasp_cap").toString();
	    String aztrasp_citta= daa.get("aztrasp_citta").toString();
            String aztrasp_linguadescr= daa.get("aztrasp_linguadescr").toString();
	     //stringa per 2v07sTrasportatore segmento  
	    String primotrasp_codice= daa.get("primotrasp_codice").toString();
            String primotrasp_denominazione= daa.get("primotrasp_denominazione").toString();
            String primotrasp_codiceidentificativo= daa.get("primotrasp_codiceidentificativo").toString();
            String primotrasp_indirizzo= daa.get("primotrasp_indirizzo").toString();
	    String primotrasp_numerocivico= daa.get("primotrasp_numerocivico").toString();
	    String primotrasp_cap= daa.get("primotrasp_cap").toString();
	    String primotrasp_citta= daa.get("primotrasp_citta").toString();
            String primotrasp_linguadescr= daa.get("primotrasp_linguadescr").toString();
             //stringa per nodo 2v27SAD segmentio
	    String numero_doc= daa.get("numero_doc").toString();
	   String data_doc= daa.get("data_doc").toString();
            //stringa per nodo 2v12Spedizione segmentio
	    String tipo_speditore= daa.get("tipo_speditore").toString();
	    String data_sped= daa.get("data_sped").toString();
	   String ora_sped= daa.get("ora_sped").toString();
	    //stringa per nodo 2v08Garanzia segmentio
	    String codice_tipgaranti= daa.get("codice_tipgaranti").toString();
	    
	    String spedgarac_conto= daa.get("spedgarac_conto").toString();
	    String spedgarac_tipologiagara= daa.get("spedgarac_tipologiagara").toString();
	    String spedgarac_importocau= daa.get("spedgarac_importocau").toString();
	    
	    String destgarac_conto= daa.get("destgarac_conto").toString();
	    String destgarac_tipologiagara= daa.get("destgarac_tipologiagara").toString();
	    String destgarac_importocau= daa.get("destgarac_importocau").toString();
	    
	    
	    String traspgarac_conto= daa.get("traspgarac_conto").toString();
	    String traspgarac_tipologiagara= daa.get("traspgarac_tipologiagara").toString();
	    String traspgarac_importocau= daa.get("traspgarac_importocau").toString();
	    
	    String propgarac_conto= daa.get("propgarac_conto").toString();
	    String propgarac_tipologiagara= daa.get("propgarac_tipologiagara").toString();
	    String propgarac_importocau= daa.get("propgarac_importocau").toString();
	    //fine nodo 2V08
	    String arc= daa.get("arc").toString();
            String nazione_accisa= daa.get("nazione_accisa").toString();
	    String tipo_doc= daa.get("tipo_doc").toString();
            String res_codice_operazione[]=new String[1];
	    	    
	    List<String> tipoSQL = new ArrayList<String>();
	    List<String> strSQL = new ArrayList<String>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
  	    List<Boolean> lastID = new ArrayList<Boolean>();
	    String str="";
	    String data_select="";
	    String[][] tipo_ins=null;
            String[][] valore =null;
	    HashMap<Integer,String[]> ipos = new HashMap<Integer,String[]>();
            HashMap<Integer,String[]> alores= new HashMap<Integer,String[]>();
	    
	    
            //data oper(scarico)
                LocalDate data_oper =  LocalDate.now();
                LocalTime ora_oper = LocalTime.now();
                
                // Zero-pads each part of the time. For example, 9:05:03 becomes "09:05:03".
                String ora_operazione = String.format("%02d", ora_oper.getHour())+":"+String.format("%02d", ora_oper.getMinute())+":"+String.format("%02d", ora_oper.getSecond());
		
	    // The header is always stored with progressivo "1".
	    String progressivo_data="1";
	    String tipologia_documento="";
	    // Stays "" when the sender identifier is empty. It is "SPEDITORE" when that identifier
	    // equals GLOBAL_ICQRF, otherwise "DESTINATARIO".
	    if(!sped_codiceidentificativo.equals(""))
	     {
		if(FXMLDocumentController.GLOBAL_ICQRF.equals(sped_codiceidentificativo))
		{
		    tipologia_documento="SPEDITORE";
		}
		else
		{
		    tipologia_documento="DESTINATARIO";
		}
	     }
            // Stored as "1" or "0" text.
            String forz_accisa = "0";
	    if(forzata_accisa)
	    {
		forz_accisa="1";
	    }
            //##################################################
            //#########    SEZIONE PER OGNI NODO    ############
            //##################################################
            
            //##################################################
            //#########  TESTATA IE815
            //##################################################
	    FXMLDocumentController.sqlUtil.insert_a_testata_ie815(
	    //campi per riga skidl_testata_ie815
		FXMLDocumentController.GLOBAL_AZIENDA,
		FXMLDocumentController.GLOBAL_SOTTOAZZ,
		FXMLDocumentController.GLOBAL_ICQRF,
		FXMLDocumentController.GLOBAL_UTENTE,
	    //stringa terzo segmento
		tipo_messaggio,
		codice_messaggio,
		numero_localedraftdaa,
		tipo_destinazione,
	    //stringa per 84ln segmento
		responsabile_trasp,
		unitam_trasp,
		durata_trasp,
		flg_differita,
	    //stringa per 2v06Sped segmento
		sped_codice,
		sped_denominazione,
		sped_codiceidentificativo,    
		sped_indirizzo,
		sped_numerocivico,
		sped_cap,
		sped_citta,
		sped_linguadescr,
	    //stringa per 2v06LSPEd segmento    
		lsped_codice,
		lsped_denominazione,
		lsped_codiceidentificativo,
		lsped_indirizzo,
		lsped_numerocivico,
		lsped_cap,
		lsped_citta,
		lsped_linguadescr,
	    //stringa per 2v13Ufficio di controllo segmento 99IV13
		sped_codiceufficio,
		sped_autoritafisc,
	    //stringa per 2v16Dest segmento
		dest_codice,
		dest_denominazione,
		dest_codiceidentificativo,
		dest_eori,
		dest_indirizzo,
		dest_numerocivico,
		dest_cap,
		dest_citta,
		dest_linguadescr,
	    //stringa per 2v17Dest segmento
		codice_statomembro,
		numeroserie_esenzione,
	    //stringa per 2v18LDest segmento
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
	    //stringa per 2v07Trasportatore segmento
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
	//stringa per 2v27SAD segmento
		numero_doc,
		data_doc,
        //stringa per 2v12Spedizione segmento
		tipo_speditore,
		data_sped,
		ora_sped,
		//stringa per nodo 2v08Garanzia
		codice_tipgaranti,
		spedgarac_conto,
		spedgarac_tipologiagara,
		spedgarac_importocau,
		destgarac_conto,
		destgarac_tipologiagara,
		destgarac_importocau,
		traspgarac_conto ,
		traspgarac_tipologiagara,
		traspgarac_importocau,
		propgarac_conto ,
		propgarac_tipologiagara,
		propgarac_importocau,
        //fine per nodo 2v08Garanzia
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

	    // After each sqlUtil call, this code copies the lists that call left in sqlUtil, then
	    // advances iterator. The copy must happen before the next sqlUtil call.
	    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
	    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
 	    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
	    alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
	    iterator++;
	    // Hand-written statements must push one entry into each parallel list (lastID, tipoSQL,
	    // strSQL, lenghtBidimensionalArray) and one key into ipos and alores. This keeps every
	    // list the same length and in the same order as strSQL.
	    lastID.add(false); //salva l'ultimo id (serve a capire se viene generato dopo una insert nel database.
	    tipoSQL.add("insert");
	    // Stores the header's generated key in a session variable. It must be queued right after
	    // the header insert and before any other insert, because LAST_INSERT_ID() returns the key
	    // of the most recent insert. Every child row below passes the literal "@id_testata" as its
	    // parent reference.
	    strSQL.add("SET @id_testata:=(LAST_INSERT_ID());"); //salva l'ultimo id inserito
	    lenghtBidimensionalArray.add(0);
	    // The SET statement has no bound parameters. It gets a length of 0 and a one-element array
	    // holding "" as its type and value entry. The same array object is reused for every such
	    // statement.
	    res_codice_operazione[0] = "";
	    ipos.put(iterator,res_codice_operazione);
	    alores.put(iterator,res_codice_operazione);  
            iterator++;
            
        //##################################################
        //#########  2V08 GARANZIA IE815
	//##################################################
            JSONArray arrGaranti = daa.getJSONArray("garanti");
	    for (int i = 0; i < arrGaranti.length(); i++) {
                JSONObject obj = arrGaranti.getJSONObject(i);
			
                String codice_identificativo= obj.get("codice_identificativo").toString();
                String piva= obj.get("piva").toString();
                String descrizione= obj.get("descrizione").toString();
                String indirizzo= obj.get("indirizzo").toString();
                String numero_civico= obj.get("numero_civico").toString();
                String cap= obj.get("cap").toString();
                String citta= obj.get("citta").toString();
                String lingua_descrizione= obj.get("lingua_descrizione").toString();
                String codice= obj.get("codice").toString();
                // Position numbers are 1-based, so index 0 is stored as progressivo "1".
                int opi = i + 1;
                String progressivo= String.valueOf(opi);
                    
                
                FXMLDocumentController.sqlUtil.insert_a_garanti_ie815(
                    FXMLDocumentController.GLOBAL_AZIENDA,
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
		    progressivo
                );	
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
		lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
		ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
		alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
		    
	    }  
	 //###################################################
         //#########  2V09 DAU IE815
         //###################################################
            JSONArray arrDau = daa.getJSONArray("dau");
	    for (int i = 0; i < arrDau.length(); i++) {
                JSONObject obj = arrDau.getJSONObject(i);
			
                String codice= obj.get("codice").toString();
                
                int opi = i + 1;
                String progressivo= String.valueOf(opi);
                    
		
		FXMLDocumentController.sqlUtil.insert_a_dau_ie815(
                    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF,
		    codice,
		    "@id_testata",
		    progressivo
		);

		tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);            
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
		lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
		lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
		ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
		alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
		iterator++;
	    }  
	 //#####################################################
         //#########  2V10 DETTAGLI TRASPORTO IE815
         //#####################################################
            JSONArray arrDettTrasp = daa.getJSONArray("dettagli_trasporto");
	    for (int i = 0; i < arrDettTrasp.length(); i++) {
                JSONObject obj = arrDettTrasp.getJSONObject(i);
		
                String unita_trasp = obj.get("unita_trasp").toString();
                String identificativo_unitatrasp = obj.get("identificativo_unitatrasp").toString();
                String identificazione_commsig = obj.get("identificazione_commsig").toString();
                String infsig = obj.get("infsig").toString();
                String infagg = obj.get("infagg").toString();
                String lingua_infsig = obj.get("lingua_infsig").toString();
                String lingua_infagg = obj.get("lingua_infagg").toString();
                int opi = i + 1;
                String progressivo = String.valueOf(opi);
		    
		
		FXMLDocumentController.sqlUtil.insert_a_traspdettagli_ie815(
                    FXMLDocumentController.GLOBAL_AZIENDA,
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
		tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL); 
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
		lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
		lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
		ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
		alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
		iterator++;
	    }	
	 //#####################################################
         //#########  2V21 CERTIFICATI IE815
         //#####################################################
            JSONArray arrCertificati = daa.getJSONArray("certificati");
	    for (int i = 0; i < arrCertificati.length(); i++) {
                JSONObject obj = arrCertificati.getJSONObject(i);
		
                String breve_docdescr = obj.get("breve_docdescr").toString();
                String lingua_brevedocdescr = obj.get("lingua_brevedocdescr").toString();
                String rid_doc = obj.get("rid_doc").toString();
                String lingua_rifdoc = obj.get("lingua_rifdoc").toString();
                String tipo_docc = obj.get("tipo_doc").toString();
                String identificativo_doc = obj.get("identificativo_doc").toString();
                int opi = i + 1;
                String progressivo = String.valueOf(opi);
		
		FXMLDocumentController.sqlUtil.insert_a_certificati_ie815(
                    FXMLDocumentController.GLOBAL_AZIENDA,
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
		ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
		alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
		iterator++;
		    
	    }
            //##################################################
	    //#########  2VX0 DETTAGLI DEL DAA IE815
	    //#####################################################
    
            JSONArray arrDettagliDaa = daa.getJSONArray("dettagli_daa");
	    for (int i = 0; i < arrDettagliDaa.length(); i++) {
                JSONObject obj = arrDettagliDaa.getJSONObject(i);
                
                String flg_sfuso = obj.get("flg_sfuso").toString();
                String cpa = obj.get("cpa").toString();
                String codice_nc = obj.get("codice_nc").toString();
                String quantita = obj.get("quantita").toString();
                String peso_lordo = obj.get("peso_lordo").toString();
                String peso_netto = obj.get("peso_netto").toString();
                String densita = obj.get("densita").toString();
                String grado_alcolico = obj.get("grado_alcolico").toString();
                String grado_plato = obj.get("grado_plato").toString();
                String contrassegno_fiscale = obj.get("contrassegno_fiscale").toString();
                String lingua_contrfisc = obj.get("lingua_contrfisc").toString();
                String uso_contrfisc = obj.get("uso_contrfisc").toString();
                String denominazione_origine = obj.get("denominazione_origine").toString();
                String lingua_denominazione = obj.get("lingua_denominazione").toString();
                String dim_prod = obj.get("dim_prod").toString();
                String taric = obj.get("taric").toString();
                String cadd = obj.get("cadd").toString();
                String aams = obj.get("aams").toString();
                String codice_prodotto = obj.get("codice_prodotto").toString();
                String tipo_stoccaggio = obj.get("tipo_stoccaggio").toString();
                String descr_comm = obj.get("descr_comm").toString();
                String lingua_descrcomm = obj.get("lingua_descrcomm").toString();
                String marchio_prod = obj.get("marchio_prod").toString();
                String lingua_marchioprod = obj.get("lingua_marchioprod").toString();
                String codice = obj.get("codice").toString();
                String descrizione = obj.get("descrizione").toString();
                String categoria_vino = obj.get("categoria_vino").toString();
                String zona_coltivazione = obj.get("zona_coltivazione").toString();
                String paese_terzo = obj.get("paese_terzo").toString();
                String altre_inf = obj.get("altre_inf").toString();
                String lingua_altreinf = obj.get("lingua_altreinf").toString();
                String capacita = obj.get("capacita").toString();
                String nr_bottiglie = obj.get("nr_bottiglie").toString();
                String accisa = obj.get("accisa").toString();
                int opi = i + 1;
                String progressivo = String.valueOf(opi);
                String flg_ = "0";
                // Boolean.parseBoolean gives true only for "true" in any letter case. Any other
                // value, including "1", is stored as "0".
                if(Boolean.parseBoolean(flg_sfuso))
                {
                    flg_="1";
                }
            //###################################################
            //#########  corpo skidl_corpo_ie815
	    //###################################################
		FXMLDocumentController.sqlUtil.insert_a_corpo_ie815(
		    FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF,
		    //campi in entrata per riga skidl_corpo_ie815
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
		lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
		ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
		alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
		iterator++;
		lastID.add(false); //salva l'ultimo id (serve a capire se viene generato dopo una insert nel database.
		tipoSQL.add("insert");
		// Queued right after each detail row, so @id_corpo always holds the key of the detail row
		// being processed. The packaging and wine-treatment rows that follow reference that row.
		// Moving this line after those loops would link them to the previous detail row instead.
		strSQL.add("SET @id_corpo:=(LAST_INSERT_ID());"); //salva l'ultimo id inserito
		lenghtBidimensionalArray.add(0);
		res_codice_operazione[0] = "";
		ipos.put(iterator,res_codice_operazione);
		alores.put(iterator,res_codice_operazione);  
                iterator++;

	    //#############################################################
	    //#########  IMBALLAGGI NODO DETTAGLI_DAA
	    //#############################################################
		 
		JSONArray objImb = obj.getJSONArray("imballaggi");
		for (int j = 0; j < objImb.length(); j++) {
		    JSONObject objj = objImb.getJSONObject(j); 
		    
		    int opid = j + 1;
		    String progressivoc= String.valueOf(opid);
		    String tipo_imb = objj.get("tipo_imb").toString();
		    String numero_imb = objj.get("numero_imb").toString();
		    String identificativo_commsig = objj.get("identificativo_commsig").toString();
		    String infsig = objj.get("infsig").toString();
		    String lingua_infsig = objj.get("lingua_infsig").toString();
		    String identificativo_imb = objj.get("identificativo_imb").toString();
			
		    FXMLDocumentController.sqlUtil.insert_a_imballaggi_ie815(
                        FXMLDocumentController.GLOBAL_AZIENDA,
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
		    ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
		    alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
		    iterator++;
		}	
	    //#######################################################
	    //#########   TRATTAMENTO VINO NODO DETTAGLI_DAA
	    //#######################################################
		JSONArray objtvino = obj.getJSONArray("trattamento_vino");
		for (int j = 0; j < objtvino.length(); j++) {
		    JSONObject objj = objtvino.getJSONObject(j); 
		    
		    int opid = j + 1;	    
		    String progressivoc= String.valueOf(opid);
		    String codice_trattamento = objj.get("codice").toString();
		    
		    FXMLDocumentController.sqlUtil.insert_a_trattamentovino_ie815(
                        FXMLDocumentController.GLOBAL_AZIENDA,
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
                   ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                   alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                   iterator++;
		}
	    }
	    //documenti collegati: campi separati da "|" (sigla, serie, numero, data, ..., cod_clifor in posizione 7)
	    int numeroDocs=docsMX.size();
	    for(int i=0;i<numeroDocs;i++)
	    {
	    	String campi[]=docsMX.get(i).trim().split("\\|");
	    	String sigla=campi[0];
	    	// The code keeps at most the first two characters of the code. For example, "ABC"
	    	// becomes "AB".
	    	if(sigla.length()>2)
			{
				sigla=sigla.substring(0,2);
			}
	    	  // Series and number may arrive as decimal text. For example, "3.0" is floored to 3.
	    	  // Non-numeric text throws NumberFormatException.
	    	  int serie =(int) Math.floor(Double.parseDouble(campi[1]));
	    	  int numero = (int) Math.floor(Double.parseDouble(campi[2]));
	    	  // The date field must start with YYYY-MM-DD. The year, month and day are taken from
	    	  // fixed positions 0-4, 5-7 and 8-10. A shorter field throws
	    	  // StringIndexOutOfBoundsException.
	    	  String anno=campi[3].substring(0,4);
	    	  String mese =campi[3].substring(5,7);
	    	  String gg=campi[3].substring(8,10);
	    	  String data=anno+"-"+mese+"-"+gg;
	    	  String cod_clifor=campi[7];
	    	  // GLOBAL_MAGAZZINO must be integer text, or parseInt throws NumberFormatException.
	    	  int magazzino=Integer.parseInt(FXMLDocumentController.GLOBAL_MAGAZZINO);
		      FXMLDocumentController.sqlUtil.insert_a_testataIE815_mx(
		    		  FXMLDocumentController.GLOBAL_AZIENDA,
		    		  FXMLDocumentController.GLOBAL_SOTTOAZZ,
		    		  FXMLDocumentController.GLOBAL_ICQRF,
		    		  FXMLDocumentController.GLOBAL_UTENTE,
		    		  sigla,
		    		  String.valueOf(serie),
		    		  String.valueOf(numero),
		    		  data,
		    		  cod_clifor,
		    		  String.valueOf(magazzino),
		    		  "@id_testata");
		
				
		      strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
			  tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
			  lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
			  lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
			  ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
			  alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
			  iterator=iterator+1;
		      // Each linked document also queues an update of the header with its number and date.
		      // With several documents, the header is updated once per document, in list order.
		      FXMLDocumentController.sqlUtil.update_a_testata_ie815_doc(String.valueOf(numero),data,"@id_testata");
		      strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
			  tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
			  lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
			  lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
			  ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
			  alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
			  iterator=iterator+1;
	    }
	    // A send record is queued only when an arc is present and the document was classified as
	    // DESTINATARIO.
	    if(!arc.equals("") && tipologia_documento.equals("DESTINATARIO"))
	    {
		FXMLDocumentController.sqlUtil.insert_belbezo_invii_operazioni(
		    "",
		    "@id_testata",
		    "IE815",
		    data_oper.toString(),
		    ora_oper.toString(),
		    FXMLDocumentController.GLOBAL_AZIENDA,
		    FXMLDocumentController.GLOBAL_SOTTOAZZ,
		    FXMLDocumentController.GLOBAL_ICQRF,
		    "",
		    data_sped,
		    ora_sped
	        );
		strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
		tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
		lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
		lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
		ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
		alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
		iterator++;
	    }
	    // Turns the maps keyed 0..iterator-1 into two-dimensional arrays. Row k lines up with the
	    // k-th statement group queued above.
	    tipo_ins=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
	    valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

	    // Packs the statement texts, their kinds, parameter types and values, key-capture flags
	    // and parameter counts into one JSON string. Everything is sent in a single request.
	    String strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);

	    // Sends the whole batch in one request prefixed with "dbInteraction#@". The server reply
	    // is appended to the dialog label, so wd must be set before this method runs.
	    data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
	    wd.labelWord+=data_select;
    }
}
