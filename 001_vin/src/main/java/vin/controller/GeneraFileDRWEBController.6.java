package vin.controller;
import classi.sianwbs.DettaglioProdottoConfronto;
import classi.sianwbs.OperElimina;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXDialog;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableGeneraFileDRWEB;
import vin.Class.WorkIndicatorDialog;

/**
 * FXML Controller class
 */
public class GeneraFileDRWEBController implements Initializable {

    @FXML
    private JFXDatePicker dtp_dadata;
    @FXML
    private JFXDatePicker dtp_adata;
    @FXML
    private TableView<ColumnTableGeneraFileDRWEB> table;
    /**
     * Backing rows for the table. inviaOperazioniProva reads the send flag and operation type from
     * these rows.
     */
    ObservableList<ColumnTableGeneraFileDRWEB> lista = FXCollections.observableArrayList();
    @FXML
    private Label lbl_countoperazioni;
    
    String tipo_generazione = "";
    JFXDialog dialog = new JFXDialog(stack_file, dialogLayout, JFXDialog.DialogTransition.CENTER);

    String tipoInvio = "";

    String tipooperazione = "";
    /**
     * Created for each run in btnActionGeneraProgressivi and set back to null when the task ends.
     * Its labelWord carries the result between the worker and the UI.
     */
    WorkIndicatorDialog wd = null;
        
