package vin.operazioni;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;

public class TabAVLTController implements Initializable 
{
    @FXML
    public TextField editText_prodotto2;

    @FXML
    public TextField editText_prodotto3;

    @FXML
    public TextArea note;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    
    @FXML
    private TableColumn <ColumnTablePoolCompleta,Boolean> column_invio1;

    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto1;

	@FXML
	private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr1;
	
	@FXML
	private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;

	@FXML
	private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;

	@FXML
	private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;
	
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
	
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca1;
	
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot1;

	@FXML
	private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoltot1;
	
	@FXML
	private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcoleff1;
	
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;	
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
        
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca2;
    
    @FXML
    public TableColumn <ColumnTablePoolCompleta,Integer> column_idvasca2;
    
    @FXML
    public TableColumn <ColumnTablePoolCompleta,Boolean> column_invio2;

    @FXML
    public TableColumn <ColumnTablePoolCompleta,String>  column_codicevasca2;

	@FXML
	public TableColumn <ColumnTablePoolCompleta,String>  column_descrizionevasca2;
    
	@FXML
	public TableColumn <ColumnTablePoolCompleta,Double>  column_giacenzavasca2;
	
    @FXML
    public TableColumn <ColumnTablePoolCompleta,Double>  column_capacita2;
	
    @FXML
    public TableColumn <ColumnTablePoolCompleta,Double>  column_residuovasca2;
	
    @FXML
    public TableColumn <ColumnTablePoolCompleta,Double>  column_qtavascaL2;
    
    @FXML
    public TableColumn <ColumnTablePoolCompleta,Double>  column_qtavascaKg2;
    
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca3;
    
    @FXML
    public TableColumn <ColumnTablePoolCompleta,Integer> column_idvasca3;
    
    @FXML
    public TableColumn <ColumnTablePoolCompleta,Boolean> column_invio3;

	@FXML
	public TableColumn <ColumnTablePoolCompleta, Double> column_capacita3;
    
    @FXML
    public TableColumn <ColumnTablePoolCompleta,String> column_codicevasca3;

	@FXML
	public TableColumn <ColumnTablePoolCompleta,String> column_descrizionevasca3;
    
	@FXML
	public TableColumn <ColumnTablePoolCompleta,Double> column_giacenzavasca3;
	
    @FXML
    public TableColumn <ColumnTablePoolCompleta,Double> column_residuovasca3;
	
    @FXML
    public TableColumn <ColumnTablePoolCompleta,Double> column_qtavascaL3;
    
    @FXML
    public TableColumn <ColumnTablePoolCompleta,Double> column_qtavascaKg3;
    
    @FXML
    public DatePicker dtp_data;
    
    @FXML 
    TableColumn<ColumnTableOperazioniCantina,Boolean>  checked;
    
    @FXML
    TableColumn<ColumnTableOperazioniCantina,Integer>  column_id;
    
    @FXML
    TableColumn<ColumnTableOperazioniCantina,Integer>  column_progressivo;
		
    @FXML
	TableColumn <ColumnTableOperazioniCantina,String>  column_data;
	
    @FXML
	TableColumn <ColumnTableOperazioniCantina,String>  column_operazione;
    
    @FXML
	TableColumn <ColumnTableOperazioniCantina,String>  column_codicetipovino;
    
    @FXML
	TableColumn <ColumnTableOperazioniCantina,Double>  column_qta;
	  
    
  		boolean GESTIONE_VASCHE = false;
		boolean KG_ROUNDUP = false;
		
		ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList(); 	
		ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList(); 
		ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList(); 	
	
