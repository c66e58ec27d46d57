package vin.mvv;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import org.json.JSONException;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableOperazioneMVV;
import vin.Class.ColumnTablePoolCompletaMVV;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;
import vin.controller.StampaMovimentiController;

public class MVV_OperazioneController implements Initializable {

    @FXML
    private TableView<ColumnTableOperazioneMVV> table_operazioni;
    @FXML
    private JFXTextField editText_icqrf_lsped;
    @FXML
    private JFXTextField editText_icqrf_dest;
    @FXML
    private JFXTextField editText_icqrf_vend;
    @FXML
    private JFXTextField editText_icqrf_acq;
    @FXML
    private JFXTextField editText_icqrf_trasp;
    @FXML
    private JFXTextField editText_codice_lsped;
    @FXML
    private JFXTextField editText_indirizzo_lsped;
    @FXML
    private JFXTextField editText_cap_lsped;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_lsped;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_lsped;
    @FXML
    private JFXTextField editText_codfiscpiva_lsped;
    @FXML
    private JFXTextField editText_codice_dest;
    @FXML
    private JFXTextField editText_cognome_dest;
    @FXML
    private JFXTextField editText_ragsoc_dest;
    @FXML
    private JFXTextField editText_codfiscpiva_dest;
    @FXML
    private JFXTextField editText_indirizzo_dest;
    @FXML
    private JFXTextField editText_cap_dest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_dest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_dest;
    @FXML
    private JFXTextField editText_codice_ldest;
    @FXML
    private JFXTextField editText_cognome_ldest;
    @FXML
    private JFXTextField editText_codfiscpiva_ldest;
    @FXML
    private JFXTextField editText_indirizzo_ldest;
    @FXML
    private JFXTextField editText_cap_ldest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_ldest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_ldest;
    @FXML
    private JFXTextField editText_icqrf_ldest;
    @FXML
    private JFXTextField editText_codice_acq;
    @FXML
    private JFXTextField editText_cognome_acq;
    @FXML
    private JFXTextField editText_codfiscpiva_acq;
    @FXML
    private JFXTextField editText_indirizzo_acq;
    @FXML
    private JFXTextField editText_cap_acq;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_acq;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_acq;
    @FXML
    private JFXTextField editText_codice_vend;
    @FXML
    private JFXTextField editText_cognome_vend;
    @FXML
    private JFXTextField editText_codfiscpiva_vend;
    @FXML
    private JFXTextField editText_indirizzo_vend;
    @FXML
    private JFXTextField editText_cap_vend;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_vend;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_vend;
    @FXML
    private JFXTextField editText_codice_trasp;
    @FXML
    private JFXTextField editText_cognome_trasp;
    @FXML
    private JFXTextField editText_codfiscpiva_trasp;
    @FXML
    private JFXTextField editText_indirizzo_trasp;
    @FXML
    private JFXTextField editText_cap_trasp;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_trasp;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_trasp;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_tipoprodotto_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, Double> column_qta_kg_ve12;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_numimballi_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_umcapacita_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, String> column_capacitaimb_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, CodiceDescrizione> column_codicen_im;
    @FXML
    private TableColumn<ColumnTablePoolCompletaMVV, Double> column_qtalotto_im;
    @FXML
    private JFXTextField editText_autoritacomp;
    @FXML
    private JFXTextField editText_seed;
    @FXML
    private JFXTextField editText_seeddest;
    @FXML
    private JFXTextField editText_numeroidentificativodraft;
    @FXML
    private JFXTextField editText_numeromvvcartaceo;
    @FXML
    private JFXDatePicker dtp_datamvvcartaceo;
    @FXML
    private JFXCheckBox check_peceemergenza;

    JasperReport jasperReport = new JasperReport();
    int idRowSelected = 0;
    boolean flag_modifica = false;
    List<String> docsMX = new ArrayList<String>();

    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;

