package vin.mvv;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.Initializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTablePoolCompletaMVV;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller that queues an MVV operation header with its eBacchus codes and product rows and
 * sends them to the server as one batch.
 */
public class MVV_OperazioneController implements Initializable {


    
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_kg =  FXCollections.observableArrayList();
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_sfusi =  FXCollections.observableArrayList();
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_imbo =  FXCollections.observableArrayList();
    ObservableList<ColumnTableCodiceDescrizione> lista_ebaccus=FXCollections.observableArrayList();
     
  
    /**
     * Only its size is used here, to reserve extra slots in the batch arrays.
     */
    List<String> docsMX = new ArrayList<>();
    
    /**
     * Must be set before insert is called, because the outcome of insert is reported through
     * wd.labelWord.
     */
    WorkIndicatorDialog wd=null;
 

    /**
     * Builds the insert batch for an MVV operation (header, eBacchus rows and product rows)
     * and sends it to the server; the outcome is written to the work indicator label.
     */
       public void insert(String lsped_indirizzo, String lsped_codice, String lsped_cap,String lsped_stato,String lsped_provincia,String lsped_comune, 
            String lsped_cuaa, String lsped_nome, String lsped_cognome,String lsped_ragsoc, String lsped_tipo,  String lsped_tipopers,String lsped_icqrf,
            String flag33 ,String flag29  ,  String dest_codice, String dest_cuaa, String dest_tipo, String dest_nome,String dest_cognome,
            String dest_ragsoc,  String dest_indirizzo, String dest_provincia, String dest_comune, String dest_cap, String dest_stato, 
            String dest_tipopers,String dest_icqrf,
            String ldest_codice,String ldest_nome,String ldest_cognome,String ldest_ragsoc,String ldest_indirizzo,String ldest_cuaa,String ldest_provincia,
            String ldest_comune,String ldest_cap,String ldest_stato,String ldest_tipo,String ldest_icqrf,String ldest_tipopers,
            String vend_codice, String vend_cuaa, String vend_nome, String vend_cognome, String vend_ragsoc, String vend_indirizzo, 
            String  vend_cap, String  vend_comune, String  vend_provincia, String  vend_stato, String  vend_tipo, String  vend_tipopers,
            String vend_icqrf,
            String  acq_codice, String  acq_cuaa, String  acq_nome, String  acq_cognome,String  acq_ragsoc, String  acq_indirizzo,
            String acq_cap,String acq_provincia, String acq_comune,String  acq_stato,String  acq_tipo, String  acq_tipopers,String acq_icqrf,        
            String trasp_codice, String trasp_nome, String trasp_cognome,String trasp_ragsoc,
            String  trasp_indirizzo, String  trasp_cap,String trasp_provincia,String  trasp_comune,String trasp_stato,String  trasp_tipo,               
            String  trasp_cuaa, String  trasp_tipopers, String  trasp_icqrf,               
           String  tipologia_mezzo,String  mezzo_targa,String rimorchio_targa, String  cond_nome,String cond_cognome,
            String  causale_trasporto, String  altre_info,String  note_altreinfo,String data_trasporto,String  note_ulteriori,
            String dest_email,String cond_email,String prefisso_cell_trasportatore,String  cell_trasportatore, 
            String tipo_cert ,String stato_cert,String  lingua_cert,String flag_ue,String  seed,String seed_dest,
            String  numero_identificativolocale) {
        
   
        try {
             
         
            // Next free row of tipo_ins and valore; it advances once per builder call.
            int iterator = 0;
            FXMLDocumentController.util.getParameters();
         
            
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String json = "";
            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;
            String mx_art = "";
            // Reserves one slot per statement group: the header, the @id_oper statement, one per
            // eBacchus row and one per product row, plus docsMX.size(). Example: empty docsMX, 1
            // eBacchus row, 2 kg, 1 sfusi and 0 imbo products gives 0 + 2 + 0 + 2 + 1 + 1 = 6
            // rows. Kg rows skipped by the unit check and imbo rows with a lookup error use no
            // slot, so the rows from iterator onward keep their null cells.
            int  towt = docsMX.size() + 2 + lista_prodotti_imbo.size() + lista_prodotti_kg.size() + lista_prodotti_sfusi.size()+lista_ebaccus.size();

            // 120 cells per row is only the initial width. Every row filled from sqlUtil is
            // replaced by an array of that statement's own length.
            tipo_ins = new String[towt][120];
            valore = new String[towt][120];

            // An empty carrier phone becomes "0" before the header is built. A null
            // cell_trasportatore throws a NullPointerException here, which the catch below does
            // not handle.
            if (cell_trasportatore.equals("")) {
                cell_trasportatore = "0";
            }

           
            //inserisco l'occorrenza di MVV_OPER ------------------------------------------------------------------------------------------------        
            FXMLDocumentController.sqlUtil.insertMVVtesta(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, lsped_indirizzo, lsped_codice, lsped_cap, lsped_stato, lsped_provincia, lsped_comune, lsped_cuaa, lsped_nome, lsped_cognome, lsped_ragsoc, lsped_tipo, lsped_tipopers, lsped_icqrf, // DATI SPEDIZIONIERE
                    flag33 , flag29  , dest_codice, dest_cuaa, dest_tipo, dest_nome, dest_cognome, dest_ragsoc, dest_indirizzo, dest_provincia, dest_comune, dest_cap, dest_stato, dest_tipopers, dest_icqrf, // DATI DESTINATARI
                   ldest_codice, ldest_nome, ldest_cognome, ldest_ragsoc, ldest_indirizzo, ldest_cuaa, ldest_provincia,ldest_comune, ldest_cap, ldest_stato, ldest_tipo, ldest_icqrf, ldest_tipopers,// DATI DESTINATARI LUOGO
                    vend_codice, vend_cuaa, vend_nome, vend_cognome, vend_ragsoc, vend_indirizzo,  vend_cap,  vend_comune,  vend_provincia,  vend_stato,  vend_tipo,  vend_tipopers,  vend_icqrf, // DATI VENDITORE
                    acq_codice, acq_cuaa, acq_nome, acq_cognome, acq_ragsoc, acq_indirizzo, acq_cap, acq_provincia, acq_comune,  acq_stato, acq_tipo, acq_tipopers, acq_icqrf, // DATI ACQUIRENTE
                    trasp_codice, trasp_nome, trasp_cognome, trasp_ragsoc, trasp_indirizzo, trasp_cap, trasp_provincia, 
                    trasp_comune, trasp_stato, trasp_tipo, trasp_cuaa, trasp_tipopers, trasp_icqrf, // DATI TRASPORTATORE
                    tipologia_mezzo,  mezzo_targa, rimorchio_targa, // DATI MEZZO TRASPORTO                    
                    cond_nome, cond_cognome, // DATI CONDUCENTE
                    causale_trasporto,  altre_info, note_altreinfo,data_trasporto,
                        note_ulteriori, // DATI TRASPORTO
                    dest_email,  cond_email,  prefisso_cell_trasportatore, cell_trasportatore, tipo_cert, stato_cert,
                    lingua_cert, flag_ue,  "0","","I", "","","","","","","","","",seed,seed_dest,numero_identificativolocale) ;                
            // sqlUtil hands back the statement built by its last insert call through its public
            // lists. They are copied right after each call, before the next call on sqlUtil. The
            // four lists stay parallel, with one entry per statement, while tipo_ins and valore
            // take one row per call at iterator.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
          
            //variabile per estrarre l'id della tabella appena inserita-----------------------------------------------------------------
            lastID.add(false);
            tipoSQL.add("insert");
            // Stores the id generated by the header insert in the MySQL session variable @id_oper,
            // which every eBacchus and product row below passes as its parent key. It must stay
            // directly after the header statement, because any later insert in the batch changes
            // LAST_INSERT_ID(). The variable only holds if the whole batch runs on one connection.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            // This statement binds no values: its length entry is 0 and its slot holds a single
            // empty cell.
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;
            
            //eBacchus------------------------------------------------------------------------------------------------------------------
            for (int i = 0; i < lista_ebaccus.size(); i++) {
                 // Each eBacchus row references the header through @id_oper, so this loop must
                 // come after the SET statement.
                 FXMLDocumentController.sqlUtil.insertMVVEbaccus("@id_oper", FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, lista_ebaccus.get(i).getColumn_codice());
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            }
//prodotti Kg            
            for (int i = 0; i < lista_prodotti_kg.size(); i++) {
                String prodotto = lista_prodotti_kg.get(i).getColumn_prodotto();
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                String prodotto_mx = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
                String res= FXMLDocumentController.ricerca.getSianAnaProdotto(lista_prodotti_kg.get(i).getColumn_prodotto());                 
                
            int flg_invio=0;
                String titolo_alcoltot = lista_prodotti_kg.get(i).getColumn_titoloalcoltot();
                String titolo_alcolpot = lista_prodotti_kg.get(i).getColumn_titoloalcolpot();
                String titolo_alcoleff = lista_prodotti_kg.get(i).getColumn_titoloalcoleff();
                String percigp = lista_prodotti_kg.get(i).getColumn_percigp();
                            CodiceDescrizione rtu = (CodiceDescrizione) lista_prodotti_kg.get(i).getColumn_tenorezucchero();
                            String tenore_zucchero = "";
                            if (rtu != null) {
                                tenore_zucchero = rtu.getCodice();
                            }
                            String num_colli = lista_prodotti_kg.get(i).getColumn_numcolli();
                            String numeroimb = lista_prodotti_kg.get(i).getColumn_numeroimb();
                          String capacitaimb = lista_prodotti_kg.get(i).getColumn_capacitaimb();
                            String umimb = "";
                            rtu = (CodiceDescrizione) lista_prodotti_kg.get(i).getColumn_umcapacitaimb();
                            if (rtu != null) {
                                umimb = rtu.getCodice();
                            }
                            String codice_nomenclatura = "";
                            rtu = (CodiceDescrizione) lista_prodotti_kg.get(i).getColumn_codicen();
                            if (rtu != null) {
                                codice_nomenclatura = rtu.getCodice();
                            }
                            // Quantities go into the batch negated. For example, 150.0 becomes
                            // "-150.0".
                            String qta = String.valueOf(lista_prodotti_kg.get(i).getColumn_qtaKg() * -1);
                            String num_prot = lista_prodotti_kg.get(i).getColumn_numprot();
                            String lotto = lista_prodotti_kg.get(i).getColumn_lotto();
                            String codice_vasca = lista_prodotti_kg.get(i).getColumn_codiceVasca();
                            String gg_invecchiamento = lista_prodotti_kg.get(i).getColumn_gginvecchiamento();
                            String um_riga = "";
              if (lista_prodotti_kg.get(i).getColumn_um() != null) {
                                um_riga = lista_prodotti_kg.get(i).getColumn_um().getCodice();
                            }
                            String tipo_prodotto = "";
                            if (lista_prodotti_kg.get(i).getColumn_tipoprodotto() != null) {
                                tipo_prodotto = lista_prodotti_kg.get(i).getColumn_tipoprodotto().getCodice();
                            }
                            String ente_cert = "";
                            rtu = lista_prodotti_kg.get(i).getColumn_entecert();
                            if (rtu != null) {
                                // The certifying body is stored by its description, while the
                                // other coded fields use getCodice().
                                ente_cert = rtu.getDescrizione();
                            }
                            String data_ido = "";
                            Date rty = lista_prodotti_kg.get(i).getColumn_dataido();
                            if (rty != null) {
                                // Stored as yyyy-MM-dd, and empty when the row has no date.
                                data_ido = new SimpleDateFormat("yyyy-MM-dd").format(rty);
                            }
                           
                           // A lookup error on a kg product ends the whole method before anything
                           // is sent, since the batch only goes to the server at the end. The
                           // header and the rows queued so far are dropped, and the label shows
                           // the error.
                           if (res.contains("#ERR")) {
                              wd.labelWord="#ERR:"+res;
                               return;
                            }            
                            JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                            String stato_fisico="";
                            String volumeNominale="";
                            String massaVolumica="";
                            // With several JSON objects, the values of the last one win. mx_art is
                            // a method-level variable, so it keeps the value from the last product
                            // that had one. A key missing from an object throws JSONException,
                            // which ends the method through the catch below with nothing sent.
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject obj = array.getJSONObject(j);
                                stato_fisico=obj.getString("sian_cod_stato_fisico");
                                volumeNominale=String.valueOf(obj.getDouble("sian_volume_nominale"));
                                massaVolumica=String.valueOf(obj.getDouble("sian_massa_volumica"));
                                mx_art=obj.getString("mx_art");
                            }
                            if(volumeNominale.equals("")||volumeNominale.equals("null")) volumeNominale="0.0";
                            if(massaVolumica.equals("0.0")||massaVolumica.equals("")||massaVolumica.equals("null")||massaVolumica.equals("99")) massaVolumica="0.0";
                              
                           
                            // The send flag goes into the batch as "1" or "0".
                            if (lista_prodotti_kg.get(i).getColumn_invio()) {flg_invio = 1;} else {flg_invio = 0;}
            
            
            // Rows in lista_prodotti_kg whose category unit is neither kg nor g (in any case) are
            // skipped after all lookups, without using a batch slot. um must not be null, because
            // the NullPointerException from toLowerCase is not among the caught exceptions.
            if (!um.toLowerCase().equals("kg") && !um.toLowerCase().equals("g")) {continue;}
           
            
            
      // "K" marks rows from lista_prodotti_kg; the sfusi and imbo loops pass "S" and "I".
      FXMLDocumentController.sqlUtil.insert_mvvcorpo("@id_oper",prodotto,titolo_alcoltot,titolo_alcolpot,titolo_alcoleff,tenore_zucchero,
            num_colli,numeroimb,
           codice_nomenclatura,qta,umimb,capacitaimb,num_prot,data_ido,ente_cert,gg_invecchiamento,prodotto_mx,lotto,codice_vasca
            ,FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF, String.valueOf(flg_invio),  "K",   percigp,FXMLDocumentController.GLOBAL_CODCOMM,tipo_prodotto,um_riga);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
                          
            }    
            
            
            //prodotti sfusi
           for (int i = 0; i < lista_prodotti_sfusi.size(); i++) {               
                // Unlike the kg loop, this loop applies no unit check, so every row is queued.
                String prodotto = lista_prodotti_sfusi.get(i).getColumn_prodotto();
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                String prodotto_mx = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
                 String res= FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);          
            int flg_invio = 0;
             // As in the kg loop, an error here drops the whole batch.
             if (res.contains("#ERR")) {
                              wd.labelWord =  "#ERR:"+res;
                               return;
                            }       
              JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                            String stato_fisico="";
                            String volumeNominale="";
                            String massaVolumica="";
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject obj = array.getJSONObject(j);
                                stato_fisico=obj.getString("sian_cod_stato_fisico");
                                volumeNominale=String.valueOf(obj.getDouble("sian_volume_nominale"));
                                massaVolumica=String.valueOf(obj.getDouble("sian_massa_volumica"));
                                mx_art=obj.getString("mx_art");
                            }
                            if(volumeNominale.equals("")||volumeNominale.equals("null")) volumeNominale="0.0";
                            if(massaVolumica.equals("0.0")||massaVolumica.equals("")||massaVolumica.equals("null")||massaVolumica.equals("99")) massaVolumica="0.0";
                              
