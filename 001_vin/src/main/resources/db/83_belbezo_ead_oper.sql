-- The messages on a sent e-AD (the excise Operazioni menu): the IE810 cancellation, the
-- IE813 change of destination with its guarantors and transport details, the IE818 report of
-- receipt with its lines and reasons, the IE819 rejection with its reasons, and the code lists
-- their screens read (shipped empty). Typed as the client reads them (flags read with
-- Boolean.parseBoolean: BOOLEAN); the headers also hold what the stream and the excise prints read.

-- IE810 cancellation of an e-AD (id_ie815 = a_testata_ie815.id)
CREATE TABLE IF NOT EXISTS a_testata_ie810 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_ie815 INT,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  utente VARCHAR(100) NOT NULL DEFAULT '',
  codice_messaggio VARCHAR(100) NOT NULL DEFAULT '',
  numero_localedraftdaa VARCHAR(100) NOT NULL DEFAULT '',
  codice_motivo VARCHAR(100) NOT NULL DEFAULT '',
  inf_agg VARCHAR(255) NOT NULL DEFAULT '',
  lingua_infagg VARCHAR(100) NOT NULL DEFAULT '',
  arc VARCHAR(100) NOT NULL DEFAULT '',
  data_operazione DATE,
  ora_operazione TIME,
  progressivo INT,
  inviato BOOLEAN NOT NULL DEFAULT 0
);

-- IE813 change of destination of an e-AD
CREATE TABLE IF NOT EXISTS a_testata_ie813 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_ie815 INT,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  utente VARCHAR(100) NOT NULL DEFAULT '',
  codice_messaggio VARCHAR(100) NOT NULL DEFAULT '',
  numero_localedraftdaa VARCHAR(100) NOT NULL DEFAULT '',
  tipo_destinazione VARCHAR(100) NOT NULL DEFAULT '',
  responsabile_trasp VARCHAR(100) NOT NULL DEFAULT '',
  unita_trasp VARCHAR(100) NOT NULL DEFAULT '',
  durata_trasp VARCHAR(100) NOT NULL DEFAULT '',
  flg_differita INT,
  dest_codice VARCHAR(100) NOT NULL DEFAULT '',
  dest_denominazione VARCHAR(255) NOT NULL DEFAULT '',
  dest_codiceidentificativo VARCHAR(100) NOT NULL DEFAULT '',
  dest_eori VARCHAR(100) NOT NULL DEFAULT '',
  dest_indirizzo VARCHAR(255) NOT NULL DEFAULT '',
  dest_numerocivico VARCHAR(100) NOT NULL DEFAULT '',
  dest_cap VARCHAR(100) NOT NULL DEFAULT '',
  dest_citta VARCHAR(100) NOT NULL DEFAULT '',
  dest_linguadescr VARCHAR(100) NOT NULL DEFAULT '',
  ldest_codice VARCHAR(100) NOT NULL DEFAULT '',
  ldest_denominazione VARCHAR(255) NOT NULL DEFAULT '',
  ldest_codiceidentificativo VARCHAR(100) NOT NULL DEFAULT '',
  ldest_indirizzo VARCHAR(255) NOT NULL DEFAULT '',
  ldest_numerocivico VARCHAR(100) NOT NULL DEFAULT '',
  ldest_cap VARCHAR(100) NOT NULL DEFAULT '',
  ldest_citta VARCHAR(100) NOT NULL DEFAULT '',
  ldest_linguadescr VARCHAR(100) NOT NULL DEFAULT '',
  ufficio_esportazione VARCHAR(100) NOT NULL DEFAULT '',
  codice_modalitatrap VARCHAR(100) NOT NULL DEFAULT '',
  trasp_infagg VARCHAR(255) NOT NULL DEFAULT '',
  trasp_linguaingagg VARCHAR(100) NOT NULL DEFAULT '',
  aztrasp_codice VARCHAR(100) NOT NULL DEFAULT '',
  aztrasp_denominazione VARCHAR(255) NOT NULL DEFAULT '',
  aztrasp_codiceidentificativo VARCHAR(100) NOT NULL DEFAULT '',
  aztrasp_indirizzo VARCHAR(255) NOT NULL DEFAULT '',
  aztrasp_numerocivico VARCHAR(100) NOT NULL DEFAULT '',
  aztrasp_cap VARCHAR(100) NOT NULL DEFAULT '',
  aztrasp_citta VARCHAR(100) NOT NULL DEFAULT '',
  aztrasp_linguadescr VARCHAR(100) NOT NULL DEFAULT '',
  primotrasp_codice VARCHAR(100) NOT NULL DEFAULT '',
  primotrasp_denominazione VARCHAR(255) NOT NULL DEFAULT '',
  primotrasp_codiceidentificato VARCHAR(100) NOT NULL DEFAULT '',
  primotrasp_indirizzo VARCHAR(255) NOT NULL DEFAULT '',
  primotrasp_numerocivico VARCHAR(100) NOT NULL DEFAULT '',
  primotrasp_cap VARCHAR(100) NOT NULL DEFAULT '',
  primotrasp_citta VARCHAR(100) NOT NULL DEFAULT '',
  primotrasp_linguadescr VARCHAR(100) NOT NULL DEFAULT '',
  numero_doc VARCHAR(100) NOT NULL DEFAULT '',
  data_doc DATE,
  codice_tipgaranti VARCHAR(100) NOT NULL DEFAULT '',
  spedgarac_conto VARCHAR(100) NOT NULL DEFAULT '',
  spedgarac_tipologiagara VARCHAR(100) NOT NULL DEFAULT '',
  spedgarac_importocau VARCHAR(100) NOT NULL DEFAULT '',
  destgarac_conto VARCHAR(100) NOT NULL DEFAULT '',
  destgarac_tipologiagara VARCHAR(100) NOT NULL DEFAULT '',
  destgarac_importocau VARCHAR(100) NOT NULL DEFAULT '',
  traspgarac_conto VARCHAR(100) NOT NULL DEFAULT '',
  traspgarac_tipologiagara VARCHAR(100) NOT NULL DEFAULT '',
  traspgarac_importocau VARCHAR(100) NOT NULL DEFAULT '',
  propgarac_conto VARCHAR(100) NOT NULL DEFAULT '',
  propgarac_tipologiagara VARCHAR(100) NOT NULL DEFAULT '',
  propgarac_importocau VARCHAR(100) NOT NULL DEFAULT '',
  arc VARCHAR(100) NOT NULL DEFAULT '',
  data_operazione DATE,
  ora_operazione TIME,
  tipo_doc VARCHAR(10) NOT NULL DEFAULT '',
  progressivo INT,
  inviato BOOLEAN NOT NULL DEFAULT 0
);

