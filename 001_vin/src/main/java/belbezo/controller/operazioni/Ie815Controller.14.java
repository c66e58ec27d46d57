package belbezo.controller.operazioni;
import belbezo.classi.ColumnTableDettDAA;
import belbezo.classi.ColumnTableOperazioniBelbezo;
import belbezo.classi.Regole;
import belbezo.controller.FinestraDauImportazioneController;
import belbezo.controller.FinestraDettDAAController;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.time.LocalDate;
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
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class Ie815Controller implements Initializable {

    boolean RICERCA_BELBEZO_MEXAL = false;
    boolean CALCOLO_R_ACCISA_4 = false;
    String id = "";
    String arc = "";
    boolean flg_docmexaloc = false;
    String nazione_accisa = "";
    Regole regole = new Regole();

    // Excise amount for the given nation: B000 products are computed on pure alcohol litres
    private BigDecimal calcolaAccisaNazione(String stato_calcolaaccise,String cpa,String grado_alcolico,BigDecimal litri) throws JSONException
    {
        BigDecimal accisa = new BigDecimal(0);
        if(cpa.equals("B000"))
        {
            String importo_accisa = FXMLDocumentController.ricerca.getImportoAccisa(stato_calcolaaccise,cpa,grado_alcolico);
            BigDecimal tot_litriacc = ((litri).multiply(new BigDecimal(grado_alcolico))).divide(new BigDecimal(100),4,RoundingMode.HALF_UP);
            accisa = tot_litriacc.multiply(new BigDecimal(importo_accisa))
            .setScale(4, RoundingMode.HALF_UP);
            if(!CALCOLO_R_ACCISA_4)
                        accisa = accisa.setScale(2, RoundingMode.HALF_UP); 
                
            accisa = accisa.multiply(new BigDecimal(10)).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
            
                      
        }
        else
        {
            String importo_accisa = FXMLDocumentController.ricerca.getImportoAccisa(stato_calcolaaccise,cpa,grado_alcolico);
            BigDecimal tot_litriacc = ((litri).divide(new BigDecimal(100),4,RoundingMode.HALF_UP)).multiply(new BigDecimal(importo_accisa));
                        
            accisa = ((tot_litriacc)
            .divide(new BigDecimal(100),4, RoundingMode.HALF_UP)).multiply(new BigDecimal(10)
            ).setScale(4, RoundingMode.HALF_UP);
            if(!CALCOLO_R_ACCISA_4)
                        accisa = accisa.setScale(2, RoundingMode.HALF_UP);
        }
        return accisa;
    }
    
    
  @FXML
    void btnEliminaDettDAA(ActionEvent event) {
      if(!flg_docmexaloc)
      {
          ColumnTableDettDAA obj  = (ColumnTableDettDAA)table_dettda.getSelectionModel().getSelectedItem();
        
          if(obj!=null)
          {
              lista_dettdaa.remove(obj);
              
              calcolaAccisa(null,nazione_accisa);
          }
      }
      else
        FXMLDocumentController.util.alertWindow(stack, "Funzione non attiva ! Funzione Import Mexal attiva !", "ATTENZIONE", "information");        
    }

    @FXML
    void btnEliminaDAU(ActionEvent event) {

        CodiceDescrizione oper = (CodiceDescrizione)table_dau.getSelectionModel().getSelectedItem();
        
          if(oper!=null)
          {
              lista_dau.remove(oper);
              
          }
          table_dau.refresh();
    }

    @FXML
    void btnAggiungiDAU(ActionEvent event) throws IOException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraDauImportazione.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane)loader.load()));
        FinestraDauImportazioneController controller = loader.getController();
       
        controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
        @Override
            public void handle(MouseEvent event)
            {
              xOffset = event.getSceneX();
              yOffset = event.getSceneY();
            }
        });
         controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
                public void handle(MouseEvent event) {
                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                    stage.setOpacity(.8f);
                }
          });
         controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
            @Override
                public void handle(DragEvent event) {
                    stage.setOpacity(1.0f);
                }
          });
         controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
                public void handle(MouseEvent event) {
                    stage.setOpacity(1.0f);
                }
          });
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(editText_codicesped.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        
        String codice = controller.getCodice();
       
        if(!codice.equals(""))
        {
            lista_dau.add(new CodiceDescrizione(codice, codice));
        }
       
        
    }

    double xOffset = 0;
    double yOffset = 0;
    
    ObservableList<CodiceDescrizione> lista_dau = FXCollections.observableArrayList();

    @FXML
    private TableView<CodiceDescrizione> table_dau;
    
    ObservableList<ColumnTableDettDAA> lista_dettdaa = FXCollections.observableArrayList();
    
    @FXML
    private TableView<ColumnTableDettDAA> table_dettda;
    
    @FXML
    private void btnModificaDettDAA(ActionEvent event) throws IOException, JSONException 
    {
        ColumnTableDettDAA det = (ColumnTableDettDAA)table_dettda.getSelectionModel().getSelectedItem();
        int selectedindex = table_dettda.getSelectionModel().getSelectedIndex();
        if(det!=null)
        {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraDettDAA.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("DETTAGLI DAA");
            stage.setScene(new Scene((Pane)loader.load()));
            FinestraDettDAAController controller = loader.getController();
            String tipo_destinazione="";
            String stato_calcolaaccise="";
            CodiceDescrizione tdes = (CodiceDescrizione)cmbx_tipodestinazione.getSelectionModel().getSelectedItem();
                      
                            
            if(tdes != null)
                tipo_destinazione = tdes.getCodice();
                                       
            if(tipo_destinazione.equals("6"))
            {
                            
                            
                CodiceDescrizione desf = (CodiceDescrizione)cmbx_nazioneimpaccisa.getSelectionModel().getSelectedItem();
                if(desf!=null)
                    stato_calcolaaccise = desf.getCodice();
            }
            else
            {
                // the nation is taken from the first two characters of the recipient's identification code
                String codiceidentif_dest = editText_codiceeidentificativodest.getText().trim();
                if(!codiceidentif_dest.equals(""))
                    stato_calcolaaccise = codiceidentif_dest.substring(0,2);
            }
            controller.setStato_calcoloaccisa(stato_calcolaaccise);
           
            controller.setModifica(det);
            controller.setFlgImportDoc(flg_docmexaloc);
            controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
                public void handle(MouseEvent event)
                {
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
            });
            controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                    public void handle(MouseEvent event) {
                        stage.setX(event.getScreenX() - xOffset);
                        stage.setY(event.getScreenY() - yOffset);
                        stage.setOpacity(.8f);
                    }
            });
            controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
                @Override
                    public void handle(DragEvent event) {
                        stage.setOpacity(1.0f);
                    }
            });
            controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                     public void handle(MouseEvent event) {
                         stage.setOpacity(1.0f);
                     }
            });
            
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initOwner(editText_codicesped.getScene().getWindow());
            
            stage.setResizable(false);
            stage.showAndWait();
            

            table_dettda.getSelectionModel().clearSelection();
            if(controller.getLista_dettdaa()!=null)
            {
                int size = controller.getLista_dettdaa().size();

                if(size>0)
                {
                    ObservableList<ColumnTableDettDAA> newr = controller.getLista_dettdaa();

                    lista_dettdaa.remove(selectedindex);
                    lista_dettdaa.add(selectedindex,newr.get(0));
                 
                }
                else
                {
                    lista_dettdaa.remove(selectedindex);
                    lista_dettdaa.add(selectedindex,det);
                }
            }
            else
            {
                lista_dettdaa.remove(selectedindex);
                lista_dettdaa.add(selectedindex,det);
            }

            calcolaAccisa(null,stato_calcolaaccise);
           
        }
        table_dettda.refresh();
    }
    
    WorkIndicatorDialog wd = null;
    
    private void refreshList(String ander)
    {
         wd = new WorkIndicatorDialog
         (
             table.getScene().getWindow(), 
            "Caricamento in corso..."
         ); 
         wd.addTaskEndNotification((result)->
         {
               if(wd.labelWord!=null && !wd.labelWord.equals(""))
                   FXMLDocumentController.toast.startToast(wd.labelWord,"ERRORE","ERRORE");
               
               wd = null;
               table.refresh();
         });
         wd.exec("123", inputParam -> 
         {
              
                try {
                       
                       wd.labelWord = "";
              
                       List<String> tipoSQL = new ArrayList<>();
                       List<String> strSQL = new ArrayList<>();
                       List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                       List<Boolean> lastID = new ArrayList<>();
                       String strJson = "";
                       
                       String data_select = "";
                       
                       lastID.add(false);
                    
                       lista.clear();
                       table.refresh();
                       
                        String str="SELECT id,numero_localedraftdaa,CAST(IFNULL(data_operazione,'') AS CHAR) AS data_sped,CAST(IFNULL(ora_operazione,'') AS CHAR) "
                                + "AS ora_sped,arc,progressivo_data AS progressivo,numero_doc,data_doc,dest_denominazione AS descrizione "
                                + " FROM a_testata_ie815 WHERE azienda='"+
                                FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+
                                FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND cod_accisa='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_messaggio='IE815' ";
                   
                        // without an extra filter only today's operations are loaded
                        if(!ander.equals(""))
                        {
                            str+=ander;
                        }
                        else
                        {
                            str+=" AND data_operazione>='"+LocalDate.now().toString()+"' ";
                            str+=" AND  data_operazione<='"+LocalDate.now().toString()+"' ";
                        }
                          
                        strSQL.add(str);
                      
                        tipoSQL.add("select");
                        lenghtBidimensionalArray.add(0);
                     
                        strJson =  FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null,lastID,lenghtBidimensionalArray);
                          
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,
                                              "dbInteraction#@"+strJson);
                           
                        if(!data_select.contains("#ERR:"))
                        {

                             JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            
                            for(int i=0;i<arrayJson.length();i++)
                            {
                                JSONObject rec = arrayJson.getJSONObject(i);
                                
                                String id = rec.get("id").toString();
                                String numero_localedraftdaa = rec.get("numero_localedraftdaa").toString();
                                String arc = rec.get("arc").toString();
                                String data_sped = rec.get("data_sped").toString();
                                String ora_sped = rec.get("ora_sped").toString();
                                String data_doc = rec.get("data_doc").toString();
                                String numero_doc = rec.get("numero_doc").toString();
                                String progressivo = rec.get("progressivo").toString();
                                String descrizione = rec.get("descrizione").toString();
                                String codice_messaggio="IE815";
                                lista.add(new ColumnTableOperazioniBelbezo(id,codice_messaggio,data_sped+" "+ora_sped,numero_localedraftdaa,arc,false,progressivo,numero_doc,data_doc,descrizione));     
                    
                            }
                            
                        }
                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:"+ex.getMessage();
                    }
              return 1;

         });    
    }
    
    ObservableList<ColumnTableOperazioniBelbezo> lista = FXCollections.observableArrayList();

    @FXML
    private TableView<ColumnTableOperazioniBelbezo> table;
   
    @FXML
     private StackPane stack;
    
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tipodestinazione;

    @FXML
    private TextField editText_codicesped;
    
    @FXML
    private TextField editText_codiceeidentificativodest;
    
   
    @FXML
    private void btnCercaLSped(ActionEvent event) 
    {
        try 
        {
            ricercaSoggettoLSpedizione("",RICERCA_BELBEZO_MEXAL);    
          
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
  
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_nazioneimpaccisa;
    
     @FXML
    private void btnCercaDestinatario(ActionEvent event) 
    {
        try 
        {
            HashMap lis = FXMLDocumentController.util.getParametersBelbezo();
            RICERCA_BELBEZO_MEXAL = (Boolean)lis.get("RICERCA_BELBEZO_MEXAL");
            ricercaSoggettoDest("",RICERCA_BELBEZO_MEXAL);
           
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
     @FXML
    private void btnCercaLDest(ActionEvent event) {
        try 
        {
            ricercaSoggettoLConsegna("",RICERCA_BELBEZO_MEXAL);
           
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    @FXML
    private void btnCercaPrimoTrasp(ActionEvent event) {
        try 
        {
            ricercaSoggettoPrimoTrasp("",RICERCA_BELBEZO_MEXAL);
           
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    @FXML
    private void btnR004(ActionEvent event) {
      
        FXMLDocumentController.util.alertWindow(stack, regole.R004(), "R004", "information");
    }

    @FXML
    private void btnR009(ActionEvent event) {

       FXMLDocumentController.util.alertWindow(stack, regole.R009(), "R009", "information");
       
    }

    @FXML
    private void btnR001(ActionEvent event) {
       
        FXMLDocumentController.util.alertWindow(stack, regole.R001(), "R001", "information");
    }

    @FXML
    private void btnR010(ActionEvent event) {
        
        FXMLDocumentController.util.alertWindow(stack, regole.R010(), "R010", "information");
    }

    @FXML
    private void btnR011(ActionEvent event) {
       
         FXMLDocumentController.util.alertWindow(stack, regole.R011(), "R011", "information");
    }

    @FXML
    private void btnR012(ActionEvent event) {
       
         FXMLDocumentController.util.alertWindow(stack, regole.R012(), "R012", "information");
    }

    @FXML
    private void btnR005(ActionEvent event) {
      
          FXMLDocumentController.util.alertWindow(stack, regole.R005(), "R005", "information");
    }

     
    @FXML
    private void btnR007(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R007(), "R007", "information");
    }

    @FXML
    private void btnRMistoDest(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R006()+"\n"+regole.R039()+"\n"+regole.R054()+"\n"+regole.R079()+"\n"+regole.R100(), "R006+R039+R054+R079+R100", "information");
       
    }

    @FXML
    private void btnR084(ActionEvent event) {
      
         FXMLDocumentController.util.alertWindow(stack, regole.R084(), "R084", "information");
    }

    @FXML
    private void btnR101(ActionEvent event) {
    
        FXMLDocumentController.util.alertWindow(stack, regole.R101(), "R101", "information");
    }

    @FXML
    private void btnR008(ActionEvent event) {
       
        FXMLDocumentController.util.alertWindow(stack, regole.R008(), "R008", "information");
    }

    @FXML
    private void btnRMistoUfficioEsp(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R007()+regole.R074(), "R007-R074", "information");
    }

    @FXML
    private void btnRMistoTrasporto(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R071()+"\n"+regole.R073(), "R071-R073", "information");
       
    }

    @FXML
    private void btnRMisto8185(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R081()+regole.R085(), "R081-R085", "information");
    }

    @FXML
    private void btnRMisto8285(ActionEvent event) {

        FXMLDocumentController.util.alertWindow(stack, regole.R082()+regole.R085(), "R082-R085", "information");
    }

    @FXML
    private void btnRMistoImportoSed(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R083()+regole.R085()+regole.R093()+regole.R094(), "R083-R085-R093-R094", "information");
    }

     @FXML
    private void btnRMisto8186(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R081()+regole.R086(), "R081-R086", "information");
    }

    @FXML
    private void btnRMisto8286(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R082()+regole.R086(), "R082-R086", "information");
    }

    @FXML
    private void btnRMistoImportoDest(ActionEvent event) {
       FXMLDocumentController.util.alertWindow(stack, regole.R083()+regole.R086()+regole.R093()+regole.R094(), "R083-R086-R093-R094", "information");
    }
    
     @FXML
    private void btnRMisto8187(ActionEvent event) {
         FXMLDocumentController.util.alertWindow(stack, regole.R081()+regole.R087(), "R081-R087", "information");
    }

    @FXML
    private void btnRMisto8287(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R082()+regole.R087(), "R082-R087", "information");
    }

    @FXML
    private void btnRMistoImportoTrasp(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R083()+regole.R087()+regole.R093()+regole.R094(), "R083-R087-R093-R094", "information");
    }
    
     @FXML
    private void btnRMisto8188(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R081()+regole.R088(), "R081-R088", "information");
    }

    @FXML
    private void btnRMisto8288(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R082()+regole.R088(), "R082-R088", "information");
    }

    @FXML
    private void btnRMistoImportoProp(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R083()+regole.R088()+regole.R093()+regole.R094(), "R083-R088-R093-R094", "information");
    }
     
    @FXML
    private void btnAzTrasp(ActionEvent event) {
        try 
        {
            ricercaSoggettoAzTrasp("",RICERCA_BELBEZO_MEXAL);
           
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
