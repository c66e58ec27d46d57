-- Register operations, part 2 (DOLC, ELMC, EVAL, FRAB, FRGS, IMBO): the tables their saves,
-- lists and stock look-ups use beside 10_operazioni.sql, only the columns the code reads or
-- writes. Columns typed as the client reads them: getInt -> INT, getDouble -> DOUBLE,
-- getString -> VARCHAR or DATE.

-- the vessel side of a movement (SQLutil.insert_gen_vasi_vinari_mov): litres in (+) or out (-)
-- of a vessel; a vessel's stock is the sum of qta_mov
CREATE TABLE IF NOT EXISTS gen_vasi_vinari_mov (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  id_mov INT NOT NULL,
  id_vaso INT,
  tipo_mov VARCHAR(10),
  cod_oper VARCHAR(10),
  cod_tipo_vino VARCHAR(50),
  qta_mov DOUBLE,
  flg_invio_sian INT,
  FOREIGN KEY (id_mov) REFERENCES c_movimenti (id) ON DELETE CASCADE
);

-- the Mexal documents of an operation (SQLutil.insert_c_movimenti_mx)
CREATE TABLE IF NOT EXISTS c_movimenti_mx (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  id_oper INT NOT NULL,
  tipo_mov VARCHAR(10),
  mx_doc_sigla VARCHAR(10),
  mx_doc_ser INT,
  mx_doc_num INT,
  mx_doc_data DATE,
  mx_doc_causale INT,
  mx_doc_magazzino INT,
  mx_doc_clifor VARCHAR(50),
  FOREIGN KEY (id_oper) REFERENCES c_operazioni (id) ON DELETE CASCADE
);

-- closed campaigns: stock look-ups count movements after the last closing date (adata)
CREATE TABLE IF NOT EXISTS gen_t_chiusurewbs (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  utente VARCHAR(50),
  dadata DATE,
  adata DATE,
  data_chiusura DATE,
  ora_chiusura TIME,
  prima_chiusura INT
);

-- SIAN code lists joined for the descriptions of a movement's oenological-practice method and
-- treatment
CREATE TABLE IF NOT EXISTS sian_t_metodo_pratiche_enologiche (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sian_t_trattamenti (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);

-- strip stamps (fascette): batches received (sigla FA, id_oper 0) and the ranges an operation
-- used (sigla of the operation, e.g. IM for bottling, id_oper = c_operazioni.id)
CREATE TABLE IF NOT EXISTS movimenti_fascette (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  codice_prodotto VARCHAR(50),
  sigla VARCHAR(10),
  data_operazione DATE,
  num_protocollo VARCHAR(50),
  ente_cert VARCHAR(255),
  data_ido DATE,
  lotto VARCHAR(50),
  id_oper INT NOT NULL DEFAULT 0,
  serie VARCHAR(20),
  da_numero INT,
  a_numero INT,
  utente VARCHAR(50)
);
