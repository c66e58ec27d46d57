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

public class TabLIELController implements Initializable {


    @FXML
    public CheckBox check_idSian;
@FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca3;




    public boolean flag_modifica = false;



    WorkIndicatorDialog wd = null;

    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    List<String> docsMX = null;
    int idRowSelected = 0;
    boolean  controlIfChangeDate=false;

    /**
     * Builds the full list of statements for a transfer into a final product (operation type
     * "LI"): optional DELETE of the edited operation, the operation header, a discharge movement
     * for every row of tables 1 and 2, a load movement for the final product with its vessel rows,
     * the linked MX documents and the SIAN send data, then sends them in one request. Always
     * returns false; the server reply ends up in wd.labelWord. docsMX and wd must be set before
     * the call.
     */
    public boolean insert_update(String data_operazione, String prodotto3,
                                 double qtaKg1, double qtaL1, double qtaKg2, double qtaL2,
                                 double qtaKg3, double qtaL3, String titoloalcoltot3, String titoloalcoleff3,
                                 String altre_varieta3,
                                 String note, String data_doc_giust,
                                 String num_doc_giust,String esonero_deroga
    ) throws IOException, JSONException, FileNotFoundException, URISyntaxException {

      int iterator =0;
        boolean rt = false;
        FXMLDocumentController.util.getParameters();

        List<String> tipoSQL = new ArrayList<>(); // insert_c_operazioni insert_movimenti insert_movimenti_vasi
        List<String> strSQL = new ArrayList<>();  //strSQL_insert_c_operazioni strSQL_insert_movimenti strSQL_insert_movimenti_vasi
        List<Integer> lenghtBidimensionalArray = new ArrayList<>(); //per accodare le stringhe dinamiche;
        List<Boolean> lastID = new ArrayList<>();
        String sqlText = "", data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        int size1 = table_vasca1.getItems().size();
        int size2 = table_vasca2.getItems().size();
        int size3 = table_vasca3.getItems().size();
        //logica
        // 1)insert in c_operazioni
        // 2)insert in movimenti per ogni articolo
        // 3)insert_movimenti_vasi su modulo gen_vasi_vinari_mov da fare con id di c_operazioni e id di c_movimenti
        int mo = 2;
        // mo counts the fixed statements: the c_operazioni insert and its SET, plus the DELETE
        // when editing.
        if (flag_modifica) mo = 3; // in modifica si aggiunge la DELETE
//calcoliamo quanti insert sql faremo per dimesioni array stringhe sql----#########
        int idsi = 0;
        // A non-numeric label makes parseInt throw NumberFormatException before anything is sent;
        // a value above 0 reserves one row for the SIAN update at the end.
        if (Integer.parseInt(check_idSian.getText())>0){
            idsi =1;
        }
        //aggiugniamo 2 in quanto 1=insert e 2=select con @# @#
        int mas3=0;
        String  stato_fisico = "" ,categoria="",um="";
        String sian= "";

        categoria  = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        double massa=0.0,volume_nominale=0.0;
        // When the JSON array has several objects only the last one's values are kept; an empty
        // array leaves massa at 0 and stato_fisico empty.
        for(int j=0;j<ar.length();j++){
           JSONObject obj = ar.getJSONObject(j);
            stato_fisico=obj.getString("sian_cod_stato_fisico");
            massa =  obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble ("sian_volume_nominale");
        }
        // Because && binds tighter than ||, this reads (massa>0 && um is "kg") || um is "l", so a
        // litre product counts even with massa 0; the same test is repeated in every loop and must
        // stay identical so the counted rows match the rows written.
        if (massa>0 && (um.toLowerCase().equals("kg"))||(um.toLowerCase().equals("l")))
        {
            // Final product: its c_movimenti insert and the SET @id_mov, plus one vessel movement
            // per row of table 3.
            mas3=mas3+2+size3;
        }
        else
        {
            mas3=mas3+2;
        }




       int mas=0;
        for (int i=0;i<size1;i++)
        {
            stato_fisico= "";
            categoria  = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca1.getItems().get(i).getColumn_prodotto() );
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
             ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0.0;volume_nominale=0.0;
            for(int j=0;j<ar.length();j++){
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa =  obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble ("sian_volume_nominale");
            }
            if (massa>0 && (um.toLowerCase().equals("kg"))||(um.toLowerCase().equals("l")))
            {
                // Source row with a vessel movement: c_movimenti insert, SET @id_mov and
                // gen_vasi_vinari_mov; otherwise only the first two.
                mas=mas+3;
            }
            else
            {
                mas=mas+2;
            }

        }
        //c_mov di scarico


