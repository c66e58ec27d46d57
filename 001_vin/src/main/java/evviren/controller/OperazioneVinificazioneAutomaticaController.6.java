package evviren.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.Product;
import vin.controller.FXMLDocumentController;

public class OperazioneVinificazioneAutomaticaController implements Initializable {

    @FXML
    private JFXTextField editText_prodsc_pigi;
    @FXML
    private JFXButton btncercaprodotto;
    @FXML
    private JFXTextField editText_raspi_pigi;
    @FXML
    private JFXTextField editText_vinacce_pigi;
    @FXML
    private JFXTextField editText_prodca_pigi;
    @FXML
    private JFXTextField editText_prodsc_svin;
    @FXML
    private JFXTextField editText_feccia_svin;
    @FXML
    private JFXTextField editText_vinacce_svin;
    @FXML
    private JFXTextField editText_prodca_svin;
    @FXML
    private JFXTextField editText_prodsc_sfec;
    @FXML
    private JFXTextField editText_feccia_sfec;
    @FXML
    private JFXTextField editText_prodca_sfec;
    @FXML
    private ToggleGroup rdvini;
    @FXML
    private JFXRadioButton rdb_vnfb;
    @FXML
    private JFXRadioButton rdb_vnfr;
    @FXML
    private JFXRadioButton rdb_vnfrosato;
    @FXML
    private JFXTextField editText_prodsc_svin1;
    @FXML
    private JFXTextField editText_prodca_svin1;
    @FXML
    private JFXRadioButton rdb_vnfrosato1;
    @FXML
    private VBox box_svin2;
    
