/*
 * Builds a wine stock inventory from filter controls (end date, product, vintage, DOP/IGP code,
 * organic, colour, zone and practice combos, physical state, quantity sign) and either charts it
 * or prints it. The chart action and the print action both read the selected toggles and text
 * fields and turn them into SQL fragments. Both pass those fragments to selectReportInventario,
 * which builds one grouped SELECT over the movements table. The chart path sends that query
 * through the shared server request helper and fills a bar chart and a pie chart. The print path
 * hands the query to a report template as a parameter and downloads the resulting file. initialize
 * must run first, because it creates the three toggle groups the actions cast from, picks the
 * defaults and loads the combo lists.
 */
package vin.controller;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;

/**
 * FXML Controller class
 */
public class StampaInventarioController implements Initializable
{
    
    @FXML
    private Label label_dalladata;
    
    @FXML
    private Label label_alladata;
    
    @FXML
    private Label label_prodotto;
    
    @FXML
    private Label label_annata;
    
    @FXML
    private Label label_coddopigp;
    
    @FXML
    private JFXRadioButton chk_imbo;
    
    @FXML
    private JFXRadioButton chk_sfuso;
    
    @FXML
    private JFXRadioButton chk_imbse;
    
    @FXML
    private JFXRadioButton chk_tutto;
    
    @FXML
    JFXRadioButton chk_standard;
    
    @FXML
    JFXRadioButton chk_estesa;
    
    @FXML
    JFXRadioButton chk_pdf;
    
    @FXML
    JFXRadioButton chk_xls;
    
    @FXML
    JFXRadioButton chk_qtaminore;
    
    @FXML
    JFXRadioButton chk_qtamaggiore;
    
    @FXML
    JFXRadioButton chk_qtauguale;
    
    @FXML
    JFXRadioButton chk_qtatutto;
    
    @FXML
    JFXRadioButton chk_precancellati;
    
   
    
    /**
     * Quantity-sign toggle group from FXML; the actions cast its selected toggle and call getText
     * on it directly, so one button must be selected before either action runs.
     */
    @FXML
    private ToggleGroup gruppoqta;
    
    
    @FXML
    private DatePicker dtp_dalladata;
    
    @FXML
    private DatePicker dtp_alladata;
    
    
    @FXML
    private JFXTextField editText_prodotto;
    
    @FXML
    private JFXTextField editText_annata;
    
   
    
    @FXML
    private HBox box_dopigp;
    
    
    
    @FXML
    private JFXTextField editText_coddopigp;
    

    
    @FXML
    private PieChart torta;
    
    /**
     * Raw BarChart. gografico fills it with one XYChart.Series whose name is the summed quantity.
     */
    @FXML
    private BarChart bar_chart;
    
    //Declarations:
    JasperReport jasperReport=new JasperReport();
    
    /**
     * Created in initialize and holding the five wine-type buttons; it stays null until then, so
     * both actions depend on initialize having run. Its selected button's text picks the
     * physical-state condition.
     */
    ToggleGroup groupTipoVino = null;
    /**
     * Holds the PDF and XLS buttons; the text "PDF" maps to tipoStampa 1 and anything else to 2,
     * and initialize selects XLS.
     */
    ToggleGroup groupTipoStampa = null;
    /**
     * Holds the Standard and extended buttons; any text other than "Standard" gives tipoStampa2 1,
     * which switches gostampa to the extended templates.
     */
    ToggleGroup groupTipoStampa2 = null;
    
    @FXML
    private Label label_coddopigp1;
    
    
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> btn_biologico;
    /**
     * Backing lists for the four filter combos. Each fill method clears its list and puts an entry
     * with empty code first, so choosing it yields an empty code and the matching SQL condition is
     * left out.
     */
    public ObservableList<CodiceDescrizioneComboBox> lista_bio=FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizioneComboBox> lista_zona=FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizioneComboBox> lista_colore=FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_pratiche=FXCollections.observableArrayList();
    
    @FXML
    private JFXRadioButton chk_imbsecon;
    
    @FXML
    private JFXRadioButton chk_qtatuttodivzero;
    
    @FXML
    private CheckBox chk_globale;
    
    @FXML
    private ToggleGroup gruppostato;
    
    
    @FXML
    private Label label_coddopigp11;

    @FXML
    private Label label_coddopigp111;

    @FXML
    private Label label_coddopigp1111;
    
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> btn_zona;

    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> btn_colore;


    @FXML
    private JFXComboBox<CodiceDescrizione> btn_pratiche;
    
   
    
    
    
  
    // Attributes
    WorkIndicatorDialog wd=null;

    /**
     * Empties the DOP/IGP field, so the next query built by selectReportInventario leaves out the
     * sian_codice_dop_igp condition.
     */
    @FXML
    void btnClearCodDop(ActionEvent event)
    {
        editText_coddopigp.setText("");
    }
    
  
    
