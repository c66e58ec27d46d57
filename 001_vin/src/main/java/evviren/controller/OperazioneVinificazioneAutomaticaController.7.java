package evviren.controller;
import com.jfoenix.controls.JFXTextField;
import java.io.IOException;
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
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.Product;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

public class OperazioneVinificazioneAutomaticaController implements Initializable {

    @FXML
    private JFXTextField editText_prodsc_pigi;
    @FXML
    private JFXTextField editText_prodca_pigi;
    @FXML
    private ToggleGroup rdvini; 
    
    
    boolean VNF_CREA_ARTICOLI_MEXAL=false;
 
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca_ca_pigi;
    
     ObservableList<ColumnTablePoolCompleta> lista_capigi=FXCollections.observableArrayList();

    boolean GESTIONE_VASCHE=false;
    
    private static String sqlText(String value)
    {
        return value==null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
    
    private String creaProdottoInside(HashMap<String, Product> map, String sian_cat_prodotto,String sian_cod_stato_fisico,String sian_classificazione,String sian_atto_certificato,String sian_codice_dop_igp,
            String sian_colore,String sian_biologico,String sian_cod_ebac,String sian_origine_uve,String sian_paese,String sian_paese_provenienza,
            String sian_cod_zona_viticola,String sian_varieta,String sian_perc_varieta,String sian_altre_varieta,String sian_cod_sottozona,String sian_cod_vigna,
            String sian_menzioni,String sian_pratiche_eno,String sian_massa_volumica,String sian_annata,String sian_annata_percentuale,String sian_cod_partita_gg_inv,String categoria_cambio) throws JSONException
    {
        
        String ret="";
        //creao nuovo prodotto
        Product prod=map.get(categoria_cambio);
        
        if(!prod.isStato_fisico())
         sian_cod_stato_fisico="";

        if(!prod.isAnnata())
         sian_annata="";

        if(!prod.isClassificazione())
         sian_classificazione="";

        if(!prod.isAtto_certificato())
         sian_atto_certificato="";

        if(!prod.isCodice_dop_igp())
         sian_codice_dop_igp="";

        if(!prod.isColore())
         sian_colore="";

        if(!prod.isBiologico())
         sian_biologico="";

        if(!prod.isEbacchus())
         sian_cod_ebac="";

        if(!prod.isOrigine_uve())
         sian_origine_uve="";

        if(!prod.isProvenienza())
         sian_paese_provenienza="";

        if(!prod.isZona_viticola())
         sian_cod_zona_viticola="";

        if(!prod.isAltre_varieta())
         sian_altre_varieta="";

        if(!prod.isSottozona())
         sian_cod_sottozona="";

        if(!prod.isVigna())
         sian_cod_vigna="";

        if(!prod.isMassa())
         sian_massa_volumica="";

        if(!prod.isPerc_annata())
         sian_annata_percentuale="";

        if(!prod.isVolume())
         sian_annata_percentuale="";

        if(!prod.isPartita())
         sian_annata_percentuale="";
           
        if(!prod.isMenzione())
         sian_annata_percentuale=""; 
        
        if(!prod.isPratiche_enologiche())
            sian_annata_percentuale=""; 
        
        if(!prod.isPaese())
            sian_annata_percentuale=""; 
        
        if(!prod.isVarieta())
            sian_annata_percentuale="";
        
        String prodotto=FXMLDocumentController.ricerca.checkIfExistProdottoSianAnagraficaWBS(categoria_cambio,sian_cod_stato_fisico, sian_classificazione, sian_atto_certificato, sian_codice_dop_igp, sian_colore, sian_biologico, sian_cod_ebac, sian_origine_uve, sian_paese, sian_paese_provenienza, sian_cod_zona_viticola, sian_varieta, sian_perc_varieta, sian_altre_varieta, sian_cod_sottozona, sian_cod_vigna, sian_menzioni, sian_pratiche_eno, sian_massa_volumica, sian_annata, sian_annata_percentuale, sian_cod_partita_gg_inv);                  
        if(prodotto.equals("")){
            

                String tt=String.valueOf(LocalDate.now().getDayOfMonth());
                String mm=String.valueOf(LocalDate.now().getMonthValue());
                String yy=String.valueOf(LocalDate.now().getYear());
                yy=yy.substring(yy.length()-2, yy.length());
                prodotto=FXMLDocumentController.ricerca.getCodiceVinificazioneAutomatica(categoria_cambio);                      
                String descrizione="Prodotto "+categoria_cambio+" creato con automatismo vinificazione ";
                
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL  = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray  = new ArrayList<>();
                List<Boolean> lastID  = new ArrayList<>();

                String data_select="";
                
                if(sian_massa_volumica.equals(""))
                    sian_massa_volumica="0";
                
                if(sian_annata_percentuale.equals(""))
                    sian_annata_percentuale="0";


                String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria_cambio);
        
                String str = "INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,codice,descrizione,sian_cat_prodotto,sian_cod_stato_fisico,sian_annata,sian_titolo_alcol_tot,sian_titolo_alcol_eff,sian_titolo_alcol_pot,sian_classificazione,sian_atto_certificato,"
                     + "sian_codice_dop_igp,sian_percentuale_igp,sian_colore,sian_biologico,sian_cod_ebac,sian_origine_uve,sian_paese,sian_paese_provenienza,sian_cod_zona_viticola,sian_varieta,sian_perc_varieta,sian_altre_varieta,"
                     + "sian_cod_sottozona,sian_cod_vigna,sian_menzioni,sian_cod_tenore_zuccherino,sian_pratiche_eno,sian_metodo_pratica_eno,sian_massa_volumica,sian_annata_percentuale,sian_volume_nominale,sian_cod_partita_gg_inv,altre_raspi,altre_vinacce,altre_cali_uva,altre_cali_mosto,icqrf,cod_committente,cancellato)"
                     + " VALUES ('" + FXMLDocumentController.GLOBAL_AZIENDA + "','" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "','"+ sqlText(prodotto)+"','"+ sqlText(descrizione)+"','"+ sqlText(categoria_cambio)+"','"+ sqlText(sian_cod_stato_fisico)+"',"
                     + "'"+ sqlText(sian_annata)+"',0.0,0.0,0.0,  '"+ sqlText(sian_classificazione)+"','"+ sqlText(sian_atto_certificato)+"'," +
                    "'"+ sqlText(sian_codice_dop_igp)+"',0.0,'"+ sqlText(sian_colore)+"','"+ sqlText(sian_biologico)+"','"+ sqlText(sian_cod_ebac)+"','"+ sqlText(sian_origine_uve)+"','"+ sqlText(sian_paese)+"','"+ sqlText(sian_paese_provenienza)+"','"+ sqlText(sian_cod_zona_viticola)+"','"+ sqlText(sian_varieta)+"','"+ sqlText(sian_perc_varieta)+"','"+ sqlText(sian_altre_varieta)+"',"+
                    "'"+ sqlText(sian_cod_sottozona)+"','"+ sqlText(sian_cod_vigna)+"','"+ sqlText(sian_menzioni)+"','','"+ sqlText(sian_pratiche_eno)+"','','"+ sqlText(sian_massa_volumica)+"','"+ sqlText(sian_annata_percentuale)+"','0','"+ sqlText(sian_cod_partita_gg_inv)+"',0.0,0.0,0.0,0.0,'"+ FXMLDocumentController.GLOBAL_ICQRF+"','"+ FXMLDocumentController.GLOBAL_CODCOMM+"','0');  \n \n";

                if(VNF_CREA_ARTICOLI_MEXAL)
                str 	+= "INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,id_tipo_vino_ana,codice,descrizione,iva,um,cod_alternativo,icqrf,cod_committente) VALUES('"+ FXMLDocumentController.GLOBAL_AZIENDA+"','"+ FXMLDocumentController.GLOBAL_SOTTOAZZ+"',LAST_INSERT_ID(),'"+ sqlText(prodotto)+"','"+sqlText(descrizione)+"','22','"+ sqlText(um)+"','','"+FXMLDocumentController.GLOBAL_ICQRF+"','"+ FXMLDocumentController.GLOBAL_CODCOMM+"');";

                    lastID.add(false);
                    tipoSQL.add("selectRS");
                    lenghtBidimensionalArray.add(0);
                    lastID.add(false);
                    strSQL.add(str);
                    String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                    
                if(!data_select.contains("#ERR:"))
                         ret=prodotto;  
                 
                }else
                {
                    ret=prodotto; 
                }
        
        
        return ret;
    }
    