    WorkIndicatorDialog wd = null;
    boolean INVIO_SOGG_MVV = false;
    @FXML
    private Tab editText_fronte_autorita;
    @FXML
    private TableColumn<?, ?> column_qta_kg_ve1;

    @FXML
    void btnPulisciAcquirente(ActionEvent event) {
	editText_cap_acq.setText("");
	editText_codfiscpiva_acq.setText("");
	editText_codice_acq.setText("");
	editText_cognome_acq.setText("");
	editText_icqrf_acq.setText("");
	editText_indirizzo_acq.setText("");
	cmbx_comuneistat_acq.getSelectionModel().selectFirst();
	cmbx_provincia_acq.getSelectionModel().selectFirst();
    }

    private String selectStampa(String id) {

	String ret = "SELECT  0 AS densita, "
		+ "a.lsped_indirizzo,a.lsped_codice,a.lsped_cap,a.lsped_stato,a.lsped_provincia,a.lsped_cuaa,a.lsped_nome,a.lsped_cognome,a.lsped_ragsoc,a.lsped_tipo,a.lsped_tipopers,a.lsped_icqrf,a.lsped_statosoggetto,"
		+ "a.lsped_comune,a.flag_33,a.rimorchio_targa,a.flag_29,a.dest_codice,a.ldest_codice,a.vend_codice,a.acq_codice,a.trasp_codice,a.tipologia_mezzo,mezzo_targa,cond_nome,cond_cognome,causale_trasporto,altre_info,a.note_altreinfo,"
		+ "data_trasporto,note_ulteriori,dest_email,cond_email,tipo_cert,stato_cert,lingua_cert,flag_ue,flag_invio,b.prodotto,b.titolo_alcoltot,b.titolo_alcolpot,b.titolo_alcoleff,b.tenore_zucchero,b.num_colli,b.numero_imballi,b.codice_nomenclatura,b.qta,b.um_imballi,b.capacita_imballi,"
		+ "b.data_cert,b.num_prot,b.ente_cert,b.gg_invecchiamento,b.lotto,b.codice_vasca,b.percigp,b.um,b.tipo_prodotto"
		+ " FROM mvv_testata AS a"
		+ " LEFT JOIN mvv_corpo AS b ON a.id=b.id_testata"
		+ " WHERE a.id='" + id + "'";

	return ret;
    }

