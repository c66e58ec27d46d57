-- MVV (electronic accompanying documents of wine movements; module MVV of the register
-- navigator): the documents composed on MVV_Operazione (header, lines, e-Bacchus codes), sent and
-- unloaded from MVV_Speditore, and the code tables their pickers and lists read. Columns typed as
-- the client reads them; the stand-in SIAN service (stubs sk1srv.Mvv) reads mvv_testata and
-- mvv_corpo for DettMvvSiRPv. Code tables ship empty.

-- one row per MVV; parties: lsped (loading place), dest (consignee), ldest (delivery place),
-- vend (seller), acq (buyer), trasp (carrier); *reale / *test: the SIAN send of that environment;
-- the longer texts are TEXT so that the row fits InnoDB's row size
CREATE TABLE IF NOT EXISTS mvv_testata (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  lsped_codice TEXT,
  lsped_cuaa TEXT,
  lsped_tipo VARCHAR(10),
  lsped_tipopers VARCHAR(10),
  lsped_nome TEXT,
  lsped_cognome TEXT,
  lsped_ragsoc TEXT,
  lsped_indirizzo TEXT,
  lsped_cap VARCHAR(10),
  lsped_provincia VARCHAR(10),
  lsped_comune VARCHAR(10),
  lsped_stato VARCHAR(10),
  lsped_icqrf TEXT,
  lsped_statosoggetto TEXT,
  dest_codice TEXT,
  dest_cuaa TEXT,
  dest_tipo VARCHAR(10),
  dest_tipopers VARCHAR(10),
  dest_nome TEXT,
  dest_cognome TEXT,
  dest_ragsoc TEXT,
  dest_indirizzo TEXT,
  dest_cap VARCHAR(10),
  dest_provincia VARCHAR(10),
  dest_comune VARCHAR(10),
  dest_stato VARCHAR(10),
  dest_icqrf TEXT,
  dest_statosoggetto TEXT,
  ldest_codice TEXT,
  ldest_cuaa TEXT,
  ldest_tipo VARCHAR(10),
  ldest_tipopers VARCHAR(10),
  ldest_nome TEXT,
  ldest_cognome TEXT,
  ldest_ragsoc TEXT,
  ldest_indirizzo TEXT,
  ldest_cap VARCHAR(10),
  ldest_provincia VARCHAR(10),
  ldest_comune VARCHAR(10),
  ldest_stato VARCHAR(10),
  ldest_icqrf TEXT,
  ldest_statosoggetto TEXT,
  vend_codice TEXT,
  vend_cuaa TEXT,
  vend_tipo VARCHAR(10),
  vend_tipopers VARCHAR(10),
  vend_nome TEXT,
  vend_cognome TEXT,
  vend_ragsoc TEXT,
  vend_indirizzo TEXT,
  vend_cap VARCHAR(10),
  vend_provincia VARCHAR(10),
  vend_comune VARCHAR(10),
  vend_stato VARCHAR(10),
  vend_icqrf TEXT,
  vend_statosoggetto TEXT,
  acq_codice TEXT,
  acq_cuaa TEXT,
  acq_tipo VARCHAR(10),
  acq_tipopers VARCHAR(10),
  acq_nome TEXT,
  acq_cognome TEXT,
  acq_ragsoc TEXT,
  acq_indirizzo TEXT,
  acq_cap VARCHAR(10),
  acq_provincia VARCHAR(10),
  acq_comune VARCHAR(10),
  acq_stato VARCHAR(10),
  acq_icqrf TEXT,
  acq_statosoggetto TEXT,
  trasp_codice TEXT,
  trasp_cuaa TEXT,
  trasp_tipo VARCHAR(10),
  trasp_tipopers VARCHAR(10),
  trasp_nome TEXT,
  trasp_cognome TEXT,
  trasp_ragsoc TEXT,
  trasp_indirizzo TEXT,
  trasp_cap VARCHAR(10),
  trasp_provincia VARCHAR(10),
  trasp_comune VARCHAR(10),
  trasp_stato VARCHAR(10),
  trasp_icqrf TEXT,
  trasp_statosoggetto TEXT,
  flag_33 INT NOT NULL DEFAULT 0,
  flag_29 INT NOT NULL DEFAULT 0,
  tipologia_mezzo VARCHAR(10),
  mezzo_targa VARCHAR(20),
  rimorchio_targa VARCHAR(20),
  cond_nome TEXT,
  cond_cognome TEXT,
  causale_trasporto VARCHAR(10),
  altre_info TEXT,
  note_altreinfo TEXT,
  data_trasporto DATETIME,
  note_ulteriori TEXT,
  dest_email TEXT,
  cond_email TEXT,
  prefisso_cell_trasportatore VARCHAR(10),
  cell_trasportatore VARCHAR(30),
  tipo_cert VARCHAR(10),
  stato_cert VARCHAR(10),
  lingua_cert VARCHAR(10),
  flag_ue VARCHAR(10),
  seed VARCHAR(50),
  seed_dest VARCHAR(50),
  numero_identificativolocaledraft VARCHAR(50),
  numero_mvvcartaceo VARCHAR(50),
  data_mvvcartaceo DATE,
  flag_inviopec INT NOT NULL DEFAULT 0,
  flag_invio INT NOT NULL DEFAULT 0,
  id_oper INT NOT NULL DEFAULT 0,
  id_mvv VARCHAR(50),
  tipo_operazione VARCHAR(10),
  stato_inviotest VARCHAR(50) NOT NULL DEFAULT '',
  marcatemporaletest VARCHAR(50),
  codice_messaggiotest VARCHAR(20),
  messaggiotest TEXT,
  numeromvvtest VARCHAR(30),
  stato_invioreale VARCHAR(50) NOT NULL DEFAULT '',
  marcatemporalereale VARCHAR(50),
  codice_messaggioreale VARCHAR(20),
  messaggioreale TEXT,
  numeromvvreale VARCHAR(30)
);

