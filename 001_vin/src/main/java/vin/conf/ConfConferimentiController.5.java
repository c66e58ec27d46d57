package vin.conf;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableMovimentiConferimenti;
import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.sqlUtil;
import static vin.controller.FXMLDocumentController.util;

/**
 * Controller for the conferimenti (deliveries) screen. It builds batches of parameterised SQL and
 * sends them to the server as "dbInteraction#@" followed by JSON. Any reply containing "#ERR:" is
 * treated as a failure.
 */
public class ConfConferimentiController implements Initializable{
    private ObservableList<ColumnTableMovimentiConferimenti> lista_table = FXCollections.observableArrayList();
    @FXML
    private TableView<ColumnTableMovimentiConferimenti> table;
    @FXML
    private JFXDatePicker dtp_dataoper;

    @FXML
    private JFXTextField editText_numeratoreback;
    @FXML
    private JFXTextField editText_serie;
    List<String> tipoSQL = new ArrayList<>();
    List<String> strSQL = new ArrayList<>();
    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
    List<Boolean> lastID = new ArrayList<>();
    /**
     * These instance arrays and lists are shadowed by locals in every method shown, so the methods
     * read and write their own copies. The exception is docsMX, which insert() reads from this
     * field.
     */
    String[][] tipo_ins = new String[100][90];
    String[][] valore = new String[100][90];
    List<String> docsMX = new ArrayList<>();
    
    /**
     * Returns true when a movement with this number and series already exists in the year of
     * data_oper, for the current azienda, icqrf and sotto_az. On a server error it shows an alert
     * and returns false, so an error looks the same as "not found".
     */
    private boolean getNumeroEsiste(String data_oper,String number,String serie) throws JSONException {
        boolean ret=false;
        // data_oper must be ISO yyyy-MM-dd, otherwise LocalDate.parse throws. Only the year is
        // used, so "2023-05-10" matches any row from 2023.
        String anno=String.valueOf(LocalDate.parse(data_oper).getYear());
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String[][] tipo_ins = new String[1][6];
        String[][] valore = new String[1][6];
        List<String> docsMX = new ArrayList<>();
        String data_select="";
        lastID.add(false);
        String str = "SELECT id FROM f_movimenti WHERE "
                + " azienda=? AND icqrf=? AND sotto_az=? AND YEAR(data_oper)=? "
                + "AND numeratore=? AND serie=? ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(6);
        // All six parameters are bound as strings, including the year. Their order must match the
        // six ? placeholders in str.
        tipo_ins[0] = new String[]{"string", "string", "string", "string", "string", "string"};
        valore[0] = new String[]{GLOBAL_AZIENDA, GLOBAL_ICQRF, GLOBAL_SOTTOAZZ, anno, number, serie};
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {              
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if(arrayJson.length()>0)
                ret=true;
            else
                ret=false;
        } else {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            
        }
        return  ret;
    }
    
    
    /**
     * Writes "set" as the CONF numerator for the year and series of data_oper. The server reply is
     * checked but ignored, so a failed update is silent.
     */
    private void salvaNumeratore(String set,String data_oper,String serie) throws JSONException {
        
        String anno=String.valueOf(LocalDate.parse(data_oper).getYear());
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String[][] tipo_ins = new String[1][6];
        String[][] valore = new String[1][6];
        List<String> docsMX = new ArrayList<>();
        String data_select="";
        tipoSQL = new ArrayList<>();
        strSQL = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID = new ArrayList<>();   
        // The reassignment makes the earlier 1x6 arrays unused. Only row 0 is filled. Row 1 stays
        // null, and lenghtBidimensionalArray holds just one entry.
        tipo_ins = new String[2][6];
        valore = new String[2][6];
        lastID.add(false);
        tipoSQL.add("update");
        strSQL.add("UPDATE numeratori SET numeratore=?  WHERE azienda=? AND icqrf=? AND sotto_az=? AND anno=? AND tipo='CONF' AND serie=? ");
        lenghtBidimensionalArray.add(6);
        tipo_ins[0] = new String[]{"string", "string", "string", "string", "string", "string"};
        // "set" comes first because numeratore=? is the first placeholder, before the five WHERE
        // values.
        valore[0] = new String[]{set, GLOBAL_AZIENDA, GLOBAL_ICQRF, GLOBAL_SOTTOAZZ, anno, serie};
            
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {              
            
        } else {
            
            
        }
        
    }
    