    private String selectStampaPEC(String id) {

    String ret = 
      "SELECT  "
      + "IFNULL(azie.indirizzo,'') AS sped_indirizzo,IFNULL(azie.ragsoc,'') AS sped_ragsoc,'' AS sped_citta,\n"
      + "IFNULL(IF(azie.piva='',azie.codfisc,azie.piva),'') AS sped_piva,'' AS sped_seed,\n"
      + "a.lsped_indirizzo,a.lsped_codice,\n"
      + "IFNULL(CONCAT(lsped_comune.Descrizione,' ',lsped_province.Siglaautomobilistica,' ',a.lsped_cap,' ',lsped_st.name),'') AS lsped_citta,\n"
      + "a.dest_ragsoc,a.dest_cuaa AS dest_piva,a.dest_indirizzo,\n"
      + "IFNULL(CONCAT(dest_comune.Descrizione,' ',dest_province.Siglaautomobilistica,' ',a.dest_cap,' ',dest_st.name),'') AS dest_citta,\n"
      + "a.dest_ragsoc,a.dest_cuaa AS dest_piva,a.dest_indirizzo,'' AS dest_seed,\n"
      + "IFNULL(CONCAT(ldest_comune.Descrizione,' ',ldest_province.Siglaautomobilistica,' ',a.ldest_cap,' ',ldest_st.name),'') AS ldest_citta,\n"
      + "a.ldest_ragsoc,a.ldest_cuaa AS ldest_piva,a.ldest_indirizzo,'' AS ldest_seed,\n"
      + "a.trasp_ragsoc,a.trasp_cuaa AS trasp_piva,a.trasp_indirizzo,\n"
      + "IFNULL(CONCAT(trasp_comune.Descrizione,' ',trasp_province.Siglaautomobilistica,' ',a.trasp_cap,' ',trasp_st.name),'') AS trasp_citta,\n"
      + "IFNULL(CONCAT(a.cond_cognome,' ',a.cond_nome),'') AS trasp_conducente,'' AS autorita_comp, IFNULL(caus.descrizione,'') AS causale_mov,\n"
      + "mezzo_targa AS targa,a.rimorchio_targa AS targa_rimorchio,\n"
      + "altre_info,data_trasporto AS data_iniziotrasp,'' AS ora_partenza,"
      + "b.codice_nomenclatura AS codice_cn,\n"
      + "b.prodotto,c.sian_cat_prodotto AS codice_categoria,tipoprod.descr_tipo_prod,b.titolo_alcoltot AS titolo_tot,b.titolo_alcoleff,b.titolo_alcolpot,\n"
      + "b.num_colli AS ncolli,b.numero_imballi AS nimb,\n"
      + "IF(b.qta<0,b.qta*-1,b.qta) AS quantita,b.capacita_imballi,IFNULL(b.data_cert,'') AS data_cert,b.num_prot AS num_protocollo,b.lotto,b.um"
      + " , sian_cod_zona_viticola AS codice_zonavit,"
      + "\nIF(c.sian_massa_volumica=0,'',c.sian_massa_volumica) AS densita,c.sian_pratiche_eno AS codice_opervit,\n"
      + "CONCAT(\n"
      + "IFNULL(IF(IFNULL(statofisico.DESCRIZIONE,'')='','',statofisico.DESCRIZIONE),''),\n"
      + "IFNULL(IF(IFNULL(categoria.DESCRIZIONE,'')='','',CONCAT(',',categoria.DESCRIZIONE)),''),\n"
      + "IFNULL(IF(IFNULL(c.sian_annata,'')='','',CONCAT(',',c.sian_annata)),''),\n"
      + "IFNULL(IF(IFNULL(attocert.DESCRIZIONE,'')='','',CONCAT(',',TRIM(attocert.DESCRIZIONE))),''),\n"
      + "IFNULL(IF(IFNULL(classificazione.DESCRIZIONE,'')='','',CONCAT(',',TRIM(classificazione.DESCRIZIONE))),''),\n"
      + "IFNULL(IF(IFNULL(dopigp.Descrizione,'')='','',CONCAT(',',dopigp.Descrizione)),''),\n"
      + "IFNULL(IF(IFNULL(colore.DESCRIZIONE,'')='','',CONCAT(',',colore.DESCRIZIONE)),''),\n"
      + "IFNULL(IF(IFNULL(prov.DESCRIZIONE,'')='','',CONCAT(',','Provenienza:',prov.DESCRIZIONE)),''),\n"
      + "IFNULL(IF(IFNULL(bio.DESCRIZIONE,'')='','',CONCAT(',','Biologico:',bio.DESCRIZIONE)),''),\n"
      + "IFNULL(IF(IFNULL(b.num_prot,'')='','',CONCAT(',',b.num_prot,' ',data_cert)),''),\n"
      + "IFNULL(IF(IFNULL(b.lotto,'')='','',CONCAT(',L.:',' ',b.lotto)),''),\n"
      + "IFNULL(IF(IFNULL(b.capacita_imballi,'')='','',CONCAT(',Cap.imballo:',' ',b.capacita_imballi)),'')\n"
      + ") AS designazione,\n"
      + "mezzot.descrizione AS mezzo,\n"
      + "IFNULL(numero_identificativolocaledraft,'') AS numero_mvv \n"
      + "FROM v01.mvv_testata AS a \n"
      + "LEFT JOIN v01.mvv_corpo AS b ON a.id=b.id_testata \n"
      + "LEFT JOIN v01.gen_tipo_vino_ana AS c ON b.prodotto=c.codice AND a.azienda=c.azienda \n"
      + "AND a.sotto_az=c.sotto_az AND a.icqrf=c.icqrf AND a.cod_committente=c.cod_committente \n"
      + "LEFT JOIN v01.sian_t_paesiiso AS lsped_st ON a.lsped_stato=lsped_st.ISO3166_1_numeric\n"
      + "LEFT JOIN v01.sian_t_istat_comuni AS lsped_comune ON a.lsped_provincia=lsped_comune.CodiceProvincia AND a.lsped_comune=lsped_comune.CodiceComune\n"
      + "LEFT JOIN v01.sian_t_istat_province AS lsped_province ON a.lsped_provincia=LPAD(lsped_province.CodiceProvincia,3,'0')\n"
      + "LEFT JOIN v01.sian_t_paesiiso AS dest_st ON a.dest_stato=dest_st.ISO3166_1_numeric\n"
      + "LEFT JOIN v01.sian_t_istat_comuni AS dest_comune ON a.dest_provincia=dest_comune.CodiceProvincia AND a.dest_comune=dest_comune.CodiceComune\n"
      + "LEFT JOIN v01.sian_t_istat_province AS dest_province ON a.dest_provincia=LPAD(dest_province.CodiceProvincia,3,'0')\n"
      + "LEFT JOIN v01.sian_t_paesiiso AS ldest_st ON a.ldest_stato=ldest_st.ISO3166_1_numeric\n"
      + "LEFT JOIN v01.sian_t_istat_comuni AS ldest_comune ON a.ldest_provincia=ldest_comune.CodiceProvincia AND a.ldest_comune=ldest_comune.CodiceComune\n"
      + "LEFT JOIN v01.sian_t_istat_province AS ldest_province ON a.ldest_provincia=LPAD(ldest_province.CodiceProvincia,3,'0')\n"
      + "LEFT JOIN v01.sian_t_paesiiso AS trasp_st ON a.trasp_stato=trasp_st.ISO3166_1_numeric\n"
      + "LEFT JOIN v01.sian_t_istat_comuni AS trasp_comune ON a.trasp_provincia=trasp_comune.CodiceProvincia AND a.trasp_comune=trasp_comune.CodiceComune\n"
      + "LEFT JOIN v01.sian_t_istat_province AS trasp_province ON a.trasp_provincia=LPAD(trasp_province.CodiceProvincia,3,'0')\n"
      + "LEFT JOIN v01.mvv_causalemt AS caus ON a.causale_trasporto=caus.codice\n"
      + "LEFT JOIN v01.mvv_tipoprodotto AS tipoprod ON b.tipo_prodotto=tipoprod.cod_tipo_prod\n"
      + "LEFT JOIN v01.sian_t_stato_fisico AS statofisico ON c.sian_cod_stato_fisico=statofisico.CODICE\n"
      + "LEFT JOIN v01.sian_t_categoria AS categoria ON c.sian_cat_prodotto=categoria.CODICE\n"
      + "LEFT JOIN v01.sian_t_classificazione AS classificazione ON c.sian_classificazione=classificazione.CODICE\n"
      + "LEFT JOIN v01.sian_t_atto_certificato AS attocert ON c.sian_atto_certificato=attocert.CODICE\n"
      + "LEFT JOIN v01.sian_t_provenienza AS prov ON c.sian_paese=prov.CODICE\n"
      + "LEFT JOIN v01.sian_t_dopigp AS dopigp ON c.sian_codice_dop_igp=dopigp.Codice AND dopigp.progressivo='' \n"
      + "LEFT JOIN v01.sian_t_colore AS colore ON c.sian_colore=colore.CODICE\n"
      + "LEFT JOIN v01.sian_t_biologico AS bio ON c.sian_biologico=bio.CODICE\n"
      + "LEFT JOIN mxdbr.azie_ana AS azie ON a.azienda=azie.azienda\n"
      + "LEFT JOIN v01.mvv_mezzot AS mezzot ON a.tipologia_mezzo=mezzot.codice\n"
      + "WHERE a.id=" + id + " \n"
      + "GROUP BY b.id ";

	return ret;
    }