    /**
     * Opens a modal lookup over sian_t_dopigp, pre-filled with the code already typed if there is
     * one, and writes the chosen code back into the field.
     */
    @FXML
    void btnSearchCodDop(ActionEvent event) throws JSONException, IOException
    {
        String codiced=editText_coddopigp.getText().trim();
        FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));

        Parent rootLayout=(Parent) loader.load();
        Scene scene = new Scene(rootLayout);
        Stage stage = new Stage();
        stage.setTitle("Codici Dop/IGP");
        stage.setScene(scene);

        SearchTableCodiceDescrizioneController controller = loader.getController();
        controller.setTable("sian_t_dopigp");
        
        if(!codiced.equals(""))
        {
            controller.setCodice(codiced);
            
        }
        
       
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
        // showAndWait blocks until the lookup window is closed, so the controller's code and
        // description below hold the user's final choice.
        stage.showAndWait();

        String codice=controller.getCodice();
        String desscrizione=controller.getDescrizione();
        
        
       
        // An empty code means nothing was picked, and the field keeps its previous text rather
        // than being cleared.
        if(!codice.equals(""))
        {
            editText_coddopigp.setText(codice);
        }
        
      
        
       
    }
    
    /**
     * Empties both charts right away, then runs gografico inside a WorkIndicatorDialog. Any
     * exception from gografico is only printed, and the task always reports 1.
     */
    @FXML
    void btnActionGrafico(ActionEvent event) throws JSONException
    {
       
        // setAll with no arguments replaces the series list with nothing, which removes the old
        // bars before the new query starts.
        bar_chart.getData().setAll();
        
        torta.getData().setAll(new PieChart.Data[0]);

        

        wd=new WorkIndicatorDialog(bar_chart.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd=null;
        });
        // The "123" input parameter is passed to exec but the lambda never reads it.
        wd.exec("123", inputParam -> 
        {
           
            try 
            {
                gografico();
            } 
            catch (Exception ex) 
            {
                System.out.println(ex.toString());
            }
            
            return 1;
        });
        
       
    }
    
    
    
    /**
     * Chart variant of the filter reading. It starts from ricerca.getDallaDataInizioAnno instead
     * of the month-based start date used by gostampa. It also passes globale false and empty
     * colour, zone and practice codes, so the chart always filters by the current committente and
     * ignores those three combos.
     */
    private void gografico() throws JSONException
    {
        List<String> tipoSQL=new ArrayList<>();
        List<String> strSQL=new ArrayList();
        List<String> strLabel=new ArrayList();
        List<Boolean> lastID=new ArrayList();
        
        String strWHERE="";
        String str="";
        String data_select="";
        
        int tipoStampa=0;
        int tipoStampa2=0;
        String stato_fisico="";
        String nomeFileJRXML="";
        String alladata="";
        LocalDate endtime=dtp_alladata.getValue();
        if(endtime!=null)
        {
            alladata=endtime.toString();
        }
        
         String dalladata="";
        // LocalDate.parse throws DateTimeParseException if the stored start date is not in ISO
        // yyyy-MM-dd form; it never returns null, so the check below always passes.
        LocalDate endtime2=LocalDate.parse(FXMLDocumentController.ricerca.getDallaDataInizioAnno());
        if(endtime2!=null)
        {
            // The fixed start literal is used as it is. Any other stored date is moved one day
            // forward, so the range begins the day after the stored date.
            if(endtime2.toString().equals("2017-01-01"))
            {
                dalladata=endtime2.toString();
            }
            else
            {
                dalladata=endtime2.plusDays(1).toString();
            }
        }
        
       
        
        JFXRadioButton chk_TipoVino=(JFXRadioButton)groupTipoVino.getSelectedToggle();
        JFXRadioButton chk_TipoStampa=(JFXRadioButton)groupTipoStampa.getSelectedToggle();
        JFXRadioButton chk_TipoStampa2=(JFXRadioButton)groupTipoStampa2.getSelectedToggle();
        
     
        
        //STANDARD O ESTESA ************************************************************
        if(!(chk_TipoStampa2.getText().equals("Standard")))
        {
            //ESTESA********************************************************
            tipoStampa2=1;
        }
        else
        {
            tipoStampa2=0;
        }
        //FINE STANDARD O ESTESA
        
        
        if(chk_TipoStampa.getText().equals("PDF"))
        {
            tipoStampa=1;
        }
        else
        {
            tipoStampa=2;// XLS
        }
        
        boolean togli_precancellati=chk_precancellati.isSelected();
        
        
        // Maps the wine-type button text to a condition on b.sian_cod_stato_fisico. The "Tutto"
        // button matches no branch, so stato_fisico stays empty and no state filter is added. In
        // this method "Imbottigliato" accepts codes '3' and '2'; gostampa uses '2' alone.
        if(chk_TipoVino.getText().equals("Imbottigliato"))
        {
            stato_fisico=" (b.sian_cod_stato_fisico='3' OR b.sian_cod_stato_fisico='2') ";
        }
        else if(chk_TipoVino.getText().equals("Sfuso"))
        {
            stato_fisico=" (b.sian_cod_stato_fisico='1' OR b.sian_cod_stato_fisico='') ";
        }
        else if (chk_TipoVino.getText().equals("Imbottigliato senza etichetta"))
        {
            stato_fisico=" (b.sian_cod_stato_fisico='3') ";
        }
        else if (chk_TipoVino.getText().equals("Imbottigliato senza e conf."))
        {
            // The OR sits outside the two parenthesised terms, but selectReportInventario wraps
            // the whole fragment in "AND ( ... )", so it still acts as one condition next to the
            // other filters.
            stato_fisico=" (b.sian_cod_stato_fisico='3') OR (b.sian_cod_stato_fisico='2') ";
        }
        
        JFXRadioButton chk_qta=(JFXRadioButton)gruppoqta.getSelectedToggle();
        String whereqta="";
        
        // Only "<0", ">0" and "=0" are mapped here; any other selected text leaves whereqta empty,
        // so every summed quantity is kept.
        if(chk_qta.getText().equals("<0"))
        {
            whereqta=" WHERE a.QTA<0 ";
        }
        else if(chk_qta.getText().equals(">0"))
        {
            whereqta=" WHERE a.QTA>0 ";
        }
        else if(chk_qta.getText().equals("=0"))
        {
            whereqta=" WHERE a.QTA=0 ";
        }
       
        String annata=editText_annata.getText().trim();
        String prodotto=editText_prodotto.getText().trim();
        String cod_dop=editText_coddopigp.getText().trim();
        
        // The blank first entry of the organic combo gives an empty code, which drops the organic
        // filter.
        CodiceDescrizioneComboBox combos=btn_biologico.getSelectionModel().getSelectedItem();
        String codice_bio="";
        if(combos!=null)
        {
            codice_bio=combos.getCodice();
        }
        
       
        //VALIDAZIONE*******************************************************************
       

       
        if(alladata.equals(""))
        {   
            // The end date is empty only when the picker has been cleared, because initialize sets
            // it to today; the method stops before any server request.
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio","ERRORE","ERRORE");
            return;
        }
        
        XYChart.Series series1;
        series1 = new XYChart.Series();
        // globale is false and the last three codes are empty here.
        strWHERE=selectReportInventario(dalladata,alladata, annata, prodotto, stato_fisico, cod_dop, whereqta, togli_precancellati,codice_bio,false,"","","");
        
        tipoSQL=new ArrayList<>();
        strSQL=new ArrayList();
        lastID=new ArrayList();
        str="";
        data_select="";

        //LASTID PER RITORNARE L'ULTIMO ID INSERITO
        lastID.add(false);
        // A single "select" entry is sent; its lastID flag is false because no inserted id is
        // wanted back, and the three lists must stay index-aligned.
        tipoSQL.add("select");
        strSQL.add(strWHERE);

        str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
        // The payload is prefixed with "dbInteraction#@"; a reply containing "#ERR:" is treated as
        // error text and shown, while anything else is parsed as a JSON array of rows.
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);

        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
           
            bar_chart.getData().clear();
            
            
            ObservableList<PieChart.Data> pieChartData =FXCollections.observableArrayList();
            
            double tot=0.0;
            
            // Each row becomes one bar and one pie slice keyed by its code, and the quantities are
            // summed. For example, rows A 100 and B -20 give tot 80.0, and the series is named
            // "80.0".
            for(int i=0;i<arrayJson.length();i++)
            {
                JSONObject rec=arrayJson.getJSONObject(i);
                
                String prod=rec.get("codice").toString();
                // getDouble throws JSONException when "qta" is missing or not numeric; it escapes
                // gografico and is printed by the catch in btnActionGrafico, leaving the charts
                // empty.
                Double pr=rec.getDouble("qta");
                
                series1.getData().add(new XYChart.Data(prod, pr));
                
                pieChartData.add(new PieChart.Data(prod, pr));
                
                tot=pr+tot;
                
            }
            
            series1.setName(tot+"");
            
            // Platform.runLater posts the chart update to the JavaFX application thread, and both
            // charts are replaced in one step with the finished data.
            Platform.runLater(new Runnable()
            {
                @Override
                public void run()
                {
                    bar_chart.getData().setAll(series1);
                    torta.getData().setAll(pieChartData);
                }
            });
            
           
        }
        else
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }
    
    
    
    /**
     * Runs gostampa inside a WorkIndicatorDialog. JSONException and IOException are logged under
     * the StampaMovimentiController logger name, and the task always reports 1.
     */
    @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException
    {
        wd=new WorkIndicatorDialog(bar_chart.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd=null;
        });
        wd.exec("123", inputParam -> 
        {
           
            try 
            {
                gostampa();
            } 
            catch (JSONException | IOException ex) 
            {
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            return 1;
        });
             
    }
    
    /**
     * Print path. It derives the start date from the end date and the stored print-start settings
     * and reads every filter, including globale, colour, zone and practices. It then builds the
     * same kind of query, chooses one of four report templates and asks the server to render it,
     * downloading the returned file.
     */
    private void gostampa() throws IOException, JSONException
    {
        List<String> key=new ArrayList<>();
        List<Object> value=new ArrayList<>();
        
        int tipoStampa=0;
        int tipoStampa2=0;
        String stato_fisico="";
        String nomeFileJRXML="";
        String alladata="";
        LocalDate endtime=dtp_alladata.getValue();
        String dalladata="";
        
        
       
        if(endtime!=null)
        {
            alladata=endtime.toString();
        }
        else
        {
            // With no end date a toast is shown and nothing is sent.
            SearchOperazioniConferimentiController.toast.startToast("(Alla Data) Campo obbligatorio","ERRORE","ERRORE");
            return;
        }
        
        int mese=endtime.getMonthValue();
        
        //dalla data
        if(!FXMLDocumentController.ricerca.getIfChiusuraNeverWBS(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF))
        {
            String anno=String.valueOf(endtime.getYear());

            // This branch covers end dates in the current year or earlier; an end date in a later
            // year falls to the branch that uses August 1 of the current year.
            if (LocalDate.now().getYear()>=endtime.getYear())
            {
                // For months 1 to 7 the stored start for that year is used, or August 1 of the
                // previous year. For example, an end date in March of year Y with no stored value
                // gives August 1 of Y-1.
                if (mese<8)
                {
                    //se mese <08 prendo la data di inizio stampa registrata per l'anno
                    dalladata = FXMLDocumentController.ricerca.getDataPerStampaDalla(String.valueOf(Integer.parseInt(anno)));
                    if (dalladata.equals(""))
                    {
                        //se '' si parte dal 1 agosto dell'anno precedente
                        dalladata=(Integer.parseInt(anno)-1) + "-08-01";
                    }
                } 
                else 
                {
                    //se mese>=08

                    String datas=FXMLDocumentController.ricerca.getDataPerStampaDallaPrima(anno);
                    // For months 8 to 12, a value from getDataPerStampaDallaPrima wins; otherwise
                    // the start date is August 1 of the same year.
                    if(!datas.equals(""))
                    {
                        dalladata=datas;
                    }
                    else
                    {
                        //fisso
                        dalladata=anno + "-08-01";
                    }
                }
            } 
            else 
            {
                dalladata=String.valueOf(java.time.LocalDate.now().getYear()) + "-08-01";
            }
        }
        else
        {
            dalladata="2017-01-01";
        }
        
        JFXRadioButton chk_TipoVino=(JFXRadioButton)groupTipoVino.getSelectedToggle();
        JFXRadioButton chk_TipoStampa=(JFXRadioButton)groupTipoStampa.getSelectedToggle();
        JFXRadioButton chk_TipoStampa2=(JFXRadioButton)groupTipoStampa2.getSelectedToggle();
        
     
        
        //STANDARD O ESTESA ************************************************************
        if(!(chk_TipoStampa2.getText().equals("Standard")))
        {
            //ESTESA********************************************************
            tipoStampa2=1;
        }
        else
        {
            tipoStampa2=0;
        }
        //FINE STANDARD O ESTESA
        
        
        if(chk_TipoStampa.getText().equals("PDF"))
        {
            tipoStampa=1;
        }
        else
        {
            tipoStampa=2;// XLS
        }
            
        
        // In this method "Imbottigliato" matches code '2' only. The combined option's OR is kept
        // as one condition by the parentheses added in selectReportInventario.
        if(chk_TipoVino.getText().equals("Imbottigliato"))
        {
            stato_fisico=" (b.sian_cod_stato_fisico='2') ";
        }
        else if (chk_TipoVino.getText().equals("Sfuso"))
        {
            stato_fisico=" (b.sian_cod_stato_fisico='1' OR b.sian_cod_stato_fisico='') ";
        }
        else if (chk_TipoVino.getText().equals("Imbottigliato senza etichetta"))
        {
            stato_fisico=" (b.sian_cod_stato_fisico='3') ";
        }
        else if (chk_TipoVino.getText().equals("Imbottigliato senza e conf."))
        {

            stato_fisico=" (b.sian_cod_stato_fisico='3') OR (b.sian_cod_stato_fisico='2') ";
        }
        
        JFXRadioButton chk_qta=(JFXRadioButton)gruppoqta.getSelectedToggle();
        String whereqta="";
        
        // Four texts are handled here, including "<>0", which keeps only non-zero balances; any
        // other text leaves whereqta empty.
        if(chk_qta.getText().equals("<0"))
        {
            whereqta=" WHERE a.QTA<0 ";
        }
        else if(chk_qta.getText().equals(">0"))
        {
            whereqta=" WHERE a.QTA>0 ";
        }
        else if(chk_qta.getText().equals("=0"))
        {
            whereqta=" WHERE a.QTA=0 ";
        }
        else if(chk_qta.getText().equals("<>0"))
        {
            whereqta=" WHERE a.QTA<>0 ";
        }
       
        
        boolean togli_precancellati=chk_precancellati.isSelected();
        
        String annata=editText_annata.getText().trim();
        String prodotto=editText_prodotto.getText().trim();
        String cod_dop=editText_coddopigp.getText().trim();
        
        // When the global box is checked, selectReportInventario skips the committente filter and
        // the report spans every committente.
        boolean globale=chk_globale.selectedProperty().getValue();
        
        
        CodiceDescrizioneComboBox combos=btn_biologico.getSelectionModel().getSelectedItem();
        CodiceDescrizioneComboBox combos_colore=btn_colore.getSelectionModel().getSelectedItem();
        CodiceDescrizioneComboBox combos_zona=btn_zona.getSelectionModel().getSelectedItem();
        CodiceDescrizione combos_pratiche=btn_pratiche.getSelectionModel().getSelectedItem();
        
        // Each null selection, and the blank first combo entry, both give an empty code, so that
        // filter is omitted.
        String codice_bio="";
        if(combos!=null)
        {
            codice_bio=combos.getCodice();
        }
        
        String codice_colore="";
        if(combos_colore!=null)
        {
            codice_colore=combos_colore.getCodice();
        }
        String codice_zona="";
        if(combos_zona!=null)
        {
            codice_zona=combos_zona.getCodice();
        }
        
        String codice_pratiche="";
        if(combos_pratiche!=null)
        {
            codice_pratiche=combos_pratiche.getCodice();
        }
        
        
        //VALIDAZIONE*******************************************************************
       

         
        if(alladata.equals(""))
        {   
            SearchOperazioniConferimentiController.toast.startToast("(Alla Data) Campo obbligatorio","ERRORE","ERRORE");
            return;
        }
        
      
        // Same builder as the chart, with every filter set from the form.
        String strWHERE=selectReportInventario(dalladata,alladata, annata, prodotto, stato_fisico, cod_dop, whereqta, togli_precancellati,codice_bio,globale,codice_colore,codice_zona,codice_pratiche);
        
        // key and value are parallel lists; the entry at index i of key names the report parameter
        // whose value sits at index i of value, so both sequences must be changed together.
        key.add("A_DATA");
        key.add("QUERY");
        key.add("AZIENDA");
        key.add("SOTTO_AZ");
        key.add("ICQRF");
        key.add("COD_COMMITTENTE");
       
    
        
        
        value.add(alladata);
        value.add(strWHERE);
        value.add(FXMLDocumentController.GLOBAL_AZIENDA);
        value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
        value.add(FXMLDocumentController.GLOBAL_ICQRF);
        value.add(FXMLDocumentController.GLOBAL_CODCOMM);
        
       
        
        // Picks the template from the two toggles: Standard with PDF uses inventarioP, Standard
        // with XLS uses inventarioE, extended with PDF uses inventarioextP, and extended with XLS
        // uses inventarioextE.
        if(tipoStampa2==0)
        {
            if (tipoStampa==1)
            {
                String files = "";
                nomeFileJRXML="inventarioP.jrxml";
            } 
            else
            {
                String files = "";
                nomeFileJRXML="inventarioE.jrxml";
            }
        }
        else if(tipoStampa2==1)
        {
            if (tipoStampa==1)
            {
                String files = "";
                nomeFileJRXML="inventarioextP.jrxml";
            } 
            else
            {
                String files = "";
                nomeFileJRXML="inventarioextE.jrxml";
            }
            
        }
        
        // Wraps the template name, parameters and output type into a request string.
        String resp=jasperReport.JSONjr(nomeFileJRXML, key, value,tipoStampa,"");
    
        // The request is prefixed with "JasperReport#@"; the server's reply is used as a file name
        // and handed to downloadFileTemp.
        String nomeFile=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"JasperReport#@"+resp);
        FXMLDocumentController.util.downloadFileTemp(nomeFile);
    }
    

    // Escapes a value typed by the user before it is put between quotes in the SQL text
    private static String escapeSql(String s)
    {
        // Backslashes are doubled and every single quote becomes two, so O'Neil becomes O''Neil
        // and a\b becomes a\\b inside the quoted literal.
        return s.replace("\\", "\\\\").replace("'", "''");
    }
   
    /**
     * Builds a two-level query. The inner SELECT joins movements to product, operation and lookup
     * tables and sums qta, litri and signed pieces per azienda, sotto_az, icqrf, committente and
     * product code. The outer SELECT reprojects those columns and can filter on the summed
     * quantity. Each filter argument adds an AND condition only when it is non-empty.
     */
    private String selectReportInventario(String da_data, String a_data,String annata,
           String prodotto,String stato_fisico,String cod_dop,String whereqta,boolean togli_precancellati,String codice_bio,boolean globale,String codice_colore,String codice_zona,String codice_pratiche)
    {
        
        // PEZZI takes confez with the sign of qta, so a movement with qta -50 and 10 packs counts
        // as -10. RAGSOC_CODCOMM uses rag_soc when it is set, otherwise surname and name.
        String ret="SELECT a.CODICE,a.DESCRIZIONE,a.ANNATA,a.QTA,a.LITRI,a.PEZZI,a.CODDOPIGP,a.CLASSIFICAZIONE,a.BIOLOGICO,a.CATPROD,a.CODICEPARTITA,\n" +
                    "a.STATOFISICO,a.ATTOCERT,a.COD_COMMITTENTE,a.RAGSOC_CODCOMM \n" +
                    "FROM ( SELECT a.cod_tipo_vino AS CODICE, b.descrizione AS DESCRIZIONE, b.sian_annata AS ANNATA,\n" +
                    " SUM(a.qta) AS QTA, SUM(a.litri) AS LITRI, SUM(IF(a.qta >= 0, a.confez,(-1)*a.confez)) AS PEZZI,"
                    + "IFNULL(k.Descrizione,'') AS CODDOPIGP,\n" +
                    " IFNULL(g.DESCRIZIONE,'') AS CLASSIFICAZIONE,IFNULL(l.DESCRIZIONE,'') AS BIOLOGICO,IFNULL(xx.DESCRIZIONE,'') AS CATPROD,\n" +
                    " IFNULL(b.sian_cod_partita_gg_inv,'') AS CODICEPARTITA,IFNULL(f.DESCRIZIONE,'') AS STATOFISICO,IFNULL(s.DESCRIZIONE,'') AS ATTOCERT,\n" +
                    " a.cod_committente AS COD_COMMITTENTE,\n" +
                    " IF(IFNULL(clifor.rag_soc,'')='',CONCAT(IFNULL(clifor.cognome,''),' ',IFNULL(clifor.nome,'')),IFNULL(clifor.rag_soc,'')) AS RAGSOC_CODCOMM\n" +
                    " FROM c_movimenti AS a \n" +
                    " LEFT JOIN gen_tipo_vino_ana AS b ON a.cod_tipo_vino = b.codice AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf \n" +
                    " AND a.cod_committente = b.cod_committente \n" +
                    " LEFT JOIN c_operazioni AS c ON a.id_oper = c.id \n" +
                    " LEFT JOIN sian_t_dopigp AS k ON b.sian_codice_dop_igp=k.Codice AND k.progressivo='' \n" +
                    " LEFT JOIN sian_t_classificazione AS g ON b.sian_classificazione=g.CODICE \n" +
                    " LEFT JOIN sian_t_biologico AS l ON b.sian_biologico=l.CODICE \n" +
                    " LEFT JOIN sian_t_categoria AS xx ON b.sian_cat_prodotto=xx.CODICE \n" +
                    " LEFT JOIN sian_t_stato_fisico AS f ON b.sian_cod_stato_fisico=f.CODICE \n" +
                    " LEFT JOIN sian_t_atto_certificato AS s ON b.sian_atto_certificato=s.CODICE \n" +
                    " LEFT JOIN gen_ana_clifor AS clifor ON a.cod_committente=clifor.codice AND a.azienda=clifor.azienda AND a.sotto_az=clifor.sotto_az"+
                    " WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'   ";
        
        //SE E' GLOBALE NON SI FILTRA PER COMMITTENTE
        if(!globale)
        {
            // An empty current committente restricts the query to movements with an empty
            // cod_committente; it does not drop the filter.
            if(!FXMLDocumentController.GLOBAL_CODCOMM.equals(""))
            {
                ret=ret+" AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
            }
            else
            {
                ret=ret+" AND a.cod_committente='' ";
            }
        }
        
        // Empty dates fall back to today for the end and to the fixed start literal for the
        // beginning.
        if(a_data.equals(""))
        {
            a_data=java.time.LocalDate.now().toString();
        }
        if(da_data.equals(""))
        {
            da_data="2017-01-01";
        }
       
        
        if(!prodotto.equals(""))
        {
            ret=ret+" AND a.cod_tipo_vino = '"+escapeSql(prodotto)+"' ";
        }
        
        
        if(!stato_fisico.equals(""))
        {
            // The extra parentheses keep any OR inside stato_fisico from splitting away from the
            // preceding ANDs.
            ret=ret+" AND ( "+stato_fisico+" )";
        }
        
        if(!annata.equals(""))
        {
            ret=ret+" AND b.sian_annata = '"+escapeSql(annata)+"' ";
        }
        
        if(!cod_dop.equals(""))
        {
            ret=ret+" AND b.sian_codice_dop_igp='"+escapeSql(cod_dop)+"' ";
        }
        
        // An unchecked box excludes products flagged cancellato=1. Because b is left-joined,
        // movements with no product row have NULL there, and NULL<>1 is not true, so they are
        // dropped as well.
        if(togli_precancellati==false)
        {
            ret=ret+" AND b.cancellato<>1 ";
        }
        
        if(!codice_bio.equals(""))
        {
            ret=ret+" AND b.sian_biologico='"+codice_bio+"' ";
        }
        
        if(!codice_colore.equals(""))
        {
            ret=ret+" AND b.sian_colore='"+codice_colore+"' ";
        }
        if(!codice_zona.equals(""))
        {
            ret=ret+" AND b.sian_cod_zona_viticola='"+codice_zona+"' ";
        }
        if(!codice_pratiche.equals(""))
        {
            // LIKE with wildcards on both sides matches any practices string containing the code
            // as a substring, so code 1 also matches a stored 10.
            ret=ret+" AND b.sian_pratiche_eno LIKE '%"+codice_pratiche+"%' ";
        }
        
        

        // Both ends are inclusive. LocalDate.toString gives yyyy-MM-dd, so text comparison follows
        // date order. Movements whose operation row is missing have NULL data_oper and are
        // excluded.
        ret=ret+" AND c.data_oper <= '"+a_data+"' AND c.data_oper >= '"+da_data+"' ";

        ret=ret+" GROUP BY a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.cod_tipo_vino  ";
        ret=ret+") AS a ";
        
        // whereqta filters the outer rows, so it tests each product's net summed quantity, not
        // individual movements.
        if(!whereqta.equals(""))
        {
            ret=ret+whereqta;
        }

        return ret;
    }
    
   
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        
        // Groups are built here rather than in FXML; the defaults become Tutto for wine type,
        // Standard for layout and XLS for output.
        groupTipoVino=new ToggleGroup();
        
        chk_imbo.setToggleGroup(groupTipoVino);
        chk_sfuso.setToggleGroup(groupTipoVino);
        chk_imbse.setToggleGroup(groupTipoVino);
        chk_imbsecon.setToggleGroup(groupTipoVino);
        chk_tutto.setToggleGroup(groupTipoVino);
        groupTipoVino.selectToggle(chk_tutto);
        
        groupTipoStampa=new ToggleGroup();
        
        chk_pdf.setToggleGroup(groupTipoStampa);
        chk_xls.setToggleGroup(groupTipoStampa);
        
        groupTipoStampa2=new ToggleGroup();
        chk_estesa.setToggleGroup(groupTipoStampa2);
        chk_standard.setToggleGroup(groupTipoStampa2);
        groupTipoStampa2.selectToggle(chk_standard);
        
        groupTipoStampa.selectToggle(chk_xls);
        
        // Each fill call makes a blocking server request while the view initializes; setItems then
        // binds the combos to the same observable lists.
        fillComboBio();
        fillComboColore();
        fillComboPratiche();
        fillComboZona();
        
        btn_biologico.setItems(lista_bio);
        btn_zona.setItems(lista_zona);
        btn_colore.setItems(lista_colore);
        btn_pratiche.setItems(lista_pratiche);
       
        
        // Defaulting the end date to today lets both actions pass their required-date check
        // without user input.
        dtp_alladata.setValue(java.time.LocalDate.now());
       
        //LISTENER************************************
        editText_prodotto.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> 
        {
            try
            {
                // Clearing the field, including the setText("") below, fires this listener with an
                // empty value, which is ignored here, so no lookup reopens.
                if(!newValue.equals(""))
                {
                    // The lookup opens only when the text becomes exactly one character, for
                    // example on the first key typed into an empty field; that character seeds the
                    // product search.
                    if(newValue.length()==1)
                    {
                        
                        String descr=editText_prodotto.getText().trim();
                        
                        FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoPool.fxml"));

                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Prodotto");
                        stage.setScene(new Scene((Pane) loader.load()));

                        SearchProdottoPool controller = loader.getController();
                        controller.setSearch(newValue," ","");

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                        String codice=controller.getCodice();
                        String desscrizione=controller.getDesString();
                        String ate=controller.getAttoCert();
                        String anno=controller.getAnno();
                        String cap=controller.getCapacita();
                        String idprod=controller.getID(); // was int: getID returns the id as text

                        // The chosen code replaces the typed character; if nothing was chosen the
                        // field is emptied.
                        if(!codice.equals(""))
                        {
                            editText_prodotto.setText(codice);
                        }
                        else
                        {
                            editText_prodotto.setText("");
                        }
                        
                        stage.close();
                    }
                }
            }
            catch(Exception ex)
            {
                // Any failure while loading or showing the product lookup is reported in an error
                // dialog instead of escaping the listener.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
            }
        });
    }
        
 
   
    /**
     * Clears lista_bio, adds the blank entry and appends one entry per row of sian_t_biologico. A
     * bad row shows an error and stops the loop, leaving the rows read so far. A "#ERR:" reply
     * shows the server text and leaves only the blank entry.
     */
    private void fillComboBio()
    {
        try
        {
            lista_bio.clear();

            lista_bio.add(new CodiceDescrizioneComboBox("",""));

            List<String> tipoSQL=new ArrayList<>();
            List<String> strSQL=new ArrayList();
            List<String> strLabel=new ArrayList();
            List<Boolean> lastID=new ArrayList();
            String str="";
            String data_select="";

            lastID.add(false);
            tipoSQL.add("select");
            strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_biologico ");

            str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
            if(!data_select.contains("#ERR:"))
            {
                JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0;i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec=arrayJson.getJSONObject(i);
                        lista_bio.add(new CodiceDescrizioneComboBox(rec.get("codice").toString(),rec.get("descrizione").toString()));

                    }
                    catch(JSONException ex)
                    {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        return;
                    }

                }
            }
            else
            {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                return;
            }
        }
        catch(JSONException ex)
        {
            // Reached when strJsonToJSONArray cannot parse the reply; the error is logged and the
            // list keeps the blank entry.
            Logger.getLogger(StampaInventarioController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }  
    
    /**
     * Same flow as fillComboBio, reading CODICE and DESCRIZIONE from sian_t_colore into
     * lista_colore.
     */
    private void fillComboColore()
    {
        try
        {
            lista_colore.clear();

            lista_colore.add(new CodiceDescrizioneComboBox("",""));

            List<String> tipoSQL=new ArrayList<>();
            List<String> strSQL=new ArrayList();
            List<String> strLabel=new ArrayList();
            List<Boolean> lastID=new ArrayList();
            String str="";
            String data_select="";

            lastID.add(false);
            tipoSQL.add("select");
            strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_colore ");

            str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
            if(!data_select.contains("#ERR:"))
            {
                JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0;i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec=arrayJson.getJSONObject(i);
                        lista_colore.add(new CodiceDescrizioneComboBox(rec.get("codice").toString(),rec.get("descrizione").toString()));

                    }
                    catch(JSONException ex)
                    {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        return;
                    }

                }
            }
            else
            {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                return;
            }
        }
        catch(JSONException ex)
        {
            Logger.getLogger(StampaInventarioController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }  
    
    /**
     * Same flow as fillComboBio against sian_t_zona_viticola, filling lista_zona; its codes feed
     * the sian_cod_zona_viticola condition.
     */
    private void fillComboZona()
    {
        try
        {
            lista_zona.clear();
            
            lista_zona.add(new CodiceDescrizioneComboBox("",""));

            List<String> tipoSQL=new ArrayList<>();
            List<String> strSQL=new ArrayList();
            List<String> strLabel=new ArrayList();
            List<Boolean> lastID=new ArrayList();
            String str="";
            String data_select="";

            lastID.add(false);
            tipoSQL.add("select");
            strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_zona_viticola ");

            str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
            if(!data_select.contains("#ERR:"))
            {
                JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0;i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec=arrayJson.getJSONObject(i);
                        lista_zona.add(new CodiceDescrizioneComboBox(rec.get("codice").toString(),rec.get("descrizione").toString()));

                    }
                    catch(JSONException ex)
                    {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        return;
                    }

                }
            }
            else
            {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                return;
            }
        }
        catch(JSONException ex)
        {
            Logger.getLogger(StampaInventarioController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }  
    
    
    /**
     * Same flow as fillComboBio against sian_t_pratiche_enologiche, but it fills lista_pratiche
     * with CodiceDescrizione items; the selected code is matched with LIKE in the query.
     */
    private void fillComboPratiche()
    {
        try
        {
            lista_pratiche.clear();

            lista_pratiche.add(new CodiceDescrizione("",""));

            List<String> tipoSQL=new ArrayList<>();
            List<String> strSQL=new ArrayList();
            List<String> strLabel=new ArrayList();
            List<Boolean> lastID=new ArrayList();
            String str="";
            String data_select="";

            lastID.add(false);
            tipoSQL.add("select");
            strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_pratiche_enologiche ");

            str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
            if(!data_select.contains("#ERR:"))
            {
                JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0;i<arrayJson.length();i++)
                {
                    try
                    {
                        JSONObject rec=arrayJson.getJSONObject(i);
                        lista_pratiche.add(new CodiceDescrizione(rec.get("codice").toString(),rec.get("descrizione").toString()));

                    }
                    catch(JSONException ex)
                    {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        return;
                    }

                }
            }
            else
            {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                return;
            }
        }
        catch(JSONException ex)
        {
            Logger.getLogger(StampaInventarioController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    
}