       int mas2=0;
        for (int i=0;i<size2;i++)
        {
            stato_fisico= "";
            categoria  = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca2.getItems().get(i).getColumn_prodotto() );
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca2.getItems().get(i).getColumn_prodotto());
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa=0.0;volume_nominale=0.0;
            for(int j=0;j<ar.length();j++){
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa =  obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble ("sian_volume_nominale");
            }
            if (massa>0 && (um.toLowerCase().equals("kg"))||(um.toLowerCase().equals("l")))
            {
                mas2=mas2+3;
            }
            else
            {
                mas2=mas2+2;
            }

        }
        // Row count for the parallel tipo_ins/valore arrays: one row per statement that fills a
        // row, i.e. the optional DELETE, the c_operazioni insert and its SET, per-row movements of
        // tables 1 and 2 (mas, mas2), the final movement (mas3), one per MX document, and the
        // optional SIAN update. Example: no edit, 2 rows in table 1 and 1 in table 2 all with
        // vessel movements, table 3 with 2 rows, 1 document, no SIAN id gives 2+0+6+3+4+1 = 16.
        int towt = (mas2 + mo+docsMX.size()+idsi+mas+mas3);
        tipo_ins = new String[towt][35];
        valore = new String[towt][35];
        if (flag_modifica ){
            // In edit mode the old operation is removed first so the inserts below recreate it;
            // idRowSelected must hold the id being edited.
            strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
            tipoSQL.add("delete");
            lastID.add(false);
            // Statements without bound values still take one row in the arrays so the row index
            // stays aligned with the statement lists.
            tipo_ins[iterator][0] = ""; //inizializzazione
            valore[iterator][0] = ""; //inizializzazione
            lenghtBidimensionalArray.add(0);
            iterator++;

        }