    private void gostampa(String id) throws IOException, JSONException {

	List<String> key = new ArrayList<>();
	List<Object> value = new ArrayList<>();
	int tipoStampa = 1;

	int tipoStampa2 = 0;
	String stato_fisico = "";
	String nomeFileJRXML = "";
	String alladata = "";
	String strWHERE = "";

	strWHERE = selectStampaPEC(id);
	key.add("QUERY");
	value.add(strWHERE);

	if (tipoStampa2 == 0) {
	    nomeFileJRXML = "mvvpec.jrxml";
	} else if (tipoStampa2 == 1) {
	    nomeFileJRXML = "mvvpec.jrxml";
	}
	String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");

	// the server builds the report and returns the name of the file to download
	String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
	FXMLDocumentController.util.downloadFileTemp(nomeFile);

    }
    
    @FXML
    void btnStampaMVV(ActionEvent event) {
	
	wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
	wd.addTaskEndNotification(result -> {
	    System.out.println(result);
	    wd = null;
	});
	
	wd.exec("123", inputParam -> {
	    try {
		ColumnTableOperazioneMVV oper = table_operazioni.getSelectionModel().getSelectedItem();
		if (oper != null) {
		    gostampa(oper.getColumn_id()+"");
		}
	    } catch (Exception ex) {
		Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
	    }
	    return 1;
	});
	
    }

