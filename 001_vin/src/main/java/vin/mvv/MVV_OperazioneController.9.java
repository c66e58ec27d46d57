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
import javafx.scene.control.Alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTablePoolCompletaMVV;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/*
 * The update method rebuilds the SQL statements for an MVV operation
 * (header, e-bacchus rows and product rows) and sends them to the server.
 */
public class MVV_OperazioneController implements Initializable {
    
    /**
     * Rows are sent with type "K", and only those whose category unit is kg or g are written.
     */
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_kg=FXCollections.observableArrayList();
    /**
     * Rows are sent with type "S", and a lookup error aborts the whole update.
     */
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_sfusi=FXCollections.observableArrayList();
    /**
     * Rows are sent with type "I", and a lookup error skips the row instead of aborting.
     */
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_imbo=FXCollections.observableArrayList();
    
    ObservableList<ColumnTableCodiceDescrizione> lista_ebaccus=FXCollections.observableArrayList();
    
    /**
     * Id of the operation being edited; both DELETE statements in update target it.
     */
    int idRowSelected =0;
    
    /**
     * Only its size is read here, where it reserves extra array rows.
     */
    List<String> docsMX=new ArrayList<String>();
    
    /**
     * Must be set before update is called, because every outcome, whether error text or server
     * reply, is written to its labelWord.
     */
    WorkIndicatorDialog wd=null;


    
    /**
     * Rebuilds the operation from the given fields and the row lists as one batch of statements.
     * Nothing is sent if a kg or bulk product lookup fails. wd and idRowSelected must be set
     * before this runs.
     */
    public void update(String lsped_indirizzo, String lsped_codice, String lsped_cap, String lsped_stato, String lsped_provincia, String lsped_comune, 
                String lsped_cuaa, String lsped_nome, String lsped_cognome, String lsped_ragsoc, String lsped_tipo, String lsped_tipopers, String lsped_icqrf, 
                String flag33, String flag29, String dest_codice, String dest_cuaa, String dest_tipo, String dest_nome, String dest_cognome, 
                String dest_ragsoc, String dest_indirizzo, String dest_provincia, String dest_comune, String dest_cap, String dest_stato, String dest_tipopers,String dest_icqrf, 
                String ldest_codice, String ldest_nome, String ldest_cognome, String ldest_ragsoc, String ldest_indirizzo, String ldest_cuaa, String ldest_provincia, 
                String ldest_comune, String ldest_cap, String ldest_stato, String ldest_tipo, String ldest_icqrf,String ldest_tipopers, 
                String vend_codice, String vend_cuaa, String vend_nome, String vend_cognome, String vend_ragsoc, String vend_indirizzo, 
                String vend_cap, String vend_comune, String vend_provincia, String vend_stato, String vend_tipo, String vend_tipopers, String vend_icqrf,                 
                String acq_codice, String acq_cuaa, String acq_nome, String acq_cognome, String acq_ragsoc, String acq_indirizzo, 
                String acq_cap, String acq_provincia, String acq_comune, String acq_stato, String acq_tipo, String acq_tipopers, String acq_icqrf, 
                String trasp_codice, String trasp_nome, String trasp_cognome, String trasp_ragsoc, String trasp_indirizzo, 
                String trasp_cap, String trasp_provincia, String trasp_comune, String trasp_stato, String trasp_tipo, String trasp_cuaa, String trasp_tipopers, String trasp_icqrf, 
                String tipologia_mezzo, String mezzo_targa, String rimorchio_targa, String cond_nome, String cond_cognome, 
                String causale_trasporto, String altre_info, String note_altreinfo, String data_trasporto, String note_ulteriori, String dest_email, 
                String cond_email, String prefisso_cell_trasportatore, String cell_trasportatore, String tipo_cert, String stato_cert, 
                String lingua_cert, String flag_ue, String seed,String seed_dest,String numerolocaledraft){
        try {            
            
            int towt;
            Double ras=0.0;
            String res;
            String mx_art = "";
            JSONArray array;
            JSONObject obj;
            String data_select = "";
            
            FXMLDocumentController.util.getParameters();
            
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            
            String[][] tipo_ins = null;
            String[][] valore = null;

            int iterator=0;
            
            // The arrays get one row per statement group: 4 fixed rows (two deletes, the header,
            // the SET) plus one per e-bacchus code and per product, with docsMX adding spare rows.
            // For example, 2 e-bacchus codes, 1 kg row and 3 bulk rows with an empty docsMX give
            // 4+2+1+3 = 10 rows. Rows that are never reached keep their 120 null slots.
            towt=docsMX.size()+4+
                    lista_prodotti_imbo.size()+lista_prodotti_kg.size()+lista_prodotti_sfusi.size()+lista_ebaccus.size();
            
            tipo_ins=new String[towt][120];
            valore=new String[towt][120];            
            
            // cell_trasportatore must not be null. An empty value is replaced with "0" before it
            // goes into the header insert.
            if (cell_trasportatore.equals(""))
                cell_trasportatore="0";
            
            
            // The header and its e-bacchus rows are deleted and then inserted again within one
            // batch. The statements reach the server only in the request at the end, so an early
            // return sends none of them.
            strSQL.add("DELETE FROM mvv_testata WHERE id="+idRowSelected);
            tipoSQL.add("delete");
            lastID.add(false);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            // strSQL, tipoSQL, lastID and lenghtBidimensionalArray are parallel lists. Every
            // statement added by hand must append to all four, or later entries fall out of step.
            // The deletes and the SET carry length 0 and an empty first slot.
            lenghtBidimensionalArray.add(0);
            iterator++;
            
            strSQL.add("DELETE FROM mvv_ebacchus WHERE id_testatamvv="+idRowSelected);
            tipoSQL.add("delete");
            lastID.add(false);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            lenghtBidimensionalArray.add(0);
            iterator++;


            FXMLDocumentController.sqlUtil.insertMVVtesta(
                    FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,lsped_indirizzo, lsped_codice,lsped_cap, lsped_stato,lsped_provincia,lsped_comune, 
                    lsped_cuaa,lsped_nome, lsped_cognome,lsped_ragsoc,lsped_tipo,lsped_tipopers,lsped_icqrf,flag33,flag29,dest_codice, dest_cuaa, dest_tipo, dest_nome, dest_cognome,dest_ragsoc, 
                    dest_indirizzo, dest_provincia, dest_comune, dest_cap, dest_stato,dest_tipopers,dest_icqrf,ldest_codice,ldest_nome,ldest_cognome,ldest_ragsoc,ldest_indirizzo,ldest_cuaa, ldest_provincia,ldest_comune,ldest_cap,ldest_stato,
                    ldest_tipo,ldest_icqrf,ldest_tipopers,vend_codice,vend_cuaa,vend_nome,vend_cognome,vend_ragsoc,vend_indirizzo,vend_cap,vend_comune,vend_provincia,vend_stato,vend_tipo,vend_tipopers,
                    vend_icqrf,acq_codice, acq_cuaa, acq_nome, acq_cognome, acq_ragsoc, acq_indirizzo, acq_cap, acq_provincia, acq_comune, acq_stato, acq_tipo, acq_tipopers,acq_icqrf,                    
                    trasp_codice,trasp_nome,trasp_cognome,trasp_ragsoc,trasp_indirizzo,trasp_cap,trasp_provincia,trasp_comune,trasp_stato,trasp_tipo,trasp_cuaa, trasp_tipopers,trasp_icqrf,                     
                    tipologia_mezzo,mezzo_targa,rimorchio_targa,cond_nome,cond_cognome,causale_trasporto,altre_info,note_altreinfo,data_trasporto,note_ulteriori,dest_email,cond_email, 
                    prefisso_cell_trasportatore,cell_trasportatore,tipo_cert,stato_cert,lingua_cert,flag_ue,"0","","I", "", "", "", "", "", "", "", "", "", seed, seed_dest,numerolocaledraft);

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            // This replaces the whole 120-slot row with an array sized to this call's values, so
            // row lengths vary. The sqlUtil lists are read right after each insert call, so they
            // are expected to hold only that call's statements.
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
                             
            // This SET must come straight after the header insert. It captures the header's
            // generated id into @id_oper, which every mvv_ebacchus and mvv_corpo statement below
            // receives as its parent key. Any insert placed between the two would change
            // LAST_INSERT_ID() and attach the rows to the wrong parent.
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            
            lenghtBidimensionalArray.add(0);
            
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";                    
            iterator++;

          for (int i = 0; i < lista_ebaccus.size(); i++) {
              FXMLDocumentController.sqlUtil.insertMVVEbaccus("@id_oper",FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,
                      lista_ebaccus.get(i).getColumn_codice());  

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }

        for (int i = 0; i < lista_prodotti_kg.size(); i++) {
            String prodotto = lista_prodotti_kg.get(i).getColumn_prodotto();
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);                    
            String prodotto_mx=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
            
            //ottengo i dati per segnalare al MX il prodotto movimentato
            res = FXMLDocumentController.ricerca.getSianAnaProdotto(lista_prodotti_kg.get(i).getColumn_prodotto());
            String titolo_alcoltot = lista_prodotti_kg.get(i).getColumn_titoloalcoltot();
            String titolo_alcolpot = lista_prodotti_kg.get(i).getColumn_titoloalcolpot();
            String titolo_alcoleff = lista_prodotti_kg.get(i).getColumn_titoloalcoleff();
            CodiceDescrizione rtu = lista_prodotti_kg.get(i).getColumn_tenorezucchero();
            String percigp = lista_prodotti_kg.get(i).getColumn_percigp();
            String tenore_zucchero = "";
            if (rtu!=null) tenore_zucchero = rtu.getCodice();
            String um_riga = "";
            if (lista_prodotti_kg.get(i).getColumn_um()!=null) um_riga = lista_prodotti_kg.get(i).getColumn_um().getCodice();
            String tipo_prodotto = "";
            if (lista_prodotti_kg.get(i).getColumn_tipoprodotto()!=null) tipo_prodotto = lista_prodotti_kg.get(i).getColumn_tipoprodotto().getCodice();
            String num_colli = lista_prodotti_kg.get(i).getColumn_numcolli();
            String numeroimb = lista_prodotti_kg.get(i).getColumn_numeroimb();
            String capacitaimb = lista_prodotti_kg.get(i).getColumn_capacitaimb();
            String umimb = "";
            rtu = lista_prodotti_kg.get(i).getColumn_umcapacitaimb();
            if (rtu!=null) umimb =   rtu.getCodice();
            String codice_nomenclatura = "";
            rtu = lista_prodotti_kg.get(i).getColumn_codicen();
            if (rtu!=null) codice_nomenclatura = rtu.getCodice();
            // Quantities are stored negated, so 150.0 kg becomes "-150.0" and 0.0 becomes "-0.0".
            String qta = String.valueOf(lista_prodotti_kg.get(i).getColumn_qtaKg() * -1d);
            String qtaL = String.valueOf(lista_prodotti_kg.get(i).getColumn_qtaKg()* -1d);
            String nconfez=String.valueOf(lista_prodotti_kg.get(i).getColumn_nconfez());

            String num_prot = lista_prodotti_kg.get(i).getColumn_numprot();
            String lotto = lista_prodotti_kg.get(i).getColumn_lotto();
            String codice_vasca = lista_prodotti_kg.get(i).getColumn_codiceVasca();
            String gg_invecchiamento= lista_prodotti_kg.get(i).getColumn_gginvecchiamento();          
            String ente_cert = "";
            rtu = lista_prodotti_kg.get(i).getColumn_entecert();
            // The certifying body is sent by its description, while the other coded fields send
            // the code.
            if (rtu!=null) ente_cert = rtu.getDescrizione();
            String data_ido = "";
            Date rty = lista_prodotti_kg.get(i).getColumn_dataido();
            // A null date leaves data_ido empty; otherwise the date is sent as year-month-day.
            if (rty!=null) data_ido = new SimpleDateFormat("yyyy-MM-dd").format(rty);
            
            // A lookup error stops the whole update. The message goes to wd and no statement is
            // sent, even for rows already built.
            if (res.contains("#ERR")) {
                wd.labelWord=res;
                return;
            }
            array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
            String stato_fisico="";
            String volumeNominale="";
            String massaVolumica="";
            // When the reply holds several JSON objects, the last one wins. When it holds none,
            // the fields keep their defaults and volumeNominale falls back to "0.0".
            for (int j=0;j<array.length();j++) {
                obj = array.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                mx_art = obj.getString("mx_art");
                }
            if ((volumeNominale.equals("")) || (volumeNominale.equals("null")))
                volumeNominale = "0.0";
            if ((massaVolumica.equals("0.0")) || (massaVolumica.equals("")) ||
                    (massaVolumica.equals("null")) || (massaVolumica.equals("99")))
                massaVolumica = "0.0";
            
            int flg_invio=0;
            if (lista_prodotti_kg.get(i).getColumn_invio())  flg_invio=1;  
            
            // Only rows whose product category has unit "kg" or "g" (in any case) are written.
            // Other rows of this list are skipped without notice and take no array row. um must
            // not be null here.
            if ((um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("g"))) {
            // "K" marks rows from the kg list, while the bulk list sends "S" and the packaged list
            // "I". flg_invio is 1 when the row's send flag is set, otherwise 0.
            FXMLDocumentController.sqlUtil.insert_mvvcorpo("@id_oper",prodotto, titolo_alcoltot, titolo_alcolpot, titolo_alcoleff,tenore_zucchero, num_colli, numeroimb, codice_nomenclatura,qta, 
                    umimb, capacitaimb, num_prot, data_ido, ente_cert, gg_invecchiamento,prodotto_mx,lotto, codice_vasca, 
                    FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,String.valueOf(flg_invio),"K",percigp,FXMLDocumentController.GLOBAL_CODCOMM,tipo_prodotto,um_riga);
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            }
        }

        for (int i = 0; i < lista_prodotti_sfusi.size(); i++) {               
            String prodotto = lista_prodotti_sfusi.get(i).getColumn_prodotto();
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);                
            String prodotto_mx=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
            
             //ottengo i dati per segnalare al MX il prodotto movimentato
            res = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            if (res.contains("#ERR")) {
                 wd.labelWord=res;
                 return;
             }
            array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
            String stato_fisico="";
            String volumeNominale="";
            String massaVolumica="";
            for (int j=0;j<array.length();j++) {
                obj = array.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                mx_art = obj.getString("mx_art");
                }
            if ((volumeNominale.equals("")) || (volumeNominale.equals("null")))
                volumeNominale = "0.0";
            if ((massaVolumica.equals("0.0")) || (massaVolumica.equals("")) ||
                    (massaVolumica.equals("null")) || (massaVolumica.equals("99")))
                massaVolumica = "0.0";

            String titolo_alcoltot = lista_prodotti_sfusi.get(i).getColumn_titoloalcoltot();
            String titolo_alcolpot = lista_prodotti_sfusi.get(i).getColumn_titoloalcolpot();
            String titolo_alcoleff = lista_prodotti_sfusi.get(i).getColumn_titoloalcoleff();
            CodiceDescrizione rtu = lista_prodotti_sfusi.get(i).getColumn_tenorezucchero();
            String percigp = lista_prodotti_sfusi.get(i).getColumn_percigp();
            String tenore_zucchero = "";
            if (rtu!=null)  tenore_zucchero = rtu.getCodice();
            String num_colli = lista_prodotti_sfusi.get(i).getColumn_numcolli();
            String numeroimb = lista_prodotti_sfusi.get(i).getColumn_numeroimb();
            String capacitaimb = lista_prodotti_sfusi.get(i).getColumn_capacitaimb();
            String umimb = "";
            String um_riga_sfuso = "";
            if (lista_prodotti_sfusi.get(i).getColumn_um()!=null) um_riga_sfuso = lista_prodotti_sfusi.get(i).getColumn_um().getCodice();
            String tipo_prodotto = "";
            if (lista_prodotti_sfusi.get(i).getColumn_tipoprodotto()!=null) tipo_prodotto = lista_prodotti_sfusi.get(i).getColumn_tipoprodotto().getCodice();

            rtu = lista_prodotti_sfusi.get(i).getColumn_umcapacitaimb();
            if (rtu!=null)  umimb =   rtu.getCodice();
            String codice_nomenclatura = "";
            rtu = lista_prodotti_sfusi.get(i).getColumn_codicen();
            if (rtu!=null) codice_nomenclatura = rtu.getCodice();
            String qta = String.valueOf(lista_prodotti_sfusi.get(i).getColumn_qtaKg() * -1d);
            String qtaL = String.valueOf(lista_prodotti_sfusi.get(i).getColumn_qtaL() * -1d);
            String nconfez = String.valueOf(lista_prodotti_sfusi.get(i).getColumn_nconfez());
            String num_prot = lista_prodotti_sfusi.get(i).getColumn_numprot();
            String lotto = lista_prodotti_sfusi.get(i).getColumn_lotto();
            String codice_vasca = lista_prodotti_sfusi.get(i).getColumn_codiceVasca();
            String gg_invecchiamento= lista_prodotti_sfusi.get(i).getColumn_gginvecchiamento();          
            String ente_cert = "";
            rtu = lista_prodotti_sfusi.get(i).getColumn_entecert();
            if (rtu!=null) ente_cert = rtu.getDescrizione();
            String data_ido = "";
            Date rty = lista_prodotti_sfusi.get(i).getColumn_dataido();
            if (rty!=null)  data_ido = new SimpleDateFormat("yyyy-MM-dd").format(rty);
            int flg_invio=0;
            if (lista_prodotti_sfusi.get(i).getColumn_invio())  flg_invio=1;  
            
            FXMLDocumentController.sqlUtil.insert_mvvcorpo("@id_oper",prodotto, titolo_alcoltot, titolo_alcolpot, titolo_alcoleff,tenore_zucchero, num_colli, numeroimb, 
                codice_nomenclatura,qta, umimb, capacitaimb, num_prot, data_ido, ente_cert, gg_invecchiamento,prodotto_mx,lotto,
                    codice_vasca, 
                    FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,String.valueOf(flg_invio),"S",percigp,FXMLDocumentController.GLOBAL_CODCOMM,tipo_prodotto,um_riga_sfuso);
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            }

