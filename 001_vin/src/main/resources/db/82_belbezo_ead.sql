-- Excise e-AD messages (the Operazioni menu of the excise navigator): the IE815 e-AD
-- with its lines, packaging, wine treatments, guarantors, certificates, transport details, DAU and
-- Mexal documents, and the code lists its screen reads (shipped empty). Typed as the client reads
-- them; the columns are those the client writes (vin.Uility.SQLutil) and reads.

-- e-AD header (IE815): one row per e-AD; arc is the code the excise system gives it on sending
CREATE TABLE IF NOT EXISTS a_testata_ie815 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) DEFAULT '',
  sotto_az VARCHAR(15) DEFAULT '',
  cod_accisa VARCHAR(50) DEFAULT '',
  utente VARCHAR(100) DEFAULT '',
  tipo_messaggio VARCHAR(100) DEFAULT '',
  codice_messaggio VARCHAR(100) DEFAULT '',
  numero_localedraftdaa VARCHAR(100) DEFAULT '',
  tipo_destinazione VARCHAR(100) DEFAULT '',
  responsabile_trasp VARCHAR(100) DEFAULT '',
  unita_trasp VARCHAR(100) DEFAULT '',
  durata_trasp VARCHAR(100) DEFAULT '',
  flg_differita INT,
  sped_codice VARCHAR(100) DEFAULT '',
  sped_denominazione VARCHAR(200) DEFAULT '',
  sped_codiceidentificativo VARCHAR(100) DEFAULT '',
  sped_indirizzo VARCHAR(200) DEFAULT '',
  sped_numerocivico VARCHAR(100) DEFAULT '',
  sped_cap VARCHAR(100) DEFAULT '',
  sped_citta VARCHAR(100) DEFAULT '',
  sped_linguadescr VARCHAR(100) DEFAULT '',
  lsped_codice VARCHAR(100) DEFAULT '',
  lsped_denominazione VARCHAR(200) DEFAULT '',
  lsped_codiceidentificativo VARCHAR(100) DEFAULT '',
  lsped_indirizzo VARCHAR(200) DEFAULT '',
  lsped_numerocivico VARCHAR(100) DEFAULT '',
  lsped_cap VARCHAR(100) DEFAULT '',
  lsped_citta VARCHAR(100) DEFAULT '',
  lsped_linguadescr VARCHAR(100) DEFAULT '',
  sped_codiceufficio VARCHAR(100) DEFAULT '',
  sped_autoritafisc VARCHAR(100) DEFAULT '',
  dest_codice VARCHAR(100) DEFAULT '',
  dest_denominazione VARCHAR(200) DEFAULT '',
  dest_codiceidentificativo VARCHAR(100) DEFAULT '',
  dest_eori VARCHAR(100) DEFAULT '',
  dest_indirizzo VARCHAR(200) DEFAULT '',
  dest_numerocivico VARCHAR(100) DEFAULT '',
  dest_cap VARCHAR(100) DEFAULT '',
  dest_citta VARCHAR(100) DEFAULT '',
  dest_linguadescr VARCHAR(100) DEFAULT '',
  codice_statomembro VARCHAR(100) DEFAULT '',
  numeroserie_esenzione VARCHAR(100) DEFAULT '',
  ldest_codice VARCHAR(100) DEFAULT '',
  ldest_denominazione VARCHAR(200) DEFAULT '',
  ldest_codiceidentificativo VARCHAR(100) DEFAULT '',
  ldest_indirizzo VARCHAR(200) DEFAULT '',
  ldest_numerocivico VARCHAR(100) DEFAULT '',
  ldest_cap VARCHAR(100) DEFAULT '',
  ldest_citta VARCHAR(100) DEFAULT '',
  ldest_linguadescr VARCHAR(100) DEFAULT '',
  ufficio_esportazione VARCHAR(100) DEFAULT '',
  codice_modalitatrap VARCHAR(100) DEFAULT '',
  trasp_infagg VARCHAR(200) DEFAULT '',
  trasp_linguaingagg VARCHAR(100) DEFAULT '',
  aztrasp_codice VARCHAR(100) DEFAULT '',
  aztrasp_denominazione VARCHAR(200) DEFAULT '',
  aztrasp_codiceidentificativo VARCHAR(100) DEFAULT '',
  aztrasp_indirizzo VARCHAR(200) DEFAULT '',
  aztrasp_numerocivico VARCHAR(100) DEFAULT '',
  aztrasp_cap VARCHAR(100) DEFAULT '',
  aztrasp_citta VARCHAR(100) DEFAULT '',
  aztrasp_linguadescr VARCHAR(100) DEFAULT '',
  primotrasp_codice VARCHAR(100) DEFAULT '',
  primotrasp_denominazione VARCHAR(200) DEFAULT '',
  primotrasp_codiceidentificato VARCHAR(100) DEFAULT '',
  primotrasp_indirizzo VARCHAR(200) DEFAULT '',
  primotrasp_numerocivico VARCHAR(100) DEFAULT '',
  primotrasp_cap VARCHAR(100) DEFAULT '',
  primotrasp_citta VARCHAR(100) DEFAULT '',
  primotrasp_linguadescr VARCHAR(100) DEFAULT '',
  numero_doc VARCHAR(100) DEFAULT '',
  data_doc DATE,
  tipo_speditore VARCHAR(100) DEFAULT '',
  data_sped DATE,
  ora_sped TIME,
  codice_tipgaranti VARCHAR(100) DEFAULT '',
  spedgarac_conto VARCHAR(100) DEFAULT '',
  spedgarac_tipologiagara VARCHAR(100) DEFAULT '',
  spedgarac_importocau VARCHAR(100) DEFAULT '',
  destgarac_conto VARCHAR(100) DEFAULT '',
  destgarac_tipologiagara VARCHAR(100) DEFAULT '',
  destgarac_importocau VARCHAR(100) DEFAULT '',
  traspgarac_conto VARCHAR(100) DEFAULT '',
  traspgarac_tipologiagara VARCHAR(100) DEFAULT '',
  traspgarac_importocau VARCHAR(100) DEFAULT '',
  propgarac_conto VARCHAR(100) DEFAULT '',
  propgarac_tipologiagara VARCHAR(100) DEFAULT '',
  propgarac_importocau VARCHAR(100) DEFAULT '',
  arc VARCHAR(100) DEFAULT '',
  data_operazione DATE,
  ora_operazione TIME,
  nazione_accisa VARCHAR(100) DEFAULT '',
  tipo_doc VARCHAR(100) DEFAULT '',
  importo_accisa DOUBLE NOT NULL DEFAULT 0,
  tipo_mov VARCHAR(100) DEFAULT '',
  progressivo_data INT,
  tipologia_documento VARCHAR(100) DEFAULT '',
  forzata_accisa BOOLEAN NOT NULL DEFAULT 0,
  annullato INT NOT NULL DEFAULT 0
);

