-- Register operations SFEC, SPAB, SPGS, SUPE, SVIN, TAGL, TRSO (issue 14): the tables their
-- save, list, reopen and delete use beside c_operazioni/c_movimenti (10_operazioni.sql). An
-- operation is deleted (and, when changed, written again) by deleting its c_operazioni row: its
-- movements, vessel movements and Mexal links go with it.

-- the vessel movements of a movement (qta_mov negative for unloads); the stock of a vessel is their sum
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
  flg_invio_sian INT NOT NULL DEFAULT 0,
  FOREIGN KEY (id_mov) REFERENCES c_movimenti (id) ON DELETE CASCADE
);

-- the Mexal documents written for an operation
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

-- closed register periods: stock is counted from the day after the last one (2017-01-01 without any)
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
