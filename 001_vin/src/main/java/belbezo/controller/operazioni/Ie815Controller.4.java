package belbezo.controller.operazioni;

import belbezo.classi.ColumnTableSoggettiEAD;
import belbezo.controller.FinestraGarantiController;
import belbezo.controller.SearchSoggettoEAD;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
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
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizioneComboBox;
import vin.controller.FXMLDocumentController;

public class Ie815Controller implements Initializable {

    @FXML
    private TextField editText_codicesped;
    @FXML
    private TextField editText_codicelsped;
    @FXML
    private TextField editText_denominazionelsped;
    @FXML
    private TextField editText_codidentificativolsped;
    @FXML
    private TextField editText_indirizzolsped;
    @FXML
    private TextField editText_numerocivicolsped;
    @FXML
    private TextField editText_caplsped;
    @FXML
    private TextField editText_cittalsped;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrlsped;

    @FXML
    private TextField editText_codiceldest;
    @FXML
    private TextField editText_denominazioneldest;
    @FXML
    private TextField editText_identificativoldest;
    @FXML
    private TextField editText_indirizzoldest;
    @FXML
    private TextField editText_numerocivicoldest;
    @FXML
    private TextField editText_capldest;
    @FXML
    private TextField editText_cittaldest;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrldest;

    @FXML
    private TextField editText_codiceaziendatrasp;
    @FXML
    private TextField editText_denominazioneaztrasp;
    @FXML
    private TextField editText_identificativoaztrasp;
    @FXML
    private TextField editText_indirizzoaztrasp;
    @FXML
    private TextField editText_numeroaztrasp;
    @FXML
    private TextField editText_capaztrasp;
    @FXML
    private TextField editText_cittaaztrasp;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguatrasp;

    @FXML
    private TextField editText_codiceprimotrasp;
    @FXML
    private TextField editText_denominazioneprimotrasp;
    @FXML
    private TextField editText_identificativoprimotrasp;
    @FXML
    private TextField editText_indirizzoprimotrasp;
    @FXML
    private TextField editText_numerocivicoprimotrasp;
    @FXML
    private TextField editText_capprimotrasp;
    @FXML
    private TextField editText_cittaprimotrasp;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrprimotrasp;
    
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_tipologiagaranti;
    @FXML
    private TableView<ColumnTableSoggettiEAD> table_garanti;

    ObservableList<ColumnTableSoggettiEAD> lista_garanti = FXCollections.observableArrayList();
    
    double xOffset = 0;
    double yOffset = 0;
    
    boolean PRENDI_CIVICO_INDIRIZZO=false;
    
   