        for (int i = 0; i < lista_prodotti_imbo.size(); i++) {    

            String prodotto = lista_prodotti_imbo.get(i).getColumn_prodotto();
            
            res = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
           
            // Unlike the kg and bulk loops, an error here skips only this product. The message is
            // written to wd and the loop goes on, so a later message or the server reply at the
            // end overwrites it.
            if (!res.contains("#ERR")) {
            array = FXMLDocumentController.jsonUtil.strJsonToJSONArray(res);
            String stato_fisico="";
            String volumeNominale="";
            String massaVolumica="";
            for (int j=0;j<array.length();j++) {
                obj = array.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                volumeNominale = String.valueOf(obj.getDouble("sian_volume_nominale"));
                massaVolumica = String.valueOf(obj.getDouble("sian_massa_volumica"));
                }
            if ((volumeNominale.equals("")) || (volumeNominale.equals("null")))
                volumeNominale = "0.0";
            if ((massaVolumica.equals("0.0")) || (massaVolumica.equals("")) ||
                    (massaVolumica.equals("null")) || (massaVolumica.equals("99")))
                massaVolumica = "0.0";
            double qtaL=lista_prodotti_imbo.get(i).getColumn_qtaKg();
            double qtaKg = qtaL;                    

            String um_riga = "";
            if (lista_prodotti_imbo.get(i).getColumn_um()!=null) um_riga = lista_prodotti_imbo.get(i).getColumn_um().getCodice();
            String tipo_prodotto = "";
            if (lista_prodotti_imbo.get(i).getColumn_tipoprodotto()!=null) tipo_prodotto = lista_prodotti_imbo.get(i).getColumn_tipoprodotto().getCodice();
            String titolo_alcoltot = lista_prodotti_imbo.get(i).getColumn_titoloalcoltot();
            String titolo_alcolpot = lista_prodotti_imbo.get(i).getColumn_titoloalcolpot();
            String titolo_alcoleff = lista_prodotti_imbo.get(i).getColumn_titoloalcoleff();
            CodiceDescrizione rtu = lista_prodotti_imbo.get(i).getColumn_tenorezucchero();
            String percigp = lista_prodotti_imbo.get(i).getColumn_percigp();
            String tenore_zucchero = "";
            if (rtu!=null) tenore_zucchero = rtu.getCodice();

             String num_colli = lista_prodotti_imbo.get(i).getColumn_numcolli();
            String numeroimb = lista_prodotti_imbo.get(i).getColumn_numeroimb();
            String capacitaimb = lista_prodotti_imbo.get(i).getColumn_capacitaimb();
            String umimb = "";
            rtu = lista_prodotti_imbo.get(i).getColumn_umcapacitaimb();
            if (rtu!=null) umimb =  rtu.getCodice();
            String codice_nomenclatura = "";
            rtu = lista_prodotti_imbo.get(i).getColumn_codicen();
            if (rtu!=null) codice_nomenclatura = rtu.getCodice();
            // Both qtaL and qtaKg come from the kg column, so qta is the kg quantity negated, as
            // in the other loops.
            String qta = String.valueOf(qtaKg * -1d);
            String qtaImpegnata = String.valueOf(qtaL * -1d);
            String nconfez=String.valueOf(lista_prodotti_imbo.get(i).getColumn_nconfez());
            String num_prot = lista_prodotti_imbo.get(i).getColumn_numprot();
            String lotto = lista_prodotti_imbo.get(i).getColumn_lotto();
            String codice_vasca = lista_prodotti_imbo.get(i).getColumn_codiceVasca();
            String gg_invecchiamento= lista_prodotti_imbo.get(i).getColumn_gginvecchiamento(); 
            // For packaged products the MX code comes from the row itself, while the kg and bulk
            // loops look it up from the product.
            String prodotto_mx=lista_prodotti_imbo.get(i).getColumn_prodottoMexal();          
            String ente_cert = "";
            rtu = lista_prodotti_imbo.get(i).getColumn_entecert();
            if (rtu!=null) ente_cert = rtu.getDescrizione(); 
            String data_ido = "";
            Date rty = lista_prodotti_imbo.get(i).getColumn_dataido();
            if (rty!=null) data_ido = new SimpleDateFormat("yyyy-MM-dd").format(rty);
             int flg_invio=0;
            if (lista_prodotti_imbo.get(i).getColumn_invio()) flg_invio=1;
            
            FXMLDocumentController.sqlUtil.insert_mvvcorpo("@id_oper",prodotto, titolo_alcoltot, titolo_alcolpot, titolo_alcoleff,tenore_zucchero, num_colli, numeroimb, codice_nomenclatura,qta, umimb, capacitaimb, num_prot, data_ido, ente_cert, gg_invecchiamento,prodotto_mx,lotto,
                    codice_vasca,
                    FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,String.valueOf(flg_invio),"I",percigp,FXMLDocumentController.GLOBAL_CODCOMM,tipo_prodotto,um_riga);
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            }
            else
                    wd.labelWord=res.toString();
        }

        String strJson;
        
        // All statements go to the server in one request prefixed with "dbInteraction#@", and the
        // server's reply is shown through wd.
        strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        wd.labelWord=data_select;

        } catch (IOException | URISyntaxException |JSONException ex) {
			// Only I/O, URI and JSON errors end up in this alert. Any other runtime exception,
			// such as a NullPointerException from a null unit or a null wd, propagates to the
			// caller.
			FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
		}
           
        
    }

}