    @SuppressWarnings("empty-statement")
    private List<DettaglioProdottoConfronto> getListaProdottiSian( String tipo_invio, String alladata) throws Exception {
        List<DettaglioProdottoConfronto>  prodotto = new ArrayList<>();
        String stringadapassare= ""; 
        // The request is "#@"-separated fields: the command, then company, sub-company, ICQRF code
        // and date. A TEST run only adds the "TEST" prefix to the command.
        if (tipo_invio.toUpperCase().equals("TEST")) {
            stringadapassare = "TESTVisGiacSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF+"#@"+alladata;
        } else {  
            stringadapassare = "VisGiacSiRPV#@"+FXMLDocumentController.GLOBAL_AZIENDA+"#@"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"#@"+FXMLDocumentController.GLOBAL_ICQRF+"#@"+alladata;
        }
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, stringadapassare);
        String rT = data_select;
        // Only a reply exactly equal to "#ERR:" is treated as a failure here. Any other text is
        // parsed as JSON.
        if (!rT.equals("#ERR:")) { 
            JSONObject onjtestata = new JSONObject(rT);
            // These reads keep no value, but they throw if "codice" or "messaggio" is missing, so
            // a malformed header stops parsing.
            onjtestata.getString("codice");
            onjtestata.getString("messaggio");
            JSONArray lista = new JSONArray(onjtestata.get("lista").toString());
            int si = lista.length();
            for(int i =0; i < si; i++) {
                JSONObject obj = lista.getJSONObject(i);
                // replace("null", "") removes the substring anywhere in the value, not only a JSON
                // null. A value containing "null" inside it loses those characters too.
                String um = obj.get("um").toString().replace("null", "");
                String qta = obj.get("qta").toString().replace("null", "");
                obj.get("committente");
                obj.get("cod_primario");
                String cod_secondario = obj.get("cod_secondario").toString().replace("null", "");
                String altreVarieta = obj.get("altreVarieta").toString().replace("null", "");
                String attoCert = obj.get("attoCert").toString().replace("null", "");
                String biologico = obj.get("biologico").toString().replace("null", "");
                String codCategoria = obj.get("codCategoria").toString().replace("null", "");
                String codclassificazione = obj.get("codclassificazione").toString().replace("null", "");
                String codColore = obj.get("codColore").toString().replace("null", "");
                String codDopIGP = obj.get("codDopIGP").toString().replace("null", "");
                String ebacchus = obj.get("ebacchus").toString().replace("null", "");
                String codPartita = obj.get("codPartita").toString().replace("null", "");
                String codSottoZona = obj.get("codSottoZona").toString().replace("null", "");
                String codstatoFisico = obj.get("codstatoFisico").toString().replace("null", "");
                String codVigna = obj.get("codVigna").toString().replace("null", "");
                String codZonaViticola = obj.get("codZonaViticola").toString().replace("null", "");
                String numCertDop = obj.get("numCertDop").toString().replace("null", "");
                String origineUve = obj.get("origineUve").toString().replace("null", "");                
                String provenienza = obj.get("provenienza").toString().replace("null", "");
                String annata = obj.get("annata").toString().replace("null", "");
                String percAnnata = obj.get("percAnnata").toString().replace("null", "");
                String dataCertDop = obj.get("dataCertDop").toString().replace("null", "");
                String massaVol = obj.get("massaVol").toString().replace("null", "");
                
                String menzioni = "";
                // Each nested array is sorted on its key before joining, so the "|"-joined string
                // has a stable order. For example, menzioni A and B become "A|B".
                JSONArray ar = new JSONArray(obj.get("arrayMenzione").toString().replace("null", ""));
                if (ar!=null && ar.length()>0) {
                    ar = FXMLDocumentController.util.getSortedJSONArray(ar, "menzione");
                }
                for (int j =0 ; j < ar.length(); j++) {
                    JSONObject objs = ar.getJSONObject(j);
                    if (j==0){
                        menzioni = objs.get("menzione").toString().replace("null", "");
                    } else {
                        menzioni = menzioni +"|"+objs.get("menzione").toString().replace("null", "");
                    }
                    
                }
                
                String paesiprov = "";
                JSONArray ard = new JSONArray(obj.get("arrayPaesuProv").toString().replace("null", ""));
                if (ard!=null && ard.length()>0) {
                    ard = FXMLDocumentController.util.getSortedJSONArray(ard, "paeseprov");
                }
                for (int j =0 ; j < ard.length(); j++) {
                    JSONObject objs = ard.getJSONObject(j);
                    if (j==0){
                        paesiprov = objs.get("paeseprov").toString().replace("null", "");
                    } else {
                        paesiprov = paesiprov +"|"+objs.get("paeseprov").toString().replace("null", "");
                    }   
                }
                String praticheeno = "";
                JSONArray arrayPraticheEno = new JSONArray(obj.get("arrayPraticheEno").toString().replace("null", ""));
                if (arrayPraticheEno!=null && arrayPraticheEno.length()>0) {
                    arrayPraticheEno = FXMLDocumentController.util.getSortedJSONArray(arrayPraticheEno, "praticheeno");
                }
                for (int j =0 ; j < arrayPraticheEno.length(); j++) {
                    JSONObject objs = arrayPraticheEno.getJSONObject(j);
                    if (j==0){
                        praticheeno = objs.get("praticheeno").toString().replace("null", "");
                    }else {
                        praticheeno = praticheeno +"|"+objs.get("praticheeno").toString().replace("null", "");
                    }
                    
                }
                // Variety codes and percentages are joined in the same pass, so position n in
                // codvarieta matches position n in percvarieta.
                String codvarieta = "";
                String percvarieta = "";
                JSONArray arrayVarieta =  new JSONArray(obj.get("arrayVarieta").toString().replace("null", ""));
                if (arrayVarieta!=null && arrayVarieta.length()>0) {
                    arrayVarieta = FXMLDocumentController.util.getSortedJSONArray(arrayVarieta, "varieta");
                }
                for (int j =0 ; j < arrayVarieta.length(); j++) {
                    JSONObject objs = arrayVarieta.getJSONObject(j);
                    if (j==0){
                        codvarieta = objs.get("varieta").toString().replace("null", "");
                        percvarieta = objs.get("perc_varieta").toString().replace("null", "");
                    } else {
                        codvarieta = codvarieta +"|"+objs.get("varieta").toString().replace("null", "");
                        percvarieta = percvarieta +"|"+objs.get("perc_varieta").toString().replace("null", "");
                    }
                }
                DettaglioProdottoConfronto prod = new DettaglioProdottoConfronto(
                        cod_secondario, codCategoria, attoCert, codstatoFisico, 
                        codclassificazione, codDopIGP, origineUve, ebacchus, provenienza, 
                        codZonaViticola, altreVarieta, codSottoZona, codVigna, codColore, 
                        biologico, codPartita, annata, percAnnata, massaVol, dataCertDop, 
                        numCertDop, um, paesiprov , codvarieta, menzioni, praticheeno, percvarieta, qta);
                prodotto.add(prod);
            }
        } else if (rT.contains("java.net.SocketTimeoutException: Read timed out")) {
        }
        return prodotto;
    }
    
    
        
        /**
         * Collects the ticked rows and either sends them to SIAN or only generates progressive
         * numbers. Rows of type "I" go to ids, and rows of type "C" go to the deletion list.
         * Errors in an operation's id are reported through wd.labelWord, not thrown.
         */
        private void inviaOperazioniProva(String tipo_invio,String tipo_operazione, boolean generaProgressivi, boolean creaFile) throws ParseException {
        try {
            HashMap map = FXMLDocumentController.util.getParameters();
            // Unboxing throws if the parameter map has no MEXAL_INVIO_LOTTI_SCARICO entry.
            boolean MEXAL_INVIO_LOTTI_SCARICOflg = (Boolean)map.get("MEXAL_INVIO_LOTTI_SCARICO");
            int MEXAL_INVIO_LOTTI_SCARICO = 0;
            if (MEXAL_INVIO_LOTTI_SCARICOflg) {
                MEXAL_INVIO_LOTTI_SCARICO=1;
            }
            Boolean onevalue = false;
            List<String> ids = new ArrayList<>();
            List<OperElimina> ids_delete = new ArrayList<>();
            for (int i =0; i<lista.size(); i++) {
                if(lista.get(i).getColumn_inviosian() && lista.get(i).getColumn_tipooper().toUpperCase().equals("I")) {
                    onevalue = true;
                    ids.add(lista.get(i).getColumn_id()+"");
                } else if (lista.get(i).getColumn_inviosian() && lista.get(i).getColumn_tipooper().toUpperCase().equals("C")) {
                    ids_delete.add(new OperElimina(lista.get(i).getColumn_codoper(), lista.get(i).getColumn_dataoper(),lista.get(i).getColumn_progressivo()+""));
                }
            }
            
            // The values are discarded, but both calls throw when a date picker is empty, so
            // nothing is sent without both dates.
            dtp_dadata.getValue().toString();
            dtp_adata.getValue().toString();
            if(generaProgressivi==false){
                // Cancellations are sent and verified before new operations are sent.
                if (ids_delete.size()>0) {
                    JSONObject hres = FXMLDocumentController.util.makeJSONSendCancOperazione(ids_delete);
                    String id_trasmissione = FXMLDocumentController.util.sendCancOperazioni(tipo_invio,tipo_operazione, "CancOperSiRPV",  hres,ids_delete.size()+"");
                    FXMLDocumentController.util.verificaTrasmissione( tipo_invio, id_trasmissione, "CancOperSiRPV");
                }

                if (ids.size()>0){
                    JSONObject okj = FXMLDocumentController.util.makeJSONOperIDS(ids);
                    String id_trasmissione = FXMLDocumentController.util.sendOperazioniProva(tipo_invio,tipo_operazione,"OperSiRPV",  okj,ids.size()+"",creaFile);
                    // A transmission id containing "#ERR" means the send failed. Then no
                    // t_invii_opers rows are written and the error goes to wd.labelWord for the
                    // end-of-task handler.
                    if (!id_trasmissione.contains("#ERR")){
                        insertGenTInviiOpers(ids, id_trasmissione);                    
                        FXMLDocumentController.util.verificaTrasmissione( tipo_invio, id_trasmissione, "OperSiRPV");
                     } else {
                        wd.labelWord = id_trasmissione;
                     }
                }
            } else {
                // In progressive mode, only "I" rows get numbers. Any "C" rows collected above are
                // not used. An empty labelWord is what the end handler reads as success.
                if (ids.size()>0){
                    JSONObject okj = FXMLDocumentController.util.makeJSONOperIDS(ids);
                    FXMLDocumentController.util.generaNumeroProgressivo(okj,ids.size()+"");
                    wd.labelWord = "";
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

     /**
      * Records each transmitted operation id against id_trasmissione, sending the inserts to the
      * server in batches of at most 100 per "dbInteraction" request. An empty ids list sends
      * nothing. For example, 250 ids give three requests of 100, 100 and 50.
      */
     private void insertGenTInviiOpers(List<String> ids, String id_trasmissione) throws JSONException {
        List<String> tipoSQL =new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean>  lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        HashMap<Integer, String []> ipos = new HashMap<>();
        HashMap<Integer, String []> alores = new HashMap<>();
        int iterator = 0;
        // The last id always adds its insert and flushes whatever is pending, so the final partial
        // batch is never left unsent.
        for(int i=0; i < ids.size(); i++) {
            if(ids.size()-1==i) {
                //Insert in t_invii_opers
                FXMLDocumentController.sqlUtil.insert_gen_t_invii_opers(id_trasmissione, ids.get(i));
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                iterator++;
                // The maps are keyed by iterator from 0, so the converted arrays line up row by
                // row with strSQL and tipoSQL.
                tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
                String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                ipos = new HashMap<>();
                alores = new HashMap<>();
                iterator =0;
            } else {
                // A batch is sent only once 100 inserts are pending. The flush branch rebuilds
                // every buffer and steps i back, so the id seen at that moment goes into the next
                // batch.
                if (iterator <100) {
                    //Insert in t_invii_opers
                    FXMLDocumentController.sqlUtil.insert_gen_t_invii_opers(id_trasmissione, ids.get(i));
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;
                } else {
                    tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                    valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
                    String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                    ipos = new HashMap<>();
                    alores = new HashMap<>();
                    tipo_ins = null;
                    valore = null;
                    strSQL.clear();
                    tipoSQL.clear();
                    lenghtBidimensionalArray.clear();
                    lastID.clear();
                    iterator =0;
                    // the current id has not been added yet: process it again in the new batch
                    i--;
                }
            }
        }
    }
     
    
    
    @FXML
    void btnActionGeneraProgressivi(ActionEvent event) throws JSONException, ParseException {
        try {
            wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                try {
                    // An empty labelWord means success: the counter and generation type are reset
                    // and the last generated date is reloaded. A non-empty labelWord raises the
                    // error toast only when it contains "#ERR:". In both cases the list is cleared
                    // and wd is dropped.
                    if (!wd.labelWord.equals("")){
                        System.out.println(wd.labelWord);
                        if ( wd.labelWord.contains("#ERR:")) {
                            FXMLDocumentController.toast.startToast(wd.labelWord,"ERRORE","ERRORE");
                        } 
                    } else {
                        lbl_countoperazioni.setText("N.Operazioni : 0");
                        tipo_generazione ="";
                        ultimadatagenerata();
                        FXMLDocumentController.toast.startToast("Progressivi scritti con successo","SUCCESSO","SUCCESSO");
                    }
                    lista.clear();
                    wd = null;
                } catch (Exception ex) {
                    Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
                }
            });
            wd.exec("123", inputParam -> {
                try {
                    inviaOperazioniProva(tipoInvio,tipooperazione, true,false);
                } catch (Exception ex) {
                    // Errors from the task are prefixed with "#ERR" so the end handler sees a
                    // non-empty labelWord.
                    wd.labelWord = "#ERR"+ex.toString();
                    Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                }
                // The task result is fixed at 1; success or failure is carried only by labelWord.
                return 1;
            });
            
            dialog.close();
        } catch (Exception ex) {
            Logger.getLogger(AnagGeneraSoggettiT.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

        
}