    @FXML
    private void btnCercaProdotto(ActionEvent event) {
        
        try {
                        
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Parent rootLayout = loader.load();
            Scene scene = new Scene(rootLayout);

            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(scene);

            SearchProdottoController_2 controller = loader.getController();    //fondamentale per rendere visibile all'esterno le variaibli interne               
            controller.setSearch("", " AND (CAST(a.sian_cat_prodotto AS UNSIGNED)>=1) ","");

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            String codice=controller.getCodice(); 
            String descrizione=controller.getDesString();
            String sian_cod_stato_fisico=controller.getStatoFisico();
            String sian_atto_certificato=controller.getAttoCert();


            if(!codice.equals("")){
                
                editText_prodsc_pigi.setText(codice);     
                
                RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
                String toogleGroupValue = selectedRadioButton.getText();
                
                String name=toogleGroupValue;
                
                String tipo_vinificazione="";
                String tipo="";
                
                if(name.equals("Vinificazione in Rosso"))
                   tipo_vinificazione="VNROSSO";
                else if(name.equals("Vinificazione in Bianco"))
                   tipo_vinificazione="VNBIANCO";
                else if(name.equals("Vinificazione in Rosato (1)"))
                {   tipo_vinificazione="VNROSATO";
                    tipo="1";}
                else if(name.equals("Vinificazione in Rosato (2)"))
                     {tipo_vinificazione="VNROSATO";
                     tipo="2";}
                
                setFillProdotto(codice,tipo_vinificazione,tipo); 
        
                
            } 


        } catch (IOException ex) {
                    Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
                    Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }
           
    }
    
    
    @FXML
    private void btnAggiungiCaricoPigi(ActionEvent event) {
        
        try {
            String prodotto  = editText_prodca_pigi.getText().trim();
            
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa=0.0;
            
            if(!prodotto.equals("")  && !sian.contains("#ERR"))
            {               
                
                       JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                 
                       for(int i=0;i<ar.length();i++)
                       {
                            JSONObject obj=ar.getJSONObject(i);
                            massa=obj.getDouble("sian_massa_volumica");
                       }
                 
            }
            
            
            if(um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg")&& massa>0))
            {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene(loader.load()));
            
            
            SearchVasca_2 controller = loader.getController(); 
            
            
            HashMap lis=FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE=(boolean)lis.get("GESTIONE_VASCHE");
                
            if(GESTIONE_VASCHE) 
            {
            // quote-escaped product code for the SQL filter
            String prodottoSql=sqlText(prodotto);
            String src="  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='"+prodottoSql+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'  AND  num_prot_ido='' AND ente_cert='' AND data_ido='' AND codice_vaso<>'@VASOWBS@')  OR \n"
                                                + " (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@' ) OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";
                          
                    src+=" GROUP BY codice_vaso";
            controller.setSearchCaricoScarico(src);
            }
            else
            {
                controller.setSearch(" GROUP BY codice_vaso ","");
            }
            
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();
            if(listas!=null)
            {
                for(int o=0;o<listas.size();o++)
                {
                    String codice=listas.get(o).getColumn_codice_vaso();
                    String descr=listas.get(o).getColumn_descr_vaso();
                    Double capacita=listas.get(o).getColumn_capacita();
                    Double residuo=listas.get(o).getColumn_residuo();
                    Double giacenza=listas.get(o).getColumn_esi();
                    int id=listas.get(o).getColumn_id();
                    
                    if(!codice.equals(""))
                    {    
                        int s=0;
                        for(int i=0;i<lista_capigi.size();i++)
                        {
                          if(lista_capigi.get(i).getColumn_codiceVasca().equals(codice))
                          s++;
                        }
                        
                        if(s==0)
                        lista_capigi.add(new ColumnTablePoolCompleta(id,prodotto,"",codice,descr,giacenza,residuo,"","","","",null,FXMLDocumentController.util.MyMathRound(0.00,3),FXMLDocumentController.util.MyMathRound(0.00,3),false,"","",null,null,"","","",0.00,"","","","","","","","","",capacita));
                        else 
                        {
                           FXMLDocumentController.toast.startToast("Vasca già inserita.","INFORMAZIONE", "INFORMAZIONE");
                        }
                    }
                }  
                
                    table_vasca_ca_pigi.refresh();
            }
            
            }

        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        
    }

    @FXML
    private void btnEliminaCaricoPigi(ActionEvent event) {
        
        ColumnTablePoolCompleta oper=table_vasca_ca_pigi.getSelectionModel().getSelectedItem();
        if(oper!=null)
        {
            lista_capigi.remove(oper);    
        }
          
         table_vasca_ca_pigi.refresh(); 
    }
    
}