                String titolo_alcoltot = lista_prodotti_sfusi.get(i).getColumn_titoloalcoltot();
                String titolo_alcolpot = lista_prodotti_sfusi.get(i).getColumn_titoloalcolpot();
                String titolo_alcoleff = lista_prodotti_sfusi.get(i).getColumn_titoloalcoleff();
                CodiceDescrizione rtu = (CodiceDescrizione) lista_prodotti_sfusi.get(i).getColumn_tenorezucchero();
                String percigp = lista_prodotti_sfusi.get(i).getColumn_percigp();
                String tenore_zucchero = "";
                if (rtu != null) {
                    tenore_zucchero = rtu.getCodice();
                }
                String num_colli = lista_prodotti_sfusi.get(i).getColumn_numcolli();
                String numeroimb = lista_prodotti_sfusi.get(i).getColumn_numeroimb();
               String  capacitaimb = lista_prodotti_sfusi.get(i).getColumn_capacitaimb();
                String umimb = "";
                rtu = (CodiceDescrizione) lista_prodotti_sfusi.get(i).getColumn_umcapacitaimb();
                if (rtu != null) {
                    umimb = rtu.getCodice();
                }
                String codice_nomenclatura = "";
                rtu = (CodiceDescrizione) lista_prodotti_sfusi.get(i).getColumn_codicen();
                if (rtu != null) {
                    codice_nomenclatura = rtu.getCodice();
                }
                String qta = String.valueOf(lista_prodotti_sfusi.get(i).getColumn_qtaKg() * -1);
                String num_prot = lista_prodotti_sfusi.get(i).getColumn_numprot();
                String lotto = lista_prodotti_sfusi.get(i).getColumn_lotto();
                String codice_vasca = lista_prodotti_sfusi.get(i).getColumn_codiceVasca();
                String gg_invecchiamento = lista_prodotti_sfusi.get(i).getColumn_gginvecchiamento();
                String ente_cert = "";
                rtu = lista_prodotti_sfusi.get(i).getColumn_entecert();
                if (rtu != null) {
                    ente_cert = rtu.getDescrizione();
                }
                String data_ido = "";
                Date rty = lista_prodotti_sfusi.get(i).getColumn_dataido();
                if (rty != null) {
                    data_ido = new SimpleDateFormat("yyyy-MM-dd").format(rty);
                }
                 if (lista_prodotti_sfusi.get(i).getColumn_invio()) {flg_invio = 1;} else {flg_invio = 0;}
                 String um_riga = "";
                              if (lista_prodotti_sfusi.get(i).getColumn_um() != null) {
                                  um_riga = lista_prodotti_sfusi.get(i).getColumn_um().getCodice();
                              }
                                 String tipo_prodotto = "";
                               if (lista_prodotti_sfusi.get(i).getColumn_tipoprodotto() != null) {
                                   tipo_prodotto = lista_prodotti_sfusi.get(i).getColumn_tipoprodotto().getCodice();
                               }                   
            FXMLDocumentController.sqlUtil.insert_mvvcorpo("@id_oper",prodotto,titolo_alcoltot,titolo_alcolpot,titolo_alcoleff,tenore_zucchero,
            num_colli,numeroimb,
           codice_nomenclatura,qta,umimb,capacitaimb,num_prot,data_ido,ente_cert,gg_invecchiamento,prodotto_mx,lotto,codice_vasca
            , FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, String.valueOf(flg_invio),   "S",  percigp,FXMLDocumentController.GLOBAL_CODCOMM,
                                         tipo_prodotto,  um_riga);            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            
           }
            
            
            
           //prodotti imbottigliati
           for (int i = 0; i < lista_prodotti_imbo.size(); i++) {
                  String prodotto = lista_prodotti_imbo.get(i).getColumn_prodotto();                 
                String res= FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);                 
            int flg_invio = 0;
             // Unlike the kg and sfusi loops, a lookup error here skips only this product, and the
             // rest of the batch is still sent.
             if (!res.contains("#ERR")) {                                                              
              JSONArray array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
                            String stato_fisico="";
                            String volumeNominale="";
                            String massaVolumica="";
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject obj = array.getJSONObject(j);
                                stato_fisico=obj.getString("sian_cod_stato_fisico");
                                volumeNominale=String.valueOf(obj.getDouble("sian_volume_nominale"));
                                massaVolumica=String.valueOf(obj.getDouble("sian_massa_volumica"));                            
                            }
                            if(volumeNominale.equals("")||volumeNominale.equals("null")) volumeNominale="0.0";
                            if(massaVolumica.equals("0.0")||massaVolumica.equals("")||massaVolumica.equals("null")||massaVolumica.equals("99")) massaVolumica="0.0";
                              
            double step3_qta = lista_prodotti_imbo.get(i).getColumn_qtaKg();
                
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                
                String titolo_alcoltot = lista_prodotti_imbo.get(i).getColumn_titoloalcoltot();
                String titolo_alcolpot = lista_prodotti_imbo.get(i).getColumn_titoloalcolpot();
                String titolo_alcoleff = lista_prodotti_imbo.get(i).getColumn_titoloalcoleff();
                CodiceDescrizione rtu = (CodiceDescrizione) lista_prodotti_imbo.get(i).getColumn_tenorezucchero();
                String percigp = lista_prodotti_imbo.get(i).getColumn_percigp();
                String tenore_zucchero = "";
                if (rtu != null) {
                    tenore_zucchero = rtu.getCodice();
                }
                String num_colli = lista_prodotti_imbo.get(i).getColumn_numcolli();
                String numeroimb = lista_prodotti_imbo.get(i).getColumn_numeroimb();
                String  capacitaimb = lista_prodotti_imbo.get(i).getColumn_capacitaimb();
                String umimb = "";
                rtu = (CodiceDescrizione) lista_prodotti_imbo.get(i).getColumn_umcapacitaimb();
                if (rtu != null) {
                    umimb = rtu.getCodice();
                }
                String codice_nomenclatura = "";
                rtu = (CodiceDescrizione) lista_prodotti_imbo.get(i).getColumn_codicen();
                if (rtu != null) {
                    codice_nomenclatura = rtu.getCodice();
                }
                // Same sign rule as the other loops: the quantity goes in negated.
                String qta = String.valueOf(step3_qta * -1);
                String num_prot = lista_prodotti_imbo.get(i).getColumn_numprot();
                String lotto = lista_prodotti_imbo.get(i).getColumn_lotto();
                String codice_vasca = lista_prodotti_imbo.get(i).getColumn_codiceVasca();
                String gg_invecchiamento = lista_prodotti_imbo.get(i).getColumn_gginvecchiamento();
                // For imbo rows, prodotto_mx comes from the row itself, not from
                // getMXProdottoFromProdotto.
                String prodotto_mx = lista_prodotti_imbo.get(i).getColumn_prodottoMexal();
                String ente_cert = "";
                rtu = lista_prodotti_imbo.get(i).getColumn_entecert();
                if (rtu != null) {
                    ente_cert = rtu.getDescrizione();
                }
                String data_ido = "";
                Date rty = lista_prodotti_imbo.get(i).getColumn_dataido();
                if (rty != null) {
                    data_ido = new SimpleDateFormat("yyyy-MM-dd").format(rty);
                }
                 if (lista_prodotti_imbo.get(i).getColumn_invio()) {
                    flg_invio = 1;
                } else {
                    flg_invio = 0;
                 }  String um_riga = "";
                         if (lista_prodotti_imbo.get(i).getColumn_um() != null) {
                             um_riga = lista_prodotti_imbo.get(i).getColumn_um().getCodice();
                         }
                        String tipo_prodotto = "";
                         if (lista_prodotti_imbo.get(i).getColumn_tipoprodotto() != null) {
                             tipo_prodotto = lista_prodotti_imbo.get(i).getColumn_tipoprodotto().getCodice();
                         }            
            FXMLDocumentController.sqlUtil.insert_mvvcorpo("@id_oper",prodotto,titolo_alcoltot,titolo_alcolpot,titolo_alcoleff,tenore_zucchero,
            num_colli,numeroimb,
           codice_nomenclatura,qta,umimb,capacitaimb,num_prot,data_ido,ente_cert,gg_invecchiamento,prodotto_mx,lotto,codice_vasca
            , FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, String.valueOf(flg_invio),   "I",  percigp,FXMLDocumentController.GLOBAL_CODCOMM,
                                         tipo_prodotto,  um_riga);            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            
        } else {
                              // This label text is normally overwritten later in the method,
                              // either by the server reply or by an exception message.
                              wd.labelWord= "#ERR:"+res.toString();
                              
                            }
            
           }
         
          
            
            //creo la stringa dei comandi sql
            json = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            //invio la stringa
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + json);
             // The raw server reply becomes the label text, replacing any error left by the imbo
             // loop.
             wd.labelWord=data_select;         
            
                    
           
               
               
       } catch (IOException | URISyntaxException | JSONException ex) {
               // If the exception is thrown before the request, nothing was sent. The label shows
               // only the exception message.
               wd.labelWord= ex.getMessage();
           
        }
    
  } 
      
}