-- e-AD lines
CREATE TABLE IF NOT EXISTS a_corpo_ie815 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) DEFAULT '',
  sotto_az VARCHAR(15) DEFAULT '',
  cod_accisa VARCHAR(50) DEFAULT '',
  id_testata INT,
  cpa VARCHAR(100) DEFAULT '',
  codice_nc VARCHAR(100) DEFAULT '',
  quantita DOUBLE,
  peso_lordo DOUBLE,
  peso_netto DOUBLE,
  densita DOUBLE,
  grado_alcolico DOUBLE,
  grado_plato DOUBLE,
  contrassegno_fiscale VARCHAR(100) DEFAULT '',
  lingua_contrfisc VARCHAR(100) DEFAULT '',
  uso_contrfisc VARCHAR(100) DEFAULT '',
  denominazione_origine VARCHAR(200) DEFAULT '',
  lingua_denominazione VARCHAR(200) DEFAULT '',
  dim_prod VARCHAR(100) DEFAULT '',
  taric VARCHAR(100) DEFAULT '',
  cadd VARCHAR(100) DEFAULT '',
  aams VARCHAR(100) DEFAULT '',
  descr_comm VARCHAR(200) DEFAULT '',
  lingua_descrcomm VARCHAR(100) DEFAULT '',
  marchio_prod VARCHAR(100) DEFAULT '',
  lingua_marchioprod VARCHAR(100) DEFAULT '',
  codice VARCHAR(100) DEFAULT '',
  descrizione VARCHAR(200) DEFAULT '',
  categoria_vino VARCHAR(100) DEFAULT '',
  zona_coltivazione VARCHAR(100) DEFAULT '',
  paese_terzo VARCHAR(100) DEFAULT '',
  altre_inf VARCHAR(200) DEFAULT '',
  lingua_altreinf VARCHAR(100) DEFAULT '',
  capacita DOUBLE,
  accisa DOUBLE,
  codice_prodotto VARCHAR(100) DEFAULT '',
  progressivo INT,
  tipo_stoccaggio VARCHAR(100) DEFAULT '',
  nr_bottiglie INT,
  flg_sfuso INT
);

