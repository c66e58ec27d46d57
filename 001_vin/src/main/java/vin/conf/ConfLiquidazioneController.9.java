package vin.conf;
import com.jfoenix.controls.JFXCheckBox;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.input.MouseEvent;
import org.json.JSONException;
import vin.Class.ColumnTableLiquidazione;
import vin.Wbs;
import vin.controller.FXMLDocumentController;

public class ConfLiquidazioneController implements Initializable {

    List<String> docsMX = new ArrayList<>();

    @FXML
    private TableView<ColumnTableLiquidazione> table;
   
    @FXML
    private JFXCheckBox chk_montegradi;

    private ObservableList<ColumnTableLiquidazione> lista_table = FXCollections.observableArrayList();

  
    private void elimnina(String tipo) {

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Confermare cancellazione movimento\\i.\nConfermi la cancellazione del\\i Movimento\\i ?");
        dialogim.setContentText("Password (PROCEDI):");
        Optional<String> resultim = dialogim.showAndWait();
        int counter=0;
        if (resultim.isPresent()) {
            if (resultim.get().trim().equals("PROCEDI")) {

                try {

                    for (int i = 0; i < lista_table.size(); i++) {
                        ColumnTableLiquidazione dtpo = lista_table.get(i);
                        if (dtpo != null) {
                            counter++;
                            switch (tipo.toUpperCase()){
                                case "C1":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc1(),"id_doc1",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C2":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc2(),"id_doc2",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C3":{
                                    deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc3(),"id_doc3",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C4":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc4(),"id_doc4",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C5":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc5(),"id_doc5",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C6":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc6(),"id_doc6",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C7":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc7(),"id_doc7",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C8":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc8(),"id_doc8",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C9":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc9(),"id_doc9",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "C10":{
                                   deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDoc10(),"id_doc10",dtpo.getColumn_conferente());
                                   break;
                                }
                                case "S":{
                                    deleteRowMx(dtpo.getColumn_id(),tipo,dtpo.getColumn_idDocS(),"id_docS",dtpo.getColumn_conferente());
                                    break;
                                }
                            }
                        }
                    }
                    
                    if(counter>0){
                        this.resetta();
                        this.lista_table.clear();
                        FXMLDocumentController.toast.startToast("Operazione correttamente eseguita !", "SUCCESSO", "SUCCESSO");
                    }else{
                        FXMLDocumentController.toast.startToast("Selezionare almeno un record ", "INFORMAZIONE", "INFORMAZIONE");
                    }

                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
                    Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - elimina()" + ex.getMessage());
                }
            }

        }

    }


