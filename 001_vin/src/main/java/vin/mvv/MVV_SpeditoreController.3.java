package vin.mvv;

import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.Initializable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableMVVSpeditore;
import vin.controller.FXMLDocumentController;

public class MVV_SpeditoreController implements Initializable {

	ObservableList<ColumnTableMVVSpeditore> lista = FXCollections.observableArrayList();

	private String controlloTrasp(String trasp, int id_mvv, ColumnTableMVVSpeditore listas, String tipoInvio) throws JSONException {
		String stato_soggetto="";
		String trasp_cuaa=listas.getColumn_trasportatore_cuaa();
		String trasp_tipopers=listas.getColumn_trasportatore_tipopers();
		String trasp_nome=listas.getColumn_trasportatore_nome();
		String trasp_cognome=listas.getColumn_trasportatore_cognome();
		String trasp_ragsoc = listas.getColumn_trasportatore_ragsoc();
		String trasp_tipo=listas.getColumn_trasportatore_tipo();
		String trasp_stato=listas.getColumn_trasportatore_stato();
		String trasp_indirizzo=listas.getColumn_trasportatore_indirizzo();
		String trasp_cap=listas.getColumn_trasportatore_cap();
		String trasp_provincia=listas.getColumn_trasportatore_provincia();
		String trasp_comune=listas.getColumn_trasportatore_comune();  
		
		
		String data_select="";
		if (tipoInvio.toUpperCase().equals("REALE")) {
			data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@");
		}else {
			data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@");
		}
		
		//on esit ko
		if(data_select.contains("#ERR:")) { 
			return stato_soggetto;
		}
   	 
		JSONObject rec=new JSONObject(data_select);
		if(rec.length()>0){
			String codice = rec.get("codice").toString();
			String messaggio = rec.get("messaggio").toString();
			JSONArray lista =rec.getJSONArray("lista");
			if(lista!=null)
			{
				int ch=0;
				JSONObject obj;
				for(int j=0;j<lista.length();j++)
				{  	
					obj=lista.getJSONObject(j);
					String codiceSogg = obj.getString("codice");
					if(codiceSogg.equals(trasp))
					 {
						ch++;
						break;
					 } 
				}
			 
			 	String id_trasmissione=getIdTrasmissioneSoggetti(trasp, String.valueOf(id_mvv), tipoInvio, "INVIO-TRASP");
			 	//SOGGETTO NON CERTIFICATO
				if(ch==0)
				{ 
				    boolean checks=controlloSoggIfExistTableInvii(trasp, tipoInvio, "INVIO-TRASP");
				    //se è stato già inviato al servizio e non
					if(checks)
					{	
						boolean rets=controlloCaratteristicheSoggettoMVV_ANA_Trasp(trasp,id_mvv); //Controlla una volta fatto l'invio all'esterno le caratteristiche del soggetto	    	
						if(rets)
						{
							//Se esiste ancora controllo che non sia cambiato lo stato attuale del soggetto
							if(!id_trasmissione.equals(""))
							{	
								if (tipoInvio.toUpperCase().equals("REALE")) {
									data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
								}else {
									data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetTrasSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
								}
								
								if(!data_select.contains("#ERR:")) { 
									
									rec=new JSONObject(data_select);
									codice= rec.get("codice").toString();
									messaggio= rec.get("messaggio").toString();
									if ( codice.toUpperCase().equals("S07")) {
										stato_soggetto = "PRONTO";
									} else {
										stato_soggetto = "NON PRONTO";
									}
									if(!codice.equals(""))
									{
										updateMVV_errore(codice,messaggio,id_mvv,trasp, tipoInvio);
										updateTrasmissione(id_trasmissione,codice,messaggio, tipoInvio);	
									}else { //Se il codice è vuoto tolgo la trasmissione dall'elenco
										deleteTrasmissione(id_trasmissione, tipoInvio);
									}
								}
												    			 
							} //Se non c'è una trasmissione non faccio nulla
							
						}
						else {
				    		//se si è modificato lo stato del soggetto riprendo aggiorno le informazioni sul form di esercizio spedito rper poi andare a fare l'invio della modifica
				    		aggiornaAnaTraspSuMVV(trasp,String.valueOf(id_mvv),false, tipoInvio).booleanValue();
						    stato_soggetto = "NON PRONTO";
						} 
					}
					else
					{ 
				    	stato_soggetto = "NON PRONTO";
				        //Se il soggetto non è stato ancora inviato all'esterno lo invio

				        sendTrasportatore(id_mvv, stato_soggetto, trasp_cuaa, trasp_tipopers, trasp_nome, trasp_cognome, trasp_ragsoc, trasp, trasp_indirizzo, trasp_cap, trasp_provincia, trasp_comune, trasp_stato, trasp_tipo, tipoInvio);
					} 
				}
				else
				{
					//SOGGETTO CERTIFICATO ALL'ESERCIZIO
				    stato_soggetto = "PRONTO";
				    deleteTrasmissione(id_trasmissione, tipoInvio);
				} 
			}
			
		} 
		return stato_soggetto;
	}