-- packaging of a line (id_corpo = a_corpo_ie815.id)
CREATE TABLE IF NOT EXISTS a_imballaggi_ie815 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) DEFAULT '',
  sotto_az VARCHAR(15) DEFAULT '',
  cod_accisa VARCHAR(50) DEFAULT '',
  id_corpo INT,
  tipo_imb VARCHAR(100) DEFAULT '',
  numero_imb VARCHAR(100) DEFAULT '',
  identificativo_commsig VARCHAR(100) DEFAULT '',
  infsig VARCHAR(200) DEFAULT '',
  lingua_infsig VARCHAR(200) DEFAULT '',
  identificativo_imb VARCHAR(100) DEFAULT '',
  progressivo INT
);

-- wine treatments of a line
CREATE TABLE IF NOT EXISTS a_trattamentovino_ie815 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) DEFAULT '',
  sotto_az VARCHAR(15) DEFAULT '',
  cod_accisa VARCHAR(50) DEFAULT '',
  id_corpo INT,
  codice VARCHAR(100) DEFAULT '',
  progressivo INT
);

-- guarantors of an e-AD (id_testata = a_testata_ie815.id); id_corpo only read by the print
CREATE TABLE IF NOT EXISTS a_garanti_ie815 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) DEFAULT '',
  sotto_az VARCHAR(15) DEFAULT '',
  cod_accisa VARCHAR(50) DEFAULT '',
  codice_identificativo VARCHAR(100) DEFAULT '',
  piva VARCHAR(100) DEFAULT '',
  descrizione VARCHAR(200) DEFAULT '',
  indirizzo VARCHAR(200) DEFAULT '',
  numero_civico VARCHAR(100) DEFAULT '',
  cap VARCHAR(100) DEFAULT '',
  citta VARCHAR(100) DEFAULT '',
  lingua_descrizioni VARCHAR(100) DEFAULT '',
  id_testata INT,
  codice VARCHAR(100) DEFAULT '',
  progressivo INT,
  id_corpo INT
);

-- certificates of an e-AD
CREATE TABLE IF NOT EXISTS a_certificati_ie815 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) DEFAULT '',
  sotto_az VARCHAR(15) DEFAULT '',
  cod_accisa VARCHAR(50) DEFAULT '',
  breve_descrdoc VARCHAR(200) DEFAULT '',
  lingua_brevedescrdoc VARCHAR(100) DEFAULT '',
  rid_doc VARCHAR(200) DEFAULT '',
  lingua_rifdoc VARCHAR(100) DEFAULT '',
  tipo_doc VARCHAR(100) DEFAULT '',
  identificativo_doc VARCHAR(100) DEFAULT '',
  id_testata INT,
  progressivo INT
);

-- transport details of an e-AD; id_corpo only read by the print
CREATE TABLE IF NOT EXISTS a_traspdettagli_ie815 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) DEFAULT '',
  sotto_az VARCHAR(15) DEFAULT '',
  cod_accisa VARCHAR(50) DEFAULT '',
  unita_trasp VARCHAR(100) DEFAULT '',
  identificativo_unitatrasp VARCHAR(100) DEFAULT '',
  identificazione_commsig VARCHAR(100) DEFAULT '',
  infsig VARCHAR(200) DEFAULT '',
  lingua_infsig VARCHAR(200) DEFAULT '',
  infagg VARCHAR(200) DEFAULT '',
  lingua_infagg VARCHAR(200) DEFAULT '',
  id_testata INT,
  progressivo INT,
  id_corpo INT
);

-- DAU (import customs documents) of an e-AD; id_corpo only read by the print
CREATE TABLE IF NOT EXISTS a_dau_ie815 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) DEFAULT '',
  sotto_az VARCHAR(15) DEFAULT '',
  cod_accisa VARCHAR(50) DEFAULT '',
  codice VARCHAR(100) DEFAULT '',
  id_testata INT,
  progressivo INT,
  id_corpo INT
);

-- Mexal documents written for an e-AD
CREATE TABLE IF NOT EXISTS a_testataie815_mx (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) DEFAULT '',
  sotto_az VARCHAR(15) DEFAULT '',
  cod_accisa VARCHAR(50) DEFAULT '',
  utente VARCHAR(100) DEFAULT '',
  sigla VARCHAR(100) DEFAULT '',
  serie INT,
  numero INT,
  data DATE,
  cod_clifor VARCHAR(100) DEFAULT '',
  magazzino INT,
  id_testata INT
);

-- code lists of the e-AD form and its dialogs (codice, descrizione): message types, consignor
-- types, transport units of the transport details, wine treatments, certificate types
CREATE TABLE IF NOT EXISTS belbezo_t_014 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_017 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_009 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_020 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_030 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
