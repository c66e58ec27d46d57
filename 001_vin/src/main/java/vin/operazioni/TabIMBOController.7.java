package vin.operazioni;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import org.json.JSONException;
import vin.Class.ColumnTableMovimentiFascette;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTablePoolImboCarico;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabIMBOController implements Initializable{
    ObservableList<ColumnTableMovimentiFascette> lista_fascette = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_1=FXCollections.observableArrayList();       // Scarico
    public ObservableList<ColumnTablePoolImboCarico> lista_2=FXCollections.observableArrayList();    // Carico

    boolean controlIfChangeDate=false; //CONTROLLA SE VIENE MODIFICATA LA DATA O NO
    List<String> docsMX=null;
    int idRowSelected=0;
    @FXML
    public CheckBox check_idSian;
    WorkIndicatorDialog wd=null;
    private boolean flag_modifica=false;

    private void insert_update(String data_oper,String tipovino_sfuso,String capacitaS,String stato_fisico,String num_prot,String ente_cert,String data_ido,String note,double qtaL1,double qtaKg1,double qtaL2,double qtaKg2,String titoloalcoltotS,String titoloalcolpotS,String titoloalcoleffS,String titoloalcoltotC,String titoloalcolpotC,String titoloalcoleffC,String perc_igp,String cali) throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        List<String>tipoSQL=new ArrayList<>();
        List<String>strSQL=new ArrayList<>();
        List<Integer>lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean>lastID=new ArrayList<>();
        String str="",data_select="",num_protC="",ente_certC="",data_idoC="";
        String [][]tipo_ins=null,valore=null;
        String [] res=new String[1];

        HashMap<Integer,String[]>ipos=new HashMap<>();
        HashMap<Integer,String[]>alores=new HashMap<>();  //collezione dei valori di ogni istruzione da passare al server Socket
        int iterator=0;

        //#########################################################################################################
        //##  ELIMINAZIONE
        if(flag_modifica) {
           strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
           tipoSQL.add("delete");
           lastID.add(false);
           lenghtBidimensionalArray.add(0);
           res=new String[1];res[0]="";ipos.put(iterator,res);alores.put(iterator,res);iterator++;

           // movimenti_fascette
           strSQL.add("DELETE FROM movimenti_fascette WHERE id_oper="+idRowSelected);
           tipoSQL.add("delete");
           lenghtBidimensionalArray.add(0);
           lastID.add(false);
           res=new String[1];res[0]="";ipos.put(iterator,res);alores.put(iterator,res);iterator++;
        }

        //#########################################################################################################
        //##   C_OPERAZIONI
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"IM",data_oper,cali,"","0","0","0","0","","","","","","","","","","","","","","","","0",FXMLDocumentController.GLOBAL_CODCOMM,"",note,"1","","","","0","","","","");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;

        lastID.add(false);tipoSQL.add("insert");strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");lenghtBidimensionalArray.add(0);res=new String[1];res[0]="";ipos.put(iterator,res);alores.put(iterator,res);iterator++;

        //#########################################################################################################
        //##   C_MOVIMENTI
        String cod_prod_mx= FXMLDocumentController.ricerca.getMXProdottoFromProdotto(tipovino_sfuso);
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",tipovino_sfuso,num_prot,ente_cert,data_ido,capacitaS,(-1)*qtaKg1+"",(-1)*qtaL1+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"B","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",perc_igp,titoloalcoltotS,titoloalcolpotS,titoloalcoleffS,"","","","","","");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;

        lastID.add(false);tipoSQL.add("insert");strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");lenghtBidimensionalArray.add(0);res=new String[1];res[0]="";ipos.put(iterator,res);alores.put(iterator,res);iterator++;

        //#########################################################################################################
        //##   MOVIMENTI FASCETTE
        for(int i=0;i<lista_fascette.size();i++){
            String sigla=lista_fascette.get(i).getColumn_sigla() ;
            String codice=lista_fascette.get(i).getColumn_prodotto() ;
            String data_opere=lista_fascette.get(i).getColumn_data() ;
            String num_prote=lista_fascette.get(i).getColumn_numprot() ;
            String ente_certe=lista_fascette.get(i).getColumn_entecert() ;
            String data_idoe=lista_fascette.get(i).getColumn_dataido() ;
            String lotto=lista_fascette.get(i).getColumn_lotto() ;
            String id_oper="@id_oper" ;
            String serie=lista_fascette.get(i).getColumn_serie() ;
            String da_numero=lista_fascette.get(i).getColumn_da() ;
            String a_numero=lista_fascette.get(i).getColumn_a() ;
            FXMLDocumentController.sqlUtil.insert_movimenti_fascette(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,codice,sigla,data_opere,num_prote,ente_certe,data_idoe,lotto,id_oper,serie,da_numero,a_numero,FXMLDocumentController.GLOBAL_UTENTE);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;
        }

        //#########################################################################################################
        //##   GEN_VASI_VINARI_MOVIMENTI (SCARICO)
        for(int i=0;i<lista_1.size();i++){
            if(lista_1.get(i).getColumn_qtaL()>0){
                int flg_invio=0;
                if ((lista_1.get(i).getColumn_invio())) { flg_invio=1;}
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",lista_1.get(i).getColumn_id()+"","0",
                        "IM",tipovino_sfuso,(-1)*lista_1.get(i).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;
            }
        }

        //#########################################################################################################
        //##   C_MOVIMENTI (CARICO)
        for(int i=0;i < lista_2.size();i++) {
            String stato_fisicoC= FXMLDocumentController.ricerca.getStatofisico(lista_2.get(i).getColumn_codice());
            String capacita= FXMLDocumentController.ricerca.getVolumeNominale(lista_2.get(i).getColumn_codice());

            if(stato_fisicoC.equals("2")) {num_protC="";ente_certC="";data_idoC="";}
            else                          {num_protC=num_prot;ente_certC=ente_cert;data_idoC=data_ido;}

            FXMLDocumentController.util.writeLog("Passa PRIMA INSERT MOV IMBO DATA IDO :"+data_idoC);
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","C",lista_2.get(i).getColumn_codice(),num_protC,ente_certC,data_idoC,lista_2.get(i).getColumn_volumenominale()+"",lista_2.get(i).getColumn_qtaKg()+"",lista_2.get(i).getColumn_qtaL()+"",stato_fisicoC,FXMLDocumentController.GLOBAL_ICQRF,"F",lista_2.get(i).getColumn_nconfezioni()+"",FXMLDocumentController.GLOBAL_CODCOMM,lista_2.get(i).getColumn_codice_mx(),"","",titoloalcoltotC,titoloalcolpotC,titoloalcoleffC,"","","","","","");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;

            lastID.add(false);tipoSQL.add("insert");strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");lenghtBidimensionalArray.add(0);res=new String[1];res[0]="";ipos.put(iterator,res);alores.put(iterator,res);iterator++;

            //##   C_MOVIMENTI_LOTTI
            FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov",FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,lista_2.get(i).getColumn_lotto().replace("'","\\'")+"",lista_2.get(i).getColumn_nconfezioni()+"",FXMLDocumentController.GLOBAL_ICQRF,lista_2.get(i).getColumn_codice_mx(),FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;

            //#####################################################################################################################
            // c_movimenti_etic
            if(!lista_2.get(i).getColumn_serie().equals("")) {
                String tot=lista_2.get(i).getColumn_totale();if(tot.equals("")){tot="0";}
                String da=lista_2.get(i).getColumn_da();if(da.equals("")){da="0";}
                String a=lista_2.get(i).getColumn_a();if(a.equals("")){a="0";}
                FXMLDocumentController.util.writeLog(data_oper+" ETICHETTA "+lista_2.get(i).getColumn_serie()+" "+lista_2.get(i).getColumn_codice()+" "+lista_2.get(i).getColumn_lotto());
                FXMLDocumentController.sqlUtil.insert_c_movimenti_etic( FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "0", "@id_mov", lista_2.get(i).getColumn_codice(), lista_2.get(i).getColumn_lotto(), data_oper, lista_2.get(i).getColumn_serie(), tot, da, a, FXMLDocumentController.GLOBAL_ICQRF, capacita, FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;
            }
        }

        //#####################################################################################################################
        // UPDATE OPERAZIONE (INVIO SIAN)
        if(Integer.parseInt(check_idSian.getText().trim())>0){
            boolean er=check_idSian.isSelected();

            String hj="UPDATE c_operazioni SET invio_sian_id=";
            if(er) hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
            else if(!er && !controlIfChangeDate) hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
            else if(!er && controlIfChangeDate) hj+="0,invio_sian_data='0000-00-00' ";
            hj+="WHERE id=@id_oper";
            lastID.add(false);tipoSQL.add("update");strSQL.add(hj);lenghtBidimensionalArray.add(0);res=new String[1];res[0]="";ipos.put(iterator,res);alores.put(iterator,res);iterator++;
        }

        //#####################################################################################################################
        //    DOCUMENTI MOVIMENTI MAGAZZINO
        for(int i=0;i<docsMX.size();i++){
            String[]a=docsMX.get(i).trim().split("\\|");
            String sigla=a[0];
            int serie=(int)Math.floor(Double.parseDouble(a[1]));
            int numero=(int)Math.floor(Double.parseDouble(a[2]));
            int causale=(int)Math.floor(Double.parseDouble(a[5]));
            int magazzino=(int)Math.floor(Double.parseDouble(a[6]));
            String anno=a[3].substring(0,4);
            String mese=a[3].substring(5,7);
            String gg=a[3].substring(8,10);
            String data=anno+"-"+mese+"-"+gg;
            String tipo_mov=a[4];

            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"@id_oper",sigla,serie+"",numero+"",causale+"",magazzino+"",data,tipo_mov,FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;
        }

        //#########################################################################################################
        // PREPARA JSON PER SERVER
        tipo_ins=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        FXMLDocumentController.util.writeLog("Passa PRIMA JSON IMBO");
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
        FXMLDocumentController.util.writeLog("Passa DOPO JSON IMBO");

        // PASSA PACCHETTO JSON AL SERVER
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        FXMLDocumentController.util.writeLog("Passa DOPO CHIAMATA SERVER IMBO");

        wd.labelWord=data_select;
    }
}