	private Boolean aggiornaAnaTraspSuMVV(String trasp_codice, String id_mvv, Boolean flag_dest, String tipoInvio) throws JSONException {
		boolean ret=false;
		List<String> tipos=new ArrayList<String>();
	    List<String> strSQL= new ArrayList<String>();
	    List<Boolean> last_ID=new ArrayList<Boolean>();	   
	    
	    //Aggiorno tabella mvv
	    tipos.add("update");
	    String str="UPDATE mvv_testata AS a INNER JOIN gen_ana_clifor AS b ON a.trasp_codice = b.codice "
	    		+ "AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az SET "
	    		+ "a.trasp_indirizzo = b.indirizzo,"
	    		+ "a.trasp_cap=b.cap,"
	    		+ "a.trasp_nome=b.nome,"
	    		+ "a.trasp_cognome=b.cognome,"
	    		+ "a.trasp_ragsoc=b.rag_soc,"
	    		+ "a.trasp_stato=b.paese_iso,"
	    		+ "a.trasp_tipo=IF(b.stato='','IT',b.stato),"
	    		+ 
	    		"a.trasp_tipopers= IF(b.pers_fisica='N','G','F'),"
	    		+ "a.trasp_cuaa=IF(b.pers_fisica='N',b.p_iva,b.cod_fisc),"
	    		+ "a.trasp_provincia=SUBSTRING(b.cod_istat_prov_comume,1,3),"
	    		+ "a.trasp_comune=SUBSTRING(b.cod_istat_prov_comume,4,6) "
	    		+ "WHERE a.trasp_codice='"+trasp_codice+"' AND a.id='"+id_mvv+"'";
	    strSQL.add(str);    	   
	    last_ID.add(false);
		
		//Elimino soggetto nella tabella degli invii
		tipos.add("delete");
	    str="DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_mvv='"+id_mvv+"' AND codice_soggetto='"+trasp_codice+"'";
	    strSQL.add(str);
	    last_ID.add(false);
	    
	    
	    //mi prendo le nuove informazioni del soggetto
	    tipos.add("select");
	    str="SELECT "
	    		+ "trasp_indirizzo,"
	    		+ "trasp_cap,"
	    		+ "trasp_nome,"
	    		+ "trasp_cognome,"
	    		+ "trasp_ragsoc,"
	    		+ "trasp_stato,"
	    		+ "trasp_tipo,"
	    		+ "trasp_tipopers,"
	    		+ "trasp_cuaa,"
	    		+ "trasp_provincia,"
	    		+ "trasp_comune,"
	    		+ "trasp_icqrf "
	    	+ "FROM mvv_testata WHERE trasp_codice='"+trasp_codice+"' AND id='"+id_mvv+"'";
	    strSQL.add(str);
	    last_ID.add(false);
	    
	    
	    String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipos, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
		String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
		if ( !data_select.contains("#ERR:"))
		{
			JSONArray art=new JSONArray(data_select);
			String stato_soggetto = "";
		    String cuaa = "";
		    String tipo_pers = "";
		    String tipo="";
		    String nome = "";
		    String cognome = "";
		    String rag_soc = "";
		    String soggetto = "";
		    String indirizzo = "";
		    String cap = "";
		    String provincia = "";
		    String comune = "";
		    String stato = "";
		    String icqrfsogg = "";
					
			for(int i=0;i<art.length();i++)
			{
				JSONObject obj=art.getJSONObject(i);	
				
				stato_soggetto = "";
			    cuaa = obj.get("trasp_cuaa").toString().replace("null", "");
			    tipo_pers = obj.get("trasp_tipopers").toString().replace("null", "");
			    nome = obj.get("trasp_nome").toString().replace("null", "");
			    cognome = obj.get("trasp_cognome").toString().replace("null", "");
			    rag_soc = obj.get("trasp_ragsoc").toString().replace("null", "");
			    soggetto = trasp_codice;
			    indirizzo = obj.get("trasp_indirizzo").toString().replace("null", "");
			    cap = obj.get("trasp_cap").toString().replace("null", "");
			    provincia = obj.get("trasp_provincia").toString().replace("null", "");
			    comune = obj.get("trasp_comune").toString().replace("null", "");
			    stato = obj.get("trasp_stato").toString().replace("null", "");
			    tipo = obj.get("trasp_tipo").toString().replace("null", "");
			    icqrfsogg =  obj.get("trasp_icqrf").toString().replace("null", "");
			}  

			int hj=0;
			if(flag_dest)
			{
				hj=1;
			}
				
			sendTrasportatore(Integer.parseInt(id_mvv), stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, trasp_codice, indirizzo, cap, provincia, comune, stato, tipo, tipoInvio);

			ret=true;
		}
		
		return ret;
	}

