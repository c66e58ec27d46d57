package vin.controller;
import com.jfoenix.controls.JFXDatePicker;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableGeneraFileDRWEB;

public class GeneraFileDRWEBController implements Initializable {

    @FXML private JFXDatePicker dtp_dadata;
    @FXML private JFXDatePicker dtp_adata;
    @FXML private StackPane stack_file;
    @FXML private TableView <ColumnTableGeneraFileDRWEB> table;
    ObservableList<ColumnTableGeneraFileDRWEB> lista = FXCollections.observableArrayList();
    @FXML private Label lbl_countoperazioni;
    
    String tipo_generazione="";
    String dadata="";
    String adata="";
    
    private void fillTableGIIN(String dadata,String adata){
        try{
                List<String> tipo   = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Boolean> last_ID = new ArrayList<>();

                tipo.add("select");
                strSQL.add("SELECT IF(a.tipo_oper='','I',a.tipo_oper) AS tipo_oper,a.id,a.cod_oper,a.data_oper,a.invio_sian_id,"
                        + "a.mx_doc_sigla, a.mx_doc_ser, a.mx_doc_num, a.numero_doc_giustificativo,a.data_doc_giustificativo,"
                        +"a.cod_committente,a.mx_doc_clifor,IFNULL(o.counter,0) AS counter   FROM("
                         +"SELECT IFNULL(a.tipo_oper,'I') AS tipo_oper,a.id,a.cod_oper,a.data_oper,a.invio_sian_id,a.mx_doc_sigla, a.mx_doc_ser, a.mx_doc_num, a.numero_doc_giustificativo,a.data_doc_giustificativo,"
                         +"a.cod_committente,a.mx_doc_clifor  FROM "
                         +"("
                         +"SELECT a.tipo_oper,k.id_order,a.id,k.sian_cod_oper AS cod_oper,a.data_oper,a.invio_sian_id,a.mx_doc_sigla, a.mx_doc_ser, a.mx_doc_num, a.numero_doc_giustificativo,a.data_doc_giustificativo,"
                        +"a.cod_committente,a.mx_doc_clifor "
                        +"FROM c_operazioni AS a "  
                        +" LEFT JOIN c_movimenti AS j ON a.id=j.id_oper "
                        +" LEFT JOIN gen_t_oper_sian AS k ON a.cod_oper=k.tipo_oper "
                        +" LEFT JOIN gen_tipo_vino_ana AS b ON j.cod_tipo_vino=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf "
                     +"WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'  "
                     + " AND a.data_oper>='"+dadata+"' AND a.data_oper<='"+adata+"' AND a.cod_oper='GI'  GROUP BY a.id)  AS a"
                     +" ORDER BY a.data_oper,a.id_order,a.invio_sian_id) AS a "+
                        "LEFT JOIN ("+
                            "   SELECT COUNT(a.id_oper) AS counter,a.id_oper "+
                                "FROM (SELECT a.id,a.id_oper,a.cod_tipo_vino "+
                                " FROM "+
                                " c_movimenti AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.icqrf=b.icqrf "+
                                " GROUP BY a.id_oper,b.sian_cat_prodotto,b.sian_classificazione,b.sian_atto_certificato,b.sian_cod_stato_fisico,b.sian_colore,b.sian_biologico,"+
                                "  b.sian_codice_dop_igp,b.sian_cod_sottozona,b.sian_cod_vigna,b.sian_menzioni,a.num_prot_ido,a.data_ido,b.sian_cod_ebac,b.sian_annata,b.sian_annata_percentuale,"+
                                " b.sian_varieta,b.sian_perc_varieta,b.sian_origine_uve,b.sian_paese_provenienza,b.sian_paese,b.sian_cod_zona_viticola,b.sian_pratiche_eno,b.sian_cod_partita_gg_inv,b.sian_massa_volumica "+
                                " ) a GROUP BY a.id_oper "+
                        " ) AS o ON a.id=o.id_oper"
                        +"");

                last_ID.add(false);
                String str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);

                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                lista.clear();
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for(int i=0;i<arrayJson.length();i++){
                        try{ 
                            JSONObject rec = arrayJson.getJSONObject(i);

                            String num=rec.get("mx_doc_ser").toString()+"/"+rec.get("mx_doc_num").toString();

                            String prog=rec.get("invio_sian_id").toString().replace("null", "0");

                            String clifor=rec.get("mx_doc_clifor").toString().replace("null", "");

                            String tipo_oper=rec.get("tipo_oper").toString().replace("null", "");
                            lista.add(new ColumnTableGeneraFileDRWEB(rec.getInt("id"), rec.getString("cod_oper"),rec.getString("data_oper"), Integer.parseInt(prog),rec.getString("mx_doc_sigla"),num , rec.get("numero_doc_giustificativo").toString().replace("null", ""),rec.get("data_doc_giustificativo").toString().replace("null", ""), Integer.parseInt(rec.get("counter").toString()),false,clifor,rec.get("cod_committente").toString().replace("null", ""),tipo_oper,false,"","")); 
                        }catch(JSONException ex){
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString()); 
                        }
                    }

            }
            table.refresh();
         }catch(JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
    }
    
    @FXML
    private void btnGeneraFile(ActionEvent event) {
       
        try {
            Boolean onevalue=false;
            List<String> ids=new ArrayList<>();
            for(int i=0;i<lista.size();i++){
                if(lista.get(i).getColumn_inviosian()){
                    onevalue=true;
                    ids.add(lista.get(i).getColumn_id()+"");
                }
            }
           
            if(onevalue){
                int MEXAL_INVIO_LOTTI_SCARICO=0;
                HashMap map=FXMLDocumentController.util.getParameters();
                Boolean MEXAL_INVIO_LOTTI_SCARICOflg=(Boolean)map.get("MEXAL_INVIO_LOTTI_SCARICO");
                if(MEXAL_INVIO_LOTTI_SCARICOflg)  MEXAL_INVIO_LOTTI_SCARICO=1;
                
                String dadata=dtp_dadata.getValue().toString();
                String adata=dtp_adata.getValue().toString();
                
           
        
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/ProgressBarConfrontaSIAN.fxml"));
                Parent rootLayout = (Parent) loader.load() ;
                Scene scene = new Scene(rootLayout);
                Stage stage = new Stage();
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/office.png")));
                stage.setScene(scene);
                ProgressBarConfrontaSIAN controller = loader.getController();
                controller.doWorkGeneraFile(dadata,adata,MEXAL_INVIO_LOTTI_SCARICO+"",ids,tipo_generazione);
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.initStyle(StageStyle.UNDECORATED);
                stage.initStyle(StageStyle.TRANSPARENT); 
                stage.showAndWait();
                String datsa=controller.getDataSelect();
                if(datsa.contains("#OK:")){
                    lista.clear();
                    table.refresh(); 
                    lbl_countoperazioni.setText("N.Operazioni : 0"); 
                    tipo_generazione="";
                    ultimadatagenerata();
                    FXMLDocumentController.util.alertWindow(stack_file,datsa.replace("#OK:",""),"SUCCESSO","SUCCESS");
                }else{
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",datsa);
                }
                
            }
        } catch (JSONException | IOException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        } catch (Exception ex) {
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        }

       
    }

  
      private TableRow buildRow(TableView tv) {
        final TableRow<ColumnTableGeneraFileDRWEB> row = new TableRow<ColumnTableGeneraFileDRWEB>();
        // double click toggles the row's selection for sending
        row.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    ColumnTableGeneraFileDRWEB rowData = row.getItem();
                    boolean selected=rowData.getColumn_inviosian();
                    
                    if(selected){ 
                        rowData.setColumn_inviosian(false);
                    }else{
                        rowData.setColumn_inviosian(true);
                    }
                    table.refresh();
                }
            }
        });
        return row;
    }
    
    private TableCell buildCell(TableColumn column) {
        TableCell<ColumnTableGeneraFileDRWEB,Integer> cell = new TableCell<ColumnTableGeneraFileDRWEB,Integer>() {
            
            @Override
            protected void updateItem(Integer item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty ? "" : getItem().toString());
                setGraphic(null);
                TableRow currentRow = getTableRow();
        
                if(!isEmpty()){
 
                    String rower=item.toString().replace("null", "");
                    if(rower.equals("")) rower="0";
                    if(currentRow.getItem()!=null){
    
                                    
                        if(Integer.parseInt(rower)>15){
            
                            currentRow.setStyle("-fx-background-color:#DD4B39;");
                            
                        }else{
                            if(((ColumnTableGeneraFileDRWEB)currentRow.getItem()).getColumn_campodup()){
                                currentRow.setStyle("-fx-background-color:#DD4B39;");
                                
                            }else{
               
                                
                                if(Integer.parseInt(rower)>1 && ((ColumnTableGeneraFileDRWEB)currentRow.getItem()).getColumn_codoper().equals("AUCO")){
                                    currentRow.setStyle("-fx-background-color:#DD4B39;");
                                }else{
                                    if(((ColumnTableGeneraFileDRWEB)currentRow.getItem()).getColumn_tipooper().toUpperCase().equals("C")){
                                        currentRow.setStyle("-fx-background-color:#F39C12;");
                                    }else{
                                        if(((ColumnTableGeneraFileDRWEB)currentRow.getItem()).getColumn_abilsogg().equals("x") && (((ColumnTableGeneraFileDRWEB)currentRow.getItem()).getColumn_codoper().equals("USSD") || ((ColumnTableGeneraFileDRWEB)currentRow.getItem()).getColumn_codoper().equals("CASD"))){
                                            currentRow.setStyle("-fx-background-color:#6a839c;");
                                        }else{
                                            currentRow.setStyle("-fx-background-color:lightgreen");  
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        };
        return cell;
    }
}