    private void ricercaSoggettoGarante(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        String tipologia_garanti = "";
        CodiceDescrizioneComboBox drt = cmbx_tipologiagaranti.getSelectionModel().getSelectedItem();
        if (drt != null) {
            tipologia_garanti = drt.getCodice();
        }
        FXMLLoader loader = new FXMLLoader(getClass()
                .getResource("/belbezo/view/FinestraGaranti.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);

        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        FinestraGarantiController controller = loader.getController();
        controller.setTipologia_garanti(tipologia_garanti);

        controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });

        //move around here
        controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
                stage.setOpacity(.8f);
            }
        });
        controller.getParent().setOnDragDone((DragEvent event) -> {
            stage.setOpacity(1.0f);
        });
        controller.getParent().setOnMouseReleased((MouseEvent event) -> {
            stage.setOpacity(1.0f);
        });

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(editText_codicesped.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();

        
        // **************** RECUPERA DATI ***************
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descrd = controller.getLingua_descr();
        
        String finder = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descrd);
        if (finder.equals("")) {
            lingua_descrd = "it";
        }
        final String lingua_descr = lingua_descrd;

        String codice_identificativo = controller.getCodice_identificativo();
        
        String numero_civico = controller.getNumero_civico();
        String eori = controller.getEori();
        String piva = controller.getPiva();
        
        if(PRENDI_CIVICO_INDIRIZZO==true){
            if(indirizzo.contains(",")){
                HashMap<String, String> ret = FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                for (Map.Entry<String, String> entry : ret.entrySet()) {
                    String chiave = entry.getKey().toString();
                    String valore = entry.getValue().toString();

                    switch (chiave) {
                        case "indirizzo": {
                            indirizzo=valore;
                            break;
                        }
                        case "numero_civico": { // se non è gia compilato
                            if(numero_civico.equals("")){
                                numero_civico=valore;
                            }
                            break;
                        }
                    }

                }
            }
        }
        
        
        if (!codice.equals("")) {
            
            lista_garanti.add(new ColumnTableSoggettiEAD(false, 0, codice, descrizione, "", "", "", piva, "", "", indirizzo, cap, citta, "", eori, lingua_descr,numero_civico,codice_identificativo));
            table_garanti.refresh();

        }
    }
    
     private void ricercaSoggettoAzTrasp(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        FXMLLoader loader = new FXMLLoader(getClass()
                .getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);

        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchSoggettoEAD controller = loader.getController();
        if (!cerca.equals("")) {
            controller.setRicerca(cerca,RICERCA_BELBEZO_MEXAL);
        }
        controller.setNAME_OF_TABLE("trasportatore");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codiceaziendatrasp.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();

        // **************** RECUPERA DATI ***************
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descrd = controller.getLingua_descr();
        String finder = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descrd);
        if (finder.equals("")) {
            lingua_descrd = "it";
        }
        final String lingua_descr = lingua_descrd;
        
        controller.getCodice_identificativo();
        String piva = controller.getpIva();
        controller.getCodFisc();
        String numero_civico = controller.getNumero_civico();
        controller.getEori();

        if (PRENDI_CIVICO_INDIRIZZO == true) {
            if (indirizzo.contains(",")) {
                HashMap<String, String> ret = FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                for (Map.Entry<String, String> entry : ret.entrySet()) {
                    String chiave = entry.getKey().toString();
                    String valore = entry.getValue().toString();

                    switch (chiave) {
                        case "indirizzo": {
                            indirizzo = valore;
                            break;
                        }
                        case "numero_civico": { // se non è gia compilato
                            if (numero_civico.equals("")) {
                                numero_civico = valore;
                            }
                            break;
                        }
                    }

                }
            }
        }

        if (!codice.equals("")) {
            
            String descr_lingua="";
            if(!codice.equals(""))
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            
            editText_numeroaztrasp.setText(numero_civico);
            editText_indirizzoaztrasp.setText(indirizzo);
            final CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr,descr_lingua);
            
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cmbx_linguatrasp.getSelectionModel().clearSelection();
                    cmbx_linguatrasp.getSelectionModel().select(lingua);
                    editText_codiceaziendatrasp.setText(codice);
                    editText_capaztrasp.setText(cap);
                    editText_denominazioneaztrasp.setText(descrizione);
                    editText_cittaaztrasp.setText(citta);
                    editText_identificativoaztrasp.setText(piva);
                }
            });
            
       

        }

    }
     
     private void ricercaSoggettoPrimoTrasp(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        FXMLLoader loader = new FXMLLoader(getClass()
                .getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);

        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchSoggettoEAD controller = loader.getController();
        if (!cerca.equals("")) {
            controller.setRicerca(cerca,RICERCA_BELBEZO_MEXAL);
        }
        controller.setNAME_OF_TABLE("trasportatore");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codiceprimotrasp.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();

        // **************** RECUPERA DATI ***************
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descrd = controller.getLingua_descr();
        String finder = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descrd);
        if (finder.equals("")) {
            lingua_descrd = "it";
        }
        final String lingua_descr = lingua_descrd;
        
        controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        controller.getEori();
        String piva = controller.getpIva();
        controller.getCodFisc();

        if (PRENDI_CIVICO_INDIRIZZO == true) {
            if (indirizzo.contains(",")) {
                HashMap<String, String> ret = FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                for (Map.Entry<String, String> entry : ret.entrySet()) {
                    String chiave = entry.getKey().toString();
                    String valore = entry.getValue().toString();

                    switch (chiave) {
                        case "indirizzo": {
                            indirizzo = valore;
                            break;
                        }
                        case "numero_civico": { // se non è gia compilato
                            if (numero_civico.equals("")) {
                                numero_civico = valore;
                            }
                            break;
                        }
                    }

                }
            }
        }

        editText_numerocivicoprimotrasp.setText(numero_civico);
        editText_indirizzoprimotrasp.setText(indirizzo);
        
        
        
        if (!codice.equals("")) {
            String descr_lingua="";
            if(!codice.equals(""))
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            
            final CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr,descr_lingua);
            
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cmbx_linguadescrprimotrasp.getSelectionModel().clearSelection();
                    cmbx_linguadescrprimotrasp.getSelectionModel().select(lingua);
                    editText_codiceprimotrasp.setText(codice);
                    editText_capprimotrasp.setText(cap);
                    editText_denominazioneprimotrasp.setText(descrizione);
                    editText_cittaprimotrasp.setText(citta);
                    editText_identificativoprimotrasp.setText(piva);
                }
            });

        }

    }
     
     
     private List<String> getIdsFromCorpo(String id) throws JSONException{
         
         List<String> ret = new ArrayList<>();
        
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID  = new ArrayList<>();
        String data_select = "";
        
        lastID.add(false);
        
        // the id is quoted and escaped so it cannot alter the query
        String idEscaped = String.valueOf(id).replace("\\", "\\\\").replace("'", "''");
        String str = "SELECT id FROM a_corpo_ie815 WHERE id_testata='" + idEscaped + "'";

        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String idd = rec.get("id").toString();
                ret.add(idd);
                
            }
            
        }
        
        return ret;
     }


    
     private  void ricercaSoggettoLConsegna(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        FXMLLoader loader = new FXMLLoader(getClass()
                .getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);

        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchSoggettoEAD controller = loader.getController();
        if (!cerca.equals("")) {
            controller.setRicerca(cerca,RICERCA_BELBEZO_MEXAL);
        }
        controller.setNAME_OF_TABLE("lconsegna");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codiceldest.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();

        // **************** RECUPERA DATI ***************
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descrd = controller.getLingua_descr();
        String finder = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descrd);
        if (finder.equals("")) {
            lingua_descrd = "it";
        }
        final String lingua_descr = lingua_descrd;
        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        controller.getEori();

        if (PRENDI_CIVICO_INDIRIZZO == true) {
            if (indirizzo.contains(",")) {
                HashMap<String, String> ret = FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                for (Map.Entry<String, String> entry : ret.entrySet()) {
                    String chiave = entry.getKey().toString();
                    String valore = entry.getValue().toString();

                    switch (chiave) {
                        case "indirizzo": {
                            indirizzo = valore;
                            break;
                        }
                        case "numero_civico": { // se non è gia compilato
                            if (numero_civico.equals("")) {
                                numero_civico = valore;
                            }
                            break;
                        }
                    }

                }
            }
        }

        editText_numerocivicoldest.setText(numero_civico);
        editText_indirizzoldest.setText(indirizzo);
        
        
        
        if (!codice.equals("")) {
            String descr_lingua="";
            if(!codice.equals(""))
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            
            final CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr,descr_lingua);
            
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cmbx_linguadescrldest.getSelectionModel().clearSelection();
                    cmbx_linguadescrldest.getSelectionModel().select(lingua);
                    editText_codiceldest.setText(codice);
                    editText_capldest.setText(cap);
                    editText_denominazioneldest.setText(descrizione);
                    editText_cittaldest.setText(citta);
                    editText_identificativoldest.setText(codice_identificativo);
                }
            });

        }

    }
    
    private void ricercaSoggettoLSpedizione(String cerca, boolean RICERCA_BELBEZO_MEXAL) throws IOException, FileNotFoundException, URISyntaxException, JSONException {

        FXMLLoader loader = new FXMLLoader(getClass()
                .getResource("/belbezo/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);

        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchSoggettoEAD controller = loader.getController();
        if (!cerca.equals("")) {
            controller.setRicerca(cerca,RICERCA_BELBEZO_MEXAL);
        }
        controller.setNAME_OF_TABLE("lspedizione");
        controller.setRICERCA_BELBEZO_MEXAL(RICERCA_BELBEZO_MEXAL);
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(editText_codicelsped.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();

        // **************** RECUPERA DATI ***************
        String codice = controller.getCodice();
        String cap = controller.getCap();
        String descrizione = controller.getDescrizione();
        String indirizzo = controller.getIndirizzo();
        String citta = controller.getCitta();
        String lingua_descrd = controller.getLingua_descr();
        String finder = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descrd);
        if (finder.equals("")) {
            lingua_descrd = "it";
        }
        final String lingua_descr = lingua_descrd;
        
        String codice_identificativo = controller.getCodice_identificativo();
        String numero_civico = controller.getNumero_civico();
        controller.getEori();

        if (PRENDI_CIVICO_INDIRIZZO == true) {
            if (indirizzo.contains(",")) {
                HashMap<String, String> ret = FXMLDocumentController.util.getIndirizzoANDNumeroCivicoFromRow(",", indirizzo);
                for (Map.Entry<String, String> entry : ret.entrySet()) {
                    String chiave = entry.getKey().toString();
                    String valore = entry.getValue().toString();

                    switch (chiave) {
                        case "indirizzo": {
                            indirizzo = valore;
                            break;
                        }
                        case "numero_civico": { // se non è gia compilato
                            if (numero_civico.equals("")) {
                                numero_civico = valore;
                            }
                            break;
                        }
                    }

                }
            }
        }

        editText_numerocivicolsped.setText(numero_civico);
        editText_indirizzolsped.setText(indirizzo);
        
        
        
        
        if (!codice.equals("")) {
            String descr_lingua="";
            if(!codice.equals(""))
                descr_lingua = FXMLDocumentController.ricerca.getDescrizioneT001(lingua_descr);
            
            final CodiceDescrizioneComboBox lingua = new CodiceDescrizioneComboBox(lingua_descr,descr_lingua);
            
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cmbx_linguadescrlsped.getSelectionModel().clearSelection();
                    cmbx_linguadescrlsped.getSelectionModel().select(lingua);
                    editText_codicelsped.setText(codice);
                    editText_caplsped.setText(cap);
                    editText_denominazionelsped.setText(descrizione);
                    editText_cittalsped.setText(citta);
                    editText_codidentificativolsped.setText(codice_identificativo);
                }
            });
        }

    }

    
}
