package vin.operazioni;
import java.io.IOException;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchClientiController;

public class TabCASDController implements Initializable {
	
    @FXML
    private Label txt_descrcli;
    @FXML
    private TextField editText_codcli_casd;

	
	public boolean flag_modifica = false;

	boolean GESTIONE_VASCHE = false;
	boolean KG_ROUNDUP = false;

	
    /**
     * Handles an edit of a quantity cell. The column title decides the direction: a title
     * containing "kg" means the new value is in kg, anything else means litres. The edited value
     * goes to the litre field and the converted value goes to the other unit.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
    	    		
		ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
		d.getColumn_giacenza();
		String nomeColonna = t.getTableColumn().getText();
		double residuo =  d.getColumn_residuo();
		String prodotto = d.getColumn_prodotto();
		String sian="",categoria="",um="",error="";
		double massa = 0d;
		// With no product code, sian, um and massa stay empty or zero, so kg and litres are copied
		// one to one and the residuo check below never runs.
		if(!prodotto.equals("")) {
			sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
			categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
			um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
			massa = 0;
			if(!sian.contains("#ERR")) {
				JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				for(int i=0;i<ar.length();i++) {
					JSONObject obj = ar.getJSONObject(i);
					// If the array has several entries, only the last one's sian_massa_volumica is
					// kept; an empty array leaves massa at 0, which turns off conversion.
					massa = obj.getDouble("sian_massa_volumica");
				}
			}
		}
		double qtaKg = 0d;
		double qtaL = 0d;
    	if(nomeColonna.toLowerCase().contains("kg")) {
    		// Editing a kg column: litres are derived by dividing by massa, e.g. 9.16 kg with
    		// massa 0.916 gives 10.0 L after rounding to three decimals. No conversion happens
    		// unless the unit is "kg" and massa is positive.
    		qtaKg = (Double)t.getNewValue();
    		//aggiorno la colonna litri
    		if(um.toLowerCase().equals("kg") && massa > 0) {
    			// massa is treated as a density only below 99; at 99 or above, kg and litres are
    			// taken as equal and copied across unchanged.
    			if(massa < 99) {
    				qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
    			} else qtaL = qtaKg;
    			
    		} else qtaL = qtaKg;
    	} else {
    		// Editing a litre column: the kg figure is derived by multiplying by massa, e.g. 10 L
    		// with massa 0.916 gives 9.16 kg after rounding to three decimals.
    		qtaL = (Double)t.getNewValue();
    		//aggiorno la colonna kg
    		if(um.toLowerCase().equals("kg") && massa > 0) {
    			if(massa < 99) {
    				qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
    			} else qtaKg = qtaL;
    		} else qtaKg = qtaL;
    	}
    	
    	// The residuo limit applies only when not in modifica mode, only with GESTIONE_VASCHE, and
    	// only for kg products with a known massa or for litre products. Every other path stores
    	// the new value as typed.
    	if(!flag_modifica) {
    		if(GESTIONE_VASCHE) {
    			if((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
    				// The limit is residuo times 100, rounded to three decimals; e.g. residuo 2.5
    				// allows up to 250. The entered quantity is compared in litres, even when it
    				// was typed into a kg column.
    				double fr = FXMLDocumentController.util.MyMathRound(residuo *100, 3);
    				if(qtaL <= fr) {
	    		    	((ColumnTablePoolCompleta)t.getTableView().getItems().get(
	    		    			t.getTablePosition().getRow())
	    		    			).setColumn_qtaL((Double) t.getNewValue());
    				} else {
        				//errore: quantità troppo grande
    					error = "La Qta inserita non può essere superiore al Residuo.";
            			FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
            			// Returning here leaves the row's stored quantities unchanged, though the
            			// cell still shows the rejected value.
            			return;
    				}
    			} else {
    				((ColumnTablePoolCompleta)t.getTableView().getItems().get(
    		    			t.getTablePosition().getRow())
    		    			).setColumn_qtaL((Double) t.getNewValue());
    			}
    		} else {
    	    	((ColumnTablePoolCompleta)t.getTableView().getItems().get(
		    			t.getTablePosition().getRow())
		    			).setColumn_qtaL((Double) t.getNewValue());
    		}
    	} else {
        	((ColumnTablePoolCompleta)t.getTableView().getItems().get(
	    			t.getTablePosition().getRow())
	    			).setColumn_qtaL((Double) t.getNewValue());
    	}
		//salvo nell'oggetto il valore
    	if(nomeColonna.toLowerCase().contains("kg")) {
    		//aggiorno i litri
    		d.setColumn_qtaL(qtaL);
    	} else {
    		//aggiorno i kg
    		if(KG_ROUNDUP) {
    			// Only the kg value derived from litres is rounded up; a kg value typed by the
    			// user is kept as entered.
    			qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
    		}
    		d.setColumn_qtaKg(qtaKg);
    	}
    	
		
    }

    /**
     * Same logic as caricoControlloL, except the typed value is written to the kg field of the
     * edited row. Any change to one method has to be made to the other.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
		ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
		d.getColumn_giacenza();
		String nomeColonna = t.getTableColumn().getText();
		double residuo =  d.getColumn_residuo();
		String prodotto = d.getColumn_prodotto();
		String sian="",categoria="",um="",error="";
		double massa = 0d;
		if(!prodotto.equals("")) {
			sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
			categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
			um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
			massa = 0;
			if(!sian.contains("#ERR")) {
				JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				for(int i=0;i<ar.length();i++) {
					JSONObject obj = ar.getJSONObject(i);
					massa = obj.getDouble("sian_massa_volumica");
				}
			}
		}
		double qtaKg = 0d;
		double qtaL = 0d;
    	if(nomeColonna.toLowerCase().contains("kg")) {
    		qtaKg = (Double)t.getNewValue();
    		//aggiorno la colonna litri
    		if(um.toLowerCase().equals("kg") && massa > 0) {
    			if(massa < 99) {
    				qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
    			} else qtaL = qtaKg;
    			
    		} else qtaL = qtaKg;
    	} else {
    		qtaL = (Double)t.getNewValue();
    		//aggiorno la colonna kg
    		if(um.toLowerCase().equals("kg") && massa > 0) {
    			if(massa < 99) {
    				qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
    			} else qtaKg = qtaL;
    		} else qtaKg = qtaL;
    	}
    	
    	if(!flag_modifica) {
    		if(GESTIONE_VASCHE) {
    			if((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
    				double fr = FXMLDocumentController.util.MyMathRound(residuo *100, 3);
    				if(qtaL <= fr) {
	    		    	((ColumnTablePoolCompleta)t.getTableView().getItems().get(
	    		    			t.getTablePosition().getRow())
	    		    			).setColumn_qtaKg((Double) t.getNewValue());
    				} else {
        				//errore: quantità troppo grande
    					error = "La Qta inserita non può essere superiore al Residuo.";
            			FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
            			return;
    				}
    			} else {
    				((ColumnTablePoolCompleta)t.getTableView().getItems().get(
    		    			t.getTablePosition().getRow())
    		    			).setColumn_qtaKg((Double) t.getNewValue());
    			}
    		} else {
    	    	((ColumnTablePoolCompleta)t.getTableView().getItems().get(
		    			t.getTablePosition().getRow())
		    			).setColumn_qtaKg((Double) t.getNewValue());
    		}
    	} else {
        	((ColumnTablePoolCompleta)t.getTableView().getItems().get(
	    			t.getTablePosition().getRow())
	    			).setColumn_qtaKg((Double) t.getNewValue());
    	}
		//salvo nell'oggetto il valore
    	if(nomeColonna.toLowerCase().contains("kg")) {
    		//aggiorno i litri
    		d.setColumn_qtaL(qtaL);
    	} else {
    		//aggiorno i kg
    		if(KG_ROUNDUP) {
    			qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
    		}
    		d.setColumn_qtaKg(qtaKg);
    	}
    	
		
    }
	

    @FXML
    private void btnCercaclienteForn(ActionEvent event) throws IOException {
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/vin/view/SearchCliente.fxml"));
		Stage stage = new Stage();
		stage.setMaximized(false);
		stage.setTitle("FORNITORI");
	    Scene scene = new Scene(loader.<javafx.scene.layout.Pane>load());
	    SearchClientiController controller = loader.<SearchClientiController>getController();
	    controller.setFillIndirizzo(true, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "F");
	    stage.setScene(scene);
	    stage.initModality(Modality.APPLICATION_MODAL);
	    stage.setResizable(false);
	    // showAndWait blocks until the supplier search window closes, so the code and description
	    // read afterwards are the chosen ones.
	    stage.showAndWait();
		
	    String codice ="",descrizione="";
	    codice = controller.getCodice(); //riprendo il codice scelto, se != "" allora lo salvo
	    descrizione = controller.getDescrizione(); 
	    // An empty code means no supplier was chosen, and the current fields are left as they are.
	    if(!codice.equals("")) {
	    	editText_codcli_casd.setText(codice);
	    	txt_descrcli.setText(descrizione);
	    }
		
    }
    
    /**
     * Encodes the dialog outcome as "PREFIX@text". HELP gives DEBUG, OK gives OK with the selected
     * item, and CANCEL gives an error marker. A closed dialog or any other button returns null.
     */
    private static String choiceInputResult(ChoiceDialog choice, ButtonType buttonType) {
        ButtonBar.ButtonData buttonData = buttonType == null ? null : buttonType.getButtonData();
        if (buttonData == ButtonBar.ButtonData.HELP) {
            return "DEBUG@" + (String)choice.getSelectedItem();
        } else if (buttonData == ButtonBar.ButtonData.OK_DONE) {
            return "OK@" + ((String)choice.getSelectedItem()).toString();
        } else if (buttonData == ButtonBar.ButtonData.CANCEL_CLOSE) {
            return "#ERR@Campo vuoto";
        }

        return null;
    }


}
