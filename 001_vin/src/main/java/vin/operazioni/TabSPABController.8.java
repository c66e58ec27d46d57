package vin.operazioni;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabSPABController  implements Initializable{
	

	
int idRowSelected=0;

@FXML public Label label_Sian;
@FXML public CheckBox check_idSian;
@FXML public TableView<ColumnTablePoolCompleta> table_scarico1;
 
	@FXML public DatePicker dtp_data;
	@FXML public ComboBox<CodiceDescrizione> cmbx_esoneroderoga;
	@FXML public DatePicker dtp_datadocgiust;
	@FXML public TextField editText_numdocgiust;
	@FXML public TextArea note;

	
	@FXML public TextField editText_prodotto2;
	@FXML public TextField editText_prodottodescr2;
	@FXML public TextField editText_titoloalcoltot2;
	
	@FXML private TableView<ColumnTablePoolCompleta> table_scarico2;
	@FXML private TableView<ColumnTablePoolCompleta> table_scarico3;
	@FXML private TableView<ColumnTablePoolCompleta> table_scarico4;
	
	@FXML public TextField editText_prodotto5;
	@FXML public TextField editText_prodottodescr5;
	@FXML public TextField editText_percigp5;
	@FXML public TextField editText_titoloalcoltot5;
	@FXML public TextField editText_titoloalcolpot5;
	@FXML public TextField editText_titoloalcoleff5;
	@FXML public ComboBox<CodiceDescrizione> cmbx_tenorezucchero5;
	@FXML public TableView<ColumnTablePoolCompleta> table_carico5;
	

	

	

public boolean flag_modifica=false;	
	WorkIndicatorDialog wd = null;


	/**
	 * Clears every input and table for a new entry: the date resets to today, the combo boxes to
	 * their first item, and edit mode and the selected row id are dropped.
	 */
	public void resetta() {
		note.setText("");
		editText_prodotto2.setText("");
		editText_prodotto5.setText("");
		editText_prodottodescr2.setText("");
		editText_prodottodescr5.setText("");
		editText_percigp5.setText("");
		editText_titoloalcoltot2.setText("");
		editText_titoloalcoleff5.setText("");
		editText_titoloalcolpot5.setText("");
		editText_titoloalcoltot5.setText("");
		editText_numdocgiust.setText("");
		dtp_datadocgiust.setValue(null);
		flag_modifica=false;
		dtp_data.setValue(LocalDate.now());
		idRowSelected=0;
		
		

			table_scarico1.getItems().clear();
			table_scarico2.getItems().clear();
			table_scarico3.getItems().clear();
			table_scarico4.getItems().clear();
			table_carico5.getItems().clear();

		
		
		
			cmbx_esoneroderoga.getSelectionModel().selectFirst();
			cmbx_tenorezucchero5.getSelectionModel().selectFirst();
	}
	/**
	 * Reads the SIAN send id and date of operation idRowSelected and shows or hides the SIAN
	 * checkbox to match.
	 */
	private void setIdSIAN(int idRowSelected) throws JSONException
	{
		

		List<String> tipoSQL = new ArrayList<String>();
		List<String> strSQL = new ArrayList<String>();
		List<String[][]> tipo_token_opt = new ArrayList<String[][]>();
		List<Boolean> lastID = new ArrayList<Boolean>();
		
		
		String str="";
		String data_select = "";
		
		String[][] tipo_ins = null;
		String[][] valore = null;
		
	

		String ente_cert_vecchio=""; 
		String ente_cert="";
		
		lastID.add(false);
	
		String data_ido_vecchio="";
			
		 int id_sian=0;
		 String data_sian="";
		lastID.add(false);

		tipoSQL.add("select");
		// The query turns the zero date '0000-00-00' into SQL null, so the row reports either a
		// real date or null; the checks below still accept "", "0000-00-00" and the literal text
		// "null" as meaning no date was recorded.
		strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");

		str =	FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL, null, null, lastID, null);
		
		data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
		if(data_select.contains("#ERR:")==false)
		{	

		  JSONArray arrayJson =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);	
		  
		  // Only the last record read is kept; the lookup is by id, so at most one row is
		  // expected, and with no rows id_sian stays 0 and the SIAN controls are hidden.
		  for(int i=0; i<arrayJson.length(); i++)
		  {
		  JSONObject rec=arrayJson.getJSONObject(i); 
		  id_sian=rec.getInt("invio_sian_id");
		  data_sian=rec.getString("invio_sian_data");
		  
		  }
		  
		  // A positive id shows the label and the checkbox with the id as its text; the box is
		  // ticked only when a real send date is present.
		  if(id_sian>0)
		  {
			  label_Sian.setVisible(true);
			  check_idSian.setVisible(true);
			  check_idSian.setText(id_sian+"");
			  if(data_sian.equals("")==false) {
			  if(data_sian.equals("0000-00-00")==false) {
			  if(data_sian.equals("null")) {
				  check_idSian.setSelected(false);
			  }else {
			  check_idSian.setSelected(true);
			  }
			  
			 
		  }else
		  {
			  check_idSian.setSelected(false);
			 
		  }
			  }else
			  {
				  check_idSian.setSelected(false);
			  }
			  
		}else
		  {
			  check_idSian.setSelected(false);
			  check_idSian.setText("0");
			  label_Sian.setVisible(false);
			  check_idSian.setVisible(false);
		  }
		  
		}else {
		// On a server error the message goes to the work indicator dialog and the SIAN controls
		// keep their previous state.
		wd.labelWord="#ERR:"+data_select;
	}
		

}

}
