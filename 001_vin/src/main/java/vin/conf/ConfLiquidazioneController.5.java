package vin.conf;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableLiquidazione;
import vin.controller.FXMLDocumentController;

/**
 * FXML Controller class
 */
public class ConfLiquidazioneController implements Initializable {
    
   
    List<String> docsMX=new ArrayList<>();   
    @FXML
    private JFXTextField editText_valore;
    @FXML
    private JFXCheckBox chk_montegradi;
    

    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_tipo;
   
    @FXML
    private JFXCheckBox chk_przsugrado;
    
    private ObservableList<ColumnTableLiquidazione> lista_table = FXCollections.observableArrayList();
    

    private List<Integer> getSaldoControllo(String tipo)
    {
      List<Integer> result=new ArrayList<>();
      for (int i = 0; i < lista_table.size(); i++)
      {
        int id=lista_table.get(i).getColumn_id();
        Boolean checked=lista_table.get(i).getColumn_checked();
        boolean c1=lista_table.get(i).getColumn_c1();
        boolean c2=lista_table.get(i).getColumn_c2();
        boolean c3=lista_table.get(i).getColumn_c3();
        boolean c4=lista_table.get(i).getColumn_c4();
        boolean c5=lista_table.get(i).getColumn_c5();
        boolean c6=lista_table.get(i).getColumn_c6();
        boolean c7=lista_table.get(i).getColumn_c7();
        boolean c8=lista_table.get(i).getColumn_c8();
        boolean c9=lista_table.get(i).getColumn_c9();
        boolean c10=lista_table.get(i).getColumn_c10();
        
        String accValue=lista_table.get(i).getColumn_acc1();
        if (accValue.equals(""))
            accValue="0";
        double  valore1=Double.parseDouble(accValue);
        
        accValue=lista_table.get(i).getColumn_acc2();
        if (accValue.equals(""))
            accValue="0";
        double  valore2=Double.parseDouble(accValue);
        
        accValue=lista_table.get(i).getColumn_acc3();
        if (accValue.equals(""))
            accValue="0";
        double  valore3=Double.parseDouble(accValue);
        
        accValue=lista_table.get(i).getColumn_acc4();
        if (accValue.equals(""))
            accValue="0";
        double  valore4=Double.parseDouble(accValue); 
        
        accValue=lista_table.get(i).getColumn_acc5();
        if (accValue.equals(""))
            accValue="0";
        double  valore5=Double.parseDouble(accValue); 
        
        accValue=lista_table.get(i).getColumn_acc6();
        if (accValue.equals(""))
            accValue="0";
        double  valore6=Double.parseDouble(accValue); 
        
        accValue=lista_table.get(i).getColumn_acc7();
        if (accValue.equals(""))
            accValue="0";
        double  valore7=Double.parseDouble(accValue); 
        
        accValue=lista_table.get(i).getColumn_acc8();
        if (accValue.equals(""))
            accValue="0";
        double  valore8=Double.parseDouble(accValue); 
        
        accValue=lista_table.get(i).getColumn_acc9();
        if (accValue.equals(""))
            accValue="0";
        double  valore9=Double.parseDouble(accValue); 
        
        
        accValue=lista_table.get(i).getColumn_acc10();
        if (accValue.equals(""))
            accValue="0";
        double  valore10=Double.parseDouble(accValue); 
        
        
         
        boolean sbab=lista_table.get(i).getColumn_s();
 
       //SALDO
        if (checked  && tipo.equals("SALDO")) {
            if (!tipo.equals("SALDO")||
               (
                (valore1>0 && !c1)||
                (valore2>0 && !c2)||
                (valore3>0 && !c3)||
                (valore4>0 && !c4)||
                (valore5>0 && !c5)||
                (valore6>0 && !c6)||
                (valore7>0 && !c7)||
                (valore8>0 && !c8)||
                (valore9>0 && !c9)||
                (valore10>0 && !c10)
               )
               )
               result.add(id) ;  
            
           }
      }
      return result;     
    }
    
    
    
     
    private void resetta()
    {
          docsMX.clear(); 
                   
          chk_montegradi.setSelected(false); 
          chk_przsugrado.setSelected(false);
          
          editText_valore.setText("");
          
          cmbx_tipo.getSelectionModel().selectFirst();
          
              
    }
      