//  1) c_operazioni
        FXMLDocumentController.sqlUtil.insert_c_operazioni( FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                FXMLDocumentController.GLOBAL_ICQRF,
                "LI",
                data_operazione ,
                "0" ,  "" ,   "0" ,
                "0",   "0" ,     "0" ,   "" ,"" ,"","","","","","","",
                "","","","","","","0", FXMLDocumentController.GLOBAL_CODCOMM,
                esonero_deroga,note ,
                "1" ,"", data_doc_giust ,
                num_doc_giust ,"0","","","","");
            // sqlUtil keeps the statements of its last insert_* call in its own lists; they have
            // to be copied here right after each call, before the next call overwrites them.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        lastID.add(false);
        tipoSQL.add("insert");
        // The operation id is stored in a session variable so later statements can refer to it as
        // @id_oper; it must follow the c_operazioni insert directly.
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = ""; //inizializzazione
        valore[iterator][0] = ""; //inizializzazione
        iterator++;
        //c_movimenti
        String cod_prod_mx = "";  String res ="";
        //articoli entrati su tab1
        for (int k=0;k<size1;k++) {
            //per ogni riga della tabella
            String prodotto1 = table_vasca1.getItems().get(k).getColumn_prodotto();
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            if (!res.equals("#ERR")) {
                // If the lookup returns "#ERR" the code from the previous product stays in
                // cod_prod_mx instead of being cleared.
                cod_prod_mx = res.replace("null", "");
            }
            stato_fisico="";
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;
            volume_nominale = 0.0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            //scarico da recipiente


            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    "@id_oper",
                    "S",
                    prodotto1,
                    "","",
                    "",
                    "0",
                    -1 * (table_vasca1.getItems().get(k).getColumn_qtaKg()) + "",
                    -1 * (table_vasca1.getItems().get(k).getColumn_qtaL()) + "",
                    stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "B",
                    "0",
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx, "",
                    table_vasca1.getItems().get(k).getColumn_percigp(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcoltot(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcolpot(),
                    table_vasca1.getItems().get(k).getColumn_titoloalcoleff(),
                    "", table_vasca1.getItems().get(k).getColumn_gradoacidita(),
                    table_vasca1.getItems().get(k).getColumn_montegradi(),
                    "","", table_vasca1.getItems().get(k).getColumn_altrevarieta());

            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            lastID.add(false);
            tipoSQL.add("insert");
            // Each movement saves its id in @id_mov right away, because the following vessel
            // movement links to it.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = ""; //inizializzazione
            valore[iterator][0] = ""; //inizializzazione
            iterator++;
            //scarico vaso vinario da contenitore 1

            if (massa>0 && (um.toLowerCase().equals("kg"))||(um.toLowerCase().equals("l")))
            {
                //scarico dal recipiente, quindi quantita' negativa

                int flg_invio = 0;
                if (table_vasca1.getItems().get(k).getColumn_invio()) flg_invio = 1;
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov( FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_mov",
                        "" + (table_vasca1.getItems().get(k).getColumn_id()) + "",
                        "0",
                        "LI",
                        prodotto1, -1 * table_vasca1.getItems().get(k).getColumn_qtaL()+"",
                        FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                        flg_invio+"");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }
        // articoli entrati da tab2
        for (int k=0;k<size2;k++) {
            //per ogni riga della tabella
            String prodotto1 = table_vasca2.getItems().get(k).getColumn_prodotto();
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
            //scarico da recipiente
             stato_fisico="";
             sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

             ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
             massa=0.0;volume_nominale=0.0;
            for(int j=0;j<ar.length();j++){
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa =  obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble ("sian_volume_nominale");
            }
            FXMLDocumentController.sqlUtil.insert_c_movimenti( FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    "@id_oper",
                    "S",
                    prodotto1,
                    "","",  "" ,
                    "0",
                    -1 * (table_vasca2.getItems().get(k).getColumn_qtaKg()) + "",
                    -1 * (table_vasca2.getItems().get(k).getColumn_qtaL()) + "",
                    stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF,
                    "I1",
                    "0",
                    FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx, "",
                    table_vasca2.getItems().get(k).getColumn_percigp(),
                    table_vasca2.getItems().get(k).getColumn_titoloalcoltot(),
                    table_vasca2.getItems().get(k).getColumn_titoloalcolpot(),
                    table_vasca2.getItems().get(k).getColumn_titoloalcoleff(),
                    "",
                    table_vasca2.getItems().get(k).getColumn_gradoacidita(),
                    table_vasca2.getItems().get(k).getColumn_montegradi(),
                    "","", table_vasca2.getItems().get(k).getColumn_altrevarieta());
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = ""; //inizializzazione
            valore[iterator][0] = ""; //inizializzazione
            iterator++;
            //rimuoviamo dal recipiente l'articolo
            if (massa>0 && (um.toLowerCase().equals("kg"))||(um.toLowerCase().equals("l")))
            {
                int flg_invio = 0;
                if (table_vasca2.getItems().get(k).getColumn_invio()) flg_invio = 1;
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov( FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_mov",
                        "" + (table_vasca2.getItems().get(k).getColumn_id()) + "",
                        "0",
                        "LI",
                        prodotto1,
                        -1 * table_vasca2.getItems().get(k).getColumn_qtaL()+"",
                        FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                        flg_invio+"");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }

        }
//entrata nel recipiente vasca 3

        //articolo entrato in recipiente 3 (finale)
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
        stato_fisico="";
        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
         sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
         ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        massa=0.0;volume_nominale=0.0;
        for(int j=0;j<ar.length();j++){
            JSONObject obj = ar.getJSONObject(j);
            stato_fisico=obj.getString("sian_cod_stato_fisico");
            massa =  obj.getDouble("sian_massa_volumica");
            volume_nominale = obj.getDouble ("sian_volume_nominale");
        }
    //carico sul recipiente finale
    FXMLDocumentController.sqlUtil.insert_c_movimenti( FXMLDocumentController.GLOBAL_AZIENDA,
                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                "@id_oper", "C" ,prodotto3, "","",  "" ,"0",
                (qtaKg3) + "", (qtaL3) + "", stato_fisico,
                FXMLDocumentController.GLOBAL_ICQRF,
                "F",
                "0",
                FXMLDocumentController.GLOBAL_CODCOMM,
                cod_prod_mx, "", "", titoloalcoltot3, "",
                titoloalcoleff3, "", "", "", "", "",
                altre_varieta3);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        lastID.add(false);
        tipoSQL.add("insert");
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = ""; //inizializzazione
        valore[iterator][0] = ""; //inizializzazione
        iterator++;

        //riempimento recipiente tab3
        if (massa>0 && (um.toLowerCase().equals("kg"))||(um.toLowerCase().equals("l")))
        {
            // Rows are read from lista_3 while the count comes from table_vasca3; the two must
            // hold the same rows, or get(i) fails or rows are skipped.
            for(int i=0;i<size3;i++)
            {
                int flg_invio = 0;
                if (lista_3.get(i).getColumn_invio()) flg_invio = 1;
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov( FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        "@id_mov",
                        "" + (lista_3.get(i).getColumn_id()) + "",
                        "0",
                        "LI",
                        prodotto3,
                        lista_3.get(i).getColumn_qtaL()+"",
                        FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                        flg_invio+"");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
        }
// c_movimenti documenti mx
//salviamo i documenti selezionati per relazionarli con l'azione fatta

        for (int i = 0; i < docsMX.size(); i++) {
            // Each document is a pipe-separated string: sigla|serie|numero|date|C or
            // S|causale|magazzino. Fewer than 7 fields throws ArrayIndexOutOfBoundsException;
            // numeric fields may have decimals and are floored, e.g. "12.0" gives 12.
            String[] parts = docsMX.get(i).trim().split("\\|");
            String sigla = parts[0]; // sigla codice doc
            int serie = (int) Math.floor(Double.parseDouble(parts[1])); //serie
            int numero = (int) Math.floor(Double.parseDouble(parts[2])); //numero doc
            int causale = (int) Math.floor(Double.parseDouble(parts[5]));
            int magazzino = (int) Math.floor(Double.parseDouble(parts[6]));
            //parts[3] inizia con la data aaaa-mm-gg
            String anno = parts[3].substring(0, 4);
            String mese = parts[3].substring(5, 7);
            String gg = parts[3].substring(8, 10);
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = parts[4]; //C carico e S scarico
            //insert in c_movimenti_mx (da id_oper)
            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx( FXMLDocumentController.GLOBAL_AZIENDA,
                    FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla, serie + "", numero + "",
                    data, causale + "",
                    magazzino + "",
                    "", "", "", "", "", "", "", "", "", "", "", "", "",
                    tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
        }

        //aggiornamento dei dati di invio SIAN sull'operazione
        if (Integer.parseInt(check_idSian.getText().trim())>0){
            lastID.add(false);
            tipoSQL.add("update");
            boolean er = check_idSian.isSelected();
            String hj ="UPDATE c_operazioni SET invio_sian_id=";
            if (er){
                hj+= Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+ LocalDate.now().toString() +"' ";
            }
            else if (!er   &&    !controlIfChangeDate){
            hj+= Integer.parseInt(check_idSian.getText()) +",invio_sian_data='"+ LocalDate.now().toString() +"' ";
            }
            else if (!er && controlIfChangeDate)
                {
                // Unchecked after a date change: the SIAN send is cleared with id 0 and a zero
                // date.
                hj+= "0,invio_sian_data='0000-00-00' ";
            }
            hj+=  "WHERE id=@id_oper";
            strSQL.add(hj);
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = ""; //inizializzazione
            valore[iterator][0] = ""; //inizializzazione
            iterator++;
        }

     // All statements go in one request, in order, so the SET lines and the @id_oper and @id_mov
     // references resolve on the server in the same sequence.
     String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        wd.labelWord = data_select;

        return rt;

    }
}
