package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabTAGLController implements Initializable {
    
    
    @FXML
    public CheckBox check_idSian;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca2;
    
    public boolean flag_modifica=false;
    WorkIndicatorDialog wd=null;
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    List<String> docsMX=null;
    int idRowSelected=0;
    boolean controlIfChangeDate=false;
    
    public void insert_update(
            String data_operazione,
            String prodotto2,double qtaKg1,
            double qtaL1,
            double qtaKg2,
            double qtaL2,
            String percigp2,
            String titoloalcoltot2,
            String titoloalcoleff2,
            String tenore_zucchero2,
            String num_prot2,
            String data_ido2,
            String ente_cert2,
            String note
    ){
		try {
			int iterator=0;
			@SuppressWarnings("unused")
			Double qta = 0.0;
			// SIAN_INVIO_VASI is read and parsed even though it is unused, so a missing parameter
			// still throws here.
			HashMap map = FXMLDocumentController.util.getParameters();
			@SuppressWarnings("unused")
			boolean invio_sian = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
			@SuppressWarnings("unused")
			Double qtatot = 0.0;
			int iteratorVasca = 0;
			int iteratorProdotto=0;
			
			double qtaKg=0.0;
			String num_protC="";
			String data_idoC="";
			String ente_certC="";


			List<String> tipoSQL = new ArrayList<String>();
			List<String> strSQL = new ArrayList<String>();
			List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
			List<Boolean> lastID = new ArrayList<Boolean>();
			
			
			String str = "";
            String data_select = "";
            String tipo_ins[][]=null;
            String valore[][]=null;
            
            int size2 = table_vasca2.getItems().size();
            int size1 = table_vasca1.getItems().size();
            int mo = 2;
            if(flag_modifica) mo=3;
            int idsi = 0;
            // check_idSian's text must be a number; a non-numeric value throws
            // NumberFormatException, which the catch below does not handle.
            if(Integer.parseInt(check_idSian.getText())>0) idsi=1;
            int mas2 =0;
			String stato_fisico="";
			String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
			String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
			String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
			JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
			double massa=0.0;
			double volume_nominale=0.0;
			// If the product's SIAN JSON has several entries, the last one wins; with none, massa
			// stays 0 and only the litre unit enables vessel rows.
			for(int j=0; j<ar.length(); j++){
			 JSONObject obj = ar.getJSONObject(j);
			 stato_fisico = obj.getString("sian_cod_stato_fisico");
			 massa = obj.getDouble("sian_massa_volumica");
			 volume_nominale = obj.getDouble("sian_volume_nominale");
			}
			// Vessel rows are only written when the product is measured in litres, or in kg with a
			// positive mass density. This same test is repeated at every step that writes vessel
			// rows, and it must match here or the row count is wrong.
			if((massa > 0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
				mas2 = mas2 + (2 + size2);
			}else {
				mas2= mas2+2;
			}
            int mas=0;
            for(int i=0; i<size1; i++){
            	stato_fisico="";
                categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian=FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca1.getItems().get(i).getColumn_prodotto());
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				massa=0.0;
				volume_nominale=0.0;
                for(int j=0; j<ar.length(); j++){
                 JSONObject obj = ar.getJSONObject(j);
                 stato_fisico = obj.getString("sian_cod_stato_fisico");
                 massa = obj.getDouble("sian_massa_volumica");
                 volume_nominale = obj.getDouble("sian_volume_nominale");
                }
				if((massa > 0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
					mas = mas + 3;
				}else {
					mas= mas+2;
				}
            }
            // Row count for the batch arrays: one slot per statement group. The destination
            // product takes 2 slots (operation insert + SET @id_oper), plus one per destination
            // vessel when it is tracked in vessels. Each source row takes 3 (movement, SET
            // @id_mov, vessel movement) or 2. mo is 2, or 3 when a DELETE comes first. Example: 2
            // source rows in litres, 1 destination vessel, new record, 1 MX doc, SIAN id set:
            // mas2=3, mas=6, towt=3+2+1+1+6=13. If a loop below appends more rows than this count,
            // the array write goes out of bounds.
            int towt = mas2+mo+docsMX.size()+idsi+mas;
            tipo_ins=new String[towt][35];
            valore=new String[towt][35];
            // In edit mode the old operation is deleted first in the same batch, so the rewrite
            // replaces it rather than duplicating it.
            if(flag_modifica){
            	strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
				tipoSQL.add("delete");
				lastID.add(false);
            	tipo_ins[iterator][0]="";
            	valore[iterator][0]="";
            	lenghtBidimensionalArray.add(0);
                iterator++;
            }

            //operazione TA/TAGL
            FXMLDocumentController.sqlUtil.insert_c_operazioni(
            		FXMLDocumentController.GLOBAL_AZIENDA,
            		FXMLDocumentController.GLOBAL_SOTTOAZZ,
            		FXMLDocumentController.GLOBAL_ICQRF,
            		"TA", 
            		data_operazione, 
            		"0","",
            		"0","0","0","0","","","","","","","","","","",
            		"","","","","","0",
            		FXMLDocumentController.GLOBAL_CODCOMM, 
            		"", 
            		note,
            		"1","","","","0","","","","");
			// Each sqlUtil insert_* call leaves its statement in sqlUtil's shared lists; they are
			// copied right after every call, before the next call runs. The four lists and the two
			// arrays advance together, one entry per statement, and must stay aligned by index.
			strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
			tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
			lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
			lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            lastID.add(false);
			tipoSQL.add("insert");
			// Saves the new operation id in a session variable, so later statements in the same
			// batch can link to it as @id_oper.
			strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
			lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;
            
            String cod_prod_mx="";
			String res ="";
            // Source vessels are emptied: their quantities are written as negatives with movement
            // type S.
            for(int k=0; k<size1; k++){//presa dei vasi vinari che vogliono svuotati
            	//scrivi il nuovo movimento dalle vasi vinari
            	cod_prod_mx="";
                String prodotto1 = table_vasca1.getItems().get(k).getColumn_prodotto();
        		res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
        		// "#ERR" means no MX code, and the code stays empty; the literal text "null" is
        		// removed from the result.
        		if(!res.equals("#ERR"))cod_prod_mx=res.replace("null", "");
				stato_fisico="";
		        sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
		        categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
		        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
		        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				massa=0.0;
				volume_nominale=0.0;
		        for(int j=0; j<ar.length(); j++){
		         JSONObject obj = ar.getJSONObject(j);
		         stato_fisico = obj.getString("sian_cod_stato_fisico");
		         massa = obj.getDouble("sian_massa_volumica");
		         volume_nominale = obj.getDouble("sian_volume_nominale");
		        }
            	String data_ido="";
            	// Certification data comes from lista_1 while every other field comes from
            	// table_vasca1; both are read by the same index k, so lista_1 must hold the rows
            	// in the same order.
            	Date dt = lista_1.get(k).getColumn_dataido();
            	if(dt!=null) data_ido=FXMLDocumentController.util.parseDateToStringEngland(dt);
            	CodiceDescrizione rt = table_vasca1.getItems().get(k).getColumn_tenorezucchero();
            	String tenore_zucchero="";
            	if(rt!=null) tenore_zucchero=rt.getCodice();
            	CodiceDescrizione rtw = table_vasca1.getItems().get(k).getColumn_entecert();
            	String ente="";
            	if(rtw!=null) ente=rtw.getDescrizione();
            	FXMLDocumentController.sqlUtil.insert_c_movimenti(
            			FXMLDocumentController.GLOBAL_AZIENDA,
                		FXMLDocumentController.GLOBAL_SOTTOAZZ,
                		"@id_oper", 
                		"S", 
                		prodotto1, 
                		lista_1.get(k).getColumn_numprot(),
                		ente, 
                		data_ido, 
                		"0",
                				(-1.0 * table_vasca1.getItems().get(k).getColumn_qtaKg())+"",
                				(-1.0 * table_vasca1.getItems().get(k).getColumn_qtaL())+"",
                				stato_fisico, 
                				FXMLDocumentController.GLOBAL_ICQRF, 
                				"B", 
                				"0", 
                				FXMLDocumentController.GLOBAL_CODCOMM, 
                				cod_prod_mx, 
                				"", 
                				table_vasca1.getItems().get(k).getColumn_percigp(), 
                				table_vasca1.getItems().get(k).getColumn_titoloalcoltot(), 
                				table_vasca1.getItems().get(k).getColumn_titoloalcolpot(), 
                				table_vasca1.getItems().get(k).getColumn_titoloalcoleff(),
                				tenore_zucchero,
                				"","","","","");
    			strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
    			tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
    			lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
    			lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(false);
    			tipoSQL.add("insert");
    			// @id_mov is overwritten for each movement, so each vessel row must be queued
    			// right after its own movement.
    			strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
    			lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                iterator++;
                if((massa > 0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
                    int flg_invio = 0;
                    if (table_vasca1.getItems().get(k).getColumn_invio()){flg_invio=1;}
                	FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                			FXMLDocumentController.GLOBAL_AZIENDA, 
                			FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                			"@id_mov",
                			table_vasca1.getItems().get(k).getColumn_id()+"", 
                			"0", 
                			"TA", 
                			prodotto1, 
                			(-1.0 * table_vasca1.getItems().get(k).getColumn_qtaL())+"", 
                			FXMLDocumentController.GLOBAL_ICQRF, 
                			FXMLDocumentController.GLOBAL_CODCOMM,
                			flg_invio+"");
        			strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        			tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        			lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        			lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }
            
            //scrivi il nuovo movimento a Prodotto TAGL
			res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
			if(!res.equals("#ERR"))cod_prod_mx=res.replace("null", "");
			stato_fisico="";
		    sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
		    categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
		    um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
		    ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
			massa=0.0;
			volume_nominale=0.0;
		    for(int j=0; j<ar.length(); j++){
		    	JSONObject obj = ar.getJSONObject(j);
		    	stato_fisico = obj.getString("sian_cod_stato_fisico");
		    	massa = obj.getDouble("sian_massa_volumica");
		    	volume_nominale = obj.getDouble("sian_volume_nominale");
		    }
			
			// The destination product is loaded with type C, using the quantities passed in as
			// positives.
			FXMLDocumentController.sqlUtil. insert_c_movimenti(
					FXMLDocumentController.GLOBAL_AZIENDA,
					FXMLDocumentController.GLOBAL_SOTTOAZZ, 
					"@id_oper", 
					"C", 
					prodotto2, 
					num_prot2,
					ente_cert2, 
					data_ido2, 
					"0",
					(qtaKg2)+"", 
					(qtaL2)+"", 
					stato_fisico, 
					FXMLDocumentController.GLOBAL_ICQRF, 
					"F", 
					"0", 
					FXMLDocumentController.GLOBAL_CODCOMM, 
					cod_prod_mx, 
					"", 
					percigp2, 
					titoloalcoltot2, 
					"", 
					titoloalcoleff2,
					tenore_zucchero2,
					"","","","","");
			strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
			tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
			lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
			lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            lastID.add(false);
			tipoSQL.add("insert");
			strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
			lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;
            /***************VASI VINARI*********************/
            if((massa > 0 && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))){
                for(int i=0; i<size2; i++){
                    int flg_invio = 0;
                    if (table_vasca2.getItems().get(i).getColumn_invio()){flg_invio=1;}
                	//elementi in entrata
                	FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                			FXMLDocumentController.GLOBAL_AZIENDA, 
                			FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                			"@id_mov",
                			table_vasca2.getItems().get(i).getColumn_id()+"", 
                			"0", 
                			"TA", 
                			prodotto2, 
                			table_vasca2.getItems().get(i).getColumn_qtaL()+"", 
                			FXMLDocumentController.GLOBAL_ICQRF, 
                			FXMLDocumentController.GLOBAL_CODCOMM,
                			flg_invio+"");
        			strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        			tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        			lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        			lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }
            /***************MX*********************/
            for(int i=0; i<docsMX.size(); i++){
            	// MX document format, pipe-separated:
            	// sigla|serie|numero|date|tipo_mov|causale|magazzino. Numeric fields may arrive as
            	// decimals such as "3.0", so they are floored to int. The date must start with
            	// yyyy-mm-dd, because fixed substrings are taken from it.
            	String a[]=docsMX.get(i).trim().split("\\|");
            	String sigla=a[0];
				int serie=(int) Math.floor(Double.parseDouble(a[1]));
				int numero=(int) Math.floor(Double.parseDouble(a[2]));
				int causale=(int) Math.floor(Double.parseDouble(a[5]));
				int magazzino=(int) Math.floor(Double.parseDouble(a[6]));
				String anno=a[3].substring(0,4);
				String mese=a[3].substring(5,7);
				String gg=a[3].substring(8,10);
				String data=anno+"-"+mese+"-"+gg;
				String tipo_mov=a[4];
				FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(
						FXMLDocumentController.GLOBAL_AZIENDA,
						FXMLDocumentController.GLOBAL_SOTTOAZZ,
						FXMLDocumentController.GLOBAL_ICQRF,
						"@id_oper",
						sigla,
						serie+"",
						numero+"",
						data,
						causale+"",
						magazzino+"",
						"","","","","","","","","","","","","",
						tipo_mov, 
						FXMLDocumentController.GLOBAL_CODCOMM
						);
				strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
				tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
				lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
				lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
            // The SIAN update runs after all inserts so @id_oper is already set. If the box is
            // unchecked and the date was changed, the send state is cleared with a zero date; in
            // all other cases today's date is stamped.
            if(Integer.parseInt(check_idSian.getText().trim())>0){
        		lastID.add(false);
        		tipoSQL.add("update");
        		boolean er = check_idSian.isSelected();
        		String hj = "UPDATE c_operazioni SET invio_sian_id=";
        		if(er){
        			hj += Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
				}else if(!er && !controlIfChangeDate){
					hj += Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
				}else if(!er && controlIfChangeDate){
					hj += "0,invio_sian_data='0000-00-00' ";
				}
        		hj += "WHERE id=@id_oper";
				strSQL.add(hj);
			    lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                iterator++;
            }
			// The whole batch goes to the server in one dbInteraction request; its response, or
			// the exception message, is shown through wd.labelWord, so wd must be set before this
			// method runs.
			String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
			data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        	wd.labelWord=data_select;
        } catch (IOException | URISyntaxException | JSONException ex) {
        	wd.labelWord=ex.getMessage();
    	}
    }
    
    
}
