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
  postazione_abilitata VARCHAR(10),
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
  cognome VARCHAR(100),
  -- read by the committente lookup (Ricerca.getCommittenteCampi) and the SearchCliente dialog
  p_iva VARCHAR(20),
  cod_fisc VARCHAR(20),
  pers_fisica VARCHAR(10),
  indirizzo VARCHAR(255),
  cap VARCHAR(10),
  localita VARCHAR(100),
  provincia VARCHAR(10),
  paese_iso VARCHAR(10),
  cod_istat_prov_comume VARCHAR(10),
  stato VARCHAR(10),
  tipo VARCHAR(10),
  icqrfsogg VARCHAR(50),
  -- read by the supplier list of TabCASD (Utility.searchCliForDB)
  telefono VARCHAR(50),
  fax VARCHAR(50),
  email VARCHAR(255),
  web VARCHAR(255),
  cod_pag INT,
  -- read by the settlement (the member's VAT rate, the payee's SDI code) and the F2 print (the
  -- member's birth)
  iva VARCHAR(10),
  cod_sdi VARCHAR(10),
  data_nascita DATE,
  luogo_nascita VARCHAR(100),
  provincia_nascita VARCHAR(10),
  -- the customer's excise data, read by the e-AD pickers (SearchSoggettoEAD) and the import of
  -- Mexal documents (FinestraImportDocMexal)
  codice_identificativo VARCHAR(50),
  codice_eori VARCHAR(50),
  lingua_descr VARCHAR(10),
  numero_civico VARCHAR(20) NOT NULL DEFAULT '',
  codice_identificativo7a VARCHAR(50),
  tipo_accisa VARCHAR(10) NOT NULL DEFAULT '',
  sigla_paese VARCHAR(10)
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
  flg_gruppo INT NOT NULL DEFAULT 0,
  cancellato_reale VARCHAR(10) NOT NULL DEFAULT '',
  cancellato_test VARCHAR(10),
  presenza_test VARCHAR(10),
  presenza_reale VARCHAR(10),
  codice_errore_test VARCHAR(20),
  codice_errore_reale VARCHAR(20),
  messaggio_test VARCHAR(1000),
  messaggio_reale VARCHAR(1000)
);

-- Seed: the administrator account, without which neither the admin tabs nor any start passes
-- the user check (no code creates users). Not a licence.
INSERT INTO gen_utenti (username, password, administrator)
  SELECT 'adminwbs', '', 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM gen_utenti WHERE username = 'adminwbs');

-- Seed: the register operations, reference data that no code writes and without which the
-- Operations menu of the register navigator is empty: one row per internal operation type
-- (c_operazioni.cod_oper) with the SIAN code whose Tab<code> screen the code has, as the
-- operation screens and the Mexal import write them (CASD: CA or AQ, USSD: SR or VE), then the
-- SIAN communications (screens of the comunicazioni package, no operation type: their own code).
-- No descriptions: the code gives none.
INSERT INTO gen_t_oper_sian (tipo_oper, sian_cod_oper, id_order)
  SELECT * FROM (VALUES ('AA','AARD',1), ('AC','ACET',2), ('AD','ACID',3), ('AP','APRT',4), ('AR','ARMC',5),
    ('AU','AUCO',6), ('AV','AVLT',7), ('BA','BABS',8), ('CA','CASD',9), ('AQ','CASD',10), ('CE','CERT',11),
    ('DE','DENT',12), ('DR','DERI',13), ('DS','DISA',14), ('DI','DIST',15), ('DO','DOLC',16), ('EL','ELMC',17),
    ('ET','ETIC',18), ('EV','EVAL',19), ('FR','FRAB',20), ('FG','FRGS',21), ('IM','IMBO',22), ('LI','LIEL',23),
    ('PE','PERD',24), ('PI','PIGI',25), ('SC','SCDS',26), ('SZ','SCZC',27), ('SF','SFEC',28), ('SB','SPAB',29),
    ('SP','SPGS',30), ('SU','SUPE',31), ('SV','SVIN',32), ('TA','TAGL',33), ('TR','TRSO',34), ('SR','USSD',35),
    ('VE','USSD',36), ('DCRS','DCRS',37), ('DPMC','DPMC',38),
    ('DSTT','DSTT',39), ('DVIN','DVIN',40)) AS v
  WHERE NOT EXISTS (SELECT 1 FROM gen_t_oper_sian);

-- Admin ICQRF / BELBEZO. Countries (ISO 3166-1 numeric), joined by the SearchCliente
-- dialog for the country name, shipped empty.
CREATE TABLE IF NOT EXISTS sian_t_paesiiso (
  ISO3166_1_numeric VARCHAR(3) NOT NULL PRIMARY KEY,
  name VARCHAR(100) NOT NULL DEFAULT ''
);
-- excise code lists the admin BELBEZO combos are filled from (codice, descrizione), shipped empty
CREATE TABLE IF NOT EXISTS belbezo_t_a03 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_a15 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_a21s (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_a21c (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_002 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_005 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_007 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_008 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_015 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_016 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
