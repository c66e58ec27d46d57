package vin.operazioni;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabLIELController implements Initializable {
    @FXML public DatePicker dtp_data;
    @FXML public TextArea note;
    @FXML private TableView <ColumnTablePoolCompleta> table_vasca1;
    @FXML private TableView <ColumnTablePoolCompleta> table_vasca2;
    @FXML public TextField editText_prodotto3;
    @FXML public TextField editText_prodottodescrizione3;
    @FXML public TextField editText_titolo_alcol_tot3;
    @FXML public TextField editText_titolo_alcol_eff3;
    @FXML public TextField editText_altrevarieta3;
    @FXML private DatePicker dtp_datadocgiust;
    @FXML private TextField editText_numdocgiust;
    @FXML private ComboBox <CodiceDescrizione> cmbx_esoneroderoga;
    @FXML private TableView <ColumnTablePoolCompleta> table_vasca3;
     
    public boolean flag_modifica=false;
    boolean KG_ROUNDUP=false;
    
    WorkIndicatorDialog wd=null;
    ObservableList<ColumnTablePoolCompleta> lista_1= FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2= FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    int idRowSelected=0;
    /**
     * Loads operation rowID and its movements into the three vessel tables and the form fields for
     * editing. It needs the parameter map to contain GESTIONE_VASCHE and KG_ROUNDUP as booleans,
     * and wd to be set before any error is reported.
     */
    public void modifica(final int rowID) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        HashMap lis = FXMLDocumentController.util.getParameters();
        String ven=lis.get("MEXAL_COLLEGAMENTO").toString();
        String ven1=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String ven2=lis.get("MEXAL_PRODUZIONE").toString();
        boolean GESTIONE_VASCHE=(boolean)lis.get("GESTIONE_VASCHE");
        // Clears the form before loading so rows from a previous operation do not build up in the
        // lists.
        resetta();
        idRowSelected=rowID;
        int id_mov=0;
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL  = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String str="";
        String data_select="";
        String [][] tipo_ins=null;
        String [][] valore=null;
        String ente_cert_vecchio="";
        String ente_cert="";
        // The SIAN id is set later on the FX thread with the same operation id, so it runs after
        // this method returns, not before the fields below are filled.
        Platform.runLater(new Runnable() {
        @Override
        public void run() {
            try {
                setIdSIAN(idRowSelected);
            } catch (JSONException ex) {
                Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        });
        //inizializzo
         tipoSQL = new ArrayList<String>();
         strSQL  = new ArrayList<String>();
         lenghtBidimensionalArray = new ArrayList<Integer>();
         lastID = new ArrayList<Boolean>();
         lastID.add(false);
         tipoSQL.add("select");
         
         // A single query returns one record per movement of the operation. The filters on the
         // wine-type table turn the left join into an inner one, so movements without a matching
         // wine type are dropped.
         strSQL.add("SELECT b.altre_varieta,IFNULL(b.montegradi,0) AS montegradi,IFNULL(b.grado_acidita,0) AS grado_acidita,u.descrizione AS descr_cod_esonero_deroga,a.invio_sian_operazione,k.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf LEFT JOIN sian_t_tenore_zuccheri AS k ON k.CODICE=b.tenore_zucchero LEFT JOIN sian_t_causale_obbligo_deroga AS u ON a.cod_esonero_deroga=u.codice "
              + "WHERE a.id="+idRowSelected+" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
         str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, null);
         data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
            // The server reports failures as text containing "#ERR:" instead of throwing; the
            // reply is shown on the work dialog and nothing in the form is changed.
            if(!data_select.contains("#ERR:")){
                
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
             
                String tipo_mov="";
                String cod_stato_fisico="";
                String num_prot="";
                id_mov=0;
                String prodotto="";
                String tipovino_car="";
                String prod_stato="";
                String descrizione="";
                String percigp="";
                String titolo_alcol_tot="";
                String titolo_alcol_pot="";
                String titolo_alcol_eff="";
                String data_ido="";
                String note="";
                String prodottoMexal="";
                double qta_mov=0;
                double litri=0;
                int invio_sian_operazione=0;
                String prodottoS="";
                String esonero_deroga="";
                String descr_esonero_deroga="";
                String tenore_zucchero="";
                String descr_tenore_zucchero="";
                String prodottodescr="";
                String data_documento_giust="";
                String num_doc_giust="";
                String altre_varieta="";
                String cod_prod_mx="";
                boolean relbool=false;
                String atto_cert="";
                String data_oper="";
                double massa=0;
                 int ls=0;
                double grado_acidita=0;
                double montegradi=0;
              
        
        for (int i = 0; i < arrayJson.length(); i++) {
         try {
         JSONObject rec = arrayJson.getJSONObject(i);
         
         tipo_mov=rec.getString("tipo_mov");
         prod_stato=rec.getString("prod_stato");
         descrizione=rec.getString("descrizione");
         cod_prod_mx=rec.getString("cod_prod_mx");
         // The server sends SQL nulls as the text "null"; it is stripped so empty fields show as
         // blank. Note that this also removes "null" found inside real text.
         descr_tenore_zucchero=rec.getString("descr_tenore_zucchero").replace("null","");
         percigp=rec.getString("perc_igp");
         qta_mov=rec.getDouble("qta");
         litri=rec.getDouble("litri");
         invio_sian_operazione=rec.getInt("invio_sian_operazione");
         montegradi=rec.getDouble("montegradi");
         grado_acidita=rec.getDouble("grado_acidita");
         titolo_alcol_pot=rec.getString("titolo_alcol_pot");
         titolo_alcol_tot=rec.getString("titolo_alcol_tot");
         titolo_alcol_eff=rec.getString("titolo_alcol_eff");
         id_mov=rec.getInt("id");
         atto_cert=rec.getString("sian_atto_certificato");
         num_prot=rec.getString("num_prot_ido");
         ente_cert=rec.getString("ente_cert");
         data_ido=rec.getString("data_ido").replace("null","");
         data_oper=rec.getString("data_oper");
         percigp=rec.getString("perc_igp");
         prodotto=rec.getString("cod_tipo_vino");
         prodottodescr=rec.getString("descrizione");
         altre_varieta=rec.getString("altre_varieta");
         massa=rec.getDouble("sian_massa_volumica");
         tenore_zucchero=rec.getString("tenore_zucchero").replace("null","");
         esonero_deroga=rec.getString("cod_esonero_deroga");
         descr_esonero_deroga=rec.getString("descr_cod_esonero_deroga");
         data_documento_giust=rec.getString("data_doc_giustificativo").replace("null","");
         num_doc_giust=rec.getString("numero_doc_giustificativo").replace("null","");
         note=rec.getString("note").replace("null","");
         
         // Each record is sorted into one of three tables by movement type and product state:
         // outgoing B goes to the first table, outgoing I1 to the second, and incoming F fills the
         // third table and the header fields. Any other combination is read but not shown.
         if(tipo_mov.equals("S") && prod_stato.equals("B")){
         qta_mov=qta_mov * -1;
         //cerco la vasca.
         tipoSQL = new ArrayList<String>();
         strSQL  = new ArrayList<String>();
         lastID = new ArrayList<Boolean>();
         lastID.add(false);
         
         // Looks up the vessels touched by this movement; the grouping keeps one row per vessel
         // code within the same company keys.
         strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
         tipoSQL.add("select");
         String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, null);
         data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
         if(!data_select.contains("#ERR:")){
         
         double qta=0;
         JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
             // When the movement has no vessel, one row is built from the whole wine stock
             // instead; its giacenza is the litres of the last stock record, and the row uses the
             // movement id rather than a vessel id.
             if(arrayo.length()>0){
             for (int k = 0; k < arrayo.length(); k++) {
             try {
             JSONObject recr = arrayo.getJSONObject(k);
             // Movement quantities on outgoing rows are stored negative; flipping the sign shows
             // them as positive amounts in the table.
             qta=recr.getDouble("qta_mov") * -1;
             int id=recr.getInt("id");
             
             JSONArray array=null;
             // With tank management on, a grouped vessel (flg_gruppo 1) is matched only on the
             // same wine type, protocol, body and date, while an ungrouped one matches on id
             // alone; with it off, only the id is used.
             if(GESTIONE_VASCHE){
             array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' AND ente_cert='"+sqlLiteral(ente_cert)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
             }else{
             array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
             }
             double giacenza_back=0;
             double residuo_back=0;
                 // una riga per ogni giacenza trovata della vasca
                 for (int j = 0; j < array.length(); j++) {
                 JSONObject recd = array.getJSONObject(j);
                 int idd = recd.getInt("id");
                 giacenza_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                 residuo_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),2);
                 relbool=false;
                 if(recr.getInt("flg_invio_sian")==1)
                  relbool=true;
                 
                 double kg=0;
                 // Mass density is applied only when it lies strictly between 0 and 99; zero,
                 // negative or larger values leave kg equal to litres. For example 100 litres at
                 // 0.995 give 99.5 kg, rounded to 3 decimals.
                 if(massa>0 && massa < 99){
                 kg=FXMLDocumentController.util.MyMathRound(qta * massa,3);
                 }else{
                 kg=qta;
                 }
                 double L=qta;
                 boolean KG_ROUNDUP=(boolean)lis.get("KG_ROUNDUP");
                 // The rounding-up setting is read again for every row from the parameter map,
                 // hiding the field of the same name; it is applied after the 3-decimal rounding,
                 // so rounding up acts on the already rounded weight.
                 if(KG_ROUNDUP)
                 kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                 lista_1.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza_back,residuo_back,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","",grado_acidita+"",montegradi+"","","",altre_varieta,recd.getDouble("capacita")));
                 }
             } catch (JSONException ex) {
             // Any malformed vessel record stops the whole load and leaves the error text on the
             // work dialog; rows already added stay in the lists and flag_modifica is not set.
             wd.labelWord="#ERR:"+ex.toString();
             return;
             }
             }
             }else{
             JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "","",false);
             double giacenza_back=0;
             for (int j = 0; j < ar.length(); j++) {
             JSONObject obj = ar.getJSONObject(j);
             giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
             }
             // In this branch qta is still 0, so the weight column is 0 while the litres column
             // comes from the movement.
             lista_1.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound(qta,3),false,"","",null,null,cod_prod_mx,"","",0,"","","","",String.valueOf(grado_acidita),String.valueOf(montegradi),"","","",0.00));     
            }
            }
         
         }else if(tipo_mov.equals("S") && prod_stato.equals("I1")){
         qta_mov=qta_mov * -1;
         //cerco la vasca.
         tipoSQL = new ArrayList<String>();
         strSQL  = new ArrayList<String>();
         lastID = new ArrayList<Boolean>();
         lastID.add(false);
         
         strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
         tipoSQL.add("select");
         String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, null);
         data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
         if(!data_select.contains("#ERR:")){
         
         double qta=0;
         JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
             if(arrayo.length()>0){
             for (int k = 0; k < arrayo.length(); k++) {
             try {
             JSONObject recr = arrayo.getJSONObject(k);
             qta=recr.getDouble("qta_mov") * -1;
             int id=recr.getInt("id");
             
           
             JSONArray array=null;
             if(GESTIONE_VASCHE){
             array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND num_prot_ido='"+sqlLiteral(num_prot)+"' AND ente_cert='"+sqlLiteral(ente_cert)+"' AND data_ido='"+sqlLiteral(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0')  GROUP BY id ",false);
             }else{
             array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
             }
             double capacita=recr.getDouble("capacita");
             double giacenza_back=0;
             double residuo_back=0;
                 // Only the last stock row returned is kept here, and exactly one table row is
                 // added per vessel.
                 for (int j = 0; j < array.length(); j++) {
                 JSONObject recd = array.getJSONObject(j);
                 giacenza_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                 residuo_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),2);
                 }
             relbool=false;
             if(recr.getInt("flg_invio_sian")==1)
              relbool=true;
             
             double kg=0;
             if(massa>0 && massa < 99){
             kg=FXMLDocumentController.util.MyMathRound(qta * massa,3);
             }else{
             kg=qta;
             }
             double L=qta;
             boolean KG_ROUNDUP=(boolean)lis.get("KG_ROUNDUP");
             if(KG_ROUNDUP)
             kg=FXMLDocumentController.util.RoundUpCeiling(kg);
             
             lista_2.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza_back,residuo_back,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","",grado_acidita+"",montegradi+"","","",altre_varieta,capacita));
             
             } catch (JSONException ex) {
             wd.labelWord="#ERR:"+ex.toString();
             return;
             }
             }
             }else{
             JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "","",false);
             double giacenza_back=0;
             for (int j = 0; j < ar.length(); j++) {
             JSONObject obj = ar.getJSONObject(j);
             giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
             }
             lista_2.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound(qta,3),false,"","",null,null,cod_prod_mx,"","",0,"","","","",String.valueOf(grado_acidita),String.valueOf(montegradi),"","","",0));     
            }
            }
         
         }else if(tipo_mov.equals("C") && prod_stato.equals("F")){
         editText_prodotto3.setText(prodotto);     
         editText_prodottodescrizione3.setText(descrizione);     
         editText_titolo_alcol_tot3.setText(titolo_alcol_tot); 
         editText_titolo_alcol_eff3.setText(titolo_alcol_eff); 
         editText_altrevarieta3.setText(altre_varieta);
         tipoSQL = new ArrayList<String>();
         strSQL  = new ArrayList<String>();
         lastID = new ArrayList<Boolean>();
         lastID.add(false);
         
         
         strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov+" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
         tipoSQL.add("select");
         String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, null);
         data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
         if(!data_select.contains("#ERR:")){
         
         double qta=0;
         JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
             if(arrayo.length()>0){
             for (int k = 0; k < arrayo.length(); k++) {
             try {
             JSONObject recr = arrayo.getJSONObject(k);
             // Incoming rows keep the stored sign of the quantity, unlike the two outgoing
             // branches.
             qta=recr.getDouble("qta_mov");
             int id=recr.getInt("id");
             
             JSONArray array=null;
             if(GESTIONE_VASCHE){
             // Incoming rows match grouped vessels on wine type only, without the protocol, body
             // or date checks used by the outgoing branches.
             array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlLiteral(prodotto)+"' AND id="+id+" AND flg_gruppo='1' ) OR (id="+id+" AND flg_gruppo='0' )   GROUP BY id ",false);
             }else{
             array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false);
             }
             double capacita=recr.getDouble("capacita");
             double giacenza_back=0;
             double residuo_back=0;
                 for (int j = 0; j < array.length(); j++) {
                 JSONObject recd = array.getJSONObject(j);
                 int idd = recd.getInt("id");
                 giacenza_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                 residuo_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),2);
                 }
             relbool=false;
             if(recr.getInt("flg_invio_sian")==1)
              relbool=true;
             
             double kg=0;
             if(massa>0 && massa < 99){
             kg=FXMLDocumentController.util.MyMathRound(qta * massa,3);
             }else{
             kg=qta;
             }
             double L=qta;
             boolean KG_ROUNDUP=(boolean)lis.get("KG_ROUNDUP");
             if(KG_ROUNDUP)
             kg=FXMLDocumentController.util.RoundUpCeiling(kg);    
             lista_3.add(new ColumnTablePoolCompleta(id,prodotto,prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"),giacenza_back,residuo_back,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3),FXMLDocumentController.util.MyMathRound(kg,3),relbool,"","",null,null,cod_prod_mx,"","",0,"","","","",String.valueOf(grado_acidita),String.valueOf(montegradi),"","","",capacita));
             } catch (JSONException ex) {
             wd.labelWord="#ERR:"+ex.toString();
             return;
             }
             }
             }else{
             JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "","",false);
             double giacenza_back=0;
             for (int j = 0; j < ar.length(); j++) {
             JSONObject obj = ar.getJSONObject(j);
             giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
             }
             lista_3.add(new ColumnTablePoolCompleta(id_mov,prodotto,prodottodescr,"","",giacenza_back,0,percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3),FXMLDocumentController.util.MyMathRound(qta,3),false,"","",null,null,cod_prod_mx,"","",0,"","","","",String.valueOf(grado_acidita),String.valueOf(montegradi),"","","",0));     
            }
            }
         }
         
        } catch (JSONException ex) {
         wd.labelWord="#ERR:"+ex.toString();
         return; 
        }
       }
                
        
        table_vasca1.refresh();
        table_vasca2.refresh();
        table_vasca3.refresh();
        
        // Header values come from the last record read; an empty date leaves the picker unchanged.
        if(!data_documento_giust.equals(""))
        dtp_datadocgiust.setValue(LocalDate.parse(data_documento_giust));
        
        editText_numdocgiust.setText(num_doc_giust);
        
        // With no exemption code, the first combo entry is chosen; otherwise a new code and
        // description pair is selected, which works only if that class compares by value.
        if(esonero_deroga.equals("")){
        cmbx_esoneroderoga.getSelectionModel().selectFirst();
        }else{
        CodiceDescrizione ert=new CodiceDescrizione(esonero_deroga,descr_esonero_deroga);
        cmbx_esoneroderoga.getSelectionModel().select(ert);
        }
        
        
        this.note.setText(note);
        // The operation date is required: an empty or non-ISO value makes LocalDate.parse throw.
        dtp_data.setValue(LocalDate.parse(data_oper));
        
        // Marks the form as holding an existing operation, and is set only when the load completed
        // without errors.
        flag_modifica=true;
                
                
            }else{
            wd.labelWord = "#ERR:"+data_select;
            }
        
    }

    /**
     * Doubles backslashes before doubling single quotes so the value can sit inside a quoted SQL
     * literal; reversing the order would double the backslashes added for quotes. String.valueOf
     * turns a null argument into the text "null" rather than throwing.
     */
    private static String sqlLiteral(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
}
