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
import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabTAGLController implements Initializable {

        
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextArea note;
    
    @FXML public TextField editText_prodotto2;
    @FXML public TextField editText_prodottodescrizione2;
    @FXML public TextField editText_percigp2;
    @FXML public TextField editText_titolo_alcol_tot2;
    @FXML public TextField editText_titolo_alcol_eff2;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero2;
    @FXML public TextField editText_nprotidoneita2;
    @FXML public DatePicker dtp_dataidoneita2;
    @FXML
    public ComboBox<CodiceDescrizioneComboBox> cmbx_entecertificatore;
    public boolean flag_modifica=false;
    boolean KG_ROUNDUP=false;
    WorkIndicatorDialog wd=null;
    
    
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2= FXCollections.observableArrayList();
    int idRowSelected=0;

    /**
     * Loads the stored operation with the given row id and fills the form
     * fields and the two vessel lists.
     *
     * @param rowID id of the selected operation
     * @throws JSONException If there is error in the JSON.
     */
    public void modifica(int rowID) throws JSONException{
       try
       {

           HashMap lis = FXMLDocumentController.util.getParameters();
           String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
           String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
           String MEXAL_PRODUZIONE= lis.get("MEXAL_PRODUZIONE").toString();
           boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
    
           resetta();
           
           idRowSelected=rowID;
           int id_mov=0;
           
           List<String> tipoSQL = new ArrayList<>();
           List<String> strSQL = new ArrayList<>();
           List<Integer> lenghtBidimensionalArray = new ArrayList<>();
           List<Boolean> lastID = new ArrayList<>();
           String str = "";
           String data_select = "";
           String[][] tipo_ins = null;
           String[][] valore = null;
           String ente_cert_vecchio="";
           
           
           
        javafx.application.Platform.runLater(new Runnable() {
            @Override
            public void run() {

                try {
                    setIdSIAN(idRowSelected);
                } catch (JSONException ex) {
                    Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        
           

        tipoSQL = new ArrayList<>();
        strSQL = new ArrayList<>();
        lenghtBidimensionalArray = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        
        tipoSQL.add("selectRS");
        
        
	String strs ="";
        strs=" DROP TEMPORARY TABLE IF EXISTS table_base;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_sopraint;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_sopramezzo;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_sottomez;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_asopra;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_bsopra;\n"
                        + " \n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_intb;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_intbsopra;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_intbjoin;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_intbjoins;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_bsotto;\n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_bsottojoin;\n"
                        + " \n"
                        + " DROP TEMPORARY TABLE IF EXISTS table_final;\n "
                        + "\n"
                        +"CREATE TEMPORARY TABLE IF NOT EXISTS table_base(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n"+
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
"ente_cert VARCHAR(255),\n" +"id_ente BIGINT(20)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sopraint(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n"+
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
"giacenza DECIMAL(18,5)\n"+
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
"\n" +"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsopra(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n"+
"codice_vaso VARCHAR(60),\n" +
"totale_giacenza DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_final(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n"+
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
"\n"+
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
"ORDER BY c.cod_tipo_vino);\n"+
"INSERT INTO table_sopraint(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,\n" +
"a.descr_vaso,a.capacita,IF(a.giacenza=0,'',a.cod_tipo_vino) AS cod_tipo_vino,a.giacenza,num_prot_ido,data_ido,ente_cert \n" +
"FROM table_base AS a\n"+
"GROUP BY codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert);\n" +
"INSERT INTO table_sopramezzo (SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,num_prot_ido,data_ido,ente_cert,a.giacenza \n" +
"FROM table_sopraint AS a );\n" +
"INSERT INTO table_sottomez(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n" +
"FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n" +
"WHERE a.num_prot_ido<>'' AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente=''"+" \n" +

"GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n" +
"INSERT INTO table_sottomezjoin(\n" +
"SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n" +
"FROM c_movimenti AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'"+" GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n" +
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
"LEFT JOIN table_bsopra AS b ON a.codice_vaso=b.codice_vaso);\n"
                    +"\n"
                    +"\n"
                    +"\n"
                    +"CREATE TEMPORARY TABLE IF NOT EXISTS table_intb(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n"+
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
"flg_gruppo INT(1),\n"+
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
"\n" +"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsottojoin(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n"+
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
"ON table_bsotto (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n"+
"\n" +
"INSERT INTO table_intb(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
" FROM gen_vasi_vinari_ana AS a \n" +
" LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
" LEFT JOIN c_movimenti AS c ON b.id_mov=c.id \n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM +"' AND a.flg_gruppo=1 \n" +
" GROUP BY a.codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert);\n" +
"INSERT INTO table_intbsopra(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
" FROM  table_intb AS a );\n" +
" INSERT INTO table_intbjoin(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.num_prot_ido<>'' AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente=''"+"  \n" +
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
"LEFT JOIN table_bsottojoin AS b ON a.codice_vaso=b.codice_vaso);\n"
                    +"\n"
                    +"\n"
                   + " \n" 
                        + "  DROP TEMPORARY TABLE IF EXISTS tb_movvasi;\n"+
"\n"+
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
"GROUP BY c.id,d.codice_vaso,d.azienda,d.sotto_az,d.icqrf,d.cod_committente);\n"+
"\n"
                        +"\n"
                        +"\n"
                        + "DROP TEMPORARY TABLE IF EXISTS tb_vs;\n"
                        + "CREATE TEMPORARY TABLE IF NOT EXISTS tb_vs(\n"
                        + "cancellato_reale VARCHAR(255),\n"
                        + "flg_gruppo INT(1),\n"
                        + "residuo DECIMAL(22,4),\n"
                        + "totale_giacenza DECIMAL(22,4),\n"
                        + "cod_committente VARCHAR(10),\n"
                        + "azienda VARCHAR(10),\n"
                        + "sotto_az VARCHAR(15),\n"
                        + "id BIGINT(20),\n"
                        + "codice_vaso VARCHAR(50),\n"
                        + "tipo_vaso VARCHAR(10),\n"
                        + "descr_vaso VARCHAR(220),\n"
                        + "capacita DOUBLE,\n"
                        + "cod_tipo_vino VARCHAR(255),\n"
                        + "giacenza DECIMAL(22,4),\n"
                        + "num_prot_ido VARCHAR(100),\n"
                        + "data_ido VARCHAR(255),\n"
                        + "ente_cert VARCHAR(100)\n"
                        + ");\n"
                        + "INSERT INTO tb_vs(\n"
                        + "SELECT  a.cancellato_reale,a.flg_gruppo,a.residuo,a.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,\n"
                        + "a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n"
                        + "FROM table_final AS a \n"
                        + "  GROUP BY id  HAVING codice_vaso<>'@VASOWBS@' AND (cancellato_reale='' OR cancellato_reale='false' OR ISNULL(cancellato_reale))\n"
                        + ");\n"
                        
            + "SELECT IFNULL(h.id,0) AS id_ente,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,\n" +
"a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,\n" +
"b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,\n" +
"b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,bb.flg_invio_sian,bb.codice_vaso,bb.tipo_vaso,\n" +
"bb.descr_vaso,bb.capacita,bb.qta_mov,cc.residuo,cc.totale_giacenza,cc.cancellato_reale,cc.flg_gruppo,IFNULL(cc.id,0) AS id_vaso\n" +

"FROM c_operazioni AS a \n" +
"LEFT JOIN c_movimenti AS b ON b.id_oper=a.id \n" +
"LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda \n" +
"AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf \n" +
"LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE \n" +
"LEFT JOIN ente_certificatore AS h ON b.ente_cert=h.descrizione AND a.azienda=h.azienda \n" +
"LEFT JOIN tb_movvasi AS bb ON b.id=bb.id_mov\n" +
"LEFT JOIN tb_vs AS cc ON bb.id=cc.id\n" +
"WHERE a.id="+this.idRowSelected+" AND z.azienda='"
				+ FXMLDocumentController.GLOBAL_AZIENDA + "' AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF
				+ "' AND z.cod_committente='" +FXMLDocumentController.GLOBAL_CODCOMM+"' ";
        
            
            
        
        strSQL.add(strs);    
        str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null, lastID, null);
	data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            if (data_select.contains("#ERR:") == false) {
                
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
           
                int ls=0;
                for (int i = 0; i < arrayJson.length(); i++) {

                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        final String tipo_mov = rec.getString("tipo_mov");
                        final String prod_stato = rec.getString("prod_stato");
                        final String descrizione=rec.getString("descrizione");
                        final String cod_prod_mx=rec.getString("cod_prod_mx");
                        final String descr_tenore_zucchero=rec.getString("descr_tenore_zucchero");
                        final String percigp=rec.getString("perc_igp");
                        Double qta = rec.getDouble("qta");
                        Double qta_mov=rec.getDouble("qta_mov");
                        Double litri=rec.getDouble("litri");
                        final Integer invio_sian_operazione = rec.getInt("invio_sian_operazione");
                        final String titolo_alcol_pot=rec.getString("titolo_alcol_pot");
                        final String titolo_alcol_tot=rec.getString("titolo_alcol_tot");
                        final String titolo_alcol_eff=rec.getString("titolo_alcol_eff");
                        id_mov=rec.getInt("id");
                        String atto_certificato = rec.getString("sian_atto_certificato");
                        String data_oper=rec.getString("data_oper");
                        final String prodotto = rec.getString("cod_tipo_vino");
                        final String prodottodescr=rec.getString("descrizione");
                        final Double massa=rec.getDouble("sian_massa_volumica");
                       
                         final String tenore_zucchero=rec.getString("tenore_zucchero");
                           
                       String cod_esonero_deroga = rec.getString("cod_esonero_deroga");
                  String data_doc_giustificativo=rec.getString("data_doc_giustificativo").replace("null","");
                  String numero_doc_giustificativo = rec.getString("numero_doc_giustificativo").replace("null","");
               final String note = rec.getString("note").replace("null","");
               String specieProdotto=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
               String umProdotto=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(specieProdotto);
               BigDecimal qta_=new BigDecimal(qta_mov);  
                        double capacita=rec.getDouble("capacita");
                        
                        double giacenza=new BigDecimal(rec.get("totale_giacenza").toString()).doubleValue();
                        double residuo=new BigDecimal(rec.get("residuo").toString()).doubleValue();
                        final String id_vaso=rec.get("id_vaso").toString();
                        final String codice_vaso=rec.get("codice_vaso").toString();
                        final String descr_vaso=rec.get("descr_vaso").toString();
                        final String flg_invio_sian=rec.get("flg_invio_sian").toString();
                        
                        
                       this.note.setText(note);
                        
                        if(data_oper.equals("") ==false)
                        {
                            dtp_data.setValue(LocalDate.parse(data_oper));
                        }
                        //SCARICO VINO FERMO
                        if(tipo_mov.equals("S") && prod_stato.equals("B"))
                        {
                                boolean relbool = true;
                                // outgoing quantities are stored negative
                                qta_=qta_.multiply(new BigDecimal(-1));
                                 double kg=0;
                                 if(massa > 0 && massa<99)
                                 {
                                    kg=FXMLDocumentController.util.MyMathRound((qta_.doubleValue()*massa),3);
                                 }
                                 else
                                 {
                                     kg=qta_.doubleValue();
                                 }
                                
                                 double L=qta_.doubleValue();
                                 boolean KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");

                                if(KG_ROUNDUP==true){
                                    kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                }
                            
                            
                               
                               
                               CodiceDescrizione tf=null;
                               if(tenore_zucchero.equals("")==false )
                               {
                                    tf=new CodiceDescrizione(tenore_zucchero,descr_tenore_zucchero);
 
                               }
                                

                                String num_prots = rec.getString("num_prot_ido");
                                String ente_certs = rec.getString("ente_cert");
                                String data_idos = rec.getString("data_ido").replace("null","");
                               
                                Date dt = null;
                                if(data_idos.equals("")==false)
                                {
                                     dt = FXMLDocumentController.util.parseStringToDate(data_idos.replace("-","/"));
                                }
                              
                                
                                CodiceDescrizione enter = null;
                                
                                
                                if(ente_certs.equals("")==false )
                                {
                                     enter = new CodiceDescrizione(FXMLDocumentController.ricerca.getIdFromEnteCert(ente_certs,FXMLDocumentController.GLOBAL_AZIENDA),ente_certs);
                                }
                                
                                
                                
                                lista_1.add(new ColumnTablePoolCompleta(Integer.parseInt(id_vaso), prodotto, prodottodescr,codice_vaso,descr_vaso,giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,tf,FXMLDocumentController.util.MyMathRound(L,3), FXMLDocumentController.util.MyMathRound(kg,3), relbool, "", num_prots, enter,dt,cod_prod_mx,"",""
                                ,0,"","","","","","","","","",capacita));

                        }
                        //CARICO VINO FERMO
                        else if(tipo_mov.equals("C") && prod_stato.equals("F"))
                        {
                            String num_prots = rec.getString("num_prot_ido");
                            String ente_certs = rec.getString("ente_cert");
                            String data_idos = rec.getString("data_ido").replace("null","");
                            boolean relbool = false;
                            
                            if(Integer.parseInt(flg_invio_sian)==1)
                            {
                                    relbool = true;
                            }
                            
                            
                            double kg=0;
                             if(massa > 0 && massa<99)
                             {
                                kg=FXMLDocumentController.util.MyMathRound((qta_.doubleValue()*massa),3);
                             }
                             else
                             {
                                 kg=qta_.doubleValue();
                             }

                             double L=qta_.doubleValue();
                             boolean KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");

                            if(KG_ROUNDUP==true){
                                kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                            }
                            
                            if(Integer.parseInt(id_vaso)>0 )
                            {
                            
                                
                            lista_2.add(new ColumnTablePoolCompleta(Integer.parseInt(id_vaso), prodotto, prodottodescr,codice_vaso,descr_vaso,giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3), FXMLDocumentController.util.MyMathRound(kg,3), relbool, "","",null,null,cod_prod_mx,"",""
                            ,0,"","","","","","","","","",capacita));
                         
                            
                           }
                            else
                            {
                                // no vessel: use the product's current stock instead
                                JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
                                double giacenza_back=0;
                                for(int j=0; j<ar.length(); j++){
                                     JSONObject obj=ar.getJSONObject(j);
                                     giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                }
                                
                                
                                lista_2.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr,"","",giacenza_back, 0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(litri,3), FXMLDocumentController.util.MyMathRound(qta_.doubleValue(),3), false, "","",null,null,cod_prod_mx,"",""
                            ,0,"","","","","","","","","",0));
                            
                            }
                            
                            
                             Platform.runLater(new Runnable() {

                                @Override
                                public void run() {
                                    
                                    editText_prodotto2.setText(prodotto);
                                    editText_prodotto2.setEditable(false);
                                    editText_prodottodescrizione2.setText(descrizione);
                                    editText_percigp2.setText(percigp);
                                    editText_titolo_alcol_tot2.setText(titolo_alcol_tot);
                                    editText_titolo_alcol_eff2.setText(titolo_alcol_eff);
                                    CodiceDescrizione tf=null; 
                                    if(tenore_zucchero.equals("")==false )
                                    {
                                        tf=new CodiceDescrizione(tenore_zucchero,descr_tenore_zucchero);
                                        cmbx_tenorezucchero2.getSelectionModel().select(tf);
                                    }
                                    else
                                    {
                                        cmbx_tenorezucchero2.getSelectionModel().selectFirst();
                                    }
                                    if(ente_certs.equals("")==true)
                                    {
                                        cmbx_entecertificatore.getSelectionModel().selectFirst();
                                    }
                                    else
                                    {
                                        try {
                                       
                                            CodiceDescrizioneComboBox we = new CodiceDescrizioneComboBox(FXMLDocumentController.ricerca.getIdFromEnteCert(ente_certs,FXMLDocumentController.GLOBAL_AZIENDA),ente_certs);
                                            if(we!=null){
                                                cmbx_entecertificatore.getSelectionModel().select(we);
                                            }
                                            
                                        } catch (JSONException ex) {
                                            Logger.getLogger(TabTAGLController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                        
                                    }
                                    editText_nprotidoneita2.setText(num_prots);
                                    if(data_idos.equals("")==false)
                                    {
                                        dtp_dataidoneita2.setValue(LocalDate.parse(data_idos));
                                    }
                                    else
                                    {
                                        dtp_dataidoneita2.setValue(null);
                                    }
                                    
                                }
                                
                            });
                            
                            
                        }
                        
                      
                    } catch (JSONException | ParseException ex) {
                        wd.labelWord="#ERR:"+ex.toString();
                    }
                    
                }
                
                flag_modifica=true;
            }
            else
            {
                wd.labelWord = "#ERR:" + data_select;
            }
                
               
           
       }
       catch(IOException | URISyntaxException | JSONException ex)
       {
           wd.labelWord="#ERR:"+ex.toString();
       }
    
    }
}