    @FXML
    void btnRimettiNumeratore(ActionEvent event) throws JSONException {
        // The button toggles. The first press shows the field, filled with the last number minus
        // one. The second press hides it and saves whatever the user left in it.
        if(editText_numeratoreback.isVisible()) {
            editText_numeratoreback.setVisible(false);
            String serie=editText_serie.getText().trim();
            // An empty series falls back to "1". Both branches do this, so the read and the save
            // target the same row.
            if(serie.equals(""))
                serie="1";
            if(dtp_dataoper.getValue() != null) {
                salvaNumeratore(editText_numeratoreback.getText(),dtp_dataoper.getValue().toString(),serie);
            }
        } else {
            editText_numeratoreback.setText("");
            editText_numeratoreback.setVisible(true);
            String serie=editText_serie.getText().trim();
            if(serie.equals(""))
                serie="1";
            if(dtp_dataoper.getValue() != null) {
                String ret=getLastNumero(dtp_dataoper.getValue().toString(),serie);
                // parseInt throws NumberFormatException if getLastNumero returns text that is not
                // an integer. With a last number of 12 the field shows 11.
                int rt=Integer.parseInt(ret)-1;
                editText_numeratoreback.setText(String.valueOf(rt));
            }
        }
    }

    
    /**
     * Reloads the table with movements dated on or after
     * getDateBeforeDate(WBS_SHOW_LISTE_OPERAZIONI). The azienda, icqrf and sotto_az values are
     * concatenated into the SQL rather than bound, which is why lenghtBidimensionalArray is 0 and
     * the value arrays are null.
     */
    public void refreshLista(int WBS_SHOW_LISTE_OPERAZIONI) throws JSONException{
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select="";
        lastID.add(false);
        LocalDate data_back=util.getDateBeforeDate(WBS_SHOW_LISTE_OPERAZIONI);
        String str="SELECT a.serie,IFNULL(a.numeratore,0) AS numeratore,a.id,c.id AS id_oper,a.qta_netto,a.qta_lordo,a.tara,a.prodotto,a.data_oper,IFNULL(b.rag_soc,'') AS conferente FROM f_movimenti AS a "
        + "LEFT JOIN gen_ana_clifor AS b ON a.conferente=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az LEFT JOIN "
        + "c_operazioni AS c ON a.id=c.id_conferimento "
        + "WHERE a.azienda='" + GLOBAL_AZIENDA + "' AND a.icqrf='" + GLOBAL_ICQRF + "' AND a.sotto_az='" + GLOBAL_SOTTOAZZ + "'  "
        + "AND a.data_oper>='"+data_back+"' "
        + " GROUP BY c.id";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            // The table is cleared only after a successful reply, so on error the old rows stay
            // visible.
            lista_table.clear();
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);                                        
                    String currentDate =  util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                    // A JSON null becomes the text "null", which is mapped to 0 for id_oper and to
                    // "" for serie and numeratore. replace works on substrings, so any value
                    // containing "null" is altered too.
                    lista_table.add(new ColumnTableMovimentiConferimenti(rec.getInt("id"),Integer.parseInt(rec.get("id_oper").toString().replace("null", "0")),
                            rec.getString("prodotto"),currentDate,rec.getString("conferente"),rec.getDouble("qta_netto"),rec.get("serie").toString().replace("null",""),rec.get("numeratore").toString().replace("null", "")));
                } catch (JSONException | ParseException ex) {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
            table.refresh();
        } else {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            
        }
    }
    
    /**
     * Inserts a conferimento as a single server batch. When qta_netto is not "0", the batch also
     * inserts the linked c_operazioni row, a c_movimenti row, and one c_movimenti_mx row per
     * docsMX entry. Only after the batch succeeds is the CONF numerator advanced to "numeratore".
     * Returns true only if both calls succeed.
     */
    private boolean insert(String data_oper,String conferente,String prodotto,String qta_lordo,String qta_netto,String tara,String raccolte_macchina,String note,String nr_scelta,
            String grado_babo,String qta_maxkg,String superokg,String qta_giaconf,String supero,String vigneto,String tipo_raccolta,String stato_uva,String time,String numeratore,String cod_varieta,
            String percpiu,String percmeno,String massa_volumica,String at,String ph,String grado_min,String qta_totale,String obbiettivo,String numdocgiust,String datadocgiust,String serie,String prezzo,String classificazione,String attaa,String riobbiettivo,String obbiettivoliqui,String numero_pesata) throws JSONException, IOException, FileNotFoundException, URISyntaxException {
        int iterator=0;
        boolean rt=false;
        HashMap map=util.getParameters();
        boolean SIAN_INVIO_VASI=Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
        boolean KG_ROUNDUP=Boolean.parseBoolean(map.get("KG_ROUNDUP").toString());
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str="";
        String data_select="";
        String[][] tipo_ins=null;
        String[][] valore=null;
        // Rows: 1 f_movimenti, 1 SET @id_conf, 1 c_operazioni, 1 SET @id_oper, 1 c_movimenti, and
        // one per document. That is 5 plus the number of documents, for example 7 with two
        // documents. When qta_netto is "0", only f_movimenti runs, but towt=1+docsMX.size() still
        // reserves spare rows.
        int towt=5+docsMX.size();
        // The comparison is on the exact string. "0.0" or "0,0" count as nonzero and take the full
        // path.
        if(qta_netto.equals("0"))
            towt=1+docsMX.size();
        tipo_ins = new String[towt][78];
        valore = new String[towt][78];
        //INSERT F_MOVIMENTI
        sqlUtil.insert_f_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, data_oper, conferente, prodotto, qta_lordo, qta_netto, tara, note, nr_scelta, grado_babo, qta_maxkg, superokg, qta_giaconf, supero, vigneto, tipo_raccolta, stato_uva, time, numeratore, cod_varieta, percpiu, percmeno, massa_volumica,at,ph,grado_min,qta_totale,obbiettivo,numdocgiust,datadocgiust,serie,prezzo, "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "false", "false", "false",
                "false", "false", "false", "false", "false", "false", "false", "", "", "false", "", "", "", "", "",
                classificazione,attaa,riobbiettivo,obbiettivoliqui,numero_pesata);
        // sqlUtil returns its statement through shared fields. They must be copied here before the
        // next sqlUtil.insert_* call replaces them.
        strSQL.addAll(sqlUtil.strSQL);tipoSQL.addAll(sqlUtil.tipoinsSQL);lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);lastID.addAll(sqlUtil.lastID);
        tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);
        iterator++;
        if(!qta_netto.equals("0")) {
            lastID.add(false);
            tipoSQL.add("insert");
            // This must directly follow the f_movimenti insert. LAST_INSERT_ID() returns the id of
            // the most recent insert, which is then referenced as "@id_conf" in c_operazioni.
            strSQL.add("SET @id_conf:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";valore[iterator][0]="";
            iterator++;
            //INSERT C_OPERAZIONI
            String note_x="";
            String codesoneroderoga="";
            // Both justification-document fields must be non-empty to set code "3". Otherwise the
            // field stays empty.
            if(!datadocgiust.equals("") && !numdocgiust.equals(""))
                codesoneroderoga="3";
            sqlUtil.insert_c_operazioni(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, "AQ", data_oper, "0",
                    "CONF", "0", "0", "0", "0", conferente, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0",
                    GLOBAL_CODCOMM, codesoneroderoga, note_x, "1", "", datadocgiust, numdocgiust,
                    "2147483647", "@id_conf", "", "", "");
            strSQL.addAll(sqlUtil.strSQL);tipoSQL.addAll(sqlUtil.tipoinsSQL);lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);lastID.addAll(sqlUtil.lastID);
            tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);                  
            iterator++;
            lastID.add(false);
            tipoSQL.add("insert");
            // This captures the c_operazioni id before the c_movimenti insert runs. Both the
            // c_movimenti row and every c_movimenti_mx row use "@id_oper".
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";valore[iterator][0]="";
            iterator++;
            //INSERT C_MOVIMENTI
            String cod_prod_mx="";
            String res=ricerca.getMXProdottoFromProdotto(prodotto);
            if(!res.equals("#ERR"))
                cod_prod_mx=res.replace("null","");                   
            String stato_fisico="";                   
            String categoria=ricerca.getCategoriaProdottofromProdotto(prodotto);
            String tipo_um=ricerca.getUMfromCategoriaProdotto(categoria);
            String sian=ricerca.getSianAnaProdotto(prodotto);
            JSONArray ar=jsonUtil.strJsonToJSONArray(sian);
            Double massa = 0.0;
            Double volume_nominale = 0.0;
            // If several SIAN rows come back, the last one wins. With none, stato_fisico stays ""
            // and volume_nominale stays 0.0.
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");                        
            }                   
            double qtaKg1=0.0;
            double qtaL1=0.0;
            // Both quantities come from qta_netto. Only the kg value is rounded up when KG_ROUNDUP
            // is set, for example 100.2 gives kg 101 (via RoundUpCeiling) and L 100.2.
            qtaL1=Double.parseDouble(qta_netto);
            if(KG_ROUNDUP)
                qtaKg1= util.RoundUpCeiling(Double.parseDouble(qta_netto));
            else
                qtaKg1=Double.parseDouble(qta_netto);
            sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto, "", "", "", volume_nominale+"", qtaKg1+"", qtaL1+"",stato_fisico, GLOBAL_ICQRF,"B" , "0", GLOBAL_CODCOMM, cod_prod_mx, "", "", "", "", "", "", "", "", "", "", "");
            strSQL.addAll(sqlUtil.strSQL);tipoSQL.addAll(sqlUtil.tipoinsSQL);lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);lastID.addAll(sqlUtil.lastID);
            tipo_ins[iterator] = sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[iterator] = sqlUtil.valoreSQL.toArray(new String[0]);                  
            iterator++;
            for(int i=0;i<docsMX.size();i++) {
                // Each entry is split on "|" and must have at least 7 fields: sigla, serie,
                // numero, data, tipo_mov, causale, magazzino. Numeric fields are floored, so "3.0"
                // becomes 3. A missing field throws ArrayIndexOutOfBoundsException.
                String[] a=docsMX.get(i).trim().split("\\|");
                String sigla=a[0];
                int seriex=(int)Math.floor(Double.parseDouble(a[1]));
                int numero=(int)Math.floor(Double.parseDouble(a[2]));
                int causale=(int)Math.floor(Double.parseDouble(a[5]));
                int magazzino=(int)Math.floor(Double.parseDouble(a[6]));
                // a[3] must start with yyyy?MM?dd. Characters 0-4, 5-7 and 8-10 are re-joined with
                // "-", so "2023/05/10 00:00" becomes "2023-05-10".
                String anno=a[3].substring(0,4);
                String mese=a[3].substring(5,7);
                String gg=a[3].substring(8,10);
                String data=anno+"-"+mese+"-"+gg;
                String tipo_mov=a[4];               
                lastID.add(false);
                lenghtBidimensionalArray.add(12);
                strSQL.add("INSERT INTO c_movimenti_mx (azienda,sotto_az,icqrf,id_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_magazzino,mx_doc_data,tipo_mov,cod_committente) "
                + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
                tipoSQL.add("insert");
                valore[iterator][0]=GLOBAL_AZIENDA;valore[iterator][1]=GLOBAL_SOTTOAZZ;valore[iterator][2]=GLOBAL_ICQRF;valore[iterator][3]="@id_oper";valore[iterator][4]=sigla;
                valore[iterator][5]=seriex+"";valore[iterator][6]=numero+"";valore[iterator][7]=causale+"";valore[iterator][8]=magazzino+"";valore[iterator][9]=data;valore[iterator][10]=tipo_mov;valore[iterator][11]=GLOBAL_CODCOMM;
                // id_oper is typed "int" but its value is the "@id_oper" variable name.
                tipo_ins[iterator][0]="string";tipo_ins[iterator][1]="string";tipo_ins[iterator][2]="string";tipo_ins[iterator][3]="int";tipo_ins[iterator][4]="string";
                tipo_ins[iterator][5]="int";tipo_ins[iterator][6]="int";tipo_ins[iterator][7]="int";tipo_ins[iterator][8]="int";tipo_ins[iterator][9]="date";
                tipo_ins[iterator][10]="string";tipo_ins[iterator][11]="string";
                iterator++;
            }              
        }
        String strJson=util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@"+strJson);
        // The numerator is advanced only after the insert batch succeeds. It is not in the same
        // batch, so a failed update leaves the movement inserted while the method returns false
        // without an alert.
        if(!data_select.contains("#ERR:")) {
            rt=true;
            tipoSQL = new ArrayList<>();
            strSQL = new ArrayList<>();
            lenghtBidimensionalArray = new ArrayList<>();
            lastID = new ArrayList<>();   
            tipo_ins = new String[2][6];
            valore = new String[2][6];
            // The year comes from data_oper, so a conferimento dated in a new year updates that
            // year's numerator row.
            String anno=String.valueOf(LocalDate.parse(data_oper).getYear());
            lastID.add(false);
            tipoSQL.add("update");
            strSQL.add("UPDATE numeratori SET numeratore=? WHERE azienda=? AND icqrf=? AND sotto_az=? AND anno=? AND tipo='CONF' AND serie=? ");
            lenghtBidimensionalArray.add(6);
            tipo_ins[0] = new String[]{"string", "string", "string", "string", "string", "string"};
            valore[0] = new String[]{numeratore, GLOBAL_AZIENDA, GLOBAL_ICQRF, GLOBAL_SOTTOAZZ, anno, serie};
            strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:"))  {              
                //ok
            } else {
                return false;                                
            }
        }  
        else {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);   
             
        }
        return rt;
    }
}
