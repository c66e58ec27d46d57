package vin.operazioni;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabAVLTController implements Initializable{
    @FXML
    public CheckBox check_idSian;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca3;
    /*
     *        LISTA VASCHE
     */
    //vasche da prodotto 2
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    //vasche da prodotto 3
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();

    WorkIndicatorDialog wd=null;


    //valore globale
    List<String> docsMX = null;

    //true modalità modifica, false modalità inserimento
    public boolean flag_modifica = false;
    int idRowSelected = 0;//id riga dell'operazione da visualizzare o modificare

    //controllo se data sian è stata cambiata
    boolean controlIfChangeDate = false;

    /**
     * Chiamamto quando si vuole inserire una nuova operazione oppure modificare una esistente<br>
     * Genera le query del caso
     */
    public boolean insert_update(String data_operazione,
                              String prodotto2, String prodotto3,double qtaKg1,double qtaL1,
                              double qtaKg2,double qtaL2,double qtaKg3,double qtaL3, String titoloalcoltot3,
                              String num_doc_giust, String data_doc_giust,String esonero_deroga,String note)
                              throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        //indica a quante istruzioni sono arrivato
        int iterator = 0;
        //valori di ritorno
        boolean rt = false;
        //prende dei valori dal Master
        FXMLDocumentController.util.getParameters();

        // valori degli statement
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        String str = "";
        String data_select = "";
        //valore tipovaloreSQL --> valoreSQL stringheJSON
        String[][] tipo_ins = null;
        String[][] valore = null;

        //preleva dimensioni tabelle
        int size1 = table_vasca1.getItems().size();
        int size2 = table_vasca2.getItems().size();
        int size3 = table_vasca3.getItems().size();

        //calcoloa quanto spazio necessiterò per le insert/delete/update
        //---------------------------------------------------------------
        int mo = 2;
        // In edit mode the existing operation is deleted first and then inserted again, so it
        // needs one extra statement.
        if(flag_modifica){
            //serve una delete
            mo = 3;
        }
        //se ho idSIAN
        int idsi = 0;
        // The text of check_idSian has to parse as an integer. Empty or non-numeric text throws
        // NumberFormatException before anything is queued. The later check trims the text, this
        // one does not, so surrounding spaces fail here.
        if(Integer.parseInt(check_idSian.getText())>0){
            idsi = 1;
        }


        //calcolo quante query mi servono
        int mas2 = 0;
        String stato_fisico = "";
        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
        String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        double massa = 0;
        double volume_nominale = 0;
        //dalla stringa sian estraggo solo la massa volumica /evolume nominale
        for(int j =0; j < ar.length(); j++ ){
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }
        // The same L/KG test is repeated for every product below. The counting here and the
        // statement building later have to use the same test, or the size of the arrays no longer
        // matches the number of statements.
        if((massa>0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
            //movimentazione in L e KG del prodotto2
            mas2+=(2+size2);
        }else{
            mas2+=(2);
        }
        int mas = 0;
        //dimensione dell'array di riferimento
        for(int i = 0; i < size1; i++){
            stato_fisico = "";
            //estraggo informazioni del prodotto
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            //dalla stringa sian estraggo solo la massa volumica /evolume nominale
            for(int j = 0; j < ar.length(); j++ ){
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if((massa>0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
                // Three statements for each row of table_vasca1: the movement, SET @id_mov and the
                // tank discharge. Only two are counted when the product is not moved in L and KG.
                mas+=3;
            }else{
                mas+=2;
            }
        }

        int mas3 = 0;
        stato_fisico = "";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0;
        volume_nominale = 0;
        //dalla stringa sian estraggo solo la massa volumica /evolume nominale
        for(int j =0; j < ar.length(); j++ ){
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }
        if((massa>0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
            //movimentazione in L e KG del prodotto3
            mas3+=(2+size3);
        }else{
            mas3+=(2);
        }
        //se ho dei documenti Magazzino
        /*
         * TOT = operazione (+ delete in modifica) + prodotto1 + prodotto2 + prodotto3
         *       + documenti magazzino + aggiorna c_operazioni -> id_sian
         */
        int towt = mas2+mo+docsMX.size()+idsi+mas+mas3;

        //creo le variabili della dimensione desiderata
        tipo_ins = new String[towt][40];//40 max argomenti in una istruzione delle query MagXpert
        valore = new String[towt][40];

        //se è modifica
        if(flag_modifica){
            //************************************************************
            //CANCELLA
            //************************************************************
            strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
            tipoSQL.add("delete");
            lastID.add(false);
            tipo_ins[iterator][0] = "";//nessun valore nulla
            valore[iterator][0] = "";//nessun valore nulla
            lenghtBidimensionalArray.add(0);
            iterator++;
        }

        //********************************************************
        // LISTA _ SQL - Aggiungi operazione TAB AV-LT
        //********************************************************
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                "AV",
                data_operazione,"0","","0","0","0",
                "0","","","",
                "","","","","",
                "","","","","",
                "","","","","",
                "0",FXMLDocumentController.GLOBAL_CODCOMM,esonero_deroga,
                note,"1","",
                data_doc_giust,
                num_doc_giust,
                "0","","","","");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;

        //********************************************************
        // LISTA _ SQL - @id_operazioni REPERISCO ULTIME ID operazioni
        //********************************************************
        //Aggiornare la variabile @id_oper
        lastID.add(false);
        tipoSQL.add("insert");
        // @id_oper has to be captured right after the operation insert. Every movement and MX
        // document below refers to it, and so does the final UPDATE.
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";//nessun valore nulla
        valore[iterator][0] = "";//nessun valore nulla
        iterator++;

        //*******************************************************************
        //CODICE MX per POPOLARE La camera di origine [prodotto1]- [prodotto2]
        //*******************************************************************
       String cod_prod_mx = "";
       String res = "";

        //come primo elemento aggiungo quello tabella a sinistra decremento
        for(int k =0; k<size1; k++){
            String prodotto1 = table_vasca1.getItems().get(k).getColumn_prodotto();
            //porta in subordine il codice prodotto MX
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            // When the lookup returns "#ERR", cod_prod_mx keeps the value from the previous
            // product, or "" for the first one.
            if(!res.equals("#ERR")) {
                // Any text "null" in the result is removed, so a lookup that returned null as text
                // ends up as an empty code.
                cod_prod_mx = res.replace("null", "");
            }
            stato_fisico = "";
            //estraggo il prodotto Uscita
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            //dalla stringa sian estraggo solo la massa volumica /evolume nominale
            for(int j =0; j < ar.length(); j++ ){
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            //********************************************************
            // LISTA _ SQL - insert_c_movimenti [prodotto1]
            //********************************************************
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    "@id_oper",
                    "S",
                    prodotto1,
                    "","","","0",
                    (-1.0 *(table_vasca1.getItems().get(k).getColumn_qtaKg())+""),
                    (-1.0 *(table_vasca1.getItems().get(k).getColumn_qtaL())+""),
                    stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF ,
                    "B",
                    "0",
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx,
                    "",
                    table_vasca1.getItems().get(k).getColumn_percigp(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcoltot(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcolpot(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcoleff(),
                    "","","","","","");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            //******************************************************************
            // LISTA _ SQL - REPERISCO ID MOVIMENTO [prodotto1]
            //******************************************************************
            //aggiorna @id_mov
            lastID.add(false);
            tipoSQL.add("insert");
            // @id_mov is overwritten for every movement. The vasi vinari insert that follows has
            // to run before the next movement.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";//nessun valore nulla
            valore[iterator][0] = "";//nessun valore nulla
            iterator++;

            //******************************************************************
            // LISTA _ SQL - PER OGNI VASCA SCARICO PROD1  [prodotto1]
            //******************************************************************
            //se il prodotto viene movimentato in L E KG
            if((massa>0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
                //Aggiorna scarico su  Vasi Vinari
                int flg_invio = 0;
                if(table_vasca1.getItems().get(k).getColumn_invio()){
                    flg_invio = 1;
                }

                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_mov",
                        table_vasca1.getItems().get(k).getColumn_id()+"",
                        "0",
                        "SZ",
                        prodotto1,
                        (-1.0 *(table_vasca1.getItems().get(k).getColumn_qtaL())+""),
                        FXMLDocumentController.GLOBAL_ICQRF ,
                        FXMLDocumentController.GLOBAL_CODCOMM,
                        flg_invio+""
                );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }

        //*********************************************************************************
        // se non è vuoto->estrazione in container del prodotto [prodotto2]
        //*********************************************************************************
        if(!prodotto2.equals("")){
            //porta in subordine il codice prodotto MX
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
            if(!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
            stato_fisico = "";
            //estraggo il prodotto Uscita
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            //dalla stringa sian estraggo solo la massa volumica /evolume nominale
            for(int j =0; j < ar.length(); j++ ){
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            //******************************************************************
            // LISTA _ SQL - VALORE INPUT PROD2 tramite insert_c_movimenti
            //******************************************************************
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    "@id_oper",
                    "S",
                    prodotto2,
                    "","","","0",
                    (-1.0 *(qtaKg2)+""),
                    (-1.0 *(qtaL2)+""),
                    stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF ,
                    "I1",
                    "0",
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx,"","","","","","","","","","","");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            //******************************************************************
            // LISTA _ SQL - @id_movimenti REPERISCO ultima ID movimento Mx
            //******************************************************************
            //aggiorna @id_mov
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";//nessun valore nulla
            valore[iterator][0] = "";//nessun valore nulla
            iterator++;

            //******************************************************************
            // LISTA _ SQL - per  ogni vasca viene svuotata
            //******************************************************************
            //se il prodotto viene movimentato in L E KG
            if((massa>0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
                //Aggiorna scarico su  Vasi Vinari
                for(int i = 0; i < size2;i++ ){
                    int flg_invio = 0;
                    if(lista_2.get(i).getColumn_invio()){
                        flg_invio = 1;
                    }

                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,
                            "@id_mov",
                            lista_2.get(i).getColumn_id()+"",
                            "0",
                            "AV",
                            prodotto2,
                            (lista_2.get(i).getColumn_qtaL()*-1.0+""),
                            FXMLDocumentController.GLOBAL_ICQRF ,
                            FXMLDocumentController.GLOBAL_CODCOMM,
                            flg_invio+""
                    );
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }
        }

        //porta in subordine il codice prodotto MX
        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
        if(!res.equals("#ERR")) {
            cod_prod_mx = res.replace("null", "");
        }
        stato_fisico = "";
        //estraggo il prodotto Entrata
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa = 0;
        volume_nominale = 0;
        //dalla stringa sian estraggo solo la massa volumica /evolume nominale
        for(int j =0; j < ar.length(); j++ ){
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico = obj.getString("sian_cod_stato_fisico");
            massa = obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble("sian_volume_nominale");
        }

        //******************************************************************
        // LISTA _ SQL - VALORE AGGIUNTA PROD3 tramite insert_c_movimenti
        //******************************************************************
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                "@id_oper",
                "C",
                prodotto3,
                "","","","0",
                qtaKg3+"",
                qtaL3+"",
                stato_fisico,
                FXMLDocumentController.GLOBAL_ICQRF ,
                "F",
                "0",
                FXMLDocumentController.GLOBAL_CODCOMM,
                cod_prod_mx,
                "",
                "",
                titoloalcoltot3,
                "","","","","","","","");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;

        //******************************************************************
        // LISTA _ SQL - @id_movimenti REPERISCO ultima ID movimento Mx
        //******************************************************************
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";//nessun valore nulla
        valore[iterator][0] = "";//nessun valore nulla
        iterator++;
        //******************************************************************
        // LISTA _ SQL - per  ogni vasca viene popolata
        //******************************************************************
        //se il prodotto viene movimentato in L E KG
        if((massa>0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
            //Aggiorna carico su  Vasi Vinari
            for(int i = 0; i < size3;i++ ){
                int flg_invio = 0;
                if(lista_3.get(i).getColumn_invio()){
                    flg_invio = 1;
                }

                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_mov",
                        lista_3.get(i).getColumn_id()+"",
                        "0",
                        "AV",
                        prodotto3,
                        (lista_3.get(i).getColumn_qtaL()+""),
                        FXMLDocumentController.GLOBAL_ICQRF,
                        FXMLDocumentController.GLOBAL_CODCOMM,
                        flg_invio+""
                );
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }

        //[sigla] | [serie] | [numerodoc] | [data]  | [tipo di Mov] | [causale] | [magazzino] | [Cliente/fornitore]
        //formato : yyyy-mm-dd (in formato stringa)
        //******************************************************************
        // LISTA _ SQL - Genera le insert_c_movimenti_mx
        //******************************************************************
        for(int i=0; i< docsMX.size();i++){
            // Each entry has the form sigla|serie|numero|data|tipo|causale|magazzino|... . Fewer
            // than 7 fields throws ArrayIndexOutOfBoundsException.
            String[] parts = docsMX.get(i).trim().split("\\|");
            String sigla = parts[0];
            int serie = 0;
            // Numeric fields may arrive as decimals. For example "12.0" becomes 12, and 12.7 is
            // floored to 12.
            serie =(int) Math.floor(Double.parseDouble(parts[1]));//cast serie
            int numero = (int)Math.floor(Double.parseDouble(parts[2]));
            int causale = (int)Math.floor(Double.parseDouble(parts[5]));
            int magazzino = (int)Math.floor(Double.parseDouble(parts[6]));
            // The date must start with yyyy-mm-dd. The day, month and year are cut out by
            // position, so "2023-05-07 00:00" gives "2023-05-07". Strings shorter than 10
            // characters throw.
            String anno = parts[3].substring(0,4);//aa
            String mese = parts[3].substring(5,7);//mm
            String gg = parts[3].substring(8,10);//gg
            String data = anno+"-"+mese+"-"+gg;

            String tipo_mov = parts[4];

            //popola insert_magazzeno_mx
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "@id_oper",
                    sigla,
                    serie+"",
                    numero+"",
                    data,
                    causale+"",
                    magazzino+"",
                    "",
                    "","","","","","","","","","",
                    "","","",tipo_mov,FXMLDocumentController.GLOBAL_CODCOMM);

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }

        //*********************************************************
        //*****Aggiorna dati sian
        //*********************************************************
        //solo se inserisco id
        if(Integer.parseInt(check_idSian.getText().trim()) > 0){
            //se la id è effettivamente maggiore di 0
            lastID.add(false);
            tipoSQL.add("update");
            //se la check è selezionata
            boolean er = check_idSian.isSelected();

            String hj = "UPDATE c_operazioni SET invio_sian_id=";

            // The id and today's date are written when the box is checked, or when it is unchecked
            // and the date was not changed. The id and date are cleared only when the box is
            // unchecked and controlIfChangeDate is true.
            if(er){
                //se è stata selezionata
                hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
            }else{
                if(!er && !controlIfChangeDate){
                    //se la check è vuota
                    hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                }else if(!er && controlIfChangeDate){
                    //tolgo entrambe
                    hj+="0,invio_sian_data='0000-00-00' ";
                }
            }

            // This relies on @id_oper being set earlier in the same batch, so it updates the
            // operation just inserted.
            hj+="WHERE id=@id_oper";
            strSQL.add(hj);
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";//nessun valore nulla
            valore[iterator][0] = "";//nessun valore nulla
            iterator++;
        }

        //************************************************************
        //
        //costruisce stringa Json per database interaction
        //
        //************************************************************
        str = FXMLDocumentController.util.makeStringJsonDB("ON",
                tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);

        //invia la richiesta al server e ne mostra la risposta
        data_select =FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
        wd.labelWord = data_select;

        // rt is never changed, so the method always returns false. The outcome is passed on only
        // through wd.labelWord.
        return rt;
    }
}