    @FXML
    void btnPulisciDest(ActionEvent event) {
	editText_cap_dest.setText("");
	editText_codfiscpiva_dest.setText("");
	editText_codice_dest.setText("");
	editText_cognome_dest.setText("");
	editText_icqrf_dest.setText("");
	editText_indirizzo_dest.setText("");
	editText_ragsoc_dest.setText("");
	cmbx_comuneistat_dest.getSelectionModel().selectFirst();
	cmbx_provincia_dest.getSelectionModel().selectFirst();
    }

    @FXML
    void btnPulisciLDest(ActionEvent event) {
	editText_cap_ldest.setText("");
	editText_codfiscpiva_ldest.setText("");
	editText_codice_ldest.setText("");
	editText_cognome_ldest.setText("");
	editText_icqrf_ldest.setText("");
	editText_indirizzo_ldest.setText("");
	cmbx_comuneistat_ldest.getSelectionModel().selectFirst();
	cmbx_provincia_ldest.getSelectionModel().selectFirst();
    }

    @FXML
    void btnPulisciLSped(ActionEvent event) {
	editText_cap_lsped.setText("");
	editText_codfiscpiva_lsped.setText("");
	editText_codice_lsped.setText("");
	editText_icqrf_lsped.setText("");
	editText_indirizzo_lsped.setText("");
	cmbx_comuneistat_lsped.getSelectionModel().selectFirst();
	cmbx_provincia_lsped.getSelectionModel().selectFirst();
    }

    @FXML
    void btnPulisciTrasp(ActionEvent event) {
	editText_cap_trasp.setText("");
	editText_codfiscpiva_trasp.setText("");
	editText_codice_trasp.setText("");
	editText_cognome_trasp.setText("");
	editText_icqrf_trasp.setText("");
	editText_indirizzo_trasp.setText("");
	cmbx_comuneistat_trasp.getSelectionModel().selectFirst();
	cmbx_provincia_trasp.getSelectionModel().selectFirst();
    }

    @FXML
    void btnPulisciVenditore(ActionEvent event) {
	editText_cap_vend.setText("");
	editText_codfiscpiva_vend.setText("");
	editText_codice_vend.setText("");
	editText_cognome_vend.setText("");
	editText_icqrf_vend.setText("");
	editText_indirizzo_vend.setText("");
	cmbx_comuneistat_vend.getSelectionModel().selectFirst();
	cmbx_provincia_vend.getSelectionModel().selectFirst();
    }
}
