package belbezo.controller.operazioni;
import belbezo.classi.ColumnTableArticoliImportMX;
import belbezo.classi.ColumnTableDettDAA;
import belbezo.classi.ColumnTableImportDocMexal;
import belbezo.classi.ColumnTableOperazioniBelbezo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;
import org.json.JSONException;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the IE815 screen. It imports the checked documents into the detail table and
 * computes the excise duty, using the server request helpers on FXMLDocumentController.
 */
public class Ie815Controller implements Initializable {

    @FXML
    private TableView<ColumnTableDettDAA> table_dettda;
    /**
     * Rows are only appended here and never cleared, so each import adds to what earlier imports
     * loaded.
     */
    ObservableList<ColumnTableDettDAA> lista_dettdaa = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    @FXML
    private TableView<ColumnTableOperazioniBelbezo> table;
    @FXML
    private StackPane stack;
    /**
     * Set to true whenever an import task ends, including when it ended with an error.
     */
    boolean flg_docmexaloc = false;
    String nazione_accisa = "";
    List<String> lista_noncollegati = new ArrayList<>();
    
    
    
        // Imports the selected documents in the background: writes their articles to the
        // temporary import table, then loads the resulting detail rows.
        private void fillDocumento(List<ColumnTableImportDocMexal> opers){
        
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        // Runs after the background task. The duty is recalculated and the table refreshed before
        // any message is shown, whatever the outcome.
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null) {
                
                    
                    calcolaAccisa(null, nazione_accisa);
                    table_dettda.refresh();
                    flg_docmexaloc = true;
                    // "#ERR:" is checked first, so any error text in labelWord wins over an
                    // information message, and the toast appears only when neither marker is
                    // present.
                    if (wd.labelWord.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(stack, wd.labelWord, "ERRORE", "ERRORE");
                    } else if (wd.labelWord.contains("#@Information#@")) {
                        FXMLDocumentController.util.alertWindow(stack, wd.labelWord.replace("#@Information#@", ""), "information", "information");
                    } else {
                        FXMLDocumentController.toast.startToast("Documento/i importato con successo.", "SUCCESSO", "SUCCESSO");
                    }
                

            }

        });
        
        
        // The task always returns 1. Its outcome is reported only through the markers it writes
        // into wd.labelWord.
        wd.exec("123", inputParam -> {

            try {
                boolean yui=false;
                // Whether opers is empty or only unchecked, the user gets the same "no document
                // selected" information message.
                if (opers.size() > 0) {
       
                   for (int i = 0; i < opers.size(); i++) {
                       if(opers.get(i).getColumn_check()){
                           yui=true;
                            List<ColumnTableArticoliImportMX> articoli = opers.get(i).getColumn_articoli();
                            String cod_clifor = opers.get(i).getColumn_codclifor();
                            String data = opers.get(i).getColumn_data();
                            String sigla = opers.get(i).getColumn_sigla();
                            String serie = opers.get(i).getColumn_serie();
                            String numero = opers.get(i).getColumn_numero();
                            
                            
                                               
                            // A checked document without an article list stops the whole task.
                            // Documents handled before it stay imported, and later ones are not
                            // processed.
                            if(articoli==null){
                                wd.labelWord+="#ERR: Articoli object ==null "+cod_clifor+" "+data+" "+sigla+" "+serie+numero;
                                
                                return 1;
                            }
                         
                            
                            
                            String[] res = new String[1];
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
                            int iterator = 0;
                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lenghtBidimensionalArray = new ArrayList<>();
                            lastID = new ArrayList<>();
                              
                            
                            
                            // Each insert call refills the shared buffers on sqlUtil. They must be
                            // copied right after the call, before the next article overwrites
                            // them.
                            for (int j = 0; j < articoli.size(); j++) {
                                String num_crea_riga=String.valueOf(articoli.get(j).getNum_creariga());
                                String qta=String.valueOf(articoli.get(j).getQta());
                                String conf=String.valueOf(articoli.get(j).getConfez());
                                String cod_articolo=String.valueOf(articoli.get(j).getCodice());
                                String ordinamento=articoli.get(j).getColumn_ordinamento();
                                String key=articoli.get(j).getColumn_key();
                                // GLOBAL_ICQRF fills the argument that scriviTabellaTMPImportDoc
                                // names cod_accisa.
                                FXMLDocumentController.sqlUtil.insert_belbezo_t_tmp_importdoc(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_UTENTE,sigla, serie, numero, data, cod_clifor, num_crea_riga, qta, conf,FXMLDocumentController.GLOBAL_ICQRF,cod_articolo,ordinamento,key);

                                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                                // One row per article, keyed 0..n-1 in insert order. For example,
                                // three articles give keys 0, 1 and 2, which become rows 0-2 of
                                // tipo_ins and valore.
                                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                                iterator++;
                            }
                            tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                            valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

                            // All articles of one document go to the server in a single request.
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            
                            // A server error stops the loop. Documents after this one are skipped,
                            // while earlier ones keep their rows.
                            if (data_select.contains("#ERR:")) {
                                wd.labelWord +=data_select;
                                break;
                            }
                            
                            HashMap lis=FXMLDocumentController.util.getParameters();
                            // The parameter must be present. A missing key throws from toString()
                            // and ends up in the catch below as an "#ERR:" message. Any value
                            // other than "true" (ignoring case) counts as false.
                            boolean raggruppa_articoli=Boolean.parseBoolean(lis.get("RAGGRUPPA_ARTICOLI_OC").toString());
                            
                       // Runs once per document after its insert, so it reads the temporary table
                       // as filled so far.
                       List<ColumnTableDettDAA> articolo=fillArticoloFromMX(raggruppa_articoli);
                     
                       
                      if(articolo!=null){
                        lista_dettdaa.addAll(articolo);
                      }
                     
                     
                     // This assignment replaces any earlier text in labelWord rather than
                     // appending to it. The list of articles that were not imported is written one
                     // per line.
                     if(lista_noncollegati.size()>0){
                         wd.labelWord = "#@Information#@Questi articoli non sono stati importati :\n";
                         for(int j=0;j<lista_noncollegati.size();j++){
                          wd.labelWord +=lista_noncollegati.get(j)+"\n";   
                         }
                         
                     }
                       }
                   }
                   
                   // yui is true only if at least one document was checked.
                   if(!yui){
                       wd.labelWord="#@Information#@Non è stato selezionato alcun documento";
                   }
                }else{
                    wd.labelWord="#@Information#@Non è stato selezionato alcun documento";
                }
            } catch (Exception ex) {
                // Appending the message keeps the "#ERR:" marker, so the end notification shows it
                // as an error.
                wd.labelWord += "#ERR: " + ex.getMessage();
            }
            return 1;
        });
    }
        
    /**
     * Sends a single update of the temporary import table for one document row, using the
     * trasformato value. Returns the server reply as it stands, which may itself contain "#ERR:".
     * A JSONException is turned into "#ERR:" text instead of being thrown.
     */
    private String aggiornaTabellaTMPImportDoc(String azienda, String sotto_az, String utente,String sigla,String serie,String numero,String data,String cod_clifor,String trasformato,String num_crea_riga) {
        
        String ret = "";
        try {
   
            String[] res = new String[1];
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
            int iterator = 0;
            
             // The buffers on sqlUtil are read right after this call, while they still hold this
             // statement.
             FXMLDocumentController.sqlUtil.update_belbezo_t_tmp_importdoc(azienda, sotto_az,  utente, sigla, serie, numero, data, cod_clifor, trasformato,num_crea_riga);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                iterator++;
                
             tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

            ret = data_select;
            
        } catch (JSONException ex) {
            ret = "#ERR:" + ex.toString();
        }
        
        return ret;
        
    }
    
    
    /**
     * Sends one insert of one article into the temporary import table. This is the same request
     * fillDocumento builds inline, with cod_accisa passed where the code there passes
     * GLOBAL_ICQRF. Returns the server reply, or "#ERR:" text on a JSONException.
     */
    private String scriviTabellaTMPImportDoc(String azienda, String sotto_az,String cod_accisa, String utente,String sigla,String serie,String numero,String data,String cod_clifor,String num_crea_riga,String cod_articolo,String qta,String conf,String ordinamento,String key) {
        
        String ret = "";
        
        
        try {
  
            String[] res = new String[1];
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
            int iterator = 0;
            
             // sqlUtil keeps the generated statement in shared fields. They are copied straight
             // away, before any other call can replace them.
             FXMLDocumentController.sqlUtil.insert_belbezo_t_tmp_importdoc(azienda, sotto_az,  utente, sigla, serie, numero, data, cod_clifor, num_crea_riga, qta, conf,cod_accisa,cod_articolo,ordinamento,key);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));

                iterator++;
                
             tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
            valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

            ret = data_select;
            
        } catch (JSONException ex) {
            ret = "#ERR:" + ex.toString();
        }
        return ret;
    
}
    
}