	/*Funzione che aggiorna la tabella delle trasmissioni*/
	private Boolean updateTrasmissione(String id_trasmissione,String codice_errore, String messaggio, String tipoInvio) throws JSONException
	{
	    boolean ret=false;
	    List<String> tipo=new ArrayList<String>();
	    List<String> strSQL= new ArrayList<String>();
	    List<Boolean> last_ID=new ArrayList<Boolean>();
	    String [][] value=new String[1][3];
	    String [][] tipos =new String[1][3];
	    List<Integer> lengthSQL =new ArrayList<Integer>();
	    
	    tipo.add("updateInjection");
	    String str="UPDATE gen_t_inviisogg"+tipoInvio+ " SET "
	    		+ "codice_errore=?,"
	    		+ "messaggio_errore=? "
	    		+ " WHERE id_trasmissione=? ";
	    strSQL.add(str);    
	    last_ID.add(false);
	   	lengthSQL.add(3);
	    
	    value[0][0]=codice_errore;
	    tipos[0][0]="string";
	    value[0][1]=messaggio;
	    tipos[0][1]="string";
	    value[0][2]=id_trasmissione;	    
	    tipos[0][2]="string";

	   	
	    String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipos, value, last_ID,lengthSQL);
		String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
		if ( !data_select.contains("#ERR:"))
		{
			ret=true;
		}
		
