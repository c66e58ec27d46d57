-- Stand-in for the Mexal ERP (Passepartout) behind the WBS server: its own tables, read by
-- stubs/src/main/java/sk1srv/Mexal.java. Shipped empty: tests insert the rows they need.
CREATE TABLE IF NOT EXISTS mx_sottoaziende (
  azienda VARCHAR(50) NOT NULL,
  id_sottoaz INT NOT NULL,
  descr_sottoaz VARCHAR(255) NOT NULL DEFAULT '',
  PRIMARY KEY (azienda, id_sottoaz)
);
CREATE TABLE IF NOT EXISTS mx_magazzini (
  azienda VARCHAR(50) NOT NULL,
  sotto_az VARCHAR(15) NOT NULL,
  codice INT NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  PRIMARY KEY (azienda, sotto_az, codice)
);
-- customers (tipo C) and suppliers (tipo F)
CREATE TABLE IF NOT EXISTS mx_clifor (
  azienda VARCHAR(50) NOT NULL,
  sotto_az VARCHAR(15) NOT NULL,
  tipo CHAR(1) NOT NULL,
  codice VARCHAR(20) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  -- ISTAT code and ISO country (AnagCliForMexal)
  cod_istat VARCHAR(10),
  paese_iso VARCHAR(10),
  PRIMARY KEY (azienda, sotto_az, tipo, codice)
);
-- payment methods (getPagamenti)
CREATE TABLE IF NOT EXISTS mx_pagamenti (
  azienda VARCHAR(50) NOT NULL,
  codice VARCHAR(20) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  PRIMARY KEY (azienda, codice)
);
-- documents (createGESTDoc, DBMXScreateGESTDoc, DBMXSDocTrasf), numbered per sigla and serie;
-- *_ori: the source document of a transformed one (DBMXSDocTrasf); data_inizio_trasp (zero date:
-- none), cod_sped (a shipping address of mx_ind_sped, 0: none), cod_age, centro_cr, cod_vett and the
-- lines' conf and stato_r (E: to be shipped) are kept by Mexal's users, not by these commands
CREATE TABLE IF NOT EXISTS mx_documenti (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL,
  sotto_az VARCHAR(15) NOT NULL,
  sigla VARCHAR(10) NOT NULL,
  serie INT NOT NULL,
  numero INT NOT NULL,
  data DATE,
  causale INT,
  cod_cli VARCHAR(20),
  nota VARCHAR(255),
  mag_da INT,
  mag_a INT,
  cod_pag INT,
  sigla_ori VARCHAR(10),
  serie_ori INT,
  numero_ori INT,
  data_ori DATE,
  data_inizio_trasp DATE NOT NULL DEFAULT '0000-00-00',
  cod_sped INT NOT NULL DEFAULT 0,
  cod_age INT NOT NULL DEFAULT 0,
  centro_cr INT NOT NULL DEFAULT 0,
  cod_vett VARCHAR(20) NOT NULL DEFAULT '',
  UNIQUE KEY (azienda, sotto_az, sigla, serie, numero)
);
CREATE TABLE IF NOT EXISTS mx_documenti_righe (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_doc INT NOT NULL,
  riga INT NOT NULL,
  tipo_riga VARCHAR(5),
  cod_art VARCHAR(50),
  descrizione VARCHAR(255),
  um VARCHAR(10),
  qta DOUBLE,
  prz DOUBLE,
  sconto VARCHAR(20),
  iva VARCHAR(10),
  riga_desc VARCHAR(255),
  magr_da INT,
  magr_a INT,
  lotto VARCHAR(50),
  lotto_qta DOUBLE,
  conf DOUBLE NOT NULL DEFAULT 0,
  stato_r VARCHAR(1) NOT NULL DEFAULT ''
);
-- company data (datiAzienda)
CREATE TABLE IF NOT EXISTS mx_aziende (
  azienda VARCHAR(50) NOT NULL PRIMARY KEY,
  ragsoc VARCHAR(255),
  indirizzo VARCHAR(255),
  piva VARCHAR(20),
  cap VARCHAR(10),
  comune VARCHAR(100),
  codfisc VARCHAR(20),
  nome VARCHAR(255),
  descrizione VARCHAR(255),
  provincia VARCHAR(10),
  id_installazione INT
);
-- articles (mxSelectArti, mxCodiceSelectArti, InsertAnaArticolo)
CREATE TABLE IF NOT EXISTS mx_articoli (
  azienda VARCHAR(50) NOT NULL,
  sotto_az VARCHAR(15) NOT NULL,
  codice VARCHAR(50) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  iva DOUBLE NOT NULL DEFAULT 0,
  um VARCHAR(10) NOT NULL DEFAULT '',
  cod_alt VARCHAR(50) NOT NULL DEFAULT '',
  PRIMARY KEY (azienda, sotto_az, codice)
);
-- journal entries (insertMovimentoPN, deleteMovimentoPN)
CREATE TABLE IF NOT EXISTS mx_primanota (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL,
  sotto_az VARCHAR(15) NOT NULL,
  sigla VARCHAR(10),
  serie INT,
  numero INT,
  cod_pagamento INT,
  iva VARCHAR(10),
  data_registrazione DATE,
  data_doc DATE,
  conto_conferente VARCHAR(20),
  conto_iva VARCHAR(20),
  conto_acconto VARCHAR(20),
  conto_saldo VARCHAR(20),
  qta_conferente DOUBLE,
  qta_saldo DOUBLE,
  qta_acconto DOUBLE,
  descrizione VARCHAR(255)
);
-- shipping addresses of the customers: conto the customer, cod_ind the address (a document's
-- cod_sped), cont its excise code, naz/paeiso the country, ann 'S' cancelled
CREATE TABLE IF NOT EXISTS mx_ind_sped (
  azienda VARCHAR(50) NOT NULL,
  sotto_az VARCHAR(15) NOT NULL,
  conto VARCHAR(20) NOT NULL,
  cod_ind VARCHAR(10) NOT NULL,
  descr VARCHAR(255) NOT NULL DEFAULT '',
  ind VARCHAR(255) NOT NULL DEFAULT '',
  cap VARCHAR(10) NOT NULL DEFAULT '',
  loc VARCHAR(100) NOT NULL DEFAULT '',
  prov VARCHAR(10) NOT NULL DEFAULT '',
  naz VARCHAR(10) NOT NULL DEFAULT '',
  paeiso VARCHAR(10) NOT NULL DEFAULT '',
  cont VARCHAR(50) NOT NULL DEFAULT '',
  tel VARCHAR(50) NOT NULL DEFAULT '',
  ann VARCHAR(1) NOT NULL DEFAULT '',
  PRIMARY KEY (azienda, sotto_az, conto, cod_ind)
);
-- Mexal's own tables as the client reads them in SQL (mxdbr.<table> is mx_<table>, Sk1Srv.local):
-- the documents and lines above (doc_t, doc_r) and the company data (azie_ana)
CREATE OR REPLACE VIEW mx_doc_t AS SELECT id,azienda,sotto_az,sigla,serie,numero,data,data_inizio_trasp,mag_da,mag_a,
  cod_cli AS cod_clifor,cod_sped,causale,cod_age,cod_pag,centro_cr,cod_vett FROM mx_documenti;
CREATE OR REPLACE VIEW mx_doc_r AS SELECT r.id,r.id_doc AS id_testa,d.azienda,d.sotto_az,r.riga AS num_crea_riga,
  r.tipo_riga AS tipo_r,r.stato_r,r.cod_art,r.descrizione AS descr_art,r.qta,r.conf
  FROM mx_documenti_righe AS r JOIN mx_documenti AS d ON r.id_doc=d.id;
CREATE OR REPLACE VIEW mx_azie_ana AS SELECT azienda,ragsoc,nome,descrizione,codfisc,piva,indirizzo,cap,
  comune AS localita,provincia,id_installazione FROM mx_aziende;
