-- Excise navigator: the ALCOAV data streams (GENERAZIONE FLUSSI BELBEZO), the history
-- of excise sends (STORICO INVII) and what the excise prints read. Columns typed as the client
-- reads them; the flags the screens read with Boolean.parseBoolean are BOOLEAN.

-- a stream period (FinestraGeneraFlusso, built by the stand-in's ALCOAVGeneraOperSiRPV)
CREATE TABLE IF NOT EXISTS a_alcoav_testa (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  tipo VARCHAR(20) NOT NULL DEFAULT '',
  flusso VARCHAR(100) NOT NULL DEFAULT '',
  dadata DATE,
  adata DATE,
  note TEXT,
  data_generazione DATETIME,
  data_inviofile DATE,
  inviato BOOLEAN NOT NULL DEFAULT 0,
  errori BOOLEAN NOT NULL DEFAULT 0,
  cancellato BOOLEAN NOT NULL DEFAULT 0
);

-- its loads/unloads (movement records, GenerazioneFlussoInsideModificaC)
CREATE TABLE IF NOT EXISTS a_alcoav_c (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_testa INT NOT NULL,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  data_mov DATE,
  tipo_record VARCHAR(5) NOT NULL DEFAULT '',
  tipo_richiesta VARCHAR(5) NOT NULL DEFAULT '',
  tipo_registro VARCHAR(20) NOT NULL DEFAULT '',
  codice_ufficio VARCHAR(50) NOT NULL DEFAULT '',
  anno_protocollo VARCHAR(10) NOT NULL DEFAULT '',
  numero_protocollo VARCHAR(50) NOT NULL DEFAULT '',
  numero_record INT,
  codice_prodotto VARCHAR(50) NOT NULL DEFAULT '',
  codice_wbs VARCHAR(50) NOT NULL DEFAULT '',
  qta_kg DOUBLE NOT NULL DEFAULT 0,
  qta_anidri_lt DOUBLE NOT NULL DEFAULT 0,
  qta_idrati_lt DOUBLE NOT NULL DEFAULT 0,
  grado_alcolico DOUBLE NOT NULL DEFAULT 0,
  volume_nominale DOUBLE NOT NULL DEFAULT 0,
  numero_confezioni INT NOT NULL DEFAULT 0,
  tipo_documento VARCHAR(20) NOT NULL DEFAULT '',
  numero_documento VARCHAR(50) NOT NULL DEFAULT '',
  data_doc DATE,
  dest_siglainiziale VARCHAR(5) NOT NULL DEFAULT '',
  dest_codiceidentificativo VARCHAR(50) NOT NULL DEFAULT '',
  tipo_mov VARCHAR(5) NOT NULL DEFAULT '',
  causale_mov VARCHAR(5) NOT NULL DEFAULT '',
  note TEXT,
  numero_progarc VARCHAR(50) NOT NULL DEFAULT '',
  numero_identificatodraft VARCHAR(50) NOT NULL DEFAULT '',
  progressivo_dettdaa INT,
  parte_fissa VARCHAR(100) NOT NULL DEFAULT '',
  tipo_stoccaggio VARCHAR(20) NOT NULL DEFAULT '',
  valore_fisso30 VARCHAR(10) NOT NULL DEFAULT '',
  invio BOOLEAN NOT NULL DEFAULT 0
);

-- its guarantee records per day (GenerazioneFlussoInsideModificaF)
CREATE TABLE IF NOT EXISTS a_alcoav_f (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_testa INT NOT NULL,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  data_mov DATE,
  tipo_record VARCHAR(5) NOT NULL DEFAULT '',
  tipo_richiesta VARCHAR(5) NOT NULL DEFAULT '',
  importo_sped DOUBLE NOT NULL DEFAULT 0,
  importo_terzecopie DOUBLE NOT NULL DEFAULT 0,
  importo_provacc DOUBLE NOT NULL DEFAULT 0,
  importo_provvscaduti DOUBLE NOT NULL DEFAULT 0,
  importo_disponibile DOUBLE NOT NULL DEFAULT 0,
  importo_iniziale DOUBLE,
  codfisc_cogarante VARCHAR(20) NOT NULL DEFAULT '',
  note TEXT,
  parte_fissa VARCHAR(100) NOT NULL DEFAULT '',
  invio BOOLEAN NOT NULL DEFAULT 0
);

-- the excise sends (written by the stand-in's IE8xxOperSiRPV, and by Ie815Controller for a
-- received e-AD); file_operazione holds the message file in Base64
CREATE TABLE IF NOT EXISTS belbezo_invii_operazioni (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  cod_accisa VARCHAR(50) NOT NULL DEFAULT '',
  esito TEXT,
  file_operazione LONGTEXT,
  tipo VARCHAR(10) NOT NULL DEFAULT '',
  id_oper INT,
  tipo_oper VARCHAR(10) NOT NULL DEFAULT '',
  data_invio DATE,
  time TIME,
  nome_file VARCHAR(255) NOT NULL DEFAULT '',
  data_convalida DATE,
  ora_convalida TIME
);

-- excise code lists the load editor's combos read (codice, descrizione), shipped empty (a06, a16
-- and a20 are in 80_belbezo.sql, a21c and a21s in 00_core.sql)
CREATE TABLE IF NOT EXISTS belbezo_t_a05 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS belbezo_t_a07 (codice VARCHAR(20) NOT NULL, descrizione VARCHAR(255) NOT NULL DEFAULT '');

-- The e-AD messages: IE815 in 82_belbezo_ead.sql, IE810, IE813, IE818 and IE819 in
-- 83_belbezo_ead_oper.sql.
