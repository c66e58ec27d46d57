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

public class TabCASDController implements Initializable
    {
    
    public ObservableList<ColumnTableOperazioniDocumenti> lista_operazioni             = FXCollections.observableArrayList();

    @FXML
    public TableView<ColumnTableOperazioniDocumenti> table_operazioni;

    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    
    // Reloads the operations shown in the table by querying the server and
    // filling the table's items from the returned JSON records.
    public void refreshLista() throws JSONException {
        
        List<String>  tipoSQL    = new ArrayList<>();
        List<String>  strSQL     = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID     = new ArrayList<>();  

        String data_select = "";

        lista_operazioni.clear();

        lastID.add(false);


        LocalDate data_back = FXMLDocumentController.util.getDateBeforeDate(-WBS_SHOW_LISTE_OPERAZIONI);
        LocalDate currentDate = LocalDate.now();
        
                strSQL.add("SELECT a.invio_sian_id,j.sian_cod_oper AS cod_oper,a.id,a.data_oper,a.icqrf,a.azienda,a.sotto_az,b.qta,"
                                                           + "a.mx_doc_sigla,a.mx_doc_ser,a.mx_doc_num,SUM(b.litri) AS litri FROM c_operazioni AS a "
                                                           + "LEFT JOIN c_movimenti AS b ON a.id=b.id_oper "
                                                           + "LEFT JOIN gen_t_oper_sian AS j ON a.cod_oper=j.tipo_oper"
                                                           + " WHERE (a.cod_oper='AQ' OR a.cod_oper='CA') AND (a.tipo_oper='' OR a.tipo_oper IS NULL) AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                                                           + "AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND "
                                                           + "a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND IFNULL(a.cod_committente,'')='" + FXMLDocumentController.GLOBAL_CODCOMM + "' "
                                                           + "AND a.data_oper>='" + data_back.toString() + "' "
                                                           + " GROUP BY a.id ORDER BY a.data_oper DESC,a.id DESC ");

                tipoSQL.add("select");lenghtBidimensionalArray.add(0);

                
                String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);



              
                if (!data_select.contains("#ERR:"))
                    {
                    lista_operazioni.clear();
                    
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                                        
                    for(int i=0;i<arrayJson.length();i++)
                        {
                        try {

                                JSONObject rec = arrayJson.getJSONObject(i);
                                String date = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));

                                lista_operazioni.add(new ColumnTableOperazioniDocumenti(
                                                                      
                                        false,
                                        rec.getInt("id"),
                                        date,                                    
                                        rec.getString("cod_oper"),
                                        rec.getString("mx_doc_sigla"),
                                        rec.getInt("mx_doc_ser"),
                                        rec.getInt("mx_doc_num"),
                                        rec.getInt("invio_sian_id")
                                        
                                        )
                                    );

                             }
                            catch (JSONException | ParseException ex)
                                {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

                                return;
                                }
                        }


                        table_operazioni.setItems(lista_operazioni);
                    }
                else 
                    {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);

                    }            
                  
         }
        
        
    }
