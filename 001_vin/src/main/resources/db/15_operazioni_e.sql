-- Register operations LIEL, PERD, PIGI, SCDS, SCZC (issue 13): the tables their tabs and the
-- product/vessel pickers read and write beside 10_operazioni.sql, only the columns they use.
-- Columns typed as the client reads them: getInt -> INT, getDouble -> DOUBLE, getString ->
-- VARCHAR or DATE.

-- vessel movements of a movement (qta_mov negative for unloads); deleting the operation's
-- movement deletes them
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

-- the Mexal documents of an operation
CREATE TABLE IF NOT EXISTS c_movimenti_mx (
  id INT AUTO_INCREMENT PRIMARY KEY,
  id_oper INT NOT NULL,
  azienda VARCHAR(50) NOT NULL DEFAULT '',
  sotto_az VARCHAR(15) NOT NULL DEFAULT '',
  icqrf VARCHAR(50) NOT NULL DEFAULT '',
  cod_committente VARCHAR(50) NOT NULL DEFAULT '',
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

-- register closings: stock is counted from the day after the last one (none: from 2017-01-01)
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
