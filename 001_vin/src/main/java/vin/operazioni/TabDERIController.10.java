package vin.operazioni;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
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
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompletaImbottigliato;
import vin.Class.ColumnTablePoolSimple;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabDERIController implements Initializable {
    List<String> docsMX = null;

    String azienda = "";
    String sotto_az = "";
    String id_oper = "";
    String tipo_mov = "";
    String prodotto = "";
    String num_prot_ido = "";
    String n_confez = "";
    String volume = "";
    String qta = "";
    String litri = "";
    String stato_fisico = "";
    String icqrf = "";
    String prod_stato = "";
    String ente_cert = "";
    String data_ido = "";
    String cod_committente = "";
    String cod_prod_mx = "";
    String gg_invecchiamento = "";
    String titolo_alcol_tot = "";
    String titolo_alcol_pot = "";
    String titolo_alcol_eff = "";
    String perc_igp = "";
    String tenore_zucchero = "";
    String id_ido = "";
    String id_mov = "";
    String fascette_serie = "";
    String fascette_da = "";
    String fascette_a = "";
    String fascette_tot = "";
    String cod_lotto = "";
    String data_mov = "";
    String capacita = "";
    /**
     * Decides, when the SIAN box is unchecked, whether the SIAN id and date are reset or stamped
     * again.
     */
    boolean controlIfChangeDate = false;
//---------------------------------------------------------------------------------------- 
//                  COMPONENTI GRAFICHE BASE VERIFICA
//---------------------------------------------------------------------------------------- 
    
   @FXML
    public CheckBox check_idSian_deri;
    
    @FXML public TableView<ColumnTableOperazioniCantina> table_operazioni;
    
    
//---------------------------------------------------------------------------------------- 
    
                       // SEZIONE UTILITA' E STRUTTURE-DATA
    
//---------------------------------------------------------------------------------------    

    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoS_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoC_deri = FXCollections.observableArrayList();
    
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaS_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaC_deri = FXCollections.observableArrayList();
    
    /**
     * When true, saving replaces operation idRowSelected instead of adding a new one.
     */
    public boolean             flag_modifica   = false; 
    
//*****************************************************************************************
//                                   LISTA VARIABILI
//****************************************************************************************    
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni     = FXCollections.observableArrayList();
    
    WorkIndicatorDialog      wd               = null;
    
    Integer                  WBS_SHOW_LISTE_OPERAZIONI           = 0;
    

    
    
    /**
     * Id of the operation deleted and re-inserted when flag_modifica is true.
     */
    int             idRowSelected = 0; //--> ID DELL'OPERAZIONE DA CANCELLARE IN MODIFICA
    
    
//**************************************************************************0************************************       
    
      private void insert_updateback(String data_oper,String tipovinoS,String tipovinoC,String capacitaS,String capacitaC,
              String stato_fisicoS,String stato_fisicoC,String num_protS,String ente_certS,String data_idoS,double qtaS,double qtaC,
              String num_protC,String ente_certC,String data_idoC,String note,String esonero_deroga,String data_doc_giust,String num_doc_giust,
              String titolo_alcol_totS,String titolo_alcol_potS,String titolo_alcol_effS,String titolo_alcol_totC,String titolo_alcol_potC,String titolo_alcol_effC,
              String perc_igpS,String perc_igpC,String tenore_zuccheroS,String tenore_zuccheroC) 
              throws JSONException, IOException, FileNotFoundException, URISyntaxException  {
          //---------------------------------------------------------------------------//
          // DEFINIZIONE VARIABILI 
          //---------------------------------------------------------------------------//
          HashMap map_param = FXMLDocumentController.util.getParameters();
          Boolean.parseBoolean(map_param.get("SIAN_INVIO_VASI").toString());
          List <String>tipoSQL = new ArrayList<String>();
          List <String>strSQL = new ArrayList<String>();
          List <Integer>lenghtBidimensionalArray = new ArrayList<Integer>();
          List <Boolean> lastID = new ArrayList<Boolean>();
          String data_select="";
          String[][] tipo_ins=null;
          String[][] valore=null;
          int i=0;
          //---------------------------------------------------------------------------//
          
          tipoSQL = new ArrayList<String>();
          strSQL = new ArrayList<String>();
          lenghtBidimensionalArray = new ArrayList<Integer>();
          lastID = new ArrayList<Boolean>();
          //test se UM è KG e massa volumica è maggiore di 0 
            String categoriaS = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(tipovinoS);
            String umS = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoriaS);
            int countS = 0;
            double massaS = 0;
            // Products measured in litres always count 3 rows per source tank. Products measured
            // in kg count 3 rows only when a density is known, and 1 row otherwise.
            if(umS.toLowerCase().equals("l")){
                countS+=3;
            }else{
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(tipovinoS);
                JSONArray jsonArray = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            //LEGGE LA MASSA VOLUMICA DEL PRODOTTO
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(j);
                        massaS = jsonObj.getDouble("sian_massa_volumica");
                    }
        //STABILISCE SE FARE IL COUNT DI TABELLA AGGIUNTIVA        
                if(massaS>0){
                    countS+=3;
                }else{
                    countS+=1;
                }
            }
                
            // Same row count rule as the source side, applied to the destination product and its
            // tanks.
            int countC = 0;
            double massaC = 0;
            String categoriaC = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(tipovinoC);
            String umC = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoriaC);
            if(umC.toLowerCase().equals("l")){
                countC+=3;
            }else{
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(tipovinoC);
                JSONArray jsonArray = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            //LEGGE LA MASSA VOLUMICA DEL PRODOTTO
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(j);
                        massaC = jsonObj.getDouble("sian_massa_volumica");
                    }
        //STABILISCE SE FARE IL COUNT DI TABELLA AGGIUNTIVA        
                if(massaC>0){
                    countC+=3;
                }else{
                    countC+=1;
                }
            }
            
          // The two getParameters values are read and converted but not used. A missing key throws
          // NullPointerException here.
          HashMap parameters = FXMLDocumentController.util.getParameters();
          parameters.get("MEXAL_COLLEGAMENTO").toString();
          parameters.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
          int NUM_ROW_TABLE=0;
          int countcheck = 0;
          // The label text of the checkbox holds the numeric SIAN id. Text that does not parse as
          // an integer throws NumberFormatException here, before any statement is built.
          if(Integer.parseInt(check_idSian_deri.getText().toString().trim())>0){
            countcheck=1;
          }
          
          // Editing reserves one extra row for the DELETE of the old operation, which is always
          // queued first.
          int add_row = 0;
          if(flag_modifica){
            add_row=5;
          }else{
            add_row=4;
          }
          // Both arrays are sized once, up front, from this total, and every i++ below writes into
          // the next slot, so any added or removed statement must be matched here or the arrays
          // will be too short or leave trailing rows. Worked number: flag_modifica false, no SIAN
          // id, countS 3 with 2 source tanks, countC 1 with 1 destination tank, 1 source lot, no
          // destination lots and 2 documents give 4+0+6+1+4+0+2 = 17 rows.
          NUM_ROW_TABLE = add_row+countcheck+(countS*lista_table_vascaS_deri.size())+(lista_table_vascaC_deri.size()*countC)+(lista_table_lottoS_deri.size()*4)+(lista_table_lottoC_deri.size()*4)+(docsMX.size());
          tipo_ins = new String [NUM_ROW_TABLE][35];
          valore = new String[NUM_ROW_TABLE][35];
          
          if(flag_modifica){
          // The old operation is removed in the same batch that writes the new one, so both
          // changes go to the server in a single request.
          strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected+"");
          tipoSQL.add("delete");lastID.add(false);
          tipo_ins[i][0] = "";valore[i][0] = "";
          lenghtBidimensionalArray.add(0); i++;
          }
          
          // insert_c_operazioni fills the shared sqlUtil buffers. They are copied into the local
          // lists right away because the next sqlUtil call refills them.
          FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"DR",data_oper,"0","0","0","0","0","","","","","","","","","","","","","","","","","0",FXMLDocumentController.GLOBAL_CODCOMM,
                                                esonero_deroga,note,"1","",data_doc_giust,num_doc_giust,"0","","","","");
          strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
          tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
          lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
          lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
          // Row i of tipo_ins and valore holds the typed values of statement i, so these arrays
          // stay aligned with strSQL.
          tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
          valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);

          // The new operation's id is kept in the session variable @id_oper right after its
          // insert, so every later movement and the SIAN update can point to it. This statement
          // must stay directly after insert_c_operazioni, or LAST_INSERT_ID() returns the wrong
          // row.
          i++;tipoSQL.add("insert");strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");lastID.add(false);lenghtBidimensionalArray.add(0);tipo_ins[i][0] = "";valore[i][0] = "";i++;
          
          for(int j=0; j<lista_table_lottoS_deri.size(); j++){
          //  ------------ INIZIO TABELLA MOVIMENTI ------------  //SOTTRAZIONE GIORNALIERA DAL POOL DEI LOTTI
                     azienda        = FXMLDocumentController.GLOBAL_AZIENDA ;
                     sotto_az       = FXMLDocumentController.GLOBAL_SOTTOAZZ ;
                     id_oper        = "@id_oper" ;
                     tipo_mov       = "S" ;
                     prodotto       = tipovinoS ;
                     num_prot_ido   = num_protS ;
                     n_confez       = lista_table_lottoS_deri.get(j).getColumn_qta()+"" ;
                     volume         = capacitaS+"" ;
                     // Source quantities are negative because they are taken off the lot pool. For
                     // example, 6 packages of capacity 0.75 give qta and litri of -4.5.
                     qta            = (-1*(lista_table_lottoS_deri.get(j).getColumn_qta()*Double.parseDouble(capacitaS)))+"" ;
                     litri          = (-1*(lista_table_lottoS_deri.get(j).getColumn_qta()*Double.parseDouble(capacitaS)))+"" ;
                     stato_fisico   = stato_fisicoS ;
                     icqrf          = FXMLDocumentController.GLOBAL_ICQRF ;
                     prod_stato     = "B" ;
                     ente_cert      = ente_certS ;
                     data_ido       = data_idoS ;
                     cod_committente= FXMLDocumentController.GLOBAL_CODCOMM;
                     titolo_alcol_tot=titolo_alcol_totS;
                     titolo_alcol_pot=titolo_alcol_potS;
                     titolo_alcol_eff=titolo_alcol_effS;
                     perc_igp = perc_igpS;
                     tenore_zucchero = tenore_zuccheroS;
                     cod_prod_mx = lista_table_lottoS_deri.get(j).getColumn_prodottomexal();
                     //-------------------------------------------------------------------------//
                     FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda,sotto_az,id_oper,tipo_mov,prodotto,num_prot_ido,ente_cert,
                                    data_ido,volume,qta,litri,stato_fisico,icqrf,prod_stato,n_confez,cod_committente,cod_prod_mx,gg_invecchiamento,
                                    perc_igp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,tenore_zucchero,"","","","","");
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                     lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                     tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);i++;
                     // @id_mov is set again after each movement insert. The lot and label rows
                     // that follow refer to the latest movement only, so they must come before the
                     // next movement insert.
                     lastID.add(false);tipoSQL.add("insert");strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");lenghtBidimensionalArray.add(0);
                     tipo_ins[i][0] = "";valore[i][0] = "";i++;
                     
                     // The lot row stores the number of packages, negated, not the litres.
                     FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov",azienda,sotto_az,lista_table_lottoS_deri.get(j).getColumn_lotto(),
                             (-1.0*(lista_table_lottoS_deri.get(j).getColumn_qta()))+"",icqrf,cod_prod_mx,cod_committente);
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                     lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                     tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);i++;
                     //------------ INIZIO TABELLA_ETICHETTE ------------ //
                   if(!lista_table_lottoS_deri.get(j).getColumn_serie().equals("")){
                     azienda        = FXMLDocumentController.GLOBAL_AZIENDA;
                     sotto_az       = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                     id_ido         = "0";
                     id_mov         = "@id_mov";
                     prodotto       = tipovinoS;
                     cod_lotto      = lista_table_lottoS_deri.get(j).getColumn_lotto();
                     data_mov       = data_oper;
                     fascette_serie = lista_table_lottoS_deri.get(j).getColumn_serie();
                     fascette_tot   = lista_table_lottoS_deri.get(j).getColumn_tot();
                     fascette_da    = lista_table_lottoS_deri.get(j).getColumn_da();
                     fascette_a     = lista_table_lottoS_deri.get(j).getColumn_a();
                     icqrf          = FXMLDocumentController.GLOBAL_ICQRF;
                     capacita       = capacitaS;
                     cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
                     if(fascette_a.equals("")){fascette_a="0";}
                     if(fascette_da.equals("")){fascette_da="0";}
                     if(fascette_tot.equals("")){fascette_tot="0";}
                     //-------------------------------------------------------------------------//
                     FXMLDocumentController.sqlUtil.insert_c_movimenti_etic(azienda,sotto_az,id_ido,id_mov,prodotto,cod_lotto,
                                                                          data_mov,fascette_serie,fascette_tot,fascette_da,fascette_a,icqrf,
                                                                          capacita,cod_committente);
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                     lastID.addAll(FXMLDocumentController.sqlUtil.lastID);tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                     i++;
                   }   
          }
        
        // The bulk source movement is written only when stato_fisicoS is "1" or empty.
        if(stato_fisicoS.equals("1")||stato_fisicoS.equals("")){      
        String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(tipovinoS);
        String cod_prod_mx = "";
        
        // If no Mexal product code is found, the method returns before anything is sent, so none
        // of the queued statements are executed.
        if(!res.equals("#ERR")){
          cod_prod_mx = res;
        }else{//TODO ERRORE ;
          return;
        }
        
          //  ------------ INIZIO TABELLA MOVIMENTI ------------  //SOTTRAZIONE GIORNALIERA DAL POOL DEI LOTTI
                     azienda        = FXMLDocumentController.GLOBAL_AZIENDA ;
                     sotto_az       = FXMLDocumentController.GLOBAL_SOTTOAZZ ;
                     id_oper        = "@id_oper" ;
                     tipo_mov       = "S" ;
                     prodotto       = tipovinoS ;
                     num_prot_ido   = num_protS ;
                     n_confez       = "0" ;
                     volume         = capacitaS+"" ;
                     // The bulk quantity qtaS is stored negated, for both qta and litri, with no
                     // package count.
                     qta            = (-1*qtaS)+"" ;
                     litri          = (-1*qtaS)+"" ;
                     stato_fisico   = stato_fisicoS ;
                     icqrf          = FXMLDocumentController.GLOBAL_ICQRF ;
                     prod_stato     = "B" ;
                     ente_cert      = ente_certS ;
                     data_ido       = data_idoS ;
                     cod_committente= FXMLDocumentController.GLOBAL_CODCOMM;
                     titolo_alcol_tot=titolo_alcol_totS;
                     titolo_alcol_pot=titolo_alcol_potS;
                     titolo_alcol_eff=titolo_alcol_effS;
                     perc_igp = perc_igpS;
                     tenore_zucchero = tenore_zuccheroS;
            
                     FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda,sotto_az,id_oper,tipo_mov,prodotto,num_prot_ido,ente_cert,
                                    data_ido,volume,qta,litri,stato_fisico,icqrf,prod_stato,n_confez,cod_committente,cod_prod_mx,gg_invecchiamento,
                                    perc_igp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,tenore_zucchero,"","","","","");
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                     lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                     tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                     
                     i++;tipoSQL.add("insert");strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");lastID.add(false);lenghtBidimensionalArray.add(0);
                     tipo_ins[i][0] = "";valore[i][0] = "";i++; 
                     
               //SOTTO-SOTTRAZIONE GIORNALIERA DAI VASI
            //Genera il movimento per sottrarre dalla vasca
            
                if(!(categoriaS.equals("01")||categoriaS.equals("02")||categoriaS.equals("03")||categoriaS.equals("200"))){//Solo se è "altro"
                    if(umS.toLowerCase().equals("l")||(umS.toLowerCase().equals("kg")&&massaS>0)){
                        for (int j = 0; j < lista_table_vascaS_deri.size(); j++) {
                            int flg_invio_sian = 0;

                            // The per-tank send flag is stored as "1" or "0".
                            if(lista_table_vascaS_deri.get(j).getColumn_invio()){
                                flg_invio_sian = 1;
                            }
                                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(azienda, sotto_az,
                                        "@id_mov", lista_table_vascaS_deri.get(j).getColumn_id()+"",
                                        "0", "DR", prodotto, (-1.0*lista_table_vascaS_deri.get(j).getColumn_qtaL())+"",
                                        icqrf, cod_committente, flg_invio_sian+"");
                                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                                tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                                i++;
                        }
                    }
                }

        }       
          // Destination lots add to the pool, so their quantities are positive and prod_stato is
          // "F" instead of "B".
          for(int w=0; w<lista_table_lottoC_deri.size(); w++){
          //  ------------ INIZIO TABELLA MOVIMENTI ------------ //ADDIZIONE GIORNALIERA DAL POOL DEI LOTTI
                     azienda        = FXMLDocumentController.GLOBAL_AZIENDA ;
                     sotto_az       = FXMLDocumentController.GLOBAL_SOTTOAZZ ;
                     id_oper        = "@id_oper" ;
                     tipo_mov       = "C" ;
                     prodotto       = tipovinoC ;
                     num_prot_ido   = num_protC ;
                     n_confez       = lista_table_lottoC_deri.get(w).getColumn_qta()+"" ;
                     volume         = capacitaC+"" ;
                     // Worked number: 10 packages of capacity 1.5 give qta and litri of 15.0.
                     qta            = (lista_table_lottoC_deri.get(w).getColumn_qta()*Double.parseDouble(capacitaC))+"" ;
                     litri          = (lista_table_lottoC_deri.get(w).getColumn_qta()*Double.parseDouble(capacitaC))+"" ;
                     stato_fisico   = stato_fisicoC ;
                     icqrf          = FXMLDocumentController.GLOBAL_ICQRF ;
                     prod_stato     = "F" ;
                     ente_cert      = ente_certC ;
                     data_ido       = data_idoC ;
                     cod_committente= FXMLDocumentController.GLOBAL_CODCOMM;
                     titolo_alcol_tot=titolo_alcol_totC;
                     titolo_alcol_pot=titolo_alcol_potC;
                     titolo_alcol_eff=titolo_alcol_effC;
                     cod_lotto = lista_table_lottoC_deri.get(w).getColumn_lotto();
                     perc_igp = perc_igpC;
                     tenore_zucchero = tenore_zuccheroC;
                     cod_prod_mx = lista_table_lottoC_deri.get(w).getColumn_prodottomexal();
                     //-------------------------------------------------------------------------//
                     FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda,sotto_az,id_oper,tipo_mov,prodotto,num_prot_ido,ente_cert,
                                    data_ido,volume,qta,litri,stato_fisico,icqrf,prod_stato,n_confez,cod_committente,cod_prod_mx,gg_invecchiamento,
                                    perc_igp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,tenore_zucchero,"","","","","");
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                     lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                     tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);i++;
                     lastID.add(false);tipoSQL.add("insert");strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");lenghtBidimensionalArray.add(0);
                     tipo_ins[i][0] = "";valore[i][0] = "";i++;
                     
                     // On the destination side the lot row takes n_confez, the package count as a
                     // string, with no sign change.
                     FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov",azienda,sotto_az,lista_table_lottoC_deri.get(w).getColumn_lotto(),
                             n_confez,icqrf,cod_prod_mx,cod_committente);
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                     lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                     tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);i++;
                     //------------ INIZIO TABELLA_ETICHETTE ------------ //
                     
                 if(!lista_table_lottoC_deri.get(w).getColumn_serie().equals("")){
                     azienda        = FXMLDocumentController.GLOBAL_AZIENDA;
                     sotto_az       = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                     id_ido         = "0";
                     id_mov         = "@id_mov";
                     prodotto       = tipovinoS;
                     cod_lotto      = lista_table_lottoC_deri.get(w).getColumn_lotto();
                     data_mov       = data_oper;
                     fascette_serie = lista_table_lottoC_deri.get(w).getColumn_serie();
                     fascette_tot   = lista_table_lottoC_deri.get(w).getColumn_tot();
                     fascette_da    = lista_table_lottoC_deri.get(w).getColumn_da();
                     fascette_a     = lista_table_lottoC_deri.get(w).getColumn_a();
                     icqrf          = FXMLDocumentController.GLOBAL_ICQRF;
                     capacita       = capacitaS;
                     cod_committente = FXMLDocumentController.GLOBAL_CODCOMM;
                     if(fascette_a.equals("")){fascette_a="0";}
                     if(fascette_da.equals("")){fascette_da="0";}
                     if(fascette_tot.equals("")){fascette_tot="0";}
                     //-------------------------------------------------------------------------//
                     FXMLDocumentController.sqlUtil.insert_c_movimenti_etic(azienda,sotto_az,id_ido,id_mov,prodotto,cod_lotto,
                                                                          data_mov,fascette_serie,fascette_tot,fascette_da,fascette_a,icqrf,
                                                                          capacita,cod_committente);
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                     lastID.addAll(FXMLDocumentController.sqlUtil.lastID);tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[25]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[25]);
                     i++;   
                 }
          }
            
          // The bulk destination movement follows the same rule as the source side, based on
          // stato_fisicoC.
          if(stato_fisicoC.equals("1")||stato_fisicoC.equals("")){   
          String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(tipovinoC);
          String cod_prod_mx = "";

          if(!res.equals("#ERR")){
          cod_prod_mx = res;
          }else{//TODO ERRORE ;
               return;
          }
              
              //  ------------ INIZIO TABELLA MOVIMENTI ------------ //ADDIZIONE GIORNALIERA DAL POOL DEI LOTTI
                     azienda        = FXMLDocumentController.GLOBAL_AZIENDA ;
                     sotto_az       = FXMLDocumentController.GLOBAL_SOTTOAZZ ;
                     id_oper        = "@id_oper" ;
                     tipo_mov       = "C" ;
                     prodotto       = tipovinoC ;
                     num_prot_ido   = num_protC ;
                     n_confez       = "0" ;
                     volume         = capacitaC+"" ;
                     qta            = (qtaC)+"" ;
                     litri          = (qtaC)+"" ;
                     stato_fisico   = stato_fisicoC ;
                     icqrf          = FXMLDocumentController.GLOBAL_ICQRF ;
                     prod_stato     = "F" ;
                     ente_cert      = ente_certC ;
                     data_ido       = data_idoC ;
                     cod_committente= FXMLDocumentController.GLOBAL_CODCOMM;
                     titolo_alcol_tot=titolo_alcol_totC;
                     titolo_alcol_pot=titolo_alcol_potC;
                     titolo_alcol_eff=titolo_alcol_effC;
                     perc_igp = perc_igpC;
                     tenore_zucchero = tenore_zuccheroC;
                     //-------------------------------------------------------------------------//
                     FXMLDocumentController.sqlUtil.insert_c_movimenti(azienda,sotto_az,id_oper,tipo_mov,prodotto,num_prot_ido,ente_cert,
                                    data_ido,volume,qta,litri,stato_fisico,icqrf,prod_stato,n_confez,cod_committente,cod_prod_mx,gg_invecchiamento,
                                    perc_igp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff,tenore_zucchero,"","","","","");
                     strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                     lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                     tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);i++;
                     
                     lastID.add(false);tipoSQL.add("insert");strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");lenghtBidimensionalArray.add(0);
                     tipo_ins[i][0] = "";valore[i][0] = "";i++;

               

            
                if(!(categoriaC.equals("01")||categoriaC.equals("02")||categoriaC.equals("03")||categoriaC.equals("200"))){//Solo se è "altro"
                      if(umC.toLowerCase().equals("l")||(umC.toLowerCase().equals("kg")&&massaC>0)){
                        for (int j = 0; j < lista_table_vascaC_deri.size(); j++) {
                            int flg_invio_sian = 0;

                            if(lista_table_vascaC_deri.get(j).getColumn_invio()){
                                flg_invio_sian = 1;
                            }
                                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(azienda, sotto_az,
                                        "@id_mov", lista_table_vascaC_deri.get(j).getColumn_id()+"",
                                        "0", "DR", prodotto, (lista_table_vascaC_deri.get(j).getColumn_qtaL())+"",
                                        icqrf, cod_committente, flg_invio_sian+"");
                                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                                tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                                i++;
                        }
                      }
              }
              
          }
          // The SIAN update is queued only when the label holds an id above 0, matching the
          // countcheck row reserved above.
          if(Integer.parseInt(check_idSian_deri.getText().trim())>0){
          lastID.add(false);tipoSQL.add("update");
          boolean selected = check_idSian_deri.isSelected();
          String updateSql= "UPDATE c_operazioni SET invio_sian_id=";
          // When the box is checked, or unchecked while the date was not changed, the id and
          // today's date are stored. When it is unchecked and the date was changed, the id is
          // reset to 0 and the date to '0000-00-00'.
          if(selected){
            updateSql= updateSql+Integer.parseInt(check_idSian_deri.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
          }else if(!selected && !controlIfChangeDate){
            updateSql= updateSql+Integer.parseInt(check_idSian_deri.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
          }else if(!selected && controlIfChangeDate){
            updateSql= updateSql+"0,invio_sian_data='0000-00-00' ";
          }
          // @id_oper targets the operation inserted in this batch, not idRowSelected.
          updateSql=updateSql+"WHERE id=@id_oper";
          strSQL.add(updateSql);
          lenghtBidimensionalArray.add(0);tipo_ins[i][0] = "";valore[i][0] = "";i++;
          }
          /*PARTE DEDICATA ALL'INSERIMENTO DEI DOCUMENTI MEXAL*/
          for (int j = 0; j < docsMX.size(); j++) {
              String[] fields = docsMX.get(j).trim().split("\\|");
              String sigla = fields[0];
              // Numeric fields may arrive as decimals and are floored to int. For example, "12.0"
              // becomes 12.
              int num_serie = (int)Math.floor(Double.parseDouble(fields[1]));
              int num_doc_prot = (int)Math.floor(Double.parseDouble(fields[2]));
              int causale_mov = (int)Math.floor(Double.parseDouble(fields[5]));
              int num_deposito = (int)Math.floor(Double.parseDouble(fields[6]));

              // The date field must begin with a yyyy-mm-dd form at least 10 characters long, or
              // substring throws. Only the year, month and day are kept.
              String anno = fields[3].substring(0, 4);
              String mese = fields[3].substring(5, 7);
              String gg = fields[3].substring(8, 10);
              String data_doc_prot = anno+"-"+mese+"-"+gg;
              String tipo_mov = fields[4];
                 FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                         "@id_oper", sigla, num_serie + "", num_doc_prot + "", data_doc_prot, causale_mov + "", num_deposito + "",
                         "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);

                 strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                 lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                 tipo_ins[i]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);valore[i]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);i++;
          }
     //---------------------------------------------------------------------------//
          // ESEGUE QUERY 
          //---------------------------------------------------------------------------//
                String strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
                  data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                
                  wd.labelWord=data_select;
 
    }
      
      //RICARICA LA LISTA DELLE OPERAZIONI DR
      public void refreshLista() throws JSONException{
        // The list is cleared and then replaced with a new one from refreshListaOperazioni, so the
        // table is given the new list on the next line.
        lista_operazioni.clear();
        // The negated WBS_SHOW_LISTE_OPERAZIONI is passed as the range argument. With its initial
        // value of 0, the argument is 0.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("DR",-WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
        
      }

}
