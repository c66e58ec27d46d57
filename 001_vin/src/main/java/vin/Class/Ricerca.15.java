package vin.Class;
import vin.controller.FXMLDocumentController;

public class Ricerca {

  
    private String selectBuilder2(String where, boolean having) {
    String ret = " DROP TEMPORARY TABLE IF EXISTS table_base;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sopraint;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sopramezzo;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sottomez;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_asopra;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_bsopra;\n" +
" \n" +
" DROP TEMPORARY TABLE IF EXISTS table_intb;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_intbsopra;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_intbjoin;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_intbjoins;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_bsotto;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_bsottojoin;\n" +
" \n" +
" DROP TEMPORARY TABLE IF EXISTS table_final;\n" +
" \n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_base(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sopraint(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sopramezzo(\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(255),\n" +
"tipo_vaso VARCHAR(255),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita DECIMAL(18,5),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255),\n" +
"giacenza DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomez(\n" +
"id_vaso BIGINT(20),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomezjoin(\n" +
"id_vaso BIGINT(20),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_asopra(\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(255),\n" +
"tipo_vaso VARCHAR(255),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita DECIMAL(18,5),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsopra(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"codice_vaso VARCHAR(60),\n" +
"totale_giacenza DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_final(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"residuo DECIMAL(18,5),\n" +
"totale_giacenza DECIMAL(18,5),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1; \n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomezjoinss(\n" +
"codice_vaso VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE INDEX index_name\n" +
"ON table_sottomezjoinss (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"CREATE INDEX index_names\n" +
"ON table_sottomezjoinss (codice_vaso);\n" +
"CREATE INDEX index_names\n" +
"ON table_asopra (codice_vaso);\n" +
"CREATE INDEX index_name\n" +
"ON table_asopra (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"\n" +
"INSERT INTO table_base(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,c.num_prot_ido,c.data_ido,c.ente_cert\n" +
"FROM gen_vasi_vinari_ana AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"LEFT JOIN c_movimenti AS c ON  b.id_mov=c.id\n" +
"WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo<>1 \n" +
"GROUP BY a.codice_vaso,c.cod_tipo_vino,c.num_prot_ido,c.data_ido,c.ente_cert\n" +
"ORDER BY c.cod_tipo_vino);\n" +
"INSERT INTO table_sopraint(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,\n" +
"a.descr_vaso,a.capacita,IF(a.giacenza=0,'',a.cod_tipo_vino) AS cod_tipo_vino,a.giacenza,num_prot_ido,data_ido,ente_cert \n" +
"FROM table_base AS a\n" +
"GROUP BY codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert";
    if (having) {
        ret += " HAVING a.giacenza>0 ";
        }
        ret+= ");\n" +
"INSERT INTO table_sopramezzo (SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,num_prot_ido,data_ido,ente_cert,a.giacenza \n" +
"FROM table_sopraint AS a );\n" +
"INSERT INTO table_sottomez(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n" +
"FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n" +
"WHERE a.num_prot_ido<>'' AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' \n" +
"GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n" +
"INSERT INTO table_sottomezjoin(\n" +
"SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n" +
"FROM c_movimenti AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n" +
"WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n" +
"INSERT INTO table_sottomezjoinss(SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n" +
"FROM table_sottomezjoin AS a \n" +
"LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id);\n" +
"INSERT INTO table_asopra(SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert \n" +
"FROM table_sopramezzo AS a \n" +
"LEFT JOIN table_sottomezjoinss AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert);\n" +
"INSERT INTO table_bsopra( SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza \n" +
"FROM gen_vasi_vinari_ana AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo<>1 \n" +
"GROUP BY a.codice_vaso);\n" +
"INSERT INTO table_final(\n" +
"SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-b.totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM table_asopra AS a \n" +
"LEFT JOIN table_bsopra AS b ON a.codice_vaso=b.codice_vaso);\n" +
"\n" +
"\n" +
"\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intb(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"icqrf VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intbsopra(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"icqrf VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intbjoin(\n" +
"id_vaso BIGINT(20),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intbjoins(\n" +
"codice_vaso VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsotto(\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(255),\n" +
"tipo_vaso VARCHAR(255),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita DECIMAL(18,5),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsottojoin(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"codice_vaso VARCHAR(60),\n" +
"totale_giacenza DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE INDEX index_name\n" +
"ON table_intbjoins (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"CREATE INDEX index_names\n" +
"ON table_intbjoins (codice_vaso);\n" +
"CREATE INDEX index_names\n" +
"ON table_bsotto (codice_vaso);\n" +
"CREATE INDEX index_name\n" +
"ON table_bsotto (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"\n" +
"INSERT INTO table_intb(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
" FROM gen_vasi_vinari_ana AS a \n" +
" LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
" LEFT JOIN c_movimenti AS c ON b.id_mov=c.id \n" +
"WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo=1 \n" +
" GROUP BY a.codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert);\n" +
"INSERT INTO table_intbsopra(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
" FROM  table_intb AS a ";
        if (having) {
        ret+= "HAVING a.giacenza>0";
        }
        ret+=");\n" +
        " INSERT INTO table_intbjoin(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.num_prot_ido<>'' AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'  \n" +
"GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert );\n" +
"INSERT INTO table_intbjoins(SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n" +
" FROM table_intbjoin AS a \n" +
" LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id WHERE b.flg_gruppo=1);\n" +
"INSERT INTO table_bsotto(SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert  \n" +
" FROM table_intbsopra AS a \n" +
" LEFT JOIN table_intbjoins AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert);\n" +
" INSERT INTO table_bsottojoin(SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza \n" +
" FROM gen_vasi_vinari_ana AS a \n" +
" LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo=1 \n" +
"GROUP BY a.codice_vaso);\n" +
"INSERT INTO table_final(\n" +
"SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM table_bsotto AS a\n" +
"LEFT JOIN table_bsottojoin AS b ON a.codice_vaso=b.codice_vaso);\n" +
"\n" +
"SELECT  a.cancellato_reale,a.flg_gruppo,a.residuo,a.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,\n" +
"a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM table_final AS a \n";
        if (!where.equals("")) {
            ret += where;
        }
        ret+=" HAVING codice_vaso<>'@VASOWBS@' AND (cancellato_reale='' OR cancellato_reale='false' OR ISNULL(cancellato_reale)) ";
        return ret;
        
    }

}
