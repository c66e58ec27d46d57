package vin.operazioni;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableOperazioniDocumenti;
import vin.controller.FXMLDocumentController;

public class TabUSSDController implements Initializable {

    @FXML
    public TableView<ColumnTableOperazioniDocumenti> table_operazioni;
    public ObservableList<ColumnTableOperazioniDocumenti> lista_operazioni = FXCollections.observableArrayList();
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;


    public void refreshLista() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lista_operazioni.clear();

        lastID.add(false);

        LocalDate data_back = FXMLDocumentController.util.getDateBeforeDate(-WBS_SHOW_LISTE_OPERAZIONI);
        LocalDate data_curr = LocalDate.now();

        String sql = "SELECT a.invio_sian_id,j.sian_cod_oper AS cod_oper,a.id,a.data_oper,a.icqrf,a.azienda,a.sotto_az,b.qta,a.mx_doc_sigla," +
                     "mx_doc_ser,mx_doc_num,SUM(b.litri) AS litri FROM c_operazioni AS a" +
                     " LEFT JOIN c_movimenti AS b ON a.id=b.id_oper" +
                     " LEFT JOIN gen_t_oper_sian AS j ON a.cod_oper=j.tipo_oper" +
                     " WHERE (a.cod_oper='VE' OR a.cod_oper='SR') AND (a.tipo_oper='' OR a.tipo_oper IS NULL)" +
                     " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'" +
                     " AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'" +
                     " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'" +
                     " AND a.data_oper>='" + data_back.toString() + "'" +
                     "  GROUP BY a.id ORDER BY a.data_oper DESC,a.id DESC ";

        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                      FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                      "dbInteraction#@" + strJson);

        if ( !data_select.contains("#ERR:") ) {
            JSONObject rec;
            String currentDate;
            int i;
            lista_operazioni.clear();
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            //Fase di popolamento della lista:
            for(i = 0; i < arrayJson.length() ; i++){
                try {
                    rec = arrayJson.getJSONObject(i);
                    currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                    lista_operazioni.add(new ColumnTableOperazioniDocumenti(false,
                            rec.getInt("id"),
                            currentDate,
                            rec.getString("cod_oper"),
                            rec.getString("mx_doc_sigla"),
                            rec.getInt("mx_doc_ser"),
                            rec.getInt("mx_doc_num"),
                            rec.getInt("invio_sian_id")));
                } catch (JSONException | ParseException ex) {
                          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                          return;
                }
            }
             //Assegnazione contenuto vettore ad istanza cella tabella:
            table_operazioni.setItems(lista_operazioni);

        }
        else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }

    }



}