		Integer WBS_SHOW_LISTE_OPERAZIONI = 0;	
		

		
	    @FXML
	    void btnElimina3(ActionEvent event) 
	    {
	    	try
	    	{
	    		
	    		// getSelectedIndex returns -1 when nothing is selected, which makes this a no-op
	    		// instead of an out-of-bounds remove.
	    		int idriga = table_vasca3.getSelectionModel().getSelectedIndex();

	    		if(idriga!=-1)
	    		{
	    			lista_3.remove(idriga);
	    			// table_vasca3 is already bound to lista_3 in initialize, so removing from the
	    			// list updates the table by itself; setting the items again rebinds the same
	    			// list.
	    			table_vasca3.setItems(lista_3);
				}
	    	}
			catch(Exception e)
			{
				FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());					
			}
	      	
	    }
	  
	    @Override
	    public void initialize(URL url, ResourceBundle rb) 
	    {
	    	
	        // Any exception in setup is reported in one alert, and every step after the failing
	        // one is skipped, so the order of the steps below matters.
	        try
	        {
	            
                    //CARICO I PARAMETRI DI SISTEMA
	        	    HashMap lis = FXMLDocumentController.util.getParameters();
					// Each cast-and-unbox throws if the parameter is absent or not a Boolean; the
					// outer catch then shows the error and skips all remaining setup.
					GESTIONE_VASCHE =((Boolean) lis.get("GESTIONE_VASCHE")).booleanValue();
					KG_ROUNDUP =((Boolean) lis.get("KG_ROUNDUP")).booleanValue();
					// This value may be null, since Integer is only cast and never unboxed.
					WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
					
					checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Boolean>("checked"));
					column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Integer>("column_id"));
					column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_data"));
					column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_operazione"));
					column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_codicetipovino"));
					column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Double>("column_qta"));
					column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Integer>("column_progressivo"));
					
					
					// This factory gives the "checked" column of the operations table a checkbox
					// cell; it is applied only to that column.
					Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>,TableCell<ColumnTableOperazioniCantina, Boolean>> booleanCellFactory =
					new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>,TableCell<ColumnTableOperazioniCantina, Boolean>>()
					{
							@Override
			   				public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p)
							{
								return new CheckBoxTableCell<ColumnTableOperazioniCantina, Boolean>();
							}
					};

			   		checked.setCellFactory(booleanCellFactory);   
			   		
				  	 
				  	 //--- TABELLA VASCA-1 ---
				  	 column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
				  	 column_idvasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
				  	 column_codicevasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
	    		     column_descrvasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
	    		     column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
	    		     column_capacitavasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
	    		     column_prodotto1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));
	    		     column_prodottodescr1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodottodescr"));
	    		     column_titoloalcolpot1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcolpot"));
	    		     column_titoloalcoltot1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcoltot"));
	    		     // This column binds to the same "column_titoloalcoltot" property as the total
	    		     // column, while its edit commit writes through setColumn_titoloalcoleff, so
	    		     // the displayed value and the stored value use different properties.
	    		     column_titoloalcoleff1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_titoloalcoltot"));
	    		     column_qtaKg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
	    		     column_qtaL1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
				     column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
	
					 //--- TABELLA VASCA-2 ---
					 column_capacita2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
					 column_capacita3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
				  	 column_invio2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
				  	 column_idvasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
				  	 column_codicevasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
	    		     column_descrizionevasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
	    		     column_giacenzavasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
	    		     column_residuovasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
	    		     column_qtavascaKg2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
	    		     column_qtavascaL2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
	
				     
					 //--- TABELLA VASCA-3 ---
				  	 column_invio3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
				  	 column_idvasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
				  	 column_codicevasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
	    		     column_descrizionevasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
	    		     column_giacenzavasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
	    		     column_residuovasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
	    		     column_qtavascaKg3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
	    		     column_qtavascaL3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));

	    		     
	    		     
				     editText_prodotto2.setEditable(true);
				     editText_prodotto3.setEditable(true);
				        
					// clearCampi and resetta run before refreshLista, so the fields are cleared
					// before the operations list is reloaded.
					clearCampi();
					resetta();
					
					refreshLista();
					 
				   // The three factories below are shared: each call builds a fresh cell, so every
				   // column that uses one still gets its own cells.
				   Callback<TableColumn<ColumnTablePoolCompleta, Boolean>,TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = 
					     	new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() 
					     	{
								@Override
								public TableCell call(TableColumn p) 
								{
									return new EditingCellBoolean();
								}
						};
						     
		    	 // Tables 1 and 2 use the scarico cells for their quantity columns; table 3 uses
		    	 // the carico cells from the next factory.
		    	 Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() 
		      	 {
						@Override
						public TableCell call(TableColumn p) 
						{
							return new EditingCellDoubleScarico3("");
						}
				 };
						
				 Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() 
				 {
						@Override
						public TableCell call(TableColumn p) {
							return new EditingCellDoubleCarico3("");
						}
				 };
	
                 Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDouble = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() 
                 {
						@Override
						public TableCell call(TableColumn p) 
						{
							return new EditingCellDoubleString();
						}
				 };
						
				 // With GESTIONE_VASCHE off, the stock and residual columns are hidden, but their
				 // value factories stay bound.
				 if(GESTIONE_VASCHE == false)
				 { 
					 column_giacenzavasca1.setVisible(false);
					 column_giacenzavasca2.setVisible(false);
					 column_giacenzavasca3.setVisible(false);
					 column_capacitavasca1.setVisible(false);
					 column_residuovasca2.setVisible(false);
					 column_residuovasca3.setVisible(false);
				 }
	
				 
				 //--- TABELLA VASCA-1 ---		      
				  column_invio1.setCellFactory(invioflag);
				  column_invio1.setOnEditCommit(t -> _lambda$initialize$6(t));
				    
	
	        	  column_qtaKg1.setCellFactory(scarico);
	  		      column_qtaKg1.setOnEditCommit(t -> _lambda$initialize$7(t));
	  		           
	
		    	   column_qtaL1.setCellFactory(scarico);
		    	   column_qtaL1.setOnEditCommit(t -> _lambda$initialize$8(t));
		    	   
		    	   
				  column_titoloalcolpot1.setCellFactory(cellDouble);
				  column_titoloalcolpot1.setOnEditCommit(
				       new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() 
				       {
				         @Override
				         public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
				        	 
				           ((ColumnTablePoolCompleta) t.getTableView().getItems().
				        		   get(t.getTablePosition().getRow())).setColumn_titoloalcolpot((String) t.getNewValue());
				         }
				       }
				     );
			
				  column_titoloalcoltot1.setCellFactory(cellDouble);
				  column_titoloalcoltot1.setOnEditCommit(
				       new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() 
				       {
				         @Override
				         public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
				        	 
				           ((ColumnTablePoolCompleta) t.getTableView().getItems().
				        		   get(t.getTablePosition().getRow())).setColumn_titoloalcoltot((String) t.getNewValue());
				         }
				       }
				     );		
				  
				  column_titoloalcoleff1.setCellFactory(cellDouble);
				  column_titoloalcoleff1.setOnEditCommit(
				       new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() 
				       {
				         @Override
				         public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
				        	 
				           ((ColumnTablePoolCompleta) t.getTableView().getItems().
				        		   get(t.getTablePosition().getRow())).setColumn_titoloalcoleff((String) t.getNewValue());
				         }
				       }
				     );	
	
	
				//--- TABELLA VASCA-2 ---		      	      
				  column_invio2.setCellFactory(invioflag);
				  column_invio2.setOnEditCommit(t -> _lambda$initialize$9(t));
				    
	             
				  column_qtavascaKg2.setCellFactory(scarico);
	  		      column_qtavascaKg2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() 
	  		      {
		  		         @Override
		  		         public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) 
		  		         {
		  		        	  try 
		  		        	  {
								// Any exception from the check is swallowed with no alert, so a
								// rejected edit gives the user no message here.
								scaricoControlloKg(t);
								
		  		        	}
		  		          	catch (Exception e) 
		  		        	{
							}
		  		        	  
		  		         }
		  		       }
		  		     );	    		   
	  		      		              
			      
	  		    column_qtavascaL2.setCellFactory(scarico);
	  		    column_qtavascaL2.setOnEditCommit(t -> _lambda$initialize$10(t));    
			    
				//--- TABELLA VASCA-3 ---				
				  column_invio3.setCellFactory(invioflag);
				  column_invio3.setOnEditCommit(t -> _lambda$initialize$11(t));
				    
	
		    	   column_qtavascaKg3.setCellFactory(carico);
	  		       column_qtavascaKg3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() 
	  		       {
		  		         @Override
		  		         public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) 
	  		        	 {
		  		        	 
		  		        	 try 
		  		        	  {
								// As with table 2, a failure in the carico check is swallowed
								// without an alert.
								caricoControlloKg(t);
							 }
		  		        	  catch (Exception e) 
		  		        	  {
							  }
		  		         }
		  		       }
	  		       );	
	  		      
	  		     column_qtavascaL3.setCellFactory(carico);
	  		     column_qtavascaL3.setOnEditCommit(t -> _lambda$initialize$12(t));
	  		           
	  		    
	  		     // The operation date defaults to today each time the view is initialized.
	  		     dtp_data.setValue(LocalDate.now());
				
				 Utility util = FXMLDocumentController.util;
	             // This caps the notes area at 250 characters.
	             Utility.addTextLimiter(note,250);
	             
				 editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) -> 
	                 _lambda$initialize$13(observable, oldValue, newValue));
	        		 
				 editText_prodotto3.textProperty().addListener((observable, oldValue, newValue) -> 
	                 _lambda$initialize$14(observable, oldValue, newValue));
	        		 
	        		 
				 // this is the data
				 table_vasca1.setItems(lista_1);
				 table_vasca2.setItems(lista_2);
				 table_vasca3.setItems(lista_3);
	    	
				 // This runs last and can throw JSONException; a failure here still leaves every
				 // table set up, because only this step is skipped.
				 riempiEsoneroDeroga();
	        }
	        catch(Exception ex)
	        {
	        	 FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
	        }
	    }  
	    
	    
	    @FXML
	    public  ComboBox<CodiceDescrizione> cmbx_esonero_deroga;
	    
		/**
		 * This fills the exemption/derogation combo box from sian_t_causale_obbligo_deroga through
		 * the server request channel. The list is cleared first, so calling it again does not
		 * duplicate entries.
		 */
		private void riempiEsoneroDeroga() throws JSONException 
		{
			lista_esoneroderoga.clear();	
			// The leading null entry gives the combo box an empty first choice, so no causale has
			// to be selected. It is added before the query, so it stays even when the request
			// fails.
			lista_esoneroderoga.add(null);
			
			List<String> tipoSQL = new ArrayList<String>(); 
			List<String> strSQL = new ArrayList<String>();
			List<String[][]> arrayWhereSQL = new ArrayList<String[][]>();
			List<Boolean> lastID = new ArrayList<Boolean>();
						
			lastID.add(false);
			tipoSQL.add("select");
			// The SQL columns are upper case, but the loop reads lowercase "codice" and
			// "descrizione" keys; the lookup depends on the key case that comes back in the JSON.
			strSQL.add("SELECT CODICE,DESCRIZIONE"+ 
						" FROM sian_t_causale_obbligo_deroga ");

			
			String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
			String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
			
			// The server reports failure by embedding "#ERR:" in the reply instead of throwing, so
			// every reply must be checked for it before parsing.
			if(data_select.contains("#ERR:") == false)
			{
				JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

				for(int i=0;i<arrayJson.length();i++)
				{
					try 
					{
						// One malformed record aborts the whole fill. The combo box is then never
						// given the list, even though earlier records were already added to it.
						JSONObject rec = arrayJson.getJSONObject(i);
						lista_esoneroderoga.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));
					}
					catch(JSONException ex)
					{
						FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
						return;
					}
				}
				
				// The list is only handed to the combo box after every record parsed; any error
				// path leaves the combo box with the items it had before.
				cmbx_esonero_deroga.setItems(lista_esoneroderoga);
			}
			else
			{
				FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
			}
		}

			
		/**
		 * This hides the SIAN check and label and resets the check to unselected with the text
		 * "0".
		 */
		public void clearCampi()
		{
			check_idSian.setVisible(false);
			label_Sian.setVisible(false);
			check_idSian.setText("0");
			check_idSian.setSelected(false);
		}
	 
		
}
