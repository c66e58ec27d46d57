-- Register operations CERT, DENT, DERI, DISA, DIST (issue 12): the tables their Salva writes and
-- their vessel and stock look-ups read that 10_operazioni.sql does not hold. Columns typed as the
-- client reads them.

-- the vessel side of a movement: litres into (positive) or out of (negative) a vessel; a vessel's
-- stock is the sum of its qta_mov
CREATE TABLE IF NOT EXISTS gen_vasi_vinari_mov (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  id_mov INT NOT NULL,
  id_vaso INT NOT NULL,
  tipo_mov VARCHAR(10),
  cod_oper VARCHAR(10),
  cod_tipo_vino VARCHAR(50),
  qta_mov DOUBLE,
  flg_invio_sian INT,
  FOREIGN KEY (id_mov) REFERENCES c_movimenti (id) ON DELETE CASCADE
);

-- the Mexal documents created for an operation (tipo_mov SCA unload, CAR load)
CREATE TABLE IF NOT EXISTS c_movimenti_mx (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
  id_oper INT NOT NULL,
  mx_doc_sigla VARCHAR(10),
  mx_doc_ser INT,
  mx_doc_num INT,
  mx_doc_data DATE,
  mx_doc_causale INT,
  mx_doc_magazzino INT,
  mx_doc_clifor VARCHAR(50),
  tipo_mov VARCHAR(10),
  FOREIGN KEY (id_oper) REFERENCES c_operazioni (id) ON DELETE CASCADE
);

-- campaign closings: the stock look-ups count movements from the day after the last adata
CREATE TABLE IF NOT EXISTS gen_t_chiusurewbs (
  id INT AUTO_INCREMENT PRIMARY KEY,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  utente VARCHAR(100),
  dadata DATE,
  adata DATE,
  data_chiusura DATE,
  ora_chiusura TIME,
  prima_chiusura INT
);

-- SIAN code list of the oenological practice methods (DISA's load), shipped empty
CREATE TABLE IF NOT EXISTS sian_t_metodo_pratiche_enologiche (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);

-- SIAN code list of the treatments (read back with an operation's movements), shipped empty
CREATE TABLE IF NOT EXISTS sian_t_trattamenti (
  codice VARCHAR(10) NOT NULL,
  descrizione VARCHAR(255) NOT NULL DEFAULT ''
);
