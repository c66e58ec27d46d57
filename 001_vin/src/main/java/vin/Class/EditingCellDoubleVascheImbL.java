/*
 * A JavaFX table cell that edits one numeric quantity in the selected row of the controller's
 * table_1 and, when the editor loses focus, commits it and recomputes figures shown in the
 * controller's text fields. Editing reuses a single lazily built TextField whose three listeners
 * do the work: the text listener filters characters, the key listener turns Enter into a focus
 * change and Escape into a cancel, and the focus listener validates, commits, derives the kilogram
 * quantity from the product's density and updates the bulk-litres and loss fields. Product data
 * and helpers come from static members of FXMLDocumentController, and table and field access goes
 * through the controller passed to the constructor.
 */
package vin.Class;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Uility.Utility;
import vin.controller.FXMLDocumentController;
import vin.operazioni.TabIMBOController;

public class EditingCellDoubleVascheImbL extends TableCell {
 
    private TextField textField;
    public String error="";
    Utility util;
    Double esistenza = 0.0;
    
    

    /**
     * Supplies table_1, lista_1 and the text fields that the focus listener reads and writes;
     * every commit path goes through it.
     */
    TabIMBOController controller = null;
	
	/**
	 * A failure while building Utility is only printed, so util may stay null and the controller
	 * may stay unset.
	 */
	public EditingCellDoubleVascheImbL(TabIMBOController controller) {
			 try {
				 util = new Utility();
		         this.controller = controller;
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
				
    }
 
    /**
     * The editor is created once and then reused; focus is requested so that losing it later
     * starts the commit logic.
     */
    @Override
    public void startEdit() {
        super.startEdit();
 
        if (textField == null) {
            createTextField();
        }
        setText(null);
        setGraphic(textField);
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        textField.requestFocus();
    }
 
    @Override
    public void cancelEdit() {
        super.cancelEdit();
 
        // Restores the display text from the unchanged item, so whatever was typed is dropped.
        setText(String.valueOf(getItem()));
 
        setContentDisplay(ContentDisplay.TEXT_ONLY);
        setGraphic(null);
    }
 
 
    /**
     * Called whenever the cell is reused for another row; while editing, the editor text is synced
     * to the new item so it never shows a stale value.
     */
    @Override
    public void updateItem(Object item, boolean empty) {
        super.updateItem(item, empty);
 
        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
        	String h = "";
            if (isEditing()) {
                if (textField != null) {
                	textField.setText(getString());
                }
 
                setText(null);
                setGraphic(textField);
                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            } else {
                setText(getString());
                setContentDisplay(ContentDisplay.TEXT_ONLY);
            }
            
        }
    }
     