    public void setFillProdotto(String codice_uva,String tipo_vinificazione,String svin_tipo_rosato) throws JSONException 
    {
        box_svin2.setVisible(false);
        box_svin2.setManaged(false);
        switch(tipo_vinificazione)
        {
            case "VNBIANCO":
                rdb_vnfb.selectedProperty().set(true);
                break;
            case "VNROSSO":
                rdb_vnfr.selectedProperty().set(true);
                break;
            case "VNROSATO":
                if(svin_tipo_rosato.equals("1"))
                {
                    rdb_vnfrosato.selectedProperty().set(true);
                }    
                else
                {
                    box_svin2.setVisible(true);
                    box_svin2.setManaged(true);
                    rdb_vnfrosato1.selectedProperty().set(true);
                }        
                break;
        }  
        
        
        boolean res_fromvinauto=true;
        if(res_fromvinauto)
        {
            rdvini.getToggles().forEach((toggle) -> {
                Node node = (Node) toggle;
                node.setDisable(true);
            });  
            
            
            btncercaprodotto.setDisable(true);
        } 
        
        String ret=""; 
        /*
        INIZIALIZZO LA LISTA DEI PRODOTTI
        */  
        //Costruisco il path per aprire il file di matrice contenente
        //le informazioni sulle categorie di consumo       
        String br=FXMLDocumentController.util.getPathSO();
        String workingDir = System.getProperty("user.dir");
        String filename=workingDir +br+"doc"+br+"Matrice.csv";  
        //Carico il file di matrice
        HashMap<String, Product> map = FXMLDocumentController.util.importMatrix(filename);

        List <String> tipoSQL=new ArrayList();
        List<String>strSQLC=new ArrayList();
        List<Integer> lenghtBidimensionalArray=new ArrayList();
        List<Boolean>lastID= new ArrayList();
        String data_select="";
        int i;
                                
        String str="";
        lastID.add(false);
        //escape del codice prima di inserirlo nella query
        String codice_uva_sql = codice_uva == null ? null : codice_uva.replace("\\", "\\\\").replace("'", "''");
        str="SELECT  c.id,c.azienda,c.sotto_az,c.cod_committente,c.icqrf,\n"
        + "c.sian_cat_prodotto, c.sian_cod_stato_fisico,c.sian_annata,c.sian_classificazione,c.sian_atto_certificato,c.sian_codice_dop_igp,\n"
        + "c.sian_colore,c.sian_biologico,c.sian_cod_ebac,c.sian_origine_uve,c.sian_paese,c.sian_paese_provenienza,sian_cod_zona_viticola,\n"
        + "c.sian_varieta,c.sian_perc_varieta,sian_altre_varieta,c.sian_cod_sottozona,\n"
        + "c.sian_cod_vigna,c.sian_menzioni, c.sian_pratiche_eno,c.sian_massa_volumica,c.sian_annata_percentuale,c.sian_cod_partita_gg_inv,"
        + "                             \n"
        + " CONCAT(c.sian_cat_prodotto,c.sian_classificazione,c.sian_atto_certificato,c.sian_cod_stato_fisico,c.sian_colore,c.sian_biologico,\n"
        + "c.sian_codice_dop_igp,c.sian_cod_sottozona, c.sian_cod_vigna,sian_menzioni,c.sian_cod_ebac,c.sian_annata,CAST(c.sian_annata_percentuale AS CHAR), \n"
        + "sian_varieta, sian_perc_varieta, c.sian_origine_uve,sian_paese_provenienza,c.sian_paese, c.sian_cod_zona_viticola,sian_pratiche_eno, c.sian_cod_partita_gg_inv\n"
        + ",sian_altre_varieta,c.cod_committente ) AS keycode,c.codice  \n"
        + "FROM gen_tipo_vino_ana AS c \n"
        + "WHERE c.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA +"' AND c.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND c.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' "
        + "AND c.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND c.codice='"+codice_uva_sql+"'  "; 
        strSQLC.add(str);
        tipoSQL.add("selectRS");
        lenghtBidimensionalArray.add(0);        
        
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQLC,null,null,lastID,lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);                                    
        if(!data_select.contains("#ERR:"))
        { 
            //Costruzione del vettore di JOSNOBJECT
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(i=0;i<arrayJson.length();i++)
            {
                JSONObject rec=arrayJson.getJSONObject(i);
                String sian_cat_prodotto=rec.get("sian_cat_prodotto").toString();
                String sian_cod_stato_fisico=rec.get("sian_cod_stato_fisico").toString();
                String sian_classificazione=rec.get("sian_classificazione").toString();
                String sian_atto_certificato=rec.get("sian_atto_certificato").toString();
                String sian_codice_dop_igp=rec.get("sian_codice_dop_igp").toString();
                String sian_colore=rec.get("sian_colore").toString();
                String sian_biologico=rec.get("sian_biologico").toString();
                String sian_cod_ebac=rec.get("sian_cod_ebac").toString();
                String sian_origine_uve=rec.get("sian_origine_uve").toString();
                String sian_paese=rec.get("sian_paese").toString();
                String sian_paese_provenienza=rec.get("sian_paese_provenienza").toString();
                String sian_cod_zona_viticola=rec.get("sian_cod_zona_viticola").toString();
                String sian_varieta=rec.get("sian_varieta").toString();
                String sian_perc_varieta=rec.get("sian_perc_varieta").toString(); 
                String sian_altre_varieta=rec.get("sian_altre_varieta").toString(); 
                String sian_cod_sottozona=rec.get("sian_cod_sottozona").toString(); 
                String sian_cod_vigna=rec.get("sian_cod_vigna").toString(); 
                String sian_menzioni =rec.get("sian_menzioni").toString(); 
                String sian_pratiche_eno =rec.get("sian_pratiche_eno").toString(); 
                String sian_massa_volumica =rec.get("sian_massa_volumica").toString(); 
                String sian_annata=rec.get("sian_annata").toString();
                String sian_annata_percentuale=rec.get("sian_annata_percentuale").toString();
                String sian_cod_partita_gg_inv=rec.get("sian_cod_partita_gg_inv").toString();
                
                
    
       
                
                
                String categoria_cambio="16";
                //CREO IL PRODOTTO "VINACCE" DI PIGIATURA
                String vinaccia=creaProdottoInside( map,  sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio);
                //CREO IL PRODOTTO "RASPI" DI PIGIATURA
                categoria_cambio="18";
                String raspi=creaProdottoInside( map, sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio);
                //CREO IL PRODOTTO "UVA" DI PIGIATURA
                categoria_cambio="01";
                String uva=creaProdottoInside( map, sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio);               
                //CREO IL PRODOTTO "VINO FLE" DESTINATO ALLA TRAFILA
                categoria_cambio="23";
                String vnf=creaProdottoInside( map, sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio); 
                //CREO IL PRODOTTO "MOSTO FIORE" DESTINATO ALLA TRAFILA
                categoria_cambio="41";
                String mosto=creaProdottoInside( map, sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio);                
                //CREO IL PRODOTTO "MOSTO PRESSATURA" DESTINATO ALLA TRAFILA
                categoria_cambio="08";
                String mpf=creaProdottoInside( map, sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio);                  
               //CREO IL PRODOTTO "VINO" DESTINATO ALLA TRAFILA
                categoria_cambio="21";
                String vino=creaProdottoInside( map, sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio);                
                //CREO IL PRODOTTO "FECCIA" DESTINATO ALLA TRAFILA
                categoria_cambio="15";
                String feccia=creaProdottoInside( map,  sian_cat_prodotto,  sian_cod_stato_fisico,  sian_classificazione,  sian_atto_certificato,
                        sian_codice_dop_igp,  sian_colore,  sian_biologico,  sian_cod_ebac,  sian_origine_uve,  sian_paese,  sian_paese_provenienza,  sian_cod_zona_viticola,
                         sian_varieta,  sian_perc_varieta,  sian_altre_varieta,  sian_cod_sottozona,  sian_cod_vigna,  sian_menzioni,  sian_pratiche_eno,  sian_massa_volumica, 
                         sian_annata,   sian_annata_percentuale,  sian_cod_partita_gg_inv,  categoria_cambio);
                
                editText_prodsc_pigi.setText(uva);
                
                editText_vinacce_pigi.setText(vinaccia);
                editText_raspi_pigi.setText(raspi);
                
                editText_prodsc_svin.setText(mosto);
                editText_vinacce_svin.setText(vinaccia);
                editText_feccia_svin.setText(feccia);
                editText_prodca_svin.setText(vnf);
                
                editText_prodsc_sfec.setText(vnf);
                editText_feccia_sfec.setText(feccia);
                editText_prodca_sfec.setText(vino);
                
                //campo prodotto caricato pigiatura
                switch(tipo_vinificazione)
                {
                    case "VNBIANCO":
                        editText_prodca_pigi.setText(mpf);
                        break;
                    case "VNROSSO":
                        editText_prodca_pigi.setText(mosto);
                        break;
                    case "VNROSATO":
                        editText_prodca_pigi.setText(mosto);
                        if(svin_tipo_rosato.equals("1"))
                        {
                            editText_prodsc_svin.setText(mosto);
                            editText_prodca_svin.setText(vnf);
                        }    
                        else
                        {
                            editText_prodsc_svin.setText(mosto);
                            editText_prodca_svin.setText(mpf);
                            editText_prodsc_svin1.setText(mpf);
                            editText_prodca_svin1.setText(vnf);
                        }        
                        break;
                }  
            }
        }
    }
    
}
