package vin.operazioni;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabAPRTController implements Initializable {

      ObservableList<ColumnTablePoolCompleta> lista_1=FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3=FXCollections.observableArrayList();
      @FXML
    public DatePicker dtp_dataoper;
    
     @FXML
    private TextField editText_numprot3;
    
    @FXML
    private DatePicker cmbx_datacert3;
    boolean KG_ROUNDUP=false;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_entecert3;
    
      @FXML
    public TextArea note_aprt;
    @FXML
     public  TextField editText_prodotto1;
    @FXML
    public  TextField editText_prodottodescr1;
    @FXML
    public   TextField editText_igp1;
    @FXML
    public  TextField editText_titoloalcoleff1;
    @FXML
    public TextField editText_titoloalcolpot1;
    @FXML
    public TextField editText_titoloalcoltot1;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;
        
    @FXML
    public  TextField editText_altrevarieta1;
    
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescr2;
    @FXML
    public TextField editText_qta2;
    
    
    @FXML
    public  TextField editText_prodotto3;
    @FXML
    public  TextField editText_prodottodescr3;
    @FXML
    private TextField editText_igp3;
    @FXML
    private TextField editText_titoloalcoleff3;
    @FXML
    private ComboBox<CertificazioneComboBox> cmbx_certificazione1;
        
      @FXML
    private TextField editText_titoloalcolpot3;
    @FXML
    private TextField editText_titoloalcoltot3;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;
        
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_trattamenti3;
        
    @FXML
    private TextField editText_altrevarieta3;
    
   
    int idRowSelected=0;
    
    
    public boolean flag_modifica = false;
    WorkIndicatorDialog wd = null;
    public void modifica(int rowID) throws JSONException{
       
      
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
      
            
            
           // This unboxing throws NullPointerException if the parameter map lacks GESTIONE_VASCHE,
           // and that exception is not among those caught below. KG_ROUNDUP, read later in each
           // branch, has the same requirement.
           boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
         // resetta runs before the query, so a failed load leaves the form empty rather than
         // showing data from the previously edited operation.
         resetta();
           
            idRowSelected = rowID;
               int id_mov = 0;

            List<String> tipoSQL=new ArrayList();
            List<String> strSQL =new ArrayList();
            List<Integer> lenghtBidimensionalArray =new ArrayList();
            List<Boolean> lastID =new ArrayList();

            String str="";
            String data_select="";
             String[][] tipo_ins=null;
           String[][] valore=null;
           
            // setIdSIAN is queued on the FX thread, so it can run before or after the query below.
            // It reads idRowSelected at the moment it runs, and modifica has already set that
            // field by then.
            Platform.runLater(new Runnable() {

                @Override
                public void run() {
                    try {
                        setIdSIAN(idRowSelected);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
     

                 // These lists are rebuilt here, so the lists created above are never used.
                 tipoSQL=new ArrayList();
            strSQL =new ArrayList();
            lenghtBidimensionalArray =new ArrayList();
            lastID =new ArrayList();
            lastID.add(false);
        
              tipoSQL.add("selectRS");
              
         // Builds temporary tables with the stock of each vessel, then reads the operation's movements with their vessels
         String strs = " DROP TEMPORARY TABLE IF EXISTS table_base;\n "
               + "DROP TEMPORARY TABLE IF EXISTS table_sopraint;\n"
                + " DROP TEMPORARY TABLE IF EXISTS table_sopramezzo;\n"
                + " DROP TEMPORARY TABLE IF EXISTS table_sottomez;\n"
                 + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n"
                + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n"
                + " DROP TEMPORARY TABLE IF EXISTS table_asopra;\n"
                 + " DROP TEMPORARY TABLE IF EXISTS table_bsopra;\n"
               + " \n"
                  +" DROP TEMPORARY TABLE IF EXISTS table_intb;\n"
               + " DROP TEMPORARY TABLE IF EXISTS table_intbsopra;\n"
               + " DROP TEMPORARY TABLE IF EXISTS table_intbjoin;\n"
               + " DROP TEMPORARY TABLE IF EXISTS table_intbjoins;\n"
               + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n"
               + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n"
               + " DROP TEMPORARY TABLE IF EXISTS table_bsotto;\n"
               + " DROP TEMPORARY TABLE IF EXISTS table_bsottojoin;\n"
                 + " \n "
                 + "DROP TEMPORARY TABLE IF EXISTS table_final;\n "
                 + "\n"
               + "CREATE TEMPORARY TABLE IF NOT EXISTS table_base(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"id_ente BIGINT(20)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sopraint(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sopramezzo(\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(255),\n" +
"tipo_vaso VARCHAR(255),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita DECIMAL(18,5),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255),\n" +
"giacenza DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomez(\n" +
"id_vaso BIGINT(20),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomezjoin(\n" +
"id_vaso BIGINT(20),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_asopra(\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(255),\n" +
"tipo_vaso VARCHAR(255),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita DECIMAL(18,5),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsopra(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"codice_vaso VARCHAR(60),\n" +
"totale_giacenza DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_final(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"residuo DECIMAL(18,5),\n" +
"totale_giacenza DECIMAL(18,5),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1; \n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomezjoinss(\n" +
"codice_vaso VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE INDEX index_name\n" +
"ON table_sottomezjoinss (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"CREATE INDEX index_names\n" +
"ON table_sottomezjoinss (codice_vaso);\n" +
"CREATE INDEX index_names\n" +
"ON table_asopra (codice_vaso);\n" +
"CREATE INDEX index_name\n" +
"ON table_asopra (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"\n" +
"INSERT INTO table_base(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,c.num_prot_ido,c.data_ido,c.ente_cert,IFNULL(h.id,0) AS id_ente\n" +
"FROM gen_vasi_vinari_ana AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"LEFT JOIN c_movimenti AS c ON  b.id_mov=c.id\n" +
"LEFT JOIN ente_certificatore AS h ON c.ente_cert=h.descrizione AND c.azienda=h.azienda\n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo<>1 \n" +
"GROUP BY a.codice_vaso,c.cod_tipo_vino,c.num_prot_ido,c.data_ido,c.ente_cert\n" +
"ORDER BY c.cod_tipo_vino);\n" +
"INSERT INTO table_sopraint(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,\n" +
"a.descr_vaso,a.capacita,IF(a.giacenza=0,'',a.cod_tipo_vino) AS cod_tipo_vino,a.giacenza,num_prot_ido,data_ido,ente_cert \n" +
"FROM table_base AS a\n" +
"GROUP BY codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert);\n" +
"INSERT INTO table_sopramezzo (SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,num_prot_ido,data_ido,ente_cert,a.giacenza \n" +
"FROM table_sopraint AS a );\n" +
"INSERT INTO table_sottomez(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n" +
"FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n" +
"WHERE a.num_prot_ido<>'' AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='' \n" +
"GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n" +
"INSERT INTO table_sottomezjoin(\n" +
"SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n" +
"FROM c_movimenti AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' " +
"GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n" +
"INSERT INTO table_sottomezjoinss(SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n" +
"FROM table_sottomezjoin AS a \n" +
"LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id);\n" +
"INSERT INTO table_asopra(SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert \n" +
"FROM table_sopramezzo AS a \n" +
"LEFT JOIN table_sottomezjoinss AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert);\n" +
"INSERT INTO table_bsopra( SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza \n" +
"FROM gen_vasi_vinari_ana AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo<>1 \n" +
"GROUP BY a.codice_vaso);\n" +
"INSERT INTO table_final(\n" +
"SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-b.totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM table_asopra AS a \n" +
"LEFT JOIN table_bsopra AS b ON a.codice_vaso=b.codice_vaso);\n" +
"\n" +
"\n" +
"\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intb(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"icqrf VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intbsopra(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"icqrf VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intbjoin(\n" +
"id_vaso BIGINT(20),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intbjoins(\n" +
"codice_vaso VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsotto(\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(255),\n" +
"tipo_vaso VARCHAR(255),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita DECIMAL(18,5),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsottojoin(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"codice_vaso VARCHAR(60),\n" +
"totale_giacenza DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE INDEX index_name\n" +
"ON table_intbjoins (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"CREATE INDEX index_names\n" +
"ON table_intbjoins (codice_vaso);\n" +
"CREATE INDEX index_names\n" +
"ON table_bsotto (codice_vaso);\n" +
"CREATE INDEX index_name\n" +
"ON table_bsotto (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"\n" +
"INSERT INTO table_intb(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
" FROM gen_vasi_vinari_ana AS a \n" +
" LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
" LEFT JOIN c_movimenti AS c ON b.id_mov=c.id \n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo=1 \n" +
" GROUP BY a.codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert);\n" +
"INSERT INTO table_intbsopra(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
" FROM  table_intb AS a );\n" +
" INSERT INTO table_intbjoin(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.num_prot_ido<>'' AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente=''  \n" +
"GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert );\n" +
"INSERT INTO table_intbjoins(SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n" +
" FROM table_intbjoin AS a \n" +
" LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id WHERE b.flg_gruppo=1);\n" +
"INSERT INTO table_bsotto(SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert  \n" +
" FROM table_intbsopra AS a \n" +
" LEFT JOIN table_intbjoins AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert);\n" +
" INSERT INTO table_bsottojoin(SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza \n" +
" FROM gen_vasi_vinari_ana AS a \n" +
" LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo=1 \n" +
"GROUP BY a.codice_vaso);\n" +
"INSERT INTO table_final(\n" +
"SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM table_bsotto AS a\n" +
"LEFT JOIN table_bsottojoin AS b ON a.codice_vaso=b.codice_vaso);\n" +
"\n" +
"\n" +
" \n" +
"  DROP TEMPORARY TABLE IF EXISTS tb_movvasi;\n" + 
                  "\n" + 
                  "CREATE TEMPORARY TABLE IF NOT EXISTS tb_movvasi(\n" + 
                  "id_mov BIGINT(20),\n" + 
                  "flg_invio_sian INT(1),\n" + 
                  "id BIGINT(20),\n" + 
                  "codice_vaso VARCHAR(60),\n" + 
                  "tipo_vaso VARCHAR(2),\n" + 
                  "descr_vaso VARCHAR(255),\n" + 
                  "capacita VARCHAR(255),\n" + 
                  "qta_mov DECIMAL(18,5)\n" + 
                  ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" + 
                  "\n" + 
                  "INSERT INTO tb_movvasi(SELECT c.id_mov,IFNULL(c.flg_invio_sian,0) AS flg_invio_sian,d.id,d.codice_vaso,d.tipo_vaso,\n" + 
                  "d.descr_vaso,d.capacita,c.qta_mov\n" + 
                  "FROM c_operazioni AS a \n" + 
                  "LEFT JOIN c_movimenti AS b ON a.id=b.id_oper\n" + 
                  "LEFT JOIN gen_vasi_vinari_mov AS c ON b.id=c.id_mov\n" + 
                  "LEFT JOIN gen_vasi_vinari_ana AS d ON c.id_vaso=d.id\n" + 
                  "WHERE a.id="+idRowSelected+" \n" + 
                  "GROUP BY c.id,d.codice_vaso,d.azienda,d.sotto_az,d.icqrf,d.cod_committente);\n" + 
                 "\n" +
"\n" +
"\n" +
"DROP TEMPORARY TABLE IF EXISTS tb_vs;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS tb_vs(\n" +
"cancellato_reale VARCHAR(255),\n" +
"flg_gruppo INT(1),\n" +
"residuo DECIMAL(22,4),\n" +
"totale_giacenza DECIMAL(22,4),\n" +
"cod_committente VARCHAR(10),\n" +
"azienda VARCHAR(10),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(50),\n" +
"tipo_vaso VARCHAR(10),\n" +
"descr_vaso VARCHAR(220),\n" +
"capacita DOUBLE,\n" +
"cod_tipo_vino VARCHAR(255),\n" +
"giacenza DECIMAL(22,4),\n" +
"num_prot_ido VARCHAR(100),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(100)\n" +
");\n" +
"INSERT INTO tb_vs(\n" +
"SELECT  a.cancellato_reale,a.flg_gruppo,a.residuo,a.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,\n" +
"a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM table_final AS a \n" +
"  GROUP BY id  HAVING codice_vaso<>'@VASOWBS@' AND (cancellato_reale='' OR cancellato_reale='false' OR ISNULL(cancellato_reale))\n" +
");\n" 
                  + "SELECT IFNULL(h.id,0) AS id_ente,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,\n" +
"a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,\n" +
"b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,\n" +
"b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,bb.flg_invio_sian,bb.codice_vaso,bb.tipo_vaso,\n" +
"bb.descr_vaso,bb.capacita,bb.qta_mov,cc.residuo,cc.totale_giacenza,cc.cancellato_reale,cc.flg_gruppo,IFNULL(cc.id,0) AS id_vaso,hh.descrizione AS descr_cod_esonero_deroga,b.trattamenti,u.DESCRIZIONE AS descr_trattamenti,b.altre_varieta,b.metodope,t.DESCRIZIONE AS descr_metodope \n" +
"FROM c_operazioni AS a \n" +
"LEFT JOIN c_movimenti AS b ON b.id_oper=a.id \n" +
"LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda \n" +
"AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf \n" +
"LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE \n" +
"LEFT JOIN ente_certificatore AS h ON b.ente_cert=h.descrizione AND a.azienda=h.azienda \n" +
"LEFT JOIN tb_movvasi AS bb ON b.id=bb.id_mov\n"
                  + "LEFT JOIN sian_t_metodo_pratiche_enologiche AS t ON b.metodope=t.CODICE "
                  + "LEFT JOIN sian_t_trattamenti AS u ON b.trattamenti=u.CODICE "
                  + "LEFT JOIN tb_vs AS cc ON bb.id=cc.id\n" +
"LEFT JOIN sian_t_causale_obbligo_deroga AS hh ON a.cod_esonero_deroga=hh.codice WHERE a.id="+idRowSelected+" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
        

// The whole script goes as one string inside one request. The temporary tables live only on the
// server session that runs it, and each DROP at the top empties the tables left by an earlier call
// on the same session. Without those DROPs, the CREATE ... IF NOT EXISTS statements would keep old
// rows, and the INSERTs would add the same rows again.
strSQL.add(strs);
         
      // The request list holds one entry, marked "selectRS", so lastID holds a single false to
      // match it. The three lists must stay the same length if another statement is added.
      str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL ,(String[][]) null,(String[][]) null,lastID,null);

 
             // The reply is a JSON array of rows. Any reply containing "#ERR:" is treated as a
             // failure and shown through wd instead.
             data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
            
            if(!data_select.contains("#ERR:")) {
                JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                
                 // Only array rows change the form. A record whose tipo_mov/prod_stato pair
                 // matches none of the three branches still sets the note and operation date, and
                 // nothing more.
                 int ls=0;
                        for(int i=0;i<arrayJson.length();i++){
                            try {

                                JSONObject rec = arrayJson.getJSONObject(i);
                                 String tipo_mov=   rec.getString("tipo_mov");
                                      String prod_stato=   rec.getString("prod_stato");
                                      String descrizione= rec.getString("descrizione");
                                      String cod_prod_mx = rec.getString("cod_prod_mx");
                                      String percigp= rec.getString("perc_igp");

                                double qtas=     rec.getDouble("qta");
                                double qta_mov=     rec.getDouble("qta_mov");
                                  double litri=    rec.getDouble("litri");
                                   String titolo_alcol_pot= rec.getString("titolo_alcol_pot");
                                    String titolo_alcol_tot= rec.getString("titolo_alcol_tot");
                                    String titolo_alcol_eff= rec.getString("titolo_alcol_eff");
                                    id_mov=  rec.getInt("id");
                                    String sian_atto_certificato= rec.getString("sian_atto_certificato");
                                    String num_prot =                    rec.getString("num_prot_ido");
                           String  ente_cert =                   rec.getString("ente_cert");
                          // The JSON reader returns a missing value as the word "null". Each
                          // replace("null","") in this loop turns that into an empty string, so
                          // the later equals("") checks treat missing and blank the same way.
                          String  data_ido = rec.getString("data_ido").replace("null","");
                          String data_oper = rec.getString("data_oper");
                                 String prodotto =                rec.getString("cod_tipo_vino");
                            String prodottodescr =             rec.getString("descrizione");
                           // The database may send null as the text "null", which becomes 0. So
                           // id_ente is 0 when no certifying body matches, the same as the IFNULL
                           // in the query.
                           int id_ente =                    Integer.parseInt(rec.get("id_ente").toString().replace("null", "0"));
                                double massa = rec.getDouble("sian_massa_volumica");
                           String   tenore_zucchero =rec.getString("tenore_zucchero");
                                final String descr_tenore_zucchero =  rec.getString("descr_tenore_zucchero");
                                final String cod_esonero_deroga =                            rec.getString("cod_esonero_deroga");
                                final String descr_cod_esonero_deroga = rec.getString("descr_cod_esonero_deroga");
                                String trattamenti = rec.getString("trattamenti").replace("null","");
                                String descr_trattamenti = rec.getString("descr_trattamenti").replace("null","");
                                String data_doc_giustificativo = rec.getString("data_doc_giustificativo").replace("null","");
                               String numero_doc_giustificativo = rec.getString("numero_doc_giustificativo").replace("null","");
                               final String note =                        rec.getString("note").replace("null","");
                                final String altre_varieta =                      rec.getString("altre_varieta").replace("null","");
                                String metodope =  rec.getString("descr_metodope").replace("null","");
                                double capacita = rec.getDouble("capacita");
                                // The value goes through BigDecimal parsing of the text, so a null
                                // totale_giacenza (a row with no vessel) throws
                                // NumberFormatException. That exception is not a JSONException, so
                                // it escapes this loop.
                                double giacenza = new BigDecimal(rec.get("totale_giacenza").toString()).doubleValue();  
                                double residuo = new BigDecimal(rec.get("residuo").toString()).doubleValue();  
                                String id_vaso = rec.get("id_vaso").toString();
                                String codice_vaso = rec.get("codice_vaso").toString();
                                String descr_vaso = rec.get("descr_vaso").toString();
                                String flg_invio_sian = rec.get("flg_invio_sian").toString();
                                        
                                       note_aprt.setText(note);
                                       
                                       if(!data_oper.equals("")) {
                                       dtp_dataoper.setValue(LocalDate.parse(data_oper));
                                            } 
                         // qta_mov is the quantity moved into or out of the vessel. For a row with
                         // no vessel it is null, and getDouble then throws JSONException, which
                         // ends the whole load through the catch below.
                         BigDecimal qta = new BigDecimal(qta_mov);
                            // S/B rows fill the first pool (lista_1). S/I1 rows only fill the
                            // second group of fields. C/F rows fill the third pool (lista_3). Each
                            // branch matches on both tipo_mov and prod_stato.
                            if(tipo_mov.equals("S") && prod_stato.equals("B")) {
                                boolean relbool=   true;
                                // Outgoing quantities are stored as negative numbers, so the sign
                                // is flipped to show a positive quantity. For example, -150.5 is
                                // shown as 150.5.
                                qta =qta.multiply(new BigDecimal(-1));
                                double kg = 0.0;
                                                                            // Kilograms are worked out only when the density is
                                                                            // between 0 and 99, exclusive. For example, 150.5 L
                                                                            // at 0.995 gives 149.748 kg after rounding to 3
                                                                            // decimals. Any other density, including 0 for a
                                                                            // wine type with no density set, leaves kg equal to
                                                                            // the litres.
                                                                            if (massa > 0 && massa < 99) {
                                                                                kg = FXMLDocumentController.util.MyMathRound(qta.doubleValue() * massa, 3);
                                                                            } else {

                                                                                kg = qta.doubleValue();

                                                                            }
                                                                            double L = qta.doubleValue();
                                                                            // This local variable hides the field of the same
                                                                            // name. The per-row value comes from the parameter
                                                                            // map each time.
                                                                            boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");

                                                                            // When the parameter is on, the kg value is rounded
                                                                            // up after the 3-decimal rounding. For example,
                                                                            // 149.748 becomes 150 if RoundUpCeiling rounds up to
                                                                            // a whole number.
                                                                            if (KG_ROUNDUP) {

                                                                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                                                            }
                                                                            

                                CodiceDescrizione tf = null;
                                                                            if(!tenore_zucchero.equals("")) {
                                                      tf = new CodiceDescrizione(tenore_zucchero,descr_tenore_zucchero);
                                                                            }
                                                                            
                                                                      final String num_prots = rec.getString("num_prot_ido");
           final String                  ente_certs = rec.getString("ente_cert");
                                 final String                   data_idos = rec.getString("data_ido").replace("null","");
                                                                                        Date dt = null;
                                                                                        // The stored date is yyyy-MM-dd. Dashes are changed
                                                                                        // to slashes before parsing, which matches the
                                                                                        // pattern parseStringToDate expects. A bad string
                                                                                        // throws ParseException, which is logged, and that
                                                                                        // row is skipped.
                                                                                        if (!data_idos.equals("")) {
                                                                                            dt = FXMLDocumentController.util.parseStringToDate(data_idos.replace(
                                                                                                    "-",
                                                                                                    "/"));

                                                                                        }   
                                                                           CodiceDescrizione enter = null;
                                                                                        if (!ente_certs.equals("")) {
                                                                                      enter =  new CodiceDescrizione(FXMLDocumentController.ricerca.getIdFromEnteCert(ente_certs,
                                                                                                FXMLDocumentController.GLOBAL_AZIENDA),ente_certs);

                                                                                        }
                                                                             
                                                           

                           // id_vaso comes from IFNULL(cc.id,0), so it is never null text. In this
                           // branch a movement with no matching vessel still enters lista_1, with
                           // vessel id 0.
                           lista_1.add(new ColumnTablePoolCompleta(Integer.parseInt(id_vaso), prodotto, prodottodescr, codice_vaso, descr_vaso,
                                                    giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, tf, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3),
                                                    relbool, "",num_prots,enter, dt,cod_prod_mx,"","",0.0,"","","","","","","","","",capacita));
                           
                           // JavaFX controls may only be changed on the FX thread. The values
                           // captured here are final or effectively final locals from this loop
                           // pass, so each queued task shows its own row. When there are several
                           // S/B rows, the last one queued sets the fields.
                           Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                           editText_igp1.setText(percigp);
                           editText_titoloalcoltot1.setText(titolo_alcol_tot);
                           editText_titoloalcolpot1.setText(titolo_alcol_pot); 
                           editText_titoloalcoleff1.setText(titolo_alcol_eff);
                           editText_altrevarieta1.setText(altre_varieta);
                           // The combo box matches by the value built here, so the selection works
                           // only if CodiceDescrizione equality is based on its content and not on
                           // its identity. The same applies to CertificazioneComboBox and
                           // CodiceDescrizioneComboBox below.
                           if(!tenore_zucchero.equals("")) {
                                CodiceDescrizione ert = new CodiceDescrizione(tenore_zucchero,descr_tenore_zucchero.replace("null",""));
                                if(ert!=null)
                                 cmbx_tenorezucchero1.getSelectionModel().select(ert);
                           } else {
                               cmbx_tenorezucchero1.getSelectionModel().selectFirst();
                           }
                          if(!num_prots.equals("")) {
                              CertificazioneComboBox cetrte = new CertificazioneComboBox(num_prots,ente_certs,data_idos);
                              cmbx_certificazione1.getSelectionModel().select(cetrte);
                          } else {
                             cmbx_certificazione1.getSelectionModel().selectFirst(); 
                          }
                           editText_prodotto1.setText(prodotto);
                           editText_prodottodescr1.setText(descrizione);
                                }
                            });
                          
                           
                            } else if(tipo_mov.equals("S") && prod_stato.equals("I1")) {
                                Platform.runLater(new Runnable() {

                                @Override
                                public void run() {
                                editText_prodotto2.setText(prodotto);
                                editText_prodottodescr2.setText(descrizione);
                                // qtas is the movement's own qta column, not the vessel quantity.
                                // The second group of fields shows only one total.
                                editText_qta2.setText(String.valueOf(qtas));
                                }
                                
                                
                            });
                            } else if(tipo_mov.equals("C") && prod_stato.equals("F")) {
                               // Only the certification fields come from these locals. The UI task
                               // below reads num_prot, ente_cert and data_ido, which came from the
                               // same record.
                               String num_prots = rec.getString("num_prot_ido");
           final                    String ente_certs = rec.getString("ente_cert");
                                 String data_idos = rec.getString("data_ido").replace("null","");
                             boolean relbool=   false;
                             // For incoming rows, the vessel line is marked from flg_invio_sian. A
                             // value of 1 marks it, and the value 0, which IFNULL supplies when
                             // the field is missing, leaves it unmarked.
                             if(Integer.parseInt(flg_invio_sian)==1) {
                               relbool=   true;
                             }
                             // qta still holds qta_mov unchanged here. Incoming quantities are
                             // positive, so no sign flip is needed, unlike the S/B branch.
                             double kg = 0.0;
                                                                            if (massa > 0 && massa < 99) {
                                                                                kg = FXMLDocumentController.util.MyMathRound(qta.doubleValue() * massa, 3);
                                                                            } else {

                                                                                kg = qta.doubleValue();

                                                                            }
                                                                            double L = qta.doubleValue();
                                                                            boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");

                                                                            if (KG_ROUNDUP) {

                                                                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                                                            }
                                                                              // A positive id means the movement points to a real
                                                                              // vessel row. An id of 0 means the movement went to
                                                                              // no vessel, so a line is built from the product
                                                                              // stock instead.
                                                                              if (Integer.parseInt(id_vaso) > 0) {   
                            lista_3.add(new ColumnTablePoolCompleta(Integer.parseInt(id_vaso), prodotto, prodottodescr, codice_vaso, descr_vaso,
                                                    giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3),
                                                    relbool, "","",null, null,cod_prod_mx,"","",0.0,"","","","","","","","","",capacita  ));
                                                                              } else {
                                                                                  // The loop keeps only the litres of the last element
                                                                                  // of the array. With an empty result, the stock
                                                                                  // shown stays 0.0.
                                                                                  JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                                                                  double giacenza_back = 0.0;
                                                                                  for (int j = 0; j < ar.length(); j++) {

                                                                                      JSONObject obj = ar.getJSONObject(j);
                                                                                      giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);

                                                                                  }
                                                                                  // For the line with no vessel, the movement id
                                                                                  // stands in the vessel id column, and the kg column
                                                                                  // holds the raw quantity with no density applied.
                                                                                  // Because the id is a movement id, it can collide
                                                                                  // with a real vessel id in lista_3.
                                                                                  lista_3.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr,"", "",
                                                                                        giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,  FXMLDocumentController.util.MyMathRound(litri, 3),FXMLDocumentController.util.MyMathRound(qta.doubleValue(), 3),
                                                                                      false, "","",null, null,cod_prod_mx,"","",0.0,"","","","","","","","","",0.0  ));
                                                                              }

                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    editText_prodotto3.setText(prodotto);
                                    editText_prodottodescr3.setText(descrizione);
                                    editText_igp3.setText(percigp);
                                    editText_titoloalcoltot3.setText(titolo_alcol_tot);
                                      editText_titoloalcolpot3.setText(titolo_alcol_pot);    
                                      editText_titoloalcoleff3.setText(titolo_alcol_eff);
                                      editText_altrevarieta3.setText(altre_varieta);
                                       // An empty ente_cert selects the first, blank choice.
                                       // Otherwise the choice is matched on the id from the query
                                       // together with the description.
                                       if(ente_cert.equals("")) {
                                                                     cmbx_entecert3.getSelectionModel().selectFirst();
                                                                } else {
                                                                       CodiceDescrizioneComboBox we = new CodiceDescrizioneComboBox(id_ente+"",ente_cert);
                                                                       if(we!=null)
                                                                    cmbx_entecert3.getSelectionModel().select(we);
                                                                   }
                                                                  
                                      editText_numprot3.setText(num_prot);
                                      // data_ido must be ISO yyyy-MM-dd text here. Any other text
                                      // throws DateTimeParseException on the FX thread, where it
                                      // is not caught.
                                      if(!data_ido.equals("")) {
                                      cmbx_datacert3.setValue(LocalDate.parse(data_ido));
                                          } else {
                                          cmbx_datacert3.setValue(null);
                                          }
                                      if(!tenore_zucchero.equals("")) {
                                                              CodiceDescrizione ert = new CodiceDescrizione(tenore_zucchero,descr_tenore_zucchero.replace("null",""));
                                                              if(ert!=null)
                                                               cmbx_tenorezucchero3.getSelectionModel().select(ert);
                                                         } else {
                                                             cmbx_tenorezucchero3.getSelectionModel().selectFirst();
                                                         }
                                      if(!trattamenti.equals("")) {
                                                              CodiceDescrizione ert = new CodiceDescrizione(trattamenti,descr_trattamenti.replace("null",""));
                                                              if(ert!=null)
                                                               cmbx_trattamenti3.getSelectionModel().select(ert);
                                                         } else {
                                                             cmbx_trattamenti3.getSelectionModel().selectFirst();
                                                         }
                                }
                            });
                        
                            }
                
                            } catch (JSONException ex) {
                                // wd must have been set before this call. If wd is null, a JSON
                                // error inside the loop throws NullPointerException instead of
                                // reporting the error. The return also stops processing of later
                                // rows, so flag_modifica stays false.
                                wd.labelWord="#ERR:"+ex.toString();
                                       return;
                            } catch (ParseException ex) {
                                Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            
                            
                        }
                        
                       // This flag is set only after every row has been read without a JSON error,
                       // so it signals a complete load. A row skipped because of a ParseException
                       // still counts as loaded.
                       flag_modifica = true;
                         
            } else {
                // The server's error text is passed on unchanged. It already contains "#ERR:", so
                // the label shows the marker twice.
                wd.labelWord="#ERR:"+data_select;
                            return;
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord="#ERR:"+ex.toString();
                       return;
        }
            
        
    }
    
}