    private boolean deleteRowMx(int id,String tipo,String id_doc,String id_doc_type,String conferente) throws JSONException {
        boolean ret = false;
        HashMap<Double, String> ert = new HashMap<>();
        String res[] = new String[1];

        List<String> tipoSQLmx = new ArrayList<>();
        List<String> strSQLmx = new ArrayList<>();
        List<Integer> lenghtBidimensionalArraymx = new ArrayList<>();
        List<Boolean> lastIDmx = new ArrayList<>();

        String[][] tipo_insmx = null;
        String[][] valoremx = null;

        HashMap<Integer, String[]> ipos = new HashMap<>();
        HashMap<Integer, String[]> alores = new HashMap<>();
        int iterator = 0;
        String rstrinf = "";

        rstrinf = "DELETE FROM f_movimenti_mx WHERE id=" + id_doc;
        lastIDmx.add(false);
        tipoSQLmx.add("delete");
        strSQLmx.add(rstrinf);
        lenghtBidimensionalArraymx.add(0);
        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        iterator++;

        rstrinf = "UPDATE  f_movimenti SET " + tipo.toLowerCase() + "='false', "+id_doc_type+"=NULL WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'  AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'  AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND "+id_doc_type+"="+id_doc;
        lastIDmx.add(false);
        tipoSQLmx.add("update");
        strSQLmx.add(rstrinf);
        lenghtBidimensionalArraymx.add(0);
        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        iterator++;

        if (FXMLDocumentController.ricerca.getMexalLiquidazione(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ)) {
        if (FXMLDocumentController.ricerca.isConfAutoFattura(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, conferente)) {
            for (Map.Entry<Double, String> entry : ert.entrySet()) {
                Double key = entry.getKey();
                String value = entry.getValue();
                String retw = FXMLDocumentController.sk1Comm.deleteMovPnMexal(key, value);
                if (retw.contains("#ERR")) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", retw);
                    Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - delete()" + retw);
                    return false;
                }
            }
        }
        }

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQLmx, strSQLmx, tipo_insmx, valoremx, lastIDmx, lenghtBidimensionalArraymx);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            ret = true;
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - insert()" + data_select);
        }
        return ret;
    }
    
    private boolean updateRow(int id, String val1, String val2, String val3, String val4, String val5, String val6, String val7, String val8, String val9, String val10, String acc1, String acc2, String acc3, String acc4, String acc5, String acc6, String acc7, String acc8, String acc9, String acc10, String saldo, String c1, String c2, String c3, String c4, String c5, String c6, String c7, String c8, String c9, String c10, String vals, String s, String montegradi_bool,String montegradi,String przsugrado_bool,String przsugrado) throws JSONException {
        boolean ret = false;

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        int iterator = 0;

        int towt = 1+docsMX.size();

        tipo_ins = new String[towt][65];
        valore = new String[towt][65];

        if (val1.equals("")) {
            val1 = "0";
        }
        if (val2.equals("")) {
            val2 = "0";
        }
        if (val3.equals("")) {
            val3 = "0";
        }
        if (val4.equals("")) {
            val4 = "0";
        }
        if (val5.equals("")) {
            val5 = "0";
        }
        if (val6.equals("")) {
            val6 = "0";
        }
        if (val7.equals("")) {
            val7 = "0";
        }
        if (val8.equals("")) {
            val8 = "0";
        }
        if (val9.equals("")) {
            val9 = "0";
        }
        if (val10.equals("")) {
            val10 = "0";
        }

        if (acc1.equals("")) {
            acc1 = "0";
        }
        if (acc2.equals("")) {
            acc2 = "0";
        }
        if (acc3.equals("")) {
            acc3 = "0";
        }
        if (acc4.equals("")) {
            acc4 = "0";
        }
        if (acc5.equals("")) {
            acc5 = "0";
        }
        if (acc6.equals("")) {
            acc6 = "0";
        }
        if (acc7.equals("")) {
            acc7 = "0";
        }
        if (acc8.equals("")) {
            acc8 = "0";
        }
        if (acc9.equals("")) {
            acc9 = "0";
        }
        if (acc10.equals("")) {
            acc10 = "0";
        }

        if (saldo.equals("")) {
            saldo = "0";
        }

        if (vals.equals("")) {
            vals = "0";
        }

        lastID.add(false);
        tipoSQL.add("update");

        String rtu = "UPDATE  f_movimenti SET val1='" + val1 + "',val2='" + val2 + "',val3='" + val3 + "',val4='" + val4 + "',val5='" + val5 + "',val6='" + val6 + "',val7='" + val7 + "',val8='" + val8 + "',val9='" + val9 + "',val10='" + val10 + "',acc1='" + acc1 + "',acc2='" + acc2 + "',acc3='" + acc3 + "',acc4='" + acc4 + "',acc5='" + acc5 + "',acc6='" + acc6 + "',acc7='" + acc7 + "',acc8='" + acc8 + "',acc9='" + acc9 + "',acc10='" + acc10 + "',saldo='" + saldo + "',c1='" + c1 + "',c2='" + c2 + "',c3='" + c3 + "',c4='" + c4 + "',c5='" + c5 + "',c6='" + c6 + "',c7='" + c7 + "',c8='" + c8 + "',c9='" + c9 + "',c10='" + c10 + "',vals='" + vals + "',s='" + s + "' ";
         
        if(!montegradi.equals("") && !montegradi_bool.equals("")){
            rtu+=",montegradi_boolean='" + montegradi_bool + "',montegradi="+montegradi+" ";
        }
        if(!przsugrado.equals("") && !przsugrado_bool.equals("")){
            
            rtu+=",przsugrado_bool='" + przsugrado_bool + "',przsugrado="+przsugrado+" ";
        }
       
        rtu+= " "
                + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                + " AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' " + " AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' " + " AND id=" + id;
        strSQL.add(rtu);
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            ret = true;
        } else {
            Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - insert()" + data_select);
        }
        return ret;
    }

    private boolean updateRowContabilizza(int id, String val1, String val2, String val3, String val4, String val5, String val6, String val7, String val8, String val9, String val10, String acc1, String acc2, String acc3, String acc4, String acc5, String acc6, String acc7, String acc8, String acc9, String acc10, String saldo, String c1, String c2, String c3, String c4, String c5, String c6, String c7, String c8, String c9, String c10, String vals, String s,String data_reg,String data_doc,String serie_d,String numero_d,String pagamento) throws JSONException {
        boolean ret = false;

        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        int iterator = 0;

        int towt = 1+docsMX.size();

        tipo_ins = new String[towt][65];
        valore = new String[towt][65];

        if (val1.equals("")) {
            val1 = "0";
        }
        if (val2.equals("")) {
            val2 = "0";
        }
        if (val3.equals("")) {
            val3 = "0";
        }
        if (val4.equals("")) {
            val4 = "0";
        }
        if (val5.equals("")) {
            val5 = "0";
        }
        if (val6.equals("")) {
            val6 = "0";
        }
        if (val7.equals("")) {
            val7 = "0";
        }
        if (val8.equals("")) {
            val8 = "0";
        }
        if (val9.equals("")) {
            val9 = "0";
        }
        if (val10.equals("")) {
            val10 = "0";
        }

        if (acc1.equals("")) {
            acc1 = "0";
        }
        if (acc2.equals("")) {
            acc2 = "0";
        }
        if (acc3.equals("")) {
            acc3 = "0";
        }
        if (acc4.equals("")) {
            acc4 = "0";
        }
        if (acc5.equals("")) {
            acc5 = "0";
        }
        if (acc6.equals("")) {
            acc6 = "0";
        }
        if (acc7.equals("")) {
            acc7 = "0";
        }
        if (acc8.equals("")) {
            acc8 = "0";
        }
        if (acc9.equals("")) {
            acc9 = "0";
        }
        if (acc10.equals("")) {
            acc10 = "0";
        }

        if (saldo.equals("")) {
            saldo = "0";
        }

        lastID.add(false);
        tipoSQL.add("update");

        strSQL.add("UPDATE  f_movimenti SET val1='" + val1 + "',val2='" + val2 + "',val3='" + val3 + "',val4='" + val4 + "',val5='" + val5 + "',val6='" + val6 + "',val7='" + val7 + "',val8='" + val8 + "',val9='" + val9 + "',val10='" + val10 + "',acc1='" + acc1 + "',acc2='" + acc2 + "',acc3='" + acc3 + "',acc4='" + acc4 + "',acc5='" + acc5 + "',acc6='" + acc6 + "',acc7='" + acc7 + "',acc8='" + acc8 + "',acc9='" + acc9 + "',acc10='" + acc10 + "',saldo='" + saldo + "',c1='" + c1 + "',c2='" + c2 + "',c3='" + c3 + "',c4='" + c4 + "',c5='" + c5 + "',c6='" + c6 + "',c7='" + c7 + "',c8='" + c8 + "',c9='" + c9 + "',c10='" + c10 + "',vals='" + vals + "',s='" + s + "',data_reg=NULL,data_doc=NULL,serie_d='',numero_d='',pagamento=''"
                + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND id=" + id);
        lenghtBidimensionalArray.add(0);
        tipo_ins[iterator][0] = "";
        valore[iterator][0] = "";
        iterator++;

        // each entry: sigla|serie|numero|data reg (yyyyMMdd)|data doc (yyyyMMdd)|cod_forn|id_movPN|imp|id_oper
        for (int i = 0; i < docsMX.size(); i++) {
            String a[] = docsMX.get(i).trim().split("\\|");
            String sigla = a[0];
            String seriex = a[1];
            String numero_doc = a[2];

            String anno = a[3].substring(0, 4);
            String mese = a[3].substring(4, 6);
            String gg = a[3].substring(6, 8);
            String data_registrazione = anno + "-" + mese + "-" + gg;

            anno = a[4].substring(0, 4);
            mese = a[4].substring(4, 6);
            gg = a[4].substring(6, 8);
            String data_documento = anno + "-" + mese + "-" + gg;

            String cod_forn = a[5];
            String id_movPN = a[6];
            String imp = a[7];
            String id_oper = a[8];
            
            lastID.add(false);
                
            lenghtBidimensionalArray.add(13);
            
            strSQL.add("INSERT INTO f_movimenti_mx (azienda,sotto_az,icqrf,id_oper,sigla,serie,numero_doc,data_registrazione,data_doc,cod_forn,id_movPN,imp,id_oper) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            tipoSQL.add("insert");

            valore[iterator][0] = FXMLDocumentController.GLOBAL_AZIENDA;
            valore[iterator][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
            valore[iterator][2] = FXMLDocumentController.GLOBAL_ICQRF;
            valore[iterator][3] = id_oper;
            valore[iterator][4] = sigla;
            valore[iterator][5] = seriex;
            valore[iterator][6] = numero_doc;
            valore[iterator][7] = data_registrazione;
            valore[iterator][8] = data_documento;
            valore[iterator][9] = cod_forn;
            valore[iterator][10] =  id_movPN;
            valore[iterator][11] = imp;
            valore[iterator][12] = id_oper;

            tipo_ins[iterator][0] = "string";
            tipo_ins[iterator][1] = "string";
            tipo_ins[iterator][2] = "string";
            tipo_ins[iterator][3] = "int";
            tipo_ins[iterator][4] = "string";
            tipo_ins[iterator][5] = "double";
            tipo_ins[iterator][6] = "double";
            tipo_ins[iterator][7] = "date";
            tipo_ins[iterator][8] = "date";
            tipo_ins[iterator][9] = "string";
            tipo_ins[iterator][10] = "int";
            tipo_ins[iterator][11] = "double";
            tipo_ins[iterator][12] = "int";

            iterator++;
        }

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            ret = true;
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - update()" + data_select);
        }
        return ret;
    }

    private TableRow createRow(final TableView tv) {
        final TableRow<ColumnTableLiquidazione> row = new TableRow<>();

        // double click toggles the row's checked state
        row.setOnMouseClicked((MouseEvent event) -> {
            if (event.getClickCount() == 2 && !(row.isEmpty())) {
                try {
                    ColumnTableLiquidazione rowData = row.getItem();
                    if (rowData.getColumn_checked()) {
                        rowData.setColumn_checked(Boolean.FALSE);
                    } else {
                        rowData.setColumn_checked(Boolean.TRUE);
                        if(rowData.getColumn_montegradiboolean()){
                            chk_montegradi.setSelected(true);
                        }
                    }

                    table.refresh();

                } catch (Exception ex) {
                    Wbs.log.error("Class:ConfLiquidazioneController - " + FXMLDocumentController.GLOBAL_UTENTE + " - initialize()" + ex.getMessage());

                }
            }
        });

        return row;
    }


    private static void commitCheckedEdit(TableColumn.CellEditEvent t) {
        ((ColumnTableLiquidazione) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_checked((Boolean) t.getNewValue());
    }

}