-- IE818 report of receipt / export of an e-AD
CREATE TABLE IF NOT EXISTS a_testata_ie818 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_ie815 INT,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  utente VARCHAR(100) NOT NULL DEFAULT '',
  codice_messaggio VARCHAR(100) NOT NULL DEFAULT '',
  numero_localedraftdaa VARCHAR(100) NOT NULL DEFAULT '',
  dest_codice VARCHAR(100) NOT NULL DEFAULT '',
  dest_denominazione VARCHAR(255) NOT NULL DEFAULT '',
  dest_codiceidentificativo VARCHAR(100) NOT NULL DEFAULT '',
  dest_eori VARCHAR(100) NOT NULL DEFAULT '',
  dest_indirizzo VARCHAR(255) NOT NULL DEFAULT '',
  dest_numerocivico VARCHAR(100) NOT NULL DEFAULT '',
  dest_cap VARCHAR(100) NOT NULL DEFAULT '',
  dest_citta VARCHAR(100) NOT NULL DEFAULT '',
  dest_linguadescr VARCHAR(100) NOT NULL DEFAULT '',
  codice_statomembro VARCHAR(100) NOT NULL DEFAULT '',
  numeroserie_esenzione VARCHAR(100) NOT NULL DEFAULT '',
  ldest_codice VARCHAR(100) NOT NULL DEFAULT '',
  ldest_denominazione VARCHAR(255) NOT NULL DEFAULT '',
  ldest_codiceidentificativo VARCHAR(100) NOT NULL DEFAULT '',
  ldest_indirizzo VARCHAR(255) NOT NULL DEFAULT '',
  ldest_numerocivico VARCHAR(100) NOT NULL DEFAULT '',
  ldest_cap VARCHAR(100) NOT NULL DEFAULT '',
  ldest_citta VARCHAR(100) NOT NULL DEFAULT '',
  ldest_linguadescr VARCHAR(100) NOT NULL DEFAULT '',
  ufficio_esportazione VARCHAR(100) NOT NULL DEFAULT '',
  arc VARCHAR(100) NOT NULL DEFAULT '',
  data_operazione DATE,
  ora_operazione TIME,
  importo_accisa DOUBLE NOT NULL DEFAULT 0,
  tipo_mov VARCHAR(100) NOT NULL DEFAULT '',
  infagg VARCHAR(255) NOT NULL DEFAULT '',
  lingua_infagg VARCHAR(100) NOT NULL DEFAULT '',
  data_trasfile DATE,
  progressivo INT,
  data_arrivoprod DATE,
  data_validazione DATE,
  ora_validazione TIME,
  tipo_doc VARCHAR(10) NOT NULL DEFAULT '',
  progressivo_data INT,
  inviato BOOLEAN NOT NULL DEFAULT 0,
  esito_glob VARCHAR(10) NOT NULL DEFAULT ''
);

