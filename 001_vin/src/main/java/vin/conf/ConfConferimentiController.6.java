package vin.conf;
import com.jfoenix.controls.JFXTextField;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableMovimentiConferimenti;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.FXMLDocumentController;

public class ConfConferimentiController implements Initializable {

    @FXML
    private TableView<ColumnTableMovimentiConferimenti> table;
    @FXML
    private JFXTextField editText_conferente;
    @FXML
    private TextField editText_at;
    List<String> tipoSQL = new ArrayList<>();
    List<String> strSQL = new ArrayList<>();
    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
    List<Boolean> lastID = new ArrayList<>();
    String[][] tipo_ins = new String[100][90];
    String[][] valore = new String[100][90];
    List<String> docsMX = new ArrayList<>();
    @FXML
    private AnchorPane anchorpane;
 
 
  private boolean update(String id, String data_oper, String conferente, String prodotto, String qta_lordo, String qta_netto, String tara,
		String raccolte_macchina, String note, String nr_scelta, String grado_babo,
		String qta_maxkg, String superokg, String qta_giaconf, String supero, String vigneto,
		String tipo_raccolta, String stato_uva, String time, String numeratore, String cod_varieta,	String percpiu, String percmeno,	
		String massa_volumica, String at, String ph, String grado_min, String qta_totale, String obbiettivo, String numdocgiust,String datadocgiust, String serie, String prezzo, String classificazione,String attaa, String riobbiettivo,String obbiettivoliqui,String numero_pesata) throws JSONException, IOException,FileNotFoundException,URISyntaxException{
  int iterator=0;
  
  boolean rt = false;
  HashMap map = FXMLDocumentController.util.getParameters();
  boolean SIAN_INVIO_VASI = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
  boolean KG_ROUNDUP=Boolean.parseBoolean(map.get("KG_ROUNDUP").toString());
  // These locals shadow the fields of the same name, so everything this method builds and sends
  // comes from the locals, not the fields.
  List<String> tipoSQL = new ArrayList<>();
  List<String> strSQL = new ArrayList<>();
  List<Integer> lenghtBidimensionalArray = new ArrayList<>();
  List<Boolean> lastID = new ArrayList<>();
  String strJson = "";
  
  String data_select="";
  String[][] tipo_ins = null;
  String[][] valore =null;
  boolean operconf=FXMLDocumentController.ricerca.getOperazioneConfSIAN(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF, id);
   int towt=5+2+docsMX.size();

  if(!operconf)
   towt+=4;
  else
  towt+=2;
  
  if(!qta_netto.equals("0")) {
  towt+=3+docsMX.size();
  }
  // Rows are sized from the row count worked out above: 5 + 2 + docsMX.size(), plus 4 when
  // operconf is false or 2 when it is true, plus 3 + docsMX.size() when qta_netto is not "0".
  // Example: two docsMX entries, operconf false, qta_netto "120" gives 9 + 4 + 5 = 18 rows. The 78
  // columns bound how many parameters one statement can carry.
  tipo_ins = new String[towt][78];
  valore = new String[towt][78];
  
  strSQL = new ArrayList<>();
  tipoSQL = new ArrayList<>();
  lastID = new ArrayList<>();

  lastID.add(false);
  strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=(SELECT id FROM c_operazioni WHERE id_conferimento=?)");
  tipoSQL.add("select");
  List<Integer> lenghtSelect = new ArrayList<>();
  lenghtSelect.add(1);
    
  // This first request only reads the c_movimenti_mx rows tied to the conferimento through
  // c_operazioni, so the matching documents can be removed on the other side before the rows
  // themselves are rewritten.
  strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL, new String[][]{{"int"}},new String[][]{{id}},lastID,lenghtSelect);

  data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
 
  if (data_select.contains("#ERR:")) {
      FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
      return false;
  }	   
 
