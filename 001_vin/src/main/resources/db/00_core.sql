-- Core schema of the WBS database (MariaDB): the tables the start path (vin.Wbs,
-- FXMLDocumentController, NavigatorSottoAz, NavigatorICQRF, the Utility checks, the admin
-- checks) and the launcher (003_dranoro) read and write. Columns typed as the client reads
-- them: getInt -> INT, getDouble -> DOUBLE, getString -> VARCHAR. Applied by the stand-in
-- server at start, in name order with the other db/*.sql files.

-- logins: one row per company / sub-company / ICQRF register / warehouse (launcher, admin ICQRF)
CREATE TABLE IF NOT EXISTS gen_t_icqrf_mxmag (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  mx_nmag INT NOT NULL DEFAULT 0,
  commit_cognome VARCHAR(100),
  commit_nome VARCHAR(100),
  commit_rag_soc VARCHAR(255),
  commit_indir VARCHAR(255),
  commit_cap VARCHAR(10),
  commit_istat VARCHAR(20),
  commit_iso VARCHAR(10),
  commit_codfisc VARCHAR(20),
  commit_piva VARCHAR(20),
  commit_sogg_pers_giu VARCHAR(10)
);

-- excise codes (Belbezo) per company / sub-company / warehouse
CREATE TABLE IF NOT EXISTS gen_t_belbezo_mxmag (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  mx_nmag INT NOT NULL DEFAULT 0,
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  piva_u_autorizzato VARCHAR(20),
  codice_ufficio VARCHAR(50),
  codice_contogaranzia VARCHAR(50),
  postazione_abilitata INT,
  numero_registro VARCHAR(50),
  anno_registro INT,
  codice_u_autorizzato VARCHAR(50),
  password VARCHAR(255),
  path_certfirma VARCHAR(500),
  tipo_reg VARCHAR(20),
  utente_on VARCHAR(100),
  password_on VARCHAR(255),
  causale_mov VARCHAR(50),
  causale_movc VARCHAR(50),
  tipo_destinazione INT,
  responsabile_trasp INT,
  unita_trasp VARCHAR(50),
  durata_trasp VARCHAR(50),
  codice_modalitatrap INT,
  garac_tipologiagara VARCHAR(50),
  codice_tipgaranti INT,
  p_iva VARCHAR(20),
  tipo_flusso VARCHAR(20)
);

-- users and what each may open
CREATE TABLE IF NOT EXISTS gen_utenti (
  id INT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(100) NOT NULL,
  password VARCHAR(255) NOT NULL DEFAULT '',
  administrator INT NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS gen_utenti_conf (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_utente INT NOT NULL,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS gen_icqrf_conf (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_genutenticonf INT NOT NULL,
  id_genicqrf INT NOT NULL
);
CREATE TABLE IF NOT EXISTS gen_belbezo_conf (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_genutenticonf INT NOT NULL,
  id_genaccise INT NOT NULL
);
-- operations hidden from a user (codice = sian_cod_oper)
CREATE TABLE IF NOT EXISTS gen_modulinv (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_genutente INT NOT NULL,
  codice VARCHAR(50) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);

-- parameters per company (sotto_az '' for company-wide ones), and system-wide ones
CREATE TABLE IF NOT EXISTS gen_ini (
  id INT AUTO_INCREMENT PRIMARY KEY,
  codice VARCHAR(100) NOT NULL DEFAULT '',
  valore VARCHAR(1000),
  azienda VARCHAR(50),
  sotto_az VARCHAR(15)
);

-- register operation types: c_operazioni.cod_oper = tipo_oper; sian_cod_oper names the Tab<code> view
CREATE TABLE IF NOT EXISTS gen_t_oper_sian (
  id INT AUTO_INCREMENT PRIMARY KEY,
  tipo_oper VARCHAR(50) NOT NULL DEFAULT '',
  sian_cod_oper VARCHAR(50) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  id_order INT NOT NULL DEFAULT 0
);

-- company registry credentials per ICQRF register (admin AZIENDE)
CREATE TABLE IF NOT EXISTS gen_anaazienda (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  email VARCHAR(255),
  username_test VARCHAR(100),
  username_reale VARCHAR(100),
  password_test VARCHAR(255),
  password_reale VARCHAR(255),
  cuaa VARCHAR(20),
  rag_soc VARCHAR(255),
  flag_persfisicogiuridica VARCHAR(10),
  p_iva_azienda VARCHAR(20)
);

-- licences: dates as Unix seconds (dtp_off, dtp_ctr), prg = days of validity, mdl* = modules.
-- They ship empty; nothing here creates a licence row.
CREATE TABLE IF NOT EXISTS system_information (
  azienda VARCHAR(50) NOT NULL,
  icqrf VARCHAR(50) NOT NULL,
  dtp_off BIGINT,
  dtp_ctr BIGINT,
  prg INT,
  mdlcnf INT,
  mdlvv INT,
  mdldbext INT,
  mdli INT,
  mdlvinificazione INT,
  mdlfasc INT,
  mdllibrosoci INT
);
CREATE TABLE IF NOT EXISTS system_information_ac (
  azienda VARCHAR(50) NOT NULL,
  cod_accisa VARCHAR(50) NOT NULL,
  dtp_off BIGINT,
  dtp_ctr BIGINT,
  prg INT
);

-- Tables of other areas that the start path already touches; only the columns it uses here
-- (the areas that use more columns add them to these definitions).
-- customers/suppliers: joined for the committente's name of a register tab
CREATE TABLE IF NOT EXISTS gen_ana_clifor (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  rag_soc VARCHAR(255),
  nome VARCHAR(100),
  cognome VARCHAR(100)
);
-- harvest methods: 'A MANO' and 'A MACCHINA' are added per company tab
CREATE TABLE IF NOT EXISTS f_sistema_raccolta (
  id INT AUTO_INCREMENT PRIMARY KEY,
  descrizione VARCHAR(255) NOT NULL DEFAULT '',
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT ''
);
-- vessels: the '@VASOWBS@' vessel is added per register tab
CREATE TABLE IF NOT EXISTS gen_vasi_vinari_ana (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  codice_vaso VARCHAR(50) NOT NULL DEFAULT '',
  tipo_vaso VARCHAR(10),
  descr_vaso VARCHAR(255),
  capacita DOUBLE,
  flg_no_invio_sian INT NOT NULL DEFAULT 0,
  flg_gruppo INT NOT NULL DEFAULT 0
);

-- Seed: the administrator account, without which neither the admin tabs nor any start passes
-- the user check (no code creates users). Not a licence.
INSERT INTO gen_utenti (username, password, administrator)
  SELECT 'adminwbs', '', 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM gen_utenti WHERE username = 'adminwbs');
