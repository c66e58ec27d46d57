package vin.mvv;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import javafx.fxml.Initializable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableProdMVV;
import vin.controller.FXMLDocumentController;

public class MVV_SpeditoreController implements Initializable {
    
    private Boolean aggiornaAnaLDestSuMVV(String codice,String id_mvv,Boolean flag_dest,String tipoInvio) throws JSONException{
        boolean ret = false;
        List<String> tipos = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Boolean> last_ID = new ArrayList<Boolean>();
        
        tipos.add("update");
        String str = "UPDATE mvv_testata AS a INNER JOIN gen_ana_clifor AS b ON a.ldest_codice = b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az SET a.ldest_indirizzo = b.indirizzo,"
                + "a.ldest_cap=b.cap,a.ldest_nome=b.nome,a.ldest_cognome=b.cognome,a.ldest_ragsoc=b.rag_soc,"
                + "a.ldest_stato= b.paese_iso,a.ldest_tipo=IF(b.stato='','IT',b.stato),a.ldest_tipopers= IF(b.pers_fisica='N','G','F'),a.ldest_cuaa=IF(b.pers_fisica='N',b.p_iva,b.cod_fisc),"
                + "a.ldest_provincia=SUBSTRING(b.cod_istat_prov_comume,1,3),a.ldest_comune=SUBSTRING(b.cod_istat_prov_comume,4,6)"
                + " WHERE a.ldest_codice='"+codice+"' AND a.id='" + id_mvv + "'";
        strSQL.add(str);
        last_ID.add(false);
        //DELETE INVIO ANAGRAFICA
        tipos.add("delete");
        str = "DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_mvv='"+id_mvv+"' AND codice_soggetto='"+codice+"'";
        strSQL.add(str);
        last_ID.add(false);
        //PRENDO I DATI DELLA SEDE DESTINAZIONE
        tipos.add("select");
        str = "SELECT ldest_indirizzo,ldest_cap,ldest_nome,ldest_cognome,ldest_ragsoc,ldest_stato,ldest_tipo,ldest_tipopers,ldest_cuaa,ldest_provincia,ldest_comune,ldest_icqrf "
                + "FROM mvv_testata WHERE ldest_codice='" + codice + "' AND id='" + id_mvv + "'";
        strSQL.add(str);
        last_ID.add(false);
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipos, strSQL, null, null,last_ID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:")){
                JSONArray art = new JSONArray(data_select);
                String stato_soggetto="";
                String cuaa = "";
                String tipo_pers = "";
                String tipo = "";
                String nome="";
                String cognome="";
                String rag_soc="";
                String soggetto="";
                String indirizzo="";
                String cap="";
                String provincia="";
                String comune="";
                String stato = "";
                String icqrfsogg="";
                for (int i=0;i<art.length();i++){
                    JSONObject obj = art.getJSONObject(i);
                    stato_soggetto = "";
                    cuaa = obj.get("ldest_cuaa").toString().replace("null", "");
                    tipo_pers = obj.get("ldest_tipopers").toString().replace("null", "");
                    nome = obj.get("ldest_nome").toString().replace("null", "");
                    cognome = obj.get("ldest_cognome").toString().replace("null", "");
                    rag_soc = obj.get("ldest_ragsoc").toString().replace("null", "");
                    soggetto = codice;
                    indirizzo = obj.get("ldest_indirizzo").toString().replace("null", "");
                    cap = obj.get("ldest_cap").toString().replace("null", "");
                    provincia = obj.get("ldest_provincia").toString().replace("null", "");
                    comune = obj.get("ldest_comune").toString().replace("null", "");
                    stato = obj.get("ldest_stato").toString().replace("null", "");
                    tipo = obj.get("ldest_tipo").toString().replace("null", "");
                    icqrfsogg = obj.get("ldest_icqrf").toString().replace("null", "");
                }
                int hj = 0;
                if(flag_dest)hj=1;
                sendSoggetto(Integer.parseInt(id_mvv), stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg,hj,tipoInvio);
                ret=true;
        } 
        return ret;
    }
    
    private Boolean aggiornaAnaLSpedSuMVV(String codice,String id_mvv,Boolean flag_dest,String tipoInvio) throws JSONException{
        boolean ret = false;
        List<String> tipos = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Boolean> last_ID = new ArrayList<Boolean>();
        
        tipos.add("update");
        String str = "UPDATE mvv_testata AS a INNER JOIN gen_ana_clifor AS b ON a.lsped_codice = b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az SET a.lsped_indirizzo = b.indirizzo,"
                + "a.lsped_cap=b.cap,a.lsped_nome=b.nome,a.lsped_cognome=b.cognome,a.lsped_ragsoc=b.rag_soc,"
                + "a.lsped_stato= b.paese_iso,a.lsped_tipo=IF(b.stato='','IT',b.stato),a.lsped_tipopers= IF(b.pers_fisica='N','G','F'),a.lsped_cuaa=IF(b.pers_fisica='N',b.p_iva,b.cod_fisc),"
                + "a.lsped_provincia=SUBSTRING(b.cod_istat_prov_comume,1,3),a.lsped_comune=SUBSTRING(b.cod_istat_prov_comume,4,6)"
                + " WHERE a.lsped_codice='"+codice+"' AND a.id='" + id_mvv + "'";
        strSQL.add(str);
        last_ID.add(false);
        //DELETE INVIO ANAGRAFICA
        tipos.add("delete");
        str = "DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_mvv='"+id_mvv+"' AND codice_soggetto='"+codice+"'";
        strSQL.add(str);
        last_ID.add(false);
        //PRENDO I DATI DELLA SEDE DI SPEDIZIONE
        tipos.add("select");
        str = "SELECT lsped_indirizzo,lsped_cap,lsped_nome,lsped_cognome,lsped_ragsoc,lsped_stato,lsped_tipo,lsped_tipopers,lsped_cuaa,lsped_provincia,lsped_comune,lsped_icqrf "
                + "FROM mvv_testata WHERE lsped_codice='" + codice + "' AND id='" + id_mvv + "'";
        strSQL.add(str);
        last_ID.add(false);
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipos, strSQL, null, null,last_ID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if(!data_select.contains("#ERR:")){
                JSONArray art = new JSONArray(data_select);
                String stato_soggetto="";
                String cuaa = "";
                String tipo_pers = "";
                String tipo = "";
                String nome="";
                String cognome="";
                String rag_soc="";
                String soggetto="";
                String indirizzo="";
                String cap="";
                String provincia="";
                String comune="";
                String stato = "";
                String icqrfsogg="";
                for (int i=0;i<art.length();i++){
                    JSONObject obj = art.getJSONObject(i);
                    stato_soggetto = "";
                    cuaa = obj.get("lsped_cuaa").toString().replace("null", "");
                    tipo_pers = obj.get("lsped_tipopers").toString().replace("null", "");
                    nome = obj.get("lsped_nome").toString().replace("null", "");
                    cognome = obj.get("lsped_cognome").toString().replace("null", "");
                    rag_soc = obj.get("lsped_ragsoc").toString().replace("null", "");
                    soggetto = codice;
                    indirizzo = obj.get("lsped_indirizzo").toString().replace("null", "");
                    cap = obj.get("lsped_cap").toString().replace("null", "");
                    provincia = obj.get("lsped_provincia").toString().replace("null", "");
                    comune = obj.get("lsped_comune").toString().replace("null", "");
                    stato = obj.get("lsped_stato").toString().replace("null", "");
                    tipo = obj.get("lsped_tipo").toString().replace("null", "");
                    icqrfsogg = obj.get("lsped_icqrf").toString().replace("null", "");
                }
                int hj = 0;
                if(flag_dest)hj=1;
                sendSoggetto(Integer.parseInt(id_mvv), stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg,hj,tipoInvio);
                ret=true;
        } 
        return ret;
    } 
    
    private List<ColumnTableProdMVV> getProdottiFromMVVCorpo(String id_mvv) throws JSONException{
        List<ColumnTableProdMVV> ret = new ArrayList<ColumnTableProdMVV>();
        List<String> tipo = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Boolean> last_ID = new ArrayList<Boolean>();
        tipo.add("select");
        String str = "SELECT  a.prodotto,a.titolo_alcoltot,a.titolo_alcoleff,a.titolo_alcolpot,a.tenore_zucchero,a.num_colli,a.numero_imballi,a.codice_nomenclatura,a.qta,a.um_imballi,a.capacita_imballi,a.gg_invecchiamento,a.prodotto_mx,"
                + "a.lotto,a.codice_vasca,a.percigp,b.sian_cat_prodotto,b.sian_atto_certificato,b.sian_classificazione,b.sian_codice_dop_igp,b.sian_cod_ebac,b.sian_origine_uve,b.sian_paese,b.sian_paese_provenienza,"
                + "b.sian_cod_zona_viticola,b.sian_perc_varieta,b.sian_varieta,b.sian_altre_varieta,b.sian_cod_vigna,b.sian_colore,b.sian_menzioni,b.sian_biologico,b.sian_pratiche_eno,b.sian_cod_partita_gg_inv,b.sian_annata,"
                + "b.sian_annata_percentuale,b.sian_massa_volumica,b.sian_cod_stato_fisico,a.data_cert,a.num_prot,a.tipo_prodotto,a.um,b.sian_cod_sottozona "
                + "FROM mvv_corpo AS a "
                + "LEFT JOIN gen_tipo_vino_ana AS b ON a.prodotto=b.codice AND a.icqrf=b.icqrf AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az "
                + "AND a.cod_committente=b.cod_committente "
                + "WHERE id_testata="+id_mvv;
        strSQL.add(str);
        last_ID.add(false);
        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null,last_ID,null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);          
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject obj = arrayJson.getJSONObject(i);
                obj.get("prodotto").toString().replace("null", "");
                String sian_cod_sottozona = obj.get("sian_cod_sottozona").toString().replace("null", "");
                String titolo_alcoltot = obj.get("titolo_alcoltot").toString().replace("null", "");
                String tipo_prodotto = obj.get("tipo_prodotto").toString().replace("null", "");
                String titolo_alcoleff = obj.get("titolo_alcoleff").toString().replace("null", "");
                String titolo_alcolpot = obj.get("titolo_alcolpot").toString().replace("null", "");
                String tenore_zucchero = obj.get("tenore_zucchero").toString().replace("null", "");
                String num_colli = obj.get("num_colli").toString().replace("null", "");
                String numero_imballi = obj.get("numero_imballi").toString().replace("null", "");
                String codice_nomenclatura = obj.get("codice_nomenclatura").toString().replace("null", "");
                String qta = obj.get("qta").toString().replace("null", "");
                String um_imballi = obj.get("um_imballi").toString().replace("null", "");
                String um_mis = obj.get("um").toString().replace("null", "");
                String capacita_imballi = obj.get("capacita_imballi").toString().replace("null", "");
                String data_cert = obj.get("data_cert").toString().replace("null", "");
                String num_prot = obj.get("num_prot").toString().replace("null", "");
                String gg_invecchiamento = obj.get("gg_invecchiamento").toString().replace("null", "");
                obj.get("prodotto_mx").toString().replace("null", "");
                String lotto = obj.get("lotto").toString().replace("null", "");
                obj.get("codice_vasca").toString().replace("null", "");
                obj.get("percigp").toString().replace("null", "");

                String sian_cat_prodotto = obj.get("sian_cat_prodotto").toString().replace("null", "");
                String sian_atto_certificato = obj.get("sian_atto_certificato").toString().replace("null", "");
                String sian_classificazione = obj.get("sian_classificazione").toString().replace("null", "");
                String sian_codice_dop_igp = obj.get("sian_codice_dop_igp").toString().replace("null", "");
                String sian_cod_ebac = obj.get("sian_cod_ebac").toString().replace("null", "");
                String sian_origine_uve = obj.get("sian_origine_uve").toString().replace("null", "");
                String sian_paese = obj.get("sian_paese").toString().replace("null", "");
                String sian_paese_provenienza = obj.get("sian_paese_provenienza").toString().replace("null", "");
                String sian_perc_varieta = obj.get("sian_perc_varieta").toString().replace("null", "");
                String sian_cod_zona_viticola = obj.get("sian_cod_zona_viticola").toString().replace("null", "");
                String sian_varieta = obj.get("sian_varieta").toString().replace("null", "");
                String sian_altre_varieta = obj.get("sian_altre_varieta").toString().replace("null", "");
                String sian_cod_vigna = obj.get("sian_cod_vigna").toString().replace("null", "");
                String sian_colore = obj.get("sian_colore").toString().replace("null", "");
                String sian_menzioni = obj.get("sian_menzioni").toString().replace("null", "");
                String sian_biologico = obj.get("sian_biologico").toString().replace("null", "");
                String sian_pratiche_eno = obj.get("sian_pratiche_eno").toString().replace("null", "");
                String sian_cod_partita_gg_inv = obj.get("sian_cod_partita_gg_inv").toString().replace("null", "");
                String sian_annata = obj.get("sian_annata").toString().replace("null", "");
                String sian_annata_percentuale = obj.get("sian_annata_percentuale").toString().replace("null", "");
                String sian_massa_volumica = obj.get("sian_massa_volumica").toString().replace("null", "");
                String sian_cod_stato_fisico = obj.get("sian_cod_stato_fisico").toString().replace("null", "");
                String cdn1="";
                String cdn3="";
                String cdn2="";
                if(!codice_nomenclatura.equals("")){
                    cdn1=codice_nomenclatura.substring(0,4);
                    cdn2 = codice_nomenclatura.substring(4,6);
                    cdn3=codice_nomenclatura.substring(6,8);
                }
                BigDecimal qtad = new BigDecimal(0);
                BigDecimal capacitaImb = new BigDecimal(0);
                BigDecimal massa_vol = new BigDecimal(0);
                BigDecimal titoloalcoltot = new BigDecimal(0);
                BigDecimal titoloalcoleff = new BigDecimal(0);
                BigDecimal titoloalcolpot = new BigDecimal(0);
                int num_collid=0;
                int numimb=0;
                BigInteger gginv = new BigInteger("0");
                
                if(!num_colli.equals(""))num_collid = Integer.parseInt(num_colli.replace(".0", ""));
                
                if(!gg_invecchiamento.equals(""))gginv = new BigInteger(gg_invecchiamento.replace(".0", ""));
                
                if(!qta.equals("")) qtad = new BigDecimal(Double.parseDouble(qta)*-1);
                
                if(!numero_imballi.equals("")) numimb=Integer.parseInt(numero_imballi.replace(".0", ""));
                
                if(!capacita_imballi.equals("")) capacitaImb= new BigDecimal(capacita_imballi);
                
                if(!titolo_alcoleff.equals(""))titoloalcoleff= new BigDecimal(titolo_alcoleff);
                
                if(!titolo_alcolpot.equals(""))titoloalcolpot= new BigDecimal(titolo_alcolpot);
                
                if(!titolo_alcoltot.equals("")) titoloalcoltot = new BigDecimal(titolo_alcoltot);
                
                    
                JSONArray menzioni = new JSONArray();
                JSONArray paesi_provenienza = new JSONArray();
                JSONArray pratiche_enologiche = new JSONArray();
                JSONArray varieta = new JSONArray();
                String[] rty;
                String[] rty2;
                String perc_varieta;
                
                rty = sian_paese_provenienza.split("\\|");
                for(int j = 0;j<rty.length;j++){
                    if(!rty[j].equals("")){
                        paesi_provenienza.put(new JSONObject().put("codice", rty[j]));
                    }
                }
                rty = sian_pratiche_eno.split("\\|");
                for(int j = 0;j<rty.length;j++){
                    if(!rty[j].equals("")){
                        pratiche_enologiche.put(new JSONObject().put("codice", rty[j]));
                    }
                }
                rty = sian_menzioni.split("\\|");
                for(int j = 0;j<rty.length;j++){
                    if(!rty[j].equals("")){
                        menzioni.put(new JSONObject().put("codice", rty[j]));
                    }
                }
                
                rty = sian_varieta.split("\\|");
                rty2 = sian_perc_varieta.split("\\|");
                for(int j = 0;j<rty.length;j++){
                    if(!rty[j].equals("")){
                        perc_varieta = "";
                        JSONObject objw = new JSONObject();
                        objw.put("codice", rty[j]);
                        if(rty!=null && j<rty2.length){
                            perc_varieta = rty2[j];
                            objw.put("percentuale", perc_varieta);
                        }
                        varieta.put(objw);
                    }
                }
                if(!sian_massa_volumica.equals("")) massa_vol = new BigDecimal(sian_massa_volumica);
                if(massa_vol.doubleValue()==99){
                    massa_vol = new BigDecimal(0);
                }
                
                JSONArray prodotto = new JSONArray();                    
                JSONObject fields = new JSONObject();
                //codice_sian
                fields.put("codice_sian", "");
                //tipo_prodotto
                fields.put("tipo_prodmvv", tipo_prodotto);
                //categoria
                fields.put("categoria", sian_cat_prodotto);
                //attoCert
                fields.put("attoCert", sian_atto_certificato);
                //cod_statofisico
                fields.put("cod_statofisico", sian_cod_stato_fisico);
                //classificazione
                fields.put("classificazione", sian_classificazione);
                //codDopIGP
                fields.put("codDopIGP", sian_codice_dop_igp);
                //codEbacchus
                fields.put("codEbacchus", sian_cod_ebac);
                //origineUve
                fields.put("origineUve", sian_origine_uve);
                //provenienza
                fields.put("provenienza", sian_paese);
                //codZonaViticola
                fields.put("codZonaViticola", sian_cod_zona_viticola);
                //altre_varieta
                fields.put("altre_varieta", sian_altre_varieta);
                //cod_sottoZona
                fields.put("cod_sottoZona", sian_cod_sottozona);
                //cod_vigna
                fields.put("cod_vigna", sian_cod_vigna);
                //cod_colore
                fields.put("cod_colore", sian_colore);
                //biologico
                fields.put("biologico", sian_biologico);
                //cod_partita
                fields.put("cod_partita", sian_cod_partita_gg_inv);
                //annata
                fields.put("annata", sian_annata);
                //perc_annata
                fields.put("perc_annata", sian_annata_percentuale);
                //massa_vol
                fields.put("massa_vol", massa_vol);
                //data_cert
                fields.put("data_cert", data_cert);
                //num_cert
                fields.put("num_cert", num_prot);
                //cod_nc1
                fields.put("cod_nc1", cdn1);
                //cod_nc2
                fields.put("cod_nc2", cdn2);
                //cod_nc3
                fields.put("cod_nc3", cdn3);
                //uni_mis
                fields.put("uni_mis", um_mis);
                //qta
                fields.put("qta", qtad);
                //num_colli
                fields.put("num_colli", num_collid);
                //num_imb
                fields.put("num_imb", numimb);
                //um_capacitaimb
                fields.put("um_capacitaimb", um_imballi);
                //note_des
                fields.put("note_des", "");
                //capacita_imb
                fields.put("capacita_imb", capacitaImb);
                //tenore_zucchero
                fields.put("tenore_zucchero", tenore_zucchero);
                //titolo_alcolpot
                fields.put("titolo_alcolpot", titoloalcolpot);
                //titolo_alcoleff
                fields.put("titolo_alcoleff", titoloalcoleff);
                //titolo_alcoltot
                fields.put("titolo_alcoltot", titoloalcoltot);
                //lotto
                fields.put("lotto", lotto);
                //gg_inv
                fields.put("gg_inv", gginv);

                fields.put("paesi_provenienza", paesi_provenienza);
                fields.put("cod_varieta", varieta);
                fields.put("menzioni", menzioni);
                fields.put("pratiche_enologiche", pratiche_enologiche);
                
                prodotto.put(fields);
                ret.add(new ColumnTableProdMVV(prodotto,tipo_prodotto,cdn1,cdn2,cdn3,um_mis,qtad,num_collid,numimb,
                        um_imballi,capacitaImb, "", titoloalcoltot, titoloalcolpot, titoloalcoleff, lotto, gginv,tenore_zucchero));
            }
        }        
        return ret;
    }
}
