package vin.Class;
import vin.controller.FXMLDocumentController;

public class Ricerca  {
    // Stock per vessel: ungrouped vessels and grouped vessels (flg_gruppo=1) joined by UNION
    private String selectBuilder2FUNZIONANTE(String where,boolean having){
               String ret="SELECT  a.cancellato_reale,a.flg_gruppo,a.residuo,a.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM (\n" +
"\n" +
"SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-b.totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM (\n" +
"SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert \n" +
"FROM (SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,num_prot_ido,data_ido,ente_cert,a.giacenza \n" +
"FROM (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,IF(a.giacenza=0,'',a.cod_tipo_vino) AS cod_tipo_vino,a.giacenza,num_prot_ido,data_ido,ente_cert \n" +
"FROM (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,c.num_prot_ido,c.data_ido,c.ente_cert\n"+
"FROM gen_vasi_vinari_ana AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"LEFT JOIN c_movimenti AS c ON  b.id_mov=c.id\n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo<>1 \n" +
"GROUP BY a.codice_vaso,c.cod_tipo_vino,c.num_prot_ido,c.data_ido,c.ente_cert\n" +
"ORDER BY c.cod_tipo_vino) AS a\n" +
"GROUP BY codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert\n";
           if(having){
               ret+="HAVING a.giacenza>0";
           }
           ret+=") AS a \n" +
           ") AS a \n"+
           "LEFT JOIN (SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso FROM (SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.num_prot_ido<>'' AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' \n"+
           "GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert ) AS a LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id) AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert\n" +
           ") AS a \n" +
           "LEFT JOIN ( SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza FROM gen_vasi_vinari_ana AS a \n" +
           "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo<>1 \n" +
           "GROUP BY a.codice_vaso ) AS b ON a.codice_vaso=b.codice_vaso    \n" +
           "\n" +
           "UNION         \n" +
           "\n"+
           " SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
           " FROM( \n"+
           " \n" +
           " SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert  \n" +
           " FROM (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
           " FROM  (SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
           " FROM gen_vasi_vinari_ana AS a \n" +
           " LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
           " LEFT JOIN c_movimenti AS c ON b.id_mov=c.id \n"+
           "WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo=1 \n" +
           " GROUP BY a.codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert\n"+
           " ) AS a\n";
           if(having){
               ret+="HAVING a.giacenza>0";
           }
           ret+=" \n ) AS a \n" +
           " LEFT JOIN (SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n" +
           " FROM (SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.num_prot_ido<>'' AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'  \n" +
           "GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert ) AS a \n" +
           " LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id WHERE b.flg_gruppo=1) AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert\n" +
           " ) AS a\n" +
           " \n" +
           "  LEFT JOIN ( SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,if(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo=1 \n" +
           "GROUP BY a.codice_vaso ) AS b ON a.codice_vaso=b.codice_vaso ) AS a  \n" +
           "\n";
           
           if(!where.equals("")){
           ret+=where;
           }
           ret+=" HAVING codice_vaso<>'@VASOWBS@' AND (cancellato_reale='' OR cancellato_reale='false' OR ISNULL(cancellato_reale)) ";
         return ret;   
    }
}