-- the goods of an MVV (qta negative: unloaded); tipo_oper K by weight, S bulk from a vessel, I
-- packaged lot
CREATE TABLE IF NOT EXISTS mvv_corpo (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_testata INT NOT NULL,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  tipo_oper VARCHAR(5),
  prodotto VARCHAR(50),
  prodotto_mx VARCHAR(50),
  tipo_prodotto VARCHAR(10),
  um VARCHAR(10),
  qta DOUBLE,
  titolo_alcoltot VARCHAR(20),
  titolo_alcolpot VARCHAR(20),
  titolo_alcoleff VARCHAR(20),
  tenore_zucchero VARCHAR(10),
  percigp VARCHAR(20),
  num_colli VARCHAR(20),
  numero_imballi VARCHAR(20),
  um_imballi VARCHAR(10),
  capacita_imballi VARCHAR(20),
  codice_nomenclatura VARCHAR(20),
  num_prot VARCHAR(50),
  data_cert DATE,
  ente_cert VARCHAR(255),
  gg_invecchiamento VARCHAR(20),
  lotto VARCHAR(50),
  codice_vasca VARCHAR(50),
  invio_vaso INT NOT NULL DEFAULT 0,
  FOREIGN KEY (id_testata) REFERENCES mvv_testata (id) ON DELETE CASCADE
);

-- the e-Bacchus codes of an MVV (sian_t_ebacchus)
CREATE TABLE IF NOT EXISTS mvv_ebacchus (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_testatamvv INT NOT NULL,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  codice VARCHAR(20),
  FOREIGN KEY (id_testatamvv) REFERENCES mvv_testata (id) ON DELETE CASCADE
);

-- SIAN code tables of the MVV: transport reasons, vehicle types, units, product types, combined
-- nomenclature, validation states (the consignee's answer)
CREATE TABLE IF NOT EXISTS mvv_causalemt (
  codice VARCHAR(10) NOT NULL PRIMARY KEY,
  descrizione VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS mvv_mezzot (
  codice VARCHAR(10) NOT NULL PRIMARY KEY,
  descrizione VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS mvv_um (
  sigla VARCHAR(10) NOT NULL PRIMARY KEY,
  descrizione VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS mvv_tipoprodotto (
  cod_tipo_prod VARCHAR(10) NOT NULL PRIMARY KEY,
  descr_tipo_prod VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS mvv_codnomcomb (
  id INT AUTO_INCREMENT PRIMARY KEY,
  codice_nc_1 VARCHAR(10),
  codice_nc_2 VARCHAR(10),
  codice_nc_3 VARCHAR(10),
  descrizione VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS mvv_statovalidazione (
  codice VARCHAR(5) NOT NULL PRIMARY KEY,
  descrizione VARCHAR(255)
);
