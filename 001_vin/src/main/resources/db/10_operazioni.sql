-- Register operations of the WBS database (MariaDB): the tables the operation tabs read when the
-- client opens them from Mexal (launch modes ET and MD of FXMLDocumentController.setTabsNavigator:
-- TabETIC, and TabUSSD / TabCASD / TabAUCO on an existing c_operazioni row), only the columns
-- those paths use (the areas that use more columns add them to these definitions). Columns typed
-- as the client reads them: getInt -> INT, getDouble -> DOUBLE, getString -> VARCHAR or DATE.

-- one row per register operation; cod_oper = gen_t_oper_sian.tipo_oper (VE, SR, AQ, CA, AU, ET..., AZZERAMENTO of AzzeramentoVasche)
CREATE TABLE IF NOT EXISTS c_operazioni (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  cod_oper VARCHAR(20) NOT NULL DEFAULT '',
  tipo_oper VARCHAR(10),
  data_oper DATE,
  cali DOUBLE,
  mx_doc_sigla VARCHAR(10),
  mx_doc_ser INT,
  mx_doc_num INT,
  mx_doc_causale INT,
  mx_doc_magazzino INT,
  mx_doc_clifor VARCHAR(50),
  mx_doc_clifor_key VARCHAR(50),
  mx_doc_cli_cognome VARCHAR(100),
  mx_doc_cli_nome VARCHAR(100),
  mx_doc_cli_ragsoc VARCHAR(255),
  mx_doc_cli_indirizzo VARCHAR(255),
  mx_doc_cli_cap VARCHAR(10),
  mx_doc_cli_cod_istat VARCHAR(20),
  mx_doc_cli_tipo VARCHAR(10),
  mx_doc_cli_cod_iso VARCHAR(10),
  mx_doc_cli_cod_fiscale VARCHAR(20),
  mx_doc_cli_piva VARCHAR(20),
  mx_doc_cli_pers_giuridica VARCHAR(10),
  mx_doc_cli_note VARCHAR(1000),
  mx_doc_data DATE,
  cod_esonero_deroga VARCHAR(10),
  note VARCHAR(1000),
  invio_sian_operazione INT,
  invio_sian_id INT DEFAULT 0,
  invio_sian_data DATE,
  data_doc_giustificativo DATE,
  numero_doc_giustificativo VARCHAR(50),
  mx_id INT,
  id_conferimento INT,
  data_doc DATE,
  data_inizio_trasp DATE
);

-- the product movements of an operation (qta and litri negative for unloads)
CREATE TABLE IF NOT EXISTS c_movimenti (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_oper INT NOT NULL,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  tipo_mov VARCHAR(10),
  cod_tipo_vino VARCHAR(50),
  num_prot_ido VARCHAR(50),
  ente_cert VARCHAR(255),
  data_ido DATE,
  volume DOUBLE,
  qta DOUBLE,
  litri DOUBLE,
  cod_stato_fisico VARCHAR(10),
  prod_stato VARCHAR(10),
  confez DOUBLE,
  cod_prod_mx VARCHAR(50),
  gg_invecchiamento VARCHAR(10),
  perc_igp VARCHAR(20),
  titolo_alcol_tot VARCHAR(20),
  titolo_alcol_pot VARCHAR(20),
  titolo_alcol_eff VARCHAR(20),
  tenore_zucchero VARCHAR(10),
  grado_acidita DOUBLE,
  montegradi DOUBLE,
  metodope VARCHAR(10),
  trattamenti VARCHAR(10),
  altre_varieta VARCHAR(10),
  -- the operation screens delete or rewrite only the c_operazioni row: its movements go with it
  FOREIGN KEY (id_oper) REFERENCES c_operazioni (id) ON DELETE CASCADE
);

-- lots of a movement
CREATE TABLE IF NOT EXISTS c_movimenti_lotti (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_mov INT NOT NULL,
  cod_lotto VARCHAR(50),
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  qta DOUBLE,
  mx_art VARCHAR(50),
  FOREIGN KEY (id_mov) REFERENCES c_movimenti (id) ON DELETE CASCADE
);

-- strip-stamp (fascette) ranges of a movement
CREATE TABLE IF NOT EXISTS c_movimenti_etic (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_mov INT NOT NULL,
  serie VARCHAR(20),
  qta_mov DOUBLE,
  n_etic_mov_da INT,
  n_etic_mov_a INT,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  id_ido INT,
  cod_tipo_vino VARCHAR(50),
  cod_lotto VARCHAR(50),
  data_mov DATE,
  capacita DOUBLE,
  FOREIGN KEY (id_mov) REFERENCES c_movimenti (id) ON DELETE CASCADE
);

-- components of a packaged Mexal article (the unlabelled product an ETIC labels)
CREATE TABLE IF NOT EXISTS gen_tipo_vino_ana_mx_comp (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  codice_pf_mx VARCHAR(50) NOT NULL DEFAULT '',
  codice_comp_mx VARCHAR(50) NOT NULL DEFAULT ''
);

-- delivery addresses of customers/suppliers (joined for the name on a document)
CREATE TABLE IF NOT EXISTS gen_ana_indirizzi (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  codice VARCHAR(50) NOT NULL DEFAULT '',
  descrizione VARCHAR(255),
  -- read by the SearchCliente dialog (admin ICQRF committente search)
  codice_cliente VARCHAR(50),
  indirizzo VARCHAR(255),
  cap VARCHAR(10),
  paese_iso VARCHAR(10),
  istat_province VARCHAR(10),
  istat_paese VARCHAR(10),
  stato VARCHAR(10),
  -- listed with the suppliers of TabCASD (Utility.searchCliForDB)
  localita VARCHAR(100),
  -- the address's ICQRF code (ANAGRAFICA INDIRIZZI)
  codice_icqrf VARCHAR(50)
);

-- certification bodies per company
CREATE TABLE IF NOT EXISTS ente_certificatore (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);

-- SIAN code lists: sugar content, exemption/derogation causes, product categories (unit of measure)
CREATE TABLE IF NOT EXISTS sian_t_tenore_zuccheri (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_causale_obbligo_deroga (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_categoria (
  codice VARCHAR(10) NOT NULL,
  unita_di_misura VARCHAR(10) NOT NULL DEFAULT '',
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