  if(!data_select.equals("[]")){
//Procedo con la cancellazione dei documenti mexal relativi al conferimento che si sta cancellando
   JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

   int mx_num[]=new int[arrayJson.length()];
   String mx_data[]=new String[arrayJson.length()];
   String mx_cod_cli[]=new String[arrayJson.length()];
   String mx_sigla[]=new String[arrayJson.length()];
   int mx_ser[]=new int[arrayJson.length()];
   int mx_mag[]=new int[arrayJson.length()];
        
for(int i=0;i<arrayJson.length();i++){
JSONObject rec=arrayJson.getJSONObject(i);

mx_sigla[i]=rec.getString("mx_doc_sigla");
mx_data[i]=rec.getString("mx_doc_data").replace("-","");
mx_mag[i]=rec.getInt("mx_doc_magazzino");
mx_num[i]=rec.getInt("mx_doc_num");
mx_ser[i]=rec.getInt("mx_doc_ser");
mx_cod_cli[i]=rec.getString("mx_doc_clifor");


}

String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
 // A "DOCUMENTO NON TROVATO" reply is accepted like "#OK:", so a document that is already gone
 // does not stop the update. Any other reply only raises a warning and the update still goes on.
 if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")){
   FXMLDocumentController.util.alertWindow(Alert.AlertType.WARNING, "ATTENZIONE", "",err);
  } 
 
}
//FINE CANCELLAZIONE DOCUMENTI MEXAL DERIVANTI DA QUESTO CONFERIMENTO
   strSQL = new ArrayList<>();
   tipoSQL = new ArrayList<>();
   lastID = new ArrayList<>();

   String id_r=id+"";
   // When operconf is false, the rows are deleted and inserted again instead of updated. The three
   // DELETEs must come before the inserts, and every entry appended to strSQL must be matched by
   // one entry in tipoSQL, lastID and lenghtBidimensionalArray and by one row of tipo_ins/valore,
   // with iterator kept in step.
   if(!operconf){//PROCEDO ELIMINANDO LE VECCHIE RIGHE
    lastID.add(false);
    strSQL.add("DELETE FROM c_operazioni WHERE id_conferimento=?");
    tipoSQL.add("delete");
    lenghtBidimensionalArray.add(1);
    tipo_ins[iterator][0]="int";
    valore[iterator][0]=id;
    iterator++;
   
    lastID.add(false);
    strSQL.add("DELETE FROM c_movimenti_mx WHERE id_oper=?");
    tipoSQL.add("delete");
    lenghtBidimensionalArray.add(1);
    tipo_ins[iterator][0]="int";
    valore[iterator][0]=id;
    iterator++;
	
	lastID.add(false);
    strSQL.add("DELETE FROM f_movimenti WHERE id=?");
    tipoSQL.add("delete");
    lenghtBidimensionalArray.add(1);
    tipo_ins[iterator][0]="int";
    valore[iterator][0]=id;
    iterator++;

	//rinserisco in f_movimenti
	   FXMLDocumentController.sqlUtil.insert_f_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, data_oper, conferente, prodotto, qta_lordo, qta_netto, tara, note, nr_scelta, grado_babo, qta_maxkg, superokg, qta_giaconf, supero, vigneto, tipo_raccolta, stato_uva, time, numeratore, cod_varieta, percpiu, percmeno, massa_volumica, at, ph, grado_min, qta_totale, obbiettivo, numdocgiust,
                        datadocgiust, serie, prezzo, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "false", "false", "false", "false", "false", "false", "false", "false", "false",
                        "false", "", "", "false", "", "", "", "", "", classificazione, attaa, riobbiettivo,
                        obbiettivoliqui, numero_pesata);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            // This takes the statement that sqlUtil just built. The row is replaced with arrays
            // whose length is set by sqlUtil, not by the 78 columns allocated above.
            tipo_ins[iterator] =FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] =FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);

    iterator++;


   //rinserisco in c_operazioni
   lastID.add(false);
   tipoSQL.add("insert");
   // This captures the id of the f_movimenti row inserted just before. It must run straight after
   // that insert, or LAST_INSERT_ID() would return another row's id. It has no parameters, so its
   // length is 0.
   strSQL.add("SET @id_conf:=(LAST_INSERT_ID());");
   lenghtBidimensionalArray.add(0);
   tipo_ins[iterator][0]="";
   valore[iterator][0]="";
   iterator++;
   // From here on the c_operazioni insert refers to the new row through the SQL variable name
   // instead of the old id.
   id_r="@id_conf";
   // When the net quantity is exactly "0", no c_operazioni row and no load movement is created.
   // The row estimate above leaves those 3 rows out in the same case.
   if(!qta_netto.equals("0")) {//non genero movimenti di carico se il valore è zero
   
   String note_x="";
   String codesoneroderoga="";
   // The code "3" is set only when both the date and the number of the justifying document are
   // filled in.
   if(!datadocgiust.equals("") && !numdocgiust.equals("")) {
	   codesoneroderoga="3";
   }
   
   
   FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "AQ",
                            data_oper, "0", "CONF", "0", "0", "0", "0", conferente, "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, codesoneroderoga, note_x,
                            "1", "", datadocgiust, numdocgiust, "2147483647", id_r, "", "", "");  
   strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
   tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
   lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
   lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
   tipo_ins[iterator] =FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
   valore[iterator] =FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
   iterator++;
   
   //CREO SUBITO L'ISTANZA C_MOVIMENTI
   
   lastID.add(false);
   tipoSQL.add("insert");
   // This captures the id of the c_operazioni row just inserted. Later statements use "@id_oper"
   // to reference it, so nothing may be inserted in between.
   strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
   lenghtBidimensionalArray.add(0);
   tipo_ins[iterator][0]="";
   valore[iterator][0]="";
   
   iterator++;
   
   String cod_prod_mx="";
   String res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
   if(!res.equals("#ERR"))
   cod_prod_mx=res.replace("null", "");
    
    //1)recupero dati per form CODICE VARIETA MEXAL e stato fisico
  
   String stato_fisico="";

   String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
   String tipo_unita_misura=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
       
   String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
   JSONArray sianArray=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
   Double massa=0.00;
   Double volume_nominale=0.00;
   // If the SIAN lookup returns more than one record, the last one wins. If it returns none,
   // stato_fisico stays empty and massa and volume_nominale stay 0.
   for(int j=0;j<sianArray.length();j++){
		// Get the JSONObject from the JSON array.
		JSONObject obj = sianArray.getJSONObject(j);
		stato_fisico=obj.getString("sian_cod_stato_fisico");   
        massa=obj.getDouble("sian_massa_volumica");  
        volume_nominale=obj.getDouble("sian_volume_nominale"); 
		                 
	}
           
   double qtaKg1=0.00;
   double qtaL1=Double.parseDouble(qta_netto);
   // With KG_ROUNDUP set, the kilogram quantity goes through RoundUpCeiling, while the litre
   // quantity always keeps the raw qta_netto value.
   if(KG_ROUNDUP)
   qtaKg1=FXMLDocumentController.util.RoundUpCeiling(Double.parseDouble(qta_netto));
   else
   qtaKg1=Double.parseDouble(qta_netto);
   		FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto, "","", "",volume_nominale+"",qtaKg1+"", qtaL1+"", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM,
                            cod_prod_mx, "", "", "", "", "", "", "", "", "", "", "");
		strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        tipo_ins[iterator] =FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
        valore[iterator] =FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
   
        iterator++;
        
   }
   } else {// SOLO UPDATE SU F_MOVIMENTI
    FXMLDocumentController.sqlUtil.update_f_movimenti(String.valueOf(id), data_oper, conferente, prodotto, qta_lordo, qta_netto, tara, note, nr_scelta, grado_babo, qta_maxkg, superokg, qta_giaconf, supero, vigneto, tipo_raccolta, stato_uva, time, numeratore, cod_varieta, percpiu, percmeno, massa_volumica, at, ph, grado_min, qta_totale, obbiettivo, numdocgiust, datadocgiust, serie, prezzo, classificazione, attaa, riobbiettivo, obbiettivoliqui);
    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
    tipo_ins[iterator] =FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
    valore[iterator] =FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
	iterator++;
   
  }
   

  // Each docsMX entry is split on "|": sigla|serie|numero|date
  // yyyyMMdd|tipo_mov|causale|magazzino. The numeric parts are floored, so "3.0" becomes 3. The
  // date is rebuilt as yyyy-MM-dd; for example "20240915" becomes "2024-09-15". An entry with
  // fewer than 7 parts, or a date shorter than 8 characters, throws.
  for(int i=0;i<docsMX.size();i++){
	   String[] parts = docsMX.get(i).trim().split("\\|");
	    
	   
	   String sigla=parts[0];
	   int seriex=(int)Math.floor(Double.parseDouble(parts[1]));
	   int numero=(int)Math.floor(Double.parseDouble(parts[2]));
	   int causale=(int)Math.floor(Double.parseDouble(parts[5]));
	   int magazzino=(int)Math.floor(Double.parseDouble(parts[6]));
       String anno=parts[3].substring(0, 4);
       String mese=parts[3].substring(4, 6);
       String gg=parts[3].substring(6, 8);
       String data=anno+"-"+mese+"-"+gg;
       String tipo_mov=parts[4];
	   
	   
	   
  		lastID.add(false);
    	lenghtBidimensionalArray.add(12);
        strSQL.add("INSERT INTO c_movimenti_mx (azienda,sotto_az,icqrf,id_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_magazzino,mx_doc_data,tipo_mov,cod_committente) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)"); 
        tipoSQL.add("insert");
        valore[iterator][0]=FXMLDocumentController.GLOBAL_AZIENDA;
        valore[iterator][1]=FXMLDocumentController.GLOBAL_SOTTOAZZ;
        valore[iterator][2]=FXMLDocumentController.GLOBAL_ICQRF;
        // id_oper is bound as the SQL variable name. This depends on @id_oper having been set
        // earlier in the same batch.
        valore[iterator][3]="@id_oper";
        valore[iterator][4]=sigla;
        valore[iterator][5]=seriex+"";
        valore[iterator][6]=numero+"";
        valore[iterator][7]=causale+"";
        valore[iterator][8]=magazzino+"";
        valore[iterator][9]=data;
        valore[iterator][10]=tipo_mov;
        valore[iterator][11]=FXMLDocumentController.GLOBAL_CODCOMM;
        

  		tipo_ins[iterator][0]="string";
		tipo_ins[iterator][1]="string";
		tipo_ins[iterator][2]="string";
		tipo_ins[iterator][3]="int";
		tipo_ins[iterator][4]="string";
		tipo_ins[iterator][5]="int";
		tipo_ins[iterator][6]="int";
		tipo_ins[iterator][7]="int";
		tipo_ins[iterator][8]="int";
		tipo_ins[iterator][9]="date";
		tipo_ins[iterator][10]="string";
		tipo_ins[iterator][11]="string";
		
		
    	iterator++;
    
}

   // Every statement built so far goes out in one request. Any "#ERR:" reply shows an error and
   // makes the method return false.
   strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
   data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
   if (!data_select.contains("#ERR:"))
  rt =true;
   else
   {
    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
    return false;
   }	 
   
   // The CONF counter for the series and year is only moved forward, never back, so editing an
   // older number leaves a higher counter as it is. Both values are parsed as integers, so a
   // non-numeric value throws.
   if(Integer.parseInt(getLastNumero(data_oper,serie))<Integer.parseInt(numeratore) )
   {
       tipoSQL = new ArrayList<>();
       strSQL = new ArrayList<>();
       lenghtBidimensionalArray = new ArrayList<>();
       lastID = new ArrayList<>();
       tipo_ins = new String[2][6];
       valore = new String[2][6];
       // The year comes from data_oper, which must be ISO yyyy-MM-dd or LocalDate.parse throws.
       String anno=String.valueOf(LocalDate.parse(data_oper).getYear());
       
      lastID.add(false);
      tipoSQL.add("update");              
      strSQL.add("UPDATE numeratori SET numeratore=? WHERE azienda=? AND icqrf=? AND sotto_az=? AND anno=? AND tipo='CONF' AND serie=? ");
      lenghtBidimensionalArray.add(6);
      valore[0][0]=numeratore;
      valore[0][1]=FXMLDocumentController.GLOBAL_AZIENDA;
      valore[0][2]=FXMLDocumentController.GLOBAL_ICQRF;
      valore[0][3]=FXMLDocumentController.GLOBAL_SOTTOAZZ;
      valore[0][4]=anno;
      valore[0][5]=serie;
      tipo_ins[0][0]="string";
      tipo_ins[0][1]="string";
      tipo_ins[0][2]="string";
      tipo_ins[0][3]="string";
      tipo_ins[0][4]="string";
      tipo_ins[0][5]="string";

         strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
         data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
         if (!data_select.contains("#ERR:"))
         rt =true;
         else
         {
         rt =false;
         }
    }
    	  
   
   
   
  return rt;
    
}
  
  @FXML
    void btnApriAnagrafica(ActionEvent event) throws IOException, JSONException {
        
        String oper="Socio";
        String chiave=FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ+FXMLDocumentController.GLOBAL_ICQRF+FXMLDocumentController.GLOBAL_CODCOMM+FXMLDocumentController.GLOBAL_MAGAZZINO;
        String codice=editText_conferente.getText().trim();
        
		if(!codice.equals("")) {
        
		// The key joins the current company context with the FXML name, so only one socio tab is
		// open per context. An existing tab gets fresh content and is brought to the front.
		Tab openTab = Wbs.openTabs.get(chiave+"ConfTabellaSocio.fxml");
		if(openTab != null){
			final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/ConfTabellaSocio.fxml"));
			openTab.setContent((Node) loader.load());
			ConfTabellaSocioController controller=(ConfTabellaSocioController)loader.getController();
			controller.setModificaSocioEsterno(codice);
						               	
			TabPane tabPane = openTab.getTabPane();
			tabPane.getSelectionModel().select(openTab);

		} else {
               				
				FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/ConfTabellaSocio.fxml"));
				Parent contentPane = (Parent) loader.load();
				
				ConfTabellaSocioController controller=(ConfTabellaSocioController)loader.getController();
			    controller.setModificaSocioEsterno(codice);
			    
				Tab tab=new Tab("TABELLA SOCIO");
				tab.setContent(contentPane);
				// This assumes the anchorpane's grandparent is the TabPane. Any other layout makes
				// this cast fail.
				TabPane pane=(TabPane)anchorpane.getParent().getParent();
				pane.getTabs().add(tab);
				pane.getSelectionModel().select(tab);
				
				Wbs.openTabs.put(chiave+"ConfTabellaSocio.fxml", tab);
				
                // The tab's entry is removed when it closes, so the next request opens a new tab
                // instead of reusing a closed one.
                tab.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                    	Wbs.openTabs.remove(chiave+"ConfTabellaSocio.fxml");
                    }
                });

			}
		}
		
        
    }
  
    private TabPane findTabPaneForNode(Node node) {
        TabPane tabPane = null;

        // The search climbs from the node's parent and stops at the first TabPane found. It
        // returns null if there is none.
        for (Node n = node.getParent(); n != null && tabPane == null; n = n.getParent()) {
            if (n instanceof TabPane) {
                tabPane = (TabPane) n;
            }
        }
        return tabPane;
    }
 
   
  WorkIndicatorDialog wd = null;
  
  @FXML
    void btnStampa(ActionEvent event) throws IOException, JSONException {
        ColumnTableMovimentiConferimenti obj =(ColumnTableMovimentiConferimenti)table.getSelectionModel().getSelectedItem();
        if(obj!=null){
            wd = new WorkIndicatorDialog<>(editText_at.getScene().getWindow(), "Caricamento in corso...");            
            wd.addTaskEndNotification(result -> {
                System.out.println(result);
                wd = null;
            });
            // The print job runs inside the work-indicator dialog. Exceptions are printed and
            // swallowed, so the task always ends with result 1, and wd is cleared in the end
            // notification.
            wd.exec("123", inputParam -> {
                try{
                stampa(obj.getColumn_id());
                }catch(Exception ex){
                    System.out.println(ex.toString());
                }
                return new Integer(1);
            });
        }
    }
}
