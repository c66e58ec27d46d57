package belbezo.controller.operazioni;
import belbezo.classi.ColumnTableDettDAA;
import belbezo.classi.ColumnTableImballaggi;
import belbezo.classi.ColumnTableImbo;
import belbezo.classi.ColumnTableOperazioniBelbezo;
import belbezo.classi.ColumnTableVino;
import belbezo.controller.NavigatorBelbezoController;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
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
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class Ie815Controller implements Initializable 
{

    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tipodestinazione;
    @FXML
    private TextField editText_identificativoldest;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_tipologiagaranti;
    WorkIndicatorDialog wd = null;
    @FXML
    private TableView<ColumnTableOperazioniBelbezo> table;
    @FXML
    private StackPane stack;
    @FXML
    private TextField editText_codiceeidentificativodest;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_nazioneimpaccisa;
    
    List<String> lista_noncollegati = new ArrayList();

    private List<ColumnTableDettDAA> fillArticoloFromMX(boolean raggruppa_articoli) throws JSONException 
    {
        List<ColumnTableDettDAA> ret = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        String strJson = "";
        List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lista_noncollegati.clear();
    

        lastID.add(false);
                    
        String str = "SELECT b.descrizione_commerciale,b.lingua_descrcomm,b.marchio_prod,b.lingua_marchioprod,b.id,b.codice,b.descrizione,b.cpa,b.codice_nomenclatura,b.taric,b.cadd,b.aams,b.grado_alcolico,grado_plato,densita,\n" +
                    "b.peso_lordo,b.peso_netto,b.categoria_vino,b.zona_coltivazione,b.dimensioni_produttore,b.capacita,b.codice_prodotto,b.tipo_stoccaggio,flg_sfuso,IF(a.conf>0,true,false) AS flg_confezioni,\n";
                               
        if(raggruppa_articoli)
        {
            str+="IF(flg_sfuso=0,SUM(a.qta*IF(a.conf=0,1,a.conf)),0) AS bottiglie,SUM(a.conf) AS confezioni,IF(flg_sfuso=0,CAST(SUM(a.qta*IF(a.conf=0,1,a.conf)) AS DECIMAL(22,5) )*SUM(b.peso_netto),SUM(a.qta)) AS pn,IF(flg_sfuso=0,CAST(SUM(a.qta*IF(a.conf=0,1,a.conf)) AS DECIMAL(22,5) )* SUM(b.peso_lordo),SUM(a.qta)) AS pl \n";
        }
        else
        {
            str+="IF(flg_sfuso=0,a.qta*IF(a.conf=0,1,a.conf),0) AS bottiglie,a.conf AS confezioni,a.qta*IF(a.conf=0,1,a.conf) AS bottiglie,IF(flg_sfuso=0,a.qta*IF(a.conf=0,1,a.conf)*b.peso_netto,a.qta) AS pn,IF(flg_sfuso=0,a.qta*IF(a.conf=0,1,a.conf)*b.peso_lordo,a.qta) AS pl  \n";
        }
        str+=" ,IF(IFNULL(b.id,0)=0,0,1) AS collegato,a.codice_articolo ";
            
           str+="FROM v01.belbezo_t_tmp_importdoc_"+FXMLDocumentController.GLOBAL_UTENTE+" AS a \n" +
                "LEFT JOIN v01.gen_ana_belbezo_articoli AS b ON a.azienda=b.azienda AND a.sotto_az=b.sotto_az AND a.cod_accisa=b.cod_accisa AND a.codice_articolo=b.codice_mexal\n" +
                "WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.cod_accisa='"+FXMLDocumentController.GLOBAL_ICQRF+"'  ";
                   
           if(raggruppa_articoli) 
                   str+="GROUP BY a.codice_articolo \n";
           else             
                   str+=" GROUP BY a.ordinamento ORDER BY a.ordinamento \n";
                   
           strSQL.add(str);
           tipoSQL.add("select");
           lenghtBidimensionalArray.add(0);
        
           strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,lenghtBidimensionalArray);
           data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
         
           if(!data_select.contains("#ERR:"))
           {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) 
                {
                    JSONObject rec = arrayJson.getJSONObject(i);
                
                   String collegato = rec.get("collegato").toString();
                   String codice_articolo = rec.get("codice_articolo").toString();
                  
                   if(Integer.parseInt(collegato)>0)
                   {
                    try 
                    {
                        String id_articolo = rec.get("id").toString();
                        String codice = rec.get("codice").toString();
                        String flg_confezioni = rec.get("flg_confezioni").toString();
                        String descrizione = rec.get("descrizione").toString();
                        String descrizione_commerciale = rec.get("descrizione_commerciale").toString();
                        String lingua_descrcomm = rec.get("lingua_descrcomm").toString();
                        String marchio_prod = rec.get("marchio_prod").toString();
                        String lingua_marchioprod = rec.get("lingua_marchioprod").toString();
                        String cpa = rec.get("cpa").toString();
                        String codice_nomenclatura= rec.get("codice_nomenclatura").toString();
                        String flg_sfuso = (rec.get("flg_sfuso").toString());
                        String taric = rec.get("taric").toString();
                        String cadd = rec.get("cadd").toString();
                        String aams = rec.get("aams").toString();
                        String grado_alcolico= rec.get("grado_alcolico").toString();
                        String grado_plato = rec.get("grado_plato").toString();
                        String densita = rec.get("densita").toString();
                        String peso_lordo= rec.get("pl").toString();
                        String peso_netto = rec.get("pn").toString();
                        String categoria_vino = rec.get("categoria_vino").toString();
                        String zona_coltivazione = rec.get("zona_coltivazione").toString();
                        rec.get("dimensioni_produttore").toString();
                        String capacita = rec.get("capacita").toString();
                        String codice_prodotto = rec.get("codice_prodotto").toString();
                        String tipo_stoccaggio= rec.get("tipo_stoccaggio").toString();
                        String bottiglie = rec.get("bottiglie").toString();
                        String confezioni = rec.get("confezioni").toString();
                        String quantita= rec.get("pn").toString();
                        String tipo_destinazione="";
                        String stato_calcolaaccise ="";
                        
                        if(capacita.equals(""))
                        capacita="0";
                         
                        ColumnTableVino vinos = new ColumnTableVino(categoria_vino, zona_coltivazione, "", "", "", null);
                        
                        CodiceDescrizione tdes = cmbx_tipodestinazione.getSelectionModel().getSelectedItem();         
                        if(tdes!=null)
                            tipo_destinazione = tdes.getCodice();
                        
                        if(tipo_destinazione.equals("6"))//estero
                        {
                            CodiceDescrizione desf = cmbx_nazioneimpaccisa.getSelectionModel().getSelectedItem();         
                            if(desf!=null)
                                 stato_calcolaaccise = desf.getCodice();
                        }
                        else
                        {
                           String codiceidentif_dest =  editText_codiceeidentificativodest.getText().trim();
                            if(!codiceidentif_dest.equals(""))
                            {
                              stato_calcolaaccise=codiceidentif_dest.substring(0,2);   
                            }
                        
                        }                
                        
                        List<ColumnTableImbo> imboart =  getListaImballaggi(id_articolo);
                        List<ColumnTableImballaggi> imballaggi1 = new ArrayList();

                        for(int ii=0;ii<imboart.size();ii++)
                        {
                            String codice_imb = imboart.get(ii).getColumn_codice();
                            imboart.get(ii).getColumn_descrizione();
                            String nr_imb = imboart.get(ii).getColumn_nrimb();

                            if(flg_sfuso.equals("0"))
                            {
                                if(isAlpha(nr_imb))
                                {
                                    if(nr_imb.equals(NavigatorBelbezoController.LABEL_CONFEZ) && Integer.parseInt( flg_confezioni)==1 )
                                    {nr_imb=confezioni;
                                        imballaggi1.add(new ColumnTableImballaggi("", codice_imb, nr_imb, "", "","",""));
                                    }   
                                    else if(nr_imb.equals(NavigatorBelbezoController.LABEL_BOTT) && Integer.parseInt( flg_confezioni)==0 )
                                    {nr_imb=bottiglie;
                                     imballaggi1.add(new ColumnTableImballaggi("", codice_imb, nr_imb, "", "","",""));
                                    }
                                }
                                else
                                {nr_imb=quantita;
                                 imballaggi1.add(new ColumnTableImballaggi("", codice_imb, nr_imb, "", "","",""));
                                }
                            }
                            else
                            imballaggi1.add(new ColumnTableImballaggi("", codice_imb, nr_imb, "", "","","")); 
                        }
                        
                        //accisa//
                        String importo_accisa= FXMLDocumentController.ricerca.getImportoAccisa(stato_calcolaaccise, cpa, grado_alcolico);
                        BigDecimal capacita_ = new BigDecimal(capacita);
                        BigDecimal qta_ = new BigDecimal(quantita);
                        
                        if(bottiglie.equals(""))
                            bottiglie="0";
                        
                        BigDecimal nrbot = new BigDecimal(bottiglie); 
                        BigDecimal litri = new BigDecimal(0);
                        
                        if(capacita_.doubleValue()>0)
                            litri = nrbot.multiply(capacita_);
                        else
                            litri = qta_;
                        
                        BigDecimal tot_litriacc = litri.divide(new BigDecimal(100),4, RoundingMode.HALF_UP).multiply(new BigDecimal(importo_accisa));
                        BigDecimal accisa = (tot_litriacc.divide(new BigDecimal(100),4,RoundingMode.HALF_UP).multiply(new BigDecimal(10))).setScale(4,RoundingMode.HALF_UP);
               

                        if(accisa.doubleValue()>0)
                        {
                            //seleziono la tipologia garanti di default//
                            String codice_tipgarantid= FXMLDocumentController.ricerca.getTipoGarantiDefault(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF);
                            if(!codice_tipgarantid.equals(""))
                            {
                                String descr_tipogar= FXMLDocumentController.ricerca.getDescrizioneT007(codice_tipgarantid);
                                CodiceDescrizioneComboBox obj = new CodiceDescrizioneComboBox(codice_tipgarantid, descr_tipogar);
                                cmbx_tipologiagaranti.getSelectionModel().select(obj);
                            }
                        }

                        boolean flg_sf=false;
                        if(flg_sfuso.equals("1"))
                                    flg_sf=true;

                        HashMap lis = FXMLDocumentController.util.getParameters(); 
                        boolean DESCR_AUTOMATICA_ARTICOLI_17P= Boolean.parseBoolean(lis.get("DESCR_AUTOMATICA_ARTICOLI_17P").toString());

                        if(DESCR_AUTOMATICA_ARTICOLI_17P)
                        {
                            descrizione_commerciale = descrizione;
                            lingua_descrcomm ="it";       
                        }

                     ret.add(new ColumnTableDettDAA("",codice, cpa, codice_nomenclatura,
                        qta_.toString(), peso_lordo, peso_netto, densita,
                        grado_alcolico, grado_plato, "", "", "", "", "", "", taric, cadd, aams, descrizione_commerciale, lingua_descrcomm, marchio_prod, lingua_marchioprod, imballaggi1, vinos, capacita, descrizione, accisa.toString(), codice_prodotto, tipo_stoccaggio, bottiglie, flg_sf,""));
                    } 
                    catch (IOException ex) 
                    {
                         Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    } 
                    catch (URISyntaxException ex) 
                    {
                         Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                  }
                   else
                   {
                      lista_noncollegati.add(codice_articolo);                         
                   }  
                                        
            }
                
        }
        return ret;
    }
    
      public static boolean isAlpha(String s) 
      {
        if (s == null)
        return false;
        for (int i = 0; i < s.length(); i++) 
        {
            char c = s.charAt(i);
            if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) 
            {
                return false;
            }
        }
        return true;
  
    }
    
    
    @FXML
    private void btnVerificaDest(ActionEvent event) 
    {
        
        String codice_identificativo = editText_codiceeidentificativodest.getText().trim();
            
       wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
       wd.addTaskEndNotification(result -> 
       {
                if(wd!=null &&  wd.labelWord!=null)
                {
                    if(wd.labelWord.contains("#ERR:"))
                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord,"ERRORE","ERRORE");                    
                    else
                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord,"information","information");                          
                }                              
        });
      
      wd.exec("123", inputParam -> 
      {
           try 
           {
               String data_select =  "";
 
                data_select =  FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                       "SeedVerification#@"+codice_identificativo); 
                if(!data_select.contains("#ERR:"))
                {    

                    final JSONArray arty = new JSONArray(data_select);
                    for (int i1 = 0; i1 < arty.length(); i1++) 
                    {
                        JSONObject obj = arty.getJSONObject(i1);
                        obj.get("amount").toString();
                        obj.get("sotto_categoria").toString();
                        String AuthorizationRole = obj.get("AuthorizationRole").toString();
                        String CategoryCode = obj.get("CategoryCode").toString(); 
                        String Description = obj.get("Description").toString();
                        obj.get("ErrorReason").toString(); 
                        obj.get("DirectDeliveryStatus").toString(); 
                        obj.get("Excise").toString();
                        obj.get("MeasurementUnit").toString();
                        obj.get("OperationTypeCode").toString();
                        obj.get("ReUse").toString();
                        
                        wd.labelWord=(wd.labelWord+" Autorizzazione: "+
                                   AuthorizationRole+" CPA: "+CategoryCode+" Descrizione: "+Description+"\n\r");                    
                       
                    } 
                    
                   
                }
                
           } catch (JSONException ex) 
           {
               wd.labelWord="#ERR:"+ex.toString();
           }

           return 1;
      });  
        
    }

    @FXML
    private void btnVerificaLDest(ActionEvent event) 
    {
        String ldest_codiceidentificativo = editText_identificativoldest.getText().trim();
            
       wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
       wd.addTaskEndNotification(result -> 
       {
                if(wd!=null &&  wd.labelWord!=null)
                {
                    if(wd.labelWord.contains("#ERR:"))
                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord,"ERRORE","ERRORE");                    
                    else
                    FXMLDocumentController.util.alertWindow(stack, wd.labelWord,"information","information");                          
                }                              
        });
      
      wd.exec("123", inputParam -> 
      {
           try 
           {
                String data_select =  "";
 
                data_select =  FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                       "SeedVerification#@"+ldest_codiceidentificativo); 
                
                if(!data_select.contains("#ERR:"))
                {    
                    final JSONArray arty = new JSONArray(data_select);
                    for (int i = 0; i < arty.length(); i++) 
                    {
                        JSONObject obj = arty.getJSONObject(i);
                        obj.get("amount").toString();
                        obj.get("sotto_categoria").toString();
                        String AuthorizationRole = obj.get("AuthorizationRole").toString();
                        String CategoryCode = obj.get("CategoryCode").toString(); 
                        String Description = obj.get("Description").toString();
                        obj.get("ErrorReason").toString(); 
                        obj.get("DirectDeliveryStatus").toString(); 
                        obj.get("Excise").toString();
                        obj.get("MeasurementUnit").toString();
                        obj.get("OperationTypeCode").toString();
                        obj.get("ReUse").toString();
                        
                        wd.labelWord=(wd.labelWord+" Autorizzazione: "+
                                   AuthorizationRole+" | CPA: "+CategoryCode+" | Descrizione: "+Description+"\n\r");                    
                       
                    }
                    
                }
             
                
           } catch (JSONException ex) 
           {
               wd.labelWord="#ERR:"+ex.toString();
           }

           return 1;
      });  
    }
    
       private ObservableList<ColumnTableImbo> getListaImballaggi(String id) throws JSONException
    {
        ObservableList<ColumnTableImbo> ret = FXCollections.observableArrayList();            
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL= new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        String strJson ="";
        
        List<Boolean> lastID = new ArrayList();
        String data_select="";
            
        lastID.add(false);

        String str=  "SELECT id,codice,descrizione,nr_imballaggi  FROM gen_ana_belbezo_articoli_imballaggi WHERE id_articolo="+id;

        strSQL.add(str);
                    tipoSQL.add("select");
                    lenghtBidimensionalArray.add(0);
                    
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            
        if(!data_select.contains("#ERR:"))
        {
            
            //Manipolazione del Json//
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                
                
                for (int i = 0; i < arrayJson.length(); i++) 
                {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    
                    String id_ = rec.get("id").toString();
                    String codice= rec.getString("codice");
                    String descrizione = rec.getString("descrizione");

                  
                    String nr_imballaggi = rec.getString("nr_imballaggi");
                    ColumnTableImbo col =new ColumnTableImbo(id_,codice,descrizione,nr_imballaggi,id);

                    
                                ret.add(col);
                 }
             }
              
                return ret; 
       }
}
