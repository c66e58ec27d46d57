package vin.operazioni;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableOperazioniDocumenti;
import vin.Class.ColumnTablePoolCompleta;
import vin.controller.FXMLDocumentController;

/**
 * Edit handlers for the quantity cells of the pool table, plus a lookup of the Mexal documents
 * linked to the selected operation. Each handler keeps the kg and litre columns of a row
 * consistent through the product's volumic mass.
 */
public class TabAUCOController implements Initializable{
	

	/**
	 * When true, every quantity check is skipped and the edited value is always written to the
	 * row.
	 */
	public boolean flag_modifica = false;
	
	boolean	GESTIONE_VASCHE				= false;		//se true il programma gestisce i documenti con la gestione vasche altrimenti no
	boolean KG_ROUNDUP 					= false;		//se a true le kg calcolate vengono arrotondate al valore superiore
	
	@FXML
	public TableView<ColumnTableOperazioniDocumenti> table_operazioni;
	
	/******** Scarico **********/
	/******** Scarico **********/
	
	//(Scarico & Litri) - CONTROLLO AL CAMBIO DEI Kg
	public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException{	
		
		// Handles an edit of the quantity column on an unload. The column title decides the unit:
		// a title containing "kg" means kilograms, anything else means litres.
		ColumnTablePoolCompleta d = t.getRowValue();
		double giacenza = d.getColumn_giacenza();
		String nomeColonna = t.getTableColumn().getText();
		int id_vaso = d.getColumn_id();
		// This is read before validation because a vessel group is exempt from the stock check
		// further down.
		boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
		 
		//recupero UMisura
		String prodotto = d.getColumn_prodotto();
		
		String sian = "";
		String categoria ="";
		String um ="";
		String error = "";
		double massa=0d;
		// With an empty product, um stays "" and massa stays 0. Both quantities are then taken 1:1
		// and the stock check is skipped.
		if(!prodotto.equals(""))
		{
			sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
			categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
			um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
			massa = 0d;
			// A lookup reply containing "#ERR" leaves massa at 0, so the conversion falls back to
			// 1:1.
			if(!sian.contains("#ERR"))
			{
				JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				
				// If the array holds several records, only the last record's sian_massa_volumica
				// is kept. An empty array leaves massa at 0.
				for(int i=0;i<ar.length();i++)
				{
					JSONObject obj = ar.getJSONObject(i);
					massa = obj.getDouble("sian_massa_volumica");
				}
			}
		}
		
		double qtaKg = 0d;
		double qtaL = 0d;
		
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			//vuol dire che ho modificato le Kg
			qtaKg = ((Double)t.getNewValue()).doubleValue();
			// Conversion applies only to products measured in kg with a positive mass, and only
			// below 99. At 99 or above the values are copied unchanged. Example: massa 0.916 and
			// 100 kg gives 100 / 0.916 = 109.170 L, rounded to 3 decimals.
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)
					qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3); 
				else
					qtaL = qtaKg; 
			}
			else//l
			{
				qtaL = qtaKg; 
			}
		}
		else
		{
			qtaL = ((Double)t.getNewValue()).doubleValue();
			// This is the reverse direction. Example: 10 L with massa 0.916 gives 9.160 kg.
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)
					qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3); 
				else
					qtaKg = qtaL; 
			}
			else//l
			{
				qtaKg = qtaL; 
			}
		}
		
		
		// The order matters. Both quantities are computed before the check because the limit is
		// always compared in litres, even when kg were typed.
		if(!flag_modifica)//in modifica non controllo le quantita immesse
		{
			if(GESTIONE_VASCHE)	{
				if(!flg_gruppoVaso) {	//CONTROLLO GESTIONE GRUPPO DI VASCHE
					// The check runs only when the litre figure is meaningful: a kg product with a
					// known mass, or a product already measured in litres.
					if((um.toLowerCase().equals("kg") && massa > 0d)||um.toLowerCase().equals("l"))
					{
						double fr = (double)giacenza;
						// The limit is the row's stock. Equal to the stock passes. On failure the
						// method returns before any setter runs, so the row keeps its previous
						// values.
						if(!(qtaL<=fr))
						{
							error = "La Qta inserita non può essere superiore alla Giacenza.";
							FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
							return;
						}
						((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(((Double)t.getNewValue()).doubleValue());
					}
					else//kg e massa volumica = 0d
					{
						((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(((Double)t.getNewValue()).doubleValue());
					}	
				} else
					((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(((Double)t.getNewValue()).doubleValue());
			} else 
				((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(((Double)t.getNewValue()).doubleValue());
		}
		else	
			((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(((Double)t.getNewValue()).doubleValue());
		
		// Only the unit that was not typed gets the derived value. The typed unit was written just
		// above.
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			d.setColumn_qtaL(qtaL);
		}
		else
		{
			// Rounding up applies only to a kg figure derived from litres, never to kg entered
			// directly.
			if(KG_ROUNDUP)
				qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
			
			d.setColumn_qtaKg(qtaKg);
		}
	}

	//(Scarico & Litri) - CONTROLLO AL CAMBIO DEI LITRI
	public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException{	
				
		// This mirrors scaricoControlloKg: same conversion and same stock check. After the check,
		// however, the raw edited value goes into qtaL.
		ColumnTablePoolCompleta d = t.getRowValue();
		double giacenza = d.getColumn_giacenza();
		String nomeColonna = t.getTableColumn().getText();
		int id_vaso = d.getColumn_id();
		boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
		 
		//recupero UMisura
		String prodotto = d.getColumn_prodotto();
		
		String sian = "";
		String categoria = "";
		String um = "";
		String error = "";
		double massa=0d;
		if(!prodotto.equals(""))
		{
			sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
			categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
			um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
			massa = 0d;
			if(!sian.contains("#ERR"))
			{
				JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				
				for(int i=0;i<ar.length();i++)
				{
					JSONObject obj = ar.getJSONObject(i);
					massa = obj.getDouble("sian_massa_volumica");
				}
			}
		}
		
		double qtaKg = 0d;
		double qtaL = 0d;
		
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			//vuol dire che ho modificato le Kg
			qtaKg = ((Double)t.getNewValue()).doubleValue();
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)
					qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3); 
				else
					qtaL = qtaKg; 
			}
			else//l
			{
				qtaL = qtaKg; 
			}
		}
		else
		{
			qtaL = ((Double)t.getNewValue()).doubleValue();
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)
					qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3); 
				else
					qtaKg = qtaL; 
			}
			else//l
			{
				qtaKg = qtaL; 
			}
		}
		
		
		if(!flag_modifica)//in modifica non controllo le quantita immesse
		{
			if(GESTIONE_VASCHE)	{
				// A vessel group skips the stock comparison, and the value is written unchecked.
				if(!flg_gruppoVaso) {	//CONTROLLO GESTIONE GRUPPO DI VASCHE
					if((um.toLowerCase().equals("kg") && massa > 0d)||um.toLowerCase().equals("l"))
					{
						double fr = (double)giacenza;
						if(!(qtaL<=fr))
						{
							error = "La Qta inserita non può essere superiore alla Giacenza.";
							FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
							return;
						}
						((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((Double)t.getNewValue()).doubleValue());
					}
					else//kg e massa volumica = 0d
					{
						((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((Double)t.getNewValue()).doubleValue());
					}	
				} else
					((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((Double)t.getNewValue()).doubleValue());
			} else 
				((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((Double)t.getNewValue()).doubleValue());
		}
		else	
			((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((Double)t.getNewValue()).doubleValue());
		
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			d.setColumn_qtaL(qtaL);
		}
		else
		{
			if(KG_ROUNDUP)
				qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
			
			d.setColumn_qtaKg(qtaKg);
		}
	}	
		
	/******** Carico **********/
	/******** Carico **********/
	
	//CONTROLLO AL CAMBIO DEI LITRI IN CASO DI CARICO - Solo la Qta Immessa in L
	public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException{	
				
		// Handles a load edit. The limit here is the residual capacity, not the stock. The stock
		// getter result is not used.
		ColumnTablePoolCompleta d = t.getRowValue();
		d.getColumn_giacenza();
		String nomeColonna = t.getTableColumn().getText();
		double residuo = d.getColumn_residuo();
		
		//recupero UMisura
		String prodotto = d.getColumn_prodotto();
		
		String sian = "";
		String categoria = "";
		String um = "";
		String error = "";
		double massa=0d;
		// The unit and mass lookup is the same as in the unload handlers. Empty product or "#ERR"
		// gives a 1:1 conversion.
		if(!prodotto.equals(""))
		{
			sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
			categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
			um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
			massa = 0d;
			if(!sian.contains("#ERR"))
			{
				JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				
				for(int i=0;i<ar.length();i++)
				{
					JSONObject obj = ar.getJSONObject(i);
					massa = obj.getDouble("sian_massa_volumica");
				}
			}
		}
		
		double qtaKg = 0d;
		double qtaL = 0d;
		
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			//vuol dire che ho modificato le Kg
			qtaKg = ((Double)t.getNewValue()).doubleValue();
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)	//con la Qta in kg calcolo quella in L se la massa è diversa da 0
					qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3); 
				else
					qtaL = qtaKg; 
			}
			else//l
			{
				qtaL = qtaKg; 
			}
		}
		else
		{
			qtaL = ((Double)t.getNewValue()).doubleValue();
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)
					qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3); 
				else
					qtaKg = qtaL; 
			}
			else//l
			{
				qtaKg = qtaL; 
			}
		}
		
		
		if(!flag_modifica)//in modifica non controllo le quantita immesse
		{
			// Unlike unload, a load check does not look at the vessel-group flag.
			if(GESTIONE_VASCHE) {
				if((um.toLowerCase().equals("kg") && massa > 0d)||um.toLowerCase().equals("l"))
				{
					// Example: residuo 0.5 gives a limit of 50.000, compared against the litre
					// quantity.
					double fr = FXMLDocumentController.util.MyMathRound(residuo * 100,3); //il residuo è in % sulla giacenza
					if(!(qtaL<=fr))
					{
						error = "La Qta inserita non può essere superiore al Residuo.";
						FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
						return;
					}
				
					((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((Double)t.getNewValue()).doubleValue());
				}
				else//kg e massa volumica = 0d
				{
					((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((Double)t.getNewValue()).doubleValue());
				}
			} else
				((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((Double)t.getNewValue()).doubleValue());
		}
		else	
			((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(((Double)t.getNewValue()).doubleValue());
		
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			d.setColumn_qtaL(qtaL);
		}
		else
		{
			if(KG_ROUNDUP)
				qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
			
			d.setColumn_qtaKg(qtaKg);
		}
	}	
	
	//CONTROLLO AL CAMBIO DEI Kg IN CASO DI CARICO - Solo la Qta Immessa in Kg
	public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException{	
				
		// This matches caricoControlloL, except that after the residual check the raw edited value
		// goes into qtaKg.
		ColumnTablePoolCompleta d = t.getRowValue();
		d.getColumn_giacenza();
		String nomeColonna = t.getTableColumn().getText();
		double residuo = d.getColumn_residuo();
		 
		//recupero UMisura
		String prodotto =d.getColumn_prodotto();
		
		String sian = "";
		String categoria ="";
		String um ="";
		String error = "";
		double massa=0d;
		if(!prodotto.equals(""))
		{
			sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
			categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
			um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
			massa = 0d;
			if(!sian.contains("#ERR"))
			{
				JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				
				for(int i=0;i<ar.length();i++)
				{
					JSONObject obj = ar.getJSONObject(i);
					massa = obj.getDouble("sian_massa_volumica");
				}
			}
		}
		
		double qtaKg = 0d;
		double qtaL = 0d;
		
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			//vuol dire che ho modificato le Kg
			qtaKg = ((Double)t.getNewValue()).doubleValue();
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)
					qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3); 
				else
					qtaL = qtaKg; 
			}
			else//l
			{
				qtaL = qtaKg; 
			}
		}
		else
		{
			qtaL = ((Double)t.getNewValue()).doubleValue();
			if(um.toLowerCase().equals("kg") && massa > 0d)
			{
				if(massa < 99d)
					qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3); 
				else
					qtaKg = qtaL; 
			}
			else//l
			{	
				qtaKg = qtaL; 
			}
		}
		
		
		if(!flag_modifica)//in modifica non controllo le quantita immesse
		{
			if(GESTIONE_VASCHE) {
				if((um.toLowerCase().equals("kg") && massa > 0d)||um.toLowerCase().equals("l"))
				{
					// If residuo is 0, any positive quantity is rejected with the residual
					// message.
					double fr = FXMLDocumentController.util.MyMathRound(residuo * 100,3); //il residuo è in % sulla giacenza
					if(!(qtaL<=fr))
					{
						error = "La Qta inserita non può essere superiore al Residuo.";
						FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
						return;
					}
					((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(((Double)t.getNewValue()).doubleValue());
				}
				else//kg e massa volumica = 0d
				{
					((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(((Double)t.getNewValue()).doubleValue());
				}
			} else
				((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(((Double)t.getNewValue()).doubleValue());
		}
		else	
			((ColumnTablePoolCompleta)t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(((Double)t.getNewValue()).doubleValue());
		
		if(nomeColonna.toLowerCase().contains("kg"))
		{
			d.setColumn_qtaL(qtaL);
		}
		else
		{
			if(KG_ROUNDUP)
				qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
			
			d.setColumn_qtaKg(qtaKg);
		}
	}	
	
	
	
	
	
//recupero il documento mexal associato in JSON al movimento selezionato
 	void btnCheckMexalDoc(ActionEvent event) {
 		
		try {
			
			// With no row selected, nothing happens and no alert is shown.
			ColumnTableOperazioniDocumenti oper = table_operazioni.getSelectionModel().getSelectedItem();
			if(oper!=null)
			{
				//RECUPERO LE INFO DEL MOVIMENTO SELEZIONATO
				List<String> strSQL		= new ArrayList<String>();									
		    	List<String> tipoSQL 	= new ArrayList<String>();											
		    	List<Boolean> lastID 	= new ArrayList<Boolean>();											
		    	
		    	strSQL 		= new ArrayList<String>();
		    	tipoSQL 	= new ArrayList<String>();
		    	lastID 		= new ArrayList<Boolean>();
				// A single false entry pairs with the single SELECT below. The lists are expected
				// to line up index by index.
				lastID.add(false);		
		    	
				// The id is concatenated straight into the SQL text, and the query is sent to the
				// server as a "dbInteraction#@" request.
				strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id());
				tipoSQL.add("select");
							
				String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
				String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);

				// The server reports failure inside the reply text with "#ERR:", which is then
				// shown as-is in an error alert.
				if(!data_select.contains("#ERR:"))
				{
					JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
					
					List<String> stringa = new ArrayList<String>();
									
					for(int i=0;i<arrayJson.length();i++)
					{
						JSONObject rec = arrayJson.getJSONObject(i);
						// Each line reads as sigla series/number date. The date is converted from
						// year-month-day to day-month-year.
						stringa.add(rec.getString("mx_doc_sigla")+" "+rec.getInt("mx_doc_ser")+"/"+rec.getInt("mx_doc_num")+" "+FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))+"\n"); 
					}
					
					// The list's toString adds brackets and commas. Stripping them leaves one
					// document per line. This also removes any comma inside a sigla.
					FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
				} else
					FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
				
			}
			
		} catch (JSONException | ParseException e) {
			// A malformed reply or an unparsable date ends in an error alert rather than an
			// exception.
			FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",e.toString());
		}	//fine try - catch
	}
}