-- guarantors of an IE813 (id_testata = a_testata_ie813.id)
CREATE TABLE IF NOT EXISTS a_garanti_ie813 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  id_testata INT,
  progressivo INT,
  codice VARCHAR(100) NOT NULL DEFAULT '',
  codice_identificativo VARCHAR(100) NOT NULL DEFAULT '',
  piva VARCHAR(100) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  indirizzo VARCHAR(255) NOT NULL DEFAULT '',
  numero_civico VARCHAR(100) NOT NULL DEFAULT '',
  cap VARCHAR(100) NOT NULL DEFAULT '',
  citta VARCHAR(100) NOT NULL DEFAULT '',
  lingua_descrizioni VARCHAR(100) NOT NULL DEFAULT ''
);

-- transport details of an IE813
CREATE TABLE IF NOT EXISTS a_traspdettagli_ie813 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  id_testata INT,
  progressivo INT,
  unita_trasp VARCHAR(100) NOT NULL DEFAULT '',
  identificativo_unitatrasp VARCHAR(100) NOT NULL DEFAULT '',
  identificazione_commsig VARCHAR(100) NOT NULL DEFAULT '',
  infsig VARCHAR(255) NOT NULL DEFAULT '',
  lingua_infsig VARCHAR(100) NOT NULL DEFAULT '',
  infagg VARCHAR(255) NOT NULL DEFAULT '',
  lingua_infagg VARCHAR(100) NOT NULL DEFAULT ''
);

-- lines of an IE818 (shortage or excess of an e-AD line) (id_testata = a_testata_ie818.id)
CREATE TABLE IF NOT EXISTS a_corpo_ie818 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  id_testata INT,
  progressivo INT,
  progressivo_articoloie815 INT,
  calo_ecc VARCHAR(100) NOT NULL DEFAULT '',
  qta_caloecc DOUBLE,
  ind_caloecc VARCHAR(100) NOT NULL DEFAULT '',
  cpa_caloecc VARCHAR(100) NOT NULL DEFAULT ''
);

-- reasons of an IE818 line (id_corpo = a_corpo_ie818.id)
CREATE TABLE IF NOT EXISTS a_motivi_ie818 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  id_testata INT,
  id_corpo INT,
  progressivo INT,
  codice VARCHAR(100) NOT NULL DEFAULT '',
  inf_agg VARCHAR(255) NOT NULL DEFAULT '',
  lingua_infagg VARCHAR(100) NOT NULL DEFAULT ''
);

-- IE819 rejection of an e-AD
CREATE TABLE IF NOT EXISTS a_testata_ie819 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_ie815 INT,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  utente VARCHAR(100) NOT NULL DEFAULT '',
  codice_messaggio VARCHAR(100) NOT NULL DEFAULT '',
  numero_localedraftdaa VARCHAR(100) NOT NULL DEFAULT '',
  dest_codice VARCHAR(100) NOT NULL DEFAULT '',
  dest_denominazione VARCHAR(255) NOT NULL DEFAULT '',
  dest_codiceidentificativo VARCHAR(100) NOT NULL DEFAULT '',
  dest_eori VARCHAR(100) NOT NULL DEFAULT '',
  dest_indirizzo VARCHAR(255) NOT NULL DEFAULT '',
  dest_numerocivico VARCHAR(100) NOT NULL DEFAULT '',
  dest_cap VARCHAR(100) NOT NULL DEFAULT '',
  dest_citta VARCHAR(100) NOT NULL DEFAULT '',
  dest_linguadescr VARCHAR(100) NOT NULL DEFAULT '',
  ufficio_esportazione VARCHAR(100) NOT NULL DEFAULT '',
  arc VARCHAR(100) NOT NULL DEFAULT '',
  data_operazione DATE,
  ora_operazione TIME,
  tipo_doc VARCHAR(10) NOT NULL DEFAULT '',
  tipo_mov VARCHAR(10) NOT NULL DEFAULT '',
  data_rigetto DATE,
  flg_rigettodaa VARCHAR(10) NOT NULL DEFAULT '',
  progressivo_data INT,
  progressivo INT,
  data_validazione DATE,
  ora_validazione TIME,
  inviato BOOLEAN NOT NULL DEFAULT 0
);

-- reasons of an IE819 (id_testa = a_testata_ie819.id)
CREATE TABLE IF NOT EXISTS a_corpo_ie819 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  id_testa INT,
  progressivo INT,
  codice_motivo VARCHAR(100) NOT NULL DEFAULT '',
  inf_agg VARCHAR(255) NOT NULL DEFAULT '',
  lingua_infagg VARCHAR(100) NOT NULL DEFAULT ''
);

-- code lists (codice, descrizione): IE810 cancellation reasons, IE818 global outcomes, shortage or
-- excess indicators, IE818 reasons, IE819 rejection reasons
CREATE TABLE IF NOT EXISTS belbezo_t_011 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_023 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_024 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_025 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_027 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