    private void settaLista(String ander,boolean chek) throws JSONException, ParseException
    {
       List<String> tipoSQL =new ArrayList<>();
       List<String> strSQL  =new ArrayList<>();
       List<Integer>lenghtBidimensionalArray=new ArrayList<>();
       List<Boolean>lastID=new ArrayList<>();
       String data_select="";
       String[][] dataSQL=null;
       lastID.add(false);
       
       
       String str="SELECT IFNULL(a.note,'') AS nota,a.cod_varieta,a.conferente,a.datadocgiust,a.data_oper,a.grado_babo,a.grado_min,a.id,a.massa_volumica,a.note,a.nr_scelta,a.numdocgiust,a.numeratore,a.obbiettivo,a.percmeno,a.percpiu,a.ph,a.prodotto,a.qta_netto,a.serie,a.vigneto,IFNULL(a.acc1,0) AS acc1,IFNULL(a.acc10,0) AS acc10,IFNULL(a.acc2,0) AS acc2,IFNULL(a.acc3,0) AS acc3,IFNULL(a.acc4,0) AS acc4,IFNULL(a.acc5,0) AS acc5,IFNULL(a.acc6,0) AS acc6,IFNULL(a.acc7,0) AS acc7,IFNULL(a.acc8,0) AS acc8,IFNULL(a.acc9,0) AS acc9,a.c1,a.c10,a.c2,a.c3,a.c4,a.c5,a.c6,a.c7,a.c8,a.c9,IFNULL(a.prezzo,0) AS prezzo,IFNULL(a.saldo,0) AS saldo,a.val1,a.val10,a.val2,a.val3,a.val4,a.val5,a.val6,a.val7,a.val8,a.val9,a.vals,a.s,a.data_reg,a.data_doc,a.serie_d,a.numero_d,a.pagamento,a.id_doc1,a.id_doc2,a.id_doc3,a.id_doc4,a.id_doc5,a.id_doc6,a.id_doc7,a.id_doc8,a.id_doc9,a.id_doc10,a.id_docS AS docs,a.montegradi_boolean,a.obbiettivoliqui FROM f_movimenti AS a WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+
                  "' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ";  
       if (!ander.equals(""))
           str=str+ander;
        
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
       
       String strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,dataSQL,(String[][]) null,lastID,
                      lenghtBidimensionalArray);
       data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);    
       if (!data_select.contains("#ERR:"))
       {
               
             
           JSONArray arrayJson= FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
           lista_table.clear();
           
           for (int k=0;k<arrayJson.length();k++) {
                   JSONObject rec=arrayJson.getJSONObject(k);
                   
                   String currentDate= FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper")); 
                   
                   String przsaldo="";
                   String przmedio1="";
                   String przmedio2="";
                   String przmedio3="";
                   String przmedio4="";
                   String przmedio5="";
                   String przmedio6="";
                   String przmedio7="";
                   String przmedio8="";
                   String przmedio9="";
                   String przmedio10="";
                   
                    przsaldo=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("saldo").toString().replace("null","0"))/
                             Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                   
                    przmedio1=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc1").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
  
                    przmedio2=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc2").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                    
                   przmedio3=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc3").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                   
                   przmedio4=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc4").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                    
                   przmedio5=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc5").toString().replace("null","0"))/
                           Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                   
                   przmedio6=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc6").toString().replace("null","0"))/
                        Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                   
                   przmedio7=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc7").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                    
                   przmedio8=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc8").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                   
                   przmedio9=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc9").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                   przmedio10=String.valueOf(FXMLDocumentController.util.MyMathRound(Double.parseDouble(rec.get("acc10").toString().replace("null","0"))/
                         Double.parseDouble(rec.get("qta_netto").toString().replace("null","0")), 3));
                                         
                   String nota=rec.get("nota").toString().trim();
                   
                   
                   
                   lista_table.add(new ColumnTableLiquidazione(rec.getInt("id"),
                                                               rec.get("serie").toString(),
                                                               rec.get("numeratore").toString(),
                                                               currentDate,
                                                               rec.get("conferente").toString(),                                                               
                                                               rec.get("prodotto").toString(),
                                                               rec.get("qta_netto").toString(),                                                            
                                                               rec.get("prezzo").toString().replace("null",""),
                                                               rec.get("val1").toString().replace("null",""),
                                                               rec.get("acc1").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("c1").toString().replace("null","")),
                                                               rec.get("val2").toString().replace("null",""),
                                                               rec.get("acc2").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("c2").toString().replace("null","")),
                                                               rec.get("val3").toString().replace("null",""),
                                                               rec.get("acc3").toString().replace("null",""), 
                                                               Boolean.parseBoolean(rec.get("c3").toString().replace("null","")),
                                                               rec.get("val4").toString().replace("null",""),
                                                               rec.get("acc4").toString().replace("null",""), 
                                                               Boolean.parseBoolean(rec.get("c4").toString().replace("null","")),
                                                               rec.get("val5").toString().replace("null",""),
                                                               rec.get("acc5").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("c5").toString().replace("null","")),
                                                               rec.get("val6").toString().replace("null",""),
                                                               rec.get("acc6").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("c6").toString().replace("null","")),
                                                               rec.get("val7").toString().replace("null",""),
                                                               rec.get("acc7").toString().replace("null",""), 
                                                               Boolean.parseBoolean(rec.get("c7").toString().replace("null","")),
                                                               rec.get("val8").toString().replace("null",""),
                                                               rec.get("acc8").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("c8").toString().replace("null","")),
                                                               rec.get("val9").toString().replace("null",""),
                                                               rec.get("acc9").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("c9").toString().replace("null","")),
                                                               rec.get("val10").toString().replace("null",""),
                                                               rec.get("acc10").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("c10").toString().replace("null","")),
                                                               rec.get("saldo").toString().replace("null",""),
                                                               chek,
                                                               rec.get("vals").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("s").toString().replace("null","")),
                                                               rec.get("data_reg").toString().replace("null",""),
                                                               rec.get("data_doc").toString().replace("null",""),
                                                               rec.get("serie_d").toString().replace("null",""),
                                                               rec.get("numero_d").toString().replace("null",""),
                                                               rec.get("pagamento").toString().replace("null",""),
                                                               rec.get("id_doc1").toString().replace("null",""),
                                                               rec.get("id_doc2").toString().replace("null",""),
                                                               rec.get("id_doc3").toString().replace("null",""),
                                                               rec.get("id_doc4").toString().replace("null",""),
                                                               rec.get("id_doc5").toString().replace("null",""),
                                                               rec.get("id_doc6").toString().replace("null",""),
                                                               rec.get("id_doc7").toString().replace("null",""),
                                                               rec.get("id_doc8").toString().replace("null",""),
                                                               rec.get("id_doc9").toString().replace("null",""),
                                                               rec.get("id_doc10").toString().replace("null",""),
                                                               rec.get("docs").toString().replace("null",""),
                                                               rec.get("grado_babo").toString().replace("null",""),
                                                               Boolean.parseBoolean(rec.get("montegradi_boolean").toString().replace("null", "")),
                                                               rec.get("obbiettivoliqui").toString(),
                                                               przsaldo,                                                                
                                                               przmedio1,
                                                               przmedio2,
                                                               przmedio3,
                                                               przmedio4,
                                                               przmedio5,
                                                               przmedio6,
                                                               przmedio7,
                                                               przmedio8,
                                                               przmedio9,
                                                               przmedio10,
                                                               nota
                                                               ));
                                 
            }      
        
      
       }
       else   
       {
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",data_select); 
       }
            
    }
    
    
    
    
    
    
}
