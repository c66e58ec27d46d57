package vin.operazioni;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTablePoolCompletaImbottigliato;
import vin.Class.ColumnTablePoolSimple;
import vin.Class.IdoneitaImbSfuso;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabDERIController implements Initializable  {
    
    List<String> docsMX = null;
    String tipo_mov="";
    String prodotto="";
    String qta="";
    
    @FXML public ComboBox cmbx_esoneroderoga_deri;
    @FXML public TextArea txtArea_note_deri;
    @FXML public ComboBox cmbx_idoneita_deri;
    @FXML public TextField editText_prodottoS_deri;
    @FXML public TextField editText_prodottoC_deri;
    @FXML public DatePicker dtp_data_deri;
    @FXML public  ComboBox<CodiceDescrizioneComboBox> cmbx_entecert_deri;
    @FXML public  TextField editText_numprot_deri;
    @FXML public DatePicker dtp_dataido_deri;
    @FXML public DatePicker dtp_datadocgiust_deri;
    @FXML public TextField editText_numdocgiust_deri;
    @FXML public TextField editText_titoloalcoltotS_deri;
    @FXML public TextField editText_titoloalcoleffS_deri;
    @FXML public TextField editText_percigpS_deri;
    @FXML public TextField editText_titoloalcoltotC_deri;
    @FXML public TextField editText_titoloalcoleffC_deri;
    @FXML public TextField editText_percigpC_deri;
    @FXML public ComboBox cmbx_tenorezuccheroC_deri;
    @FXML public ComboBox cmbx_tenorezuccheroS_deri;
    
    
    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoS_deri = FXCollections.observableArrayList(); 
    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoC_deri = FXCollections.observableArrayList(); 
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaS_deri = FXCollections.observableArrayList(); 
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaC_deri = FXCollections.observableArrayList();
    public ObservableList<IdoneitaImbSfuso> lista_cmbx_idoneita_deri = FXCollections.observableArrayList();    
    
    public boolean flag_modifica=false;
    WorkIndicatorDialog wd= null;
    
    boolean flg_richiestamodificamexaldoc = false;
    
    int idRowSelected = 0;
    
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException
    {
        List<String> tipoSQL = new ArrayList();
	List<String> strSQL = new ArrayList();
	List<Integer> lenghtBidimensionalArray = new ArrayList();
	List<Boolean> lastID = new ArrayList();
            
         String str = "";
         String data_select = "";
         String qta_scarico = "";
         String qta_carico = "";
         String stato_fisicoC = "";
         double qtaS = 0;
         double qtaC = 0;
         String atto_certS = "";
         String certC = "";
         String certS = "";
         String[] campi_vuoti = new String[20];
         String capacitaS = "";
         String capacitaC = "";
         int count = 0;
         
         String ente_certS = "";
         String data_idoS = "";   
         String num_protS = "";
         String umS = "";
	 String umC = ""; 
         String cod_mxS = "";
         String cod_mxC = "";
         int[] mx_doc_num_dbp = null;
       
        
        /*Dati da memorizzare nombre colonna TabDERI */ 
        String prodottoScarico = editText_prodottoS_deri.getText().trim();
        String prodottoCarico = editText_prodottoC_deri.getText().trim();
        String titoloalcoleffS = editText_titoloalcoleffS_deri.getText().trim();
        String titoloalcoltotS = editText_titoloalcoltotS_deri.getText().trim();
        String perc_igpS = editText_percigpS_deri.getText().trim();
        String perc_igpC = editText_percigpC_deri.getText().trim();
        String titoloalcoleffC = editText_titoloalcoleffC_deri.getText().trim();
        String titoloalcoltotC = editText_titoloalcoltotC_deri.getText().trim();
        String tenorezuccheroS = "";
        String tenorezuccheroC = "";
        String esoneroderoga = "";
        LocalDate evbf = (LocalDate) dtp_datadocgiust_deri.getValue();
        
        String data_doc_giust="";
        if(evbf!=null)
            data_doc_giust=evbf.toString();
        
        HashMap lis = FXMLDocumentController.util.getParameters();      
            
        String SIGLA_WBS_MEXAL_SC =lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR =lis.get("SIGLA_WBS_MEXAL_CR").toString();

        String doc_num_giust = editText_numdocgiust_deri.getText();                
        
        CodiceDescrizione er= (CodiceDescrizione)cmbx_tenorezuccheroC_deri.getSelectionModel().getSelectedItem();
        CodiceDescrizione er2= (CodiceDescrizione)cmbx_tenorezuccheroS_deri.getSelectionModel().getSelectedItem();
        CodiceDescrizione er3= (CodiceDescrizione)cmbx_esoneroderoga_deri.getSelectionModel().getSelectedItem();
        
        if(er!=null)
        {
            tenorezuccheroC =er.getCodice();
        }
        if(er2!=null)
        {
            tenorezuccheroS =er2.getCodice();
        }
        if(er3!=null)
        {
            esoneroderoga =er3.getCodice();
        }
        
        String data_oper="";    
        String stato_fisicoS = "";
        double n_confezioni = 0;        
            
        String lotto = "";
        String idoneitaS = "";
        String classificaziones = "";
        String classificazionec = "";
        
        
        LocalDate enddtp = (LocalDate) dtp_data_deri.getValue();
        
        String ente_certC = "";
        CodiceDescrizioneComboBox we= (CodiceDescrizioneComboBox)cmbx_entecert_deri.getSelectionModel().getSelectedItem();
        if(we!=null)
        {
            ente_certC=we.getDescrizione();
        }
        
        String numprotC = editText_numprot_deri.getText();
        String data_idoC = "";
        
        if(dtp_dataido_deri.getValue()!=null)
            data_idoC=((LocalDate)dtp_dataido_deri.getValue()).toString();
        if(enddtp!=null)
            data_oper=enddtp.toString();

        if(prodottoScarico.equals(""))
        {
            campi_vuoti[count]="(Prodotto scarico) Campo Bloccante";
            count++;
        }
        else
        {    
            //SCARICO
            tipoSQL = new ArrayList();
            strSQL = new ArrayList();
            lenghtBidimensionalArray = new ArrayList();
            lastID = new ArrayList();
            
            lastID.add(false); 
             
            tipoSQL.add("select");
        
            strSQL.add("SELECT a.sian_classificazione,a.sian_atto_certificato,a.sian_altre_varieta,a.sian_cod_stato_fisico,a.sian_volume_nominale,a.sian_cat_prodotto,b.codice AS cod_mx,b.descrizione AS descr_mx " +
                    "FROM gen_tipo_vino_ana AS a " +
                    "LEFT JOIN gen_tipo_vino_ana_mx AS b " +
                    "ON a.codice=b.codice " +
                    "AND a.azienda=b.azienda " +
                    "AND a.sotto_az=b.sotto_az " +
                    "AND a.icqrf=b.icqrf " +
                    "AND a.cod_committente=b.cod_committente " +
                    "WHERE a.codice='"+prodottoScarico.replace("'", "''")+"' " +
                    "AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' " +
                    "AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' " +
                    "AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' " +
                    "AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
            
            str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL,(String[][]) null, (String[][]) null, lastID, null);
            
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
            
            if(data_select.contains("#ERR:"))
            {
                wd.labelWord=data_select;
                return;
            }

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);                                    
            for (int i = 0; i < arrayJson.length(); ++i) {
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    stato_fisicoS = rec.getString("sian_cod_stato_fisico");
                    capacitaS = String.valueOf(rec.getDouble("sian_volume_nominale"));
                    certS = rec.getString("sian_cat_prodotto");
                    atto_certS= rec.getString("sian_atto_certificato");
                    cod_mxS = (rec.getString("cod_mx")).replace("null","");
                    classificaziones =  rec.getString("sian_classificazione");                                              
                }catch(org.json.JSONException ex)
                {
                    wd.labelWord= ex.toString();
                    return;
                }
            }            
        }
        
        if(stato_fisicoS.equals(""))
        {           
            campi_vuoti[count]="(Prodotto scarico) Stato Fisico Campo Bloccante";
            count++;
        }                                   
        
        
        if(classificaziones.equals(""))
        {
            campi_vuoti[count]="(Prodotto scarico) Classificazione Campo Bloccante";
            count++;
        }
        
        
        
        if(atto_certS.equals("2") && lista_cmbx_idoneita_deri.size()>0)
        {
            IdoneitaImbSfuso d=(IdoneitaImbSfuso)cmbx_idoneita_deri.getSelectionModel().getSelectedItem();           
            if(d==null)
            {
                campi_vuoti[count]="(Idoneità scarico) Campo Bloccante";
                count++;
            }
            else
            {
               num_protS=d.getCodice();
               data_idoS=d.getDescrizione();
               ente_certS=d.getEntecert();
            }
        }
        
        String note=txtArea_note_deri.getText().trim().replace("\n","").replace(";", ",");        
        CodiceDescrizione obs=null;
               
        if(cmbx_esoneroderoga_deri.getSelectionModel().getSelectedItem()!=null) 
        {
              obs= (CodiceDescrizione)cmbx_esoneroderoga_deri.getSelectionModel().getSelectedItem();
        }
        
        String esonero_deroga="";
        if(obs!=null)
        {
              esonero_deroga=obs.getCodice();
        }
               
        String atto_certC="";
        
        if(prodottoCarico.equals(""))
        {
            campi_vuoti[count]="(Prodotto carico) Campo Bloccante";
            count++;
        }    
        else{
             //CARICO
            tipoSQL = new ArrayList();
            strSQL = new ArrayList();
            lenghtBidimensionalArray = new ArrayList();
            lastID = new ArrayList();
            lastID.add(false); 
            
            tipoSQL.add("select");
            strSQL.add("SELECT  a.sian_atto_certificato,a.sian_classificazione,a.sian_altre_varieta,a.sian_cod_stato_fisico,a.sian_volume_nominale,a.sian_cat_prodotto,b.codice AS cod_mx,b.descrizione AS descr_mx " +
                    "FROM gen_tipo_vino_ana AS a " +
                    "LEFT JOIN gen_tipo_vino_ana_mx AS b " +
                    "ON a.codice=b.codice " +
                    "AND a.azienda=b.azienda " +
                    "AND a.sotto_az=b.sotto_az " +
                    "AND a.icqrf=b.icqrf " +
                    "AND a.cod_committente=b.cod_committente " +
                    "WHERE a.codice='"+prodottoCarico.replace("'", "''")+"' " +
                    "AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' " +
                    "AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' " +
                    "AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' " +
                    "AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ");
                    
            str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL,(String[][]) null, (String[][]) null, lastID, null);
                    
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
                    
            if(data_select.contains("#ERR:"))
            {
                wd.labelWord=data_select;
                return;
            }       

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);                                    
            for (int i = 0; i < arrayJson.length(); ++i) {
                try{
                    JSONObject rec = arrayJson.getJSONObject(i);
                    stato_fisicoC = rec.getString("sian_cod_stato_fisico");
                    capacitaC = String.valueOf(rec.getDouble("sian_volume_nominale"));
                    certC = rec.getString("sian_cat_prodotto");
                    atto_certC= rec.getString("sian_atto_certificato");
                    classificazionec= rec.getString("sian_classificazione");
                    cod_mxC = (rec.getString("cod_mx")).replace("null","");
                }catch(org.json.JSONException ex)
                {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

                    return;
                }
            }               
                   
            if(stato_fisicoC.equals(""))
            {
                campi_vuoti[count]="(Prodotto carico) Stato Fisico Campo Bloccante";
                count++;
            }
            
            if(atto_certC.equals(""))
            {
                campi_vuoti[count]="(Prodotto carico) Atto/Certificato Campo Bloccante";
                count++;
            }
            else
            {
                if(atto_certC.equals("2") && !stato_fisicoC.equals("2"))
                {
                    if(numprotC.equals(""))
                    {
                        campi_vuoti[count]="(Prodotto carico) Num.Protocollo Campo Bloccante";
                        count++;
                    }   

                    if(data_idoC.equals(""))
                    {
                        campi_vuoti[count]="(Prodotto carico) Data Certificazione Campo Bloccante";
                        count++;
                    }

                    if(ente_certC.equals(""))
                    {
                        campi_vuoti[count]="(Prodotto carico) Ente Certificatore Campo Bloccante";
                        count++;
                    }                    
                }    
            }    
            
            if(classificazionec.equals(""))
            {
                campi_vuoti[count]="(Prodotto carico) Classificazione Campo Bloccante";
                count++;
            }
        }    
        
        boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        
        boolean RICHIESTA_DOCMEXAL_MODIFICA  = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        
        for(int i = 0; i<lista_table_vascaS_deri.size(); i++)
        {
            qtaS+=((ColumnTablePoolSimple)lista_table_vascaS_deri.get(i)).getColumn_qtaKg();
        }    
        
        for(int i = 0; i<lista_table_lottoS_deri.size(); i++)
        {
            qtaS+=((ColumnTablePoolCompletaImbottigliato)lista_table_lottoS_deri.get(i)).getColumn_qta();
        }    
        
        for(int i = 0; i<lista_table_vascaC_deri.size(); i++)
        {
            qtaC+=((ColumnTablePoolSimple)lista_table_vascaC_deri.get(i)).getColumn_qtaKg();
        }    
        
        for(int i = 0; i<lista_table_lottoC_deri.size(); i++)
        {
            qtaC+=((ColumnTablePoolCompletaImbottigliato)lista_table_lottoC_deri.get(i)).getColumn_qta();
        }    
        
        if(qtaC==0)
        {
            campi_vuoti[count]="(Prodotto carico) Quantita Bloccante";
            count++;
        }
        
        String resulT="";
        
        if(campi_vuoti[0]!=null)
        {
            StringBuilder builder = new StringBuilder();
            
            for (String s : campi_vuoti) {
                if(s==null)
                    continue;
                builder.append(s+"\r\n");
            }
            
            wd.labelWord= "#ERR: "+builder.toString();                                
        }
        else
        {
            docsMX = new ArrayList();
            List<String> prodotto = new ArrayList();
            List<Double> qta = new ArrayList();
            List<String> lotto_b = new ArrayList();
            List<String> iva_prodotto = new ArrayList();
            List<Double> lotto_qta = new ArrayList();
                                    
            boolean scriviMexal = false;
            
            if(RICHIESTA_DOCMEXAL_MODIFICA)
            {    
                if(flg_richiestamodificamexaldoc)
                {
                    scriviMexal=true;
                }
                else
                {    
                    if(flag_modifica)
                    {
                        docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                    }
                    else
                    {
                        scriviMexal = true;
                    }    
                }    
            }    
            else
            {
                scriviMexal = true;
            }    
            
            if(scriviMexal)
            {    
                prodotto.clear();
                qta.clear();
                iva_prodotto.clear();
                lotto_b.clear();
                lotto_qta.clear();
                

                
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodottoScarico);

                if(resulT.contains("#ERR:"))
                {
                    wd.labelWord=resulT;
                    return;
                }    

                int collegato = Integer.parseInt(resulT);
                
                if(collegato>0)
                {
                    for(int i = 0; i<lista_table_lottoS_deri.size(); i++)
                    {
                        if(!((ColumnTablePoolCompletaImbottigliato)lista_table_lottoS_deri.get(i)).getColumn_prodottomexal().equals(""))
                        {    
                            prodotto.add(((ColumnTablePoolCompletaImbottigliato)lista_table_lottoS_deri.get(i)).getColumn_prodottomexal());
                            qta.add(((ColumnTablePoolCompletaImbottigliato)lista_table_lottoS_deri.get(i)).getColumn_qta());
                            lotto_b.add(((ColumnTablePoolCompletaImbottigliato)lista_table_lottoS_deri.get(i)).getColumn_lotto());
                            lotto_qta.add(((ColumnTablePoolCompletaImbottigliato)lista_table_lottoS_deri.get(i)).getColumn_qta());
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(((ColumnTablePoolCompletaImbottigliato)lista_table_lottoS_deri.get(i)).getColumn_prodottomexal()));
                        }    
                    }    
                
                    
                    if(stato_fisicoS.equals("1") || stato_fisicoS.equals(""))
                    {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoScarico));
                        qta.add(qtaS);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoScarico)));
                        lotto_b.add("");
                        lotto_qta.add(0.0);
                    }    
                }
                
                if(prodotto.size()>0)
                {                
                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA" ;                
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov,idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_oper, qta, prodotto, sigla, tipo_mov, "DERI", lotto_b,iva_prodotto,lotto_qta,idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                
                    if(!wd.labelWord.contains("#ERR"))
                    {
                        docsMX.add(wd.labelWord);
                        wd.labelWord="";
                    }
                }            

                if(!wd.labelWord.equals(""))
                {
                    return;
                }             

                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodottoCarico);         
                
                if(resulT.contains("#ERR:"))
                {
                    wd.labelWord=resulT;
                    return;
                }   
                
                prodotto.clear();
                qta.clear();
                iva_prodotto.clear();
                lotto_b.clear();
                lotto_qta.clear();

                for(int i = 0; i<lista_table_lottoC_deri.size(); i++)
                {
                    if(!((ColumnTablePoolCompletaImbottigliato)lista_table_lottoC_deri.get(i)).getColumn_prodottomexal().equals(""))
                    {    
                        prodotto.add(((ColumnTablePoolCompletaImbottigliato)lista_table_lottoC_deri.get(i)).getColumn_prodottomexal());
                        qta.add(((ColumnTablePoolCompletaImbottigliato)lista_table_lottoC_deri.get(i)).getColumn_qta());
                        lotto_b.add(((ColumnTablePoolCompletaImbottigliato)lista_table_lottoC_deri.get(i)).getColumn_lotto());
                        lotto_qta.add(((ColumnTablePoolCompletaImbottigliato)lista_table_lottoC_deri.get(i)).getColumn_qta());
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(((ColumnTablePoolCompletaImbottigliato)lista_table_lottoC_deri.get(i)).getColumn_prodottomexal()));
                    }    
                }    

                if(stato_fisicoC.equals("1") || stato_fisicoC.equals(""))
                {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodottoCarico);        
                    if(resulT.contains("#ERR:"))
                    {
                        wd.labelWord=resulT;
                        return;
                    }   

                    int collegato1 = Integer.parseInt(resulT);

                    if(collegato1>0)
                    {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoCarico));
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoCarico)));
                        qta.add(qtaC);
                        lotto_b.add("");
                        lotto_qta.add(0.0);
                    }    
                }     
                
                if(prodotto.size()>0)
                {    
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR" ;                

                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov,idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_oper, qta, prodotto, sigla, tipo_mov, "DERI", lotto_b,iva_prodotto,lotto_qta,idRowSelected,collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);                

                    if(!wd.labelWord.contains("#ERR"))
                    {
                        docsMX.add(wd.labelWord);
                        wd.labelWord="";
                    }   
                }    
                
                if(!wd.labelWord.equals(""))
                {
                    String tr=FXMLDocumentController.util.deleteDocMX(docsMX);    
                    if(tr.contains("#ERR"))
                    {
                        wd.labelWord=tr;
                    }
                    
                    return;
                }
            }    
            
            insert_update(data_oper, prodottoScarico, prodottoCarico, capacitaS, capacitaC, stato_fisicoS, stato_fisicoC, num_protS, ente_certS, data_idoS, qtaS, qtaC, numprotC, ente_certC, data_idoC, note, esonero_deroga, data_doc_giust, doc_num_giust, titoloalcoltotS, "", titoloalcoleffS, titoloalcoltotC, "", titoloalcoleffC, perc_igpS,perc_igpC, tenorezuccheroS, tenorezuccheroC);
        }    
    }

}