    private void createTextField() {
        textField = new TextField(getString());
        // Fits the editor inside the cell, leaving room for the graphic-text gap on both sides.
        textField.setMinWidth(this.getWidth() - this.getGraphicTextGap()* 2);
        
        textField.textProperty().addListener(new ChangeListener<String>() {
        	@Override
            public void changed(
                    ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
            	
            	// Removes commas and every character in the range from A to z; writing the result
            	// back fires this listener again, which then finds nothing left to remove.
            	String val = newValue.replaceAll("[A-z,]","");
            	textField.setText(val);
            }
        });
        
        
        textField.setOnKeyReleased(new EventHandler<KeyEvent>() {
 
            @Override
            public void handle(KeyEvent t) {
                // Enter does not commit directly: moving focus to the table makes the editor lose
                // focus, which runs the commit logic below.
                if (t.getCode() == KeyCode.ENTER) {
                	 controller.table_1.requestFocus();
                }                
                else if (t.getCode() == KeyCode.ESCAPE) {
                    cancelEdit();
                    // Clearing the text lets the next edit start from the value set by startEdit
                    // rather than from leftover input.
                    textField.setText("");
                }
            }
        });
        
        
        textField.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(
                    ObservableValue<? extends Boolean> observable, 
                    Boolean oldValue, Boolean newValue) {
                // Runs only when focus is lost; blank input skips the commit but still refreshes
                // the table and clears the editor.
                if (!newValue && textField != null) {
                    
                	try {
            			
                		String val = textField.getText().toString();
                		if(!val.equals("")){

                			Double valore = Double.parseDouble(val);
                			
                			// The limit used by the stock check comes from the currently selected
                			// row, so a row must be selected.
                			Double giacenza = controller.table_1.getSelectionModel().getSelectedItem().getColumn_giacenza() ;
                			
                			String prodotto = controller.editText_prodotto1.getText().trim();
                			String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);//SIAN
                			String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                			String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                			
                			double massa = 0.0;
                			// When the product lookup returns an error marker, massa stays 0.0 and
                			// the kilogram quantity below falls back to the litre value.
                			if(!sian.contains("#ERR")){
                				JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                				for (int i = 0; i < ar.length(); i++) {
                			    	JSONObject obj = ar.getJSONObject(i);
                			    	// Each JSON entry overwrites massa, so the value from the last
                			    	// entry is used.
                			    	massa =  obj.getDouble("sian_massa_volumica");                    	
                				}
                			}
                			       
                        	HashMap lis = util.getParameters(); 

                            boolean GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");  
                		    if(GESTIONE_VASCHE){ 
                				// With tank management on, input above stock shows a toast and
                				// returns early, skipping the commit, the refresh and the clearing
                				// of the editor.
                				if(valore > giacenza){
                					FXMLDocumentController.toast.startToast("La qta(l) deve essere inferiore o uguale alla giacenza ", "ERRORE", "ERRORE");
                					return;
                				}
                			}     
                			commitEdit(valore);
                			
                			// Kilograms are litres times density only for kg products whose
                			// density is above 0 and below 99; for example, 10 with density 0.916
                			// gives 9.16. Densities of 99 or more, and all other units, copy the
                			// litre value rounded to 3 decimals.
                			if(um.toLowerCase().equals("kg") && massa >0 ){
                				if(massa < 99.0){
                					controller.table_1.getSelectionModel().getSelectedItem().setColumn_qtaKg(FXMLDocumentController.util.MyMathRound(valore*massa, 3));
                				}
                				else
                					controller.table_1.getSelectionModel().getSelectedItem().setColumn_qtaKg(FXMLDocumentController.util.MyMathRound(valore, 3));
                					
                			}else{
                				controller.table_1.getSelectionModel().getSelectedItem().setColumn_qtaKg(FXMLDocumentController.util.MyMathRound(valore, 3));
                			}
            								               			
                			Double litri = 0.0;
                			// Sums the litre column across every row in lista_1, not only the
                			// edited one.
                			for(int i=0; i < controller.lista_1.size();i++){
                				 	litri+= controller.lista_1.get(i).getColumn_qtaL();                  	
                			}
                			
                			Double qtaimb = 0.0;
                			Double cali = 0.0;
                			// Loss is the summed litres minus the bottled total when the sum is at
                			// least as large; for example, 100 litres against 98 bottled gives
                			// 2.0, and 90 against 98 gives "0.0". A blank bottled field also gives
                			// "0.0".
                			if(controller.editText_qtalitritotimbottigliati_imb.getText().equals("")){
                				qtaimb = 0.0;
                				controller.editText_qtalitricali_imb.setText("0.0");
                			}else{
                				qtaimb = Double.parseDouble(controller.editText_qtalitritotimbottigliati_imb.getText());
                				if(litri >= qtaimb ){
                					cali = litri - qtaimb ;
                					controller.editText_qtalitricali_imb.setText(FXMLDocumentController.util.MyMathRound(cali,3)+"");
                				}
                				else
                					controller.editText_qtalitricali_imb.setText("0.0");
                					
                			}
                	
                			
                			
                			controller.editText_qtalitritotsfusi_imb.setText(FXMLDocumentController.util.MyMathRound(litri,3)+"");
                			
                		}
                		
                		// The refresh shows the new kilogram value, and clearing the editor stops
                		// the next edit from reusing this input.
                		controller.table_1.refresh();
        			    textField.setText("");
        			    
        			} catch (IOException | URISyntaxException | JSONException ex) {
    						Logger.getLogger(EditingCellDoubleVascheImbL.class.getName()).log(Level.SEVERE, null, ex);
    					}

                }
            }
        });
    }
     
     
     
    /**
     * A null item shows as an empty string rather than "null".
     */
    private String getString() {
    	return getItem() == null ? "" : getItem().toString();
    }


}