		return ret;
		
	}
	
	/*Funzione che elimina dalla tabella delle trasmissioni la trasmissione del soggetto*/
	private Boolean deleteTrasmissione(String id_trasmissione, String tipoInvio) throws JSONException 
	{
	    boolean ret=false;
	    List<String> tipo=new ArrayList<String>();
	    List<String> strSQL= new ArrayList<String>();
	    List<Boolean> last_ID=new ArrayList<Boolean>();
	    tipo.add("delete");
	    String str="DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_trasmissione='"+id_trasmissione+"'";
	    strSQL.add(str);
	    last_ID.add(false);
	
	    
	   	
	    String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, (String[][]) null, (String[][]) null, last_ID,null);
		String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
		if ( !data_select.contains("#ERR:"))
		{
			ret=true;
		}
		
		return ret;
	}
	
	private Boolean aggiornaAnaDestSuMVV(String codice, String id_mvv, Boolean flag_dest, String tipoInvio) throws JSONException {
		boolean ret=false;
		List<String> tipos=new ArrayList<String>();
	    List<String> strSQL= new ArrayList<String>();
	    List<Boolean> last_ID=new ArrayList<Boolean>();	   
	    
	    //Aggiorno tabella mvv
	    tipos.add("update");
	    String str="UPDATE mvv_testata AS a INNER JOIN gen_ana_clifor AS b ON a.dest_codice = b.codice "
	    		+ "AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az SET "
	    		+ "a.dest_indirizzo = b.indirizzo,"
	    		+ "a.dest_cap=b.cap,"
	    		+ "a.dest_nome=b.nome,"
	    		+ "a.dest_cognome=b.cognome,"
	    		+ "a.dest_ragsoc=b.rag_soc,"
	    		+ "a.dest_stato=b.paese_iso,"
	    		+ "a.dest_tipo=IF(b.stato='','IT',b.stato),"
	    		+ 
	    		"a.dest_tipopers= IF(b.pers_fisica='N','G','F'),"
	    		+ "a.dest_cuaa=IF(b.pers_fisica='N',b.p_iva,b.cod_fisc),"
	    		+ "a.dest_provincia=SUBSTRING(b.cod_istat_prov_comume,1,3),"
	    		+ "a.dest_comune=SUBSTRING(b.cod_istat_prov_comume,4,6) "
	    		+ "WHERE a.dest_codice='"+codice+"' AND a.id='"+id_mvv+"'";
	    strSQL.add(str);    	   
	    last_ID.add(false);
		
		//Elimino soggetto nella tabella degli invii
		tipos.add("delete");
	    str="DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_mvv='"+id_mvv+"' AND codice_soggetto='"+codice+"'";
	    strSQL.add(str);
	    last_ID.add(false);
	    
	    
	    //mi prendo le nuove informazioni del soggetto
	    tipos.add("select");
	    str="SELECT "
	    		+ "dest_indirizzo,"
	    		+ "dest_cap,"
	    		+ "dest_nome,"
	    		+ "dest_cognome,"
	    		+ "dest_ragsoc,"
	    		+ "dest_stato,"
	    		+ "dest_tipo,"
	    		+ "dest_tipopers,"
	    		+ "dest_cuaa,"
	    		+ "dest_provincia,"
	    		+ "dest_comune,"
	    		+ "dest_icqrf "
	    	+ "FROM mvv_testata WHERE dest_codice='"+codice+"' AND id='"+id_mvv+"'";
	    strSQL.add(str);
	    last_ID.add(false);
	    
	    
	    String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipos, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
		String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
		if ( !data_select.contains("#ERR:"))
		{
			JSONArray art=new JSONArray(data_select);
			String stato_soggetto = "";
		    String cuaa = "";
		    String tipo_pers = "";
		    String tipo="";
		    String nome = "";
		    String cognome = "";
		    String rag_soc = "";
		    String soggetto = "";
		    String indirizzo = "";
		    String cap = "";
		    String provincia = "";
		    String comune = "";
		    String stato = "";
		    String icqrfsogg = "";
			
			
			for(int i=0;i<art.length();i++)
			{
				JSONObject obj=art.getJSONObject(i);	
				
				stato_soggetto = "";
			    cuaa = obj.get("dest_cuaa").toString().replace("null", "");
			    tipo_pers = obj.get("dest_tipopers").toString().replace("null", "");
			    nome = obj.get("dest_nome").toString().replace("null", "");
			    cognome = obj.get("dest_cognome").toString().replace("null", "");
			    rag_soc = obj.get("dest_ragsoc").toString().replace("null", "");
			    soggetto = codice;
			    indirizzo = obj.get("dest_indirizzo").toString().replace("null", "");
			    cap = obj.get("dest_cap").toString().replace("null", "");
			    provincia = obj.get("dest_provincia").toString().replace("null", "");
			    comune = obj.get("dest_comune").toString().replace("null", "");
			    stato = obj.get("dest_stato").toString().replace("null", "");
			    tipo = obj.get("dest_tipo").toString().replace("null", "");
			    icqrfsogg =  obj.get("dest_icqrf").toString().replace("null", "");

			}  
			
			int hj=0;
			if(flag_dest)
			{
				hj=1;
			}
				
			sendSoggetto(Integer.parseInt(id_mvv), stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg, hj, tipoInvio);

			ret=true;
		}
		
		return ret;
	}

	private Boolean aggiornaAnaAcqSuMVV(String codice, String id_mvv, Boolean flag_dest, String tipoInvio) throws JSONException {
		boolean ret=false;
		List<String> tipos=new ArrayList<String>();
	    List<String> strSQL= new ArrayList<String>();
	    List<Boolean> last_ID=new ArrayList<Boolean>();	   
	    
	    //Aggiorno tabella mvv
	    tipos.add("update");
	    String str="UPDATE mvv_testata AS a INNER JOIN gen_ana_clifor AS b ON a.acq_codice = b.codice "
	    		+ "AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az SET "
	    		+ "a.acq_indirizzo = b.indirizzo,"
	    		+ "a.acq_cap=b.cap,"
	    		+ "a.acq_nome=b.nome,"
	    		+ "a.acq_cognome=b.cognome,"
	    		+ "a.acq_ragsoc=b.rag_soc,"
	    		+ "a.acq_stato= b.paese_iso,"
	    		+ "a.acq_tipo= IF(b.stato='','IT',b.stato),"
	    		+ 
	    		"a.acq_tipopers= IF(b.pers_fisica='N','G','F'),"
	    		+ "a.acq_cuaa=IF(b.pers_fisica='N',b.p_iva,b.cod_fisc),"
	    		+ "a.acq_provincia=SUBSTRING(b.cod_istat_prov_comume,1,3),"
	    		+ "a.acq_comune=SUBSTRING(b.cod_istat_prov_comume,4,6) "
	    		+ "WHERE a.acq_codice='"+codice+"' AND a.id='"+id_mvv+"'";
	    strSQL.add(str);    	   
	    last_ID.add(false);
		
		//Elimino soggetto nella tabella degli invii
		tipos.add("delete");
	    str="DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_mvv='"+id_mvv+"' AND codice_soggetto='"+codice+"'";
	    strSQL.add(str);
	    last_ID.add(false);
	    
	    
	    //mi prendo le nuove informazioni del soggetto
	    tipos.add("select");
	    str="SELECT "
	    		+ "acq_indirizzo,"
	    		+ "acq_cap,"
	    		+ "acq_nome,"
	    		+ "acq_cognome,"
	    		+ "acq_ragsoc,"
	    		+ "acq_stato,"
	    		+ "acq_tipo,"
	    		+ "acq_tipopers,"
	    		+ "acq_cuaa,"
	    		+ "acq_provincia,"
	    		+ "acq_comune,"
	    		+ "acq_icqrf "
	    	+ "FROM mvv_testata WHERE acq_codice='"+codice+"' AND id='"+id_mvv+"'";
	    strSQL.add(str);
	    last_ID.add(false);
	    
	    
	    String strd=FXMLDocumentController.util.makeStringJsonDB("ON", tipos, strSQL, (String[][]) null, (String[][]) null, last_ID, null);
		String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
		if ( !data_select.contains("#ERR:"))
		{
			JSONArray art=new JSONArray(data_select);
			String stato_soggetto = "";
		    String cuaa = "";
		    String tipo_pers = "";
		    String tipo="";
		    String nome = "";
		    String cognome = "";
		    String rag_soc = "";
		    String soggetto = "";
		    String indirizzo = "";
		    String cap = "";
		    String provincia = "";
		    String comune = "";
		    String stato = "";
		    String icqrfsogg = "";
			
			
			for(int i=0;i<art.length();i++)
			{
				JSONObject obj=art.getJSONObject(i);	
				
				stato_soggetto = "";
			    cuaa = obj.get("acq_cuaa").toString().replace("null", "");
			    tipo_pers = obj.get("acq_tipopers").toString().replace("null", "");
			    nome = obj.get("acq_nome").toString().replace("null", "");
			    cognome = obj.get("acq_cognome").toString().replace("null", "");
			    rag_soc = obj.get("acq_ragsoc").toString().replace("null", "");
			    soggetto = codice;
			    indirizzo = obj.get("acq_indirizzo").toString().replace("null", "");
			    cap = obj.get("acq_cap").toString().replace("null", "");
			    provincia = obj.get("acq_provincia").toString().replace("null", "");
			    comune = obj.get("acq_comune").toString().replace("null", "");
			    stato = obj.get("acq_stato").toString().replace("null", "");
			    tipo = obj.get("acq_tipo").toString().replace("null", "");
			    icqrfsogg =  obj.get("acq_icqrf").toString().replace("null", "");

			}  
			
			int hj=0;
			if(flag_dest)
			{
				hj=1;
			}
				
			sendSoggetto(Integer.parseInt(id_mvv), stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg, hj, tipoInvio);

			ret=true;
		}
		
		return ret;
	}
 

}
