package vin.mvv;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import org.json.JSONException;
import vin.Class.ColumnTableOperazioneMVV;
import vin.Class.ColumnTablePoolCompletaMVV;
import vin.controller.FXMLDocumentController;

public class MVV_OperazioneController implements Initializable {
	
	private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_sfusi = FXCollections.observableArrayList();
	@FXML
	private TableView<ColumnTableOperazioneMVV> table_operazioni;
	@FXML
	private TableView<ColumnTablePoolCompletaMVV> table_vasca_ve;
	
	@FXML
    void btnEliminaOperazione(ActionEvent event) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
		ColumnTableOperazioneMVV oper = table_operazioni.getSelectionModel().getSelectedItem();	// Ottieni l'operazione selezionata
		if(oper != null) {
			// Elimina solo se l'operazione non è stata ancora inviata al server
			// e non ha un numero reale associato.
			boolean inviato = oper.getColumn_checked(); // Determina se l'operazione è stata già inviata al server
			String numero = oper.getColumn_numeroreale();	// Numero reale dell'operazione
			if(inviato == false && numero.equals("")) {	
				elimina(oper.getColumn_id());	// Elimina l'operazione
			}
		}
	}
	
	/* Cancellazione singola di un'operazione */
	public boolean elimina(int id_delete) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
		int id_sian_deri = 0; String cod_oper_de = "";
		List<String> tipoSQL = new ArrayList<String>();		
		List<String> strSQL = new ArrayList<String>();
		List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
		List<Boolean> lastID = new ArrayList<Boolean>();
		String str = "", data_select = ""; String[][] tipo_ins = null, valore = null;
		String strJson = "", data_oper = "";

		// Popup per inserire la password di sicurezza
		TextInputDialog dialogim = new TextInputDialog("");
		dialogim.setTitle("SICUREZZA");
		dialogim.setHeaderText("Confermare cancellazione operazione.\nConfermi la cancellazione dell'operazione ?");
		dialogim.setContentText("Password (PROCEDI):");
	    Optional<String> resultim = dialogim.showAndWait();
	    if (resultim.isPresent()) {
	       str = resultim.get().trim();
	       if(str.equals("PROCEDI")) {			// Procedi solo se la password inserita è corretta
		       List<String> solo_computo_un = new ArrayList<String>();
		       List<String> quantita_prodotti_un = new ArrayList<String>();
		   
		       strSQL = new ArrayList<String>();
		       tipoSQL = new ArrayList<String>();
		       lastID = new ArrayList<Boolean>();
		       strSQL = new ArrayList<String>();
		       tipoSQL = new ArrayList<String>();
		       lastID = new ArrayList<Boolean>();
		       lenghtBidimensionalArray = new ArrayList<Integer>();
		       int iterator = 0;
		   
		       tipo_ins = new String[1][14];
		       valore = new String[1][14];
		       lastID.add(false);
		       strSQL.add("DELETE FROM mvv_testata WHERE id="+id_delete);
		       tipoSQL.add("delete");
		       lenghtBidimensionalArray.add(0);
		       tipo_ins[iterator][0]="";
		       valore[iterator][0]="";  iterator++;
		       strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
		       // Invia query al server e ottieni risposta
		       data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
		       if(data_select.contains("#ERR:")==true){
		    	   FXMLDocumentController.util.alertWindow( Alert.AlertType.ERROR,"ERRORE","",data_select); 
		    	   return false;
		       }	       
		       FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
		       // Reset Opzioni e refresh Tabella
		       clear();
		       refreshLista();
	       }
	    }
		return false;
	}
	
	@FXML
    void btnEliminaVascaVE(ActionEvent event) {
		int idriga = table_vasca_ve.getSelectionModel().getSelectedIndex();
		if(idriga!=-1) {
			lista_prodotti_sfusi.remove(idriga);
			table_vasca_ve.setItems(lista_prodotti_sfusi);
		}
	}
}
